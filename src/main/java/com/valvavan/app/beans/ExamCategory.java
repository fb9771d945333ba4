/*
 * Exam category id and name; the nested Exam holds one exam's id and name.
 */
package com.valvavan.app.beans;

public class ExamCategory {
	public String category_id;
	public String category_name;

	public static class Exam {
		public String exam_id;
		public String exam_name;
	}

}
