/*
 * Holds one queued upload: its data file name, customer and wound fields, staff index and a sent
 * flag; toString returns the encoded send payload, so printing an item rereads its file.
 */
package com.CalraRel.WDB;

import android.util.Log;

import java.util.Vector;

public class CWorkItem {
	public long idx;
	public int listIndex;
	public String fileName;
	public String fileDatum;

	public String kunde;
	public String kundedsguid;
	public String wunddsguid;
	public String wundart;
	public String wundbezeichnung;
	public String wunddatum;

	public String MitarbeiterIdx;
	public boolean gesendet;
	public Boolean isImage;
	public Vector<String> bilder;

	public String Sendebericht;

	public CWorkItem(long index) {
		idx = index;
		gesendet = false;
		isImage = false;
	}

	@Override
	public String toString() {
		return getSendString();
	}

	// TODO Bilder stehen hier noch nicht mit drin
	public String getSendString() {
		String sendString = null;
		try {
			String fileContent = CTools.readFile(CTools.PathDaten, fileName, 1);
			if (fileContent == null)
				return null;

			StringBuilder sItems = new StringBuilder();
			// The file stores entries separated by char 254; each entry is rewritten followed by
			// CRLF, so "a" + (char)254 + "b" becomes "a\r\nb\r\n".
			String zeilenTrenner = (char) 254 + "";
			String[] lstItems = fileContent.split(zeilenTrenner);
			for (int i = 0; i < lstItems.length; i++)
				sItems.append(lstItems[i] + "\r\n");

			sendString = CTools.encode(sItems.toString());
		} catch (Exception e) {
			Log.e("WD", "getSendString : " + fileName, e);
		}
		return sendString;
	}
}
