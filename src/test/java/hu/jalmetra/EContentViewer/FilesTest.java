package hu.jalmetra.EContentViewer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import org.jsoup.Jsoup;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import hu.jalmetra.EContentViewer.Activity.ContentViewActivity;
import hu.jalmetra.EContentViewer.Activity.MyProjectActivity;
import hu.jalmetra.EContentViewer.Activity.OfflineMapActivity;
import hu.jalmetra.EContentViewer.cordova.CordovaPlugin;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.DownloadedFileDAO;
import hu.jalmetra.StartApp;
import server.ContentServer;

import static hu.jalmetra.StartApp.page;
import static hu.jalmetra.StartApp.web;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Attached file, audio guide, schematic and offline map, each from the start page as a user reaches it. */
public class FilesTest extends FromTheStart {

	/**
	 * Taps the page element (a jsoup selector): its onclick "MyPlugin.action(args)" goes through the
	 * Navigation plugin as cordova.js sends it. Returns the app's screen then shown; an intent for
	 * another program stays for the test to read.
	 */
	static Activity tap(Activity a, String element) throws Exception {
		Matcher m = Pattern.compile("MyPlugin\\.(\\w+)\\((.*)\\)").matcher(Jsoup.parse(page(a)).selectFirst(element).attr("onclick"));
		assertTrue(element, m.find());
		((CordovaPlugin) shadowOf(web(a)).getJavascriptInterface("Navigation"))
				.exec(m.group(1), "[" + m.group(2).replace('\'', '"') + "]", "Navigation0");
		StartApp.settle();
		Intent next = shadowOf(a).peekNextStartedActivity();
		return next != null && next.getComponent() != null ? StartApp.next(a) : a;
	}

	@Test
	public void attachedFileIsDownloadedStoredAndOpenedAgainOffline() throws Exception {
		Activity muflon = tap(tap(start, "li:containsOwn(Állataink)"), "li:containsOwn(Muflon)");
		tap(muflon, "p:containsOwn(Nyitvatartás)");
		String path = DownloadedFileDAO.getInstance(muflon).selectImgPathByContentId(116);
		assertEquals("file://" + path, shadowOf(muflon).getNextStartedActivity().getDataString());
		assertArrayEquals(Files.readAllBytes(new File("stubs/content/public/nyitvatartas.txt").toPath()), Files.readAllBytes(new File(path).toPath()));
		ContentServer.stop();
		tap(muflon, "p:containsOwn(Nyitvatartás)");
		assertEquals("file://" + path, shadowOf(muflon).getNextStartedActivity().getDataString());
	}

	@Test
	public void audioGuideOffersTheAudioPackageThenPlaysThePagesMp3() throws Exception {
		Activity deer = tap(tap(start, "li:containsOwn(Állataink)"), "li:containsOwn(Gímszarvas)");
		tap(deer, "#play");
		StartApp.find("Beállítások", deer).performClick();
		Intent offer = shadowOf(deer).getNextStartedActivity();
		assertEquals(MyProjectActivity.class.getName(), offer.getComponent().getClassName());
		assertEquals(1, offer.getIntExtra("activetab", 0));
		// The audio package as the project screen's audio tab downloads and unpacks it.
		ApplicationContext.getContentParser().processAudioZip(Conn.downloadAudioFiles(1, "hu"), 1, deer);
		File mp3 = new File(ApplicationContext.getAppPath() + "/1/files/50.mp3");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp3.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
		tap(deer, "#play");
		assertTrue(((ContentViewActivity) deer).isPlaying());
		// The track plays to its end; the button plays it again.
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		assertFalse(((ContentViewActivity) deer).isPlaying());
		tap(deer, "#play");
		assertTrue(((ContentViewActivity) deer).isPlaying());
	}

	@Test
	public void schematicMapHotSpotOpensItsPageAndTheOfflineMapShowsThePicture() throws Exception {
		Activity map = tap(start, "li:containsOwn(Térkép)");
		assertTrue(page(map).contains("fixMap"));
		assertTrue(page(tap(map, "area")).contains("A gímszarvas a park legnagyobb állata."));
		Activity offline = tap(map, "p:containsOwn(Offline térkép)");
		assertEquals(OfflineMapActivity.class, offline.getClass());
		ImageView picture = (ImageView) offline.findViewById(hu.jalmetra.EContentViewerLib.R.id.offlineMapImageView);
		File shown = new File(shadowOf(((BitmapDrawable) picture.getDrawable()).getBitmap()).getCreatedFromPath());
		assertTrue(shown.getPath(), shown.exists() && shown.getName().equals("terkep.png"));
	}
}
