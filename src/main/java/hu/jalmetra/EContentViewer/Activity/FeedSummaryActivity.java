/*
 * Fills the summary layout from the launching intent's extras, which it reads once in onCreate. It
 * keeps no state; the only later behaviour is the link's click handler, which holds the link
 * string it captured.
 */
package hu.jalmetra.EContentViewer.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewerLib.R;

/**
 * Shows one RSS item from the extras title, link, description, pubDate (long, 0 = none) and
 * imgPath (local image file, empty = none). Tapping a non-empty link opens it in the browser.
 */
public class FeedSummaryActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feed_summary);

		Intent intent = getIntent();
		final String link = intent.getStringExtra("link");
		// A missing pubDate extra also reads as 0, which leaves the date field blank instead of
		// formatting the epoch.
		long pubDate = intent.getLongExtra("pubDate", 0);
		String imgPath = intent.getStringExtra("imgPath");
		String description = intent.getStringExtra("description");

		((TextView) findViewById(R.id.feed_summary_title)).setText(intent.getStringExtra("title"));
		((TextView) findViewById(R.id.feed_summary_publish_date)).setText(pubDate == 0 ? "" : Toolkit.dateStringFromLong(pubDate, "yyyy.MM.dd. HH:mm"));
		((TextView) findViewById(R.id.feed_summary_description)).setText(Html.fromHtml(description == null ? "" : description));

		TextView tvLink = (TextView) findViewById(R.id.feed_summary_link);
		tvLink.setText(link);
		// Without a link the text view gets no listener, so tapping it does nothing rather than
		// parsing an empty URI.
		if (!Toolkit.isNullOrEmpty(link)) {
			tvLink.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
				}
			});
		}

		ImageView img = (ImageView) findViewById(R.id.feed_summary_img);
		if (Toolkit.isNullOrEmpty(imgPath)) {
			img.setVisibility(View.GONE);
		} else {
			// A file that cannot be decoded yields a null bitmap, which leaves the view visible
			// but empty.
			img.setImageBitmap(BitmapFactory.decodeFile(imgPath));
		}
	}
}
