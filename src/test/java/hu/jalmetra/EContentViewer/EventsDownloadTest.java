package hu.jalmetra.EContentViewer;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import events.EventsServer;
import hu.jalmetra.EContentViewer.Activity.EventsUpdateActivity;
import hu.jalmetra.EContentViewer.db.DAO.EventCityDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventInstanceDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventParamsDAO;
import hu.jalmetra.EContentViewer.db.DAO.NativeEventDAO;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** EventsUpdateActivity (a tapped event notification) downloads the events from the events server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EventsDownloadTest {

	@Before
	public void setUp() throws Exception {
		FreshProcess.reset();
		ApplicationContext.initialize();
		EventsServer.start(8766, new File("stubs/events-content"));
	}

	@After
	public void tearDown() {
		EventsServer.stop();
	}

	/** Runs EventsUpdateActivity for event 12 until its download has finished. */
	private Activity update() throws Exception {
		Activity a = Robolectric.buildActivity(EventsUpdateActivity.class, new Intent().putExtra("eventId", 12)).setup().get();
		for (int i = 0; i < 200 && !a.isFinishing(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("the download ended", a.isFinishing());
		return a;
	}

	@Test
	public void downloadFillsTheEventTables() throws Exception {
		Activity a = update();
		assertEquals(5, NativeEventDAO.getInstance(a).selectAllToLang("hu").size());
		assertEquals(2, EventInstanceDAO.getInstance(a).selectEventInstancesByParentId(10).size());
		assertTrue(EventParamsDAO.getInstance(a).selectByEventId(10).isHighlighted());
		assertEquals(3, EventCityDAO.getInstance(a).selectAll().size());
		assertTrue(new File(ApplicationContext.EVENT_IMAGES_DIR, "koncert.png.png").length() > 0);
		// on to the page of event 12's instance (the third event downloaded)
		assertEquals(3, shadowOf(a).getNextStartedActivity().getIntExtra("EventID", 0));
	}

	@Test
	public void failingServerKeepsTheStoredEvents() throws Exception {
		update();
		EventsServer.stop();
		Activity a = update();
		assertEquals(5, NativeEventDAO.getInstance(a).selectAllToLang("hu").size());
	}
}
