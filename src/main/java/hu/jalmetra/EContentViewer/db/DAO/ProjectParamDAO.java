/*
 * Reads project-wide key/value parameters from the project_param table through a lazily created
 * instance built on the application context. getContentValues and initWithContentValues map a
 * ProjectParam to its key and value columns. selectByKey and selectByValue return the first
 * matching row or null, and selectAll returns every row or null. Each lookup opens the shared
 * DatabaseHandler and closes the cursor and then the handler in finally, printing any exception
 * instead of throwing it.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Util.ContentValuesHelper;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.ProjectParam;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;

public class ProjectParamDAO extends DAOBase<ProjectParam> {
    public static final String KEY_CATEGORY_FILE_PAIRS = "category_file_pairs";
    public static final String TAG = "ProjectParamDAO";

    private static ProjectParamDAO instance = null;

    /**
     * Creates the instance from the application context on the first call; later calls return the
     * same object whatever ctx is passed.
     */
    public static ProjectParamDAO getInstance(Context ctx) {
        if (instance == null)
            instance = new ProjectParamDAO(ctx.getApplicationContext());
        return instance;
    }

    public ProjectParamDAO(Context mCtx) {
        super(mCtx);
        mTableName = "project_param";
    }

    @Override
    public ContentValues getContentValues(ProjectParam item) {
        // Only key and value are written; unlike page_param rows, these rows carry no content id.
        ContentValues values = new ContentValues();
        values.put("key" , item.getKey());
        values.put("value" , item.getValue());

        return values;
    }

    @Override
    public ProjectParam initWithContentValues(ContentValues values) {
        ProjectParam item = new ProjectParam();
        item.setKey(ContentValuesHelper.getAsString(values, "key", ""));
        // A missing key or value becomes an empty string.
        item.setValue(ContentValuesHelper.getAsString(values, "value", ""));

        return item;
    }

    /**
     * Returns the first row whose key equals the given key, or null when no row matches or an
     * exception is caught and printed.
     */
    public ProjectParam selectByKey(String key) {

        ArrayList<String> args = new ArrayList<>();
        args.add(key);

        ProjectParam res = null;
        // The table name comes from the field set in the constructor, while the key is bound to
        // the ? placeholder.
        String sql = "SELECT * FROM " + mTableName + " WHERE key=?";
        Log.d(TAG, Toolkit.getSqlForLogging(sql, args));
        Cursor mCursor = null;
        DatabaseHandler dbHandler = null;
        try {
            dbHandler = DatabaseHandler.getInstance(getContext()).open();
            mCursor = dbHandler.rawQuery(sql, args.toArray(new String[args.size()]));
            if(mCursor == null || mCursor.getCount() == 0){
                args.set(1, ApplicationContext.getContentLang());
                if(mCursor != null)
                    mCursor.close();
                mCursor = dbHandler.rawQuery(sql, args.toArray(new String[args.size()]));
            }
            if (mCursor != null && mCursor.getCount() != 0) {
                mCursor.moveToFirst();
                res = initWithContentValues(Toolkit.convertToContentValues(mCursor));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }finally {
            if(mCursor != null)
                mCursor.close();
            if (dbHandler != null){
                dbHandler.close();
            }
        }

        return res;
    }

    /**
     * Returns the first row whose value equals the given value, or null when no row matches or an
     * exception is caught and printed.
     */
    public ProjectParam selectByValue(String value) {

        ArrayList<String> args = new ArrayList<>();
        args.add(value);

        ProjectParam res = null;
        String sql = "SELECT * FROM " + mTableName + " WHERE value=?";
        Log.d(TAG, Toolkit.getSqlForLogging(sql, args));
        Cursor mCursor = null;
        DatabaseHandler dbHandler = null;
        try {
            dbHandler = DatabaseHandler.getInstance(getContext()).open();
            mCursor = dbHandler.rawQuery(sql, args.toArray(new String[args.size()]));
            if(mCursor == null || mCursor.getCount() == 0){
                args.set(1, ApplicationContext.getContentLang());
                if(mCursor != null)
                    mCursor.close();
                mCursor = dbHandler.rawQuery(sql, args.toArray(new String[args.size()]));
            }
            // The count check comes before moveToFirst so that a row is converted only when the
            // cursor actually has one.
            if (mCursor != null && mCursor.getCount() != 0) {
                mCursor.moveToFirst();
                res = initWithContentValues(Toolkit.convertToContentValues(mCursor));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }finally {
            if(mCursor != null)
                mCursor.close();
            if (dbHandler != null){
                dbHandler.close();
            }
        }

        return res;
    }

    /**
     * Returns every row in cursor order, or null when the table is empty. moveToNext from the
     * starting position reaches the first row, and an exception partway through returns the rows
     * read so far.
     */
    public ArrayList<ProjectParam> selectAll() {
        String sql = "SELECT * FROM " + mTableName;
        Cursor mCursor = null;
        ArrayList<ProjectParam> params = null;
        DatabaseHandler dbHandler = null;
        try {
            dbHandler = DatabaseHandler.getInstance(getContext()).open();
            mCursor = dbHandler.rawQuery(sql, null);
            if (mCursor != null && mCursor.getCount() != 0) {
                params = new ArrayList<ProjectParam>();
                while (mCursor.moveToNext()) {
                    params.add(initWithContentValues(Toolkit.convertToContentValues(mCursor)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if(mCursor != null)
                mCursor.close();
            if (dbHandler != null){
                dbHandler.close();
            }
        }
        return params;
    }

    @Override
    public ProjectParam selectById(int id) {
        return null;
    }
}
