/*
 * Serializable test entry within a ware: an int type plus timer, test_id and return_timer strings.
 */
package com.valvavan.app.beans;

import java.io.Serializable;

public class WareTest  implements Serializable {
	private static final long serialVersionUID = 1L;

	public int type;

	public String timer = "";
	public String test_id = "";
	public String return_timer = "";
}
