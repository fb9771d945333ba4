/*
 * Public-field record with an id, a name, a first-level flag and a second id, id_2.
 */
package com.valvavan.app.beans;

public class KeShi {
	public String id;
	public String name;
	public boolean isFirstLevel;
	public String id_2;
}
