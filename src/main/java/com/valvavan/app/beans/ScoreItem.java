/*
 * Flat string record for one score entry: activity name and date, score type, project and subject
 * names, class score, ic_code and subkect_class_hour.
 */
package com.valvavan.app.beans;

public class ScoreItem {
	public String activity_name;
	public String score_activity_date;
	public String score_type_name;
	public String project_name;
	public String projectsubjectname;
	public String subject_name;
	public String subject_class_score;
	public String ic_code;
	public String subkect_class_hour;
}
