package hu.jalmetra.EContentViewer.cordova;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.nio.charset.Charset;

/**
 * Activity hosting one web view (appView) inside root. The web view is built by init() on the
 * first load; the page's plugins are registered with appView.addJavascriptInterface.
 */
public class CordovaActivity extends Activity {
	protected CordovaWebView appView;
	protected LinearLayout root;
	private ProgressDialog spinnerDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
	}

	/**
	 * Builds the default web view; subclasses build their own and pass it to the other init.
	 */
	public void init() {
		CordovaWebView webView = new CordovaWebView(this);
		init(webView, new CordovaWebViewClient(this, webView), new CordovaChromeClient(this, webView));
	}

	public void init(CordovaWebView webView, CordovaWebViewClient webViewClient, CordovaChromeClient webChromeClient) {
		appView = webView;
		appView.setWebViewClient(webViewClient);
		appView.setWebChromeClient(webChromeClient);
		appView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, 1.0F));
		root.addView(appView);
		setContentView(root);
	}

	public Activity getActivity() {
		return this;
	}

	public void loadUrl(String url) {
		if (appView == null) {
			init();
		}
		appView.loadUrl(url);
	}

	/**
	 * Shows the html (UTF-8 bytes) as if it had been loaded from baseUrl, so its relative links
	 * resolve against baseUrl.
	 */
	public void loadUrlWithData(String baseUrl, byte[] data) {
		if (appView == null) {
			init();
		}
		appView.loadDataWithBaseURL(baseUrl, new String(data, Charset.forName("UTF-8")), "text/html", "UTF-8", null);
	}

	public void clearCache() {
		appView.clearCache(true);
	}

	public void clearHistory() {
		appView.clearHistory();
	}

	/**
	 * Properties are kept among the intent extras, where getIntent().getExtras() reads them.
	 */
	public void setBooleanProperty(String name, boolean value) {
		getIntent().putExtra(name, value);
	}

	public void setIntegerProperty(String name, int value) {
		getIntent().putExtra(name, value);
	}

	/**
	 * Shows a cancelable progress dialog in place of any one already shown. The web view client
	 * stops it when a page has finished loading.
	 */
	public void spinnerStart(String title, String message) {
		spinnerStop();
		spinnerDialog = ProgressDialog.show(this, title, message, true, true,
				new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						spinnerDialog = null;
					}
				});
	}

	public void spinnerStop() {
		if (spinnerDialog != null && spinnerDialog.isShowing()) {
			spinnerDialog.dismiss();
		}
		spinnerDialog = null;
	}
}
