/*
 * Stores and reads city records (name, latitude, longitude) in a SQLite table named sightCity,
 * converting between EventCity objects and table rows. Reads run raw queries on the database
 * opened through the shared DatabaseHandler. They copy the first row, or every row, into new
 * EventCity objects and close any non-null cursor in a finally block. Writes turn each object into
 * ContentValues before inserting it, and clear empties the table. Errors are printed and
 * swallowed, so callers get null, an empty list or nothing instead of an exception.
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
import java.util.List;

public class SightCityDAO extends DAOBase<EventCity> {

    /**
     * The table declares no id column, so rows are addressed through SQLite's implicit rowid.
     */
    public static final String CREATE_SIGHTCITY_TABLE  = "CREATE TABLE IF NOT EXISTS sightCity (name text, latitude double, longitude double)";
    public static final String DELETE_ALL = "DELETE FROM sightCity";

    /**
     * Lazily created single instance; the first Context passed to getInstance is kept, and later
     * calls ignore their ctx argument.
     */
    private static SightCityDAO instance = null;

    public static SightCityDAO getInstance(Context ctx){
        if(instance == null){
            instance = new SightCityDAO(ctx);
        }

        return instance;
    }

    public SightCityDAO(Context ctx) {
        super(ctx);
        // mTableName comes from DAOBase and is concatenated into every query below.
        mTableName = "sightCity";
    }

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
    public EventCity selectById(int rowId) {
        EventCity city = null;

        // rowid is aliased as id because the table has no column of that name, and * adds name,
        // latitude and longitude. For example, rowId 3 is bound as the string "3".
        String sql = "SELECT rowid AS id, * FROM " + mTableName + " WHERE rowid = ?";

        Cursor mCursor = null;

        try {
            mCursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(sql, new String[] { Integer.toString(rowId) });
            // With no matching row, city stays null and null is returned.
            if ((mCursor != null) && (mCursor.getCount() > 0)) {
                mCursor.moveToFirst();
                city = new EventCity();

                city.setId(mCursor.getString(mCursor.getColumnIndex("id")));
                city.setName(mCursor.getString(mCursor.getColumnIndex("name")));
                city.setLatitude(mCursor.getDouble(mCursor.getColumnIndex("latitude")));
                city.setLongitude(mCursor.getDouble(mCursor.getColumnIndex("longitude")));
            }

        } catch (SQLException sE) {
            sE.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(mCursor != null) {
                mCursor.close();
            }
        }

        return city;
    }

    public EventCity selectByName(String name) {
        EventCity city = null;

        // COLLATE NOCASE makes the match ignore ASCII letter case, so "budapest" finds "Budapest".
        // Only the first matching row is used, and its id is not set.
        String sql = "SELECT * FROM " + mTableName + " WHERE name = ? COLLATE NOCASE";

        Cursor mCursor = null;

        try {
            // String.valueOf turns a null name into the text "null", which is then searched for
            // literally.
            mCursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(sql, new String[]{String.valueOf(name)});
            if ((mCursor != null) && (mCursor.getCount() > 0)) {
                mCursor.moveToFirst();
                city = new EventCity();

                city.setName(mCursor.getString(mCursor.getColumnIndex("name")));
                city.setLatitude(mCursor.getDouble(mCursor.getColumnIndex("latitude")));
                city.setLongitude(mCursor.getDouble(mCursor.getColumnIndex("longitude")));
            }

        } catch (SQLException sE) {
            sE.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(mCursor != null) {
                mCursor.close();
            }
        }

        return city;
    }

    public List<EventCity> selectAll() {
        // Starting with an empty list means an empty table or a failed query returns an empty list
        // rather than null.
        List<EventCity> cities = new ArrayList<>();

        String sql = "SELECT * FROM " + mTableName;

        Cursor mCursor = null;

        try {
            mCursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(sql, null);
            if ((mCursor != null) && (mCursor.getCount() > 0)) {
                cities = new ArrayList<>();

                // A new cursor sits before the first row, so moveToNext visits each row in turn.
                while(mCursor.moveToNext()) {
                    EventCity city = new EventCity();
                    city.setName(mCursor.getString(mCursor.getColumnIndex("name")));
                    city.setLatitude(mCursor.getDouble(mCursor.getColumnIndex("latitude")));
                    city.setLongitude(mCursor.getDouble(mCursor.getColumnIndex("longitude")));

                    cities.add(city);
                }
            }

        } catch (SQLException sE) {
            sE.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(mCursor != null) {
                mCursor.close();
            }
        }

        return cities;
    }

    public void insertAll(List<EventCity> cities){
        try {
            // open() returns the handler itself, and getDb exposes its database for the inserts.
            DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();

            for(EventCity c : cities){
                // Rows are inserted one at a time, with no surrounding transaction.
                dbHandler.getDb().insert(mTableName, null, getContentValues(c));
            }

            // The database is closed only after every row has been inserted without an exception.
            dbHandler.getDb().close();
        } catch (SQLException sE){
            sE.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clear() {
        try {
            // Uses the application-wide context instead of getContext(). DELETE_ALL removes every
            // row but keeps the table.
            DatabaseHandler.getInstance(ApplicationContext.getAppContext()).open().execSQL(DELETE_ALL);
        } catch (SQLException sE){
            sE.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
