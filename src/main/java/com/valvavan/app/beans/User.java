/*
 * Public-field profile for one user: login, real name, identity, contact, county, hsp and
 * department fields, plus card binding. Its strings start empty, not null.
 */
package com.valvavan.app.beans;

public class User {
	public String user_name = "";
	public String password = "";
	public String real_name = "";
	public String identity_type = "";
	public String identity_value = "";
	public String phone = "";
	public String county_id = "";
	public String hsp_id = "";
	public String hsp_name = "";
	public String address = "";
	public String department_id = "";
	public String department_name = "";
	public String email = "";
	public boolean is_bind_card;
	public String ic_card_id = "";
}
