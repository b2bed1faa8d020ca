/*
 * Covers the project screen reached from the start page. One test opens it from Settings, edits
 * the served content without a new version, and checks that only a forced reload brings the new
 * text into the database. The other makes the audio guide offer the audio tab, downloads a
 * language package there, and plays the track to its end and again. choose clicks the first row of
 * a list through its adapter, optionally a button, and then lets pending work finish.
 */
package hu.jalmetra.EContentViewer;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.concurrent.TimeUnit;

import hu.jalmetra.BudakesziVadaspark.R;
import hu.jalmetra.EContentViewer.Activity.ContentViewActivity;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;
import hu.jalmetra.StartApp;

import static hu.jalmetra.StartApp.tap;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The project screen: from Settings, a forced reload of the content package; its audio tab, offered when the audio guide has no mp3. */
public class PackagesTest extends FromTheStart {

	/** Taps the first row of the list, then the button (if any). */
	static void choose(Activity a, int list, int row, int button) throws Exception {
		ListView l = a.findViewById(list);
		// getView(0, null, l) builds row 0 straight from the adapter, so the click works even if
		// the list is not laid out.
		l.getAdapter().getView(0, null, l).findViewById(row).performClick();
		if (button != 0) a.findViewById(button).performClick();
		StartApp.settle();
	}

	@Test
	public void forcedReloadBringsTheServersContentWithoutANewVersion() throws Exception {
		Activity settings = SettingsTest.menu(start, "Beállítások");
		settings.findViewById(R.id.btnCheckUpdates).performClick();
		Activity projects = StartApp.next(settings);
		// The served page is edited after the projects screen opens, so the server offers new text
		// under the same version.
		StartApp.edit(content.resolve("projects/1/pages/100.xml"), "Üdvözöl", "Újra üdvözöl");
		projects.findViewById(R.id.ll1).performClick();
		StartApp.settle();
		// With no new version, the ordinary update button stays hidden; only the forced reload
		// remains.
		assertEquals(View.GONE, projects.findViewById(R.id.ll_download_updates).getVisibility());
		choose(projects, R.id.contentList, R.id.contentListItem, R.id.ll_force_download_updates);
		assertTrue(ContentDAO.getInstance(start).selectByPriKey(100, "hu").getContent_start().contains("Újra üdvözöl"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void audioGuideOffersTheAudioTabWhosePackageItThenPlays() throws Exception {
		// Every data source reports a 1000 ms track with no preparation delay, so playback can run
		// to its end under the looper.
		ShadowMediaPlayer.setMediaInfoProvider(mp3 -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		Activity deer = tap(tap(start, "li:containsOwn(Állataink)"), "li:containsOwn(Gímszarvas)");
		tap(deer, "#play");
		tap(R.id.btnSend);
		Activity audio = StartApp.next(deer);
		// The guide's confirm button opens the project screen on tab 1, the audio tab.
		assertEquals(1, audio.getIntent().getIntExtra("activetab", 0));
		audio.findViewById(R.id.button2).performClick();
		StartApp.settle();
		choose(audio, R.id.langList, R.id.listItem, 0);
		tap(deer, "#play");
		assertTrue(((ContentViewActivity) deer).isPlaying());
		// The track plays to its end; the button plays it again.
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		assertFalse(((ContentViewActivity) deer).isPlaying());
		tap(deer, "#play");
		assertTrue(((ContentViewActivity) deer).isPlaying());
	}
}
