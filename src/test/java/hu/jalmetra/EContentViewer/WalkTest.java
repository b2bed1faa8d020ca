package hu.jalmetra.EContentViewer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import hu.jalmetra.EContentViewer.Activity.MyGpxActivity;
import hu.jalmetra.EContentViewer.Util.Toolkit;

import static hu.jalmetra.EContentViewer.MapsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The walking tour of the sample project (page 170, content type 24). */
@RunWith(RobolectricTestRunner.class)
public class WalkTest {

	private final MapsTest maps = new MapsTest();

	@Before
	public void setUp() throws Exception {
		maps.setUp();
	}

	@After
	public void tearDown() {
		maps.tearDown();
	}

	@Test
	public void theWalkPageShowsTheStationsAndTheTrackWhoseStationsOpenTheirPagesAndRoutes() throws Exception {
		Toolkit.copyAssets(app, ApplicationContext.getAppPath());
		assertTrue(page(170).isFinishing());
		MyGpxActivity walk = next(MyGpxActivity.class);
		File map = new File(ApplicationContext.getAppPath(), "my_gpx_map.html");
		assertTrue(map.exists());
		assertEquals("file://" + map, shadowOf(web(walk)).getLastLoadedUrl());
		assertEquals(3, js(walk, "getCoordinatesSize"));
		assertEquals("Bejárat", js(walk, "getTitleAt", 0));
		assertEquals("Gímszarvas", js(walk, "getTitleAt", 1));
		assertEquals("Vaddisznó", js(walk, "getTitleAt", 2));
		assertEquals(4, ((String) js(walk, "getGpxContent")).split("<trkpt ").length - 1);
		js(walk, "openPage", 1);
		assertEquals(114, started().getIntExtra("ContentID", 0));
		js(walk, "planRoute", 2);
		assertEquals("http://maps.google.com/maps?daddr=47.514,18.9341", started().getDataString());
	}
}
