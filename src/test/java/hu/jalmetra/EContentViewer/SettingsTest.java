/*
 * Checks Settings and About, each reached with menu(), which opens the header menu, clicks the
 * item by its text and follows the screen that starts. The settings test changes the language, the
 * text size and four checkboxes, hands the result back to the start screen itself, and checks the
 * reloaded page. It then reopens Settings to read the stored values and the push registration.
 * Finally it puts newer content on the server and starts again on the same data folder, expecting
 * no update.
 */
package hu.jalmetra.EContentViewer;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import hu.jalmetra.BudakesziVadaspark.R;
import hu.jalmetra.EContentViewer.Activity.MyContentViewActivity;
import hu.jalmetra.StartApp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Settings and About from the header menu. */
public class SettingsTest extends FromTheStart {

	/** Taps the item of the screen's header menu; returns the screen it opens. */
	static Activity menu(Activity page, String item) throws Exception {
		// find looks in shown dialogs, then the dropdown, then the screen, so the menu item is
		// found in its dropdown.
		StartApp.find("iv_menu", page).performClick();
		StartApp.find(item, page).performClick();
		return StartApp.next(page);
	}

	static boolean checked(Activity a, int id) {
		return ((CheckBox) a.findViewById(id)).isChecked();
	}

	@Test
	public void settingsChangeThePagesStayAndTurnOffTheUpdateCheckOfLaterStarts() throws Exception {
		Activity s = menu(start, "Beállítások");
		assertTrue(checked(s, R.id.cbNotifications) && checked(s, R.id.cbAutomatedContentUpdate));
		((Spinner) s.findViewById(R.id.spinner_lang)).setSelection(1);
		// 120% is the text of a pressable view on the settings screen.
		StartApp.find("120%", s).performClick();
		// Each click toggles a box. Update and notifications start checked and end off, while the
		// other two end checked.
		s.findViewById(R.id.cbAutomatedContentUpdate).performClick();
		s.findViewById(R.id.cb_events_auto_update).performClick();
		s.findViewById(R.id.cbYesForMobileData).performClick();
		s.findViewById(R.id.cbNotifications).performClick();
		StartApp.settle();
		// Builds the result handoff directly: the settings screen's own intent and result code go
		// back to the start screen, whose reload the next line follows.
		s.finish();
		shadowOf(start).receiveResult(s.getIntent(), shadowOf(s).getResultCode(), null);
		Activity page = StartApp.next(start);
		// The 120% choice shows in the page as font-size 19px.
		assertTrue(StartApp.page(page).contains("Welcome to the Budakeszi Game Park") && StartApp.page(page).contains("font-size: 19px"));

		Activity again = menu(page, "Beállítások");
		assertEquals("en", ApplicationContext.getContentLang());
		// The 120% choice reads back as seek bar progress 3.
		assertEquals(3, ((SeekBar) again.findViewById(R.id.seekBar)).getProgress());
		assertFalse(checked(again, R.id.cbAutomatedContentUpdate) || checked(again, R.id.cbNotifications));
		// Turning notifications off unregistered the push channel, and turning them on registers
		// it again.
		assertFalse(MyPreferences.getPushChannels(again).get(0).isRegistered());
		assertTrue(checked(again, R.id.cb_events_auto_update) && checked(again, R.id.cbYesForMobileData));
		again.findViewById(R.id.cbNotifications).performClick();
		StartApp.settle();
		assertTrue(MyPreferences.getPushChannels(again).get(0).isRegistered());

		// newer content on the server is neither looked for nor offered at the next start
		StartApp.edit(content.resolve("projects/1/pages/100.xml"), "Welcome to the", "Welcome back to the");
		StartApp.edit(content.resolve("projects/1/project.xml"), "<version>1</version>", "<version>2</version>");
		// Launches again in the same process on the same data folder, with no presses and its
		// output discarded.
		Activity later = StartApp.launch(start.getApplication(), new ArrayList<>(), new PrintStream(OutputStream.nullOutputStream())).get();
		assertEquals(MyContentViewActivity.class, later.getClass());
		// The old text shows because the automatic content update is off.
		assertTrue(StartApp.page(later).contains("Welcome to the Budakeszi Game Park"));
	}

	@Test
	public void aboutShowsTheVersion() throws Exception {
		// The version label ends with the app's version, 1.0.
		assertTrue(((TextView) menu(start, "Névjegy").findViewById(R.id.lblVersion)).getText().toString().endsWith(": 1.0"));
	}
}
