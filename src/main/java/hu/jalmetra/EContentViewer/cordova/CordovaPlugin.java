package hu.jalmetra.EContentViewer.cordova;

import android.util.Log;
import android.webkit.JavascriptInterface;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Native side of a page plugin. The page calls exec(action, JSON array of arguments, callback
 * id) on the JavaScript interface object (see assets/cordova.js); cordova and webView are set
 * when the plugin is added to a CordovaWebView.
 */
public class CordovaPlugin {
	private static final String TAG = "CordovaPlugin";
	protected CordovaActivity cordova;
	protected CordovaWebView webView;

	/**
	 * Returns whether the action is known to the plugin; this base knows none.
	 */
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		return false;
	}

	/**
	 * Runs on the web view's JavaScript thread, not on the UI thread.
	 */
	@JavascriptInterface
	public void exec(String action, String args, String callbackId) {
		try {
			if (!execute(action, new JSONArray(args), new CallbackContext(callbackId, webView))) {
				Log.w(TAG, "unknown action: " + action);
			}
		} catch (JSONException e) {
			Log.e(TAG, "bad arguments for " + action + ": " + args, e);
		}
	}
}
