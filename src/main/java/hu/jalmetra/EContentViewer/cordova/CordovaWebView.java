package hu.jalmetra.EContentViewer.cordova;

import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Web view of a CordovaActivity: JavaScript and file access on, and plugins added with
 * addJavascriptInterface are tied to the activity and this view.
 */
public class CordovaWebView extends WebView {
	private final CordovaActivity cordova;
	private WebChromeClient chromeClient;
	private boolean bound;

	public CordovaWebView(CordovaActivity cordova) {
		super(cordova);
		this.cordova = cordova;
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		// pages are loaded with a file:// base url and use files under it
		settings.setAllowFileAccess(true);
	}

	@Override
	public void addJavascriptInterface(Object object, String name) {
		if (object instanceof CordovaPlugin) {
			((CordovaPlugin) object).cordova = cordova;
			((CordovaPlugin) object).webView = this;
		}
		super.addJavascriptInterface(object, name);
	}

	/**
	 * With override true the back key is handed to the page as a "backbutton" document event.
	 */
	public void bindButton(boolean override) {
		bound = override;
	}

	@Override
	public void setWebChromeClient(WebChromeClient client) {
		chromeClient = client;
		super.setWebChromeClient(client);
	}

	public WebChromeClient getChromeClient() {
		return chromeClient;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && bound) {
			loadUrl("javascript:document.dispatchEvent(new Event('backbutton'));");
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}
