/*
 * Holds the state of a quiz in progress, built through the nested Builder: level, per-stage answer
 * codes, the count of correct answers, indices of quizzes already asked and the quiz list. The
 * constructor is private, so build() is the only way to create one; fields not set on the builder
 * stay 0 or null. The array and lists are stored as given, not copied, so changes made through a
 * getter also change this state.
 */
package hu.jalmetra.EContentViewer.bean;

import hu.jalmetra.EContentViewer.db.Bean.Quiz;

import java.util.List;

public class QuizState {
	
	private int quizLevel;
	private int[] answers;
	private int correctAnswers;
	private List<Integer> askedQuizIndices;
	private List<Quiz> quizes;
	
	private QuizState(Builder builder) {
		this.quizLevel = builder.quizLevel;
		this.answers = builder.answers;
		this.correctAnswers = builder.correctAnswers;
		this.askedQuizIndices = builder.askedQuizIndices;
		this.quizes = builder.quizes;
	}
	
	

	public int getQuizLevel() {
		return quizLevel;
	}



	public int[] getAnswers() {
		return answers;
	}



	public int getCorrectAnswers() {
		return correctAnswers;
	}



	public List<Integer> getAskedQuizIndices() {
		return askedQuizIndices;
	}



	public List<Quiz> getQuizes() {
		return quizes;
	}



	public static class Builder {
		
		private int quizLevel;
		private int[] answers;
		private int correctAnswers;
		private List<Integer> askedQuizIndices;
		private List<Quiz> quizes;
		
		/**
		 * Each setter returns the same builder so calls can be chained before build().
		 */
		public Builder quizLevel(int level){
			quizLevel = level;
			return this;
		}
		public Builder answers(int[] answers){
			this.answers = answers;
			return this;
		}
		public Builder correctAnswers(int n){
			correctAnswers = n;
			return this;
		}
		public Builder askedQuizIndices(List<Integer> indices){
			askedQuizIndices = indices;
			return this;
		}
		public Builder quizes(List<Quiz> quizes){
			this.quizes = quizes;
			return this;
		}
		public QuizState build(){
			return new QuizState(this);
		}
	}

}
