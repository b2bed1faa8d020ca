package hu.jalmetra.EContentViewer.Activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import hu.jalmetra.BudakesziVadaspark.R;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Util.Path;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.Bean.GpsCategories;
import hu.jalmetra.EContentViewer.db.Bean.WalkItem;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.FileDAO;
import hu.jalmetra.EContentViewer.db.DAO.GpsCategoriesDAO;
import hu.jalmetra.EContentViewer.db.DAO.WalkItemDAO;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Activity that hosts a web browser and displays a html file from the application path.
 * The loaded location is my_gpx_map.html .
 * 
 * The points are loaded from GPS_Categories and Walk_Items tables. 
 * 
 */
public class MyGpxActivity extends NativePageBase {

	/** Used for Log messages. */
	private static final String TAG = "MyLeafletMapActivity";

	/** WebView object. */
	WebView webView;
		
	/**
	 * Progress bar widget.
	 */
	ProgressBar progressBar;
	
	/** Content elements. */
	ArrayList<WalkItem> points = new ArrayList<WalkItem>();
		
	/** Selected language. */
	String lang;
	
	protected Hashtable<Integer, String> categoryIconPaths = new Hashtable<Integer, String>();
	int contentId;
	
	/**
	 * Called when the activity is starting.
	 * 
	 * @param savedInstanceState
	 *            if the activity is being re-initialized after previously being
	 *            shut down then this Bundle contains the data it most recently
	 *            supplied in onSaveInstanceState(Bundle), otherwise it is null.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ml_leafletmap);
		
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		webView = (WebView) findViewById(R.id.leaflet_map_webview);
		// The JavaScript interface and the clients are set up before any page is loaded. An
		// interface added after loading is not visible to the page that is already loaded.
		webViewSetter();
						
		/* Get parameters from extras. */
		lang =  getIntent().getExtras().getString("lang");
		// When the extra is missing, contentId is 0.
		contentId =  getIntent().getIntExtra("content_id", 0);
		
		/* Get walk items of the given content. */
		points = WalkItemDAO.getInstance(
				ApplicationContext.getAppContext()).selectByContentId(this.contentId, ApplicationContext.getDefaultProject(), lang);

		
		// There is one id per walk item, so duplicates are possible. The map below keeps one icon
		// path per category id.
		ArrayList<Integer> gpsCategoryIds = new ArrayList<Integer>();
		for (WalkItem wi : points) {
			gpsCategoryIds.add(wi.getGps_category_id());
		}
		
		ArrayList<GpsCategories> gpsCategories = GpsCategoriesDAO.getInstance(
				ApplicationContext.getAppContext()).selectByCategoryIds(gpsCategoryIds, lang);
		
		
		categoryIconPaths = new Hashtable<Integer, String>();
		
		for(int i=0; i< gpsCategories.size(); i++) {
			GpsCategories gpsCategory =  gpsCategories.get(i);		
			categoryIconPaths.put(gpsCategory.getGpsCategoryId(), gpsCategory.getIconPath());
		}
		
		// Loading starts only after points and categoryIconPaths are filled. The page's script
		// reads them through the "Android" interface.
		myReload();
	}

	/**
	 * Set properties of WebView.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("SetJavaScriptEnabled")
	void webViewSetter() {
		// Passing true clears the disk cache as well, so the page and its resources are read again
		// from the app path.
		webView.clearCache(true);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true); // app path files; off by default from API 30

		/*
		 * Allow controlling of the web page using JavaScript from Java. We use
		 * an object of MyJavaScriptInterface class as the interface between the
		 * Java code in this Activity and the JavaScript code in
		 * my_gpx_map.html. We pass as second parameter to addJavascriptInterface
		 * a string that will be the name for this object in the JavaScript code. 
		 */
		webView.addJavascriptInterface(new MyJavaScriptInterface(), "Android");

		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setGeolocationEnabled(true);

		webView.setWebViewClient(new GeoWebViewClient());

		/*
		 * WebChromeClient handles the geolocation permission requests of the page.
		 */
		webView.setWebChromeClient(new GeoWebChromeClient());
		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setBuiltInZoomControls(false);
				
		// The listeners only log, and they return false so that touch and key events still reach
		// the WebView and the map.
		webView.setClickable(false);
		webView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				Log.d("webView", "onTouch");
		        return false;
		    }
		});
		webView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.d("webView", "onClick");
			}
		});
		webView.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				Log.d("webView", "onKey");
		        return false;
		    }
		});
	}

	/**
	 * Begins the document loading.
	 */
	public void myReload() {
		ApplicationContext.doWithNetOnly(this, new Runnable() {
			@Override
			public void run() {
				webView.loadUrl("file://"
						+ Path.combine(ApplicationContext.getAppPath(),
								"/my_gpx_map.html"));
			}
		});
	}

	/**
	 * Display a dialog box in which the user can choose network settings.
	 */
	public void showNoInternetDialog() {
		// The dialog is not cancelable, so only its two buttons close it.
		AlertDialog d = new AlertDialog.Builder(MyGpxActivity.this)
				.setTitle(com.example.dropdownmenu.R.string.app_name).setMessage(R.string.msg_internet_need)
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

	/**
	 * Client class to be used as a handler for various events that may occur
	 * during the rendering of a particular WebView.
	 */
	public class GeoWebViewClient extends WebViewClient {

		/**
		 * Load the given local file url in the current WebView;
		 * any other url is opened in an external application.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Uri uri = Uri.parse(url);
			if ("file".equalsIgnoreCase(uri.getScheme())) {
				view.loadUrl(url);
			} else {
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Log.w(TAG, "No application to open " + url);
				}
			}
			// Returning true stops the WebView from handling the url itself. File urls are loaded
			// explicitly above. Any other url goes to an external application, and if no
			// application can open it, it is only logged.
			return true;
		}

		/**
		 * Show progress bar when websites is loaded.
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			progressBar.setVisibility(View.VISIBLE);
		}

		/**
		 * Stop showing progress bar when websites is
		 * completely loaded.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Client class to be used as a handler for various events that may occur
	 * during the rendering of a particular WebView.
	 */
	public class GeoWebChromeClient extends WebChromeClient {

		/**
		 * A callback interface used by the host application to set the Geolocation permission 
		 * state for an origin. Always allow geolocation permissions request.
		 */
		public void onGeolocationPermissionsShowPrompt(String origin,
				GeolocationPermissions.Callback callback) {
			// The request is granted, but the decision is not retained. Later requests from the
			// same origin reach this callback again.
			callback.invoke(origin, true, false);
		}
	}

	/** Object of this class is the interface between the Java code and the JavaScript code. */
	public class MyJavaScriptInterface {
		/** Index of the selected marker at onTap event. */
		int selected_index = 0;

		MyJavaScriptInterface() {}

		/**
		 * @return the text on the info balloon button on Android that will be called 
		 * from JavaScript */
		@JavascriptInterface
		public String getInfoButtonPath() {
			return getString(R.string.btn_show);
		}

		/**
		 * @return the text on the route planner button on Android that will be
		 *         called from JavaScript
		 */
		@JavascriptInterface
		public String getRouteButtonPath() {
			return getString(R.string.btn_routeplanner);
		}

		/**
		 * @return number of elements of content points array
		 */
		@JavascriptInterface
		public int getCoordinatesSize() {
			// Every index passed to the getters below must lie in 0 .. getCoordinatesSize() - 1.
			return points.size();
		}
		
		/**
		 * @return the latitude of point at given index.
		 */
		@JavascriptInterface
		public double getLatAt(int index) {
			return points.get(index).getGps_lat();
		}

		/**
		 * @return the longitude of point at given index.
		 */
		@JavascriptInterface
		public double getLongAt(int index) {
			return points.get(index).getGps_lng();
		}

		/**
		 * Checks whether the point at the given index has an url.
		 * 
		 * @return 1 if it has an url, otherwise 0.
		 */
		@JavascriptInterface
		public int hasNextPage(int index) {
			if (Toolkit.isNullOrEmpty(points.get(index).getUrl())) {
				return 0;
			}
			return 1;
		}

		/**
		 * Only logs the request; no route is planned here.
		 */
		@JavascriptInterface
		public void showOnRoutePlanner(int index) {
			Log.d("MyItemizedOverlay", "open on google maps");
		}

		/**
		 * Finds the content of the selected marker, follows the next pages
		 * until a content page is reached and opens it.
		 * 
		 * @param index  index of selected point.
		 */
		@JavascriptInterface
		public void getUrlAt(int index) {

			Content content = ContentDAO.getInstance(
					MyGpxActivity.this).selectByPriKey(points.get(index)
							.getContent_id(), lang);

			if(content != null) {
				// The chain is followed through next-page ids until a content of type 1 is found.
				// A next-page id of 0 ends the walk early, so the content that is opened may still
				// be of another type.
				while (content.getType() != 1) {
					int contentId = ContentDAO.getInstance(MyGpxActivity.this)
							.selectNextPageIdByContentId(content.getId(), lang);

					if(contentId != 0) {
						content = ContentDAO.getInstance(MyGpxActivity.this).selectByPriKey(contentId,
								lang);
					} else {
						break;
					}
				}

				openContent(content.getId());
			}
		}

		/**
		 * Open a content in a new Activity.
		 * 
		 * @param content_id The id of the content page.
		 */
		@JavascriptInterface
		public void openContent(int content_id) {}

		/**
		 * @return the title of point at given index.
		 */
		@JavascriptInterface
		public String getTitleAt(int index) {
			return points.get(index).getTitle();
		}

		/**
		 * @return the description string of object that is selected on map.
		 */
		@JavascriptInterface
		public String getDescAt(int index) {
			return points.get(index).getDescription();
		}
		
		/**
		 * @return the url of image icon related to selected walk_item
		 */
		@JavascriptInterface
		public String getIconUrl(int index) {
			String url = "";
			int categoryId = points.get(index).getGps_category_id();
			
			// Categories without a stored icon path have no entry here, so this yields null, and
			// the default marker image is used instead.
			url = categoryIconPaths.get(categoryId);
			
			if(Toolkit.isNullOrEmpty(url)) {
				url = "jelolo2.png";
			}
			else {
				// The placeholder prefix is swapped for the application path. For example,
				// "@ANDROID_PACKAGE_PATH@/www/res/icons/a.png" becomes the app path followed by
				// "/icons/a.png".
				url = url.replace("@ANDROID_PACKAGE_PATH@/www/res", ApplicationContext.getAppPath());
			}
			
			return url;
		}

		/**
		 * @return the describing string of the button in balloon over the point.
		 */
		@JavascriptInterface
		public String getShowString() {
			return (new String(ApplicationContext.getAppContext().getString(R.string.btn_show)));
		}

		/**
		 * @return the describing string of the button in balloon over the point.
		 */
		@JavascriptInterface
		public String getRouteString() {
			return (new String(ApplicationContext.getAppContext().getString(R.string.btn_routeplanner)));
		}
		
		@JavascriptInterface
		public String getGpxUrl() {
			String gpxPath;
			FileDAO fDAO = FileDAO.getInstance(ApplicationContext.getAppContext());
			
			gpxPath = fDAO.getGpxByContentId(contentId); 		
			String fn = gpxPath.substring(gpxPath.lastIndexOf("/")+1);
			
			Log.d(TAG, "-->" + ApplicationContext.getDefaultProject()+ File.separator + "files" + File.separator + fn);
			String path =  "file://" + Path.combine(ApplicationContext.getAppPath(), 
					File.separator + ApplicationContext.getDefaultProject() + File.separator + "files");
			
			Log.d(TAG, "path: " + path + File.separator + fn);
			return path + File.separator + fn;
		}
		
		/**
		 * @return the gpx content as String, with its lines joined
		 */
		@JavascriptInterface
		public String getGpxContent() {
			String gpxAsString = new String();
			StringBuilder stringBuilder = new StringBuilder();
			
			FileDAO fDAO = FileDAO.getInstance(ApplicationContext.getAppContext());
			
			String gpxPath = fDAO.getGpxByContentId(contentId);  
			
			File file = null;
			try {
				// The stored path is parsed as a URI, so it must be an absolute URI with the file
				// scheme. A bare file system path would not be accepted by File(URI).
				file = new File(new URI(gpxPath));
			} catch (URISyntaxException | IllegalArgumentException e2) {
				e2.printStackTrace();
				return gpxAsString;
			}
				
			BufferedReader buff = null;
			try {
				buff = new BufferedReader(new FileReader(file.getAbsolutePath()));
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
				return gpxAsString;
			}
			
			try {
				String line;
				// readLine drops the line terminators, so the lines are joined with nothing
				// between them. Text split across two lines ends up glued together.
				while ((line = buff.readLine()) != null) {
					stringBuilder.append(line);
				}
				gpxAsString = stringBuilder.toString();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
			finally {
				try
				{
				  buff.close();
				}
				catch(IOException ee)
				{
				  ee.printStackTrace();
				}
			}
			return gpxAsString;
		}
		
		/**
		 * Open a content of a walk item in a new Activity.
		 * 
		 * @param item The index of the walk item.
		 */
		@JavascriptInterface
		public void openPage(int item) {
			Log.d(TAG, "openPage " + item);
			// The url of the item must hold a decimal content id, or parseInt throws. The page
			// should call this only for items where hasNextPage returned 1.
			int content_id = Integer.parseInt(points.get(item).getUrl());
			Intent intent = new Intent(ApplicationContext.getAppContext(), ApplicationContext.getContentViewActivityClass());
			intent.putExtra("ContentID", content_id);
			intent.putExtra("PageType", Enums.PageType.ptContent);
			startActivity(intent);
		}

		@JavascriptInterface
		public void planRoute(int item) {
			Log.d(TAG, "planRoute " + item);
			
			Intent intent = new Intent(Intent.ACTION_VIEW);
			WalkItem coord = points.get(item); 
			// The daddr parameter carries the destination as "lat,lng", for example "47.5,18.9".
			intent.setData(Uri.parse("http://maps.google.com/maps?daddr=" + coord.getGps_lat() + "," + coord.getGps_lng()));

			// The intent is started from the application context rather than an Activity, which
			// requires FLAG_ACTIVITY_NEW_TASK.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ApplicationContext.getAppContext().startActivity(intent);

		}
	}

}
