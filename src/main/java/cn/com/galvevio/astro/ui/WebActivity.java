/*
 * Shows one web page with the title from the "title" extra and the share button hidden; back
 * closes the screen.
 */
package cn.com.galvevio.astro.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.com.galvevio.astro.R;

/**
 * Shows the page of the "url" extra under the "title" extra.
 */
public class WebActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_layout);
		((TextView) findViewById(R.id.app_title)).setText(getIntent().getStringExtra("title"));
		// INVISIBLE hides the button but keeps its space, so the title bar's layout stays the
		// same.
		findViewById(R.id.app_share_btn).setVisibility(View.INVISIBLE);
		findViewById(R.id.app_back_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		WebView webView = (WebView) findViewById(R.id.app_webview);
		// Without a WebViewClient, following a link would open an outside browser; with the
		// default client, pages load in this view.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
