/*
 * Plays the quiz reached through the Navigation plugin's quiz_selector action, with station codes
 * handed back through QrShareTest.scan and answers picked from the list adapter by their isTrue
 * flag. The first test plays the medium level over two stations, pauses with the state saved in
 * MyPreferences, resumes and finishes, after which the saved state is null. The second starts a
 * new install on content whose hard level has no quiz. The third plays the easy level and takes a
 * framed selfie that is saved to CaptureActivity.IMAGE_PATH and shared. Dialog texts are read from
 * the latest dialog, so each read must follow the step that shows it.
 */
package hu.jalmetra.EContentViewer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import hu.jalmetra.BudakesziVadaspark.R;
import hu.jalmetra.EContentViewer.camera.CaptureActivity;
import hu.jalmetra.StartApp;
import hu.jalmetra.EContentViewer.db.Bean.Answer;

import static hu.jalmetra.StartApp.press;
import static hu.jalmetra.StartApp.tap;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The quiz from the start page's Kvíz, and the selfie of its result. */
public class QuizTest extends FromTheStart {

	/** The text of the view of the dialog shown last. */
	static String message(int id) throws Exception {
		// Settling first lets the dialog opened by the last click, possibly after background work,
		// become the latest one.
		StartApp.settle();
		// The id may come from the app's R or from the library's R, depending on which layout the
		// dialog uses.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
	}

	/** Scans a station's code: the scanner app hands back what it read. */
	private static void scan(Activity quiz, String code) throws Exception {
		// bt_qr asks the scanner app for a scan. QrShareTest.scan then checks that request and
		// returns the code as its result.
		quiz.findViewById(R.id.bt_qr).performClick();
		QrShareTest.scan(quiz, code);
	}

	/** Marks the right or a wrong answer of the question shown and checks it. */
	private static void answer(Activity quiz, boolean right) {
		// Finds the first answer whose flag equals right. If no such answer exists, the index runs
		// past the adapter's end and getItem fails.
		ListView answers = quiz.findViewById(R.id.lv_quiz);
		int i = 0;
		while (((Answer) answers.getAdapter().getItem(i)).isTrue() != right) i++;
		// getChildAt indexes rows that are laid out, so this relies on every answer row being
		// shown from position 0.
		answers.getChildAt(i).findViewById(R.id.rb).performClick();
		// This submits the marked answer, which updates the question counter.
		quiz.findViewById(R.id.bt_quiz).performClick();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void quizIsPlayedPausedResumedAndFinished() throws Exception {
		// Returns the level selector screen that the plugin call starts.
		Activity levels = press(start, "linkNative", "quiz_selector");
		levels.findViewById(R.id.tv_level_medium).performClick();
		Activity quiz = StartApp.next(levels);
		// The medium level has two stations.
		ListView stages = quiz.findViewById(R.id.lv_stages);
		assertEquals(2, stages.getAdapter().getCount());
		// Station 1 offers one of two questions, and the app picks which, so either text is
		// accepted.
		scan(quiz, "1");
		assertTrue(text(quiz, R.id.tv_answer).matches("Mit eszik a gímszarvas\\?|Mikor van a szarvasbőgés\\?"));
		answer(quiz, true);
		assertEquals("Kérdések: 1    Helyes válaszok: 1", text(quiz, R.id.tv_question_number));
		// Pressing again after an answer shows the map dialog. Tapping its image closes it and
		// marks stage 0 with ic_check.
		quiz.findViewById(R.id.bt_quiz).performClick();
		ImageView map = ShadowDialog.getLatestDialog().findViewById(R.id.iv_image);
		assertNotNull(((BitmapDrawable) map.getDrawable()).getBitmap());
		map.performClick();
		StartApp.settle();
		assertEquals(R.drawable.ic_check, shadowOf(((ImageView) stages.getChildAt(0).findViewById(R.id.iv)).getDrawable()).getCreatedFromResId());
		quiz.findViewById(R.id.bt_map).performClick();
		map = ShadowDialog.getLatestDialog().findViewById(R.id.iv_image);
		assertNotNull(((BitmapDrawable) map.getDrawable()).getBitmap());
		// Pausing goes back to the Hungarian first page and keeps the quiz state with level 2, the
		// medium level.
		quiz.findViewById(R.id.bt_pause).performClick();
		assertEquals(ApplicationContext.getFirstPageId("hu"), shadowOf(quiz).getNextStartedActivity().getIntExtra("ContentID", 0));
		assertEquals(2, MyPreferences.getQuizState(quiz).getQuizLevel());

		levels = press(start, "linkNative", "quiz_selector");
		// While a quiz is saved, the easy level is hidden and the medium label offers to continue.
		assertEquals(View.GONE, levels.findViewById(R.id.ll_level_easy).getVisibility());
		assertEquals("Játék folytatása", text(levels, R.id.tv_level_medium));
		levels.findViewById(R.id.tv_level_medium).performClick();
		quiz = StartApp.next(levels);
		// Station 1 was answered before the pause, so it is refused.
		scan(quiz, "1");
		assertEquals("Erre az állomásra már válaszolt.", message(hu.jalmetra.EContentViewerLib.R.id.tvTitle));
		// Code 3 belongs to no station of this quiz.
		scan(quiz, "3");
		assertEquals("Ismeretlen kód.", message(hu.jalmetra.EContentViewerLib.R.id.tvTitle));
		scan(quiz, "2");
		assertEquals("Hány lába van a vaddisznónak?", text(quiz, R.id.tv_answer));
		answer(quiz, false);
		quiz.findViewById(R.id.bt_quiz).performClick();
		// One right answer at station 1 and one wrong answer at station 2 give 1 right out of 2.
		assertEquals("A Budakeszi Vadaspark kvízében 2 kérdésből 1-ra válaszoltam helyesen!", message(R.id.tv_message));
		// Finishing the quiz removes the saved state.
		assertNull(MyPreferences.getQuizState(quiz));
	}

	/** Content whose project sets no quiz for the hard level: that level says so, and OK closes the quiz. */
	@Test
	public void aLevelWithoutQuizzesSaysSo() throws Exception {
		// Removes the hard level's quiz_level_3 parameter from the copied project, so that level
		// has no quiz.
		StartApp.edit(content.resolve("projects/1/project.xml"), "<project_param><key>quiz_level_3</key><value>2,1</value></project_param>", "");
		// a new install (its data cleared): the next start is a first run on that content
		ApplicationContext.setFirstRun(true);
		// A fresh user folder on the edited content. No events folder is given, so no events are
		// served.
		Activity levels = press(StartApp.start(tmp.newFolder("user"), content.toFile(), null), "linkNative", "quiz_selector");
		levels.findViewById(R.id.tv_level_hard).performClick();
		Activity quiz = StartApp.next(levels);
		assertEquals("Ezen a szinten nincs kvíz.", message(hu.jalmetra.EContentViewerLib.R.id.textView));
		// btnSend is the dialog's OK button.
		tap(hu.jalmetra.EContentViewerLib.R.id.btnSend);
		assertTrue(quiz.isFinishing());
	}

	@Test
	public void selfieFromTheQuizResultIsFramedSavedAndShared() throws Exception {
		// A front camera at index 0 gives the selfie screen a camera to open.
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(0, front);
		Activity levels = press(start, "linkNative", "quiz_selector");
		levels.findViewById(R.id.tv_level_easy).performClick();
		Activity quiz = StartApp.next(levels);
		scan(quiz, "1");
		// No answer is marked, so the first press counts one question with none right and the
		// second shows the result.
		quiz.findViewById(R.id.bt_quiz).performClick();
		quiz.findViewById(R.id.bt_quiz).performClick();
		// bt_share in the result dialog opens the capture screen.
		tap(R.id.bt_share);
		Activity selfie = StartApp.next(quiz);
		ImageView frame = selfie.findViewById(R.id.iv_mask), photo = selfie.findViewById(R.id.iv_captured);
		assertEquals(R.drawable.bg_selfie, shadowOf(frame.getDrawable()).getCreatedFromResId());
		selfie.findViewById(R.id.iv_capture).performClick();
		assertEquals(View.VISIBLE, photo.getVisibility());
		assertNotNull(((BitmapDrawable) photo.getDrawable()).getBitmap());
		selfie.findViewById(R.id.bt_ok).performClick();
		// Waits, for at most 100 rounds, while the latest dialog (shown during the save) stays
		// open, so a dialog that never closes cannot hang the test.
		for (int i = 0; i < 100 && ShadowDialog.getLatestDialog().isShowing(); i++) StartApp.settle();
		File saved = new File(CaptureActivity.IMAGE_PATH);
		assertTrue(saved.length() > 0);
		selfie.findViewById(R.id.iv_share).performClick();
		for (int i = 0; i < 100 && ShadowDialog.getLatestDialog().isShowing(); i++) StartApp.settle();
		// The share goes through a chooser, whose EXTRA_INTENT holds the actual send intent.
		Intent share = shadowOf(selfie).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("A Budakeszi Vadaspark kvízében 1 kérdésből 0-ra válaszoltam helyesen!", share.getStringExtra(Intent.EXTRA_TEXT));
		// The image sent is the file that was just saved.
		assertEquals(Uri.fromFile(saved), share.getParcelableExtra(Intent.EXTRA_STREAM));
	}
}
