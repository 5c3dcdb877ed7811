package com.CalraRel.WDB;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Vector;

/**
 * App-wide state lives in these static fields; onCreate does nothing, so an instance is only
 * useful for calling readFile and writeFile.
 */
public class CVars extends Activity {

	public static Boolean existStammFiles = false;
	public static Boolean canUseWunddoku = true;
	public static Boolean Neustart = false;
	public static Boolean useTogether = false;
	public static Boolean restartServiceBaseData = true;
	public static String ServiceBaseDataAddress = "";
	public static String androidID = "";
	public static String wundDSGUID = "";

	public static Vector<CWorkItem> workItems = null;

	public static CMitarbeiter user = null;
	public static CMitarbeiter userPhone = null;
	public static Vector<CMitarbeiter> Users = null;

	public static CKunde kunde = null;
	public static long KundenFileLength = 0;
	public static Vector<CKunde> Kunden = null;
	public static Vector<CKunde> KundenNew = null;
	public static String Kundensuche = null;
	public static Boolean canUseActionbar = false;
	static Point displaySize = null;
	static int theme = android.R.style.Theme_Holo;
	public static Vector<CWundePati> Wunden = null;
	public static Vector<CWundePati> WundenNeu = null;
	public static CWundePati wunde = null;
	public static String NewPhotoStart;
	public static String infoNoBirthdays = "";
	public static String updateInfo = "";

	public static Vector<CDiagnose> Diagnosen = null;
	public static Vector<CMedikation> Medikationen = null;
	public static Vector<CVerordnung> Verordnungen = null;
	public static Vector<CBemerkung> Bemerkungen = null;

	public static Vector<CBehandlung> Behandlungen = null;
	public static Vector<CBehandlung> BehandlungenDel = null;
	public static CBehandlung behandlung = null;

	public static Vector<CWundArt> WundArten = null;
	public static CWundArt wundart = null;

	public static File filepath = null;
	public static File datapath = null;
	public static File importPath = null;

	public static StateEnum aktualState = StateEnum.StateNothing;
	public static Boolean isAdmin = false;
	public static Boolean isDemo = false;
	public static Boolean canCall = false;
	public static String VorgangStartTime = "";

	/**
	 * An empty string means "no stamp"; getLastDataTSP and lastDataTspDelete rely on that, and
	 * none of these may be null because equals is called on each.
	 */
	public static String lastDataRefreshMAs = "";
	public static String lastDataRefreshAdr = "";
	public static String lastDataRefreshPatis = "";
	public static String lastDataRefreshPatiBem = "";
	public static String lastDataRefreshPatiDia = "";
	public static String lastDataRefreshPatiVer = "";
	public static String lastDataRefreshPatiWun = "";
	public static String lastDataRefreshWDini = "";
	public static String lastDataRefreshSrv = "";
	public static String lastDataRefreshMandant = "";
	public static String lastDataRefreshUpdate = "";

	public static DataSendStateEnum dataSendState = DataSendStateEnum.perIISNet;
	public static String iisUser = "user1";
	public static String iisPWD = "<IIS_PASSWORD>";
	public static String iisWLAN = "";
	public static String iisAddress = "";
	public static String iisFolder = "";
	public static String sCryptCode = "";
	public static String sMandant = "";

	/**
	 * Clears every refresh stamp and puts restartServiceBaseData back to true, its starting value.
	 */
	public static void lastDataTspDelete() {
		lastDataRefreshMAs = "";
		lastDataRefreshAdr = "";
		lastDataRefreshPatis = "";
		lastDataRefreshPatiBem = "";
		lastDataRefreshPatiDia = "";
		lastDataRefreshPatiVer = "";
		lastDataRefreshPatiWun = "";
		lastDataRefreshWDini = "";
		lastDataRefreshSrv = "";
		lastDataRefreshMandant = "";
		lastDataRefreshUpdate = "";

		CVars.restartServiceBaseData = true;
	}

	/**
	 * Returns the first non-empty stamp in the fixed order MAs, Adr, Patis, PatiBem, PatiDia,
	 * PatiVer, PatiWun, WDini, Srv, Mandant, Update, which is not necessarily the newest. Example:
	 * MAs "" and Adr "x" gives "x", whatever the later fields hold. All empty gives "".
	 */
	public static String getLastDataTSP() {
		if (!lastDataRefreshMAs.equals(""))
			return lastDataRefreshMAs;
		if (!lastDataRefreshAdr.equals(""))
			return lastDataRefreshAdr;
		if (!lastDataRefreshPatis.equals(""))
			return lastDataRefreshPatis;
		if (!lastDataRefreshPatiBem.equals(""))
			return lastDataRefreshPatiBem;
		if (!lastDataRefreshPatiDia.equals(""))
			return lastDataRefreshPatiDia;
		if (!lastDataRefreshPatiVer.equals(""))
			return lastDataRefreshPatiVer;
		if (!lastDataRefreshPatiWun.equals(""))
			return lastDataRefreshPatiWun;
		if (!lastDataRefreshWDini.equals(""))
			return lastDataRefreshWDini;
		if (!lastDataRefreshSrv.equals(""))
			return lastDataRefreshSrv;
		if (!lastDataRefreshMandant.equals(""))
			return lastDataRefreshMandant;
		if (!lastDataRefreshUpdate.equals(""))
			return lastDataRefreshUpdate;

		return "";
	}

	/**
	 * Counts the work items with gesendet false; a null or empty list gives 0.
	 */
	public static int getCountNoSendedWorkItems() {
		if (CVars.workItems == null)
			return 0;
		if (CVars.workItems.size() == 0)
			return 0;
		int iRet = 0;
		for (CWorkItem workItem : CVars.workItems)
			if (!workItem.gesendet)
				iRet++;

		return iRet;
	}

	protected enum DataSendStateEnum {
		perIISNet, perIISWLAN
	}

	protected enum StateEnum {
		StateNothing, StateAnmeldung, // Führt eine Anmeldung an das INet durch
		StateGetData, // Lädt alle Daten von MD aus dem Inet
		StateSetData, // send Daten ins Inet
		StateOptions, // Optionen
		StateBreak, // Verlassen der Anwendung
		StateKundenWahl, // Die Liste der Patienten ist offen und es kann ausgewählt werden
		StateReLoad, // Es wurde ein Vorgang abgebrochen und die Ansicht sollte neu geladen werden
		StateUserWahl, // Es wurde die Auswahl der Benutzer (Mitarbeiter) gestartet
		StateUserWahlPhone, // Es wurde die Auswahl der Benutzer (Mitarbeiter) von Telefon gestartet
		StateFinished, // Das Beenden wurde durch einen Back->Button abgebrochen
		StateLoading, StateLoadingEnded, StateShowWunden, // Liste der Wunden des Patienten ist/soll geöffnet werden
		StateShowBehandlungen,
		// Liste der Behandlungen des Patienten ist/soll geöffnet werden
		StateWundArtWahl, // Liste der Wundarten wird zur Auswahl geöffnet
		StateNewVorgang, // Es soll ein neuer Vorgang angelegt und bearbeitet werden
		StateVorgangChanged, // Der Vorgang wurde gestartet und der Text wurde verändert
		StateVorgangBreak, // Der Vorgang wurde beendet
		StateButtonMenuBreak, // Es wurde in den Vorgang zurück navigiert
		StateInfoActivityBreak, StateWundWahl,
		StateWundWahlBreak, // Liste der Wunde des Patienten wurde abgebrochen
		StateKundenWahlBreak, // Liste der Patienten wurde abgebrochen
		StateDeleteItems, // Alle gelöschten Einträge sollen gelöscht werden - Dialog
		StateMakePhoto, // Es soll ein Foto aufgenommen werden
		StateSavePhoto, // Es wird die Auswahl zum Bild speichern angezeigt
		StateWaiting, // Es soll ein Ladebildschirm angezeigt werden
		StateViewImages, // Es soll das erste Bild der Liste gezeigt werden
		StateInputNewKunde, // Es soll eine Kurzeingabe für neue Kunden erfolgen
		StateInputNewKundeAdded, // Es wurde ein neuer Kunde mit dem Kurzeintrag angelegt (Dialog)
		StateInputNewKundeExists,
		StateShowUsers, // Liste mit Benutzernamen zu einem Patienten
		StateShowWundenSelected, // Liste der Wunden wurde ausgewählt
		StateNewWunde, // Liste mit Wundarten wird zur Auswahl geöffnet
		StateInputNewWundeExists,
		StateInputNewWundeAdded, // Es wurde eine neue Wunde mit dem Kurzeintrag angelegt (Dialog)
		StateInputNewWundeBreak, StateBehandlungsWahlBreak, StateOptionsSended, StateOptionsNewLoad,
		StateOptionsNewLoadAndEnded,
		StateOptionsSaveIni, // Speichern der Daten in die Ini-Datei
		StateStartSoftwareUpdate, StateShowWundenNewSelected // Liste der Wunden wurde ausgewählt
	}

	@Override
	public void onCreate(Bundle icicle) {
	}

	/**
	 * An empty filePath makes fileName the whole path. An existing file is overwritten, text is
	 * written in the platform default charset, and errors are only logged, so the caller cannot
	 * tell whether the write succeeded.
	 */
	public void writeFile(String filePath, String fileName, String fileContent) {
		FileOutputStream fos = null;
		OutputStreamWriter osw = null;
		File file = null;
		try {
			if (filePath.length() == 0) {
				file = new File(fileName);
			} else {
				file = new File(filePath, fileName);
			}

			fos = new FileOutputStream(file);
			osw = new OutputStreamWriter(fos);
			osw.write(fileContent);
		} catch (Throwable t) {
			Log.e("WD", "Variablen.writeFile()", t);
		} finally {
			// The writer is closed before the stream so its buffered characters reach the file
			// first.
			if (osw != null)
				try {
					osw.close();
				} catch (IOException e) {
					Log.e("WD", "Variablen.writeFile().osw.close()", e);
				}
			if (fos != null)
				try {
					fos.close();
				} catch (IOException e) {
					Log.e("WD", "Variablen.writeFile().fos.close()", e);
				}
		}
	}

	/**
	 * Lines come back joined by '\n' with no trailing newline, so "\r\n" line ends become '\n'. An
	 * empty file gives "". On an error the text read so far is returned, possibly "", and the
	 * error is only logged.
	 */
	public String readFile(String filePath, String fileName) {
		BufferedReader br = null;
		StringBuilder text = new StringBuilder();
		FileInputStream fis = null;
		InputStreamReader isr = null;

		try {
			File file = null;
			if (filePath.length() == 0) {
				file = new File(fileName);
			} else {
				file = new File(filePath, fileName);
			}
			fis = new FileInputStream(file);
			isr = new InputStreamReader(fis);
			br = new BufferedReader(isr);
			String line;
			while ((line = br.readLine()) != null) {
				if (text.length() > 0)
					text.append('\n');
				text.append(line);
			}
		} catch (Throwable t) {
			Log.e("WD", "Variablen.readFile()", t);
		} finally {
			if (br != null)
				try {
					br.close();
				} catch (IOException e) {
					Log.e("WD", "Variablen.readFile().br.close()", e);
				}
			if (isr != null)
				try {
					isr.close();
				} catch (IOException e) {
					Log.e("WD", "Variablen.readFile().isr.Close()", e);
				}
			if (fis != null)
				try {
					fis.close();
				} catch (IOException e) {
					Log.e("WD", "Variablen.readFile().fis.Close()", e);
				}
		}

		return text.toString();
	}

	/**
	 * Takes the text between the last '>' and the last "</string>". Example:
	 * "<string>1234</string>" gives 1234, which lies in 1000..9999 and becomes "Fehler  IIS :
	 * 1234". "<string>OK</string>" gives "OK". A null or empty response gives "keine Antwort", and
	 * no closing tag gives "Antwort unbekannt".
	 */
	public static String getIISResponsAnswer(String response) {
		if (response != null && !response.equals("")) {
			int maxIndex = response.lastIndexOf("</string>");
			if (maxIndex == -1)
				return "Antwort unbekannt";

			String responseText = response.substring(0, maxIndex);
			maxIndex = responseText.lastIndexOf(">");
			if (maxIndex == -1)
				return "Antwort unbekannt";

			responseText = responseText.substring(maxIndex + 1);
			try {
				// Text that is not a number, or a number outside 1000..9999, falls through and is
				// returned unchanged.
				int iRespons = Integer.parseInt(responseText);
				if (iRespons >= 1000 && iRespons <= 9999)
					return "Fehler  IIS : " + iRespons;
			} catch (Exception e) {
			}

			return responseText;
		} else
			return "keine Antwort";
	}

	/**
	 * Sizes the buffer from file.length(), passes the bytes to Base64Coding.encode and returns the
	 * result. Any error is logged and gives "".
	 */
	public static String getImageContent(String filePath, String fileName) {
		FileInputStream fis = null;

		try {
			File file = null;
			if (filePath.length() == 0) {
				file = new File(fileName);
			} else {
				file = new File(filePath, fileName);
			}
			fis = new FileInputStream(file);

			byte[] bytes = new byte[(int) file.length()];
			fis.read(bytes);

			return Base64Coding.encode(bytes);
		} catch (Throwable t) {
			Log.e("WD", "Variablen.readFile()", t);
		} finally {
			if (fis != null)
				try {
					fis.close();
				} catch (IOException e) {
					Log.e("WD", "Variablen.readFile().fis.Close()", e);
				}
		}

		return "";
	}

	public static Vector<BitmapDrawable> imgBmps;

	protected enum viewTypeEnum {
		TypeTelefon, TypeGeburtstag, TypeKunde, TypeVerordnung, TypeDiagnose, TypeMedikation, TypeTelefonFamily, TypeTelefonArzt, TypeCave, TypeBemerkung
	};
}
