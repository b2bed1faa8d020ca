/*
 * Reads and writes rows of the content table and its link tables (content_to_content,
 * content_to_category, gps_coordinates, events, content_meta, file, favourite) through the shared
 * DatabaseHandler, and turns result rows into Content beans. Most queries follow one pattern: add
 * string arguments in the order their placeholders appear, log the SQL, open the handler, run
 * rawQuery, convert each row with Toolkit.convertToContentValues and initWithContentValues, and
 * close the cursor in finally. Every method catches exceptions itself and returns a default (null,
 * -1, 0, false or an empty list) instead of throwing. getContentValues and initWithContentValues
 * override DAOBase and are the two mappings between beans and column names. Some methods close the
 * handler in finally and others leave it open.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.util.SparseIntArray;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Util.ContentValuesHelper;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.Bean.Project;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;

/**
 * Data access object class for Content.
 * */
public class ContentDAO extends DAOBase<Content> {
	
	/**
	 * Log tag for this class; most log calls here use it.
	 */
	public static final String TAG = "ContentDAO";
	/**
	 * Shared instance handed out by getInstance; it stays null until the first call.
	 */
	private static ContentDAO instance = null;

	/**
	 * Returns the singleton instance of the class, creating it on first use.
	 * 
	 * @param ctx
	 *            A Context.
	 * @return The singleton instance of the class.
	 * */
	public static ContentDAO getInstance(Context ctx) {
		// The instance is built from the application context, not from ctx itself, so this
		// long-lived object does not keep the passed Activity or Service reachable.
		if (instance == null) {
			instance = new ContentDAO(ctx.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Constructor.
	 * 
	 * @param mCtx
	 *            The Context.
	 * */
	public ContentDAO(Context mCtx) {
		super(mCtx);
		// Methods that concatenate mTableName into SQL depend on this value; other queries
		// hard-code the table name "content", so renaming it here would not reach them.
		this.mTableName = "content";
	}

	/**
	 * Checks for a row with this id in the language returned by
	 * ApplicationContext.getContentLang(), not in any language. Only the row count matters, so
	 * SELECT 1 is enough. A caught exception also yields false, so a database error looks the same
	 * as a missing row.
	 */
	@Override
	public Boolean checkIfExist(int id) {
		ArrayList<String> args = new ArrayList<String>();
		args.add(Integer.toString(id));
		args.add(ApplicationContext.getContentLang());
		String sql = "SELECT 1 FROM "+this.mTableName+" WHERE id=? AND lang=?";
		Log.d(TAG, Toolkit.getSqlForLogging(sql, args));
		Cursor mCursor = null;
		try {
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
			mCursor = dbHandler.rawQuery(sql,
					args.toArray(new String[args.size()]));
			if (mCursor.getCount()>0) {
				mCursor.close();
				return true;
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
		} finally{
			if(mCursor != null ) {
				mCursor.close();
			}
		}
		return false;
	}

	/**
	 * Removes the GPS coordinates and child links owned by the id, then the content rows
	 * themselves. No lang condition is used, so every language of the id goes. The three
	 * statements go to executeBatchRawQuery as one string, and args repeats the id once per
	 * placeholder in statement order. Returns false only when an exception is caught.
	 */
	@Override
	public Boolean delete(int id) {
		ArrayList<String> args = new ArrayList<String>();
		args.add(Integer.toString(id));
		args.add(Integer.toString(id));
		args.add(Integer.toString(id));
		String sql = "DELETE FROM gps_coordinates WHERE content_id=?;"
				+ "DELETE FROM content_to_content WHERE parent_id=?;"
				+ "DELETE FROM content WHERE id=?;";
		Log.d(TAG, Toolkit.getSqlForLogging(sql, args));
		try {
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(
					getContext()).open();
			dbHandler.executeBatchRawQuery(sql,
					args.toArray(new String[args.size()]));
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, e.getMessage());
			return false;
		}
		return true;
	}

	/**
	 * Deletes a bean and its related rows from the database on the base of
	 * its id and language.
	 * 
	 * @param id
	 *            The id of the concrete bean found in the database.
	 * @param lang
	 *            ISO 639-1 standard code for the language of the item.
	 * @return Boolean true on successful operation, otherwise false.
	 * */
	public Boolean delete(int id, String lang) {
		// Arguments follow placeholder order across the whole batch: an id and a lang for each of
		// the first three statements.
		ArrayList<String> args = new ArrayList<String>();
		args.add(Integer.toString(id));
		args.add(lang);
		args.add(Integer.toString(id));
		args.add(lang);
		args.add(Integer.toString(id));
		args.add(lang);

		// The last two statements have no lang condition, so content_meta and favourite rows for
		// the id are removed for every language, even when other translations remain. These two
		// ids must stay last to line up with the fourth and fifth statements.
		args.add(Integer.toString(id));
		args.add(Integer.toString(id));
		
		String sql = "DELETE FROM gps_coordinates WHERE content_id=? AND lang=?;"
				+ "DELETE FROM content_to_content WHERE parent_id=? AND lang=?;"
				+ "DELETE FROM content WHERE id=? AND lang=?;"
				+ "DELETE FROM content_meta WHERE content_id=?;"
				+ "DELETE FROM favourite WHERE content_id=?;";
		Log.d(TAG, Toolkit.getSqlForLogging(sql, args));
		try {
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(
					getContext()).open();
			dbHandler.executeBatchRawQuery(sql,
					args.toArray(new String[args.size()]));
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, e.getMessage());
			return false;
		}
		return true;
	}

	/**
	 * Maps a bean to column-name keys for writing a content row. The keys must match the names
	 * initWithContentValues reads back, so adding a column means changing both methods.
	 */
	@Override
	public ContentValues getContentValues (Content item) {
		Content it = item;

		ContentValues values = new ContentValues();
		values.put("id", it.getId());
		values.put("type", it.getType());
		values.put("content_start", it.getContent_start());
		values.put("content_end", it.getContent_end());
		values.put("project_id", it.getProjectId());
		values.put("help_id", it.getHelp_id());
		values.put("next_page", it.getNextPage());
		values.put("orientation", it.getOrientation());
		values.put("lang", it.getLang());
		values.put("template_id", it.getTemplate_id());
		values.put("audio_id", it.getAudioId());
		values.put("favorite_item_id", it.getFavoriteItemId());
		values.put("event_page", it.getEvent_page());
		values.put("schematic_map_link_id", it.getSchematic_map_link_id());
		values.put("search", it.getSearch());
		values.put("translated", it.getTranslated());
		values.put("meta",it.getMeta());
		values.put("share_name", it.getShareName());
		values.put("share_link", it.getShareLink());
		values.put("rss_link", it.getRssLink());
		values.put("ordering", it.getOrdering());
		values.put("city", it.getCity());
		return values;
	}
	
	/**
	 * Returns the number of translated rows of the {@link #mTableName} table
	 * having the received id.
	 * 
	 * @param id Identification number.
	 * @return The number of translated rows.
	 * */
	public int getLangNumber(int id) {
		ArrayList<String> args = new ArrayList<String>();
		args.add(Integer.toString(id));
		// COUNT(*) always returns exactly one row, so 0 means that no translated row exists or
		// that the query threw. Rows whose translated value is not 1 are skipped, so this can be
		// lower than the length of getLangStringArray for the same id.
		String sql = "SELECT COUNT(*) FROM "+this.mTableName+" WHERE id=? AND translated=1";
		Log.d(TAG, Toolkit.getSqlForLogging(sql, args));
		Cursor mCursor = null;
		int result = 0;
		try {
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
			mCursor = dbHandler.rawQuery(sql,
					args.toArray(new String[args.size()]));
			if (mCursor != null && mCursor.getCount() != 0) {
				mCursor.moveToFirst();
				result = mCursor.getInt(0);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		return result;
	}
	
	/**
	 * Returns a CharSequence array with the ISO 639-1 standard codes of all
	 * rows having the received id.
	 * 
	 * @param id Identification number.
	 * @return The CharSequence array of the ISO 639-1 standard codes, or null
	 * 		   if nothing was found.
	 * */
	public CharSequence[] getLangStringArray(int id) {
		ArrayList<String> args = new ArrayList<String>();
		args.add(Integer.toString(id));
		// Reads every row with the id, translated or not, and takes one language code per row. The
		// array is sized from the row count: rows in en, de and hu give a three-element array in
		// cursor order. result stays null when nothing matches or the query fails before the
		// allocation.
		String sql = "SELECT * FROM "+this.mTableName+" WHERE id=?";
		Log.d(TAG, Toolkit.getSqlForLogging(sql, args));
		Cursor mCursor = null;
		CharSequence[] result = null;
		try {
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
			mCursor = dbHandler.rawQuery(sql,
					args.toArray(new String[args.size()]));
			if (mCursor != null && mCursor.getCount() != 0) {
				result = new CharSequence[mCursor.getCount()];
		        mCursor.moveToFirst();
		        for (int i = 0; i < mCursor.getCount(); i++) {
		            result[i] = mCursor.getString(mCursor.getColumnIndex("lang"));
		            mCursor.moveToNext();
		        }
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		return result;
	}

	/**
	 * Builds a bean from a converted row. Each read passes ContentValuesHelper a fallback for a
	 * missing key: 0 for numeric columns, an empty string for text columns, and the string "0" for
	 * event_page. Keys it does not ask for are ignored, so the same method serves plain SELECT *
	 * rows and joined rows that carry extra columns.
	 */
	@Override
	public Content initWithContentValues(ContentValues values) {
		Content item = new Content();
		item.setId(ContentValuesHelper.getAsInteger(values, "id", 0));
		item.setType(ContentValuesHelper.getAsInteger(values, "type", 0));
		item.setContent_start(ContentValuesHelper.getAsString(values, "content_start", ""));
		item.setContent_end(ContentValuesHelper.getAsString(values, "content_end", ""));
		item.setProject(ContentValuesHelper.getAsInteger(values, "project_id", 0));
		item.setHelp_id(ContentValuesHelper.getAsInteger(values, "help_id", 0));
		item.setNext_page_id(ContentValuesHelper.getAsInteger(values, "next_page", 0));
		item.setOrientation(ContentValuesHelper.getAsString(values, "orientation", ""));
		item.setLang(ContentValuesHelper.getAsString(values, "lang", ""));
		item.setTemplate_id(ContentValuesHelper.getAsInteger(values, "template_id", 0));
		item.setAudioId(ContentValuesHelper.getAsInteger(values, "audio_id", 0));
		item.setFavoriteItemId(ContentValuesHelper.getAsInteger(values, "favorite_item_id", 0));
		item.setEvent_page(ContentValuesHelper.getAsString(values, "event_page", "0"));
		item.setSchematic_map_link_id(ContentValuesHelper.getAsInteger(values, "schematic_map_link_id", 0));
		item.setTranslated(ContentValuesHelper.getAsInteger(values, "translated", 0));
		item.setSearch(ContentValuesHelper.getAsString(values, "search", ""));
		item.setMeta(ContentValuesHelper.getAsString(values, "meta", ""));
		
		item.setShareName(ContentValuesHelper.getAsString(values, "share_name", ""));
		item.setShareLink(ContentValuesHelper.getAsString(values, "share_link", ""));
		item.setRssLink(ContentValuesHelper.getAsInteger(values, "rss_link", 0));
		item.setOrdering(ContentValuesHelper.getAsInteger(values, "ordering", 0));
		item.setCity(ContentValuesHelper.getAsInteger(values, "city", 0));

		// The quiz key is read here, but getContentValues writes no quiz key.
		item.setQuizId(ContentValuesHelper.getAsInteger(values, "quiz", 0));
		return item;
	}
	
	/**
	 * Looks up id in the language from ApplicationContext.getContentLang(). When that finds
	 * nothing, the language is read from ApplicationContext again and the query is rerun on the
	 * same handler. The first cursor is closed before it is replaced. Only the first row is
	 * converted. null means neither attempt matched or an exception was caught.
	 */
	@Override
	public Content selectById(int id) {
		ArrayList<String> args = new ArrayList<String>();
		args.add(Integer.toString(id));
		args.add(ApplicationContext.getContentLang());
		Content res = null;
		String sql = "SELECT * FROM " + this.mTableName + " WHERE id=? AND lang=?";
		Log.d(TAG, Toolkit.getSqlForLogging(sql, args));
		Cursor mCursor = null;
		try {
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
			mCursor = dbHandler.rawQuery(sql,
					args.toArray(new String[args.size()]));
			if(mCursor == null || mCursor.getCount() == 0) {
				args.set(1, ApplicationContext.getContentLang());
				if (mCursor != null) {
					mCursor.close();
				}
				mCursor = dbHandler.rawQuery(sql,
						args.toArray(new String[args.size()]));
			}
			if (mCursor != null && mCursor.getCount() != 0) {
				mCursor.moveToFirst();
				ContentValues cv = Toolkit.convertToContentValues(mCursor);
				res = initWithContentValues(cv);
			}
		} catch (Exception e) {
			Log.e(TAG, String.format("id=%d, SQL:%s\nError:%s", id, sql, e.getMessage()));
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		return res;
	}

	/**
	 * Returns the bean found in the database with the received id and language
	 * properties (primary key). If no translated row exists in that language,
	 * falls back to another translated row and then to the project's default
	 * language.
	 * 
	 * @param id Identification number.
	 * @param lang ISO 639-1 standard code for the language of the item.
	 * @return The Content object found with the received properties. Null if the
	 *         operation was unsuccessful or nothing could be found.
	 * */
	public Content selectByPriKey(int id, String lang) {
		ArrayList<String> args = new ArrayList<String>();
		args.add(Integer.toString(id));
		args.add(lang);
		Content res = null;
		String sql = "SELECT * FROM "+this.mTableName+" WHERE id=? AND lang=? AND translated=1";
		Log.d(TAG, Toolkit.getSqlForLogging(sql, args));
		Cursor mCursor = null;
		try {
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
			mCursor = dbHandler.rawQuery(sql,
					args.toArray(new String[args.size()]));
			if(mCursor == null || mCursor.getCount() == 0){
				// First fallback: any translated row for the id. LIMIT 1 keeps a single row, but
				// with no ORDER BY, SQLite chooses which language is returned. Removing the lang
				// argument leaves args matching the one remaining placeholder.
				sql = "SELECT * FROM "+this.mTableName+" WHERE id=? AND translated=1 LIMIT 1";
				if (mCursor != null) {
					mCursor.close();
				}
				args.remove(1);
				mCursor = dbHandler.rawQuery(sql, 
						args.toArray(new String[args.size()]));
			}
			if(mCursor == null || mCursor.getCount() == 0) {
				return res;
			} else if (mCursor != null && mCursor.getCount() != 0) {
				mCursor.moveToFirst();
				ContentValues cv = Toolkit.convertToContentValues(mCursor);
				res = initWithContentValues(cv);
				// res already holds the row found so far. If the project lookup or the last query
				// throws or finds nothing, the catch or the skipped branch still returns that row.
				// The project is loaded even when the requested language matched in the first
				// query.
				Project proj = ProjectDAO.getInstance(getContext()).selectByIdNoLang(res.getProjectId());
				sql = "SELECT * FROM "+this.mTableName+" WHERE id=? AND lang=? AND translated=1";
				// args still has two entries only when the first query succeeded; the same
				// language query is then simply run again. Otherwise the project's default
				// language fills the second placeholder. Example: id 5 is asked for in "de",
				// translated rows exist only in "en" and "fr", and the project default is "fr".
				// The first query is empty, the second returns one of the two rows, and the third
				// returns the "fr" row, which replaces it.
				if(args.size() < 2){
					args.add(proj.getDefault_lang());
				}
				if (mCursor != null) {
					mCursor.close();
				}
				mCursor = dbHandler.rawQuery(sql, args.toArray(new String[args.size()]));
			}
			if(mCursor != null && mCursor.getCount() > 0){
				mCursor.moveToFirst();
				ContentValues cv = Toolkit.convertToContentValues(mCursor);
				res = initWithContentValues(cv);
			}
		} catch (Exception e) {
			Log.e(TAG, String.format("id=%d, lang=%s, SQL:%s\nError:%s", id, lang, sql, e.getMessage()));
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		return res;
	}
	
	/**
	 * Returns an ArrayList of Content objects from the database with
	 * the ids from the received ArrayList and lang.
	 * 
	 * @param contentIds ArrayList of Content IDs the data of which to be retrieved.
	 * @param lang ISO 639-1 standard code for the language of the item.
	 * @return ArrayList<Content> found with the received properties.
	 * */
	public ArrayList<Content> selectAllByPriKey(ArrayList<Integer> contentIds, String lang) {
		long ms = System.currentTimeMillis();
		ArrayList<Content> result = new ArrayList<Content>();
		ArrayList<String> args = new ArrayList<String>();
		args.add(lang);
		// With an empty list, -1 is appended so the IN list always has at least one placeholder.
		// This changes the caller's own list.
		if (contentIds.size() == 0) {
			contentIds.add(-1);
		}
		for (int id : contentIds) {
			args.add(Integer.toString(id));
		}
		// Builds one placeholder per id as n copies of "?," and cuts off the last comma: three ids
		// give "?,?,?," and then "?,?,?". The count must equal the ids added to args after lang,
		// which is first because its placeholder comes first.
		String strCid = Toolkit.repeatString("?,", contentIds.size());
		strCid = strCid.substring(0, strCid.length() - 1);
		// There is no ORDER BY, so results do not follow the order of contentIds. An id listed
		// twice still yields its row once.
		String sql = String.format("select * from content where lang=? and id IN (%s)", strCid);
		Log.d(TAG, Toolkit.getSqlForLogging(sql, args));
		Cursor mCursor = null;
		DatabaseHandler dbHandler = null;
		try {
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			mCursor = dbHandler.rawQuery(sql,
					args.toArray(new String[args.size()]));
			if (mCursor != null && mCursor.getCount() != 0) {
				mCursor.moveToFirst();
				while (!mCursor.isAfterLast()) {
					ContentValues cv = Toolkit.convertToContentValues(mCursor);
					Content content = initWithContentValues(cv);
					result.add(content);
					mCursor.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
			// This method also closes the handler it opened. Methods that keep dbHandler local to
			// the try block leave it open.
			if (dbHandler != null) {
				dbHandler.close();
			}
		}
		// The elapsed time covers building the arguments as well as the query and the conversion.
		Log.d(TAG, "ms: "+(System.currentTimeMillis()-ms));
		if(result != null) {
			Log.d(TAG, "result size: "+result.size());
		}
		return result;
	}
	
	/**
	 * Returns rows in lang whose next_page equals the content_id of an events row with an event_id
	 * in eventIds. A content row linked to several matching events appears once per match. An
	 * empty eventIds gets -1 appended, which changes the caller's list.
	 */
	public ArrayList<Content> selectListItemsByEvenIds(ArrayList<Integer> eventIds, String lang) {
		ArrayList<Content> result = new ArrayList<Content>();
		ArrayList<String> args = new ArrayList<String>();
		args.add(lang);
		if (eventIds.size() == 0) {
			eventIds.add(-1);
		}
		for (int id : eventIds) {
			args.add(Integer.toString(id));
		}
		String strCid = Toolkit.repeatString("?,", eventIds.size());
		strCid = strCid.substring(0, strCid.length() - 1);
		String sql = String.format("SELECT * FROM content INNER JOIN events ON content.next_page = events.content_id WHERE content.lang = ? AND events.event_id IN (%s)",
				strCid);
		Log.d(TAG, Toolkit.getSqlForLogging(sql, args));
		Cursor mCursor = null;
		DatabaseHandler dbHandler = null;
		try {
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			mCursor = dbHandler.rawQuery(sql,
					args.toArray(new String[args.size()]));
			if (mCursor != null && mCursor.getCount() != 0) {
				mCursor.moveToFirst();
				while (!mCursor.isAfterLast()) {
					ContentValues cv = Toolkit.convertToContentValues(mCursor);
					Content content = initWithContentValues(cv);
					result.add(content);
					mCursor.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
			if (dbHandler != null) {
				dbHandler.close();
			}
		}
		if(result != null) {
			Log.d(TAG, "result size: "+result.size());
		}
		return result;
	}
	
	/**
	 * The inner join keeps only contents with at least one gps_coordinates row, and a content with
	 * several coordinates appears once per coordinate row. An empty contentIds gets -1 appended,
	 * which changes the caller's list.
	 */
	public ArrayList<Content> selectAllByPriKeyWithGps(ArrayList<Integer> contentIds, String lang) {
		ArrayList<Content> result = new ArrayList<Content>();
		ArrayList<String> args = new ArrayList<String>();
		args.add(lang);
		if (contentIds.size() == 0) {
			contentIds.add(-1);
		}
		for (int id : contentIds) {
			args.add(Integer.toString(id));
		}
		String strCid = Toolkit.repeatString("?,", contentIds.size());
		strCid = strCid.substring(0, strCid.length() - 1);
		String sql = String.format("SELECT * FROM content INNER JOIN gps_coordinates ON content.id = gps_coordinates.content_id WHERE content.lang=? and content.id IN (%s)", 
				strCid);
		Log.d(TAG, Toolkit.getSqlForLogging(sql, args));
		Cursor mCursor = null;
		DatabaseHandler dbHandler = null;
		try {
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			mCursor = dbHandler.rawQuery(sql,
					args.toArray(new String[args.size()]));
			if (mCursor != null && mCursor.getCount() != 0) {
				mCursor.moveToFirst();
				while (!mCursor.isAfterLast()) {
					ContentValues cv = Toolkit.convertToContentValues(mCursor);
					Content content = initWithContentValues(cv);
					result.add(content);
					mCursor.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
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
	 * Returns an array of pairs; keys are the ids of the Content's next pages that
	 * have an audio attached, values are the ids of the audios.
	 * 
	 * @param contentId Identification number.
	 * @param lang ISO 639-1 standard code for the language of the item.
	 * @return SparseIntArray containing key-pairs.
	 * */
	public SparseIntArray selectNextPageAudioFilesByContentId(int contentId, String lang){
		ArrayList<String> args = new ArrayList<String>();
		args.add(Integer.toString(contentId));
		args.add(lang);
		SparseIntArray res = new SparseIntArray();
		// Starts from the child links of contentId and keeps each child in lang. It follows the
		// child's next_page to content ac and keeps files whose file_id equals ac.audio_id and
		// whose lang equals the child's. The WHERE conditions on c drop links without a content
		// row despite the LEFT JOIN. String.format gets no arguments here and just returns the
		// joined text.
		String sql = String.format("SELECT DISTINCT af.file_id AS afid, ac.id AS cid " +
				"FROM content_to_content AS c2c " +
				"LEFT JOIN content AS c " +
					"ON c2c.child_id = c.id, " +
				"file AS af " +
					"INNER JOIN content AS ac " +
						"ON c.next_page = ac.id " +
						"AND ac.audio_id = af.file_id " +
				"WHERE " +
				"c2c.parent_id=? AND " +
				"c.lang=? AND " +
				"c.lang = af.lang");
		Log.d(TAG, Toolkit.getSqlForLogging(sql, args));
		Cursor mCursor = null;
		try {
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
			mCursor = dbHandler.rawQuery(sql,
					args.toArray(new String[args.size()]));
			if (mCursor != null && mCursor.getCount() != 0) {
				mCursor.moveToFirst();
				while (!mCursor.isAfterLast()) {
					ContentValues val = Toolkit.convertToContentValues(mCursor);
					// Keys are next-page content ids and values are audio file ids. If one next
					// page matches several files, put overwrites the earlier entry, so the last
					// row read wins.
					res.put(val.getAsInteger("cid"), val.getAsInteger("afid"));
					mCursor.moveToNext();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		return res;
	}

	/**
	 * Returns an ArrayList of the Content's next page ids which belong
	 * to the Content having the received id.
	 * 
	 * @param mContentId Identification number.
	 * @param mLang ISO 639-1 standard code for the language of the item.
	 * @return ArrayList<Integer> of ids.
	 * */
	public ArrayList<Integer> selectNextPageIdsByContentId(int mContentId, String mLang) {
		ArrayList<String> args = new ArrayList<String>();
		args.add(Integer.toString(mContentId));
		args.add(mLang);
		ArrayList<Integer> res = new ArrayList<Integer>();
		// DISTINCT removes repeats when several children share a next page, and next_page > 0
		// skips children without one. The c.lang condition in WHERE makes the LEFT JOIN act as an
		// inner join. With no ORDER BY, the list order is not defined.
		String sql = String.format("SELECT DISTINCT c.next_page AS cid " +
				"FROM content_to_content AS c2c " +
				"LEFT JOIN content AS c " +
					"ON c.id = c2c.child_id " +
				"WHERE " +
				"c2c.parent_id = ? AND " +
				"c.next_page > 0 AND " +
				"c.lang = ?");
		Log.d(TAG, Toolkit.getSqlForLogging(sql, args));
		Cursor mCursor = null;
		try {
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
			mCursor = dbHandler.rawQuery(sql,
					args.toArray(new String[args.size()]));
			if (mCursor != null && mCursor.getCount() != 0) {
				mCursor.moveToFirst();
				while (!mCursor.isAfterLast()) {
					res.add(Toolkit.convertToContentValues(mCursor).getAsInteger("cid"));
					mCursor.moveToNext();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		return res;
	}

	/**
	 * Returns next_page of the row for id and lang. -1 means no row matched or the query threw; a
	 * stored value such as 0 is returned as it is. The handler is closed in finally.
	 */
	public int selectNextPageIdByContentId(int mContentId, String mLang) {
		ArrayList<String> args = new ArrayList<String>();
		args.add(Integer.toString(mContentId));
		args.add(mLang);
		int res = -1;
		String sql = String.format("SELECT c.next_page AS cid " +
				"FROM content AS c " +
				"WHERE " +
				"c.id=? AND " +
				"c.lang = ?");
		Log.d(TAG, Toolkit.getSqlForLogging(sql, args));
		Cursor mCursor = null;
		DatabaseHandler dbHandler = null;
		try {
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			mCursor = dbHandler.rawQuery(sql,
					args.toArray(new String[args.size()]));
			if (mCursor != null && mCursor.getCount() != 0) {
				mCursor.moveToFirst();
				res = Toolkit.convertToContentValues(mCursor).getAsInteger("cid");
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
			if (dbHandler != null) {
				dbHandler.close();
			}
		}
		return res;
	}

	/**
	 * Reverse of the next-page link: the id of a row in mLang whose next_page equals nextPage.
	 * When several rows point to the same page, only the first the cursor returns is used. -1
	 * means none matched.
	 */
	public int selectContentIdByNextPage(int nextPage, String mLang) {
		ArrayList<String> args = new ArrayList<String>();
		args.add(Integer.toString(nextPage));
		args.add(mLang);
		int res = -1;
		String sql = String.format("SELECT id FROM content WHERE next_page=? AND lang=?");
		Log.d(TAG, Toolkit.getSqlForLogging(sql, args));
		Cursor mCursor = null;
		try {
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
			mCursor = dbHandler.rawQuery(sql,
					args.toArray(new String[args.size()]));
			if (mCursor != null && mCursor.getCount() != 0) {
				mCursor.moveToFirst();
				res = Toolkit.convertToContentValues(mCursor).getAsInteger("id");
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		return res;
	}
	
	/**
	 * Same lookup as selectContentIdByNextPage, but the first matching row is converted into a
	 * full bean. null means nothing matched or the query threw.
	 */
	public Content selectContentByNextPageId(int nextPage, String mLang) {
		ArrayList<String> args = new ArrayList<String>();
		args.add(Integer.toString(nextPage));
		args.add(mLang);
		Content res = null;
		String sql = String.format("SELECT * FROM content WHERE next_page = ? AND lang = ?");
		Log.d(TAG, Toolkit.getSqlForLogging(sql, args));
		Cursor mCursor = null;
		try {
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
			mCursor = dbHandler.rawQuery(sql,
					args.toArray(new String[args.size()]));
			if (mCursor != null && mCursor.getCount() != 0) {
				mCursor.moveToFirst();
				ContentValues cv = Toolkit.convertToContentValues(mCursor);
				res = initWithContentValues(cv);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		return res;
	}
	
	/**
	 * List form of selectContentByNextPageId: every row in lang whose next_page is in nextPageIds,
	 * so several rows for one page are all returned. An empty input gets -1 appended, which
	 * changes the caller's list.
	 */
	public ArrayList<Content> selectAllByNextPageId(ArrayList<Integer> nextPageIds, String lang) {
		ArrayList<Content> result = new ArrayList<Content>();
		ArrayList<String> args = new ArrayList<String>();
		args.add(lang);
		if (nextPageIds.size() == 0) {
			nextPageIds.add(-1);
		}
		for (int id : nextPageIds) {
			args.add(Integer.toString(id));
		}
		String strCid = Toolkit.repeatString("?,", nextPageIds.size());
		strCid = strCid.substring(0, strCid.length() - 1);
		String sql = String.format("select * from content where lang=? and next_page IN (%s)", 
				strCid);
		Log.d(TAG, Toolkit.getSqlForLogging(sql, args));
		Cursor mCursor = null;
		DatabaseHandler dbHandler = null;
		try {
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			mCursor = dbHandler.rawQuery(sql,
					args.toArray(new String[args.size()]));
			if (mCursor != null && mCursor.getCount() != 0) {
				mCursor.moveToFirst();
				while (!mCursor.isAfterLast()) {
					ContentValues cv = Toolkit.convertToContentValues(mCursor);
					Content content = initWithContentValues(cv);
					result.add(content);
					mCursor.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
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
	 * Returns the type of the row for id and lang. -1 means no row matched or the query threw.
	 */
	public int selectTypeByContentId(int contentId, String mLang) {
		ArrayList<String> args = new ArrayList<String>();
		args.add(Integer.toString(contentId));
		args.add(mLang);
		int res = -1;
		String sql = String.format("SELECT type FROM content WHERE id=? AND lang=?");
		Log.d(TAG, Toolkit.getSqlForLogging(sql, args));
		Cursor mCursor= null;
		try {
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
			mCursor = dbHandler.rawQuery(sql,
					args.toArray(new String[args.size()]));
			if (mCursor != null && mCursor.getCount() != 0) {
				mCursor.moveToFirst();
				res = Toolkit.convertToContentValues(mCursor).getAsInteger("type");
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		return res;
	}
	public void replacePath() {
		long ms = System.currentTimeMillis();
		String sql = "UPDATE content" +
				" SET content_start = replace( content_start, 'file://@ANDROID_PACKAGE_PATH@/www/res/', '' ) " +
						"WHERE content_start LIKE '%file://@ANDROID_PACKAGE_PATH@/www/res/%';";
		// In LIKE, "_" matches any single character, so the underscores in the prefix can match
		// more than the literal text. replace() matches literally, so a row matched only through
		// such a wildcard is written back unchanged.
		String sql2 = "UPDATE content" +
				" SET content_end = replace( content_end, 'file://@ANDROID_PACKAGE_PATH@/www/res/', '' ) " +
						"WHERE content_end LIKE '%file://@ANDROID_PACKAGE_PATH@/www/res/%';";
		// Only the first statement is logged, under the tag "SQL" rather than TAG.
		Log.d("SQL", sql);
		try {
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
			// If the first execSQL throws, the catch skips this second update, so content_end is
			// left as it was.
			dbHandler.execSQL(sql);
			dbHandler.execSQL(sql2);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, e.toString());
		}
		Log.d(TAG, "ms: " + (System.currentTimeMillis() - ms));
	}

	/**
	 * Checks whether there is at least one Content item with RSS functionality
	 * on a project.
	 * 
	 * @param mLang ISO 639-1 standard code for the language of the item.
	 * @return 0 if no Content object found, else the number of Content objects
	 * found with RSS functionality.
	 * */
    public int isRssOnProject(String mLang) {
		ArrayList<String> args = new ArrayList<String>();
		args.add(mLang);
		// Counts rows in mLang with a non-zero rss_link across the whole table; the query has no
		// project condition. COUNT(*) always yields one row, so 0 means there is no such row or an
		// exception was caught.
		String sql = "SELECT COUNT(*) FROM "+this.mTableName+" WHERE rss_link!=0 AND lang=?";
		Log.d(TAG, Toolkit.getSqlForLogging(sql, args));
		Cursor mCursor = null;
		int result =0;
		try {
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
			mCursor = dbHandler.rawQuery(sql,
					args.toArray(new String[args.size()]));
			if (mCursor != null && mCursor.getCount() != 0) {
				mCursor.moveToFirst();
				result = mCursor.getInt(0);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		return result;
	}
    
    /**
	 * Returns the ordering of the Content having the received Content id and
	 * language properties.
	 * 
	 * @param contentId Identification number.
	 * @param lang ISO 639-1 standard code for the language of the item.
	 * @return The ordering number
	 * */
	public int selectDefaultOrdering(int contentId, String lang){
		ArrayList<String> args = new ArrayList<String>();
		args.add(Integer.toString(contentId));
		args.add(lang);
		// 0 is returned both when the stored ordering is 0 and when no row matches or the query
		// fails, so callers cannot tell these cases apart.
		String sql = "SELECT ordering FROM content WHERE id=? AND lang=?";
		Log.d(TAG, Toolkit.getSqlForLogging(sql, args));
		Cursor mCursor = null;
		int result =0;
		try {
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
			mCursor = dbHandler.rawQuery(sql,
					args.toArray(new String[args.size()]));
			if (mCursor != null && mCursor.getCount() != 0) {
				mCursor.moveToFirst();
				result = mCursor.getInt(0);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		return result;
	}
	
	/**
	 * Checks whether a Content row with the received id and language exists
	 * (selecting its share link).
	 * 
	 * @param id Identification number.
	 * @param lang ISO 639-1 standard code for the language of the item.
	 * @return Boolean true if record found, else false.
	 * */
    public boolean isShareLink(int id, String lang){
   	 	ArrayList<String> args = new ArrayList<String>();
		args.add(Integer.toString(id));
		args.add(lang);
		// Only the existence of a row is tested. share_link is selected but never read, so a row
		// with an empty share link still yields true. The return inside try still runs finally,
		// which closes the cursor.
		String sql = "SELECT share_link FROM "+this.mTableName+" WHERE id=? AND lang=?";
		Log.d(TAG, Toolkit.getSqlForLogging(sql, args));
		Cursor mCursor = null;
		try {
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
			mCursor = dbHandler
					.rawQuery(sql, args.toArray(new String[args.size()]));
			int count = mCursor.getCount();
			if (count > 0) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
			e.printStackTrace();
			return false;
		} finally{
			if(mCursor != null) {
				mCursor.close();
			}
		}
	}

    /**
     * Returns children of parent_id linked with the given ordering, limited to contentIds, with
     * both the content row and the link row in lang, sorted by weight. Args follow placeholder
     * order: parent_id, lang twice, ordering, then the ids. An empty contentIds gets -1 appended,
     * which changes the caller's list.
     */
    public ArrayList<Content> getContentsOrdered(int parent_id, String lang, int ordering,
    		ArrayList<Integer> contentIds) {
    	Log.d(TAG, "getChildrenOrdered");
    	ArrayList<String> args = new ArrayList<String>();
		args.add(Integer.toString(parent_id));
		args.add(lang);
		args.add(lang);
		args.add(Integer.toString(ordering));
		if (contentIds.size() == 0) {
			contentIds.add(-1);
		}
		for (int id : contentIds) {
			args.add(Integer.toString(id));
		}
		String strCid = Toolkit.repeatString("?,", contentIds.size());
		strCid = strCid.substring(0, strCid.length() - 1);
    	String sql = String.format("SELECT c.* "+
    			"FROM content AS c "+
    			"INNER JOIN content_to_content AS c2c "+
    			"ON c.id=c2c.child_id "+
    			"WHERE c2c.parent_id=? AND "+
    			"c.lang=? AND "+
    			"c2c.lang=? AND "+
    			"c2c.ordering=? AND "+
    			"c2c.child_id IN (%s) "+
    			"order by weight",strCid);
    	ArrayList<Content> res = new ArrayList<Content>();
    	Log.d(TAG, "in: "+contentIds);
    	Log.d(TAG, Toolkit.getSqlForLogging(sql, args));
    	Cursor mCursor = null;
    	try {
    		DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
			mCursor = dbHandler.rawQuery(sql,
					args.toArray(new String[args.size()]));
			if (mCursor != null && mCursor.getCount() != 0) {
				mCursor.moveToFirst();
				while (!mCursor.isAfterLast()) {
					ContentValues cv = Toolkit.convertToContentValues(mCursor);
					Content content = initWithContentValues(cv);
					res.add(content);
					mCursor.moveToNext();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
    	Log.d(TAG, "result size: "+res.size());
    	return res;
    	
    }
	
	/**
	 * Like getContentsOrdered plus a category filter, but the id lists, parent_id and ordering are
	 * written into the SQL text and only lang is bound. Each list becomes comma-separated decimal
	 * text, so [3, 7] gives "3, 7", and a null or empty list becomes "-1". The caller's lists are
	 * not changed. There is no link-language condition, and a content matching several link or
	 * category rows appears once per combination.
	 */
	public ArrayList<Content> getContentsOrderedAndSelected(int parent_id, String lang, int ordering, ArrayList<Integer> contentIds, ArrayList<Integer> categoryIds) {        
        
		String contentIdsStr = "-1";
		if (contentIds != null && !contentIds.isEmpty()) {
            contentIdsStr = Integer.toString(contentIds.get(0));
            for (int i = 1; i < contentIds.size(); i++){
            	contentIdsStr += ", " + String.valueOf(contentIds.get(i));
            }
		
		}
		
		String categoryIdsStr = "-1";
		if (categoryIds != null && !categoryIds.isEmpty()) {
			categoryIdsStr = Integer.toString(categoryIds.get(0));
			for (int i = 1; i < categoryIds.size(); i++){
				categoryIdsStr += ", " + String.valueOf(categoryIds.get(i));
            }
		        
		}
		
		String sql = "SELECT content.* " +
                    "FROM content, content_to_content, content_to_category " +
                    "WHERE content.id = content_to_content.child_id AND " +
                    "content.id = content_to_category.content AND " +
                    "content.lang= ? AND " +
                    "content_to_content.parent_id = " + parent_id + " AND " +
                    "content_to_content.ordering = " + ordering + " AND " +
                    "content.id IN (" + contentIdsStr + ") AND " +
                    "content_to_category.category IN (" + categoryIdsStr + ") " +
                    "order by content_to_content.weight;";
		
		ArrayList<Content> res = new ArrayList<Content>();
        Log.d(TAG, sql);
		
		Cursor mCursor = null;
		try {
            DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
        	mCursor = dbHandler.rawQuery(sql, new String[] { lang });
			if (mCursor != null && mCursor.getCount() != 0) {
				mCursor.moveToFirst();
				while (!mCursor.isAfterLast()) {
 					ContentValues cv = Toolkit.convertToContentValues(mCursor);
					Content content = initWithContentValues(cv);
					res.add(content);
					mCursor.moveToNext();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
    	Log.d(TAG, "result size: "+res.size());
    	return res;
    	
    }
	
	/**
	 * Returns children of parent_id in lang, linked by a content_to_content row of the same lang,
	 * that belong to any category in categoryId. It has no ordering filter and no ORDER BY. A
	 * content in several of the categories appears once per match. An empty categoryId gets -1
	 * appended, which changes the caller's list.
	 */
	public ArrayList<Content> getListItemsSelected(int parent_id, String lang, ArrayList<Integer> categoryId) {
		Log.d(TAG, "getListItemsSelected");
        
        ArrayList<String> args = new ArrayList<String>();
		args.add(Integer.toString(parent_id));
		args.add(lang);
		if (categoryId.size() == 0) {
			categoryId.add(-1);
		}
		for (int id : categoryId) {
			args.add(Integer.toString(id));
		}
		String strCid = Toolkit.repeatString("?,", categoryId.size());
		strCid = strCid.substring(0, strCid.length() - 1);

		String sql = String.format("SELECT c.* " +
                    "FROM content AS c, content_to_content AS c2c, content_to_category AS cats " +
                    "WHERE c.id=c2c.child_id AND c.lang=c2c.lang AND " +
		            "c.id = cats.content AND c2c.parent_id=? AND c.lang=? AND " +
		            "cats.category IN (%s)",
                    strCid);
		
		ArrayList<Content> res = new ArrayList<Content>();
        
		Log.d(TAG, Toolkit.getSqlForLogging(sql, args));
		
		Cursor mCursor = null;
		try {
        	DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
			mCursor = dbHandler.rawQuery(sql,
					args.toArray(new String[args.size()]));
			if (mCursor != null && mCursor.getCount() != 0) {
				mCursor.moveToFirst();
				while (!mCursor.isAfterLast()) {
 					ContentValues cv = Toolkit.convertToContentValues(mCursor);
					Content content = initWithContentValues(cv);
					res.add(content);
					mCursor.moveToNext();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
    	Log.d(TAG, "result size: "+res.size());
    	return res;
    	
    }
	
	/**
	 * Reads only column 0, content.id, of rows in lang whose next_page is in nextPageIds. An empty
	 * input gets -1 appended, which changes the caller's list.
	 */
	public ArrayList<Integer> selectListItemIdsByNextPageIds(ArrayList<Integer> nextPageIds, String lang) {
		ArrayList<Integer> result = new ArrayList<Integer>();
		ArrayList<String> args = new ArrayList<String>();
		args.add(lang);
		if (nextPageIds.size() == 0) {
			nextPageIds.add(-1);
		}
		for (int id : nextPageIds) {
			args.add(Integer.toString(id));
		}
		String strCid = Toolkit.repeatString("?,", nextPageIds.size());
		strCid = strCid.substring(0, strCid.length() - 1);
		String sql = String.format("select content.id FROM content WHERE content.lang = ? AND content.next_page IN (%s)",
				strCid);
		Log.d(TAG, Toolkit.getSqlForLogging(sql, args));
		Cursor mCursor = null;
		DatabaseHandler dbHandler = null;
		try {
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			mCursor = dbHandler.rawQuery(sql,
					args.toArray(new String[args.size()]));
			if (mCursor != null && mCursor.getCount() != 0) {
				mCursor.moveToFirst();
				while (!mCursor.isAfterLast()) {
					result.add(mCursor.getInt(0));
					mCursor.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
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
	 * Same rows as selectAllByNextPageId, converted into beans. An empty input gets -1 appended,
	 * which changes the caller's list.
	 */
	public ArrayList<Content> selectListItemsByNextPageIds(ArrayList<Integer> nextPageIds, String lang) {
		ArrayList<Content> result = new ArrayList<Content>();
		ArrayList<String> args = new ArrayList<String>();
		args.add(lang);
		if (nextPageIds.size() == 0) {
			nextPageIds.add(-1);
		}
		for (int id : nextPageIds) {
			args.add(Integer.toString(id));
		}
		String strCid = Toolkit.repeatString("?,", nextPageIds.size());
		strCid = strCid.substring(0, strCid.length() - 1);
		String sql = String.format("select * FROM content WHERE content.lang = ? AND content.next_page IN (%s)",
				strCid);
		Log.d(TAG, Toolkit.getSqlForLogging(sql, args));
		Cursor mCursor = null;
		DatabaseHandler dbHandler = null;
		try {
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			mCursor = dbHandler.rawQuery(sql,
					args.toArray(new String[args.size()]));
			if (mCursor != null && mCursor.getCount() != 0) {
				mCursor.moveToFirst();
				while (!mCursor.isAfterLast()) {
					ContentValues cv = Toolkit.convertToContentValues(mCursor);
					result.add(initWithContentValues(cv));
					mCursor.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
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
	 * Returns rows of type 23 in the given city and lang, under parentId with the given ordering,
	 * that belong to any of categoryIds, sorted by link weight. city, parentId, orderingId and the
	 * category ids are written into the SQL text; only lang is bound.
	 */
	public ArrayList<Content> selectListItemsByCity(int city, String lang, int parentId, int orderingId, ArrayList<Integer> categoryIds) {
        
		 String categoryStr = "";
		 
		 // With null or empty categoryIds the string stays empty and the clause reads "IN ()".
		 // SQLite accepts this and it matches no row, so the result is empty.
		 // getContentsOrderedAndSelected uses "-1" here instead.
		 if (categoryIds != null && !categoryIds.isEmpty()) {
			 categoryStr = Integer.toString(categoryIds.get(0));
			 
			 for (int i = 1; i < categoryIds.size(); i++) {
				 
				 categoryStr = categoryStr + ", " + String.valueOf(categoryIds.get(i));
			 
			 }
		 
		 }
		 
		 // SELECT * over three joined tables puts the link columns beside the content columns. A
		 // content in several matching categories or links is returned once per joined row.
		 String sql = "SELECT * FROM content " +
         "INNER JOIN content_to_category ON content.id = content_to_category.content " +
         "INNER JOIN content_to_content ON content.id = content_to_content.child_id " +
         "WHERE content.type = 23 AND content.city = " + city + " AND content.lang = ?" + 
			 " AND content_to_content.parent_id = " + parentId + " AND content_to_content.ordering = " + orderingId + " AND content_to_category.category IN (" + categoryStr + ") ORDER BY content_to_content.weight";
         		
        ArrayList<Content> res = new ArrayList<Content>();
        
        Log.d(TAG, "sql: " + sql);

		Cursor mCursor = null;
		DatabaseHandler dbHandler = null;
		
		try {
        	dbHandler = DatabaseHandler.getInstance(getContext()).open();
        	mCursor = dbHandler.rawQuery(sql, new String[] { lang });
			if (mCursor != null && mCursor.getCount() != 0) {
				mCursor.moveToFirst();
				while (!mCursor.isAfterLast()) {
 					ContentValues cv = Toolkit.convertToContentValues(mCursor);
					res.add(initWithContentValues(cv));
					mCursor.moveToNext();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
			if (dbHandler != null) {
				dbHandler.close();
			}
		}
		if(res != null) {
			Log.d(TAG, "result size: "+res.size());
		}
		return res;
		
	}
	
	public ArrayList<Content> selectListItemsByCityAndSearchWord(int city, String lang, int parentId, int orderingId, ArrayList<Integer> categoryIds, String searchWord) {
        
		 String categoryStr = "";
		 
		 if (categoryIds != null && !categoryIds.isEmpty()) {
			 categoryStr = Integer.toString(categoryIds.get(0));
			 
			 for (int i = 1; i < categoryIds.size(); i++) {
				 
				 categoryStr = categoryStr + ", " + String.valueOf(categoryIds.get(i));
			 
			 }
		 
		 }

		// Adds a join with content_meta to the selectListItemsByCity query. A row is kept when a
		// meta entry whose key contains "search" has a value containing searchWord. Each matching
		// meta entry produces its own result row, so a content with two matching entries appears
		// twice.
		String sql = "SELECT * FROM content " +
                "INNER JOIN content_to_category ON content.id = content_to_category.content " +
                "INNER JOIN content_to_content ON content.id = content_to_content.child_id " +
                "INNER JOIN content_meta ON content.id = content_meta.content_id " +
                "WHERE content.type = 23 AND content.city = " + city + " AND content.lang = ? AND content_to_content.parent_id = " + parentId + " AND content_to_content.ordering = " + orderingId + " AND content_to_category.category IN (" + categoryStr + ") AND content_meta.value LIKE ? COLLATE NOACCENTS AND content_meta.key LIKE '%search%' COLLATE NOACCENTS ORDER BY content_to_content.weight";
		
        ArrayList<Content> res = new ArrayList<Content>();
        
        Log.d(TAG, "sql: " + sql);

		Cursor mCursor = null;
		DatabaseHandler dbHandler = null;
		
		try {
        	dbHandler = DatabaseHandler.getInstance(getContext()).open();
        	// searchWord is bound inside "%...%", so any "%" or "_" it contains also acts as a
        	// wildcard. An empty searchWord matches every non-null meta value.
        	mCursor = dbHandler.rawQuery(sql, new String[] { lang, "%" + searchWord + "%" });
			if (mCursor != null && mCursor.getCount() != 0) {
				mCursor.moveToFirst();
				while (!mCursor.isAfterLast()) {
 					ContentValues cv = Toolkit.convertToContentValues(mCursor);
					res.add(initWithContentValues(cv));
					mCursor.moveToNext();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
			if (dbHandler != null) {
				dbHandler.close();
			}
		}
		if(res != null) {
			Log.d(TAG, "result size: "+res.size());
		}
		return res;
		
	}
	
	/**
	 * Returns the number of rows in the content table.
	 * 
	 * @return The number of rows in the content table.
	 * */
	public int count() {
		int result = 0;
		// Counts every row, with all languages together, so an item translated into three
		// languages counts three times. Returns 0 when the query throws.
		String sql = "SELECT count(*) FROM content";
		Log.d(TAG, sql);
		Cursor mCursor = null;
		DatabaseHandler dbHandler = null;
		try {
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			mCursor = dbHandler.rawQuery(sql, null);
			if (mCursor != null && mCursor.getCount() != 0) {
				mCursor.moveToFirst();
				result = mCursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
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
	 * Returns favorite_item_id of each row in lang whose id is in contentIds, one entry per row in
	 * cursor order. Values are not filtered, so stored zeros are included. An empty input gets -1
	 * appended, which changes the caller's list.
	 */
	public ArrayList<Integer> selectFavouriteItemIdsByContentIds(ArrayList<Integer> contentIds, String lang) {
		ArrayList<Integer> result = new ArrayList<Integer>();
		ArrayList<String> args = new ArrayList<String>();
		args.add(lang);
		if (contentIds.size() == 0) {
			contentIds.add(-1);
		}
		for (int id : contentIds) {
			args.add(Integer.toString(id));
		}
		String strCid = Toolkit.repeatString("?,", contentIds.size());
		strCid = strCid.substring(0, strCid.length() - 1);
		String sql = String.format("select content.favorite_item_id FROM content WHERE content.lang = ? AND content.id IN (%s)",
				strCid);
		Log.d(TAG, Toolkit.getSqlForLogging(sql, args));
		Cursor mCursor = null;
		DatabaseHandler dbHandler = null;
		try {
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			mCursor = dbHandler.rawQuery(sql,
					args.toArray(new String[args.size()]));
			if (mCursor != null && mCursor.getCount() != 0) {
				mCursor.moveToFirst();
				while (!mCursor.isAfterLast()) {
					result.add(mCursor.getInt(0));
					mCursor.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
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
	 * Resolves favourite targets in one query. The inner SELECT collects favorite_item_id for the
	 * given ids in lang, and the outer SELECT loads those target rows in lang. The two lang args
	 * come first, for the outer and then the inner placeholder, followed by the ids. A target
	 * named by several ids is returned once, because IN only tests membership.
	 */
	public ArrayList<Content> selectFavouriteItemsByContentIds(ArrayList<Integer> contentIds, String lang) {
		ArrayList<Content> result = new ArrayList<Content>();
		ArrayList<String> args = new ArrayList<String>();
		args.add(lang);
		args.add(lang);
		if (contentIds.size() == 0) {
			contentIds.add(-1);
		}
		for (int id : contentIds) {
			args.add(Integer.toString(id));
		}
		String strCid = Toolkit.repeatString("?,", contentIds.size());
		strCid = strCid.substring(0, strCid.length() - 1);
		String sql = String.format("SELECT * FROM content WHERE content.lang = ? AND content.id IN (SELECT content.favorite_item_id FROM content WHERE content.lang = ? AND content.id IN (%s));",
				strCid);
		Log.d(TAG, Toolkit.getSqlForLogging(sql, args));
		Cursor mCursor = null;
		DatabaseHandler dbHandler = null;
		try {
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			mCursor = dbHandler.rawQuery(sql,
					args.toArray(new String[args.size()]));
			if (mCursor != null && mCursor.getCount() != 0) {
				mCursor.moveToFirst();
				while (!mCursor.isAfterLast()) {
					ContentValues cv = Toolkit.convertToContentValues(mCursor);
					Content c = initWithContentValues(cv);
					result.add(c);
					mCursor.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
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

}
