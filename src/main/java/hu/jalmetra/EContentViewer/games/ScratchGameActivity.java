/*
 * Runs a guessing game: an animal picture lies under a scratch surface and three TextViews offer
 * animal names. next picks three distinct indices, where index i pairs imageIds[i] with
 * animals[i]. It stores one index on each TextView as its tag and picks one of the three as
 * nextPos, the hidden picture. onClick compares the tapped tag with nextPos and opens a dialog
 * that starts a new round or, after a correct guess, offers to share the answer.
 */
package hu.jalmetra.EContentViewer.games;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import hu.jalmetra.BudakesziVadaspark.R;
import hu.jalmetra.EContentViewer.dialog.BaseDialog;

import java.util.Random;

public class ScratchGameActivity extends Activity implements OnClickListener {

	private TextView tv1, tv2, tv3;

	private ImageView ivBack;
	private ScratchView scratchView;
	/**
	 * Kept in the same order as animals, so one index names and draws the same animal.
	 */
	private int[] imageIds = { R.drawable.vorosroka, R.drawable.vaddiszno,
			R.drawable.szurke_farkas, R.drawable.muflon, R.drawable.hiuz,
			R.drawable.gimszarvas, R.drawable.europai_oz,
			R.drawable.damszarvas, R.drawable.barna_medve,
			R.drawable.aranysakal };

	private int[] animals = { R.string.animal1, R.string.animal2,
			R.string.animal3, R.string.animal4, R.string.animal5,
			R.string.animal6, R.string.animal7, R.string.animal8,
			R.string.animal9, R.string.animal10, };

	/**
	 * Index of the animal whose picture is hidden; always one of the three indices in positions.
	 */
	private int nextPos;
	private Random rand;
	private int[] positions = new int[3];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_scratch_game);
		rand = new Random();
		initUI();
		next();
	}

	private void initUI() {
		tv1 = (TextView) findViewById(R.id.tv1);
		tv2 = (TextView) findViewById(R.id.tv2);
		tv3 = (TextView) findViewById(R.id.tv3);
		ivBack = (ImageView) findViewById(R.id.iv_back);
		tv1.setOnClickListener(this);
		tv2.setOnClickListener(this);
		tv3.setOnClickListener(this);
		ivBack.setOnClickListener(this);
		scratchView = (ScratchView) findViewById(R.id.v_scratch);
		scratchView.setScratchSurfaceDrawable(getResources().getDrawable(
				R.drawable.card_back));
	}

	private void next() {
		for (int i = 0; i < positions.length; i++) {
			positions[i] = 0;
		}
		tv1.setTag(0);
		tv2.setTag(0);
		tv3.setTag(0);
		nextPos = 0;
		// Rejection sampling gives three distinct indices out of ten. Example: positions {4, 7, 1}
		// and rand.nextInt(3) = 2 give nextPos = 1, so only tv3 holds the correct answer.
		positions[0] = rand.nextInt(imageIds.length);
		do {
			positions[1] = rand.nextInt(imageIds.length);
		} while (positions[1] == positions[0]);
		do {
			positions[2] = rand.nextInt(imageIds.length);
		} while (positions[2] == positions[0] || positions[2] == positions[1]);
		nextPos = positions[rand.nextInt(positions.length)];
		tv1.setTag(positions[0]);
		tv2.setTag(positions[1]);
		tv3.setTag(positions[2]);
		tv1.setText(animals[(Integer) tv1.getTag()]);
		tv2.setText(animals[(Integer) tv2.getTag()]);
		tv3.setText(animals[(Integer) tv3.getTag()]);
		scratchView.setBackgroundBitmap(BitmapFactory.decodeResource(
				ScratchGameActivity.this.getResources(),
				imageIds[nextPos]));
	}

	@Override
	public void onClick(View v) {
		// Any view other than the back button is one of the three name labels, whose tag is an
		// Integer index set by next.
		if (v == ivBack) {
			finish();
		} else {
			int tag = ((Integer) v.getTag()).intValue();
			if (tag == nextPos) {
				showCompletedDialog(true);
			} else {
				showCompletedDialog(false);
			}
		}

	}

	private void showCompletedDialog(final boolean success) {
		BaseDialog dialog = new BaseDialog(this, getString(R.string.new_game),
				getString(R.string.new_game), success ? getString(R.string.share) : getString(R.string.cancel)) {

			@Override
			public void onSend() {
				// The scratch surface is cleared before next installs a new hidden picture.
				scratchView.clear();
				next();
			}

			@Override
			public void onNegativeButtonClicked() {
				// A correct guess shares the animal's name through the system chooser; in both
				// cases the game then closes.
				if (success) {
					String text = getString(R.string.share_fb_scratch,
							getString(animals[nextPos]));

					Intent myIntent = new Intent(Intent.ACTION_SEND);
					myIntent.setType("text/plain");
					myIntent.putExtra(Intent.EXTRA_TEXT, text);
					startActivity(Intent.createChooser(myIntent, ""));
					finish();
				} else {
					finish();
				}
			}
		};
		if (success) {
			dialog.setQuestion(getString(R.string.congrat));
		} else {
			dialog.setQuestion(getString(R.string.fail));
		}
		dialog.setCancelable(false);
		dialog.show();
	}
}
