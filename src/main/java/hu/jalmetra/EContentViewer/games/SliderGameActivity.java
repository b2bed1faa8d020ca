/*
 * Runs a 4x4 sliding-tile puzzle: an image chosen by the launch type is cut into sixteen tiles,
 * the last cell is left blank, and the tiles are shuffled. Each tile view carries its solved index
 * as a tag, and bitmaps and tags always move together, so check can compare each tag with its
 * position. next resets the step count and starts a fresh Timer whose ticks update tvTime on the
 * UI thread, while the completion dialog measures elapsed time from the wall-clock start. The
 * dialog either begins a new round through next and shuffle, or shares the result and finishes.
 */
package hu.jalmetra.EContentViewer.games;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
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
import hu.jalmetra.EContentViewer.BVFacebookShare;
import hu.jalmetra.EContentViewer.dialog.BaseDialog;
import hu.jalmetra.EContentViewer.dialog.ImageDialog;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class SliderGameActivity extends Activity {

	/**
	 * Grid size; a cell at row i and column j sits at index i * WIDTH + j in images.
	 */
	private static final int	HEIGHT			= 4;
	private static final int	WIDTH			= 4;

	public static final int		TYPE_NORMAL		= 111;
	public static final int		TYPE_LITTER		= 112;

	/**
	 * Pool from which next picks one image at random when type is TYPE_NORMAL.
	 */
	private int[]			imageIds		= { R.drawable.memory0, R.drawable.memory1, R.drawable.memory2,
												R.drawable.memory3,
												R.drawable.memory4, R.drawable.memory5, R.drawable.memory6,
												R.drawable.memory7, R.drawable.memory8, R.drawable.memory9 };

	private ImageView			ivBack;
	private ImageView			images[]		= new ImageView[WIDTH * HEIGHT];

	/**
	 * Index of the blank cell; step only accepts clicks on cells next to it and then moves it to
	 * the clicked cell.
	 */
	private int					emptyPosition;
	private int[]				dimens;
	private int					margin;

	private int					type;
	private int					imageIdToLitter	= R.drawable.img_memory_litter;
	private int					steps;
	private long				time;
	private int					currentImageId;

	private TextView			tvSteps, tvHelp;
	private String				sTime;
	private TextView			tvTime;
	private Timer				timer;
	private TimerTask			task;
	private long				start;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_slider_game);

		// Falls back to TYPE_NORMAL when the launching intent carries no "type" extra.
		type = getIntent().getIntExtra("type", TYPE_NORMAL);

		sTime = getString(R.string.your_time);

		dimens = getScreenSize();
		View field = findViewById(R.id.ll_field);
		// The field's left padding is used as the margin on both sides when sizing tiles.
		margin = field.getPaddingLeft();

		tvSteps = (TextView) findViewById(R.id.tv_steps);
		tvTime = (TextView) findViewById(R.id.tv_time);
		tvHelp = (TextView) findViewById(R.id.tv_help);

		ivBack = (ImageView) findViewById(R.id.iv_back);
		ivBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		tvHelp.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new ImageDialog(SliderGameActivity.this, currentImageId).show();

			}
		});

		// The order matters: tile views must exist before next cuts the image into them, and
		// shuffle reads the bitmaps that next has just set.
		initImages();

		next();

		shuffle();

	}

	private void initTimer() {

		// A new Timer is built on every start because a cancelled java.util.Timer cannot schedule
		// further tasks.
		timer = new Timer();

		task = new TimerTask() {

			@Override
			public void run() {
				// Runs on the timer thread, so the text update is posted to the UI thread.
				time = time + 1000;
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						updateTimer();

					}
				});
			}
		};

	}

	private void updateTimer() {

		// Example: time 125000 ms gives mins 2 and secs (125000 - 120000) / 1000 = 5, shown as
		// 02:05.
		int mins = (int) ((time / 1000) / 60);
		int secs = (int) ((time - (mins * 1000 * 60)) / 1000);

		tvTime.setText(sTime + ": " + String.format("%02d", mins) + ":" + String.format("%02d", secs));

	}

	private void updateSteps() {

		tvSteps.setText(getString(R.string.your_steps) + ": " + steps);

	}

	private void next() {

		if (type == TYPE_NORMAL) {
			Random r = new Random();
			currentImageId = imageIds[r.nextInt(imageIds.length)];
		} else if (type == TYPE_LITTER) {
			currentImageId = imageIdToLitter;
		}

		addImage(BitmapFactory.decodeResource(getResources(), currentImageId));

		// A new round restarts the step count and both clocks.
		steps = 0;

		start = System.currentTimeMillis();
		time = 0L;
		startTimer();
		updateSteps();

	}

	private void initImages() {

		LinearLayout ll1 = (LinearLayout) findViewById(R.id.ll1);
		images[0] = (ImageView) ll1.getChildAt(0);
		images[1] = (ImageView) ll1.getChildAt(1);
		images[2] = (ImageView) ll1.getChildAt(2);
		images[3] = (ImageView) ll1.getChildAt(3);

		LinearLayout ll2 = (LinearLayout) findViewById(R.id.ll2);
		images[4] = (ImageView) ll2.getChildAt(0);
		images[5] = (ImageView) ll2.getChildAt(1);
		images[6] = (ImageView) ll2.getChildAt(2);
		images[7] = (ImageView) ll2.getChildAt(3);

		LinearLayout ll3 = (LinearLayout) findViewById(R.id.ll3);
		images[8] = (ImageView) ll3.getChildAt(0);
		images[9] = (ImageView) ll3.getChildAt(1);
		images[10] = (ImageView) ll3.getChildAt(2);
		images[11] = (ImageView) ll3.getChildAt(3);

		LinearLayout ll4 = (LinearLayout) findViewById(R.id.ll4);
		images[12] = (ImageView) ll4.getChildAt(0);
		images[13] = (ImageView) ll4.getChildAt(1);
		images[14] = (ImageView) ll4.getChildAt(2);
		images[15] = (ImageView) ll4.getChildAt(3);

		for (int i = 0; i < images.length; i++) {
			final int fi = i;
			// The tag records the solved position of the piece shown in this cell; fi is captured
			// so each listener knows its own cell.
			images[i].setTag(i);
			images[i].setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					step(fi);
					if (check()) {
						stopTimer();
						showCompletedDialog();
					}

				}
			});
			// Square tiles sized from screen width; for example, a width of 1080 px and a margin
			// of 20 px give (1080 - 40) / 4 = 260 px per side.
			images[i].getLayoutParams().width = (dimens[0] - 2 * margin) / WIDTH;
			images[i].getLayoutParams().height = (dimens[0] - 2 * margin) / WIDTH;
		}
	}

	private void addImage(Bitmap bitmap) {

		// Example: a 400x400 bitmap yields 100x100 tiles, tile (i, j) starting at (100*j, 100*i);
		// integer division drops any leftover edge pixels.
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		for (int i = 0; i < HEIGHT; i++) {
			for (int j = 0; j < WIDTH; j++) {
				images[i * WIDTH + j].setImageBitmap(Bitmap.createBitmap(bitmap,
						w / WIDTH * j,
						h / HEIGHT * i,
						w / WIDTH,
						h / HEIGHT));
			}
		}

		// The last cell becomes the blank slot of the puzzle.
		images[images.length - 1].setImageBitmap(null);
	}

	private void shuffle() {

		Random r = new Random();

		// Swaps cell i with cell newPos, moving the tag with each bitmap so tags keep naming the
		// piece shown, and records emptyPosition when the blank lands at newPos.
		for (int i = 0; i < images.length; i++) {
			Bitmap img;
			int newPos = r.nextInt(WIDTH) * WIDTH;
			img = ((BitmapDrawable) (images[newPos].getDrawable())).getBitmap();
			Integer tag = (Integer) images[newPos].getTag();

			images[newPos].setImageBitmap(((BitmapDrawable) (images[i].getDrawable())).getBitmap());
			images[newPos].setTag(images[i].getTag());

			if (((BitmapDrawable) (images[newPos].getDrawable())).getBitmap() == null) {
				emptyPosition = newPos;
			}

			images[i].setImageBitmap(img);
			images[i].setTag(tag);

		}

	}

	private void step(int position) {
		// With WIDTH and HEIGHT both 4, the accepted offsets are -1, +1, -4 and +4 from the blank,
		// that is left, right, above and below in index terms.
		if ((position == emptyPosition - 1) ||
				(position == emptyPosition + 1) ||
				(position == emptyPosition - WIDTH) ||
				(position == emptyPosition + HEIGHT)) {

			// The clicked tile's bitmap and tag move into the blank cell, and the clicked cell
			// becomes the new blank.
			Bitmap img = ((BitmapDrawable) (images[position].getDrawable())).getBitmap();
			images[emptyPosition].setImageBitmap(img);
			images[position].setImageBitmap(null);
			Integer tag = (Integer) images[emptyPosition].getTag();
			images[emptyPosition].setTag(images[position].getTag());
			images[position].setTag(tag);

			emptyPosition = position;
			steps++;
			updateSteps();
		}
	}

	private boolean check() {

		// Stops at the first cell whose tag differs from its index; true only when all sixteen
		// match.
		boolean check = true;

		for (int i = 0; i < images.length; i++) {
			if (((Integer) images[i].getTag()) != i) {
				check = false;
				break;
			}
		}
		return check;
	}

	private void showCompletedDialog() {

		// Elapsed time is taken from the wall clock since next, not from the tick counter; for
		// example, 83500 ms gives 01:23.
		long timeDiff = System.currentTimeMillis() - start;
		final int mins = (int) ((timeDiff) / 60000);
		final int secs = (int) ((timeDiff - (mins * 1000 * 60)) / 1000);
		BaseDialog d = new BaseDialog(this, getString(R.string.new_game), getString(R.string.new_game),
				getString(R.string.share)) {
			@Override
			public void onSend() {
				// Starts a new round with a fresh image, counters and timer, then shuffles it.
				next();
				shuffle();
			}

			@Override
			public void onNegativeButtonClicked() {

				// Shares the time and step count, then closes the game.
				new BVFacebookShare(
						SliderGameActivity.this,
						SliderGameActivity.this.getString(
								R.string.share_fb_slider,
								String.format("%02d", mins) + ":" + String.format("%02d", secs),
								steps),
						SliderGameActivity.this.getString(R.string.url));
				SliderGameActivity.this.finish();
			}

		};
		d.setQuestion(getString(R.string.congrat) + " " + getString(R.string.your_time) + ": " +
				String.format("%02d", mins) + ":" + String.format("%02d", secs) + ". \n" + getString(R.string.your_steps) + " " + steps);
		d.setCancelable(false);
		d.show();

	}

	private void startTimer() {
		initTimer();
		// First tick after one second, then one tick every second.
		timer.schedule(task, 1000, 1000);
	}

	private void stopTimer() {
		timer.cancel();
	}

	@Override
	protected void onDestroy() {
		// Cancels the timer so ticks stop posting updates once the activity is destroyed.
		stopTimer();
		super.onDestroy();
	}

	private int[] getScreenSize() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Index 0 holds the width and index 1 the height, both in pixels.
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

}
