/*
 * Loads the feed with an AsyncTask: onPreExecute shows a progress dialog, doInBackground calls the
 * static download off the UI thread, and onPostExecute dismisses the dialog and either fills the
 * list or shows an error toast. showItems turns the items into adapter rows and keeps them in
 * mItems, so a tap sends the matching item's raw fields on.
 */
package hu.jalmetra.EContentViewer.Activity;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.RssFeedItems;
import hu.jalmetra.EContentViewerLib.R;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Downloads the RSS feed at the "url" extra and lists its items (image, title, date, plain text
 * description). Item images are saved to the cache directory, so a tap hands FeedSummaryActivity
 * the same extras as the bottom RSS ticker of PageViewBaseActivity.
 */
public class RSSFeedItemListActivity extends ListActivity {
	private static final String TAG = "RSSFeedItemListActivity";

	/**
	 * Set only by showItems, in the same order as the adapter rows, so a click position indexes it
	 * directly.
	 */
	private ArrayList<RssFeedItems> mItems;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feed);

		final String url = getIntent().getStringExtra("url");
		new AsyncTask<Void, Void, ArrayList<RssFeedItems>>() {
			ProgressDialog pd;

			@Override
			protected void onPreExecute() {
				pd = ProgressDialog.show(RSSFeedItemListActivity.this, null, getString(R.string.tinymission_feed_loading_short));
			}

			@Override
			protected ArrayList<RssFeedItems> doInBackground(Void... params) {
				try {
					return download(RSSFeedItemListActivity.this, url);
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(ArrayList<RssFeedItems> result) {
				pd.dismiss();
				if (result == null) {
					Toast.makeText(RSSFeedItemListActivity.this, R.string.tinymission_feed_load_error, Toast.LENGTH_LONG).show();
				} else {
					showItems(result);
				}
			}
		}.execute();
	}

	/**
	 * The items of the RSS feed at url, their images saved to ctx's cache directory. The list
	 * and ApplicationContext.downloadRssFeedItems both read feeds this way.
	 */
	public static ArrayList<RssFeedItems> download(Context ctx, String url) throws Exception {
		ArrayList<RssFeedItems> items = new ArrayList<RssFeedItems>();
		// Locale.US keeps the English day and month names of RSS dates parseable whatever the
		// device language.
		SimpleDateFormat rfc822 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
		for (Element e : Jsoup.connect(url).parser(Parser.xmlParser()).get().select("item")) {
			RssFeedItems item = new RssFeedItems();
			item.setTitle(e.getElementsByTag("title").text());
			item.setLink(e.getElementsByTag("link").text());
			item.setDescription(e.getElementsByTag("description").text());
			try {
				// A missing pubDate tag gives empty text, which fails to parse like a malformed
				// date and so also stores 0, the value both displays treat as no date.
				item.setPubDate(rfc822.parse(e.getElementsByTag("pubDate").text()).getTime());
			} catch (java.text.ParseException ex) {
				item.setPubDate(0);
			}
			// The real path is set only after the copy completes, so a partly written file from a
			// failed copy is never referenced.
			item.setImgPath("");
			Element img = e.select("enclosure[type^=image], media|content[url], media|thumbnail[url]").first();
			if (img != null) {
				// A broken image leaves the item without a picture instead of failing the list.
				try {
					// Naming by the URL's hash reuses one cache file per image URL, so reloading
					// overwrites it; a negative hash such as -12345 gives the name rss-12345.
					File f = new File(ctx.getCacheDir(), "rss" + img.attr("url").hashCode());
					InputStream in = new URL(img.attr("url")).openStream();
					try {
						// Opened after the input stream and inside its try, so the input is closed
						// even if the file cannot be created.
						OutputStream out = new FileOutputStream(f);
						try {
							Toolkit.copyAllBytes(in, out);
						} finally {
							out.close();
						}
					} finally {
						in.close();
					}
					item.setImgPath(f.getAbsolutePath());
				} catch (Exception ex) {
					Log.e(TAG, "image: " + ex);
				}
			}
			items.add(item);
		}
		return items;
	}

	private void showItems(ArrayList<RssFeedItems> items) {
		mItems = items;
		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		for (RssFeedItems item : items) {
			HashMap<String, String> row = new HashMap<String, String>();
			// SimpleAdapter binds a string to an ImageView as a resource id when it is numeric and
			// otherwise as an image URI, so the cached absolute path loads the saved file.
			row.put("image", item.getImgPath());
			row.put("title", item.getTitle());
			row.put("pubDate", item.getPubDate() == 0 ? "" : Toolkit.dateStringFromLong(item.getPubDate(), "yyyy.MM.dd. HH:mm"));
			// The row shows tag-free text, while the click passes the raw description, which
			// FeedSummaryActivity renders as HTML.
			row.put("description", Toolkit.CleanHTML(item.getDescription()));
			rows.add(row);
		}
		setListAdapter(new SimpleAdapter(this, rows, R.layout.feed_list_item,
				new String[] { "image", "title", "pubDate", "description" },
				new int[] { R.id.feed_item_image, R.id.feed_item_title, R.id.feed_item_pubDate, R.id.feed_item_description }));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		RssFeedItems item = mItems.get(position);
		Intent intent = new Intent(this, FeedSummaryActivity.class);
		intent.putExtra("title", item.getTitle());
		intent.putExtra("link", item.getLink());
		intent.putExtra("description", item.getDescription());
		intent.putExtra("pubDate", item.getPubDate());
		intent.putExtra("imgPath", item.getImgPath());
		startActivity(intent);
	}
}
