package hu.jalmetra.EContentViewer;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.stream.Stream;

import hu.jalmetra.EContentViewer.AsyncTasks.ContentUpdateDownload2;
import hu.jalmetra.EContentViewer.db.Bean.ProjectUpdateData;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.ContentToContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.GpsCategoriesDAO;
import hu.jalmetra.EContentViewer.db.DAO.GpsCoordinatesDAO;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;
import server.ContentServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The first download and the update chain, as the splash screen runs them, against the content server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ContentDownloadTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private Activity activity;
	private boolean postExecRan;

	@Before
	public void setUp() throws Exception {
		FreshProcess.reset();
		ApplicationContext.initialize();
		serve(new File("stubs/content"));
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		ContentServer.stop();
		Conn.MYAPPS_URL = ApplicationContext.getUrl();
		Conn.MYAPPS_PASSWORD = ApplicationContext.getPassword();
	}

	/** On a free port, so that parallel runs don't clash; Conn keeps the server's address in MYAPPS_URL. */
	private static void serve(File folder) throws Exception {
		Conn.MYAPPS_URL = "http://127.0.0.1:" + ContentServer.start(0, folder) + "/";
	}

	private static <T> T run(AsyncTask<?, ?, T> task) throws Exception {
		T result = task.get();
		shadowOf(Looper.getMainLooper()).idle();
		return result;
	}

	private boolean firstRun() throws Exception {
		return run(new BudakesziFirstRunDownload(activity).execute());
	}

	private ArrayList<ProjectUpdateData> checkUpdate() throws Exception {
		return Conn.checkProjectsUpdate(ProjectDAO.getInstance(activity).getProjectIdsGrouped());
	}

	@Test
	public void firstRunDownloadFillsTheDatabaseFromTheSample() throws Exception {
		assertTrue(firstRun());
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
	public void updateCheckFindsANewVersionAndTheDownloadInstallsIt() throws Exception {
		Path folder = tmp.newFolder().toPath();
		try (Stream<Path> files = Files.walk(Paths.get("stubs/content"))) {
			for (Path f : (Iterable<Path>) files::iterator)
				Files.copy(f, folder.resolve(Paths.get("stubs/content").relativize(f).toString()), StandardCopyOption.REPLACE_EXISTING);
		}
		serve(folder.toFile());
		ApplicationContext.getInstance().downloadApplicationData(false);
		assertFalse(checkUpdate().get(0).isUpdateable());

		edit(folder.resolve("projects/1/project.xml"), "<version>1</version>", "<version>2</version>");
		edit(folder.resolve("projects/1/pages/100.xml"), "Üdvözöl a Budakeszi Vadaspark!", "Megnyílt az új kifutó!");
		assertTrue(checkUpdate().get(0).isUpdateable());

		assertTrue(run(new ContentUpdateDownload2(activity, () -> postExecRan = true).execute()));
		assertTrue(postExecRan);
		assertTrue(ContentDAO.getInstance(activity).selectByPriKey(100, "hu").getContent_start().contains("Megnyílt az új kifutó!"));
		assertFalse(checkUpdate().get(0).isUpdateable());
	}

	private static void edit(Path file, String from, String to) throws Exception {
		Files.write(file, new String(Files.readAllBytes(file), StandardCharsets.UTF_8).replace(from, to).getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void anErrorCodeFromTheServerEndsTheDownloadWithoutContent() throws Exception {
		Conn.MYAPPS_PASSWORD = "wrong";
		assertTrue(checkUpdate().isEmpty());
		assertFalse(firstRun());
		assertTrue(ApplicationContext.isFirstRun());
		assertNull(ContentDAO.getInstance(activity).selectByPriKey(100, "hu"));
	}

	@Test
	public void anUnreachableServerEndsTheDownloadWithoutContent() throws Exception {
		ContentServer.stop();
		assertTrue(checkUpdate().isEmpty());
		assertFalse(firstRun());
		assertTrue(ApplicationContext.isFirstRun());
		assertNull(ContentDAO.getInstance(activity).selectByPriKey(100, "hu"));
	}
}
