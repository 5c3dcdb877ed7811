/*
 * Holds one named group of choice strings plus the current input, which starts empty.
 */
package com.CalraRel.WDB;

import java.util.Vector;

public class CWundArtItem {
	public int Index;
	public String Bezeichnung;
	public Vector<String> Items;
	public String inputItem;

	public CWundArtItem(int index, String name) {
		Index = index;
		Bezeichnung = name;
		Items = new Vector<String>();
		inputItem = "";
	}

	/**
	 * Joins the trimmed items with char 254 and splits again; with no items the result is one
	 * empty string.
	 */
	public String[] getArray() {
		String sItems = "";
		for (String sItem : Items) {
			if (sItems != "")
				sItems += (char) 254 + "";
			sItems += sItem.trim();
		}
		String trenner = (char) 254 + "";
		return sItems.split(trenner);
	}

	public String getItems() {
		String sItems = "";
		for (String sItem : Items) {
			if (sItems != "")
				sItems += ", ";
			sItems += sItem;
		}
		return sItems;
	}
}
