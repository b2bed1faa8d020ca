/*
 * Stores events from a feed in SQLite on Android, maps them between NativeEvent objects and
 * ContentValues rows, and runs id lookups filtered by title, city, date range and category.
 * insertAll spreads one batch over several tables inside one transaction: it turns each
 * NativeEvent into an Event, an EventInstance, an EventParams and its EventImage list, hands these
 * to their own DAO singletons, then writes the event-to-category links itself. List fields are
 * joined into single text columns with delimiter constants in getContentValues and split back with
 * StringTokenizer in initWithContentValues. All database work goes through the shared
 * DatabaseHandler singleton, and failures are printed and swallowed, so callers see null, an empty
 * list or a partial write rather than an exception.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.EventImage;
import hu.jalmetra.EContentViewer.Bean.EventParams;
import hu.jalmetra.EContentViewer.Bean.NativeEvent;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.Event;
import hu.jalmetra.EContentViewer.db.Bean.EventInstance;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;
import hu.jalmetra.EContentViewerLib.R;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * DAO bound to the nativeEvent table; the table name is set in the constructor and read by
 * selectById, while the list queries name their tables directly.
 */
public class NativeEventDAO extends DAOBase<NativeEvent> {

    /**
     * Log tag used by selectById when a lookup throws.
     */
    public static final String TAG = "NativeEventDAO";
    public static final String LABEL_DELIMITER = "#";
    public static final String LABEL_LINK_DELIMITER = "*";
    /**
     * A single space joins emails and YouTube URLs into one column, so a value that itself
     * contains a space comes back as two entries after the tokenizer splits it.
     */
    public static final String LINK_DELIMITER = " ";
    /**
     * A comma joins phone numbers, so a number written with a comma inside is split into two
     * entries when read back.
     */
    public static final String PHONE_DELIMITER = ",";
    /**
     * Because of IF NOT EXISTS, editing this column list has no effect on a device that already
     * has the table. The id column is text, the three list columns hold delimiter-joined strings,
     * and the dates are stored as numbers.
     */
    public static final String CREATE_EVENTS_TABLE =
            "CREATE TABLE IF NOT EXISTS nativeEvent(\r\n" +
                    "id text primary key not null,\r\n" +
                    "name text,\r\n" +
                    "type integer,\r\n" +
                    "language text,\r\n" +
                    "locationName text,\r\n" +
                    "locationDescription text,\r\n" +
                    "shortDescription text,\r\n" +
                    "longDescription text,\r\n" +
                    "dateFrom number,\r\n" +
                    "dateTo number,\r\n" +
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
                    "address text,\r\n" +
                    "latitude double,\r\n" +
                    "longitude double,\r\n" +
                    "homepageUrl text,\r\n" +
                    "facebookUrl text,\r\n" +
                    "googlePlusUrl text,\r\n" +
                    "twitterUrl text,\r\n" +
                    "pinterestUrl text,\r\n" +
                    "instagramUrl text,\r\n" +
                    "slug text\r\n" +
            ")";

    /**
     * Removes every row but keeps the table; clear runs it together with the category link delete.
     */
    public static final String DELETE_ALL_FROM_NATIVEEVENT =
            "DELETE FROM nativeEvent";

    /**
     * Link table between events and categories; the composite key allows each event and category
     * pair only once.
     */
    public static final String CREATE_EVENT_TO_CATEGORY_TABLE =
            "CREATE TABLE IF NOT EXISTS eventToCategory (eventId text,categoryId text," +
                    "PRIMARY KEY(eventId, categoryId))";

    /**
     * Image table keyed by event id and image URL, so one event holds a given URL at most once.
     */
    public static final String CREATE_EVENT_IMAGE_TABLE =
            "CREATE TABLE IF NOT EXISTS eventImage (eventId text,url text,name text,description," +
                    "PRIMARY KEY(eventId, url)";

    /**
     * Empties the link table; used only by clear.
     */
    public static final String DELETE_ALL_FROM_EVENT_TO_CATEGORY =
            "DELETE FROM eventToCategory";

    /**
     * Lazily created shared instance handed out by getInstance.
     */
    private static NativeEventDAO instance = null;

    /**
     * Sets mTableName so selectById queries nativeEvent.
     */
    public NativeEventDAO(Context ctx) {
        super(ctx);
        mTableName = "nativeEvent";
    }

    /**
     * The first caller's context is kept; later calls ignore their argument and return the same
     * object.
     */
    public static NativeEventDAO getInstance(Context ctx) {
        if (instance == null) {
            instance = new NativeEventDAO(ctx);
        }
        return instance;
    }

    /**
     * Writes a batch in a fixed order: events, instances, params, images, then category links, all
     * between beginTransaction and setTransactionSuccessful. The nativeEvent table itself is not
     * written here. Errors are printed and not rethrown, so the caller cannot tell a failed batch
     * from a good one.
     */
    public void insertAll(ArrayList<NativeEvent> objects) {
        // Stays null until after beginTransaction has run, so the finally block ends and closes
        // only a transaction that was actually begun.
        DatabaseHandler dbHandler = null;
        try {
            DatabaseHandler.getInstance(getContext()).open();
            // Sizes the progress range to the number of events and starts it at 1 before any work
            // is done.
            Conn.sendMax(objects.size());
            Conn.sendProgress(1);
            Conn.sendMessage(getContext().getString(R.string.msg_process_events));

            // The transaction must begin before the delegated DAOs write so their inserts fall
            // inside it.
            DatabaseHandler.getInstance(getContext()).beginTransaction();
            dbHandler = DatabaseHandler.getInstance(getContext());

            //save data
            EventDAO.getInstance(getContext()).insertAll(this.getEventsFromNativeEvents(objects));
            // Instance ids are numbered by position in this batch, so this list must be built from
            // the same objects list in the same order as the events above.
            EventInstanceDAO.getInstance(getContext()).insertAll(this.getEventInstancesFromNativeEvents(objects));
            EventParamsDAO.getInstance(getContext()).insertAll(this.getEventParamsFromNativeEvents(objects));
            EventImageDAO.getInstance(getContext()).insertAll(this.getEventImagesFromNativeEvents(objects));

            // One link row per category of each event; an event with categories [4, 9] yields two
            // rows. A null category list throws here, the catch prints it, and
            // setTransactionSuccessful is skipped.
            for (NativeEvent obj: objects) {
                ContentValues cv;
                for (int i = 0; i < obj.getCategories().size(); ++i) {
                    cv = new ContentValues();
                    cv.put("eventId", obj.getId());
                    cv.put("categoryId", obj.getCategories().get(i));
                    DatabaseHandler.getInstance(getContext()).getDb().insert("eventToCategory", null, cv);
                }
            }

            // Reached only when every step above finished without throwing.
            DatabaseHandler.getInstance(getContext()).setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on success and failure alike; endTransaction must come before close.
            if (dbHandler != null) {
                dbHandler.endTransaction();
                dbHandler.close();
            }
        }
    }

    @Override
    public ContentValues getContentValues(NativeEvent obj) {
        ContentValues cvs = new ContentValues();
        cvs.put("id", obj.getId());
        cvs.put("name", obj.getName());
        cvs.put("type", obj.getType());
        cvs.put("language", obj.getLanguage());
        cvs.put("locationName", obj.getLocationName());
        cvs.put("locationDescription", obj.getLocationDescription());
        cvs.put("shortDescription", obj.getShortDescription());
        cvs.put("longDescription", obj.getLongDescription());
        cvs.put("dateFrom", obj.getDateFrom());
        cvs.put("dateTo", obj.getDateTo());
        cvs.put("dateDescription", obj.getDateDescription());
        cvs.put("city", obj.getCity());
        cvs.put("thumbnail", obj.getThumbnail());
        cvs.put("params", obj.getParams());
        // Appends a delimiter after each item and then drops the last one: emails ["a@x", "b@y"]
        // become "a@x b@y ", trimmed to "a@x b@y". The length check skips the trim when the
        // builder holds one character or fewer, so a list with a single empty string stays " ".
        StringBuilder stringBuilder = new StringBuilder();
        if (obj.getEmails() != null) {
            for (String s : obj.getEmails()) {
                stringBuilder.append(s).append(LINK_DELIMITER);
            }
            if (stringBuilder.length() > 1) {
                stringBuilder.deleteCharAt(stringBuilder.length() - 1);
            }
        }
        cvs.put("emails", stringBuilder.toString());
        stringBuilder = new StringBuilder();
        // Same join with commas: phones ["111", "222"] become "111,222".
        if (obj.getPhoneNumbers() != null) {
            for (String s : obj.getPhoneNumbers()) {
                stringBuilder.append(s).append(PHONE_DELIMITER);
            }
            if (stringBuilder.length() > 1) {
                stringBuilder.deleteCharAt(stringBuilder.length() - 1);
            }
        }
        cvs.put("phones", stringBuilder.toString());
        stringBuilder = new StringBuilder();
        // YouTube URLs share the space delimiter with emails.
        if (obj.getYoutubeUrls() != null) {
            for (String s: obj.getYoutubeUrls()) {
                stringBuilder.append(s).append(LINK_DELIMITER);
            }
            if (stringBuilder.length() > 1) {
                stringBuilder.deleteCharAt(stringBuilder.length() - 1);
            }
        }
        cvs.put("youtubeUrls", stringBuilder.toString());
        cvs.put("parentId", obj.getParentId());
        cvs.put("parentName", obj.getParentName());
        cvs.put("locationId", obj.getLocationId());
        cvs.put("postcode", obj.getPostcode());
        cvs.put("address", obj.getAddress());
        cvs.put("latitude", obj.getLatitude());
        cvs.put("longitude", obj.getLongitude());
        cvs.put("homepageUrl", obj.getHomepageUrl());
        cvs.put("facebookUrl", obj.getFacebookUrl());
        cvs.put("googlePlusUrl", obj.getGooglePlusUrl());
        cvs.put("twitterUrl", obj.getTwitterUrl());
        cvs.put("pinterestUrl", obj.getPinterestUrl());
        cvs.put("instagramUrl", obj.getInstagramUrl());
        cvs.put("slug", obj.getSlug());
        cvs.put("contestUrl", obj.getContestUrl());

        return cvs;
    }

    @Override
    public NativeEvent initWithContentValues(ContentValues cvs) {

        NativeEvent event = new NativeEvent();

        event.setId(cvs.getAsInteger("id"));
        event.setName(cvs.getAsString("name"));
        event.setType(cvs.getAsInteger("type"));
        event.setLanguage(cvs.getAsString("language"));
        event.setLocationName(cvs.getAsString("locationName"));
        event.setLocationDescription(cvs.getAsString("locationDescription"));
        event.setShortDescription(cvs.getAsString("shortDescription"));
        event.setLongDescription(cvs.getAsString("longDescription"));
        event.setDateFrom(cvs.getAsLong("dateFrom"));
        event.setDateTo(cvs.getAsLong("dateTo"));
        event.setDateDescription(cvs.getAsString("dateDescription"));
        event.setCity(cvs.getAsString("city"));
        event.setThumbnail(cvs.getAsString("thumbnail"));
        event.setParams(cvs.getAsString("params"));
        // StringTokenizer drops empty tokens, so "a@x  b@y" with two spaces still yields two
        // emails, and an empty or blank string yields an empty list.
        ArrayList<String> arr = new ArrayList<String>();
        String str = cvs.getAsString("emails");
        StringTokenizer stringTokenizer = new StringTokenizer(str, LINK_DELIMITER);
        while (stringTokenizer.hasMoreTokens()) {
            arr.add(stringTokenizer.nextToken());
        }
        event.setEmails(arr);
        ArrayList<String> phoneArr = new ArrayList<String>();
        String phoneStr = cvs.getAsString("phones");
        // Splits on commas: "111,,222" gives ["111", "222"], because the empty token between the
        // commas is skipped.
        stringTokenizer = new StringTokenizer(phoneStr, PHONE_DELIMITER);
        while (stringTokenizer.hasMoreTokens()) {
            phoneArr.add(stringTokenizer.nextToken());
        }
        event.setPhoneNumbers(phoneArr);
        ArrayList<String> urlArr = new ArrayList<String>();
        String urlStr = cvs.getAsString("youtubeUrls");
        stringTokenizer = new StringTokenizer(urlStr, LINK_DELIMITER);
        while (stringTokenizer.hasMoreTokens()) {
            urlArr.add(stringTokenizer.nextToken());
        }
        event.setYoutubeUrls(urlArr);
        event.setParentId(cvs.getAsInteger("parentId"));
        event.setParentName(cvs.getAsString("parentName"));
        event.setLocationId(cvs.getAsInteger("locationId"));
        event.setPostcode(cvs.getAsString("postcode"));
        event.setAddress(cvs.getAsString("address"));
        event.setLatitude(cvs.getAsDouble("latitude"));
        event.setLongitude(cvs.getAsDouble("longitude"));
        event.setHomepageUrl(cvs.getAsString("homepageUrl"));
        event.setFacebookUrl(cvs.getAsString("facebookUrl"));
        event.setGooglePlusUrl(cvs.getAsString("googlePlusUrl"));
        event.setTwitterUrl(cvs.getAsString("twitterUrl"));
        event.setPinterestUrl(cvs.getAsString("pinterestUrl"));
        event.setInstagramUrl(cvs.getAsString("instagramUrl"));
        event.setSlug(cvs.getAsString("slug"));
        event.setContestUrl(cvs.getAsString("contestUrl"));

        return event;
    }

    @Override
    public NativeEvent selectById(int id) {
        NativeEvent ob=null;
        // The int is concatenated into the SQL, so id 42 produces "WHERE id=42" against the text
        // id column.
        String query="SELECT * FROM "+this.mTableName+" WHERE id="+id;
        Cursor c = null;
        try
        {
            DatabaseHandler db=DatabaseHandler.getInstance(getContext()).open();
            c = db.rawQuery(query, null);

            // Returning inside try still runs the finally block, so the cursor is closed on this
            // path too.
            if(c==null || c.getCount()==0) return null;
            else{
                c.moveToFirst();
                ContentValues cvs=Toolkit.convertToContentValues(c);
                ob=initWithContentValues(cvs);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, String.valueOf(e.getMessage()));
            return null;
        }
        finally {
            if(c!=null)
                c.close();
        }
        return ob;
    }

    /**
     * Returns the matching event ids, or null when nothing matches or the query fails.
     */
    public ArrayList<String> selectIdsByParams(String title, String cityId, long fromDate, long toDate,
                                               ArrayList<Integer> categoryIds) {

        Cursor c = null;
        ArrayList<String> idList = null;

        try {
            DatabaseHandler db=DatabaseHandler.getInstance(getContext()).open();
            // Builds a comma list for the IN clause: [3, 17] gives "3,17," trimmed to "3,17". A
            // one-item list such as [5] gives "5,", which is longer than one character and is
            // trimmed to "5". An empty list leaves the string empty.
            final StringBuilder categoryIdString = new StringBuilder();
            for (int i = 0; i < categoryIds.size(); ++i) {
                categoryIdString.append(categoryIds.get(i)).append(",");
            }
            if (categoryIdString.length() > 1) {
                categoryIdString.deleteCharAt(categoryIdString.length() - 1);
            }

            StringBuilder query = new StringBuilder();
            // DISTINCT is needed because an event linked to two of the requested categories would
            // otherwise appear once per category.
            query.append("SELECT DISTINCT nativeEvent.id FROM nativeEvent, eventToCategory WHERE nativeEvent.id = eventToCategory.eventId");

            query.append(" AND eventToCategory.categoryId in (" + categoryIdString + ")");

            // single quotes are doubled so the values stay inside their SQL string literals
            query.append((title != null) ? " AND nativeEvent.name like '%" + title.replace("'", "''") + "%'" : "");

            // An empty city string is treated like null, so no city filter is added.
            query.append((cityId != null && cityId.length() > 0) ?
                    " AND nativeEvent.city = '" + cityId.replace("'", "''") + "'" : "");

            // Keeps events whose span overlaps the requested range. With range 100 to 200, an
            // event from 150 to 300 passes, and one from 50 to 90 fails because its end is before
            // 100.
            query.append(" AND dateTo >= " + fromDate + " AND dateFrom <= " + toDate);

            c = db.rawQuery(query.toString(), null);

            if (c != null && c.getCount() > 0) {
                idList = new ArrayList<String>();
                while (c.moveToNext()) {
                    idList.add(c.getString(c.getColumnIndex("id")));
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return idList;
    }

    /**
     * Filters the tables that insertAll fills rather than nativeEvent and returns event instance
     * ids. Unlike selectIdsByParams, it returns an empty list, not null, when nothing matches or
     * the query throws.
     */
    public ArrayList<Integer> selectEventsByParams(String title, String cityId, long fromDate, long toDate,
                                                   ArrayList<Integer> categories) {

        Cursor c = null;
        ArrayList<Integer> idList = new ArrayList<Integer>();

        try {
            DatabaseHandler db=DatabaseHandler.getInstance(getContext()).open();
            // Same comma list as in selectIdsByParams: [2, 8] gives "2,8".
            final StringBuilder categoryIdString = new StringBuilder();
            for (int i = 0; i < categories.size(); ++i) {
                categoryIdString.append(categories.get(i)).append(",");
            }

            if (categoryIdString.length() > 1) {
                categoryIdString.deleteCharAt(categoryIdString.length() - 1);
            }

            StringBuilder query = new StringBuilder();
            // The inner joins keep only events that have an instance row, a params row and at
            // least one category link; an event missing any of them never matches.
            query.append("SELECT DISTINCT event_instances.event_instance_id FROM event_instances, events, eventToCategory, eventParams")
                    .append(" WHERE events.event_id = eventToCategory.eventId");

            query.append(" AND events.event_id = event_instances.event_id");

            query.append(" AND events.event_id = eventParams.eventId");

            query.append(" AND eventToCategory.categoryId in (" + categoryIdString + ")");

            // single quotes are doubled so the values stay inside their SQL string literals
            query.append((title != null) ? " AND events.title like '%" + title.replace("'", "''") + "%'" : "");

            query.append((cityId != null && cityId.length() > 0) ?
                    " AND eventParams.city = '" + cityId.replace("'", "''") + "'" : "");

            // Overlap test on the instance's start and end, read the same way as the nativeEvent
            // date filter above.
            query.append(" AND event_instances.end >= ").append(fromDate)
                    .append(" AND event_instances.start <= ").append(toDate);

            c = db.rawQuery(query.toString(), null);

            if (c != null && c.getCount() > 0) {
                idList = new ArrayList<Integer>();
                while (c.moveToNext()) {
                    // Reads the id by column name, so the SELECT alias must stay
                    // event_instance_id.
                    idList.add(c.getInt(c.getColumnIndex("event_instance_id")));
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return idList;
    }

    /**
     * Returns every instance id whose event exists in events, with no filter. The result is empty,
     * not null, when there are no rows or the query throws.
     */
    public ArrayList<Integer> selectAll() {

        Cursor c = null;
        ArrayList<Integer> idList = new ArrayList<>();

        try {
            DatabaseHandler db = DatabaseHandler.getInstance(getContext()).open();
            StringBuilder query = new StringBuilder();
            // The join drops instances whose event row is missing.
            query.append("SELECT DISTINCT event_instances.event_instance_id FROM event_instances, events")
                    .append(" WHERE events.event_id = event_instances.event_id");

            c = db.rawQuery(query.toString(), null);

            if (c != null && c.getCount() > 0) {
                idList = new ArrayList<>();
                while (c.moveToNext()) {
                    idList.add(c.getInt(c.getColumnIndex("event_instance_id")));
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return idList;
    }

    /**
     * Same as selectAll but limited to events whose lang matches. A null lang becomes the literal
     * 'null' through string concatenation, so it matches only rows whose lang is that text.
     */
    public ArrayList<Integer> selectAllToLang(String lang) {

        Cursor c = null;
        ArrayList<Integer> idList = new ArrayList<>();

        try {
            DatabaseHandler db = DatabaseHandler.getInstance(getContext()).open();
            StringBuilder query = new StringBuilder();
            // single quotes are doubled so the value stays inside its SQL string literal
            query.append(" WHERE events.event_id = event_instances.event_id and events.lang=")
                    .append("'" + (lang != null ? lang.replace("'", "''") : lang) + "'");

            StringBuilder query2 = new StringBuilder();
            query2.append("SELECT DISTINCT event_instances.event_instance_id FROM event_instances, events")
                    .append(query.toString());

            c = db.rawQuery(query2.toString(), null);

            if (c != null && c.getCount() > 0) {
                idList = new ArrayList<>();
                while (c.moveToNext()) {
                    idList.add(c.getInt(c.getColumnIndex("event_instance_id")));
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return idList;
    }

    /**
     * Empties nativeEvent and the category links through the application context rather than the
     * stored one. The events, instances, params and image tables are not touched. The two deletes
     * run outside a transaction, so if the second fails the first has already taken effect.
     */
    public void clear() {
        try {
            DatabaseHandler db = DatabaseHandler.getInstance(ApplicationContext.getAppContext()).open();
            db.execSQL(DELETE_ALL_FROM_NATIVEEVENT);
            db.execSQL(DELETE_ALL_FROM_EVENT_TO_CATEGORY);
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps an event into the shared events table. The description comes from the short
     * description, the URL and timezone are empty strings, and the numeric reference ids are all
     * zero.
     */
    private Event getEventFromNativeEvent(final NativeEvent nEvent) {
        Event event = new Event();
        event.setEventId(nEvent.getId());
        event.setLang(nEvent.getLanguage());
        event.setTitle(nEvent.getName());
        event.setLocation(nEvent.getLocationName());
        event.setDescription(nEvent.getShortDescription());
        event.setLatitude(nEvent.getLatitude());
        event.setLongitude(nEvent.getLongitude());
        event.setUrl("");
        event.setTimezone("");
        event.setProjectId(0);
        event.setContentId(0);
        event.setGpsCoordinateId(0);
        event.setListimageId(0);
        event.setPageimageId(0);
        return event;
    }

    /**
     * One Event per input, in input order.
     */
    private ArrayList<Event> getEventsFromNativeEvents(final ArrayList<NativeEvent> nEvents) {
        ArrayList<Event> list = new ArrayList<Event>();
        for (NativeEvent nEvent: nEvents) {
            list.add(getEventFromNativeEvent(nEvent));
        }
        return list;
    }

    /**
     * The event id is stored as the decimal string of the int id, for example 42 becomes "42".
     * Start and end come from dateFrom and dateTo, and the calendar id is always "0".
     */
    private EventInstance getEventInstanceFromNativeEvent(final NativeEvent nEvent, final int eventInstanceId) {
        EventInstance eventInstance = new EventInstance();
        eventInstance.setEventInstanceId(eventInstanceId);
        eventInstance.setEventId(Integer.toString(nEvent.getId()));
        eventInstance.setEventLang(nEvent.getLanguage());
        eventInstance.setStart(nEvent.getDateFrom());
        eventInstance.setEnd(nEvent.getDateTo());
        // Each occasion is a long array read at index 0 as start and index 1 as end; an array
        // shorter than two throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < nEvent.getOccasions().size(); ++i) {
            long[] range = nEvent.getOccasions().get(i);
            eventInstance.addOccasion(range[0], range[1]);
        }
        eventInstance.setCalendarId("0");
        return eventInstance;
    }

    /**
     * The pre-increment numbers instances from 1, so three events get ids 1, 2 and 3. The count
     * restarts at 1 on every call, so a second batch reuses the same ids.
     */
    private ArrayList<EventInstance> getEventInstancesFromNativeEvents(final ArrayList<NativeEvent> nEvents) {
        ArrayList<EventInstance> list = new ArrayList<EventInstance>();
        int i = 0;
        for (NativeEvent nEvent: nEvents) {
            list.add(getEventInstanceFromNativeEvent(nEvent, ++i));
        }
        return list;
    }

    private ArrayList<EventInstance> getChildren(String id) {
        return null;
    }

    /**
     * Copies the detail fields that the events table lacks. The emails, phones and YouTube lists
     * are passed as lists, not joined strings, and the highlighted, own, validity, ticket and
     * label values are set only here.
     */
    private EventParams getEventParamsFromNativeEvent(final NativeEvent nEvent) {
        EventParams eventParams = new EventParams();
        eventParams.setEventId(nEvent.getId());
        eventParams.setType(nEvent.getType());
        eventParams.setAddress(nEvent.getAddress());
        eventParams.setLocationName(nEvent.getLocationName());
        eventParams.setLocationDescription(nEvent.getLocationDescription());
        eventParams.setShortDescription(nEvent.getShortDescription());
        eventParams.setLongDescription(nEvent.getLongDescription());
        eventParams.setDateDescription(nEvent.getDateDescription());
        eventParams.setCity(nEvent.getCity());
        eventParams.setThumbnail(nEvent.getThumbnail());
        eventParams.setParams(nEvent.getParams());
        eventParams.setEmails(nEvent.getEmails());
        eventParams.setPhones(nEvent.getPhoneNumbers());
        eventParams.setYoutubeUrls(nEvent.getYoutubeUrls());
        eventParams.setParentId(nEvent.getParentId());
        eventParams.setParentName(nEvent.getParentName());
        eventParams.setLocationId(nEvent.getLocationId());
        eventParams.setPostcode(nEvent.getPostcode());
        eventParams.setHomepageUrl(nEvent.getHomepageUrl());
        eventParams.setFacebookUrl(nEvent.getFacebookUrl());
        eventParams.setGooglePlusUrl(nEvent.getGooglePlusUrl());
        eventParams.setTwitterUrl(nEvent.getTwitterUrl());
        eventParams.setPinterestUrl(nEvent.getPinterestUrl());
        eventParams.setInstagramUrl(nEvent.getInstagramUrl());
        eventParams.setSlug(nEvent.getSlug());
        eventParams.setHighlighted(nEvent.isHighlighted());
        eventParams.setValidFrom(nEvent.getValidFrom());
        eventParams.setValidTo(nEvent.getValidTo());
        eventParams.setContestUrl(nEvent.getContestUrl());
        eventParams.setOwn(nEvent.isOwn());
        eventParams.setFacebookEventUrl(nEvent.getFacebookEventUrl());
        eventParams.setTicketUrl(nEvent.getTicketUrl());
        eventParams.setLabel(nEvent.getLabel());
        return eventParams;
    }

    /**
     * One EventParams per input, in input order.
     */
    private ArrayList<EventParams> getEventParamsFromNativeEvents(final ArrayList<NativeEvent> nEvents) {
        ArrayList<EventParams> list = new ArrayList<EventParams>();
        for (NativeEvent nEvent: nEvents) {
            list.add(getEventParamsFromNativeEvent(nEvent));
        }
        return list;
    }

    /**
     * Flattens every event's images into one list for EventImageDAO; events with a null image list
     * add nothing.
     */
    private ArrayList<EventImage> getEventImagesFromNativeEvents(final ArrayList<NativeEvent> nEvents) {
        ArrayList<EventImage> list = new ArrayList<EventImage>();
        for (NativeEvent nEvent: nEvents) {
            if (nEvent.getImages() != null) {
                list.addAll(nEvent.getImages());
            }
        }
        return list;
    }
}
