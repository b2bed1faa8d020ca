/*
 * Base activity that hosts the app's HTML pages in a Cordova web view. onCreate registers it as
 * the active activity, restores the first-page flag, points mBaseUrl at index.html under the app
 * path and starts the loading spinner. init builds a MyWebView with the shared web settings, and
 * createViewPort exposes the "Navigation" and "LIST" JavaScript bridges. The options menu opens
 * settings, about or a ZXing QR scan, whose results return through onActivityResult. bottomRssShow
 * overlays a rotating RSS strip driven by rssHandler, and back on the first page asks before
 * exiting.
 */
package hu.jalmetra.EContentViewer.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.MyCordovaWebViewClient;
import hu.jalmetra.EContentViewer.MyWebView;
import hu.jalmetra.EContentViewer.Pages.CPDynamicList;
import hu.jalmetra.EContentViewer.Pages.PageBase;
import hu.jalmetra.EContentViewer.Plugins.ECVNavigation;
import hu.jalmetra.EContentViewer.Util.Path;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.cordova.CordovaActivity;
import hu.jalmetra.EContentViewer.cordova.CordovaChromeClient;
import hu.jalmetra.EContentViewer.cordova.CordovaPlugin;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.Bean.RssFeedItems;
import hu.jalmetra.EContentViewer.db.Bean.Rss_feeds;
import hu.jalmetra.EContentViewer.db.DAO.RSSFeedDAO;
import hu.jalmetra.EContentViewer.db.DAO.RssFeedItemsDAO;
import hu.jalmetra.EContentViewer.dialog.BaseDialog;
import hu.jalmetra.EContentViewerLib.R;

import java.io.File;
import java.util.ArrayList;

public class PageViewBaseActivity extends CordovaActivity {
	public static final String TAG = "PageViewBaseActivity";
	/**
	 * Request code for the settings screen, matched in onActivityResult to tell it apart from scan
	 * results.
	 */
	public static final int APP_SETTINGS = 1001;

	/**
	 * Saved and restored under "isfirstpage"; it is handed to the web view in init and makes back
	 * press ask to exit instead of leaving.
	 */
	protected boolean mFirstPage;
	/**
	 * Must be a CPDynamicList whenever the page calls LIST.collectItems, since that method casts
	 * it.
	 */
	protected PageBase mPage;

	/**
	 * Static, so every instance shares it; each onCreate rewrites it.
	 */
	protected static String mBaseUrl;

	/**
	 * Without an appView only the language is refreshed; the bridges and settings need the web
	 * view to exist.
	 */
	public void createViewPort() {
		if (appView != null) {
			appView.addJavascriptInterface(
					new ECVNavigation(), "Navigation");
			appView.addJavascriptInterface(new ListJavaScriptInterface(),
					"LIST");

			WebSettings ws = appView.getSettings();
			initWebSettings(ws);

			appView.setKeepScreenOn(true);

			appView.requestFocus();
		}

		ApplicationContext.updateLanguage();
	}

	/**
	 * Zoom is always switched off here; only when the app uses built-in zoom is a default zoom
	 * picked, CLOSE in landscape and MEDIUM otherwise. Both init and createViewPort apply these
	 * settings.
	 */
	protected void initWebSettings(WebSettings ws) {
		ws.setLightTouchEnabled(true);
		ws.setLoadsImagesAutomatically(true);
		ws.setAppCacheEnabled(false);
		ws.setRenderPriority(WebSettings.RenderPriority.HIGH);
		ws.setSupportZoom(false);
		ws.setBuiltInZoomControls(false);
		ws.setLoadWithOverviewMode(false);
		ws.setUseWideViewPort(true);

		if (ApplicationContext.useBuiltInZoom()) {

			if (ApplicationContext.getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE)
				ws.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
			else
				ws.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		}

	}

	@Override
	public void finish() {
		super.finish();
		Log.d(TAG, "finish activity: " + this.toString());
	}

	@Override
	public void init() {
		Log.d(TAG, ">>>> init() called");
		// Returning false leaves key events unconsumed, so the activity's own handling, such as
		// onBackPressed, still runs.
		MyWebView newAppView = new MyWebView(this) {
			// key events are not handled by the web view
			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				return false;
			}

			@Override
			public boolean onKeyUp(int keyCode, KeyEvent event) {
				return false;
			}
		};

		// Set before init so the new view already knows whether it shows the first page.
		newAppView.setFirstPage(mFirstPage);
		newAppView.bindButton(false);

		WebSettings ws = newAppView.getSettings();
		initWebSettings(ws);

		init(newAppView, new MyCordovaWebViewClient(this, newAppView) {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				Log.d(TAG, "page started: " + url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Log.d(TAG, "page finished: " + url);
			}

		}, new CordovaChromeClient(this, newAppView));
	}

	// shows a rotating strip of rss items at the bottom of the page
	public void bottomRssShow(final int contentId) {
		// The feed is found by contentId and the current content language; with no feed or no
		// items the method returns before touching the layout.
		LayoutInflater myInflater = LayoutInflater.from(this);
		View rssView = myInflater.inflate(R.layout.rss_feed_item, null);
		final TextView title = (TextView) rssView
				.findViewById(R.id.rss_feed_item_title);
		final ImageView imgView = (ImageView) rssView
				.findViewById(R.id.rss_feed_item_img);
		Rss_feeds feed = RSSFeedDAO.getInstance(ApplicationContext.getAppContext()).getRssFeedByContentId(contentId, ApplicationContext.getContentLang());
		
		if(feed == null) return;
		final ArrayList<RssFeedItems> rssFeedItems;
		rssFeedItems = RssFeedItemsDAO
				.getInstance(ApplicationContext.getAppContext())
				.selectRssFeedItemsByRssFeedId(feed.getRss_feed_id());
		if(rssFeedItems.isEmpty()) return;
		// At most five items rotate: 8 items give piecesToShow 5 (indices 0 to 4), and 3 items
		// give 3.
		if (rssFeedItems.size() >= 5) {
			piecesToShow = 5;
		} else {
			piecesToShow = rssFeedItems.size();
		}

		// Each run shows the item at index, advances index with wrap-around and posts itself again
		// after 5000 ms, the first run coming 1000 ms after setup; it repeats until onDestroy
		// clears rssHandler.
		Runnable runnable = new Runnable() {
			int index = 0;

			public void run() {
				View.OnClickListener rssItemClickListener = new View.OnClickListener() {
					public void onClick(View v) {

						// index has already been advanced to the next item
						int shown = index;
						// With 5 pieces, once item 4 has been shown index has wrapped to 0, so a
						// click maps 0 back to 4; any other index steps back by one.
						if (shown == 0) {
							shown = piecesToShow -1;
						} else{
							shown--;
						}
							
						Intent intent = new Intent(
								ApplicationContext.getAppContext(),
								FeedSummaryActivity.class);
						intent.putExtra("title", rssFeedItems.get(shown).getTitle());
						intent.putExtra("link", rssFeedItems.get(shown).getLink());
						intent.putExtra("description", rssFeedItems.get(shown).getDescription());
						intent.putExtra("pubDate", rssFeedItems.get(shown).getPubDate());
						intent.putExtra("imgPath", rssFeedItems.get(shown).getImgPath());
						startActivity(intent);
					}
				};
				// An item with an image path shows the image and hides the title; if that file
				// does not exist, the image view stays visible with whatever bitmap and listener
				// it already had.
				if (!Toolkit.isNullOrEmpty(rssFeedItems.get(index).getImgPath())) {
					imgView.setVisibility(View.VISIBLE);
					title.setVisibility(View.GONE);
					File imgFile = new File(rssFeedItems.get(index).getImgPath());
					if (imgFile.exists()) {
						Bitmap myBitmap = BitmapFactory.decodeFile(imgFile
								.getAbsolutePath());
						imgView.setImageBitmap(myBitmap);
						imgView.setOnClickListener(rssItemClickListener);
					}
				} else {
					imgView.setVisibility(View.GONE);
					title.setVisibility(View.VISIBLE);
					title.setText(rssFeedItems.get(index).getTitle());
					title.setOnClickListener(rssItemClickListener);
				}
				if (index < (piecesToShow - 1))
					index++;
				else
					index = 0;
				rssHandler.postDelayed(this, 5000);
			}
		};
		rssHandler.postDelayed(runnable, 1000);
		RelativeLayout linearLayout = new RelativeLayout(
				ApplicationContext.getAppContext());
		linearLayout.setLayoutParams(new ViewGroup.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT));
		// A view can have only one parent, so appView leaves root before joining the wrapper; the
		// strip is added after it so it draws on top.
		root.removeView(appView);
		linearLayout.addView(appView);
		linearLayout.addView(rssView);
		// addView gave rssView default RelativeLayout params, which is why this cast holds; they
		// are then set to pin the strip to the bottom at full width.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rssView
				.getLayoutParams();
		params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		params.width = RelativeLayout.LayoutParams.FILL_PARENT;
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rssView.setLayoutParams(params);
		root.addView(linearLayout);

	}
	/**
	 * Set by bottomRssShow before the runnable is posted, and read by the runnable and its click
	 * listener.
	 */
	int piecesToShow;
	/**
	 * Created with the activity, so its callbacks run on the UI thread and may touch views.
	 */
	private final Handler rssHandler = new Handler();
	/**
	 * Body font size in percent, stepped by setFontSize.
	 */
	int percent=200;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When settings close with OK, the content view activity is restarted and this one ends;
		// any other request code is treated as a possible ZXing scan whose result is only logged.
		if (requestCode == APP_SETTINGS) {
			if (resultCode == Activity.RESULT_OK) {
				Intent i = new Intent(getApplicationContext(),
                        ApplicationContext.getContentViewActivityClass());
				startActivity(i);
				finish();
			}
		} else {
			
			IntentResult scanResult = IntentIntegrator.parseActivityResult(
					requestCode, resultCode, data);
			// handle scan result

			if (scanResult != null) {
				Log.d(TAG, "Scanned: " + scanResult.getContents() + ", "
						+ scanResult.getFormatName());
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration conf) {
		super.onConfigurationChanged(conf);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "create activity: " + this.toString());
		super.onCreate(savedInstanceState);
		ApplicationContext.getInstance().setActiveActivity(this);

		restoreState(savedInstanceState);

		mBaseUrl = "file://" + Path.combine(ApplicationContext.getAppPath(), "/index.html");

		super.setBooleanProperty("loadInWebView", false);

		// Cordova's page-load timeout in milliseconds, here 60 seconds.
		super.setIntegerProperty("loadUrlTimeoutValue", 60000);
		spinnerStart(null, getString(R.string.msg_loadwait));


	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu1) {
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.mymenu, menu1);
		return super.onCreateOptionsMenu(menu1);

	}

	public class MyJavascriptInterface extends CordovaPlugin {
		public String processHTML(String html) {
			return html;
		}
	}

	public class ListJavaScriptInterface extends CordovaPlugin {

		// inserts the next batch of list items into the page
		@android.webkit.JavascriptInterface
		public void collectItems(final int index) {
			// Called from JavaScript off the UI thread, so the loadUrl calls are posted with
			// runOnUiThread, since WebView must be used on the UI thread.
			Log.d(TAG, "collectItems index: " + index);

			final ArrayList<Content> listItems = ((CPDynamicList) mPage)
					.getListItems();
			final int maxNum = ((CPDynamicList) mPage).getMaxNum();

			Log.d(TAG, "listitem size: " + listItems.size());

			runOnUiThread(new Runnable() {
				public void run() {
					// Inserts up to ten items starting maxNum past index: index 0 with maxNum 20
					// covers 20 to 29, and positions at or past the list size are skipped.
					for (int i = index + maxNum; i < index + 10 + maxNum; i++) {

						if (i < listItems.size()) {
							String html = listItems.get(i).getContent_start();
							// String.valueOf turns a null content into the text "null"; escaping
							// keeps the content inside the single-quoted insert argument.
							appView.loadUrl("javascript: insert('"
									+ escapeJsString(String.valueOf(html))
									+ "');");
							Log.d("scroll", "index=" + index + "    maxNum="
									+ maxNum + "    i=" + i);
						}
					}
				}
			});
		}

		@android.webkit.JavascriptInterface
		public void debug(int value) {
			Log.d("scroll debug", value+"");
		}
		
		
	}

	public void loadJavaScript() {
	}

	// encodes text for use inside a single-quoted JavaScript string literal
	private static String escapeJsString(String s) {
		// Only ASCII letters, digits and space pass through; every other char, including quotes,
		// backslashes and line breaks, becomes a backslash, the letter u and four hex digits, so
		// an apostrophe becomes that escape with 0027. Characters outside the BMP are written as
		// two escapes, which JavaScript reads back as one.
		StringBuilder sb = new StringBuilder(s.length() * 2);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
					|| (c >= '0' && c <= '9') || c == ' ') {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	public void orientationLockHandler(String ori) {
		// Matching ignores case; any unrecognised value locks to NOSENSOR, and a null ori throws.
		if (ori.equalsIgnoreCase("device"))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		else if (ori.equalsIgnoreCase("landscape"))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else if (ori.equalsIgnoreCase("portrait"))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int itemId = item.getItemId();
		if (itemId == R.id.settingsitem) {
			Intent i = new Intent(PageViewBaseActivity.this,
					ApplicationContext.getSettingsActivityClass());

			startActivityForResult(i, APP_SETTINGS);
		} else if (itemId == R.id.aboutitem) {
			Intent i = new Intent(PageViewBaseActivity.this, MyAboutActivity.class);
			startActivity(i);
		} else if (itemId == R.id.qrcodeitem) {
			// The scan result comes back through onActivityResult under ZXing's request code.
			IntentIntegrator integrator = new IntentIntegrator(
					PageViewBaseActivity.this);
			integrator.initiateScan();
		}
		// Returns true for every item, matched or not.
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		ApplicationContext.updateLanguage();

		// Every id looked up below must exist in the menu, because findItem returns null for an
		// absent id and the call on it would then throw.
		boolean b = super.onPrepareOptionsMenu(menu);

		/* hide every menu item */
		menu.findItem(R.id.schem_mapitem).setVisible(false);
		menu.findItem(R.id.startitem).setVisible(false);
		menu.findItem(R.id.pauseitem).setVisible(false);
		menu.findItem(R.id.stopitem).setVisible(false);
		menu.findItem(R.id.mapitem).setVisible(false);
		menu.findItem(R.id.contentpage_mapmenuitem).setVisible(false);
		menu.findItem(R.id.settingsitem).setVisible(false);
		menu.findItem(R.id.langitem).setVisible(false);
		menu.findItem(R.id.favitem).setVisible(false);
		menu.findItem(R.id.aboutitem).setVisible(false);
		menu.findItem(R.id.helpitem).setVisible(false);
		menu.findItem(R.id.rssitem).setVisible(false);
		menu.findItem(R.id.myeventlistitem).setVisible(false);
		menu.findItem(R.id.eventlistitem).setVisible(false);
		menu.findItem(R.id.addremoveeventitem).setVisible(false);
		menu.findItem(R.id.calendaritem).setVisible(false);
		menu.findItem(R.id.contenteventsitem).setVisible(false);
		menu.findItem(R.id.qrcodeitem).setVisible(false);
		menu.findItem(R.id.shareitem).setVisible(false);

		// Each time the menu is prepared, the add/remove and favourite items are given their
		// add-event and favourite titles and icons, and the calendar item is hidden too.
		menu.findItem(R.id.addremoveeventitem).setTitle(R.string.btn_event_add);
		menu.findItem(R.id.addremoveeventitem).setIcon(R.drawable.esemeny_hozzaadas);
		menu.findItem(R.id.favitem).setTitle(R.string.btn_favorit);
		menu.findItem(R.id.favitem).setIcon(R.drawable.kedvencek_szurke);
		menu.findItem(R.id.insertintocalendar).setVisible(false);
		return b;

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		restoreState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();

		ApplicationContext.updateLanguage();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("isfirstpage", mFirstPage);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d(TAG, "stop activity: " + this.toString());
	}

	@Override
	public void onDestroy() {
		// Removing all pending callbacks stops the RSS rotation, so it cannot update the views of
		// a destroyed activity.
		rssHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		Log.d(TAG, "start activity: " + this.toString());
	}

	protected void restoreState(Bundle state) {
		// Called from both onCreate and onRestoreInstanceState; a null bundle leaves mFirstPage
		// unchanged.
		if (state != null) {
			mFirstPage = state.getBoolean("isfirstpage", false);

		}

		ApplicationContext.updateLanguage();
	}

	@Override
	public void onBackPressed() {
		Log.d(TAG, "on back pressed");
		if (mFirstPage) {
			confirmExitHandler();
		} else {
			super.onBackPressed();
		}

	}

	public boolean refreshContent() {
		return true;
	}

	public void setFontSize() {
		// Steps down by 20 from 200 until it drops below 120, then alternates: 200, 180, 160, 140,
		// 120, 100, 120, 100 and so on.
		percent = percent<120 ? percent+20 : percent-20;
		
		// Relies on the loaded page providing jQuery's $.
		loadUrl("javascript: $('body').css({'font-size':'"+percent+"%'});");
	}

	public void confirmExitHandler() {

		String btnYes = getResources().getString(R.string.btn_exit);
		String btnNo = getResources().getString(R.string.btn_cancel);

		BaseDialog dialog2 = new BaseDialog(this, null, btnYes, btnNo) {
			@Override
			public void onSend() {
				PageViewBaseActivity.this.finish();
				// System.exit ends the whole process after finishing, not only this activity.
				System.exit(0);
			}

			@Override
			public void onNegativeButtonClicked() {
				dismiss();
			}


		};
		String confirmExitText = getResources().getString(R.string.msg_confirm_exit);
		dialog2.setQuestion(confirmExitText);
		dialog2.show();
	}
}
