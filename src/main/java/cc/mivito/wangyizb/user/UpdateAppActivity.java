/*
 * Shows the version layout, the same one the about screen uses, with no logic of its own.
 */
package cc.mivito.wangyizb.user;

import android.app.Activity;
import android.os.Bundle;

import cc.mivito.wangyizb.R;

/**
 * 软件更新：标题和版本号
 */
public class UpdateAppActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_version);
	}
}
