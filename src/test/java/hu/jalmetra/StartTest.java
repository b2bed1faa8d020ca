/*
 * Robolectric tests that start the app the way StartApp runs it, against content served from a
 * temporary folder. setUp builds fresh content and data folders, serves the content and installs
 * the app; start() sets the network, launches with a list of presses, records each screen to a
 * buffer and returns the last screen. Tests edit the served files between starts to model a newer
 * version. The library test drives SplashActivity directly.
 */
package hu.jalmetra;

import android.app.Activity;
import android.app.Application;
import android.provider.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;

import hu.jalmetra.EContentViewer.Activity.SplashActivity;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The program's start as StartApp runs it: first run, later run with newer content, later run offline. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartTest {
	/**
	 * Each test gets new folders, deleted after it, so content installed by one test never reaches
	 * another.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private Path content;
	private Application app;

	@Before
	public void setUp() throws Exception {
		content = StartApp.content(tmp.newFolder("content"));
		app = StartApp.install(tmp.newFolder("data"), "wifi");
		// The content folder is served for the whole test; tearDown stops the servers again.
		StartApp.serve(content.toFile(), null);
	}

	@After
	public void tearDown() {
		StartApp.stopServers();
	}

	/** One start; returns what its last screen shows. The user then leaves the app with Back. */
	private String start(String net, String... press) throws Exception {
		// The network state is set before launch so this start sees it.
		StartApp.network(app, net);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The PrintStream flushes automatically, so every screen is in the buffer once the
		// activity is paused, stopped and destroyed.
		StartApp.launch(app, new ArrayList<>(Arrays.asList(press)), new PrintStream(out, true, "UTF-8")).pause().stop().destroy();
		String s = out.toString("UTF-8");
		// This keeps only the last screen. For example, "== SplashActivity …==
		// MyContentViewActivity …" gives the text from "== MyContentViewActivity". Without any "==
		// " the index is -1 and substring throws.
		return s.substring(s.lastIndexOf("== "));
	}

	@Test
	public void firstRunEndsOnTheStartPageWithItsHeaderMenu() throws Exception {
		// "iv_menu" is pressed so the header menu opens, and its "dropdown" shows in the last
		// screen.
		String s = start("wifi", "iv_menu");
		assertTrue(s, s.startsWith("== MyContentViewActivity\n") && s.contains("Üdvözöl a Budakeszi Vadaspark!") && s.contains("dropdown"));
	}

	@Test
	public void laterRunOffersNewerContentAndShowsIt() throws Exception {
		start("wifi");
		// The page text changes and the version goes from 1 to 2, so the second start sees changed
		// content. "Letöltés" is pressed to take it.
		StartApp.edit(content.resolve("projects/1/pages/100.xml"), "Üdvözöl a", "Üdvözöl a megújult");
		StartApp.edit(content.resolve("projects/1/project.xml"), "<version>1</version>", "<version>2</version>");
		String s = start("wifi", "Letöltés");
		assertTrue(s, s.startsWith("== MyContentViewActivity\n") && s.contains("Üdvözöl a megújult Budakeszi Vadaspark!"));
	}

	@Test
	public void laterRunOfflineOpensTheInstalledContent() throws Exception {
		start("wifi");
		// With the network "off", the start must open the content installed by the first start.
		String s = start("off");
		assertTrue(s, s.startsWith("== MyContentViewActivity\n") && s.contains("Üdvözöl a Budakeszi Vadaspark!"));
	}

	/** The library's own start on mobile data: its question waits while the user is in the network settings. */
	@Test
	public void libraryFirstRunOnMobileDataWaitsForTheUserBackFromTheNetworkSettings() throws Exception {
		StartApp.network(app, "mobile");
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		StartApp.settle();
		StartApp.find("bt_settings", splash).performClick();
		StartApp.settle();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
		// getNextStartedActivity removes each activity it returns. After the settings intent, null
		// means nothing else was started.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(splash.isFinishing());
	}

	@Test
	public void laterRunWhoseUpdateDeletesAnEventKeepsTheOthers() throws Exception {
		start("wifi");
		// the new version takes Vaddisznó-etetés (event 2) off the events page and lists it as deleted
		Path events = content.resolve("projects/1/pages/140.xml");
		// (?s) lets .*? match across lines, and being lazy it removes only event 2's block up to
		// its first </event>.
		Files.write(events, new String(Files.readAllBytes(events), UTF_8).replaceAll("(?s)<event id=\"2\">.*?</event>\n", "").getBytes(UTF_8));
		StartApp.edit(content.resolve("projects/1/project.xml"), "<version>1</version>", "<version>2</version><deleted_events><deleted_event id=\"2\"/></deleted_events>");
		// The screens are thrown away. get() keeps the page activity so the calendar link can be
		// pressed on it.
		Activity page = StartApp.launch(app, new ArrayList<>(Arrays.asList("Letöltés")), new PrintStream(OutputStream.nullOutputStream())).get();
		String list = StartApp.page(StartApp.press(page, "linkCalendar"));
		assertTrue(list, list.contains("Szarvasbőgés") && !list.contains("Vaddisznó-etetés"));
	}
}
