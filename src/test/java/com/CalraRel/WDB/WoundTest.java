/*
 * Tests wounds and treatments: recording a new wound, stepping through and choosing in the
 * treatment screen, saving, saved treatments, photos and deleting. open seeds staff, two
 * customers, two wounds for the second customer, one wound type's description and treatment items,
 * and saved treatment files, logs in and optionally picks a customer row. tap, text, daten and
 * shoot drive the screens and read the card. Treatment file names carry customer number and stamp,
 * photo names customer number, stamp and index, and the tests check both patterns.
 */
package com.CalraRel.WDB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Wounds and treatments: new wound, treatment screen, saved treatments, photos, deleting. */
@RunWith(RobolectricTestRunner.class)
public class WoundTest {
	/**
	 * The shared tail of a customer row between address and guid; each row closes it with its
	 * number and "}".
	 */
	static final String G = ";0341 - 1;;;;;;;;;;;;;;;2;0;0;0;0;0;01.01.1940;;;;;{g";
	/** Adler (3) has no wounds; Kranz (41) has two. */
	static final String PATI = "2612010800\nheader\n3;3;Adler;Berta;04103 Leipzig;Rosenweg 2" + G + "3}\n"
			+ "41;3;Kranz;Hilde;04109 Leipzig;Marktstr. 7" + G + "41}\n";
	/**
	 * Customer 41's wounds, each guid|date|type|description, separated by ';'.
	 */
	static final String WUN = "pati_nr;wunden\n41;{gw}|01.12.2026|Dekubitus|Ferse links;{gx}|02.12.2026|Dekubitus|Steiss\n";
	/**
	 * Items per wound type and section, with choices separated by '|'; the treatment screen steps
	 * through Grad, Rand, Reinigung, Auflage and then wraps to Grad.
	 */
	static final String INI = "[Dekubitus:Wundbeschreibung]\nGrad=Stadium 1|Stadium 2\nRand=glatt|rissig\n"
			+ "[Dekubitus:Wundbehandlung]\nReinigung=Spülung|mechanisch\nAuflage=Hydrogel|Schaum\n";
	/** A saved treatment of Kranz's first wound, as saveVorgang writes it; its stamp has only the date. */
	static final String INF = "[Wundart]\r\nWundart=Dekubitus\r\nWunddatum=01.12.2026\r\nWundbeschreibung=Ferse links\r\n"
			+ "DsGUID=gw\r\n[Kunde]\r\nDsGUID=g41\r\n[Dauer]\r\nVon=08:00:00\r\nBis=08:10:00\r\n"
			+ "[Wundbeschreibung]\r\nGrad=\r\nRand=glatt\r\n[Wundbehandlung]\r\nReinigung=Spülung\r\nAuflage=\r\n";
	/**
	 * Photo content written wherever the camera would save.
	 */
	static final byte[] PNG = java.util.Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

	/** From the start: logged in as Anna Berg, customer list open, the customer at that row picked. */
	static Host open(int row, String... treatments) {
		Host h = new Host();
		Host.put("pfleger.dia", StartTest.STAFF);
		Host.put("pati.dia", PATI);
		Host.put("patiwun.dia", WUN);
		Host.put("wunddoku.ini", INI);
		for (String t : treatments)
			Host.put("Daten/" + t, INF);
		h.start();
		h.login(0, "rose");
		// A negative row leaves the app on the main screen.
		if (row >= 0) {
			h.menu(R.id.item1);
			h.pick(row);
		}
		return h;
	}

	/** Taps a choice in the treatment screen's list. */
	static void tap(Host h, int position) {
		ListView lv = h.top().findViewById(R.id.listItems);
		// Clicks by position with no view; the position doubles as the id.
		lv.performItemClick(null, position, position);
		h.settle();
	}

	static String text(Host h, int id) {
		return ((TextView) h.top().findViewById(id)).getText().toString();
	}

	static String daten(String dir) {
		// Sorted so comparisons do not depend on listing order; the folder must exist, since
		// File.list gives null otherwise and the sort throws.
		String[] f = Host.file(dir).list();
		Arrays.sort(f);
		return String.join(",", f);
	}

	/** The photo button; the camera app writes its photo where the intent says and returns OK. */
	static String shoot(Host h, int button) throws Exception {
		// Button 0 means the menu's item1 instead of a screen button.
		if (button == 0)
			h.menu(R.id.item1);
		else
			h.click(button);
		// The last outgoing intent is the camera's; the test writes the photo to the file named by
		// its output URI and returns OK as the camera would.
		Uri u = h.outside.get(h.outside.size() - 1).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("com.CalraRel.WDB.fileprovider", u.getAuthority());
		Files.write(Host.file("Bilder/" + u.getLastPathSegment()).toPath(), PNG);
		h.outsideResult(Activity.RESULT_OK, null);
		return u.getLastPathSegment();
	}

	@Test
	public void noTreatmentsDialogLeadsToNewWoundAndItsTreatment() {
		Host h = open(0);
		assertTrue(h.dialogText(), h.dialogText().contains("keine Behandlungen"));
		h.answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Dekubitus\n", h.row(0));
		h.pick(0);
		View save = h.top(ActivityNewWunde.class).findViewById(R.id.btnSave);
		// Save is enabled only with a description; a day without its leading zero disables it
		// again.
		assertFalse(save.isEnabled());
		h.type(R.id.tbxBeschreibung, "Ferse links");
		assertTrue(save.isEnabled());
		h.type(R.id.tbxDatum, "1.12.2026");
		assertFalse(save.isEnabled());
		h.click(R.id.btnBreak);
		h.top(ActivityListeKunden.class);
		h.pick(0);
		h.answer(AlertDialog.BUTTON_POSITIVE);
		h.pick(0);
		h.type(R.id.tbxBeschreibung, "Ferse links");
		h.type(R.id.tbxDatum, "01.12.2026");
		h.click(R.id.btnSave);
		// The subtitle carries a leading space before the wound type.
		assertEquals(" Dekubitus", h.top(ActivityVorgang.class).getActionBar().getSubtitle());
		assertEquals("Grad", text(h, R.id.tbxArtItem));
	}

	@Test
	public void customerWithoutWoundsOpensItsTreatments() {
		Host h = open(-1);
		Host.put("Daten/wun_3_20261201.inf", INF.replace("g41", "g3"));
		h.menu(R.id.item1);
		h.pick(0);
		h.top(ActivityListeBehandlungen.class);
		assertEquals(2, h.list().getCount());
	}

	@Test
	public void woundListMakesWoundsAndOpensTreatments() {
		Host h = open(1, "wun_41_20261201.inf");
		// The new-wound entry plus customer 41's two wounds.
		assertEquals(3, h.list().getCount());
		assertTrue(h.row(0), h.row(0).startsWith("Neue Wunde aufnehmen ..."));
		assertEquals("Ferse links\n01.12.2026\nDekubitus\n", h.row(1));
		h.pick(0);
		h.pick(0);
		// The description differs from an existing wound only in case and is still rejected, back
		// at the customer list.
		h.type(R.id.tbxBeschreibung, "ferse links");
		h.type(R.id.tbxDatum, "01.12.2026");
		h.click(R.id.btnSave);
		h.top(ActivityListeKunden.class);
		assertEquals("Die eingegebene Wunde existiert bereits.", Host.toast());
		h.pick(1);
		h.pick(1);
		h.top(ActivityListeBehandlungen.class);
		assertEquals(2, h.list().getCount());
		// The treatment list has a row to start a new one plus the one saved treatment.
		assertTrue(h.row(1), h.row(1).startsWith("Vorgang vom ...\n01.12.2026,  um "));
		h.back();
		h.pick(1);
		h.pick(2); // Steiss has no treatment
		assertEquals("", text(h, R.id.editInput));
		assertEquals("0", text(h, R.id.tbxPhotoCount));
	}

	@Test
	public void treatmentScreenStepsChoosesAndSaves() {
		Host h = open(0);
		h.answer(AlertDialog.BUTTON_POSITIVE);
		h.pick(0);
		h.type(R.id.tbxBeschreibung, "Steiss");
		h.click(R.id.btnSave);
		String steps = text(h, R.id.tbxArtItem);
		for (int i = 0; i < 4; i++) {
			h.click(R.id.btnNext);
			steps += "," + text(h, R.id.tbxTitel) + ":" + text(h, R.id.tbxArtItem);
		}
		// Each entry is the section title and item after a Next; after Auflage it wraps to Grad of
		// the description section.
		assertEquals("Grad,Beschreibung:Rand,Behandlung:Reinigung,Behandlung:Auflage,Beschreibung:Grad", steps);
		h.click(R.id.btnPrev);
		assertEquals("Auflage", text(h, R.id.tbxArtItem));
		// Tapping the same choice twice adds it once, and choices join in tap order.
		tap(h, 1);
		tap(h, 1);
		tap(h, 0);
		assertEquals("Schaum, Hydrogel", text(h, R.id.editInput));
		// The first Delete clears the input; on an empty input it asks to cancel editing.
		h.click(R.id.btnDelete);
		assertEquals("", text(h, R.id.editInput));
		h.click(R.id.btnDelete);
		assertTrue(h.dialogText(), h.dialogText().contains("Bearbeitung abbrechen?"));
		h.answer(AlertDialog.BUTTON_NEGATIVE);
		tap(h, 0);
		h.back();
		assertTrue(h.dialogText(), h.dialogText().contains("Bearbeitung speichern?"));
		// Neutral returns to editing.
		h.answer(AlertDialog.BUTTON_NEUTRAL);
		h.top(ActivityVorgang.class);
		h.back();
		h.answer(AlertDialog.BUTTON_POSITIVE);
		// Yes saves one file named by customer and a 14-digit stamp, and records the new wound
		// with its guid in newwunden.dia.
		String saved = daten("Daten");
		assertTrue(saved, saved.matches("wun_3_\\d{14}\\.inf"));
		String inf = Host.read("Daten/" + saved);
		assertTrue(Host.read("newwunden.dia"), Host.read("newwunden.dia").matches("3;[\\d.]{10}\\|Dekubitus\\|Steiss\\|[-\\w]+\r\n"));
		// The fourth '|' field is the guid; trim drops the trailing CRLF.
		String guid = Host.read("newwunden.dia").split("\\|")[3].trim();
		// The saved treatment carries that guid right after the wound's description.
		assertTrue(inf, inf.contains("Wundbeschreibung=Steiss\r\nDsGUID=" + guid + "\r\n") && inf.contains("Auflage=Hydrogel\r\n"));
		h.top(ActivityListeBehandlungen.class);
		assertEquals(2, h.list().getCount());
		// a new treatment of that new wound: Nein discards it
		h.pick(0);
		tap(h, 0);
		h.back();
		// No discards the new treatment: the files are unchanged and the customer list is on top.
		h.answer(AlertDialog.BUTTON_NEGATIVE);
		h.top(ActivityListeKunden.class);
		assertEquals(saved, daten("Daten"));
		h.pick(0);
		assertTrue(h.row(1), h.row(1).matches("Steiss\n[\\d.]{10}\nDekubitus\n"));
	}

	@Test
	public void savedTreatmentShowsWhatWasSavedAndIsSavedAgain() {
		Host h = open(1, "wun_41_20261201.inf");
		h.pick(1);
		h.pick(1);
		// The saved values show per item: Grad empty, Rand glatt, Reinigung Spülung.
		assertEquals("Grad", text(h, R.id.tbxArtItem));
		assertEquals("", text(h, R.id.editInput));
		h.click(R.id.btnNext);
		assertEquals("glatt", text(h, R.id.editInput));
		h.click(R.id.btnNext);
		assertEquals("Spülung", text(h, R.id.editInput));
		// For a saved treatment the second Delete asks to delete the treatment; No keeps it.
		h.click(R.id.btnDelete);
		h.click(R.id.btnDelete);
		assertTrue(h.dialogText(), h.dialogText().contains("Behandlung löschen?"));
		h.answer(AlertDialog.BUTTON_NEGATIVE);
		tap(h, 1);
		h.back();
		h.answer(AlertDialog.BUTTON_POSITIVE);
		String saved = daten("Daten");
		// Re-saving keeps the date-only stamp with six time digits added and leaves one file.
		assertTrue(saved, saved.matches("wun_41_20261201\\d{6}\\.inf"));
		String inf = Host.read("Daten/" + saved);
		assertTrue(inf, inf.contains("Grad=\r\nRand=glatt\r\n[Wundbehandlung]\r\nReinigung=mechanisch\r\n"));
		h.top(ActivityListeBehandlungen.class);
		assertEquals(2, h.list().getCount());
	}

	@Test
	public void photosAreTakenShownAndDeleted() throws Exception {
		Host h = open(1, "wun_41_20261201.inf");
		h.pick(1);
		h.pick(0); // a new treatment from the treatment list's first row
		h.installCamera();
		String first = shoot(h, R.id.btnFoto);
		// Photo names are customer, 14-digit stamp and index 0 for the first.
		assertTrue(first, first.matches("41_\\d{14}_0\\.jpg"));
		assertEquals("1", text(h, R.id.tbxPhotoCount));
		h.menu(R.id.item2);
		h.top(ActivityImageView.class);
		// The viewer's context item1 deletes the shown photo, and with none left the viewer
		// closes.
		h.contextItem(h.contextMenu(h.top().findViewById(R.id.ImageView01), null), R.id.item1);
		assertFalse(Host.file("Bilder/" + first).exists());
		assertEquals("0", text(h, R.id.tbxPhotoCount)); // the viewer closed with its only photo
		shoot(h, 0);
		shoot(h, 0);
		assertEquals("2", text(h, R.id.tbxPhotoCount));
		h.menu(R.id.item2);
		h.contextItem(h.contextMenu(h.top().findViewById(R.id.ImageView01), null), R.id.item1);
		h.back();
		// The new photo gets an index not in use, so the count goes back to 2.
		shoot(h, 0); // does not replace the photo left
		assertEquals("2", text(h, R.id.tbxPhotoCount));
		// item3 deletes all photos after Yes.
		h.menu(R.id.item3);
		assertTrue(h.dialogText(), h.dialogText().contains("Foto(s) löschen ?"));
		h.answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("", daten("Bilder"));
		assertEquals("0", text(h, R.id.tbxPhotoCount));
		Files.write(Host.file("Bilder/" + first).toPath(), PNG);
		// item4 recounts the photos from the folder.
		h.menu(R.id.item4);
		assertEquals("1", text(h, R.id.tbxPhotoCount));
		tap(h, 0);
		h.back();
		h.answer(AlertDialog.BUTTON_POSITIVE);
		h.pick(h.row(1).contains("01.12.2026") ? 2 : 1); // the saved treatment has its photo
		assertEquals("1", text(h, R.id.tbxPhotoCount));
	}

	@Test
	public void treatmentsAreDeletedFromTheList() {
		Host h = open(1, "wun_41_20261201.inf", "wun_41_20261202.inf", "wun_41_20261203.inf");
		// A photo of the second treatment, deleted together with it.
		Host.put("Bilder/41_20261202_0.jpg", "x");
		h.pick(1);
		assertEquals(4, h.list().getCount());
		h.menu(R.id.item2);
		h.top(ActivityListeDelBehandlungen.class);
		assertEquals(3, h.list().getCount());
		h.back(); // all checked: asks first
		assertTrue(h.dialogText(), h.dialogText().contains("Alle Behandlungen löschen ?"));
		h.answer(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("wun_41_20261201.inf,wun_41_20261202.inf,wun_41_20261203.inf", daten("Daten"));
		h.menu(R.id.item2);
		// The row order is not fixed, so the row of the kept treatment is found by its date before
		// its box is unchecked.
		int keep = h.row(0).contains("01.12.2026") ? 0 : h.row(1).contains("01.12.2026") ? 1 : 2;
		h.list().getChildAt(keep).findViewById(R.id.checkDelete).performClick();
		h.back();
		// Back deletes the checked treatments and their photo.
		assertEquals("wun_41_20261201.inf", daten("Daten"));
		assertEquals("", daten("Bilder"));
		h.top(ActivityListeBehandlungen.class);
		assertEquals(2, h.list().getCount());
		// item1 deletes the remaining treatment after Yes.
		h.menu(R.id.item1);
		assertTrue(h.dialogText(), h.dialogText().contains("Behandlung löschen?"));
		h.answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("", daten("Daten"));
	}

	@Test
	public void photosWithoutTreatmentAreDeleted() {
		Host h = open(-1, "wun_41_20261201.inf");
		// The second photo's stamp matches no treatment and customer 3 has none, so two of the
		// three are deleted.
		for (String p : new String[] { "41_20261201_0.jpg", "41_20260105120000_0.jpg", "3_20261201_1.jpg" })
			Host.put("Bilder/" + p, "x");
		h.menu(R.id.subitem33);
		assertEquals("2 Foto(s) ohne Behandlung gelöscht.", Host.toast());
		assertEquals("41_20261201_0.jpg", daten("Bilder"));
	}
}
