/*
 * Tests the Info report, the demo files, deleting new customers, the main menu and button screens,
 * the camera screen and the GPS service's binder. Most tests start a fresh Host with staff and
 * customer files, log in with loggedIn() and read the Info report from its text field, checking
 * fragments with has(). The GPS test builds only the service and reads one position through its
 * binder.
 */
package com.CalraRel.WDB;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.provider.MediaStore;
import android.view.Menu;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The Info screen, demo files, the new-customer reset, the screens nothing starts and the GPS service. */
@RunWith(RobolectricTestRunner.class)
public class InfoTest {
	/**
	 * One customer, number 57, with the same column layout as CustomerTest.pati: care level in
	 * field 21, birth date in field 27.
	 */
	static final String PATI = "2612010800\npati_nr;pfleger_nr;name;vorname;ort;x\n"
			+ "57;3;Kamm;Jens;04109 Leipzig;Weg 1;;;;;;;;;;;;;;;;1;0;0;0;0;0;13.11.1961\n";

	/**
	 * Logs in as the first staff row; the files are written before start().
	 */
	static Host loggedIn(String pati) {
		Host h = new Host();
		Host.put("pfleger.dia", StartTest.STAFF);
		Host.put("pati.dia", pati);
		h.start();
		h.login(0, "rose");
		return h;
	}

	static String info(Host h) {
		return ((EditText) h.top(ActivityInfo.class).findViewById(R.id.tv)).getText().toString();
	}

	/**
	 * On failure the message shows the whole text, which helps locate a mismatch in the long
	 * report.
	 */
	static void has(String text, String... parts) {
		for (String p : parts)
			assertTrue(p + " not in\n" + text, text.contains(p));
	}

	@Test
	public void infoListsDeviceFilesDataUserAndUnsentTreatments() {
		// An unsent treatment file for customer 57 and one picture with the same number and time
		// stamp; the report lists it as a current entry with one wound picture.
		Host.put("Daten/wun_57_20240102103000.inf", "[Wundart]\nWundart=Dekubitus\nWundbeschreibung=Ferse links\n"
				+ "[Bearbeiter]\nGesendet=0\n[Kunde]\nName=Kamm, Jens\n[Dauer]\nVon=10:30\n");
		Host.put("Bilder/57_20240102103000_1.jpg", "x");
		Host h = loggedIn(PATI);
		h.menu(R.id.item7);
		// The numbers in brackets are the byte lengths of the written files; only pfleger.dia and
		// pati.dia are in WD.
		has(info(h), "Android-Version: REL, " + Build.VERSION.RELEASE + "\nProgramm-Version : 9.19.11.26\n",
				"Programmpfad :\n  " + Host.wd() + "\n", "Dateien und Ordner :  5\n", "    Daten    <DIR>    (1)\n",
				"Ordner : WD :  Dateien : 2\n", "    pfleger.dia (196)\n", "    pati.dia (122)\n",
				"Mitarbeiter geladen : 2\nKunden geladen : 1\nWundarten geladen : 0\nLogin : Berg, Anna\n\n"
						+ "Aktuelle Vorgänge : 1\n1. Kamm, Jens (02.01.2024 10:30:00)\n     Ferse links (Dekubitus)\n"
						+ "     Wundbilder : 1\n");
		Menu m = h.menu(); // no demo customer, no new customers: neither entry is offered
		assertFalse(m.findItem(R.id.item1).isVisible() || m.findItem(R.id.subitem32).isVisible());
		// A third file is written after the report was built; subitem31 rebuilds it.
		Host.put("patibem.dia", "h\n");
		h.menu(R.id.subitem31);
		has(info(h), "Ordner : WD :  Dateien : 3\n", "    patibem.dia (2)\n");
	}

	@Test
	public void demoFilesAreWrittenAndLoadedOnTheMainScreen() {
		// The changed place makes Kamm a demo customer, which offers the demo-file entry.
		Host h = loggedIn(PATI.replace("04109 Leipzig", "66666 Musterlingen"));
		h.menu(R.id.item7);
		// Every demo file must be written with more than 500 bytes.
		h.menu(R.id.item1);
		for (String f : new String[] { "pfleger.dia", "pati.dia", "gebkat.dia", "wunddoku.ini" })
			assertTrue(f, Host.file(f).length() > 500);
		h.back();
		h.top(WunddokuMainActivity.class);
		h.menu(R.id.item7);
		// Back on the main screen the demo data is loaded: 12 staff, 12 customers, 15 wound kinds.
		has(info(h), "Mitarbeiter geladen : 12\nKunden geladen : 12\nWundarten geladen : 15\n");
		h.back();
		h.menu(R.id.item1);
		assertEquals(12, h.list().getCount());
		has(h.row(0), "Achterbahn");
	}

	@Test
	public void secondDemoLoginGetsTheMenu() {
		Host h = new Host();
		Host.put("pfleger.dia", StaffTest.STAFF);
		Host.put("pati.dia", PATI.replace("04109 Leipzig", "66666 Musterlingen"));
		h.start();
		h.pick(1); // no password: no login screen
		assertEquals("Willkommen Jonas Kurz.", Host.toast());
		h.menu(R.id.item4);
		h.menu(R.id.item4);
		h.pick(2);
		assertEquals("Willkommen Maria Sommer.", Host.toast());
		Menu m = h.menu();
		assertTrue(m.findItem(R.id.item1).isVisible() && m.findItem(R.id.item2).isVisible());
		assertEquals("Abmelden", m.findItem(R.id.item4).getTitle().toString());
	}

	@Test
	public void deletingNewCustomersReloadsWithoutThem() {
		// One new customer in addition to Kamm, so two customers are loaded.
		Host.put("newpati.dia", "20240102103000\n-10000;Zander;Zora;04109 Leipzig;Ring 2;;0;01.02.1950;abc-1\n");
		Host h = loggedIn(PATI);
		h.menu(R.id.item7);
		has(info(h), "Kunden geladen : 2\n");
		// The delete entry removes newpati.dia and returns to the main screen with only the
		// customers from pati.dia.
		h.menu(R.id.subitem32);
		h.top(WunddokuMainActivity.class);
		assertFalse(Host.file("newpati.dia").exists());
		h.menu(R.id.item1);
		assertEquals(1, h.list().getCount());
		has(h.row(0), "Kamm, Jens");
	}

	@Test
	public void mainMenuListsEntriesAndLoginEntryOpensStaffListThenLogin() {
		Host h = loggedIn(PATI);
		h.launch(ActivityMainMenu.class);
		assertEquals(5, h.list().getCount());
		assertEquals("Anmeldung\nMitarbeiter anmelden\n", h.row(0));
		h.pick(0);
		// The menu's login entry leads to the staff list, where row 1 logs in as Kurz, Jonas.
		h.login(1, "abcd");
		h.top(WunddokuMainActivity.class);
		assertEquals("Kurz, Jonas", CVars.user.namekomplett);
		h.launch(ActivityMainMenu.class);
		h.pick(4); // the others close the menu
		h.top(WunddokuMainActivity.class);
	}

	@Test
	public void mainButtonsOpenCustomerListAndOptions() {
		Host h = loggedIn(PATI);
		h.launch(ActivityMainButtons.class);
		h.click(R.id.btnOptions);
		h.top(ActivityOptions.class);
		h.back();
		h.click(R.id.btnPaties);
		h.top(ActivityListeKunden.class);
		h.pick(0);
		// Picking a customer sets it as current and returns to the main screen.
		assertEquals("Kamm", CVars.kunde.name);
		h.top(WunddokuMainActivity.class);
	}

	@Test
	@Config(shadows = Host.Cam.class)
	public void kameraPreviewsAndTapStartsCameraApp() {
		Host h = loggedIn(PATI);
		// A treatment for the first loaded customer is in place before the camera screen starts.
		CVars.behandlung = new CBehandlung(0);
		CVars.behandlung.kunde = CVars.Kunden.get(0);
		// Registers a camera app so that the capture intent resolves.
		h.installCamera();
		h.launch(ActivityKamera.class);
		assertEquals("Zum Auslösen 1 x auf das Bild tippen ...", Host.toast());
		h.click(R.id.cameraview);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, h.outside.get(h.outside.size() - 1).getAction());
		Host.Cam.held = true; // the preview comes back while another app still has the camera
		// The cancelled result brings the screen back while opening the camera fails, and it must
		// stay on top.
		h.outsideResult(Activity.RESULT_CANCELED, null);
		h.top(ActivityKamera.class);
		h.back();
		h.top(WunddokuMainActivity.class);
	}

	@Test
	public void boundClientGetsGpsReading() {
		// The service is built alone, without a Host, and is bound directly.
		GpsPositionsServiceLocal s = Robolectric.buildService(GpsPositionsServiceLocal.class).create().get();
		GpsData d = ((GpsPositionsServiceLocal.GpsLocalBinder) s.onBind(new Intent())).getGpsData();
		assertEquals(51.353798f, d.breite, 0);
		assertEquals(11.099793f, d.laenge, 0);
		assertEquals(69.74645f, d.hoehe, 0);
		// The reading's time must lie within a minute of now.
		assertTrue(Math.abs(System.currentTimeMillis() - d.zeit) < 60000);
	}
}
