package hu.jalmetra.EContentViewer;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;

import hu.jalmetra.EContentViewer.cordova.CordovaActivity;
import hu.jalmetra.EContentViewer.cordova.CordovaWebView;
import hu.jalmetra.EContentViewer.cordova.CordovaWebViewClient;

/**
 * Keeps the content's own files in the web view. Web links stay there only when the activity's
 * "loadInWebView" property is true; they and every other link (tel:, mailto:, geo:...) go to
 * the app that handles them.
 */
public class MyCordovaWebViewClient extends CordovaWebViewClient {
	private static final String TAG = "MyCordovaWebViewClient";

	public MyCordovaWebViewClient(CordovaActivity cordova, CordovaWebView view) {
		super(cordova, view);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.startsWith("file:") || ((url.startsWith("http:") || url.startsWith("https:"))
				&& cordova.getIntent().getBooleanExtra("loadInWebView", false))) {
			return false;
		}
		try {
			cordova.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			Log.e(TAG, "no app for " + url);
		}
		return true;
	}
}
