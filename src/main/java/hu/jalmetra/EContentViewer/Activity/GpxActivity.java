/*
 * Shows a walk's points and GPX track on a map page rendered inside a WebView. onCreate reads a
 * language and content id from the intent, loads that content's walk items and the icon paths of
 * their GPS categories, and then loads a local HTML page. The page's script reads everything it
 * draws through the JavaScript bridge registered as "Android": point count, coordinates, titles,
 * icons, button image paths and the GPX file path or text. It also calls back through the bridge
 * to open content pages or an external route planner. The bridge answers from the fields onCreate
 * fills, so the data load comes before myReload.
 */
package hu.jalmetra.EContentViewer.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Util.Path;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.Bean.WalkItem;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.FileDAO;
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

/**
 * Activity showing a GPX track and its points on a Leaflet map in a WebView
 */
@SuppressLint({"SetJavaScriptEnabled", "ClickableViewAccessibility"})
public class GpxActivity extends Activity {

    // Log tag shared by the activity and its bridge class.
    private static final String TAG = "MyLeafletMapActivity";

    WebView webView;
    ProgressBar progressBar;

    String lang;
    // Points in the order the DAO returns them; the index that JavaScript passes to every
    // per-point bridge method is a position in this list, and an out-of-range index makes get
    // throw IndexOutOfBoundsException.
    ArrayList<WalkItem> points = new ArrayList<>();
    // Read from the "content_id" extra with 0 as the default; used both to select the points and
    // to look up the GPX file.
    int contentId;

    // save the pairs of gps_cat_ids and the local paths of the category icons
    protected Hashtable<Integer, String> categoryIconPaths = new Hashtable<>();


    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstancestate) {
        super.onCreate(savedInstancestate);
        setContentView(R.layout.gpx_leafletmap);

        Log.d(TAG, "GPX LEAFLET MAP CREATING....");

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        webView = (WebView) findViewById(R.id.leaflet_map_webview);

        // Runs after both views are found, because it configures webView and its client toggles
        // progressBar.
        webViewSetter();

        // --- get data from intent extras ---

        lang = getIntent().getExtras().getString("lang");
        contentId = getIntent().getIntExtra("content_id", 0);

        points = WalkItemDAO.getInstance(ApplicationContext.getAppContext()).selectByContentId(contentId, ApplicationContext.getDefaultProject(), lang);

        // get the icon paths of the points
        ArrayList<Integer> gpsCategoryIds = new ArrayList<>();
        // One entry per point, duplicates kept: three points in category 5 add 5 three times.
        for(WalkItem wi : points) {
            gpsCategoryIds.add(wi.getGps_category_id());
        }

        // Replaces the empty table created at declaration; keys are category ids and values icon
        // paths, and getIconUrl copes with a null table or a missing key.
        categoryIconPaths = FileDAO.getInstance(ApplicationContext.getAppContext())
                .selectPathByGpsCategoryIds(lang, gpsCategoryIds);

        // Loads the map page only once points and categoryIconPaths are set, since the page
        // queries them as soon as its script runs.
        myReload();

    }

    void webViewSetter() {

        // Passing true also removes disk-cached files, so the page and its resources are read
        // again.
        webView.clearCache(true);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true); // app path files; off by default from API 30
        // "Android" is the global object name the page's JavaScript uses; only methods annotated
        // @JavascriptInterface are callable from the page.
        webView.addJavascriptInterface(new MyJavaScriptInterface(), "Android");

        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);

        // The view client routes links and drives the progress bar; the chrome client answers the
        // page's geolocation requests.
        webView.setWebViewClient(new GeoWebViewClient());
        webView.setWebChromeClient(new GeoWebChromeClient());

        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);

        webView.setClickable(false);

        // Returning false leaves the touch unconsumed, so the WebView still receives gestures for
        // the map; the listener only logs.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.d("webView", "onTouch");
                return false;
            }
        });

        webView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("webView", "onClick");
            }
        });

        // Returning false likewise leaves key handling to the WebView.
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Log.d("webView", "onKey");
                return false;
            }
        });
    }

    public class GeoWebChromeClient extends WebChromeClient {

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin,
                                                       GeolocationPermissions.Callback callback) {
            // Grants location access to whatever origin asks; retain is false, so the grant is not
            // kept and the page asks again on a later request.
            callback.invoke(origin, true, false);
        }

    }

    public class GeoWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            // file URLs stay inside this WebView; returning true tells the WebView the load has
            // already been handled here.
            if ("file".equalsIgnoreCase(uri.getScheme())) {
                view.loadUrl(url);
                return true;
            }

            // pages outside the local map are shown by an external application
            try {
                // Any other scheme goes to an external viewer through ACTION_VIEW; if no app
                // handles it, only a warning is logged and the map stays loaded.
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (ActivityNotFoundException e) {
                Log.w(TAG, "No application to open " + url, e);
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap fIcon) {

            // The bar is visible from the start of each page load until onPageFinished hides it.
            progressBar.setVisibility(View.VISIBLE);

        }

        @Override
        public void onPageFinished(WebView view, String url) {

            progressBar.setVisibility(View.GONE);

        }
    }

    public class MyJavaScriptInterface {

        int selected_index = 0;

        MyJavaScriptInterface() {
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public String getInfoButtonPath() {
            String infoButton = "file://" + Path.combine(ApplicationContext.getAppPath(), File.separator +
                    ApplicationContext.getDefaultProject() + File.separator + "templates");

            infoButton = infoButton + File.separator +
                    "ml_bovebben_gomb.png";

            // returns path to the button on the info-window
            return infoButton;
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public String getRouteButtonPath() {
            String routeButton = "file://" + Path.combine(ApplicationContext.getAppPath(), File.separator +
                    ApplicationContext.getDefaultProject() + File.separator + "templates");

            routeButton = routeButton + File.separator +
                    "ml_tervezo_gomb.png";

            // returns path to the button on the info-window
            return routeButton;
        }

        /**
         * Upper bound for the index the page passes to the per-point methods below.
         */
        @SuppressWarnings("unused")
        @JavascriptInterface
        public int getCoordinatesSize() {
            // get number of content/points to show
            return points.size();
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public double getLatAt(int index) {
            return points.get(index).getGps_lat();
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public double getLongAt(int index) {

            return points.get(index).getGps_lng();
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public int hasNextPage(int index) {

            // Returns an int rather than a boolean: 0 when Toolkit.isNullOrEmpty holds for the
            // point's url, otherwise 1.
            if(Toolkit.isNullOrEmpty(points.get(index).getUrl()))
                return 0;
            return 1;

        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void showOnRoutePlanner(int index) {
            Log.d("MyItemizedOverlay", "open on google maps");
        }

        /**
         * If GPX pop up information window open the page it is directing us to.
         *
         * @param index  the index of the WalkItem within the starting points array
         */
        @SuppressWarnings("unused")
        @JavascriptInterface
        public void getUrlAt(int index) {

            // Starts from the point's own content and follows next-page links until a content of
            // type 1 is reached; for example a type 3 content whose next page 42 has type 1 ends
            // with openContent(42). A next-page id of 0 ends the walk with nothing opened, and a
            // null first lookup does nothing.
            Content content = ContentDAO.getInstance(GpxActivity.this).selectByPriKey(points.get(index).getContent_id(), lang);

            int nextPageId;

            if(content != null) {
                // follow the next pages until a content of type 1 is found
                while(content.getType() != 1) {
                    nextPageId = ContentDAO.getInstance(GpxActivity.this).selectNextPageIdByContentId(content.getId(), lang);
                    if(nextPageId == 0)
                        return;
                    content = ContentDAO.getInstance(GpxActivity.this).selectByPriKey(nextPageId, lang);
                }

                // Passes the id of the type-1 content that was found.
                openContent(content.getId());
            }
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void openContent(int index) {
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public String getTitleAt(int index) {
            return points.get(index).getTitle();
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public String getDescAt(int index) {
            return points.get(index).getDescription();
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public String getIconUrl(int index) {

            // Falls back to the bare file name "jelolo2.png" when the table is null or empty or
            // has no path for this category; otherwise the stored path is returned unchanged.
            int cat_id = points.get(index).getGps_category_id();
            String iconUrl;

            if(categoryIconPaths == null || categoryIconPaths.isEmpty() || categoryIconPaths.get(cat_id) == null)
                iconUrl = "jelolo2.png";
            else
                iconUrl = categoryIconPaths.get(cat_id);

            return iconUrl;
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public String getShowString() {

            // Text is taken from the app's string resources, so it follows the device locale.
            String show_btn_str = new String(ApplicationContext.getAppContext().getString(R.string.btn_show));

            return show_btn_str;
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public String getRouteString() {

            String route_btn_str = new String(ApplicationContext.getAppContext().getString(R.string.btn_routeplanner));

            return route_btn_str;
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public String getGpxUrl() {

            // Only the part after the last "/" of the stored address is kept: "a/b/track.gpx"
            // gives "track.gpx", which is then looked up in the project's files folder. With no
            // "/", lastIndexOf gives -1 and the whole string is used.
            String urlStr = FileDAO.getInstance(ApplicationContext.getAppContext()).getGpxByContentId(contentId);
            String filename = urlStr.substring(urlStr.lastIndexOf("/") + 1);

            Log.d(TAG, "-->" + ApplicationContext.getDefaultProject() + File.separator + "files" + File.separator + filename);

            String path = "file://" + Path.combine(ApplicationContext.getAppPath(), File.separator +
                    ApplicationContext.getDefaultProject() + File.separator + "files");

            Log.d(TAG, "path: " + path + File.separator + filename);

            // the path of the GPX-file that should be shown on the map
            return path + File.separator + filename;

        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public String getGpxContent() {

            String s = new String();
            StringBuilder b = new StringBuilder();
            String urlStr = FileDAO.getInstance(ApplicationContext.getAppContext()).getGpxByContentId(contentId);
            File f = null;

            try {
                URI uri = new URI(urlStr);
                // addresses with other schemes are read from the local files folder, as in getGpxUrl
                f = "file".equalsIgnoreCase(uri.getScheme()) ? new File(uri)
                        : new File(getGpxUrl().substring("file://".length()));
            } catch (URISyntaxException e2) {
                e2.printStackTrace();
                return s;
            }

            BufferedReader br = null;

            try {
                // A missing file also yields the empty string.
                br = new BufferedReader(new FileReader(f.getAbsolutePath()));
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
                return s;
            }

            try {
                String line;
                // readLine drops line terminators, so the lines are joined with no newline between
                // them.
                while((line = br.readLine()) != null)
                {
                    b.append(line);
                }

                // Assigned only after the whole file has been read, so an IOException partway
                // through returns the empty string, not partial text.
                s = b.toString();

            } catch (IOException e) {
                e.printStackTrace();
            } finally
            {
                try {
                    // Runs whether reading succeeded or failed, so the reader is closed either
                    // way.
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return s;
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void openPage(int index) {

            Log.d(TAG, "openPage " + index);

            // The point's url field is expected to hold a numeric content id as text; parseInt
            // throws NumberFormatException for empty or non-numeric text.
            int id_to_open = Integer.parseInt(points.get(index).getUrl());

            // class to open the ContentViewActivity with parameters
            Intent intent = new Intent(ApplicationContext.getAppContext(),
                    ApplicationContext.getContentViewActivityClass());
            // The target activity is given the content id and page type under the "ContentID" and
            // "PageType" keys.
            intent.putExtra("ContentID", id_to_open);
            intent.putExtra("PageType", Enums.PageType.ptContent);
            startActivity(intent);
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void planRoute(int index) {

            Log.d(TAG, "planRoute " + index);

            Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
            WalkItem coord = points.get(index);

            // Destination passed as "lat,lng" in the daddr parameter; latitude 47.5 and longitude
            // 19.04 give "daddr=47.5,19.04".
            intent.setData(Uri.parse("http://maps.google.com/maps?daddr=" + coord.getGps_lat() + "," +
                    coord.getGps_lng()));

            // Required because the intent is started from the application context rather than from
            // an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ApplicationContext.getAppContext().startActivity(intent);
        }
    }

    /**
     * Loads the map page into the {@code WebView}.
     */
    public void myReload() {

        // The load is wrapped in ApplicationContext.doWithNetOnly; inside it, post queues loadUrl
        // on the WebView's UI thread, where WebView calls must be made.
        ApplicationContext.doWithNetOnly(this, new Runnable() {
            @Override
            public void run() {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        // The map page lies directly under the app path, not under the project
                        // folder used for templates and GPX files.
                        String mapPage = Path.combine(ApplicationContext.getAppPath(),"/"+"gpx_map" + ".html");
                        webView.loadUrl("file://" + mapPage);
                    }
                });
            }
        });
    }

    public void showNoInternetDialog() {
        // setCancelable(false) stops the back key and outside touches from closing the dialog, so
        // only its two buttons dismiss it.
        AlertDialog d = new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage(R.string.msg_internet_need)
                .setPositiveButton(R.string.btn_settings_internet, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // Opens the system Wi-Fi settings screen, then closes the dialog.
                        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                        d.dismiss();
                    }
                })
                .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false).create();

        d.show();
    }
}
