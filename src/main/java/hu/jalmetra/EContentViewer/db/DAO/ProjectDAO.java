/*
 * Reads and writes rows of the project table, where one project id can have rows in several
 * languages, told apart by the lang column. Every query goes through the shared DatabaseHandler
 * instance, which each method opens on demand. Each method that opens a cursor closes it in a
 * finally block. The query methods catch exceptions, log them and return a default result (null,
 * false, 0 or an empty list). Rows become Project beans through Toolkit.convertToContentValues and
 * then initWithContentValues, while getContentValues maps a bean back to the same column names.
 * Language-sensitive lookups use the content language from ApplicationContext or a given lang, and
 * some fall back to any row for the id; the default project id is kept in the metadata table
 * through MetadataDAO.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Util.ContentValuesHelper;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.Metadata;
import hu.jalmetra.EContentViewer.db.Bean.Project;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;

import org.jsoup.helper.StringUtil;

/**
 * Data access for the project table.
 */
public class ProjectDAO extends DAOBase<Project> {

	/**
	 * Tag used when logging exception messages; the SQL text itself is logged under "SQL" or
	 * "ProjectDAO" instead.
	 */
	private static final String	TAG	= "ProjectDAO";
	
	/**
	 * Lazily created shared instance handed out by getInstance.
	 */
	private static ProjectDAO	instance	= null;

	/**
	 * Creates the instance on the first call, using the application context so the DAO does not
	 * keep an Activity reference. Later calls return the same object and ignore their ctx
	 * argument.
	 */
	public static ProjectDAO getInstance(Context ctx) {
		if (instance == null) {
			instance = new ProjectDAO(ctx.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Sets the inherited mTableName that every query in this class concatenates into its SQL. The
	 * constructor is public, so instances other than the shared one can also be made.
	 */
	public ProjectDAO(Context ctx) {
		super(ctx);
		mTableName = "project";
	}

	/* (non-Javadoc)
	 * @see hu.jalmetra.EContentViewer.db.DAO.DAOBase#checkIfExist(int)
	 */
	@Override
	public Boolean checkIfExist(int item_id) {
		// Parameters bind in order to the two placeholders: first the id, then the current content
		// language from ApplicationContext.
		ArrayList<String> sqlParams = new ArrayList<String>();
		sqlParams.add(Integer.toString(item_id));
		sqlParams.add(ApplicationContext.getContentLang());
		String sql = "SELECT 1 FROM " + mTableName + " WHERE id=? AND lang=?";

		Log.d("SQL", sql);
		Log.d("SQLParams", sqlParams.toString());

		Cursor result = null;
		try {
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
			result = dbHandler.rawQuery(sql, sqlParams.toArray(new String[sqlParams.size()]));
			// Any row at all means the id exists in that language. For example, id 4 stored only
			// with lang "de" gives false while the content language is "en", even though
			// selectById would still find it through its fallback.
			if (result.getCount() > 0) {
				if (result != null) {
					result.close();
					result = null;
				}
				return true;
			}
		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
			e.printStackTrace();
		} finally {
			if (result != null) {
				result.close();
				result = null;
			}
		}
		// Reached both when no row matched and when the query threw, so a database error reads as
		// "not present".
		return false;
	}

	/* (non-Javadoc)
	 * @see hu.jalmetra.EContentViewer.db.DAO.DAOBase#delete(int)
	 */
	@Override
	public Boolean delete(int id) {
		// This string is only logged; the actual removal below goes through SQLiteDatabase.delete
		// with a bound parameter.
		String sql = "DELETE FROM " + mTableName + " WHERE id=" + id;
		Log.d("SQL", sql);
		try {
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
			SQLiteDatabase db = dbHandler.getDb();
			// Removes the rows for this id in every language, not only the content language. The
			// returned row count is ignored, so deleting an unknown id still returns true.
			db.delete(mTableName, "id=?", new String[] { Integer.toString(id) });
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, e.getMessage());
			return false;
		}
		return true;
	}
	
	/**
	 * Loads every row of the project table.
	 * @return the projects, or null if there are none
	 */
	public ArrayList<Project> getAllProjects() {
		String sql = "SELECT * FROM " + mTableName;
		Log.d("SQL", sql);
		// Stays null unless at least one row exists, so callers get null rather than an empty list
		// for an empty table, unlike the grouped and selectAll methods.
		ArrayList<Project> result = null;
		Cursor mCursor = null;
		try {
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
			mCursor = dbHandler.rawQuery(sql, null);
			if (mCursor != null && mCursor.getCount() != 0) {
				result = new ArrayList<Project>();
				mCursor.moveToFirst();
				// Walks the cursor from the first row until it is past the last one, converting
				// each row to ContentValues and then to a Project.
				while (!mCursor.isAfterLast()) {
					result.add(initWithContentValues(Toolkit.convertToContentValues(mCursor)));
					mCursor.moveToNext();
				}
			}
		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
				mCursor = null;
			}
		}
		
		return result;
	}

	@Override
	public ContentValues getContentValues(Project item) {
		// The keys here must match those read back in initWithContentValues. The bean's favorite
		// page goes to the column spelled favourite_page, and its list item page goes to
		// event_listitem_page.
		ContentValues values = new ContentValues();
		values.put("id", item.getId());
		values.put("lang", item.getLang());
		values.put("name", item.getName());
		values.put("framework", item.getFramework());
		values.put("start_page", item.getStart_page());
		values.put("publish_date", item.getPublish_date());
		values.put("prev_publish_date", item.getPrev_Publish_date()); 
		values.put("favourite_page", item.getFavorite_page());
		values.put("event_page", item.getEvent_page());
		values.put("event_list_page", item.getEvent_list_page());
		values.put("event_listitem_page", item.getEvent_list_item_page());
		values.put("search_page", item.getSearch_page());
		values.put("help_page", item.getHelp_page());
		values.put("default_language", item.getDefault_lang());
		values.put("version", item.getVersion());
		values.put("collect_gps", item.getCollect_gps());
		values.put("collect_audio", item.getCollect_audio());
		values.put("default_timezone", item.getDefault_timezone());
		values.put("calendar_page", item.getCalendar_page());
		values.put("collect_events", item.getCollect_events());
		values.put("collect_rss", item.getCollect_rss());
		// The bean's media publish date is stored under last_media_update_publish_date.
		values.put("last_media_update_publish_date", item.getMedia_publish_date());
		values.put("can_share", item.getCanShare());
		values.put("weight", item.getWeight());
		return values;
	}

	/**
	 * Reads the id stored under the metadata key default_project, which setDefaultProject writes.
	 * It returns 0 when the entry is missing, and also when its value does not parse as an
	 * integer, because the resulting exception is caught below.
	 */
	public int getDefaultProject() {
		int result = 0;
		try {
			Metadata meta = MetadataDAO.getInstance(mCtx).selectByPriKey("default_project");
			if (meta != null) {
				result = Integer.parseInt(meta.getValue());
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, e.getMessage());
		}
		return result;
	}

	public ArrayList<Integer> getProjectIdsGrouped() {
		ArrayList<Integer> result = new ArrayList<Integer>();
		// GROUP BY id yields one row per id, however many language rows it has. The query has no
		// ORDER BY, so the order of ids is not fixed, unlike selectAllID, which sorts by weight.
		String sql = "SELECT id FROM " + mTableName + " GROUP BY id";
		Log.d("SQL", sql);
		Cursor mCursor = null; 
		try {
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
			mCursor = dbHandler.rawQuery(sql, null);
			if (mCursor != null && mCursor.getCount() != 0) {
				mCursor.moveToFirst();
				while (!mCursor.isAfterLast()) {
					result.add(Toolkit.convertToContentValues(mCursor).getAsInteger("id"));
					mCursor.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, e.getMessage());
		} finally {
			if (mCursor != null) {
				mCursor.close();
				mCursor = null;
			}
		}
		// This is an empty list, not null, when the table is empty or the query fails.
		return result;
	}
	
	
	/**
	 * Returns one project row per id.
	 */
	public ArrayList<Project> getProjectsGrouped() {
		ArrayList<Project> result = new ArrayList<Project>();
		// For each group SQLite takes the remaining columns from one of that id's rows, so this
		// query does not choose which language version represents an id. selectByPriKey is the
		// lookup for a given language.
		String sql = "SELECT * FROM " + mTableName + " GROUP BY id";
		Log.d("SQL", sql);
		Cursor mCursor = null;
		
		try {
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
			mCursor = dbHandler.rawQuery(sql, null);
			
			if (mCursor != null && mCursor.getCount() != 0) {
				mCursor.moveToFirst();
				while (!mCursor.isAfterLast()) {
					result.add(initWithContentValues(Toolkit.convertToContentValues(mCursor)));
					
					mCursor.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, e.getMessage());
		} finally {
			if (mCursor != null) {
				mCursor.close();
				mCursor = null;
			}
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see hu.jalmetra.EContentViewer.db.DAO.DAOBase#initWithContentValues(android.content.ContentValues)
	 */
	@Override
	public Project initWithContentValues(ContentValues values) {
		// Each column is read with a fallback passed as the third argument: 0 for integer columns,
		// 0L for the three date columns and an empty string for text columns.
		Project project = new Project();
		project.setId(ContentValuesHelper.getAsInteger(values, "id", 0));
		project.setLang(ContentValuesHelper.getAsString(values, "lang", ""));
		project.setName(ContentValuesHelper.getAsString(values, "name", ""));
		project.setFramework(ContentValuesHelper.getAsInteger(values, "framework", 0));
		project.setStart_page(ContentValuesHelper.getAsInteger(values, "start_page", 0));
		project.setPublish_date(ContentValuesHelper.getAsLong(values, "publish_date", 0L)); 
		project.setPrev_Publish_date(ContentValuesHelper.getAsLong(values, "prev_publish_date", 0L)); 
		project.setFavorite_page(ContentValuesHelper.getAsInteger(values, "favourite_page", 0));
		project.setEvent_page(ContentValuesHelper.getAsInteger(values, "event_page", 0));
		project.setEvent_list_page(ContentValuesHelper.getAsInteger(values, "event_list_page", 0));
		project.setEvent_list_item_page(ContentValuesHelper.getAsInteger(values, "event_listitem_page", 0));
		project.setSearch_page(ContentValuesHelper.getAsInteger(values, "search_page", 0));
		project.setHelp_page(ContentValuesHelper.getAsInteger(values, "help_page", 0));
		project.setDefault_lang(ContentValuesHelper.getAsString(values, "default_language", ""));
		project.setVersion(ContentValuesHelper.getAsInteger(values, "version", 0));
		project.setCollect_gps(ContentValuesHelper.getAsInteger(values, "collect_gps", 0));
		project.setCollect_audio(ContentValuesHelper.getAsInteger(values, "collect_audio", 0));
		project.setDefault_timezone(ContentValuesHelper.getAsString(values, "default_timezone", ""));
		project.setCalendar_page(ContentValuesHelper.getAsInteger(values, "calendar_page", 0));
		project.setCollect_events(ContentValuesHelper.getAsInteger(values, "collect_events", 0));
		project.setCollect_rss(ContentValuesHelper.getAsInteger(values, "collect_rss", 0));
		project.setMedia_publish_date(ContentValuesHelper.getAsLong(values, "last_media_update_publish_date", 0L)); 
		project.setCanShare(ContentValuesHelper.getAsInteger(values, "can_share", 0));
		project.setWeight(ContentValuesHelper.getAsInteger(values, "weight", 0));
		return project;
	}

	/**
	 * @return true, if any project collects events, false otherwise
	 */
	public boolean isThereAnyCollectEvents() {

		Cursor mCursor = null;

		try {
			// Only rows whose flag is exactly 1 count, in any language; any other stored value is
			// treated as not collecting.
			String sql = "SELECT 1 FROM " + mTableName + " WHERE collect_events=1";
			Log.d("SQL", sql);

			DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();

			mCursor = dbHandler.rawQuery(sql, null);

			if (mCursor != null && mCursor.getCount() > 0) {
				mCursor.close();
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, e.getMessage());
		} finally {
			if (mCursor != null) {
				mCursor.close();
				mCursor = null;
			}
		}
		return false;
	}

	public boolean isThereAnyShareable() {
		Cursor mCursor = null; 
		try {
			// Same check as isThereAnyCollectEvents, applied to can_share: true as soon as any row
			// has the value 1.
			String sql = "SELECT 1 FROM " + mTableName + " WHERE can_share=1";
			Log.d("SQL", sql);
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
			mCursor = dbHandler.rawQuery(sql, null);
			
			if (mCursor != null && mCursor.getCount() > 0) {
				mCursor.close();
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, e.getMessage());
		} finally {
			if (mCursor != null) {
				mCursor.close();
				mCursor = null;
			}
		}
		return false;
	}

	/**
	 * @return every language version of the project with the given id
	 */
	public ArrayList<Project> selectAllById(int project_id) {
		// result only holds the bean from the latest row; resList collects all of them.
		Project result = null;
		ArrayList<Project> resList = new ArrayList<Project>();
		ArrayList<String> sqlParams = new ArrayList<String>();
		sqlParams.add(Integer.toString(project_id));
		// There is no lang condition, so every language row of the id is returned, in an order the
		// query does not fix. The list is empty when the id is unknown.
		String sql = "SELECT * FROM " + mTableName + " WHERE id=?";
		Log.d("ProjectDAO", Toolkit.getSqlForLogging(sql, sqlParams));

		Cursor mCursor = null;
		try {
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
			mCursor = dbHandler.rawQuery(sql, sqlParams.toArray(new String[sqlParams.size()]));
			if (mCursor != null && mCursor.getCount() != 0) {
				// Return every language version of PROJECT
				mCursor.moveToFirst();
				while (!mCursor.isAfterLast()) {
					 result = initWithContentValues(Toolkit.convertToContentValues(mCursor));
					 resList.add(result);
					 mCursor.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("ProjectDAO", e.getMessage());
		} finally {
			if (mCursor != null) {
				mCursor.close();
				mCursor = null;
			}
		}
		return resList;
	}

	/**
	 * @return every project in the given language
	 */
	public ArrayList<Project> selectAllByLang(String language) {
		Project result = null;
		ArrayList<Project> resList = new ArrayList<Project>();
		ArrayList<String> sqlParams = new ArrayList<String>();
		sqlParams.add(language);
		// Filters only by lang, so an id that has no row in this language is left out rather than
		// replaced by another language.
		String sql = "SELECT * FROM " + mTableName + " WHERE lang=?";
		Log.d("ProjectDAO", Toolkit.getSqlForLogging(sql, sqlParams));

		Cursor mCursor = null;
		try {
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
			mCursor = dbHandler.rawQuery(sql, sqlParams.toArray(new String[sqlParams.size()]));
			if (mCursor != null && mCursor.getCount() != 0) {
				// Return every project in this language
				mCursor.moveToFirst();
				while (!mCursor.isAfterLast()) {
					result = initWithContentValues(Toolkit.convertToContentValues(mCursor));
					resList.add(result);
					mCursor.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, e.getMessage());
		} finally {
			if (mCursor != null) {
				mCursor.close();
				mCursor = null;
			}
		}
		return resList;
	}
	
	/**
	 * @return the distinct project ids, ordered by weight and id
	 */
	public ArrayList<Integer> selectAllID() {
		ArrayList<Integer> res = new ArrayList<Integer>();
		// ORDER BY weight,id sorts ids by weight first and uses the id to break ties. For example,
		// id 3 with weight 1 and id 1 with weight 2 give [3, 1].
		String sql = "SELECT DISTINCT id FROM " + mTableName + " ORDER BY weight,id";
		Log.d("SQL", sql);
		Cursor mCursor = null;
		try {
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
			mCursor = dbHandler.rawQuery(sql, null);
			if (mCursor != null && mCursor.getCount() != 0) {
				// Swaps in a fresh empty list before filling it; the method returns an empty list,
				// never null, when there are no ids.
				res = new ArrayList<Integer>();
				mCursor.moveToFirst();
				while (!mCursor.isAfterLast()) {
					res.add(Toolkit.convertToContentValues(mCursor).getAsInteger("id"));
					mCursor.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, e.getMessage());
		} finally {
			if (mCursor != null) {
				mCursor.close();
				mCursor = null;
			}
		}
		return res;	
	}
	
	@Override
	public Project selectById(int project_id) {		
		Project result = null;
		ArrayList<String> sqlParams = new ArrayList<String>();
		sqlParams.add(Integer.toString(project_id));
		// The first attempt is restricted to the content language.
		sqlParams.add(ApplicationContext.getContentLang());
		String sql = "SELECT * FROM " + mTableName + " WHERE id=? AND lang=?";
		Log.d("ProjectDAO", Toolkit.getSqlForLogging(sql, sqlParams));
				
		Cursor mCursor = null;
		try {
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
			mCursor = dbHandler.rawQuery(sql, sqlParams.toArray(new String[sqlParams.size()]));
			// When the id has no row in the content language, the cursor is closed and the query
			// is repeated with only the id, so a project is still found in some other language.
			// This fallback has no ORDER BY, unlike the one in selectByPriKey.
			if (mCursor.getCount()==0){
				// No row in the content language, fall back to any language
				String sqlAnyLang = "SELECT * FROM " + mTableName + " WHERE id=?";
				sqlParams = new ArrayList<String>();
				sqlParams.add(Integer.toString(project_id));
				mCursor.close();
				mCursor = dbHandler.rawQuery(sqlAnyLang, sqlParams.toArray(new String[sqlParams.size()]));
			}
			// Only the first row is used. The result is null when the id is unknown in every
			// language or when the query fails.
			if (mCursor != null && mCursor.getCount() != 0) {
				mCursor.moveToFirst();
				result = initWithContentValues(Toolkit.convertToContentValues(mCursor));
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, e.getMessage());
		} finally {
			if (mCursor != null) {
				mCursor.close();
				mCursor = null;
			}
		}
		return result;
	}

	/**
	 * Queries the whole project table and closes the cursor right away.
	 */
	public void logProject() {
		String sql = "SELECT * FROM " + mTableName;
		Cursor mCursor = null;
		try {
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
			mCursor = dbHandler.rawQuery(sql, null);
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
				mCursor = null;
			}
		}
	}

	public Project selectByIdNoLang(int id) {
		Project result = null;
		ArrayList<String> sqlParams = new ArrayList<String>();
		sqlParams.add(Integer.toString(id));
		// Ignores lang entirely and takes whichever row the cursor returns first for the id.
		String sql = "SELECT * FROM " + mTableName + " WHERE id=?";
		Log.d("ProjectDAO", Toolkit.getSqlForLogging(sql, sqlParams));

		Cursor mCursor = null;
		try {
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();

			mCursor = dbHandler.rawQuery(sql, sqlParams.toArray(new String[sqlParams.size()]));

			if (mCursor != null && mCursor.getCount() != 0) {
				mCursor.moveToFirst();
				result = initWithContentValues(Toolkit.convertToContentValues(mCursor));
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, e.getMessage());
		} finally {
			if (mCursor != null) {
				mCursor.close();
				mCursor = null;
			}
		}
		return result;
	}

	/**
	 * Looks for an exact id and lang match first. If there is none, it falls back to the row of
	 * that id that sorts first by weight, then id.
	 */
	public Project selectByPriKey(int id, String lang) {
		Project result = null;
		ArrayList<String> sqlParams = new ArrayList<String>();
		sqlParams.add(Integer.toString(id));
		sqlParams.add(lang);
		String sql = "SELECT * FROM " + mTableName + " WHERE id=? AND lang=?";
		Log.d("ProjectDAO", Toolkit.getSqlForLogging(sql, sqlParams));

		Cursor mCursor = null;
		try {
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();

			mCursor = dbHandler.rawQuery(sql, sqlParams.toArray(new String[sqlParams.size()]));

			if (mCursor == null || mCursor.getCount() == 0) {
				// Try again without lang parameter
				sql = "SELECT * FROM " + mTableName + " WHERE id=? ORDER BY weight,id  LIMIT 1";
				// remove(1) uses the int-index overload, so it drops the lang at position 1 and
				// leaves only the id for the single placeholder; for example, ["5","en"] becomes
				// ["5"].
				sqlParams.remove(1);
				if (mCursor != null) {
					mCursor.close();
					mCursor = null;
				}
				mCursor = dbHandler.rawQuery(sql, sqlParams.toArray(new String[sqlParams.size()]));
			}
			if (mCursor != null && mCursor.getCount() != 0) {
				mCursor.moveToFirst();
				result = initWithContentValues(Toolkit.convertToContentValues(mCursor));
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, e.getMessage());
		} finally {
			if (mCursor != null) {
				mCursor.close();
				mCursor = null;
			}
		}
		return result;
	}

	public void setDefaultProject(int projectId) {
		try {
			// Stores the id as a string, tagged with the type name from Integer.class.getName(),
			// and getDefaultProject reads it back with Integer.parseInt. Errors are only logged,
			// so the caller cannot tell whether the value was saved.
			MetadataDAO.getInstance(mCtx).insertOrUpdate(
					new Metadata("default_project", Integer.toString(projectId), Integer.class.getName()));
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, e.getMessage());
		}
	}

	/**
	 * @return true, if any project collects media, false otherwise
	 */
	public boolean isThereAnyCollectMedia() {

		Cursor mCursor = null;

		try {
			// The media check looks only at the collect_audio column.
			String sql = "SELECT 1 FROM " + mTableName + " WHERE collect_audio=1";
			Log.d("SQL", sql);
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();

			mCursor = dbHandler.rawQuery(sql, null);

			if (mCursor != null && mCursor.getCount() > 0) {
				mCursor.close();
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, e.getMessage());
		} finally {
			if (mCursor != null) {
				mCursor.close();
				mCursor = null;
			}
		}
		return false;
	}

	/**
	 * @return true, if any project collects RSS, false otherwise
	 */
	public boolean isThereAnyCollectRss() {

		Cursor mCursor = null;
		// Unlike the other flag checks, this one keeps the handler reference outside the try
		// block, so that the finally block can close the handler as well as the cursor.
		DatabaseHandler dbHandler = null;

		try {
			String sql = "SELECT 1 FROM " + mTableName + " WHERE collect_rss=1";
			Log.d("SQL", sql);

			dbHandler = DatabaseHandler.getInstance(getContext()).open();

			mCursor = dbHandler.rawQuery(sql, null);

			if (mCursor != null && mCursor.getCount() > 0) {
				mCursor.close();
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, e.getMessage());
		} finally {
			if (mCursor != null) {
				mCursor.close();
				mCursor = null;
			}
			if (dbHandler != null) {
				dbHandler.close();
				dbHandler = null;
			}
		}
		return false;
	}

	public Boolean updatePreviousPublishDate(ArrayList<Integer> mProjIds) {
		String sql = null;
		// The assignment to sql happens inside the Log.d argument, so this log call also builds
		// the statement. StringUtil.join turns the ids into a comma list; for example, [3, 7]
		// gives UPDATE project SET prev_publish_date = publish_date WHERE id IN (3,7), which
		// copies the publish date into prev_publish_date on every language row of those projects.
		Log.d("SQL", sql = String.format("UPDATE %s SET %s = %s WHERE %s IN (%s)", mTableName, "prev_publish_date", "publish_date", "id", StringUtil.join(mProjIds, ",")));
		try {
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
			SQLiteDatabase db = dbHandler.getDb();
			// Any failure while executing the statement is caught and reported as false.
			db.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, e.getMessage());
			return false;
		}
		return true;
	}

	/**
	 * Needs an exact id and lang match, with no fallback to another language. It returns 0 when no
	 * row matches or when the query fails.
	 */
	public int selectSearchPage(int project_id, String lang) {
		int result = 0;
		ArrayList<String> sqlParams = new ArrayList<String>();
		sqlParams.add(Integer.toString(project_id));
		sqlParams.add(lang);
		String sql = "SELECT search_page FROM " + mTableName + " WHERE id=? AND lang=?";
		Log.d("ProjectDAO", Toolkit.getSqlForLogging(sql, sqlParams));

		Cursor mCursor = null;
		try {
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
			mCursor = dbHandler.rawQuery(sql, sqlParams.toArray(new String[sqlParams.size()]));
			if (mCursor != null && mCursor.getCount() != 0) {
				mCursor.moveToFirst();
				result = Toolkit.convertToContentValues(mCursor).getAsInteger("search_page");
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, e.getMessage());
		} finally {
			if (mCursor != null) {
				mCursor.close();
				mCursor = null;
			}
		}
		return result;
	}
	
	/**
	 * Works like selectSearchPage but reads the event_page column.
	 */
	public int selectEventPage(int project_id, String lang) {
		int result = 0;
		ArrayList<String> sqlParams = new ArrayList<String>();
		sqlParams.add(Integer.toString(project_id));
		sqlParams.add(lang);
		String sql = "SELECT event_page FROM " + mTableName + " WHERE id=? AND lang=?";
		Log.d("ProjectDAO", Toolkit.getSqlForLogging(sql, sqlParams));

		Cursor mCursor = null;
		try {
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
			mCursor = dbHandler.rawQuery(sql, sqlParams.toArray(new String[sqlParams.size()]));
			if (mCursor != null && mCursor.getCount() != 0) {
				mCursor.moveToFirst();
				result = Toolkit.convertToContentValues(mCursor).getAsInteger("event_page");
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, e.getMessage());
		} finally {
			if (mCursor != null) {
				mCursor.close();
				mCursor = null;
			}
		}
		return result;
	}
	
	/**
	 * start_page_2 is not among the columns mapped by getContentValues and initWithContentValues,
	 * so this method is the only place in this class that reads it; the result is 0 when no row
	 * matches or when the query fails.
	 */
	public int selectStartPage2(int project_id, String lang) {
		int result = 0;
		ArrayList<String> sqlParams = new ArrayList<String>();
		sqlParams.add(Integer.toString(project_id));
		sqlParams.add(lang);
		String sql = "SELECT start_page_2 FROM " + mTableName + " WHERE id=? AND lang=?";
		Log.d("ProjectDAO", Toolkit.getSqlForLogging(sql, sqlParams));

		Cursor mCursor = null;
		try {
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
			mCursor = dbHandler.rawQuery(sql, sqlParams.toArray(new String[sqlParams.size()]));
			if (mCursor != null && mCursor.getCount() != 0) {
				mCursor.moveToFirst();
				result = Toolkit.convertToContentValues(mCursor).getAsInteger("start_page_2");
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, e.getMessage());
		} finally {
			if (mCursor != null) {
				mCursor.close();
				mCursor = null;
			}
		}
		return result;
	}
}
