/*
 * Finds GPS coordinate rows of a parent content's children that fall inside a square box around a
 * location. Results are limited to the parent's own ordering, one language and a set of
 * categories, and come back nearest first. Nearness is ranked by the squared difference in
 * degrees, computed in SQL as the column tav. The box limits which rows reach that ranking. Each
 * row becomes a GpsCoordinates bean through the inherited conversion.
 */
package hu.jalmetra.EContentViewer.dao;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.util.Log;

import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.GpsCoordinates;
import hu.jalmetra.EContentViewer.db.DAO.GpsCoordinatesDAO;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;

public class MyGpsCoordinatesDAO extends GpsCoordinatesDAO {

    public MyGpsCoordinatesDAO(Context ctx) {
        super(ctx);
    }

    static MyGpsCoordinatesDAO instance = null;
    public static MyGpsCoordinatesDAO getInstance(Context ctx) {
        if (instance == null) {
            instance = new MyGpsCoordinatesDAO(ctx.getApplicationContext());
        }
        return instance;
    }

	public ArrayList<GpsCoordinates> selectWithDistance(int parent_id, String lang, ArrayList<Integer> categoryIds, Location location, int distance) {
        long ms = System.currentTimeMillis();

        String tag = "GpsCoordinatesDAO";
        ArrayList<String> args = new ArrayList<String>();

        // Bound in the order of the three placeholders: the coordinates' lang, the parent id, and
        // the lang inside the ordering subquery; the category ids then fill the IN list.
        args.add(lang);
        args.add(Integer.toString(parent_id));
        args.add(lang);
        if(categoryIds.size() == 0) {
            categoryIds.add(-1);
        }
        for (int id : categoryIds) {
            args.add(Integer.toString(id));
        }
        // half-width of the search box, in degrees
        double spread =  0.095 * distance / 10;

        double lat1 = location.getLatitude() - spread;
        double lat2 = location.getLatitude() + spread;
        double lng1 = location.getLongitude() - spread;
        double lng2 = location.getLongitude() + spread;

        // tav is the squared latitude difference plus the squared longitude difference, in
        // degrees; it only ranks rows and is not a distance in metres.
        double lat = location.getLatitude();
        double lng = location.getLongitude();

        String strCid = Toolkit.repeatString("?,", categoryIds.size());
        strCid = strCid.substring(0, strCid.length() - 1);

        // The cast selects remove(Object) rather than remove(int index); it takes out the first
        // -1, which undoes the padding added for an empty list, while args and the placeholder
        // count still include it.
        categoryIds.remove( (Integer) (-1) );

        // Coordinates and the subquery's parent id are written into the text as numbers, while the
        // three placeholders and the IN list are bound from args.
        final String sql = String.format("SELECT DISTINCT gps_coordinates.*, " +
                "((gps_coordinates.gps_lat-"+lat+")*(gps_coordinates.gps_lat-"+lat+")) + " +
                "((gps_coordinates.gps_lng-"+lng+")*(gps_coordinates.gps_lng-"+lng+")) AS tav, " +
                "gps_coordinates.gps_lat, " +
                "gps_coordinates.gps_lng " +
                "FROM content, gps_coordinates, content_to_content, content_to_category " +
                "WHERE gps_coordinates.content_id = content_to_content.child_id " +
                "AND content.id = content_to_content.child_id " +
                "AND content_to_content.child_id = content_to_category.content " +
                "AND gps_coordinates.lang = ? " +
                "AND content_to_content.parent_id = ? " +
                "AND content_to_content.ordering = " +
                "(SELECT content.ordering FROM content WHERE content.id = " + parent_id + " AND content.lang = ?) " +
                " AND gps_coordinates.gps_lat BETWEEN " + lat1 + " AND " + lat2 +
                " AND gps_coordinates.gps_lng BETWEEN " + lng1 + " AND " + lng2 +
                " AND content_to_category.category IN (%s) ORDER BY tav", strCid);

        Log.d(tag, Toolkit.getSqlForLogging(sql, args));

        ArrayList<GpsCoordinates> res = new ArrayList<GpsCoordinates>();
        Cursor mCursor = null;

        DatabaseHandler dbHandler = null;
        try {
            dbHandler = DatabaseHandler.getInstance(getContext()).open();

            mCursor = dbHandler.rawQuery(sql, args.toArray(new String[args.size()]));
            if ((mCursor != null) && (mCursor.getCount() != 0)) {
                mCursor.moveToFirst();
                while (!mCursor.isAfterLast()) {
                    res.add(this.initWithContentValues(Toolkit.convertToContentValues(mCursor)));
                    mCursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(tag, e.getMessage());
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
            if (dbHandler != null) {
                dbHandler.close();
            }
        }
        long msDiff = System.currentTimeMillis() - ms;
        Log.d(tag, "ms: " + msDiff);
        if (res != null)
            Log.d(tag, "result size: " + res.size());
        return res;
    }

}
