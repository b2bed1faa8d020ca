/*
 * Posts a system notification with the app name as title and the message as expandable text, then
 * plays the default notification sound. The three-argument form first picks the screen the tap
 * opens. No event id gives the splash screen. An event with no stored params gives the
 * events-update screen. An event with stored instances opens the content view on its first
 * instance. Both forms post under the same fixed id.
 */
package hu.jalmetra.EContentViewer.receiver;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import hu.jalmetra.EContentViewer.Activity.EventsUpdateActivity;
import hu.jalmetra.EContentViewer.Activity.MyContentViewActivity;
import hu.jalmetra.EContentViewer.Activity.MySplashActivity;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.EventParams;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.MyApplicationContext;
import hu.jalmetra.EContentViewer.db.Bean.EventInstance;
import hu.jalmetra.EContentViewer.db.DAO.EventInstanceDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventParamsDAO;
import hu.jalmetra.EContentViewerLib.R;

import java.util.ArrayList;

public class Notifications {

	@SuppressLint("DefaultLocale")
	@SuppressWarnings("deprecation")
	public static void showNotification(Context context, String sEventId, String message) {

		NotificationManager nm = (NotificationManager) ApplicationContext.getAppContext()
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent intent = new Intent();
		if (sEventId == null) {
			intent.setClass(context, MySplashActivity.class);
		} else {
			// For the id "-1" no class or extras are set on the intent.
			if (!sEventId.equals("-1")) {
				intent.putExtra("lang", MyApplicationContext.getAppLang());
				
				// A non-numeric id such as "abc" makes parseInt throw before any notification is
				// posted.
				int eventId = Integer.parseInt(sEventId);
				
				EventParams ep = EventParamsDAO.getInstance(context).selectByEventId(
						eventId);
				
				// With no stored params for the event, the update screen gets the id. NEW_TASK
				// together with CLEAR_TASK starts it in a fresh task, clearing whatever that task
				// held.
				if (ep == null) {
					intent.setClass(context, EventsUpdateActivity.class);
					intent.putExtra("eventId", eventId);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				} else {
					// Instances are looked up in the current app language, and only the first
					// one's id is passed on.
					ArrayList<EventInstance> al =
					 EventInstanceDAO.getInstance(context)
					 .selectByEventID(eventId,
							MyApplicationContext.getAppLang());
					
					if (al.isEmpty()) {
						
					} else {
						
						intent.setClass(context,
								MyContentViewActivity.class);
						
						// Opens the language's event page as content, with the chosen instance in
						// "EventID".
						intent.putExtra("ContentID",
								MyApplicationContext.getEventPageId(MyApplicationContext.getAppLang()));
						intent.putExtra("PageType", Enums.PageType.ptContent);
						intent.putExtra("EventID", al.get(0).getEventInstanceId());
						
					}
				}
			}
		}
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setSmallIcon(hu.jalmetra.EContentViewerLib.R.drawable.icon);
		builder.setContentTitle(context.getString(hu.jalmetra.BudakesziVadaspark.R.string.application_name));
		builder.setContentText(message);
		builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
		builder.setAutoCancel(true);
		// Request code 0 means intents that match on their target class share one PendingIntent.
		// FLAG_UPDATE_CURRENT then replaces its extras with the latest ones.
		builder.setContentIntent(PendingIntent.getActivity(context, 0, intent,
    			PendingIntent.FLAG_UPDATE_CURRENT));
		// The fixed id 1 makes each new notification replace the one still shown, including one
		// posted by the other overload.
		nm.notify(1, builder.build());
		makeSound(context);

	}
	
	/**
	 * Posts the same notification for plain text. Its tap intent carries no class or extras.
	 */
	@SuppressWarnings("deprecation")
	public static void showNotification(Context context, String line2) {

		NotificationManager nm = (NotificationManager) ApplicationContext.getAppContext()
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent intent = new Intent();
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setSmallIcon(hu.jalmetra.EContentViewerLib.R.drawable.icon);
		builder.setContentTitle(context.getString(hu.jalmetra.BudakesziVadaspark.R.string.application_name));
		builder.setContentText(line2);
		builder.setStyle(new NotificationCompat.BigTextStyle().bigText(line2));
		builder.setAutoCancel(true);
		builder.setContentIntent(PendingIntent.getActivity(context, 0, intent,
    			PendingIntent.FLAG_UPDATE_CURRENT));
		nm.notify(1, builder.build());
		makeSound(context);

	}
	
	/**
	 * Plays the default notification ringtone once. If the system returns no ringtone, nothing
	 * plays.
	 */
	@SuppressLint("NewApi")
	public static void makeSound(Context context) {
		Uri soundUri = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		Ringtone r = RingtoneManager.getRingtone(
				context, soundUri);
		if (r != null) {
			r.play();
		}
	}

}
