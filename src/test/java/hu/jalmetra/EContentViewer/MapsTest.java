package hu.jalmetra.EContentViewer;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.jsoup.Jsoup;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.util.concurrent.ThreadPoolExecutor;

import events.EventsServer;
import hu.jalmetra.BudakesziVadaspark.R;
import hu.jalmetra.EContentViewer.Activity.CalendarViewActivity;
import hu.jalmetra.EContentViewer.Activity.LeafletMapActivity;
import hu.jalmetra.EContentViewer.Activity.MyContentViewActivity;
import hu.jalmetra.EContentViewer.Activity.MyLeafletMapActivity;
import hu.jalmetra.EContentViewer.AsyncTasks.NativeEventsDownload;
import hu.jalmetra.EContentViewer.Util.MyLocation;
import hu.jalmetra.StartApp;
import hu.jalmetra.EContentViewer.cordova.CordovaPlugin;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.EventInstanceDAO;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;
import server.ContentServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The map screens, reached from the pages of the content server stand-in's sample project. */
@RunWith(RobolectricTestRunner.class)
public class MapsTest {

	static Application app;

	@Before
	public void setUp() throws Exception {
		FreshProcess.reset();
		MyLocation.myLocation = null;
		app = RuntimeEnvironment.getApplication();
		Conn.MYAPPS_URL = "http://127.0.0.1:" + ContentServer.start(0, new File("stubs/content")) + "/";
		ApplicationContext.initialize();
		ApplicationContext.getInstance().downloadApplicationData(false);
		ProjectDAO.getInstance(app).setDefaultProject(1);
	}

	@After
	public void tearDown() {
		ContentServer.stop();
	}

	/** Runs the main looper until the background tasks are done. */
	static void settle() throws Exception {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		for (int quiet = 0; quiet < 3; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet + 1 : 0;
		}
	}

	static Intent started() {
		return shadowOf(app).getNextStartedActivity();
	}

	static <T extends Activity> T start(Class<T> screen, Intent intent) throws Exception {
		T a = Robolectric.buildActivity(screen, intent).setup().get();
		settle();
		return a;
	}

	/** The screen that the app has just started. */
	static <T extends Activity> T next(Class<T> screen) throws Exception {
		Intent intent = started();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return start(screen, intent);
	}

	/** The first page, started as the splash screen starts it. */
	static MyContentViewActivity home() throws Exception {
		return start(MyContentViewActivity.class, new Intent(app, MyContentViewActivity.class));
	}

	/** Page id, reached by a link on the first page. */
	static MyContentViewActivity page(int id) throws Exception {
		press(home(), "linkMe", "[" + id + "]");
		return next(MyContentViewActivity.class);
	}

	/** What a page button's script does: MyPlugin.action(args) (assets/cordova.js). */
	static void press(Activity page, String action, String args) throws Exception {
		((CordovaPlugin) shadowOf(StartApp.web(page)).getJavascriptInterface("Navigation")).exec(action, args, "cb");
		settle();
	}

	static void tap(int button) throws Exception {
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		settle();
	}

	static WebView web(Activity map) {
		return map.findViewById(R.id.leaflet_map_webview);
	}

	/** What a map page's script calls on its "Android" object, which shows only @JavascriptInterface methods. */
	static Object js(Activity map, String method, Object... args) throws Exception {
		Object android = shadowOf(web(map)).getJavascriptInterface("Android");
		for (Method m : android.getClass().getMethods()) {
			if (m.getName().equals(method) && m.isAnnotationPresent(JavascriptInterface.class)) return m.invoke(android, args);
		}
		throw new AssertionError(method + " can't be called by the page");
	}

	static LocationManager gps(boolean on) {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
		return lm;
	}

	static Location fix(double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		return l;
	}

	@Test
	public void aPageShowsItsPointOnTheMapWhichOpensThePageOrPlansTheRoute() throws Exception {
		press(page(114), "linkMap", "[0]");
		tap(R.id.btn_ok);
		MyLeafletMapActivity map = next(MyLeafletMapActivity.class);
		assertEquals("file:///android_asset/ml_leaflet_map.html", shadowOf(web(map)).getLastLoadedUrl());
		assertEquals(1, js(map, "getSize"));
		assertEquals("Gímszarvas", js(map, "getTitleAt", 0));
		js(map, "planRoute", 0);
		assertEquals("http://maps.google.com/maps?daddr=47.5131,18.9334", started().getDataString());
		js(map, "openPage", 0);
		assertEquals(114, started().getIntExtra("ContentID", 0));
	}

	@Test
	public void offlineTheMapStaysClosed() throws Exception {
		MyContentViewActivity page = page(114);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		press(page, "linkMap", "[0]");
		tap(R.id.btn_ok);
		assertNull(started());
		assertEquals(app.getString(R.string.msg_internet_need), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void categoriesTickedInThePickerPutTheirPointsOnTheMap() throws Exception {
		press(page(114), "linkLeafletMap", "[1]");
		MyLeafletMapActivity map = next(MyLeafletMapActivity.class);
		ListView categories = ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
		shadowOf(categories).populateItems();
		assertEquals(2, categories.getChildCount());
		View animals = categories.getChildAt(0);
		assertEquals("Állatok", ((TextView) animals.findViewById(R.id.textView)).getText().toString());
		animals.findViewById(R.id.checkBox).performClick();
		tap(R.id.ok_btn);
		assertEquals("file:///android_asset/ml_leaflet_map.html", shadowOf(web(map)).getLastLoadedUrl());
		assertEquals(2, js(map, "getSize"));
		js(map, "openPage", 1);
		assertEquals(115, started().getIntExtra("ContentID", 0));
	}

	@Test
	public void eventsShowOnTheMapFromTheEventListAndFromAnEventPage() throws Exception {
		EventsServer.start(8766, new File("stubs/events-content"));
		try {
			MyContentViewActivity home = home();
			DatabaseHandler.getInstance(app).createEventsTablesIfNeeded();
			new NativeEventsDownload(home, app.getString(R.string.events_server_url) + "v1/programs/all-active", "YOUR_APP_ID", "YOUR_APP_TOKEN") {
				@Override
				public void onFinish() {
				}
			}.execute();
			settle();
			press(home, "linkMe", "[140]");
			MyContentViewActivity list = next(MyContentViewActivity.class);
			press(list, "linkMap", "[0]");
			int instance = EventInstanceDAO.getInstance(app).selectEventInstanceIdsFromNow().get(0);
			assertEquals(EventInstanceDAO.getInstance(app).selectEventInstanceIdsFromNow().size(), js(next(MyLeafletMapActivity.class), "getSize"));
			press(list, "navigateEventContent", "[" + instance + "]");
			press(next(MyContentViewActivity.class), "linkMap", "[0]");
			tap(R.id.btn_ok);
			MyLeafletMapActivity map = next(MyLeafletMapActivity.class);
			assertEquals(1, js(map, "getSize"));
			js(map, "openPage", 0);
			Intent event = started();
			assertEquals(MyApplicationContext.getEventPageId("hu"), event.getIntExtra("ContentID", 0));
			assertEquals(EventInstanceDAO.getInstance(app).getEventInstanceById(instance).getEventId(),
					EventInstanceDAO.getInstance(app).getEventInstanceById(event.getIntExtra("EventID", 0)).getEventId());
		} finally {
			EventsServer.stop();
		}
	}

	@Test
	public void aPointsDialogShowsItOnTheMapOrRoutesFromMyLocation() throws Exception {
		LocationManager lm = gps(true);
		MyContentViewActivity page = page(115);
		press(page, "gpsCoordinate", "[2]");
		tap(R.id.btn_ok);
		assertEquals("Vaddisznó", js(next(MyLeafletMapActivity.class), "getTitleAt", 0));
		press(page, "gpsCoordinate", "[2]");
		tap(R.id.rb_route);
		tap(R.id.btn_ok);
		assertNull(started());
		shadowOf(lm).simulateLocation(fix(47.51, 18.93));
		settle();
		assertEquals("http://maps.google.com/maps?saddr=47.51,18.93&daddr=47.514,18.9341", started().getDataString());
	}

	@Test
	public void nearestOrdersTheListByTheDistanceFromMyLocation() throws Exception {
		LocationManager lm = gps(true);
		MyContentViewActivity list = page(120);
		press(list, "linkOrderType", "[-1]");
		shadowOf(lm).simulateLocation(fix(47.5140, 18.9340));
		settle();
		String shown = Jsoup.parse(shadowOf(StartApp.web(list)).getLastLoadDataWithBaseURL().data).text();
		assertTrue(shown, shown.endsWith("Vaddisznó 7 m Gímszarvas 109 m"));
	}

	@Test
	public void withGpsOffNearestOffersTheLocationSettings() throws Exception {
		gps(false);
		press(page(120), "linkOrderType", "[-1]");
		tap(R.id.btnSend);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started().getAction());
	}

	@Test
	public void theCalendarsMapButtonsOpenTheLibraryMaps() throws Exception {
		press(page(114), "linkCalendar", "[]");
		CalendarViewActivity calendar = next(CalendarViewActivity.class);
		press(calendar, "linkLeafletMap", "[1]");
		LeafletMapActivity map = next(LeafletMapActivity.class);
		assertEquals("file://" + ApplicationContext.getAppPath() + "/leaflet_map.html", shadowOf(web(map)).getLastLoadedUrl());
		assertEquals(3, js(map, "getCoordinatesSize"));
		js(map, "showDialogAt", 0);
		tap(R.id.ok_btn);
		assertEquals(114, started().getIntExtra("ContentID", 0));
		press(calendar, "linkMap", "[115]");
		assertEquals("Vaddisznó", js(next(MyLeafletMapActivity.class), "getTitleAt", 0));
	}
}
