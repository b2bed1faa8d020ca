package hu.jalmetra.EContentViewer;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import hu.jalmetra.BudakesziVadaspark.R;
import hu.jalmetra.EContentViewer.Activity.ContentViewActivity;
import hu.jalmetra.EContentViewer.Activity.MyContentViewActivity;
import hu.jalmetra.EContentViewer.Activity.MyProjectActivity;
import hu.jalmetra.EContentViewer.cordova.CordovaActivity;
import hu.jalmetra.EContentViewer.cordova.CordovaPlugin;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;
import server.ContentServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PackagesTest {

	File content;

	@Before
	public void setUp() throws Exception {
		FreshProcess.reset();
		content = Files.createTempDirectory("content").toFile();
		copy(new File("stubs/content"), content);
		ContentServer.start(8765, content);
		ApplicationContext.initialize();
		ApplicationContext.getInstance().downloadApplicationData(false);
		ApplicationContext.setDefaultProject(1);
		ApplicationContext.setUseMobileData(true);
	}

	@After
	public void tearDown() {
		ContentServer.stop();
	}

	static void copy(File from, File to) throws Exception {
		if (from.isDirectory()) {
			to.mkdirs();
			for (File f : from.listFiles()) copy(f, new File(to, f.getName()));
		} else Files.copy(from.toPath(), to.toPath());
	}

	/** Lets the background tasks and what they post to the UI thread finish. */
	static void idle() throws Exception {
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	/** Taps the first row of the list, then the button (if any). */
	static void choose(Activity a, int list, int row, int button) throws Exception {
		ListView l = a.findViewById(list);
		l.getAdapter().getView(0, null, l).findViewById(row).performClick();
		if (button != 0) a.findViewById(button).performClick();
		idle();
	}

	void publish(String page, String from, String to) throws Exception {
		File f = new File(content, "projects/1/" + page);
		Files.write(f.toPath(), new String(Files.readAllBytes(f.toPath()), "UTF-8").replace(from, to).getBytes("UTF-8"));
	}

	String startPage() {
		return ContentDAO.getInstance(ApplicationContext.getAppContext()).selectByPriKey(100, "hu").getContent_start();
	}

	@Test
	public void checkedUpdateAndForcedReloadBringTheServersContent() throws Exception {
		publish("project.xml", "<version>1</version>", "<version>2</version>");
		publish("pages/100.xml", "Üdvözöl", "Frissen üdvözöl");
		MyProjectActivity a = Robolectric.buildActivity(MyProjectActivity.class).setup().get();
		a.findViewById(R.id.ll1).performClick();
		idle();
		assertEquals(View.GONE, a.findViewById(R.id.ll_force_download_updates).getVisibility());
		choose(a, R.id.contentList, R.id.contentListItem, R.id.ll_download_updates);
		assertTrue(startPage().contains("Frissen üdvözöl"));
		assertEquals(View.GONE, a.findViewById(R.id.ll_download_updates).getVisibility());

		publish("pages/100.xml", "Frissen", "Újra");
		choose(a, R.id.contentList, R.id.contentListItem, R.id.ll_force_download_updates);
		assertTrue(startPage().contains("Újra üdvözöl"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void audioTabDownloadsThePackageThatPlayAudioThenFinds() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(mp3 -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		Intent page = new Intent().putExtra("ContentID", 114).putExtra("PageType", Enums.PageType.ptContent);
		MyContentViewActivity c = Robolectric.buildActivity(MyContentViewActivity.class, page).setup().get();
		Field f = CordovaActivity.class.getDeclaredField("appView");
		f.setAccessible(true);
		WebView web = (WebView) f.get(c);
		CordovaPlugin nav = (CordovaPlugin) shadowOf(web).getJavascriptInterface("Navigation");
		nav.exec("playAudio", "[]", "Navigation0");
		idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnSend).performClick();
		Intent i = shadowOf(c).getNextStartedActivity();
		assertEquals(1, i.getIntExtra("activetab", 0));

		MyProjectActivity a = Robolectric.buildActivity(MyProjectActivity.class, i).setup().get();
		a.findViewById(R.id.button2).performClick();
		idle();
		choose(a, R.id.langList, R.id.listItem, 0);
		assertTrue(new File(ApplicationContext.getAppPath(), "1/files/50.mp3").exists());

		nav.exec("playAudio", "[]", "Navigation1");
		idle();
		Field player = ContentViewActivity.class.getDeclaredField("mMPlayer");
		player.setAccessible(true);
		assertTrue(((MediaPlayer) player.get(c)).isPlaying());
	}
}
