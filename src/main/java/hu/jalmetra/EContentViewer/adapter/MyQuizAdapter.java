/*
 * Shows the answers of one quiz question as single-choice rows and grades the choice. setQuestion
 * shuffles the answers, remembers where the true one landed and clears the choice; clicking a row
 * sets marked and redraws. checkAnswer switches to reveal mode, in which rows are coloured by
 * correctness and stop reacting to clicks until the next setQuestion.
 */
package hu.jalmetra.EContentViewer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hu.jalmetra.BudakesziVadaspark.R;
import hu.jalmetra.EContentViewer.MyCheckBox;
import hu.jalmetra.EContentViewer.db.Bean.Answer;
import hu.jalmetra.EContentViewer.db.Bean.Question;

import java.util.Collections;

public class MyQuizAdapter extends BaseAdapter {
	private Question	question;
	private int		correct;
	private int		marked;
	private LayoutInflater inflater;
	
	private boolean showCorrect = false;
	
	public MyQuizAdapter(Context context, Question question) {
		this.question = question;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// setQuestion does the shuffle and the resets, so a new adapter starts with nothing marked
		// and reveal mode off.
		setQuestion(question);
	}
	
	public boolean getShowCorrect(){
		return showCorrect;
	}
	
	public void setQuestion(Question question) {
		this.question = question;
		showCorrect = false;
		// -1 means no answer chosen; correct is never negative, so checkAnswer then returns false.
		marked = -1;
		// Shuffles the question's own answer list in place; the loop records the index of the
		// first true answer, and if none is true, correct keeps its earlier value.
		Collections.shuffle(question.getAnswers());
		for (int i = 0; i < question.getAnswers().size(); i++) {
			Answer answer = question.getAnswers().get(i);
			if (answer.isTrue()) {
				correct = i;
				break;
			}
		}
		notifyDataSetChanged();
	}
	
	/**
	 * @return true if the marked item is correct
	 */
	public boolean checkAnswer() {
		showCorrect  = true;
		if (marked == correct) {
			notifyDataSetChanged();
			return true;
		}
		else {
			notifyDataSetChanged();
			return false;
		}
	}
	
	
	@Override
	public int getCount() {
		return question.getAnswers().size();
	}

	@Override
	public Answer getItem(int arg0) {
		return question.getAnswers().get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// Every row reports the same id, 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Answer answer = getItem(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_answer, null);
			
			holder = new ViewHolder();
			holder.rb = (MyCheckBox) convertView.findViewById(R.id.rb);
			holder.tv = (TextView) convertView.findViewById(R.id.tv_answer);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.rb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				marked = position;
				
				notifyDataSetChanged();
			}
		});
		// In reveal mode the true answer is checked and green, a wrongly marked answer is checked
		// and red, and every other answer is unchecked and gray; removing the listener stops
		// further changes.
		if(showCorrect){
			if (answer.isTrue()) {
				holder.rb.setChecked(true);
				holder.rb.setDrawable(R.drawable.cb_quiz_green, R.drawable.cb_quiz_empty);
			}
			else {
				holder.rb.setDrawable(R.drawable.cb_quiz_gray, R.drawable.cb_quiz_empty);
				holder.rb.setChecked(position == marked);
				if (position == marked) {
					holder.rb.setDrawable(R.drawable.cb_quiz_red, R.drawable.cb_quiz_empty);
				}
			}
			holder.rb.setOnClickListener(null);
		}
		else {
			// Before grading, only the marked position is drawn checked, so clicking one row and
			// redrawing clears the others, which makes the choice single.
			holder.rb.setDrawable(R.drawable.cb_quiz_gray, R.drawable.cb_quiz_empty);
			if (position == marked) holder.rb.setChecked(true);
			else holder.rb.setChecked(false);
			holder.rb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					marked = position;
					notifyDataSetChanged();
				}
			});
		}
		
		holder.tv.setText(answer.getText());
		
		
		
		return convertView;
	}

	private static class ViewHolder {
		MyCheckBox rb;
		TextView tv;
	}
	
	
	
}
