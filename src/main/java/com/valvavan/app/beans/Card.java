/*
 * Holds one study card's details plus invoice and mailing fields as public strings that start
 * empty rather than null; it is Serializable, so a whole card can be written out and read back.
 */
package com.valvavan.app.beans;

import java.io.Serializable;

public class Card implements Serializable{
	private static final long serialVersionUID = 1L;
	public boolean isbind;
	public boolean isNeedInvoice;
	public String cardName="";
	public String expireDate="";
	public String studyPointType="";
	public String totalPoints="";
	public String courseRange="";
	public String payRange="";
	public String price="";
	public String cardID="";
	public String password="";
	/**
	 * The quantity is kept as text and defaults to one card.
	 */
	public String cardCount="1";
	public String consume="";
	public String remain="";
	public String invoiceTitle="";
	public String invoiceName="";
	public String recipient="";
	public String mailingAddress="";
	public String phoneNum="";
}
