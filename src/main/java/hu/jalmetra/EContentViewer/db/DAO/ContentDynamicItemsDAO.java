/*
 * Reads rows of the content_dynamic_items table, which link a content id to category ids with
 * default and optional flags, and maps them to ContentDynamicItems beans. One shared instance is
 * built from the application context. Each query method opens the shared DatabaseHandler, runs a
 * parameterized raw query, logs the SQL with its arguments and closes the cursor in a finally
 * block. getContentValues and initWithContentValues convert between bean and column values. The
 * row-reading methods pass each cursor row through Toolkit.convertToContentValues into
 * initWithContentValues. Exceptions are logged and turned into false or an empty list rather than
 * rethrown.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import hu.jalmetra.EContentViewer.Util.ContentValuesHelper;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.ContentDynamicItems;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;

public class ContentDynamicItemsDAO extends DAOBase<ContentDynamicItems> {
    public static final String TAG = "ContentDynamicItemsDAO";
    /**
     * Cached instance handed out by getInstance; it is created on the first call and reused
     * afterwards.
     */
    private static ContentDynamicItemsDAO instance = null;

    /**
     * Storing the application context rather than the caller's context keeps the cached instance
     * from holding a short-lived Activity alive.
     */
    public static ContentDynamicItemsDAO getInstance(Context ctx) {
        if (instance == null) {
            instance = new ContentDynamicItemsDAO(ctx.getApplicationContext());
        }
        return instance;
    }



    public ContentDynamicItemsDAO(Context mCtx) {
        super(mCtx);
        // isDefault and isOptional build their SQL from this field, while the other queries name
        // the table literally.
        this.mTableName = "content_dynamic_items";
    }

    @Override
    public ContentValues getContentValues(ContentDynamicItems item) {
        ContentValues values = new ContentValues();
        values.put("content", item.getContent());
        values.put("category", item.getCategory());
        values.put("category_default", item.getCategory_default());
        values.put("category_optional", item.getCategory_optional());
        return values;
    }

    @Override
    public ContentDynamicItems initWithContentValues(ContentValues values) {
        ContentDynamicItems item = new ContentDynamicItems();
        item.setContent(ContentValuesHelper.getAsInteger(values, "content", 0));
        item.setCategory(ContentValuesHelper.getAsInteger(values, "category", 0));
        item.setCategory_default(ContentValuesHelper.getAsInteger(values, "category_default", 0));
        item.setCategory_optional(ContentValuesHelper.getAsInteger(values, "category_optional", 0));
        return item;
    }

    @Override
    public ContentDynamicItems selectById(int id) {
        return null;
    }

    /**
     * Returns true when the content is linked to at least one category whose content_category.lang
     * equals lang. For example, content 5 linked to categories 3 and 4, both "en": the query gives
     * 2 rows, so "en" returns true and "de" returns false.
     */
    public Boolean checkCategory(int content, String lang) {
        ArrayList<String> args = new ArrayList<>();
        args.add(Integer.toString(content));
        args.add(lang);
        String sql = "SELECT * FROM content_dynamic_items AS cdi "+
                     "JOIN content_category AS cc ON cc.id=cdi.category "+
                     "WHERE (cdi.content=? AND cc.lang=?) "+
                     "GROUP BY cdi.category";

        Log.d(TAG, Toolkit.getSqlForLogging(sql, args));
        Cursor mCursor = null;
        try {
            DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
            mCursor = dbHandler.rawQuery(sql, args.toArray(new String[args.size()]));

            // Only the row count is used; the selected columns are never read, and GROUP BY just
            // folds duplicate links into one row per category.
            if ((mCursor.getCount()>0)) {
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
     * Reads category_default from the first row matching both ids. It returns true only when that
     * value is exactly 1; a 0, any other number, no matching row or an exception all give false.
     */
    public Boolean isDefault(int contentId, int categoryId) {
        ArrayList<String> args = new ArrayList<>();
        args.add(Integer.toString(contentId));
        args.add(Integer.toString(categoryId));
        String sql = "SELECT category_default FROM "+mTableName+" WHERE content=? AND category=?";

        Log.d(TAG, Toolkit.getSqlForLogging(sql, args));
        Cursor mCursor = null;
        try {
            DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
            mCursor = dbHandler.rawQuery(sql, args.toArray(new String[args.size()]));
            if (mCursor!=null && mCursor.getCount()!=0) {
                mCursor.moveToFirst();
                return (mCursor.getInt(0)==1)?true:false;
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
     * Same lookup as isDefault, but on category_optional. For example, a row (content 5, category
     * 3, optional 1) gives true for isOptional(5, 3).
     */
    public Boolean isOptional(int contentId, int categoryId) {
        ArrayList<String> args = new ArrayList<>();
        args.add(Integer.toString(contentId));
        args.add(Integer.toString(categoryId));
        String sql = "SELECT category_optional FROM "+mTableName+" WHERE content=? AND category=?";

        Log.d(TAG, Toolkit.getSqlForLogging(sql, args));
        Cursor mCursor = null;

        try {
            DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
            mCursor = dbHandler.rawQuery(sql, args.toArray(new String[args.size()]));
            if (mCursor!=null && mCursor.getCount()!=0) {
                mCursor.moveToFirst();
                return (mCursor.getInt(0)==1)?true:false;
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
     * Returns one bean for every row with this content id, in cursor order, or an empty list when
     * there are none or the query fails.
     */
    public ArrayList<ContentDynamicItems> selectAllByContentId(int contentId) {
        ArrayList<ContentDynamicItems> result = new ArrayList<>();
        ArrayList<String> args = new ArrayList<>();
        args.add(Integer.toString(contentId));
        String sql = "SELECT * FROM content_dynamic_items WHERE content=?";

        Log.d(TAG, Toolkit.getSqlForLogging(sql, args));
        Cursor mCursor = null;

        try {
            DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
            mCursor = dbHandler.rawQuery(sql, args.toArray(new String[args.size()]));

            if (mCursor != null && mCursor.getCount()!=0){
                mCursor.moveToFirst();

                // Walks from the first row until the cursor passes the last one, converting each
                // row to column values and then to a bean.
                while (!mCursor.isAfterLast()){
                    result.add(initWithContentValues(Toolkit.convertToContentValues(mCursor)));
                    mCursor.moveToNext();
                }
            }
            mCursor.close();

        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            e.printStackTrace();
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return result;
    }

    /**
     * Returns only the category ids of rows flagged category_default=1. For example, rows
     * (5,3,default 1) and (5,4,default 0) give [3] for content 5.
     */
    public ArrayList<Integer> selectDefaultByContentId(int contentId) {
        ArrayList<Integer> result = new ArrayList<>();
        ArrayList<String> args = new ArrayList<>();
        args.add(Integer.toString(contentId));
        String sql = "SELECT * FROM content_dynamic_items WHERE content=? and category_default=1";

        Log.d(TAG, Toolkit.getSqlForLogging(sql, args));
        Cursor mCursor = null;

        try {
            DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
            mCursor = dbHandler.rawQuery(sql, args.toArray(new String[args.size()]));

            if (mCursor != null && mCursor.getCount()!=0){
                mCursor.moveToFirst();

                while (!mCursor.isAfterLast()){
                    ContentDynamicItems cdi = initWithContentValues(Toolkit.convertToContentValues(mCursor));
                    result.add(cdi.getCategory());
                    mCursor.moveToNext();
                }
            }
            mCursor.close();

        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            e.printStackTrace();
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return result;
    }

}
