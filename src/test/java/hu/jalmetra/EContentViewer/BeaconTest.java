/*
 * Ticks the beacon box on the settings screen, reports entry into a beacon region through the
 * beacon library's manager, and checks the notification that follows and the event page its tap
 * opens. Both tests start from the inherited start activity and content folder. They untick the
 * box at the end so that later tests see no monitored region.
 */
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

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;

import hu.jalmetra.BudakesziVadaspark.R;
import hu.jalmetra.StartApp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class BeaconTest extends FromTheStart {

	/** The settings' beacon box (its row is hidden, as the code has it) monitors the project's beacon, and entering it notifies about its event. */
	@Test
	public void enteringTheProjectsBeaconRegionNotifiesAboutItsEvent() throws Exception {
		// The settings activity returned here owns the beacon check box, and its first click turns
		// monitoring on.
		Activity s = SettingsTest.menu(start, "Beállítások");
		s.findViewById(R.id.cb_beacons).performClick();
		StartApp.settle();
		// The region must match the project's beacon: the same uuid with 1 and 1 after it, as in
		// the beacon_<uuid>_1_1 key of project.xml.
		Region r = new Region("", "b9407f30f5f8466eaff925556b57fe6d", 1, 1);
		// Ticking the box registers exactly one region, the single beacon of the project.
		assertEquals(1, BeaconManager.getMonitoredRegions().size());
		// Gives every sound a known duration of 1 ms and no preparation delay, so the
		// notification's sound can play under the shadow media player.
		ShadowMediaPlayer.setMediaInfoProvider(sound -> new ShadowMediaPlayer.MediaInfo(1, 0));
		// The call returns true while the region is monitored and false once the box is unticked
		// (see below), so its result shows whether a monitored region took the report.
		assertTrue(BeaconManager.reportRegionState(r, RegionState.INSIDE));
		StartApp.settle();

		// The entry notification is posted under id 1.
		Notification n = shadowOf((NotificationManager) s.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		assertEquals("beacon... entered", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The tap's pending intent is turned back into its saved intent and opened, and that page
		// must be the event's own.
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertTrue(StartApp.page(StartApp.open(tap)).contains("<h1>Vadaspark Napok</h1>"));

		s.findViewById(R.id.cb_beacons).performClick();
		assertFalse(BeaconManager.reportRegionState(r, RegionState.INSIDE));
		// The box reads unchecked in a settings screen opened anew, so the choice is stored and
		// not only shown.
		assertFalse(((CheckBox) SettingsTest.menu(start, "Beállítások").findViewById(R.id.cb_beacons)).isChecked());
	}

	/** Newer content brings a beacon whose uuid begins with a zero, as many do: entering it notifies about its event. */
	@Test
	public void enteringABeaconWhoseUuidBeginsWithZeroNotifies() throws Exception {
		// Swaps the project's beacon key for one whose uuid starts with 0, keeping the same 1 and
		// 1.
		StartApp.edit(content.resolve("projects/1/project.xml"), "beacon_b9407f30f5f8466eaff925556b57fe6d_1_1", "beacon_08d3c2a1f5f8466eaff925556b57fe6d_1_1");
		// The raised version makes the launch below download this edited project over the old one.
		StartApp.edit(content.resolve("projects/1/project.xml"), "<version>1</version>", "<version>2</version>");
		// The output of the launch goes to a stream that discards it.
		Activity page = StartApp.launch(start.getApplication(), new ArrayList<>(Arrays.asList("Letöltés")), new PrintStream(OutputStream.nullOutputStream())).get();
		Activity s = SettingsTest.menu(page, "Beállítások");
		s.findViewById(R.id.cb_beacons).performClick();
		StartApp.settle();
		ShadowMediaPlayer.setMediaInfoProvider(sound -> new ShadowMediaPlayer.MediaInfo(1, 0));
		// The region's uuid keeps its leading zero, and the report must still reach the monitored
		// region.
		assertTrue(BeaconManager.reportRegionState(new Region("", "08d3c2a1f5f8466eaff925556b57fe6d", 1, 1), RegionState.INSIDE));
		StartApp.settle();
		Notification n = shadowOf((NotificationManager) s.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		assertEquals("beacon... entered", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertTrue(StartApp.page(StartApp.open(shadowOf(n.contentIntent).getSavedIntent())).contains("<h1>Vadaspark Napok</h1>"));
		// monitoring off again, so that no later test is told of this beacon
		s.findViewById(R.id.cb_beacons).performClick();
	}
}
