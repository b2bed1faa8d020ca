/*
 * Reads quiz questions from the quiz_question table and groups them into Quiz objects. Each
 * question carries four Answer entries, with at most one marked correct. A single cached instance
 * is handed out by getInstance, built on the application context. Every select opens the shared
 * DatabaseHandler, runs a parameterized raw query, maps each row to a Question and closes the
 * cursor in a finally block. The single-quiz lookups put all matching rows into one Quiz, while
 * the selectAll variants first bucket rows by quiz_id; any exception is printed, and the method
 * returns null just as when no rows match.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import hu.jalmetra.EContentViewer.db.Bean.Answer;
import hu.jalmetra.EContentViewer.db.Bean.Question;
import hu.jalmetra.EContentViewer.db.Bean.Quiz;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuizDAO extends DAOBase<Quiz> {

	public static final String	TAG			= "QuizDAO";

	/**
	 * Created lazily on the first getInstance call and then reused; the constructor is still
	 * public, so constructing directly gives separate instances.
	 */
	private static QuizDAO	instance	= null;

	/**
	 * Keeps the application context rather than the passed one, so the cached instance does not
	 * hold on to a short-lived context such as an Activity.
	 */
	public static QuizDAO getInstance(Context ctx) {
		if (instance == null) {
			instance = new QuizDAO(ctx.getApplicationContext());
		}
		return instance;
	}

	public QuizDAO(Context mCtx) {
		super(mCtx);
		// Assigned after the base constructor runs; the selectAll variants build their SQL from
		// this field.
		mTableName = "quiz_question";
	}

	/**
	 * Matches on quiz_id only, so rows in every lang are merged into one quiz. The quiz id comes
	 * from the argument, not from the rows.
	 */
	@Override
	public Quiz selectById(int id) {
		Quiz q = null;
		String sql = "SELECT * FROM quiz_question WHERE quiz_id = ?";
		Cursor mCursor = null;

		ArrayList<String> whereArgs = new ArrayList<String>();
		whereArgs.add(id + "");

		try {
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
			mCursor = dbHandler.rawQuery(sql, whereArgs.toArray(new String[whereArgs.size()]));

			// An empty result leaves q null instead of producing a Quiz with no questions.
			if (mCursor != null && mCursor.getCount() != 0) {
				q = new Quiz();

				q.setId(id);

				ArrayList<Question> questions = new ArrayList<Question>();
				while (mCursor.moveToNext()) {
					Question question = new Question();
					question.setId(mCursor.getInt(mCursor.getColumnIndex("id")));
					question.setText(mCursor.getString(mCursor.getColumnIndex("question")));
					// correct_answer is a 1-based position: a value of 3 marks only the third
					// Answer correct, and a value outside 1 to 4 leaves all four marked false.
					int correctAnswer = mCursor.getInt(mCursor.getColumnIndex("correct_answer"));
					String a1 = mCursor.getString(mCursor.getColumnIndex("answer1"));
					String a2 = mCursor.getString(mCursor.getColumnIndex("answer2"));
					String a3 = mCursor.getString(mCursor.getColumnIndex("answer3"));
					String a4 = mCursor.getString(mCursor.getColumnIndex("answer4"));

					// Answers keep column order answer1 to answer4, so list index i pairs with
					// correct_answer value i + 1.
					ArrayList<Answer> answers = new ArrayList<Answer>();
					answers.add(new Answer(a1, correctAnswer == 1));
					answers.add(new Answer(a2, correctAnswer == 2));
					answers.add(new Answer(a3, correctAnswer == 3));
					answers.add(new Answer(a4, correctAnswer == 4));

					question.setAnswers(answers);
					questions.add(question);
				}
				q.setQuestions(questions);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on both the success and the exception path, so the cursor is released either
			// way.
			if (mCursor != null) mCursor.close();
		}

		return q;

	}

	/**
	 * Same row mapping as selectById, with lang bound as a second parameter so only rows in that
	 * language form the quiz.
	 */
	public Quiz selectByIdAndLang(int id, String lang) {
		Quiz q = null;
		String sql = "SELECT * FROM quiz_question WHERE quiz_id = ? AND lang = ?";
		Cursor mCursor = null;

		ArrayList<String> whereArgs = new ArrayList<String>();
		whereArgs.add(id + "");
		whereArgs.add(lang);

		try {
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
			mCursor = dbHandler.rawQuery(sql, whereArgs.toArray(new String[whereArgs.size()]));

			if (mCursor != null && mCursor.getCount() != 0) {
				q = new Quiz();

				q.setId(id);

				ArrayList<Question> questions = new ArrayList<Question>();
				while (mCursor.moveToNext()) {
					Question question = new Question();
					question.setId(mCursor.getInt(mCursor.getColumnIndex("id")));
					question.setText(mCursor.getString(mCursor.getColumnIndex("question")));
					int correctAnswer = mCursor.getInt(mCursor.getColumnIndex("correct_answer"));
					String a1 = mCursor.getString(mCursor.getColumnIndex("answer1"));
					String a2 = mCursor.getString(mCursor.getColumnIndex("answer2"));
					String a3 = mCursor.getString(mCursor.getColumnIndex("answer3"));
					String a4 = mCursor.getString(mCursor.getColumnIndex("answer4"));

					ArrayList<Answer> answers = new ArrayList<Answer>();
					answers.add(new Answer(a1, correctAnswer == 1));
					answers.add(new Answer(a2, correctAnswer == 2));
					answers.add(new Answer(a3, correctAnswer == 3));
					answers.add(new Answer(a4, correctAnswer == 4));

					question.setAnswers(answers);
					questions.add(question);
				}
				q.setQuestions(questions);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) mCursor.close();
		}

		return q;

	}

	@Override
	public ContentValues getContentValues(Quiz t) {
		return null;
	}

	@Override
	public Quiz initWithContentValues(ContentValues cv) {
		return null;
	}

	/**
	 * Reads every row of the table and groups the questions by quiz_id. Returns null rather than
	 * an empty list when the table has no rows.
	 */
	public List<Quiz> selectAll() {
		List<Quiz> quizes = null;
		String sql = "SELECT * FROM " + mTableName;
		Cursor mCursor = null;
		try {
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
			mCursor = dbHandler.rawQuery(sql, null);
			if (mCursor != null && mCursor.getCount() != 0) {
				quizes = new ArrayList<Quiz>();
				
				// Keyed by quiz_id, and each list keeps questions in cursor row order: rows with
				// quiz_id 5, 7, 5 give 5 -> [first, third] and 7 -> [second].
				Map<Integer, List<Question>> map = new HashMap<Integer, List<Question>>();
				
				while (mCursor.moveToNext()) {
					int quizId = mCursor.getInt(mCursor.getColumnIndex("quiz_id"));
					Question question = new Question();
					question.setId(mCursor.getInt(mCursor.getColumnIndex("id")));
					question.setText(mCursor.getString(mCursor.getColumnIndex("question")));
					int correctAnswer = mCursor.getInt(mCursor.getColumnIndex("correct_answer"));
					String a1 = mCursor.getString(mCursor.getColumnIndex("answer1"));
					String a2 = mCursor.getString(mCursor.getColumnIndex("answer2"));
					String a3 = mCursor.getString(mCursor.getColumnIndex("answer3"));
					String a4 = mCursor.getString(mCursor.getColumnIndex("answer4"));

					ArrayList<Answer> answers = new ArrayList<Answer>();
					answers.add(new Answer(a1, correctAnswer == 1));
					answers.add(new Answer(a2, correctAnswer == 2));
					answers.add(new Answer(a3, correctAnswer == 3));
					answers.add(new Answer(a4, correctAnswer == 4));

					question.setAnswers(answers);
					
					if (map.containsKey(quizId)) {
						map.get(quizId).add(question);
					} else {
						List<Question> qs = new ArrayList<Question>();
						qs.add(question);
						map.put(quizId, qs);
					}
				}
				
				// Quizzes are emitted in HashMap key iteration order, which need not match row
				// order or ascending id.
				for (int quizId : map.keySet()) {
					Quiz q = new Quiz();
					q.setId(quizId);
					q.setQuestions(map.get(quizId));
					quizes.add(q);
				}
			}
		} catch (Exception e) {
			// An exception while reading rows returns the already created list, still empty
			// because quizzes are only added after the row loop, rather than null.
			e.printStackTrace();
		} finally {
			if (mCursor != null) mCursor.close();
		}

		return quizes;
	}

	/**
	 * Same grouping as selectAll, restricted to rows whose lang equals the argument.
	 */
	public List<Quiz> selectAll(String lang) {
		List<Quiz> quizes = null;
		
		String sql = "SELECT * FROM " + mTableName  + " WHERE lang = ?" ;
		Cursor mCursor = null;
		try {
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
			mCursor = dbHandler.rawQuery(sql, new String[] { lang });
			if (mCursor != null && mCursor.getCount() != 0) {
				quizes = new ArrayList<Quiz>();
				
				Map<Integer, List<Question>> map = new HashMap<Integer, List<Question>>();
				
				while (mCursor.moveToNext()) {
					int quizId = mCursor.getInt(mCursor.getColumnIndex("quiz_id"));
					Question question = new Question();
					question.setId(mCursor.getInt(mCursor.getColumnIndex("id")));
					question.setText(mCursor.getString(mCursor.getColumnIndex("question")));
					int correctAnswer = mCursor.getInt(mCursor.getColumnIndex("correct_answer"));
					String a1 = mCursor.getString(mCursor.getColumnIndex("answer1"));
					String a2 = mCursor.getString(mCursor.getColumnIndex("answer2"));
					String a3 = mCursor.getString(mCursor.getColumnIndex("answer3"));
					String a4 = mCursor.getString(mCursor.getColumnIndex("answer4"));

					ArrayList<Answer> answers = new ArrayList<Answer>();
					answers.add(new Answer(a1, correctAnswer == 1));
					answers.add(new Answer(a2, correctAnswer == 2));
					answers.add(new Answer(a3, correctAnswer == 3));
					answers.add(new Answer(a4, correctAnswer == 4));

					question.setAnswers(answers);
					
					if (map.containsKey(quizId)) {
						map.get(quizId).add(question);
					} else {
						List<Question> qs = new ArrayList<Question>();
						qs.add(question);
						map.put(quizId, qs);
					}
				}
				
				for (int quizId : map.keySet()) {
					Quiz q = new Quiz();
					q.setId(quizId);
					q.setQuestions(map.get(quizId));
					quizes.add(q);
				}
			}
		} catch (Exception e) {
			// As in selectAll, an exception after the list is created returns it empty instead of
			// null.
			e.printStackTrace();
		} finally {
			if (mCursor != null) mCursor.close();
		}

		return quizes;
	}
}
