/*
 * Shows a page in a WebView built in code, taking the window title from the "title" extra and the
 * address from the "url" extra of the starting intent.
 */
package cc.mivito.wangyizb.base;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * 网页：标题取 title，加载 url
 */
public class WebViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("title"));
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
