/*
 * Shows a web page whose URL comes in the urlExtra string extra, loading it into a WebView with
 * JavaScript and DOM storage enabled and a UrlWebViewClient attached.
 */
package com.zenvolio.service.thirdparty.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.zenvolio.service.R;

public class WebViewActivity extends Activity {

	/**
	 * Intent extra key for the URL; GridItemClickListener sets it.
	 */
	public static String urlExtra = "url";

	private WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);

		webView = (WebView) findViewById(R.id.webView);
		webView.setWebViewClient(new UrlWebViewClient(this));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		Intent intent = getIntent();
		if (intent != null) {
			String url = intent.getStringExtra(urlExtra);
			webView.loadUrl(url);
		}
	}

}
