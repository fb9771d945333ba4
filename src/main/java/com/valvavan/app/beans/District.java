/*
 * Public-field record for a district: its own id, parent id, name and tabale_name.
 */
package com.valvavan.app.beans;

public class District {
	public String district_id;
	public String parent_id;
	public String district_name;
	public String tabale_name;
}
