/*
 * Public-field record for one category: name, id, type, level and a card-binding flag.
 */
package com.valvavan.app.beans;

public class Category {
	public String category_name;
	public String category_id;
	public String category_type;
	public String category_level;
	
	public boolean is_bind_card;
}
