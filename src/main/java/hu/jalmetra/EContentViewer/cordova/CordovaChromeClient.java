package hu.jalmetra.EContentViewer.cordova;

import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

/**
 * Chrome client of the activity's web view: page dialogs use the default handling, console
 * messages go to the log.
 */
public class CordovaChromeClient extends WebChromeClient {
	private static final String TAG = "CordovaChromeClient";

	public CordovaChromeClient(CordovaActivity cordova, CordovaWebView view) {
	}

	@Override
	public boolean onConsoleMessage(ConsoleMessage msg) {
		Log.d(TAG, msg.sourceId() + ":" + msg.lineNumber() + " " + msg.message());
		return true;
	}
}
