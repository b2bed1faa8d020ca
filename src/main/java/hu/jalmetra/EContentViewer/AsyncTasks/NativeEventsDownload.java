package hu.jalmetra.EContentViewer.AsyncTasks;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import hu.jalmetra.EContentViewer.Bean.EventCategory;
import hu.jalmetra.EContentViewer.Bean.EventCity;
import hu.jalmetra.EContentViewer.Bean.NativeEvent;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.EventCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventCityDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventInstanceDAO;
import hu.jalmetra.EContentViewer.db.DAO.NativeEventDAO;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;

/**
 * Downloads every active event, the event categories and the cities, and replaces the events
 * tables with them. The stored events are kept when any of the three downloads fails. Progress
 * goes out as "receiver" broadcasts (Conn.send*); at the end a close broadcast is sent and
 * onFinish runs on the UI thread, whether the download succeeded or not.
 */
public abstract class NativeEventsDownload extends AsyncTask<Void, Void, Boolean> {

	static final String TAG = NativeEventsDownload.class.getName();

	private Context mCtx;
	private String mUrl;
	private String mAppId;
	private String mApiToken;

	/**
	 * The app id and token go to the events API as its group_id and api_key. Only the
	 * application context of ctx is kept.
	 */
	public NativeEventsDownload(Activity ctx, String url, String appId, String apiToken) {
		mCtx = ctx.getApplicationContext();
		mUrl = url;
		mAppId = appId;
		mApiToken = apiToken;
	}

	public abstract void onFinish();

	@Override
	protected Boolean doInBackground(Void... params) {
		ArrayList<NativeEvent> events = Conn.getAllEvents(mUrl, mAppId, mApiToken);
		if (events == null) {
			return false;
		}
		ArrayList<EventCategory> categories = Conn.getEventCategories();
		ArrayList<EventCity> cities = Conn.getCities();
		if (categories == null || cities == null) {
			return false;
		}
		try {
			DatabaseHandler db = DatabaseHandler.getInstance(mCtx).open();
			db.createEventsTablesIfNeeded();
			db.clearEventTables();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		EventDAO.getInstance(mCtx).clearIndices();
		EventInstanceDAO.getInstance(mCtx).clearIndices();
		NativeEventDAO.getInstance(mCtx).insertAll(events);
		EventDAO.getInstance(mCtx).addIndices();
		EventInstanceDAO.getInstance(mCtx).addIndices();
		EventCategoryDAO.getInstance(mCtx).insertAll(categories);
		EventCityDAO.getInstance(mCtx).insertAll(cities);
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		Log.d(TAG, "events downloaded: " + result);
		Conn.sendClose();
		onFinish();
	}
}
