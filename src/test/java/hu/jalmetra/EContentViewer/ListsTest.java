package hu.jalmetra.EContentViewer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import hu.jalmetra.BudakesziVadaspark.R;
import hu.jalmetra.StartApp;

import static hu.jalmetra.StartApp.page;
import static hu.jalmetra.EContentViewer.BrowseTest.press;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The sights list (page 120) from the start page: orderings and nearby, search, favourites. */
public class ListsTest extends FromTheStart {

	/** The texts of the list items the screen shows. */
	private static String items(Activity a) {
		Document page = Jsoup.parse(page(a));
		page.select(".distance_hide").remove();
		return page.select("li").eachText().toString();
	}

	@Test
	public void sightsOrderByNameDateNearestAndAroundAPage() throws Exception {
		Activity sights = press(start, "linkMe", 120);
		assertEquals("[Gímszarvas, Vaddisznó]", items(sights));
		assertTrue(page(press(sights, "linkOrderType", 2)).contains("varosok-gomb_aktiv"));
		assertEquals("[Muflon (új)]", items(sights));
		press(sights, "linkOrderType", -1);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(47.5140);
		here.setLongitude(18.9341);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) sights.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		StartApp.settle();
		assertEquals("[Vaddisznó 0 m, Gímszarvas 113 m]", items(sights));
		Activity deer = press(start, "linkMe", 114);
		press(deer, "linkOrderType", -2);
		Dialog around = ShadowDialog.getLatestDialog();
		around.findViewById(R.id.tv20p).performClick();
		around.findViewById(R.id.btnOk).performClick();
		Activity near = StartApp.next(deer);
		assertEquals("[Gímszarvas 0 m, Vaddisznó 113 m]", items(near));
		assertEquals(20, near.getIntent().getIntExtra("selected_distance", 0));
	}

	@Test
	public void keywordSearchInTheListAndTheSearchPage() throws Exception {
		Activity sights = press(start, "linkMe", 120);
		press(sights, "linkNative", "search");
		EditText word = ShadowDialog.getLatestDialog().findViewById(R.id.search_textbox);
		word.setText("sz");
		ShadowDialog.getLatestDialog().findViewById(R.id.search_btn).performClick();
		assertEquals("Legalább 3 karaktert adjon meg.", ShadowToast.getTextOfLatestToast());
		press(sights, "linkNative", "search");
		word = ShadowDialog.getLatestDialog().findViewById(R.id.search_textbox);
		word.setText("szarvas");
		ShadowDialog.getLatestDialog().findViewById(R.id.search_btn).performClick();
		assertEquals("[Gímszarvas]", items(StartApp.next(sights)));
		Activity search = press(start, "linkNative", "search_page#2");
		assertTrue(page(search).contains("<h1>Keresés</h1>"));
		assertEquals("Látnivaló keresése", search.getIntent().getStringExtra("hint"));
	}

	@Test
	public void favouriteIsMarkedOnItsPageAndInListsAndListed() throws Exception {
		Activity deer = press(start, "linkMe", 114);
		press(deer, "linkFavorites");
		assertTrue(page(press(start, "linkMe", 114)).contains("id=\"fav\" class=\"kedvencek-gomb_aktiv\""));
		assertTrue(page(press(start, "linkMe", 120)).contains("id=\"121fav\" class=\"kedvencek-gomb_aktiv\""));
		assertEquals("[Gímszarvas]", items(press(start, "linkMe", 126)));
		press(deer, "linkFavorites");
		assertEquals("[]", items(press(start, "linkMe", 126)));
		assertTrue(StartApp.text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Nincs találat."));
	}
}
