/*
 * Maps schematic map link beans to and from rows of the schematic_map_links table, whose name is
 * kept in the inherited mTableName. Cursor rows become ContentValues through Toolkit, and
 * initWithContentValues turns them into beans; getContentValues goes the other way with the same
 * column keys. selectById, checkIfExist and delete all key on schematic_map_link_id and pass the
 * id as a bound argument to the query or delete. Exceptions are logged and reported as null or
 * false.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import hu.jalmetra.EContentViewer.Util.ContentValuesHelper;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.SchematicMapLinks;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;

public class SchematicMapLinksDAO extends DAOBase<SchematicMapLinks> {

    private static final String TAG = "SchematicMapLinksDAO";

    /**
     * Lazily created singleton, built from the caller's application context on the first
     * getInstance call.
     */
    private static SchematicMapLinksDAO instance = null;

    public static SchematicMapLinksDAO getInstance(Context ctx){
        if (instance == null){
            instance = new SchematicMapLinksDAO(ctx.getApplicationContext());
        }
        return instance;
    }

    /**
     * mTableName must be set here because every query in this class builds its SQL from it.
     */
    public SchematicMapLinksDAO(Context ctx){
        super(ctx);
        mTableName = "schematic_map_links";
    }

    @Override
    public ContentValues getContentValues(SchematicMapLinks item) {
        SchematicMapLinks it = item;
        ContentValues res = new ContentValues();
        res.put("schematic_map_link_id", it.getId());
        res.put("type", it.getType());
        res.put("name", it.getName());
        res.put("project_id", it.getProject_id());
        res.put("lang", it.getLang());
        res.put("content_id", it.getContentId());
        res.put("image_id", it.getImageId());
        res.put("coord_x", it.getCoordX());
        res.put("coord_y", it.getCoordY());
        res.put("map_id", it.getMap_id());
        return res;
    }

    @Override
    public SchematicMapLinks initWithContentValues(ContentValues values) {
        SchematicMapLinks res = new SchematicMapLinks();
        res.setId(ContentValuesHelper.getAsInteger(values, "schematic_map_link_id", 0));
        res.setType(ContentValuesHelper.getAsInteger(values, "type", 0));
        res.setName(ContentValuesHelper.getAsString(values, "name", ""));
        res.setProject_id(ContentValuesHelper.getAsInteger(values, "project_id", 0));
        res.setLang(ContentValuesHelper.getAsString(values, "lang", ""));
        res.setContentId(ContentValuesHelper.getAsInteger(values, "content_id", 0));
        res.setImageId(ContentValuesHelper.getAsInteger(values, "image_id", 0));
        res.setCoordX(ContentValuesHelper.getAsInteger(values, "coord_x", 0));
        res.setCoordY(ContentValuesHelper.getAsInteger(values, "coord_y", 0));
        res.setMap_id(ContentValuesHelper.getAsInteger(values, "map_id", 0));
        return res;
    }

    /**
     * Only the first matching row is turned into a bean. For example, id 12 binds ["12"]. The
     * result is null when nothing matches or the query throws.
     */
    @Override
    public SchematicMapLinks selectById(int id) {
        ArrayList<String> args = new ArrayList<String>();
        args.add(Integer.toString(id));

        SchematicMapLinks res = null;
        Cursor mCursor = null;
        String sql = "SELECT * FROM " + mTableName + " WHERE schematic_map_link_id=?";
        Log.d(TAG, Toolkit.getSqlForLogging(sql, args));
        try {
            DatabaseHandler db = DatabaseHandler.getInstance(getContext()).open();
            mCursor = db.rawQuery(sql, args.toArray(new String[args.size()]));

            if (mCursor != null && mCursor.getCount() != 0) {
                mCursor.moveToFirst();
                ContentValues cvs = Toolkit.convertToContentValues(mCursor);
                res = initWithContentValues(cvs);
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
     * Returns true when at least one row has this id. A missing row or any exception falls through
     * to the final return false.
     */
    @Override
    public Boolean checkIfExist(int id) {
        ArrayList<String> args = new ArrayList<String>();
        args.add(Integer.toString(id));
        Cursor mCursor = null;
        String sql = "SELECT * FROM " + mTableName + " WHERE schematic_map_link_id=?";
        Log.d(TAG, Toolkit.getSqlForLogging(sql, args));
        try {
            DatabaseHandler db = DatabaseHandler.getInstance(getContext()).open();
            mCursor = db.rawQuery(sql, args.toArray(new String[args.size()]));
            if (mCursor.getCount() > 0){
                mCursor.close();
                return true;
            }
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
            e.printStackTrace();
        } finally {
            if (mCursor != null){
                mCursor.close();
            }
        }
        return false;
    }



    /**
     * The concatenated sql string is only logged; the delete itself goes through
     * SQLiteDatabase.delete with the id bound. The affected-row count is not checked, so the
     * method returns true even when no row matched, and false only when an exception is caught.
     */
    @Override
    public Boolean delete(int id) {
        String sql = "DELETE FROM "+ mTableName +" WHERE schematic_map_link_id=" + id;
        Log.d("SQL", sql);

        try {
            DatabaseHandler db = DatabaseHandler.getInstance(getContext()).open();
            db.getDb().delete(mTableName, "schematic_map_link_id=?", new String[]{Integer.toString(id)});
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, e.getMessage());
            return false;
        }
        return true;
    }
}
