/*
 * Keeps a record of files downloaded for content items in the downloaded_files table, one row per
 * content id and local image path. A single shared instance, built on the application context,
 * also owns the table schema through the CREATE_TABLE and DROP_TABLE statements and a
 * sqlite_master existence check. Each method opens the shared DatabaseHandler and closes it, along
 * with any cursor, in a finally block. Errors are printed and turned into false, an empty string
 * or an empty list.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import hu.jalmetra.EContentViewer.Util.ContentValuesHelper;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.DownloadedFile;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;

public class DownloadedFileDAO extends DAOBase<DownloadedFile>
{
	private static DownloadedFileDAO instance = null;
	public static final String TABLE_NAME = "downloaded_files";
	public static final String CONTENTID = "content_id";
	public static final String IMGPATH = "img_path";

	/**
	 * IF NOT EXISTS lets creation run repeatedly. No key or uniqueness is declared, so one content
	 * id or path can occur in several rows.
	 */
	public static final String CREATE_TABLE =
		"CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
		CONTENTID + " INTEGER, " +
		IMGPATH + " TEXT" + ");";
	
	public static final String DROP_TABLE =
		"drop table if exists " + TABLE_NAME + ";";
	
	public static DownloadedFileDAO getInstance(Context ctx)
	{
		if (instance == null)
		{
			instance = new DownloadedFileDAO(ctx.getApplicationContext());
		}
			
		return instance;
	}
	
	public DownloadedFileDAO(Context ctx)
	{
		super(ctx);
	}

   @Override
   public ContentValues getContentValues(DownloadedFile item)
	{
		ContentValues values = new ContentValues();
		values.put(CONTENTID, item.getContentId());
		values.put(IMGPATH, item.getImgPath());

		return values;
	}

   @Override
   public DownloadedFile initWithContentValues(ContentValues values)
   {
		DownloadedFile item = new DownloadedFile();
		item.setContentId(ContentValuesHelper.getAsInteger(values, CONTENTID, 0));
		// A missing path becomes an empty string, the default passed to ContentValuesHelper.
		item.setImgPath(ContentValuesHelper.getAsString(values, IMGPATH, ""));
		
		return item;
	}

	@Override
	public DownloadedFile selectById(int id)
	{
		// Rows are looked up by content id or path instead, so this always returns null.
		return null;
	}

	/**
	 * Létrehozza a tábát.
	 */
	public void createDownloadedFilesTable() 
	{
		DatabaseHandler dbHandler = null;
        try
        {
            dbHandler = DatabaseHandler.getInstance(getContext()).open();

            String sql = CREATE_TABLE;
            
            dbHandler.getDb().execSQL(sql);
            
            Log.d("SQL", sql);
            
       }
       catch (Exception e)
       {
          e.printStackTrace();
       }
       finally
       {
          if (dbHandler != null)
			  dbHandler.close();
       }
	}

	/**
	 * Törli a táblát.
	 */
	public void dropDownloadedFilesTable() 
	{
		DatabaseHandler dbHandler = null;
		try
		{
			dbHandler = DatabaseHandler.getInstance(getContext()).open();

			String sql = DROP_TABLE;

			dbHandler.getDb().execSQL(sql);

			Log.d("SQL", sql);

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (dbHandler != null)
				dbHandler.close();
		}
	}


	/**
	 * Ellenõrzi, hogy létezik e a downloaded_files tábla
	 */
	public Boolean checkIfTableExist()
	{
		// sqlite_master lists schema objects, so one row here means the table exists.
		String sql = "SELECT * FROM sqlite_master WHERE name = 'downloaded_files' and type='table'";
		Log.d("SQL", sql);
		
		Cursor mCursor = null;
		DatabaseHandler dbHandler = null;

        try
        {
            dbHandler = DatabaseHandler.getInstance(getContext()).open();

            mCursor = dbHandler.rawQuery(sql, null);

    		if ((mCursor != null) && (mCursor.getCount() != 0))
    		{
    			mCursor.close();
    			return true;
    		}
            else
    		{
    			mCursor.close();
    			return false;
    		}
       }
       catch (Exception e)
       {  
          e.printStackTrace();
          // A failed check is reported the same way as a missing table.
          return false;
       }
       finally
       {
          if (mCursor != null)
		     mCursor.close();
          if (dbHandler != null)
			     dbHandler.close();
       }
	}

	/**
	 * Visszaadja a megadott contentId beazonosítójú fájl lokális elérési útvonalát, ha le lett töltve, ellenkezõ esetben üres String az eredmény.
	 */
	public String selectImgPathByContentId(int contentId)
	{
		// Starts empty and stays empty when no row matches or the query fails.
		String result = new String();

		ArrayList<String> args = new ArrayList<String>();
		
		args.add(Integer.toString(contentId));
		
		String sql = "SELECT img_path FROM downloaded_files WHERE content_id=?";
		
		Cursor mCursor = null;
		DatabaseHandler dbHandler = null;
		try
		{
			dbHandler = DatabaseHandler.getInstance(getContext()).open();

			String[] params = new String[args.size()];

			mCursor = dbHandler.rawQuery(sql, args.toArray(params));

			if ((mCursor != null) && (mCursor.getCount() != 0))
			{
				mCursor.moveToFirst();
				// Only the first matching row is read. Without ORDER BY, which path comes back for
				// a content id with several rows is not fixed.
				result = mCursor.getString(mCursor.getColumnIndex("img_path"));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (mCursor != null)
				mCursor.close();
			if (dbHandler != null)
				dbHandler.close();
		}
		
		return result;
	}

	/**
	 * Összegyûjti és visszaadja a letöltött fájlok lokális elérési útvonalát tartalmazó listát.
	 */
	public ArrayList<String> collectImgPaths()
	{
		ArrayList<String> result = new ArrayList<String>();
		
		String sql = "SELECT img_path FROM downloaded_files";
		Log.d("SQL", sql);
		
		DatabaseHandler dbHandler = null;

		Cursor mCursor = null;
		
		try
		{
            dbHandler = DatabaseHandler.getInstance(getContext()).open();

            mCursor = dbHandler.rawQuery(sql, null);
            
            if ((mCursor != null) && (mCursor.getCount() != 0))
    		{
    			mCursor.moveToFirst();
    			
    			while (mCursor.isAfterLast() == false)
    			{
    				// A NULL path column is added to the list as null.
    				String path = mCursor.getString(mCursor.getColumnIndex("img_path"));
    				result.add(path);
    				mCursor.moveToNext();
    			}
    		}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (mCursor != null)
				mCursor.close();
			if (dbHandler != null)
				dbHandler.close();
		}
		
		return result;
	}
	
	@Override
	public Boolean insert(DownloadedFile item) 
	{
		Log.d("SQL", "Insert INTO downloaded_files");

		DatabaseHandler dbHandler = null;
		
        try
        {
	        // Uses mDBMode, while the other methods here use DatabaseHandler's single-argument
	        // getInstance.
	        dbHandler = DatabaseHandler.getInstance(getContext(), mDBMode).open();

	        dbHandler.getDb().insert(TABLE_NAME, null, getContentValues(item));
       }
       catch (Exception e)
       {
          e.printStackTrace();
          return false;
       }
       finally
       {
    	   if (dbHandler != null)
    		   dbHandler.close();
       }
       // Returns true whenever no exception is thrown, whatever the insert itself returned.
       return true;	}
	
	/**
	 * Kitörli a táblából a megadott elérési útvonallal megegyezõ bejegyzést.
	 */
	public Boolean delete(String filePath)
	{
		ArrayList<String> args = new ArrayList<String>();
		args.add(filePath);
		
		// Matches on the path alone, so every row holding that path is deleted, across all content
		// ids.
		String sql = "DELETE FROM " + TABLE_NAME + " WHERE " + IMGPATH + "=?";
		Log.d("SQL", Toolkit.getSqlForLogging(sql, args));
		
		DatabaseHandler dbHandler = null;
        try
        {
            dbHandler = DatabaseHandler.getInstance(getContext()).open();

            dbHandler.executeBatchRawQuery(sql, args.toArray(new String[args.size()]));
       }
       catch (Exception e)
       {
          e.printStackTrace();
          return false;
       }
       finally
       {
          if (dbHandler != null)
			  dbHandler.close();
       }
       return true;
		
	}
   
   public ArrayList<DownloadedFile> selectAll()
   {
		ArrayList<DownloadedFile> res = new ArrayList<DownloadedFile>();
		

		String sql = "SELECT * FROM " + DownloadedFileDAO.TABLE_NAME;
		Log.d("SQL", sql);
		
		Cursor mCursor = null;
		DatabaseHandler dbHandler = null;

		try
		{
			dbHandler = DatabaseHandler.getInstance(getContext()).open();

			mCursor = dbHandler.rawQuery(sql, null);

			if (mCursor != null && mCursor.getCount() != 0)
			{
				mCursor.moveToFirst();

				while (mCursor.isAfterLast() == false)
				{
					// Each row is converted through initWithContentValues, so missing columns get
					// the defaults of 0 and "".
					res.add(initWithContentValues(Toolkit.convertToContentValues(mCursor)));
					mCursor.moveToNext();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (mCursor != null)
				mCursor.close();
			if (dbHandler != null)
				dbHandler.close();
		}
		return res;
   }
}
