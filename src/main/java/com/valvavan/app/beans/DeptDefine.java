/*
 * Public-field record holding an id, tabale_name, a dept id and name, and a dept2 id and name.
 */
package com.valvavan.app.beans;

public class DeptDefine {
	public String id;
	public String tabale_name;
	public String dept_id;
	public String dept_name;
	public String dept2_id;
	public String dept2_name;
}
