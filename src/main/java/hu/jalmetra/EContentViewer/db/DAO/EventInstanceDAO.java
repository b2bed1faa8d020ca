/*
 * Reads and writes rows of the event_instances table and turns them into EventInstance beans, with
 * lookups in events, content, eventParams and eventToCategory. Query methods open the shared
 * DatabaseHandler, run raw SQL and mostly map each cursor row through
 * Toolkit.convertToContentValues and initWithContentValues. getContentValues does the reverse for
 * writes, and the two share the text format of the occasions column. Many queries branch on
 * ApplicationContext.getFWVersion(), because the start column is read as milliseconds for version
 * "2" and as seconds in most other cases. Most methods catch exceptions, log them, and return an
 * empty list, null or false instead of throwing.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Util.ContentValuesHelper;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.EventInstance;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * Binds the generic DAOBase to EventInstance. mTableName, set in the constructor, is the table
 * that insertOrUpdate, insertAll and clear write to, while the raw queries name event_instances
 * directly.
 */
public class EventInstanceDAO extends DAOBase<EventInstance> {
    
    public static final String TAG = "EventInstanceDAO";
    /**
     * Empties event_instances in one statement, the same statement clear() builds from mTableName;
     * the events table is left as it is.
     */
    public static final String DELETE_ALL = "DELETE FROM event_instances";
    /**
     * Adds the occasions text column that getContentValues writes and initWithContentValues reads,
     * so writes through getContentValues need this column to exist.
     */
    public static final String ADD_TIMES_COLUMN = "ALTER TABLE event_instances ADD occasions text";
    
    /**
     * Cached instance handed out by getInstance; it stays null until the first call.
     */
    private static EventInstanceDAO instance = null;

    /**
     * Creates the shared instance on the first call and returns that same object afterwards,
     * whatever context later callers pass. Storing the application context keeps the cached DAO
     * from holding on to a short-lived Activity context.
     */
    public static EventInstanceDAO getInstance(Context context) {
        if (instance == null) {
            instance = new EventInstanceDAO(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Sets mTableName right after super(context), so the insert and clear methods work on
     * event_instances.
     */
    public EventInstanceDAO(Context context) {
        super(context);
        mTableName = "event_instances";
    }
    
    /**
     * Check if a content have a calendar entry
     * 
     * @param contentId Content Id to check
     * @param lang Language Id to check
     * @return True if the content has a calendar entry
     */
    public boolean checkIfCalendarEntryExistsByContentId(int contentId, String lang) {
        // Starts false, so a null or empty cursor and any caught exception all report that no
        // entry exists.
        boolean exist = false;
        ArrayList<String> queryArgs = new ArrayList<String>();
        queryArgs.add(Integer.toString(contentId));
        queryArgs.add(lang);
        // Looks in the events table, not event_instances. One matching event row for the content
        // id and language is enough, and SELECT 1 fetches no real columns.
        String query = "SELECT 1 FROM events WHERE content_id=? AND lang=?";
        Log.d(TAG, Toolkit.getSqlForLogging(query, queryArgs));
        
        Cursor cursor = null;
        try {
            DatabaseHandler dbInstance = DatabaseHandler.getInstance(getContext()).open();
            cursor = dbInstance.rawQuery(query,
                    queryArgs.toArray(new String[queryArgs.size()]));
            
            // The early return still runs the finally block, so a non-null empty cursor is closed
            // there.
            if (cursor == null || cursor.getCount() <= 0) {
                return exist;
            } else {
                cursor.close();
                exist = true;
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        return exist;
        
    }
    
    /**
     * Mark the instances of an event as deleted. Instances whose selected
     * value is 0 are removed from db, and so is the event once it has no instances left.
     * 
     * @param eventId The Id of the entry to delete
     * @return always true
     */
    public Boolean deleteByEventId(int eventId) {
        
        // The batch below holds three statements with one placeholder each, so the same id is
        // bound three times, in statement order.
        ArrayList<String> queryArgs = new ArrayList<String>();
        queryArgs.add(Integer.toString(eventId));
        queryArgs.add(Integer.toString(eventId));
        queryArgs.add(Integer.toString(eventId));
        
        try {
            // Order matters: every instance is flagged first, then only the unselected ones are
            // removed, and the event row goes only if no instance is left. Example: event 7 has a
            // selected instance A and an unselected B. It ends with A kept as deleted=1, B gone
            // and the event row kept. If both were unselected, both rows go and so does event 7.
            String query = "UPDATE event_instances SET deleted=1 WHERE event_id=?;" +
                    "DELETE FROM event_instances WHERE selected=0 AND event_id=?;" +
                    "DELETE FROM events WHERE event_id=? AND (SELECT COUNT(*) FROM event_instances " +
                    "WHERE event_instances.event_id = events.event_id) = 0;";
            
            DatabaseHandler dbInstance = DatabaseHandler.getInstance(getContext()).open();
            dbInstance.executeBatchRawQuery(query,
                    queryArgs.toArray(new String[queryArgs.size()]));

        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
            ex.printStackTrace();
        }
        
        // Errors are only logged, so the result does not tell a caller whether the batch ran.
        return true;
    }
    
    /**
     * Deletes the old events from the database
     * 
     * @return true if the deletion was successful
     */
    public boolean deleteOldEvents() {
        
        // Local midnight of the current day in epoch milliseconds. start is in seconds for the
        // content package's events outside framework version "2" and in milliseconds for the
        // downloaded events, so a start below 10^11 is read as seconds before it is compared.
        Date d = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        long startOfDay = cal.getTimeInMillis();
        // Example: a start of 1700000000 is below the threshold and becomes 1700000000000, while a
        // start of 1700000000000 is kept as is. Both units then compare against startOfDay in
        // milliseconds.
        String startMillis = "CAST(CASE WHEN start<100000000000 THEN start*1000 ELSE start END AS INTEGER)";
        
        // Delete the old selected events
        ArrayList<String> queryArgs = new ArrayList<String>();
        // Arguments follow placeholder order: the deleted value for the UPDATE, then startOfDay
        // for the UPDATE and again for the first DELETE. The last statement has no placeholders.
        queryArgs.add(Integer.toString(1));
        queryArgs.add(Long.toString(startOfDay));
        queryArgs.add(Long.toString(startOfDay));
        
        // Past selected instances are kept and flagged deleted, and past unselected ones are
        // removed. Then every event with no instances left is removed, including events that
        // already had none before this call.
        String query = "UPDATE event_instances SET deleted=? WHERE " + startMillis + "<? AND selected=1;" +
                "DELETE FROM event_instances WHERE " + startMillis + "<? AND selected=0;" +
                "DELETE FROM events WHERE (SELECT COUNT(*) FROM event_instances " +
                " WHERE event_instances.event_id = events.event_id)=0;";
        Log.d(TAG, Toolkit.getSqlForLogging(query, queryArgs));
        
        try {
            DatabaseHandler dbInstance = DatabaseHandler.getInstance(getContext()).open();
            
            dbInstance.executeBatchRawQuery(query, queryArgs.toArray(new String[queryArgs.size()]));
            
            // Returns true once the batch call returns; any exception is logged at debug level and
            // gives false.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, e.getMessage());
            return false;
        }
    }
    
    /**
     * Lists the instances of one content item for a project and language from today onward, sorted
     * by start, comparing values shifted with the 'localtime' modifier. Version "2" divides start
     * by 1000 because it holds milliseconds there; the other branch passes start to 'unixepoch' as
     * seconds. Rows are not filtered on deleted here.
     */
    public ArrayList<EventInstance> getContentEvents(int projectId, String lang, int contentId) {
        Log.d(TAG, "getContentEvents");
        ArrayList<EventInstance> res = new ArrayList<EventInstance>();
        
        ArrayList<String> parameters = new ArrayList<String>();
        parameters.add(Integer.toString(projectId));
        parameters.add(lang);
        parameters.add(Integer.toString(contentId));
        
        String sql = "";
        
        if (ApplicationContext.getFWVersion().equalsIgnoreCase("2")) {
            sql = "SELECT er.* FROM " + "event_instances er INNER JOIN events e ON er.event_id=e.event_id"
                    + " WHERE e.project_id=? AND e.lang=? AND e.content_id=? AND " +
                    "datetime(er.start/1000, 'unixepoch', 'localtime') >= datetime('now', 'start of day', 'localtime') ORDER BY er.start";
        } else {
            sql = "SELECT er.* FROM " + "event_instances er INNER JOIN events e ON er.event_id=e.event_id"
                    + " WHERE e.project_id=? AND e.lang=? AND e.content_id=? AND " +
                    "datetime(er.start, 'unixepoch', 'localtime') >= datetime('now', 'start of day', 'localtime') ORDER BY er.start";   
        }
            
        Log.d(TAG, Toolkit.getSqlForLogging(sql, parameters));
        
        Cursor mCursor = null;
        
        try {
            DatabaseHandler dbInstance = DatabaseHandler.getInstance(getContext()).open();
            mCursor = dbInstance.rawQuery(sql, parameters.toArray(new String[parameters.size()]));
            
            // A null or empty cursor leaves the list empty. Each row goes through
            // initWithContentValues, so its occasions string is parsed into pairs as well.
            if (mCursor != null && mCursor.getCount() != 0) {
                for (mCursor.moveToFirst(); !mCursor.isAfterLast(); mCursor.moveToNext()) {
                    res.add(initWithContentValues(Toolkit.convertToContentValues(mCursor)));
                }
            }
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
            e.printStackTrace();
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        
        return res;
    }
    
    /**
     * Flattens the bean into column values for insert or update, the reverse of
     * initWithContentValues; event_instance_id is included and insertOrUpdate decides what to do
     * with it.
     */
    @Override
    public ContentValues getContentValues(EventInstance item) {
        EventInstance it = item;
        ContentValues values = new ContentValues();
        
        values.put("event_instance_id", it.getEventInstanceId());
        values.put("event_id", it.getEventId());
        values.put("calendar_id", it.getCalendarId());
        values.put("event_lang", it.getEventLang());
        values.put("start", it.getStart());
        values.put("end", it.getEnd());
        values.put("all_day", it.getAllDay());
        values.put("selected", it.getSelected());
        values.put("deleted", it.getDeleted());
        values.put("sync", it.getSync());
        
        // Occasions are stored as one string: each pair is written as "from to" and pairs are
        // joined with "|". Example: pairs {100, 200} and {300, 400} give "100 200|300 400", and an
        // empty list gives an empty string.
        StringBuilder sOccasions = new StringBuilder();
        ArrayList<long[]> occasions = item.getOccasions();
        for (int i = 0; i < occasions.size(); i++) {
            long[] times = occasions.get(i);
            // Only the first two elements of each array are written, so each array must hold at
            // least two.
            sOccasions.append(times[0] + " " + times[1]);
            sOccasions.append("|");
        }
        // Drops the trailing "|" left by the loop; the length check keeps an empty string from
        // being cut.
        if (sOccasions.length() > 0) {
            sOccasions.deleteCharAt(sOccasions.length() - 1);
        }
        
        
        values.put("occasions", sOccasions.toString());
        
        return values;
    }
    
    
    
    /**
     * Lists the not deleted instances for a project and language whose start lies in the 24-hour
     * window that begins at day, sorted by start. The window is computed in UTC because no
     * 'localtime' modifier is used. BETWEEN includes both ends, so the window runs to day plus
     * 86399 seconds.
     */
    public ArrayList<EventInstance> getDayEvents(int projectId, String lang, long day) {
        Log.d(TAG, "getDayEvents");
        ArrayList<EventInstance> res = new ArrayList<EventInstance>();
        
        ArrayList<String> parameters = new ArrayList<String>();
        parameters.add(Integer.toString(projectId));
        parameters.add(lang);
        
        // Version "2" binds day in milliseconds and its statement divides by 1000; other versions
        // bind day / 1000 directly. Example: day 86400000 becomes 86400 either way, giving a
        // window from 86400 to 172799 seconds. This branch must stay in step with the statement
        // branch below.
        if (ApplicationContext.getFWVersion().equalsIgnoreCase("2")) {
            parameters.add(Long.toString(day));
            parameters.add(Long.toString(day));
        } else {
            parameters.add(Long.toString(day / 1000));
            parameters.add(Long.toString(day / 1000));
        }
        
        String sql = "";
       
        if (ApplicationContext.getFWVersion().equalsIgnoreCase("2")) {
            sql = "SELECT ei.* FROM "
                    + "event_instances AS ei INNER JOIN events AS e ON ei.event_id=e.event_id"
                    + " WHERE e.project_id=? AND e.lang=? AND datetime(ei.start/1000, 'unixepoch') "
                    + "BETWEEN datetime(?/1000, 'unixepoch') AND " +
                    "datetime(?/1000 + 24 * 3600 - 1, 'unixepoch') AND ei.deleted=0 ORDER BY ei.start";
        } else {
            sql = "SELECT ei.* FROM " + "event_instances AS ei INNER JOIN events AS e ON ei.event_id=e.event_id"
                    + " WHERE e.project_id=? AND e.lang=? AND datetime(ei.start, 'unixepoch') BETWEEN datetime(?, 'unixepoch') AND datetime(? + 24 * 3600 - 1, 'unixepoch') AND ei.deleted=0 ORDER BY ei.start";
        }
            
        Log.d(TAG, Toolkit.getSqlForLogging(sql, parameters));
        
        Cursor mCursor = null;
        
        try {
            DatabaseHandler dbInstance = DatabaseHandler.getInstance(getContext()).open();
            mCursor = dbInstance.rawQuery(sql, parameters.toArray(new String[parameters.size()]));
            
            if (mCursor != null && mCursor.getCount() != 0) {
                for (mCursor.moveToFirst(); !mCursor.isAfterLast(); mCursor.moveToNext()) {
                    res.add(initWithContentValues(Toolkit.convertToContentValues(mCursor)));
                }
            }
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
            e.printStackTrace();
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        
        return res;
    }
    
    /**
     * Returns the not deleted instance whose event_instance_id equals the argument, or null when
     * none matches or the query fails. Only the first row is read.
     */
    public EventInstance getEventInstanceById(int recurrenceId) {
        Log.d(TAG, "getEventById: " + recurrenceId);
        EventInstance res = null;
        
        ArrayList<String> parameters = new ArrayList<String>();
        parameters.add(Integer.toString(recurrenceId));
        
        String sql = "SELECT * FROM event_instances WHERE event_instance_id=? AND deleted=0 " +
                "ORDER BY start";
        Log.d(TAG, Toolkit.getSqlForLogging(sql, parameters));
        
        Cursor mCursor = null;
        
        try {
            DatabaseHandler dbInstance = DatabaseHandler.getInstance(getContext()).open();
            mCursor = dbInstance.rawQuery(sql, parameters.toArray(new String[parameters.size()]));
            
            if (mCursor != null && mCursor.getCount() != 0) {
                for (mCursor.moveToFirst(); !mCursor.isAfterLast(); mCursor.moveToNext()) {
                    res = initWithContentValues(Toolkit.convertToContentValues(mCursor));
                    break; 
                }
            }
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
            e.printStackTrace();
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        
        return res;
    }
    
    
    /**
     * Lists the not deleted instances for a project and language that start in the calendar month
     * containing day, and not before today's start as SQLite computes it, sorted by start. day is
     * formatted in the default time zone as "yyyy-MM-dd HH:mm:ss", and SQLite derives the month
     * bounds from that string. The 'utc' modifier reads each bound as local time and converts it
     * to UTC. Because of the today bound, a month that has fully passed returns an empty list.
     */
    public ArrayList<EventInstance> getEvents(int projectId, String lang, long day) {
        Log.d(TAG, "getEvents");
        ArrayList<EventInstance> res = new ArrayList<EventInstance>();
        
        String formattedDate = MessageFormat.format("{0,date,yyyy-MM-dd HH:mm:ss}", new Date(day));
        
        ArrayList<String> parameters = new ArrayList<String>();
        parameters.add(Integer.toString(projectId));
        parameters.add(lang);
        // Both month-bound placeholders receive the same formatted string.
        parameters.add(formattedDate);
        parameters.add(formattedDate);
        
        String sql = "";
        
        // Version "2" divides start by 1000 for milliseconds, while the other branch reads start
        // as seconds; the rest of the two statements is the same.
        if (ApplicationContext.getFWVersion().equalsIgnoreCase("2")) {
        sql = "SELECT ei.* FROM " +
                    "event_instances AS ei INNER JOIN events AS e ON ei.event_id=e.event_id" +
                    " WHERE e.project_id=? AND e.lang=? AND datetime(ei.start/1000, 'unixepoch') >= datetime('now', 'start of day', 'utc')" +
                    " AND datetime(ei.start/1000, 'unixepoch') " +
                    "BETWEEN datetime(?, 'start of month', " +
                    "'start of day', 'utc') AND datetime(?, 'start of month', " +
                    "'+1 month', '-1 second', 'utc') " +
                    "AND ei.deleted=0 ORDER BY ei.start";
        
        } else {
           sql = "SELECT ei.* FROM " + "event_instances AS ei INNER JOIN events AS e ON ei.event_id=e.event_id"
                   + " WHERE e.project_id=? AND e.lang=? AND datetime(ei.start, 'unixepoch') >= datetime('now', 'start of day', 'utc')" +
                   " AND datetime(ei.start, 'unixepoch') " +
                   "BETWEEN datetime(?, 'start of month', " +
                   "'start of day', 'utc') AND datetime(?, 'start of month', " +
                   "'+1 month', '-1 second', 'utc') " +
                   "AND ei.deleted=0 ORDER BY ei.start";
         
        }
        
        Log.d(TAG, Toolkit.getSqlForLogging(sql, parameters));
        
        Cursor mCursor = null;
        
        try {
            DatabaseHandler dbInstance = DatabaseHandler.getInstance(getContext()).open();
            mCursor = dbInstance.rawQuery(sql, parameters.toArray(new String[parameters.size()]));
            
            if (mCursor != null && mCursor.getCount() != 0) {
                for (mCursor.moveToFirst(); !mCursor.isAfterLast(); mCursor.moveToNext()) {
                    res.add(initWithContentValues(Toolkit.convertToContentValues(mCursor)));
                }
            }
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
            e.printStackTrace();
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return res;
    }
    
    /**
     * Lists the not deleted instances from today onward, sorted by start. Versions "1" and "2"
     * filter only by language, read start as milliseconds and compare in local time. Other
     * versions also filter by project and compare in UTC with start in seconds.
     */
    public ArrayList<EventInstance> getAllEvents(int projectId, String lang) {
        Log.d(TAG, "getAllEvents");
        ArrayList<EventInstance> res = new ArrayList<EventInstance>();
        
        ArrayList<String> parameters = new ArrayList<String>();
        parameters.add(Integer.toString(projectId));
        parameters.add(lang);
        
        String sql = "";
        
        if (ApplicationContext.getFWVersion().equalsIgnoreCase("1") || 
                ApplicationContext.getFWVersion().equalsIgnoreCase("2")) {
            // The statement in this branch has one placeholder, so the list is rebuilt to hold
            // only lang; keeping projectId would leave an extra bind argument.
            parameters = new ArrayList<String>();
            parameters.add(lang);
            sql = "SELECT ei.* FROM " + "event_instances AS ei INNER JOIN events AS e ON ei.event_id=e.event_id"
                    + " WHERE e.lang=? AND datetime(ei.start/1000, 'unixepoch', 'localtime') >= datetime('now', 'start of day', 'localtime') AND ei.deleted=0 ORDER BY ei.start";
        } else {
            sql = "SELECT ei.* FROM " + "event_instances AS ei INNER JOIN events AS e ON ei.event_id=e.event_id"
                    + " WHERE e.project_id=? AND e.lang=? AND datetime(ei.start, 'unixepoch') >= datetime('now', 'start of day', 'utc') AND ei.deleted=0 ORDER BY ei.start";
        }
        Log.d(TAG, Toolkit.getSqlForLogging(sql, parameters));
        
        Cursor mCursor = null;
        
        try {
            DatabaseHandler dbInstance = DatabaseHandler.getInstance(getContext()).open();
            mCursor = dbInstance.rawQuery(sql, parameters.toArray(new String[parameters.size()]));
            
            if (mCursor != null && mCursor.getCount() != 0) {
                for (mCursor.moveToFirst(); !mCursor.isAfterLast(); mCursor.moveToNext()) {
                    res.add(initWithContentValues(Toolkit.convertToContentValues(mCursor)));
                }
            }
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
            e.printStackTrace();
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return res;
    }

    /**
     * Builds one flag per day of the month that contains day, set to true for days with a not
     * deleted instance in the project and language. Example: for a day in a 30-day month the list
     * holds 30 entries, and an instance on the 5th sets index 4.
     */
    public ArrayList<Boolean> HasEvents(int projectId, String lang, long day) {
        Log.d(TAG, "HasEvents " + projectId + " " + lang + " " + day);
        ArrayList<Boolean> res = new ArrayList<Boolean>();
        
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(day);
        
        // The size comes from the default Calendar's time zone and is fixed before the query, so
        // the later reuse of cal does not change it.
        for (int i = 0; i < cal.getActualMaximum(Calendar.DAY_OF_MONTH); i++) {
            res.add(false);
        }
        String formattedDate = MessageFormat.format("{0,date,yyyy-MM-dd HH:mm:ss}", new Date(day));
        
        ArrayList<String> parameters = new ArrayList<String>();
        parameters.add(Integer.toString(projectId));
        parameters.add(lang);
        // Versions "1" and "2" bind a formatted local date string for the month-bounds query.
        // Other versions bind epoch seconds for the 'unixepoch' query.
        if (ApplicationContext.getFWVersion().equalsIgnoreCase("1")
                || ApplicationContext.getFWVersion().equalsIgnoreCase("2")) {
            parameters.add(formattedDate);
            parameters.add(formattedDate);
        } else {
            parameters.add(Long.toString(day / 1000));
            parameters.add(Long.toString(day / 1000));
        }
        
        String sql = "SELECT ei.* FROM " +
                    "event_instances AS ei INNER JOIN events AS e ON ei.event_id=e.event_id" +
                    " WHERE e.project_id=? AND e.lang=? AND " +
                    "datetime(ei.start, 'unixepoch') " +
                    "BETWEEN datetime(?,  'unixepoch','start of month','+1 month','-1 hour') AND " +
                    "datetime(?, 'unixepoch','start of month','+2 month','-1 hour') " +
                    "AND ei.deleted=0 ORDER BY ei.start";
        
        // Versions "1" and "2" replace the statement with the month-bounds form used by getEvents.
        // That form reads start as milliseconds and the bound date string as local time.
        if (ApplicationContext.getFWVersion().equalsIgnoreCase("1") 
                || ApplicationContext.getFWVersion().equalsIgnoreCase("2")) {
            sql = "SELECT er.* FROM " +
                    "event_instances er INNER JOIN events e ON er.event_id=e.event_id" +
                    " WHERE e.project_id=? AND e.lang=? AND " +
                    "datetime(er.start/1000, 'unixepoch') " +
                    "BETWEEN datetime(?, 'start of month', " +
                    "'start of day', 'utc') AND datetime(?, 'start of month', " +
                    "'+1 month', '-1 second', 'utc') " +
                    "AND er.deleted=0 ORDER BY er.start";
        }
        
        Log.d(TAG, Toolkit.getSqlForLogging(sql, parameters));
        
        Cursor mCursor = null;
        
        try {
            DatabaseHandler dbInstance = DatabaseHandler.getInstance(getContext()).open();
            mCursor = dbInstance.rawQuery(sql, parameters.toArray(new String[parameters.size()]));
            
            if (mCursor != null && mCursor.getCount() != 0) {
                for (mCursor.moveToFirst(); !mCursor.isAfterLast(); mCursor.moveToNext()) {
                    EventInstance ei = initWithContentValues(
                            Toolkit.convertToContentValues(mCursor));

                    if (ApplicationContext.getFWVersion().equalsIgnoreCase("2")) {
                        cal.setTime(new Date(ei.getStart()));
                    } else {
                        cal.setTime(new Date(ei.getStart() * 1000));
                    }
                    
                    // The index is the day of month minus one, read in the default time zone.
                    // Several instances on one day just set the same flag again, so the list never
                    // grows.
                    res.set((cal.get(Calendar.DAY_OF_MONTH) - 1), true);
                }
                
            }
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
            e.printStackTrace();
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        
        return res;
    }
    
    
    /**
     * Determine if we have events. (based on if we have any content of type 23)
     * 
     * @param lang Locale
     * @param day getTimeInMillis
     * @return Boolean List of the days in the current month
     */
    public ArrayList<Boolean> hasDynamicEvents(String lang, long day) {
        
        // Same per-day flag list as HasEvents, but taken across all projects. Rows are matched on
        // the language of the joined content row and limited to its type, and start is treated as
        // seconds.
        ArrayList<Boolean> res = new ArrayList<Boolean>();
        
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(day);
        
        // One entry per day of day's month, all false until a row marks its day.
        for (int i = 0; i < cal.getActualMaximum(Calendar.DAY_OF_MONTH); i++) {
            res.add(false);
        }
        
        String formattedDate = MessageFormat.format("{0,date,yyyy-MM-dd HH:mm:ss}", new Date(day));
        
        ArrayList<String> parameters = new ArrayList<String>();
        
        // Arguments in placeholder order: lang for c.lang, then day in seconds for each of the two
        // month bounds.
        parameters.add(lang);
        parameters.add(Long.toString(day / 1000));
        parameters.add(Long.toString(day / 1000));
        
        String sql = "SELECT ei.* FROM " + "event_instances AS ei, events AS e, content AS c"
                + " WHERE ei.event_id=e.event_id AND e.content_id=c.id AND c.lang=? AND "
                + "datetime(ei.start, 'unixepoch') " + "BETWEEN datetime(?,  'unixepoch','start of month','+1 month','-1 hour') AND "
                + "datetime(?, 'unixepoch','start of month','+2 month','-1 hour') "
                + "AND ei.deleted=0 AND c.type=23";

        Log.d(TAG, Toolkit.getSqlForLogging(sql, parameters));

        Cursor mCursor = null;

        try {
            DatabaseHandler dbInstance = DatabaseHandler.getInstance(getContext()).open();
            mCursor = dbInstance.rawQuery(sql, parameters.toArray(new String[parameters.size()]));

            if (mCursor != null && mCursor.getCount() != 0) {
                for (mCursor.moveToFirst(); !mCursor.isAfterLast(); mCursor.moveToNext()) {
                    EventInstance ei = initWithContentValues(Toolkit.convertToContentValues(mCursor));

                    // start is multiplied by 1000 because this query reads it as seconds. The day
                    // of month minus one picks the flag, as in HasEvents.
                    cal.setTime(new Date(ei.getStart()*1000));

                    res.set((cal.get(Calendar.DAY_OF_MONTH) - 1), true);
                }

            }
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
            e.printStackTrace();
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }

        return res;
    }
    
    
    /**
     * Get the selected events.
     * 
     * @param projectId Project Id
     * @param lang Application language
     * @return Selected event instances
     */
    public ArrayList<EventInstance> getMyEvents(int projectId, String lang) {
        Log.d(TAG, "getMyEvents");
        ArrayList<EventInstance> res = new ArrayList<EventInstance>();
        
        ArrayList<String> parameters = new ArrayList<String>();
        parameters.add(Integer.toString(projectId));
        parameters.add(lang);
        
        String sql = "";
       
        // Version "2" divides start by 1000. Both branches keep selected instances of the project
        // and language from today onward, using the 'utc' modifier, and do not filter on deleted.
        if (ApplicationContext.getFWVersion().equalsIgnoreCase("2")) {
            sql = "SELECT er.* FROM " +
                 "event_instances er INNER JOIN events e ON er.event_id=e.event_id" +
                 " WHERE e.project_id=? AND e.lang=? AND er.selected=1 AND " +
                 "datetime(er.start/1000, 'unixepoch') >= datetime('now', 'start of day', 'utc') ORDER BY er.start";
        } else {
            sql = "SELECT er.* FROM " +
                      "event_instances er INNER JOIN events e ON er.event_id=e.event_id" +
                      " WHERE e.project_id=? AND e.lang=? AND er.selected=1 " +
                      "AND datetime(er.start, 'unixepoch') >= datetime('now', 'start of day', 'utc') ORDER BY er.start";
        }
        // Logs the statement text without its arguments.
        Log.d(TAG, sql);
        
        Cursor mCursor = null;
        
        try {
            DatabaseHandler dbInstance = DatabaseHandler.getInstance(getContext()).open();
            mCursor = dbInstance.rawQuery(sql, parameters.toArray(new String[parameters.size()]));
            
            if (mCursor != null && mCursor.getCount() != 0) {
                for (mCursor.moveToFirst(); !mCursor.isAfterLast(); mCursor.moveToNext()) {
                    res.add(initWithContentValues(Toolkit.convertToContentValues(mCursor)));
                }
            }
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
            e.printStackTrace();
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        
        return res;
    }

    /**
     * Lists the selected instances of a project in every language from today onward, sorted by
     * start. As in getMyEvents, there is no filter on deleted.
     */
    public ArrayList<EventInstance> getAllMyEvents(int projectId) {
        Log.d(TAG, "getAllMyEvents");
        ArrayList<EventInstance> res = new ArrayList<EventInstance>();
        
        ArrayList<String> parameters = new ArrayList<String>();
        parameters.add(Integer.toString(projectId));

        String sql = "";
        if (ApplicationContext.getFWVersion().equalsIgnoreCase("2")) {
            sql = "SELECT er.* FROM " +
                    "event_instances er INNER JOIN events e ON er.event_id=e.event_id" +
                    " WHERE e.project_id=? AND er.selected=1 AND " +
                    "datetime(er.start/1000, 'unixepoch') >= datetime('now', 'start of day', 'utc') ORDER BY er.start";
        } else {
            sql = "SELECT er.* FROM " +
                    "event_instances er INNER JOIN events e ON er.event_id=e.event_id" +
                    " WHERE e.project_id=? AND er.selected=1 AND " +
                    "datetime(er.start, 'unixepoch') >= datetime('now', 'start of day', 'utc') ORDER BY er.start";                 
        }
        Log.d(TAG, sql);

        Cursor mCursor = null;

        try {
            DatabaseHandler dbInstance = DatabaseHandler.getInstance(getContext()).open();
            mCursor = dbInstance.rawQuery(sql, 
                    parameters.toArray(new String[parameters.size()]));

            if (mCursor != null && mCursor.getCount() != 0) {
                for (mCursor.moveToFirst(); !mCursor.isAfterLast(); mCursor.moveToNext()) {
                    res.add(initWithContentValues(Toolkit.convertToContentValues(mCursor)));
                }
            }
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
            e.printStackTrace();
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
       // res is created at the top and never reassigned, so the count is always logged.
       if(res != null){
    	   Log.d(TAG, "size: " + res.size());
       }
        return res;
    }
    
    
    /**
     * Get the events of the given page categories.
     * 
     * @param lang Event language
     * @param categories Category ids
     * @return Event instances of the categories
     */
    public ArrayList<EventInstance> getEventsByCategories(String lang, ArrayList<Integer> categories
            ) {
        // Lists not deleted instances whose event_lang matches and whose event's page_category is
        // in the given list, with no date filter and no ordering.
        Log.d(TAG, "getEventsByCategories");
        ArrayList<EventInstance> res = new ArrayList<EventInstance>();
        
        ArrayList<String> parameters = new ArrayList<String>();
        parameters.add(lang);
        
        // Placeholders are bound in order: lang first, then one per category id.
        for (int i = 0; i < categories.size(); i++) {
            parameters.add(Integer.toString(categories.get(i))); 
        }
        // Builds the IN list: three categories give "?,?,?," and dropping the last character
        // leaves "?,?,?".
        String strCid = Toolkit.repeatString("?,", categories.size());
        strCid = strCid.substring(0, strCid.length() - 1);
        String sql = String.format("SELECT EE.* FROM event_instances AS EE, events " +
                  "WHERE EE.event_lang=? AND events.event_id=EE.event_id AND EE.deleted=0 AND events.page_category in (%s)", strCid);
        Log.d(TAG, sql);	

        Cursor mCursor = null;

        try {
            DatabaseHandler dbInstance = DatabaseHandler.getInstance(getContext()).open();
            mCursor = dbInstance.rawQuery(sql, parameters.toArray(new String[parameters.size()]));

            if (mCursor != null && mCursor.getCount() != 0) {
                for (mCursor.moveToFirst(); !mCursor.isAfterLast(); mCursor.moveToNext()) {
                    res.add(initWithContentValues(Toolkit.convertToContentValues(mCursor)));
                }
            }
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
            e.printStackTrace();
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
       if(res != null){
    	   Log.d(TAG, "size: " + res.size());
       }
        return res;
    }

    /**
     * Like getEventsByCategories, but categories are matched through the eventToCategory link
     * table. Only instances whose end is at or after now are kept, and results are sorted by
     * start. An event linked to several of the given categories yields one row per matching link,
     * so its instances can repeat.
     */
    public ArrayList<EventInstance> getEventsByCategoriesFromNow(String lang, ArrayList<Integer> categories) {
        Log.d(TAG, "getEventsByCategories");
        ArrayList<EventInstance> res = new ArrayList<EventInstance>();
        
        ArrayList<String> parameters = new ArrayList<String>();
        parameters.add(lang);
        
        for (int i = 0; i < categories.size(); i++) {
            parameters.add(Integer.toString(categories.get(i))); 
        }
        // now is written into the SQL text rather than bound, and it is compared with end as
        // milliseconds.
        long now = System.currentTimeMillis();
        String strCid = Toolkit.repeatString("?,", categories.size());
        strCid = strCid.substring(0, strCid.length() - 1);
        String sql = String.format("SELECT EE.* FROM event_instances AS EE, events, eventToCategory AS E2C " +
                  "WHERE EE.event_lang=? AND events.event_id=EE.event_id AND events.event_id=E2C.eventId AND EE.deleted=0 AND E2C.categoryId in (%s) AND EE.end >= " + now + " " +
                  "ORDER BY EE.start ASC", strCid);
        Log.d(TAG, sql);  

        Cursor mCursor = null;

        try {
            DatabaseHandler dbInstance = DatabaseHandler.getInstance(getContext()).open();
            mCursor = dbInstance.rawQuery(sql, parameters.toArray(new String[parameters.size()]));

            if (mCursor != null && mCursor.getCount() != 0) {
                for (mCursor.moveToFirst(); !mCursor.isAfterLast(); mCursor.moveToNext()) {
                    res.add(initWithContentValues(Toolkit.convertToContentValues(mCursor)));
                }
            }
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
            e.printStackTrace();
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
       if(res != null){
           Log.d(TAG, "size: " + res.size());
       }
        return res;
    }
    
    
    /**
     * Builds a bean from one row's values, parsing the occasions string written by
     * getContentValues back into from/to pairs.
     */
    @Override
    public EventInstance initWithContentValues(ContentValues values) {
        
        String sOccasions = ContentValuesHelper.getAsString(values, "occasions", "");
        
        ArrayList<long[]> occasions = new ArrayList<long[]>();
        if (!Toolkit.isNullOrEmpty(sOccasions)) {
            // StringTokenizer skips empty tokens, so "100 200||300 400" still yields two pairs.
            StringTokenizer token = new StringTokenizer(sOccasions, "|");
            while (token.hasMoreTokens()) {
                String sOccasion = token.nextToken();
                // Each token must hold a space; it is split at the first space into the from part
                // and the to part.
                String sFrom = sOccasion.substring(0, sOccasion.indexOf(" "));
                String sTo = sOccasion.substring(sOccasion.indexOf(" ") + 1);
                long from, to;
                
                try {
                    from = Long.parseLong(sFrom);
                    to = Long.parseLong(sTo);
                } catch (NumberFormatException e) {
                    // If either half is not a number, the whole pair becomes {0, 0} and is still
                    // added. Example: "abc 5" gives {0, 0}.
                    from = to = 0;
                }
                
                occasions.add(new long[] {from, to});
            }
        }
        
        // The argument order must match the EventInstance constructor. Each column lookup passes
        // 0, 0L or an empty string as its default.
        EventInstance item = new EventInstance(
                ContentValuesHelper.getAsInteger(values, "event_instance_id", 0),
                ContentValuesHelper.getAsString(values, "event_id", ""),
                ContentValuesHelper.getAsString(values, "calendar_id", ""),
                ContentValuesHelper.getAsString(values, "event_lang", ""),
                ContentValuesHelper.getAsLong(values, "start", 0L),
                ContentValuesHelper.getAsLong(values, "end", 0L),
                ContentValuesHelper.getAsInteger(values, "all_day", 0),
                ContentValuesHelper.getAsInteger(values, "selected", 0),
                ContentValuesHelper.getAsInteger(values, "deleted", 0),
                ContentValuesHelper.getAsInteger(values, "sync", 0),
                occasions
                );

        return item;
    }
    /**
     * Inserts when the bean's id is 0 and otherwise hands the values to execInsertUpdateSql. It
     * returns false only when an exception is caught.
     */
    @Override
    public Boolean insertOrUpdate(EventInstance item) {
        try {
            ContentValues values = getContentValues(item);
            DatabaseHandler dbInstance = DatabaseHandler.getInstance(getContext()).open();
            int eventInstanceId = ContentValuesHelper.getAsInteger(values, "event_instance_id", 0);
            
            if (eventInstanceId == 0) {
                // Id 0 marks a new row, so the column is dropped instead of writing 0 as its key.
                values.remove("event_instance_id");
                dbInstance.getDb().insert(mTableName, null, values);
            } else {
                dbInstance.execInsertUpdateSql(mTableName, values); 
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return false;
        }
        return true;
    }
    
    /**
     * Inserts each bean through getContentValues, keeping event_instance_id as given, including 0,
     * unlike insertOrUpdate. It takes the handler without calling open(). An exception ends the
     * loop, and rows inserted before it are not undone here.
     */
    public void insertAll(ArrayList<EventInstance> eventInstances) {
        try {
            DatabaseHandler db = DatabaseHandler.getInstance(getContext());
            
            for (EventInstance eventInstance: eventInstances) {
                db.getDb().insert(mTableName, null, getContentValues(eventInstance));
            }
            
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Set the selected field of an event record in db to 1.
     * 
     * @param eventInstanceId Id of the record
     * @return true if the update was succesful
     */
    public Boolean setSelected(int eventInstanceId) {
        
        // Binds the id for the single UPDATE; the method returns false only when an exception is
        // caught.
        ArrayList<String> args = new ArrayList<String>();
        args.add(Integer.toString(eventInstanceId));
        String query = "UPDATE event_instances SET selected=1 WHERE event_instance_id=?";
        
        Log.d(TAG, query);
        
        DatabaseHandler dbInstance = null;
        
        try {
            dbInstance = DatabaseHandler.getInstance(getContext()).open();
            dbInstance.executeBatchRawQuery(query, args.toArray(new String[args.size()]));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Closes the shared handler when done, as selectAll and selectByContentId do, while
            // the other methods here leave it open.
            if (dbInstance != null) {
                dbInstance.close();
            }
        }

        return true;
    }
    
    /**
     * Get the instances of an event from db
     * 
     * @param eventId Id of the event
     * @param eventLang Event language
     * @return List of EventInstance objects
     */
    public ArrayList<EventInstance> selectByEventID(int eventId, String eventLang) {
        // Returns every instance of the event in that language, deleted ones included, with no
        // ordering. The list is empty on no match or on error.
        Log.d(TAG, "selectByEventID 2p");
        
        ArrayList<String> parameters = new ArrayList<String>();
        parameters.add(Integer.toString(eventId));
        parameters.add(eventLang);
        
        String sql = "SELECT * FROM event_instances WHERE event_id=? AND event_lang=?";

        Log.d(TAG, sql);
        
        ArrayList<EventInstance> res = new ArrayList<EventInstance>();
        
        Cursor mCursor = null;
        
        try {
            DatabaseHandler dbInstance = DatabaseHandler.getInstance(getContext()).open();
            mCursor = dbInstance.rawQuery(sql, parameters.toArray(new String[parameters.size()]));
            
            if (mCursor != null && mCursor.getCount() != 0) {
                for (mCursor.moveToFirst(); !mCursor.isAfterLast(); mCursor.moveToNext()) {
                    EventInstance tmp = initWithContentValues(
                            Toolkit.convertToContentValues(mCursor));
                    res.add(tmp);
                }
            }
            
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG, ex.getMessage());
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        
        return res;
    }
    
    public ArrayList<Integer> selectIdsByEventID(int eventId, String eventLang) {
        // Same filter as the two-argument selectByEventID, but it reads only event_instance_id
        // into the list.
        Log.d(TAG, "selectIdsByEventID 2p");
        
        ArrayList<String> parameters = new ArrayList<String>();
        parameters.add(Integer.toString(eventId));
        parameters.add(eventLang);
        String sql = "SELECT event_instance_id FROM event_instances WHERE event_id=? AND event_lang=?";

        Log.d(TAG, sql);
        
        ArrayList<Integer> res = new ArrayList<Integer>();
        
        Cursor mCursor = null;
        
        try {
            DatabaseHandler dbInstance = DatabaseHandler.getInstance(getContext()).open();
            mCursor = dbInstance.rawQuery(sql, parameters.toArray(new String[parameters.size()]));
            
            if (mCursor != null && mCursor.getCount() != 0) {
                for (mCursor.moveToFirst(); !mCursor.isAfterLast(); mCursor.moveToNext()) {
                    res.add(mCursor.getInt(
                        mCursor.getColumnIndex("event_instance_id")));
                }
            }
            
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG, ex.getMessage());
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }

        return res;
    }
    
    public ArrayList<EventInstance> selectAll(String eventLang) {
        // Returns all instances of one language regardless of deleted, then closes both the cursor
        // and the shared handler.
        Log.d(TAG, "selectAll");
        
        ArrayList<String> parameters = new ArrayList<String>();
        parameters.add(eventLang);
        String sql = "SELECT * FROM event_instances WHERE event_lang=?";

        Log.d(TAG, sql);
        
        ArrayList<EventInstance> res = new ArrayList<EventInstance>();
        
        Cursor mCursor = null;
        DatabaseHandler dbInstance = null;
        
        try {
            dbInstance = DatabaseHandler.getInstance(getContext()).open();
            mCursor = dbInstance.rawQuery(sql, parameters.toArray(new String[parameters.size()]));
            
            if (mCursor != null && mCursor.getCount() != 0) {
                for (mCursor.moveToFirst(); !mCursor.isAfterLast(); mCursor.moveToNext()) {
                    EventInstance tmp = initWithContentValues(
                            Toolkit.convertToContentValues(mCursor));
                    res.add(tmp);
                }
            }
            
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG, ex.getMessage());
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
            
            if (dbInstance != null) {
                dbInstance.close();
            }
        }
        
        return res;
    }
    
    /**
     * Get a single event (instance) from db
     * 
     * @param eventId Id of the event
     * @param eventLang Event language
     * @param startDate Start of the instance
     * @return EventInstance object
     */
    public EventInstance selectByEventID(int eventId, String eventLang, long startDate) {
        // Joins events on both event_id and language and matches start exactly, so startDate must
        // be in the same unit as the stored start. SELECT * returns the columns of both tables.
        // The first row is used, or null is returned when none matches.
        Log.d(TAG, "selectByEventID 3p");

        ArrayList<String> parameters = new ArrayList<String>();
        parameters.add(Integer.toString(eventId));
        parameters.add(eventLang);
        parameters.add(Long.toString(startDate));

        EventInstance result = null;
        Cursor mCursor = null;

        String sql = "SELECT * FROM event_instances cer " + "INNER JOIN events c " + "ON "
                + "cer.event_id=c.event_id AND " + "c.lang=cer.event_lang " + "WHERE "
                + "cer.event_id=? AND " + "c.lang=? AND " + "cer.start=?";
        Log.d(TAG, sql);

        try {
            DatabaseHandler dbInstance = DatabaseHandler.getInstance(getContext()).open();
            mCursor = dbInstance.rawQuery(sql, parameters.toArray(new String[parameters.size()]));

            if (mCursor != null && mCursor.getCount() != 0) {
                for (mCursor.moveToFirst(); !mCursor.isAfterLast(); mCursor.moveToNext()) {
                    result = initWithContentValues(Toolkit
                            .convertToContentValues(mCursor));
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG, ex.getMessage());
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }

        return result;
    }
    
    /**
     * Get a single event (instance) from db
     * 
     * @param contentId Id of the content of the event
     * @param lang Event language
     * @return EventInstance object
     */
    public EventInstance selectByContentId(int contentId, String lang) {
        // Returns the first instance of the content's event in that language. There is no ORDER
        // BY, so which instance comes first is left to SQLite; null is returned when none match.
        ArrayList<String> parameters = new ArrayList<String>();
        parameters.add(Integer.toString(contentId));
        parameters.add(lang);
        
        EventInstance result = null;
        Cursor mCursor = null;
        DatabaseHandler dbInstance = null;
        
        String sql = "SELECT event_instances.* FROM event_instances " +
                "INNER JOIN events " +
                "ON event_instances.event_id=events.event_id WHERE " + 
                "events.content_id=? and event_instances.event_lang=?;";
        Log.d(TAG, Toolkit.getSqlForLogging(sql, parameters));
        
        try {
            dbInstance = DatabaseHandler.getInstance(getContext()).open();
            mCursor = dbInstance.rawQuery(sql, parameters.toArray(new String[parameters.size()]));
            
            if (mCursor != null && mCursor.getCount() != 0) {
                for (mCursor.moveToFirst(); !mCursor.isAfterLast(); mCursor.moveToNext()) {
                    result = initWithContentValues(Toolkit
                            .convertToContentValues(mCursor));
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG, ex.getMessage());
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
            
            if (dbInstance != null) {
                dbInstance.close();
            }
        }
        
        return result;
    }

    /**
     * Returns null for every id without touching the database.
     */
    @Override
    @Deprecated
    public EventInstance selectById(int id) {
        return null;
    }
    
    /**
     * Fetch the not deleted event instances starting after now
     * 
     * @param eventLang Event language
     * @return The instances, or null if there are none or the query failed
     */
    public ArrayList<EventInstance> seletEventsFromNow(String eventLang) {
        // items stays null when the cursor is empty or an exception occurs, so callers get null
        // rather than an empty list.
        ArrayList<EventInstance> items = null;
        Cursor mCursor = null;

        ArrayList<String> parameters = new ArrayList<String>();
        parameters.add(eventLang);
        // The current time in milliseconds, so only instances starting later than this call are
        // returned, sorted by start.
        parameters.add(System.currentTimeMillis()+"");
        
        String sql = "SELECT * FROM event_instances WHERE event_lang=? AND deleted=0 AND start>? " +
                "ORDER BY start ASC";
        
        try {
            DatabaseHandler dbInstance = DatabaseHandler.getInstance(getContext()).open();
            mCursor = dbInstance.rawQuery(sql,
                    parameters.toArray(new String[parameters.size()]));
            
            if (mCursor != null && mCursor.getCount() != 0) {
                items = new ArrayList<EventInstance>();
                // A fresh cursor sits before the first row, so moveToNext both starts and advances
                // the loop.
                while (mCursor.moveToNext()) {
                    EventInstance mEventInstance = initWithContentValues(
                            Toolkit.convertToContentValues(mCursor));
                    items.add(mEventInstance);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG, ex.getMessage());
            items = null;
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        
        return items;
    }
    
    /**
     * Finds not deleted instances that overlap the range: start at or before time_to and end at or
     * after time_from, both converted to seconds. Example: time_from 1000000 and time_to 5000000
     * bind 5000 and then 1000, so an instance from 4000 to 6000 matches. Returns null when nothing
     * matches or the query fails.
     */
    public ArrayList<EventInstance> seletEventsFromTo(String eventLang, long time_from, long time_to) {
        ArrayList<EventInstance> items = null;
        Cursor mCursor = null;

        ArrayList<String> parameters = new ArrayList<String>();
        parameters.add(eventLang);
        parameters.add((time_to/1000)+"");
        parameters.add((time_from/1000)+"");
        
        String sql = "SELECT * FROM event_instances WHERE event_lang=? AND deleted=0 AND start<=? AND end>=?" +
                "ORDER BY start ASC";
        
        try {
            DatabaseHandler dbInstance = DatabaseHandler.getInstance(getContext()).open();
            mCursor = dbInstance.rawQuery(sql,
                    parameters.toArray(new String[parameters.size()]));
            
            if (mCursor != null && mCursor.getCount() != 0) {
                items = new ArrayList<EventInstance>();
                while (mCursor.moveToNext()) {
                    EventInstance mEventInstance = initWithContentValues(
                            Toolkit.convertToContentValues(mCursor));
                    items.add(mEventInstance);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG, ex.getMessage());
            items = null;
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        
        return items;
    }
    
    public ArrayList<Integer> selectEventInstancesByParentId(int parentId) {
    	// Collects the ids of not deleted instances whose event has an eventParams row with this
    	// parentId. The int is written into the SQL text, so no bind arguments are passed.
    	ArrayList<Integer> result = new ArrayList<Integer>();
    	
    	Cursor cursor = null;
    	
    	String sql = "SELECT event_instance_id FROM event_instances, events, eventParams WHERE event_instances.event_id = events.event_id AND events.event_id = eventParams.eventId AND eventParams.parentId = " + parentId + " AND event_instances.deleted = 0";
    	
    	try {
	            DatabaseHandler dbInstance = DatabaseHandler.getInstance(getContext()).open();
	            cursor = dbInstance.rawQuery(sql, null);
	            
	            if(cursor != null && cursor.getCount() > 0){
	            	while( cursor.moveToNext() ){
	            		result.add(cursor.getInt(
	                            cursor.getColumnIndex("event_instance_id")));
	            	}
	            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    	
        return result;
    }
    
    public ArrayList<EventInstance> selectEventInstancesByIds(ArrayList<Integer> ids) {
    	// Loads the instances whose ids are in the list, deleted or not, with no ordering.
    	ArrayList<EventInstance> result = new ArrayList<EventInstance>();
    	Cursor cursor = null;
    	
    	// Example: ids [4, 9] build "(4,9,", and dropping the last character and closing gives
    	// "(4,9)". With an empty list the opening parenthesis is the character dropped, the
    	// statement cannot run, and the caught exception leaves the result empty.
    	String sIds = "(";
    	for(int i = 0; i < ids.size(); i++){
    		sIds += String.valueOf(ids.get(i)) + ",";
    	}
    	
		try{
			sIds = sIds.substring(0, sIds.length() - 1);
		} catch(IndexOutOfBoundsException e){}
    	
		sIds += ")";
    	
    	String sql = "SELECT * FROM event_instances WHERE event_instance_id in " + sIds;
    	
    	try {
	            DatabaseHandler dbInstance = DatabaseHandler.getInstance(getContext()).open();
	            cursor = dbInstance.rawQuery(sql, null);
	            
	            if(cursor != null && cursor.getCount() > 0){
	            	while( cursor.moveToNext() ){
	            		// Fields are set column by column instead of through
	            		// initWithContentValues, so the occasions column is not read here.
	            		EventInstance evi = new EventInstance();
	            		
	            		evi.setEventInstanceId(cursor.getInt(cursor.getColumnIndex("event_instance_id")));
	            		evi.setEventId(cursor.getString(cursor.getColumnIndex("event_id")));
	            		evi.setCalendarId(cursor.getString(cursor.getColumnIndex("calendar_id")));
	            		evi.setEventLang(cursor.getString(cursor.getColumnIndex("event_lang")));
	            		evi.setStart(cursor.getLong(cursor.getColumnIndex("start")));
	            		evi.setEnd(cursor.getLong(cursor.getColumnIndex("end")));
	            		evi.setAllDay(cursor.getInt(cursor.getColumnIndex("all_day")));
	            		evi.setSelected(cursor.getInt(cursor.getColumnIndex("selected")));
	            		evi.setDeleted(cursor.getInt(cursor.getColumnIndex("deleted")));
	            		evi.setSync(cursor.getInt(cursor.getColumnIndex("sync")));
	            		
	            		result.add(evi);
	            	}
	            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    	
        return result;
    }
    

    public ArrayList<EventInstance> selectEventInstancesByContentIdFromNow(String contentId) {
    	// Returns instances whose event has an eventParams row with params equal to contentId, and
    	// whose end is at or after now in milliseconds, sorted by start. Deleted rows are
    	// included, and beans are filled column by column without occasions.
    	ArrayList<EventInstance> result = new ArrayList<EventInstance>();
    	Cursor cursor = null;
    	long now = System.currentTimeMillis();
    	
    	String sql = "SELECT * FROM event_instances AS EE, events AS E, eventParams AS EP WHERE EE.event_id = E.event_id AND E.event_id = EP.eventId AND EP.params = ? AND EE.end >= " + now + " ORDER BY EE.start ASC";
    	
    	try {
	            DatabaseHandler dbInstance = DatabaseHandler.getInstance(getContext()).open();
	            cursor = dbInstance.rawQuery(sql, new String[] {contentId});
	            
	            if(cursor != null && cursor.getCount() > 0){
	            	while( cursor.moveToNext() ){
	            		EventInstance evi = new EventInstance();
	            		
	            		evi.setEventInstanceId(cursor.getInt(cursor.getColumnIndex("event_instance_id")));
	            		evi.setEventId(cursor.getString(cursor.getColumnIndex("event_id")));
	            		evi.setCalendarId(cursor.getString(cursor.getColumnIndex("calendar_id")));
	            		evi.setEventLang(cursor.getString(cursor.getColumnIndex("event_lang")));
	            		evi.setStart(cursor.getLong(cursor.getColumnIndex("start")));
	            		evi.setEnd(cursor.getLong(cursor.getColumnIndex("end")));
	            		evi.setAllDay(cursor.getInt(cursor.getColumnIndex("all_day")));
	            		evi.setSelected(cursor.getInt(cursor.getColumnIndex("selected")));
	            		evi.setDeleted(cursor.getInt(cursor.getColumnIndex("deleted")));
	            		evi.setSync(cursor.getInt(cursor.getColumnIndex("sync")));
	            		
	            		result.add(evi);
	            	}
	            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    	
        return result;
    }
    
    public ArrayList<Integer> selectEventInstanceIdsByContentIdFromNow(String contentId) {
    	// Same filter as selectEventInstancesByContentIdFromNow, returning only the ids.
    	ArrayList<Integer> result = new ArrayList<Integer>();
    	Cursor cursor = null;
    	long now = System.currentTimeMillis();
    	
    	String sql = "SELECT event_instance_id FROM event_instances AS EE, events AS E, eventParams AS EP WHERE EE.event_id = E.event_id AND E.event_id = EP.eventId AND EP.params = ? AND EE.end >= " + now + " ORDER BY EE.start ASC";
    	
    	try {
	            DatabaseHandler dbInstance = DatabaseHandler.getInstance(getContext()).open();
	            cursor = dbInstance.rawQuery(sql, new String[] {contentId});
	            
	            if(cursor != null && cursor.getCount() > 0){
	            	while( cursor.moveToNext() ){
	            		int id = cursor.getInt(cursor.getColumnIndex("event_instance_id"));
	            		
	            		result.add(id);
	            	}
	            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    	
        return result;
    }
    
    public ArrayList<Integer> selectEventInstanceIdsFromNow() {
    	// Ids of every instance whose end is at or after now in milliseconds, across all events
    	// and languages, deleted ones included, sorted by start.
    	ArrayList<Integer> result = new ArrayList<Integer>();
    	Cursor cursor = null;
    	long now = System.currentTimeMillis();
    	
    	String sql = "SELECT event_instance_id FROM event_instances AS EE WHERE EE.end >= " + now + " ORDER BY EE.start ASC";
    	
    	try {
	            DatabaseHandler dbInstance = DatabaseHandler.getInstance(getContext()).open();
	            cursor = dbInstance.rawQuery(sql, null);
	            
	            if(cursor != null && cursor.getCount() > 0){
	            	while( cursor.moveToNext() ){
	            		int id = cursor.getInt(cursor.getColumnIndex("event_instance_id"));
	            		
	            		result.add(id);
	            	}
	            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    	
        return result;
    }
    
    public void clear() {
        // Removes every row of event_instances through a handler taken from the application
        // context; events and other tables are left as they are.
        try {
            DatabaseHandler db = DatabaseHandler.getInstance(
                    ApplicationContext.getAppContext()).open();
            db.execSQL("DELETE FROM " + mTableName);
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void clearIndices() {
        // Drops both indexes. If the first is missing, the exception skips the second drop and is
        // only printed.
        try {
            DatabaseHandler db = DatabaseHandler.getInstance(
                    ApplicationContext.getAppContext()).open();
            
            db.execSQL("DROP INDEX event_instances_idx1");
            db.execSQL("DROP INDEX event_instances_idx2");
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void addIndices() {
        // Creates the event_id index, usable by the joins and per-event filters, and the start
        // index, usable by the range filters and ordering. These are the same names clearIndices
        // drops. If the first index already exists, the exception skips the second and is only
        // printed.
        try {
            DatabaseHandler db = DatabaseHandler.getInstance(
                    ApplicationContext.getAppContext()).open();
            
            db.execSQL("CREATE INDEX event_instances_idx1 ON event_instances (event_id)");
            db.execSQL("CREATE INDEX event_instances_idx2 ON event_instances (start)");
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
