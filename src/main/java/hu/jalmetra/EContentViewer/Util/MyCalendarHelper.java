/*
 * Lets the user pick one of the device's calendars in a single-choice dialog and then inserts an
 * event, built from an Event and one of its EventInstance occurrences, into that calendar.
 * insertIntoCalendar lists calendars through ListAllCalendarDetails, which queries the calendar
 * content provider via getCalendarManagedCursor. The dialog's OK button passes the shared
 * selectedCalendarId to MakeNewCalendarEntry, which writes the event row. Because
 * selectedCalendarId lives on the helper, the calendar chosen last is preselected the next time
 * the same helper opens the dialog. The context must be an Activity, since every provider query
 * casts it to one.
 */
package hu.jalmetra.EContentViewer.Util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.db.Bean.Event;
import hu.jalmetra.EContentViewer.db.Bean.EventInstance;
import hu.jalmetra.EContentViewerLib.R;

import java.util.ArrayList;

import org.jsoup.Jsoup;

public class MyCalendarHelper {

	/**
	 * Inner, non-static holder for one calendar row's id and display name, used to fill the dialog
	 * and to map a clicked row back to its calendar id.
	 */
	public class MyCalendar {

		public MyCalendar(int calId, String calName) {
			this.id = calId;
			this.name = calName;
		}

		int id;
		String name;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

	}

	/**
	 * Starts at 0 and keeps its value between insertIntoCalendar calls; if it matches none of the
	 * listed ids, the first row is preselected instead.
	 */
	int selectedCalendarId;
	Context context;

	public MyCalendarHelper(Context context2) {
		this.context = context2;

	}

	public void insertIntoCalendar(final EventInstance eventInstance, final Event event) {
		final ArrayList<MyCalendar> calendars = ListAllCalendarDetails();
		// Index of the row to preselect; stays 0 when the stored id is not found.
		int selected = 0;
		if (calendars.isEmpty()) {
			Toast.makeText(context, "no calendars", Toast.LENGTH_SHORT).show();
		} else {
			// With duplicate ids, the last matching index wins.
			for (int i = 0; i < calendars.size(); i++) {
				if (selectedCalendarId == calendars.get(i).getId()) {
					selected = i;
				}
			}

			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_singlechoice);

			TextView title = (TextView) dialog.findViewById(R.id.title_lbl);
			title.setText(R.string.msg_selectacalendar);

			final RadioGroup radio_group = (RadioGroup) dialog.findViewById(R.id.radio_group);

			Button ok_button = (Button) dialog.findViewById(R.id.ok_btn);
			ok_button.setText(R.string.btn_ok);

			// Buttons are added in list order, so a RadioGroup child index equals the list index;
			// the setChecked call below relies on that.
			for (int i = 0; i < calendars.size(); i++) {
				final int rb_index = i;
				RadioButton rb = new RadioButton(context);
				rb.setText(calendars.get(i).getName());
				rb.setTextColor(Color.BLACK);
				rb.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// selectedCalendarId changes on a click. OK without a click inserts into
						// the preselected row's calendar.
						selectedCalendarId = calendars.get(rb_index).getId();
					}
				});
				radio_group.addView(rb);
			}

			((RadioButton) radio_group.getChildAt(selected)).setChecked(true);
			// Resyncs the field with the checked row, which matters when the stored id matched no
			// calendar and row 0 was chosen by default.
			selectedCalendarId = calendars.get(selected).getId();

			ok_button.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					MakeNewCalendarEntry(selectedCalendarId, eventInstance, event);
					dialog.dismiss();
				}
			});
			dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			dialog.show();

		}
	}

	/**
	 * Returns one MyCalendar per provider row whose name is not null, in cursor order; with no
	 * cursor or no rows the list is empty and the caller shows a toast. The "_id" value is read as
	 * a string and parsed, so a non-numeric id would throw NumberFormatException.
	 */
	private ArrayList<MyCalendar> ListAllCalendarDetails() {
		ArrayList<MyCalendar> result = new ArrayList<MyCalendar>();
		Cursor managedCursor = getCalendarManagedCursor(null, null, "calendars");
		if (managedCursor != null && managedCursor.moveToFirst()) {
			String calName;
			int id;

			int nameColumn = managedCursor.getColumnIndex("name");
			int idColumn = managedCursor.getColumnIndex("_id");

			do {
				id = Integer.parseInt(managedCursor.getString(idColumn));
				calName = managedCursor.getString(nameColumn);
				if (calName != null) {
					result.add(new MyCalendar(id, calName));
				}
			} while (managedCursor.moveToNext());
		} else {
			// no cursor found...
			Log.d("DEBUG_TAG", "No Calendars");
		}
		return result;
	}

	private Cursor getCalendarManagedCursor(String[] projection, String selection, String path) {
		Uri calendars = Uri.parse("content://calendar/" + path);

		Cursor managedCursor = null;
		try {
			managedCursor = ((Activity) context).managedQuery(calendars, projection, selection, null, null);
		} catch (IllegalArgumentException e) {
			Log.d("DEBUG_TAG", "Failed to get provider at [" + calendars.toString() + "]");
		}
		if (managedCursor == null) {
			// try again
			calendars = Uri.parse("content://com.android.calendar/" + path);
			try {
				managedCursor = ((Activity) context).managedQuery(calendars, projection, selection, null, null);
			} catch (IllegalArgumentException e) {
				Log.d("DEBUG_TAG", "Failed to get provider at [" + calendars.toString() + "]");
			}
		}
		return managedCursor;
	}

	/**
	 * Builds the event row from the Event's title, location and tag-stripped description plus the
	 * instance's times, inserts it, and returns the new row's Uri, or null if the insert returned
	 * none.
	 */
	private Uri MakeNewCalendarEntry(int calId, EventInstance eventInstance, Event event) {
		long dtstart, dtend;
		ContentValues eventCVs = new ContentValues();

		eventCVs.put("calendar_id", calId);
		eventCVs.put("title", event.getTitle());
		String desc = html2text(event.getDescription());
		eventCVs.put("description", desc);
		eventCVs.put("eventLocation", event.getLocation());
		// When the firmware version string is "2" (any case) the instance times are used as they
		// are; otherwise they are multiplied by 1000, turning seconds into milliseconds.
		if (ApplicationContext.getFWVersion().equalsIgnoreCase("2")) {
			dtstart = eventInstance.getStart();
			dtend = eventInstance.getEnd();
		} else {
			dtstart = eventInstance.getStart() * 1000L;
			dtend = eventInstance.getEnd() * 1000L;
		}
		// All-day instances ignore the instance end: dtstart moves one day (86,400,000 ms) later
		// and dtend two days later, so dtstart 0 is stored as 86,400,000 and 172,800,000.
		if (eventInstance.getAllDay() == 1) {
			eventCVs.put("dtstart", (dtstart + 24 * 60 * 60 * 1000));
			eventCVs.put("dtend", (dtstart + 24 * 60 * 60 * 1000 + 24 * 60 * 60 * 1000));
		} else {
			eventCVs.put("dtstart", dtstart);
			eventCVs.put("dtend", dtend);
		}
		eventCVs.put("allDay", eventInstance.getAllDay());
		eventCVs.put("eventStatus", 1);
		eventCVs.put("hasAlarm", 0);
		// The time zone is fixed for every event, whatever the device zone.
		eventCVs.put("eventTimezone", "Europe/Budapest");
		// The events Uri uses the same base that answered the calendars probe in
		// getCalendarUriBase.
		Uri eventsUri = Uri.parse(getCalendarUriBase() + "events");
		Uri insertedUri = context.getContentResolver().insert(eventsUri, eventCVs);
		if (insertedUri != null) {
			Toast.makeText(context, ApplicationContext.getAppContext().getString(R.string.msg_event_added),
					Toast.LENGTH_SHORT).show();
		}

		return insertedUri;
	}

	/**
	 * Probes both calendar authorities in the same order as getCalendarManagedCursor and returns
	 * the first base whose calendars query gives a cursor, or null if neither does; any exception
	 * is only printed.
	 */
	private String getCalendarUriBase() {
		String calendarUriBase = null;
		Uri calendars = Uri.parse("content://calendar/calendars");
		Cursor managedCursor = null;
		try {
			managedCursor = ((Activity) context).managedQuery(calendars, null, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (managedCursor != null) {
			calendarUriBase = "content://calendar/";
		} else {
			calendars = Uri.parse("content://com.android.calendar/calendars");
			try {
				managedCursor = ((Activity) context).managedQuery(calendars, null, null, null, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (managedCursor != null) {
				calendarUriBase = "content://com.android.calendar/";
			}
		}

		return calendarUriBase;
	}

	/**
	 * Parses the text as HTML and returns only its visible text, so tags disappear and whitespace
	 * is collapsed by Jsoup.
	 */
	public static String html2text(String html) {
		return Jsoup.parse(html).text();
	}
}
