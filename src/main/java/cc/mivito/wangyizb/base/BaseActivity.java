/*
 * Base screen whose onCreate runs a fixed sequence. The subclass init() must set layoutId. The
 * layout is then inflated and the annotated fields are injected by xUtils ViewUtils. Only after
 * that do initViews() and then initEvents() run, so both can use the injected fields.
 */
package cc.mivito.wangyizb.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.lidroid.xutils.ViewUtils;

/**
 * 界面基类：init() 设置 layoutId，注入控件后 initViews()、initEvents()
 */
public abstract class BaseActivity extends FragmentActivity {

	protected int layoutId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init() has to come first because setContentView reads layoutId, and the annotated views
		// exist only after inject.
		init();
		setContentView(layoutId);
		ViewUtils.inject(this);
		initViews();
		initEvents();
	}

	protected abstract void init();

	protected abstract void initViews();

	protected abstract void initEvents();

	/**
	 * 退出程序
	 */
	public void exit() {
		finish();
	}
}
