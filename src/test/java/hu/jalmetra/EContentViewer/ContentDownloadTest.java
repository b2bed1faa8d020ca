/*
 * Runs the first-run download task against content served locally and checks what it leaves in the
 * settings, the database and the app folder. Each test starts from a reset process and an
 * initialized ApplicationContext, and the servers are stopped afterwards. The second test covers
 * both ways the download can fail: an error code from the server and no server at all.
 */
package hu.jalmetra.EContentViewer;

import android.app.Activity;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.ContentToContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.GpsCategoriesDAO;
import hu.jalmetra.EContentViewer.db.DAO.GpsCoordinatesDAO;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;
import hu.jalmetra.StartApp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The first download as the splash screen runs it, against the content server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ContentDownloadTest {

	private Activity activity;

	@Before
	public void setUp() throws Exception {
		FreshProcess.reset();
		ApplicationContext.initialize();
		// Only the content folder is served; no events folder is given.
		StartApp.serve(new File("stubs/content"), null);
		// A plain activity is enough as the context the download task needs.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		StartApp.stopServers();
	}

	private boolean firstRun() throws Exception {
		// Blocks until the task's background work ends; its result tells whether the download
		// succeeded.
		boolean done = new BudakesziFirstRunDownload(activity).execute().get();
		// Runs what the task posted to the main thread before the results are checked.
		shadowOf(Looper.getMainLooper()).idle();
		return done;
	}

	@Test
	public void firstRunDownloadFillsTheDatabaseFromTheSample() throws Exception {
		assertTrue(firstRun());
		// A successful download clears the first-run flag.
		assertFalse(ApplicationContext.isFirstRun());
		assertEquals(1, ApplicationContext.getDefaultProject());
		assertEquals("Budakeszi Game Park", ProjectDAO.getInstance(activity).selectByPriKey(1, "en").getName());
		assertEquals(100, ApplicationContext.getFirstPageId("en"));
		assertTrue(ContentDAO.getInstance(activity).selectByPriKey(100, "hu").getContent_start().contains("Üdvözöl a Budakeszi Vadaspark!"));
		assertEquals(24, ContentDAO.getInstance(activity).selectByPriKey(170, "en").getType());
		assertEquals(3, ContentToContentDAO.getInstance(activity).selectByParentId(110, "hu").size());
		assertEquals(1, GpsCoordinatesDAO.getInstance(activity).selectByPriKey(1, "hu").getGpsCategoryId());
		assertEquals("Sight", GpsCategoriesDAO.getInstance(activity).selectByPriKey(1, "en").getName());
		assertTrue(new File(ApplicationContext.getAppPath(), "1/files/seta.gpx").isFile());
		assertTrue(new File(ApplicationContext.getAppPath(), "1/templates/1/style.css").isFile());
	}

	@Test
	public void anErrorCodeFromTheServerOrNoServerEndsTheDownloadWithoutContent() throws Exception {
		// A wrong password makes the server answer with an error code.
		Conn.MYAPPS_PASSWORD = "wrong";
		// The first pass fails with a wrong password; the second fails with the right password but
		// no server.
		for (int i = 0; i < 2; i++) {
			// Neither failure reports any project to update.
			assertTrue(Conn.checkProjectsUpdate(ProjectDAO.getInstance(activity).getProjectIdsGrouped()).isEmpty());
			assertFalse(firstRun());
			// A failed download leaves the first-run flag set and stores no start page.
			assertTrue(ApplicationContext.isFirstRun());
			assertNull(ContentDAO.getInstance(activity).selectByPriKey(100, "hu"));
			// then the right password, but no server
			Conn.MYAPPS_PASSWORD = ApplicationContext.getPassword();
			StartApp.stopServers();
		}
	}
}
