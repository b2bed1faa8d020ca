/*
 * Reads the content_to_category link table, which pairs content ids with category ids. A single
 * shared instance, built on the application context, answers membership and lookup queries. Each
 * query follows the same path: it builds a parameterised SQL string, logs it, opens the shared
 * DatabaseHandler, and reads the cursor into a boolean or a list of content ids. The cursor is
 * closed in a finally block, and exceptions are logged and turned into false or the ids gathered
 * so far. Rows map to and from ContentValues under the keys "content" and "category".
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import hu.jalmetra.EContentViewer.Util.ContentValuesHelper;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.ContentToCategory;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;

public class ContentToCategoryDAO extends DAOBase<ContentToCategory>
{
	/**
	 * Shared instance, created on the first getInstance call and reused afterwards.
	 */
	private static ContentToCategoryDAO instance = null;
	private static final String TAG = "ContentToCategoryDAO";

	public static ContentToCategoryDAO getInstance(Context ctx)
	{
		if (instance == null)
		{
			// Keeps the application context rather than the caller's, so the long-lived instance
			// is tied to the application's lifetime.
			instance = new ContentToCategoryDAO(ctx.getApplicationContext());
		}
			
		return instance;
	}
	
	public ContentToCategoryDAO(Context ctx)
	{
		super(ctx);
		// The base class splices this name into its generic insert, count and backup SQL.
		mTableName = "content_to_category";
	}

    @Override
    public ContentValues getContentValues(ContentToCategory item)
	{
		ContentValues values = new ContentValues();
		values.put("content", item.getContent());
		values.put("category", item.getCategory());

		return values;
	}

    @Override
    public ContentToCategory initWithContentValues(ContentValues values)
    {
		ContentToCategory item = new ContentToCategory();
		// A missing column becomes 0, the default passed to ContentValuesHelper.
		item.setContent(ContentValuesHelper.getAsInteger(values, "content", 0));
		item.setCategory(ContentValuesHelper.getAsInteger(values, "category", 0));
		
		return item;
	}

	@Override
	public ContentToCategory selectById(int id)
	{
		// Link rows are not looked up by a single id here, so this always returns null.
		return null;
	}

	/**
	 * Megállapítja, hogy a contentid szerepel-e a categoryIds kategóriák valamelyikében.
	 */
	public boolean contentIsInCategories(int contentid, ArrayList<Integer> categoryIds)
	{
		String strCid = "";
		
		ArrayList<String> args = new ArrayList<String>();
		// The content id is the first bind argument, matching the first ? in "content=?"; the
		// category ids follow in list order.
		args.add(Integer.toString(contentid));

		// An empty list would produce an invalid IN () clause, so a placeholder id is used temporarily
		if (categoryIds.size() == 0)
			categoryIds.add(-1);
		
		for (int id : categoryIds)
		{
			args.add(Integer.toString(id));
		}

		// The SQL gets one placeholder per category id. For content 5 and categories [3, 7], args
		// is ["5","3","7"] and repeatString gives "?,?," before the trailing comma is cut to
		// "?,?". With an empty list the placeholder -1 yields "?" and args ["5","-1"].
		strCid = Toolkit.repeatString("?,", categoryIds.size());
		strCid = strCid.substring(0, strCid.length()-1);
		
		// Removes the temporary placeholder, so an empty list passed in by the caller is left
		// empty again.
		categoryIds.remove((Integer)(-1));
		String sql = String.format("SELECT * FROM content_to_category WHERE content=? AND category IN (%s)", strCid);
		Log.d(TAG, Toolkit.getSqlForLogging(sql, args));
		
		Cursor mCursor = null;
        try
        {
            DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();

            String[] params = new String[args.size()];

            mCursor = dbHandler.rawQuery(sql, args.toArray(params));
            
            // Any matching row is enough for true; the finally block still closes the cursor on
            // this return path.
            if (mCursor.getCount() > 0)
    		{
    			return true;
    		}
    		else
    		{
    			mCursor.close();
    		}
       }
       catch (Exception e)
       {  
          e.printStackTrace();
          Log.e(TAG, e.getMessage());
       }
       finally
       {
          if (mCursor != null)
		     mCursor.close();
       }
		// Reached when no row matched or when the query threw.
		return false;

	}
	
	/**
	 * Visszaadja azokat a cidket, amelyek a categoryIds katagóriákban lévõ gombokban (vagy ezek gyermekein) szerepelnek
	 */
	public ArrayList<Integer> selectContentIdsByCategories(ArrayList<Integer> categoryIds)
	{
		ArrayList<Integer> result = new ArrayList<Integer>();

		ArrayList<String> args = new ArrayList<String>();

		String strCid = "";		
		
		// An empty list would produce an invalid IN () clause, so a placeholder id is used temporarily
		if (categoryIds.size() == 0)
			categoryIds.add(-1);
		
		// Every id becomes one bind argument in the same order as the placeholders built below,
		// e.g. [3, 7] gives args ["3","7"] and "IN (?,?)".
		for (int id : categoryIds)
		{
			args.add(Integer.toString(id));
		}

		strCid = Toolkit.repeatString("?,", categoryIds.size());
		strCid = strCid.substring(0, strCid.length()-1);
		
		categoryIds.remove((Integer)(-1));
		String sql = String.format("SELECT content FROM content_to_category WHERE category IN (%s)", strCid);
		Log.d(TAG, Toolkit.getSqlForLogging(sql, args));
		
		Cursor mCursor = null;
		 
		try
		{
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();   		
	   		
	   		String[] params = new String[args.size()];

	   		mCursor = dbHandler.rawQuery(sql, args.toArray(params));

			// The query has no DISTINCT, so a content linked to several of the listed categories
			// is added once per link.
			if ((mCursor != null) && (mCursor.getCount() != 0))
			{
				mCursor.moveToFirst();

				while (mCursor.isAfterLast() == false)
				{
					result.add(mCursor.getInt(0));
					mCursor.moveToNext();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		}
		finally
		{
			if (mCursor != null)
				mCursor.close();
		}
		// An exception mid-loop leaves the ids read before it in the returned list.
		return result;
	}

	/**
	 * Visszaadja azokat a cidket, amelyek a categoryId katagóriához tartoznak
	 */
	public ArrayList<Integer> selectContentIdsByCategory(int categoryId)
	{
		ArrayList<Integer> result = new ArrayList<Integer>();

		ArrayList<String> args = new ArrayList<String>();

		args.add(Integer.toString(categoryId));
		
		// A single category needs no IN list, so the empty-list placeholder is not needed here.
		String sql = "SELECT content FROM content_to_category WHERE category=?";
		Log.d(TAG, Toolkit.getSqlForLogging(sql, args));
		
		Cursor mCursor = null;
		 
		try
		{
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();   		
	   		
	   		String[] params = new String[args.size()];

	   		mCursor = dbHandler.rawQuery(sql, args.toArray(params));

			if ((mCursor != null) && (mCursor.getCount() != 0))
			{
				mCursor.moveToFirst();

				while (mCursor.isAfterLast() == false)
				{
					result.add(mCursor.getInt(0));
					mCursor.moveToNext();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		}
		finally
		{
			if (mCursor != null)
				mCursor.close();
		}
		return result;
	}

	/**
	 * Visszaadja azokat a cidket, amelyek a categoryGroup katagóriájú, lang nyelvû kategóriák valamelyikéhez tartoznak.
	 */
	public ArrayList<Integer> selectContentIdsByCategoryGroup(int categoryGroup, String lang)
	{
		
		ArrayList<Integer> result = new ArrayList<Integer>();

		ArrayList<String> args = new ArrayList<String>();

		args.add(Integer.toString(categoryGroup));
		args.add(lang);
		
		// The join keeps only links whose category row has the requested group and language. The
		// arguments are bound in order: group first, then lang. Content linked to several such
		// categories appears once per link.
		String sql = "SELECT content_to_category.content FROM content_to_category INNER JOIN content_category ON content_to_category.category = content_category.id WHERE content_category.category_group = ? AND content_category.lang = ? ";
		Log.d(TAG, Toolkit.getSqlForLogging(sql, args));
		
		Cursor mCursor = null;
		 
		try
		{
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();   		
	   		
	   		String[] params = new String[args.size()];

	   		mCursor = dbHandler.rawQuery(sql, args.toArray(params));

			if ((mCursor != null) && (mCursor.getCount() != 0))
			{
				mCursor.moveToFirst();

				while (mCursor.isAfterLast() == false)
				{
					result.add(mCursor.getInt(0));
					mCursor.moveToNext();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		}
		finally
		{
			if (mCursor != null)
				mCursor.close();
		}
		return result;
	}


	/**
	 * Megállapítja, hogy a contentid szerepel-e valamelyik kategóriában.
	 */
	public boolean checkIfContentHasCategory(int contentid)
	{
		
		ArrayList<String> args = new ArrayList<String>();
		args.add(Integer.toString(contentid));

		String sql = "SELECT * FROM content_to_category WHERE content=?";
		Log.d(TAG, Toolkit.getSqlForLogging(sql, args));
		
		DatabaseHandler dbHandler = null;
		Cursor mCursor = null;
        try
        {
            dbHandler = DatabaseHandler.getInstance(getContext()).open();

            String[] params = new String[args.size()];

            mCursor = dbHandler.rawQuery(sql, args.toArray(params));
            
            if (mCursor.getCount() > 0)
    		{
    			return true;
    		}
    		else
    		{
    			mCursor.close();
    		}
       }
       catch (Exception e)
       {  
          e.printStackTrace();
          Log.e(TAG, e.getMessage());
       }
       finally
       {
          if (mCursor != null)
		     mCursor.close();
          // Unlike the other queries in this class, this one also closes the database handler
          // after use.
          if (dbHandler != null)
			     dbHandler.close();
       }
		return false;

	}

}
