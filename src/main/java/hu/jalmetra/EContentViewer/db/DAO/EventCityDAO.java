/*
 * Keeps named cities with their coordinates in the eventCity SQLite table and converts rows to
 * EventCity beans. The table has no id column, so selectById looks a row up by SQLite's implicit
 * rowid, and it is the only reader that fills the bean's id. Lookups go through the
 * DatabaseHandler singleton, close their cursor in finally and print any exception instead of
 * rethrowing it. The single-row lookups then return null, and selectAll returns an empty list.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.EventCity;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;

public class EventCityDAO extends DAOBase<EventCity> {

	/**
	 * With no key or unique constraint, inserting the same city twice keeps both rows.
	 */
	public static final String CREATE_EVENTCITY_TABLE
			= "CREATE TABLE IF NOT EXISTS eventCity (name text, latitude double, longitude double)";
	public static final String DELETE_ALL = "DELETE FROM eventCity";
	private static EventCityDAO instance = null;

	public EventCityDAO(Context ctx) {
		super(ctx);
		mTableName = "eventCity";
	}
	
	/**
	 * The first caller's context builds the shared instance; later calls return it and ignore
	 * their argument.
	 */
	public static EventCityDAO getInstance(Context ctx) {
		if (instance == null) {
			instance = new EventCityDAO(ctx);
		}

		return instance;
	}

	/**
	 * No id is put because the table has none; SQLite assigns the rowid on insert.
	 */
	@Override
	public ContentValues getContentValues(EventCity item) {
		ContentValues cvs = new ContentValues();
		cvs.put("name", item.getName());
		cvs.put("latitude", item.getLatitude());
		cvs.put("longitude", item.getLongitude());

		return cvs;
	}

	@Override
	public EventCity initWithContentValues(ContentValues values) {
		EventCity city = new EventCity();
		city.setName(values.getAsString("name"));
		city.setLatitude(values.getAsDouble("latitude"));
		city.setLongitude(values.getAsDouble("longitude"));

		return city;
	}

	@Override
	public EventCity selectById(int id) {
		EventCity city = null;
		Cursor mCursor = null;
		// rowid is selected under the alias id so it can be read like a normal column; an id of 3
		// is bound as "3" and matches the row SQLite numbered 3.
		String sql = "SELECT rowid AS id, * FROM " + mTableName + " WHERE rowid = ?";

		try {
			mCursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(sql, new String[] { Integer.toString(id) });

			if (mCursor != null && mCursor.getCount() > 0) {
				mCursor.moveToFirst();
				city = new EventCity();
				city.setId(mCursor.getString(mCursor.getColumnIndex("id")));
				city.setName(mCursor.getString(mCursor.getColumnIndex("name")));
				city.setLatitude(mCursor.getDouble(mCursor.getColumnIndex("latitude")));
				city.setLongitude(mCursor.getDouble(mCursor.getColumnIndex("longitude")));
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

		return city;
	}

	public EventCity selectByName(String name) {
		EventCity city = null;
		Cursor mCursor = null;
		// COLLATE NOCASE ignores ASCII letter case, so "budapest" finds "Budapest"; only the first
		// matching row is used.
		String sql = "SELECT * FROM " + mTableName + " WHERE name = ? COLLATE NOCASE";

		try {
			// String.valueOf turns a null name into the text "null", so a null argument searches
			// for that text.
			mCursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(sql, new String[] { String.valueOf(name) });

			if (mCursor != null && mCursor.getCount() > 0) {
				mCursor.moveToFirst();
				city = new EventCity();
				// The bean's id stays unset here, because only rowid carries an id and this query
				// does not select it.
				city.setName(mCursor.getString(mCursor.getColumnIndex("name")));
				city.setLatitude(mCursor.getDouble(mCursor.getColumnIndex("latitude")));
				city.setLongitude(mCursor.getDouble(mCursor.getColumnIndex("longitude")));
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

		return city;
	}

	public ArrayList<EventCity> selectAll() {
		ArrayList<EventCity> cities = new ArrayList<EventCity>();
		Cursor mCursor = null;
		String sql = "SELECT * FROM " + mTableName;

		try {
			mCursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(sql, null);

			if (mCursor != null && mCursor.getCount() > 0) {
				cities = new ArrayList<EventCity>();

				while (mCursor.moveToNext()) {
					EventCity city = new EventCity();
					city.setName(mCursor.getString(mCursor.getColumnIndex("name")));
					city.setLatitude(mCursor.getDouble(mCursor.getColumnIndex("latitude")));
					city.setLongitude(mCursor.getDouble(mCursor.getColumnIndex("longitude")));

					cities.add(city);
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

		// The list is empty when the table has no rows or when the query fails.
		return cities;
	}

	public void insertAll(ArrayList<EventCity> cities) {
		DatabaseHandler dbHandler;
		try {
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			// Each city becomes a new row; an exception ends the loop, and the earlier rows stay
			// stored.
			for (EventCity city : cities) {
				dbHandler.getDb().insert(mTableName, null, getContentValues(city));
			}
			dbHandler.getDb().close();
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
			// This deletes every city row; the handler is left open afterwards.
			dbHandler.execSQL(DELETE_ALL);
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
