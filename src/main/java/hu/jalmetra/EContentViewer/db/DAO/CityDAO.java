/*
 * City rows in the "city" table are mapped to and from ContentValues and read back by zip_num_key,
 * by name, or by category group through the content_category_group_to_city link table. Each query
 * builds a string argument list, logs the SQL through Toolkit, opens the DatabaseHandler
 * singleton, walks the cursor and turns rows into City objects, closing the cursor in finally. The
 * two category-group queries also close the handler; the single-row lookups leave it open. A
 * shared instance comes from getInstance, though the constructor is public as well.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Util.ContentValuesHelper;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.City;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;

public class CityDAO extends DAOBase<City> {

	public final static String TAG = "CityDAO";
	/**
	 * Created on the first getInstance call from the application context, so the cached DAO does
	 * not keep an activity context alive.
	 */
	private static CityDAO instance = null;

	public static CityDAO getInstance(Context ctx) {
		if (instance == null)
			instance = new CityDAO(ctx.getApplicationContext());

		return instance;
	}

	public CityDAO(Context mCtx) {
		super(mCtx);
		mTableName = "city";
	}

	@Override
	public ContentValues getContentValues(City item) {

		ContentValues cv = new ContentValues();

		// Keys match the column names that initWithContentValues reads back; zip_num_key is the
		// column selectById filters on.
		cv.put("zip_num_key", item.getZipNumKey());
		cv.put("zip_num", item.getZipNum());
		cv.put("name", item.getName());
		cv.put("county", item.getCounty());
		cv.put("gps_lat", item.getGpsLat());
		cv.put("gps_lng", item.getGpsLng());

		return cv;
	}

	@Override
	public City initWithContentValues(ContentValues values) {
		City c = new City();
		// Each read passes a fallback as its third argument, an empty string for text and zero for
		// numbers.
		c.setCounty(ContentValuesHelper.getAsString(values, "county", ""));
		c.setGpsLat(ContentValuesHelper.getAsDouble(values, "gps_lat", 0D));
		c.setGpsLng(ContentValuesHelper.getAsDouble(values, "gps_lng", 0D));
		c.setName(ContentValuesHelper.getAsString(values, "name", ""));
		c.setZipNum(ContentValuesHelper.getAsInteger(values, "zip_num", 0));
		c.setZipNumKey(ContentValuesHelper.getAsInteger(values, "zip_num_key", 0));
		return c;
	} 

	@Override
	public City selectById(int id) {

		City res = null;

		ArrayList<String> args = new ArrayList<>();
		args.add(Integer.toString(id));

		String sql = "SELECT * FROM city WHERE zip_num_key = ?";

		Log.d(TAG, Toolkit.getSqlForLogging(sql, args));

		Cursor mCursor = null;

		try {
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
			mCursor = dbHandler.rawQuery(sql, args.toArray(new String[args.size()]));
			// When the first query yields no cursor or no rows, the query is run once more with
			// the argument list as it then stands.
			if (mCursor == null || mCursor.getCount() == 0) {
				if (args.size() > 1)
					args.set(1, ApplicationContext.getContentLang());
				// The empty cursor is closed before the variable is overwritten by the second
				// query.
				if (mCursor != null)
					mCursor.close();
				mCursor = dbHandler.rawQuery(sql, args.toArray(new String[args.size()]));
			}
			if (mCursor != null && mCursor.getCount() != 0) {
				// Only the first matching row is converted; any further rows are ignored.
				mCursor.moveToFirst();
				res = initWithContentValues(Toolkit.convertToContentValues(mCursor));
			}
		} catch (Exception ex) {
			// The failure is logged with the id and SQL, and the method still returns null.
			Log.e(TAG, String.format("id=%d, SQL:%s\nError:%s", id, sql, ex.getMessage()));
			ex.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}

		return res;
	}

	public City selectByName(String name) {

		City res = null;

		ArrayList<String> args = new ArrayList<>();
		args.add(name);

		// SQLite NOCASE folds only ASCII letters, so "szeged" matches "Szeged", but an accented
		// capital such as "É" does not match "é".
		String sql = "SELECT * FROM city WHERE name = ? COLLATE NOCASE";

		Log.d(TAG, Toolkit.getSqlForLogging(sql, args));

		Cursor mCursor = null;

		try {
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
			mCursor = dbHandler.rawQuery(sql, args.toArray(new String[args.size()]));
			if (mCursor == null || mCursor.getCount() == 0) {
				if (args.size() > 1)
					args.set(1, ApplicationContext.getContentLang());
				if (mCursor != null)
					mCursor.close();
				mCursor = dbHandler.rawQuery(sql, args.toArray(new String[args.size()]));
			}
			if (mCursor != null && mCursor.getCount() != 0) {
				mCursor.moveToFirst();
				res = initWithContentValues(Toolkit.convertToContentValues(mCursor));
			}
		} catch (Exception ex) {
			// Errors are only printed, so a failed query and a missing city both return null.
			ex.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}

		return res;
	}

	public ArrayList<City> selectByCategoryGroup(int categoryGroup) {

		ArrayList<String> args = new ArrayList<>();
		args.add(Integer.toString(categoryGroup));

		ArrayList<City> result = new ArrayList<>();

		// The inner join keeps only cities linked to the given group; the sort uses Android's
		// LOCALIZED collation, which follows the device locale.
		String sql = "SELECT * FROM city INNER JOIN content_category_group_to_city"
				+ " ON city.zip_num_key = content_category_group_to_city.city WHERE "
				+ "content_category_group_to_city.category_group"
				+ " = ? ORDER BY city.name COLLATE NOCASE COLLATE LOCALIZED ASC";

		Log.d(TAG, Toolkit.getSqlForLogging(sql, args));

		Cursor mCursor = null;
		DatabaseHandler dbHandler = null;
		try {
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			mCursor = dbHandler.rawQuery(sql, args.toArray(new String[args.size()]));
			// No rows leaves the list empty rather than null.
			if (mCursor != null && mCursor.getCount() != 0) {
				mCursor.moveToFirst();
				while (!mCursor.isAfterLast()) {
					result.add(initWithContentValues(Toolkit.convertToContentValues(mCursor)));
					mCursor.moveToNext();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
			if (dbHandler != null) {
				// The handler is closed here, unlike in selectById and selectByName.
				dbHandler.close();
			}
		}
		return result;
	}

	// Loads only the name and coordinates of the cities
	public ArrayList<City> selectByCategoryGroup2(int categoryGroup) {

		System.currentTimeMillis();

		ArrayList<String> args = new ArrayList<>();
		args.add(Integer.toString(categoryGroup));

		ArrayList<City> result = new ArrayList<>();

		// The group filter sits in the ON clause, which for an inner join selects the same rows as
		// a WHERE clause would.
		String sql = "SELECT city.name, city.gps_lat, city.gps_lng FROM city "
				+ "INNER JOIN content_category_group_to_city ON city.zip_num_key = content_category_group_to_city.city AND content_category_group_to_city.category_group = ? "
				+ "ORDER BY city.name COLLATE NOCASE COLLATE LOCALIZED ASC";

		Log.d(TAG, Toolkit.getSqlForLogging(sql, args));

		Cursor mCursor = null;
		DatabaseHandler dbHandler = null;
		try {
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			mCursor = dbHandler.rawQuery(sql, args.toArray(new String[args.size()]));
			if (mCursor != null && mCursor.getCount() != 0) {
				mCursor.moveToFirst();
				while (!mCursor.isAfterLast()) {

					// Unqualified column names work because the SELECT returns exactly the columns
					// name, gps_lat and gps_lng.
					String name = mCursor.getString(mCursor.getColumnIndex("name"));
					double lat = mCursor.getDouble(mCursor.getColumnIndex("gps_lat"));
					double lng = mCursor.getDouble(mCursor.getColumnIndex("gps_lng"));
					// Only name and coordinates are set, so every other City field keeps whatever
					// the City constructor leaves it with.
					City c = new City();
					c.setName(name);
					c.setGpsLat(lat);
					c.setGpsLng(lng);

					result.add(c);
					mCursor.moveToNext();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
			if (dbHandler != null) {
				dbHandler.close();
			}
		}
		if (result != null) {
			Log.d(TAG, "result size: " + result.size());
		}

		return result;
	}
}
