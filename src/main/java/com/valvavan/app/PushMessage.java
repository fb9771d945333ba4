/*
 * Serializable record of five public string fields, each starting as an empty string instead of
 * null.
 */
package com.valvavan.app;

import java.io.Serializable;

public class PushMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id = "";
	public String title = "";
	public String content = "";
	public String show_type = "";
	public String message_type_id = "";

}
