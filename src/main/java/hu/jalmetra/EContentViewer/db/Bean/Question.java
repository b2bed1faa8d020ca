/*
 * Question text with its list of answers. The id can be set but has no getter, and the answers
 * list is null until setAnswers is called.
 */
package hu.jalmetra.EContentViewer.db.Bean;

import java.util.List;

public class Question {
	private int id;
	private String text;
	private List<Answer> answers;

	public void setId(int id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public List<Answer> getAnswers() {
		return answers;
	}

	public void setAnswers(List<Answer> answers) {
		this.answers = answers;
	}
}
