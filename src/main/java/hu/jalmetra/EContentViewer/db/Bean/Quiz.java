/*
 * Quiz id with its list of questions; the field holds whatever list setQuestions was given and is
 * null before that.
 */
package hu.jalmetra.EContentViewer.db.Bean;

import java.util.List;

public class Quiz extends BeanBase {
	private int id;
	private List<Question> questions;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public List<Question> getQuestions() {
		return questions;
	}

	public void setQuestions(List<Question> questions) {
		this.questions = questions;
	}
}
