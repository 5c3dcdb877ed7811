/*
 * Plain data record; the constructor sets only idx, leaving every other field null until assigned.
 */
package com.CalraRel.WDB;

public class CVerordnung {
	public Object content;
	public String kundeID;
	public int idx;
	public String katNr;
	public String verordnung;
	public String gebNr;
	public String intervall;
	public String arzt;
	public String von;
	public String bis;

	public CVerordnung(int index) {
		idx = index;
	}
}
