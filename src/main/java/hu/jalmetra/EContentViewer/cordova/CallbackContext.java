package hu.jalmetra.EContentViewer.cordova;

import org.json.JSONObject;

/**
 * Reports the outcome of one plugin call to the page that made it.
 */
public class CallbackContext {
	private final String callbackId;
	private final CordovaWebView webView;

	public CallbackContext(String callbackId, CordovaWebView webView) {
		this.callbackId = callbackId;
		this.webView = webView;
	}

	/**
	 * Must be called on the UI thread.
	 */
	public void success() {
		webView.loadUrl("javascript:cordova.callbackSuccess(" + JSONObject.quote(callbackId) + ");");
	}
}
