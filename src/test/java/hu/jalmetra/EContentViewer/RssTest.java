package hu.jalmetra.EContentViewer;

import android.app.Activity;
import android.app.ListActivity;

import org.junit.Test;


import hu.jalmetra.EContentViewer.AsyncTasks.StartMainActivity;
import hu.jalmetra.EContentViewer.db.DAO.RssFeedItemsDAO;
import hu.jalmetra.StartApp;

import static org.junit.Assert.*;

/** RSS from the start page: the feed list (a type-20 page), a feed's items, an item's summary; the refresh. */
public class RssTest extends FromTheStart {

	static String shows(Activity a) {
		return StartApp.text(a.getWindow().getDecorView());
	}

	/** Taps a row of the list screen; returns the screen it opens. */
	static Activity row(Activity list, int position) throws Exception {
		((ListActivity) list).getListView().performItemClick(null, position, position);
		return StartApp.next(list);
	}

	@Test
	public void feedsPageListsTheFeedThenItsItemsThenAnItemsSummary() throws Exception {
		Activity feeds = StartApp.next(FilesTest.tap(start, "li:containsOwn(Hírcsatornák)"));
		assertTrue(shows(feeds), shows(feeds).startsWith("Vadaspark hírek Magyar"));
		Activity items = row(feeds, 0);
		assertTrue(shows(items), shows(items).startsWith("Megszülettek a vaddisznómalacok"));
		String summary = shows(row(items, 1));
		assertTrue(summary, summary.startsWith("Nyári nyitvatartás") && summary.contains("Minden nap 9-19 óráig. http://127.0.0.1:8765/nyitvatartas.txt"));
	}

	@Test
	public void newsOpensTheOnlyFeedsItemsAndTheRefreshStoresThem() throws Exception {
		String items = shows(FilesTest.tap(start, "li:containsOwn(Hírek)"));
		assertTrue(items, items.contains("Megszülettek a vaddisznómalacok") && items.contains("Nyári nyitvatartás"));
		// The library start's last step; the app's own start never runs it.
		new StartMainActivity(start).execute();
		StartApp.settle();
		assertEquals("Nyári nyitvatartás", RssFeedItemsDAO.getInstance(start).selectRssFeedItemsByRssFeedId(1).get(1).getTitle());
	}
}
