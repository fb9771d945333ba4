/*
 * Serializable record of one course's id, name, type, credit, prise, image address, lecturer and
 * per-user flags; the nested CourseType pairs a name with a value.
 */
package com.valvavan.app.beans;

import java.io.Serializable;

public class Course implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public String name;
	public String type;
	public String credit;
	public String prise;
	public String image_url;
	public String lecturer;
	public String lecturer_address;

	public int study_status;
	public boolean is_recommand;
	public boolean is_stored;

	public static class CourseType {
		public String name;
		public String value;
	}

}
