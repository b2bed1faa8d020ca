/*
 * Maps WalkItem beans to and from the walk_item table and answers two filtered reads: the items of
 * one content, project and language sorted by weight, and the distinct GPS category ids used by
 * one content and language. Reads turn each cursor row into ContentValues through
 * Toolkit.convertToContentValues and then into a bean through initWithContentValues, so the column
 * names there must match getContentValues. Each query opens the shared DatabaseHandler, binds its
 * parameters as strings, logs the SQL, and closes both the cursor and the handler in finally. On
 * failure the list built so far is returned, so the result is never null.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import hu.jalmetra.EContentViewer.Util.ContentValuesHelper;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.WalkItem;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;

public class WalkItemDAO extends DAOBase<WalkItem> {
	public final static String TAG = "WalkItemDAO";
	private static WalkItemDAO instance = null;

	public static WalkItemDAO getInstance(Context context) {
		if (instance == null) {
			// Keeps the application context, so the singleton does not hold on to an Activity the
			// caller may have passed.
			instance = new WalkItemDAO(context.getApplicationContext());
		}
		return instance;
	}

	public WalkItemDAO(Context context) {
		super(context);
		mTableName = "walk_item";
	}

	@Override
	public ContentValues getContentValues(WalkItem walkItem) {
		ContentValues values = new ContentValues();
		values.put("walk_item_id", walkItem.getWalk_item_id());
		values.put("lang", walkItem.getLang());
		values.put("project_id", walkItem.getProject_id());
		values.put("content_id", walkItem.getContent_id());
		values.put("gps_category_id", walkItem.getGps_category_id());
		values.put("title", walkItem.getTitle());
		values.put("description", walkItem.getDescription());
		values.put("url", walkItem.getUrl());
		values.put("gps_lat", walkItem.getGps_lat());
		values.put("gps_lng", walkItem.getGps_lng());
		values.put("weight", walkItem.getWeight());
		return values;
	}

	@Override
	public WalkItem initWithContentValues(ContentValues contentValues) {
		WalkItem item = new WalkItem();
		// Each read pairs a key written by getContentValues with a per-type fallback: 0 for
		// integers, "" for strings and 0.0 for coordinates.
		item.setWalk_item_id(ContentValuesHelper.getAsInteger(contentValues, "walk_item_id", 0));
		item.setLang(ContentValuesHelper.getAsString(contentValues, "lang", ""));
		item.setProject_id(ContentValuesHelper.getAsInteger(contentValues, "project_id", 0));
		item.setContent_id(ContentValuesHelper.getAsInteger(contentValues, "content_id", 0));
		item.setGps_category_id(ContentValuesHelper.getAsInteger(contentValues, "gps_category_id", 0));
		item.setTitle(ContentValuesHelper.getAsString(contentValues, "title", ""));
		item.setDescription(ContentValuesHelper.getAsString(contentValues, "description", ""));
		item.setUrl(ContentValuesHelper.getAsString(contentValues, "url", ""));
		item.setGps_lat(ContentValuesHelper.getAsDouble(contentValues, "gps_lat", 0.0));
		item.setGps_lng(ContentValuesHelper.getAsDouble(contentValues, "gps_lng", 0.0));
		item.setWeight(ContentValuesHelper.getAsInteger(contentValues, "weight", 0));
		return item;
	}

	@Override
	public WalkItem selectById(int id) {
		return null;
	}

	public ArrayList<WalkItem> selectByContentId(int contentId, int projectId, String lang) {
		// Parameters are added in the same order as the three ? placeholders below (content_id,
		// project_id, lang); reordering either one breaks the binding.
		ArrayList<String> params = new ArrayList<String>();
		params.add(Integer.toString(contentId));
		params.add(Integer.toString(projectId));
		params.add(lang);

		ArrayList<WalkItem> list = new ArrayList<WalkItem>();
		// ORDER BY weight sorts ascending, so rows with weights 3, 1 and 2 come back in the order
		// 1, 2, 3.
		String query = "SELECT * FROM walk_item WHERE content_id=? AND project_id=? AND lang=? ORDER BY weight";
		Log.d(TAG, Toolkit.getSqlForLogging(query, params));
		Cursor mCursor = null;
		DatabaseHandler dbHandler = null;
		try {
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			mCursor = dbHandler.rawQuery(query, params.toArray(new String[params.size()]));
			// This early return still runs the finally block, so the cursor and the handler are
			// closed on the empty path too.
			if (mCursor == null || mCursor.getCount() == 0) {
				return list;
			}
			mCursor.moveToFirst();
			while (!mCursor.isAfterLast()) {
				// Each row is converted in full before the cursor moves on. An exception here
				// leaves the rows read so far in the returned list.
				list.add(initWithContentValues(Toolkit.convertToContentValues(mCursor)));
				mCursor.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
			if (dbHandler != null) {
				// The handler is closed after every query; the next call reopens it through
				// getInstance(...).open().
				dbHandler.close();
			}
		}
		return list;
	}
	
	/**
	 * Filters on content and language only, not on project. DISTINCT returns each category id
	 * once, in no guaranteed order.
	 */
	public ArrayList<Integer> selectGpsCategoryIds(int contentId, String lang) {
		ArrayList<String> params = new ArrayList<String>();
		params.add(Integer.toString(contentId));
		params.add(lang);

		ArrayList<Integer> list = new ArrayList<Integer>();
		String query = "SELECT DISTINCT gps_category_id FROM walk_item where content_id=? AND lang=?;";
		Log.d(TAG, Toolkit.getSqlForLogging(query, params));
		Cursor mCursor = null;
		DatabaseHandler dbHandler = null;
		try {
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			mCursor = dbHandler.rawQuery(query, params.toArray(new String[params.size()]));
			if (mCursor == null || mCursor.getCount() == 0) {
				return list;
			}
			mCursor.moveToFirst();
			while (!mCursor.isAfterLast()) {
				// Column 0 is gps_category_id, the only column the query selects.
				list.add(mCursor.getInt(0));
				mCursor.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
			if (dbHandler != null) {
				dbHandler.close();
			}
		}
		return list;
	}
	

}
