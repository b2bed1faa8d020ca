/*
 * Plays each game that the start page launches through its native link, using clicks, touch events
 * and a paused main looper, and checks the result dialog, the share text and that the game closes.
 * For the sliding puzzles, the fields board and moves are shared by cell, place, move, emptyTo,
 * jump and solved. Those helpers solve the puzzle as a row of tiles: moving the empty cell along
 * the reading order never changes that row, and each jump is a 3-cycle of neighbouring places. For
 * the litter game, the fields litter, fx and fy hold the activity and the finger position that
 * touch and drag share.
 */
package hu.jalmetra.EContentViewer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.regex.Pattern;

import hu.jalmetra.BudakesziVadaspark.R;
import hu.jalmetra.EContentViewer.games.LitterGameActivity;
import hu.jalmetra.EContentViewer.games.MemoryGameActivity;
import hu.jalmetra.EContentViewer.games.ScratchGameActivity;
import hu.jalmetra.EContentViewer.games.SliderGameActivity;
import hu.jalmetra.StartApp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The start page's games: memory, sliding puzzles, scratch card, litter sorting; their results shared. */
public class GamesTest extends FromTheStart {
	/**
	 * OK, SECOND and TEXT are ids from the library's result dialog: the send button, the second
	 * button and the message text.
	 */
	private static final int OK = hu.jalmetra.EContentViewerLib.R.id.btnSend, SECOND = hu.jalmetra.EContentViewerLib.R.id.btn2, TEXT = hu.jalmetra.EContentViewerLib.R.id.textView;

	@SuppressWarnings("unchecked")
	private <T extends android.app.Activity> T game(String command) throws Exception {
		// The unchecked cast returns whatever type the caller's variable declares, so a wrong game
		// class fails only at that assignment.
		return (T) StartApp.press(start, "linkNative", command);
	}

	/** The game's cells, row by row. */
	private static List<ImageView> cells(android.app.Activity game) {
		List<ImageView> cells = new ArrayList<>();
		// Rows are read from ll1 to ll4 and left to right, so index p is the reading-order
		// position. The memory test uses 20 cards; the slider uses 16 cells, where a vertical move
		// is ±4.
		for (int row : new int[]{R.id.ll1, R.id.ll2, R.id.ll3, R.id.ll4}) {
			ViewGroup g = game.findViewById(row);
			for (int i = 0; i < g.getChildCount(); i++) cells.add((ImageView) g.getChildAt(i));
		}
		return cells;
	}

	private static void turn(View card) {
		card.performClick();
		// Advancing the main looper 400 ms lets the game's delayed flip or match handling run
		// before the next click.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}

	@Test
	public void memoryCardsTurnPairsAreFoundAndTheResultShared() throws Exception {
		MemoryGameActivity game = game("game_memory");
		List<ImageView> cards = cells(game);
		// Tags are compared by identity. If card 1 matches a, then card 2 cannot also match it,
		// because cards come in pairs. So b is always a card from a different pair.
		ImageView a = cards.get(0), b = cards.get(cards.get(1).getTag() == a.getTag() ? 2 : 1);
		turn(a);
		turn(b);
		// The face shown is the very bitmap held in the tag, which is why the pair search below
		// can compare tags.
		assertSame(b.getTag(), ((BitmapDrawable) b.getDrawable()).getBitmap());
		turn(a);
		// Clicking a again after the mismatched pair leaves it without a bitmap face, so the
		// unmatched cards are face down again.
		assertFalse(a.getDrawable() instanceof BitmapDrawable);
		// Every i < j pair with the same tag is turned, which covers all ten pairs of the 20
		// cards. The reported step count of 22 is what the game records for the three opening
		// clicks plus these twenty.
		for (int i = 0; i < 20; i++) {
			for (int j = i + 1; j < 20; j++) {
				if (cards.get(i).getTag() == cards.get(j).getTag()) {
					turn(cards.get(i));
					turn(cards.get(j));
				}
			}
		}
		// The time pattern accepts any number of seconds under one minute, since the test's
		// wall-clock duration varies.
		assertTrue(QuizTest.message(TEXT).matches("Gratulálunk! Idő: 00:\\d\\d. \nLépések 22"));
		StartApp.tap(SECOND);
		// The started activity is a chooser; the ACTION_SEND intent with the text travels inside
		// it as EXTRA_INTENT.
		Intent share = shadowOf(game).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("22 lépésből oldottam meg a memóriajátékot"));
		assertTrue(game.isFinishing());
		// the game never stops its clock, not even when closed: stopped here so that it ticks into no later test
		Field clock = MemoryGameActivity.class.getDeclaredField("timer");
		// The timer field is private, so it has to be made accessible before it can be read and
		// cancelled.
		clock.setAccessible(true);
		((Timer) clock.get(game)).cancel();
	}

	/**
	 * board is the cell list of the current slider form and moves counts the clicks made on it;
	 * both are reset for each form.
	 */
	private List<ImageView> board;
	private int moves;

	private int cell(int tile) {
		// Returns the index of the cell whose Integer tag equals the tile number, with tile 15
		// being the empty cell. If no cell holds the tile, the scan runs past the list and
		// board.get throws.
		for (int p = 0; ; p++) if ((Integer) board.get(p).getTag() == tile) return p;
	}

	/** The tile's place in the row of tiles read line by line, the empty cell (tile 15) left out. */
	private int place(int tile) {
		// Cells after the empty one shift down by one. For example, with the empty cell at 5, a
		// tile in cell 9 is at place 8, while a tile in cell 3 stays at place 3.
		return cell(tile) > cell(15) ? cell(tile) - 1 : cell(tile);
	}

	/**
	 * Each click counts as a move, so moves matches what the game reports, provided every click
	 * actually slides a tile.
	 */
	private void move(int p) {
		board.get(p).performClick();
		moves++;
	}

	/** Moves tiles ±1 (a row's end joins the next row's start) until the empty cell is at p: the row of tiles keeps its order. */
	private void emptyTo(int p) {
		while (cell(15) != p) move(cell(15) + (cell(15) < p ? 1 : -1));
	}

	/** A vertical move: the tile at place g + 3 jumps to place g (back) or the one at g to g + 3. */
	private void jump(int g, boolean back) {
		// With the empty cell at g, the cell below it (g + 4) holds place g + 3. With the empty
		// cell at g + 4, cell g holds place g. This holds because the empty cell, which lies
		// between them, is left out of the places.
		emptyTo(back ? g : g + 4);
		// The vertical slide moves one tile past the three places between, so the places g to g +
		// 3 rotate by one. Places below g are never touched.
		move(back ? g + 4 : g);
	}

	private boolean solved() {
		// Only tiles 0–14 are checked, so the empty cell may be anywhere; emptyTo(15) afterwards
		// puts it last.
		for (int t = 0; t < 15; t++) if (place(t) != t) return false;
		return true;
	}

	@Test
	public void slidingPuzzlesAreMovedUntilSolvedInBothForms() throws Exception {
		for (String form : new String[]{"game_slider", "game_slider_waste"}) {
			SliderGameActivity game = game(form);
			game.findViewById(R.id.tv_help).performClick();
			ImageView picture = ShadowDialog.getLatestDialog().findViewById(R.id.iv);
			// The help dialog's picture is the litter image only in the waste form, and a
			// different one otherwise.
			assertEquals(form.endsWith("waste"), shadowOf(picture.getDrawable()).getCreatedFromResId() == R.drawable.img_memory_litter);
			board = cells(game);
			moves = 0;
			for (int t = 0; t < 10; t++) {
				// Tiles are placed in order from 0 to 9, and every jump has g ≥ t, so tiles
				// already placed stay put. Example: tile 0 at place 7 jumps back to 4, then back
				// to 1, and then jump(0, false) rotates 0–3, bringing it to 0.
				for (int p = place(t); p != t; p = place(t)) jump(p >= t + 3 ? p - 3 : t, p >= t + 3);
			}
			// A fixed seed makes the random rotations of places 10 to 14 (g is 10 or 11, so g + 3
			// ≤ 14) the same on every run.
			Random r = new Random(1);
			while (!solved()) jump(10 + r.nextInt(2), r.nextBoolean());
			// The result dialog is read only after the empty cell reaches the last cell, with
			// tiles 0–14 already in order.
			emptyTo(15);
			assertTrue(QuizTest.message(TEXT).endsWith("Lépések " + moves));
			StartApp.tap(SECOND);
			// The pattern accepts any mm:ss time but needs the exact move count, and quotes the
			// app's URL so that its dots match literally.
			assertTrue(QrShareTest.shared().matches("Budakeszi Vadaspark \\| \\d\\d:\\d\\d alatt, " + moves + " lépésből raktam ki a kirakóst a Budakeszi Vadaspark alkalmazásban! \\| " + Pattern.quote(game.getString(R.string.url))));
			assertTrue(game.isFinishing());
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void scratchedAnimalIsGuessedWrongThenRight() throws Exception {
		ScratchGameActivity game = game("game_footmark");
		View card = game.findViewById(R.id.v_scratch);
		// The stroke runs 40 px horizontally through the card's centre and stays clear of its
		// corner.
		int x = card.getWidth() / 2, y = card.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		// Both events share a down time, and the move is stamped 50 ms later, as one continuous
		// gesture.
		card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x - 20, y, 0));
		card.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + 20, y, 0));
		// The card is drawn into an ARGB bitmap; native graphics mode is what makes its pixels
		// real.
		Bitmap shot = Bitmap.createBitmap(card.getWidth(), card.getHeight(), Bitmap.Config.ARGB_8888);
		card.draw(new Canvas(shot));
		// The untouched corner keeps the cover colour, while the scratched centre shows something
		// else.
		assertEquals(0xFF424242, shot.getPixel(1, 1));
		assertNotEquals(0xFF424242, shot.getPixel(x, y));
		TextView name = game.findViewById(R.id.tv1);
		for (boolean right : new boolean[]{false, true}) {
			// The first name is clicked repeatedly, and each other message is dismissed with OK,
			// until the expected message (fail, then congrat) appears.
			while (true) {
				name.performClick();
				if (QuizTest.message(TEXT).equals(game.getString(right ? R.string.congrat : R.string.fail))) break;
				StartApp.tap(OK);
			}
			// The failure dialog is closed before the right answer is sought. The congratulation
			// dialog stays open so that SECOND can share from it.
			if (!right) StartApp.tap(OK);
		}
		StartApp.tap(SECOND);
		Intent share = shadowOf(game).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The share text names the animal that was clicked, read from the same view.
		assertEquals("Felismertem: " + name.getText() + "! Budakeszi Vadaspark kaparós játék", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	/** The user leaves the game and comes back: the same card and names are still there. */
	@Test
	public void scratchCardKeepsItsRoundWhenTheUserComesBack() throws Exception {
		ScratchGameActivity game = game("game_footmark");
		TextView[] names = {game.findViewById(R.id.tv1), game.findViewById(R.id.tv2), game.findViewById(R.id.tv3)};
		for (int i = 0; i < 3; i++) {
			String shown = names[0].getText() + "," + names[1].getText() + "," + names[2].getText();
			// Each pause and resume must leave all three names unchanged, compared as one
			// comma-joined string.
			InstrumentationRegistry.getInstrumentation().callActivityOnPause(game);
			InstrumentationRegistry.getInstrumentation().callActivityOnResume(game);
			assertEquals(shown, names[0].getText() + "," + names[1].getText() + "," + names[2].getText());
		}
	}

	/**
	 * litter is the game under test, and fx, fy are the finger position that every touch event is
	 * sent at.
	 */
	private LitterGameActivity litter;
	private float fx, fy;

	private void touch(int action) {
		long t = SystemClock.uptimeMillis();
		litter.dispatchTouchEvent(MotionEvent.obtain(t, t, action, fx, fy, 0));
	}

	/** Drags the item along the path: the top row to its exit, down to the lower row, along it to the bin, down into the bin. */
	private void drag(int item, int bin) {
		View v = litter.findViewById(item), path = litter.findViewById(R.id.v_path), b = litter.findViewById(bin);
		// exit is 3/8 of the path's width from its left edge, with integer division. For example,
		// a path starting at 0 and 800 px wide gives 200 + 100 = 300.
		int w = v.getWidth(), exit = path.getLeft() + path.getWidth() / 4 + path.getWidth() / 8;
		// The grip starts 5 px inside the item's top-left corner, so the down event lands on it.
		fx = v.getX() + 5;
		fy = v.getY() + 5;
		touch(MotionEvent.ACTION_DOWN);
		// {x the item is led to, or 0: none; finger steps down}
		for (int[] to : new int[][]{{exit - w / 4, 0}, {0, 5}, {0, 1000}, {(int) b.getX() + b.getWidth() / 2 - w / 4, 0}, {0, 5}, {0, 1000}}) {
			// A non-zero x shifts the finger by the gap between the target and the item's current
			// x, so the item's left edge reaches the target. Each y is added to the finger, 5 px
			// and then 1000 px down.
			fx += to[0] == 0 ? 0 : to[0] - v.getX();
			fy += to[1];
			touch(MotionEvent.ACTION_MOVE);
		}
		touch(MotionEvent.ACTION_UP);
	}

	@Test
	public void litterIsDraggedIntoRightAndWrongBins() throws Exception {
		litter = game("game_waste");
		// The game is given window focus, as it would be on screen, before any drag.
		litter.onWindowFocusChanged(true);
		drag(R.id.v_paper, R.id.v_bin_paper);
		drag(R.id.v_pet, R.id.v_bin_pet);
		drag(R.id.v_glass, R.id.v_bin_glass);
		drag(R.id.v_metal, R.id.v_bin_metal);
		// The banana goes into the paper bin, so one item is misplaced. The paper check shows
		// correct, while the compost check appears as failed.
		drag(R.id.v_banana, R.id.v_bin_paper);
		assertTrue(QuizTest.message(TEXT).startsWith("Nem minden hulladék került a helyére."));
		ImageView paper = litter.findViewById(R.id.iv_check_paper), compost = litter.findViewById(R.id.iv_check_compost);
		assertEquals(R.drawable.ic_correct, shadowOf(paper.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.ic_failed, shadowOf(compost.getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, compost.getVisibility());
		StartApp.tap(SECOND);
		assertTrue(QrShareTest.shared().matches("Budakeszi Vadaspark \\| \\d\\d:\\d\\d alatt szelektíven gyűjtöttem a hulladékot a Budakeszi Vadaspark játékában! \\| " + Pattern.quote(litter.getString(R.string.url))));
		assertTrue(litter.isFinishing());
	}

	/** A dialog or the notification shade over the game takes its focus for a while: the items sorted so far stay sorted. */
	@Test
	public void litterSortedBeforeTheFocusIsLostStaysSorted() throws Exception {
		litter = game("game_waste");
		litter.onWindowFocusChanged(true);
		drag(R.id.v_paper, R.id.v_bin_paper);
		View paper = litter.findViewById(R.id.v_paper);
		float x = paper.getX(), y = paper.getY();
		// Losing and regaining focus must not move the paper that was already sorted.
		litter.onWindowFocusChanged(false);
		litter.onWindowFocusChanged(true);
		assertEquals(x, paper.getX(), 0);
		assertEquals(y, paper.getY(), 0);
		drag(R.id.v_pet, R.id.v_bin_pet);
		drag(R.id.v_glass, R.id.v_bin_glass);
		drag(R.id.v_metal, R.id.v_bin_metal);
		// With the banana in the compost bin, all five items are in place.
		drag(R.id.v_banana, R.id.v_bin_compost);
		assertTrue(QuizTest.message(TEXT).startsWith("Minden hulladék a helyére került!"));
	}
}
