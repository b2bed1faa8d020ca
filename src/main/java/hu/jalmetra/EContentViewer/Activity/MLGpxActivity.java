/*
 * Shows a local HTML map page in a WebView and feeds it the walk points of one content item
 * through a JavaScript bridge registered as "Android". onCreate reads the language and content id
 * from the intent, loads the points and a table of category icon paths, then calls myReload, which
 * loads the page through ApplicationContext.doWithNetOnly. The page script pulls data by point
 * index: count, coordinates, titles, descriptions, icons, and the GPX file location or text. It
 * can also open a content page or an external route planner. The bridge methods read the points
 * and categoryIconPaths fields, which onCreate fills before the page is loaded.
 */
package hu.jalmetra.EContentViewer.Activity;

import android.app.AlertDialog;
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
import hu.jalmetra.EContentViewer.db.Bean.WalkItem;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.FileDAO;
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

public class MLGpxActivity extends NativePageBase {
	private static final String TAG = "MyLeafletMapActivity";
	
	// webView-related
    WebView webView; 
    String lang;       // interface language
    int contentId;     // selected content id
    /**
     * Indexes passed in from the page script are positions in this list; an index outside
     * 0..size-1 makes ArrayList.get throw IndexOutOfBoundsException.
     */
    ArrayList<WalkItem> points = new ArrayList<WalkItem>();  // points
    ProgressBar progressBar;   // progress bar 
    /**
     * Maps GPS category id to an icon path; Hashtable.get returns null for a missing id, so
     * getIconUrl can hand null to the page.
     */
    protected Hashtable<Integer, String> categoryIconPaths = new Hashtable<Integer,String>();
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	    
	    setLayout(getLayoutInflater().inflate(R.layout.ml_leafletmap, null));
	    
	    progressBar = (ProgressBar) findViewById(R.id.progress_bar);  //progress bar
	    webView     = (WebView) findViewById(R.id.leaflet_map_webview);   // map webview
	    // Settings and the bridge are set up before any page is loaded in myReload.
	    this.webViewSetter();                                             // set webview properties
	    
	    // The intent must carry a "lang" extra, because lang is dereferenced in the button path
	    // methods.
	    lang = this.getIntent().getExtras().getString("lang");             // get language
	    // Falls back to 0 when the extra is missing.
	    contentId = this.getIntent().getIntExtra("content_id", 0);         // get selected content id
	    points = WalkItemDAO.getInstance(ApplicationContext.getAppContext())
		  		.selectByContentId(contentId, ApplicationContext.getDefaultProject(), lang); // fetch points
	    
	    // query category icon paths
	    ArrayList<Integer> gpsCategoryIds = new ArrayList<Integer>();
	    // Adds one id per point, duplicates included.
	    for (WalkItem wi: points)
	    	gpsCategoryIds.add(wi.getGps_category_id());
	    categoryIconPaths = FileDAO.getInstance(ApplicationContext.getAppContext()).
	    		selectPathByGpsCategoryIds(lang, gpsCategoryIds);

	    // reload map
	    myReload();    
    }
	
	
	// webView options: JavaScript, geolocation etc.
	void webViewSetter(){
		// Passing true also clears cached files on disk, so the page and its assets are read
		// again.
		webView.clearCache(true);
		WebSettings webSettings = webView.getSettings();
	    webSettings.setJavaScriptEnabled(true);
	    webSettings.setAllowFileAccess(true); // app path files; off by default from API 30
	    
		// whitelisting native functions for the web interface	
	    webView.addJavascriptInterface(new MyJavaScriptInterface(), "Android");
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true); 
		webSettings.setDatabaseEnabled(true);	
		webSettings.setDomStorageEnabled(true); 
 		webSettings.setGeolocationEnabled(true);		
		
		webView.setWebViewClient(new GeoWebViewClient());
		webView.setWebChromeClient(new GeoWebChromeClient()); 	// geolocation
	    
	    webView.getSettings().setSupportZoom(false);
	    webView.getSettings().setBuiltInZoomControls(false);
	    
	    webView.setClickable(false);
 	    // Returning false leaves the event unconsumed, so the WebView still handles touches such
 	    // as map panning.
 	    webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
            	Log.d("webView", "onTouch");
                return false;
        }});
            
 	    webView.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v){
            	Log.d("webView", "onClick");             
            }});
 	    
 	    // Returning false lets the WebView process the key itself.
 	    webView.setOnKeyListener(new View.OnKeyListener() {
	        @Override
	        public boolean onKey(View v, int keyCode, KeyEvent event) {
	        	Log.d("webView", "onKey");
	            return false;
	    }});
	}
 	
	public void myReload(){
			ApplicationContext.doWithNetOnly(this, new Runnable(){
				@Override
				public void run() {
					runOnUiThread(new Runnable(){
						public void run(){
							webView.loadUrl("file://" + Path.combine(ApplicationContext.getAppPath(), "/ml_gpx_map.html"));
						}
					});
		}
		});
	}
	
	/**
	 * Because setCancelable(false) is set, the back key does not close the dialog; only the Wi-Fi
	 * settings button or the cancel button dismiss it.
	 */
	public void showNoInternetDialog() {
		AlertDialog d = new AlertDialog.Builder(this)
				.setTitle(com.example.dropdownmenu.R.string.app_name)
				.setMessage(R.string.msg_internet_need)
				.setPositiveButton(R.string.btn_settings_internet, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						Intent afterAppSettings = new Intent(Settings.ACTION_WIFI_SETTINGS);
						startActivity(afterAppSettings);
						d.dismiss();
					}
				})
				.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setCancelable(false)
				.create();
		d.show();
	}
	
	// native methods exposed to the map page as "Android"
	public class MyJavaScriptInterface {    
		int selected_index = 0;
		
		MyJavaScriptInterface() {}
		
		// icon paths for buttons
		@JavascriptInterface
		public String getInfoButtonPath(){
			String path = "file://" + Path.combine(ApplicationContext.getAppPath(), 
					File.separator + ApplicationContext.getDefaultProject() + File.separator + "templates");
			
			if (lang.equalsIgnoreCase("hu"))
				path += File.separator + "ml_bovebben_gomb.png";
			else
				path += File.separator + "ml_bovebben_gomb_en.png";
            
            return path;
		}
		
		@JavascriptInterface
		public String getRouteButtonPath(){
            String path = "file://" + Path.combine(ApplicationContext.getAppPath(), 
					File.separator + ApplicationContext.getDefaultProject() + File.separator + "templates");
			
			if (lang.equalsIgnoreCase("hu"))
				path += File.separator + "ml_tervezo_gomb.png";
			else
				path += File.separator + "ml_tervezo_gomb_en.png";
            
            return path;
		}
		
		// points
        @JavascriptInterface
        public int getCoordinatesSize() {
        	return points.size();         			
        } 
		
        @JavascriptInterface
        public double getLatAt(int index) {
        	return points.get(index).getGps_lat();
        }
		
        @JavascriptInterface
        public double getLongAt(int index) {
        	return points.get(index).getGps_lng();
        }
		
		// next page url
		@JavascriptInterface
		public int hasNextPage(int index) {
			if (Toolkit.isNullOrEmpty(points.get(index).getUrl()))
				return 0;
			else
				return 1;
		}
			
		@JavascriptInterface
		public void showOnRoutePlanner(int index) {	
			Log.d("MyItemizedOverlay", "open on google maps");			
		}
		
		@JavascriptInterface
		public void getUrlAt(int index) { 
            Content content = ContentDAO.getInstance(MLGpxActivity.this)
            	.selectByPriKey(points.get(index).getContent_id(), lang);
            
            if(content != null)
            {
                while (content.getType() != 1)
                {
                    int contentId = ContentDAO.getInstance(MLGpxActivity.this)
                    	.selectNextPageIdByContentId(content.getId(), lang);
                    
                    if (contentId != 0)
                       content = ContentDAO.getInstance(MLGpxActivity.this)
                       	.selectByPriKey(contentId, lang);
                    else
                       break;
                }
                
                openContent(content.getId());
            }                
        }
		
		@JavascriptInterface
		public void openContent(int index) {
		}
		
		@JavascriptInterface
		public String getTitleAt(int index) {
			return points.get(index).getTitle();
		}
		
		@JavascriptInterface
		public String getDescAt(int index) {
			return points.get(index).getDescription();
		}
		
		@JavascriptInterface
		public String getIconUrl(int index) {
    		int categoryId = points.get(index).getGps_category_id();
        	String iconUrl = categoryIconPaths.get(categoryId);
        	
        	return iconUrl;
		}
		
		// string to be shown as "more info"
        @JavascriptInterface
        public String getShowString() {
        	return new String(ApplicationContext.getAppContext().getString(R.string.btn_show));
        }

        @JavascriptInterface
        public String getRouteString() {
        	return new String(ApplicationContext.getAppContext().getString(R.string.btn_routeplanner));
        }
		
        // url of the gpx file
        @JavascriptInterface
        public String getGpxUrl() {         	     
        	String gpxPath = FileDAO.getInstance(ApplicationContext.getAppContext())
  		  		.getGpxByContentId(contentId);
        	
        	String gpxFileName = gpxPath.substring(gpxPath.lastIndexOf("/") + 1);
        	
        	Log.d(TAG, "-->" + ApplicationContext.getDefaultProject() + File.separator + "files" + File.separator + gpxFileName);
        	
        	String path = "file://" + Path.combine(ApplicationContext.getAppPath(), 
        			File.separator + ApplicationContext.getDefaultProject() + File.separator + "files");
        	Log.d(TAG, "path: " + path + File.separator + gpxFileName);
			
            return path + File.separator + gpxFileName;
        }
        
		
        // return the gpx content as a string
		@JavascriptInterface
		public String getGpxContent() {
			String gpxContent = new String();
			BufferedReader buff = null;
			File file = null;
	        StringBuilder stringBuilder = new StringBuilder();  
	        
        	String gpxPath = FileDAO.getInstance(ApplicationContext.getAppContext())
    		  		.getGpxByContentId(contentId);

			try {
				file =  new File(new URI(gpxPath));
			} catch (URISyntaxException | IllegalArgumentException e2) {
				e2.printStackTrace();
				return gpxContent;
			}
			
	        try {  
	        	FileReader fr = new FileReader(file.getAbsolutePath());
	        	buff = new BufferedReader(fr);
				
                String line;  
                try {
					while ((line = buff.readLine()) != null)  
					    stringBuilder.append(line);
					gpxContent = stringBuilder.toString();
				} catch (IOException e1) {
					e1.printStackTrace();
				} 
            } catch (FileNotFoundException e){  
                e.printStackTrace();  
            } finally{  
                // Closing the BufferedReader also closes the wrapped FileReader; buff is null if
                // opening the file failed.
                try {
					if (buff != null)
						buff.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
            }  
			return gpxContent;
		}
        
		@JavascriptInterface
		public void openPage(int index) {	
			Log.d(TAG, "openPage " + index);
			int contentId = Integer.parseInt(points.get(index).getUrl());
			
            Intent intent = new Intent(ApplicationContext.getAppContext(), ApplicationContext.getContentViewActivityClass());        
            intent.putExtra("ContentID", contentId);
            intent.putExtra("PageType", Enums.PageType.ptContent);
            startActivity(intent);
		}
		
		@JavascriptInterface
		public void planRoute(int index) {		
			Log.d(TAG, "planRoute " + index);
			
		   	Intent intent = new Intent(Intent.ACTION_VIEW);   	
		    final WalkItem coord = points.get(index);
		    intent.setData(Uri.parse("http://maps.google.com/maps?daddr=" + coord.getGps_lat() + "," + coord.getGps_lng()));
		    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    ApplicationContext.getAppContext().startActivity(intent);	
		}		
	}
	
	// webView client: loads links in place and shows the progress bar
    public class GeoWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
        
    	@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// The progress bar is visible from the start of each page load until onPageFinished
			// hides it.
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url){
			progressBar.setVisibility(View.GONE);
		}
    }    
    
    // web chrome client granting geolocation permission
    public class GeoWebChromeClient extends WebChromeClient {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                    // Grants geolocation to the requesting origin each time it asks; retain is
                    // false, so the grant is not remembered across prompts.
                    callback.invoke(origin, true, false);
            }
    }     
}
