/*
 * Reads and deletes rows of the rss_feeds table and maps each row to an Rss_feeds bean, through
 * one shared instance that opens the DatabaseHandler singleton for every call. Most queries filter
 * by language, and several retry once with ApplicationContext.getContentLang() when the first
 * query returns no rows. Rows are turned into beans by passing the cursor through
 * Toolkit.convertToContentValues and then initWithContentValues, and getContentValues maps a bean
 * back to the same six column keys. Failures are caught inside each method and reported as false,
 * null or an empty or partly filled result, so callers never see an exception.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Util.ContentValuesHelper;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.Rss_feeds;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;

public class RSSFeedDAO extends DAOBase<Rss_feeds> {
	private static final String TAG = "RSSFeedDAO";
	/**
	 * Lazily created shared instance; the unsynchronized check in getInstance creates it on the
	 * first call and returns it from then on.
	 */
	private static RSSFeedDAO instance = null;

	public static RSSFeedDAO getInstance(Context ctx) {
		if (instance == null) {
			// Storing the application context instead of the caller's keeps the long-lived
			// instance from holding on to a short-lived context such as an activity.
			instance = new RSSFeedDAO(ctx.getApplicationContext());
		}

		return instance;
	}

	public RSSFeedDAO(Context ctx) {
		super(ctx);

		// Sets the inherited table name used by delete; the query methods name rss_feeds directly
		// in their SQL.
		mTableName = "rss_feeds";
	}

	@Override
	public Boolean delete(int rss_feed_id) {
		// This string is only logged; the delete itself binds the id as an argument below.
		final String sql = "DELETE FROM rss_feeds WHERE rss_feed_id="
				+ rss_feed_id;
		Log.d(TAG, sql);

		try {
			DatabaseHandler dbhandler = DatabaseHandler
					.getInstance(getContext()).open();
			dbhandler.getDb().delete(
					mTableName,
					"rss_feed_id=?",
					new String[] { Integer.toString(rss_feed_id) });
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
			// Any failure, including failing to open the database, is reported as false rather
			// than thrown.
			return false;
		}
		return true;
	}

	@Override
	public ContentValues getContentValues(Rss_feeds obj) {
		// Keys match the column names that initWithContentValues reads, so a bean converted here
		// and read back keeps all six fields.
		ContentValues cv = new ContentValues();
		cv.put("rss_feed_id", obj.getRss_feed_id());
		cv.put("project_id", obj.getProject_id());
		cv.put("lang", obj.getLang());
		cv.put("title", obj.getTitle());
		cv.put("url", obj.getUrl());
		cv.put("type", obj.getType());

		return cv;
	}

	public ArrayList<Rss_feeds> getRssFeedsByDefaultAppLang() {
		ArrayList<Rss_feeds> list = new ArrayList<Rss_feeds>();

		ArrayList<String> lang = new ArrayList<String>();
		// The query is filtered by the content language, not the RSS language used by
		// getRssFeedsByLang.
		lang.add(ApplicationContext.getContentLang());

		Cursor mCursor = null;
		final String sql = "SELECT * FROM rss_feeds WHERE lang=?";
		Log.d(TAG, Toolkit.getSqlForLogging(sql, lang));

		try {
			DatabaseHandler dbhandler = DatabaseHandler
					.getInstance(getContext()).open();
			mCursor = dbhandler.rawQuery(sql,
					lang.toArray(new String[lang.size()]));

			if (mCursor.getCount() == 0) {
				mCursor.close();
				lang.set(0, ApplicationContext.getContentLang());
				mCursor = dbhandler.rawQuery(sql,
						lang.toArray(new String[lang.size()]));
			}

			if (mCursor != null && mCursor.getCount() != 0) {
				mCursor.moveToFirst();
			}

			// Walks by count from the first row; with zero rows the loop body never runs and the
			// empty list is returned.
			for (int i = 0; i < mCursor.getCount(); i++) {
				list.add(initWithContentValues(Toolkit
						.convertToContentValues(mCursor)));
				mCursor.moveToNext();
			}
		} catch (Exception e) {
			// On error the rows collected so far are returned, which may be an empty list.
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		return list;
	}

	public ArrayList<Rss_feeds> getType1RssFeedsByDefaultAppLang() {
		ArrayList<Rss_feeds> list = new ArrayList<Rss_feeds>();

		ArrayList<String> lang = new ArrayList<String>();
		lang.add(ApplicationContext.getContentLang());

		Cursor mCursor = null;
		// Same as getRssFeedsByDefaultAppLang, but only rows whose type column equals 1.
		final String sql = "SELECT * FROM rss_feeds WHERE lang=? and type=1";
		Log.d(TAG, Toolkit.getSqlForLogging(sql, lang));

		try {
			DatabaseHandler dbhandler = DatabaseHandler
					.getInstance(getContext()).open();
			mCursor = dbhandler.rawQuery(sql,
					lang.toArray(new String[lang.size()]));

			if (mCursor.getCount() == 0) {
				mCursor.close();
				lang.set(0, ApplicationContext.getContentLang());
				mCursor = dbhandler.rawQuery(sql,
						lang.toArray(new String[lang.size()]));
			}

			if (mCursor != null && mCursor.getCount() != 0) {
				mCursor.moveToFirst();
			}

			for (int i = 0; i < mCursor.getCount(); i++) {
				list.add(initWithContentValues(Toolkit
						.convertToContentValues(mCursor)));
				mCursor.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, e.toString());
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		return list;
	}

	public ArrayList<Rss_feeds> getRssFeedsByLang() {
		ArrayList<Rss_feeds> list = new ArrayList<Rss_feeds>();

		ArrayList<String> lang = new ArrayList<String>();
		// Starts from the RSS language; if no feed exists for it, the block below queries again
		// with the content language.
		lang.add(ApplicationContext.getRssLang());

		Cursor mCursor = null;
		final String sql = "SELECT * FROM rss_feeds WHERE lang=?";
		Log.d(TAG, Toolkit.getSqlForLogging(sql, lang));

		try {
			DatabaseHandler dbhandler = DatabaseHandler
					.getInstance(getContext()).open();
			mCursor = dbhandler.rawQuery(sql,
					lang.toArray(new String[lang.size()]));

			if (mCursor.getCount() == 0) {
				mCursor.close();
				// Index 0 is the only argument, so this replaces the language bound to lang=?. For
				// example, if no rows have the RSS language but some have the content language,
				// the second query returns those.
				lang.set(0, ApplicationContext.getContentLang());
				mCursor = dbhandler.rawQuery(sql,
						lang.toArray(new String[lang.size()]));
			}

			if (mCursor != null && mCursor.getCount() != 0) {
				mCursor.moveToFirst();
			}

			for (int i = 0; i < mCursor.getCount(); i++) {
				list.add(initWithContentValues(Toolkit
						.convertToContentValues(mCursor)));
				mCursor.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		return list;
	}

	/**
	 * Same lookup as the no-argument overload, but for a caller-chosen language, still falling
	 * back to the content language when that language has no feeds.
	 */
	public ArrayList<Rss_feeds> getRssFeedsByLang(String lang) {
		ArrayList<Rss_feeds> list = new ArrayList<Rss_feeds>();

		ArrayList<String> lang2 = new ArrayList<String>();
		lang2.add(lang);

		Cursor mCursor = null;
		final String sql = "SELECT * FROM rss_feeds WHERE lang=?";
		Log.d(TAG, Toolkit.getSqlForLogging(sql, lang2));

		try {
			DatabaseHandler dbhandler = DatabaseHandler
					.getInstance(getContext()).open();
			mCursor = dbhandler.rawQuery(sql,
					lang2.toArray(new String[lang2.size()]));

			if (mCursor.getCount() == 0) {
				mCursor.close();
				lang2.set(0, ApplicationContext.getContentLang());
				mCursor = dbhandler.rawQuery(sql,
						lang2.toArray(new String[lang2.size()]));
			}

			if (mCursor != null && mCursor.getCount() != 0) {
				mCursor.moveToFirst();
			}

			for (int i = 0; i < mCursor.getCount(); i++) {
				list.add(initWithContentValues(Toolkit
						.convertToContentValues(mCursor)));
				mCursor.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		return list;
	}

	public ArrayList<Rss_feeds> getType1RssFeedsByLang() {
		ArrayList<Rss_feeds> list = new ArrayList<Rss_feeds>();

		ArrayList<String> lang = new ArrayList<String>();
		// Combines the RSS-language lookup with the content-language fallback of
		// getRssFeedsByLang, keeping only type 1 feeds.
		lang.add(ApplicationContext.getRssLang());

		Cursor mCursor = null;
		final String sql = "SELECT * FROM rss_feeds WHERE lang=? and type=1";
		Log.d(TAG, Toolkit.getSqlForLogging(sql, lang));

		try {
			DatabaseHandler dbhandler = DatabaseHandler
					.getInstance(getContext()).open();
			mCursor = dbhandler.rawQuery(sql,
					lang.toArray(new String[lang.size()]));

			if (mCursor.getCount() == 0) {
				mCursor.close();
				lang.set(0, ApplicationContext.getContentLang());
				mCursor = dbhandler.rawQuery(sql,
						lang.toArray(new String[lang.size()]));
			}

			if (mCursor != null && mCursor.getCount() != 0) {
				mCursor.moveToFirst();
			}

			for (int i = 0; i < mCursor.getCount(); i++) {
				list.add(initWithContentValues(Toolkit
						.convertToContentValues(mCursor)));
				mCursor.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		return list;
	}

	/**
	 * Returns one entry per distinct lang value, suitable for a choice list; returns null, not an
	 * empty array, when the table is empty or the query fails.
	 */
	public CharSequence[] getRSSLangStringArray() {
		CharSequence[] list = null;

		// GROUP BY collapses the rows so each language appears once, for example three feeds in
		// two languages give a two-element array.
		final String sql = "SELECT lang FROM rss_feeds GROUP BY lang";
		Cursor mCursor = null;
		try {
			mCursor = DatabaseHandler.getInstance(getContext()).open()
					.rawQuery(sql, null);

			if (mCursor != null && mCursor.getCount() != 0) {
				list = new CharSequence[mCursor.getCount()];
				mCursor.moveToFirst();
				for (int i = 0; i < mCursor.getCount(); i++) {
					list[i] = mCursor.getString(mCursor
							.getColumnIndex("lang"));
					mCursor.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		return list;
	}

	/**
	 * Looks a feed up by id and language and returns only its url, or null when neither the given
	 * language nor the content language has that id.
	 */
	public String getUrlById(int rss_feeds_id, String lang) {
		ArrayList<String> args = new ArrayList<String>();
		args.add(Integer.toString(rss_feeds_id));
		args.add(lang);

		Cursor mCursor = null;
		final String sql = "SELECT * FROM rss_feeds WHERE rss_feed_id=? AND lang=?";
		Log.d(TAG, Toolkit.getSqlForLogging(sql, args));
		try {
			DatabaseHandler dbhandler = DatabaseHandler
					.getInstance(getContext()).open();
			mCursor = dbhandler.rawQuery(sql,
					args.toArray(new String[args.size()]));

			if (mCursor.getCount() == 0) {
				mCursor.close();
				// Index 1 holds the language argument; the id at index 0 is kept for the second
				// attempt.
				args.set(1, ApplicationContext.getContentLang());
				mCursor = dbhandler.rawQuery(sql,
						args.toArray(new String[args.size()]));
			}

			if (mCursor != null && mCursor.getCount() != 0) {
				mCursor.moveToFirst();

				Rss_feeds obj = initWithContentValues(Toolkit
						.convertToContentValues(mCursor));
				// Closed before returning; the finally block closes it again on this path.
				mCursor.close();

				return obj.getUrl();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		return null;
	}

	@Override
	public Rss_feeds initWithContentValues(ContentValues cv) {
		Rss_feeds obj = new Rss_feeds();
		obj.setRss_feed_id(ContentValuesHelper.getAsInteger(cv,
				"rss_feed_id", 0));
		obj.setProject_id(ContentValuesHelper.getAsInteger(cv,
				"project_id", 0));
		obj.setLang(ContentValuesHelper.getAsString(cv,
				"lang", ""));
		obj.setTitle(ContentValuesHelper.getAsString(cv,
				"title", ""));
		obj.setUrl(ContentValuesHelper.getAsString(cv,
				"url", ""));
		obj.setType(ContentValuesHelper.getAsInteger(cv,
				"type", 0));

		return obj;
	}

	/* DEPRECATED */
	@Deprecated
	@Override
	public Rss_feeds selectById(int rss_feed_id) {
		return null;
	}

	/**
	 * Exact match on id and language with no fallback; returns null when no row matches or the
	 * query fails.
	 */
	public Rss_feeds selectByPriKey(int rss_feed_id, String lang) {
		Rss_feeds obj = null;

		ArrayList<String> args = new ArrayList<String>();
		args.add(Integer.toString(rss_feed_id));
		args.add(lang);

		Cursor mCursor = null;
		final String sql = "SELECT * FROM rss_feeds WHERE rss_feed_id=? AND lang=?";
		Log.d(TAG, Toolkit.getSqlForLogging(sql, args));
		try {
			DatabaseHandler dbhandler = DatabaseHandler.getInstance(
					getContext()).open();
			mCursor = dbhandler.rawQuery(sql,
					args.toArray(new String[args.size()]));

			if (mCursor != null && mCursor.getCount() != 0) {
				// If several rows match, only the first is mapped.
				mCursor.moveToFirst();
				obj = initWithContentValues(Toolkit
						.convertToContentValues(mCursor));
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}

		return obj;
	}

	/**
	 * Returns the first feed with the given type and language. With no match it returns a new,
	 * unfilled Rss_feeds rather than null, while a failure returns null, so callers must handle
	 * both.
	 */
	public Rss_feeds selectByTypeAndLang(int type, String lang) {
		ArrayList<String> args = new ArrayList<String>();
		args.add(Integer.toString(type));
		args.add(lang);

		Rss_feeds rs = new Rss_feeds();
		Cursor mCursor = null;
		DatabaseHandler dbhandler = null;

		final String sql = "SELECT * FROM rss_feeds WHERE type=? AND lang=?";
		Log.d(TAG, Toolkit.getSqlForLogging(sql, args));
		try {
			dbhandler = DatabaseHandler.getInstance(getContext()).open();
			mCursor = dbhandler.rawQuery(sql,
					args.toArray(new String[args.size()]));

			if (mCursor != null && mCursor.getCount() != 0) {
				mCursor.moveToFirst();
				rs = initWithContentValues(Toolkit
						.convertToContentValues(mCursor));
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
			// Unlike most other reads in this class, this method also closes the handler once it
			// is done.
			if (dbhandler != null) {
				dbhandler.close();
			}
		}

		return rs;
	}

	/**
	 * Collects every feed with the given type and language, with no language fallback; an error
	 * returns whatever was collected before it.
	 */
	public ArrayList<Rss_feeds> selectAllByTypeAndLang(int type, String lang) {
		ArrayList<String> args = new ArrayList<String>();
		args.add(Integer.toString(type));
		args.add(lang);

		ArrayList<Rss_feeds> result = new ArrayList<Rss_feeds>();
		Cursor mCursor = null;
		DatabaseHandler dbhandler = null;

		final String sql = "SELECT * FROM rss_feeds WHERE type=? AND lang=?";
		Log.d(TAG, Toolkit.getSqlForLogging(sql, args));
		try {
			dbhandler = DatabaseHandler.getInstance(getContext()).open();
			mCursor = dbhandler.rawQuery(sql,
					args.toArray(new String[args.size()]));

			if (mCursor != null && mCursor.getCount() != 0) {
				mCursor.moveToFirst();
				// Stops once the cursor moves past the last row, so every matching row is read
				// once.
				while (!mCursor.isAfterLast()) {
					Rss_feeds rs = initWithContentValues(Toolkit
							.convertToContentValues(mCursor));
					result.add(rs);
					mCursor.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return result;
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
			if (dbhandler != null) {
				dbhandler.close();
			}
		}

		return result;
	}

	/**
	 * Finds the feed linked to a content row: content.rss_link holds an rss_feed_id, and id is
	 * matched against content.id. Only the url column is selected, so the bean built from it has
	 * just its url set from the row.
	 */
	public String getUrlByContentId(int id, String lang) {
		ArrayList<String> args = new ArrayList<String>();
		args.add(Integer.toString(id));
		args.add(lang);

		Cursor mCursor = null;
		final String sql = "SELECT url FROM rss_feeds AS r JOIN content AS c ON r.rss_feed_id=c.rss_link WHERE c.id=? AND r.lang=?";
		Log.d(TAG, Toolkit.getSqlForLogging(sql, args));
		try {
			DatabaseHandler dbhandler = DatabaseHandler
					.getInstance(getContext()).open();
			mCursor = dbhandler.rawQuery(sql,
					args.toArray(new String[args.size()]));
			if (mCursor.getCount() == 0) {
				mCursor.close();
				// Retries the join with the content language when the given language has no feed
				// for that content.
				args.set(1, ApplicationContext.getContentLang());
				mCursor = dbhandler.rawQuery(sql,
						args.toArray(new String[args.size()]));
			}

			if (mCursor != null && mCursor.getCount() != 0) {
				mCursor.moveToFirst();

				Rss_feeds rs = initWithContentValues(Toolkit
						.convertToContentValues(mCursor));
				mCursor.close();

				return rs.getUrl();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		return null;
	}

	public ArrayList<Rss_feeds> selectAllRssFeed() {
		ArrayList<Rss_feeds> result = new ArrayList<Rss_feeds>();
		Cursor mCursor = null;
		final String sql = "SELECT * FROM rss_feeds";
		// Logged under a plain "SQL" tag instead of this class's TAG.
		Log.d("SQL", sql);
		try {
			mCursor = DatabaseHandler.getInstance(getContext()).open()
					.rawQuery(sql, null);

			if (mCursor != null && mCursor.getCount() != 0) {
				mCursor.moveToFirst();
				while (!mCursor.isAfterLast()) {
					Rss_feeds rs = initWithContentValues(Toolkit
							.convertToContentValues(mCursor));
					result.add(rs);
					mCursor.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
        // Logs the language of each loaded feed; runs after the cursor is closed and also when the
        // list is empty.
        for (Rss_feeds r : result){
            Log.d("RSS", r.getLang());
        }
		return result;
	}


    /**
     * Same join and fallback as getUrlByContentId, but selects all columns and returns the whole
     * bean; rssid is bound to content.id. Returns null when neither language matches or the query
     * fails.
     */
    public Rss_feeds getRssFeedByContentId(int rssid,String lang) {
        Rss_feeds obj = null;
        ArrayList<String> args = new ArrayList<String>();
        args.add(Integer.toString(rssid));
        args.add(lang);


        Cursor mCursor = null;
        // SELECT * over the join also returns the content columns; initWithContentValues only
        // reads the six feed keys from the converted values.
        final String sql = "SELECT * FROM rss_feeds AS r JOIN content AS c ON r.rss_feed_id=c.rss_link WHERE c.id=? AND r.lang=?";
        Log.d(TAG, Toolkit.getSqlForLogging(sql, args));
        try {
            DatabaseHandler dbhandler = DatabaseHandler
                    .getInstance(getContext()).open();
            mCursor = dbhandler.rawQuery(sql,
                    args.toArray(new String[args.size()]));
            if (mCursor.getCount() == 0) {
                mCursor.close();
                args.set(1, ApplicationContext.getContentLang());
                mCursor = dbhandler.rawQuery(sql,
                        args.toArray(new String[args.size()]));
            }

            if (mCursor != null && mCursor.getCount() != 0) {
                mCursor.moveToFirst();
                obj = initWithContentValues(Toolkit
                        .convertToContentValues(mCursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return obj;
    }



}
