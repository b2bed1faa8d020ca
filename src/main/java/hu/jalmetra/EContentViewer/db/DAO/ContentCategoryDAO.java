/*
 * Reads content categories from the content_category table through the shared DatabaseHandler, one
 * language at a time. Each query method builds SQL with positional parameters, opens the handler,
 * walks the Cursor from the first row, and turns each row into a ContentCategory with
 * Toolkit.convertToContentValues and initWithContentValues. initWithContentValues reads the same
 * columns that getContentValues writes. Errors are caught and printed rather than thrown, so
 * callers get null, 0, an empty list, or the rows read before the failure. getInstance hands out
 * one cached DAO for the whole process.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Util.ContentValuesHelper;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.ContentCategory;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;

/**
 * The Class ContentCategoryDAO.
 */
public class ContentCategoryDAO extends DAOBase<ContentCategory> {
	
	/** The Constant TAG. */
	public static final String TAG = "ContentCategoryDAO";

	/** The instance. */
	private static ContentCategoryDAO instance = null;

	/**
	 * Gets the single instance of ContentCategoryDAO.
	 *
	 * @param context the context
	 * @return single instance of ContentCategoryDAO
	 */
	public static ContentCategoryDAO getInstance(Context context) {
		// Creates the shared instance lazily on the first call, and later calls ignore their
		// context. Storing the application context keeps the cached DAO from holding on to
		// whichever Activity asked for it first.
		if (instance == null) {
			// Create instance
			instance = new ContentCategoryDAO(context.getApplicationContext());
		}
		// Return instance
		return instance;
	}

	/**
	 * Instantiates a new content category dao.
	 *
	 * @param ctx the ctx
	 */
	public ContentCategoryDAO(Context ctx) {
		super(ctx);
		// Only selectById builds its SQL from mTableName, while the other queries name
		// content_category literally, so renaming the table means changing both places.
		mTableName = "content_category";
	}

	/* (non-Javadoc)
	 * @see hu.jalmetra.EContentViewer.db.DAO.DAOBase#getContentValues(hu.jalmetra.EContentViewer.db.Bean.IEntity)
	 */
	@Override
	public ContentValues getContentValues(ContentCategory item)
	{
		// Column names written here must match those read in initWithContentValues, and the bean's
		// group is stored under category_group.
		ContentValues values = new ContentValues();
		values.put("id", item.getId());
		values.put("lang", item.getLang());
		values.put("name", item.getName());
		values.put("category_group", item.getGroup());
		values.put("icon_path", item.getIconPath());
		return values;
	}

	/* (non-Javadoc)
	 * @see hu.jalmetra.EContentViewer.db.DAO.DAOBase#initWithContentValues(android.content.ContentValues)
	 */
	@Override
	public ContentCategory initWithContentValues(ContentValues values)
	{
		// Each read passes ContentValuesHelper a default, 0 for numbers and an empty string for
		// text, to use when the column gives no value.
		ContentCategory item = new ContentCategory();
		item.setId(ContentValuesHelper.getAsInteger(values, "id", 0));
		item.setLang(ContentValuesHelper.getAsString(values, "lang", ""));
		item.setName(ContentValuesHelper.getAsString(values, "name", ""));
		item.setGroup(ContentValuesHelper.getAsInteger(values, "category_group", 0));
		item.setIconPath(ContentValuesHelper.getAsString(values, "icon_path", ""));
		return item;
	}

	/* (non-Javadoc)
	 * @see hu.jalmetra.EContentViewer.db.DAO.DAOBase#selectById(int)
	 */
	@Override
	public ContentCategory selectById(int id) {
		ArrayList<String> sqlParams = new ArrayList<String>();
		sqlParams.add( Integer.toString(id) );
		// Parameters are positional: index 0 fills id=? and index 1 fills lang=?, and the retry
		// below overwrites index 1.
		sqlParams.add( ApplicationContext.getContentLang() );
		ContentCategory res = null;
		String sql = "SELECT * FROM " + mTableName + " WHERE id=? AND lang=?";
		Log.d(TAG, Toolkit.getSqlForLogging(sql, sqlParams));
		Cursor mCursor = null;
		try {
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
			mCursor = dbHandler.rawQuery(sql, sqlParams.toArray(new String[sqlParams.size()]));
			// A null or empty cursor leads to one more query, after the language slot is set from
			// ApplicationContext.getContentLang(). The first cursor is closed before the reference
			// is replaced, because the finally block only sees the second cursor.
			if (mCursor == null || mCursor.getCount() == 0) {
				// Nothing found, query again with the content language
				sqlParams.set(1, ApplicationContext.getContentLang());
				if (mCursor!=null) mCursor.close();
				mCursor = dbHandler.rawQuery(sql, sqlParams.toArray(new String[sqlParams.size()]));
			}
			if (mCursor != null && mCursor.getCount() != 0) {
				// Only the first matching row is turned into a bean, and null is returned when no
				// row matches.
				mCursor.moveToFirst();
				res = this.initWithContentValues(Toolkit.convertToContentValues(mCursor));
			}
	    } catch(Exception ex) {
			// On any failure the id and the SQL are logged, and the method returns null.
			String errMsg = String.format("id=%d, SQL:%s\nError:%s", id, sql, ex.getMessage());
			Log.e(TAG, errMsg);
	    	ex.printStackTrace();
	    } finally {
	    	if (mCursor!=null) mCursor.close();
	    }
		return res;
	}
	
	/**
	 * Select by content category ids.
	 *
	 * @param contentCategoryIds the content category ids
	 * @param lang the lang
	 * @return the array list
	 */
	public ArrayList<ContentCategory> selectByContentCategoryIds(ArrayList<Integer> contentCategoryIds, String lang) {
		// Returns the categories with the given ids in the requested language. An empty id list
		// returns an empty list without opening the database.
		ArrayList<ContentCategory> result = new ArrayList<ContentCategory>();
		// SQL
		ArrayList<String> sqlParams = new ArrayList<String>();
		// lang must be the first parameter because lang=? comes before the id placeholders in the
		// SQL.
		sqlParams.add( lang );
		for (int id: contentCategoryIds) {
			sqlParams.add( Integer.toString(id) );
		}

		if (contentCategoryIds.isEmpty()) {
			return result;
		}
		// Builds one placeholder per id. For example, three ids give "?,?,?," and then "?,?,?"
		// once the trailing comma is cut, for four bound values in total counting lang.
		String strCid = Toolkit.repeatString("?,", contentCategoryIds.size());
		// Remove last comma:
		strCid = strCid.substring(0, strCid.length()-1);

		String sql = String.format("SELECT * FROM content_category WHERE lang=? AND id IN (%s)", strCid);
		Log.d(TAG, Toolkit.getSqlForLogging(sql, sqlParams));
		Cursor mCursor = null;
		DatabaseHandler dbHandler = null;
		try {
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			mCursor = dbHandler.rawQuery(sql, sqlParams.toArray(new String[sqlParams.size()]));
			// If nothing matched in lang, slot 0 is replaced with
			// ApplicationContext.getContentLang() and the query runs once more. The first cursor
			// is closed before it is replaced.
			if (mCursor == null || mCursor.getCount() == 0) {
				// Main language not found, try again with default language
				sqlParams.set(0, ApplicationContext.getContentLang());
				if (mCursor!=null) mCursor.close();
				mCursor = dbHandler.rawQuery(sql, sqlParams.toArray(new String[sqlParams.size()]));
			}
			if (mCursor != null && mCursor.getCount() != 0) {
				mCursor.moveToFirst();
				// The SQL has no ORDER BY, so rows come back in whatever order SQLite returns
				// them, not in the order of the id list.
				while (!mCursor.isAfterLast()) {
					result.add(this.initWithContentValues(Toolkit.convertToContentValues(mCursor)));
					mCursor.moveToNext();
				}
			}
	    } catch(Exception ex) {
	    	ex.printStackTrace();
	    } finally {
	    	if (mCursor!=null) mCursor.close();
	    	if (dbHandler!=null) dbHandler.close();
	    }
		return result;		
	}
	
	/**
	 * Select categories by content id.
	 *
	 * @param content_id the content_id
	 * @param lang the lang
	 * @return the array list
	 */
	public ArrayList<ContentCategory> selectCategoriesByContentId(int content_id, String lang) {
		ArrayList<ContentCategory> resultList = new ArrayList<ContentCategory>();
		ArrayList<String> sqlParams = new ArrayList<String>();
		sqlParams.add( Integer.toString(content_id) );
		sqlParams.add( lang );
		// Joins each category to content_dynamic_items and keeps categories linked to the content
		// as default or optional, sorted by name. SELECT * also returns the join table's columns,
		// but initWithContentValues reads only the five category columns.
		String sql = "SELECT * FROM content_category AS cc JOIN content_dynamic_items AS cdi ON cc.id=cdi.category WHERE cdi.content=? AND cc.lang=? AND (cdi.category_default=1 OR cdi.category_optional=1) ORDER BY cc.name COLLATE NOCASE COLLATE LOCALIZED ASC";
		Log.d(TAG, Toolkit.getSqlForLogging(sql, sqlParams));
		Cursor mCursor = null;
	    try {
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
			mCursor = dbHandler.rawQuery(sql, sqlParams.toArray(new String[sqlParams.size()]));
			// No fallback language is tried here, so no match in lang gives an empty list.
			if (mCursor != null && mCursor.getCount() != 0) {
				mCursor.moveToFirst();
				while (!mCursor.isAfterLast()) {
					resultList.add(this.initWithContentValues(Toolkit.convertToContentValues(mCursor)));
					mCursor.moveToNext();
				}
			}
	    } catch(Exception ex) {
	    	Log.e(TAG, ex.getMessage());
	    	ex.printStackTrace();
	    } finally {
	    	if (mCursor!=null) mCursor.close();
	    }
		return resultList;
	}

	/**
	 * Select category by content id.
	 *
	 * @param content_id the content_id
	 * @param lang the lang
	 * @return the content category
	 */
	public ContentCategory selectCategoryByContentId(int content_id, String lang) {
		ContentCategory result = null;
		ArrayList<String> sqlParams = new ArrayList<String>();
		sqlParams.add( Integer.toString(content_id) );
		sqlParams.add( lang );
		// Links through content_to_category rather than content_dynamic_items. Only the first
		// joined row becomes the result, and the result is null when nothing matches or the query
		// fails.
		String sql = "SELECT * FROM " +
				"content_category INNER JOIN " +
				"content_to_category ON content_category.id = content_to_category.category " +
				"WHERE content_to_category.content = ? AND content_category.lang = ? ;"; 
		Log.d(TAG, Toolkit.getSqlForLogging(sql, sqlParams));
		Cursor mCursor = null;
	    try {
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
			mCursor = dbHandler.rawQuery(sql, sqlParams.toArray(new String[sqlParams.size()]));
			if (mCursor != null && mCursor.getCount() != 0) {
				mCursor.moveToFirst();
				result = this.initWithContentValues(Toolkit.convertToContentValues(mCursor));
			}
	    } catch(Exception ex) {
	    	Log.e(TAG, ex.getMessage());
	    	ex.printStackTrace();
	    } finally {
	    	if (mCursor!=null) mCursor.close();
	    }
		return result;		
	}

	/**
	 * Select categories.
	 *
	 * @param lang the lang
	 * @return the array list
	 */
	public ArrayList<ContentCategory> selectCategories(String lang) {
		ArrayList<ContentCategory> resultList = new ArrayList<ContentCategory>();
		// SQL
		ArrayList<String> sqlParams = new ArrayList<String>();
		sqlParams.add( lang );
		// Returns every category in lang, sorted by name. No fallback language is tried, so an
		// unknown lang gives an empty list.
		String sql = "SELECT * FROM content_category WHERE lang=? ORDER BY name COLLATE NOCASE COLLATE LOCALIZED ASC";
		Log.d(TAG, Toolkit.getSqlForLogging(sql, sqlParams));
		DatabaseHandler dbHandler = null;
		Cursor mCursor = null;
		try {
			DatabaseHandler handler = DatabaseHandler.getInstance(getContext());
			dbHandler = handler.open();
			mCursor = dbHandler.rawQuery(sql, sqlParams.toArray(new String[sqlParams.size()]));
			if (mCursor!=null && mCursor.getCount()!=0) {
				// Iterate through Cursor object
				mCursor.moveToFirst();
				while (!mCursor.isAfterLast()) {
					// Add content to result collection
					resultList.add(this.initWithContentValues(Toolkit.convertToContentValues(mCursor)));
					mCursor.moveToNext();
				}
			}
	    } catch(Exception ex) {
	    	ex.printStackTrace();
	    } finally {
	    	if (mCursor!=null) mCursor.close();
	    	if (dbHandler!=null) dbHandler.close();
	    }		
		// Return result
		return resultList;
	}

	/**
	 * Select categories by group.
	 *
	 * @param lang the lang
	 * @param group the group
	 * @return the array list
	 */
	public ArrayList<ContentCategory> selectCategoriesByGroup(String lang, int group) {
		// Start time
		long ms = System.currentTimeMillis();
		ArrayList<ContentCategory> resultList = new ArrayList<ContentCategory>();
		// SQL
		ArrayList<String> sqlParams = new ArrayList<String>();
		sqlParams.add( lang );
		sqlParams.add(Integer.toString(group));
		// Both values are bound as strings; for example, group 3 is passed as "3" for
		// category_group=?.
		String sql = "SELECT * FROM content_category WHERE lang=? AND category_group=? ORDER BY name COLLATE NOCASE COLLATE LOCALIZED ASC";
		Log.d(TAG, Toolkit.getSqlForLogging(sql, sqlParams));
		DatabaseHandler dbHandler = null;
		Cursor mCursor = null;
		try {
			DatabaseHandler handler = DatabaseHandler.getInstance(getContext());
			dbHandler = handler.open();
			mCursor = dbHandler.rawQuery(sql, sqlParams.toArray(new String[sqlParams.size()]));
			if (mCursor!=null && mCursor.getCount()!=0) {
				// Iterate through Cursor object
				mCursor.moveToFirst();
				while (!mCursor.isAfterLast()) {
					// Add content to result collection
					resultList.add(this.initWithContentValues(Toolkit.convertToContentValues(mCursor)));
					mCursor.moveToNext();
				}
			}
	    } catch(Exception ex) {
	    	ex.printStackTrace();
	    } finally {
	    	if (mCursor!=null) mCursor.close();
	    	if (dbHandler!=null) dbHandler.close();
	    }
		// Elapsed time is measured from the start of the method, so it includes opening the
		// handler and building every bean.
		Log.d(TAG, "ms: " + (System.currentTimeMillis()-ms));
		if (resultList!=null) {
			Log.d(TAG, "result size: " + resultList.size());
		}
		// Return result
		return resultList;
	}
	
	/**
	 * Select category ids by group.
	 *
	 * @param lang the lang
	 * @param group the group
	 * @return the array list
	 */
	public ArrayList<Integer> selectCategoryIdsByGroup(String lang, int group) {
		ArrayList<Integer> resultList = new ArrayList<Integer>();
		ArrayList<String> sqlParams = new ArrayList<String>();
		sqlParams.add( lang );
		sqlParams.add(Integer.toString(group));
		// Uses the same filter and order as selectCategoriesByGroup but selects only id, which
		// getInt(0) below reads.
		String sql = "SELECT id FROM content_category WHERE lang=? AND category_group=? ORDER BY name COLLATE NOCASE COLLATE LOCALIZED ASC";
		Log.d(TAG, Toolkit.getSqlForLogging(sql, sqlParams));
		DatabaseHandler dbHandler = null;
		Cursor mCursor = null;
		try {
			DatabaseHandler handler = DatabaseHandler.getInstance(getContext());
			dbHandler = handler.open();
			mCursor = dbHandler.rawQuery(sql, sqlParams.toArray(new String[sqlParams.size()]));
			if (mCursor!=null && mCursor.getCount()!=0) {
				// Iterate through Cursor object
				mCursor.moveToFirst();
				while (!mCursor.isAfterLast()) {
					// Add content to result collection
					resultList.add(mCursor.getInt(0));
					mCursor.moveToNext();
				}
			}
		} catch(Exception ex) {
	    	ex.printStackTrace();
	    } finally {
	    	if (mCursor!=null) mCursor.close();
	    	if (dbHandler!=null) dbHandler.close();
		}		
		// Return result
		return resultList;
	}
	
	/**
	 * Select category ids by groups.
	 *
	 * @param lang the lang
	 * @param categoryGroupIds the category group ids
	 * @return the array list
	 */
	public ArrayList<Integer> selectCategoryIdsByGroups(String lang, ArrayList<Integer> categoryGroupIds) {
		ArrayList<Integer> resultList = new ArrayList<Integer>();		
		// A null argument is replaced by a local list. An empty list gets -1 added to the caller's
		// own list, so the IN clause is never empty and becomes IN (-1).
		if (categoryGroupIds == null) {
			categoryGroupIds = new ArrayList<Integer>();
		}
		if (categoryGroupIds.isEmpty()) {
			categoryGroupIds.add(-1);
		}
		// Group ids are written into the SQL text, not bound. For example, [2, 5] becomes "2, 5"
		// and the clause category_group IN (2, 5).
		String categoryGroupIdsStr = Integer.toString(categoryGroupIds.get(0)); // TODO: create with stringbuilder?

		for (int i = 1; i < categoryGroupIds.size(); i++) {
			categoryGroupIdsStr += ", " + String.valueOf(categoryGroupIds.get(i));
		}
		String sql = "SELECT id FROM content_category WHERE lang = ?" +
				" AND category_group IN (" + categoryGroupIdsStr + ");";
		// The SQL is logged as is, since lang is its only bound parameter and the group ids are
		// already in the text.
		Log.d(TAG, sql);
		DatabaseHandler dbHandler = null;
		Cursor mCursor = null;
		try {
			DatabaseHandler handler = DatabaseHandler.getInstance(getContext());
			dbHandler = handler.open();
			// The one-element argument array fills the single lang = ? placeholder.
			mCursor = dbHandler.rawQuery(sql, new String[] { lang });
			if (mCursor!=null && mCursor.getCount()!=0) {
				// Iterate through Cursor object
				mCursor.moveToFirst();
				while (!mCursor.isAfterLast()) {
					// Add content to result collection
					resultList.add(mCursor.getInt(0));
					mCursor.moveToNext();
				}
			}
		} catch(Exception ex) {
	    	ex.printStackTrace();
	    } finally {
	    	if (mCursor!=null) mCursor.close();
	    	if (dbHandler!=null) dbHandler.close();
		}		
		// Return result
		return resultList;
	}

	/**
	 * Select categories by groups.
	 *
	 * @param lang the lang
	 * @param categoryGroupIds the category group ids
	 * @return the array list
	 */
	public ArrayList<ContentCategory> selectCategoriesByGroups(String lang, ArrayList<Integer> categoryGroupIds) {
		ArrayList<ContentCategory> resultList = new ArrayList<ContentCategory>();		
		// Uses the same null and empty handling as selectCategoryIdsByGroups, including adding -1
		// to an empty caller list.
		if (categoryGroupIds == null) {
			categoryGroupIds = new ArrayList<Integer>();
		}
		if (categoryGroupIds.isEmpty()) {
			categoryGroupIds.add(-1);
		}
		String categoryGroupIdsStr = Integer.toString(categoryGroupIds.get(0)); // TODO: create with stringbuilder?

		for (int i = 1; i < categoryGroupIds.size(); i++) {
			categoryGroupIdsStr += ", " + String.valueOf(categoryGroupIds.get(i));
		}
		// Unlike selectCategoriesByGroup, this query has no ORDER BY, so the result is not sorted
		// by name.
		String sql = "SELECT * FROM content_category WHERE lang = ?" +
				" AND category_group IN (" + categoryGroupIdsStr + ");";
		Log.d(TAG, sql);
		DatabaseHandler dbHandler = null;
		Cursor mCursor = null;
		try {
			DatabaseHandler handler = DatabaseHandler.getInstance(getContext());
			dbHandler = handler.open();
			mCursor = dbHandler.rawQuery(sql, new String[] { lang });
			if (mCursor!=null && mCursor.getCount()!=0) {
				// Iterate through Cursor object
				mCursor.moveToFirst();
				while (!mCursor.isAfterLast()) {
					// Add content to result collection
					resultList.add(this.initWithContentValues(Toolkit.convertToContentValues(mCursor)));
					mCursor.moveToNext();
				}
			}
		} catch(Exception ex) {
	    	ex.printStackTrace();
	    } finally {
	    	if (mCursor!=null) mCursor.close();
	    	if (dbHandler!=null) dbHandler.close();
		}		
		// Return result
		return resultList;
	}
	
	/**
	 * Select category group by content id.
	 *
	 * @param content_id the content_id
	 * @return the int
	 */
	public int selectCategoryGroupByContentId(int content_id) {
		// Stays 0 when the content has no linked category or the query fails.
		int result = 0;
		ArrayList<String> sqlParams = new ArrayList<String>();
		sqlParams.add( Integer.toString(content_id) );
		// The join condition sits in WHERE instead of ON; for an inner join the matched rows are
		// the same.
		String sql = "SELECT content_category.category_group " +
				"FROM content_category INNER JOIN " +
				"content_to_category " +
				"WHERE content_category.id = content_to_category.category AND content_to_category.content = ?";
		Log.d(TAG, Toolkit.getSqlForLogging(sql, sqlParams));
		DatabaseHandler dbHandler = null;
		Cursor mCursor = null;
	    try {
			DatabaseHandler handler = DatabaseHandler.getInstance(getContext());
			dbHandler = handler.open();
			mCursor = dbHandler.rawQuery(sql, sqlParams.toArray(new String[sqlParams.size()]));
			if (mCursor != null && mCursor.getCount() != 0) {
				// Iterate through Cursor object
				mCursor.moveToFirst();
				// When several categories are linked, each row overwrites result, so the group
				// from the last row read is returned.
				while (!mCursor.isAfterLast()) {
					result =  mCursor.getInt(0);
					mCursor.moveToNext();
				}
			}
	    } catch(Exception ex) {
	    	ex.printStackTrace();
	    } finally {
	    	if (mCursor!=null) mCursor.close();
	    	if (dbHandler!=null) dbHandler.close();
	    }		
		return result;
	}


	/**
	 * Check if column exists.
	 *
	 * @param column the column
	 * @return true, if successful
	 */
	public boolean checkIfColumnExists(String column) {
		// The column name is concatenated into the SQL, and LIMIT 0 returns no rows, so the query
		// only tests whether SQLite accepts the column.
		String sql = "SELECT " + column + " FROM " +
				"content_category LIMIT 0";
		Log.d(TAG, sql);
		DatabaseHandler dbHandler = null;
		Cursor mCursor = null;
		try {
			DatabaseHandler handler = DatabaseHandler.getInstance(getContext());
			dbHandler = handler.open();
			mCursor = dbHandler.rawQuery(sql, null);
			if (mCursor!=null && mCursor.getCount()!=0) {
				mCursor.getColumnIndex(column);
			}
		} catch(Exception ex) {
	    	ex.printStackTrace();
	    	// Any exception from opening the handler or running the query, such as SQLite
	    	// rejecting an unknown column, makes the answer false. Otherwise the method returns
	    	// true.
	    	return false;
	    } finally {
	    	if (mCursor!=null) mCursor.close();
	    	if (dbHandler!=null) dbHandler.close();
		}
		return true;
	}

}
