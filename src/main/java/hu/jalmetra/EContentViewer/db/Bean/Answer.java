/*
 * Holds an answer's text and its isTrue flag; this class has no setters, so both keep the values
 * passed to the constructor.
 */
package hu.jalmetra.EContentViewer.db.Bean;

public class Answer {
	private String text;
	private boolean isTrue;

	public Answer(String text, boolean isTrue) {
		this.text = text;
		this.isTrue = isTrue;
	}

	public String getText() {
		return text;
	}

	public boolean isTrue() {
		return isTrue;
	}
}
