package hu.jalmetra.EContentViewer;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;

import com.fentenia.sdk.BeaconManager;
import com.fentenia.sdk.Region;
import com.fentenia.sdk.RegionState;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import hu.jalmetra.BudakesziVadaspark.R;
import hu.jalmetra.StartApp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class BeaconTest extends FromTheStart {

	/** The settings' beacon box (its row is hidden, as the code has it) monitors the project's beacon, and entering it notifies about its event. */
	@Test
	public void enteringTheProjectsBeaconRegionNotifiesAboutItsEvent() throws Exception {
		Activity s = SettingsTest.menu(start, "Beállítások");
		s.findViewById(R.id.cb_beacons).performClick();
		StartApp.settle();
		Region r = new Region("", "b9407f30f5f8466eaff925556b57fe6d", 1, 1);
		assertEquals(1, BeaconManager.getMonitoredRegions().size());
		ShadowMediaPlayer.setMediaInfoProvider(sound -> new ShadowMediaPlayer.MediaInfo(1, 0));
		assertTrue(BeaconManager.reportRegionState(r, RegionState.INSIDE));
		StartApp.settle();

		Notification n = shadowOf((NotificationManager) s.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		assertEquals("beacon... entered", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertTrue(StartApp.page(StartApp.open(tap)).contains("<h1>Vadaspark Napok</h1>"));

		s.findViewById(R.id.cb_beacons).performClick();
		assertFalse(BeaconManager.reportRegionState(r, RegionState.INSIDE));
		assertFalse(((CheckBox) SettingsTest.menu(start, "Beállítások").findViewById(R.id.cb_beacons)).isChecked());
	}
}
