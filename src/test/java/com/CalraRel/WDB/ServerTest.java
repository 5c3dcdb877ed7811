/*
 * Tests the downloads from the server: master data from the menu and at the start, server data
 * applied to the options, and the software update. onWlan writes a WDB.ini whose ADDR placeholder
 * becomes the server address, installs a single colleague, starts, logs in and joins a WLAN; serve
 * then places files in the server root for the downloads to fetch. onWorker runs the app's
 * AsyncTasks on a real worker thread, released by a latch only after the main looper has idled.
 * The @After stops the server and clears the update property that softwareUpdate sets.
 */
package com.CalraRel.WDB;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Master data, options and software update through the IIS stand-in (issue 3). */
@RunWith(RobolectricTestRunner.class)
public class ServerTest {
	@After
	public void stopServer() {
		Host.stopServer();
		// softwareUpdate sets this property; clearing it keeps the update URL from leaking into
		// later tests.
		System.clearProperty("wdb.update.wlan");
	}

	/** Started without a network, logged in as the card's only colleague, then on a WLAN. */
	private static Host onWlan(String ini) {
		Host h = new Host();
		String addr = h.server();
		Host.put("WDB.ini", ini.replace("ADDR", addr));
		// The only colleague's password column is empty; such colleagues log in with "abcd"
		// throughout these tests.
		Host.put("pfleger.dia", "1\nh\n9;Lena Ost;Ost, Lena;0341 - 1;;Weg 1;04109 Leipzig;;;\n");
		h.start();
		h.login(0, "abcd");
		h.network("Pflege-WLAN", TelephonyManager.NETWORK_TYPE_UNKNOWN);
		return h;
	}

	private void serve(Host h, String name, String text) throws Exception {
		Files.writeString(h.serverRoot.resolve(name), text, StandardCharsets.UTF_8);
	}

	/** The step with the app's AsyncTasks on a worker thread, as on the phone: the worker starts
	 *  once the screen is drawn, and the step ends when its result is back on the main thread. */
	private static void onWorker(Host h, Runnable step) throws Exception {
		// The latch holds back every queued task until the main looper has idled once.
		CountDownLatch drawn = new CountDownLatch(1);
		ExecutorService worker = Executors.newSingleThreadExecutor();
		// Each AsyncTask is handed to the single worker, where it waits for the latch and then
		// runs.
		ShadowPausedAsyncTask.overrideExecutor(task -> worker.execute(() -> {
			try {
				drawn.await();
			} catch (InterruptedException e) {
				// The lambda is a Runnable and cannot throw the checked InterruptedException, so
				// it is wrapped.
				throw new IllegalStateException(e);
			}
			task.run();
		}));
		step.run();
		// Idling the main looper first lets the main thread finish what the step posted before any
		// task starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		drawn.countDown();
		worker.shutdown();
		// shutdown lets queued tasks finish; the assertion fails the test if they are not done
		// within 30 seconds.
		assertTrue(worker.awaitTermination(30, TimeUnit.SECONDS));
		// Back to running tasks inline for the rest of the test.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		h.settle();
	}

	@Test
	public void downloadMasterDataTwice() throws Exception {
		// Only the customer and staff stamps are preset; the staff file on the server is served
		// with a newer stamp, so the first download is expected to refresh all ten listed sets.
		Host h = onWlan("IISFirma\u00bbADDR\nlastDataRefreshPatis\u00bb2001010000\nlastDataRefreshMAs\u00bb2610311200\n");
		serve(h, "pfleger.tsp", "2611011000"); // newer by a day over a month's end, earlier in the day
		h.menu(R.id.subitem38);
		String info = h.dialogText();
		for (String set : new String[] { "Wundarten", "Mitarbeiter", "Kunden", "Kundenbemerkungen", "Kundendiagnosen",
				"Kundenverordnungen", "Kunden-Wundstatus", "Allgemeine Adressen", "Server-Angaben", "Mandantendaten" })
			assertTrue(info, info.contains(set + " aktualisiert."));
		// The local customers file must equal the server's byte for byte.
		assertEquals(Files.readString(h.serverRoot.resolve("pati.dia")), Host.read("pati.dia"));
		h.answer(AlertDialog.BUTTON_POSITIVE);
		// Reopening the customer and colleague lists shows the downloaded files are loaded, not
		// only written.
		h.menu(R.id.item1);
		assertEquals(3, h.list().getCount());
		assertTrue(h.row(1).startsWith("Fink, Otto\n"));
		h.back();
		h.menu(R.id.item2);
		assertEquals("Berg, Anna\n", h.row(0));
		h.back();

		// The stamps now match the server's, so a second download reports each set as current and
		// none as updated.
		h.menu(R.id.subitem38);
		info = h.dialogText();
		assertTrue(info, info.contains("Mitarbeiter aktuell.\nKunden aktuell.\n"));
		assertFalse(info, info.contains("aktualisiert"));

		h = new Host(); // the stamps of the download are kept
		h.start();
		// The start asks whether the last user is back; No leads to the colleague list from the
		// downloaded staff file.
		h.answer(AlertDialog.BUTTON_NEGATIVE);
		h.login(0, "rose");
		h.network("Pflege-WLAN", TelephonyManager.NETWORK_TYPE_UNKNOWN);
		h.menu(R.id.subitem38);
		assertFalse(h.dialogText(), h.dialogText().contains("aktualisiert"));
	}

	@Test
	public void downloadNamesAMissingSetAndTheServersError() throws Exception {
		Host h = onWlan("IISFirma\u00bbADDR\n");
		// Without the customers file on the server the info names that set with the server's error
		// code, and no local file is created.
		Files.delete(h.serverRoot.resolve("pati.dia"));
		h.menu(R.id.subitem38);
		assertTrue(h.dialogText(), h.dialogText().contains("Kunden ...\nFehler  IIS : 1404\n"));
		assertFalse(Host.file("pati.dia").exists());
	}

	@Test
	public void downloadWithoutServerWritesNothing() {
		Host h = onWlan("IISFirma\u00bbADDR\n");
		// With the server gone the download shows no dialog, leaves the menu entries visible and
		// writes no wunddoku.ini.
		Host.stopServer();
		h.menu(R.id.subitem38);
		Menu m = h.menu();
		assertTrue(m.findItem(R.id.item1).isVisible());
		assertTrue(m.findItem(R.id.item6).isVisible());
		assertFalse(Host.file("wunddoku.ini").exists());
		assertEquals(null, h.dialog());
	}

	/** A card whose WDB.ini names the server, started on a mobile network: the download at the start. */
	private Host startDownload() throws Exception {
		Host h = new Host();
		String addr = h.server();
		// server.dia is Base64 of CRLF separated key=value lines; the download at the start
		// applies IIS, IISFirma and IISFolder to the options.
		serve(h, "server.dia", Base64.getEncoder().encodeToString(
				("IIS=" + addr + "\r\nIISFirma=" + addr + "/firma\r\nIISFolder=0014\r\n").getBytes()));
		Host.put("WDB.ini", "IISAddress\u00bb" + addr + "\n");
		// Mobile network without SSID, set before the start.
		h.network(null, TelephonyManager.NETWORK_TYPE_LTE);
		List<Runnable> background = new ArrayList<>();
		// Tasks are collected instead of run, so the test can look at the card between the start
		// and the download.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		h.start();
		assertFalse(Host.file("pfleger.dia").exists()); // the start does not wait for the download
		// Runs the collected download, then settles the main looper.
		background.forEach(Runnable::run);
		h.settle();
		assertEquals(Files.readString(h.serverRoot.resolve("pfleger.dia")), Host.read("pfleger.dia"));
		return h;
	}

	@Test
	public void downloadAtStartAppliesServerDiaAndIsRead() throws Exception {
		Host h = startDownload();
		// The local server.dia is removed once applied.
		assertFalse(Host.file("server.dia").exists());
		h.answer(AlertDialog.BUTTON_NEGATIVE);
		ActivityOptions o = h.top(ActivityOptions.class);
		// The WLAN field gets the IISFirma value from server.dia, the folder field its IISFolder.
		assertEquals(CVars.iisAddress + "/firma", ((TextView) o.findViewById(R.id.editIISWlan)).getText().toString());
		assertEquals("0014", ((TextView) o.findViewById(R.id.editIISFolder)).getText().toString());
		h.back();
		h.top(ActivityListeMitarbeiter.class);
		assertEquals(3, h.list().getCount());
		// The staff stamp of the download is kept in WDB.ini.
		assertTrue(Host.read("WDB.ini").contains("lastDataRefreshMAs\u00bb2612010800\n"));
	}

	@Test
	public void downloadAtStartIsReadAfterInfo() throws Exception {
		Host h = startDownload();
		h.answer(AlertDialog.BUTTON_POSITIVE);
		h.top(ActivityInfo.class);
		h.back();
		h.top(ActivityListeMitarbeiter.class);
	}

	@Test
	public void optionsAreSavedStampsClearedAndServerDiaApplied() throws Exception {
		// IISAddress names a host other than the server and every set's stamp is preset, so the
		// first download is expected to update nothing.
		StringBuilder ini = new StringBuilder("IISAddress\u00bbhttp://a.example\nIISFirma\u00bbADDR\n");
		for (String set : new String[] { "Srv", "WDini", "Adr", "MAs", "Patis", "PatiBem", "PatiDia", "PatiVer", "PatiWun", "Mandant" })
			ini.append("lastDataRefresh" + set + "\u00bb2612010800\n");
		Host h = onWlan(ini.toString());
		h.menu(R.id.subitem38);
		assertFalse(h.dialogText(), h.dialogText().contains("aktualisiert"));
		h.answer(AlertDialog.BUTTON_POSITIVE);
		h.menu(R.id.subitem31);
		assertEquals("http://a.example", ((TextView) h.top().findViewById(R.id.editIISAddress)).getText().toString());
		// Saving a new address in the options clears the stamps, so the next download reports no
		// set as current.
		h.type(R.id.editIISAddress, "http://b.example");
		h.menu(R.id.item4);
		h.back();
		assertTrue(Host.read("WDB.ini").contains("IISAddress\u00bbhttp://b.example\n"));
		h.menu(R.id.subitem38);
		assertFalse(h.dialogText(), h.dialogText().contains("aktuell"));
		h.answer(AlertDialog.BUTTON_POSITIVE);

		h.menu(R.id.subitem31); // the downloaded server.dia fills the fields, and Back saves them
		// The field now holds the address from the server.dia just downloaded.
		assertEquals("http://127.0.0.1:62022", ((TextView) h.top().findViewById(R.id.editIISAddress)).getText().toString());
		assertFalse(Host.file("server.dia").exists());
		h.back();
		assertTrue(Host.read("WDB.ini").contains("IISAddress\u00bbhttp://127.0.0.1:62022\n"));
	}

	@Test
	public void optionsDownloadAppliesServerDiaAndNamesTheServersError() throws Exception {
		Host h = onWlan("IISAddress\u00bbhttp://a.example\nIISFirma\u00bbADDR\n");
		// This server.dia sets IIS to another host and IISFirma to CVars.iisWLAN.
		serve(h, "server.dia", Base64.getEncoder().encodeToString(
				("IIS=http://b.example\r\nIISFirma=" + CVars.iisWLAN + "\r\n").getBytes()));
		h.menu(R.id.subitem31);
		Menu m = h.menu(); // the options screen's own download per WLAN, an entry it hides
		// The options screen downloads in an AsyncTask, so it runs through onWorker.
		onWorker(h, () -> h.top().onOptionsItemSelected(m.findItem(R.id.subitem31)));
		assertTrue(h.dialogText(), h.dialogText().contains("Server-Angaben aktualisiert."));
		h.answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(((TextView) h.top().findViewById(R.id.tvHilfe)).getText().toString().contains("Serverdaten wurden aktualisiert"));
		// Without wunddoku.tsp on the server the second options download fails and its error shows
		// as a toast.
		Files.delete(h.serverRoot.resolve("wunddoku.tsp"));
		h.top().onOptionsItemSelected(m.findItem(R.id.subitem31));
		h.settle();
		assertEquals("Fehler  IIS : 1404", Host.toast());
		h.back();
		// Back saves the IIS value taken from server.dia into WDB.ini.
		assertTrue(Host.read("WDB.ini").contains("IISAddress\u00bbhttp://b.example\n"));
	}

	@Test
	public void softwareUpdate() throws Exception {
		Host h = onWlan("IISAddress\u00bbADDR\nIISFirma\u00bbADDR\n");
		// The update URL comes from this system property, cleared again in @After.
		System.setProperty("wdb.update.wlan", CVars.iisAddress + "/wws.asmx/gfc");
		// The stamp and the version text the update check reads.
		serve(h, "wunddoku.apk.tsp", "2612150900");
		serve(h, "wunddoku.apk.inf", "Version 9.26.12.15: Fotos schneller.");
		h.menu(R.id.subitem31);
		h.menu(R.id.subitem51);
		onWorker(h, () -> h.click(R.id.btnUpdate)); // no APK on the server yet: its error is shown
		assertEquals("Fehler  IIS : 1404", Host.toast());
		// Includes 0xff and 0 so the comparison shows the downloaded file is decoded byte for
		// byte.
		byte[] apk = { 'P', 'K', 3, 4, (byte) 0xff, 0 };
		serve(h, "WinDIAWunddoku.apk", Base64.getEncoder().encodeToString(apk));
		h.menu(R.id.subitem51); // and the update is offered again
		assertEquals("Version 9.26.12.15: Fotos schneller.",
				((TextView) h.top(ActivityInfoUpdate.class).findViewById(R.id.tvUpdate)).getText().toString());
		h.click(R.id.btnUpdate);
		assertArrayEquals(apk, Files.readAllBytes(Host.file("WinDIAWunddoku.apk").toPath()));
		assertTrue(h.dialogText().contains("manuell starten"));
		h.answer(AlertDialog.BUTTON_NEGATIVE);
		h.menu(R.id.subitem51);
		// Once the APK has been fetched, the next check finds no update needed.
		assertEquals("Eine Aktualisierung ist nicht notwendig.", Host.toast());
	}
}
