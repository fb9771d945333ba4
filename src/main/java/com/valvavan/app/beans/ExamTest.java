/*
 * One exam question with title, id, reason, answer and user_answer strings, plus an array of
 * Option value and content pairs.
 */
package com.valvavan.app.beans;

public class ExamTest {
	public String questionTitle;
	public String reason;
	public String questionID;
	public String answer;

	public String user_answer;

	public Option[] options;

	public static class Option {
		public String optionValue;
		public String optionContent;
	}
}
