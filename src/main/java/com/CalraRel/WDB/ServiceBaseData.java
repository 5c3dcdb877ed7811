/*
 * An Android service that, once started, refreshes master data files from a server. onStart picks
 * a download address according to whether Wi-Fi or a mobile network is reported, then hands that
 * address to an AsyncTask. The task walks a fixed list of data kinds. For each kind it first
 * fetches a timestamp file (.tsp), and only when that timestamp is newer than the one held in
 * CVars does it fetch the data file and write it into the CTools.getPathStamm() folder. All shared
 * state lives in static CVars fields: addresses, per-kind timestamps, the restart flag and
 * aktualState. A written server.dia is parsed back into the CVars addresses and then deleted.
 */
package com.CalraRel.WDB;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

/**
 * Only started use is supported, since onBind returns null; the work is triggered through the
 * legacy onStart callback.
 */
public class ServiceBaseData extends Service {
	 
    private static final String TAG = "ServiceBaseData";
 	
   	ConnectivityManager myConnManager = null;
   	
	@Override
    public void onCreate() {
        Log.d(TAG, "onCreate");  
 	}
 
    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
    }
 
    @Override
    public void onStart(Intent intent, int startId) {
        Log.d(TAG, "onStart");
       	// The whole refresh is skipped while CVars.getLastDataTSP() is non-empty, so downloads
       	// happen only while that value is still empty.
       	if (!CVars.getLastDataTSP().equals("")) {
       		// zuvor bereits die Aktualisierung durchgefuehrt
       		return;
       	}
        String WLanNetz = checkMobilityWIFI();
        String LanNetzType = checkMobilityLAN();
        String adress = CVars.ServiceBaseDataAddress;
        String updateMeldung = "ServiceBaseData gestartet.";
       	// Wi-Fi is tested first, so it takes precedence whenever both Wi-Fi and a mobile network
       	// are present.
       	if (WLanNetz.equals("")) {
       		// WLAN nicht verfuegbar
       		if (LanNetzType.equals("")) {
               	updateMeldung = updateMeldung + "\nNetzanbieter und WLAN nicht verfügbar";
               	// Unlike the admin-only toasts below, this no-network message is shown to every
               	// user.
               	Toast.makeText(this, updateMeldung, Toast.LENGTH_SHORT).show();
               	// The restart flag is set on every path that gets past the timestamp guard,
               	// including this early return.
               	CVars.restartServiceBaseData = true;
               	return;
       		} else {
               	updateMeldung = updateMeldung + "\nNetzanbieter (" + LanNetzType + ") verfügbar.";
       			if (CVars.ServiceBaseDataAddress.equals("")) {
       				adress = CVars.iisAddress;
       			}
       		}
       	} else {
               	updateMeldung = updateMeldung + "\nWLAN (" + WLanNetz + ") verfügbar.";
       			if (CVars.ServiceBaseDataAddress.equals("")) {
       				adress = CVars.iisWLAN;
       			}
       	}
       	// With no address nothing is downloaded, but the flag at the end of the method is still
       	// set.
       	if (adress.equals("")) {
       		// keine Downloadadresse vorhanden
               	updateMeldung = updateMeldung + "\nKeine Downloadadresse angegeben.";
               	if (CVars.isAdmin) Toast.makeText(this, updateMeldung, Toast.LENGTH_SHORT).show();
        } else {
               	updateMeldung = updateMeldung + "\nDownload Stammdaten gestartet.";
               	updateMeldung = updateMeldung + "\nAdresse : " + adress;
               	if (CVars.isAdmin) Toast.makeText(this, updateMeldung, Toast.LENGTH_SHORT).show();
        	// The download runs on a background thread, so onStart returns and sets the flag
        	// before any file has been fetched.
        	new DownStammFiles().execute(adress);
       	}
               
       	CVars.restartServiceBaseData = true;
    }

	/**
	 * Returns the SSID only when WifiInfo reports a non-null MAC address and the Wi-Fi NetworkInfo
	 * says it is available; otherwise it returns "", which onStart reads as no Wi-Fi.
	 */
	public String checkMobilityWIFI() {
		// Up = Wifi kann aktiv sein, ist aber evtl. nicht mit einem Wifi-Netzwerk verbunden.
		// true mit Service Set Identifier (SSID)
		ConnectivityManager connManager; 
		try {
			// A failure to obtain the connectivity service is treated the same as no Wi-Fi.
			connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		} catch (Exception e) {
			return "";
		}
		
		NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		
		WifiManager wifiMan = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiMan.getConnectionInfo();
		
		String macAdress = wifiInfo.getMacAddress();
        if (macAdress != null && mWifi.isAvailable()) {
    		return wifiInfo.getSSID();
        }
        return "";
	}
	
	/**
	 * Maps the TelephonyManager network type to a label, for example NETWORK_TYPE_LTE to "LTE".
	 * Any type not listed returns "", which onStart treats as no mobile network.
	 */
	public String checkMobilityLAN() {
		// Netztyp des Mobilfunkanbieters ermitteln
		myConnManager = null;
		try {
			myConnManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		} catch (Exception e) {
			return "";
		}
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE); 
		switch (telephonyManager.getNetworkType())
		{
			case TelephonyManager.NETWORK_TYPE_GPRS :
				return "GPRS";
			case TelephonyManager.NETWORK_TYPE_EDGE :
				return "EDGE";
			case TelephonyManager.NETWORK_TYPE_UMTS :
				return "UMTS";
			case TelephonyManager.NETWORK_TYPE_HSDPA :
				return "HSDPA";
			case TelephonyManager.NETWORK_TYPE_HSUPA :
				return "HSUPA";
			case TelephonyManager.NETWORK_TYPE_HSPA :
				return "HSPA";
			case TelephonyManager.NETWORK_TYPE_IDEN :
				return "iDen";
			case TelephonyManager.NETWORK_TYPE_LTE :
				return "LTE";
			case TelephonyManager.NETWORK_TYPE_HSPAP :
				return "HSPA+";
			default :
				return "";
		}
	}

	/**
	 * Runs on the AsyncTask thread and processes nine kinds in a fixed order, ending with server.
	 * When a .tsp request is not an IO response, the method returns at once with the messages
	 * collected so far plus that response, and later kinds are skipped. The stored timestamp is
	 * updated before the data file is fetched, so a failed data download is not retried until the
	 * server timestamp changes.
	 */
	private String downloadStammFiles(String adress) {
		Boolean lastDataChanged = false;
		String updateMeldung;
		String iisFirmaFolder = CVars.iisFolder;

		// Versionsdatei (tsp) wird zuerst gelesen, die Daten werden nur geholt, wenn die Version neuer ist.
		String neuVersionFlatTSP = CTools.getIISFileContent(adress, "user1", "u1", iisFirmaFolder, "wunddoku.tsp");
		// For the first kind the raw response is returned with no prefix, because no messages
		// exist yet.
		if (!CTools.isRespondIO(neuVersionFlatTSP)) {
			return neuVersionFlatTSP;
		}
		// A timestamp is accepted only when it has exactly 10 characters and the stored value is
		// null, empty or judged older by CTools.isDateYounger. A 9- or 11-character response skips
		// the kind silently.
		if (neuVersionFlatTSP != null && neuVersionFlatTSP.length() == 10 && (CVars.lastDataRefreshWDini == null
				|| CVars.lastDataRefreshWDini.equals("")
				|| CTools.isDateYounger(CVars.lastDataRefreshWDini, neuVersionFlatTSP))) {
			if (neuVersionFlatTSP.length() == 10) {
				CVars.lastDataRefreshWDini = neuVersionFlatTSP;
			}
			String FileContent = CTools.getIISFileContent(adress, "user1", "u1", iisFirmaFolder, "wunddoku.ini");
			if (CTools.isRespondIO(FileContent)) {
				boolean written = writeFile("", "wunddoku.ini", FileContent);
				// In this first block updateMeldung is assigned rather than appended; it starts
				// the message and stays empty when the write fails.
				updateMeldung = written ? "Wundarten aktualisiert ...\n" : "";
				if (written) lastDataChanged = true;
			} else {
				updateMeldung = "Wundarten ...\n" + CTools.getErrorFromRequest(FileContent) + "\n";
			}
		} else {
			// This branch gives updateMeldung a definite value before the later blocks append to
			// it.
			updateMeldung = "";
		}

		neuVersionFlatTSP = CTools.getIISFileContent(adress, "user1", "u1", iisFirmaFolder, "pfleger.tsp");
		if (!CTools.isRespondIO(neuVersionFlatTSP)) {
			return updateMeldung + neuVersionFlatTSP;
		}
		if (neuVersionFlatTSP != null && neuVersionFlatTSP.length() == 10 && (CVars.lastDataRefreshMAs == null
				|| CVars.lastDataRefreshMAs.equals("")
				|| CTools.isDateYounger(CVars.lastDataRefreshMAs, neuVersionFlatTSP))) {
			if (neuVersionFlatTSP.length() == 10) {
				CVars.lastDataRefreshMAs = neuVersionFlatTSP;
			}
			String FileContent = CTools.getIISFileContent(adress, "user1", "u1", iisFirmaFolder, "pfleger.dia");
			if (CTools.isRespondIO(FileContent)) {
				boolean written = writeFile("", "pfleger.dia", FileContent);
				if (written) {
					updateMeldung = updateMeldung + "Mitarbeiter aktualisiert ...\n";
					lastDataChanged = true;
				}
			} else {
				updateMeldung = updateMeldung + "Mitarbeiter ...\n" + CTools.getErrorFromRequest(FileContent) + "\n";
			}
		}

		neuVersionFlatTSP = CTools.getIISFileContent(adress, "user1", "u1", iisFirmaFolder, "pati.tsp");
		if (!CTools.isRespondIO(neuVersionFlatTSP)) {
			return updateMeldung + neuVersionFlatTSP;
		}
		// Only for pati, a timestamp that is not 10 characters long gets a second request via
		// CTools.getWebRequest on adress plus the file name. That result is not checked with
		// isRespondIO.
		if (neuVersionFlatTSP == null || neuVersionFlatTSP.length() != 10) {
			// zweiter Versuch ueber die direkte Adresse
			neuVersionFlatTSP = CTools.getWebRequest(adress + "pati.tsp");
		}
		if (neuVersionFlatTSP != null && neuVersionFlatTSP.length() == 10 && (CVars.lastDataRefreshPatis == null
				|| CVars.lastDataRefreshPatis.equals("")
				|| CTools.isDateYounger(CVars.lastDataRefreshPatis, neuVersionFlatTSP))) {
			if (neuVersionFlatTSP.length() == 10) {
				CVars.lastDataRefreshPatis = neuVersionFlatTSP;
			}
			String FileContent = CTools.getIISFileContent(adress, "user1", "u1", iisFirmaFolder, "pati.dia");
			if (CTools.isRespondIO(FileContent)) {
				boolean written = writeFile("", "pati.dia", FileContent);
				if (written) {
					updateMeldung = updateMeldung + "Kunden aktualisiert ...\n";
					lastDataChanged = true;
				}
			} else {
				updateMeldung = updateMeldung + "Kunden ...\n" + CTools.getErrorFromRequest(FileContent) + "\n";
			}
		}

		neuVersionFlatTSP = CTools.getIISFileContent(adress, "user1", "u1", iisFirmaFolder, "patibem.tsp");
		if (!CTools.isRespondIO(neuVersionFlatTSP)) {
			return updateMeldung + neuVersionFlatTSP;
		}
		if (neuVersionFlatTSP != null && neuVersionFlatTSP.length() == 10 && (CVars.lastDataRefreshPatiBem == null
				|| CVars.lastDataRefreshPatiBem.equals("")
				|| CTools.isDateYounger(CVars.lastDataRefreshPatiBem, neuVersionFlatTSP))) {
			if (neuVersionFlatTSP.length() == 10) {
				CVars.lastDataRefreshPatiBem = neuVersionFlatTSP;
			}
			String FileContent = CTools.getIISFileContent(adress, "user1", "u1", iisFirmaFolder, "patibem.dia");
			if (CTools.isRespondIO(FileContent)) {
				boolean written = writeFile("", "patibem.dia", FileContent);
				if (written) {
					updateMeldung = updateMeldung + "Kundenbemerkungen aktualisiert ...\n";
					lastDataChanged = true;
				}
			} else {
				updateMeldung = updateMeldung + "Kundenbemerkungen ...\n" + CTools.getErrorFromRequest(FileContent) + "\n";
			}
		}

		neuVersionFlatTSP = CTools.getIISFileContent(adress, "user1", "u1", iisFirmaFolder, "patidia.tsp");
		if (!CTools.isRespondIO(neuVersionFlatTSP)) {
			return updateMeldung + neuVersionFlatTSP;
		}
		if (neuVersionFlatTSP != null && neuVersionFlatTSP.length() == 10 && (CVars.lastDataRefreshPatiDia == null
				|| CVars.lastDataRefreshPatiDia.equals("")
				|| CTools.isDateYounger(CVars.lastDataRefreshPatiDia, neuVersionFlatTSP))) {
			if (neuVersionFlatTSP.length() == 10) {
				CVars.lastDataRefreshPatiDia = neuVersionFlatTSP;
			}
			String FileContent = CTools.getIISFileContent(adress, "user1", "u1", iisFirmaFolder, "patidia.dia");
			if (CTools.isRespondIO(FileContent)) {
				boolean written = writeFile("", "patidia.dia", FileContent);
				if (written) {
					updateMeldung = updateMeldung + "Kundendiagnosen aktualisiert ...\n";
					lastDataChanged = true;
				}
			} else {
				updateMeldung = updateMeldung + "Kundendiagnosen ...\n" + CTools.getErrorFromRequest(FileContent) + "\n";
			}
		}

		neuVersionFlatTSP = CTools.getIISFileContent(adress, "user1", "u1", iisFirmaFolder, "pativer.tsp");
		if (!CTools.isRespondIO(neuVersionFlatTSP)) {
			return updateMeldung + neuVersionFlatTSP;
		}
		if (neuVersionFlatTSP != null && neuVersionFlatTSP.length() == 10 && (CVars.lastDataRefreshPatiVer == null
				|| CVars.lastDataRefreshPatiVer.equals("")
				|| CTools.isDateYounger(CVars.lastDataRefreshPatiVer, neuVersionFlatTSP))) {
			if (neuVersionFlatTSP.length() == 10) {
				CVars.lastDataRefreshPatiVer = neuVersionFlatTSP;
			}
			String FileContent = CTools.getIISFileContent(adress, "user1", "u1", iisFirmaFolder, "pativer.dia");
			if (CTools.isRespondIO(FileContent)) {
				boolean written = writeFile("", "pativer.dia", FileContent);
				if (written) {
					updateMeldung = updateMeldung + "Kundenverordnungen aktualisiert ...\n";
					lastDataChanged = true;
				}
			} else {
				updateMeldung = updateMeldung + "Kundenverordnungen ...\n" + CTools.getErrorFromRequest(FileContent) + "\n";
			}
		}

		neuVersionFlatTSP = CTools.getIISFileContent(adress, "user1", "u1", iisFirmaFolder, "patiwun.tsp");
		if (!CTools.isRespondIO(neuVersionFlatTSP)) {
			return updateMeldung + neuVersionFlatTSP;
		}
		if (neuVersionFlatTSP != null && neuVersionFlatTSP.length() == 10 && (CVars.lastDataRefreshPatiWun == null
				|| CVars.lastDataRefreshPatiWun.equals("")
				|| CTools.isDateYounger(CVars.lastDataRefreshPatiWun, neuVersionFlatTSP))) {
			if (neuVersionFlatTSP.length() == 10) {
				CVars.lastDataRefreshPatiWun = neuVersionFlatTSP;
			}
			String FileContent = CTools.getIISFileContent(adress, "user1", "u1", iisFirmaFolder, "patiwun.dia");
			if (CTools.isRespondIO(FileContent)) {
				boolean written = writeFile("", "patiwun.dia", FileContent);
				if (written) {
					updateMeldung = updateMeldung + "Kunden Wundstatus aktualisiert ...\n";
					lastDataChanged = true;
				}
			} else {
				updateMeldung = updateMeldung + "Kunden Wundstatus ...\n" + CTools.getErrorFromRequest(FileContent) + "\n";
			}
		}

		neuVersionFlatTSP = CTools.getIISFileContent(adress, "user1", "u1", iisFirmaFolder, "adrallg.tsp");
		if (!CTools.isRespondIO(neuVersionFlatTSP)) {
			return updateMeldung + neuVersionFlatTSP;
		}
		if (neuVersionFlatTSP != null && neuVersionFlatTSP.length() == 10 && (CVars.lastDataRefreshAdr == null
				|| CVars.lastDataRefreshAdr.equals("")
				|| CTools.isDateYounger(CVars.lastDataRefreshAdr, neuVersionFlatTSP))) {
			if (neuVersionFlatTSP.length() == 10) {
				CVars.lastDataRefreshAdr = neuVersionFlatTSP;
			}
			String FileContent = CTools.getIISFileContent(adress, "user1", "u1", iisFirmaFolder, "adrallg.dia");
			if (CTools.isRespondIO(FileContent)) {
				boolean written = writeFile("", "adrallg.dia", FileContent);
				if (written) {
					updateMeldung = updateMeldung + "Allgemeine Adressen aktualisiert ...\n";
					lastDataChanged = true;
				}
			} else {
				updateMeldung = updateMeldung + "Allgemeine Adressen ...\n" + CTools.getErrorFromRequest(FileContent) + "\n";
			}
		}

		neuVersionFlatTSP = CTools.getIISFileContent(adress, "user1", "u1", iisFirmaFolder, "server.tsp");
		if (!CTools.isRespondIO(neuVersionFlatTSP)) {
			return updateMeldung + neuVersionFlatTSP;
		}
		if (neuVersionFlatTSP != null && neuVersionFlatTSP.length() == 10 && (CVars.lastDataRefreshSrv == null
				|| CVars.lastDataRefreshSrv.equals("")
				|| CTools.isDateYounger(CVars.lastDataRefreshSrv, neuVersionFlatTSP))) {
			if (neuVersionFlatTSP.length() == 10) {
				CVars.lastDataRefreshSrv = neuVersionFlatTSP;
			}
			String FileContent = CTools.getIISFileContent(adress, "user1", "u1", iisFirmaFolder, "server.dia");
			// For server, a failed data download adds nothing to the message, unlike the other
			// kinds.
			if (CTools.isRespondIO(FileContent)) {
				boolean written = writeFile("", "server.dia", FileContent);
				if (written) {
					updateMeldung = updateMeldung + "Server-Angaben aktualisiert ...\n";
					// Serveradressen uebernehmen
					checkServerFileDia();
					lastDataChanged = true;
				}
			}
		}

		String meldung;
		// lastDataChanged is true when any file was written, and then aktualState becomes
		// StateReLoad. Example: only pfleger.dia written gives the two fixed lines followed by
		// "Mitarbeiter aktualisiert ...". When nothing was written, the collected error lines are
		// dropped in favour of the fixed text.
		if (lastDataChanged) {
           CVars.aktualState = CVars.StateEnum.StateReLoad;
           meldung = !updateMeldung.equals("") ? "Aktualisierungen durchgeführt.\nNeue Daten empfangen.\n" + updateMeldung
        		   : "Aktualisierungen durchgeführt.\nNeue Daten empfangen.";
		} else {
            meldung = "Aktualisierungen abgerufen.\nKeine bzw. keine neuen Daten.";
		}
		// Early returns above skip this line, but onStart has already set the same flag.
		CVars.restartServiceBaseData = true;
        return meldung;
}
	
	/**
	 * Downloads the master data off the main thread; an admin sees the result in a toast.
	 */
	private class DownStammFiles extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			// Only the first parameter is used, which is the address passed by onStart.
			return downloadStammFiles(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			// onPostExecute runs on the main thread, where the toast can be shown; non-admin users
			// get no result message.
			if (CVars.isAdmin) Toast.makeText(ServiceBaseData.this, result, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Reads server.dia from the master folder, turns CRLF line ends into a separator character,
	 * splits on it and applies each key=value line to the CVars addresses. The file is deleted
	 * afterwards, so its contents are applied only once per download.
	 */
	private void checkServerFileDia() {
		File rootBasePath = new File(CTools.getPathStamm());
		File FileServer = new File(rootBasePath.getAbsolutePath(), "server.dia");
		String[] stringToken;
		char zeilenTrenner = '\u00fe';
        
        if (FileServer.exists() && FileServer.isFile()) {
        	String inBuffer = CTools.readFile(FileServer.getParent(), FileServer.getName(), 1);
			int iPos = inBuffer.indexOf("\r\n");
			// Only CRLF is converted, so a file that uses bare LF line ends stays one token, and
			// only its first key can match.
			if (iPos > -1) {
				inBuffer = inBuffer.replace("\r\n", "" + zeilenTrenner);
			} 

			stringToken = inBuffer.split(zeilenTrenner +"");
			for (int i=0; i < stringToken.length; i++) {
				if (stringToken[i].contains("=")) 
				{
					// Only the text between the first and second "=" is used: "IIS=a=b" yields
					// "a". "IIS=" splits into one element, so the value is left unchanged.
					String[] arrTokens = stringToken[i].split("="); 
					// "IISFirma" and "IISFolder" must be tested before the plain "IIS" prefix,
					// since both also start with "IIS" and would otherwise overwrite iisAddress.
					if (stringToken[i].startsWith("IISFirma")) {					// Standardfirma wg. WLANAdresse
						if (arrTokens.length > 1) CVars.iisWLAN = arrTokens[1];
					} else if (stringToken[i].startsWith("IISFolder")) { 			// Ordner auf dem Server
						if (arrTokens.length > 1) CVars.iisFolder = arrTokens[1];
					} else if (stringToken[i].startsWith("IIS")) { 				// Default WAN
						if (arrTokens.length > 1) CVars.iisAddress = arrTokens[1];
					}
				}
			}
			FileServer.delete();
        }        
	}

	/**
	 * Creates the master folder with a single mkdir, plus an optional subfolder when
	 * VerzNameTeilPfad is non-empty; every caller here passes "". Names ending in .apk are decoded
	 * with CTools.decodeToByteArray and written as bytes; all others are written as UTF-8 text.
	 * The result is true only when the write and the close of the writer succeed, and any
	 * Throwable yields false.
	 */
	private Boolean writeFile(String VerzNameTeilPfad, String FileName, String InhaltString) {
		Boolean result = false;
		FileOutputStream out = null;
		OutputStreamWriter outWriter = null;
		Boolean isApk = FileName.endsWith(".apk");
		
		try {
			File rootPath = new File(CTools.getPathStamm());
			if (!rootPath.exists()) {
				rootPath.mkdir();
			}
			File outFile;
			if (VerzNameTeilPfad.length() == 0) { 
				outFile = new File(rootPath.getAbsolutePath(), FileName);
			} else {
				File rootSubPath = new File(rootPath.getAbsolutePath(), VerzNameTeilPfad);
				if (!rootSubPath.exists()) {
					rootSubPath.mkdir();
				}
				outFile = new File(rootSubPath.getAbsolutePath(), FileName); 
				}
			
			// FileOutputStream replaces an existing file of the same name, so each download
			// overwrites the previous copy.
			out = new FileOutputStream(outFile);
			if (isApk) {
				// apk-Inhalt wird dekodiert binaer geschrieben
				out.write(CTools.decodeToByteArray(InhaltString));
			} else {
				outWriter = new OutputStreamWriter(out,StandardCharsets.UTF_8);
				outWriter.write(InhaltString);
			}
			result = true;

		} catch (Throwable t) {
			result = false;
		} finally {
			try {
				// Closing the writer flushes its buffered characters, so a failure here means the
				// text may not be on disk and the result becomes false.
				if (outWriter != null) {
					outWriter.close();
				}
			} catch (IOException t) {
				result = false;
			}
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException t) {
			}
		}
		return result;					
	}
	
	@Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so the service can only be started.
        return null;
    }
	
}
