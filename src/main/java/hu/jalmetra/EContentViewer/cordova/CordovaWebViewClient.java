package hu.jalmetra.EContentViewer.cordova;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Stops the activity's spinner once a page has finished loading.
 */
public class CordovaWebViewClient extends WebViewClient {
	protected final CordovaActivity cordova;

	public CordovaWebViewClient(CordovaActivity cordova, CordovaWebView view) {
		this.cordova = cordova;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		cordova.spinnerStop();
	}
}
