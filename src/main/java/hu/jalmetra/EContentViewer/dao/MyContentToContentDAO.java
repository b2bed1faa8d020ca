/*
 * Lists the distinct ordering values used by links under one parent content in one language,
 * through a single shared DAO instance. Values are read from the first column into a list. On
 * error the message is logged and the list gathered so far is returned; the cursor is closed in
 * finally.
 */
package hu.jalmetra.EContentViewer.dao;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.DAO.ContentToContentDAO;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;

public class MyContentToContentDAO extends ContentToContentDAO {
	protected static final String TAG = "MyContentToContentDAO";

	public MyContentToContentDAO(Context mCtx) {
		super(mCtx);
	}

	static MyContentToContentDAO instance = null;
	public static MyContentToContentDAO getInstance(Context ctx) {
		if (instance == null) {
			instance = new MyContentToContentDAO(ctx.getApplicationContext());
		}
		return instance;
	}

	public ArrayList<Integer> selectOrderingIds(int contentId, String contentLang) {
		ArrayList<String> args = new ArrayList<String>();
        args.add(Integer.toString(contentId));
        args.add(contentLang);
        
		// No ORDER BY, so the values come back in whatever order SQLite produces; DISTINCT removes
		// repeated orderings among the parent's children.
		final String sql = "SELECT DISTINCT ordering FROM content_to_content WHERE parent_id = ? AND lang = ?;";
		ArrayList<Integer> res = new ArrayList<Integer>();

		Log.d(TAG, Toolkit.getSqlForLogging(sql, args));
		Cursor mCursor = null;
		try {
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
			mCursor = dbHandler.rawQuery(sql, args.toArray(new String[args.size()]));
			if (mCursor != null && mCursor.getCount() != 0) {
				mCursor.moveToFirst();
				while (!mCursor.isAfterLast()) {
					res.add(mCursor.getInt(0));
					mCursor.moveToNext();
				}
			}
		}
		catch (Exception e) {
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
		}
		finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		return res;
	}
	
}
