package cc.mivito.wangyizb.user;

import android.app.Activity;

/**
 * 设置：只显示标题
 */
public class TipSettingActivity extends Activity {
}
