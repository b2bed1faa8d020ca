/*
 * Maps rows of the SQLite table gps_coordinates to GpsCoordinates beans and back, and runs the
 * app's location queries: by content id, category, project, parent content and a bounding box
 * around a Location. Every query opens the shared DatabaseHandler, runs rawQuery, walks the Cursor
 * from its first row to its last and closes it in a finally block. A failure is therefore logged
 * and turned into an empty list, null, a blank bean, false or 0 instead of an exception. Most
 * readers turn each row into ContentValues through Toolkit.convertToContentValues and then into a
 * bean with initWithContentValues, while selectAll reads columns directly with
 * cursorToGpsCoordinates. getInstance hands out one shared instance.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.util.Log;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Util.ContentValuesHelper;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.GpsCoordinates;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;

public class GpsCoordinatesDAO extends DAOBase<GpsCoordinates> {

	public final static String TAG = "GpsCoordinatesDAO";

	/**
	 * Lazily created shared instance returned by getInstance; it stays null until the first call.
	 */
	private static GpsCoordinatesDAO instance = null;

	public GpsCoordinatesDAO(Context ctx) {
		super(ctx);
		// Base-class table name used by most queries below; several SQL strings spell out
		// gps_coordinates directly, so renaming the table means editing both places.
		mTableName = "gps_coordinates";
	}

	public static GpsCoordinatesDAO getInstance(Context ctx) {
		if (instance == null) {
			// Built from the application context, so the cached instance does not keep the
			// caller's Activity or other short-lived context alive. Later calls ignore their ctx
			// argument and return this same object.
			instance = new GpsCoordinatesDAO(ctx.getApplicationContext());
		}
		return instance;
	}

	@Override
	public Boolean checkIfExist(int id) {
		return false;
	}

	@Override
	public Boolean delete(int id) {

		// This string is only logged; the delete below binds the id as an argument instead.
		String sql = "DELETE FROM gps_coordinates WHERE gps_coordinate_id="
				+ id;
		Log.d(TAG, sql);

		try {
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
			// The count of deleted rows is ignored, so true means only that no exception was
			// thrown, including when no row had this id; false comes only from the catch.
			dbHandler.getDb().delete(
					mTableName,
					"gps_coordinate_id=?", new String[] { Integer.toString(id) });
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
			return false;
		}

		return true;
	}

	@Override
	public ContentValues getContentValues(GpsCoordinates item) {
		// Column names here must match those read back in initWithContentValues and
		// cursorToGpsCoordinates; every field is written, including the key gps_coordinate_id.
		ContentValues values = new ContentValues();
		values.put("gps_coordinate_id", item.getGpsCoordinateId());
		values.put("content_id", item.getContentId());
		values.put("gps_lat", item.getGpsLat());
		values.put("gps_lng", item.getGpsLng());
		values.put("gps_category_id", item.getGpsCategoryId());
		values.put("project_id", item.getProjectId());
		values.put("lang", item.getLang());
		values.put("title", item.getTitle());
		values.put("description", item.getDescription());
		values.put("type", item.getType());
		values.put("info_bubble", item.getInfoBubble());
		return values;
	}

	@Override
	public GpsCoordinates initWithContentValues(ContentValues values) {
		// Inverse of getContentValues; each read passes 0 or an empty string as the fallback, so a
		// map lacking some keys still yields a bean with defaults in those fields.
		GpsCoordinates item = new GpsCoordinates();
		item.setGpsCoordinateId(ContentValuesHelper.getAsInteger(values,
				"gps_coordinate_id", 0));
		item.setContentId(ContentValuesHelper.getAsInteger(values,
				"content_id", 0));
		item.setGpsLng(ContentValuesHelper.getAsDouble(values, "gps_lng", 0));
		item.setGpsLat(ContentValuesHelper.getAsDouble(values, "gps_lat", 0));
		item.setGpsCategoryId(ContentValuesHelper.getAsInteger(values,
				"gps_category_id", 0));
		item.setProjectId(ContentValuesHelper.getAsInteger(values,
				"project_id", 0));
		item.setLang(ContentValuesHelper.getAsString(values, "lang", ""));
		item.setTitle(ContentValuesHelper.getAsString(values, "title", ""));
		item.setDescription(ContentValuesHelper.getAsString(values,
				"description", ""));
		item.setType(ContentValuesHelper.getAsInteger(values, "type", 0));
		item.setInfoBubble(ContentValuesHelper.getAsInteger(values,
				"info_bubble", 0));
		return item;
	}

	public GpsCoordinates cursorToGpsCoordinates(Cursor cursor) {
		// Reads each column straight from the current row instead of going through ContentValues.
		// The cursor must already sit on a row, and getColumnIndex gives -1 for a column the query
		// did not select, which makes the getter fail.
		GpsCoordinates gpsCoordinates = new GpsCoordinates();

		gpsCoordinates.setGpsCoordinateId(cursor.getInt(cursor.getColumnIndex("gps_coordinate_id")));
		gpsCoordinates.setLang(cursor.getString(cursor.getColumnIndex("lang")));
		gpsCoordinates.setProjectId(cursor.getInt(cursor.getColumnIndex("project_id")));
	    gpsCoordinates.setContentId(cursor.getInt(cursor.getColumnIndex("content_id")));
	    gpsCoordinates.setGpsCategoryId(cursor.getInt(cursor.getColumnIndex("gps_category_id")));
	    gpsCoordinates.setInfoBubble(cursor.getInt(cursor.getColumnIndex("info_bubble")));
	    gpsCoordinates.setType(cursor.getInt(cursor.getColumnIndex("type")));
	    gpsCoordinates.setTitle(cursor.getString(cursor.getColumnIndex("title")));
	    gpsCoordinates.setDescription(cursor.getString(cursor.getColumnIndex("description")));
	    gpsCoordinates.setGpsLat(cursor.getDouble(cursor.getColumnIndex("gps_lat")));
	    gpsCoordinates.setGpsLng(cursor.getDouble(cursor.getColumnIndex("gps_lng")));
		
		
		return gpsCoordinates;
	}

	public ArrayList<GpsCoordinates> selectByContentIds(
			ArrayList<Integer> contentIds, String lang) {
		// Start time for the duration logged at the end of the method.
		Long ms = System.currentTimeMillis();
		ArrayList<String> args = new ArrayList<String>();

		// An empty list gets the placeholder -1 so the IN clause still has one "?" and the
		// trailing-comma trim below has a character to cut. The placeholder is taken out again
		// once the arguments are built, so the caller's list must be modifiable, because it is
		// changed while the method runs.
		if (contentIds.size() == 0)
			contentIds.add(-1);

		for (int id : contentIds) {
			args.add(Integer.toString(id));
		}
		args.add(lang);

		// Placeholder count must equal the number of id arguments: with ids [5, 7] this gives
		// "?,?," trimmed to "?,?", and args become ["5", "7", lang], the language binding the
		// final "?".
		String strCid = Toolkit.repeatString("?,", contentIds.size());
		strCid = strCid.substring(0, strCid.length() - 1);

		// The Integer cast selects remove(Object), which drops the first element equal to -1,
		// rather than remove(int), which would treat -1 as an index and throw; a -1 the caller
		// passed in is dropped the same way.
		contentIds.remove((Integer) (-1));

		ArrayList<GpsCoordinates> res = new ArrayList<GpsCoordinates>();
		String sql = "SELECT * FROM "
				+ mTableName
				+ " WHERE content_id IN (%s) AND lang=?";
		// Only the placeholder list is formatted into the SQL; ids and language go in as bound
		// arguments.
		sql = String.format(sql, strCid);
		Log.d(TAG, Toolkit.getSqlForLogging(sql, args));
		Cursor mCursor = null;
		try {
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
			mCursor = dbHandler.rawQuery(sql,
					args.toArray(new String[args.size()]));
			// getCount() is checked before moveToFirst, so an empty result skips the loop and
			// returns the empty list.
			if (mCursor != null && mCursor.getCount() != 0) {
				mCursor.moveToFirst();
				while (!mCursor.isAfterLast()) {
					res.add(initWithContentValues(Toolkit
							.convertToContentValues(mCursor)));
					mCursor.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		ms = System.currentTimeMillis() - ms;
		Log.d(TAG, "ms: " + ms);

		if (res != null)
			Log.d(TAG, "result size: " + res.size());

		return res;
	}
	
	/**
	 * Get GpsCoordinates items that has content_to_category
	 * relationship with the given contentIds and the given categories
	 */
	public ArrayList<GpsCoordinates> selectByContentIdsAndCategories(
			ArrayList<Integer> contentIds, 
			String lang, 
			ArrayList<Integer> categories) {
		
		// Ids and categories are joined with ", " and written into the SQL text, so [3, 8] becomes
		// "3, 8"; only lang is bound. Both lists must be non-empty: get(0) on an empty list throws
		// before the try block, and the exception reaches the caller.
		String sContentIds = Integer.toString(contentIds.get(0));
		for (int i = 1; i < contentIds.size(); i++) {
			sContentIds += ", " + String.valueOf(contentIds.get(i));
		}
		
		String sCategories = Integer.toString(categories.get(0));
		for (int i = 1; i < categories.size(); i++) {
			sCategories += ", " + String.valueOf(categories.get(i));
		}
		
		
		// The join yields one row per matching content_to_category link, so a content listed under
		// two of the given categories would appear twice; DISTINCT over the gps columns collapses
		// such repeats.
		String sql = 
		"SELECT DISTINCT "+mTableName+".* FROM "+mTableName 
		+" INNER JOIN content_to_category " + 
		"ON "+mTableName+".content_id = content_to_category.content AND "+mTableName+".lang = ? "+
		"AND "+mTableName+".content_id IN ("+sContentIds+") " +
		"AND content_to_category.category IN ("+sCategories+") ";
		
		ArrayList<GpsCoordinates> res = new ArrayList<GpsCoordinates>();
		Log.d(TAG, sql);
		Cursor mCursor = null;
		try {
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
			mCursor = dbHandler.rawQuery(sql, new String[] { lang });
			if (mCursor != null && mCursor.getCount() != 0) {
				mCursor.moveToFirst();
				while (!mCursor.isAfterLast()) {
					res.add(initWithContentValues(Toolkit
							.convertToContentValues(mCursor)));
					mCursor.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		return res;
	}
	
	
	/**
	 * Get GpsCoordinates items that has content_to_category
	 * relationship with the given contentIds and the given categories,
	 * limited to the area around the given location
	 */
	public ArrayList<GpsCoordinates> selectByContentIdsAndCategories2(
			ArrayList<Integer> contentIds, 
			String lang, 
			ArrayList<Integer> categories,
			Location loc) {
		
		// Same list joining as selectByContentIdsAndCategories, so empty lists throw here too.
		String sContentIds = Integer.toString(contentIds.get(0));
		for (int i = 1; i < contentIds.size(); i++) {
			sContentIds += ", " + String.valueOf(contentIds.get(i));
		}
		
		String sCategories = Integer.toString(categories.get(0));
		for (int i = 1; i < categories.size(); i++) {
			sCategories += ", " + String.valueOf(categories.get(i));
		}
		
		// Set coordinates bounds
		double degOffset = 0.09d; 
		
		// Square box of plus or minus 0.09 degrees around loc: at latitude 47.50 the range is
		// 47.41 to 47.59, about 10 km each way since a degree of latitude is roughly 111 km, while
		// the same longitude offset covers less ground away from the equator. Points in the box
		// corners lie farther away than points on its edges.
		double latMin = loc.getLatitude() - degOffset;
		double latMax = loc.getLatitude() + degOffset;
		double lngMin = loc.getLongitude() - degOffset;
		double lngMax = loc.getLongitude() + degOffset;
		
		// The bounds are concatenated as Java double strings, and SQL BETWEEN includes both ends
		// of each range.
		String sql = 
				"SELECT DISTINCT "+mTableName+".* FROM "+mTableName 
				+" INNER JOIN content_to_category " + 
				"ON "+mTableName+".content_id = content_to_category.content AND "+mTableName+".lang = ? "+
				"AND "+mTableName+".content_id IN ("+sContentIds+") " +
				"AND content_to_category.category IN ("+sCategories+") "+
		        "AND "+mTableName+".gps_lat BETWEEN "+latMin+" AND "+latMax+" "+
		        "AND "+mTableName+".gps_lng BETWEEN "+lngMin+" AND "+lngMax;
		
		ArrayList<GpsCoordinates> res = new ArrayList<GpsCoordinates>();
		Log.d(TAG, sql);
		Cursor mCursor = null;
		try {
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
			mCursor = dbHandler.rawQuery(sql, new String[] { lang });
			if (mCursor != null && mCursor.getCount() != 0) {
				mCursor.moveToFirst();
				while (!mCursor.isAfterLast()) {
					res.add(initWithContentValues(Toolkit
							.convertToContentValues(mCursor)));
					mCursor.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		return res;
	}

	/**
	 * Matches the content id in any language; with no ORDER BY, which language's row comes first
	 * is up to SQLite. Returns null when nothing matches or the query fails.
	 */
	public GpsCoordinates selectFirstByContentId(int contentId) {
		ArrayList<String> args = new ArrayList<String>();
		args.add(Integer.toString(contentId));

		GpsCoordinates res = null;
		String sql = "SELECT * FROM " + mTableName
				+ " WHERE content_id=?";
		Log.d(TAG, Toolkit.getSqlForLogging(sql, args));
		Cursor mCursor = null;

		try {
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
			mCursor = dbHandler.rawQuery(sql,
					args.toArray(new String[args.size()]));
			// Only the first row is turned into a bean, even when several match.
			if (mCursor != null && mCursor.getCount() != 0) {
				mCursor.moveToFirst();
				res = initWithContentValues(Toolkit
						.convertToContentValues(mCursor));
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		return res;
	}

	/**
	 * Returns null when no row has this content id in lang; with several matches only the first is
	 * used.
	 */
	public GpsCoordinates selectByContentId(int contentId, String lang) {
		ArrayList<String> args = new ArrayList<String>();
		args.add(Integer.toString(contentId));
		args.add(lang);

		GpsCoordinates res = null;
		String sql = "SELECT * FROM " + mTableName
				+ " WHERE content_id=? AND lang=?";
		Log.d(TAG, Toolkit.getSqlForLogging(sql, args));
		Cursor mCursor = null;

		try {
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
			mCursor = dbHandler.rawQuery(sql,
					args.toArray(new String[args.size()]));
			if (mCursor != null && mCursor.getCount() != 0) {
				mCursor.moveToFirst();
				res = initWithContentValues(Toolkit
						.convertToContentValues(mCursor));
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		return res;
	}

	/**
	 * Looks up one point by id, trying the app's current content language first and the project's
	 * default language after that. For the fallback it reads any row with the id (LIMIT 1) only to
	 * learn its project id, asks ProjectDAO for that project's default_lang and repeats the
	 * id-and-language query. The bean starts out blank, so a non-null empty GpsCoordinates comes
	 * back when nothing is found. Any exception, including one from the project lookup, is logged
	 * and the bean assigned so far is returned.
	 */
	@Override
	public GpsCoordinates selectById(int id) {
		ArrayList<String> args = new ArrayList<String>();
		args.add(Integer.toString(id));
		args.add(ApplicationContext.getContentLang());

		GpsCoordinates res = new GpsCoordinates();
		String sql = "SELECT * FROM gps_coordinates WHERE gps_coordinate_id=? AND lang=?";
		Log.d("SQL", sql);
		Cursor mCursor = null;
		try {
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
			mCursor = dbHandler.rawQuery(sql,
					args.toArray(new String[args.size()]));
			if (mCursor != null && mCursor.getCount() != 0) {
				// do nothing
			} else {
				args.set(1, ApplicationContext.getContentLang());
				if (mCursor != null) {
					mCursor.close();
				}
				mCursor = dbHandler.rawQuery(sql, args.toArray(new String[args.size()]));
			}

			if (mCursor != null && mCursor.getCount() != 0) {
				// do nothing
			} else {
				// fall back to the project's default language
				sql = "SELECT * FROM gps_coordinates WHERE gps_coordinate_id=? LIMIT 1";
				// Dropping the language argument leaves only the id, matching the single "?" of
				// the LIMIT 1 query.
				args.remove(1);

				if (mCursor != null) {
					mCursor.close();
				}

				mCursor = dbHandler.rawQuery(sql,
						args.toArray(new String[args.size()]));

				if (mCursor != null && mCursor.getCount() != 0) {
					mCursor.moveToFirst();
					res = initWithContentValues(Toolkit.convertToContentValues(mCursor));
				}
				
				// Appending the default language rebuilds the two-argument list for the
				// id-and-language query that follows.
				args.add(ProjectDAO.getInstance(mCtx).selectByIdNoLang(res.getProjectId()).getDefault_lang());
				
				if (mCursor != null) {
					mCursor.close();
				}
				
				sql = "SELECT * FROM gps_coordinates WHERE gps_coordinate_id=? AND lang=?";
				mCursor = dbHandler.rawQuery(sql, args.toArray(new String[args.size()]));
			}

			// The last query run decides the result here; in the fallback path, an empty
			// default-language result keeps the bean read from the LIMIT 1 row.
			if (mCursor != null && mCursor.getCount() != 0) {
				mCursor.moveToFirst();
				res = initWithContentValues(Toolkit
						.convertToContentValues(mCursor));
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		return res;
	}

	/**
	 * Exact lookup by the pair of id and language with no fallback; a blank bean, not null, comes
	 * back when nothing matches.
	 */
	public GpsCoordinates selectByPriKey(int id, String lang) {
		ArrayList<String> args = new ArrayList<String>();
		args.add(Integer.toString(id));
		args.add(lang);

		GpsCoordinates res = new GpsCoordinates();
		String sql = "SELECT * FROM gps_coordinates WHERE gps_coordinate_id=? AND lang=?";
		Log.d("SQL", sql);
		Cursor mCursor = null;
		try {
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
			mCursor = dbHandler.rawQuery(sql,
					args.toArray(new String[args.size()]));
			if (mCursor != null && mCursor.getCount() != 0) {
				mCursor.moveToFirst();
				res = initWithContentValues(Toolkit
						.convertToContentValues(mCursor));
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		return res;
	}

	/**
	 * GROUP BY gps_lat, gps_lng returns one row per distinct coordinate pair, so two items at the
	 * same spot appear once, and SQLite fills the other columns from one row of each group without
	 * defining which.
	 */
	public ArrayList<GpsCoordinates> selectByProjectId(int projectId,
			String lang) {
		ArrayList<String> args = new ArrayList<String>();
		args.add(Integer.toString(projectId));
		args.add(lang);
		ArrayList<GpsCoordinates> res = new ArrayList<GpsCoordinates>();

		// coordBottomRight items are skipped by title below
		String sql = "SELECT DISTINCT * FROM "
				+ mTableName
				+ " WHERE project_id=? AND lang=?" 
				+ " GROUP BY gps_lat, gps_lng";
		
		Log.d(TAG, Toolkit.getSqlForLogging(sql, args));
		Cursor mCursor = null;
		try {
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
			mCursor = dbHandler.rawQuery(sql,
					args.toArray(new String[args.size()]));
			if (mCursor != null && mCursor.getCount() != 0) {
				mCursor.moveToFirst();
				while (!mCursor.isAfterLast()) {
					GpsCoordinates gps = initWithContentValues(Toolkit
							.convertToContentValues(mCursor));
					
					// The comparison ignores case, so "CoordBottomRight" is skipped too; an empty
					// title never matches.
					if (gps.getTitle().equalsIgnoreCase("coordBottomRight")) {
						// skip
					} else {
						res.add(gps);
					}
					
					mCursor.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		return res;
	}
	
	/**
	 * Counts rows instead of loading them, building placeholders the same way as
	 * selectByContentIds. An exception returns 0, the same value as an empty result, so callers
	 * cannot tell the two apart.
	 */
	public int selectCountByContentIDs(ArrayList<Integer> contentIds, String lang) {
		
		ArrayList<String> args = new ArrayList<String>();

		if (contentIds.size() == 0)
			contentIds.add(-1);
		
		int result = 0;

		for (int id : contentIds) {
			args.add(Integer.toString(id));
		}
		args.add(lang);

		String strCid = Toolkit.repeatString("?,", contentIds.size());
		strCid = strCid.substring(0, strCid.length() - 1);

		contentIds.remove((Integer) (-1));

		String sql = "SELECT COUNT(*) AS counter FROM " + mTableName
				+ " WHERE content_id IN (%s) AND lang=?";

		sql = String.format(sql, strCid);
		Log.d(TAG, sql + " lang: " + lang);
		Cursor mCursor = null;
		try {
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
			mCursor = dbHandler.rawQuery(sql,
					args.toArray(new String[args.size()]));
			if (mCursor != null && mCursor.getCount() != 0) {
				mCursor.moveToFirst();
				// The count is read under the alias counter given in the SELECT.
				result = Toolkit.convertToContentValues(mCursor).getAsInteger(
						"counter");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return 0;
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		return result;
	}

	/**
	 * Same -1 placeholder handling as selectByContentIds; an empty list must accept add, which
	 * runs outside the try block. Results are grouped by coordinates as in selectByProjectId.
	 */
	public List<GpsCoordinates> selectByCategoryIds(
			List<Integer> categoryIds, String lang) {

		ArrayList<String> args = new ArrayList<String>();

		if (categoryIds.size() == 0) {
			categoryIds.add(-1);
		}

		for (int id : categoryIds) {
			args.add(Integer.toString(id));
		}
		args.add(lang);

		String strCid = Toolkit.repeatString("?,", categoryIds.size());
		strCid = strCid.substring(0, strCid.length() - 1);

		categoryIds.remove((Integer) (-1));

		ArrayList<GpsCoordinates> res = new ArrayList<GpsCoordinates>();
		String sql = "SELECT * FROM "
				+ mTableName
				+ " WHERE gps_category_id IN (%s) AND lang=?"
				+ " GROUP BY gps_lat, gps_lng";
		sql = String.format(sql, strCid);
		Log.d(TAG, Toolkit.getSqlForLogging(sql, args));
		Cursor mCursor = null;
		try {
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
			mCursor = dbHandler.rawQuery(sql,
					args.toArray(new String[args.size()]));
			if (mCursor != null && mCursor.getCount() != 0) {
				mCursor.moveToFirst();
				while (!mCursor.isAfterLast()) {
					res.add(initWithContentValues(Toolkit
							.convertToContentValues(mCursor)));
					mCursor.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		return res;
	}

	/**
	 * Answers whether any child of parent_id, through content_to_content, has a gps row in lang;
	 * the parent's own coordinates are not checked. Any failure ends in the catch and gives false.
	 */
	public Boolean checkListItemsHasGps(int parent_id, String lang) {
		ArrayList<String> args = new ArrayList<String>();
		args.add(Integer.toString(parent_id));
		args.add(lang);

		String sql = "SELECT * FROM gps_coordinates " + "INNER JOIN "
				+ "content_to_content ON " + "content_to_content.child_id="
				+ "gps_coordinates.content_id "
				+ "WHERE content_to_content.parent_id=? "
				+ "AND gps_coordinates.lang=?";
		Log.d("SQL", sql + " - " + parent_id + " " + lang);

		Cursor mCursor = null;
		try {
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
			mCursor = dbHandler.rawQuery(sql,
					args.toArray(new String[args.size()]));

			// A single matching row is enough to return true.
			if (mCursor.getCount() > 0) {
				mCursor.close();
				return true;
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		return false;
	}

	/**
	 * Unlike checkListItemsHasGps, the join also requires the link row's lang to equal the gps
	 * row's lang, and a child with several points contributes all of them. It calls
	 * dbHandler.close() in finally, which the other methods here do not.
	 */
	public
 ArrayList<GpsCoordinates> selectByParent(int parent_id,
			String lang) {
		ArrayList<GpsCoordinates> result = new ArrayList<GpsCoordinates>();
		ArrayList<String> args = new ArrayList<String>();
		args.add(Integer.toString(parent_id));
		args.add(lang);

		String sql = "SELECT * FROM gps_coordinates " + "INNER JOIN "
				+ "content_to_content ON content_to_content.child_id="
				+ "gps_coordinates.content_id AND gps_coordinates.lang=content_to_content.lang "
				+ "WHERE content_to_content.parent_id=? "
				+ "AND gps_coordinates.lang=?";
		Log.d("SQL", sql + " - " + parent_id + " " + lang);

		Cursor mCursor = null;
		DatabaseHandler dbHandler = null;
		try {
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			mCursor = dbHandler.rawQuery(sql,
					args.toArray(new String[args.size()]));

			if (mCursor != null && mCursor.getCount() != 0) {
				mCursor.moveToFirst();
				while (!mCursor.isAfterLast()) {
					result.add(initWithContentValues(Toolkit
							.convertToContentValues(mCursor)));
					mCursor.moveToNext();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
			if (dbHandler != null) {
				dbHandler.close();
			}
		}
		return result;
	}


	/**
	 * Keeps only gps rows whose content row has type 1 and skips coordBottomRight titles as
	 * selectByProjectId does, but with no GROUP BY, so points sharing a coordinate stay separate.
	 */
	public ArrayList<GpsCoordinates> selectContentPageGpsByProjectId(int projectId, String lang) {
		ArrayList<String> args = new ArrayList<String>();
		args.add(Integer.toString(projectId));
		args.add(lang);
		ArrayList<GpsCoordinates> res = new ArrayList<GpsCoordinates>();

		String sql = "SELECT * FROM gps_coordinates"
				+ " INNER JOIN content"
				+ " ON gps_coordinates.content_id=content.id"
				+ " WHERE gps_coordinates.project_id=?"
				+ " AND gps_coordinates.lang=?"
				+ " AND content.type=1";
		
		Log.d(TAG, Toolkit.getSqlForLogging(sql, args));
		Cursor mCursor = null;
		try {
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
			mCursor = dbHandler.rawQuery(sql,
					args.toArray(new String[args.size()]));
			if (mCursor != null && mCursor.getCount() != 0) {
				mCursor.moveToFirst();
				while (!mCursor.isAfterLast()) {
					GpsCoordinates gps = initWithContentValues(Toolkit
							.convertToContentValues(mCursor));
					
					if (gps.getTitle().equalsIgnoreCase("coordBottomRight")) {
						// skip
					} else {
						res.add(gps);
					}
					
					mCursor.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		return res;
	}
	
	/**
	 * Returns content ids only, one per matching gps row and without DISTINCT, so a content with
	 * two points in the given categories appears twice. Uses the same -1 placeholder handling, so
	 * the caller's list must be modifiable.
	 */
	public ArrayList<Integer> selectContentIdsByGpsCategoryIds(
			ArrayList<Integer> categoryIds, String lang) {
		
		ArrayList<String> args = new ArrayList<String>();

		if (categoryIds.size() == 0) {
			categoryIds.add(-1);
		}

		for (int id : categoryIds) {
			args.add(Integer.toString(id));
		}
		args.add(lang);

		String strCid = Toolkit.repeatString("?,", categoryIds.size());
		strCid = strCid.substring(0, strCid.length() - 1);

		categoryIds.remove((Integer) (-1));

		ArrayList<Integer> result = new ArrayList<Integer>();
		
		String sql = "SELECT content_id FROM "
				+ mTableName
				+ " WHERE gps_category_id IN (%s) AND lang=?";
		
		sql = String.format(sql, strCid);
		Log.d(TAG, Toolkit.getSqlForLogging(sql, args));
		Cursor mCursor = null;
		try {
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
			mCursor = dbHandler.rawQuery(sql,
					args.toArray(new String[args.size()]));
			if (mCursor != null && mCursor.getCount() != 0) {
				mCursor.moveToFirst();
				while (!mCursor.isAfterLast()) {
					result.add(Toolkit.convertToContentValues(mCursor).getAsInteger("content_id"));
					mCursor.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		return result;
	}
	
	/**
	 * Reads every point in lang through cursorToGpsCoordinates, with no grouping and no title
	 * filter. String.format gets no arguments here and leaves the text unchanged, since the text
	 * holds no % sign.
	 */
	public ArrayList<GpsCoordinates> selectAll(String lang) {
		ArrayList<GpsCoordinates> result = new ArrayList<GpsCoordinates>();
		String sql = String.format("SELECT * FROM "
								   + mTableName
								   + " WHERE lang=?");
		Cursor mCursor = null;
		try {
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();			
			mCursor = dbHandler.rawQuery(sql,new String[]{lang});
			if (mCursor != null && mCursor.getCount() != 0) {
				mCursor.moveToFirst();
				while (!mCursor.isAfterLast()) {
					result.add(cursorToGpsCoordinates(mCursor));
					mCursor.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		return result;
		
	}
}
