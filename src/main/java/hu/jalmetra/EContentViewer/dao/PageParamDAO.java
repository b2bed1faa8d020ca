/*
 * Stores key/value page parameters in the page_param table and reads one back by its key, through
 * a single shared instance. getContentValues and initWithContentValues map a PageParam to and from
 * the key and value columns.
 */
package hu.jalmetra.EContentViewer.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.bean.PageParam;
import hu.jalmetra.EContentViewer.db.DAO.DAOBase;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

public class PageParamDAO extends DAOBase<PageParam> {

	public static final String TAG = "PageParamDAO";
	
	public PageParamDAO(Context ctx) {
		super(ctx);
		// Set after super(), so selectByKey and any other code reading mTableName use page_param.
		mTableName = "page_param";
	}

	private static PageParamDAO instance = null;
	public static PageParamDAO getInstance(Context ctx) {
		if (instance == null) {
			instance = new PageParamDAO(ctx.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Returns null for every id, so rows are found only with selectByKey.
	 */
	@Override
	public PageParam selectById(int id) {
		return null;
	}

	/**
	 * Returns the first row whose key matches, or null when nothing matches or the query throws.
	 */
	public PageParam selectByKey(String key) {
		final String sql = "SELECT * FROM " + mTableName + " WHERE key=?";
		PageParam pp = null;
        Cursor mCursor = null;
        try {
        	DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
            mCursor = dbHandler.rawQuery(sql, new String[] { key });
            if ((mCursor != null) && (mCursor.getCount() != 0)) {
            	mCursor.moveToFirst();
            	pp = initWithContentValues(Toolkit.convertToContentValues(mCursor));
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
		return pp;
	}

	@Override
	public ContentValues getContentValues(PageParam item) {
		ContentValues cv = new ContentValues();
		cv.put("key", item.getKey());
		cv.put("value", item.getValue());
		return cv;
	}

	@Override
	public PageParam initWithContentValues(ContentValues values) {
		// Reads only the key and value columns; any other column in the row is ignored.
		return new PageParam(values.getAsString("key"), values.getAsString("value"));
	}
}
