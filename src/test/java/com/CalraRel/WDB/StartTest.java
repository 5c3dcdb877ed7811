/*
 * Tests the start on an empty card, without a card and on a card with staff and customer files.
 * STAFF is shared with the other test classes as a two-colleague staff file in which only the
 * first has a password.
 */
package com.CalraRel.WDB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** The app's start on the three kinds of card. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * The second colleague's password column is empty, so tests log in as that colleague with
	 * "abcd".
	 */
	static final String STAFF = "2612010800\npfleger_nr;name_kurz;name;tel1;tel2;strasse;ort;gNr;pw;\n"
			+ "3;Anna Berg;Berg, Anna;0341 - 100001;;Lindenweg 1;04109 Leipzig;0;rose;\n"
			+ "7;Jonas Kurz;Kurz, Jonas;;;Ahornstr. 5;04109 Leipzig;0;;\n";

	@Test
	public void emptyCardAsksForMasterFilesAndJaOpensInfo() {
		Host h = new Host();
		h.start();
		assertTrue(h.dialogText(), h.dialogText().endsWith("Es sind keine Stammdaten vorhanden.\n\nJa: Info anzeigen.\n"
				+ "Nein: Einstellungen öffnen, um die Daten vom Server zu holen."));
		h.answer(AlertDialog.BUTTON_POSITIVE);
		h.top(ActivityInfo.class);
	}

	@Test
	public void neinOpensOptions() {
		Host h = new Host();
		h.start();
		h.answer(AlertDialog.BUTTON_NEGATIVE);
		h.top(ActivityOptions.class);
	}

	@Test
	public void noCardSaysSo() {
		Host h = new Host();
		// The card state must be set before the start to take effect.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		h.start();
		assertTrue(ShadowToast.showedToast("Keine Speicherkarte gefunden."));
		assertNull(h.dialog());
	}

	@Test
	public void staffAndCustomerFilesOpenStaffList() {
		Host h = new Host();
		Host.put("pfleger.dia", STAFF);
		Host.put("pati.dia", "1\nh\n806;7;Fink;Otto;04105 Leipzig;Am Bach 14;;;;;;;;;;;;;;;;3;0;0;0;0;0;30.09.1941;;;;;{g806}\n");
		SensorManager sm = (SensorManager) h.app.getSystemService(Context.SENSOR_SERVICE);
		// A gravity sensor lets the test see listener registration: none while the colleague list
		// covers the main screen, one after login.
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GRAVITY));
		h.start();
		h.top(ActivityListeMitarbeiter.class);
		assertEquals(2, h.list().getCount());
		assertEquals("Kurz, Jonas\n", h.row(1));
		// Customers are loaded at the start, before anyone logs in.
		assertEquals("Fink", CVars.Kunden.get(0).name);
		assertTrue(shadowOf(sm).getListeners().isEmpty()); // the main screen is paused
		h.login(1, "abcd");
		assertEquals(1, shadowOf(sm).getListeners().size());
	}
}
