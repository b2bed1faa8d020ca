/*
 * Drives the app from its start page through the pages built from a per-test content folder,
 * served locally and edited before each start. Each test makes its own copy of that content and
 * its own data folder, and the servers are stopped after every test. Navigation goes through
 * StartApp's press and tap helpers, which call the page's JavaScript links and return the activity
 * they open.
 */
package hu.jalmetra.EContentViewer;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ImageView;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import hu.jalmetra.BudakesziVadaspark.R;
import hu.jalmetra.EContentViewer.Activity.PageViewBaseActivity;
import hu.jalmetra.StartApp;

import static java.nio.charset.StandardCharsets.UTF_8;
import static hu.jalmetra.StartApp.page;
import static hu.jalmetra.StartApp.press;
import static hu.jalmetra.StartApp.web;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Browsing from the start page: pages of each type, links, next/previous, picture, list scrolling, Back; project list; help. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BrowseTest {
	/**
	 * Each test gets fresh content and data folders, which are removed after it.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private Path content;

	@Before
	public void setUp() throws Exception {
		// Content is set up once per test, so each test can edit it with write or StartApp.edit
		// before calling start.
		content = StartApp.content(tmp.newFolder("content"));
	}

	@After
	public void tearDown() {
		// Stops the servers this test started, so that the next test can start its own.
		StartApp.stopServers();
	}

	private Activity start() throws Exception {
		// Each call uses a new data folder, so the app starts as on a first run, against the
		// edited content.
		return StartApp.start(tmp.newFolder("data"), content.toFile(), null);
	}

	private void write(String file, String text) throws Exception {
		// Creates the missing parent folders first, then writes the text as UTF-8 to the file's
		// name inside them.
		Files.write(Files.createDirectories(content.resolve(file).getParent()).resolve(content.resolve(file).getFileName()), text.getBytes(UTF_8));
	}

	@Test
	public void pagesLinksNextPreviousPictureScrollingAndBack() throws Exception {
		// Builds 19 child pages with ids 400 to 418 and weights 10 to 28, each holding one list
		// item, from Item 0 to Item 18.
		String items = "";
		for (int k = 0; k < 19; k++) {
			items += "<child id=\"" + (400 + k) + "\"><weight>" + (10 + k) + "</weight><ordering>1</ordering></child>";
			write("projects/1/pages/" + (400 + k) + ".xml", "<contents><content id=\"" + (400 + k) + "\" lang=\"hu\" translated=\"1\"><type>23</type><template_id>1</template_id>"
					+ "<content_start><![CDATA[<li>Item " + k + "</li>]]></content_start><categories><category id=\"1\"/></categories></content></contents>");
		}
		// The children are added before the closing tag of page 120, so that page lists all 19.
		StartApp.edit(content.resolve("projects/1/pages/120.xml"), "</children>", items + "</children>");
		Activity start = start();
		// With the app folder's index.html as base URL, the relative script and stylesheet links
		// of the page resolve into that folder.
		assertEquals("file://" + ApplicationContext.getAppPath() + "/index.html", shadowOf(web(start)).getLastLoadDataWithBaseURL().baseUrl);
		// every script and stylesheet the page links is in the app's folder
		for (Element e : Jsoup.parse(page(start)).select("script[src], link[href]")) {
			// A query string is cut off before the file is looked up, so "cordova.js?v=2" is
			// checked as "cordova.js".
			String file = e.attr(e.hasAttr("src") ? "src" : "href").replaceFirst("\\?.*", "");
			assertTrue(file, new File(ApplicationContext.getAppPath(), file).isFile());
		}
		// Each entry is a three-digit page id, a space and text that page must show: "110 Muflon"
		// opens page 110 and looks for "Muflon".
		for (String p : new String[]{"110 Muflon", "130 Képes séta", "160 terkep.png", "180 Hanganyagok", "190 Súgó"}) {
			String html = page(press(start, "linkMe", Integer.parseInt(p.substring(0, 3))));
			assertTrue(p, html.contains(p.substring(4)) && html.contains("<script src=\"cordova.js\">"));
		}
		// Next on the deer page opens the boar page and finishes the deer page, and Previous later
		// does the same the other way.
		Activity list = press(start, "linkMe", 110), deer = press(list, "linkMe", 114), boar = press(deer, "linkNext");
		assertTrue(page(boar).contains("<h1>Vaddisznó</h1>") && deer.isFinishing());
		assertTrue(page(press(boar, "linkPrev")).contains("<h1>Gímszarvas</h1>") && boar.isFinishing());
		// The picture link gets the image file and the title that the dialog shows.
		press(press(start, "linkMe", 160), "linkPic", "1/files/kvizterkep", "A park térképe");
		Dialog pic = ShadowDialog.getLatestDialog();
		assertTrue(pic.isShowing() && StartApp.text(pic.getWindow().getDecorView()).equals("A park térképe"));
		assertNotNull(((ImageView) pic.findViewById(R.id.image_view)).getDrawable());
		Activity sights = press(start, "linkMe", 120);
		// The first batch of the list stops at Item 17, so Item 18 is held back until more are
		// asked for.
		assertTrue(page(sights).contains("Item 17") && !page(sights).contains("Item 18"));
		((PageViewBaseActivity.ListJavaScriptInterface) shadowOf(web(sights)).getJavascriptInterface("LIST")).collectItems(10);
		// Asking the LIST interface for more items makes the page load a javascript: URL that
		// inserts the rest, Item 18 among them.
		assertTrue(shadowOf(web(sights)).getLastLoadedUrl().matches("javascript: insert\\('.*Item 18.*'\\);"));
		list.onBackPressed();
		start.onBackPressed();
		// Back finishes the list page, but Back on the start page does not finish it.
		assertTrue(list.isFinishing() && !start.isFinishing());
		// Instead, Back on the start page asks for confirmation before quitting.
		assertTrue(StartApp.text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Biztosan kilép?"));
	}

	@Test
	public void withASecondProjectTheStartShowsTheProjectList() throws Exception {
		// Adds project 2, with entry page 300, to the application's project list.
		StartApp.edit(content.resolve("application.xml"), "</projects>", "<project id=\"2\"><weight>2</weight><entry_page>300</entry_page></project></projects>");
		write("projects/2/project.xml", "<project id=\"2\" lang=\"hu\"><name>Arborétum</name><version>1</version><publish_date>1735689600</publish_date>"
				+ "<framework>3</framework><weight>2</weight><languages><language id=\"hu\"/></languages></project>");
		write("projects/2/pages/300.xml", "<contents><content id=\"300\" lang=\"hu\" translated=\"1\"><type>1</type><template_id>1</template_id>"
				+ "<content_start><![CDATA[<p>Budakeszi Arborétum</p>]]></content_start></content></contents>");
		Activity start = start();
		// With two projects, the start page shows both the first project's welcome and project 2's
		// entry page.
		assertTrue(page(start).contains("Üdvözöl a Budakeszi Vadaspark!") && page(start).contains("<p>Budakeszi Arborétum</p>"));
		assertTrue(page(press(start, "linkMe", 110)).contains("Muflon"));
	}

	/** The calendar (150) is in Hungarian and English: a language tapped in the language dialog but not confirmed changes nothing. */
	@Test
	public void aLanguageTappedButNotConfirmedLeavesThePageInItsLanguage() throws Exception {
		// Page 150 is the calendar, which has text in two languages.
		Activity cal = press(start(), "linkMe", 150);
		// The language item is visible only because the page has more than one language.
		assertTrue(shadowOf(cal).getOptionsMenu().findItem(R.id.langitem).isVisible() && shadowOf(cal).clickMenuItem(R.id.langitem));
		StartApp.find("Angol", cal).performClick();
		// Back closes the language dialog without confirming the tapped language.
		ShadowDialog.getLatestDialog().onBackPressed();
		// another month, as the calendar's month arrows open it
		press(cal, "navigateCalendar", 150, "2030-09-01");
		// The month is reloaded, and its heading must still be in Hungarian.
		assertEquals("Naptár", Jsoup.parse(page(cal)).selectFirst("h1").text());
		assertTrue(page(cal).contains("2030&nbsp;szeptember"));
	}

	@Test
	public void quizHelpOpensTheHelpPage() throws Exception {
		// The native quiz_selector link opens the quiz level screen, whose help text opens the
		// help page.
		Activity levels = press(start(), "linkNative", "quiz_selector");
		levels.findViewById(R.id.tv_game_help).performClick();
		assertTrue(page(StartApp.next(levels)).contains("<h1>Súgó</h1><p>A kezdőoldal menüjéből"));
	}
}
