package hu.jalmetra.EContentViewer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import hu.jalmetra.BudakesziVadaspark.R;
import hu.jalmetra.EContentViewer.Activity.MyContentViewActivity;
import hu.jalmetra.EContentViewer.Activity.MyQuizActivity;
import hu.jalmetra.EContentViewer.Activity.QuizLevelActivity;
import hu.jalmetra.EContentViewer.camera.CaptureActivity;
import hu.jalmetra.StartApp;
import hu.jalmetra.EContentViewer.cordova.CordovaPlugin;
import hu.jalmetra.EContentViewer.db.Bean.Answer;
import server.ContentServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QuizTest {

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

	/** Lets the app's background work go on for a moment. */
	static void pause() throws InterruptedException {
		Thread.sleep(10);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the page is loaded in the background and shows; returns its web view. */
	static WebView shown(Activity page) throws Exception {
		for (int i = 0; i < 1000 && StartApp.web(page) == null; i++) pause();
		return StartApp.web(page);
	}

	/** Opens the start page, calls what its MyPlugin.linkNative(command) button calls and returns the screen that opens. */
	static <T extends Activity> T press(String command) throws Exception {
		Intent start = new Intent().putExtra("ContentID", ApplicationContext.getFirstPageId("hu")).putExtra("PageType", Enums.PageType.ptContent);
		Activity page = Robolectric.buildActivity(MyContentViewActivity.class, start).setup().get();
		((CordovaPlugin) shadowOf(shown(page)).getJavascriptInterface("Navigation")).exec("linkNative", "[\"" + command + "\"]", "Navigation0");
		return next(page);
	}

	/** Builds the screen the given one started last. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		Intent i = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity((Class<T>) Class.forName(i.getComponent().getClassName()), i).setup().get();
	}

	/** The text of the latest dialog's message view. */
	static String message(int id) {
		shadowOf(Looper.getMainLooper()).idle();
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
	}

	/** Presses a button of the latest dialog. */
	static void tap(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Scans a station's code: the scanner app hands back what it read. */
	private static void scan(Activity quiz, String code) {
		quiz.findViewById(R.id.bt_qr).performClick();
		shadowOf(quiz).receiveResult(shadowOf(quiz).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Marks the right or a wrong answer of the question shown and checks it. */
	private static void answer(Activity quiz, boolean right) {
		ListView answers = quiz.findViewById(R.id.lv_quiz);
		int i = 0;
		while (((Answer) answers.getAdapter().getItem(i)).isTrue() != right) i++;
		answers.getChildAt(i).findViewById(R.id.rb).performClick();
		quiz.findViewById(R.id.bt_quiz).performClick();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void quizIsPlayedPausedResumedAndFinished() throws Exception {
		QuizLevelActivity levels = press("quiz_selector");
		levels.findViewById(R.id.tv_level_medium).performClick();
		MyQuizActivity quiz = next(levels);
		ListView stages = quiz.findViewById(R.id.lv_stages);
		assertEquals(2, stages.getAdapter().getCount());
		scan(quiz, "1");
		assertTrue(text(quiz, R.id.tv_answer).matches("Mit eszik a gímszarvas\\?|Mikor van a szarvasbőgés\\?"));
		answer(quiz, true);
		assertEquals("Kérdések: 1    Helyes válaszok: 1", text(quiz, R.id.tv_question_number));
		quiz.findViewById(R.id.bt_quiz).performClick();
		ImageView map = ShadowDialog.getLatestDialog().findViewById(R.id.iv_image);
		assertNotNull(((BitmapDrawable) map.getDrawable()).getBitmap());
		map.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.ic_check, shadowOf(((ImageView) stages.getChildAt(0).findViewById(R.id.iv)).getDrawable()).getCreatedFromResId());
		quiz.findViewById(R.id.bt_map).performClick();
		map = ShadowDialog.getLatestDialog().findViewById(R.id.iv_image);
		assertNotNull(((BitmapDrawable) map.getDrawable()).getBitmap());
		quiz.findViewById(R.id.bt_pause).performClick();
		assertEquals(ApplicationContext.getFirstPageId("hu"), shadowOf(quiz).getNextStartedActivity().getIntExtra("ContentID", 0));
		assertEquals(2, MyPreferences.getQuizState(quiz).getQuizLevel());

		levels = press("quiz_selector");
		assertEquals(View.GONE, levels.findViewById(R.id.ll_level_easy).getVisibility());
		assertEquals("Játék folytatása", text(levels, R.id.tv_level_medium));
		levels.findViewById(R.id.tv_level_medium).performClick();
		quiz = next(levels);
		scan(quiz, "1");
		assertEquals("Erre az állomásra már válaszolt.", message(hu.jalmetra.EContentViewerLib.R.id.tvTitle));
		scan(quiz, "3");
		assertEquals("Ismeretlen kód.", message(hu.jalmetra.EContentViewerLib.R.id.tvTitle));
		scan(quiz, "2");
		assertEquals("Hány lába van a vaddisznónak?", text(quiz, R.id.tv_answer));
		answer(quiz, false);
		quiz.findViewById(R.id.bt_quiz).performClick();
		assertEquals("A Budakeszi Vadaspark kvízében 2 kérdésből 1-ra válaszoltam helyesen!", message(R.id.tv_message));
		assertNull(MyPreferences.getQuizState(quiz));

		levels.findViewById(R.id.tv_game_help).performClick();
		MyContentViewActivity help = next(levels);
		shown(help);
		assertTrue(help.mContent.getContent_start().startsWith("<h1>Súgó"));
	}

	@Test
	public void selfieFromTheQuizResultIsFramedSavedAndShared() throws Exception {
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(0, front);
		QuizLevelActivity levels = press("quiz_selector");
		levels.findViewById(R.id.tv_level_easy).performClick();
		MyQuizActivity quiz = next(levels);
		scan(quiz, "1");
		quiz.findViewById(R.id.bt_quiz).performClick();
		quiz.findViewById(R.id.bt_quiz).performClick();
		tap(R.id.bt_share);
		CaptureActivity selfie = next(quiz);
		ImageView frame = selfie.findViewById(R.id.iv_mask), photo = selfie.findViewById(R.id.iv_captured);
		assertEquals(R.drawable.bg_selfie, shadowOf(frame.getDrawable()).getCreatedFromResId());
		selfie.findViewById(R.id.iv_capture).performClick();
		assertEquals(View.VISIBLE, photo.getVisibility());
		assertNotNull(((BitmapDrawable) photo.getDrawable()).getBitmap());
		selfie.findViewById(R.id.bt_ok).performClick();
		for (int i = 0; i < 1000 && ShadowDialog.getLatestDialog().isShowing(); i++) pause();
		File saved = new File(CaptureActivity.IMAGE_PATH);
		assertTrue(saved.length() > 0);
		selfie.findViewById(R.id.iv_share).performClick();
		for (int i = 0; i < 1000 && ShadowDialog.getLatestDialog().isShowing(); i++) pause();
		Intent share = shadowOf(selfie).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("A Budakeszi Vadaspark kvízében 1 kérdésből 0-ra válaszoltam helyesen!", share.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(Uri.fromFile(saved), share.getParcelableExtra(Intent.EXTRA_STREAM));
	}
}
