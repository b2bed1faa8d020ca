/*
 * Stores event categories in the eventCategory SQLite table and converts between rows and
 * EventCategory beans through DAOBase's ContentValues hooks. Each read opens the DatabaseHandler
 * singleton, runs rawQuery and closes its cursor in finally. When nothing matches, selectById
 * returns null and the list readers return an empty list. The query, insert and clear methods
 * catch every exception and only print its stack trace. The class also holds the schema of the
 * eventToCategory link table, and clear empties that table together with the categories.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.EventCategory;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;

public class EventCategoryDAO extends DAOBase<EventCategory> {

    /**
     * id is an integer primary key, so SQLite makes it the rowid and refuses a second row with the
     * same id; name and slug are free text.
     */
    public static final String CREATE_EVENTCATEGORY_TABLE = "CREATE TABLE IF NOT EXISTS eventCategory(\r\n"
            + "id integer primary key not null,\r\n" + "name text,\r\n" + "slug text\r\n" + ")";
    /**
     * The composite primary key lets each (eventId, categoryId) pair appear only once.
     */
    public static final String CREATE_EVENT_TO_CATEGORY_TABLE = "CREATE TABLE IF NOT EXISTS eventToCategory(eventId number, categoryId number, PRIMARY KEY(eventId, categoryId))";

    public static final String DELETE_ALL = "DELETE FROM eventCategory";
    public static final String DELETE_ALL_FROM_EVENT_TO_CATEGORY = "DELETE FROM eventToCategory";

    private static EventCategoryDAO instance = null;

    public EventCategoryDAO(Context ctx) {
        super(ctx);
        // selectById and the insert methods build their SQL from mTableName, so it must match the
        // table name in CREATE_EVENTCATEGORY_TABLE.
        mTableName = "eventCategory";
    }

    /**
     * The first call builds the shared instance from the application context; the ctx argument is
     * never passed on, and later calls return the same object.
     */
    public static EventCategoryDAO getInstance(Context ctx) {
        if (instance == null) {
            instance = new EventCategoryDAO(ApplicationContext.getAppContext());
        }
        return instance;
    }

    /**
     * The keys must match the column names in CREATE_EVENTCATEGORY_TABLE, or the insert targets
     * columns that do not exist.
     */
    @Override
    public ContentValues getContentValues(EventCategory item) {
        ContentValues cvs = new ContentValues();
        cvs.put("id", item.getId());
        cvs.put("name", item.getName());
        cvs.put("slug", item.getSlug());

        return cvs;
    }

    @Override
    public EventCategory initWithContentValues(ContentValues values) {
        EventCategory category = new EventCategory();
        // getAsString turns whatever type the stored id has into text, so an id of 7 reaches the
        // bean as "7".
        category.setId(values.getAsString("id"));
        category.setName(values.getAsString("name"));
        category.setSlug(values.getAsString("slug"));

        return category;
    }

    @Override
    public EventCategory selectById(int id) {
        EventCategory category = null;
        Cursor mCursor = null;
        // The int is appended directly, so id 5 gives SELECT * FROM eventCategory WHERE id=5; only
        // the first returned row is used.
        String sql = "SELECT * FROM " + mTableName + " WHERE id=" + id;
        try {
            mCursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(sql, null);

            // A fresh cursor sits before the first row, so moveToFirst is needed before reading
            // it.
            if (mCursor != null && mCursor.getCount() != 0) {
                mCursor.moveToFirst();
                category = initWithContentValues(Toolkit.convertToContentValues(mCursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the cursor on success and on failure alike.
            if (mCursor != null) {
                mCursor.close();
            }
        }

        return category;
    }

    public ArrayList<EventCategory> selectAll() {
        ArrayList<EventCategory> categories = new ArrayList<EventCategory>();
        Cursor mCursor = null;
        String sql = "SELECT * FROM eventCategory";
        try {
            mCursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(sql, null);

            if (mCursor != null && mCursor.getCount() > 0) {
                // The cursor starts before the first row, so each moveToNext visits one row until
                // it returns false.
                while (mCursor.moveToNext()) {
                    EventCategory category = new EventCategory();
                    category.setId(mCursor.getString(mCursor.getColumnIndex("id")));
                    category.setName(mCursor.getString(mCursor.getColumnIndex("name")));
                    category.setSlug(mCursor.getString(mCursor.getColumnIndex("slug")));
                    categories.add(category);
                }

            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }

        // The list is empty both when the table is empty and when the query throws.
        return categories;
    }

    public ArrayList<Integer> selectAllIds() {
        ArrayList<Integer> categories = new ArrayList<Integer>();
        Cursor mCursor = null;
        String sql = "SELECT id FROM eventCategory";
        try {
            mCursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(sql, null);

            if (mCursor != null && mCursor.getCount() > 0) {
                while (mCursor.moveToNext()) {
                    // getInt reads the integer form of id here, while the bean readers keep it as
                    // a string.
                    categories.add(mCursor.getInt(mCursor.getColumnIndex("id")));
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }

        return categories;
    }

    public void insertCategory(EventCategory category) {
        DatabaseHandler dbHandler;
        try {
            dbHandler = DatabaseHandler.getInstance(getContext()).open();
            // The database is closed right after the single insert; every method here calls open
            // again before using the handler.
            dbHandler.getDb().insert(mTableName, null, getContentValues(category));
            dbHandler.getDb().close();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void insertAll(ArrayList<EventCategory> categories) {
        DatabaseHandler dbHandler;
        try {
            dbHandler = DatabaseHandler.getInstance(getContext()).open();
            // Rows are inserted one at a time; an exception ends the loop, and the rows already
            // inserted stay stored.
            for (EventCategory category : categories) {
                dbHandler.getDb().insert(mTableName, null, getContentValues(category));
            }
            dbHandler.getDb().close();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clear() {
        DatabaseHandler dbHandler;
        try {
            // Both tables are emptied so no link rows are left for deleted categories; if the
            // first statement throws, the second does not run.
            dbHandler = DatabaseHandler.getInstance(ApplicationContext.getAppContext()).open();
            dbHandler.execSQL(DELETE_ALL);
            dbHandler.execSQL(DELETE_ALL_FROM_EVENT_TO_CATEGORY);
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
