package hu.jalmetra.EContentViewer;

import android.app.Activity;
import android.app.ListActivity;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;


import hu.jalmetra.BudakesziVadaspark.R;
import hu.jalmetra.EContentViewer.Activity.SplashActivity;
import hu.jalmetra.EContentViewer.db.DAO.RssFeedItemsDAO;
import hu.jalmetra.StartApp;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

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
		Activity feeds = StartApp.next(StartApp.tap(start, "li:containsOwn(Hírcsatornák)"));
		assertTrue(shows(feeds), shows(feeds).startsWith("Vadaspark hírek Magyar"));
		Activity items = row(feeds, 0);
		assertTrue(shows(items), shows(items).startsWith("Megszülettek a vaddisznómalacok"));
		String summary = shows(row(items, 1));
		assertTrue(summary, summary.startsWith("Nyári nyitvatartás") && summary.contains("Minden nap 9-19 óráig. " + start.getString(R.string.content_server_url) + "nyitvatartas.txt"));
	}

	@Test
	public void newsOpensTheOnlyFeedsItemsAndTheRefreshStoresThem() throws Exception {
		String items = shows(StartApp.tap(start, "li:containsOwn(Hírek)"));
		assertTrue(items, items.contains("Megszülettek a vaddisznómalacok") && items.contains("Nyári nyitvatartás"));
		// The library's own start (its SplashActivity), which the app's launcher never takes, refreshes them.
		Robolectric.buildActivity(SplashActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		StartApp.settle();
		assertEquals("Nyári nyitvatartás", RssFeedItemsDAO.getInstance(start).selectRssFeedItemsByRssFeedId(1).get(1).getTitle());
	}
}
