/*
 * Lets the user pick a quiz difficulty or resume a saved quiz, then launches MyQuizActivity.
 * onCreate reads the saved QuizState from MyPreferences and the "lang" extra. initUI then wires
 * the clicks and shapes the screen from that state: with a saved game only the matching level row
 * stays visible, relabelled as continue, and a new-game button appears. startGame forwards either
 * the chosen level number or the saved state as JSON. newGame erases the stored state and restores
 * all three level buttons, and help opens the help page for the same language.
 */
package hu.jalmetra.EContentViewer.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import hu.jalmetra.BudakesziVadaspark.R;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.MyApplicationContext;
import hu.jalmetra.EContentViewer.MyPreferences;
import hu.jalmetra.EContentViewer.bean.QuizState;

public class QuizLevelActivity extends Activity {

	private ImageView ivBack;
	private TextView tvEasy;
	private TextView tvMedium;
	private TextView tvHard;
	private TextView tvNewGame;

	private LinearLayout llLevelEasy;
	private LinearLayout llLevelMedium;
	private LinearLayout llLevelHard;

	/**
	 * Null means there is no saved quiz; newGame sets it back to null, which changes what
	 * startGame sends.
	 */
	private QuizState quizState;

	/**
	 * Language code from the launching intent, passed on unchanged to the quiz and to the help
	 * page lookup.
	 */
	private String lang;

	private TextView tvHelp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_quizlevel);

		quizState = MyPreferences.getQuizState(this);

		lang = getIntent().getStringExtra("lang");

		initUI();
	}

	private void initUI() {
		ivBack = (ImageView) findViewById(R.id.iv_back);

		tvEasy = (TextView) findViewById(R.id.tv_level_easy);
		tvMedium = (TextView) findViewById(R.id.tv_level_medium);
		tvHard = (TextView) findViewById(R.id.tv_level_hard);
		tvNewGame = (TextView) findViewById(R.id.tv_new_game);
		tvHelp = (TextView) findViewById(R.id.tv_game_help);

		llLevelEasy = (LinearLayout) findViewById(R.id.ll_level_easy);
		llLevelMedium = (LinearLayout) findViewById(R.id.ll_level_medium);
		llLevelHard = (LinearLayout) findViewById(R.id.ll_level_hard);

		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tvEasy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startGame(1);
			}
		});

		tvMedium.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startGame(2);
			}
		});

		tvHard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startGame(3);
			}
		});

		tvNewGame.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				newGame();
			}
		});

		tvHelp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				help();
			}
		});

		// With a saved game all rows are hidden first, and only the row whose number matches the
		// saved level (1 easy, 2 medium, 3 hard) is shown again; a level outside 1 to 3 leaves
		// every row hidden, with only the new-game button visible.
		if (quizState != null) {
			llLevelEasy.setVisibility(View.GONE);
			llLevelMedium.setVisibility(View.GONE);
			llLevelHard.setVisibility(View.GONE);

			tvNewGame.setVisibility(View.VISIBLE);

			switch (quizState.getQuizLevel()) {
			case 1:
				llLevelEasy.setVisibility(View.VISIBLE);
				tvEasy.setText(getString(R.string.continue_game));
				break;

			case 2:
				llLevelMedium.setVisibility(View.VISIBLE);
				tvMedium.setText(getString(R.string.continue_game));
				break;

			case 3:
				llLevelHard.setVisibility(View.VISIBLE);
				tvHard.setText(getString(R.string.continue_game));
				break;
			}
		} else {
			// INVISIBLE rather than GONE keeps the button's space in the layout.
			tvNewGame.setVisibility(View.INVISIBLE);
		}
	}

	private void startGame(int level) {
		Intent intent = new Intent(this, MyQuizActivity.class);
		intent.putExtra("lang", lang);

		// The clicked level is used only when there is no saved game; otherwise the saved state is
		// serialized with Gson and the quiz resumes from it. For example, clicking the visible
		// medium row with saved level 2 sends "quiz_state", not "quiz_level" 2.
		if (quizState == null) {
			intent.putExtra("quiz_level", level);
		} else {
			intent.putExtra("quiz_state", new Gson().toJson(quizState));
		}

		startActivity(intent);
	}

	private void newGame() {
		quizState = null;

		// Persisting null clears the stored game, so it is not offered again when this screen is
		// reopened.
		MyPreferences.saveQuizState(this, quizState);

		tvEasy.setText(getString(R.string.start_game));
		tvMedium.setText(getString(R.string.start_game));
		tvHard.setText(getString(R.string.start_game));

		llLevelEasy.setVisibility(View.VISIBLE);
		llLevelMedium.setVisibility(View.VISIBLE);
		llLevelHard.setVisibility(View.VISIBLE);

		tvNewGame.setVisibility(View.INVISIBLE);
	}

	private void help() {
		Intent intent = new Intent(this, MyContentViewActivity.class);
		intent.putExtra("ContentID", MyApplicationContext.getHelpPage(lang));
		intent.putExtra("PageType", Enums.PageType.ptContent);

		startActivity(intent);
	}
}
