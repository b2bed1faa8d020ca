/*
 * Drives the app from its start page with Robolectric taps to check two file features. The first
 * is an attached text file: it is stored under a path the app records, opened through an intent,
 * and opened again from that stored copy after the stub servers stop. The second is the schematic
 * map: its hot spot leads to an animal page, and its offline form shows a PNG that exists on disk.
 * Both tests begin from the start activity that FromTheStart sets up, and each tap returns the
 * activity it leads to.
 */
package hu.jalmetra.EContentViewer;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import hu.jalmetra.EContentViewer.Activity.OfflineMapActivity;
import hu.jalmetra.EContentViewer.db.DAO.DownloadedFileDAO;
import hu.jalmetra.StartApp;

import static hu.jalmetra.StartApp.page;
import static hu.jalmetra.StartApp.tap;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Attached file, schematic and offline map, each from the start page as a user reaches it. */
public class FilesTest extends FromTheStart {

	@Test
	public void attachedFileIsDownloadedStoredAndOpenedAgainOffline() throws Exception {
		Activity muflon = tap(tap(start, "li:containsOwn(Állataink)"), "li:containsOwn(Muflon)");
		tap(muflon, "p:containsOwn(Nyitvatartás)");
		// The path is looked up by content id 116 only after the tap, because the row that records
		// the stored copy exists only once the tap has fetched the file.
		String path = DownloadedFileDAO.getInstance(muflon).selectImgPathByContentId(116);
		assertEquals("file://" + path, shadowOf(muflon).getNextStartedActivity().getDataString());
		// Comparing bytes with the stub file shows that the stored copy is exactly what the
		// content server sent.
		assertArrayEquals(Files.readAllBytes(new File("stubs/content/public/nyitvatartas.txt").toPath()), Files.readAllBytes(new File(path).toPath()));
		// With the servers stopped, the second tap can only be answered from the stored file, so
		// the intent must carry the same file URI as before.
		StartApp.stopServers();
		tap(muflon, "p:containsOwn(Nyitvatartás)");
		assertEquals("file://" + path, shadowOf(muflon).getNextStartedActivity().getDataString());
	}

	@Test
	public void schematicMapHotSpotOpensItsPageAndTheOfflineMapShowsThePicture() throws Exception {
		Activity map = tap(start, "li:containsOwn(Térkép)");
		assertTrue(page(map).contains("fixMap"));
		assertTrue(page(tap(map, "area")).contains("A gímszarvas a park legnagyobb állata."));
		Activity offline = tap(map, "p:containsOwn(Offline térkép)");
		assertEquals(OfflineMapActivity.class, offline.getClass());
		ImageView picture = (ImageView) offline.findViewById(hu.jalmetra.EContentViewerLib.R.id.offlineMapImageView);
		// Robolectric's shadow bitmap records the path it was decoded from, so the test checks the
		// file actually shown rather than comparing pixels.
		File shown = new File(shadowOf(((BitmapDrawable) picture.getDrawable()).getBitmap()).getCreatedFromPath());
		assertTrue(shown.getPath(), shown.exists() && shown.getName().equals("terkep.png"));
	}
}
