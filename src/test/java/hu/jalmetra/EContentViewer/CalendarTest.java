package hu.jalmetra.EContentViewer;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import hu.jalmetra.EContentViewer.Activity.CalendarViewActivity;
import hu.jalmetra.EContentViewer.Activity.MyCalendarViewActivity;
import hu.jalmetra.EContentViewer.Activity.MyContentViewActivity;
import hu.jalmetra.EContentViewer.db.Conn;
import server.ContentServer;

import static hu.jalmetra.EContentViewer.EventPagesTest.open;
import static hu.jalmetra.StartApp.page;
import static hu.jalmetra.EContentViewer.EventPagesTest.press;
import static hu.jalmetra.StartApp.web;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The calendar page: its month, swiping between months, a day's events; and the event list of linkCalendar. */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

	@Before
	public void setUp() throws Exception {
		FreshProcess.reset();
		ApplicationContext.initialize();
		Conn.MYAPPS_URL = "http://127.0.0.1:" + ContentServer.start(0, new File("stubs/content")) + "/";
		ApplicationContext.getInstance().downloadApplicationData(false);
		ApplicationContext.setDefaultProject(1);
	}

	@After
	public void tearDown() {
		ContentServer.stop();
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
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void monthViewSwipesAndOpensADay() throws Exception {
		Intent i = press(open(MyContentViewActivity.class, new Intent().putExtra("ContentID", 100)), "linkMe", "[150]");
		Activity cal = open(MyCalendarViewActivity.class, i);
		assertTrue(page(cal).contains(month(0)));
		swipe(cal, -300);
		assertTrue(page(cal).contains(month(1)));
		swipe(cal, 300);
		assertTrue(page(cal).contains(month(0)));
		// the current month is the first one
		swipe(cal, 300);
		assertTrue(page(cal).contains(month(0)));
		Intent day = press(cal, "navigateCalendarDay", "[150, \"2030-09-20\"]");
		assertEquals(MyContentViewActivity.class.getName(), day.getComponent().getClassName());
		assertEquals(2, day.getIntExtra("listType", 0));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2030-09-20").getTime(), day.getLongExtra("eventDay", 0));
	}

	@Test
	public void linkCalendarListsTheEvents() throws Exception {
		Intent i = press(open(MyContentViewActivity.class, new Intent().putExtra("ContentID", 100)), "linkCalendar", "[]");
		assertEquals(6, i.getIntExtra("listType", 0));
		assertTrue(page(open(CalendarViewActivity.class, i)).contains("<h1>Események</h1><ul>"));
	}
}
