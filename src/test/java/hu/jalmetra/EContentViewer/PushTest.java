/*
 * Checks the app's push handling: the start stores a registered push channel and a device token,
 * and a received message becomes a notification whose tap target depends on the message's event
 * extra. receive() sends the broadcast, lets the app work through it, checks the notification text
 * and returns the intent its tap would fire, which the second test follows with StartApp.open.
 */
package hu.jalmetra.EContentViewer;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import hu.jalmetra.EContentViewer.Activity.EventsUpdateActivity;
import hu.jalmetra.EContentViewer.Activity.MyContentViewActivity;
import hu.jalmetra.EContentViewer.Activity.MySplashActivity;
import hu.jalmetra.EContentViewer.db.Bean.PushChannel;
import hu.jalmetra.StartApp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Push: the start registers this device to the content server's push channel; a received message becomes a notification. */
public class PushTest extends FromTheStart {

	/** GCM's broadcast of a message; returns what a tap on its notification opens. */
	private Intent receive(String event) throws Exception {
		// the device's notification sound
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		// The category carries the app's package name, so the broadcast reaches the app's own
		// receiver; the event extra may be null, which the last case uses.
		start.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(start.getPackageName())
				.putExtra("message", "Új program a Vadasparkban").putExtra("event", event));
		// The notification only exists after the receiver and any background work it starts have
		// run.
		StartApp.settle();
		NotificationManager nm = (NotificationManager) start.getSystemService(Context.NOTIFICATION_SERVICE);
		// Each message is expected under notification id 1, so a later receive reads the newest
		// message.
		assertEquals("Új program a Vadasparkban", shadowOf(shadowOf(nm).getNotification(1)).getContentText());
		// The shadow of the PendingIntent keeps the Intent it wraps, so the test can inspect and
		// open it without the system.
		return shadowOf(shadowOf(nm).getNotification(1).contentIntent).getSavedIntent();
	}

	@Test
	public void startRegistersToThePushChannel() throws Exception {
		// The start registered this channel while the test setup launched the app.
		PushChannel channel = MyPreferences.getPushChannels(start).get(0);
		assertEquals("1", channel.getId());
		assertTrue(channel.isRegistered());
		assertFalse(MyPreferences.getGCMToken(start).isEmpty());
	}

	@Test
	public void messageOpensItsEventOrTheEventsUpdateOrTheStart() throws Exception {
		// Event 12 leads to content 142, whose page carries that event's title.
		Intent tap = receive("12");
		assertEquals(MyContentViewActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals(142, tap.getIntExtra("ContentID", 0));
		assertTrue(StartApp.page(StartApp.open(tap)).contains("<h1>Esti koncert a tisztáson</h1>"));
		// Event 99 opens EventsUpdateActivity instead, with the id passed on as the int 99.
		tap = receive("99");
		assertEquals(EventsUpdateActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals(99, tap.getIntExtra("eventId", 0));
		// A message without an event opens the splash screen.
		assertEquals(MySplashActivity.class.getName(), receive(null).getComponent().getClassName());
	}
}
