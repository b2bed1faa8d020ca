package hu.jalmetra.EContentViewer.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.Toast;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Util.MyLocation;
import hu.jalmetra.EContentViewer.db.Bean.GpsCoordinates;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.FileDAO;
import hu.jalmetra.EContentViewer.db.DAO.GpsCoordinatesDAO;
import hu.jalmetra.EContentViewerLib.R;

import java.util.ArrayList;

/**
 * Offline map of the content in the "ContentID" extra: the content's image file (file table) on an
 * AbsoluteLayout. The content's own GPS coordinates are its corners, the bounding box of them spans
 * the whole picture, so the menu's showMyLocation can put the "pont" marker on the current
 * position. The menu's mapmode switches to the online map of the same content.
 */
public class OfflineMapActivity extends Activity {

	private int mContentId;
	private ImageView mMap;
	private View mPont;
	private double mNorth = -90, mSouth = 90, mWest = 180, mEast = -180;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.offlinemap_layout);

		mContentId = getIntent().getIntExtra(ContentViewActivity.CONTENTID, 0);
		mMap = (ImageView) findViewById(R.id.offlineMapImageView);
		mPont = findViewById(R.id.pont);

		String path = FileDAO.getInstance(this).getPathByContentId(mContentId);
		if (path != null) {
			mMap.setImageBitmap(BitmapFactory.decodeFile(path.replace("file://", "")));
		}

		ArrayList<Integer> ids = new ArrayList<Integer>();
		ids.add(mContentId);
		for (GpsCoordinates c : GpsCoordinatesDAO.getInstance(this).selectByContentIds(ids, ApplicationContext.getContentLang())) {
			mNorth = Math.max(mNorth, c.getGpsLat());
			mSouth = Math.min(mSouth, c.getGpsLat());
			mWest = Math.min(mWest, c.getGpsLng());
			mEast = Math.max(mEast, c.getGpsLng());
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.offlinemap, menu);
		// The position can be marked only when the corners span an area.
		menu.findItem(R.id.showMyLocation).setVisible(mNorth > mSouth && mEast > mWest);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.showMyLocation) {
			new MyLocation(this, new Runnable() {
				@Override
				public void run() {
					showMyLocation(MyLocation.myLocation);
				}
			});
		} else if (item.getItemId() == R.id.mapmode) {
			if (Conn.isOnline() != 0) {
				ArrayList<Integer> ids = new ArrayList<Integer>();
				ids.add(mContentId);
				Intent intent = new Intent(this, MyLeafletMapActivity.class);
				intent.putExtra("ids", ids);
				intent.putExtra("proj", ApplicationContext.getDefaultProject());
				intent.putExtra("lang", ApplicationContext.getContentLang());
				intent.putExtra("map_type", MyLeafletMapActivity.MapType.CONTENTPAGE);
				startActivity(intent);
			} else {
				Toast.makeText(this, R.string.msg_wifi_need, Toast.LENGTH_LONG).show();
			}
		}
		return true;
	}

	// Centres the marker on the location's pixel of the displayed picture (the image view keeps
	// the picture's aspect, so its size is the picture's).
	private void showMyLocation(Location loc) {
		int x = (int) ((loc.getLongitude() - mWest) / (mEast - mWest) * mMap.getWidth());
		int y = (int) ((mNorth - loc.getLatitude()) / (mNorth - mSouth) * mMap.getHeight());
		mPont.setLayoutParams(new AbsoluteLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				mMap.getLeft() + x - mPont.getWidth() / 2, mMap.getTop() + y - mPont.getHeight() / 2));
		mPont.setVisibility(View.VISIBLE);
	}
}
