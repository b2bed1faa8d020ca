/*
 * Stores one EventParams record per event in the eventParams SQLite table through the shared
 * DatabaseHandler, and rebuilds it by event id. getContentValues maps a bean to columns and feeds
 * both insert methods. selectByEventId reads the same columns back by name, so both must stay in
 * step with CREATE_EVENTPARAMS_TABLE. Email, phone and YouTube lists are flattened into single
 * text columns on write and split again on read. Every method catches and prints its exceptions,
 * so callers get null or no change instead of an exception.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.EventParams;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class EventParamsDAO extends DAOBase<EventParams> {

    /**
     * Empties the table but keeps the table and its schema; clear() runs it.
     */
    public final static String DELETE_ALL = "DELETE FROM eventParams";
    /**
     * eventId is the primary key, so a second row with the same eventId breaks the constraint, and
     * SQLiteDatabase.insert then returns -1 instead of throwing. highlighted and own are integer
     * columns that hold 1 or 0.
     */
    public final static String CREATE_EVENTPARAMS_TABLE =
            "CREATE TABLE IF NOT EXISTS eventParams(\r\n"
                    + "eventId integer primary key not null,\r\n"
                    + "type integer,\r\n"
                    + "address text,\r\n"
                    + "locationName text,\r\n"
                    + "locationDescription text,\r\n"
                    + "shortDescription text,\r\n"
                    + "longDescription text,\r\n"
                    + "dateDescription text,\r\n"
                    + "city text,\r\n"
                    + "thumbnail text,\r\n"
                    + "params text,\r\n"
                    + "emails text,\r\n"
                    + "links text,\r\n"
                    + "phones text,\r\n"
                    + "youtubeUrls text,\r\n"
                    + "contributors text,\r\n"
                    + "organizers text,\r\n"
                    + "images text,\r\n"
                    + "parentId text,\r\n"
                    + "parentName text,\r\n"
                    + "locationId integer,\r\n"
                    + "postcode text,\r\n"
                    + "homepageUrl text,\r\n"
                    + "facebookUrl text,\r\n"
                    + "googlePlusUrl text,\r\n"
                    + "twitterUrl text,\r\n"
                    + "pinterestUrl text,\r\n"
                    + "instagramUrl text,\r\n"
                    + "slug text,\r\n"
                    + "highlighted integer,\r\n"
                    + "validFrom integer,\r\n"
                    + "validTo integer,\r\n"
                    + "contestUrl text,\r\n"
                    + "facebookEventUrl text,\r\n"
                    + "ticketUrl text,\r\n"
                    + "label text,\r\n"
                    + "own integer)";

    /**
     * CREATE TABLE IF NOT EXISTS does nothing when the table already exists, so an older table
     * without these three columns can only gain them through ALTER TABLE statements like these.
     */
    public final static String ADD_TICKET_URL_COLUMN = "ALTER TABLE eventParams ADD ticketUrl text";
    public final static String ADD_FACEBOOK_EVENT_COLUMN = "ALTER TABLE eventParams ADD facebookEventUrl text";
    public final static String ADD_LABEL_COLUMN = "ALTER TABLE eventParams ADD label text";
    /**
     * Shared instance, created lazily by getInstance.
     */
    private static EventParamsDAO instance = null;

    public EventParamsDAO(Context context) {
        super(context);
        // Every query and insert in this class builds on this name, so it must match the table in
        // the schema strings.
        mTableName = "eventParams";
    }

    /**
     * Builds the instance on the first call with the context given then; later calls ignore their
     * argument and return the same object.
     */
    public static EventParamsDAO getInstance(Context context) {
        if (instance == null) {
            instance = new EventParamsDAO(context);
        }
        return instance;
    }

    /**
     * Opens the handler, writes one row built by getContentValues, then closes the underlying
     * database. With a duplicate eventId, insert returns -1 and writes nothing; that result is not
     * checked.
     */
    public void insertParams(EventParams params) {
        try {
            DatabaseHandler db = DatabaseHandler.getInstance(getContext()).open();
            db.getDb().insert(mTableName, null, getContentValues(params));
            db.getDb().close();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the handler's database as it stands, without calling open() or closing it afterwards.
     * Each item is a separate insert in list order, not one transaction. A null list throws
     * NullPointerException in the loop, and the generic catch swallows it.
     */
    public void insertAll(ArrayList<EventParams> list) {
        try {
            DatabaseHandler db = DatabaseHandler.getInstance(getContext());
            for (EventParams item : list)
                db.getDb().insert(mTableName, null, getContentValues(item));
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public EventParams initWithContentValues(ContentValues values) {
        return null;
    }

    @Override
    public ContentValues getContentValues(EventParams item) {

        ContentValues cvs = new ContentValues();
        cvs.put("eventId", item.getEventId());
        cvs.put("type", item.getType());
        cvs.put("locationName", item.getLocationName());
        cvs.put("locationDescription", item.getLocationDescription());
        cvs.put("dateDescription", item.getDateDescription());
        cvs.put("city", item.getCity());
        cvs.put("thumbnail", item.getThumbnail());
        cvs.put("address", item.getAddress());
        // List fields are stored as delimited strings
        StringBuilder emails = new StringBuilder();
        ArrayList<String> tmp = item.getEmails();
        // Items are joined with single spaces and the trailing space is removed, so [a, b] is
        // stored as "a b". A null or empty list is stored as the empty string, not as SQL NULL.
        if (tmp != null && tmp.size() > 0) {
            for (String data : tmp) {
                emails.append(data + " ");
            }
            // Removes the separator the loop appended after the last item. This only runs once at
            // least one item was appended, so the length is at least 1 here.
            emails.deleteCharAt(emails.length() - 1);
        }
        cvs.put("emails", emails.toString());
        // Phones use a comma instead of a space, so [1, 2] is stored as "1,2" and a number written
        // with spaces stays one item.
        StringBuilder phones = new StringBuilder();
        tmp = item.getPhones();
        if (tmp != null && tmp.size() > 0) {
            for (String data : tmp) {
                phones.append(data + ",");
            }
            phones.deleteCharAt(phones.length() - 1);
        }
        cvs.put("phones", phones.toString());
        // YouTube URLs are space-joined the same way as emails, and selectByEventId splits them on
        // spaces.
        StringBuilder youtubes = new StringBuilder();
        tmp = item.getYoutubeUrls();
        if (tmp != null && tmp.size() > 0) {
            for (String data : tmp) {
                youtubes.append(data + " ");
            }
            youtubes.deleteCharAt(youtubes.length() - 1);
        }
        cvs.put("youtubeUrls", youtubes.toString());
        cvs.put("shortDescription", item.getShortDescription());
        cvs.put("longDescription", item.getLongDescription());
        cvs.put("parentId", item.getParentId());
        cvs.put("parentName", item.getParentName());
        cvs.put("locationId", item.getLocationId());
        cvs.put("postcode", item.getPostcode());
        cvs.put("homepageUrl", item.getHomepageUrl());
        cvs.put("facebookUrl", item.getFacebookUrl());
        cvs.put("googlePlusUrl", item.getGooglePlusUrl());
        cvs.put("twitterUrl", item.getTwitterUrl());
        cvs.put("pinterestUrl", item.getPinterestUrl());
        cvs.put("instagramUrl", item.getInstagramUrl());
        cvs.put("slug", item.getSlug());
        cvs.put("params", item.getParams());
        // selectByEventId reads highlighted back as true for any non-zero value, but own only when
        // it equals exactly 1.
        cvs.put("highlighted", item.isHighlighted() ? 1 : 0);
        cvs.put("validFrom", item.getValidFrom());
        cvs.put("validTo", item.getValidTo());
        String contestUrl = item.getContestUrl();
        cvs.put("contestUrl", contestUrl);
        cvs.put("own", item.isOwn() ? 1 : 0);
        cvs.put("facebookEventUrl", item.getFacebookEventUrl());
        cvs.put("ticketUrl", item.getTicketUrl());
        cvs.put("label", item.getLabel());
        return cvs;
    }

    @Override
    public EventParams selectById(int id) {
        return null;
    }

    /**
     * Reads the row for this event id and rebuilds the bean column by column. Returns null when no
     * row matches or when any exception is thrown while reading. The id is an int placed straight
     * into the SQL text, so it needs no quoting.
     */
    public EventParams selectByEventId(int id) {

        EventParams eventParams = null;
        Cursor mCursor = null;
        String sql = "SELECT * FROM " + mTableName + " WHERE eventId = " + id;
        try {
            DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
            mCursor = dbHandler.rawQuery(sql, null);

            // Only the first row is read; eventId is the primary key, so at most one row can
            // match.
            if (mCursor != null && mCursor.getCount() > 0) {
                mCursor.moveToFirst();
                eventParams = new EventParams();
                eventParams.setEventId(mCursor.getInt(mCursor.getColumnIndex("eventId")));
                eventParams.setType(mCursor.getInt(mCursor.getColumnIndex("type")));
                eventParams.setLocationName(mCursor.getString(mCursor.getColumnIndex("locationName")));
                eventParams.setLocationDescription(mCursor.getString(mCursor.getColumnIndex("locationDescription")));
                eventParams.setDateDescription(mCursor.getString(mCursor.getColumnIndex("dateDescription")));
                eventParams.setCity(mCursor.getString(mCursor.getColumnIndex("city")));
                eventParams.setThumbnail(mCursor.getString(mCursor.getColumnIndex("thumbnail")));
                eventParams.setParams(mCursor.getString(mCursor.getColumnIndex("params")));
                eventParams.setAddress(mCursor.getString(mCursor.getColumnIndex("address")));

                // StringTokenizer skips empty tokens, so "a b" gives [a, b], while an empty string
                // or NULL column gives an empty list, never null. A list that was null when stored
                // therefore comes back empty.
                String sData = mCursor.getString(mCursor.getColumnIndex("emails"));
                ArrayList<String> emails = new ArrayList<String>();
                if (sData != null && sData.length() > 0) {
                    StringTokenizer token = new StringTokenizer(sData, " ");
                    while (token.hasMoreTokens()) {
                        emails.add(token.nextToken());
                    }
                }
                eventParams.setEmails(emails);

                // Splits on commas to mirror the phone joining in getContentValues: "1,2" gives
                // [1, 2].
                sData = mCursor.getString(mCursor.getColumnIndex("phones"));
                ArrayList<String> phones = new ArrayList<String>();
                if (sData != null && sData.length() > 0) {
                    StringTokenizer token = new StringTokenizer(sData, ",");
                    while (token.hasMoreTokens()) {
                        phones.add(token.nextToken());
                    }
                }
                eventParams.setPhones(phones);

                // Splits on spaces like emails, matching how getContentValues joins youtubeUrls.
                sData = mCursor.getString(mCursor.getColumnIndex("youtubeUrls"));
                ArrayList<String> youtubes = new ArrayList<String>();
                if (sData != null && sData.length() > 0) {
                    StringTokenizer token = new StringTokenizer(sData, " ");
                    while (token.hasMoreTokens()) {
                        youtubes.add(token.nextToken());
                    }
                }
                eventParams.setYoutubeUrls(youtubes);

                eventParams.setShortDescription(mCursor.getString(mCursor.getColumnIndex("shortDescription")));
                eventParams.setLongDescription(mCursor.getString(mCursor.getColumnIndex("longDescription")));
                eventParams.setParentId(mCursor.getInt(mCursor.getColumnIndex("parentId")));
                eventParams.setParentName(mCursor.getString(mCursor.getColumnIndex("parentName")));
                eventParams.setLocationId(mCursor.getInt(mCursor.getColumnIndex("locationId")));
                eventParams.setPostcode(mCursor.getString(mCursor.getColumnIndex("postcode")));
                eventParams.setHomepageUrl(mCursor.getString(mCursor.getColumnIndex("homepageUrl")));
                eventParams.setFacebookUrl(mCursor.getString(mCursor.getColumnIndex("facebookUrl")));
                eventParams.setGooglePlusUrl(mCursor.getString(mCursor.getColumnIndex("googlePlusUrl")));
                eventParams.setTwitterUrl(mCursor.getString(mCursor.getColumnIndex("twitterUrl")));
                eventParams.setPinterestUrl(mCursor.getString(mCursor.getColumnIndex("pinterestUrl")));
                eventParams.setInstagramUrl(mCursor.getString(mCursor.getColumnIndex("instagramUrl")));
                eventParams.setSlug(mCursor.getString(mCursor.getColumnIndex("slug")));
                // Any non-zero value counts as highlighted, so 1 and 2 both give true.
                eventParams.setHighlighted(mCursor.getInt(mCursor.getColumnIndex("highlighted")) == 0 ? false : true);
                eventParams.setValidFrom(mCursor.getInt(mCursor.getColumnIndex("validFrom")));
                eventParams.setValidTo(mCursor.getInt(mCursor.getColumnIndex("validTo")));
                String contestUrl = mCursor.getString(mCursor.getColumnIndex("contestUrl"));
                eventParams.setContestUrl(contestUrl);
                // Only exactly 1 gives true here; any other value, including 2, gives false.
                eventParams.setOwn((mCursor.getInt(mCursor.getColumnIndex("own"))) == 1 ? true : false);
                eventParams.setFacebookEventUrl(mCursor.getString(mCursor.getColumnIndex("facebookEventUrl")));
                eventParams.setTicketUrl(mCursor.getString(mCursor.getColumnIndex("ticketUrl")));
                eventParams.setLabel(mCursor.getString(mCursor.getColumnIndex("label")));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return eventParams;
    }

    /**
     * Removes every row with DELETE_ALL through the application context instead of this DAO's
     * context. The table itself stays.
     */
    public void clear() {
        try {
            DatabaseHandler db = DatabaseHandler.getInstance(ApplicationContext.getAppContext()).open();
            db.execSQL(DELETE_ALL);
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
