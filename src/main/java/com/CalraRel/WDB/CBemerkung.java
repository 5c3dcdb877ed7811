/*
 * Plain holder for one remark text tied to a customer ID.
 */
package com.CalraRel.WDB;

public class CBemerkung {

	public String bemerkung;
	public int idx;
	public String kundeID;

	public Object content;

	public CBemerkung(int i) {
		idx = i;
	}
}
