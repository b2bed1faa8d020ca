/*
 * Opens the sights list (page 120) and the start page's search, and checks the list items the web
 * page shows. The checks cover orderings, nearest-first with a simulated location, the range
 * around a page, keyword searches, and favourites. setUp removes the English block of page 120
 * from a copy of the sample content before the app starts, so each item is listed once. items
 * turns the rendered HTML into a bracketed list of item texts for comparison.
 */
package hu.jalmetra.EContentViewer;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import hu.jalmetra.BudakesziVadaspark.R;
import hu.jalmetra.StartApp;

import static java.nio.charset.StandardCharsets.UTF_8;
import static hu.jalmetra.StartApp.page;
import static hu.jalmetra.StartApp.press;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The sights list (page 120) from the start page: orderings and nearby, search, favourites; the start page's search. */
public class ListsTest extends FromTheStart {

	/** The sights list in Hungarian only: the list search's query answers an item once for each language of its list. */
	@Override
	@Before
	public void setUp() throws Exception {
		content = StartApp.content(tmp.newFolder("content"));
		Path sights = content.resolve("projects/1/pages/120.xml");
		// (?s) lets .*? cross lines, and the lazy match stops at the first closing tag, so only
		// the English block of page 120 is removed.
		Files.write(sights, new String(Files.readAllBytes(sights), UTF_8).replaceFirst("(?s)<content id=\"120\" lang=\"en\".*?</content>", "").getBytes(UTF_8));
		start = StartApp.start(tmp.newFolder("data"), content.toFile(), new File("stubs/events-content"));
	}

	/** The texts of the list items the screen shows. */
	private static String items(Activity a) {
		Document page = Jsoup.parse(page(a));
		// Hidden distance spans are dropped so their text does not join the item names. eachText
		// then gives, for example, [Gímszarvas, Vaddisznó].
		page.select(".distance_hide").remove();
		return page.select("li").eachText().toString();
	}

	@Test
	public void sightsOrderByNameDateNearestAndAroundAPage() throws Exception {
		Activity sights = press(start, "linkMe", 120);
		assertEquals("[Gímszarvas, Vaddisznó]", items(sights));
		// Ordering 2 marks its button active and lists only the new item.
		assertTrue(page(press(sights, "linkOrderType", 2)).contains("varosok-gomb_aktiv"));
		assertEquals("[Muflon (új)]", items(sights));
		// Ordering -1 is nearest-first. The simulated fix has to be delivered by settle before the
		// distances appear.
		press(sights, "linkOrderType", -1);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(47.5140);
		here.setLongitude(18.9341);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) sights.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		StartApp.settle();
		assertEquals("[Vaddisznó 0 m, Gímszarvas 113 m]", items(sights));
		// Ordering -2 on page 114 asks for a range around that page. The dialog's 20 option and OK
		// open a new list, which carries selected_distance 20.
		Activity deer = press(start, "linkMe", 114);
		press(deer, "linkOrderType", -2);
		StartApp.tap(R.id.tv20p);
		StartApp.tap(R.id.btnOk);
		Activity near = StartApp.next(deer);
		assertEquals("[Gímszarvas 0 m, Vaddisznó 113 m]", items(near));
		assertEquals(20, near.getIntent().getIntExtra("selected_distance", 0));
	}

	/** Types the word into the search dialog shown and searches; returns the screen then shown. */
	private static Activity search(Activity a, String word) throws Exception {
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.search_textbox)).setText(word);
		ShadowDialog.getLatestDialog().findViewById(R.id.search_btn).performClick();
		// Returns the screen the search leads to, which may be a new activity or the same one.
		return StartApp.shown(a);
	}

	@Test
	public void keywordSearchInTheListAndOnTheStartPage() throws Exception {
		Activity sights = press(start, "linkMe", 120);
		press(sights, "linkNative", "search");
		// A two-letter query is refused with a toast and no search.
		search(sights, "sz");
		assertEquals("Legalább 3 karaktert adjon meg.", ShadowToast.getTextOfLatestToast());
		press(sights, "linkNative", "search");
		assertEquals("[Gímszarvas]", items(search(sights, "szarvas")));
		press(start, "linkNative", "search_page#2");
		assertEquals("Látnivaló keresése", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.search_textbox)).getHint().toString());
		// The toast is reset because the start page's refusal has the same text as the list's;
		// otherwise a leftover toast would pass the assert.
		ShadowToast.reset();
		search(start, "va");
		assertEquals("Legalább 3 karaktert adjon meg.", ShadowToast.getTextOfLatestToast());
		press(start, "linkNative", "search_page#2");
		assertEquals("[Gímszarvas, Vaddisznó]", items(search(start, "nagyvad")));
		press(start, "linkNative", "search_page#2");
		search(start, "zsiráf");
		// A query with no matches shows a dialog rather than a new list.
		assertTrue(StartApp.text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Nincs találat."));
	}

	@Test
	public void favouriteIsMarkedOnItsPageAndInListsAndListed() throws Exception {
		Activity deer = press(start, "linkMe", 114);
		press(deer, "linkFavorites");
		// The favourite flag appears on the page itself, as the fav button's active class, and on
		// its row (121fav) in the list page.
		assertTrue(page(press(start, "linkMe", 114)).contains("id=\"fav\" class=\"kedvencek-gomb_aktiv\""));
		assertTrue(page(press(start, "linkMe", 120)).contains("id=\"121fav\" class=\"kedvencek-gomb_aktiv\""));
		assertEquals("[Gímszarvas]", items(press(start, "linkMe", 126)));
		// A second press removes the favourite, leaving page 126 empty with the no-results dialog.
		press(deer, "linkFavorites");
		assertEquals("[]", items(press(start, "linkMe", 126)));
		assertTrue(StartApp.text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Nincs találat."));
	}
}
