/*
 * Shows the version layout, the same one the update screen uses, with no logic of its own.
 */
package cc.mivito.wangyizb.user;

import android.app.Activity;
import android.os.Bundle;

import cc.mivito.wangyizb.R;

/**
 * 关于：标题和版本号
 */
public class AboutWyActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_version);
	}
}
