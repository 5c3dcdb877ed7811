/*
 * Holds one treatment record of a wound: patient, wound type, time range, editor, the WBS and WBH
 * item lists and attached photos, plus a selection flag for list use. The constructor creates the
 * three empty vectors so callers can add to them without null checks.
 */
package com.CalraRel.WDB;

import java.util.Vector;

public class CBehandlung {

	public int idx;
	public int wundeindex;
	public CWundArt wundart;
	public String wundtext;
	public String wunddatum;
	public String datum;
	public String von;
	public String bis;
	public String bearbeiter;
	public CKunde kunde;
	public String wundedsguid;
	public String filename;
	public int gesendet;

	public int actualElement;
	public Vector<CWundArtItem> WBSItems;
	public Vector<CWundArtItem> WBHItems;

	public Object content;

	public Vector<CPhoto> bilder;

	private boolean selected;

	public boolean isSelected() {
		return selected;
	}

	public String getVon() {
		if (von != null && !von.equals("")) {

			// A value longer than 8 characters that contains a space is read as date plus time, so
			// "DD.MM.YYYY hh:mm" yields "hh:mm".
			if (von.length() > 8 && von.indexOf(" ") > -1)
				return von.substring(von.indexOf(" ")).trim();
			else
				return von;

		} else {
			return CTools.ActualTime();

		}
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public CBehandlung(int i) {
		idx = i;
		selected = false;
		actualElement = 0;
		WBSItems = new Vector<CWundArtItem>();
		WBHItems = new Vector<CWundArtItem>();
		bilder = new Vector<CPhoto>();

	}

	public String getDatumsStamp() {

		// Removing the separators turns "DD.MM.YYYY hh:mm" into DDMMYYYYhhmm, which is reordered
		// to YYYYMMDDhhmm; without time digits the current time is appended, and fewer than 8
		// remaining characters throw.
		String data = datum.replace(" ", "").replace(".", "").replace(":", "");

		if (data.length() > 8)
			return data.substring(4, 8) + data.substring(2, 4)
					+ data.substring(0, 2) + data.substring(8);

		return data.substring(4, 8) + data.substring(2, 4)
				+ data.substring(0, 2) + CTools.ActualTime();

	}
}
