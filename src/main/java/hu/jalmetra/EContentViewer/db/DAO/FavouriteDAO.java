/*
 * Stores favourites as (content_id, project_id) pairs in the favourite table and queries them
 * through the shared DatabaseHandler. The methods test whether a pair exists, delete pairs, list a
 * project's pairs or content ids, or join favourite with the content tables. In those joins,
 * favourite.content_id is matched against content.next_page, which returns the list items that
 * lead to a favourited page. Every query binds its ids as strings to ? placeholders, in
 * placeholder order. Each method catches exceptions and logs them, then returns false, an empty
 * list or the rows gathered before the failure.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Util.ContentValuesHelper;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.Bean.Favourite;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;

public class FavouriteDAO extends DAOBase<Favourite> {

    /**
     * Shared instance, created lazily by getInstance.
     */
    private static FavouriteDAO instance = null;
    private static final String TAG = "FavouriteDAO";

    public FavouriteDAO(Context context) {
        super(context);
        mTableName = "favourite";
    }

    /**
     * Wraps the application context of whatever is passed, so the shared instance keeps the
     * long-lived context. Only the first caller's context is ever used.
     */
    public static FavouriteDAO getInstance(Context context) {
        if (instance == null) {
            instance = new FavouriteDAO(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    @Deprecated
    public Favourite selectById(int id) {
        return null;
    }

    /**
     * Returns true when any row has this content_id, in any project. Returns false when none does
     * or when the query throws. SELECT 1 fetches no columns, because only the row count matters.
     */
    @Override
    public Boolean checkIfExist(int contentId) {
        ArrayList<String> arguments = new ArrayList<String>();
        arguments.add(Integer.toString(contentId));

        String query = "SELECT 1 FROM " + mTableName + " WHERE content_id=?";

        Log.d("SQL", query);
        Cursor mCursor = null;
        try {

            DatabaseHandler db = DatabaseHandler.getInstance(getContext()).open();
            mCursor = db.rawQuery(query, arguments.toArray(new String[arguments.size()]));
            if (mCursor.getCount() > 0) {
                return true;
            }
        } catch (Exception e) {
            Log.e("FavouriteDAO", e.getMessage());
            e.printStackTrace();
        } finally {
            if (mCursor != null)
                mCursor.close();
        }
        return false;
    }

    /**
     * Same membership test, limited to one project. The arguments are added in placeholder order,
     * content id first, then project id.
     */
    public Boolean checkIfExist(int contentId, int projectId) {
        ArrayList<String> arguments = new ArrayList<String>();
        arguments.add(Integer.toString(contentId));
        arguments.add(Integer.toString(projectId));

        String query = "SELECT 1 FROM " + mTableName + " WHERE content_id=? AND project_id=?";

        Log.d("SQL", query);
        Cursor mCursor = null;
        try {

            DatabaseHandler db = DatabaseHandler.getInstance(getContext()).open();
            mCursor = db.rawQuery(query, arguments.toArray(new String[arguments.size()]));
            if (mCursor.getCount() > 0) {
                return true;
            }
        } catch (Exception e) {
            Log.e("FavouriteDAO", e.getMessage());
            e.printStackTrace();
        } finally {
            if (mCursor != null)
                mCursor.close();
        }
        return false;
    }

    /**
     * Deletes the pair with SQLiteDatabase.delete, using the same where clause and arguments that
     * are logged. Returns false only when an exception is thrown. Deleting a pair that isn't
     * stored still returns true, because the affected-row count is ignored.
     */
    public Boolean delete(int contentId, int projectId) {
        ArrayList<String> arguments = new ArrayList<String>();
        arguments.add(Integer.toString(contentId));
        arguments.add(Integer.toString(projectId));
        String query = "DELETE FROM " + mTableName + " WHERE content_id=? AND project_id=?";
        Log.d(TAG, Toolkit.getSqlForLogging(query, arguments));

        try {
            DatabaseHandler db = DatabaseHandler.getInstance(getContext()).open();
            db.getDb().delete(mTableName, "content_id=? AND project_id=?", arguments.toArray(new String[arguments.size()]));

        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Writes only the two key columns. This is the inverse of initWithContentValues, which reads
     * the same two keys back.
     */
    @Override
    public ContentValues getContentValues(Favourite item) {

        ContentValues values = new ContentValues();
        values.put("content_id", item.getContent_id());
        values.put("project_id", item.getProject_id());

        return values;
    }

    @Override
    public Favourite initWithContentValues(ContentValues values) {
        Favourite fav = new Favourite(
                ContentValuesHelper.getAsInteger(values, "content_id", 0),
                ContentValuesHelper.getAsInteger(values, "project_id", 0)
        );
        return fav;
    }

    /**
     * Moves from the first row to past the last, turning each row into ContentValues and then into
     * a Favourite. Returns an empty list when the project has no favourites or when the query
     * fails before any row is read.
     */
    public ArrayList<Favourite> selectByProjectId(int projectId) {
        ArrayList<String> arguments = new ArrayList<String>();
        arguments.add(Integer.toString(projectId));
        ArrayList<Favourite> res = new ArrayList<Favourite>();

        String query = "SELECT * FROM " + mTableName + " WHERE project_id=?";
        Log.d(TAG, Toolkit.getSqlForLogging(query, arguments));
        Cursor mCursor = null;
        try {
            DatabaseHandler db = DatabaseHandler.getInstance(getContext()).open();
            mCursor = db.rawQuery(query, arguments.toArray(new String[arguments.size()]));

            if (mCursor != null && mCursor.getCount() != 0) {
                mCursor.moveToFirst();
                while (!mCursor.isAfterLast()) {
                    res.add(
                            initWithContentValues(Toolkit.convertToContentValues(mCursor))
                    );
                    mCursor.moveToNext();
                }
            }

        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
            e.printStackTrace();
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return res;
    }

    /**
     * Same row-by-row conversion as selectByProjectId, but across every project and without
     * binding any arguments.
     */
    public ArrayList<Favourite> selectAll() {
        ArrayList<Favourite> items = new ArrayList<Favourite>();

        String query = "SELECT * FROM " + mTableName;
        Cursor mCursor = null;

        Log.d("SQL", query);

        try {
            DatabaseHandler db = DatabaseHandler.getInstance(getContext()).open();
            mCursor = db.rawQuery(query, null);

            if (mCursor != null && mCursor.getCount() != 0) {
                mCursor.moveToFirst();

                while (!mCursor.isAfterLast()) {
                    items.add(
                            initWithContentValues(
                                    Toolkit.convertToContentValues(mCursor)
                            )
                    );
                    mCursor.moveToNext();
                }
            }
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
            e.printStackTrace();
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return items;
    }

    /**
     * Only content_id is selected, so getInt(0) depends on that column staying first in the
     * SELECT. Unlike the lookups above, this one closes the handler after the cursor in finally.
     */
    public ArrayList<Integer> selectContentIds(int projectId) {
        ArrayList<String> arguments = new ArrayList<String>();
        arguments.add(Integer.toString(projectId));
        ArrayList<Integer> ids = new ArrayList<Integer>();
        String query = "SELECT content_id FROM " + mTableName + " WHERE project_id=?";
        Log.d(TAG, Toolkit.getSqlForLogging(query, arguments));
        Cursor mCursor = null;
        DatabaseHandler db = null;
        try {
            db = DatabaseHandler.getInstance(getContext()).open();
            mCursor = db.rawQuery(query, arguments.toArray(new String[arguments.size()]));

            if (mCursor != null && mCursor.getCount() != 0) {
                mCursor.moveToFirst();
                while (!mCursor.isAfterLast()) {

                    ids.add(mCursor.getInt(0));

                    mCursor.moveToNext();
                }
            }
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
            e.printStackTrace();
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
            if (db != null)
                db.close();
        }
        return ids;
    }

    /**
     * Returns the content rows whose next_page equals a content_id favourited in this project,
     * meaning the items that open a favourited page. ContentDAO.initWithContentValues builds each
     * one. Because of the inner join, a favourite with no such row adds nothing, and a page
     * reached from several rows adds each of them.
     */
    public ArrayList<Content> selectListItems(int projectId) {

        String query = "SELECT content.* FROM content INNER JOIN favourite ON content.next_page=favourite.content_id WHERE favourite.project_id=?;";
        ArrayList<String> arguments = new ArrayList<String>();
        arguments.add(Integer.toString(projectId));
        ArrayList<Content> resultList = new ArrayList<Content>();

        Log.d(TAG, Toolkit.getSqlForLogging(query, arguments));
        Cursor mCursor = null;
        DatabaseHandler db = null;
        try {
            db = DatabaseHandler.getInstance(getContext()).open();
            mCursor = db.rawQuery(query, arguments.toArray(new String[arguments.size()]));

            if (mCursor != null && mCursor.getCount() != 0) {
                mCursor.moveToFirst();
                while (!mCursor.isAfterLast()) {

                    resultList.add(
                            ContentDAO.getInstance(ApplicationContext.getAppContext()).initWithContentValues(
                                    Toolkit.convertToContentValues(mCursor))
                    );

                    mCursor.moveToNext();
                }

            }
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
            e.printStackTrace();
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
            if (db != null)
                db.close();
        }
        return resultList;
    }

    /**
     * Works like selectListItemIds but keeps only favourites whose page is in a category of the
     * given category_group. The category is matched on favourite.content_id, the favourited page
     * itself, not on the list item. The rows are not made distinct, so an id appears once for each
     * matching category.
     */
    public ArrayList<Integer> selectListItemsByGroup(int projectId, int group) {
        String query = "SELECT content.id FROM content, favourite, content_to_category, content_category  " +
                "WHERE content.next_page = favourite.content_id AND favourite.content_id = content_to_category.content AND " +
                "content_to_category.category = content_category.id AND content_category.category_group = ? AND favourite.project_id= ?";
        // The arguments follow placeholder order: group for category_group first, then the project
        // id.
        ArrayList<String> args = new ArrayList<String>();
        args.add(Integer.toString(group));
        args.add(Integer.toString(projectId));


        ArrayList<Integer> resultList = new ArrayList<Integer>();
        Log.d(TAG, Toolkit.getSqlForLogging(query, args));
        Cursor mCursor = null;
        DatabaseHandler db = null;
        try{
            db = DatabaseHandler.getInstance(getContext()).open();
            mCursor = db.rawQuery(query, args.toArray(new String[args.size()]));
            if(mCursor != null && mCursor.getCount() != 0){
                mCursor.moveToFirst();
                while (!mCursor.isAfterLast()){
                    resultList.add(mCursor.getInt(0));
                    mCursor.moveToNext();
                }
            }
        }catch (Exception e){
            Log.d(TAG, e.getMessage());
            e.printStackTrace();
        }finally {
            if (mCursor != null){
                mCursor.close();
            }
            if (db != null){
                db.close();
            }
        }
        return resultList;
    }

    /**
     * Uses the same join as selectListItems but returns only content.id values, read from column
     * 0, and closes the handler in finally.
     */
    public ArrayList<Integer> selectListItemIds(int projectId) {

        String query = "SELECT content.id FROM content INNER JOIN favourite ON content.next_page=favourite.content_id WHERE favourite.project_id=?;";
        ArrayList<String> arguments = new ArrayList<String>();
        arguments.add(Integer.toString(projectId));
        ArrayList<Integer> resultList = new ArrayList<Integer>();

        Log.d(TAG, Toolkit.getSqlForLogging(query, arguments));
        Cursor mCursor = null;
        DatabaseHandler db = null;
        try {
            db = DatabaseHandler.getInstance(getContext()).open();
            mCursor = db.rawQuery(query, arguments.toArray(new String[arguments.size()]));

            if (mCursor != null && mCursor.getCount() != 0) {
                mCursor.moveToFirst();
                while (!mCursor.isAfterLast()) {

                    resultList.add(
                            mCursor.getInt(0));

                    mCursor.moveToNext();
                }

            }
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
            e.printStackTrace();
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
            if (db != null)
                db.close();
        }
        return resultList;
    }

}
