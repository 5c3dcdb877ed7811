/*
 * Holds one customer's master data as public string fields (address, phones, doctors, relatives,
 * notes, categories), plus a list position and a free content slot. Its methods build display
 * forms of the name and address from these fields.
 */
package com.CalraRel.WDB;

public class CKunde {

	public String index;
	public String name;
	public String vorname;
	public String strasse;
	public String plzort;
	public String geboren;
	public String versnummer;
	public String pflegestufe;

	public String tel1;
	public String tel2;
	public String mobil;
	public String arzt1;
	public String arzt1tel;
	public String arzt2;
	public String arzt2tel;
	public String pflegernr;

	public String diagnose;
	public String allerg;
	public String cave;
	public String ang1;
	public String ang1tel1;
	public String ang1tel2;
	public String ang1mobil;
	public String ang2;
	public String ang2tel1;
	public String ang2tel2;
	public String ang2mobil;
	public String bemerkung;
	
	public String gebkat1;
	public String gebkat2;
	public String gebkat3;
	public String gebkat4;
	public String gebkat5;

	public String dsguid;

	public int idx;

	public int listIndex;

	public Object content;

	public CKunde(int i) {
		// The field initializers below run before this body, so isNew and view are set twice to
		// the same values.
		isNew = false;
		view = CVars.viewTypeEnum.TypeKunde;
		idx = i;
	}

	public Boolean isNew = false;
	public CVars.viewTypeEnum view = CVars.viewTypeEnum.TypeKunde;

	public String NameVorname() {
		// An empty first name gives only the surname; a null vorname throws, because equals is
		// called on it.
		if (vorname.equals(""))
			return name;

		return name + ", " + vorname;
	}

	public String VPunktName() {
		// Takes the first character of vorname, so an empty vorname throws; for example, vorname
		// "Ab" with name "Cd" gives "A.Cd".
		return vorname.substring(0, 1) + "." + name;
	}

	public String VPunktLeerName() {
		return vorname.substring(0, 1) + ". " + name;
	}

	public String VornameName() {
		return vorname + " " + name;
	}

	public String anschrift() {
		return strasse + ", " + plzort;
	}

}
