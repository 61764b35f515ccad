package cc.mivito.wangyizb.user;

import android.app.Activity;

/**
 * 购买服务：只显示标题
 */
public class BuyProductAndServiceActivity extends Activity {
}
