/*
 * Exercises the send menu entry: withWork fills the card with settings, staff, one customer, two
 * unsent treatment files, a new-wound record and a large JPEG, then starts the app, logs in and
 * picks a network. Each test triggers sending and checks the toast report, what the server wrote
 * under its root, and which local files remain. The addr field is set by withWork and read by the
 * report assertions, so withWork must run first. The @After stops the server so that every test
 * starts its own.
 */
package com.CalraRel.WDB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.telephony.TelephonyManager;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Sending the documented treatments to the IIS stand-in (issue 7). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SendTest {
	/**
	 * Sections are separated by CRLF; the success test decodes the stored copy and compares it
	 * with this exact text, so the app must send the file content unchanged.
	 */
	static final String TREATMENT = "[Wundart]\r\nWundart=Dekubitus\r\nWunddatum=02.12.2026\r\nWundbeschreibung=Ferse links\r\n"
			+ "[Bearbeiter]\r\nName=Berg, Anna\r\nGesendet=0\r\n[Kunde]\r\nDsGUID=g806\r\n[Dauer]\r\nVon=10:00:00\r\nBis=10:20:00\r\n"
			+ "[Wundbehandlung]\r\nWundreinigung=mechanisch\r\n";
	private String addr;

	@After
	public void stopServer() {
		Host.stopServer();
	}

	/** Anna is logged in; two unsent treatments of customer 806, the first with a large photo. */
	private Host withWork(String crypt, String ssid, int mobile) throws Exception {
		Host h = new Host();
		addr = h.server();
		Host.put("WDB.ini", "IISAddress\u00bb" + addr + "\nIISFirma\u00bb" + addr + "/firma\nsCryptCode\u00bb" + crypt + "\n");
		Host.put("pfleger.dia", StartTest.STAFF);
		Host.put("pati.dia", "1\nh\n806;7;Fink;Otto;04105 Leipzig;Am Bach 14;;;;;;;;;;;;;;;;3;0;0;0;0;0;30.09.1941;;;;;{g806}\n");
		Host.put("Daten/wun_806_20261201100000.inf", TREATMENT);
		// The second treatment differs only in its description, which gives two files with
		// distinct names, so the report counts 2 files.
		Host.put("Daten/wun_806_20261202100000.inf", TREATMENT.replace("Ferse links", "Ferse rechts"));
		Host.put("newwunden.dia", "806;02.12.2026|Dekubitus|Ferse links|w1\r\n");
		Host.file("Bilder").mkdirs();
		// A 2048 by 1536 photo; the success test expects the sent copy at 1024 by 768, so the app
		// halves both sides before sending.
		Bitmap photo = Bitmap.createBitmap(2048, 1536, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(Host.file("Bilder/806_20261201100000_0.jpg"))) {
			photo.compress(Bitmap.CompressFormat.JPEG, 80, out);
		}
		h.start();
		// Index 0 is the first colleague of StartTest.STAFF, whose password column holds "rose".
		h.login(0, "rose");
		h.network(ssid, mobile);
		return h;
	}

	/**
	 * Reads what the server stored for a path relative to its root.
	 */
	private static String stored(Host h, String path) throws Exception {
		return Files.readString(h.serverRoot.resolve(path));
	}

	@Test
	public void sendsTreatmentsPhotosAndNewWoundsPerWlan() throws Exception {
		Host h = withWork("geheim", "Pflege-WLAN", TelephonyManager.NETWORK_TYPE_UNKNOWN);
		h.menu(R.id.item5);
		String report = Host.toast();
		// With an SSID the WLAN route is taken, so the report names the IISFirma address.
		assertTrue(report, report.startsWith(" Gesendet an : " + addr.replace("http://", "") + "/firma/wws.asmx/pfc"));
		assertTrue(report, report.contains(" Gesendete Dateien : 2 \n Gesendete Bilder  : 1 "));
		assertFalse(report, report.contains("Ungesendete"));
		// Treatments are stored Base64 encoded; the MIME decoder is used because it skips line
		// breaks in the stored text, while the photo uses the plain decoder.
		assertEquals(TREATMENT, new String(Base64.getMimeDecoder().decode(stored(h, "WD/0003/Daten/wun_806_20261201100000.inf"))));
		byte[] jpeg = Base64.getDecoder().decode(stored(h, "WD/0003/Bilder/806_20261201100000_0.jpg"));
		Bitmap sent = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		assertEquals(1024, sent.getWidth());
		assertEquals(768, sent.getHeight());
		assertTrue(stored(h, "WD/0003/newwunden.dia").contains("806;02.12.2026|Dekubitus|Ferse links|w1"));
		// Sent treatments and photos are removed from the card, and the send entry is hidden
		// afterwards.
		assertFalse(Host.file("Daten/wun_806_20261201100000.inf").exists());
		assertFalse(Host.file("Bilder/806_20261201100000_0.jpg").exists());
		assertFalse(h.menu().findItem(R.id.item5).isVisible());
	}

	@Test
	public void sendsPerProviderWithoutWlan() throws Exception {
		// No SSID and an LTE network select the provider route, so the report names IISAddress
		// without /firma.
		Host h = withWork("geheim", null, TelephonyManager.NETWORK_TYPE_LTE);
		h.menu(R.id.item5);
		assertTrue(Host.toast(), Host.toast().startsWith(" Gesendet an : " + addr.replace("http://", "") + "/wws.asmx/pfc"));
	}

	@Test
	public void withoutCryptCodeNothingIsSent() throws Exception {
		Host h = withWork("", "Pflege-WLAN", TelephonyManager.NETWORK_TYPE_UNKNOWN);
		h.menu(R.id.item5);
		// An empty crypt code only shows this toast; the treatment files stay on the card.
		assertEquals("Kein Verschlüsselungspasswort festgelegt!", Host.toast());
		assertTrue(Host.file("Daten/wun_806_20261201100000.inf").exists());
	}

	@Test
	public void serverErrorStopsAndIsReported() throws Exception {
		Host h = withWork("geheim", "Pflege-WLAN", TelephonyManager.NETWORK_TYPE_UNKNOWN);
		// With a regular file named WD the server cannot create its folder, so each upload fails,
		// the report ends with the unsent count of 2 and the second file stays.
		Files.writeString(h.serverRoot.resolve("WD"), "no folder"); // the server can't store anything
		h.menu(R.id.item5);
		String report = Host.toast();
		assertTrue(report, report.contains("Fehler Exception"));
		assertTrue(report, report.endsWith("Ungesendete Vorgänge : 2"));
		assertTrue(Host.file("Daten/wun_806_20261202100000.inf").exists());
	}

	@Test
	public void nothingUnsentSaysSo() throws Exception {
		Host h = withWork("geheim", "Pflege-WLAN", TelephonyManager.NETWORK_TYPE_UNKNOWN);
		h.menu(R.id.item5);
		Host.put("newpati.dia", "1\n");
		h.menu(R.id.item7);
		h.menu(R.id.subitem32); // Info: new customers deleted, the main screen reloads and sends
		// showedToast checks every toast shown in the test, not only the last one.
		assertTrue(ShadowToast.showedToast("Es gibt keine Daten zu senden."));
	}
}
