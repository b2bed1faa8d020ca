/*
 * Shows one quiz question's answers as radio-style rows. marked is the tapped answer's position,
 * and correct is the index of the first answer flagged true. checkAnswer turns on showCorrect and
 * refreshes the list. The rows are then redrawn with the correct answer green, a wrongly marked
 * one red and the rest blue, and taps no longer change the mark. setQuestion resets all of this
 * for the next question.
 */
package hu.jalmetra.EContentViewer.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.MyCheckBox;
import hu.jalmetra.EContentViewer.db.Bean.Answer;
import hu.jalmetra.EContentViewer.db.Bean.Question;
import hu.jalmetra.EContentViewerLib.R;

public class QuizAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private Question question;
	private boolean showCorrect = false;
	/**
	 * marked starts at 0, so the first answer counts as chosen if nothing is tapped. If no answer
	 * is true, correct keeps its previous value.
	 */
	private int marked, correct;

	public QuizAdapter(Context context, Question question) {
		this.context = context;
		this.question = question;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setQuestion(question);
	}

	public boolean getShowCorrect() {
		return showCorrect;
	}

	public void setQuestion(Question question) {
		this.question = question;
		showCorrect = false;
		marked = 0;
		// Only the first true answer is used: for answers false, true, true, correct is 1.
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
	 * Both branches refresh the list so that the rows redraw in showCorrect mode. The result is
	 * only whether the marked position equals correct.
	 */
	public boolean checkAnswer() {
		showCorrect = true;
		if (marked == correct) {
			notifyDataSetChanged();
			return true;
		} else {
			notifyDataSetChanged();
			return false;
		}
	}

	public int getCount() {
		return question.getAnswers().size();
	}

	public Answer getItem(int position) {
		return question.getAnswers().get(position);
	}

	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder;
		final Answer answer = getItem(position);
		
		if (convertView == null) {
			v = inflater.inflate(R.layout.row_answer, null);
			holder = new ViewHolder();
			holder.rb = (MyCheckBox) v.findViewById(R.id.rb);
			holder.tv = (TextView) v.findViewById(R.id.tv_answer);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		
		// Tapping the box or the text records this position and redraws. The redraw unchecks every
		// other row, which keeps the choice single.
		holder.rb.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				marked = position;
				notifyDataSetChanged();
			}
		});
		holder.tv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				marked = position;
				notifyDataSetChanged();
			}
		});
		
		if (showCorrect) {
			// The correct answer is shown checked whatever was marked.
			if (answer.isTrue()) {
				holder.rb.setChecked(true);
				holder.rb.setDrawable(R.drawable.radio_green, R.drawable.radio_off);
			} else {
				holder.rb.setDrawable(R.drawable.radio_blue, R.drawable.radio_off);
				holder.rb.setChecked(position == marked);
				if (position == marked) {
					holder.rb.setDrawable(R.drawable.radio_red, R.drawable.radio_off);
				}
			}
			// Replaces the listeners set above, so neither the box nor the text can change the mark
			// once answers are shown.
			holder.rb.setOnClickListener(null);
			holder.tv.setOnClickListener(null);
		} else {
			holder.rb.setDrawable(R.drawable.radio_blue, R.drawable.radio_off);
			if (position == marked) {
				holder.rb.setChecked(true);
			} else {
				holder.rb.setChecked(false);
			}
			holder.rb.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					marked = position;
					notifyDataSetChanged();
				}
			});
		}
		holder.tv.setText(answer.getText());
		return v;
	}

	private class ViewHolder {
		MyCheckBox rb;
		TextView tv;
	}
}
