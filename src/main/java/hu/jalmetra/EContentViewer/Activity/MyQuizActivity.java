/*
 * Runs a quiz played by scanning codes. On start it either restores a QuizState passed as JSON in
 * the launching intent or loads the quizzes listed for a level in the project parameters. The
 * screen switches between a stages view (progress list, scan, map and pause buttons) and a
 * question view. A scanned code picks a quiz by its 1-based number, and nextQuestion shows a
 * random question from that quiz. The check button records the result in answers and
 * correctAnswers. currentQuizIndex, askedQuizIndices, answers and correctAnswers are shared by
 * these steps, and pause() saves them so the quiz can be resumed.
 */
package hu.jalmetra.EContentViewer.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import hu.jalmetra.BudakesziVadaspark.R;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.MyApplicationContext;
import hu.jalmetra.EContentViewer.MyPreferences;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.adapter.MyQuizAdapter;
import hu.jalmetra.EContentViewer.adapter.QuizStagesAdapter;
import hu.jalmetra.EContentViewer.bean.QuizState;
import hu.jalmetra.EContentViewer.dao.MyContentCategoryDAO;
import hu.jalmetra.EContentViewer.db.Bean.ContentCategory;
import hu.jalmetra.EContentViewer.db.Bean.ProjectParam;
import hu.jalmetra.EContentViewer.db.Bean.Question;
import hu.jalmetra.EContentViewer.db.Bean.Quiz;
import hu.jalmetra.EContentViewer.db.DAO.ProjectParamDAO;
import hu.jalmetra.EContentViewer.db.DAO.QuizDAO;
import hu.jalmetra.EContentViewer.dialog.BaseDialog;
import hu.jalmetra.EContentViewer.dialog.MapDialog;
import hu.jalmetra.EContentViewer.dialog.QuizDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.StringTokenizer;

public class MyQuizActivity extends Activity {
	/**
	 * The quiz id and language are appended to this prefix to build the category name whose icon
	 * gives that quiz's map, e.g. quiz 7 in "en" looks up "quiz_id_7_en".
	 */
	private static final String FILE_PREFIX = "quiz_id_";
	/**
	 * Index into quizes, set from the scanned code; it starts at 0, so the first adapter question
	 * is drawn from the first quiz.
	 */
	private int currentQuizIndex = 0;
	private int currentQuestionIndex = 0;
	private TextView tvQuestion;
	private TextView tvNumber;
	private Button btQuiz;
	private Button btScanCode;
	private Button btPause;
	private Button btMap;
	/**
	 * Raised only when a checked answer is correct; shown in the progress text and in the result
	 * dialog.
	 */
	private int correctAnswers = 0;
	/**
	 * Values stored per quiz in answers; NO equals the default 0 of a new int array, so unanswered
	 * quizzes need no explicit marking.
	 */
	public static class AnswerType {
		public static final int NO = 0;
		public static final int CORRECT = 1;
		public static final int WRONG = 2;
	}
	private ListView lvAnswers;
	private ListView lvStages;
	private TextView tvHelp;
	private MyQuizAdapter adapter;
	
	private List<Quiz> quizes; 
	/**
	 * One entry per quiz, indexed like quizes, and handed to QuizStagesAdapter to draw the stage
	 * list.
	 */
	private int[] answers;
	/**
	 * Indices of quizzes already checked; its size is the question count shown and is compared
	 * with quizes.size() to detect the end of the quiz.
	 */
	private List<Integer> askedQuizIndices = new ArrayList<Integer>();
	private LinearLayout llButtons;
	private int quizLevel;
	private QuizState quizState;
	private String lang;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		RelativeLayout rlHeader = (RelativeLayout)getLayoutInflater().inflate(R.layout.header, null);
		LinearLayout llContent = (LinearLayout)getLayoutInflater().inflate(R.layout.activity_quiz, null);
		LinearLayout layout = (LinearLayout)rlHeader.findViewById(R.id.layout);
		layout.addView(llContent);
		
		setContentView(rlHeader);
		
		findViewById(R.id.iv_menu).setVisibility(View.INVISIBLE);
		lang = this.getIntent().getStringExtra("lang");
		// Falls back to level 1 when the extra is absent; a restored state replaces this value
		// below.
		quizLevel = this.getIntent().getIntExtra("quiz_level", 1);
		// A missing or unparsable quiz_state extra leaves quizState null, which leads to a fresh
		// load for the level.
		try {
			String quiz = this.getIntent().getStringExtra("quiz_state");
			Gson gson = new Gson();
			quizState = gson.fromJson(quiz, QuizState.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (quizState != null) {
			answers = quizState.getAnswers();
			correctAnswers = quizState.getCorrectAnswers();
			askedQuizIndices = quizState.getAskedQuizIndices();
			quizLevel = quizState.getQuizLevel();
			quizes = quizState.getQuizes(); 
		} else {
			getQuizes(quizLevel);
		}
		
		// With no quizzes, a dialog reports it and its OK button closes the activity.
		if (quizes.isEmpty() ) {
			BaseDialog baseDialog = new BaseDialog(MyQuizActivity.this, "", getString(R.string.ok), ""){
				@Override
				public void onSend() {
					MyQuizActivity.this.finish();
				}
				@Override
				public void onNegativeButtonClicked() {
				}
			};
			baseDialog.setQuestion(getString(R.string.no_quiz));
			baseDialog.show();
		} else if (quizes!=null) {
			// On a fresh start every entry is 0, i.e. AnswerType.NO.
			if (answers == null) {
				answers = new int[quizes.size()];
			}
			llButtons = (LinearLayout)findViewById(R.id.ll_buttons);
			tvHelp = (TextView)findViewById(R.id.tv_help);
			btScanCode = (Button)findViewById(R.id.bt_qr);
			btQuiz = (Button)findViewById(R.id.bt_quiz);
			btMap = (Button)findViewById(R.id.bt_map);
			btPause = (Button)findViewById(R.id.bt_pause);
			tvQuestion = (TextView)findViewById(R.id.tv_answer);
			tvNumber = (TextView)findViewById(R.id.tv_question_number);
			lvAnswers = (ListView)findViewById(R.id.lv_quiz);
			lvStages = (ListView)findViewById(R.id.lv_stages);
			btQuiz.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// After an answer is checked, the button opens this quiz's map and returns to
					// the stages view on dismiss; before that, it grades the selected answer.
					if (adapter.getShowCorrect()){
						new MapDialog(MyQuizActivity.this, getQuizMap(quizes.get(currentQuizIndex))){
							@Override
							public void onDismiss() {
								showStages();
							}
						}.show();
					} else {
						checkAnswer();
					}
				}
			});
			
			btScanCode.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					scan();
				}
			});
			btPause.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pause();
				}
			});
			btMap.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					new MapDialog(MyQuizActivity.this, getQuizMapFull()){
						@Override
						public void onDismiss() {
						}
					}.show();
				}
			});

			// The adapter needs a question at creation, so a random one from the current quiz is
			// used, but the answer list stays hidden until a code is scanned.
			currentQuestionIndex = new Random().nextInt(quizes.get(currentQuizIndex).getQuestions().size());
			Question question = quizes.get(currentQuizIndex).getQuestions().get(currentQuestionIndex);
			adapter = new MyQuizAdapter(this, question);
			lvAnswers.setAdapter(adapter);
			
			btQuiz.setText(R.string.check);
			lvAnswers.setVisibility(View.GONE);
			btQuiz.setVisibility(View.INVISIBLE);
			showStages();
		} else {
			this.finish();
		}
	}

	private void pause() {
		// Snapshots the fields that onCreate reads back from the quiz_state extra, so a resumed
		// quiz continues with the same answers and counts.
		QuizState state = new QuizState.Builder().quizLevel(quizLevel).answers(answers).correctAnswers(correctAnswers).askedQuizIndices(askedQuizIndices).quizes(quizes).build();
		MyPreferences.saveQuizState(this, state);
		Intent intent=new Intent(this, ApplicationContext.getContentViewActivityClass());
	    intent.putExtra("ContentID", MyApplicationContext.getFirstPageId(lang));
	    intent.putExtra("PageType", Enums.PageType.ptContent);
	    // These flags clear the task so the first content page becomes its root.
	    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
	    intent.putExtra("qrcode_navigated", false);	     
		startActivity(intent);
	}

	private void showStages() {
		btMap.setVisibility(View.VISIBLE);
		tvQuestion.setText(getString(R.string.stages));
		btScanCode.setVisibility(View.VISIBLE);
		btQuiz.setVisibility(View.INVISIBLE);
		lvAnswers.setVisibility(View.GONE);
		lvStages.setVisibility(View.VISIBLE);
		// A new adapter is built each time so the stage list reflects the latest answers.
		lvStages.setAdapter(new QuizStagesAdapter(this, answers));
		tvHelp.setText(R.string.quiz_help);
		tvQuestion.setVisibility(View.GONE);
		tvNumber.setVisibility(View.VISIBLE);
		llButtons.setVisibility(View.VISIBLE);
		// Refreshes the progress counts; the question text is also set, though tvQuestion is
		// hidden here.
		setQuestionText();
	}
	
	private void scan() {
		IntentIntegrator integrator = new IntentIntegrator(this);
		// Dialog handed to the integrator: download opens the scanner's store listing, and cancel
		// closes this activity.
		BaseDialog baseDialog = new BaseDialog(this, "", getString(hu.jalmetra.EContentViewerLib.R.string.download), getString(R.string.cancel)){
			@Override
			public void onSend() {
		        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
		        marketIntent.setData(Uri.parse("market://details?id=com.google.zxing.client.android"));
		        MyQuizActivity.this.startActivity(marketIntent);
			}
			@Override
			public void onNegativeButtonClicked() {
				MyQuizActivity.this.finish();
			}};
			baseDialog.setQuestion(getString(R.string.barcode_needed));
		integrator.setDialog(baseDialog);
		integrator.initiateScan(IntentIntegrator.ALL_CODE_TYPES);
	}

	private Bitmap getQuizMap(Quiz quiz) {
		ContentCategory category= MyContentCategoryDAO.getInstance(MyQuizActivity.this).selectByName(FILE_PREFIX+quiz.getId()+"_"+lang);
		Bitmap bm = null;
		if (category!=null){
			// Only the file name after the last '/' of the icon path is kept and looked up under
			// the default project's files folder, e.g. ".../q7.png" becomes
			// appPath/project/files/q7.png; the result is null when no category exists or decoding
			// fails.
			String fileName = category.getIconPath().substring(category.getIconPath().lastIndexOf("/")+1);
			String pathName = ApplicationContext.getAppPath()+"/"+ApplicationContext.getDefaultProject()+"/files/"+fileName;
			bm = BitmapFactory.decodeFile(pathName);
		}
		return bm;
	}

	private Bitmap getQuizMapFull(){
		ProjectParam projectParam = ProjectParamDAO.getInstance(this).selectByKey("quiz_map");
		Bitmap bm = null;
		if (projectParam != null){
			// The quiz_map parameter holds a base name, and ".jpg" is appended to it.
			String fileName = projectParam.getValue()+".jpg";
			String pathName = ApplicationContext.getAppPath()+"/"+ApplicationContext.getDefaultProject()+"/files/"+fileName;
			bm = BitmapFactory.decodeFile(pathName);
		}
		return bm;
	}

	private void setQuestionText(){
		// The first number is how many quizzes were asked, not how many were correct.
		tvNumber.setText(getString(R.string.questions)+" "+askedQuizIndices.size() +
				"    "+
				getString(R.string.correct_answers)+" "+correctAnswers);
		tvQuestion.setText(quizes.get(currentQuizIndex).getQuestions().get(currentQuestionIndex).getText());		
	}
	
	public void checkAnswer(){
		// The index is recorded before grading, so the check that completes the set also swaps the
		// button's listener.
		askedQuizIndices.add(currentQuizIndex);
		// E.g. with 5 quizzes, the fifth check makes the size 5, and the button then opens the
		// result dialog instead of the map.
		if (askedQuizIndices.size() == quizes.size()) {
			btQuiz.setText(R.string.next);
			btScanCode.setVisibility(View.INVISIBLE);
			btQuiz.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showResultDialog();
				}
			});
		} else {
			btQuiz.setText(R.string.next);
		}
		if (adapter.checkAnswer()) {
			answers[currentQuizIndex] = AnswerType.CORRECT;
			correctAnswers++;
			setQuestionText();
		} else {
			answers[currentQuizIndex] = AnswerType.WRONG;
		}
	}
	
	public void nextQuestion(){
		// Switches to the question view: answers and the check button are shown, while the stage
		// list, scan, map and progress are hidden.
		lvAnswers.setVisibility(View.VISIBLE);
		lvStages.setVisibility(View.GONE);
		btScanCode.setVisibility(View.INVISIBLE);
		btMap.setVisibility(View.INVISIBLE);
		btQuiz.setVisibility(View.VISIBLE);
		btQuiz.setText(R.string.check);
		tvHelp.setText(R.string.quiz_help2);
		tvQuestion.setVisibility(View.VISIBLE);
		tvNumber.setVisibility(View.GONE);
		llButtons.setVisibility(View.GONE);
		// A new random question is drawn from the scanned quiz each time it is opened.
		if (quizes.size()>currentQuizIndex) {
			currentQuestionIndex = new Random().nextInt(quizes.get(currentQuizIndex).getQuestions().size());
			Question question = quizes.get(currentQuizIndex).getQuestions().get(currentQuestionIndex);
			adapter.setQuestion(question);
			setQuestionText();
		}
	}

	public void showResultDialog(){
		// Saves a null state before showing the score, so the finished quiz is not offered for
		// resuming.
		MyPreferences.saveQuizState(this, null);
		// Formats the share text with the total number of quizzes and the number answered
		// correctly.
		String text = getString(R.string.share_quiz, quizes.size(), correctAnswers);
		new QuizDialog(this, text).show();
	}
	
	public void getQuizes(int level){
		quizes = new ArrayList<Quiz>();
		// The level's parameter holds comma-separated quiz ids, e.g. level 2 reads "quiz_level_2"
		// = "3,5,8". Each id is loaded in the current language, and ids with no matching quiz are
		// skipped.
		ProjectParam pp = ProjectParamDAO.getInstance(this).selectByKey("quiz_level_"+level);
		String sQuizIds = pp != null ? pp.getValue() : null;
		if (!Toolkit.isNullOrEmpty(sQuizIds)) {
			StringTokenizer st = new StringTokenizer(sQuizIds, ",");
			while (st.hasMoreTokens()) {
				Quiz quiz = QuizDAO.getInstance(this).selectByIdAndLang(Integer.parseInt(st.nextToken()), lang);
				if (quiz!= null){
					quizes.add(quiz);
				}
			}
		}
	}
	
	private void alreadyAsked() {
		// Shown when a scanned quiz has already been answered; both buttons just close the dialog.
		new BaseDialog(MyQuizActivity.this, getString(R.string.already_answered), getString(R.string.ok), null) {
			@Override
			public void onSend() {
			}
			@Override
			public void onNegativeButtonClicked() {
			}
		}.show();
	}
	
	private void wrongCode() {
		// Shown for codes that are not numbers or fall outside the quiz range.
		new BaseDialog(MyQuizActivity.this, getString(R.string.bad_code), getString(R.string.ok), null) {
			@Override
			public void onSend() {
			}
			@Override
			public void onNegativeButtonClicked() {
			}
		}.show();
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	    // Returns null for results that do not belong to the scanner, so other activity results
	    // are ignored here.
	    IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
	    if (scanResult != null) {
		    if (scanResult.getContents() != null) {
		    	try {
		    		// Re-applies the app language to the resources so that the dialogs and strings
		    		// that follow use it.
		    		DisplayMetrics dm = getResources().getDisplayMetrics();
		    		Configuration conf = getResources().getConfiguration();
		    		conf.locale = new Locale(ApplicationContext.getAppLang());
		    		getResources().updateConfiguration(conf, dm);
		    		// scanned codes are 1-based quiz numbers
		    		int scannedIndex = Integer.parseInt(scanResult.getContents())-1;
		    		// E.g. with 4 quizzes, "4" maps to index 3 and is accepted, while "0" or "5"
		    		// is rejected.
		    		if (scannedIndex < 0 || scannedIndex >= quizes.size()) {
		    			wrongCode();
		    		} else {
		    			currentQuizIndex = scannedIndex;
		    			// Each quiz can be answered only once; rescanning it shows a notice
		    			// instead of a new question.
		    			if (askedQuizIndices.contains(currentQuizIndex)) {
		    				alreadyAsked();
		    			} else {
		    				nextQuestion();
		    			}
		    		}
				} catch (NumberFormatException nfe) {
					wrongCode();
				}
		    } 
	    }
	}
	
}
