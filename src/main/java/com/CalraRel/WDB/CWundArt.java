/*
 * Describes one wound type with its names and id; both item-group lists start empty, never null.
 */
package com.CalraRel.WDB;

import java.util.Vector;

public class CWundArt {
	public int Index;
	public String Bezeichnung;
	public String BezeichnungOriginal;
	public Vector<CWundArtItem> WBSItems;
	public Vector<CWundArtItem> WBHItems;
	public String dsguid;

	public CWundArt(int index) {
		Index = index;
		WBSItems = new Vector<CWundArtItem>();
		WBHItems = new Vector<CWundArtItem>();
	}
}
