/*
 * Groups Card entries with a total price string; the constructor starts the list empty, so it is
 * not null.
 */
package com.valvavan.app.beans;

import java.util.ArrayList;
import java.util.List;

public class OrderContent {
	public List<Card> studyCards;
	public String totalPrice;
	
	public OrderContent(){
		studyCards = new ArrayList<Card>();
	}
}
