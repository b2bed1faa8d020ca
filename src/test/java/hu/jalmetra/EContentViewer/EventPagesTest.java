/*
 * Opens the upcoming events list from the start page and an event's page, and checks the list's
 * order, the "my events" star, and the event page's native buttons: its dates, the device calendar
 * entry, its child events and the mail. Expected dates are counted from today by day, because the
 * events the start downloads are placed relative to it. Each intent the page starts is read back
 * with MapsTest.started.
 */
package hu.jalmetra.EContentViewer;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.provider.CalendarContract;

import org.jsoup.Jsoup;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import hu.jalmetra.BudakesziVadaspark.R;
import hu.jalmetra.EContentViewer.Activity.OccasionsActivity;
import hu.jalmetra.EContentViewer.db.DAO.EventInstanceDAO;

import static hu.jalmetra.EContentViewer.MapsTest.started;
import static hu.jalmetra.StartApp.page;
import static hu.jalmetra.StartApp.press;
import static hu.jalmetra.StartApp.tap;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The upcoming events page (Események) and an event's page with its buttons, on the events the start downloaded. */
public class EventPagesTest extends FromTheStart {

	/** The day that many days from today, as the events folder gives its dates. */
	static String day(int days) {
		// Calendar.add carries across month and year ends, so day(3) on the 30th of a month is a
		// date in the next month.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	static String at(Intent insert, String extra) {
		// Reads a time in milliseconds, 0 when missing, and formats it to the minute in the
		// default time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(insert.getLongExtra(extra, 0)));
	}

	@Test
	public void upcomingEventsOpenAnEventPage() throws Exception {
		// Opens the list item whose own text contains Események.
		Activity l = tap(start, "li:containsOwn(Események)");
		String list = page(l);
		// This event runs from three days after today to seventeen days after it.
		assertTrue(list.contains("<b>Erdei túra a Normafára</b> " + day(3) + " - " + day(17) + ", Normafa</li>"));
		// The events are listed in order, this one before the one starting later.
		assertTrue(list.indexOf("Normafa") < list.indexOf("Vadaspark Napok"));
		// Takes the event_id of the first item in the list.
		int id = Integer.parseInt(list.replaceFirst("(?s).*?<li event_id='(\\d+)'.*", "$1"));
		// its star adds it to "my events" and takes it off again
		press(l, "addremoveMyEvent", 140, id, 0);
		assertEquals(1, EventInstanceDAO.getInstance(l).getEventInstanceById(id).getSelected());
		press(l, "addremoveMyEvent", 140, id, 0);
		assertEquals(0, EventInstanceDAO.getInstance(l).getEventInstanceById(id).getSelected());
		Activity ev = press(l, "navigateEventContent", id);
		// The event page opens with the event's content, 142.
		assertEquals(142, ev.getIntent().getIntExtra("ContentID", 0));
		assertTrue(page(ev).contains("<h1>Erdei túra a Normafára</h1>"));
		assertTrue(page(ev).contains("Helyszín: Budapest, Normafa</p><p> Kb. 8 km"));
	}

	@Test
	public void eventPageButtons() throws Exception {
		Activity l = tap(start, "li:containsOwn(Események)");
		Activity a = press(l, "navigateEventContent", Integer.parseInt(Jsoup.parse(page(l)).selectFirst("li:contains(Vadaspark Napok)").attr("event_id")));
		// This event runs from seven to eight days after today.
		assertTrue(page(a).contains("<h1>Vadaspark Napok</h1><!-- PH_IMAGE_PH --><p>Időpont: " + day(7) + " - " + day(8)));
		// its dates, one of them into the device calendar
		Activity dates = press(a, "linkNative", "datetimes");
		assertEquals(OccasionsActivity.class, dates.getClass());
		// OK adds one of the dates, and this one ends on the first day at 18:00.
		dates.findViewById(R.id.bt_ok).performClick();
		Intent insert = started();
		assertEquals(Intent.ACTION_INSERT, insert.getAction());
		assertEquals(day(7) + " 18:00", at(insert, CalendarContract.EXTRA_EVENT_END_TIME));
		// the whole event, once the calendar may be written
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_CALENDAR);
		press(a, "linkNative", "addToCalendar");
		assertNotEquals(Intent.ACTION_INSERT, started().getAction());
		// With the permission granted, the whole event is inserted, ending on its last day at
		// 21:00.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CALENDAR);
		press(a, "linkNative", "addToCalendar");
		insert = started();
		assertEquals(day(8) + " 21:00", at(insert, CalendarContract.EXTRA_EVENT_END_TIME));
		assertEquals("Budakeszi, Szanatórium utca 2/a", insert.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
		// its children are listed, not every event
		String children = page(press(a, "linkNative", "linkChildren"));
		// Only this event's children are listed, so an event that is not its child is missing.
		assertTrue(children.contains("Madárgyűrűzés") && children.contains("Esti koncert"));
		assertFalse(children.contains("Normafa"));
		// sent by e-mail
		press(a, "linkNative", "sendMessage");
		// The button on the dialog confirms sending.
		tap(R.id.btn_ok);
		// The mail intent comes inside EXTRA_INTENT of the started intent, as a chooser carries
		// it.
		Intent mail = started().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("mailto:", mail.getDataString());
		assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Vadaspark Napok"));
	}
}
