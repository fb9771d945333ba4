/*
 * Serializable record of one ware in a course, with playback, exam, download and lock state;
 * pre_test and after_test each hold a single WareTest, while middle_test holds a list.
 */
package com.valvavan.app.beans;

import java.io.Serializable;
import java.util.List;

public class Ware implements Serializable {
	private static final long serialVersionUID = 1L;

	public int type;
	public String name = "";
	public String id = "";
	public String course_id = "";
	public boolean is_seek = false;
	public int study_status = 0;

	public String exam = "";
	public String play_address = "";

	public WareTest pre_test = null;
	public WareTest after_test = null;

	// for download
	public String download_url = "";
	/**
	 * Unlike the string fields, this stays null until it is assigned.
	 */
	public List<WareTest> middle_test = null;

	public boolean is_download = false;
	public boolean is_lock = false;
}
