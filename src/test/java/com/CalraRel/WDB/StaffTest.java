/*
 * Tests colleague login, the last-user question at the start, logout, the colleague phone list,
 * the theme switch, re-reading master data and master data shared through the ATS folder. STAFF is
 * a staff file with a stamp line, a header and three colleagues, of whom only the first has a
 * password. loggedIn starts with it and logs in as that first colleague; most tests build on that
 * state.
 */
package com.CalraRel.WDB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.Menu;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Staff, login and settings (issue 4). */
@RunWith(RobolectricTestRunner.class)
public class StaffTest {
	/**
	 * Only the first colleague has a password; the third has no phone number, which is why the
	 * phone list shows a single colleague.
	 */
	static final String STAFF = "2612010800\npfleger_nr;name_kurz;name;tel1;tel2;strasse;ort;gNr;pw;\n"
			+ "3;Anna Berg;Berg, Anna;0341 - 100001;;Lindenweg 1;04109 Leipzig;;rose;\n"
			+ "7;Jonas Kurz;Kurz, Jonas;0341 - 100002;;Ahornstr. 5;04109 Leipzig;;;\n"
			+ "12;Maria Sommer;Sommer, Maria;;;Birkenallee 9;04109 Leipzig;;;\n";

	private static Host loggedIn() {
		Host h = new Host();
		Host.put("pfleger.dia", STAFF);
		h.start();
		h.login(0, "rose");
		return h;
	}

	@Test
	public void loginNeedsTheColleaguesPassword() {
		Host h = new Host();
		Host.put("pfleger.dia", STAFF);
		Host.put("Daten/wun_3_20261201100000.inf", "[Kunde]\nDsGUID=x\n[Dauer]\nVon=10:00:00\n");
		h.start();
		h.pick(1);
		assertTrue(h.top(ActivityLogin.class).getTitle().toString().contains("Jonas Kurz"));
		// Another colleague's password keeps the button disabled; with an empty password column
		// "abcd" enables it.
		h.type(R.id.pwd, "rose");
		assertFalse(h.top().findViewById(R.id.btnAnmelden).isEnabled());
		h.type(R.id.pwd, "abcd");
		assertTrue(h.top().findViewById(R.id.btnAnmelden).isEnabled());
		// Cancel reports a failed login as a toast.
		h.click(R.id.btnAbbrechen);
		assertEquals("Anmeldung fehlgeschlagen !", Host.toast());

		h.menu(R.id.item4);
		h.login(0, "rose");
		assertEquals("Willkommen Anna Berg.", Host.toast());
		Menu m = h.menu();
		// After login all four entries are visible, and logoutWritesIniAndHidesMenus shows three
		// of them hidden again.
		for (int id : new int[] { R.id.item1, R.id.item2, R.id.item5, R.id.item6 })
			assertTrue(m.findItem(id).isVisible());
	}

	@Test
	public void nextStartAsksForTheLastUser() {
		Host h = loggedIn();
		// Logging out records the last user, so the next start asks for that colleague: Yes opens
		// the login, No the colleague list.
		h.menu(R.id.item4);
		h = new Host();
		h.start();
		assertTrue(h.dialogText(), h.dialogText().endsWith("Sind Sie Berg, Anna?"));
		h.answer(AlertDialog.BUTTON_POSITIVE);
		h.top(ActivityLogin.class);

		h = new Host();
		h.start();
		h.answer(AlertDialog.BUTTON_NEGATIVE);
		h.top(ActivityListeMitarbeiter.class);
	}

	@Test
	public void quitRemembersTheLastColleague() {
		Host h = loggedIn();
		h.menu(R.id.item4);
		// The first item4 logs out and the second opens the login again, here for the second
		// colleague.
		h.menu(R.id.item4);
		h.login(1, "abcd");
		h.back();
		h.answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(h.stack.isEmpty());
		h = new Host();
		h.start();
		assertTrue(h.dialogText(), h.dialogText().endsWith("Sind Sie Kurz, Jonas?"));
	}

	@Test
	public void logoutWritesIniAndHidesMenus() {
		Host h = loggedIn();
		h.menu(R.id.item4);
		// LastUser is written as the first line and holds the colleague's number column.
		assertTrue(Host.read("WDB.ini").startsWith("LastUser\u00bb3\n"));
		assertEquals(null, CVars.user);
		Menu m = h.menu();
		for (int id : new int[] { R.id.item1, R.id.item2, R.id.item6 })
			assertFalse(m.findItem(id).isVisible());
	}

	@Test
	public void colleaguePhoneList() {
		Host h = loggedIn();
		h.menu(R.id.item2);
		// The list leaves out the logged-in colleague and the one without a phone, leaving one
		// row.
		assertEquals(1, h.list().getCount());
		assertEquals("Kurz, Jonas\n", h.row(0));
		h.pick(0);
		Intent dial = h.outside.get(0);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dial URI keeps only the digits; spaces and the dash of the stored number are
		// dropped.
		assertEquals("tel:0341100002", dial.getDataString());
	}

	@Test
	public void longPressDialsColleague() {
		Host h = loggedIn();
		h.menu(R.id.item2);
		Menu m = h.contextMenu(0);
		// The context menu shows the number as stored, with its spaces and dash.
		assertEquals(" Telefon :  0341 - 100002", m.findItem(R.id.item1).getTitle().toString());
		h.contextItem(m, R.id.item1);
		assertEquals("tel:0341100002", h.outside.get(0).getDataString());
	}

	@Test
	public void themeSwitchesAtNextStart() {
		Host h = loggedIn();
		assertEquals(android.R.style.Theme_Holo_Light, h.top().getThemeResId());
		// The theme is Holo Light by default; switching ends the app and the next start uses Holo.
		h.menu(R.id.subitem34);
		assertTrue(h.dialogText().contains("wird die App beendet"));
		h.answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(h.stack.isEmpty());
		h = new Host();
		h.start();
		assertEquals(android.R.style.Theme_Holo, h.top().getThemeResId());
	}

	@Test
	public void reReadTheMasterDataKeepsWhoIsLoggedIn() {
		Host h = loggedIn();
		h.menu(R.id.item4); // WDB.ini names Anna
		// Re-reading with nobody logged in leaves the user null.
		h.menu(R.id.subitem32);
		assertEquals(null, CVars.user);
		h.menu(R.id.item4);
		h.login(1, "abcd");
		// The new staff file has only two colleagues; re-reading keeps the second one logged in,
		// found again in the new list.
		Host.put("pfleger.dia", StartTest.STAFF);
		h.menu(R.id.subitem32);
		assertEquals("Stammdaten wurden neu geladen", Host.toast());
		assertEquals(2, CVars.Users.size());
		assertEquals("Kurz, Jonas", CVars.user.namekomplett);
	}

	@Test
	public void sharedMasterDataIsKept() {
		Host h = loggedIn();
		h.menu(R.id.subitem31);
		// Checking the box saves UseTogether»1, and the next start reads staff and customers from
		// the ATS folder.
		h.click(R.id.checkTogether);
		h.back();
		assertTrue(Host.read("WDB.ini").contains("UseTogether\u00bb1\n"));
		Host.put("ATS/pfleger.dia", StartTest.STAFF);
		Host.put("ATS/pati.dia", "1\nh\n806;7;Fink;Otto;04105 Leipzig;Am Bach 14;;;;;;;;;;;;;;;;3;0;0;0;0;0;30.09.1941\n");
		h = new Host();
		h.start();
		h.answer(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(2, h.list().getCount()); // the staff of ATS
		h.login(1, "abcd");
		h.menu(R.id.item1);
		assertTrue(h.row(0).startsWith("Fink, Otto\n"));
		h.back();
		h.menu(R.id.subitem31);
		assertTrue(((CheckBox) h.top(ActivityOptions.class).findViewById(R.id.checkTogether)).isChecked());
		h.back();
		h.back();
		h.answer(AlertDialog.BUTTON_POSITIVE); // quit: WD's WDB.ini names Jonas
		h = new Host();
		h.start();
		assertTrue(h.dialogText(), h.dialogText().endsWith("Sind Sie Kurz, Jonas?"));
	}

	@Test
	public void backAsksBeforeQuitting() {
		Host h = loggedIn();
		h.back();
		// Back on the main screen asks before quitting; No stays there and Yes empties the stack.
		assertTrue(h.dialogText().contains("Programm beenden?"));
		h.answer(AlertDialog.BUTTON_NEGATIVE);
		h.top(WunddokuMainActivity.class);
		h.back();
		h.answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(h.stack.isEmpty());
	}
}
