/*
 * Shows map markers in a WebView that loads a bundled Leaflet HTML page, and lets that page call
 * back into Java for marker data and navigation. onCreate reads the "map_type" extra and runs one
 * init method, which fills mAllGpsCategories (or the event fields). It then builds
 * categoryIconPaths and either opens the category picker or calls myReload. myReload runs
 * selectPoints, which refills the shared points list, and then loads the page. The page's script
 * reads points by index through MyJavaScriptInterface and can start content pages or route
 * planning.
 */
package hu.jalmetra.EContentViewer.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hu.jalmetra.BudakesziVadaspark.R;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.MyApplicationContext;
import hu.jalmetra.EContentViewer.TypeFaceHandler;
import hu.jalmetra.EContentViewer.adapter.MyGMapsSettingsAdapter;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.Bean.Event;
import hu.jalmetra.EContentViewer.db.Bean.EventInstance;
import hu.jalmetra.EContentViewer.db.Bean.GpsCategories;
import hu.jalmetra.EContentViewer.db.Bean.GpsCoordinates;
import hu.jalmetra.EContentViewer.db.DAO.ContentCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventInstanceDAO;
import hu.jalmetra.EContentViewer.db.DAO.GpsCategoriesDAO;
import hu.jalmetra.EContentViewer.db.DAO.GpsCoordinatesDAO;
import hu.jalmetra.EContentViewer.menu.MenuHelper;
import hu.jalmetra.dropdownmenu.MenuWindow;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class MyLeafletMapActivity extends Activity {

	private static final String TAG = "MyLeafletMapActivity";

	/**
	 * Values for the "map_type" intent extra that onCreate switches on; a missing extra reads as
	 * 0, matches no case, and loads nothing.
	 */
	public static class MapType {
		public static final int CATEGORIES = 1;
		public static final int LIST = 2;
		public static final int CONTENTPAGE = 3;
		public static final int GPS_COORDINATE = 4;
		public static final int EVENT = 5;
		public static final int EVENT_LIST = 6;
	}

	private Event event;
	/**
	 * Event instance ids for EVENT_LIST mode; selectPoints cuts this list to at most 999 entries.
	 */
	List<Integer> eventInstanceIds;

	int mProjectId;
	LinearLayout contentRoot;
	ProgressBar progressBar;
	WebView webView;
	int iconWidth = 60;
	int iconHeight = 60;
	int fontSize = 2;

	ArrayList<Integer> contentIds;
	ArrayList<GpsCoordinates> mAllGpsCoordinates;
	protected ArrayList<GpsCategories> mAllGpsCategories;
	/**
	 * Markers shared between selectPoints, which fills them, and the JavaScript bridge, which
	 * reads them by index; the script must keep indices in 0..getSize()-1.
	 */
	List<GpsCoordinates> points = new ArrayList<GpsCoordinates>();

	/**
	 * Maps category id to the raw icon path; getIconUrl looks markers up here by their category
	 * id.
	 */
	protected Hashtable<Integer, String> categoryIconPaths = new Hashtable<Integer, String>();
	/**
	 * Category ids ticked in the picker; selectPoints uses them in CATEGORIES mode, so the list
	 * starts empty until the user confirms the dialog.
	 */
	protected ArrayList<Integer> mSelectedCategories = new ArrayList<Integer>();

	String mLang;

	int mapType;
	int coordId, categoryGroup;

	private ImageView ivMenu;
	MenuWindow<String> menuWindow;

	MyGMapsSettingsAdapter myAdapter;
	
	Typeface ubuntuLight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ApplicationContext.getInstance().setActiveActivity(this);
		setContentView(R.layout.header);
		
		ubuntuLight = TypeFaceHandler.getUbuntuLight(this);

		contentRoot = (LinearLayout) findViewById(R.id.layout);
		RelativeLayout about = (RelativeLayout) this.getLayoutInflater().inflate(R.layout.ml_leafletmap, null);
		contentRoot.addView(about);

		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		webView = (WebView) findViewById(R.id.leaflet_map_webview);
		webViewSetter();

		// mLang and mProjectId must be read before the switch below, because every init method
		// queries the DAOs with them.
		mLang = getIntent().getExtras().getString("lang");
		mProjectId = getIntent().getExtras().getInt("proj");

		ivMenu = (ImageView) findViewById(R.id.iv_menu);
		menuWindow = new MenuWindow<String>(this, ivMenu);
		menuWindow.setMenu(MenuHelper.getMenu(this, 1));

		ivMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				menuWindow.show();

			}
		});

		mapType = getIntent().getIntExtra("map_type", 0);
		// Each mode runs init, then createIconPaths, then loads. createIconPaths needs
		// mAllGpsCategories from init. CATEGORIES opens the picker instead of loading, so nothing
		// is shown until categories are chosen. EVENT_LIST skips createIconPaths because
		// getIconUrl uses a fixed asset icon for events.
		switch (mapType) {
		case MapType.CATEGORIES:
			initWithCategories();
			createIconPaths();
			categoryHandler();
			break;
		case MapType.LIST:
		case MapType.CONTENTPAGE:
			initWithList();
			createIconPaths();
			myReload();
			break;
		case MapType.EVENT:
			initWithEvent();
			createIconPaths();
			myReload();
			break;
		case MapType.EVENT_LIST:
			initWithEventList();
			myReload();
			break;
		case MapType.GPS_COORDINATE:
			initWithCoord();
			createIconPaths();
			myReload();
			break;
		default:
			break;
		}
	}

	/**
	 * Loads the single coordinate's category so createIconPaths has an icon entry for the one
	 * marker selectPoints will add.
	 */
	private void initWithCoord() {
		coordId = getIntent().getIntExtra("coord_id", 0);
		GpsCoordinates coord = GpsCoordinatesDAO.getInstance(ApplicationContext.getAppContext())
				.selectById(coordId);
		GpsCategories category = GpsCategoriesDAO
				.getInstance(ApplicationContext.getAppContext())
				.selectByPriKey(coord.getGpsCategoryId(), mLang);
		mAllGpsCategories = new ArrayList<GpsCategories>();
		mAllGpsCategories.add(category);
	}
	
	
	private void initWithEvent() {
		menuWindow = new MenuWindow<String>(this, ivMenu);
		menuWindow.setMenu(MenuHelper.getMenu(this, 1));
		int eventId = this.getIntent().getIntExtra("eventId", 0);
		event =  EventDAO.getInstance(this).selectByPriKey(eventId, mLang);
		// Starts with no categories; event markers do not use category icons.
		mAllGpsCategories = new ArrayList<GpsCategories>();
	}

	private void initWithList() {
		menuWindow = new MenuWindow<String>(this, ivMenu);
		menuWindow.setMenu(MenuHelper.getMenu(this, 1));
		contentIds = getIntent().getIntegerArrayListExtra("ids");
		// db erőforrásokat fogyaszt ha ez sok.
		// ellenőrizni kell, hogy 1000 alatti az id-k száma az adatbázis lekérdezésben
		if (contentIds.size() >= 999) {
			mAllGpsCategories = new ArrayList<GpsCategories>();
			int index1 = 0;
			int index2 = 998;
			while (index1 < contentIds.size()) {
				ArrayList<Integer> contentIdsPart = new ArrayList<Integer>();
				for (int i = index1; i < index2; i++) {
					contentIdsPart.add(contentIds.get(i));
				}
				mAllGpsCategories.addAll(GpsCategoriesDAO.getInstance(this)
						.selectByContentIds(contentIdsPart, mLang));
				index1 = index2;
				index2 += 998;
				if (index2 > contentIds.size()) {
					index2 = contentIds.size();
				}
			}
		} else {
			mAllGpsCategories = GpsCategoriesDAO.getInstance(this)
					.selectByContentIds(contentIds, mLang);
		}
	}

	private void initWithEventList() {
		menuWindow = new MenuWindow<String>(this, ivMenu);
		menuWindow.setMenu(MenuHelper.getMenu(this, 1));
		eventInstanceIds = getIntent().getIntegerArrayListExtra("ids");
	}

	private void initWithCategories() {
		menuWindow = new MenuWindow<String>(this, ivMenu);
		menuWindow.setMenu(MenuHelper.getMenu(this, 1));
		categoryGroup = getIntent().getExtras().getInt("group");
		// When the content category data has a category_group column, only that group's categories
		// are offered; otherwise all categories of the project are used.
		if (ContentCategoryDAO.getInstance(ApplicationContext.getAppContext()).checkIfColumnExists("category_group")) {
			mAllGpsCategories = GpsCategoriesDAO.getInstance(this)
					.selectByCategoryGroup(categoryGroup, mLang);
		} else {
			mAllGpsCategories = GpsCategoriesDAO.getInstance(ApplicationContext.getAppContext())
					.selectByProjectId(mProjectId, mLang);
		}
	}

	/**
	 * Duplicate category ids keep the path of the last entry, since put replaces earlier values.
	 */
	private void createIconPaths() {
		for (int i = 0; i < mAllGpsCategories.size(); i++) {
			GpsCategories gpsCategory = mAllGpsCategories.get(i);
			categoryIconPaths.put(gpsCategory.getGpsCategoryId(),
					gpsCategory.getIconPath());
		}
	}

	@SuppressLint("JavascriptInterface")
	void webViewSetter() {
		// Passing true also clears the disk cache, so the asset page and icons are read fresh on
		// each creation.
		webView.clearCache(true);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true); // app path files; off by default from API 30

		// Exposes MyJavaScriptInterface to the page as the global object "Android"; only its
		// @JavascriptInterface methods are callable from script.
		webView.addJavascriptInterface(new MyJavaScriptInterface(), "Android");

		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setDomStorageEnabled(true);

		webSettings.setGeolocationEnabled(true);

		webView.setWebViewClient(new GeoWebViewClient());
		webView.setWebChromeClient(new GeoWebChromeClient());

		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.setClickable(false);

		// Returning false leaves the touch unconsumed, so the WebView still receives map panning
		// and taps.
		webView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		webView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		webView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				return false;
			}
		});
	}

	public class GeoWebChromeClient extends WebChromeClient {

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin,
				GeolocationPermissions.Callback callback) {
			// Grants geolocation to the requesting origin for this request only, since the third
			// argument is false and the grant is not retained.
			callback.invoke(origin, true, false);
		}
	}

	public class GeoWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Asset URLs load inside this WebView. Any other non-null URL goes to an external
			// viewer, and a missing handler is only logged. Returning true stops the WebView from
			// loading the URL itself, so a null URL does nothing.
			if (url != null && url.startsWith("file:///android_asset/")) {
				view.loadUrl(url);
			} else if (url != null) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					Log.w(TAG, "No activity for " + url, e);
				}
			}
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Rebuilds points for the current map type; it runs inside myReload before the page loads, so
	 * the script always reads fresh data.
	 */
	public void selectPoints() {
		switch (mapType) {
		// jelölők kiválasztása kategória alapján
		case MapType.CATEGORIES:
			points = GpsCoordinatesDAO
					.getInstance(ApplicationContext.getAppContext())
					.selectByCategoryIds(mSelectedCategories, mLang);
			break;
			// jelölők kiválasztása a megjelenített oldalak alapján
		case MapType.LIST:
		case MapType.CONTENTPAGE:
			// sok id esetén több kérésre bontjuk a lekérdezést
			if (contentIds.size() >= 999) {
				points = new ArrayList<GpsCoordinates>();
				int index1 = 0;
				int index2 = 998;
				while (index1 < contentIds.size()) {
					ArrayList<Integer> contentIdsPart = new ArrayList<Integer>();
					for (int i = index1; i < index2; i++) {
						contentIdsPart.add(contentIds.get(i));
					}
					points.addAll(GpsCoordinatesDAO
							.getInstance(ApplicationContext.getAppContext())
							.selectByContentIds(contentIdsPart, mLang));
					index1 = index2;
					index2 += 998;
					if (index2 > contentIds.size()) {
						index2 = contentIds.size();
					}
				}
			} else {
				points = GpsCoordinatesDAO
						.getInstance(ApplicationContext.getAppContext())
						.selectByContentIds(contentIds, mLang);
			}
			break;
		// This case and the EVENT case add to the existing points list instead of assigning a new
		// one.
		case MapType.GPS_COORDINATE:
			GpsCoordinates coord = GpsCoordinatesDAO.getInstance(ApplicationContext.getInstance()).selectById(coordId);
			points.add(coord);
			break;
			// esemény
		case MapType.EVENT:
			// Builds a synthetic marker from the event's position, using its title and location
			// text. It leaves contentId at its default, so hasNextPage depends on that default.
			if (event != null) {
				GpsCoordinates gpsCoords = new GpsCoordinates();
				gpsCoords.setGpsLat(event.getLatitude());
				gpsCoords.setGpsLng(event.getLongitude());
				gpsCoords.setTitle(event.getTitle());
				gpsCoords.setDescription(event.getLocation());
				points.add(gpsCoords);
			}
			break;
		case MapType.EVENT_LIST:
			points = new ArrayList<GpsCoordinates>();
			// Only the first 999 instances are mapped. Each instance stores its event id as a
			// string, which is parsed to load the event and copy its title, position and location.
			eventInstanceIds = eventInstanceIds.subList(0,
					Math.min(eventInstanceIds.size(), 999));
			for (int i = 0; i < eventInstanceIds.size(); i++) {
				GpsCoordinates gps = new GpsCoordinates();
				EventInstance ee = EventInstanceDAO.getInstance(this)
						.getEventInstanceById(eventInstanceIds.get(i));
				Event e = EventDAO.getInstance(this).selectByPriKey(
						Integer.parseInt(ee.getEventId()), mLang);
				gps.setTitle(e.getTitle());
				gps.setGpsLat(e.getLatitude());
				gps.setGpsLng(e.getLongitude());
				gps.setDescription(e.getLocation());
				points.add(gps);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		// Request code 1005 returns the chosen categories under "selected_categories" and reloads
		// the map. Other codes go to the superclass.
		if (requestCode == 1005) {
			final Bundle state = data.getExtras();
			if (state != null) {
				this.mSelectedCategories = state
						.getIntegerArrayList("selected_categories");
				this.myReload();
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Called from onCreate, the picker OK button and onActivityResult. The map page is loaded only
	 * when markers exist. Both UI updates are posted with runOnUiThread, so they reach the main
	 * thread whatever thread runs the Runnable.
	 */
	public void myReload() {
		ApplicationContext.doWithNetOnly(this, new Runnable() {

			@Override
			public void run() {
				selectPoints();
				if (points.isEmpty()) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							MyApplicationContext.showLittleMessage(
									MyLeafletMapActivity.this,
									getString(R.string.msg_no_result_found));
						}
					});
					// 1 is MapType.CATEGORIES. An empty result in category mode reopens the picker
					// so the user can choose again.
					if (mapType == 1) {
						categoryHandler();
					}
				} else {

					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							webView.loadUrl("file:///android_asset/ml_leaflet_map.html");
						}
					});

				}
			}
		});
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	public void showNoInternetDialog() {
		// Its positive button opens the Wi-Fi settings screen, and setCancelable(false) means the
		// back key cannot dismiss the dialog.
		AlertDialog d = new AlertDialog.Builder(this)
				.setTitle(com.example.dropdownmenu.R.string.app_name)
				.setMessage(R.string.msg_internet_need)
				.setPositiveButton(R.string.btn_settings_internet,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface d, int which) {
								startActivity(new Intent(
										Settings.ACTION_WIFI_SETTINGS));
								d.dismiss();
							}
						})
				.setNegativeButton(R.string.btn_cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).setCancelable(false).create();

		d.show();
	}

	public void categoryHandler() {

		final Dialog dialog = new Dialog(this);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.ml_dialog_listview);

		TextView title = (TextView) dialog.findViewById(R.id.title_lbl);
		title.setText(getResources().getString(R.string.btn_category));
		title.setTypeface(ubuntuLight);

		ListView list_view = (ListView) dialog.findViewById(R.id.list_view);

		// The adapter is created once and reused, so ticked categories persist each time the
		// dialog is reopened. It shares categoryIconPaths, mAllGpsCategories and the initial
		// mSelectedCategories.
		if (myAdapter == null) {
			myAdapter = new MyGMapsSettingsAdapter(this, categoryIconPaths,
					mAllGpsCategories, null, mSelectedCategories);
		}
		list_view.setAdapter(myAdapter);

		list_view.setDivider(null);
		list_view.setDividerHeight(0);

		Button ok_btn = (Button) dialog.findViewById(R.id.ok_btn);
		ok_btn.setTypeface(ubuntuLight);
		ok_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The selection is copied only when OK is pressed; Cancel leaves
				// mSelectedCategories and the map unchanged.
				mSelectedCategories = myAdapter.getCheckedCategories();
				myAdapter.notifyDataSetChanged();
				myReload();
				dialog.dismiss();
			}
		});

		Button btnCancel = (Button) dialog.findViewById(R.id.cancel_btn);
		btnCancel.setTypeface(ubuntuLight);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// Sets the layout after setContentView so the dialog spans the screen width.
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		dialog.show();
	}

	/**
	 * The page calls these methods by marker index, using getSize for the count and the getters
	 * for position, text and icon. openPage and planRoute act on the chosen marker.
	 */
	public class MyJavaScriptInterface {

		private final String JS_TAG = "LeafletJavaScript";

		@JavascriptInterface
		public String getInfoButtonPath() {
			return getString(R.string.btn_show);
		}

		@JavascriptInterface
		public String getRouteButtonPath() {
			return getString(R.string.btn_routeplanner);
		}

		@JavascriptInterface
		public int getSize() {
			return points.size();
		}

		@JavascriptInterface
		public double getLatAt(int index) {
			return points.get(index).getGpsLat();
		}

		@JavascriptInterface
		public double getLongAt(int index) {
			return points.get(index).getGpsLng();
		}

		/**
		 * Returns 1 when the marker is tied to a content page, which is any nonzero contentId, and
		 * 0 otherwise.
		 */
		@JavascriptInterface
		public int hasNextPage(int index) {
			if (points.get(index).getContentId() == 0) {
				return 0;
			}
			return 1;

		}

		@JavascriptInterface
		public void getUrlAt(int index) {

			Content content1 = ContentDAO.getInstance(MyLeafletMapActivity.this).selectByPriKey(
					points.get(index).getContentId(), mLang);
			
			if (content1 != null) {
				// a következő 1-es típusú oldalig lépünk tovább
				while (content1.getType() != 1) {
					int contentId = ContentDAO.getInstance(
							MyLeafletMapActivity.this)
							.selectNextPageIdByContentId(content1.getId(),
									mLang);

					if (contentId != 0) {
						content1 = ContentDAO.getInstance(
								MyLeafletMapActivity.this).selectByPriKey(
								contentId, mLang);
					} else {
						return;
					}
				}
			
				this.openContent(content1.getId());
			}

		}

		@JavascriptInterface
		public void openContent(int index) {

		}

		@JavascriptInterface
		public String getTitleAt(int index) {
			// The regex "\\\\" matches one literal backslash, so every backslash is removed; for
			// example a\b becomes ab.
			return points.get(index).getTitle().replaceAll("\\\\", "");
		}

		@JavascriptInterface
		public String getDescAt(int index) {
			return points.get(index).getDescription().replaceAll("\\\\", "");
		}

		/**
		 * Event modes always use the bundled asset icon. Other modes look up the marker's category
		 * path and replace the package placeholder with the app's storage path.
		 */
		@JavascriptInterface
		public String getIconUrl(int index) {
			String iconUrl = "file:///android_asset/jelolo2.png";
			if (mapType != MapType.EVENT_LIST && mapType!= MapType.EVENT) {
				int categoryId = points.get(index).getGpsCategoryId();
				iconUrl = categoryIconPaths.get(categoryId);
				iconUrl = iconUrl.replace("@ANDROID_PACKAGE_PATH@/www/res",
						ApplicationContext.getAppPath());
			}
			return iconUrl;

		}

		@JavascriptInterface
		public int getIconWidth() {
			// Uses 100 when an event has been loaded, which only happens in EVENT mode; otherwise
			// it uses iconWidth, which is 60.
			return event == null?iconWidth : 100;
		}

		@JavascriptInterface
		public int getIconHeight() {
			return iconHeight;
		}

		@JavascriptInterface
		public int getFontSize() {
			return fontSize;
		}

		@JavascriptInterface
		public String getShowString() {
			return new String(ApplicationContext.getAppContext().getString(
					R.string.btn_show));
		}

		@JavascriptInterface
		public String getRouteString() {
			return new String(ApplicationContext.getAppContext().getString(
					R.string.btn_routeplanner));
		}

		@JavascriptInterface
		public int isOnline() {
			// Reports a constant 1 to the page.
			return 1;
		}

		@JavascriptInterface
		public int isRoute() {
			// Reports a constant 0, and getGpxContent returns an empty string.
			return 0;
		}

		@JavascriptInterface
		public String getGpxContent() {
			return "";
		}

		@JavascriptInterface
		public void openPage(int index) {
			Log.d(TAG, "openPage " + index);
			if (event == null) {

				int contentId;
				// In CONTENTPAGE and GPS_COORDINATE modes the marker's own content id is opened.
				// CATEGORIES and LIST look up the next page after the marker's content.
				if (mapType == MapType.CONTENTPAGE
						|| mapType == MapType.GPS_COORDINATE) {
					contentId = points.get(index).getContentId();
				} else {
					contentId = ContentDAO.getInstance(MyLeafletMapActivity.this)
							.selectNextPageIdByContentId(
									points.get(index).getContentId(), mLang);
				}
				Intent intent = new Intent(ApplicationContext.getAppContext(),
						ApplicationContext.getContentViewActivityClass());
				intent.putExtra("ContentID", contentId);
				intent.putExtra("PageType",
						Enums.PageType.ptContent);
				startActivity(intent);
			} else {
				// Opens the event page for the app language with the event's first instance.
				Intent intent = new Intent(MyLeafletMapActivity.this,
						MyContentViewActivity.class);
				intent.putExtra("ContentID", MyApplicationContext
						.getEventPageId(MyApplicationContext.getAppLang()));
				intent.putExtra("PageType",
						Enums.PageType.ptContent);
				// Passes the id of the first instance listed for the event, in the event's
				// language.
				intent.putExtra("EventID", EventInstanceDAO.getInstance(MyLeafletMapActivity.this)
						.selectIdsByEventID(event.getEventId(), event.getLang()).get(0));
				startActivity(intent);
			}
		}

		@JavascriptInterface
		public void planRoute(int index) {
			Log.d(TAG, "planRoute " + index);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			GpsCoordinates coord = points.get(index);
			// Builds a directions URL with the marker as destination in "lat,lng" form, for
			// example daddr=47.5,18.9.
			intent.setData(Uri.parse("http://maps.google.com/maps?daddr=" + coord.getGpsLat() + "," + coord.getGpsLng()));

			// The activity is started from the application context, not an Activity, so Android
			// requires FLAG_ACTIVITY_NEW_TASK.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ApplicationContext.getAppContext().startActivity(intent);
		}

	}

}
