/*
 * Holds one message as two strings: its time text and its content.
 */
package com.valvavan.app.beans;

public class Message {
	public String time;
	public String content;
}
