/*
 * Stores typed key/value settings in the metadata table and reads them back through one shared
 * instance. Each put method turns a long, int, String or boolean into its string form plus a Java
 * type name and passes the resulting Metadata to the inherited insertOrUpdate. Each get method
 * fetches the row by key with selectByPriKey and parses its string, falling back to the caller's
 * default when the row is absent or does not parse. getContentValues and initWithContentValues map
 * between a Metadata and the key, value and type columns.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import hu.jalmetra.EContentViewer.Util.ContentValuesHelper;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.Metadata;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;

public class MetadataDAO extends DAOBase<Metadata> {
    public static final String TAG = "MetadataDAO";

    /**
     * Cached instance, created lazily by getInstance and then reused for the life of the process.
     */
    private static MetadataDAO instance = null;

    /**
     * Builds the instance from the application context on the first call, so the cached DAO keeps
     * no activity alive; later calls ignore ctx and return the same object.
     */
    public static MetadataDAO getInstance(Context ctx) {
        if (instance == null)
            instance = new MetadataDAO(ctx.getApplicationContext());
        return instance;
    }

    public MetadataDAO(Context ctx) {
        super(ctx);
        mTableName = "metadata";
    }

    @Override
    public ContentValues getContentValues(Metadata item) {
        ContentValues values = new ContentValues();
        values.put("key" , item.getKey());
        values.put("value" , item.getValue());
        values.put("type" , item.getType());

        return values;
    }

    @Override
    public Metadata initWithContentValues(ContentValues values) {
        Metadata item = new Metadata();
        // Each column falls back to an empty string when the helper finds no value for it.
        item.setKey(ContentValuesHelper.getAsString(values, "key", ""));
        item.setType(ContentValuesHelper.getAsString(values, "type", ""));
        item.setValue(ContentValuesHelper.getAsString(values, "value", ""));

        return item;
    }

    @Deprecated
    @Override
    public Metadata selectById( int id ) {
        return null;
    }

    /**
     * Returns the row whose key matches, or null when none matches or the query throws; on failure
     * the exception is also kept in the inherited error field.
     */
    public Metadata selectByPriKey(String key){
        ArrayList<String> args = new ArrayList<String>();
        args.add(key);

        Metadata res = null;
        String sql = "SELECT * FROM metadata WHERE key=?";

        Log.d(MetadataDAO.TAG,Toolkit.getSqlForLogging(sql,args));
        Cursor mCursor = null;
        try {
            // The key is passed as a bound argument for the ? placeholder rather than spliced into
            // the SQL text.
            mCursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(sql, args.toArray(new String[args.size()]));
            // The count check comes before moveToFirst so that convertToContentValues is never
            // called on a cursor with no current row.
            if (mCursor != null && mCursor.getCount() != 0) {
                mCursor.moveToFirst();
                res = initWithContentValues(Toolkit.convertToContentValues(mCursor));
            }
        }catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
            error = ex;
        }finally {
            // The cursor is closed in finally on both the success path and the exception path.
            if (mCursor != null) {
                mCursor.close();
            }
        }

        return res;
    }

    /**
     * Empties the whole table with one DELETE and returns true when execSQL returns normally; any
     * exception is printed and false is returned.
     */
    public boolean deleteAll() {
        String sql = "DELETE FROM "+mTableName;
        try {
            DatabaseHandler.getInstance(getContext()).open().execSQL(sql);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns every row as a Metadata in cursor order; an empty table or a failed query yields an
     * empty list, never null.
     */
    public ArrayList<Metadata> selectAllMetadata() {
        ArrayList<Metadata> metadataList = new ArrayList<>();
        String sql = "SELECT * FROM metadata";
        Log.d(TAG, sql);
        Cursor mCursor = null;
        try {
            mCursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(sql, null);
            if (mCursor != null && mCursor.getCount() != 0) {
                mCursor.moveToFirst();
                while (!mCursor.isAfterLast()) {
                    metadataList.add(initWithContentValues(Toolkit.convertToContentValues(mCursor)));
                    mCursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, e.getMessage());
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return metadataList;
    }

    /**
     * A missing row, or a stored value such as "abc" or "" that Long.parseLong rejects, leaves
     * defVal unchanged. For example, getLong("k", 5) returns 5 when k holds "abc".
     */
    public long getLong(String key, long defVal) {
        Metadata data = selectByPriKey(key);
        if (data != null) {
            try {
                defVal = Long.parseLong(data.getValue());
            } catch (Exception e) {}
        }

        return defVal;
    }

    /**
     * Works like getLong but uses Integer.parseInt, so a stored value beyond the int range, such
     * as "3000000000", throws inside the try and the default is returned.
     */
    public int getInt(String key, int defVal) {
        Metadata data = selectByPriKey(key);
        if (data != null) {
            try {
                defVal = Integer.parseInt(data.getValue());
            } catch (Exception e) {}
        }

        return defVal;
    }

    /**
     * Returns the stored string as it is, even when it is empty; the default applies only when no
     * row is found.
     */
    public String getString(String key, String defVal) {
        Metadata data = selectByPriKey(key);
        if (data != null) {
            return data.getValue();
        }
        return defVal;
    }

    /**
     * Boolean.parseBoolean yields true only for "true" in any letter case. Any other stored text,
     * such as "1" or "yes", therefore reads as false rather than as the default, which applies
     * only when no row is found.
     */
    public boolean getBoolean(String key, boolean defVal) {
        Metadata data = selectByPriKey(key);
        if (data != null) {
            try {
                defVal = Boolean.parseBoolean(data.getValue());
            } catch (Exception e) {}
        }

        return defVal;
    }

    /**
     * Stores the decimal string together with the primitive's class name. For example,
     * putLong("k", 42) writes value "42" and type "long", and getLong parses it back.
     */
    public void putLong(String key, long value) {
        insertOrUpdate(new Metadata(key, Long.valueOf(value).toString(), long.class.getName()));
    }

    public void putInt(String key, int value) {
        insertOrUpdate(new Metadata(key, Integer.valueOf(value).toString(), int.class.getName()));
    }

    /**
     * Stores the value unchanged, with the type "java.lang.String".
     */
    public void putString(String key, String value) {
        insertOrUpdate(new Metadata(key, value, String.class.getName()));
    }

    public void putBoolean(String key, boolean value) {
        insertOrUpdate(new Metadata(key, Boolean.valueOf(value).toString(), boolean.class.getName()));
    }
}
