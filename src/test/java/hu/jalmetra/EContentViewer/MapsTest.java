/*
 * Opens the map screens from the sample project's pages and checks them through the JavaScript
 * interface named "Android" that the web view exposes. The helpers are shared with other tests:
 * started reads intents the app launched, js calls annotated interface methods by reflection, gps
 * sets permissions and the provider, and pointMap confirms a page's map dialog. The tests cover a
 * page's point, the offline refusal, category picking, event points, routing from a simulated
 * location, the location-settings offer, and the calendar's library maps.
 */
package hu.jalmetra.EContentViewer;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

import hu.jalmetra.BudakesziVadaspark.R;
import hu.jalmetra.EContentViewer.Activity.LeafletMapActivity;
import hu.jalmetra.EContentViewer.Activity.MyLeafletMapActivity;
import hu.jalmetra.EContentViewer.db.DAO.EventInstanceDAO;
import hu.jalmetra.StartApp;

import static hu.jalmetra.StartApp.press;
import static hu.jalmetra.StartApp.tap;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The map screens, reached from the pages of the sample project. */
public class MapsTest extends FromTheStart {

	/** The intent the app started last for another program (or the app's screen, when not yet opened). */
	static Intent started() {
		// Each call takes the next intent from the application's queue of started activities, so
		// it returns null when none is left.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static WebView web(Activity map) {
		return map.findViewById(R.id.leaflet_map_webview);
	}

	/** What a map page's script calls on its "Android" object, which shows only @JavascriptInterface methods. */
	static Object js(Activity map, String method, Object... args) throws Exception {
		// Only methods marked @JavascriptInterface are matched, just as the page script sees them.
		// Any other name fails the test with an AssertionError.
		Object android = shadowOf(web(map)).getJavascriptInterface("Android");
		for (Method m : android.getClass().getMethods()) {
			if (m.getName().equals(method) && m.isAnnotationPresent(JavascriptInterface.class)) return m.invoke(android, args);
		}
		throw new AssertionError(method + " can't be called by the page");
	}

	static LocationManager gps(boolean on) {
		// Both location permissions are granted, and only the GPS provider's state is switched.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
		return lm;
	}

	/** The map a page's point opens (the map or route dialog's OK). */
	static Activity pointMap(Activity page, String action, Object arg) throws Exception {
		// press opens the dialog, OK confirms it, and next returns the screen it opened, or null
		// if none opened.
		press(page, action, arg);
		tap(R.id.btn_ok);
		return StartApp.next(page);
	}

	@Test
	public void aPageShowsItsPointOnTheMapWhichOpensThePageOrPlansTheRoute() throws Exception {
		Activity map = pointMap(press(start, "linkMe", 114), "linkMap", 0);
		assertEquals("file:///android_asset/ml_leaflet_map.html", shadowOf(web(map)).getLastLoadedUrl());
		assertEquals(1, js(map, "getSize"));
		assertEquals("Gímszarvas", js(map, "getTitleAt", 0));
		js(map, "planRoute", 0);
		// planRoute launches a Google Maps URL whose daddr is the page's point.
		assertEquals("http://maps.google.com/maps?daddr=47.5131,18.9334", started().getDataString());
		js(map, "openPage", 0);
		assertEquals(114, started().getIntExtra("ContentID", 0));
	}

	@Test
	public void offlineTheMapStaysClosed() throws Exception {
		Activity page = press(start, "linkMe", 114);
		// With no active network the app counts as offline, so no map opens and a toast explains
		// why.
		shadowOf((ConnectivityManager) page.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertNull(pointMap(page, "linkMap", 0));
		assertEquals(page.getString(R.string.msg_internet_need), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void categoriesTickedInThePickerPutTheirPointsWithTheirIconsOnTheMap() throws Exception {
		// Argument 1 opens the category picker. populateItems builds its rows so they can be read
		// and clicked.
		Activity map = press(press(start, "linkMe", 114), "linkLeafletMap", 1);
		ListView categories = ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
		shadowOf(categories).populateItems();
		assertEquals(2, categories.getChildCount());
		View animals = categories.getChildAt(0);
		assertEquals("Állatok", ((TextView) animals.findViewById(R.id.textView)).getText().toString());
		assertNotNull(((ImageView) animals.findViewById(R.id.imageView)).getDrawable());
		animals.findViewById(R.id.checkBox).performClick();
		tap(R.id.ok_btn);
		assertEquals("file:///android_asset/ml_leaflet_map.html", shadowOf(web(map)).getLastLoadedUrl());
		assertEquals(2, js(map, "getSize"));
		// Point 1 is the ticked category's point, and its icon is a file under the app path in
		// project 1's files.
		assertEquals("file://" + ApplicationContext.getAppPath() + "/1/files/allatok.png", js(map, "getIconUrl", 1));
		js(map, "openPage", 1);
		assertEquals(115, started().getIntExtra("ContentID", 0));
	}

	@Test
	public void eventsShowOnTheMapFromTheEventListAndFromAnEventPage() throws Exception {
		Activity list = press(start, "linkMe", 140);
		int instance = EventInstanceDAO.getInstance(list).selectEventInstanceIdsFromNow().get(0);
		// The list's map shows one point for each event instance from now on.
		assertEquals(EventInstanceDAO.getInstance(list).selectEventInstanceIdsFromNow().size(), js(press(list, "linkMap", 0), "getSize"));
		Activity map = pointMap(press(list, "navigateEventContent", instance), "linkMap", 0);
		assertEquals(1, js(map, "getSize"));
		js(map, "openPage", 0);
		Intent event = started();
		// The event page opens with its Hungarian page id. The EventID extra resolves to an
		// instance of the same event.
		assertEquals(MyApplicationContext.getEventPageId("hu"), event.getIntExtra("ContentID", 0));
		assertEquals(EventInstanceDAO.getInstance(list).getEventInstanceById(instance).getEventId(),
				EventInstanceDAO.getInstance(list).getEventInstanceById(event.getIntExtra("EventID", 0)).getEventId());
	}

	@Test
	public void aPointsDialogShowsItOnTheMapOrRoutesFromMyLocation() throws Exception {
		LocationManager lm = gps(true);
		Activity page = press(start, "linkMe", 115);
		assertEquals("Vaddisznó", js(pointMap(page, "gpsCoordinate", 2), "getTitleAt", 0));
		press(page, "gpsCoordinate", 2);
		tap(R.id.rb_route);
		tap(R.id.btn_ok);
		// Before any location fix, route planning starts nothing.
		assertNull(started());
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(47.51);
		here.setLongitude(18.93);
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(here);
		StartApp.settle();
		// Once the simulated fix is delivered, the route starts at it (saddr) and ends at the
		// Vaddisznó point (daddr).
		assertEquals("http://maps.google.com/maps?saddr=47.51,18.93&daddr=47.514,18.9341", started().getDataString());
	}

	@Test
	public void withGpsOffNearestOffersTheLocationSettings() throws Exception {
		gps(false);
		press(press(start, "linkMe", 120), "linkOrderType", -1);
		// With GPS off, nearest-first shows a dialog whose send button opens the location source
		// settings.
		tap(R.id.btnSend);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started().getAction());
	}

	@Test
	public void theCalendarsMapButtonsOpenTheLibraryMaps() throws Exception {
		Activity calendar = press(press(start, "linkMe", 114), "linkCalendar");
		Activity map = press(calendar, "linkLeafletMap", 1);
		assertEquals(LeafletMapActivity.class, map.getClass());
		// The calendar uses the library map, whose HTML is loaded from the app path rather than
		// the assets.
		assertEquals("file://" + ApplicationContext.getAppPath() + "/leaflet_map.html", shadowOf(web(map)).getLastLoadedUrl());
		assertEquals(3, js(map, "getCoordinatesSize"));
		js(map, "showDialogAt", 0);
		tap(R.id.ok_btn);
		assertEquals(114, started().getIntExtra("ContentID", 0));
		assertEquals("Vaddisznó", js(press(calendar, "linkMap", 115), "getTitleAt", 0));
	}
}
