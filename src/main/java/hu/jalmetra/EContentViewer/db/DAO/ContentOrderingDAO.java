/*
 * Converts content_ordering rows (id, project, lang, name) to and from ContentOrdering beans and
 * reads them. selectById fetches one ordering by id. selectContentOrderings joins
 * content_to_content to find the orderings used under a parent content in a language. Exceptions
 * are logged and produce null or the list built so far.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import hu.jalmetra.EContentViewer.Util.ContentValuesHelper;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.ContentOrdering;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;

public class ContentOrderingDAO extends DAOBase<ContentOrdering> {
    public static final String TAG = "ContentOrdering";

    private static ContentOrderingDAO instance = null;

    /**
     * The first call builds the instance from ctx's application context, and later calls return
     * that same object.
     */
    public static ContentOrderingDAO getInstance(Context ctx) {
        if (instance == null) {
            instance = new ContentOrderingDAO(ctx.getApplicationContext());
        }
        return instance;
    }

    public ContentOrderingDAO(Context mCtx) {
        super(mCtx);
        // Every query below uses mTableName, so it has to be set here.
        mTableName = "content_ordering";
    }

    @Override
    public ContentValues getContentValues(ContentOrdering contentOrdering) {
        ContentValues values = new ContentValues();
        values.put("id", contentOrdering.getId());
        values.put("project", contentOrdering.getProject());
        values.put("lang", contentOrdering.getLang());
        values.put("name", contentOrdering.getName());

        return values;
    }

    @Override
    public ContentOrdering initWithContentValues(ContentValues values) {
        ContentOrdering item = new ContentOrdering();
        item.setId(ContentValuesHelper.getAsInteger(values, "id", 0));
        item.setProject(ContentValuesHelper.getAsInteger(values, "project", 0));
        item.setLang(ContentValuesHelper.getAsString(values, "lang", ""));
        item.setName(ContentValuesHelper.getAsString(values, "name", ""));

        return item;
    }

    /**
     * id is an int written straight into the SQL, so rawQuery gets no args. Columns are read
     * directly instead of through initWithContentValues, and the id comes from the parameter
     * rather than the row. Returns null when no row matches or on an error.
     */
    @Override
    public ContentOrdering selectById(int id) {
        String sql = "SELECT * FROM " + mTableName + " WHERE id = " + id;
        Cursor cursor = null;
        ContentOrdering contentOrdering = null;
        try {
            DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
            cursor = dbHandler.rawQuery(sql, null);
            if (cursor == null || cursor.getCount() == 0) {
                // nincs ilyen record
                contentOrdering = null;
            } else {
                cursor.moveToFirst();
                contentOrdering = new ContentOrdering();
                contentOrdering.setId(id);
                contentOrdering.setLang(cursor.getString(cursor.getColumnIndex("lang")));
                contentOrdering.setProject(cursor.getInt(cursor.getColumnIndex("project")));
                contentOrdering.setName(cursor.getString(cursor.getColumnIndex("name")));
            }
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return contentOrdering;
    }

    /**
     * lang is bound twice, once for cc.lang and once for co.lang, and the args follow placeholder
     * order. GROUP BY co.id returns one row per ordering even when several links under the same
     * parent use it.
     */
    public ArrayList<ContentOrdering> selectContentOrderings(int content_id, String lang) {
        ArrayList<ContentOrdering> resultList = new ArrayList<ContentOrdering>();
        ArrayList<String> args = new ArrayList<>();
        args.add(Integer.toString(content_id));
        args.add(lang);
        args.add(lang);

        String sql = "SELECT * FROM "+"content_ordering"+" AS co JOIN "+"content_to_content"
                +" AS cc ON cc.ordering=co.id WHERE (cc.parent_id=? AND cc.lang=? AND co.lang=?) GROUP BY co.id";

        Log.d(TAG, Toolkit.getSqlForLogging(sql, args));

        Cursor mCursor = null;
        try {
            DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
            mCursor = dbHandler.rawQuery(sql, args.toArray(new String[args.size()]));

            if (mCursor == null || mCursor.getCount() == 0) {
                // nincs ilyen record
            } else {
                mCursor.moveToFirst();
                while (!mCursor.isAfterLast()) {
                    ContentOrdering order = initWithContentValues(Toolkit.convertToContentValues(mCursor));
                    resultList.add(order);
                    mCursor.moveToNext();
                }
            }

            // Returning inside try still runs the finally block, so the cursor gets closed.
            return resultList;

        } catch (Exception ex) {
            Log.d(TAG, ex.getMessage());
            ex.printStackTrace();
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return resultList;
    }
}
