/*
 * Data access for the content_to_content link table, in which each row ties a parent content item
 * to a child in one language and carries a project id, a weight used for sorting and an ordering
 * number that selects one of several child lists. Each query logs its SQL with the bound
 * arguments, opens the shared DatabaseHandler and turns cursor rows into ContentToContent links,
 * child ids or full Content objects built by ContentDAO. Several lookups first try the requested
 * language and, on an empty result, retry with the project's default language, found through the
 * parent content row's project. The sibling navigation methods build on selectByPriKey and
 * selectByParentId.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import hu.jalmetra.EContentViewer.Util.ContentValuesHelper;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.Bean.ContentToContent;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Methods that build SQL from mTableName use the name set in the constructor, while the join
 * queries name content_to_content directly.
 */
public class ContentToContentDAO extends DAOBase<ContentToContent> {

    private static final String TAG = "ContentToContentDAO";

    /**
     * Lazily created shared instance returned by getInstance.
     */
    private static ContentToContentDAO instance = null;

    /**
     * Builds the instance from the application context on the first call, so the shared DAO does
     * not hold on to the caller's context; later calls return the same object and ignore ctx.
     */
    public static ContentToContentDAO getInstance(Context ctx){
        if(instance == null)
            instance = new ContentToContentDAO(ctx.getApplicationContext());
        return instance;
    }

    public ContentToContentDAO(Context ctx) {
        super(ctx);

        mTableName = "content_to_content";
    }

    @Override
    public Boolean checkIfExist(int id) {
        return null;
    }

    /**
     * Reports whether a link with exactly this parent, child and language exists, using SELECT 1
     * so that no columns are read. Any exception, including a null cursor, is logged and yields
     * false.
     */
    public Boolean checkIfExist(int parent_id, int child_id, String lang) {

        ArrayList<String> inputList = new ArrayList();
        inputList.add(Integer.toString(parent_id));
        inputList.add(Integer.toString(child_id));
        inputList.add(lang);

        String sql = "SELECT 1 FROM " + mTableName + " WHERE parent_id=? AND child_id=? AND lang=?";

        Log.d(TAG, Toolkit.getSqlForLogging(sql, inputList));

        String[] temp = new String[inputList.size()];
        inputList.toArray(temp);
        Cursor mCursor = null;
        try {
            DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();

            mCursor = dbHandler.rawQuery(sql, temp);

            if(mCursor.getCount() > 0) {
                mCursor.close();
                return true;
            }
        } catch (Exception e) {
            Log.e(TAG,e.getMessage());
            e.printStackTrace();
        } finally {
            if (mCursor != null){
                mCursor.close();
            }
        }
        return false;
    }

    @Override
    @Deprecated
    public Boolean delete(int id) {
        return false;
    }

    /**
     * Removes all links whose parent is contentId within the given project and language; the child
     * id is not part of the filter, so every child link of that parent goes at once.
     */
    public Boolean deleteById(int contentId, int projectId, String lang) {

        ArrayList<String> inputList = new ArrayList();
        inputList.add(Integer.toString(contentId));
        inputList.add(Integer.toString(projectId));
        inputList.add(lang);

        Log.d(TAG, Toolkit.getSqlForLogging("DELETE FROM " + mTableName + " WHERE parent_id=? AND project_id=? AND lang=?", inputList));
        String[] temp = new String[ inputList.size() ];

        inputList.toArray(temp);

        DatabaseHandler dbHandler = null;
        try {
            dbHandler = DatabaseHandler.getInstance(getContext()).open();
            dbHandler.beginTransaction();

            // The same three values fill the where clause's placeholders in order: parent_id,
            // project_id, lang.
            dbHandler.getDb().delete(mTableName, "parent_id=? AND project_id=? AND lang=?", temp);

            dbHandler.setTransactionSuccessful();
        } catch (SQLException error) {
            Log.e(TAG,error.getMessage());
            error.printStackTrace();
        } catch (IOException error) {
            Log.e(TAG,error.getMessage());
            error.printStackTrace();
        } catch (Exception error) {
            error.printStackTrace();
            Log.d(TAG,error.getMessage());
            return false;
        } finally {
            if (dbHandler != null) {
                dbHandler.endTransaction();
            }
        }

        return true;
    }

    /**
     * Returns the Content rows of a parent's children in the requested language, sorted by link
     * weight. It gives an empty list when nothing matches or a query throws.
     */
    public ArrayList<Content> getChildren(int parent_id, String lang) {

        ArrayList<String> inputList = new ArrayList();
        inputList.add(Integer.toString(parent_id));
        inputList.add(lang);
        inputList.add(Integer.toString(parent_id));

        // Links are restricted to the ordering stored on the parent's own content row, so only the
        // child list chosen for that parent is returned. Arguments bind as parent_id, lang,
        // parent_id.
        String sql = "SELECT c.* FROM content_to_content cc " +
                "JOIN content c ON c.id = cc.child_id AND c.lang = cc.lang " +
                "WHERE cc.parent_id = ? AND c.lang = ? AND cc.ordering = (" +
                    "SELECT content.ordering FROM content WHERE content.id = ?" +
                ") " +
                "ORDER BY cc.weight";

        ArrayList<Content> res = new ArrayList<Content>();

        Log.d(TAG, Toolkit.getSqlForLogging(sql, inputList));

        String[] temp = new String[inputList.size()];
        inputList.toArray(temp);

        Cursor mCursor = null;
        try {
            DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();

            mCursor = dbHandler.rawQuery(sql, temp);

            // With no match, the fallback reads links stored in the project's default language but
            // still joins the child content rows in the requested language, and it no longer
            // filters by ordering.
            if (mCursor == null || mCursor.getCount() == 0) {
                sql = "SELECT * FROM content c JOIN (SELECT * FROM content_to_content WHERE parent_id=? AND lang=(SELECT default_language FROM project WHERE id = (SELECT project_id FROM content WHERE id=? LIMIT 1) LIMIT 1)) c2c ON c.id = c2c.child_id AND c.lang=? ORDER BY c2c.weight";

                // The argument list is reused, so [parent, lang, parent] becomes [parent, parent,
                // lang]; for parent 12 in "de" that binds parent_id=12, content id=12 for the
                // project lookup, and c.lang="de".
                inputList.set(1, Integer.toString(parent_id));

                inputList.set(2, lang);

                temp = new String[inputList.size()];
                inputList.toArray(temp);

                if (mCursor != null) { mCursor.close(); }

                mCursor = dbHandler.rawQuery(sql, temp);
            }

            if (mCursor != null && mCursor.getCount() != 0) {
                res = new ArrayList<Content>();
                mCursor.moveToFirst();
                while (!mCursor.isAfterLast()) {
                    ContentValues val = new ContentValues();
                    for(int i = 0; i < mCursor.getColumnCount(); i++) {
                        // Every column is copied as a string, whatever its stored type, and
                        // ContentDAO converts the values when building the Content.
                        val.put(mCursor.getColumnName(i), mCursor.getString(i));
                    }
                    res.add(ContentDAO.getInstance(getContext()).initWithContentValues(val));
                    mCursor.moveToNext();
                }
            }
        } catch (Exception e) {
            Log.e(TAG,e.getMessage());
            e.printStackTrace();
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return res;
    }

	/**
	 * Returns the children of a parent in one language that have at least one row in
	 * gps_coordinates in that language, in no set order. This method also closes the
	 * DatabaseHandler when done.
	 */
	public ArrayList<Content> getChildrenWithGps(int parent_id, String lang) {

        ArrayList<String> inputList = new ArrayList();
        inputList.add(Integer.toString(parent_id));
        inputList.add(lang);

        // DISTINCT stops a child with several GPS rows from appearing once per coordinate.
        String sql = String.format("SELECT DISTINCT c.* FROM content AS c, content_to_content AS c2c, gps_coordinates AS gps " +
                "WHERE c.id=c2c.child_id AND c.id = gps.content_id AND c.lang=c2c.lang AND c.lang=gps.lang AND c2c.parent_id=? and c.lang=?");

        ArrayList<Content> res = new ArrayList<Content>();

        Log.d(TAG, Toolkit.getSqlForLogging(sql, inputList));

        String[] temp = new String[inputList.size()];
        inputList.toArray(temp);

        Cursor mCursor = null;
        DatabaseHandler dbHandler = null;
        try {
            dbHandler = DatabaseHandler.getInstance(getContext()).open();

            mCursor = dbHandler.rawQuery(sql, temp);

            if (mCursor != null && mCursor.getCount() != 0) {
                res = new ArrayList<Content>();
                mCursor.moveToFirst();
                while (!mCursor.isAfterLast()) {
                    ContentValues val = new ContentValues();
                    for(int i = 0; i < mCursor.getColumnCount(); i++) {
                        val.put(mCursor.getColumnName(i), mCursor.getString(i));
                    }
                    res.add(ContentDAO.getInstance(getContext()).initWithContentValues(val));
                    mCursor.moveToNext();
                }
            }
        } catch (Exception e) {
            Log.e(TAG,e.getMessage());
            e.printStackTrace();
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
            if (dbHandler != null) { dbHandler.close(); }
        }
        return res;
    }

	/**
	 * Returns children of a parent in one language that belong to any of the given categories,
	 * limited to one ordering and sorted by link weight; GROUP BY c.id lists a child once even if
	 * it matches several categories.
	 */
	public ArrayList<Content> getChildrenOrderedAndSelected(int parent_id, String lang, int ordering, List<Integer> categories) {
        
	    Log.d(TAG, "getChildrenOrdered");
        
	    ArrayList<String> inputList = new ArrayList();
        inputList.add(Integer.toString(parent_id));
        inputList.add(lang);
        inputList.add(Integer.toString(ordering));
        
        // An empty list gets -1 added so that IN has at least one placeholder. This changes the
        // caller's list.
        if (categories.size() == 0) {
            categories.add(-1);
        }

		for (int id: categories) {    		
    		inputList.add(Integer.toString(id));    		
    	}
    	// Builds one placeholder per category: for three categories repeatString gives "?,?,?,"
    	// and dropping the last character leaves "?,?,?".
    	String strCid = Toolkit.repeatString("?,", categories.size());
    	strCid = strCid.substring(0, strCid.length() - 1);
        String sql = String.format("SELECT c.* FROM content AS c, content_to_category AS c2cat, content_to_content AS c2c " +
                "WHERE c.id = c2cat.content AND c2c.child_id = c.id AND c2c.parent_id=? AND c.lang=? AND c2c.ordering=? AND c2cat.category IN (%s) " +
                "GROUP BY c.id " +
                "ORDER BY c2c.weight", strCid);

        ArrayList<Content> res = new ArrayList<Content>();

        Log.d(TAG, Toolkit.getSqlForLogging(sql, inputList));

        String[] temp = new String[inputList.size()];
        inputList.toArray(temp);

        Cursor mCursor = null;
        try {
        	DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();           

            mCursor = dbHandler.rawQuery(sql, temp);

            // If the requested ordering gives nothing, the query is rebuilt to use the lowest
            // ordering number present for this parent and language.
            if (mCursor == null || mCursor.getCount() == 0) {
            	
            	inputList = new ArrayList<String>();
                inputList.add(Integer.toString(parent_id));
                inputList.add(lang);
                // Arguments bind as parent_id, lang, then parent_id and lang again for the
                // min(ordering) subquery, followed by the category ids.
                inputList.add(Integer.toString(parent_id));
                inputList.add(lang);
                
                if (categories.size() == 0) {
                    categories.add(-1);
                }

        		for (int id: categories) {    		
            		inputList.add(Integer.toString(id));    		
            	}
            	strCid = Toolkit.repeatString("?,", categories.size());
            	strCid = strCid.substring(0, strCid.length() - 1);
                sql = String.format("SELECT c.* FROM content AS c, content_to_category AS c2cat, content_to_content AS c2c " +
                        "WHERE c.id = c2cat.content AND c2c.child_id = c.id AND c2c.parent_id=? AND c.lang=? AND c2c.ordering=(SELECT min(ordering) FROM content_to_content WHERE parent_id=? AND lang=?) AND c2cat.category IN (%s) " +
                        "GROUP BY c.id " +
                        "ORDER BY c2c.weight", strCid);

                Log.d(TAG, Toolkit.getSqlForLogging(sql, inputList));

                temp = new String[inputList.size()];
                inputList.toArray(temp);                
    			
                if (mCursor != null) { mCursor.close(); }
                mCursor = dbHandler.rawQuery(sql, temp);
            }

            if (mCursor != null && mCursor.getCount() != 0) {
                res = new ArrayList<Content>();
                mCursor.moveToFirst();
                while (!mCursor.isAfterLast()) {
                    ContentValues val = new ContentValues();
                    for(int i = 0; i < mCursor.getColumnCount(); i++) {
                        val.put(mCursor.getColumnName(i), mCursor.getString(i));
                    }
                    res.add(ContentDAO.getInstance(getContext()).initWithContentValues(val));
                    mCursor.moveToNext();
                }
            }
        } catch (Exception e) {
            Log.e(TAG,e.getMessage());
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
     * Returns the ids of a parent's children in one language that belong to any of the given
     * categories, with no ordering filter and no sort. An empty list is returned if nothing
     * matches or the query throws.
     */
    public ArrayList<Integer> getChildrenIdsSelected(int parent_id, String lang, ArrayList<Integer> categories) {    	

	    ArrayList<String> inputList = new ArrayList();
	    inputList.add(Integer.toString(parent_id));
	    inputList.add(lang);

	    if (categories.size() == 0) {
	        // Adding -1 keeps the IN clause valid when no categories are given, and it changes the
	        // caller's list.
	        categories.add(-1);
	    }                	
	    
	    for (int id: categories) {    		
    		inputList.add(Integer.toString(id));    		
    	}
	    
	    String strCid = Toolkit.repeatString("?,", categories.size());
    	strCid = strCid.substring(0, strCid.length() - 1);
	    String sql = String.format("SELECT c.id FROM content AS c, content_to_category AS c2cat, content_to_content AS c2c " +
	            "WHERE c.id = c2cat.content AND c2c.child_id = c.id AND c2c.parent_id=? AND c.lang=? AND c2cat.category IN (%s) " +
	            "GROUP BY c.id ", strCid);

	    ArrayList<Integer> res = new ArrayList<Integer>();

	    Log.d(TAG, Toolkit.getSqlForLogging(sql, inputList));

	    String[] temp = new String[inputList.size()];
	    inputList.toArray(temp);

	    Cursor mCursor = null;
	    try {
	        DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();           

	        mCursor = dbHandler.rawQuery(sql, temp);

	        if (mCursor != null && mCursor.getCount() != 0) {
	            mCursor.moveToFirst();
	            while (!mCursor.isAfterLast()) {
	                // The id column is looked up by name since it is the only column selected.
	                res.add(mCursor.getInt(mCursor.getColumnIndex("id")));
	                mCursor.moveToNext();
	            }
	        }
	    } catch (Exception e) {
	        Log.e(TAG,e.getMessage());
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
     * Maps every field of the link onto its column name for writing.
     */
    @Override
    public ContentValues getContentValues(ContentToContent it) {
        ContentValues values = new ContentValues();

        values.put("project_id", it.getProjectId());
        values.put("parent_id", it.getParentId());
        values.put("child_id", it.getChildId());
        values.put("weight", it.getWeight());
        values.put("lang", it.getLang());
        values.put("ordering", it.getOrdering());

        return values;
    }

    @Override
    public ContentToContent initWithContentValues(ContentValues values) {
        ContentToContent item = new ContentToContent();

        item.setProjectId(ContentValuesHelper.getAsInteger(values, "project_id", 0));
        item.setParentId(ContentValuesHelper.getAsInteger(values, "parent_id", 0));
        item.setChildId(ContentValuesHelper.getAsInteger(values, "child_id", 0));
        item.setWeight(ContentValuesHelper.getAsInteger(values, "weight", 0));
        item.setLang(ContentValuesHelper.getAsString(values, "lang", ""));
        item.setOrdering(ContentValuesHelper.getAsInteger(values, "ordering", 0));

        return item;
    }

    @Override
    @Deprecated
    public ContentToContent selectById(int id) {
        return null;
    }

    /**
     * Returns the links of a parent sorted by weight, retrying with the project's default language
     * if the requested one has none. Gives an empty list when both are empty and null if a query
     * throws.
     */
    public ArrayList<ContentToContent> selectByParentId(int parent_id, String lang) {

        ArrayList<String> inputList = new ArrayList();
        inputList.add(Integer.toString(parent_id));
        inputList.add(lang);

        String sql = "SELECT * FROM " + mTableName + " WHERE parent_id=? AND lang=? ORDER BY weight";

        Log.d(TAG, Toolkit.getSqlForLogging(sql, inputList));

        String[] temp = new String[inputList.size()];
        inputList.toArray(temp);

        ArrayList<ContentToContent> result = new ArrayList<ContentToContent>();

        Cursor mCursor = null;
        try {
            DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();

            mCursor = dbHandler.rawQuery(sql, temp);

            // The first cursor is closed before it is replaced, so it is not leaked.
            if (mCursor == null || mCursor.getCount() == 0) {
                if (mCursor != null) { mCursor.close(); }

                sql = "SELECT * FROM " + mTableName + " WHERE parent_id=? AND lang=(SELECT default_language FROM project WHERE id = (SELECT project_id FROM content WHERE id=? LIMIT 1) LIMIT 1) ORDER BY weight";

                // [parent, lang] becomes [parent, parent]: for parent 12 the second placeholder
                // finds content 12's project and uses that project's default_language.
                inputList.set(1, Integer.toString(parent_id));

                temp = new String[inputList.size()];
                inputList.toArray(temp);

                mCursor = dbHandler.rawQuery(sql, temp);
            }

            if (mCursor != null && mCursor.getCount() != 0) {
                mCursor.moveToFirst();
                while (!mCursor.isAfterLast()) {
                    ContentToContent contentToContent = initWithContentValues(Toolkit.convertToContentValues(mCursor));
                    result.add(contentToContent);
                    mCursor.moveToNext();
                }
            }
            mCursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG,e.getMessage());
            // Null, unlike the empty list of a normal miss, tells the caller that the query
            // failed.
            result = null;
            if (mCursor != null) {
                mCursor.close();
            }
        }

        return result;
    }

    /**
     * Looks up the single link for a parent and child in one language, falling back to the
     * project's default language. Returns null if neither exists or a query throws.
     */
    public ContentToContent selectByPriKey(int parent_id, int child_id, String lang) {
        ContentToContent result = null;

        ArrayList<String> inputList = new ArrayList();
        inputList.add(Integer.toString(parent_id));
        inputList.add(Integer.toString(child_id));
        inputList.add(lang);

        String sql = "SELECT * FROM " + mTableName + " WHERE parent_id=? AND child_id=? AND lang=?";

        Log.d(TAG, Toolkit.getSqlForLogging(sql, inputList));

        String[] temp = new String[inputList.size()];
        inputList.toArray(temp);

        Cursor mCursor = null;
        try {
            DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();

            mCursor = dbHandler.rawQuery(sql, temp);

            if (mCursor == null || mCursor.getCount() == 0) {

                sql = "SELECT * FROM " + mTableName + " WHERE parent_id=? AND child_id=? AND lang=(SELECT default_language FROM project WHERE id = (SELECT project_id FROM content WHERE id=? LIMIT 1) LIMIT 1)";

                if (mCursor != null) { mCursor.close(); }

                // [parent, child, lang] becomes [parent, child, parent], so the third placeholder
                // looks up the project of the parent content.
                inputList.set(2, Integer.toString(parent_id));

                temp = new String[inputList.size()];
                inputList.toArray(temp);

                mCursor = dbHandler.rawQuery(sql, temp);
            }

            if (mCursor != null && mCursor.getCount() != 0) {
                mCursor.moveToFirst();
                // Only the first row is read, since parent, child and language identify one link.
                result = initWithContentValues(Toolkit.convertToContentValues(mCursor));
            }
            mCursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG,e.getMessage());
            result = null;
            if (mCursor != null) {
                mCursor.close();
            }
        }

        return result;
    }

    /**
     * Returns the sibling after child_id in weight order. If the link itself is not found,
     * children stays empty and the result is null.
     */
    public ContentToContent selectNextChild(int parent_id, int child_id, String lang) {

        ContentToContent dbItem = selectByPriKey(parent_id, child_id, lang);
        ArrayList<ContentToContent> children = new ArrayList();

        // The sibling list is loaded only when the starting link exists.
        if (dbItem != null) {
            children = selectByParentId(parent_id, lang);
        }

        int index = -1;
        for (int i = 0; i < children.size(); i++) {
            ContentToContent current = children.get(i);
            if (current.getChildId() == child_id) {
                index = i + 1;
                break;
            }
        }

        // With children [A, B, C], starting at C gives index 3, which equals the size, so C's own
        // link is returned; a child not in the list leaves index at -1 and also returns its own
        // link.
        return (index >= 0 && index < children.size()) ? children.get(index) : dbItem;
    }

    /**
     * Same stepping as selectNextChild over a list of ids held by the caller: with [4, 8, 15], id
     * 8 gives 15, and id 15 or 99 is returned unchanged.
     */
    public int selectNextChildId(int id, ArrayList<Integer> children) {

        int index = -1;
        for (int i = 0; i < children.size(); i++) {
            int current = children.get(i);
            if (current == id) {
                index = i + 1;
                break;
            }
        }

        return (index >= 0 && index < children.size()) ? children.get(index) : id;
    }

    /**
     * Returns the sibling before child_id in weight order; for the first child index becomes -1,
     * so the child's own link is returned.
     */
    public ContentToContent selectPrevChild(int parent_id, int child_id, String lang) {

        ContentToContent dbItem = selectByPriKey(parent_id, child_id, lang);
        ArrayList<ContentToContent> children = new ArrayList();

        if (dbItem != null) {
            children = selectByParentId(parent_id, lang);
        }

        int index = -1;
        for (int i = 0; i < children.size(); i++) {
            ContentToContent current = children.get(i);
            if (current.getChildId() == child_id) {
                index = i - 1;
                break;
            }
        }

        return (index >= 0 && index < children.size()) ? children.get(index) : dbItem;
    }

    /**
     * Returns the parent of a child in one language, trying the project's default language if no
     * link exists, and -1 if none is found or a query throws.
     */
    public int selectParentIdByChildId(int child_id, String lang) {

        ArrayList<String> inputList = new ArrayList();
        inputList.add(Integer.toString(child_id));
        inputList.add(lang);

        String sql = String.format("SELECT parent_id FROM content_to_content WHERE child_id=? AND lang=?");

        Log.d(TAG, Toolkit.getSqlForLogging(sql, inputList));

        String[] temp = new String[inputList.size()];
        inputList.toArray(temp);

        Cursor mCursor = null;
        int res = -1;
        try {
            DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();

            mCursor = dbHandler.rawQuery(sql, temp);

            if (mCursor == null || mCursor.getCount() == 0) {

                if (mCursor != null) { mCursor.close(); }

                sql = "SELECT parent_id FROM " + mTableName + " WHERE child_id=? AND lang=(SELECT default_language FROM project WHERE id = (SELECT project_id FROM content WHERE id=? LIMIT 1) LIMIT 1) ORDER BY weight";

                // [child, lang] becomes [child, child]: the child's own content row supplies the
                // project whose default language is used.
                inputList.set(1, Integer.toString(child_id));

                temp = new String[inputList.size()];
                inputList.toArray(temp);

                mCursor = dbHandler.rawQuery(sql, temp);
            }

            if (mCursor != null && mCursor.getCount() != 0) {
                mCursor.moveToFirst();
                // Only the first row is used, so a child with several parents yields one of them;
                // in the fallback that is the one with the lowest weight.
                res = Toolkit.convertToContentValues(mCursor).getAsInteger("parent_id");
            }
        } catch (Exception e) {
            Log.e(TAG,e.getMessage());
            e.printStackTrace();
        } finally {
            if (mCursor != null) {
                 mCursor.close();
            }
        }

        return res;
    }

    /**
     * Finds the parent that acts as the default container for a content item: a parent whose
     * dynamic-items entry shares one of the item's categories and has category_default=1.
     */
    public int selectDefaultParentIdByChildId(int id, String lang) {

        Log.d(TAG, "id: " + id + " lang: " + lang);
        
        ArrayList<String> inputList = new ArrayList();
        inputList.add(Integer.toString(id));
        inputList.add(lang);

        // The item's categories link it to content_dynamic_items rows of parents; GROUP BY
        // parent_id gives each qualifying parent one row.
        String sql = "SELECT content_to_content.parent_id FROM content_to_content, content_to_category, content_dynamic_items " +
                "where content_to_content.child_id=content_to_category.content AND content_to_content.parent_id=content_dynamic_items.content " +
                "AND content_to_category.content=? " +
                "AND content_to_content.lang=? " +
                "AND content_dynamic_items.category=content_to_category.category " +
                "AND content_dynamic_items.category_default=1 " +
                "GROUP BY parent_id";

        Log.d(TAG, Toolkit.getSqlForLogging(sql, inputList));

        String[] temp = new String[inputList.size()];
        inputList.toArray(temp);

        // Stays 0 when no default parent is found or the query fails, and the first grouped row
        // wins if several parents qualify.
        int result = 0;

        Cursor mCursor = null;
        DatabaseHandler dbHandler = null;
        try {
            dbHandler = DatabaseHandler.getInstance(getContext()).open();

            mCursor = dbHandler.rawQuery(sql, temp);
            if (mCursor != null && mCursor.getCount() != 0) {
                mCursor.moveToFirst();
                result = Toolkit.convertToContentValues(mCursor).getAsInteger("parent_id");
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            e.printStackTrace();
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
            if (dbHandler != null) { dbHandler.close(); }
        }

        return result;
    }

    /**
     * Returns true when a parent's links in one language use more than one ordering number, since
     * GROUP BY ordering yields one row per distinct value.
     */
    public Boolean checkOrdering(int parent_id, String lang) {

        ArrayList<String> inputList = new ArrayList();
        inputList.add(Integer.toString(parent_id));
        inputList.add(lang);

        String sql = "SELECT * FROM " + mTableName + " WHERE parent_id=? AND lang=? GROUP BY ordering";

        Log.d(TAG, Toolkit.getSqlForLogging(sql, inputList));

        String[] temp = new String[inputList.size()];
        inputList.toArray(temp);

        Cursor mCursor = null;
        try {
            DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
            mCursor = dbHandler.rawQuery(sql, temp);

            if(mCursor.getCount() > 1) {
                mCursor.close();
                return true;
            }
        } catch (Exception e) {
            Log.e(TAG,e.getMessage());
            e.printStackTrace();
        } finally {
            if (mCursor != null){
                mCursor.close();
            }
        }
        return false;
    }

    /**
     * Returns true when at least one link of the parent in this language has ordering 0.
     */
    public Boolean checkDefaultOrdering(int parent_id, String lang) {

        ArrayList<String> inputList = new ArrayList();
        inputList.add(Integer.toString(parent_id));
        inputList.add(lang);

        String sql = "SELECT * FROM content_to_content WHERE parent_id=? AND lang=? AND ordering=0";

        Log.d(TAG, Toolkit.getSqlForLogging(sql, inputList));

        String[] temp = new String[inputList.size()];
        inputList.toArray(temp);
        Cursor mCursor = null;
        try {
            DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();

            mCursor = dbHandler.rawQuery(sql, temp);

            if(mCursor.getCount() > 0) {
                mCursor.close();
                return true;
            }
        } catch (Exception e) {
            Log.e(TAG,e.getMessage());
            e.printStackTrace();
        } finally {
            if (mCursor != null){
                mCursor.close();
            }
        }
        return false;
    }

    /**
     * Finds the content in this language whose next_page equals original_child_id, takes that
     * item's parent, and returns the ids of all children of that parent in the language.
     */
    public ArrayList<Integer> selectPrevPageChildren(int original_child_id, String lang) {

        ArrayList<String> inputList = new ArrayList();
        inputList.add(lang);
        inputList.add(lang);
        inputList.add(lang);
        inputList.add(Integer.toString(original_child_id));

        // Each scalar subquery uses its first row if it matches several; with no match, parent_id
        // compares to NULL and the result is an empty list.
        String sql = "SELECT DISTINCT content_to_content.child_id FROM content_to_content  " +
                "WHERE content_to_content.lang=? " +
                "AND content_to_content.parent_id=(select content_to_content.parent_id from content_to_content " +
                "where content_to_content.lang=? " +
                "AND content_to_content.child_id=(SELECT content.id FROM content where content.lang=? and content.next_page=?))";

        Log.d(TAG, Toolkit.getSqlForLogging(sql, inputList));

        String[] temp = new String[inputList.size()];
        inputList.toArray(temp);
        ArrayList<Integer> result = new ArrayList<Integer>();

        Cursor mCursor = null;
        try {
            DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();

            mCursor = dbHandler.rawQuery(sql, temp);
            if (mCursor != null && mCursor.getCount() != 0) {
                mCursor.moveToFirst();
                while (!mCursor.isAfterLast()) {
                    result.add(mCursor.getInt(0));
                    mCursor.moveToNext();
                }
            }
            mCursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG,e.getMessage());
            // Null signals a failed query; a normal miss returns an empty list.
            result = null;
            if (mCursor != null) {
                mCursor.close();
            }
        }

        return result;
    }
}
