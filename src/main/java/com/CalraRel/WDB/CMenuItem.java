/*
 * Describes one main-menu entry by its index and two string resource ids, resolves the title text
 * through a Context, and maps the index to an icon drawable.
 */
package com.CalraRel.WDB;

import android.content.Context;

public class CMenuItem {

	private final int idx;
	private final int beschreibung;
	private final int titel;

	public CMenuItem(int index, int name, int caption) {
		idx = index;
		// The second constructor argument is stored as the title and the third as the description,
		// matching the order CMainMenu passes.
		titel = name;
		beschreibung = caption;
	}

	public int getIndex() {
		return idx;
	}
	public int getTitel() {
		return titel;
	}
	public int getBeschreibung() {
		return beschreibung;
	}
	
	public String getName(Context ctx) {
		return  ctx.getString(getTitel());
	}

	public int getIdForDrawable() {

		// Indices 1 to 6 match the entries CMainMenu builds; any other index falls back to the
		// generic icon.
		switch (getIndex()) {
		case 1:
			return R.drawable.anmelden;
		case 2:
			return R.drawable.paties;
		case 3:
			return R.drawable.holen;
		case 4:
			return R.drawable.senden;
		case 5:
			return R.drawable.options;
		case 6:
			return R.drawable.close;
		default:
			return R.drawable.icon;
		}
	}

}
