package hu.jalmetra.EContentViewer;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import hu.jalmetra.BudakesziVadaspark.R;
import hu.jalmetra.StartApp;
import hu.jalmetra.EContentViewer.Activity.CalendarViewActivity;
import hu.jalmetra.EContentViewer.Activity.MyCalendarViewActivity;
import hu.jalmetra.EContentViewer.Activity.MyContentViewActivity;
import hu.jalmetra.EContentViewer.Activity.SplashActivity;
import hu.jalmetra.EContentViewer.db.DAO.EventInstanceDAO;

import static hu.jalmetra.StartApp.page;
import static hu.jalmetra.StartApp.press;
import static hu.jalmetra.StartApp.web;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The calendar page: its month, swiping between months, a day's events; and the event list of
 * linkCalendar. They show the content package's events, which stay when the events download
 * fails: the events server can't be reached here.
 */
public class CalendarTest extends FromTheStart {

	private final TimeZone zone = TimeZone.getDefault();

	@Override
	@Before
	public void setUp() throws Exception {
		// the park's own time, which the month query of the calendar counts in
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Budapest"));
		start = StartApp.start(tmp.newFolder("data"), new File("stubs/content"), null);
	}

	@Override
	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
		super.tearDown();
	}

	/** The month's title as the calendar shows it, months from now. */
	private static String month(int months) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.MONTH, months);
		return new SimpleDateFormat("yyyy MMMM", new Locale("hu")).format(c.getTime()).replace(" ", "&nbsp;");
	}

	/** A horizontal fling across the calendar by dx pixels. */
	private static void swipe(Activity a, float dx) throws Exception {
		WebView w = web(a);
		long t = SystemClock.uptimeMillis();
		w.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
		w.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 400 + dx / 2, 300, 0));
		w.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 400 + dx, 300, 0));
		StartApp.settle();
	}

	@Test
	public void monthViewSwipesAndOpensADay() throws Exception {
		Activity cal = press(start, "linkMe", 150);
		assertEquals(MyCalendarViewActivity.class, cal.getClass());
		assertTrue(page(cal).contains(month(0)));
		swipe(cal, -300);
		assertTrue(page(cal).contains(month(1)));
		swipe(cal, 300);
		assertTrue(page(cal).contains(month(0)));
		// the current month is the first one
		swipe(cal, 300);
		assertTrue(page(cal).contains(month(0)));
		// the project's events mark their days; a marked day lists its events
		press(cal, "navigateCalendar", 150, "2030-09-01");
		assertTrue(page(cal).contains("<td class='day jovobeli_esemenyek van_esemeny' date='2030-09-20'>20</td>"));
		assertTrue(page(cal).contains("<td class='day' date='2030-09-21'>21</td>"));
		Activity dayList = press(cal, "navigateCalendarDay", 150, "2030-09-20");
		assertEquals(MyContentViewActivity.class, dayList.getClass());
		assertEquals(2, dayList.getIntent().getIntExtra("listType", 0));
		String list = page(dayList);
		assertTrue(list.contains("Szarvasbőgés"));
		assertFalse(list.contains("Vaddisznó"));
		// and no "nothing found" over it
		for (Dialog d : ShadowDialog.getShownDialogs())
			assertFalse(StartApp.text(d.getWindow().getDecorView()).contains(dayList.getString(R.string.msg_no_result_found)));
	}

	@Test
	public void linkCalendarListsTheEvents() throws Exception {
		Activity list = press(start, "linkCalendar");
		assertEquals(CalendarViewActivity.class, list.getClass());
		assertEquals(6, list.getIntent().getIntExtra("listType", 0));
		String events = page(list);
		assertTrue(events.indexOf("Szarvasbőgés") < events.indexOf("Vaddisznó-etetés"));
		String id = events.replaceFirst("(?s).*?<li event_id='(\\d+)'.*", "$1");
		Activity event = press(list, "navigateEventContent", Integer.parseInt(id));
		assertEquals(4, event.getIntent().getIntExtra("listType", 0));
		assertTrue(page(event).contains("<h1>Szarvasbőgés</h1>"));
	}

	@Test
	public void theLibrarysStartKeepsTheComingEvents() throws Exception {
		// The library's own start (its SplashActivity) removes the past events, then opens the start page.
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		String events = page(press(StartApp.next(splash), "linkCalendar"));
		assertTrue(events, events.contains("Szarvasbőgés") && events.contains("Vaddisznó-etetés"));
	}

	@Test
	public void theEventScreenKeepsItsEventWhenMadeAnew() throws Exception {
		Activity list = press(start, "linkCalendar");
		int id = Integer.parseInt(page(list).replaceFirst("(?s).*?<li event_id='(\\d+)'.*", "$1"));
		Activity event = press(list, "navigateEventContent", id);
		// Android makes the screen anew from its saved state, as when the device is turned
		ActivityController<CalendarViewActivity> screen = Robolectric.buildActivity(CalendarViewActivity.class, event.getIntent()).setup().recreate();
		StartApp.settle();
		Activity again = screen.get();
		assertTrue(page(again).contains("<h1>Szarvasbőgés</h1>"));
		// and its menu still offers and adds this event to "my events"
		assertTrue(shadowOf(again).getOptionsMenu().findItem(R.id.addremoveeventitem).isVisible());
		shadowOf(again).clickMenuItem(R.id.addremoveeventitem);
		assertEquals(1, EventInstanceDAO.getInstance(again).getEventInstanceById(id).getSelected());
	}
}
