/*
 * Minimal public-field record holding one hospital's id and name.
 */
package com.valvavan.app.beans;

public class Hospital {
	public String id;
	public String name;
}
