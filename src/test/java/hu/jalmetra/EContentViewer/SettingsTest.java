package hu.jalmetra.EContentViewer;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

import hu.jalmetra.BudakesziVadaspark.R;
import hu.jalmetra.EContentViewer.Activity.MyAboutActivity;
import hu.jalmetra.EContentViewer.Activity.MyContentViewActivity;
import hu.jalmetra.EContentViewer.Activity.MyProjectActivity;
import hu.jalmetra.EContentViewer.Activity.MySettings;
import hu.jalmetra.EContentViewer.cordova.CordovaActivity;
import server.ContentServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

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

	static void idle() throws Exception {
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	static MyContentViewActivity startPage(Intent i) throws Exception {
		MyContentViewActivity a = Robolectric.buildActivity(MyContentViewActivity.class, i).setup().get();
		idle();
		return a;
	}

	static String html(Activity a) throws Exception {
		Field f = CordovaActivity.class.getDeclaredField("appView");
		f.setAccessible(true);
		return shadowOf((WebView) f.get(a)).getLastLoadDataWithBaseURL().data;
	}

	/** Taps the item of the start page's header menu and returns the screen it opens. */
	static Intent menu(Activity main, int item) {
		main.findViewById(R.id.iv_menu).performClick();
		((LinearLayout) shadowOf(main.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(item).performClick();
		return shadowOf(main).peekNextStartedActivity();
	}

	static boolean checked(Activity a, int id) {
		return ((CheckBox) a.findViewById(id)).isChecked();
	}

	@Test
	public void settingsChangeThePagesAndStayAfterARestart() throws Exception {
		MyContentViewActivity main = startPage(null);
		Intent open = menu(main, 0);
		MySettings s = Robolectric.buildActivity(MySettings.class, open).setup().get();
		((Spinner) s.findViewById(R.id.spinner_lang)).setSelection(1);
		SeekBar font = s.findViewById(R.id.seekBar);
		font.setProgress(3);
		shadowOf(font).getOnSeekBarChangeListener().onStopTrackingTouch(font);
		s.findViewById(R.id.cbAutomatedContentUpdate).performClick();
		s.findViewById(R.id.cb_events_auto_update).performClick();
		s.findViewById(R.id.cbYesForMobileData).performClick();
		MyPreferences.saveGCMToken(s, "device-token");
		s.findViewById(R.id.cbNotifications).performClick();
		s.findViewById(R.id.btnCheckUpdates).performClick();
		assertEquals(MyProjectActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		idle();
		s.finish();
		shadowOf(main).receiveResult(open, shadowOf(s).getResultCode(), null);

		String page = html(startPage(shadowOf(main).getNextStartedActivity()));
		assertTrue(page.contains("Welcome to the Budakeszi Game Park"));
		assertTrue(page.contains("font-size: 19px"));
		MySettings again = Robolectric.buildActivity(MySettings.class).setup().get();
		assertEquals("en", ApplicationContext.getContentLang());
		assertEquals(3, ((SeekBar) again.findViewById(R.id.seekBar)).getProgress());
		assertFalse(checked(again, R.id.cbAutomatedContentUpdate));
		assertTrue(checked(again, R.id.cb_events_auto_update) && checked(again, R.id.cbYesForMobileData) && checked(again, R.id.cbNotifications));

		again.findViewById(R.id.cbNotifications).performClick();
		idle();
		assertFalse(MyPreferences.getPushChannels(again).get(0).isRegistered());
	}

	@Test
	public void aboutShowsTheVersionAndTheBuildYear() throws Exception {
		Activity about = Robolectric.buildActivity(MyAboutActivity.class, menu(startPage(null), 1)).setup().get();
		assertTrue(((TextView) about.findViewById(R.id.lblVersion)).getText().toString().endsWith(": 1.0"));
		assertEquals(new SimpleDateFormat("yyyy.").format(new Date()), ((TextView) about.findViewById(R.id.about_year)).getText().toString());
	}
}
