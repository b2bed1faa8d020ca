/*
 * Receives push broadcasts and logs their message, channel, language, project and event extras
 * under the "gcm" tag. When a message is present, it hands the event id and the message to
 * Notifications.showNotification, which posts a notification.
 */
package hu.jalmetra.EContentViewer.receiver;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

public class GCMReceiver extends WakefulBroadcastReceiver {

	@SuppressLint("DefaultLocale")
	@SuppressWarnings({ "deprecation", "unused" })
	@Override
	public void onReceive(Context context, Intent intent) {
	
		String message = intent.getExtras().getString("message");
		String channel = intent.getExtras().getString("channel");
		String language = intent.getExtras().getString("language");
		String project = intent.getExtras().getString(":project");		


		Log.d("gcm", "new message received!");
		Log.d("gcm", "message: "+message);
		Log.d("gcm", "channel: "+channel);
		Log.d("gcm", "language: "+language);
		Log.d("gcm", "project: "+project);
		
		String eventId = intent.getExtras().getString("event");
		
		Log.d("gcm", "eventId: "+eventId);
		
		// A missing event id is passed on as null, and showNotification then opens the splash
		// screen on tap.
		if (message != null) {
			Notifications.showNotification(context, eventId, message);

		}
	}	

}
