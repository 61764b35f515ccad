package cc.mivito.wangyizb.user;

import android.app.Activity;

/**
 * 意见反馈：只显示标题
 */
public class FeedBackActivity extends Activity {
}
