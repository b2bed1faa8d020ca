/*
 * Reads and maps rows of the gps_categories table to GpsCategories beans, with every lookup
 * filtered by a language code as well as by project, content, category group or id. Each query
 * method gets the shared DatabaseHandler through getInstance(...).open(), runs a rawQuery with
 * bound parameters, and turns each cursor row into a bean by passing
 * Toolkit.convertToContentValues through initWithContentValues. Errors are logged and swallowed,
 * so callers get null, -1, an empty list or the rows read before the failure instead of an
 * exception. Cursors are closed in finally blocks. Only selectByCategoryIds, selectIcon and
 * selectAll also close the handler.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Util.ContentValuesHelper;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.GpsCategories;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Data access object for gps_categories. It builds on DAOBase, which holds the context and the
 * mTableName field used here.
 */
public class GpsCategoriesDAO extends DAOBase<GpsCategories> {

	/**
	 * Tag used for every Log call in this class.
	 */
	public final static String TAG = "GpsCategoriesDAO";

	/**
	 * Created on the first getInstance call and then reused for the life of the process.
	 */
	private static GpsCategoriesDAO instance = null;

	
	/**
	 * Stores the application context rather than the caller's context, so the cached instance is
	 * not tied to one caller's lifecycle. The constructor is public, so separate instances can
	 * still be created outside this method.
	 */
	public static GpsCategoriesDAO getInstance(Context ctx){
		if (instance == null) {
			instance = new GpsCategoriesDAO(ctx.getApplicationContext());
		}
		return instance;
	}
	

	public GpsCategoriesDAO(Context ctx) {
		super(ctx);
		
		// Sets the base-class table name. Only delete reads it here; the select statements name
		// the table literally.
		mTableName = "gps_categories";
	}
	
	@Override
	public Boolean delete(int id){
		// This concatenated string is only logged; the actual delete binds the id as a parameter.
		// The row count is ignored, so the method returns true even when nothing matched, and
		// false only if opening the database or deleting throws. Every language row with this id
		// is removed, because lang is not in the condition.
		String sql = "DELETE FROM " + mTableName +" WHERE gps_category_id=" + id;
		Log.d(TAG, sql);
		try {
			DatabaseHandler db = DatabaseHandler.getInstance(getContext()).open();
			db.getDb().delete(mTableName, "gps_category_id=?", new String[] { Integer.toString(id) });
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
			return false;
		}
		
		return true;
	}
	
	@Override
	public ContentValues getContentValues(GpsCategories item) {
		// The keys are the column names that initWithContentValues reads back, so the two methods
		// must stay in step.
		ContentValues values = new ContentValues();
		values.put("gps_category_id", item.getGpsCategoryId());
		values.put("project_id", item.getProjectId());
		values.put("lang", item.getLang());
		values.put("name", item.getName());
		values.put("icon", item.getIcon());
		values.put("icon_path", item.getIconPath());
		
		return values;
	}

	@Override
	public GpsCategories initWithContentValues(ContentValues values) {		
		GpsCategories item = new GpsCategories();

		// Each getter receives a fallback of 0 or an empty string, used for that column by
		// ContentValuesHelper.
		item.setGpsCategoryId(ContentValuesHelper.getAsInteger(values, "gps_category_id", 0));
		item.setProjectId(ContentValuesHelper.getAsInteger(values, "project_id", 0));
		item.setLang(ContentValuesHelper.getAsString(values, "lang", ""));
		item.setName(ContentValuesHelper.getAsString(values, "name", ""));
		item.setIcon(ContentValuesHelper.getAsInteger(values, "icon", 0));
		item.setIconPath(ContentValuesHelper.getAsString(values, "icon_path", ""));

		return item;
	}

	@Override
	@Deprecated
	public GpsCategories selectById(int id) {
		GpsCategories item = selectByPriKey(id, ApplicationContext.getContentLang());
		return item;
	}
	
	/**
	 * Returns the row matching both id and lang. It returns null when there is no match or the
	 * query throws.
	 */
	public GpsCategories selectByPriKey(int id, String lang) {		
		DatabaseHandler dbHandler = null;
		GpsCategories res = null;
		ArrayList<String> args = new ArrayList<String>();
		
		args.add(Integer.toString(id));
		args.add(lang);
		
		String sql = "SELECT * FROM gps_categories WHERE gps_category_id=? AND lang=?";
		Log.d(TAG, sql);
		
		Cursor mCursor = null;
		try {
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			
			mCursor = dbHandler.rawQuery(sql, args.toArray(new String[args.size()]));
			if (mCursor != null && mCursor.getCount() != 0) {
				// Only the first row is mapped; any further rows with the same key pair are
				// ignored.
				mCursor.moveToFirst();
				res = initWithContentValues(Toolkit.convertToContentValues(mCursor));
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
		} finally {
            if(mCursor != null){
                mCursor.close();
            }			
		}
		return res;
	}
	
	/**
	 * Returns the project's categories in one language, ordered by name. It returns an empty list
	 * on no match, and on a failure mid-loop it keeps the rows already added.
	 */
	public ArrayList<GpsCategories> selectByProjectId(int projectId, String lang) {		
		DatabaseHandler dbHandler = null;
		ArrayList<GpsCategories> res = new ArrayList<GpsCategories>();
		
		ArrayList<String> args = new ArrayList<String>();
		args.add(Integer.toString(projectId));
		args.add(lang);
		
		String sql = "SELECT * FROM gps_categories WHERE project_id=? AND lang=? ORDER BY name COLLATE NOCASE COLLATE LOCALIZED ASC";
		// Toolkit.getSqlForLogging receives the arguments, so the logged statement can show the
		// bound values.
		Log.d(TAG, Toolkit.getSqlForLogging(sql, args));
		
		Cursor mCursor = null;
		try {
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			
			mCursor = dbHandler.rawQuery(sql, args.toArray(new String[args.size()]));
			if (mCursor != null && mCursor.getCount() != 0) {
				mCursor.moveToFirst();
				while (!mCursor.isAfterLast()) {
					GpsCategories pt = initWithContentValues(Toolkit.convertToContentValues(mCursor));
				 	res.add(pt);
					mCursor.moveToNext();
				}
			}
		} catch (SQLException e) {
	        Log.e(TAG, e.getMessage());
	        e.printStackTrace();			
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
			e.printStackTrace();			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
            if(mCursor != null){
                mCursor.close();
            }			
		}
		return res;
	}

	/**
	 * Only gpsCategories (filters) which have at least one point of interest.
	 */
	public ArrayList<GpsCategories> selectByProjectIdWithoutWalkItems(int projectId, String lang) {		
		DatabaseHandler dbHandler = null;
		ArrayList<GpsCategories> res = new ArrayList<GpsCategories>();
		
		ArrayList<String> args = new ArrayList<String>();
		args.add(Integer.toString(projectId));
		args.add(lang);
		
		// The inner join keeps only categories with at least one gps_coordinates row. DISTINCT
		// collapses the duplicates the join produces: a category with three coordinates yields
		// three joined rows and one result.
		String sql = "SELECT DISTINCT gps_categories.* FROM gps_categories "
				+ "INNER JOIN gps_coordinates ON gps_categories.gps_category_id=gps_coordinates.gps_category_id "
				+ "where gps_categories.project_id=? and gps_categories.lang=? "
				+ "ORDER BY name COLLATE NOCASE COLLATE LOCALIZED ASC";

		Log.d(TAG, Toolkit.getSqlForLogging(sql, args));
		
		Cursor mCursor = null;
		try {
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			
			mCursor = dbHandler.rawQuery(sql, args.toArray(new String[args.size()]));
			if (mCursor != null && mCursor.getCount() != 0) {
				mCursor.moveToFirst();
				while (!mCursor.isAfterLast()) {
					GpsCategories pt = initWithContentValues(Toolkit.convertToContentValues(mCursor));
				 	res.add(pt);
					mCursor.moveToNext();
				}
			}
		} catch (SQLException e) {
	        Log.e(TAG, e.getMessage());
	        e.printStackTrace();			
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
			e.printStackTrace();			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
            if(mCursor != null){
                mCursor.close();
            }			
		}
		return res;
	}

	/**
	 * Finds categories whose coordinates point to content linked, through content_to_category, to
	 * a content_category of the given group. Project is not filtered, only language.
	 */
	public ArrayList<GpsCategories> selectByCategoryGroup(int categoryGroup, String lang) {		
			DatabaseHandler dbHandler = null;
			ArrayList<GpsCategories> res = new ArrayList<GpsCategories>();
			
			ArrayList<String> args = new ArrayList<String>();
			args.add(Integer.toString(categoryGroup));
			args.add(lang);
			
			// The subquery gathers content ids; DISTINCT again removes join duplicates when
			// several coordinates share a category.
			String sql = "SELECT DISTINCT gps_categories.* FROM gps_categories "
					+ "INNER JOIN gps_coordinates ON gps_categories.gps_category_id = gps_coordinates.gps_category_id "
					+ "WHERE gps_coordinates.content_id IN (SELECT content.id FROM content, content_to_category, content_category "
					+ "WHERE content_to_category.content = content.id AND content_to_category.category = content_category.id "
					+ "AND content_category.category_group = ?) "
					+ "AND gps_categories.lang = ? "
					+ "ORDER BY gps_categories.name COLLATE NOCASE COLLATE LOCALIZED ASC";

			Log.d(TAG, Toolkit.getSqlForLogging(sql, args));
			
			Cursor mCursor = null;
			try {
				dbHandler = DatabaseHandler.getInstance(getContext()).open();
				
				mCursor = dbHandler.rawQuery(sql, args.toArray(new String[args.size()]));
				if (mCursor != null && mCursor.getCount() != 0) {
					mCursor.moveToFirst();
					while (!mCursor.isAfterLast()) {
						GpsCategories pt = initWithContentValues(Toolkit.convertToContentValues(mCursor));
					 	res.add(pt);
						mCursor.moveToNext();
					}
				}
			} catch (SQLException e) {
		        Log.e(TAG, e.getMessage());
		        e.printStackTrace();			
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				e.printStackTrace();			
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
	            if(mCursor != null){
	                mCursor.close();
	            }			
			}
			return res;
		}

	/**
	 * Same statement and mapping as selectByProjectId, so both return the same list.
	 */
	public ArrayList<GpsCategories> selectByProjectIdOrderedByName(int projectId, String lang) {		
		DatabaseHandler dbHandler = null;
		ArrayList<GpsCategories> res = new ArrayList<GpsCategories>();
		
		ArrayList<String> args = new ArrayList<String>();
		args.add(Integer.toString(projectId));
		args.add(lang);
		
		String sql = "SELECT * FROM gps_categories WHERE project_id=? AND lang=? ORDER BY name COLLATE NOCASE COLLATE LOCALIZED ASC";
		Log.d(TAG, Toolkit.getSqlForLogging(sql, args));
		
		Cursor mCursor = null;
		try {
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			
			mCursor = dbHandler.rawQuery(sql, args.toArray(new String[args.size()]));
			if (mCursor != null && mCursor.getCount() != 0) {
				mCursor.moveToFirst();
				while (!mCursor.isAfterLast()) {
					GpsCategories pt = initWithContentValues(Toolkit.convertToContentValues(mCursor));
				 	res.add(pt);
					mCursor.moveToNext();
				}
			}
		} catch (SQLException e) {
	        Log.e(TAG, e.getMessage());
	        e.printStackTrace();			
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
			e.printStackTrace();			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
            if(mCursor != null){
                mCursor.close();
            }			
		}
		return res;
	}	
	
	/**
	 * Collects each distinct icon value once, in the name order of selectByProjectId. For example,
	 * icons 3, 5, 3 give [3, 5]. contains compares Integer values, not references.
	 */
	public ArrayList<Integer> selectIconsByProjectId(int projectId, String lang) {
		ArrayList<GpsCategories> items = this.selectByProjectId(projectId, lang);
		ArrayList<Integer> res = new ArrayList<Integer>();
		
		for (GpsCategories item : items) {
			if (!res.contains(item.getIcon())) {
				res.add(item.getIcon());
			}
		}
		
		return res;
	}
	
	/**
	 * Returns categories that have a coordinate attached to any of the given content ids, in one
	 * language. Result order is not specified, because there is no ORDER BY.
	 */
	public ArrayList<GpsCategories> selectByContentIds(ArrayList<Integer> contentIds, String lang) {		
		DatabaseHandler dbHandler = null;
		String sql;
		
		ArrayList<String> args = new ArrayList<String>();
		
		// An empty list would produce "IN ()". Adding -1 keeps one placeholder. The caller's list
		// is modified in place.
		if (contentIds.size() == 0) {
			contentIds.add(-1);
		}
		
		// Args hold one entry per id followed by lang, matching the placeholders in the order they
		// appear in the statement.
		for (int id : contentIds) {
			args.add(Integer.toString(id));
		}
		args.add(lang);
		
		// For three ids, "?," is repeated to "?,?,?,", and the trailing comma is cut to give
		// "?,?,?", so the statement binds four values: id1, id2, id3 and lang.
		String strCid = Toolkit.repeatString("?,", contentIds.size());
		strCid = strCid.substring(0, strCid.length()-1);
		
		ArrayList<GpsCategories> res = new ArrayList<GpsCategories>();
		
		sql = String.format("SELECT DISTINCT cat.* FROM gps_categories cat "
				+ "INNER JOIN gps_coordinates coords ON cat.gps_category_id=coords.gps_category_id "
				+ "WHERE coords.content_id IN (%s) AND cat.lang=?", strCid);

		Log.d(TAG, Toolkit.getSqlForLogging(sql, args));
		
		Cursor mCursor = null;
		try {
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			
			mCursor = dbHandler.rawQuery(sql, args.toArray(new String[args.size()]));
			if (mCursor != null && mCursor.getCount() != 0) {
				mCursor.moveToFirst();
				while (!mCursor.isAfterLast()) {
					GpsCategories pt = initWithContentValues(Toolkit.convertToContentValues(mCursor));
				 	res.add(pt);
					mCursor.moveToNext();
				}
			}
		} catch (SQLException e) {
	        Log.e(TAG, e.getMessage());
	        e.printStackTrace();			
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
			e.printStackTrace();			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
            if(mCursor != null){
                mCursor.close();
            }			
		}
		return res;
	}	
	
	/**
	 * Returns the categories that content_dynamic_items marks with category_default=1 for one
	 * content item and language. SELECT * on the join also brings content_dynamic_items columns
	 * into each row; initWithContentValues reads only the gps_categories keys.
	 */
	public ArrayList<GpsCategories> selectDefaultCategoriesByContentId(int contentId, String lang) {		
		DatabaseHandler dbHandler = null;
		
		ArrayList<GpsCategories> result = new ArrayList<GpsCategories>();
		
		ArrayList<String> args = new ArrayList<String>();
		args.add(Integer.toString(contentId));
		args.add(lang);
		
		String sql = "SELECT * FROM gps_categories INNER JOIN content_dynamic_items ON gps_categories.gps_category_id=content_dynamic_items.category where content=? and lang=? and content_dynamic_items.category_default=1";
		// Logged without the argument values, unlike the project queries.
		Log.d(TAG, sql);
		
		Cursor mCursor = null;
		try {
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			
			mCursor = dbHandler.rawQuery(sql, args.toArray(new String[args.size()]));
			if (mCursor != null && mCursor.getCount() != 0) {
				mCursor.moveToFirst();
				while (!mCursor.isAfterLast()) {
					GpsCategories res = initWithContentValues(Toolkit.convertToContentValues(mCursor));
				 	result.add(res);
					mCursor.moveToNext();
				}
			}
		} catch (SQLException e) {
	        Log.e(TAG, e.getMessage());
	        e.printStackTrace();			
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
			e.printStackTrace();			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
            if(mCursor != null){
                mCursor.close();
            }			
		}
		return result;
	}	

	/**
	 * Looks up categories by a list of ids in one language, using the same placeholder scheme as
	 * selectByContentIds, including adding -1 to an empty list the caller owns.
	 */
	public ArrayList<GpsCategories> selectByCategoryIds(ArrayList<Integer> categoryIds, String lang) {		
		DatabaseHandler dbHandler = null;
		String sql;
		
		ArrayList<String> args = new ArrayList<String>();
		
		if (categoryIds.size() == 0) {
			categoryIds.add(-1);
		}
		
		for (int id : categoryIds) {
			args.add(Integer.toString(id));
		}
		args.add(lang);
		
		String strCid = Toolkit.repeatString("?,", categoryIds.size());
		strCid = strCid.substring(0, strCid.length()-1);
		
		ArrayList<GpsCategories> res = new ArrayList<GpsCategories>();
		
		sql = String.format("SELECT * FROM gps_categories WHERE gps_category_id IN (%s) AND lang=?", strCid);

		Log.d(TAG, Toolkit.getSqlForLogging(sql, args));
		
		Cursor mCursor = null;
		try {
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			
			mCursor = dbHandler.rawQuery(sql, args.toArray(new String[args.size()]));
			if (mCursor != null && mCursor.getCount() != 0) {
				mCursor.moveToFirst();
				while (!mCursor.isAfterLast()) {
					GpsCategories pt = initWithContentValues(Toolkit.convertToContentValues(mCursor));
				 	res.add(pt);
					mCursor.moveToNext();
				}
			}
		} catch (SQLException e) {
	        Log.e(TAG, e.getMessage());
	        e.printStackTrace();			
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
			e.printStackTrace();			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
            if(mCursor != null){
                mCursor.close();
            }
            
            // The handler is closed after the cursor, so the cursor is released before its
            // database.
            if (dbHandler != null) {
            	dbHandler.close();
            }
		}
		return res;
	}	
	
	/**
	 * Returns the icon value for one id and language, or -1 when no row matches or an exception
	 * occurs. If getAsInteger yields null, unboxing it throws, the catch handles that, and -1 is
	 * kept.
	 */
	public int selectIcon(int gpsCategoryId, String mLang) {
		DatabaseHandler dbHandler = null;
		int res = -1;
		ArrayList<String> args = new ArrayList<String>();
		
		args.add(Integer.toString(gpsCategoryId));
		args.add(mLang);
		
		String sql = "SELECT icon FROM gps_categories WHERE gps_category_id=? AND lang=?";
		// Builds its own log text with the values inlined; the query itself still binds them.
		Log.d(TAG, "SELECT icon FROM gps_categories WHERE gps_category_id=" + gpsCategoryId +" AND lang=" + mLang);
		
		Cursor mCursor = null;
		try {
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			
			mCursor = dbHandler.rawQuery(sql, args.toArray(new String[args.size()]));
			if (mCursor != null && mCursor.getCount() != 0) {
				mCursor.moveToFirst();
				res = Toolkit.convertToContentValues(mCursor).getAsInteger("icon");
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
		} finally {
            if(mCursor != null){
                mCursor.close();
            }			
            

            if (dbHandler != null) {
            	dbHandler.close();
            }            
		}
		
		Log.d(TAG, "result: " + res);
		
		return res;
	}
	
	/**
	 * Returns every category in the given language, in whatever order SQLite returns them, because
	 * there is no ORDER BY.
	 */
	public ArrayList<GpsCategories> selectAll(String lang) {		
		DatabaseHandler dbHandler = null;
		ArrayList<GpsCategories> res = new ArrayList<GpsCategories>();
		
		String sql = "SELECT * FROM gps_categories WHERE lang=?";
		
		Cursor mCursor = null;
		try {
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			
			mCursor = dbHandler.rawQuery(sql, new String[] { lang });
			if (mCursor != null && mCursor.getCount() != 0) {
				mCursor.moveToFirst();
				while (!mCursor.isAfterLast()) {
					GpsCategories pt = initWithContentValues(Toolkit.convertToContentValues(mCursor));
				 	res.add(pt);
					mCursor.moveToNext();
				}
			}
		} catch (SQLException e) {
	        Log.e(TAG, e.getMessage());
	        e.printStackTrace();			
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
			e.printStackTrace();			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
            if(mCursor != null){
                mCursor.close();
            }			
            

            if (dbHandler != null) {
            	dbHandler.close();
            }            
		}
		return res;
	}
}
