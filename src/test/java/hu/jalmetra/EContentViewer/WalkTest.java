/*
 * Follows the start page's walking-tour link. The content page finishes itself and starts
 * MyGpxActivity, which loads a map page copied into the app's folder and answers the page's calls,
 * made here through MapsTest's js helper. The test checks three stations and four track points,
 * and that a station opens its content page and its route in maps.
 */
package hu.jalmetra.EContentViewer;

import android.app.Activity;

import org.junit.Test;

import java.io.File;

import hu.jalmetra.EContentViewer.Activity.MyGpxActivity;
import hu.jalmetra.StartApp;

import static hu.jalmetra.EContentViewer.MapsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The walking tour of the sample project (page 170, content type 24), from the start page's Tanösvény. */
public class WalkTest extends FromTheStart {

	@Test
	public void theWalkPageShowsTheStationsAndTheTrackWhoseStationsOpenTheirPagesAndRoutes() throws Exception {
		Activity page = StartApp.tap(start, "li:containsOwn(Tanösvény)");
		// The content page only hands over to the walk screen and closes itself.
		assertTrue(page.isFinishing());
		Activity walk = StartApp.next(page);
		assertEquals(MyGpxActivity.class, walk.getClass());
		// the walk page the start copied from the app's assets
		File map = new File(ApplicationContext.getAppPath(), "my_gpx_map.html");
		assertEquals("file://" + map, shadowOf(web(walk)).getLastLoadedUrl());
		assertTrue(map.isFile());
		assertEquals(3, js(walk, "getCoordinatesSize"));
		assertEquals("Bejárat", js(walk, "getTitleAt", 0));
		assertEquals("Gímszarvas", js(walk, "getTitleAt", 1));
		assertEquals("Vaddisznó", js(walk, "getTitleAt", 2));
		// Splitting on n occurrences gives n+1 pieces, so 5 pieces mean 4 track points.
		assertEquals(4, ((String) js(walk, "getGpxContent")).split("<trkpt ").length - 1);
		js(walk, "openPage", 1);
		// Station 1 opens content 114.
		assertEquals(114, started().getIntExtra("ContentID", 0));
		js(walk, "planRoute", 2);
		// Station 2's route opens a maps directions URL with its coordinates as the destination.
		assertEquals("http://maps.google.com/maps?daddr=47.514,18.9341", started().getDataString());
	}
}
