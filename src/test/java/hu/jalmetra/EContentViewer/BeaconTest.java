package hu.jalmetra.EContentViewer;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.fentenia.sdk.BeaconManager;
import com.fentenia.sdk.Region;
import com.fentenia.sdk.RegionState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;

import hu.jalmetra.BudakesziVadaspark.R;
import hu.jalmetra.EContentViewer.Activity.EventsUpdateActivity;
import hu.jalmetra.EContentViewer.Activity.MySettings;
import server.ContentServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BeaconTest {

	@Before
	public void setUp() throws Exception {
		FreshProcess.reset();
		ContentServer.start(8765, new File("stubs/content"));
		ApplicationContext.initialize();
		ApplicationContext.getInstance().downloadApplicationData(false);
		ApplicationContext.setDefaultProject(1);
	}

	@After
	public void tearDown() {
		ContentServer.stop();
	}

	/** The settings' beacon box (its row is hidden, as the code has it) monitors the project's beacon, and entering it notifies about its event. */
	@Test
	public void enteringTheProjectsBeaconRegionNotifiesAboutItsEvent() throws Exception {
		Activity s = Robolectric.buildActivity(MySettings.class).setup().get();
		s.findViewById(R.id.cb_beacons).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Region r = new Region("", "b9407f30f5f8466eaff925556b57fe6d", 1, 1);
		assertEquals(1, BeaconManager.getMonitoredRegions().size());
		ShadowMediaPlayer.setMediaInfoProvider(sound -> new ShadowMediaPlayer.MediaInfo(1, 0));
		assertTrue(BeaconManager.reportRegionState(r, RegionState.INSIDE));
		shadowOf(Looper.getMainLooper()).idle();

		Notification n = shadowOf((NotificationManager) s.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		assertEquals("beacon... entered", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(EventsUpdateActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals(10, tap.getIntExtra("eventId", 0));

		s.findViewById(R.id.cb_beacons).performClick();
		assertFalse(BeaconManager.reportRegionState(r, RegionState.INSIDE));
		assertFalse(Robolectric.buildActivity(MySettings.class).setup().get().<android.widget.CheckBox>findViewById(R.id.cb_beacons).isChecked());
	}
}
