/*
 * Looks up one content category by its name through a single shared DAO instance. It first queries
 * with the language fixed to "hu". Only when that finds no row does it rerun the same statement
 * with the application's current content language. The first matching row is turned into a
 * ContentCategory bean by the inherited conversion.
 */
package hu.jalmetra.EContentViewer.dao;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.ContentCategory;
import hu.jalmetra.EContentViewer.db.DAO.ContentCategoryDAO;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;

public class MyContentCategoryDAO extends ContentCategoryDAO {

	public MyContentCategoryDAO(Context ctx) {
		super(ctx);
	}

	static MyContentCategoryDAO instance = null;
	public static MyContentCategoryDAO getInstance(Context ctx) {
		if (instance == null) {
			// Built from the application context, so the cached instance does not hold on to
			// whichever Activity happened to ask for it first.
			instance = new MyContentCategoryDAO(ctx.getApplicationContext());
		}
		return instance;
	}
	
	
	public ContentCategory selectByName(String name){
		ArrayList<String> args = new ArrayList<String>();
		args.add(name);
		args.add("hu");
		ContentCategory res = null; 
		final String sql = "SELECT * FROM " + mTableName + " WHERE name=? AND lang=?";
		Log.d("ContentCategoryDAO", Toolkit.getSqlForLogging(sql, args));
		Cursor mCursor = null;
        try
        {
        	DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
            mCursor = dbHandler.rawQuery(sql, args.toArray(new String[args.size()]));       	
            // nothing found in Hungarian: retry with the current content language
            if ((mCursor == null) || (mCursor.getCount() == 0)) {
            	// Index 1 is the lang placeholder, so only the language changes between the two
            	// attempts; the first cursor is closed before the variable is overwritten,
            	// otherwise it would stay open.
            	args.set(1, ApplicationContext.getContentLang());
            	if (mCursor != null) {
            		mCursor.close();
            	}
            	mCursor = dbHandler.rawQuery(sql, args.toArray(new String[args.size()]));       	
            }
            if ((mCursor != null) && (mCursor.getCount() != 0)){
            	mCursor.moveToFirst();
            	// When several rows share the name, only the first one in cursor order is used.
            	res = initWithContentValues(Toolkit.convertToContentValues(mCursor));
            }
        }
        catch (Exception ex)
        {
            // Any failure is logged with the name and SQL, and null is returned, the same result
            // as finding no match.
            Log.e("ContentCategoryDAO", String.format("id=%s, SQL:%s\nError:%s", name, sql, ex.getMessage()));
            ex.printStackTrace();
        }
        finally
        {
            if (mCursor != null)
            {
                mCursor.close();
            }
        }
        return res;
	}
	
}
