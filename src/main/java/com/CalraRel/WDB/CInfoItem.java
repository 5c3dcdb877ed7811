/*
 * Holds a title and info text with its view type and customer index, all set once by the
 * constructor.
 */
package com.CalraRel.WDB;

public class CInfoItem {

	public int idx;
	public String title;
	public String info;
	public CVars.viewTypeEnum viewtype;
	public int kundeIDX;

	public CInfoItem(int i, String t, String n, CVars.viewTypeEnum v, int k) {
		idx = i;
		title = t;
		info = n;
		viewtype = v;
		kundeIDX = k;
	}

}
