/*
 * Maps points of interest in the poi table to Poi objects and selects them either by project or by
 * a set of GPS category ids, always within one language. getContentValues and
 * initWithContentValues translate between a Poi and its eight columns. Each selector binds its
 * arguments, walks the cursor from the first row to the last while building one Poi per row, and
 * returns a list that is empty rather than null when nothing matches. Callers reach the DAO
 * through a lazily created instance built on the application context.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import hu.jalmetra.EContentViewer.Util.ContentValuesHelper;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.Poi;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;

public class PoiDAO extends DAOBase<Poi> {
    public static final String TAG = "PoiDAO";

    private static PoiDAO instance = null;

    public static PoiDAO getInstance(Context ctx) {
        if (instance == null)
            instance = new PoiDAO(ctx.getApplicationContext());
        return instance;
    }

    public PoiDAO(Context ctx) {
        super(ctx);
        mTableName = "poi";
    }

    @Override
    public ContentValues getContentValues(Poi item) {
        ContentValues values = new ContentValues();
        values.put("poi_id", item.getPoiId());
        values.put("lang", item.getLang());
        values.put("project_id", item.getProjectId());
        values.put("gps_category_id", item.getGpsCategoryId());
        values.put("title", item.getTitle());
        values.put("description", item.getDescription());
        // Coordinates are stored as separate latitude and longitude columns.
        values.put("gps_lat", item.getGpsLat());
        values.put("gps_lng", item.getGpsLng());

        return values;
    }

    @Override
    public Poi initWithContentValues(ContentValues values) {
        // Integer columns fall back to 0, strings to "", and coordinates to 0.0; the arguments
        // follow the order of the Poi constructor.
        Poi item = new Poi(
                ContentValuesHelper.getAsInteger(values, "poi_id", Integer.valueOf(0)),
                ContentValuesHelper.getAsString(values, "lang", ""),
                ContentValuesHelper.getAsInteger(values, "project_id", Integer.valueOf(0)),
                ContentValuesHelper.getAsInteger(values, "gps_category_id", Integer.valueOf(0)),
                ContentValuesHelper.getAsString(values, "title", ""),
                ContentValuesHelper.getAsString(values, "description", ""),
                ContentValuesHelper.getAsDouble(values, "gps_lat", Double.valueOf(0)),
                ContentValuesHelper.getAsDouble(values, "gps_lng", Double.valueOf(0))
        );

        return item;
    }

    @Override
    public Poi selectById( int id ) {
        return null;
    }

    /**
     * Returns every POI of the project in the given language, in cursor order. Any exception is
     * printed and logged, and the POIs gathered before it are returned.
     */
    public ArrayList<Poi> selectByProjectId(int projectId, String lang) {

        ArrayList<String> args = new ArrayList<String>();
        args.add(Integer.toString(projectId));
        args.add(lang);

        ArrayList<Poi> res = new ArrayList<Poi>();
        String sql = "SELECT * FROM poi WHERE project_id=? AND lang=?";

        Log.d(TAG, Toolkit.getSqlForLogging(sql, args));

        Cursor mCursor = null;
        try {
            DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
            mCursor = dbHandler.rawQuery(sql, args.toArray(new String[args.size()]));
            if (mCursor != null && mCursor.getCount() != 0) {
                mCursor.moveToFirst();
                while(!mCursor.isAfterLast()) {
                    res.add(initWithContentValues(Toolkit.convertToContentValues(mCursor)));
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
     * Builds an IN list with one ? per category id, so the ids are bound rather than spliced into
     * the SQL. For example, ids [3, 7] with lang "en" give placeholders "?,?" and arguments ["3",
     * "7", "en"]. The caller's list is modified while the query is built.
     */
    public ArrayList<Poi> selectByCategoryIds(ArrayList<Integer> categoryIds, String lang) {

        ArrayList<String> args = new ArrayList<String>();

        // placeholder id so the IN clause is never empty
        if(categoryIds.size() == 0)
            categoryIds.add(-1);

        for(int id : categoryIds) {
            args.add(Integer.toString(id));
        }
        args.add(lang);
        // repeatString gives one "?," per id, and the substring drops the trailing comma, so the
        // list must hold at least one id by this point.
        String strCid = Toolkit.repeatString("?,", categoryIds.size());
        strCid = strCid.substring(0, strCid.length()-1);

        // Removes the -1 added above, so an empty input list is empty again on return; the
        // argument list still carries "-1", so an empty input queries category -1.
        categoryIds.remove(Integer.valueOf(-1));

        ArrayList<Poi> result = new ArrayList<Poi>();
        // GROUP BY on the two coordinates returns one row per distinct position, so POIs that
        // share a point appear only once, and SQLite decides which of them is returned.
        String sql = String.format("SELECT * FROM poi WHERE gps_category_id IN (%s) AND lang=? GROUP BY gps_lat, gps_lng", strCid);

        Log.d(TAG, Toolkit.getSqlForLogging(sql, args));

        Cursor mCursor = null;
        try {
            DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
            mCursor = dbHandler.rawQuery(sql, args.toArray(new String[args.size()]));
            if (mCursor != null && mCursor.getCount() != 0) {
                mCursor.moveToFirst();
                while(!mCursor.isAfterLast()) {
                    result.add(initWithContentValues(Toolkit.convertToContentValues(mCursor)));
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
