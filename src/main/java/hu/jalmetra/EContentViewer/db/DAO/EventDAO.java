/*
 * Maps Event beans to and from rows of the events table and runs the lookups the app needs over
 * them, mostly filtered by a language code. getContentValues and initWithContentValues convert
 * between an Event and a ContentValues keyed by column name. Most queries turn each cursor row
 * into ContentValues through Toolkit and then into an Event; the others read single columns
 * directly. Query methods get the shared DatabaseHandler, open it and close their cursor in a
 * finally block, and they report errors as a null or false result rather than throwing. Several
 * queries join eventParams for highlight, validity and contest data, or event_instances for start
 * and end times.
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
import hu.jalmetra.EContentViewer.db.Bean.Event;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.io.IOException;
import java.util.ArrayList;

public class EventDAO extends DAOBase<Event> {

	/**
	 * Log tag shared by every Log call in this class.
	 */
	public final static String TAG = "EventDAO";
	
	/**
	 * Holds the same statement that clear() builds from mTableName.
	 */
	public final static String DELETE_ALL = "DELETE FROM events";
	// This is a singleton class
	private static EventDAO instance = null;
	/**
	 * Creates the shared instance on the first call and reuses it afterwards; it is built from the
	 * application context, so the caller's context is not kept.
	 */
	public static EventDAO getInstance(Context ctx) { 
		if (instance == null) instance = new EventDAO(ctx.getApplicationContext());
		return instance;
	}
	
	/**
	 * Sets mTableName for the methods that build SQL from it; the join queries, getEventLocation
	 * and addIndices name the events table directly, so changing this value does not affect them.
	 */
	public EventDAO(Context ctx) {
		super(ctx);
		this.mTableName = "events";		
	}
	

	/**
	 * Rows for every language of this event_id are removed, since lang is not part of the
	 * condition. Any exception is printed and the method returns false.
	 */
	@Override
	public Boolean delete(int id) {
		ArrayList<String>  whereArgs = new ArrayList<String>();
		whereArgs.add(Integer.toString(id));
				
		// This string is only passed to the debug log; the deletion itself goes through
		// getDb().delete with the same condition and argument.
		String sql = "DELETE FROM "+ mTableName + " WHERE event_id=?";
		Log.d(EventDAO.TAG, Toolkit.getSqlForLogging(sql, whereArgs));
		
		DatabaseHandler dbHandler = null;
		try {
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			dbHandler.beginTransaction();
			dbHandler.getDb().delete(mTableName, "event_id=?", whereArgs.toArray(new String[whereArgs.size()]));
			// Reached only if the delete returned normally; on any exception the transaction is
			// marked successful nowhere before endTransaction runs.
			dbHandler.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(EventDAO.TAG, e.getMessage());
			return false;
		} finally {
			// The null check covers an exception thrown by getInstance or open, where no
			// transaction was begun.
			if ( dbHandler != null ) dbHandler.endTransaction();
		}
		return true;
	}
	
	public boolean deleteOldEvents(){
		// Passes through the result of EventInstanceDAO's own deleteOldEvents; nothing in the
		// events table is touched here.
		return EventInstanceDAO.getInstance(getContext()).deleteOldEvents();
	}
	
	@Override
	public ContentValues getContentValues(Event item) {
		ContentValues values = new ContentValues();
		// The column keys written here are the same fourteen keys initWithContentValues reads
		// back.
		values.put("event_id", item.getEventId());
		values.put("lang", item.getLang());
		values.put("project_id", item.getProjectId());
		values.put("content_id", item.getContentId());
		values.put("gps_coordinate_id", item.getGpsCoordinateId());
		values.put("title", item.getTitle());
		values.put("location", item.getLocation());
		values.put("listimage_id", item.getListimageId());
		values.put("pageimage_id", item.getPageimageId());		
		values.put("description", item.getDescription());
		values.put("url", item.getUrl());
		values.put("timezone", item.getTimezone());
		values.put("lat", item.getLatitude());
		values.put("lng", item.getLongitude());
		
		return values;
	}

	@Override
	public Event initWithContentValues(ContentValues values) {
		// Each read passes 0, an empty string or 0.0 as its last argument; these are used for keys
		// that the ContentValues lacks.
		Event item = new Event(
				ContentValuesHelper.getAsInteger(values, "event_id", 0),
				ContentValuesHelper.getAsString(values, "lang", ""),				
				ContentValuesHelper.getAsInteger(values, "project_id", 0),
				ContentValuesHelper.getAsInteger(values, "content_id", 0),
				ContentValuesHelper.getAsInteger(values, "gps_coordinate_id", 0),
				ContentValuesHelper.getAsString(values, "title", ""),
				ContentValuesHelper.getAsString(values, "location", ""),
				ContentValuesHelper.getAsInteger(values, "listimage_id", 0),
				ContentValuesHelper.getAsInteger(values, "pageimage_id", 0),
				ContentValuesHelper.getAsString(values, "description", ""),				
				ContentValuesHelper.getAsString(values, "url", ""),
				ContentValuesHelper.getAsString(values, "timezone", "")
		);
		// Latitude and longitude are not constructor arguments, so they are set after the Event is
		// built.
		item.setLatitude(ContentValuesHelper.getAsDouble(values, "lat", 0.0));
		item.setLongitude(ContentValuesHelper.getAsDouble(values, "lng", 0.0));
		
		return item;
	}

	/**
	 * @deprecated
	 * Nem elérhető, mindig null-t ad vissza.
	 */
	@Override
	@Deprecated
	public Event selectById(int id) {
		// Always null because event_id alone does not pick one row; rows are keyed by event_id
		// together with lang, as selectByPriKey does.
		return null;
	}
	
	/**
	 * Az esemény kiválasztása a belső azonosítója alapján
	 */
	public Event selectByPriKey(int eventId, String lang) {
		Event result = null;
		Cursor mCursor = null;		
		ArrayList<String>  whereArgs = new ArrayList<String>();
		whereArgs.add(Integer.toString(eventId));
		whereArgs.add(lang);
		
		Log.d(EventDAO.TAG, "selectByPriKey: "+ eventId + " "+ lang);
		
		String sql = "SELECT * FROM "+ mTableName + " WHERE event_id=? AND lang=?";
		Log.d(EventDAO.TAG, Toolkit.getSqlForLogging(sql, whereArgs));
		try {
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
			mCursor = dbHandler.rawQuery(sql, whereArgs.toArray(new String[whereArgs.size()]));
			// Only the first row is converted; with no match result stays null, and an exception
			// also yields null.
			if( mCursor != null && mCursor.getCount() != 0) {
				mCursor.moveToFirst();
				result = initWithContentValues(Toolkit.convertToContentValues(mCursor));				
			}			
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(EventDAO.TAG, e.getMessage());
			result = null;
		} finally {
			if ( mCursor != null ) mCursor.close();
		}
		return result;
	}
	
	/**
	 * Az esemény kiválasztása a tartalom azonosítója és a nyelvi kód alapján
	 */
	public Event selectByContentIdAndLang(int contentId, String lang) {
		Event result = null;
		Cursor mCursor = null;		
		ArrayList<String>  whereArgs = new ArrayList<String>();
		whereArgs.add(Integer.toString(contentId));
		whereArgs.add(lang);		
		
		String sql = "SELECT * FROM "+ mTableName + " WHERE content_id=? AND lang=?";
		Log.d(EventDAO.TAG, Toolkit.getSqlForLogging(sql, whereArgs));
		try {
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
			mCursor = dbHandler.rawQuery(sql, whereArgs.toArray(new String[whereArgs.size()]));
			// If several rows share the content_id and lang, the first row the cursor returns is
			// used, and the query sets no order.
			if( mCursor != null && mCursor.getCount() != 0) {
				mCursor.moveToFirst();
				result = initWithContentValues(Toolkit.convertToContentValues(mCursor));				
			}			
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(EventDAO.TAG, e.getMessage());
			result = null;
		} finally {
			if ( mCursor != null ) mCursor.close();
		}
		return result;
	}

	/**
	 * Adott nyelvi kód esetén az összes esemény
	 * 
	 * @param lang
	 * @return null if cursor empty or none of the event selected
	 */
	public ArrayList<Event> selectAllEvents(String lang) {
		ArrayList<Event> events = null;
		Cursor mCursor = null;		
		ArrayList<String>  whereArgs = new ArrayList<String>();
		whereArgs.add(lang);		
		
		String sql = "SELECT * FROM "+ mTableName + " WHERE lang=?";
		try {
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
			mCursor = dbHandler.rawQuery(sql, whereArgs.toArray(new String[whereArgs.size()]));
			// An empty result gives null, not an empty list, so callers must check for null before
			// iterating.
			if( mCursor != null && mCursor.getCount() != 0) {
				events = new ArrayList<Event>();
				// The cursor starts before the first row, so moveToNext visits every row, the
				// first one included.
				while (mCursor.moveToNext()) {
					Event event = initWithContentValues(Toolkit.convertToContentValues(mCursor));
					events.add(event);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(EventDAO.TAG, e.getMessage());
			events = null;
		} finally {
			if ( mCursor != null) mCursor.close();
		}
		return events;
	}

	public ArrayList<Integer> selectAllEventIds(String lang) {
		ArrayList<Integer> events = null;
		Cursor mCursor = null;
		ArrayList<String>  whereArgs = new ArrayList<String>();
		whereArgs.add(lang);		

		String sql = "SELECT event_id FROM "+ mTableName + " WHERE lang=?";
		try {
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
			mCursor = dbHandler.rawQuery(sql, whereArgs.toArray(new String[whereArgs.size()]));
			if( mCursor != null && mCursor.getCount() != 0) {
				events = new ArrayList<Integer>();
				while (mCursor.moveToNext()) {
					// Only event_id is selected, so the column is looked up by name and read as an
					// int without building an Event.
					Integer eventId = mCursor.getInt(mCursor.getColumnIndex("event_id"));
					events.add(eventId);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(EventDAO.TAG, e.getMessage());
			events = null;
		} finally {
			if ( mCursor != null) mCursor.close();
		}
		return events;
	}

	/**
	 * Adott nyelvi kód esetén az összes kiemelt esemény
	 *
	 * @param lang
	 * @return null if cursor empty or none of the event selected
	 */
	public ArrayList<Event> selectHighlightedEvents(String lang) {
		ArrayList<Event> events = null;
		Cursor mCursor = null;
		ArrayList<String>  whereArgs = new ArrayList<String>();
		whereArgs.add(lang);

		// Joins each event row with its eventParams row on event_id = eventId; an event with
		// several highlighted eventParams rows appears once per such row.
		String sql = "SELECT events.* FROM events, eventParams " +
				"WHERE events.lang=? " +
				"AND eventParams.highlighted= 1 " +
				"AND events.event_id=eventParams.eventId";

		try {
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
			mCursor = dbHandler.rawQuery(sql, whereArgs.toArray(new String[whereArgs.size()]));
			if( mCursor != null && mCursor.getCount() != 0) {
				events = new ArrayList<Event>();
				while (mCursor.moveToNext()) {
					Event event = initWithContentValues(Toolkit.convertToContentValues(mCursor));
					events.add(event);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(EventDAO.TAG, e.getMessage());
			events = null;
		} finally {
			if ( mCursor != null) mCursor.close();
		}
		return events;
	}

	/**
	 * Adott nyelvi kód esetén az összes kiemelt esemény azonosítója
	 *
	 * @param lang
	 * @return null if cursor empty or none of the event selected
	 */
	public ArrayList<Integer> selectHighlightedEventIds(String lang) {
		ArrayList<Integer> events = null;
		Cursor mCursor = null;
		ArrayList<String>  whereArgs = new ArrayList<String>();
		whereArgs.add(lang);

		String sql = "SELECT events.event_id FROM events, eventParams " +
				"WHERE events.lang=? " +
				"AND eventParams.highlighted= 1 " +
				"AND events.event_id=eventParams.eventId";

		try {
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
			mCursor = dbHandler.rawQuery(sql, whereArgs.toArray(new String[whereArgs.size()]));
			if( mCursor != null && mCursor.getCount() != 0) {
				events = new ArrayList<Integer>();
				while (mCursor.moveToNext()) {
					Integer eventId = mCursor.getInt(mCursor.getColumnIndex("event_id"));
					events.add(eventId);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(EventDAO.TAG, e.getMessage());
			events = null;
		} finally {
			if ( mCursor != null) mCursor.close();
		}
		return events;
	}

	/**
	 * Adott nyelvi kód esetén az összes jelenleg érvényes kiemelt esemény
	 *
	 * @param lang
	 * @return null if cursor empty or none of the event selected
	 */
	public ArrayList<Event> selectValidHighlightedEvents(String lang) {
		ArrayList<Event> events = null;
		Cursor mCursor = null;

		// Milliseconds since the epoch; it is written into the SQL text, not bound, and compared
		// with validFrom and validTo.
		long timestamp = System.currentTimeMillis();
		ArrayList<String>  whereArgs = new ArrayList<String>();
		whereArgs.add(lang);

		// Both bounds are strict: a row whose validFrom or validTo equals the current timestamp is
		// excluded.
		String str = "SELECT events.* FROM events, eventParams " +
				"WHERE events.lang=? " +
				"AND eventParams.highlighted= 1 " +
				"AND eventParams.validFrom < " + timestamp + " AND eventParams.validTo > " + timestamp + " " +
				"AND events.event_id=eventParams.eventId";

		try {
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
			mCursor = dbHandler.rawQuery(str, whereArgs.toArray(new String[whereArgs.size()]));
			if( mCursor != null && mCursor.getCount() != 0) {
				events = new ArrayList<Event>();
				while (mCursor.moveToNext()) {
					Event event = initWithContentValues(Toolkit.convertToContentValues(mCursor));
					events.add(event);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(EventDAO.TAG, e.getMessage());
			events = null;
		} finally {
			if ( mCursor != null) mCursor.close();
		}
		return events;
	}

	/**
	 * Adott nyelvi kód esetén az összes jelenleg érvényes kiemelt esemény azonosítója
	 *
	 * @param lang
	 * @return null if cursor empty or none of the event selected
	 */
	public ArrayList<Integer> selectValidHighlightedEventIds(String lang) {
		ArrayList<Integer> events = null;
		// Read once, so both validity bounds are tested against the same instant.
		long timestamp = System.currentTimeMillis();
		Cursor mCursor = null;
		ArrayList<String>  whereArgs = new ArrayList<String>();
		whereArgs.add(lang);

		String str = "SELECT events.event_id FROM events, eventParams " +
				"WHERE events.lang=? " +
				"AND eventParams.highlighted= 1 " +
				"AND eventParams.validFrom < " + timestamp + " AND eventParams.validTo > " + timestamp + " " +
				"AND events.event_id=eventParams.eventId";
		
		try {
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
			mCursor = dbHandler.rawQuery(str, whereArgs.toArray(new String[whereArgs.size()]));
			if( mCursor != null && mCursor.getCount() != 0) {
				events = new ArrayList<Integer>();
				while (mCursor.moveToNext()) {
					Integer eventId = mCursor.getInt(mCursor.getColumnIndex("event_id"));
					events.add(eventId);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(EventDAO.TAG, e.getMessage());
			events = null;
		} finally {
			if ( mCursor != null) mCursor.close();
		}
		return events;
	}

	/**
	 * Az összes olyan event id-ja amely verseny eseményként került feltöltésre és érvényes
	 *
	 * @param lang
	 * @return null if cursor empty or none of the event selected
	 */
	public ArrayList<Integer> selectValidContestEventIds(String lang) {
		ArrayList<Integer> events = null;
		long timestamp = System.currentTimeMillis();
		Cursor mCursor = null;
		ArrayList<String>  whereArgs = new ArrayList<String>();
		whereArgs.add(lang);

		// The condition compares contestUrl with the text 'null'; a column holding SQL NULL also
		// fails the != test, because a comparison with NULL is never true, so both kinds of empty
		// value are excluded.
		String str = "SELECT events.event_id FROM events, eventParams " +
				"WHERE events.lang=? " +
				"AND eventParams.contestUrl != 'null' " +
				"AND eventParams.validFrom < " + timestamp + " AND eventParams.validTo > " + timestamp + " " +
				"AND events.event_id=eventParams.eventId";

		try {
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
			mCursor = dbHandler.rawQuery(str, whereArgs.toArray(new String[whereArgs.size()]));
			if( mCursor != null && mCursor.getCount() != 0) {
				events = new ArrayList<Integer>();
				while (mCursor.moveToNext()) {
					Integer eventId = mCursor.getInt(mCursor.getColumnIndex("event_id"));
					events.add(eventId);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(EventDAO.TAG, e.getMessage());
			events = null;
		} finally {
			if ( mCursor != null) mCursor.close();
		}
		return events;
	}

	/**
	 * Az összes olyan esemény amely verseny eseményként került feltöltésre és érvényes
	 *
	 * @param lang
	 * @return null if cursor empty or none of the event selected
	 */
	public ArrayList<Event> selectValidContestEvents(String lang) {
		ArrayList<Event> events = null;
		Cursor mCursor = null;

		// Same validity window as selectValidHighlightedEvents, in milliseconds, with strict
		// bounds on both sides.
		long timestamp = System.currentTimeMillis();
		ArrayList<String>  whereArgs = new ArrayList<String>();
		whereArgs.add(lang);

		String str = "SELECT events.* FROM events, eventParams " +
				"WHERE events.lang=? " +
				"AND eventParams.contestUrl != 'null' " +
				"AND eventParams.validFrom < " + timestamp + " AND eventParams.validTo > " + timestamp + " " +
				"AND events.event_id=eventParams.eventId";

		try {
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
			mCursor = dbHandler.rawQuery(str, whereArgs.toArray(new String[whereArgs.size()]));
			if( mCursor != null && mCursor.getCount() != 0) {
				events = new ArrayList<Event>();
				while (mCursor.moveToNext()) {
					Event event = initWithContentValues(Toolkit.convertToContentValues(mCursor));
					events.add(event);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(EventDAO.TAG, e.getMessage());
			events = null;
		} finally {
			if ( mCursor != null) mCursor.close();
		}
		return events;
	}

	/**
	 * Adott nyelvi kód esetén a mostantól számított összes esemény (és rendezés esemény kezdő idő szerint, növekvő)
	 * 		Query : SELECT events.event_id, lang, project_id, content_id, gps_coordinate_id, title, location, listimage_id, pageimage_id, description, url, timezone, start
	 FROM events, event_instances
	 WHERE
	 events.event_id=event_instances.event_id
	 AND
	 lang=event_lang
	 AND
	 lang=?
	 AND
	 start>?
	 ORDER BY start ASC
	 * 
	 * @param lang
	 * @return null if cursor empty or none of the event selected
	 */
	public ArrayList<Event> seletEventsFromNow(String lang) {
		ArrayList<Event> events = null;
		Cursor mCursor = null;		
		ArrayList<String>  whereArgs = new ArrayList<String>();
		whereArgs.add(lang);
		// Bound in seconds, not milliseconds: if currentTimeMillis returns 5,000,500 the bound
		// value is the string "5000".
		whereArgs.add(System.currentTimeMillis()/1000+"");
		
		// lat and lng are not in this select list, so the ContentValues built from these rows
		// lacks them and the Event gets whatever ContentValuesHelper yields for missing keys; the
		// extra start column is not read by initWithContentValues.
		String str = "SELECT events.event_id, lang, project_id, content_id, gps_coordinate_id, title, location, listimage_id, pageimage_id, description, url, timezone, start"+						
						" FROM events, event_instances"+
						" WHERE events.event_id=event_instances.event_id AND lang=event_lang"+
						" AND lang=?"+						
						" AND start>?"+
						" ORDER BY start ASC";						
		
		try {
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
			mCursor = dbHandler.rawQuery(str, whereArgs.toArray(new String[whereArgs.size()]));
			// One Event is added per matching instance row, so an event with three future
			// instances appears three times, ordered by start ascending.
			if( mCursor != null && mCursor.getCount() != 0) {				
				events = new ArrayList<Event>();
				while (mCursor.moveToNext()) {
					Event event = initWithContentValues(Toolkit.convertToContentValues(mCursor));
					events.add(event);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(EventDAO.TAG, e.getMessage());
			events = null;
		} finally {
			if ( mCursor != null) mCursor.close();
		}
		return events;
	}

	
	/**
	 * Visszaadja adott eseményhez tartozó minimum(start), mazszimum(end) időpontokat 
	 * @param eventId
	 * @return long[0] - minimum, long[1] - maximum
	 */
	public long[] getEventStartEnd(int eventId) {
	    long[] rst = new long[2];
	    Cursor mCursor = null;          
	    
	    // The int eventId is formatted into the SQL text, so no bind arguments are passed.
	    String str = String.format("SELECT min(start), max(end) FROM event_instances WHERE event_id=%s",eventId);
	    
	    try {
	        DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
	        mCursor = dbHandler.rawQuery(str, null);
	        // An aggregate query without GROUP BY yields one row, so the loop runs once and fills
	        // both slots; on an exception null is returned instead of the array.
	        if( mCursor != null && mCursor.getCount() != 0) {               
	            while (mCursor.moveToNext()) {	            
	                long start = mCursor.getLong(0); 	                
	                long end= mCursor.getLong(1);
	                rst[0]=start;
	                rst[1]=end;	                
	            }
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	        Log.e(EventDAO.TAG, e.getMessage());	        
	        return null;
	    } finally {
	        if ( mCursor != null) mCursor.close();
	    }
	    
	    return rst;
	}

	/**
	 * Visszaadja adott esemény földrajzi koordinátáit
	 * @param eventId
	 * @return double[0] - latitude, double[1] - longitude
	 */
	public double[] getEventLocation(int eventId) {	    
	    double[] rst = new double[2];
	    
	    Cursor mCursor = null;          
	    
	    // event_id is not unique across languages, so this query can match one row per language.
	    String str = String.format("SELECT lat, lng FROM events WHERE event_id=%s",eventId);
	    
	    try {
	        DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
	        mCursor = dbHandler.rawQuery(str, null);
	        if( mCursor != null && mCursor.getCount() != 0) {               
	            // Every matching row overwrites both slots, so the values of the last row the
	            // cursor returns are kept; with no match the array stays {0.0, 0.0}.
	            while (mCursor.moveToNext()) {	            
	                double lat = mCursor.getDouble(0); 	                
	                double lng= mCursor.getDouble(1);
	                rst[0]=lat;
	                rst[1]=lng;	                
	            }
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	        Log.e(EventDAO.TAG, e.getMessage());	        
	        return null;
	    } finally {
	        if ( mCursor != null) mCursor.close();
	    }
	    
	    return rst;
	}

	/**
	 * Adott kulcsszó visszadaja azt a tartalom id tömböt amely azonosítja azokat az eseményeket amely title-je adott szót.
	 * 
	 * @param word
	 * @param lang
	 * @return null on error
	 */
	public ArrayList<Integer> searchInTitle(String word, String lang) {
	    // Starts as an empty list, so no match yields an empty list, unlike the select methods;
	    // only an exception turns it into null.
	    ArrayList<Integer> resultList = new ArrayList<Integer>();
		Cursor mCursor = null;		
		ArrayList<String>  whereArgs = new ArrayList<String>();
		// Wrapping the word in % makes LIKE match it anywhere in the title; a % or _ inside the
		// word also acts as a wildcard, and a null word becomes the text null.
		whereArgs.add("%" + word + "%");
		whereArgs.add(lang);		
		
		String sql = "SELECT content_id FROM "+ mTableName + " WHERE title LIKE ? AND lang=?";
		Log.d(EventDAO.TAG, Toolkit.getSqlForLogging(sql, whereArgs));
		
		try {
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
			mCursor = dbHandler.rawQuery(sql, whereArgs.toArray(new String[whereArgs.size()]));
			if( mCursor != null && mCursor.getCount() != 0) {
				mCursor.moveToFirst();
				while (!mCursor.isAfterLast()) {
					// Column 0 is content_id, so the list holds content ids, not event ids.
					resultList.add(mCursor.getInt(0));
					mCursor.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(EventDAO.TAG, e.getMessage());
			resultList = null;
		} finally {
			if ( mCursor != null) mCursor.close();
		}
		return resultList;
	}
	
	public void insertAll(ArrayList<Event> items) {
		// Starts at 1 and is sent after each insert, so for three items the progress values sent
		// are 1, 2 and 3.
		int progress = 1;		
		try {
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext());			
			// No transaction wraps the loop: an exception stops it, rows inserted so far stay, and
			// the error is only printed.
			for (Event item:items){
				dbHandler.getDb().insert(mTableName, null, getContentValues(item));
				Conn.sendProgress(progress++);
			} 						
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void clear() {
		try {
			DatabaseHandler db = DatabaseHandler.getInstance(ApplicationContext.getAppContext()).open();
			// Removes every row of every language; errors are printed and not reported to the
			// caller.
			db.execSQL("DELETE FROM " + mTableName);
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Az adatbázis indexek törlése events táblából
	 */
	public void clearIndices(){
		try {
	        DatabaseHandler db = DatabaseHandler.getInstance(ApplicationContext.getAppContext()).open();
	        String query;
	        // All five drops share one try block, so if one fails, for example because the index
	        // does not exist, the later ones are not attempted.
	        query="DROP INDEX events_idx1";
	        db.execSQL(query);
	        query="DROP INDEX events_idx2";
	        db.execSQL(query);
	        query="DROP INDEX events_idx3";
	        db.execSQL(query);
	        query="DROP INDEX events_idx4";
	        db.execSQL(query);
	        query="DROP INDEX events_idx5";
	        db.execSQL(query);
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}
	
	/**
	 * Az adatbázis indexek beállítása events táblára
	 */
	public void addIndices(){	
		try {
	        DatabaseHandler db = DatabaseHandler.getInstance(ApplicationContext.getAppContext()).open();
	        String query;
	        // CREATE INDEX is used without IF NOT EXISTS, so if an index already exists its
	        // statement throws and the remaining indices are not created.
	        query="CREATE INDEX events_idx1 ON events (event_id, lang)";
	        db.execSQL(query);
	        // Both events_idx2 and events_idx3 start with content_id; idx3 also covers lookups by
	        // content_id and lang, as selectByContentIdAndLang does.
	        query="CREATE INDEX events_idx2 ON events (content_id)";
	        db.execSQL(query);
	        query="CREATE INDEX events_idx3 ON events (content_id, lang)";
	        db.execSQL(query);
	        query="CREATE INDEX events_idx4 ON events (event_id, lang, content_id, page_category)";
	        db.execSQL(query);
	        query="CREATE INDEX events_idx5 ON events ( content_id, lang,  page_category)";
	        db.execSQL(query);
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}	
}
