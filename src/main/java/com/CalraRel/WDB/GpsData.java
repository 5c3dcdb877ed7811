package com.CalraRel.WDB;

/**
 * One position reading of GpsPositionsServiceLocal: when it was taken and where.
 */
public class GpsData {
	public long zeit;
	public float breite;
	public float laenge;
	public float hoehe;

	public GpsData(long zeit, float breite, float laenge, float hoehe) {
		this.zeit = zeit;
		this.breite = breite;
		this.laenge = laenge;
		this.hoehe = hoehe;
	}
}
