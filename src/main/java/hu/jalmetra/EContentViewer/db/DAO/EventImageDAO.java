/*
 * Stores images that belong to events in the eventImage SQLite table and maps rows to EventImage
 * beans. Images are read per event through selectImagesOfEvent. A row is identified by its eventId
 * and url pair, and selectById always returns null. The read closes its cursor in finally, and
 * every database method prints exceptions instead of rethrowing them.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.EventImage;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;

public class EventImageDAO extends DAOBase<EventImage> {

	/**
	 * The (eventId, url) primary key allows each url only once per event; description has no
	 * declared type, which SQLite accepts.
	 */
	public static final String CREATE_EVENT_IMAGE_TABLE = "CREATE TABLE IF NOT EXISTS eventImage (eventId text," 
		+ "url text," + "path text," + "name text," 
		+ "description," + "PRIMARY KEY(eventId, url))";
	/**
	 * Adds the path column to an eventImage table that lacks it; on a table made by
	 * CREATE_EVENT_IMAGE_TABLE the column already exists, and SQLite rejects the statement.
	 */
	public static final String ADD_PATH_COLUMN = "ALTER TABLE eventImage ADD path text";
	public static final String DELETE_ALL = "DELETE FROM eventImage";
	private static EventImageDAO instance = null;

	public EventImageDAO(Context ctx) {
		super(ctx);
		mTableName = "eventImage";
	}

	public static EventImageDAO getInstance(Context ctx) {
		if (instance == null) {
			instance = new EventImageDAO(ctx);
		}

		return instance;
	}

	@Override
	public ContentValues getContentValues(EventImage item) {
		// All five columns are written, with keys matching the names in CREATE_EVENT_IMAGE_TABLE.
		ContentValues cv = new ContentValues();
		cv.put("eventId", item.getEventId());
		cv.put("url", item.getUrl());
		cv.put("path", item.getPath());
		cv.put("name", item.getName());
		cv.put("description", item.getDescription());

		return cv;
	}

	@Override
	public EventImage initWithContentValues(ContentValues values) {
		EventImage image = new EventImage();
		image.setEventId(values.getAsString("eventId"));
		image.setUrl(values.getAsString("url"));
		image.setPath(values.getAsString("path"));
		image.setName(values.getAsString("name"));
		image.setDescription(values.getAsString("description"));
		
		return image;
	}

	@Override
	public EventImage selectById(int id) {
		return null;
	}
	
	public ArrayList<EventImage> selectImagesOfEvent(int eventId) {
		ArrayList<EventImage> images = null;
		Cursor mCursor = null;
		// The int is appended directly, so 12 gives WHERE eventId = 12; because the column has
		// text affinity, SQLite compares the literal as '12', and stored "12" matches.
		String sql = "SELECT * FROM " + mTableName + " WHERE eventId = " + eventId;

		try {
			mCursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(sql, null);
			if (mCursor != null && mCursor.getCount() > 0) {
				// The list is created only when rows exist, so the method returns null rather than
				// an empty list for an event with no images or when the query fails.
				images = new ArrayList<EventImage>();
				
				while (mCursor.moveToNext()) {
					EventImage image = new EventImage();
					image.setEventId(mCursor.getString(mCursor.getColumnIndex("eventId")));
					image.setUrl(mCursor.getString(mCursor.getColumnIndex("url")));
					image.setPath(mCursor.getString(mCursor.getColumnIndex("path")));
					image.setName(mCursor.getString(mCursor.getColumnIndex("name")));
					image.setDescription(mCursor.getString(mCursor.getColumnIndex("description")));
					
					images.add(image);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		
		return images;
	}
		
	public void insertAll(ArrayList<EventImage> images) {
		DatabaseHandler dbHandler;
		try {
			dbHandler = DatabaseHandler.getInstance(getContext()).open();		
			// Images are inserted one at a time; an exception ends the loop, and those already
			// inserted stay stored.
			for (EventImage image : images) {
				dbHandler.getDb().insert(mTableName, null, getContentValues(image));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void clear() {
		DatabaseHandler dbHandler;
		try {
			dbHandler = DatabaseHandler.getInstance(ApplicationContext.getAppContext()).open();
			// This removes the image rows of every event, not of a single one.
			dbHandler.execSQL(DELETE_ALL);
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
