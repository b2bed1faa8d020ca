/*
 * Reads per-content key/value parameters from the page_param table through one shared instance.
 * Each row ties a key and a value to a content id. selectByKey and selectByValue look up one row
 * for a content id; when nothing matches, they run the same query again with the current content
 * language from ApplicationContext in place of the key or value. The three lookups open the shared
 * DatabaseHandler and close the cursor and then the handler in finally, printing any exception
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
import hu.jalmetra.EContentViewer.db.Bean.PageParam;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;

public class PageParamDAO extends DAOBase<PageParam> {
    public static final String KEY_GPX_FILE_ID = "gpx_file_id";
    public static final String KEY_MAP_MY_POSITION_ENABLED = "map_myposition_enabled";
    public static final String TAG = "PageParamDAO";

    private static PageParamDAO instance = null;

    /**
     * Creates the instance from the application context on the first call; later calls return the
     * same object whatever ctx is passed.
     */
    public static PageParamDAO getInstance(Context ctx) {
        if (instance == null)
            instance = new PageParamDAO(ctx.getApplicationContext());
        return instance;
    }

    public PageParamDAO(Context mCtx) {
        super(mCtx);
        mTableName = "page_param";
    }

    @Override
    public ContentValues getContentValues(PageParam item) {
        ContentValues values = new ContentValues();
        values.put("key" , item.getKey());
        values.put("value" , item.getValue());
        // content_id ties the key/value pair to the content it belongs to.
        values.put("content_id", item.getContentId());

        return values;
    }

    @Override
    public PageParam initWithContentValues(ContentValues values) {
        PageParam item = new PageParam();
        item.setKey(ContentValuesHelper.getAsString(values, "key", ""));
        item.setValue(ContentValuesHelper.getAsString(values, "value", ""));
        // A missing content_id becomes 0, and a missing key or value becomes an empty string.
        item.setContentId(ContentValuesHelper.getAsInteger(values, "content_id", 0));

        return item;
    }

    @Override
    public PageParam selectById( int id ) {
        return null;
    }

    /**
     * Returns the first row for the content id and key, or null. For example, selectByKey(5,
     * "title") first binds ("5", "title"); if that finds no row, it binds "5" with the current
     * content language in place of the key and returns that row if one exists.
     */
    public PageParam selectByKey(int contentId , String key) {

        ArrayList<String> args = new ArrayList<>();
        // The int is turned into a string because rawQuery binds only string arguments.
        args.add(""+contentId);
        args.add(key);

        PageParam res = null;
        String sql = "SELECT * FROM " + mTableName + " WHERE content_id=? AND key=?";
        Log.d(TAG, Toolkit.getSqlForLogging(sql, args));
        Cursor mCursor = null;
        DatabaseHandler dbHandler = null;
        try {
            dbHandler = DatabaseHandler.getInstance(getContext()).open();
            mCursor = dbHandler.rawQuery(sql, args.toArray(new String[args.size()]));
            // The empty first cursor is closed before the variable is reassigned, because the
            // finally block closes only the cursor the variable holds at the end.
            if (mCursor == null || mCursor.getCount() == 0) {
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
        }
        finally {
            if(mCursor != null)
                mCursor.close();
            // The handler is closed after the cursor it produced.
            if (dbHandler != null){
                dbHandler.close();
            }
        }

        return res;
    }

    /**
     * Works like selectByKey but matches on the value column. When nothing matches, it retries
     * with the content language as the value.
     */
    public PageParam selectByValue(int contentId , String value) {

        ArrayList<String> args = new ArrayList<>();
        args.add(""+contentId);
        args.add(value);

        PageParam res = null;
        String sql = "SELECT * FROM " + mTableName + " WHERE content_id=? AND value=?";
        Log.d(TAG, Toolkit.getSqlForLogging(sql, args));
        Cursor mCursor = null;
        DatabaseHandler dbHandler = null;
        try {
            dbHandler = DatabaseHandler.getInstance(getContext()).open();
            mCursor = dbHandler.rawQuery(sql, args.toArray(new String[args.size()]));
            if (mCursor == null || mCursor.getCount() == 0) {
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
        }
        finally {
            if(mCursor != null)
                mCursor.close();
            if (dbHandler != null){
                dbHandler.close();
            }
        }

        return res;
    }

    /**
     * Returns every row, or null when the table is empty; moveToNext from the starting position
     * before the first row visits each row in turn. If an exception occurs partway through, it is
     * printed and the rows read so far are returned.
     */
    public ArrayList<PageParam> selectAll() {
        String sql = "SELECT * FROM " + mTableName;
        Cursor mCursor = null;
        ArrayList<PageParam> params = null;
        DatabaseHandler dbHandler = null;
        try {
            dbHandler = DatabaseHandler.getInstance(getContext()).open();
            mCursor = dbHandler.rawQuery(sql, null);
            if (mCursor != null && mCursor.getCount() != 0) {
                params = new ArrayList<PageParam>();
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
}
