/*
 * Runs a 4-by-5 card-matching game: onCreate wires twenty ImageViews, decodes ten face bitmaps and
 * deals each onto two random cells as the cell's tag, then starts a one-second clock. Each click
 * goes through turnOn or turnDown, which chain two animations, swap the picture between them and
 * track the open cards in firstPos and secondPos. While a card is opening, the enabled flag blocks
 * further clicks. check compares the bitmap tags of the two open cards; a matched pair is flagged
 * and hidden, and the last pair opens a dialog that restarts the board or shares the time and step
 * count.
 */
package hu.jalmetra.EContentViewer.games;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.jalmetra.BudakesziVadaspark.R;
import hu.jalmetra.EContentViewer.dialog.BaseDialog;
import hu.jalmetra.EContentViewer.games.MyObjectAnimator.MyListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class MemoryGameActivity extends Activity {

	private static final int HEIGHT = 4;
	private static final int WIDTH = 5;

	/**
	 * View.setTag(int, Object) needs a resource id as its key, so resource ids serve as keys.
	 * KEY_FILLED marks a cell already dealt a bitmap by shuffle; KEY_GOTCHA marks a matched card.
	 * The untagged default tag holds the card's face Bitmap.
	 */
	private static final int KEY_FILLED = R.string.accept;
	private static final int KEY_GOTCHA = com.example.dropdownmenu.R.string.action_settings;

	/**
	 * Result codes returned by check() and read only in turnOn.
	 */
	private static final int CHECK_YES = 13;
	private static final int CHECK_NO = 12;
	private static final int CHECk_ALL = 14;

	private MyObjectAnimator animShowBack;

	private MyObjectAnimator animHideBack;

	private MyObjectAnimator animShowFront;

	private MyObjectAnimator animHideFront;

	private TextView tvTime, tvSteps;

	private String sTime, sSteps;
	private ImageView ivBack;
	private TimerTask task;

	private Timer timer;

	private long time, start;

	/**
	 * Cell index is row * WIDTH + column, filled in row order by initUI.
	 */
	private ImageView[] images = new ImageView[20];

	/**
	 * Ten faces, each dealt to exactly two of the twenty cells.
	 */
	private Bitmap[] bitmaps = new Bitmap[10];

	/**
	 * Board positions of the first and second open card; -1 means that slot is empty.
	 */
	private int firstPos = -1, secondPos = -1;

	/**
	 * Counts single card flips, so one attempt at a pair adds 2.
	 */
	private int steps = 0;

	/**
	 * Cleared by turnOn until the front face has finished showing, so a second click cannot start
	 * a flip mid-animation.
	 */
	private boolean enabled = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_memory_game);
		sTime = this.getString(R.string.your_time);
		sSteps = getString(R.string.your_steps);
		// initUI must run before shuffle, because shuffle's rejection loop reads the KEY_FILLED
		// tags that initUI sets to false.
		initUI();
		loadImages();
		shuffle();
		initAnimations();
		start = System.currentTimeMillis();
		startTimer();
		updateSteps();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Stops the Timer thread so no more ticks are posted to a destroyed activity.
		timer.cancel();
		super.onDestroy();
	}

	private void initTimer() {
		timer = new Timer();
		task = new TimerTask() {

			@Override
			public void run() {
				// This runs on the Timer thread, so the count and view update are posted to the UI thread.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// time holds elapsed milliseconds, one 1000 ms step per tick.
						time = time + 1000;
						updateTimer();
					}
				});
			}
		};
	}

	private void updateTimer() {
		// Example: time = 125000 gives mins = 2 and secs = (125000 - 120000) / 1000 = 5, shown as
		// "02:05".
		int mins = (int) (time / 1000 / 60);
		int secs = (int) ((time - mins * 1000 * 60) / 1000);
		tvTime.setText(sTime + ": " + String.format("%02d", mins) + ":"
				+ String.format("%02d", secs));
	}

	private void updateSteps() {
		tvSteps.setText(getString(R.string.your_steps) + ": " + steps);
	}

	private void initUI() {
		LinearLayout ll1 = (LinearLayout) findViewById(R.id.ll1);
		images[0] = (ImageView) ll1.getChildAt(0);
		images[1] = (ImageView) ll1.getChildAt(1);
		images[2] = (ImageView) ll1.getChildAt(2);
		images[3] = (ImageView) ll1.getChildAt(3);
		images[4] = (ImageView) ll1.getChildAt(4);

		LinearLayout ll2 = (LinearLayout) findViewById(R.id.ll2);
		images[5] = (ImageView) ll2.getChildAt(0);
		images[6] = (ImageView) ll2.getChildAt(1);
		images[7] = (ImageView) ll2.getChildAt(2);
		images[8] = (ImageView) ll2.getChildAt(3);
		images[9] = (ImageView) ll2.getChildAt(4);

		LinearLayout ll3 = (LinearLayout) findViewById(R.id.ll3);
		images[10] = (ImageView) ll3.getChildAt(0);
		images[11] = (ImageView) ll3.getChildAt(1);
		images[12] = (ImageView) ll3.getChildAt(2);
		images[13] = (ImageView) ll3.getChildAt(3);
		images[14] = (ImageView) ll3.getChildAt(4);

		LinearLayout ll4 = (LinearLayout) findViewById(R.id.ll4);
		images[15] = (ImageView) ll4.getChildAt(0);
		images[16] = (ImageView) ll4.getChildAt(1);
		images[17] = (ImageView) ll4.getChildAt(2);
		images[18] = (ImageView) ll4.getChildAt(3);
		images[19] = (ImageView) ll4.getChildAt(4);

		int[] dimens = getScreenSize();

		for (int i = 0; i < images.length; i++) {
			final int position = i;
			images[i].setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (enabled) {
						ImageView image = (ImageView) v;
						// No card open: any unmatched card may be opened.
						if (firstPos == -1 && secondPos == -1) {
							if (!(Boolean) image.getTag(KEY_GOTCHA)) {
								turnOn(image, position);
								steps++;
							}
						} else if (firstPos != -1 && secondPos == -1) {
							if (!(Boolean) image.getTag(KEY_GOTCHA)
									& image != images[firstPos]) {
								turnOn(image, position);
								steps++;
							}
						} else {
							turnDown(images[firstPos]);
							turnDown(images[secondPos]);
							if (firstPos != position && secondPos != position) {
								turnOn(image, position);
								steps++;
							}
						}
						updateSteps();
					}
				}
			});
			images[i].setTag(KEY_FILLED, false);
			images[i].setTag(KEY_GOTCHA, false);
			// Square cells, one fifth of the screen width; a 1080 px wide screen gives 216 × 216
			// px.
			images[i].getLayoutParams().width = dimens[0] / WIDTH;
			images[i].getLayoutParams().height = dimens[0] / WIDTH;
			ivBack = (ImageView) findViewById(R.id.iv_back);
			ivBack.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		tvTime = (TextView) findViewById(R.id.tv_time);
		tvSteps = (TextView) findViewById(R.id.tv_steps);
	}

	private void loadImages() {
		bitmaps[0] = BitmapFactory.decodeResource(getResources(),
				R.drawable.memory0);
		bitmaps[1] = BitmapFactory.decodeResource(getResources(),
				R.drawable.memory1);
		bitmaps[2] = BitmapFactory.decodeResource(getResources(),
				R.drawable.memory2);
		bitmaps[3] = BitmapFactory.decodeResource(getResources(),
				R.drawable.memory3);
		bitmaps[4] = BitmapFactory.decodeResource(getResources(),
				R.drawable.memory4);
		bitmaps[5] = BitmapFactory.decodeResource(getResources(),
				R.drawable.memory5);
		bitmaps[6] = BitmapFactory.decodeResource(getResources(),
				R.drawable.memory6);
		bitmaps[7] = BitmapFactory.decodeResource(getResources(),
				R.drawable.memory7);
		bitmaps[8] = BitmapFactory.decodeResource(getResources(),
				R.drawable.memory8);
		bitmaps[9] = BitmapFactory.decodeResource(getResources(),
				R.drawable.memory9);
	}

	private void initAnimations() {
		// Each pair of animators meets at -90, so turnOn and turnDown can run one after the other
		// and swap the image between the two halves.
		animHideBack = new MyObjectAnimator(0, -90);
		animShowFront = new MyObjectAnimator(-90, -180);

		animHideFront = new MyObjectAnimator(-180, -90);
		animShowBack = new MyObjectAnimator(-90, 0);
	}

	private void shuffle() {
		// Randomizes which face is dealt first; the placement loop below randomizes the cells.
		ArrayList<Bitmap> bmps = new ArrayList<Bitmap>(Arrays.asList(bitmaps));
		Collections.shuffle(bmps);
		bitmaps = bmps.toArray(new Bitmap[bmps.size()]);

		Random rand = new Random();
		for (int i = 0; i < bitmaps.length; i++) {
			int pos;
			// Rejection sampling until an undealt cell is found. 10 faces × 2 cards fill all 20
			// cells exactly once, and at least one cell is free before each pick, so the loop
			// ends.
			do {
				pos = rand.nextInt(images.length);
			} while (((Boolean) images[pos].getTag(KEY_FILLED)));
			images[pos].setImageResource(R.drawable.card_back);
			images[pos].setTag(KEY_FILLED, true);
			// The same Bitmap instance goes to both cells of a pair, which is what check compares.
			images[pos].setTag(bitmaps[i]);
			do {
				pos = rand.nextInt(images.length);
			} while (((Boolean) images[pos].getTag(KEY_FILLED)));
			images[pos].setImageResource(R.drawable.card_back);
			images[pos].setTag(KEY_FILLED, true);
			images[pos].setTag(bitmaps[i]);
		}
	}

	private int check() {
		// Equal tags mean both cells were dealt the same face in shuffle.
		if (images[firstPos].getTag().equals(images[secondPos].getTag())) {
			int count = 0;
			// The current pair is flagged only after check returns, so a count of 18 means nine
			// pairs are already done and this is the tenth and last.
			for (int i = 0; i < images.length; i++) {
				if ((Boolean) images[i].getTag(KEY_GOTCHA)) {
					count++;
				}
			}
			if (count == 18) {
				return CHECk_ALL;
			} else {
				return CHECK_YES;
			}
		} else {
			return CHECK_NO;
		}
	}

	private void clearTable() {
		for (int i = 0; i < images.length; i++) {
			images[i].setTag(KEY_FILLED, false);
			images[i].setTag(KEY_GOTCHA, false);
			images[i].setVisibility(View.VISIBLE);
			images[i].setVisibility(View.VISIBLE);
		}
	}

	private void turnOn(final ImageView image, final int position) {
		enabled = false;
		animHideBack.start(image, new MyListener() {

			@Override
			public void onAnimationEnd() {
				// The face is swapped in when the first half of the flip ends, before the second
				// half shows it.
				image.setImageBitmap((Bitmap) image.getTag());
				animShowFront.start(image, new MyListener() {

					@Override
					public void onAnimationEnd() {
						enabled = true;
						// The opened card becomes the first slot if none is open; otherwise it
						// fills the second slot and triggers the match check.
						if (firstPos == -1 && secondPos == -1) {
							firstPos = position;
						} else if (firstPos != -1) {
							secondPos = position;
							int res = check();
							if (res == CHECK_YES) {
								// Matched cards keep their tag so later clicks on them are
								// ignored, and they are made invisible. Both slots are reset so
								// the next click starts a new pair.
								images[firstPos].setTag(KEY_GOTCHA, true);
								images[secondPos].setTag(KEY_GOTCHA, true);
								images[firstPos].setVisibility(View.INVISIBLE);
								images[secondPos].setVisibility(View.INVISIBLE);
								firstPos = -1;
								secondPos = -1;
							} else if (res == CHECk_ALL) {
								showCompletedDialog();
							}
						}

					}
				});
			}
		});
	}

	private void turnDown(final ImageView image) {
		animHideFront.start(image, new MyListener() {

			@Override
			public void onAnimationEnd() {
				image.setImageResource(R.drawable.card_back);
				animShowBack.start(image, new MyListener() {

					@Override
					public void onAnimationEnd() {
						// Both slots are cleared only after the card-back animation has finished.
						secondPos = -1;
						firstPos = -1;
					}
				});
			}
		});
	}

	private void showCompletedDialog() {
		// Elapsed time comes from the start timestamp, not from the timer's tick count. Example:
		// 95000 ms gives 1 minute and 35 seconds, "01:35".
		long timeDiff = System.currentTimeMillis() - start;
		final int mins = (int) (timeDiff / 60000);
		final int secs = (int) ((timeDiff - mins * 1000 * 60) / 1000);
		BaseDialog dialog = new BaseDialog(this, getString(R.string.new_game),
				getString(R.string.new_game), getString(R.string.share)) {

			@Override
			public void onSend() {
				// Restarts the board: cards flip back, flags are cleared so shuffle can deal
				// again, and the start time, step count and clock are reset.
				for (int i = 0; i < images.length; i++) {
					turnDown(images[i]);
				}
				clearTable();
				shuffle();
				start = System.currentTimeMillis();
				steps = 0;
				updateSteps();
				time = 0;
			}

			@Override
			public void onNegativeButtonClicked() {
				// Shares a plain-text message with the time and steps through the system chooser,
				// then closes the game.
				String text = getString(
						R.string.share_fb_memory,
						String.format("%02d", mins) + ":"
								+ String.format("%02d", secs), steps);

				Intent myIntent = new Intent(Intent.ACTION_SEND);
				myIntent.setType("text/plain");
				myIntent.putExtra(Intent.EXTRA_TEXT, text);
				startActivity(Intent.createChooser(myIntent, ""));
				finish();
			}

		};
		dialog.setQuestion(getString(R.string.congrat) + " "
				+ getString(R.string.your_time) + ": "
				+ String.format("%02d", mins) + ":"
				+ String.format("%02d", secs) + ". \n"
				+ getString(R.string.your_steps) + " " + steps);
		dialog.setCancelable(false);
		dialog.show();
	}

	private void startTimer() {
		initTimer();
		// First tick after one second, then every second.
		timer.schedule(task, 1000, 1000);
	}

	private int[] getScreenSize() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return new int[] { dm.widthPixels, dm.heightPixels };
	}
}
