/*
 * Shows one row per quiz stage, numbered from 1, with an icon chosen by the stage's answer code: 0
 * hides the icon, 1 shows a check, 2 a cross. Each call inflates a new row and ignores
 * convertView.
 */
package hu.jalmetra.EContentViewer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import hu.jalmetra.BudakesziVadaspark.R;

public class QuizStagesAdapter extends BaseAdapter {

	private int[] answers;
	private Context context;

	public QuizStagesAdapter(Context context, int[] answers) {
		this.answers = answers;
		this.context = context;
	}

	@Override
	public int getCount() {
		return answers.length;
	}

	@Override
	public Integer getItem(int position) {
		return answers[position];
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int answer = getItem(position);
		View row = LayoutInflater.from(context).inflate(R.layout.row_quiz_stage, null);
		ImageView iv = (ImageView)row.findViewById(R.id.iv);
		TextView tv = (TextView)row.findViewById(R.id.tv);
		// Position 0 is labelled "1. " followed by the stage string.
		tv.setText((position+1)+". "+context.getString(R.string.stage));
		// Visibility is reset first so codes 1 and 2 show their icon; any other code leaves the
		// icon visible with the layout's own image.
		iv.setVisibility(View.VISIBLE);
		switch (answer) {
		case 0:
			iv.setVisibility(View.INVISIBLE);
			break;
		case 1:
			iv.setImageResource(R.drawable.ic_check);
			break;
		case 2:
			iv.setImageResource(R.drawable.ic_wrong);
			break;
		}
		return row;
	}

}
