/*
 * Stores and reads rows of the "file" table, each row holding a project, file id, path, language,
 * content id and a downloaded flag, and turns them to and from Files beans. Each query opens the
 * shared DatabaseHandler, runs a parameterized rawQuery and, for single results, turns the first
 * cursor row into a bean through Toolkit.convertToContentValues and initWithContentValues. Other
 * lookups join the file table with category tables to map category ids to icon or content paths.
 * Maintenance methods swap the "@ANDROID_PACKAGE_PATH@/www/res" placeholder for the app's real
 * path and set downloaded flags. Exceptions are caught and logged, so callers see null, false, 0
 * or an empty collection instead.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Util.ContentValuesHelper;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.Files;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Data-access object for the "file" table; mTableName is set in the constructor and concatenated
 * into most SQL strings below, and the inherited insertOrUpdate used by updateFiles takes its rows
 * from getContentValues.
 */
public class FileDAO extends DAOBase<Files> {

    private static final String TAG = "FileDAO";
    /**
     * Created on the first getInstance call and reused for every later call.
     */
    private static FileDAO instance = null;


    /**
     * Only the first call's context matters, because its application context is kept inside the
     * single instance; contexts passed on later calls are ignored.
     */
    public static FileDAO getInstance(Context ctx) {
        if (instance == null) {
            instance = new FileDAO(ctx.getApplicationContext());
        }
        return instance;
    }

    public FileDAO(Context ctx) {
        super(ctx);
        mTableName = "file";
    }

    @Override
    public Boolean checkIfExist(int id) {
        return null;
    }

    /**
     * Returns true when at least one row matches all three of file_id, project_id and lang. It
     * returns false when none match or the query throws. For example, (5, 2, "en") binds ["5",
     * "2", "en"] in the same order as the three placeholders.
     */
    public Boolean checkIfExist(int fileid, int project, String lang) {

        ArrayList<String> value_str = new ArrayList<String>();

        value_str.add(Integer.toString(fileid));
        value_str.add(Integer.toString(project));
        value_str.add(lang);
        Cursor mCursor = null;
        // "SELECT 1" fetches no columns, because only the row count is checked.
        String sql = "SELECT 1 FROM " + mTableName + " WHERE file_id=? AND project_id=? AND lang=?";

        Log.d(FileDAO.TAG, Toolkit.getSqlForLogging(sql, value_str));

        try {
            DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();

            mCursor = dbHandler.rawQuery(sql, value_str.toArray(new String[value_str.size()]));

            if (mCursor != null && mCursor.getCount() != 0) {
                mCursor.close();
                return true;
            }
            mCursor.close();
        } catch (Exception e){
            e.printStackTrace();
            Log.d(FileDAO.TAG, e.getMessage());
        } finally {
            // Also closes the cursor when the query throws after the cursor was created.
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return false;
    }

    @Override
    public Boolean delete(int fileId) {
        ArrayList<String> value_str = new ArrayList<String>();

        value_str.add(Integer.toString(fileId));

        String sql = "DELETE FROM " + mTableName + " WHERE file_id=?";

        Log.d(FileDAO.TAG, Toolkit.getSqlForLogging(sql, value_str));

        try {
            DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();

            // The value_str list above only feeds the log line; the delete binds the id again
            // through its own argument array.
            dbHandler.getDb().delete(mTableName, "file_id=?", new String[] {Integer.toString(fileId)});
        } catch (Exception e){
            e.printStackTrace();
            Log.d(FileDAO.TAG, e.getMessage());
            return false;
        }
        return true;
    }

    @Override
    public ContentValues getContentValues(Files file) {
        ContentValues content = new ContentValues();
        content.put("project_id", file.getProjectId());
        content.put("file_id", file.getFileId());
        content.put("path", file.getPath());
        content.put("lang", file.getLang());
        content.put("content_id", file.getContentId());
        content.put("downloaded", file.getDownloaded());
        return content;
    }

    @Override
    public Files initWithContentValues(ContentValues values) {
        Files file = new Files();
        file.setProjectId(ContentValuesHelper.getAsInteger(values, "project_id", 0));
        file.setFileId(ContentValuesHelper.getAsInteger(values, "file_id", 0));
        file.setPath(ContentValuesHelper.getAsString(values, "path", ""));
        file.setLang(ContentValuesHelper.getAsString(values, "lang", ""));
        file.setContentId(ContentValuesHelper.getAsInteger(values, "content_id", 0));
        file.setDownloaded(ContentValuesHelper.getAsInteger(values, "downloaded", 0));
        return file;
    }

    @Override
    public Files selectById(int fileId) {

        ArrayList<String> value_str = new ArrayList<String>();

        value_str.add(Integer.toString(fileId));

        String sql = "SELECT * FROM " + mTableName + " WHERE file_id=?";
        Cursor mCursor = null;
        Files file = null;
        DatabaseHandler dbHandler = null;

        Log.d(FileDAO.TAG, "SELECT * FROM file WHERE file_id=" + fileId);
        try {
            dbHandler = DatabaseHandler.getInstance(getContext()).open();

            mCursor = dbHandler.rawQuery(sql, value_str.toArray(new String[value_str.size()]));

            if (mCursor != null && mCursor.getCount() != 0) {
                mCursor.moveToFirst();

                file = initWithContentValues(Toolkit.convertToContentValues(mCursor));

            }
            mCursor.close();
        } catch (Exception e){
            e.printStackTrace();
            Log.e(FileDAO.TAG, e.getMessage());
            return null;
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }

            // Unlike most lookups here, this one also closes the handler when it finishes.
            if (dbHandler != null) {
                dbHandler.close();
            }
        }

        return file;
    }

    /**
     * Matches on file_id and content_id together and returns the first matching row as a bean, or
     * null if no row matches or the query throws.
     */
    public Files selectByPriKey(int fileId, int contentId) {

        ArrayList<String> value_str = new ArrayList<String>();
        value_str.add(Integer.toString(fileId));
        value_str.add(Integer.toString(contentId));

        Files file = null;
        Cursor mCursor;
        String sql = "SELECT * FROM " + mTableName + " WHERE file_id=? AND content_id=?;";
        Log.d(FileDAO.TAG, sql);

        try {
            DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
            mCursor = dbHandler.rawQuery(sql, value_str.toArray(new String[value_str.size()]));

            if (mCursor != null && mCursor.getCount() != 0) {
                mCursor.moveToFirst();
                file = initWithContentValues(Toolkit.convertToContentValues(mCursor));
            }

            mCursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(FileDAO.TAG, e.getMessage());
            file = null;
        }
        return file;
    }

    /**
     * Same as the two-key lookup but also requires lang; the bound values follow the placeholder
     * order file_id, content_id, lang.
     */
    public Files selectByPriKey(int fileId, int contentId, String lang) {

        ArrayList<String> value_str = new ArrayList<String>();

        value_str.add(Integer.toString(fileId));
        value_str.add(Integer.toString(contentId));
        value_str.add(lang);

        Files file = null;
        Cursor mCursor;
        String sql = "SELECT * FROM " + mTableName + " WHERE file_id=? AND content_id=? AND lang=?";

        Log.d(FileDAO.TAG, Toolkit.getSqlForLogging(sql, value_str));

        try {
            DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
            mCursor = dbHandler.rawQuery(sql, value_str.toArray(new String[value_str.size()]));

            if (mCursor != null && mCursor.getCount() != 0) {
                mCursor.moveToFirst();
                file = initWithContentValues(Toolkit.convertToContentValues(mCursor));
            }

            mCursor.close();

        } catch (Exception e) {
            e.printStackTrace();
            Log.d(FileDAO.TAG, e.getMessage());
            file = null;
        }

        return file;
    }

    /**
     * Returns the first row with this file_id in the given language, or null.
     */
    public Files selectByIdAndLang(int fileId, String lang) {

        ArrayList<String> value_str = new ArrayList<String>();

        value_str.add(Integer.toString(fileId));
        value_str.add(lang);
        Files file = null;
        String sql = "SELECT * FROM " + mTableName + " WHERE file_id=? AND lang=?";

        Log.d(FileDAO.TAG, Toolkit.getSqlForLogging(sql, value_str));

        try {

            DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();

            Cursor  mCursor = dbHandler.rawQuery(sql, value_str.toArray(new String[value_str.size()]));

            if (mCursor != null && mCursor.getCount() != 0) {
                mCursor.moveToFirst();
                file = initWithContentValues(Toolkit.convertToContentValues(mCursor));
            }
            mCursor.close();
        } catch (Exception e){
            e.printStackTrace();
            Log.d(FileDAO.TAG, e.getMessage());

            file = null;
        }
        return file;
    }

    /**
     * Returns the first row with this file_id in the given project, or null; the language is not
     * part of the match.
     */
    public Files selectByProject(int fileId, int projectId) {

        ArrayList<String> value_str = new ArrayList<String>();

        value_str.add(Integer.toString(fileId));
        value_str.add(Integer.toString(projectId));
        Files file = null;
        String sql = "SELECT * FROM " + mTableName + " WHERE file_id=? AND project_id=?";

        Log.d(FileDAO.TAG, Toolkit.getSqlForLogging(sql, value_str));

        try {

            DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();

            Cursor  mCursor = dbHandler.rawQuery(sql, value_str.toArray(new String[value_str.size()]));

            if (mCursor != null && mCursor.getCount() != 0) {
                mCursor.moveToFirst();
                file = initWithContentValues(Toolkit.convertToContentValues(mCursor));
            }
            mCursor.close();
        } catch (Exception e){
            e.printStackTrace();
            Log.d(FileDAO.TAG, e.getMessage());

            file = null;
        }
        return file;
    }

    /**
     * Reads every row in cursor order. It never returns null: on an exception it returns a new
     * empty list and drops any rows already read.
     */
    public ArrayList<Files> selectAllFile(){
        ArrayList<Files> files = new ArrayList<Files>();
        String sql = "SELECT * FROM " + mTableName;

        Log.d(FileDAO.TAG, sql);

        try {
            DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();

            Cursor mCursor = dbHandler.rawQuery(sql,null);

            if (mCursor != null && mCursor.getCount() != 0) {
                mCursor.moveToFirst();

                while(!mCursor.isAfterLast()) {
                    files.add(initWithContentValues(Toolkit.convertToContentValues(mCursor)));
                    mCursor.moveToNext();
                }
            }
            mCursor.close();

        }catch (Exception e){
            e.printStackTrace();
            Log.d(FileDAO.TAG, e.toString());
            files = new ArrayList<Files>();
        }

        return files;
    }

    public int setDownloadedWherePath(String path, int downloaded){
        int result = 0;
        ContentValues contentValues = new ContentValues();

        contentValues.put("downloaded", downloaded);

        String sql = "UPDATE " + mTableName + " SET downloaded=?" + " WHERE path=?";
        // The logged text is built by hand; the update itself binds path and the flag through the
        // ContentValues and argument array.
        Log.d(FileDAO.TAG, "UPDATE " + mTableName + " SET downloaded=" + downloaded + " WHERE path=" + path);

        try{
            DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
            result = dbHandler.update(mTableName, contentValues, "path=?",new String[] {path});
        }catch (Exception e){
            e.printStackTrace();
            Log.d(FileDAO.TAG, e.toString());
        }

        return result;
    }

    /**
     * Answers whether the sound files of a project and language are all downloaded. It returns
     * true when no row has downloaded=0 and a path containing "mp3". It returns false when at
     * least one such row exists, logging the first one's path, and also when the query throws.
     */
    public Boolean soundFilesExistsByParams(int projectId, String lang){

        ArrayList<String> value_str = new ArrayList<String>();

        value_str.add(Integer.toString(projectId));
        value_str.add(lang);
        // The third bound value sets the downloaded=? placeholder to 0, so only rows not yet
        // downloaded are counted.
        value_str.add("0");
        Cursor mCursor = null;
        String sql = "SELECT * FROM " + mTableName + " WHERE project_id=?" +
                " AND lang=?" +
                " AND downloaded=?" +
                " AND path LIKE '%mp3%'";

        Log.d(FileDAO.TAG, "SELECT * FROM " + mTableName + " WHERE project_id=" + projectId +
                " AND lang=" + lang +
                " AND downloaded=0" +
                " AND path LIKE '%mp3%'");

        try{
            DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();

            mCursor = dbHandler.rawQuery(sql,value_str.toArray(new String[value_str.size()]));

            Log.d(FileDAO.TAG, mCursor.getCount()+" ");
            if (mCursor != null && mCursor.getCount() != 0) {

                mCursor.moveToFirst();
                Log.d(FileDAO.TAG,"File not exist: "+ mCursor.getString(mCursor.getColumnIndex("path")));
                mCursor.close();
                return false;
            }
            mCursor.close();

            return true;

        } catch (Exception e){
            e.printStackTrace();
            Log.d(FileDAO.TAG, e.getMessage());
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return false;
    }


    // initialize download flag
    public void updateFiles(){
        // The transaction keeps the per-row writes of insertOrUpdate together; it is marked
        // successful only after every row is handled, and endTransaction in finally runs either
        // way.
        DatabaseHandler dbHandler = null;

        try {
            // This is the only open call that passes mDBMode, taken from the base class.
            dbHandler = DatabaseHandler.getInstance(getContext(),mDBMode).open();
            dbHandler.beginTransaction();

            String appFilesPath = ApplicationContext.getAppPath();
            // Loads all rows before the loop, so each bean below is changed in memory and then
            // written back.
            ArrayList<Files> files = selectAllFile();
            File tester = null;

            for (Files file : files) {
                // The check needs the placeholder followed by "/", but the replacement drops only
                // "@ANDROID_PACKAGE_PATH@/www/res", so the slash stays. With app path "/data/app"
                // and path "@ANDROID_PACKAGE_PATH@/www/res/img/a.png", the result is
                // "/data/app/img/a.png".
                if(file.getPath().contains("@ANDROID_PACKAGE_PATH@/www/res/")){
                    // replaceAll treats appFilesPath as a regex replacement string, so a "$" or
                    // "\" in the app path would be read as a group reference or escape.
                    file.setPath(file.getPath().replaceAll("@ANDROID_PACKAGE_PATH@/www/res", appFilesPath));
                }

                tester = new File(file.getPath().replaceAll("file://", ""));
                if (tester.exists()) {

                    // The flag only goes to 1 here; a missing file leaves the stored flag as it
                    // was and does not reset it to 0.
                    file.setDownloaded(1);
                }
                insertOrUpdate(file);
            }

            dbHandler.setTransactionSuccessful();

        } catch (Exception e){
            e.printStackTrace();
        } finally {

            if (dbHandler != null) {

                dbHandler.endTransaction();
            }

        }
    }

    /**
     * Returns the path of the first row with this content_id, or null when nothing matches or the
     * query throws.
     */
    public String getPathByContentId(int contentId){

        ArrayList<String> value_str = new ArrayList<String>();

        value_str.add(Integer.toString(contentId));
        String path = null;
        Cursor mCursor = null;
        DatabaseHandler dbHandler;

        String sql = "SELECT * FROM " + mTableName + " WHERE content_id=?";

        Log.d(FileDAO.TAG, Toolkit.getSqlForLogging(sql, value_str));

        try {

            dbHandler = DatabaseHandler.getInstance(getContext()).open();

            mCursor = dbHandler.rawQuery(sql, value_str.toArray(new String[value_str.size()]));

            if (mCursor != null && mCursor.getCount() != 0) {
                mCursor.moveToFirst();

                path = mCursor.getString(mCursor.getColumnIndex("path"));

            }

        } catch (Exception e){
            e.printStackTrace();
            Log.e(FileDAO.TAG, e.getMessage());
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }

        }

        return path;

    }

    /**
     * Rewrites the path placeholder in one SQL UPDATE instead of row by row as updateFiles does.
     * It does not touch the downloaded flag and logs how many milliseconds it took.
     */
    public void replacePath(){
        long ms = System.currentTimeMillis();
        // The app path is pasted inside single quotes in the SQL text rather than bound, and
        // SQLite's replace swaps every occurrence of the placeholder in each matched path.
        String sql = "UPDATE file SET path = replace( path, '@ANDROID_PACKAGE_PATH@/www/res', '"+ApplicationContext.getAppPath()+ "' ) WHERE path LIKE '%@ANDROID_PACKAGE_PATH@/www/res%';";
        Log.d(FileDAO.TAG, sql);

        try {
            DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();

            dbHandler.execSQL(sql);

        }catch (Exception e) {
            e.printStackTrace();
            Log.d(FileDAO.TAG, e.toString());

        }
        Log.d(FileDAO.TAG, "ms: "+ (System.currentTimeMillis() - ms));
    }

    /**
     * Returns the path of the first row with this content_id whose path contains "gpx" anywhere,
     * or null. It opens the handler with ApplicationContext.getAppContext() and closes it again
     * afterwards.
     */
    public String getGpxByContentId(int contentId){
        ArrayList<String> value_str = new ArrayList<String>();

        value_str.add(Integer.toString(contentId));
        String path = null;
        Cursor mCursor = null;
        DatabaseHandler dbHandler = null;

        String sql = "SELECT * FROM " + mTableName + " WHERE content_id=? AND path LIKE '%gpx%';";

        Log.d(FileDAO.TAG, "SELECT * FROM file WHERE content_id=" + contentId + " AND path LIKE '%gpx%'");

        try {
            dbHandler = DatabaseHandler.getInstance(ApplicationContext.getAppContext()).open();

            mCursor = dbHandler.rawQuery(sql, value_str.toArray(new String[value_str.size()]));

            if (mCursor != null && mCursor.getCount() != 0) {
                mCursor.moveToFirst();

                path = mCursor.getString(mCursor.getColumnIndex("path"));
            }

        } catch (Exception e){
            e.printStackTrace();
            Log.e(FileDAO.TAG, e.getMessage());
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
            if (dbHandler != null) {
                dbHandler.close();
            }
        }
        return path;
    }

    /**
     * Finds a GPS category's icon path by joining gps_categories.icon to file.file_id. The
     * language filter applies to gps_categories.lang, not file.lang. Returns the first path, or
     * null when no row matches.
     */
    public String selectPathByGpsCategoryId(int gpsCategoryId, String lang) {
        ArrayList<String> value_str = new ArrayList<String>();

        value_str.add(Integer.toString(gpsCategoryId));
        value_str.add(lang);
        Cursor mCursor = null;
        String sql = "SELECT file.path FROM file " +
                "INNER JOIN gps_categories ON gps_categories.icon=file.file_id " +
                "WHERE gps_categories.gps_category_id=? AND gps_categories.lang=?";

        Log.d(FileDAO.TAG, Toolkit.getSqlForLogging(sql, value_str));

        // This starting value is returned only when the query throws after the empty-result check
        // has not been reached, so callers can get an empty string instead of null.
        String path = new String();

        try {
            DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();

            mCursor = dbHandler.rawQuery(sql, value_str.toArray(new String[value_str.size()]));

            if (mCursor == null || mCursor.getCount() == 0) {
                return null;
            }

            mCursor.moveToFirst();

            path = mCursor.getString(0);
        } catch (Exception e){
            e.printStackTrace();
            Log.e(FileDAO.TAG, e.getMessage());
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }

        return path;
    }

    /**
     * Finds a path for content linked to the category through content_to_category, filtered by
     * file.lang. DISTINCT removes duplicate paths, but only the first row is returned. Null when
     * nothing matches; an empty string when the query throws.
     */
    public String selectPathByContentCategoryId(int categoryId, String lang) {
        ArrayList<String> value_str = new ArrayList<String>();

        value_str.add(Integer.toString(categoryId));
        value_str.add(lang);
        Cursor mCursor = null;

        String sql = "SELECT DISTINCT file.path FROM file, content_to_category " +
                "WHERE file.content_id = content_to_category.content " +
                "AND content_to_category.category = ? AND file.lang = ?;";

        Log.d(FileDAO.TAG, Toolkit.getSqlForLogging(sql, value_str));

        String path = new String();

        try {
            DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();

            mCursor = dbHandler.rawQuery(sql, value_str.toArray(new String[value_str.size()]));

            if (mCursor == null || mCursor.getCount() == 0) {
                return null;
            }

            mCursor.moveToFirst();

            path = mCursor.getString(0);
        } catch (Exception e){
            e.printStackTrace();
            Log.e(FileDAO.TAG, e.getMessage());
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }

        return path;
    }

    /**
     * Maps each requested content category id to one file path in the given language. It returns
     * null when no row matches and a possibly partial map when the query throws.
     */
    public Hashtable<Integer, String> selectPathByContentCategoryIds(String lang, ArrayList<Integer> contentCategoryIds) {
        ArrayList<String> value_str = new ArrayList<String>();

        value_str.add(lang);

        // An empty list would make "IN ()", so -1 is added as the only id; this also changes the
        // caller's list.
        if (contentCategoryIds.size() == 0) {
            contentCategoryIds.add(-1);
        }

        for (int id : contentCategoryIds) {
            value_str.add(Integer.toString(id));
        }

        // For ids [4, 7], repeatString gives "?,?," and the trim below gives "?,?". The bound
        // values are then ["en", "4", "7"], with lang first to match "file.lang = ?".
        String strCid = Toolkit.repeatString("?,", contentCategoryIds.size());

        strCid = strCid.substring(0, strCid.length() - 1);

        Cursor mCursor = null;

        Hashtable<Integer, String> paths = new Hashtable<Integer, String>();

        String sql = String.format("SELECT DISTINCT content_to_category.category, file.path FROM file " +
                        "INNER JOIN content_to_category ON file.content_id = content_to_category.content " +
                        "WHERE file.lang = ? AND content_to_category.category IN (%s)", strCid);

        Log.d(FileDAO.TAG, Toolkit.getSqlForLogging(sql, value_str));

        try {
            DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();

            mCursor = dbHandler.rawQuery(sql, value_str.toArray(new String[value_str.size()]));

            if (mCursor == null || mCursor.getCount() == 0) {
                return null;
            }

            mCursor.moveToFirst();

            for (;;) {
                if (mCursor.isAfterLast()) {
                    break;
                }

                int categoryId = mCursor.getInt(mCursor.getColumnIndex("category"));
                Log.d(FileDAO.TAG, "categoryId " + categoryId);
                String path = mCursor.getString(mCursor.getColumnIndex("path"));
                Log.d(FileDAO.TAG, "path " + path);

                // A category linked to several paths keeps only the last row's path, because later
                // puts overwrite earlier ones. A null path makes Hashtable.put throw, which ends
                // the loop through the catch block.
                paths.put(categoryId, path);

                mCursor.moveToNext();
            }
        } catch (Exception e){
            e.printStackTrace();
            Log.e(FileDAO.TAG, e.getMessage());
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }

        return paths;
    }
    /**
     * Like selectPathByContentCategoryIds, but the categories come from a subquery on
     * content_category.category_group instead of an explicit id list. Returns null when nothing
     * matches; when several paths share a category, the last row wins.
     */
    public Hashtable<Integer, String> selectPathByCategoryGroup(String lang, int categoryGroup) {
        ArrayList<String> value_str = new ArrayList<String>();

        value_str.add(lang);
        value_str.add(Integer.toString(categoryGroup));

        Cursor mCursor = null;

        Hashtable<Integer, String> paths = new Hashtable<Integer, String>();

        String sql = String.format("SELECT DISTINCT content_to_category.category, file.path FROM file " +
                "INNER JOIN content_to_category ON file.content_id = content_to_category.content " +
                "WHERE file.lang = ? " +
                "AND content_to_category.category IN ( " +
                "SELECT content_category.id " +
                "FROM content_category " +
                "WHERE content_category.category_group = ?" +
                ")");

        Log.d(FileDAO.TAG, Toolkit.getSqlForLogging(sql, value_str));

        try {
            DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();

            mCursor = dbHandler.rawQuery(sql, value_str.toArray(new String[value_str.size()]));

            if (mCursor == null || mCursor.getCount() == 0) {
                return null;
            }

            mCursor.moveToFirst();

            while (!mCursor.isAfterLast()) {


                int categoryId = mCursor.getInt(mCursor.getColumnIndex("category"));
                Log.d(FileDAO.TAG, "categoryId " + categoryId);
                String path = mCursor.getString(mCursor.getColumnIndex("path"));
                Log.d(FileDAO.TAG, "path " + path);

                paths.put(categoryId, path);

                mCursor.moveToNext();
            }
        } catch (Exception e){
            e.printStackTrace();
            Log.e(FileDAO.TAG, e.getMessage());
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }

        return paths;
    }



    /**
     * Maps GPS category ids to icon paths by joining gps_categories.icon to file.file_id. Unlike
     * selectPathByGpsCategoryId, it filters on file.lang. It returns null when no row matches, and
     * an empty list of ids is padded with -1 in the caller's list.
     */
    public Hashtable<Integer, String> selectPathByGpsCategoryIds(String lang, ArrayList<Integer> gpsCategoryIds) {
        ArrayList<String> value_str = new ArrayList<String>();

        value_str.add(lang);

        if (gpsCategoryIds.size() == 0) {
            gpsCategoryIds.add(-1);
        }

        for (int id : gpsCategoryIds) {
            value_str.add(Integer.toString(id));
        }

        // For ids [2, 9, 11], this gives "?,?,?," and then "?,?,?" after the trim, with the bound
        // values ["en", "2", "9", "11"].
        String strCid = Toolkit.repeatString("?,", gpsCategoryIds.size());

        strCid = strCid.substring(0, strCid.length() - 1);

        Cursor mCursor = null;

        Hashtable<Integer, String> paths = new Hashtable<Integer, String>();

        String sql = String.format("SELECT DISTINCT gps_categories.gps_category_id, file.path FROM file " +
                "INNER JOIN gps_categories ON file.file_id = gps_categories.icon " +
                "WHERE file.lang = ? AND gps_categories.gps_category_id IN (%s)", strCid);

        Log.d(FileDAO.TAG, Toolkit.getSqlForLogging(sql, value_str));

        try {
            DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();

            mCursor = dbHandler.rawQuery(sql, value_str.toArray(new String[value_str.size()]));

            if (mCursor == null || mCursor.getCount() == 0) {
                return null;
            }

            mCursor.moveToFirst();

            for (;;) {
                if (mCursor.isAfterLast()) {
                    break;
                }

                int categoryId = mCursor.getInt(mCursor.getColumnIndex("gps_category_id"));
                String path = mCursor.getString(mCursor.getColumnIndex("path"));

                paths.put(categoryId, path);

                mCursor.moveToNext();
            }
        } catch (Exception e){
            e.printStackTrace();
            Log.e(FileDAO.TAG, e.getMessage());
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }

        return paths;
    }

    /**
     * Returns the number of rows in the file table, or 0 when the query throws. The table name is
     * written into the SQL here instead of using mTableName.
     */
    public int count() {
        int result = 0;
        Cursor mCursor = null;
        DatabaseHandler dbHandler = null;
        String sql = "SELECT count(*) FROM file";

        Log.d(FileDAO.TAG, sql);

        try {
            dbHandler = DatabaseHandler.getInstance(getContext()).open();

            mCursor = dbHandler.rawQuery(sql, null);

            if (mCursor != null && mCursor.getCount() != 0) {
                mCursor.moveToFirst();

                result = mCursor.getInt(0);
            }
        } catch (Exception e){
            e.printStackTrace();
            Log.e(FileDAO.TAG, e.getMessage());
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
