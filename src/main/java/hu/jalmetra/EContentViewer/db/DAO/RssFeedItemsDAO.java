/*
 * Maps feed item beans to and from rows of the rss_feed_items table, and runs the SQL that applies
 * to the whole table: create, drop, empty, an existence check, a per-feed select and an image path
 * scan. Rows travel as ContentValues. Reads turn each cursor row into ContentValues through
 * Toolkit, and initWithContentValues then builds a bean from them, while writes go the other way
 * through getContentValues. Each method opens the DatabaseHandler singleton itself. Exceptions are
 * caught and logged, so a failure shows up as an empty list, false or a skipped statement, not as
 * a thrown error.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Util.ContentValuesHelper;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.RssFeedItems;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;

public class RssFeedItemsDAO extends DAOBase<RssFeedItems> {

    private static final String TAG = "RssFeedItemsDAO";

    /**
     * Lazily created singleton held by getInstance; it keeps an application context rather than
     * the context first passed in.
     */
    private static RssFeedItemsDAO instance = null;

    // Table name
    public static final String TABLE_NAME = "rss_feed_items";

    // Table columns
    public static final String TITLE = "title";
    public static final String LINK = "link";
    public static final String DESC = "desc";
    public static final String PUBDATE = "pub_date";
    public static final String IMGPATH = "img_path";
    /**
     * Links an item to its feed, and selectRssFeedItemsByRssFeedId filters on it. The table built
     * from these columns is keyed by title plus pub_date, so two items collide when both values
     * match, whatever their link.
     */
    public static final String RSSFEEDID = "rss_feed_id";

    // Create & Drop table rss_feed_items
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " +
            TABLE_NAME + "(" + TITLE + " TEXT, " + LINK + " TEXT, " + DESC + " TEXT, " + PUBDATE + " DATETIME, " + IMGPATH + " TEXT, " + RSSFEEDID + " INTEGER," +
            "PRIMARY KEY(" + TITLE + ", " + PUBDATE + ")" +
            ");";

    public static final String DROP_TABLE = "drop table if exists " + TABLE_NAME + ";";

    /**
     * Wraps ctx in its application context, so the singleton does not hold on to a shorter-lived
     * context such as an Activity.
     */
    public static RssFeedItemsDAO getInstance(Context ctx){
        if (instance == null){
            instance = new RssFeedItemsDAO(ctx.getApplicationContext());
        }
        return instance;
    }

    public RssFeedItemsDAO(Context ctx){
        super(ctx);
    }

    /**
     * Each field is read through ContentValuesHelper with a fallback of "" or 0 as the last
     * argument. Because the key names are the column constants, a SELECT * row converted by
     * Toolkit lines up with them directly.
     */
    @Override
    public RssFeedItems initWithContentValues(ContentValues values) {
        RssFeedItems res = new RssFeedItems();
        res.setTitle(ContentValuesHelper.getAsString(values, TITLE, ""));
        res.setLink(ContentValuesHelper.getAsString(values, LINK, ""));
        res.setDescription(ContentValuesHelper.getAsString(values, DESC, ""));
        res.setPubDate(ContentValuesHelper.getAsLong(values, PUBDATE, 0L));
        res.setRssFeedId(ContentValuesHelper.getAsInteger(values, RSSFEEDID, 0));
        res.setImgPath(ContentValuesHelper.getAsString(values, IMGPATH, ""));

        return res;
    }

    /**
     * Uses the same column constants as initWithContentValues, so the result can be passed
     * straight to an insert or update on this table and read back into an equal bean.
     */
    @Override
    public ContentValues getContentValues(RssFeedItems item) {
        ContentValues res = new ContentValues();
        res.put(TITLE, item.getTitle());
        res.put(LINK, item.getLink());
        res.put(DESC, item.getDescription());
        res.put(PUBDATE, item.getPubDate());
        res.put(RSSFEEDID, item.getRssFeedId());
        res.put(IMGPATH, item.getImgPath());

        return res;
    }

    @Override
    public RssFeedItems selectById(int id) {
        return null;
    }

    /**
     * IF NOT EXISTS makes repeat calls harmless. Any failure is only logged, so callers cannot
     * tell from this call whether the table now exists; checkIfTableExist answers that.
     */
    public void createRssFeedItemsTable() {
        try {
            DatabaseHandler db = DatabaseHandler.getInstance(getContext()).open();
            db.getDb().execSQL(CREATE_TABLE);
            Log.d(TAG, "sql: " + CREATE_TABLE);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }
    }

    public void dropRssFeedItemsTable() {
        try {
            DatabaseHandler db = DatabaseHandler.getInstance(getContext()).open();
            db.getDb().execSQL(DROP_TABLE);
            Log.d(TAG, "sql: " + DROP_TABLE);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * The feed id is bound as a ? argument, and the same args list feeds Toolkit.getSqlForLogging
     * for the debug log. For example, id 7 gives args ["7"] and returns every row with rss_feed_id
     * 7. No matching rows gives an empty list, never null.
     */
    public ArrayList<RssFeedItems> selectRssFeedItemsByRssFeedId(int rss_feed_id) {
        ArrayList<String> args = new ArrayList<String>();
        args.add(Integer.toString(rss_feed_id));

        ArrayList<RssFeedItems> res = new ArrayList<RssFeedItems>();
        Cursor mCursor = null;
        String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + RSSFEEDID + "=?";
        Log.d(TAG, Toolkit.getSqlForLogging(sql, args));
        try {
            DatabaseHandler db = DatabaseHandler.getInstance(ApplicationContext.getAppContext()).open();
            mCursor = db.rawQuery(sql, args.toArray(new String[args.size()]));

            // An empty result leaves res empty. If an exception hits mid-loop, the rows already
            // added stay in the returned list.
            if (mCursor != null && mCursor.getCount() != 0) {
                mCursor.moveToFirst();
                while (mCursor.isAfterLast() == false) {
                    ContentValues values = Toolkit.convertToContentValues(mCursor);
                    RssFeedItems item = this.initWithContentValues(values);
                    res.add(item);
                    mCursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        } finally {
            // Closes the cursor on every path, including after an exception.
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return res;
    }

    public void emptyRssFeedItemsTable() {
        String sql = "delete from " + TABLE_NAME;
        Log.d(TAG, sql);
        try {
            DatabaseHandler db = DatabaseHandler.getInstance(getContext()).open();
            db.getDb().execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Collects img_path from every row in cursor order, skipping null and "" values and keeping
     * duplicates. Unlike the other methods here, it also closes the DatabaseHandler in finally.
     */
    public ArrayList<String> collectImgPaths(){
        ArrayList<String> result = new ArrayList<>();
        String sql = "SELECT " + IMGPATH + " FROM " + TABLE_NAME;
        Log.d(TAG, sql);
        Cursor mCursor = null;
        DatabaseHandler db = null;
        try {
            db = DatabaseHandler.getInstance(getContext()).open();
            mCursor = db.rawQuery(sql, null);
            if (mCursor != null && mCursor.getCount() != 0) {
                mCursor.moveToFirst();
                while (mCursor.isAfterLast() == false) {
                    String imgPath = mCursor.getString(mCursor.getColumnIndex(IMGPATH));
                    if (!Toolkit.isNullOrEmpty(imgPath)){
                        result.add(imgPath);
                    }
                    mCursor.moveToNext();
                }
            }
            mCursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null){
                db.close();
            }
            if (mCursor != null) {
                mCursor.close();
            }
        }

        return result;
    }

    /**
     * Looks the table up in sqlite_master by name and type. It returns true when at least one row
     * matches, and false when none does or the query throws. Like collectImgPaths, it closes the
     * handler in finally.
     */
    public Boolean checkIfTableExist() {
        Cursor c = null;
        DatabaseHandler db = null;
        String sql = "SELECT * FROM sqlite_master WHERE name = '" + TABLE_NAME + "' and type='table'";
        Log.d(TAG, sql);
        try {
            db = DatabaseHandler.getInstance(getContext()).open();
            c = db.rawQuery(sql, null);
            if (c != null && c.getCount() != 0) {
                c.close();
                return true;
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, e.getMessage());
            return false;
        } finally {
            if (c != null) {
                c.close();
            }
            if (db != null) {
                db.close();
            }
        }

        return false;
    }
}
