package com.CalraRel.WDB;

/**
 * One medication text together with kundeName and kundeID.
 */
public class CMedikation {

	public String medikation;
	public int idx;
	
	
	
	public String kundeName;
	public String kundeID;


	public Object content;
	
	public CMedikation(int i)
	{
		idx = i;
	}
}
