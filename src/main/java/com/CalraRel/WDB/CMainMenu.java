/*
 * Singleton table of the six main-menu entries, keyed by their index 1 to 6, each pairing a title
 * and a description string resource. getItem looks an entry up by key and returns null for any
 * other number.
 */
package com.CalraRel.WDB;

import java.util.Hashtable;

public class CMainMenu extends Hashtable<Integer, CMenuItem> {
	private static final long serialVersionUID = -1302346061909179840L;

	/**
	 * Built eagerly when the class loads; the instance is private, so outside code can only read
	 * the table through getItem.
	 */
	private static final CMainMenu INSTANCE = new CMainMenu();

	private CMainMenu() {
		put(1, new CMenuItem(1, R.string.menuAnmeldung, R.string.menuAnmeldungInfo));
		put(2, new CMenuItem(2, R.string.menuPatientenWahl,R.string.menuPatientenWahlInfo));
		put(3, new CMenuItem(3, R.string.menuDatenHolen,R.string.menuDatenHolenInfo));
		put(4, new CMenuItem(4, R.string.menuDatenSenden,R.string.menuDatenSendenInfo));
		put(5, new CMenuItem(5, R.string.menuOptions,R.string.menuOptionsInfo));
		put(6, new CMenuItem(6, R.string.menuProgrammEnde,R.string.menuProgrammEndeInfo));

	}

	public static CMenuItem getItem(int id) {
		return INSTANCE.get(id);
	}
}
