/*
 * Maps Sight beans to and from rows of the SQLite "sights" table and runs the queries, bulk writes
 * and deletes on that table. getContentValues flattens each list or map field into one delimited
 * text column, and initWithContentValues splits those columns back, so the two must use the same
 * separators. The read methods pass each cursor row through Toolkit.convertToContentValues and
 * initWithContentValues, then attach category ids from SightCategoryDAO. The bulk writes run
 * inside one DatabaseHandler transaction and report progress through Conn. All access goes through
 * the shared DatabaseHandler instance for the DAO's context.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.Sight;
import hu.jalmetra.EContentViewer.Bean.SightImage;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;
import hu.jalmetra.EContentViewerLib.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Data access object for sights, with the link table sightToCategory written here as well.
 */
public class SightDAO extends DAOBase<Sight> {
	
	/**
	 * Lazily created shared instance; it keeps the Context of the first getInstance call.
	 */
	private static SightDAO instance = null;
	
	/**
	 * Constructor
	 * 
	 * @param ctx
	 */
	public SightDAO(final Context ctx) {
		// The base class gets the context; mTableName is set to "sights" so that queries built
		// from it, such as selectById, hit this table.
		super(ctx);
		mTableName = TABLE;
	}
	
	/**
	 * Returns an instance of SightDAO
	 * 
	 * @param ctx Context 
	 * @return SightDAO 
	 */
	public static SightDAO getInstance(Context ctx) {
		// Not synchronized: the first call creates the instance and every later call returns it,
		// ignoring the ctx argument.
		if (instance == null) {
			instance = new SightDAO(ctx);
		}
		return instance;
	}

	@Override
	public ContentValues getContentValues(Sight item) {
		
		// Keys must match the column names in CREATE_SIGHT_TABLE, because insert and update write
		// these values straight into the table.
		ContentValues cv = new ContentValues();
		cv.put("id", item.getId());
		cv.put("lid", item.getLid());
		cv.put("name", item.getName());
		cv.put("lang", item.getLang());
		cv.put("locationId", item.getLocationId());
		cv.put("locationName", item.getLocationName());
		cv.put("shortDescription", item.getShortDescription());
		cv.put("longDescription", item.getLongDescription());
		cv.put("postCode", item.getPostcode());
		cv.put("city", item.getCity());
		cv.put("address", item.getAddress());
		cv.put("locationDescription", item.getLocationDescription());
		cv.put("latitude", item.getLatitude());
		cv.put("longitude", item.getLongitude());
		cv.put("thumbnail", item.getThumbnail());
		
		StringBuilder sb = new StringBuilder();
		List<String> data = item.getEmails();
		if (data != null && data.size() > 0) {
			for (String email : data) {
				sb.append(email + " ");
			}
			// Drops the trailing separator added by the last loop pass; it runs only when at least
			// one element was appended.
			sb.deleteCharAt(sb.length() - 1);
		}
		cv.put("emails", sb.toString());
		
		// Phones and YouTube URLs are joined with commas, so a single entry must not contain a
		// comma if it is to read back as one element.
		sb = new StringBuilder();
		data = item.getPhones();
		if (data != null && data.size() > 0) {
			for (String phone : data) {
				sb.append(phone + ",");
			}
			sb.deleteCharAt(sb.length() - 1);
		}
		cv.put("phones", sb.toString());
		
		sb = new StringBuilder();
		data = item.getYoutubes();
		if (data != null && data.size() > 0) {
			for (String url : data) {
				sb.append(url + ",");
			}
			sb.deleteCharAt(sb.length() - 1);
		}
		cv.put("youtubeUrls", sb.toString());

		cv.put("homepageUrl", item.getHomepage());
		cv.put("facebookUrl", item.getFacebook());
		cv.put("googlePlusUrl", item.getGooglePlus());
		cv.put("twitterUrl", item.getTwitter());
		cv.put("pinterestUrl", item.getPinterest());
		cv.put("instagramUrl", item.getInstagram());
		cv.put("ticketUrl", item.getTicketUrl());
		cv.put("ticketLabel", item.getTicketLabel());
		
		sb = new StringBuilder();
		Map<String, String> urls = item.getAdditionalUrls();
		if (urls != null && urls.size() > 0) {
			for (String key : urls.keySet()) {
				sb.append(key  + "#" + urls.get(key) + "*");
			}
			sb.deleteCharAt(sb.length() - 1);
		}
		cv.put("additionalUrls", sb.toString());

		cv.put("googleMapsPlaceId", item.getGoogleMapsPlaceId());
		cv.put("googleMapsUrl", item.getGoogleMapsUrl());
		
		sb = new StringBuilder();
		// Each entry becomes "key value" and entries are joined with commas; a key must not
		// contain a space or comma, and a value must not contain a comma.
		Map<String, String> params = item.getParams();
		if (params != null && !params.isEmpty()) {
			for (String key : params.keySet()) {
				sb.append(key + " " + params.get(key) + ",");
			}
			sb.deleteCharAt(sb.length() - 1);
		}
		cv.put("params", sb.toString());
		 
		cv.put("groupName", item.getGroup());
		
		sb = new StringBuilder();
		// File URLs are joined with spaces, matching the space tokenizer in initWithContentValues.
		data = item.getFilesUrl();
		if (data != null && data.size() > 0) {
			for (String url : data) {
				sb.append(url + " ");
			}
			sb.deleteCharAt(sb.length() - 1);
		}
		cv.put("files", sb.toString());
				
		cv.put("updated", item.getUpdated());
		
		return cv;
	}

	@Override
	public Sight initWithContentValues(ContentValues cv) {
		// Rebuilds a Sight from one row's values, reversing each encoding in getContentValues.
		Sight sight = new Sight();
		sight.setId(cv.getAsInteger("id"));
		sight.setLid(cv.getAsInteger("lid"));
		sight.setName(cv.getAsString("name"));
		sight.setLang(cv.getAsString("lang"));
		sight.setLocationId(cv.getAsInteger("locationId"));
		sight.setLocationName(cv.getAsString("locationName"));
		sight.setShortDescription(cv.getAsString("shortDescription"));
		sight.setLongDescription(cv.getAsString("longDescription"));
		sight.setPostcode(cv.getAsString("postCode"));
		sight.setCity(cv.getAsString("city"));
		sight.setAddress(cv.getAsString("address"));
		sight.setLocationDescription(cv.getAsString("locationDescription"));
		sight.setLatitude(cv.getAsFloat("latitude"));
		sight.setLongitude(cv.getAsFloat("longitude"));
		sight.setThumbnail(cv.getAsString("thumbnail"));
		
		String sEmails = cv.getAsString("emails");
		List<String> emails = new ArrayList<String>();
		if (sEmails != null) {
			// StringTokenizer skips empty tokens, so "" yields an empty list and doubled
			// separators do not create empty entries.
			StringTokenizer token = new StringTokenizer(sEmails, " ");
			while(token.hasMoreTokens()) {
				emails.add(token.nextToken());
			}
		}
		sight.setEmails(emails);
		
		String sPhones = cv.getAsString("phones");
		List<String> phones = new ArrayList<String>();
		if (sPhones != null) {
			StringTokenizer token = new StringTokenizer(sPhones, ",");
			while(token.hasMoreTokens()) {
				phones.add(token.nextToken());
			}
		}
		sight.setPhones(phones);
		
		String sYoutubes = cv.getAsString("youtubeUrls");
		List<String> youtubes = new ArrayList<String>();
		if (sYoutubes != null) {
			StringTokenizer token = new StringTokenizer(sYoutubes, ",");
			while(token.hasMoreTokens()) {
				youtubes.add(token.nextToken());
			}
		}
		sight.setYoutubes(youtubes);
		
		sight.setHomepage(cv.getAsString("homepageUrl"));
		sight.setFacebook(cv.getAsString("facebookUrl"));
		sight.setGooglePlus(cv.getAsString("googlePlusUrl"));
		sight.setTwitter(cv.getAsString("twitterUrl"));
		sight.setPinterest(cv.getAsString("pinterestUrl"));
		sight.setInstagram(cv.getAsString("instagramUrl"));
		sight.setTicketUrl(cv.getAsString("ticketUrl"));
		sight.setTicketLabel(cv.getAsString("ticketLabel"));
		
		String sAdditional = cv.getAsString("additionalUrls");
		Map<String, String> additionalUrls = new HashMap<String, String>();
		if (sAdditional != null) {
			StringTokenizer token = new StringTokenizer(sAdditional, "*");
			while (token.hasMoreTokens()) {
				String row = token.nextToken();
				String key = row.substring(0, row.indexOf("#"));
				String value = row.substring(row.indexOf("#") + 1);
				additionalUrls.put(key, value);
			}
		}
		sight.setAdditionalUrls(additionalUrls);
		
		sight.setGoogleMapsPlaceId(cv.getAsString("googleMapsPlaceId"));
		sight.setGoogleMapsUrl(cv.getAsString("googleMapsUrl"));
		
		Map<String, String> params = new HashMap<String, String>();
		// Unlike the other columns, params is tokenized without a null check. Each comma-separated
		// row is split at its first space, so "color dark red" gives key "color" and value "dark
		// red".
		StringTokenizer tokenizer = new StringTokenizer(cv.getAsString("params"), ",");
		while (tokenizer.hasMoreTokens()) {
			String row = tokenizer.nextToken();
			String key = row.substring(0, row.indexOf(" "));
			String value = row.substring(row.indexOf(" ") + 1);
			params.put(key, value);
		}
		sight.setParams(params);
		
		sight.setGroup(cv.getAsString("groupName"));
		
		String sFiles = cv.getAsString("files");
		List<String> files = new ArrayList<String>();
		if (sFiles != null) {
			StringTokenizer token = new StringTokenizer(sFiles, " ");
			while(token.hasMoreTokens()) {
				files.add(token.nextToken());
			}
		}
		sight.setFilesUrl(files);
		
		sight.setUpdated(cv.getAsString("updated"));
		
		return sight;
	}

	public List<Sight> selectAll() {
		
		// Loads every row in the table, then runs one extra SightCategoryDAO query per row to fill
		// the categories.
		List<Sight> allSights = new ArrayList<Sight>();
		Cursor mCursor = null;
		try {
			
			String sql = "SELECT * FROM " + TABLE;
			mCursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(sql, null);
			if (mCursor != null && mCursor.getCount() > 0) {
				while (mCursor.moveToNext()) {
					// The image gallery is not loaded here; only selectByIdAndLang attaches
					// images.
					Sight sight = initWithContentValues(Toolkit.convertToContentValues(mCursor));
					sight.setCategories(SightCategoryDAO.getInstance(getContext()).selectBySight(sight.getId()));
					allSights.add(sight);
				}
			}
			
		} catch (SQLException e) {
			// Errors are only printed, so the caller gets whatever sights were read before the
			// failure, possibly an empty list.
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) mCursor.close();
		}
		
		return allSights;
	}
	
	@Override
	public Sight selectById(final int id) {
		
		Sight sight = null;
		Cursor mCursor = null;
		
		// Returns null when no row has this id; if several rows match, only the first is used.
		String sql = "SELECT * FROM " + mTableName + " WHERE id = " + id;
		try {
			mCursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(sql, null);
			if (mCursor != null && mCursor.getCount() > 0) {
				mCursor.moveToFirst();
				sight = initWithContentValues(Toolkit.convertToContentValues(mCursor));
				sight.setCategories(SightCategoryDAO.getInstance(getContext()).selectBySight(sight.getId()));
			} 
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) mCursor.close();
		}
		
		return sight;
	}
	
	public Sight selectByIdAndLang(final int id, final String lang) {
		
		Sight sight = null;
		Cursor mCursor = null;
		
		// The id is concatenated into the SQL and the language is bound as a parameter. This is
		// the only lookup that also loads the image gallery.
		String sql = "SELECT * FROM " + mTableName + " WHERE id = " + id + " AND lang = ?";
		try {
			mCursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(sql, new String[] { String.valueOf(lang) });
			if (mCursor != null && mCursor.getCount() > 0) {
				mCursor.moveToFirst();
				sight = initWithContentValues(Toolkit.convertToContentValues(mCursor));
				sight.setCategories(SightCategoryDAO.getInstance(getContext()).selectBySight(sight.getId()));
				// The gallery is read through SightImageDAO by sight id, after the categories.
				sight.setImageGallery(SightImageDAO.getInstance(getContext()).selectImagesOfSight(sight.getId()));
			} 
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) mCursor.close();
		}
		
		return sight;
	}
	
	public List<Sight> selectByIds(final List<Integer> ids, String lang) {
		
		List<Sight> sights = new ArrayList<Sight>();
		Cursor mCursor = null;
		
		// The ids must hold at least one element. For an empty list the substring call below
		// throws before the try block, so the exception reaches the caller. For [4, 9] the text is
		// "4,9".
		StringBuilder sbIds = new StringBuilder();
		for (Integer id : ids) {
			sbIds.append(id + ",");
		}
		String sIds = sbIds.substring(0, sbIds.length() - 1);
		
		String sql = "SELECT * FROM " + mTableName + " WHERE id IN (" + sIds + ")";
		try {
			mCursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(sql, null);
			if (mCursor != null && mCursor.getCount() > 0) {
				while (mCursor.moveToNext()) {
					Sight sight = initWithContentValues(Toolkit.convertToContentValues(mCursor));
					sight.setCategories(SightCategoryDAO.getInstance(getContext()).selectBySight(sight.getId()));
					sights.add(sight);
				}
			} 
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) mCursor.close();
		}
		
		return sights;
	}
	
	public List<Sight> selectByCategories(List<Integer> categories, String lang) {
		
		List<Sight> sights = new ArrayList<Sight>();
		Cursor mCursor = null;
		
		StringBuilder sbCategories = new StringBuilder();
		for (Integer cat : categories) {
			sbCategories.append(cat + ",");
		}
		String sCategories = sbCategories.substring(0, sbCategories.length() - 1);
		
		// Joins the sights with their category links. A sight linked to several of the requested
		// categories produces one row per link, so it appears that many times in the result.
		String sql = "SELECT * FROM " + mTableName + ", sightToCategory WHERE " + mTableName + ".id = sightToCategory.sightId AND sightToCategory.categoryId IN (" + sCategories + ")";
		try {
			mCursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(sql, null);
			if (mCursor != null && mCursor.getCount() > 0) {
				while (mCursor.moveToNext()) {
					Sight sight = initWithContentValues(Toolkit.convertToContentValues(mCursor));
					sight.setCategories(SightCategoryDAO.getInstance(getContext()).selectBySight(sight.getId()));
					sights.add(sight);
				}
			} 
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) mCursor.close();
		}
		
		return sights;
	}
	
	public ArrayList<Integer> selectSightsBySearchWord(ArrayList<Integer> categoryIds, String lang, String searchWord) {

		if(searchWord == null) {
			searchWord = "";
		}
		
		ArrayList<Integer> result = new ArrayList<Integer>();
				
		String categoryStr = "";
		
		// Builds a ", "-separated list, for example [3, 7, 12] gives "3, 7, 12". The loop below
		// reads categoryIds.size() whatever the check above found.
		if(categoryIds != null && !categoryIds.isEmpty()) {
			categoryStr = Integer.toString(categoryIds.get(0));
		}
		
		for(int i=1;i<categoryIds.size();i++) {
			categoryStr += ", "+String.valueOf(categoryIds.get(i));
		}
		
		// Returns only sight ids; DISTINCT removes repeats when a sight matches through more than
		// one category.
		String sql = "SELECT DISTINCT sights.id FROM sights INNER JOIN sightToCategory ON sights.id = sightToCategory.sightId WHERE sights.lang = ? AND sights.name LIKE ? AND sightToCategory.categoryId IN ("+categoryStr+")";

		DatabaseHandler dbHandler = null;
		Cursor mCursor = null;
		try {
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			// The search word is wrapped in '%' wildcards, so "var" matches any name containing
			// "var", and the empty default matches every name.
			mCursor = dbHandler.rawQuery(sql, new String[] { String.valueOf(lang), "%" + searchWord + "%" });
			
			if(mCursor != null && mCursor.getCount() != 0) {
				mCursor.moveToFirst();

				// The cursor is moved first and walked until isAfterLast; the count check above
				// keeps moveToFirst off an empty result.
				while(!mCursor.isAfterLast()) {
					result.add(mCursor.getInt(mCursor.getColumnIndex("id")));
					mCursor.moveToNext();
				}
			}
		}catch(Exception ex) {
			ex.printStackTrace();
		}
		finally {
			if(mCursor != null) {
				mCursor.close();
			}
			// Unlike the select methods above, this search also closes the database handler after
			// reading.
			if(dbHandler != null) {
				dbHandler.close();
			}
		}
		
		if(result != null) {
			Log.d(TAG, "result size: "+result.size());
		}
		
		return result;
	}
	
	
	/**
	 * Same as selectSightsBySearchWord, with an extra substring filter on city; a null city
	 * becomes "" and so filters nothing.
	 */
	public ArrayList<Integer> selectSightsBySearchWordAndCity(ArrayList<Integer> categoryIds, String lang, String searchWord, String city) {

		if(searchWord == null) {
			searchWord = "";
		}

		if(city == null) {
			city = "";
		}
		
		ArrayList<Integer> result = new ArrayList<Integer>();
				
		String categoryStr = "";

		if(categoryIds != null && !categoryIds.isEmpty()) {
			categoryStr = Integer.toString(categoryIds.get(0));
		}
		
		for(int i=1;i<categoryIds.size();i++) {
			categoryStr += ", "+String.valueOf(categoryIds.get(i));
		}
		
		String sql = "SELECT DISTINCT sights.id FROM sights INNER JOIN sightToCategory ON sights.id = sightToCategory.sightId WHERE sights.lang = ? AND sights.name LIKE ? AND sights.city LIKE ? AND sightToCategory.categoryId IN ("+categoryStr+")";
		
		DatabaseHandler dbHandler = null;
		Cursor mCursor = null;
		try {
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			mCursor = dbHandler.rawQuery(sql, new String[] { String.valueOf(lang), "%" + searchWord + "%", "%" + city + "%" });
			
			if(mCursor != null && mCursor.getCount() != 0) {
				mCursor.moveToFirst();

				while(!mCursor.isAfterLast()) {
					result.add(mCursor.getInt(mCursor.getColumnIndex("id")));
					mCursor.moveToNext();
				}
			}
		}catch(Exception ex) {
			ex.printStackTrace();
		}
		finally {
			if(mCursor != null) {
				mCursor.close();
			}
			if(dbHandler != null) {
				dbHandler.close();
			}
		}
		
		if(result != null) {
			Log.d(TAG, "result size: "+result.size());
		}
		
		return result;
	}
	
	
	public void insertAll(List<Sight> sights) {
		try {
			// Opens the database once; the loop below reaches the same handler through repeated
			// getInstance calls.
			DatabaseHandler.getInstance(getContext()).open();
			
			// Progress is first sent as 1 and then once per sight before the counter increases, so
			// three sights report 1, 1, 2, 3 against a maximum of 3.
			int progress = 1;
			Conn.sendMax(sights.size());
			Conn.sendProgress(progress);
			Conn.sendMessage(getContext().getString(R.string.msg_process_sights));
			
			/* az objektumok tömeges hozzáadásánál tranzakciót használunk */
			DatabaseHandler.getInstance(getContext()).beginTransaction();
						
			
			for(Sight sight : sights) {
				
				/* rekord hozzáadása a "sights" táblához */
				DatabaseHandler.getInstance(getContext()).getDb().insert(TABLE, null, getContentValues(sight));
				
				/* beszúrjuk a leíráshoz kapcsolódó kategóriákat is */
				ContentValues cv = new ContentValues();
				// One ContentValues object is reused: sightId stays fixed while categoryId is
				// overwritten, giving one link row per category.
				cv.put("sightId", sight.getId());
				List<Integer> categories = sight.getCategories();
				if (categories != null && !categories.isEmpty()) {
					for (Integer catId : categories) {
						cv.put("categoryId", catId);
						DatabaseHandler.getInstance(getContext()).getDb().insert("sightToCategory", null, cv);
					}
				}
				
				List<SightImage> images = sight.getImageGallery();
				if(images != null && !images.isEmpty()) {
					for(SightImage image : images) {
						// Gallery images are written one by one through SightImageDAO.insert,
						// inside the same loop pass as their sight.
						SightImageDAO.getInstance(getContext()).insert(image);
					}
				}
				
				// Reports the number of sights finished so far, then increases the counter for the
				// next pass.
				Conn.sendProgress(progress);
				progress++;
			}
			// The transaction is marked successful only after every sight has been processed.
			// These lines are skipped if an exception is thrown.
			DatabaseHandler.getInstance(getContext()).setTransactionSuccessful();
			DatabaseHandler.getInstance(getContext()).endTransaction();
			DatabaseHandler.getInstance(getContext()).close();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void insertOrUpdateAll(List<Sight> sights) {
		try {
			DatabaseHandler.getInstance(getContext()).open();
			
			int progress = 1;
			Conn.sendMax(sights.size());
			Conn.sendProgress(progress);
			Conn.sendMessage(getContext().getString(R.string.msg_process_sights));
			
			/* az objektumok tömeges hozzáadásánál tranzakciót használunk */
			DatabaseHandler.getInstance(getContext()).beginTransaction();
						
			for(Sight sight : sights) {			
				/* rekord hozzáadása a "sights" táblához */
				int rows = DatabaseHandler.getInstance(getContext()).getDb().update(TABLE, getContentValues(sight), "id=" + sight.getId(), null);
				// Update by id first, and insert only when no row was changed, so an existing
				// sight is overwritten rather than duplicated. Images are not written by this
				// method.
				if (rows == 0) DatabaseHandler.getInstance(getContext()).getDb().insert(TABLE, null, getContentValues(sight));
				
				/* beszúrjuk a leíráshoz kapcsolódó kategóriákat is */
				ContentValues cv = new ContentValues();
				// Category links are added with the same reused ContentValues as in insertAll.
				cv.put("sightId", sight.getId());
				List<Integer> categories = sight.getCategories();
				if (categories != null && !categories.isEmpty()) {
					for (Integer catId : categories) {
						cv.put("categoryId", catId);
						DatabaseHandler.getInstance(getContext()).getDb().insert("sightToCategory", null, cv);
					}
				}
				Conn.sendProgress(progress);
				progress++;
			}
			DatabaseHandler.getInstance(getContext()).setTransactionSuccessful();
			DatabaseHandler.getInstance(getContext()).endTransaction();
			DatabaseHandler.getInstance(getContext()).close();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public Boolean delete(final int id) {
		
		// Both statements use the id directly; the sight row is removed first, then its category
		// links.
		String sql = "DELETE FROM " + TABLE + " WHERE id=" + id;
		String sqlLinks = "DELETE FROM sightToCategory WHERE sightId=" + id;
		
		try {
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
			dbHandler.execSQL(sql);
			dbHandler.execSQL(sqlLinks);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure in either statement gives false, even if the first statement already
			// removed the sight row.
			return false;
		}
		return true;
	}
	
	public void deleteAll(List<Integer> deletedSights) {
		
		if(deletedSights != null) {
			// Deletes each id in turn through delete and ignores the returned flag; a null list
			// does nothing.
			for(Integer delete : deletedSights) {
				delete(delete);
			}
		}
		
	}
	
	public void clear() {
		
		DatabaseHandler db = null;
		
		try {
			// Uses the application context rather than this DAO's context, and empties only the
			// sights table, leaving sightToCategory rows in place.
			db = DatabaseHandler.getInstance(ApplicationContext.getAppContext()).open();
			db.execSQL(DELETE_ALL);
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * Log tag used for the search result counts.
	 */
	public static final String TAG = "SightDAO";
	
	/* táblanév */
	public static final String TABLE = "sights";
	
	/**
	 * Column names here must stay in step with the keys in getContentValues and
	 * initWithContentValues; id is the primary key used by every lookup and update.
	 */
	public static final String CREATE_SIGHT_TABLE =
			"CREATE TABLE IF NOT EXISTS sights(\r\n" +
			"id integer primary key not null,\r\n" +
			"lid integer,\r\n" +
			"name text,\r\n" +
			"lang text,\r\n" +
			"locationId integer,\r\n" +
			"locationName text,\r\n" +
			"shortDescription text,\r\n" +
			"longDescription text,\r\n"+
			"postCode text,\r\n" +
			"city text,\r\n" +
			"address text,\r\n" +
			"locationDescription text,\r\n"+
			"latitude real,\r\n" +
			"longitude real,\r\n" +
			"thumbnail text,\r\n" +
			"emails text,\r\n" +
			"phones text,\r\n" +
			"youtubeUrls text,\r\n" +
			"homepageUrl text,\r\n" +
			"facebookUrl text,\r\n" +
			"googlePlusUrl text,\r\n" +
			"twitterUrl text,\r\n" +
			"pinterestUrl text,\r\n" +
			"instagramUrl text,\r\n" +
			"ticketLabel text, \r\n" +
			"ticketUrl text,\r\n"+
			"additionalUrls text,\r\n" +
			"googleMapsPlaceId text,\r\n" +
			"googleMapsUrl text,\r\n" +
			"params text,\r\n" +
			"groupName text,\r\n" +
			"files text,\r\n" +
			"updated text)";
	
	/**
	 * Removes every row from sights; used by clear.
	 */
	public static final String DELETE_ALL = "DELETE from " + TABLE;
}
