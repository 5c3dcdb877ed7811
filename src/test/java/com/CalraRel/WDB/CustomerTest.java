/*
 * Tests the customer screens: each test writes customer files to the simulated card through
 * open(), logs in, drives menus, list rows and context menus through Host, and compares rendered
 * rows, toasts and dial intents with expected text. Birth dates are built relative to today, so
 * the birthday list always has entries. NEAR keeps Adler's birthday in the current year, so every
 * expected age is YEAR minus the birth year. Host.Sim decides whether a SIM is present; each new
 * Host sets it back to false, so dialling needs Sim.inserted set after open().
 */
package com.CalraRel.WDB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Customers: list, search, details, dialling, new customer, birthday list (issue 5). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de-rDE", shadows = Host.Sim.class)
public class CustomerTest {
	/**
	 * Read once when the class loads; the expected ages are computed from it.
	 */
	static final int YEAR = Calendar.getInstance().get(Calendar.YEAR);
	/** 2 or -2: a birthday two days from today on the side where it stays in this year. */
	static final int NEAR = year(2) == YEAR ? 2 : -2;
	/**
	 * The phrase is picked by NEAR's sign, so the details screen and the birthday list expect the
	 * same wording.
	 */
	static final String WORDING = NEAR > 0 ? "...  wird übermorgen  " : "...  wurde vorgestern  ";

	/**
	 * Calendar year of today plus offset days; on 31 December year(2) is the next year, which
	 * makes NEAR -2.
	 */
	static int year(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, offset);
		return c.get(Calendar.YEAR);
	}

	/** dd.MM. of today + offset days */
	static String day(int offset) {
		// For offset 0 on 5 March this gives "05.03.", so day(0) + "1950" is a full birth date.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, offset);
		return new SimpleDateFormat("dd.MM.", Locale.GERMANY).format(c.getTime());
	}

	/** A pati.dia row: number to street, phone, doctor 1 and phone, relative 1 and phone, cave, care level, born. */
	static String pati(String head, String tel, String arzt, String ang, String cave, String pst, String geb) {
		// The semicolons place each value in a fixed column: head fills fields 0 to 5, tel 6,
		// doctor name and phone 7 and 8, relative 11 and 12, cave 17, care level 21, birth date 27
		// and {G} 32. Extra values appended to geb fill fields 28 to 31.
		return head + ";" + tel + ";" + arzt + ";;;" + ang + ";;;;;" + cave + ";;;;" + pst + ";;;;;;" + geb + ";;;;;{G}\n";
	}

	/**
	 * Customer 806, the only one with remarks, prescriptions and wounds in open(), and with every
	 * phone number filled.
	 */
	static final String ADLER = pati("806;3;Adler;Eva;04109 Leipzig;Amselweg 1", "0341 / 111-22", "Dr. Hahn;(0341) 999",
			"Max Adler;0171 222", "Jod meiden", "2", day(NEAR) + "1950");
	/**
	 * The single ";" fills both doctor fields and both relative fields with empty values; the
	 * birthday is today.
	 */
	static final String BERG = pati("3;3;Berg;Otto;04109 Leipzig;Birkenweg 2", "", ";", ";", "", "3", day(0) + "1940");
	/**
	 * A birthday 100 days away keeps Meier off the birthday list.
	 */
	static final String MEIER = pati("12;7;Meier;Jan;04277 Leipzig;Eichenweg 3", "", ";", ";", "", "1", day(100) + "1960");
	/** Six numbers (after the birth date: phone 2, mobile, the relatives' mobiles); the sixth, the doctor's, is item7. */
	static final String ZAHN = pati("9;3;Zahn;Ute;04109 Leipzig;Lindenweg 6", "0341 1", "Dr. Kurz;0341 6", ";", "", "2",
			day(0) + "1945;0341 2;0341 3;0171 4;0171 5");

	/** Started on the customer files (plain text) and logged in as Anna Berg. */
	static Host open(String... pati) {
		Host h = new Host();
		Host.put("pfleger.dia", StartTest.STAFF);
		// Two header lines come before the rows; the rows are joined in argument order.
		Host.put("pati.dia", "2612010800\nnr;pfleger;name\n" + String.join("", pati));
		Host.put("patibem.dia", "nr;bem\n806;Allergie Jod|Treppe steil\n");
		Host.put("pativer.dia", "v1\nv2\n1;806;Verbandswechsel;Mo Mi Fr;01.03.2026;31.12.2026;Dr. Hahn;1;2\n");
		Host.put("patiwun.dia", "nr;wunden\n806;{W1}|01.02.2026|Dekubitus|Ferse\n");
		// The files are written before start() so they are in place when the main activity comes
		// up.
		h.start();
		h.login(0, "rose");
		return h;
	}

	/** Per row of the list on top: its first line, star shown, background. */
	static String rows(Host h) {
		StringBuilder sb = new StringBuilder();
		ListView lv = h.list();
		for (int i = 0; i < lv.getCount(); i++) {
			View v = lv.getAdapter().getView(i, null, lv);
			// The resource id the row's background was created from tells the three list
			// backgrounds apart.
			int bg = shadowOf(v.getBackground()).getCreatedFromResId();
			// Each row is reported as its first line, " *" if the star is visible, then w, g or n
			// for the background, or ? for any other background.
			sb.append(h.row(i).split("\n")[0]).append(v.findViewById(R.id.imagStar).getVisibility() == View.VISIBLE ? " *" : "")
					.append(bg == R.drawable.listbgwhite ? " w" : bg == R.drawable.listbackground ? " g" : bg == R.drawable.listbggreen ? " n" : " ?")
					.append('\n');
		}
		return sb.toString();
	}

	void search(Host h, String term) {
		// Opens the search dialog, types the term into its single view and confirms it.
		h.menu(R.id.action_search);
		((EditText) shadowOf(h.dialog()).getView()).setText(term);
		h.answer(AlertDialog.BUTTON_POSITIVE);
	}

	/** Every row of the list on top. */
	static String all(Host h) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < h.list().getCount(); i++)
			sb.append(h.row(i)).append('\n');
		return sb.toString();
	}

	static String dialled(Host h) {
		// Only the most recent intent sent to another app is checked; it must be a dial intent.
		Intent i = h.outside.get(h.outside.size() - 1);
		assertEquals(Intent.ACTION_DIAL, i.getAction());
		return i.getData().toString();
	}

	/**
	 * Only the surname, birth date and care level vary; the first name is always Lea, which the
	 * duplicate check relies on.
	 */
	void fill(Host h, String name, String geb, String pst) {
		h.type(R.id.tbxNachName, name);
		h.type(R.id.tbxVorName, "Lea");
		h.type(R.id.tbxIdNumber, "x12");
		h.type(R.id.tbxStreet, "Ulmenweg 9");
		h.type(R.id.tbxPlzOrt, "04109 Leipzig");
		h.type(R.id.tbxGeboren, geb);
		h.type(R.id.tbxPst, pst);
	}

	@Test
	public void customerListSearchLettersAndPick() {
		// Two new customers with negative numbers; they are merged into the list by name and shown
		// with the n background.
		Host.put("newpati.dia", "1\n-10000;Kunz;Ida;04109 Leipzig;Weg 4;A1;2;" + day(100) + "1930;g1\n"
				+ "-10001;Zorn;Ute;04109 Leipzig;Weg 5;A2;2;" + day(100) + "1931;g2\n");
		Host h = open(ADLER, BERG, MEIER);
		h.menu(R.id.item1);
		h.top(ActivityListeKunden.class);
		assertEquals("Adler, Eva * w\nBerg, Otto * g\nKunz, Ida n\nMeier, Jan g\nZorn, Ute n\n", rows(h));
		search(h, "mei");
		// Searching "mei" selects Meier, the fourth row in name order.
		assertEquals(3, h.list().getSelectedItemPosition());
		search(h, "");
		// An empty search leaves the selection where it was.
		assertEquals(3, h.list().getSelectedItemPosition());
		h.menu(R.id.subitem23);
		assertEquals(2, h.list().getSelectedItemPosition());
		// Picking a row opens that customer's wound list and makes Adler the current customer.
		h.pick(0);
		h.top(ActivityListeWunden.class);
		assertEquals("806", CVars.kunde.index);
	}

	@Test
	public void detailsShowCustomerRemarksPrescriptionsAndDial() {
		Host h = open(ADLER, BERG, MEIER);
		h.menu(R.id.item1);
		h.contextItem(h.contextMenu(0), R.id.item1);
		h.top(ActivityKundenDetails.class);
		assertEquals("Adler, Eva\nAmselweg 1\n04109 Leipzig\n\n"
				+ "geb. " + day(NEAR) + "1950\n" + WORDING + (YEAR - 1950) + " Jahre alt\n\n"
				+ "Wichtig\nJod meiden\n\nPrivat\n0341 / 111-22\n\nMax Adler\n0171 222\n\nDr. Hahn\n(0341) 999\n\n"
				+ "Bemerkungen ...\nAllergie Jod, Treppe steil\n\n01.03. - 31.12.2026\nMo Mi Fr\nVerbandswechsel\n\n", all(h));
		// Row 5 is the doctor block; this dial goes out even though Sim.inserted is still false.
		h.pick(5);
		assertEquals("tel:0341999", dialled(h));
	}

	@Test
	public void dialFromLongPressMenu() {
		Host h = open(ADLER, BERG, MEIER, ZAHN);
		h.menu(R.id.item1);
		// The count is kept so the test can show that no intent is sent while no SIM is present.
		int before = h.outside.size();
		Menu m = h.contextMenu(0);
		assertEquals(" Telefon :  0341 / 111-22| Angeh.1 :  0171 222| Tel. Arzt :  (0341) 999", m.getItem(1).getTitle() + "|"
				+ m.getItem(2).getTitle() + "|" + m.getItem(3).getTitle());
		assertFalse(m.getItem(4).isVisible());
		// Without a SIM the app shows a toast instead of dialling.
		h.contextItem(m, R.id.item3);
		assertEquals("Telefonieren ist auf diesem Gerät nicht möglich.", Host.toast());
		assertEquals(before, h.outside.size());
		Host.Sim.inserted = true;
		h.contextItem(m, R.id.item2);
		// Spaces, slash and dash are removed from "0341 / 111-22" in the tel: URI.
		assertEquals("tel:034111122", dialled(h));
		// Row 3 is Zahn in name order; item7 dials the doctor's number, the sixth one.
		h.contextItem(h.contextMenu(3), R.id.item7);
		assertEquals("tel:03416", dialled(h));
	}

	@Test
	public void newCustomerIsCheckedSortedInSavedAndKnownTheSecondTime() {
		Host h = open(ADLER, BERG, MEIER);
		h.menu(R.id.item1);
		// The first item1 opens the customer list, the second opens the new-customer form from
		// there.
		h.menu(R.id.item1);
		h.top(ActivityNewPati.class);
		fill(h, "Zander", "05.05.1955", "5");
		assertFalse(h.top().findViewById(R.id.btnSave).isEnabled());
		// Care level 5 keeps Save disabled, 9 enables it.
		h.type(R.id.tbxPst, "9");
		assertTrue(h.top().findViewById(R.id.btnSave).isEnabled());
		// An impossible day and a date in another format both disable Save again.
		h.type(R.id.tbxGeboren, "32.05.1955");
		assertFalse(h.top().findViewById(R.id.btnSave).isEnabled());
		h.type(R.id.tbxGeboren, "12-05-55");
		assertFalse(h.top().findViewById(R.id.btnSave).isEnabled());
		h.type(R.id.tbxGeboren, "05.05.1955");
		h.click(R.id.btnSave);
		h.top(ActivityListeKunden.class);
		// Stars and background markers are removed so that only the sort order is compared.
		assertEquals("Adler, Eva\nBerg, Otto\nMeier, Jan\nZander, Lea\n", rows(h).replaceAll(" (\\* )?[wgn]\n", "\n"));
		// The new row gets number -10000, the ID in upper case and a trailing key of hex digits,
		// dashes and braces.
		assertTrue(Host.read("newpati.dia"), Host.read("newpati.dia").matches(
				"[^\n]+\n-10000;Zander;Lea;04109 Leipzig;Ulmenweg 9;X12;9;05.05.1955;[-0-9a-fA-F{}]+\n"));
		h.menu(R.id.item1);
		fill(h, "Zander", "06.06.1956", "2");
		h.click(R.id.btnSave);
		// Same surname and first name count as a duplicate even with a different birth date and
		// care level, and the list still has four rows.
		assertEquals("Der eingegebene Kunde existiert bereits.", Host.toast());
		assertEquals(4, h.top(ActivityListeKunden.class).getListAdapter().getCount());
		h.menu(R.id.item1);
		fill(h, "Berg", "06.06.1956", "2");
		// A different first name makes the customer new; "Berg, O" sorts before "Berg, Otto".
		h.type(R.id.tbxVorName, "O");
		h.click(R.id.btnSave);
		assertEquals("Adler, Eva\nBerg, O\nBerg, Otto\nMeier, Jan\nZander, Lea\n", rows(h).replaceAll(" (\\* )?[wgn]\n", "\n"));
	}

	@Test
	public void birthdayListWordsAgesAndMenu() {
		Host h = open(ADLER, BERG, MEIER);
		h.menu(R.id.item6);
		h.top(ActivityBirthDayList.class);
		assertEquals("Adler, Eva\n geb. " + day(NEAR) + "1950\n" + WORDING + (YEAR - 1950) + " Jahre alt\n\n"
				+ "Berg, Otto\n geb. " + day(0) + "1940\n...  hat heute Geburtstag und wird  " + (YEAR - 1940) + " Jahre alt\n\n", all(h));
		Host.Sim.inserted = true;
		h.contextItem(h.contextMenu(0), R.id.item2);
		assertEquals("tel:034111122", dialled(h));
		Menu m = h.contextMenu(1);
		// Berg has no phone number, so the dial entry is hidden.
		assertFalse(m.getItem(1).isVisible());
		h.contextItem(m, R.id.item1);
		h.top(ActivityKundenDetails.class);
		assertTrue(h.row(0).startsWith("Berg, Otto\n"));
		// A new Host resets the app's statics, so only Zahn is loaded.
		h = open(ZAHN);
		Host.Sim.inserted = true;
		h.menu(R.id.item6);
		h.contextItem(h.contextMenu(0), R.id.item7);
		assertEquals("tel:03416", dialled(h));
		h = open(MEIER);
		h.menu(R.id.item6);
		assertEquals("Keine Geburtstage in den nächsten Tagen.\n\n", all(h));
		// The placeholder row offers no context menu.
		assertEquals(0, h.contextMenu(0).size());
		// clocks spring forward an hour at 02:00 on the day between today and Adler's birthday;
		// the clock shows the same time now
		TimeZone zone = TimeZone.getDefault();
		Calendar c = Calendar.getInstance();
		// c is the day between today and Adler's birthday: one day after today when NEAR is 2, one
		// day before when NEAR is -2.
		c.add(Calendar.DAY_OF_MONTH, NEAR / 2);
		// When NEAR is -2 today is already past the change and gets daylight time, so the raw
		// offset is one hour lower to keep the current offset. For example, a current offset of
		// 3600000 gives a raw offset of 0, plus one hour of daylight time.
		int now = zone.getOffset(System.currentTimeMillis()) - (NEAR < 0 ? 3600000 : 0);
		// Day-of-week 0 makes the rule start on that exact day of the month at 02:00; daylight
		// time ends on the first day six months later.
		TimeZone.setDefault(new SimpleTimeZone(now, "Test", c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 0, 7200000,
				(c.get(Calendar.MONTH) + 6) % 12, 1, 0, 7200000));
		h = open(ADLER);
		h.menu(R.id.item6);
		// The zone is restored before asserting, so a failing assertion does not leave it changed
		// for later tests.
		TimeZone.setDefault(zone);
		// The day with only 23 hours must not change the two-day wording.
		assertTrue(all(h), all(h).contains(WORDING));
	}
}
