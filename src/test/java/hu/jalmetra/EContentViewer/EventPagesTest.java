package hu.jalmetra.EContentViewer;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.CalendarContract;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import events.EventsServer;
import hu.jalmetra.BudakesziVadaspark.R;
import hu.jalmetra.EContentViewer.Activity.MyContentViewActivity;
import hu.jalmetra.EContentViewer.db.DAO.EventInstanceDAO;
import hu.jalmetra.EContentViewer.Activity.OccasionsActivity;
import hu.jalmetra.EContentViewer.AsyncTasks.NativeEventsDownload;
import hu.jalmetra.EContentViewer.cordova.CordovaPlugin;
import hu.jalmetra.EContentViewer.db.Conn;
import server.ContentServer;

import static hu.jalmetra.StartApp.page;
import static hu.jalmetra.StartApp.web;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The upcoming events page and an event's page with its buttons, on the content and events of the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class EventPagesTest {

	@Before
	public void setUp() throws Exception {
		FreshProcess.reset();
		ApplicationContext.initialize();
		Conn.MYAPPS_URL = "http://127.0.0.1:" + ContentServer.start(0, new File("stubs/content")) + "/";
		ApplicationContext.getInstance().downloadApplicationData(false);
		ApplicationContext.setDefaultProject(1);
		EventsServer.start(8766, new File("stubs/events-content"));
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		new NativeEventsDownload(a, a.getString(R.string.events_server_url) + "v1/programs/all-active", "YOUR_APP_ID", "YOUR_API_KEY") {
			public void onFinish() {
			}
		}.execute().get();
	}

	@After
	public void tearDown() {
		ContentServer.stop();
		EventsServer.stop();
	}

	static <T extends Activity> T open(Class<T> c, Intent i) {
		T a = Robolectric.buildActivity(c, i.setClass(ApplicationContext.getAppContext(), c)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	/** What a page's button does: its script calls the Navigation plugin. Returns the screen it starts. */
	static Intent press(Activity a, String action, String args) throws Exception {
		((CordovaPlugin) shadowOf(web(a)).getJavascriptInterface("Navigation")).exec(action, args, "0");
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(a).getNextStartedActivity();
	}

	/** The day that many days from today, as the events folder gives its dates. */
	static String day(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	static String at(Intent insert, String extra) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(insert.getLongExtra(extra, 0)));
	}

	@Test
	public void upcomingEventsOpenAnEventPage() throws Exception {
		MyContentViewActivity l = open(MyContentViewActivity.class, new Intent().putExtra("ContentID", 140));
		String list = page(l);
		assertTrue(list.contains("<b>Erdei túra a Normafára</b> " + day(3) + " - " + day(17) + ", Normafa</li>"));
		assertTrue(list.indexOf("Normafa") < list.indexOf("Vadaspark Napok"));
		String id = list.replaceFirst("(?s).*?<li event_id='(\\d+)'.*", "$1");
		// its star adds it to "my events" and takes it off again
		press(l, "addremoveMyEvent", "[140," + id + ",0]");
		assertEquals(1, EventInstanceDAO.getInstance(l).getEventInstanceById(Integer.parseInt(id)).getSelected());
		press(l, "addremoveMyEvent", "[140," + id + ",0]");
		assertEquals(0, EventInstanceDAO.getInstance(l).getEventInstanceById(Integer.parseInt(id)).getSelected());
		Intent ev = press(l, "navigateEventContent", "[" + id + "]");
		assertEquals(142, ev.getIntExtra("ContentID", 0));
		String p = page(open(MyContentViewActivity.class, ev));
		assertTrue(p.contains("<h1>Erdei túra a Normafára</h1>"));
		assertTrue(p.contains("Helyszín: Budapest, Normafa</p><p> Kb. 8 km"));
	}

	@Test
	public void eventPageButtons() throws Exception {
		MyContentViewActivity a = open(MyContentViewActivity.class, new Intent().putExtra("ContentID", 142).putExtra("EventID", 1));
		assertTrue(page(a).contains("<h1>Vadaspark Napok</h1><!-- PH_IMAGE_PH --><p>Időpont: " + day(7) + " - " + day(8)));
		// its dates, one of them into the device calendar
		Activity dates = open(OccasionsActivity.class, press(a, "linkNative", "[\"datetimes\"]"));
		dates.findViewById(R.id.bt_ok).performClick();
		Intent insert = shadowOf(dates).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, insert.getAction());
		assertEquals(day(7) + " 18:00", at(insert, CalendarContract.EXTRA_EVENT_END_TIME));
		// the whole event, once the calendar may be written
		assertNotEquals(Intent.ACTION_INSERT, press(a, "linkNative", "[\"addToCalendar\"]").getAction());
		shadowOf(ApplicationContext.getInstance()).grantPermissions(Manifest.permission.WRITE_CALENDAR);
		insert = press(a, "linkNative", "[\"addToCalendar\"]");
		assertEquals(day(8) + " 21:00", at(insert, CalendarContract.EXTRA_EVENT_END_TIME));
		assertEquals("Budakeszi, Szanatórium utca 2/a", insert.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
		// its children are listed, not every event
		String children = page(open(MyContentViewActivity.class, press(a, "linkNative", "[\"linkChildren\"]")));
		assertTrue(children.contains("Madárgyűrűzés") && children.contains("Esti koncert"));
		assertFalse(children.contains("Normafa"));
		// sent by e-mail
		press(a, "linkNative", "[\"sendMessage\"]");
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("mailto:", mail.getDataString());
		assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Vadaspark Napok"));
	}
}
