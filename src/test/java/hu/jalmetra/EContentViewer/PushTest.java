package hu.jalmetra.EContentViewer;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;

import events.EventsServer;
import hu.jalmetra.EContentViewer.Activity.EventsUpdateActivity;
import hu.jalmetra.EContentViewer.Activity.MyContentViewActivity;
import hu.jalmetra.EContentViewer.Activity.MySplashActivity;
import hu.jalmetra.EContentViewer.db.Bean.PushChannel;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.StartApp;
import server.ContentServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Push: the splash registers this device to the content server's push channel; a received message becomes a notification. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private Context ctx;

	@Before
	public void setUp() throws Exception {
		FreshProcess.reset();
		ApplicationContext.initialize();
		Conn.MYAPPS_URL = "http://127.0.0.1:" + ContentServer.start(0, new File("stubs/content")) + "/";
		ctx = ApplicationContext.getAppContext();
		// the device's notification sound
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
	}

	@After
	public void tearDown() {
		ContentServer.stop();
		EventsServer.stop();
	}

	private static void waitFor(java.util.function.BooleanSupplier done) throws Exception {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void splashRegistersToThePushChannel() throws Exception {
		Robolectric.buildActivity(MySplashActivity.class).setup();
		waitFor(() -> MyPreferences.getPushChannels(ctx) != null);
		PushChannel channel = MyPreferences.getPushChannels(ctx).get(0);
		assertEquals("1", channel.getId());
		waitFor(() -> MyPreferences.getPushChannels(ctx).get(0).isRegistered());
		assertFalse(MyPreferences.getGCMToken(ctx).isEmpty());
	}

	/** GCM's broadcast of a message; returns what a tap on its notification opens. */
	private Intent receive(String event) {
		ctx.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(ctx.getPackageName())
				.putExtra("message", "Új program a Vadasparkban").putExtra("event", event));
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("Új program a Vadasparkban", shadowOf(shadowOf(nm).getNotification(1)).getContentText());
		return shadowOf(shadowOf(nm).getNotification(1).contentIntent).getSavedIntent();
	}

	@Test
	public void messageOpensItsEvent() throws Exception {
		ApplicationContext.getInstance().downloadApplicationData(false);
		ApplicationContext.setDefaultProject(1);
		EventsServer.start(8766, new File("stubs/events-content"));
		Intent tap = receive("12");
		assertEquals(EventsUpdateActivity.class.getName(), tap.getComponent().getClassName());
		Activity update = Robolectric.buildActivity(EventsUpdateActivity.class, tap).setup().get();
		waitFor(update::isFinishing);
		tap = receive("12");
		assertEquals(MyContentViewActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals(142, tap.getIntExtra("ContentID", 0));
		assertTrue(StartApp.page(EventPagesTest.open(MyContentViewActivity.class, tap)).contains("<h1>Esti koncert a tisztáson</h1>"));
		assertEquals(MySplashActivity.class.getName(), receive(null).getComponent().getClassName());
	}
}
