/*
 * Public-field record for one category entry: name, image address, id, level, type and
 * card-binding flag.
 */
package com.valvavan.app.beans;

public class IndexCourse {
	public String category_name;
	public String image_url;
	public String category_id;
	public String category_level;
	public String category_type;
	public boolean is_bind_card;
}
