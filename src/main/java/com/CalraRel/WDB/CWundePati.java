/*
 * Holds one wound of a patient; toString gives the date, a spaced colon, then the wound type.
 */
package com.CalraRel.WDB;

public class CWundePati {
	public String PatiID;
	public int idx;
	public String Wundart;
	public String Bezeichnung;
	public String Datum;
	public String WundartView;
	public String DsGuID;

	public CWundePati(int index) {
		idx = index;
	}

	@Override
	public String toString() {
		return Datum + "  :  " + Wundart;
	}
}
