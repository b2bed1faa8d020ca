/*
 * Manages the app's SQLite database file through one process-wide instance from getInstance, which
 * switches between the main file and a ".bak" copy by mode. When the file is missing, the
 * constructor first seeds it from a bundled asset and then opens it. SQLiteOpenHelper then drives
 * onCreate or onUpgrade, and the latter runs numbered SQL migration scripts from assets. The write
 * helpers count operations inside an open transaction and roll over to a fresh transaction every
 * TRAN_LIMIT operations, sharing mTranCount with beginTransaction and endTransaction. Static
 * helpers compare, copy or relocate the database files, and other methods create or empty the
 * event and sight tables.
 */
package hu.jalmetra.EContentViewer.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Util.Path;
import hu.jalmetra.EContentViewer.Util.Toolkit;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extends SQLiteOpenHelper so that getWritableDatabase in the constructor runs the version check.
 * Later access mostly goes through the separately held db field, which read and readWrite reopen
 * directly with SQLiteDatabase.openDatabase.
 */
public class DatabaseHandler extends SQLiteOpenHelper {
    /**
     * Passed to the helper as the expected user_version: a file with a lower version triggers
     * onUpgrade. migrateDatabase stamps this value after a clean run, and isRecentVersion compares
     * against it.
     */
    public static final int DATABASE_VERSION = 11;
    public static final String DATABASE_NAME = "Database.db";
    private static final String TAG = "DatabaseHandler";
    
    /**
     * Number of counted operations after which an open transaction is marked successful, ended and
     * restarted. For example, 12000 inserts inside one caller transaction are cut at the 5000th
     * and 10000th, and the last 2000 are left for the caller's own endTransaction.
     */
    public static final int TRAN_LIMIT = 5000;

    /**
     * Static and overwritten by every constructor call; the asset-copy and migration methods read
     * assets through it. getInstance passes the application context here, not an activity.
     */
    protected static Context mContext;

    /**
     * Static absolute path of the most recently constructed file, shared by all instances. copyDb
     * and open therefore act on whichever mode was constructed last.
     */
    private static String path;

    /**
     * Reported by isValid; starts true and is cleared by onCreate or setValid.
     */
    private boolean mValidStructure;
    /**
     * Reported by isUpToDate; starts true, is set from the seeding result in the constructor, and
     * is cleared by onCreate.
     */
    private boolean mValidData;

    /**
     * Read only when the constructor must seed a missing file, so it has to be set before the
     * first getInstance for that file.
     */
    private static boolean mUsePreinstalledData = false;

    /**
     * The shared instance handed out by getInstance and used by updateDbFile.
     */
    private static DatabaseHandler databaseHandler = null;

    protected SQLiteDatabase db;

    protected int mMode = Enums.DatabaseMode.MODE_UNDEFINED; // 1 regular mode, 2 backup mode
    private String mDBName = DATABASE_NAME;
    /**
     * Operations counted since the current outermost transaction began; compared with TRAN_LIMIT
     * by the write helpers.
     */
    private int mTranCount = 0;

    /**
     * Chunk size for every stream copy and for the buffered output streams.
     */
    int BUFFER = 8096;

    public DatabaseHandler(Context context, int mode) throws Exception {
        // The file name is built the same way as mDBName below, so the helper checks the same file
        // that gets seeded.
        super(context, DATABASE_NAME + ((mode == Enums.DatabaseMode.MODE_BACKUP) ? ".bak" : ""), null, DATABASE_VERSION);

        Log.d(TAG, "DatabaseHandler " + context + " mode: " + mode);

        DatabaseHandler.mContext = context;
        mMode = mode;
        mValidStructure = true;
        mValidData = true;
        mDBName = DATABASE_NAME + ((mode == Enums.DatabaseMode.MODE_BACKUP) ? ".bak" : "");

        path = context.getDatabasePath(mDBName).getAbsolutePath();

        File dbFile = new File(path);
        // Seeding happens only when the file is absent; an existing file is opened as it is.
        boolean needToCreate = !dbFile.exists();

        Log.d(TAG, "needToCreate: " + needToCreate);

        try {
            if (needToCreate) {
                // copyDbFromAssets returns 1 for the zip asset or 2 for the raw asset and throws
                // on failure. In main mode a result of 1 gives mValidData true and a result of 2
                // gives false; backup mode keeps mValidData true whichever asset was used.
                int result = copyDbFromAssets();
                Log.d(TAG, "result: " + result);
                if (result != 0 && mode != Enums.DatabaseMode.MODE_BACKUP) {
                    mValidStructure = true;
                } else if (result == 0) {
                    mValidData = false;
                }
                if (mode != Enums.DatabaseMode.MODE_BACKUP) {
                    mValidData = (result == 1);
                }
            }

            // The helper's version check runs here: user_version 0 calls onCreate, which clears
            // both flags, and a lower version calls onUpgrade.
            db = this.getWritableDatabase();
        } catch (Exception ex) {
            // Removes the file copied by this constructor, so the next construction seeds it again
            // rather than reopening the file that just failed.
            if (needToCreate) {
                File f = new File(path);
                if (f.exists()) {
                    f.delete();
                }
            }
            throw ex;
        }
    }

    public boolean isValid() {
        Log.d(TAG, "isValid");
        return mValidStructure;
    }

    public boolean isUpToDate() {
        Log.d(TAG, "isUpToDate " + mValidData);
        return mValidData;
    }
    
    public static void setUsePreinstalledData(boolean use) {
    	Log.d(TAG, "setUsePreinstalledData: " + use);
    	mUsePreinstalledData = use;
    }
    
    /**
     * Reads the on-disk user_version and compares it with DATABASE_VERSION; any exception while
     * opening or reading gives false.
     */
    public Boolean isRecentVersion() {
    	Log.d(TAG, "isRecentVersion");
        Boolean result = false;
        
        try {
        	result = getDb().getVersion() == DATABASE_VERSION;
        } catch (Exception e) {
        	e.printStackTrace();
        }
        
        return result;
    }

    /**
     * Reuses the instance while the mode matches. A mode change replaces it with a handler on the
     * other file.
     */
    public static DatabaseHandler getInstance(Context ctx, int mode) throws Exception {
        if (databaseHandler == null) {
            databaseHandler = new DatabaseHandler(ctx.getApplicationContext(), mode);
        } else if (databaseHandler.mMode != mode) {
            // close() leaves the connection open while a transaction is active, so one transaction
            // level is ended first to let the close go through.
            if (databaseHandler.getDb().inTransaction()) {
                databaseHandler.endTransaction();
            }
            databaseHandler.close();
            databaseHandler = new DatabaseHandler(ctx.getApplicationContext(), mode);
        }
        return databaseHandler;
    }

    public static DatabaseHandler getInstance(Context ctx) throws Exception {
        return getInstance(ctx, Enums.DatabaseMode.MODE_DB);
    }

    public static Boolean isSchemaChanged(Context context) {
        Boolean result = false;

        SQLiteDatabase old_db = null;
        SQLiteDatabase new_db = null;

        Cursor cursor = null;

        try {
            String oldDbPath = context.getDatabasePath(DATABASE_NAME + ".bak").getPath();
            old_db = SQLiteDatabase.openDatabase(oldDbPath, null, SQLiteDatabase.OPEN_READONLY);

            String newDbPath = context.getDatabasePath(DATABASE_NAME).getPath();
            new_db = SQLiteDatabase.openDatabase(newDbPath, null, SQLiteDatabase.OPEN_READONLY);

            int old_schema = -1;
            int new_schema = -1;

            cursor = old_db.rawQuery("PRAGMA schema_version", null);
            if (cursor != null) {
                try {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        old_schema = cursor.getInt(cursor.getColumnIndex("schema_version"));
                    }
                } finally {
                    cursor.close();
                }
            }

            cursor = new_db.rawQuery("PRAGMA schema_version", null);
            if (cursor != null) {
                try {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        new_schema = cursor.getInt(cursor.getColumnIndex("schema_version"));
                    }
                } finally {
                    cursor.close();
                }
            }

            result = old_schema != new_schema;
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        } finally {
            if (old_db != null && old_db.isOpen()) {
                old_db.close();
            }

            if (new_db != null && new_db.isOpen()) {
                new_db.close();
            }
        }

        return result;
    }

    /**
     * Requires the shared instance to exist; if it is null, the NullPointerException is caught and
     * false is returned. The connection is closed first so the main file can be overwritten. When
     * the schemas differ, the ".bak" file is copied over the main file and deleted only if the
     * copy succeeds; a failed copy returns false and keeps it. Otherwise the ".bak" file is simply
     * removed. On success the result is the instance's mValidData.
     */
    public static Boolean updateDbFile(Context context) {
        Log.d(TAG, " >>> updateDbFile called.");

        Boolean result = false;

        try {
            File oldDatabase = context.getDatabasePath(DATABASE_NAME + ".bak");
            File newDatabase = context.getDatabasePath(DATABASE_NAME);

            // before copying the old database file, we must close the handler to unlock the file
            databaseHandler.db.close();

            if (isSchemaChanged(context)) {
                if (Toolkit.copy(oldDatabase, newDatabase)) {
                    oldDatabase.delete();

                    result = databaseHandler.mValidData;
                }
            }
            else {
                if (oldDatabase.exists()) {
                    oldDatabase.delete();
                }

                result = databaseHandler.mValidData;
            }

        } catch (Exception e) {
            Log.e(TAG, "Error occured in updateDbFile method.");
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * Moves a Database.db file found directly under the app data directory into the databases
     * directory. Returns true only when the move happened. It returns false when there is nothing
     * to move, the target already exists, the copy fails or an exception occurs. The old file is
     * deleted only after a successful copy.
     */
    public static boolean correctDbFile(Context context) {
        boolean result = true;

        try {
            File oldDatabasePath = new File(String.format("%s/%s", context.getApplicationInfo().dataDir, DATABASE_NAME));
            File newDatabasePath = context.getDatabasePath(DATABASE_NAME);

            if (oldDatabasePath.exists() && !newDatabasePath.exists()) {
                Log.d(TAG, ">>> correctDbFile called.");

                // Creates the databases directory in case it does not exist yet, because the copy
                // target lives inside it.
                newDatabasePath.getParentFile().mkdirs();

                if (Toolkit.copy(oldDatabasePath, newDatabasePath)) {
                    oldDatabasePath.delete();
                }
                else {
                    result = false;
                }
            }
            else {
                result = false;
            }
        } catch (Exception e) {
            Log.e(TAG, "Error occured in correctDbFile method.");
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * Reopens a closed connection first. The counter is reset only when no transaction is active,
     * so a nested begin keeps the running count of the outer one.
     */
    public void beginTransaction() {
        if (!db.isOpen()) {
            open();
        }

        if (!db.inTransaction()) {
            mTranCount = 0;
        }
        db.beginTransaction();
    }

    @Override
    public void close() {
        // Skips closing while a transaction is active so that pending work is not cut off;
        // getInstance ends the transaction before calling this.
        if ((db != null) && db.isOpen() && !db.inTransaction()) {
            db.close();
        }
    }

    private int copyFromZip() throws IOException {
        int result = 0; // FAIL

        AssetManager assetManager = mContext.getAssets();
        File dbFile = mContext.getDatabasePath(mDBName);
        dbFile.getParentFile().mkdirs();
        FileOutputStream fout = new FileOutputStream(dbFile);
        BufferedOutputStream dest = new BufferedOutputStream(fout, BUFFER);

        InputStream in = assetManager.open("db/Database.zip");
        ZipInputStream zip = new ZipInputStream(in);

        ZipEntry ze = zip.getNextEntry();

        if (ze != null) {
            Log.d(TAG, "zipped DB file found...");
            Log.d(TAG, "copy to path: " + dbFile.getPath());

            byte data[] = new byte[BUFFER];

            int bytesRead;
            while ((bytesRead = zip.read(data, 0, BUFFER)) != -1) {
                dest.write(data, 0, bytesRead);
            }

            dest.flush();
            dest.close();

            zip.closeEntry();

            result = 1; // SUCCESS
            Log.d(TAG, "Copying DB from assets (ZIP) Done");
        }

        return result;
    }

    /**
     * With type 1 the asset is read as a zip and only its first entry is written to the database
     * file. Any other type copies the asset bytes unchanged.
     */
    private void copyFrom(String path, int type) throws IOException {
        Log.d(TAG, "copyFrom: " + path + " " + type);

        AssetManager assetManager = mContext.getAssets();
        File dbFile = mContext.getDatabasePath(mDBName);
        dbFile.getParentFile().mkdirs();
        FileOutputStream fout = new FileOutputStream(dbFile);
        BufferedOutputStream dest = new BufferedOutputStream(fout, BUFFER);

        InputStream in = null;
        ZipInputStream zip = null;
        try {
        in = assetManager.open(path);
        ZipEntry ze = null;

        int bytesRead;

        if (type == 1) {
            zip = new ZipInputStream(in);
            ze = zip.getNextEntry();
        }

        byte data[] = new byte[BUFFER];

        // A type 1 asset with no entry falls through to the raw copy, and type is reset to 2 so
        // the final log reports the raw path.
        if ((type == 1) && (ze != null)) {
            while ((bytesRead = zip.read(data, 0, BUFFER)) != -1) {
                dest.write(data, 0, bytesRead);
            }
        }
        else {
            type = 2;

            while ((bytesRead = in.read(data, 0, BUFFER)) != -1) {
                dest.write(data, 0, bytesRead);
            }
        }

        dest.flush();
        dest.close();

        if ((type == 1) && (zip != null)) {
            zip.closeEntry();
        }
        } finally {
            // Closes the output even when copying fails. Closing the zip stream also closes the
            // asset stream it wraps, so only one of the two is closed.
            try {
                dest.close();
            } finally {
                if (zip != null) {
                    zip.close();
                } else if (in != null) {
                    in.close();
                }
            }
        }

        Log.d(TAG, String.format("Copying DB from assets (%s) Done", (type == 1) ? "ZIP" : "JET"));
    }

    /**
     * Picks the asset by mUsePreinstalledData: false copies "db/Database.jet" raw and returns 2,
     * true unzips "db/Database.zip" and returns 1. The constructor treats only 1 as up-to-date
     * data.
     */
    private int copyDbFromAssets() throws IOException {
        Log.d(TAG, "copyDbFromAssets");

        int result;

        try {
            Log.d(TAG, "Copying DB from assets");

            if (!mUsePreinstalledData) {
                copyFrom("db/Database.jet", 2);
                result = 2;
            } else {
                copyFrom("db/Database.zip", 1);
                result = 1;
            }
        } catch (IOException e) {
            Log.d(TAG, "Copying zipped DB from assets failed.");
            throw e;
        }

        return result;
    }

    /**
     * Copies the file at the static path into outPath as "Database.db", creating the directory if
     * needed; the name is the same in backup mode. A missing source is only logged, and exceptions
     * are logged and swallowed, so the caller gets no signal of failure.
     */
    public void copyDb(String outPath) {
        Log.d(TAG, "copyDb: " + outPath);

        try {
            Log.d(TAG, String.format("Path:%s", outPath));

            File file = new File(path);
            if (file.exists()) {
                InputStream in = new FileInputStream(file);
                OutputStream out = null;
                try {

                File outdir = new File(outPath);
                if (!outdir.exists()) {
                    outdir.mkdirs();
                }

                String outFileName = Path.combine(outPath, "Database.db");

                out = new FileOutputStream(outFileName);

                byte[] buffer = new byte[BUFFER];
                int length;

                while ((length = in.read(buffer)) != -1) {
                    out.write(buffer, 0, length);
                }

                Log.d(TAG, "DB Copy Done");

                out.flush();
                } finally {
                    // Nested finally blocks close the input stream even if closing the output
                    // throws.
                    try {
                        if (out != null) {
                            out.close();
                        }
                    } finally {
                        in.close();
                    }
                }
            }
            else {
                Log.d(TAG, "file doesn't exist");
            }
        } catch (Exception ex) {
            Log.d(TAG, ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Resets the counter once the outermost transaction has ended, so the next one starts counting
     * from zero.
     */
    public void endTransaction() {
        db.endTransaction();
        if (!db.inTransaction()) {
            mTranCount = 0;
        }
    }

    /**
     * CONFLICT_REPLACE removes any existing row that clashes on a primary or unique key and then
     * inserts the new one. Returns the new rowid as an int: -1 when values is null or the insert
     * fails. intValue truncates rowids above Integer.MAX_VALUE.
     */
    public int execInsertUpdateSql(String tableName, ContentValues values) {
        long id = -1;
        if (values != null) {
            id = getDb().insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            if (getDb().inTransaction()) {
                mTranCount++;
                // Rolls the transaction over at the limit so the open transaction is split into
                // chunks of TRAN_LIMIT operations.
                if (mTranCount == TRAN_LIMIT) {
                    setTransactionSuccessful();
                    endTransaction();
                    mTranCount = 0;
                    beginTransaction();
                }
            }
        }
        return Long.valueOf(id).intValue();
    }

    /**
     * Counts toward TRAN_LIMIT like the insert helper and rolls the transaction over at the same
     * point.
     */
    public void execSQL(String sql) {
        getDb().execSQL(sql);
        if (getDb().inTransaction()) {
            mTranCount++;
            if (mTranCount == TRAN_LIMIT) {
                setTransactionSuccessful();
                endTransaction();
                mTranCount = 0;
                beginTransaction();
            }
        }
    }

    /**
     * Replaces each '?' in turn with the SQL-quoted argument, e.g. "SELECT ?, ?" with ["a'b", "c"]
     * becomes "SELECT 'a''b', 'c'". The loop stops when the placeholders run out, and any '?' left
     * over stays in the text. Uses the db field directly, so a closed connection is not reopened
     * here.
     */
    public void executeBatchRawQuery(String statement, String[] args) throws SQLException {
        if (args != null) {
            int from = 0;
            for (String arg : args) {
                int mark = statement.indexOf('?', from);
                if (mark < 0) {
                    break;
                }
                String literal = DatabaseUtils.sqlEscapeString(arg);
                statement = statement.substring(0, mark) + literal + statement.substring(mark + 1);
                // Resumes the search after the inserted literal, so a '?' inside an argument value
                // is not treated as a placeholder.
                from = mark + literal.length();
            }
        }
        executeBatchSql(statement, db);
    }

    public void executeBatchSql(final String statement) throws SQLException {
        executeBatchSql(statement, getDb());
    }

    public void executeBatchSql(final String statement, final SQLiteDatabase sqliteDb) throws SQLException {
        // strip SQL comments, then split on semicolons that are outside string literals
        Pattern p = Pattern.compile("(?:/\\*[^;]*?\\*/)|(?:--[^;]*?$)", Pattern.MULTILINE | Pattern.DOTALL);
        // Only comments that contain no ';' are matched: block comments, and "--" comments up to
        // the end of their line. A comment holding a semicolon stays in the text.
        Matcher m = p.matcher(statement);

        String tempstr = m.replaceAll("");

        // The lookahead splits on a ';' only if an even number of single quotes follows it. So
        // "INSERT INTO t VALUES('a;b'); DELETE FROM t" splits into two statements and the quoted
        // ';' is kept.
        String[] sql = Pattern.compile(";(?=([^']*'[^']*')*[^']*$)").split(tempstr);

        // The whole batch runs in one transaction: if any statement throws, endTransaction runs
        // without the success mark and the earlier statements of the batch roll back.
        sqliteDb.beginTransaction();

        try {
            for (String element : sql) {
                element = element.trim();
                // Drops explicit BEGIN or COMMIT TRANSACTION fragments because this method manages
                // its own transaction. Any fragment whose text contains those phrases is skipped,
                // as are empty fragments such as the one after a trailing ';'.
                if ((!element.toUpperCase(Locale.US).contains("BEGIN TRANSACTION")) && (!element.toUpperCase(Locale.US).contains("COMMIT TRANSACTION")) && (!element.equalsIgnoreCase(""))) {
                    Log.d(TAG, String.format("SQL statement: %s", element));
                    sqliteDb.execSQL(element);
                }
            }

            sqliteDb.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, "error in execBatchSql method");
            e.printStackTrace();
            throw e;
        } finally {
            sqliteDb.endTransaction();
        }
    }

    /**
     * Reopens lazily through open(), keeping the current read or read-write mode; expects db to
     * have been set by the constructor.
     */
    public SQLiteDatabase getDb() {
        if (!db.isOpen()) {
            open();
        }
        return db;
    }

    protected int getVersion() {
        Log.d(TAG, "getVersion");
        return db.getVersion();
    }

    public void migrateDatabase(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "Migrating database...");

        // Each migration file is run in its own transaction, in ascending number order from the
        // TreeMap.
        AssetManager assetManager = mContext.getAssets();

        try {
            int errorCount = 0;
            // Collects scripts under the "sql" asset folder numbered in (oldVersion, newVersion].
            // For an upgrade from 9 to 11, files numbered 10 and 11 run and 9 is skipped.
            TreeMap<Integer, String> migrationFiles = processMigrationFiles(assetManager, "sql", oldVersion, newVersion);

            for (Map.Entry<Integer, String> migrationEntry : migrationFiles.entrySet()) {
                Log.d(TAG, String.format("Migration file processing: %s", migrationEntry.getValue()));

                InputStream in = assetManager.open(migrationEntry.getValue());

                String statement = Toolkit.toString(in);

                try {
                    db.beginTransaction();
                    executeBatchSql(statement, db);
                    db.setTransactionSuccessful();
                    Log.d(TAG, String.format("Migration file processed: %s", migrationEntry.getValue()));
                } catch (Exception ex) {
                    Log.e(TAG, "Migration error.");
                    // A failing file rolls back on its own and is counted; the loop continues with
                    // the later files.
                    errorCount++;
                    ex.printStackTrace();
                }
                finally {
                    db.endTransaction();
                }
            }

            // user_version is stamped with DATABASE_VERSION only when every file succeeded.
            if (errorCount == 0) {
                db.setVersion(DATABASE_VERSION);
                Log.d(TAG, String.format("Migration SUCCEEDED."));
            }
            else {
                Log.d(TAG, String.format("Migration NOT SUCCEEDED."));
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "DatabaseHandler onCreate");
        mValidStructure = false;
        mValidData = false;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        Log.d(TAG, String.format(">>> onUpgrade old:%s new:%s", oldVersion, newVersion));
        if (ApplicationContext.getFWVersion().equalsIgnoreCase("1")) {
            migrateDatabase(db, oldVersion, newVersion);
        } else if (ApplicationContext.getFWVersion().equalsIgnoreCase("2")) {
            migrateDatabase(db, oldVersion, newVersion);
        }
    }

    /**
     * Keeps the current mode: a null or writable connection goes through readWrite, and a
     * read-only one goes through read.
     */
    public DatabaseHandler open() throws SQLException {
        // Restores the static path from the database name if it is null or empty.
        if (Toolkit.isNullOrEmpty(path)) {
            path = mContext.getDatabasePath(mDBName).getAbsolutePath();
        }

        if (db == null) {
            readWrite();
        } else if (db.isReadOnly()) {
            read();
        } else {
            readWrite();
        }

        return this;
    }

    /**
     * Walks the asset tree recursively. AssetManager.list returns an empty array for a file, which
     * marks a leaf. A leaf counts when its path ends in ".sql" and contains "migrate" anywhere.
     */
    private TreeMap<Integer, String> processMigrationFiles(AssetManager assets, String path, int oldVersion, int newVersion) throws IOException {
        Log.d(TAG, "processMigrationFiles");

        TreeMap<Integer, String> migrationFiles = new TreeMap<Integer, String>();

        String[] files = assets.list(path);

        if ((files == null || files.length == 0) && path.endsWith(".sql") && path.contains("migrate")) {
            Log.d(TAG, String.format("Migration file found: %s", path));

            // All digits of the whole path are concatenated: "sql/migrate/migrate10.sql" gives 10,
            // but "sql/v2/migrate10.sql" gives 210.
            int migrationNumber = Integer.parseInt(path.replaceAll("[^0-9]", ""));

            if ((migrationNumber > newVersion) || (migrationNumber <= oldVersion)) {
                Log.d(TAG, String.format("Migration file skipped: %s", path));
            } else if (!migrationFiles.containsKey(migrationNumber)) {
                Log.d(TAG, String.format("Migration file added: %s", path, migrationNumber));
                migrationFiles.put(migrationNumber, path);
            }
        }

        for (String file : files) {
            TreeMap<Integer, String> newFiles = processMigrationFiles(assets, Path.combine(path, file), oldVersion, newVersion);
            Toolkit.combine(newFiles, migrationFiles);
        }

        return migrationFiles;
    }

    private TreeMap<Integer, String> processCreateFiles(AssetManager assets, String path) throws IOException {
        Log.d(TAG, "processCreateFiles");

        TreeMap<Integer, String> createFiles = new TreeMap<Integer, String>();

        String[] files = assets.list(path);

        if ((files == null || files.length == 0) && path.endsWith(".sql") && path.contains("create")) {
            int migrationNumber = Integer.parseInt(path.replaceAll("[^0-9]", ""));

            createFiles.put(migrationNumber, path);
        }

        for (String file : files) {
            TreeMap<Integer, String> newFiles = processCreateFiles(assets, Path.combine(path, file));
            Toolkit.combine(newFiles, createFiles);
        }

        return createFiles;
    }

    private TreeMap<Integer, String> processDataFiles(AssetManager assets, String path) throws IOException {
        Log.d(TAG, "processDataFiles");

        TreeMap<Integer, String> dataFiles = new TreeMap<Integer, String>();

        String[] files = assets.list(path);

        if ((files == null || files.length == 0) && path.endsWith(".sql") && path.contains("data")) {
            int migrationNumber = Integer.parseInt(path.replaceAll("[^0-9]", ""));

            dataFiles.put(migrationNumber, path);
        }

        for (String file : files) {
            TreeMap<Integer, String> newFiles = processDataFiles(assets, Path.combine(path, file));
            Toolkit.combine(newFiles, dataFiles);
        }

        return dataFiles;
    }

    /**
     * While a transaction is open, queries count toward TRAN_LIMIT too. The cursor is created
     * before any rollover happens.
     */
    public Cursor rawQuery(String sql, String[] selectionArgs) {
        Cursor result = getDb().rawQuery(sql, selectionArgs);
        if (getDb().inTransaction()) {
            mTranCount++;
            if (mTranCount == TRAN_LIMIT) {
                setTransactionSuccessful();
                endTransaction();
                mTranCount = 0;
                beginTransaction();
            }
        }

        return result;
    }

    /**
     * Opens when there is no connection yet. A writable connection is swapped only when no
     * transaction is active, and a closed one is reopened. The connection is never replaced in the
     * middle of a transaction.
     */
    private void read() {
        if (db == null) {
            db = SQLiteDatabase.openDatabase(path, null,
                    SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.CREATE_IF_NECESSARY);

        } else if (!db.inTransaction()) {
            if (!db.isReadOnly()) {
                if (db.isOpen()) {
                    db.close();
                }

                db = SQLiteDatabase.openDatabase(path, null,
                        SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.CREATE_IF_NECESSARY);
            }
        } else if (!db.isOpen()) {
            db = SQLiteDatabase.openDatabase(path, null,
                    SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.CREATE_IF_NECESSARY);
        }

        // Sets persistent journal mode on every open: the rollback journal file is kept after a
        // commit and its header is zeroed instead of the file being deleted.
        db.rawQuery("PRAGMA journal_mode=PERSIST", null).close();
    }

    /**
     * Same decision tree as read: it opens when there is no connection and swaps a read-only
     * connection only outside a transaction.
     */
    private void readWrite() {
        if (db == null) {
            db = SQLiteDatabase.openDatabase(path, null,
                    SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY);
        } else if (db.isOpen() && !db.inTransaction()) {
            if (db.isReadOnly()) {
                if (db.isOpen()) {
                    db.close();
                }
                db = SQLiteDatabase.openDatabase(path, null,
                        SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY);
            }
        } else if (!db.isOpen()) {
            db = SQLiteDatabase.openDatabase(path, null,
                    SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY);
        }

        // Sets the same persistent journal mode as read.
        db.rawQuery("PRAGMA journal_mode=PERSIST", null).close();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    /**
     * Writes user_version directly; the helper compares it with DATABASE_VERSION on its next
     * check.
     */
    public void setVersion(int dbVersion) {
        Log.d(TAG, "set version: " + dbVersion);
        db.setVersion(dbVersion);
    }

    /**
     * Counts toward TRAN_LIMIT like the other helpers. Outside a transaction it also clears any
     * stale count.
     */
    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        int result = getDb().update(table, values, whereClause, whereArgs);
        if (getDb().inTransaction()) {
            mTranCount++;
            if (mTranCount == TRAN_LIMIT) {
                setTransactionSuccessful();
                endTransaction();
                mTranCount = 0;
                beginTransaction();
            }
        } else if (mTranCount != 0) {
            mTranCount = 0;
        }

        return result;
    }

    public void setUpToDate(boolean isUpToDate) {
        Log.d(TAG, "setUpToDate");
        mValidData = isUpToDate;
    }
    
    public void setValid(boolean value) {
        Log.d(TAG, "setValid");
        mValidStructure = value;
    }
    
    /**
     * Does nothing when db is null. CREATE TABLE IF NOT EXISTS leaves existing tables and their
     * rows untouched.
     */
    public void createEventsTablesIfNeeded() {
       if (db != null) {

           db.execSQL("CREATE TABLE IF NOT EXISTS eventCategory(\r\n" +
                   "id integer primary key not null,\r\n" +
                   "name text,\r\n" +
                   "slug text" +
                   "\r\n)");

           db.execSQL("CREATE TABLE IF NOT EXISTS eventToCategory(eventId number, categoryId number, PRIMARY KEY(eventId, categoryId))");

           db.execSQL("CREATE TABLE IF NOT EXISTS eventParams(\r\n" +
                   "eventId integer primary key not null,\r\n" +
                   "type integer,\r\n" +
                   "address text,\r\n" +
                   "locationName text,\r\n" +
                   "locationDescription text,\r\n" +
                   "shortDescription text,\r\n" +
                   "longDescription text,\r\n" +
                   "dateDescription text,\r\n" +
                   "city text,\r\n" +
                   "thumbnail text,\r\n" +
                   "params text,\r\n" +
                   "emails text,\r\n" +
                   "links text,\r\n" +
                   "phones text,\r\n" +
                   "youtubeUrls text,\r\n" +
                   "contributors text,\r\n" +
                   "organizers text,\r\n" +
                   "images text,\r\n" +
                   "parentId text,\r\n" +
                   "parentName text,\r\n" +
                   "locationId integer,\r\n" +
                   "postcode text,\r\n" +
                   "homepageUrl text,\r\n" +
                   "facebookUrl text,\r\n" +
                   "googlePlusUrl text,\r\n" +
                   "twitterUrl text,\r\n" +
                   "pinterestUrl text,\r\n" +
                   "instagramUrl text,\r\n" +
                   "slug text,\r\n" +
                   "highlighted integer,\r\n" +
                   "validFrom integer,\r\n" +
                   "validTo integer,\r\n" +
                   "contestUrl text,\r\n" +
                   "facebookEventUrl text,\r\n" +
                   "ticketUrl text,\r\n" +
                   "label text,\r\n" +
                   "own integer)");

            db.execSQL("CREATE TABLE IF NOT EXISTS eventCity (name text, latitude double, longitude double)");

            db.execSQL("CREATE TABLE IF NOT EXISTS eventImage (eventId text,url text,path text,name text,description,PRIMARY KEY(eventId, url))");

            db.execSQL("CREATE TABLE IF NOT EXISTS rss_feed_items("
                + "title TEXT, link TEXT, desc TEXT, pub_date DATETIME, img_path TEXT, rss_feed_id INTEGER,"
                + "PRIMARY KEY(title, pub_date)"
                + ");");
           
           // Each ALTER adds a column that tables made by an older schema may lack. SQLite rejects
           // a duplicate column or a missing table; the exception is printed and ignored, so
           // repeated calls do not fail.
           try {
               db.execSQL("ALTER TABLE eventImage ADD path text");
           }
           catch (SQLException ex) {
               ex.printStackTrace();
           }
           
           try {
           	// event_instances is not created by this method; if it is absent, this ALTER fails and
           	// the error is ignored like the others.
           	db.execSQL("ALTER TABLE event_instances ADD occasions text");
           }
           catch (SQLException ex) {
           	ex.printStackTrace();
           }
       	
           try {
           	db.execSQL("ALTER TABLE eventParams ADD facebookEventUrl text");
               db.execSQL("ALTER TABLE eventParams ADD ticketUrl text");                  	
           }
           catch (SQLException ex) {
           	ex.printStackTrace();
           }


           try {
               db.execSQL("ALTER TABLE eventParams ADD label text");
           }
           catch (SQLException ex) {
               ex.printStackTrace();
           }
       }
    }

    public void createSightsTablesIfNeeded() {
        // Does nothing when db is null; as with the event tables, existing sight tables and rows
        // are kept.
        if (db != null) {
            db.execSQL("CREATE TABLE IF NOT EXISTS sights(\r\n" +
                    "id integer primary key not null,\r\n" +
                    "lid integer,\r\n" +
                    "name text,\r\n" +
                    "lang text,\r\n" +
                    "locationId integer,\r\n" +
                    "locationName text,\r\n" +
                    "shortDescription text,\r\n" +
                    "longDescription text,\r\n" +
                    "postCode text,\r\n" +
                    "city text,\r\n" +
                    "address text,\r\n" +
                    "locationDescription text,\r\n" +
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
                    "ticketUrl text,\r\n" +
                    "additionalUrls text,\r\n" +
                    "googleMapsPlaceId text,\r\n" +
                    "googleMapsUrl text,\r\n" +
                    "params text,\r\n" +
                    "groupName text,\r\n" +
                    "files text,\r\n" +
                    "updated text)");

            db.execSQL("CREATE TABLE IF NOT EXISTS sightCategory(\r\n" +
                    "id integer primary key not null,\r\n" +
                    "name text,\r\n" +
                    "lang text,\r\n" +
                    "file_id text,\r\n" +
                    "gps_id)");

            db.execSQL("CREATE TABLE IF NOT EXISTS sightToCategory(sightId number, categoryId number, PRIMARY KEY(sightId, categoryId))");

            db.execSQL("CREATE TABLE IF NOT EXISTS sightImage (id number,sightId text,url text,path text,name text,description)");

            db.execSQL("CREATE TABLE IF NOT EXISTS sightCity (name text, latitude double, longitude double)");
        }
    }
    
    /**
     * Deletes the rows but keeps the tables. events and event_instances are not created by this
     * class, so if either is missing the SQLException propagates. Each DELETE runs on its own, so
     * tables emptied before a failure stay empty.
     */
    public void clearEventTables() {
        if (db != null) {
        	db.execSQL("DELETE FROM eventCategory");
            db.execSQL("DELETE FROM eventToCategory");
            db.execSQL("DELETE FROM eventParams");
            db.execSQL("DELETE FROM eventCity");
            db.execSQL("DELETE FROM eventImage");
            db.execSQL("DELETE FROM events");
            db.execSQL("DELETE FROM event_instances");
        }
    }
    
    /**
     * Empties the five sight tables created by createSightsTablesIfNeeded. No transaction is
     * opened here, so a failing DELETE leaves the earlier ones already applied.
     */
    public void clearSightTables() {
        if (db != null) {
            db.execSQL("DELETE from sightCategory");
            db.execSQL("DELETE FROM sightToCategory");
            db.execSQL("DELETE FROM sightImage");
        	db.execSQL("DELETE from sights");
            db.execSQL("DELETE FROM sightCity");
        }
    }
}
