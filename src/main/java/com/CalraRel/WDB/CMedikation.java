package com.CalraRel.WDB;

/**
 * One diagnose text together with kundeName and kundeID.
 */
public class CMedikation {

	public String diagnose;
	public int idx;
	
	
	
	public String kundeName;
	public String kundeID;


	public Object content;
	
	public CMedikation(int i)
	{
		idx = i;
	}
}
