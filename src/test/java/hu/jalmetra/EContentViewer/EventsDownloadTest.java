/*
 * Runs EventsUpdateActivity for event 12 against a locally served events folder and checks the
 * event tables it fills, the image it saves and the event page it opens afterwards. A second run
 * in English opens nothing, and a second run with no server leaves the stored events in place.
 * Each test starts from a reset process, and the servers are stopped afterwards.
 */
package hu.jalmetra.EContentViewer;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import hu.jalmetra.EContentViewer.Activity.EventsUpdateActivity;
import hu.jalmetra.EContentViewer.db.DAO.EventCityDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventInstanceDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventParamsDAO;
import hu.jalmetra.EContentViewer.db.DAO.NativeEventDAO;
import hu.jalmetra.StartApp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** EventsUpdateActivity (a tapped notification of an event not yet downloaded) downloads the events from the events server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EventsDownloadTest {

	@Before
	public void setUp() throws Exception {
		FreshProcess.reset();
		ApplicationContext.initialize();
		// Only the events folder is served; no content folder is given.
		StartApp.serve(null, new File("stubs/events-content"));
	}

	@After
	public void tearDown() {
		StartApp.stopServers();
	}

	/** Runs EventsUpdateActivity for event 12 until its download has finished. */
	private Activity update() throws Exception {
		// The activity is told which event to show through the eventId extra.
		Activity a = Robolectric.buildActivity(EventsUpdateActivity.class, new Intent().putExtra("eventId", 12)).setup().get();
		// Settles at most 200 times, so a download that never ends fails the assert below instead
		// of hanging the test.
		for (int i = 0; i < 200 && !a.isFinishing(); i++) StartApp.settle();
		assertTrue("the download ended", a.isFinishing());
		return a;
	}

	@Test
	public void downloadFillsTheEventTables() throws Exception {
		Activity a = update();
		// The download stores five events in Hungarian, two instances of event 10, event 10's
		// highlight and three cities.
		assertEquals(5, NativeEventDAO.getInstance(a).selectAllToLang("hu").size());
		assertEquals(2, EventInstanceDAO.getInstance(a).selectEventInstancesByParentId(10).size());
		assertTrue(EventParamsDAO.getInstance(a).selectByEventId(10).isHighlighted());
		assertEquals(3, EventCityDAO.getInstance(a).selectAll().size());
		// The saved image file ends in a doubled .png extension.
		assertTrue(new File(ApplicationContext.EVENT_IMAGES_DIR, "koncert.png.png").length() > 0);
		// on to the page of event 12's instance (the third event downloaded)
		assertEquals(3, shadowOf(a).getNextStartedActivity().getIntExtra("EventID", 0));
	}

	@Test
	public void eventWithoutInstancesInTheAppLanguageOpensNothing() throws Exception {
		// In English no instance of event 12 exists, so the activity finishes without opening a
		// page.
		ApplicationContext.setAppLang("en");
		assertNull(shadowOf(update()).getNextStartedActivity());
	}

	@Test
	public void failingServerKeepsTheStoredEvents() throws Exception {
		// The first run fills the tables, and the second finds no server.
		update();
		StartApp.stopServers();
		Activity a = update();
		// The second run leaves all five stored events in place.
		assertEquals(5, NativeEventDAO.getInstance(a).selectAllToLang("hu").size());
	}
}
