/*
 * Shows GPS data from the local database on a Leaflet map page in a WebView, either as one route
 * of walk items or as points filtered by category. onCreate reads the intent extras, picks the
 * mode, loads walk items or categories and builds the category-to-icon table. myReload then
 * selects the points and loads leaflet_map.html from the app path. The page pulls everything
 * through MyJavaScriptInterface, registered as "Android", which reads the shared walkItems, points
 * and categoryIconPaths fields. A choice in the category dialog, or one returned as an activity
 * result, replaces mSelectedCategories and reloads the page.
 */
package hu.jalmetra.EContentViewer.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import hu.jalmetra.EContentViewer.Adapters.GMapsSettingsAdapter;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Util.Path;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.Bean.GpsCategories;
import hu.jalmetra.EContentViewer.db.Bean.GpsCoordinates;
import hu.jalmetra.EContentViewer.db.Bean.Poi;
import hu.jalmetra.EContentViewer.db.Bean.WalkItem;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.ContentToContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.FileDAO;
import hu.jalmetra.EContentViewer.db.DAO.GpsCategoriesDAO;
import hu.jalmetra.EContentViewer.db.DAO.GpsCoordinatesDAO;
import hu.jalmetra.EContentViewer.db.DAO.PoiDAO;
import hu.jalmetra.EContentViewer.db.DAO.WalkItemDAO;
import hu.jalmetra.EContentViewerLib.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class LeafletMapActivity extends Activity {
	
	public static final String PAGETYPE = "PageType";
	public static final String CONTENTID = "ContentID";
	private static final String TAG = "LeafletMapActivity";
	private static final String DEFAULT_MARKER_URL = "jelolo2.png";
	/**
	 * The two modes compared against displayVersion; the page also receives these raw values
	 * through isRoute.
	 */
	public static final int POINTS_DISPLAY 	= 0;
	public static final int ROUTE_DISPLAY 	= 1;
	
	/**
	 * onCreate always overwrites this default with the "display_version" extra, which falls back
	 * to POINTS_DISPLAY, not ROUTE_DISPLAY.
	 */
	protected int displayVersion = ROUTE_DISPLAY;
		
	protected ArrayList<GpsCategories>	mAllGpsCategories;	
	
	/**
	 * Category ids whose points are shown; onCreate fills it with every category id when the
	 * intent supplies none.
	 */
	protected ArrayList<Integer>		mSelectedCategories;
	
	/**
	 * Replaced on each selectPoints call in points mode; the JavaScript getters index into it by
	 * marker position.
	 */
	List<GpsCoordinates> points 		= new ArrayList<GpsCoordinates>();
	int mProjectId;
	boolean hasCategories;
	boolean startWithCategoryHandler;
	
	ProgressBar progressBar;
	/**
	 * Maps a category id to its marker icon path, with key 0 and any category without a stored
	 * file mapped to DEFAULT_MARKER_URL; in the hasCategories branch the whole table is replaced
	 * by FileDAO's result.
	 */
	protected Hashtable<Integer, String> categoryIconPaths  = new Hashtable<Integer, String>();
	/**
	 * Set only by setIconSize; until then both sizes stay 0.
	 */
	int iconWidth;
	int iconHeight;
	int fontSize; 
	int mContentId;
	ArrayList<WalkItem> walkItems;
	ArrayList<GpsCoordinates> mAllGpsCoordinates;
	ArrayList<GpsCategories> mGpsCategories;
	ArrayList<Integer> mContentIds;
	ArrayList<Integer> nextPageIds = new ArrayList<Integer>();
	WebView webView;
	String mMode;
	String mLang;
	private boolean isOnline;
	
//<<< ****************************************************************************************************************************
//<<< LOCAL METHODS
//<<< ****************************************************************************************************************************
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.d(TAG, "LeafletMapActivity onCreate");

		// Conn.isOnline returns an int, and any nonzero value counts as online; it is read once
		// here and later reported to the page and the menu.
		if( Conn.isOnline() != 0) isOnline = true;
		else isOnline = false;

		ApplicationContext.getInstance().setActiveActivity(this);
		setContentView(R.layout.leaflet_map_layout);
		
		webView = (WebView) findViewById(R.id.leaflet_map_webview);
		webViewSetter();
		
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		
		// getExtras() must be non-null; int extras that are absent read as 0 and the boolean ones
		// as false.
		displayVersion 			= getIntent().getExtras().getInt("display_version", POINTS_DISPLAY);	
		this.mContentId 		= getIntent().getExtras().getInt("content_id");
		this.mLang 			= getIntent().getExtras().getString("lang");
		this.mProjectId 		= getIntent().getExtras().getInt("proj");
		this.mContentIds 		= getIntent().getExtras().getIntegerArrayList("ids");
		mSelectedCategories 	= getIntent().getExtras().getIntegerArrayList("selected_categories");
		hasCategories 			= getIntent().getExtras().getBoolean("has_cats");
		startWithCategoryHandler= getIntent().getExtras().getBoolean("cat_handler");

		fontSize = 2;
		
		if(displayVersion == ROUTE_DISPLAY){
			Log.d(TAG, "route display");
			
			// Route mode works from the walk items of this content, so no category lists are
			// loaded.
			walkItems = WalkItemDAO.getInstance(ApplicationContext.getAppContext()).selectByContentId(mContentId, this.mProjectId, mLang);
			
			for(int i = 0; i<walkItems.size(); i++){
				int categoryId = walkItems.get(i).getGps_category_id();
				
				// The id-0 entry set here is overwritten just below by the lookup result or,
				// again, by the default marker.
				if (categoryId == 0){
					categoryIconPaths.put(categoryId, DEFAULT_MARKER_URL);
				}
				
				String path = FileDAO.getInstance(ApplicationContext.getAppContext()).selectPathByGpsCategoryId(categoryId,mLang);
				if (!Toolkit.isNullOrEmpty(path)) {
					categoryIconPaths.put(categoryId, path);
				} else {
					categoryIconPaths.put(categoryId, DEFAULT_MARKER_URL);
				}
										
			}
		 }else{
			 if(hasCategories){
					
				    mAllGpsCategories = GpsCategoriesDAO.getInstance(this).selectByProjectId(mProjectId,mLang);
					
					/** if there are no categories -> add "No category" category	*/
					if(mAllGpsCategories.isEmpty()){
						// A placeholder category with id 0 keeps the picker and the icon table
						// from being empty.
						mAllGpsCategories.add(0, new GpsCategories(0, getString(R.string.gmaps_no_category), 0, 0, null, ""));
					}	

					// With no selection passed in, every category starts selected, so the first
					// map shows all points.
					if(mSelectedCategories == null){
						mSelectedCategories = new ArrayList<Integer>();
						for(GpsCategories cat : mAllGpsCategories){
							mSelectedCategories.add(cat.getGpsCategoryId());
						}
					}	
					
					ArrayList<Integer> gpsCategoryIds = new ArrayList<Integer>();
					for(int i = 0; i < mAllGpsCategories.size(); i++){
						gpsCategoryIds.add(mAllGpsCategories.get(i).getGpsCategoryId());
					}
					
					// This replaces the table wholesale, so only ids that FileDAO returns get an
					// icon path here.
					categoryIconPaths = FileDAO.getInstance(ApplicationContext.getAppContext()).selectPathByGpsCategoryIds(mLang, gpsCategoryIds);
				}
				else {
					mGpsCategories = GpsCategoriesDAO.getInstance(ApplicationContext.getAppContext()).selectByContentIds(mContentIds,mLang);
							
					/** if there are no categories -> add "No category" category	*/
					if(mGpsCategories.isEmpty()){
						mGpsCategories.add(0, new GpsCategories(0, getString(R.string.gmaps_no_category), 0, 0, null,""));
					}	
					
					/** select category pictures	*/
					for(int i = 0; i < mGpsCategories.size(); i++){

						int categoryId = mGpsCategories.get(i).getGpsCategoryId();
						// Id 0 is the placeholder category and never has a stored icon, so it
						// skips the lookup.
						if (categoryId == 0){
							categoryIconPaths.put(categoryId, DEFAULT_MARKER_URL);
						}
						else{
							String path = FileDAO.getInstance(ApplicationContext.getAppContext()).selectPathByGpsCategoryId(categoryId,mLang);
							if (!Toolkit.isNullOrEmpty(path)) {
								categoryIconPaths.put(categoryId, path);
							} else {
								categoryIconPaths.put(categoryId, DEFAULT_MARKER_URL);
							}
						}
					}

				}
			 
			}
				 
		// Either the category picker opens first, whose OK button then reloads, or the map loads
		// straight away.
		if(startWithCategoryHandler){
			categoryHandler();
		}
		else{
			myReload();
		}
		
	}

	/**
	 * Scales the first category's icon so its shorter side becomes 40 px; mAllGpsCategories must
	 * be non-empty and the stored path non-null, and a missing file leaves the sizes unchanged.
	 */
	protected void setIconSize() {

		String path = FileDAO.getInstance(ApplicationContext.getAppContext()).selectPathByGpsCategoryId(mAllGpsCategories.get(0).getGpsCategoryId(),mLang);
		File file = new File(path.replace("file://", ""));

		if(file.exists()){
			Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
			int picWidth = bitmap.getWidth();
			int picHeight = bitmap.getHeight();
			
			// Example: an 80 x 120 image gives p = 40 / 80 = 0.5, so the icon becomes 40 x 60; a
			// square image is simply 40 x 40.
			if(picWidth != picHeight){
				float p = 0;
				if(picWidth < picHeight){
					p = 40.0f / (float)picWidth;					
				}else if(picHeight < picWidth){
					p = 40.0f / (float)picHeight;
				}
				iconWidth  = (int)((float)picWidth * p);
				iconHeight = (int)((float)picHeight * p);
			}
			else {
				iconWidth = 40;
				iconHeight = 40;
			}
		}
		
	}
	
	void webViewSetter() {
	    // Clearing the cache, disk files included, makes the HTML and scripts load fresh each time
	    // the activity starts.
	    webView.clearCache(true);
	    WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true); // app path files; off by default from API 30
		// The page script reaches MyJavaScriptInterface under the global name "Android".
		webView.addJavascriptInterface(new MyJavaScriptInterface(), "Android"); 
	    webSettings.setPluginState(PluginState.ON);
	    webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
	    webSettings.setDatabaseEnabled(true);
	    webSettings.setDomStorageEnabled(true);
	    webSettings.setGeolocationEnabled(true);
	    webView.getSettings().setBuiltInZoomControls(true);
	    webView.setWebViewClient(new GeoWebViewClient());
	    webView.setWebChromeClient(new GeoWebChromeClient());
	    webView.getSettings().setSupportZoom(true);
	}	
	
	/**
	 * Keeps local file pages inside the WebView, hands every other URL to an external app, and
	 * shows the progress bar while a page loads.
	 */
	public class GeoWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Uri uri = Uri.parse(url);
			if ("file".equalsIgnoreCase(uri.getScheme())) {
				view.loadUrl(url);
			} else {
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Log.d(TAG, "no activity for url: " + url);
				}
			}
			// Returning true in every case stops the WebView from navigating by itself; file URLs
			// are reloaded explicitly through loadUrl above.
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (displayVersion == ROUTE_DISPLAY) {

			}
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			progressBar.setVisibility(View.GONE);
		}
	}

	public class GeoWebChromeClient extends WebChromeClient {   
	    @Override
	    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
	      // Grants location to whatever origin asks; passing false for retain means the grant is
	      // not remembered.
	      callback.invoke(origin, true, false);
	    }
	}
	
	/**
	 * Bridge methods the map page calls; each index is a position in walkItems in route mode or in
	 * points otherwise, and an index outside that list throws IndexOutOfBoundsException.
	 */
	public class MyJavaScriptInterface {
		private final String JS_TAG = "LeafletJavaScript";
		/**
		 * Shared by every dialog this bridge opens, so the last option chosen is pre-selected the
		 * next time.
		 */
		int selected_index = 0;
		
		@JavascriptInterface
		public int getCoordinatesSize() { 
			// The page uses this count to loop over the per-index getters below.
			return (displayVersion == ROUTE_DISPLAY) ? walkItems.size() : points.size();
		}
		
		@JavascriptInterface
		public double getLatAt(int i) {
			double latitude;
			if (displayVersion == ROUTE_DISPLAY) {
				latitude = walkItems.get(i).getGps_lat();
			} else {
				latitude = points.get(i).getGpsLat();
			}
			return latitude;
		}

		@JavascriptInterface
		public double getLongAt(int i) {
			double longitude;
			if (displayVersion == ROUTE_DISPLAY) {
				longitude = walkItems.get(i).getGps_lng();
			} else {
				longitude = points.get(i).getGpsLng();
			}
			return longitude;
		}

		@JavascriptInterface
		public int hasNextPage(int i) {
			// Route markers always report a next page; in points mode an entry with content id 0
			// has no content to open.
			if (displayVersion == ROUTE_DISPLAY) {
				return 1;
			} else {
				if (points.get(i).getContentId() == 0) {
					return 0;
				} else {
					return 1;
				}
			}
		}

		@JavascriptInterface
		public void showDialogAt(final int index) {

			// the page calls this on its bridge thread; a dialog needs the UI thread
			runOnUiThread(new Runnable() { public void run() {
			final Dialog dialog = new Dialog(LeafletMapActivity.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_singlechoice);
			
			TextView title = (TextView) dialog.findViewById(R.id.title_lbl);
			title.setText(points.get(index).getTitle());

			RadioGroup radio_group = (RadioGroup) dialog.findViewById(R.id.radio_group);
			Button ok_button = (Button) dialog.findViewById(R.id.ok_btn);
			ok_button.setText(R.string.btn_ok);
			
			// The ids 0 and 1 match the buttons' child positions, so getChildAt(selected_index)
			// below finds the matching button.
			final RadioButton rb = new RadioButton(LeafletMapActivity.this);
			rb.setId(0);
			rb.setText(R.string.btn_show);
			rb.setTextColor(Color.BLACK);
			rb.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					selected_index = 0;
				}
			});
			
			final RadioButton rb2 = new RadioButton(LeafletMapActivity.this);
			rb2.setId(1);
			rb2.setText(R.string.btn_routeplanner);
			rb2.setTextColor(Color.BLACK);
			rb2.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					selected_index = 1;
				}
			});
			
			
			radio_group.addView(rb);
			radio_group.addView(rb2);
			
			((RadioButton)radio_group.getChildAt(selected_index)).setChecked(true);

			ok_button.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Option 0 opens the point's content and option 1 hands its coordinates to an
					// external route planner; both read points, not walkItems.
					if(selected_index == 0){//SHOW
						getContentId(index);
					}else{//routeplanner
						showOnRoutePlanner(index);
					}
					dialog.dismiss();
				}
			});
			
			dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			dialog.show();
			}});
		}

		@JavascriptInterface
		public void showOnRoutePlanner(int index) {
			Log.d("MyItemizedOverlay", "open on google maps");
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
			GpsCoordinates coord = points.get(index);
			intent.setData(Uri.parse("http://maps.google.com/maps" + "?daddr=" + coord.getGpsLat() + "," + coord.getGpsLng()));
			// The intent is started from the application context, not from an activity, which
			// requires FLAG_ACTIVITY_NEW_TASK.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ApplicationContext.getAppContext().startActivity(intent);
		}

		@JavascriptInterface
		public void getContentId(int i) {
			if (displayVersion == ROUTE_DISPLAY) {
				// A walk item's url holds the numeric content id; text that is not a number throws
				// NumberFormatException.
				int id = Integer.parseInt(walkItems.get(i).getUrl());
				openContent(id, false);
			} else {
				boolean b = false;
				Content content = ContentDAO.getInstance(LeafletMapActivity.this).selectByPriKey(points.get(i).getContentId(), mLang);

				if (content != null) {
					// Follows next-page links until it reaches content of type 1. Example: A (type
					// 2) links to B (type 1), so B opens normally; if A's next-page id is 0, the
					// walk stops and A opens with b = true.
					while (content.getType() != 1) {
						int temp = ContentDAO.getInstance(LeafletMapActivity.this).selectNextPageIdByContentId(content.getId(), mLang);
						if (temp == 0) {
							b = true;
							break;
						} else {
							content = ContentDAO.getInstance(LeafletMapActivity.this).selectByPriKey(temp, mLang);
						}
					}
					// When the point's content id has no row, content is null and nothing opens.
					openContent(content.getId(), b);
				}
			}
		}

		@JavascriptInterface
		public void openContent(int id, boolean b) {
			Intent intent = new Intent(ApplicationContext.getAppContext(), ApplicationContext.getContentViewActivityClass());

			// With b set, the viewer gets the id as a one-item "result" list and its default
			// parent as ContentID; otherwise the id itself is the ContentID.
			if (b) {
				ArrayList<Integer> ids = new ArrayList<Integer>();
				ids.add(id);
				intent.putExtra("result", ids);
				int ParentId = ContentToContentDAO.getInstance(LeafletMapActivity.this).selectDefaultParentIdByChildId(id, mLang);
				intent.putExtra("ContentID", ParentId);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			} else {
				intent.putExtra("ContentID", id);
			}

			intent.putExtra(PAGETYPE, Enums.PageType.ptContent);
			startActivity(intent);
		}

		@JavascriptInterface
		public String getTitleAt(int i) {
			String title;

			if (displayVersion == ROUTE_DISPLAY) {
				title = walkItems.get(i).getTitle();
			} else {
				title = points.get(i).getTitle();
			}
				return title;
			
		}

		@JavascriptInterface
		public String getDescAt(int i) {
			String desc;
			
			if (displayVersion == ROUTE_DISPLAY) {
				desc = walkItems.get(i).getDescription();
			} else {
				desc = points.get(i).getDescription();
			}
			
			return desc;
		}

		@JavascriptInterface
		public String getIconUrl(int i) {
			int categoryId;
			if (displayVersion == ROUTE_DISPLAY) {
				categoryId = walkItems.get(i).getGps_category_id();
			} else {
				categoryId = points.get(i).getGpsCategoryId();
			}
			
			// Hashtable.get returns null for a category with no entry, and the page receives that
			// null.
			String iconUrl = categoryIconPaths.get(categoryId);
			return iconUrl;
			
		}
		
		@JavascriptInterface
		public int getIconWidth() {
			Log.d(JS_TAG, "icon width: " + iconWidth);
			return iconWidth;
		}

		@JavascriptInterface
		public int getIconHeight() {
			Log.d(JS_TAG, "icon height: " + iconHeight);
			return iconHeight;
		}

		@JavascriptInterface
		public int getFontSize() {
			return fontSize;
		}
		
		@JavascriptInterface
		public String getShowString() {
			return new String(ApplicationContext.getAppContext().getString(R.string.btn_show));
		}
		
		@JavascriptInterface
		public String getRouteString() {
			return new String(ApplicationContext.getAppContext().getString(R.string.btn_routeplanner));
		}
		
		@JavascriptInterface
		public String getBtnPic() {
			return LeafletMapActivity.this.getButtonPath();
		}
		
		@JavascriptInterface
		public int isOnline() {
			if( isOnline == true ) return 1;
			else return 0; 
		}
		
		@JavascriptInterface
		public int isRoute() {
			// Returns 1 in route mode and 0 in points mode, the values of the two display
			// constants.
			return displayVersion;
		}
		
		@JavascriptInterface
		public String getGpxContent(){
			String gpxContent = new String();
			StringBuilder stringBuilder = new StringBuilder();
			
			// the stored gpx path is a file URI, converted to a File to get the absolute path
			String gpxPath = FileDAO.getInstance(ApplicationContext.getAppContext()).getGpxByContentId(mContentId);
			File file = null;
			try {
				file = new File(new URI(gpxPath));
			} catch (URISyntaxException | IllegalArgumentException e2) {
				e2.printStackTrace();
				return gpxContent;
			}
			
			BufferedReader buff = null;
			try {
				buff = new BufferedReader(new FileReader(file.getAbsolutePath()));
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
				return gpxContent;
			}
			try {
				String line;
				// readLine drops line terminators, so the GPX text reaches the page as one line
				// with the original lines joined directly together.
				while ((line = buff.readLine()) != null) {
					stringBuilder.append(line);
				}
				// Assigned only after the whole file is read, so an IOException partway through
				// still returns the empty string.
				gpxContent = stringBuilder.toString();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			finally {
			    try {
					// buff is non-null here, because both earlier failures have already returned.
					buff.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return gpxContent;
		}
			


		@JavascriptInterface
		public void updateProgress(int i) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
				}

			});

		}

	}

	public void selectPoints(){

		// Route mode draws walkItems, so points is left as it is.
		if(displayVersion != ROUTE_DISPLAY){		
			if(hasCategories){
				points = GpsCoordinatesDAO.getInstance(ApplicationContext.getAppContext()).selectByCategoryIds(mSelectedCategories,mLang);
				
				// POIs in the selected categories are turned into GpsCoordinates entries and
				// appended, so the page draws them like any other point.
				final ArrayList<Poi> poik = PoiDAO.getInstance(this).selectByCategoryIds(mSelectedCategories, mLang);
				if(!poik.isEmpty()){
					for(final Poi p : poik){
						points.add(new GpsCoordinates(p.getPoiId(), p.getGpsLat(), p.getGpsLng(),
								p.getGpsCategoryId(), p.getTitle(), p.getDescription(), p.getLang(), 0, p.getProjectId(), 0, 0));
					}
				}
				
			}
			else{
				// Without categories, points come from the content ids passed in the intent, and
				// mSelectedCategories is not used.
				points = GpsCoordinatesDAO.getInstance(ApplicationContext.getAppContext()).selectByContentIds(mContentIds,mLang);
				Log.d(TAG, "points.size: "+points.size());

			}
		}

		
	}

	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean retval = true;

		if(displayVersion == ROUTE_DISPLAY){
			// In route mode the menu is inflated only for project 36, and returning false keeps it
			// from being shown.
			if (ApplicationContext.getDefaultProject() == 36) {
				getMenuInflater().inflate(R.menu.leafletmapmenu, menu);				
			}
			retval = false;
		 }else{
			 getMenuInflater().inflate(R.menu.mapmenu, menu);
		 }

		return retval;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item opens the category picker, whichever item was tapped.
		categoryHandler();
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {		
		// The settings item is always hidden, and the categories item shows only when categories
		// are in use.
		menu.findItem(R.id.map_settings_menuitem).setVisible(false);
		
		if( displayVersion == ROUTE_DISPLAY) {
			if (ApplicationContext.getDefaultProject() == 36) {
				// The title offers a switch to the opposite of the online state read in onCreate.
				if( isOnline ) menu.findItem(R.id.onlineoffline).setTitle(R.string.btn_map_change_to_offline);
				else menu.findItem(R.id.onlineoffline).setTitle(R.string.btn_map_change_to_online);
			}
		}
		menu.findItem(R.id.map_categories_menuitem).setVisible(hasCategories);

		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1005 carries back a new category selection, which triggers a reload; all
		// other codes go to the superclass.
		if(requestCode == 1005){
			Bundle state = data.getExtras();
			if (state != null) {
				mSelectedCategories = state.getIntegerArrayList("selected_categories");
				myReload();
			}
		}		
		else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	public void myReload() {
		// ApplicationContext.doWithNetOnly decides whether and when the runnable runs.
		ApplicationContext.doWithNetOnly(this, new Runnable() {

			@Override
			public void run() {
				selectPoints();
				
				// With no point to show, the page is not loaded; a toast appears and the picker
				// reopens so another selection can be made.
				if(displayVersion == POINTS_DISPLAY && points.isEmpty()){
					Toast.makeText(ApplicationContext.getAppContext(), getResources().getString(R.string.msg_no_result_found), Toast.LENGTH_SHORT).show();
					categoryHandler();
				}
				else {
					 // Once loaded, the page pulls its data back through the "Android" bridge.
					 webView.loadUrl("file://" + Path.combine(ApplicationContext.getAppPath(), "/leaflet_map.html"));
				}
							
			}
		});
	}
	
	/**
	 * Returns an empty path here; a subclass can override it, and getBtnPic passes the value to
	 * the page.
	 */
	public String getButtonPath(){
		return "";
	}
	
	public void showNoInternetDialog() {
		// The dialog cannot be cancelled with back, so one of its two buttons must close it; the
		// positive one opens the Wi-Fi settings.
		final AlertDialog d = new AlertDialog.Builder(this)
				.setTitle(R.string.app_name)
				.setMessage(R.string.msg_internet_need)
				.setPositiveButton(R.string.btn_settings_internet, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
						d.dismiss();
					}
				})
				.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							})
				.setCancelable(false).create();
		
		d.show();
	}
	
	protected void categoryHandler() {

		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_listview);

		TextView title = (TextView) dialog.findViewById(R.id.title_lbl);
		title.setText(getResources().getString(R.string.btn_category));

		ListView list_view = (ListView) dialog.findViewById(R.id.list_view);
		// The adapter lists mAllGpsCategories with their icons and checks the ids in
		// mSelectedCategories.
		final GMapsSettingsAdapter myAdapter = new GMapsSettingsAdapter(this,categoryIconPaths, mAllGpsCategories, null, mSelectedCategories);
		list_view.setAdapter(myAdapter);

		Button ok_btn = (Button) dialog.findViewById(R.id.ok_btn);
		ok_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The checked list replaces the selection before the reload, so selectPoints
				// queries the new categories.
				mSelectedCategories = myAdapter.getCheckedCategories();
				myReload();
				dialog.dismiss();
			}
		});

		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		dialog.show();
	}	
	
}
