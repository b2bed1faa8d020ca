/*
 * Stores sight categories in the sightCategory table and reads the sightToCategory join table,
 * which pairs sights with categories. Beans become ContentValues through getContentValues for
 * inserts. Cursor rows come back through Toolkit.convertToContentValues and initWithContentValues.
 * Each method opens the DatabaseHandler singleton itself; the two insert methods close the
 * underlying SQLiteDatabase afterwards, while the read and delete methods leave it open. The
 * CREATE statements are public constants that no method in this class runs, and nothing here
 * inserts into sightToCategory.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.SightCategory;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;

public class SightCategoryDAO extends DAOBase<SightCategory> {

    public static final String TABLE = "sightCategory";

    private static SightCategoryDAO instance = null;

    /**
     * id is the primary key, so a second category with the same id conflicts even if its lang
     * differs. SQLiteDatabase.insert returns -1 for such a row instead of throwing. gps_id is
     * declared without a type.
     */
    public static final String CREATE_SIGHTCATEGORY_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + "(\r\n" + 
    		"id integer primary key not null,\r\n" + 
    		"name text,\r\n" +
            "lang text,\r\n" +
            "file_id text,\r\n" +
            "gps_id)";

    /**
     * The composite key of sightId and categoryId allows each pairing only once. selectBySight
     * joins through this table, and deleteAllWithSightId clears one sight's pairings from it.
     */
    public static final String CREATE_SIGHT_TO_CATEGORY_TABLE = "CREATE TABLE IF NOT EXISTS sightToCategory(sightId number, categoryId number, PRIMARY KEY(sightId, categoryId))";
    public static final String DELETE_ALL_FROM_SIGHT_TO_CATEGORY = "DELETE FROM sightToCategory";

	public static final String DELETE_ALL = "DELETE from " + TABLE;

	/**
	 * Ignores ctx and builds the singleton from ApplicationContext.getAppContext(), so the
	 * caller's context is never held.
	 */
	public static SightCategoryDAO getInstance(Context ctx){
		if (instance == null){
			instance = new SightCategoryDAO(ApplicationContext.getAppContext());
		}
		return instance;
	}

	/**
	 * Every query below except selectAll and selectAllIds builds its SQL from mTableName, so it is
	 * set right after super.
	 */
	public SightCategoryDAO(Context ctx) {
		super(ctx);
		this.mTableName = TABLE;
	}

	@Override
    public ContentValues getContentValues(SightCategory item) {
        ContentValues cvs = new ContentValues();
        cvs.put("id", item.getId());
        cvs.put("name", item.getName());
        cvs.put("lang", item.getLang());
        cvs.put("file_id", item.getFileId());
        cvs.put("gps_id", item.getGpsId());
        return cvs;
    }

	@Override
    public SightCategory initWithContentValues(ContentValues values) {
        SightCategory result = new SightCategory();
        result.setId(values.getAsInteger("id"));
        result.setName(values.getAsString("name"));
        result.setLang(values.getAsString("lang"));
        result.setFileId(values.getAsString("file_id"));
        result.setGpsId(values.getAsString("gps_id"));
        return result;
    }

	@Override
	public SightCategory selectById(int id) {
        SightCategory result = null;
        Cursor mCursor = null;
        String sql = "SELECT * FROM " + mTableName + " WHERE id=" + id;
        try {
            DatabaseHandler db = DatabaseHandler.getInstance(getContext()).open();
            mCursor = db.rawQuery(sql, null);
            if (mCursor != null && mCursor.getCount() != 0) {
                mCursor.moveToFirst();
                ContentValues cvs = Toolkit.convertToContentValues(mCursor);
                result = initWithContentValues(cvs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return result;
	}
	
	/**
	 * Matches on both id and lang, with lang bound as an argument. For example, (3, "en") returns
	 * the first row with id 3 and lang en, or null when there is none.
	 */
	public SightCategory selectByIdAndLang(int id, String lang) {
        SightCategory result = null;
        Cursor mCursor = null;
        String sql = "SELECT * FROM " + mTableName + " WHERE id=" + id + " AND lang=?";
        try {
            DatabaseHandler db = DatabaseHandler.getInstance(getContext()).open();
            mCursor = db.rawQuery(sql, new String[]{lang});
            if (mCursor != null && mCursor.getCount() != 0) {
                mCursor.moveToFirst();
                ContentValues cvs = Toolkit.convertToContentValues(mCursor);
                result = initWithContentValues(cvs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return result;
	}
	
	/**
	 * Returns the ids of the categories linked to this sight through sightToCategory. It returns
	 * null, not an empty list, when there are no links or the query fails, so callers must check
	 * for null.
	 */
	public List<Integer> selectBySight(int sightId) {
        List<Integer> result = null;
        Cursor mCursor = null;
        String sql = "SELECT id FROM " + mTableName + ", sightToCategory WHERE " +
        		mTableName + ".id = sightToCategory.categoryId " +
        		"AND sightToCategory.sightId = " + sightId;
        try {
            DatabaseHandler db = DatabaseHandler.getInstance(getContext()).open();
            mCursor = db.rawQuery(sql, null);
            if (mCursor != null && mCursor.getCount() != 0) {
            	result = new ArrayList<Integer>();
            	// A fresh cursor sits before the first row, so the first moveToNext lands on it
            	// and no moveToFirst is needed.
            	while(mCursor.moveToNext()) {
            		result.add(mCursor.getInt(mCursor.getColumnIndex("id")));
            	}
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failed read yields no list rather than a partial one
            result = null;
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return result;
	}

	/**
	 * Returns every category regardless of lang, in cursor order. An empty table or an exception
	 * gives an empty list.
	 */
	public ArrayList<SightCategory> selectAll(){
		ArrayList<SightCategory> categories = new ArrayList<>();
		Cursor mCursor = null;
        String sql = "SELECT * FROM " + TABLE;
        try {
            DatabaseHandler db = DatabaseHandler.getInstance(getContext()).open();
            mCursor = db.rawQuery(sql, null);
            if (mCursor != null && mCursor.getCount() > 0 ){
                while(mCursor.moveToNext()){
                    ContentValues cvs = Toolkit.convertToContentValues(mCursor);
                    categories.add(initWithContentValues(cvs));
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
	
	/**
	 * Same scan as selectAll but reads only the id column; an empty table or an error gives an
	 * empty list.
	 */
	public ArrayList<Integer> selectAllIds(){
		ArrayList<Integer> categories = new ArrayList<>();
		Cursor mCursor = null;
        String sql = "SELECT id FROM " + TABLE;
        try {
            DatabaseHandler db = DatabaseHandler.getInstance(getContext()).open();
            mCursor = db.rawQuery(sql, null);
            if (mCursor != null && mCursor.getCount() > 0 ){
                while(mCursor.moveToNext()){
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
	
	/**
	 * Inserts one row, then closes the SQLiteDatabase returned by getDb(). A conflicting id makes
	 * insert return -1, so the row is dropped without an exception.
	 */
	public void insertCategory(SightCategory category) {
		try {
            DatabaseHandler db = DatabaseHandler.getInstance(getContext()).open();
            db.getDb().insert(mTableName, null, getContentValues(category));
            db.getDb().close();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	/**
	 * Inserts one row per category, with no transaction around them. A conflicting id drops only
	 * that row, while an exception stops the loop and leaves the earlier rows in place. An empty
	 * list just opens and closes the database.
	 */
	public void insertAll(List<SightCategory> categories) {
		try {
            DatabaseHandler db = DatabaseHandler.getInstance(getContext()).open();
            for (SightCategory category : categories) {
            	db.getDb().insert(mTableName, null, getContentValues(category));
			}
            db.getDb().close();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	/**
	 * Removes only this sight's pairings from sightToCategory; the category rows themselves stay.
	 */
	public void deleteAllWithSightId(int sightId) {
		String sql = "DELETE FROM sightToCategory WHERE sightId=" + sightId;
		DatabaseHandler db;
		try {
			db = DatabaseHandler.getInstance(getContext()).open();
			db.execSQL(sql);
		} catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	/**
	 * Deletes every category row but leaves sightToCategory untouched;
	 * DELETE_ALL_FROM_SIGHT_TO_CATEGORY is the statement that clears that table.
	 */
	public void clear() {
		try {
			DatabaseHandler db = DatabaseHandler.getInstance(ApplicationContext.getAppContext()).open();
			db.execSQL(DELETE_ALL);
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}
