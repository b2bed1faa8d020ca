/*
 * Reads, searches and deletes rows of the content_meta table, where each row holds a key/value
 * string for one content id in one language. Queries put their arguments into a string list in
 * placeholder order, log the SQL, open the DatabaseHandler obtained from getInstance, and run
 * rawQuery. Result rows become ContentMeta beans through Toolkit.convertToContentValues and
 * initWithContentValues, or plain lists of ids or values. Most searches match substrings with LIKE
 * '%word%', and several also limit rows to keys containing "search". Exceptions are caught and
 * logged, and the method then returns null, false, an empty string or the list built so far.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import hu.jalmetra.EContentViewer.Util.ContentValuesHelper;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.ContentMeta;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;

public class ContentMetaDAO extends DAOBase<ContentMeta> {
    public static final String TAG = "ContentMetaDAO";

    private static ContentMetaDAO instance = null;

    /**
     * The first call builds the instance from ctx's application context, and later calls return
     * that same object and ignore ctx.
     */
    public static ContentMetaDAO getInstance(Context ctx) {
        if (instance == null) {
            instance = new ContentMetaDAO(ctx.getApplicationContext());
        }
        return instance;
    }

    public ContentMetaDAO(Context mCtx) {
        super(mCtx);
        // Every query below builds its SQL from mTableName, so the name has to be set here in the
        // constructor before any method runs.
        mTableName = "content_meta";
    }

    /**
     * Maps a bean to a row, and the bean's lang goes into the "language" column, which is the
     * column that every language filter in this class uses.
     */
    @Override
    public ContentValues getContentValues(ContentMeta contentMeta) {
        ContentValues values = new ContentValues();
        values.put("content_id", contentMeta.getContent_id());
        values.put("key", contentMeta.getKey());
        values.put("value", contentMeta.getValue());
        values.put("language", contentMeta.getLang());
        return values;
    }

    /**
     * Reverse of getContentValues, passing 0 as the default for content_id and an empty string for
     * key, value and language when a column is absent.
     */
    @Override
    public ContentMeta initWithContentValues(ContentValues values) {
        ContentMeta ds = new ContentMeta();
        ds.setContent_id(ContentValuesHelper.getAsInteger(values, "content_id", 0));
        ds.setKey(ContentValuesHelper.getAsString(values, "key", ""));
        ds.setValue(ContentValuesHelper.getAsString(values, "value", ""));
        ds.setLang(ContentValuesHelper.getAsString(values, "language", ""));
        return ds;
    }

    /**
     * Always returns null, because rows here are identified by content_id together with key, and
     * selectByPriKey takes both.
     */
    @Override
    @Deprecated
    public ContentMeta selectById(int id) {
        return null;
    }

    /**
     * Returns a bean for the first row that matches content_id and key, or null when no row exists
     * or the query throws. Other matches, such as the same key stored in several languages, are
     * ignored because only the first cursor row is read.
     */
    public ContentMeta selectByPriKey(int content_id, String key) {
        ContentMeta res = null;
        ArrayList<String> args = new ArrayList<>();
        // rawQuery takes a String array, so the id is bound as text, and the two args must stay in
        // the same order as the two placeholders.
        args.add("" + content_id);
        args.add(key);

        String sql = "SELECT * FROM " + mTableName + " WHERE content_id=? AND key=?";
        Log.d("SQL", sql);
        Cursor mCursor = null;
        try {
            DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
            mCursor = dbHandler.rawQuery(sql, args.toArray(new String[args.size()]));

            if (mCursor == null || mCursor.getCount() == 0) {
                // nincs ilyen record
                return null;
            }
            // A new cursor sits before its first row, so it has to be moved before
            // convertToContentValues reads the current row.
            mCursor.moveToFirst();
            ContentValues contentValues = Toolkit.convertToContentValues(mCursor);
            res = initWithContentValues(contentValues);

        } catch (Exception ex) {

            Log.e(TAG,
                    String.format("content_id=%d, key=%s, SQL:%s\nError:%s", content_id, key, sql, ex.getMessage()));
            ex.printStackTrace();
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return res;
    }

    /**
     * Ignores language, so when a key exists in several languages the value comes from whichever
     * row the cursor yields first. The method returns null both for a missing row and for an
     * error.
     */
    public String getValueByContentIdAndKey(int content_id, String key) {
        String result = null;
        ArrayList<String> args = new ArrayList<>();
        args.add("" + content_id);
        args.add(key);
        String sql = "SELECT * FROM " + mTableName + " WHERE content_id=? AND key=?";
        Log.d("SQL", sql);
        try {

            DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
            Cursor cursor = dbHandler.rawQuery(sql, args.toArray(new String[args.size()]));
            if (cursor == null || cursor.getCount() == 0) {
                // nincs ilyen record
            } else {
                cursor.moveToFirst();
                result = cursor.getString(cursor.getColumnIndex("value"));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG,e.getMessage());
            result = null;
        }
        return result;
    }

    /**
     * result starts as "", so a missing row gives an empty string while an exception gives null,
     * and callers can tell the two cases apart.
     */
    public String getValueByContentIdAndKey(int content_id, String key, String lang) {
        String result = "";
        ArrayList<String> args = new ArrayList<>();
        args.add("" + content_id);
        args.add(key);
        args.add(lang);
        String sql = "SELECT * FROM "+mTableName+" WHERE content_id=? AND key=? AND language=?";

        Log.d(TAG, Toolkit.getSqlForLogging(sql, args));
        try {

            DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
            Cursor cursor = dbHandler.rawQuery(sql, args.toArray(new String[args.size()]));
            if (cursor == null || cursor.getCount() == 0) {
                // nincs ilyen record
            } else {
                cursor.moveToFirst();
                result = cursor.getString(cursor.getColumnIndex("value"));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG,e.getMessage());
            result = null;
        }
        return result;
    }

    /**
     * A paraméterként átadott content_id és key értékei alapján visszaadja a content_meta táblából azon rekordokat,
     * melyek nyelve megegyezik paraméterként apotklban átadott nyelvvel.
     * */
    public ArrayList<String> getValuesByContentIdAndKey(int contentId, String key, String lang) {
        // Matches the key as a substring, so key "title" also matches "title_short", and the
        // method returns every matching value in lang in cursor order. contentId is an int and is
        // written straight into the SQL, which leaves two placeholders: the key pattern first,
        // then lang.
        ArrayList<String> result = new ArrayList<>();
        ArrayList<String> args = new ArrayList<>();
        args.add("%" + key + "%");
        args.add(lang);

        String sql = "SELECT value FROM "+mTableName+" WHERE content_id="+contentId+" AND key LIKE ? AND language=?";
        Log.d(TAG, sql);
        DatabaseHandler dbHandler = null;
        Cursor cursor = null;

        try {

            dbHandler = DatabaseHandler.getInstance(getContext()).open();
            cursor = dbHandler.rawQuery(sql, args.toArray(new String[args.size()]));
            if (cursor == null || cursor.getCount() == 0) {
                // nincs ilyen record
            } else {
                cursor.moveToFirst();
                // Collects column 0, the only selected column, from each row until the cursor
                // passes the last row.
                for (;!cursor.isAfterLast(); cursor.moveToNext()){
                    result.add(cursor.getString(0));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        finally {
            if (cursor != null) cursor.close();
            if (dbHandler != null) dbHandler.close();
        }

        return result;
    }

    /**
     * Returns the content_id of each row in lang whose value contains szo under any key. There is
     * no DISTINCT, so a content with several matching rows appears several times.
     */
    public ArrayList<Integer> search(String szo, String lang) {
        ArrayList<Integer> result = new ArrayList<Integer>();
        ArrayList<String> args = new ArrayList<>();
        args.add("%" + szo + "%");
        args.add(lang);

        String sql = "SELECT content_id FROM "+mTableName+" WHERE value LIKE ? AND language=?";
        Log.d(TAG, Toolkit.getSqlForLogging(sql, args));

        Cursor mCursor = null;
        try {
            DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
            mCursor = dbHandler.rawQuery(sql, args.toArray(new String[args.size()]));

            if (mCursor != null && mCursor.getCount() != 0) {
                mCursor.moveToFirst();
                while (!mCursor.isAfterLast()) {
                    ContentValues values = Toolkit.convertToContentValues(mCursor);
                    result.add(values.getAsInteger("content_id"));
                    mCursor.moveToNext();
                }
            }

        } catch (Exception ex) {
            Log.e(TAG,ex.getMessage());
            ex.printStackTrace();
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }

        return result;
    }

    /**
     * Every word must occur in the same row's value. For example, ["a","b"] with "hu" gives "WHERE
     * value LIKE ? AND value LIKE ? AND language=? AND key LIKE '%search%'" with args
     * ["%a%","%b%","hu"]. A null or empty list leaves only the language and key filters.
     */
    public ArrayList<Integer> searchWithValueArray(ArrayList<String> wordList, String lang) {
        if (wordList == null) {
            wordList = new ArrayList<>();
        }
        ArrayList<Integer> result = new ArrayList<Integer>();
        ArrayList<String> args = new ArrayList<>();

        // Each word clause ends in " AND", which only becomes valid SQL because the language
        // condition is always appended after the loop.
        String sql = "SELECT content_id FROM "+mTableName+" WHERE";

        for (String word: wordList) {
            sql += " value LIKE ? AND";
            args.add("%" + word + "%");
        }
        sql += " language=? AND key LIKE '%search%'";
        args.add(lang);

        Log.d(TAG, Toolkit.getSqlForLogging(sql, args));

        Cursor mCursor = null;
        try {
            DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
            mCursor = dbHandler.rawQuery(sql, args.toArray(new String[args.size()]));

            if (mCursor != null && mCursor.getCount() != 0) {
                mCursor.moveToFirst();
                while (!mCursor.isAfterLast()) {
                    ContentValues values = Toolkit.convertToContentValues(mCursor);
                    result.add(values.getAsInteger("content_id"));
                    mCursor.moveToNext();
                }
            }

        } catch (Exception ex) {
            Log.e(TAG,ex.getMessage());
            ex.printStackTrace();
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }

        return result;
    }

    /**
     * Works like searchWithValueArray, except the key must equal the given key exactly. lang and
     * then key are added last to fill the two final placeholders.
     */
    public ArrayList<Integer> searchWithValueArrayAndKey(ArrayList<String> wordList, String lang, String key) {
        if (wordList == null) {
            wordList = new ArrayList<>();
        }
        ArrayList<Integer> result = new ArrayList<Integer>();
        ArrayList<String> args = new ArrayList<>();

        String sql = "SELECT content_id FROM "+mTableName+" WHERE";

        for (String word: wordList) {
            sql += " value LIKE ? AND";
            args.add("%" + word + "%");
        }
        sql += " language=? AND key=?;";
        args.add(lang);
        args.add(key);

        Log.d(TAG, sql);

        Cursor mCursor = null;
        DatabaseHandler dbHandler = null;
        try {
            dbHandler = DatabaseHandler.getInstance(getContext()).open();
            mCursor = dbHandler.rawQuery(sql, args.toArray(new String[args.size()]));

            if (mCursor != null && mCursor.getCount() != 0) {
                mCursor.moveToFirst();
                while (!mCursor.isAfterLast()) {
                    ContentValues values = Toolkit.convertToContentValues(mCursor);
                    result.add(values.getAsInteger("content_id"));
                    mCursor.moveToNext();
                }
            }

        } catch (Exception ex) {
            Log.e(TAG,ex.getMessage());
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
     * Queries the content table rather than content_meta and returns the id of each content row in
     * lang whose content_start contains szo.
     */
    public ArrayList<Integer> searchForMap(String szo, String lang) {
        ArrayList<Integer> result = new ArrayList<Integer>();

        ArrayList<String> args = new ArrayList<>();
        args.add("%" + szo + "%");
        args.add(lang);

        String sql = "SELECT id FROM "+"content"+" WHERE content_start LIKE ? AND lang=?";
        Log.d(TAG, Toolkit.getSqlForLogging(sql, args));
        Cursor mCursor = null;
        try {
            DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
            mCursor = dbHandler.rawQuery(sql, args.toArray(new String[args.size()]));

            if (mCursor != null && mCursor.getCount() != 0) {
                mCursor.moveToFirst();
                while (!mCursor.isAfterLast()) {
                    ContentValues values = Toolkit.convertToContentValues(mCursor);
                    result.add(values.getAsInteger("id"));
                    mCursor.moveToNext();
                }
            }

        } catch (Exception ex) {
            Log.e(TAG,ex.getMessage());
            ex.printStackTrace();
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }

        return result;
    }

    /**
     * Keeps the ids from contentIds that have a value containing szo in lang, and duplicates can
     * appear. An empty contentIds gets -1 added to the caller's own list. With ids [3,7], szo "x"
     * and lang "hu", the args are ["hu","3","7","%x%"], which follows placeholder order: language,
     * then one per id, then the pattern.
     */
    public ArrayList<Integer> searchInListItems(ArrayList<Integer> contentIds, String szo, String lang) {
        ArrayList<Integer> result = new ArrayList<>();

        String sql = "";
        ArrayList<String> args = new ArrayList<>();

        args.add(lang);
        if (contentIds.size() == 0) contentIds.add(-1);    // Hogy ne legyen üres az IN utáni zárójel.
        for (int id: contentIds){
            args.add("" + id);
        }
        args.add("%" + szo + "%");
        // Builds one placeholder per id and then drops the last character, so the IN list does not
        // end with a comma.
        String strCid = Toolkit.repeatString("?,", contentIds.size());
        strCid = strCid.substring(0, strCid.length() - 1);

        sql = String.format("SELECT content_id FROM "+mTableName+" WHERE language=? AND content_id IN (%s)", strCid)
                + " AND value LIKE ?";

        Log.d(TAG, Toolkit.getSqlForLogging(sql, args));
        Cursor mCursor = null;
        try {
            DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
            mCursor = dbHandler.rawQuery(sql, args.toArray(new String[args.size()]));

            if (mCursor != null && mCursor.getCount() != 0) {
                mCursor.moveToFirst();
                while (!mCursor.isAfterLast()) {
                    ContentValues values = Toolkit.convertToContentValues(mCursor);
                    result.add(values.getAsInteger("content_id"));
                    mCursor.moveToNext();
                }
            }

        } catch (Exception ex) {
            Log.e(TAG,ex.getMessage());
            ex.printStackTrace();
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return result;
    }

    /**
     * Exact match on key and value in lang, with one content_id for each matching row.
     */
    public ArrayList<Integer> searchWithKeyAndValue(String key, String value, String lang) {
        ArrayList<Integer> result = new ArrayList<Integer>();

        ArrayList<String> args = new ArrayList<>();

        args.add(key);
        args.add(value);
        args.add(lang);

        String sql = "SELECT content_id FROM "+mTableName+" WHERE key=? AND value=? and language=?";
        Log.d(TAG, Toolkit.getSqlForLogging(sql, args));

        Cursor mCursor = null;
        try {
            DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
            mCursor = dbHandler.rawQuery(sql, args.toArray(new String[args.size()]));

            if (mCursor != null && mCursor.getCount() != 0) {
                mCursor.moveToFirst();
                while (!mCursor.isAfterLast()) {
                    ContentValues values = Toolkit.convertToContentValues(mCursor);
                    result.add(values.getAsInteger("content_id"));
                    mCursor.moveToNext();
                }
            }

        } catch (Exception ex) {
            Log.e(TAG,ex.getMessage());
            ex.printStackTrace();
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return result;
    }

    /**
     * Returns true as soon as any row matches content_id and key, and returns false when none
     * match or when any exception is thrown.
     */
    public Boolean checkIfExist(int content_id, String key) {
        ArrayList<String> args = new ArrayList<>();
        args.add(Integer.toString(content_id));
        args.add(key);
        Cursor mCursor = null;
        String sql = "SELECT 1 FROM "+mTableName+" WHERE content_id=? AND key=?";
        Log.d("SQL", sql);
        try {
            DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
            mCursor = dbHandler.rawQuery(sql, args.toArray(new String[args.size()]));
            if (mCursor.getCount() > 0) {
                mCursor.close();
                return true;
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
            ex.printStackTrace();
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return false;
    }

    /**
     * Returns true when any of the given content ids in lang has a key containing "search". As in
     * searchInListItems, an empty list gets -1 added, and the handler is closed afterwards.
     */
    public Boolean checkSearch(ArrayList<Integer> listItemIds, String lang) {

        ArrayList<String> args = new ArrayList<>();
        args.add(lang);
        if (listItemIds.size() == 0) listItemIds.add(-1);    // Hogy ne legyen üres az IN utáni zárójel.
        for (int itemId: listItemIds){
            args.add("" + itemId);
        }
        String strCid = Toolkit.repeatString("?,", listItemIds.size());
        strCid = strCid.substring(0, strCid.length() - 1);

        // The '%search%' literal is appended after String.format, so its percent signs are not
        // read as format specifiers. It is part of the SQL, so it is not bound as an arg.
        String sql = String.format("SELECT * FROM "+mTableName+" WHERE language=? AND content_id IN (%s)", strCid)
                + " AND key LIKE '%search%'";
        Log.d("SQL", sql);
        Cursor mCursor = null;
        DatabaseHandler dbHandler = null;
        try {
            dbHandler = DatabaseHandler.getInstance(getContext()).open();
            mCursor = dbHandler.rawQuery(sql, args.toArray(new String[args.size()]));
            if (mCursor.getCount() > 0) {
                mCursor.close();
                return true;
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
            ex.printStackTrace();
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
            if (dbHandler != null) {
                dbHandler.close();
            }
        }
        return false;
    }

    //It selects all searchable values
    public ArrayList<String> selectAllSearchable(String mLang) {
        // Returns the value of each row in mLang whose key contains "search", in cursor order and
        // possibly repeated. The list is empty when there are no rows and partial if reading
        // fails.
        ArrayList<String> args = new ArrayList<>();
        args.add(mLang);
        ArrayList<String> res = new ArrayList<>();
        String sql = "SELECT value FROM " + mTableName + " where key LIKE '%search%' AND language=?";
        Log.d(TAG, Toolkit.getSqlForLogging(sql, args));
        Cursor mCursor = null;
        try {

            DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
            mCursor = dbHandler.rawQuery(sql, args.toArray(new String[args.size()]));

            if (mCursor == null || mCursor.getCount() == 0) {
                // nincs ilyen record
                return res;
            }

            mCursor.moveToFirst();
            while (!mCursor.isAfterLast()) {

                String token = mCursor.getString(0);
                res.add(token);
                mCursor.moveToNext();
            }

        } catch (Exception ex) {
            Log.e(TAG,ex.getMessage());
            ex.printStackTrace();
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return res;
    }

    /**
     * Returns false only when the statement throws. It returns true even when no row matched.
     */
    public Boolean delete(int contentId, String key) {
        ArrayList<String> args = new ArrayList<>();
        args.add(Integer.toString(contentId));
        args.add(key);
        String sql = String.format("DELETE FROM "+mTableName+" WHERE content_id=? AND key=?");
        Log.d(TAG, Toolkit.getSqlForLogging(sql, args));

        try {
            DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
            dbHandler.executeBatchRawQuery(sql, args.toArray(new String[args.size()]));

        } catch (Exception ex) {
            ex.printStackTrace();
            Log.d(TAG, ex.getMessage());
            return false;
        }
        return true;
    }
}
