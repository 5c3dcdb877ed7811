/*
 * Holds one staff member's contact data and login password, and formats the combined name held in
 * namekomplett.
 */
package com.CalraRel.WDB;

public class CMitarbeiter {

	public String index;
	public String name;
	public String nummer;
	public String strasse;
	public String plzort;
	public String tel1;
	public String tel2;
	public String namekomplett;
	public String pwd;
	

	public int idx;

	public int listIndex;

	public Object content;

	public CMitarbeiter(int i) {
		idx = i;
	}


	public String toString()
	{
		return namekomplett;
	}
	public String VornameName() {
		// A value in "Surname, Given" form is swapped, so "Cd, Ab" becomes "Ab Cd"; text without
		// ", " is returned unchanged.
		if(namekomplett.contains(", ")){
			int p = namekomplett.indexOf(", ");
			return namekomplett.substring(p+2) + " " + namekomplett.substring(0,p);
		}
		
		return namekomplett;
	}

	public String anschrift() {
		return strasse + ", " + plzort;
	}

}
