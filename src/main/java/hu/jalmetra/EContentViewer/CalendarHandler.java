package hu.jalmetra.EContentViewer;

import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;

import hu.jalmetra.EContentViewer.bean.MyEvent;

/**
 * Hands an event to the device calendar's own "new event" screen, where the user picks the
 * calendar and saves it.
 */
public class CalendarHandler {

	public static void insertWithIntent(Context ctx, MyEvent ev) {
		Intent intent = new Intent(Intent.ACTION_INSERT)
				.setData(CalendarContract.Events.CONTENT_URI)
				.putExtra(CalendarContract.Events.TITLE, ev.name)
				.putExtra(CalendarContract.Events.EVENT_LOCATION, ev.address)
				.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, ev.from)
				.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, ev.to)
				.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, ev.allDay == 1);
		ctx.startActivity(intent);
	}
}
