/*
 * Turns each feed into a two-key row map for a SimpleAdapter and keeps the feed list in the same
 * order, so a tapped position indexes its feed directly. The tap forwards only the feed's URL.
 */
package hu.jalmetra.EContentViewer.Activity;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.Rss_feeds;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.RSSFeedDAO;
import hu.jalmetra.EContentViewerLib.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the type 1 RSS feeds in the RSS language (content language as fallback), title and
 * language per row. A tap opens the feed's items like ContentViewActivity.loadRssFeed does: they
 * are downloaded, so only when online.
 */
public class RSSActivity extends ListActivity {

	private ArrayList<Rss_feeds> mFeeds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rss);

		// Kept as a field because onListItemClick needs each feed's URL, which the row maps do not
		// hold.
		mFeeds = RSSFeedDAO.getInstance(this).getType1RssFeedsByLang();
		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		for (Rss_feeds feed : mFeeds) {
			HashMap<String, String> row = new HashMap<String, String>();
			row.put("title", feed.getTitle());
			// The row shows the language's display name, not its code.
			row.put("lang", Toolkit.convertLangCodeToString(this, feed.getLang()));
			rows.add(row);
		}
		setListAdapter(new SimpleAdapter(this, rows, R.layout.custom_feed_list_item, new String[] { "title", "lang" },
				new int[] { R.id.custom_feed_item_title, R.id.custom_feed_item_lang }));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Any non-zero network state passes, so mobile data is accepted here without consulting
		// the mobile-data setting.
		if (Conn.isOnline() != 0) {
			Intent i = new Intent(this, RSSFeedItemListActivity.class);
			i.putExtra("url", mFeeds.get(position).getUrl());
			startActivity(i);
		} else {
			Toast.makeText(this, R.string.msg_wifi_need, Toast.LENGTH_LONG).show();
		}
	}
}
