/*
 * Adds content queries that build SQL IN lists from a variable number of ids. One finds content
 * ids by the page they point to next. The other two find content whose "search" meta entries
 * contain a phrase, filtered by parent link, category and language. Each method opens the shared
 * DatabaseHandler, walks the cursor into a fresh list, and closes both cursor and handler in
 * finally. Exceptions are only printed, so the caller gets whatever was collected before the
 * failure, often an empty list.
 */
package hu.jalmetra.EContentViewer.dao;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;

public class MyContentDAO extends ContentDAO {

    public MyContentDAO(Context ctx) {
        super(ctx);
    }

    static MyContentDAO instance = null;
    public static MyContentDAO getInstance(Context ctx) {
        if (instance == null) {
            instance = new MyContentDAO(ctx.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns the ids of content rows in lang whose next_page is any of nextPageIds, in the order
     * the cursor yields them.
     */
    @Override
    public ArrayList<Integer> selectListItemIdsByNextPageIds(ArrayList<Integer> nextPageIds, String lang) {
        ArrayList<Integer> result = new ArrayList<Integer>();

        String tag = "ContentDAO";
        ArrayList<String> args = new ArrayList<String>();

        // lang goes first because its placeholder comes before the IN list in the statement; the
        // args order must match the placeholder order.
        args.add(lang);
        // Ensures at least one placeholder, so the trimmed list below is not empty; -1 is appended
        // to the caller's own list, which is therefore changed.
        if (nextPageIds.size() == 0) {
            nextPageIds.add(-1);
        }
        for (int id : nextPageIds) {
            args.add(Integer.toString(id));
        }

        // One "?," per id, then the trailing comma is cut: for ids [4, 9] this gives "?,?,",
        // trimmed to "?,?", which lines up with the two id values that follow lang in args.
        String strCid = Toolkit.repeatString("?,", nextPageIds.size());
        strCid = strCid.substring(0, strCid.length() - 1);

        final String sql = String.format("select content.id FROM content WHERE content.lang = ? AND content.next_page IN (%s)", strCid);
        Log.d(tag, Toolkit.getSqlForLogging(sql, args));
        Cursor mCursor = null;

        DatabaseHandler dbHandler = null;

        try {
            dbHandler = DatabaseHandler.getInstance(getContext()).open();

            mCursor = dbHandler.rawQuery(sql, args.toArray(new String[args.size()]));
            if ((mCursor != null) && (mCursor.getCount() != 0)) {
                mCursor.moveToFirst();
                while (!mCursor.isAfterLast()) {
                    result.add(mCursor.getInt(0));
                    mCursor.moveToNext();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
            if (dbHandler != null) {
                dbHandler.close();
            }
        }
        return result;
    }

    /**
     * Returns full Content beans that are children of parent_id at the given ordering, belong to
     * any of categoryIds, and have a search meta value containing searchWord, sorted by link
     * weight. Only lang and searchWord are bound as parameters; parent_id, ordering and the
     * category ids are written into the statement text as integers.
     */
    public ArrayList<Content> selectListItemsBySearchWord(ArrayList<Integer> categoryIds, String lang,  String searchWord, int parent_id, int ordering) {
        long ms = System.currentTimeMillis();

        ArrayList<Content> result = new ArrayList<Content>();

        String tag = "ContentDAO";
        ArrayList<String> args = new ArrayList<String>();

        args.add(lang);
        args.add(searchWord);
        args.add(Integer.toString(parent_id));
        args.add(Integer.toString(ordering));

        // An empty category list is padded with -1 in the caller's own list, so categoryStr below
        // becomes "-1" rather than an empty IN list.
        if (categoryIds.size() == 0) {
            categoryIds.add(-1);
        }
        for (int id : categoryIds) {
            args.add(Integer.toString(id));
        }

        String strCid = Toolkit.repeatString("?,", categoryIds.size());
        strCid = strCid.substring(0, strCid.length() - 1);

        Cursor mCursor = null;
        // Joins the ids with commas: [3, 7, 12] becomes "3, 7, 12" for the IN clause.
        String categoryStr = "";
        if (categoryIds != null && !categoryIds.isEmpty()) {
            categoryStr = Integer.toString(categoryIds.get(0));
        }
        for(int i = 1; i < categoryIds.size(); i++) {
            categoryStr += ", " + String.valueOf(categoryIds.get(i));
        }
        // DISTINCT collapses the duplicates the joins produce when one content row has several
        // matching search meta entries or is in several of the listed categories.
        final String sql2 =     "SELECT DISTINCT content.* " +
                "FROM content " +
                "INNER JOIN content_meta       ON content.id = content_meta.content_id AND content_meta.key LIKE '%search%' " +
                "INNER JOIN content_to_category ON content.id = content_to_category.content " +
                "INNER JOIN content_to_content  ON content_to_content.child_id = content.id " +
                "WHERE content.lang = ? " +
                "AND content_meta.value LIKE '%' || ? || '%' " +
                "AND content_to_content.parent_id = " + parent_id + " " +
                "AND content_to_content.ordering = " + ordering + " " +
                "AND content_to_category.category IN (" + categoryStr + ") " +
                "ORDER BY content_to_content.weight";

        Log.d(tag, "sql: " + sql2);
        DatabaseHandler dbHandler = null;
        try {
            dbHandler = DatabaseHandler.getInstance(getContext()).open();

            // The two placeholders take lang and then searchWord; LIKE wraps searchWord in % for a
            // substring match, so % or _ typed inside it act as wildcards.
            mCursor = dbHandler.rawQuery(sql2, new String[] { lang, searchWord });
            if ((mCursor != null) && (mCursor.getCount() != 0)) {
                mCursor.moveToFirst();
                while (!mCursor.isAfterLast()) {
                    result.add(this.initWithContentValues(Toolkit.convertToContentValues(mCursor)));
                    mCursor.moveToNext();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
            if (dbHandler != null) {
                dbHandler.close();
            }
        }
        // The elapsed time covers opening the database, the query and building every bean.
        long msDiff = System.currentTimeMillis() - ms;
        Log.d(tag, "ms: " + msDiff);
        if (result != null)
            Log.d(tag, "result size: " + result.size());
        return result;
    }

    /**
     * Same search as selectListItemsBySearchWord, but it returns only ids, does not filter on
     * ordering and does not sort.
     */
    public ArrayList<Integer> selectListItemIdsBySearchWord(ArrayList<Integer> categoryIds, String lang,  String searchWord, int parent_id, int ordering) {
        long ms = System.currentTimeMillis();

        // A null searchWord becomes empty, so the pattern is '%%', which matches every non-null
        // search meta value.
        if (searchWord == null) {
            searchWord = "";
        }

        ArrayList<Integer> result = new ArrayList<Integer>();

        String tag = "ContentDAO";
        String categoryStr = "";
        // The id list is not padded here; with [5, 8] the clause reads "IN (5, 8)".
        if (categoryIds != null && !categoryIds.isEmpty()) {
            categoryStr = Integer.toString(categoryIds.get(0));
        }
        for(int i = 1; i < categoryIds.size(); i++) {
            categoryStr += ", " + String.valueOf(categoryIds.get(i));
        }
        final String sql2 =     "SELECT DISTINCT content.id " +
                "FROM content " +
                "INNER JOIN content_meta       ON content.id = content_meta.content_id AND content_meta.key LIKE '%search%' " +
                "INNER JOIN content_to_category ON content.id = content_to_category.content " +
                "INNER JOIN content_to_content  ON content_to_content.child_id = content.id " +
                "WHERE content.lang = ? " +
                "AND content_meta.value LIKE '%' || ? || '%' " +
                "AND content_to_content.parent_id = " + parent_id + " " +
                "AND content_to_category.category IN (" + categoryStr + ")";

        Log.d(tag, "sql: " + sql2);
        DatabaseHandler dbHandler = null;
        Cursor mCursor = null;
        try {
            dbHandler = DatabaseHandler.getInstance(getContext()).open();

            // Bound in placeholder order: lang for content.lang, then searchWord for the LIKE
            // pattern.
            mCursor = dbHandler.rawQuery(sql2, new String[] { lang, searchWord });
            if ((mCursor != null) && (mCursor.getCount() != 0)) {
                mCursor.moveToFirst();
                while (!mCursor.isAfterLast()) {
                    result.add(mCursor.getInt(0));
                    mCursor.moveToNext();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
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
        if (result != null)
            Log.d(tag, "result size: " + result.size());
        return result;
    }

}
