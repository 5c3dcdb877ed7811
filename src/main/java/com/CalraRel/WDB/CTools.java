/*
 * Bundles static helpers used across the app: strings from the current clock, date parsing from
 * file names and version stamps, lookups in the shared lists CVars.WundArten and CVars.Kunden,
 * file helpers, Base64 coding and HTTP calls to a web service. getExternalStorage fills the static
 * path fields that getPathStamm, deleteFile and existsFile read, so it has to run before those
 * paths are used; ExistsDataPath runs it on demand. The HTTP helpers catch exceptions from the
 * request and return text instead. isRespondIO tells real responses apart from messages that start
 * with "error:" or "Fehler ". getIISAddress builds the service address that the put and get
 * file-content calls post to.
 */
package com.CalraRel.WDB;

import android.app.Activity;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * All members are static, so callers reach them through the class name without an instance.
 */
public class CTools extends Activity {

    /**
     * Linear search for the first entry whose Bezeichnung equals the argument exactly, case
     * included; null when none matches. checkWundartExists below matches ignoring case and also by
     * BezeichnungOriginal.
     */
    static CWundArt getWundArt(String myBezeichnung) {
        for (int i = 0; i < CVars.WundArten.size(); i++) {
            CWundArt WA = CVars.WundArten.get(i);
            if (WA.Bezeichnung.equals(myBezeichnung)) {
                return WA;
            }
        }
        return null;
    }

    /**
     * Each date helper builds its own SimpleDateFormat per call because that class keeps mutable
     * state and must not be shared between threads. All of them use the default locale and time
     * zone.
     */
    static String ActualDateTime() {
        SimpleDateFormat sdfDateTime = new SimpleDateFormat(
                "dd.MM.yyyy HH:mm:ss", Locale.getDefault());
        // java.sql.Date is used here, but it holds the full millisecond value, so the formatter
        // still prints hours, minutes and seconds.
        Date now = new Date(System.currentTimeMillis());
        return sdfDateTime.format(now);
    }


    static String ActualDate() {
        SimpleDateFormat sdfDate = new SimpleDateFormat(
                "dd.MM.yyyy", Locale.getDefault());
        Date now = new Date(System.currentTimeMillis());
        return sdfDate.format(now);
    }


    static String actualDay() {
        SimpleDateFormat sdfDate = new SimpleDateFormat(
                "dd", Locale.getDefault());
        Date now = new Date(System.currentTimeMillis());
        return sdfDate.format(now);
    }


    static String actualMonth() {
        SimpleDateFormat sdfDate = new SimpleDateFormat(
                "MM", Locale.getDefault());
        Date now = new Date(System.currentTimeMillis());
        return sdfDate.format(now);
    }


    static String actualYear() {
        SimpleDateFormat sdfDate = new SimpleDateFormat(
                "yyyy", Locale.getDefault());
        Date now = new Date(System.currentTimeMillis());
        return sdfDate.format(now);
    }

    static String actualDayAndMonth() {
        SimpleDateFormat sdfDate = new SimpleDateFormat(
                "dd.MM.", Locale.getDefault());
        Date now = new Date(System.currentTimeMillis());
        return sdfDate.format(now);
    }


    static String ActualTime() {
        SimpleDateFormat sdfDate = new SimpleDateFormat(
                "HH:mm:ss", Locale.getDefault());
        Date now = new Date(System.currentTimeMillis());
        return sdfDate.format(now);
    }


    /**
     * Sortable form: 10 June 2024 at 14:30:05 gives 20240610143005. DateFromFileName parses this
     * layout back.
     */
    static String actualTimeStamp() {
        SimpleDateFormat sdfDate = new SimpleDateFormat(
                "yyyyMMddHHmmss", Locale.getDefault());
        Date now = new Date(System.currentTimeMillis());
        return sdfDate.format(now);
    }

    /**
     * Signed day distance from today to this year's occurrence of the birthday. It is positive
     * when the birthday is still ahead, negative when it has passed, and 0 on the day itself. Only
     * day and month of the dd.MM.yyyy input are read. Input that is not exactly 10 characters
     * yields -2000, which lies outside the range of real results.
     */
    static int getDaysBeetweenBirthDayAndToday(String Geburtsdatum) {
        long difference = 0;
        int days = -2000;
        if (Geburtsdatum.length() != 10){
            return days;
        }


        // The current year replaces the birth year, so the comparison is with this year's
        // birthday. With today 10.06, input 15.06.1980 gives 5 and input 05.06.1980 gives -5.
        int jahr = Integer.parseInt(CTools.actualYear());
        int monat = Integer.parseInt(Geburtsdatum.substring(3, 5));
        int tag = Integer.parseInt(Geburtsdatum.substring(0, 2));

        // Calendar.getInstance starts from now, so milliseconds stay set on both calendars.
        // Rounding the day quotient below absorbs them, and a daylight-saving hour as well.
        Calendar dateBirth = Calendar.getInstance();

        dateBirth.set(Calendar.DAY_OF_MONTH, tag);
        dateBirth.set(Calendar.MONTH, monat - 1);
        dateBirth.set(Calendar.YEAR, jahr);
        dateBirth.set(Calendar.HOUR_OF_DAY, 0);
        dateBirth.set(Calendar.MINUTE, 0);
        dateBirth.set(Calendar.SECOND, 0);

        Calendar dateToday = Calendar.getInstance();
        dateToday.set(Calendar.DAY_OF_MONTH, dateToday.get(Calendar.DAY_OF_MONTH));
        dateToday.set(Calendar.MONTH, dateToday.get(Calendar.MONTH));
        dateToday.set(Calendar.YEAR, dateToday.get(Calendar.YEAR));
        dateToday.set(Calendar.HOUR_OF_DAY, 0);
        dateToday.set(Calendar.MINUTE, 0);
        dateToday.set(Calendar.SECOND, 0);


        if (dateToday.after(dateBirth)) {
            difference = dateToday.getTimeInMillis()
                    - dateBirth.getTimeInMillis();
            // Math.round yields a long, which is turned into an int through a string. The sign is
            // flipped so that passed birthdays come out negative.
            days = Integer.parseInt("" + Math.round((double) difference / TimeUnit.DAYS.toMillis(1))) * -1;
        } else {
            difference = dateBirth.getTimeInMillis()
                    - dateToday.getTimeInMillis();
            days = Integer.parseInt("" + Math.round((double) difference / TimeUnit.DAYS.toMillis(1)));
        }
        return days;
    }


    /**
     * Returns the first customer whose dsguid matches ignoring case, or null. A null argument
     * matches nothing.
     */
    static CKunde getKunde(String strDsgUID) {
        for (CKunde K : CVars.Kunden) {
            if (K.dsguid.equalsIgnoreCase(strDsgUID)) {
                return K;
            }
        }
        return null;
    }


    /**
     * Compares intKdNummer with idx and returns the first hit or null.
     */
    static CKunde getKunde(int intKdNummer) {
        for (CKunde K : CVars.Kunden) {
            if (K.idx == intKdNummer) {
                return K;
            }
        }
        return null;
    }


    /**
     * Returns the age in whole years as a string, or an empty string unless the input has exactly
     * 10 characters (dd.MM.yyyy). It subtracts the birth year from the current year and takes one
     * year off when this year's birthday is more than 5 days ahead. With today 10.06.2024, born
     * 20.06.1980 (10 days ahead) gives 43, born 13.06.1980 (3 days ahead) already gives 44, and
     * born 01.06.1980 gives 44.
     */
    static String getAlter(String Geburtsdatum) {
        if (Geburtsdatum.length() != 10) {
            return "";
        }
        int JahrGeburt = Integer.parseInt(Geburtsdatum.substring(6));
        int jahr = Integer.parseInt(CTools.actualYear());
        int monat = Integer.parseInt(Geburtsdatum.substring(3, 5));
        int tag = Integer.parseInt(Geburtsdatum.substring(0, 2));
        int Jahre;

        Calendar dateBirth = Calendar.getInstance();
        long difference = 0;

        dateBirth.set(Calendar.DAY_OF_MONTH, tag);
        dateBirth.set(Calendar.MONTH, monat - 1);
        dateBirth.set(Calendar.YEAR, jahr);
        dateBirth.set(Calendar.HOUR_OF_DAY, 0);
        dateBirth.set(Calendar.MINUTE, 0);
        dateBirth.set(Calendar.SECOND, 0);

        Calendar dateToday = Calendar.getInstance();
        dateToday.set(Calendar.DAY_OF_MONTH, dateToday.get(Calendar.DAY_OF_MONTH));
        dateToday.set(Calendar.MONTH, dateToday.get(Calendar.MONTH));
        dateToday.set(Calendar.YEAR, dateToday.get(Calendar.YEAR));
        dateToday.set(Calendar.HOUR_OF_DAY, 0);
        dateToday.set(Calendar.MINUTE, 0);
        dateToday.set(Calendar.SECOND, 0);

        int days = 0;
        if (dateBirth.after(dateToday)) {
            difference = dateBirth.getTimeInMillis()
                    - dateToday.getTimeInMillis();
            days = Integer.parseInt("" + Math.round((double) difference / TimeUnit.DAYS.toMillis(1)));
            // Geburtstag liegt noch mehr als 5 Tage in der Zukunft: ein Jahr weniger
            if (days > 5) {
                JahrGeburt = JahrGeburt + 1;
            }
        }

        Jahre = jahr - JahrGeburt;

        return String.valueOf(Jahre);
    }

    /**
     * Turns a 23-character name such as "26.11.2019 14:30:05.jpg" into the sortable stamp
     * "20191126143005"; any other length gives "". Lowercasing first lets ".JPG" be stripped too.
     * After spaces, dots and colons are removed the text is ddMMyyyyHHmmss, and the substrings
     * reorder it to yyyyMMddHHmmss.
     */
    static String getTimeStampFromDate(String expDatum) {
        if (expDatum.length() == 23) {
            expDatum = expDatum.toLowerCase().replace(".jpg", "")
                    .replace(" ", "").replace(".", "").replace(":", "");
            // Tausch jahr mit tag
            expDatum = expDatum.substring(4, 8) + expDatum.substring(2, 4)
                    + expDatum.substring(0, 2) + expDatum.substring(8);
        } else {
            expDatum = "";
        }
        return expDatum;
    }

    /**
     * Reads the stamp after the first underscore and returns it as dd.MM.yyyy HH:mm:ss.
     * "wun_12_20191126143005.inf" becomes "26.11.2019 14:30:05". With only a date, as in
     * "wun_12_20191126.inf", the current time is appended. Without an underscore the result is "".
     * The part after the underscore needs at least 8 characters, and 12 once it is longer than 8,
     * or substring throws.
     */
    static String DateFromFileName(String Filename) {
        String strBild = Filename.replace(".inf", "").replace("wun_", "");
        if (strBild.indexOf("_") == -1) {
            return "";
        }
        // Zeitstempel nach dem ersten "_" im Format yyyyMMdd[HHmmss]
        strBild = strBild.substring(strBild.indexOf("_") + 1);
        String Jahr = strBild.substring(0, 4);
        String Monat = strBild.substring(4, 6);
        String Tag = strBild.substring(6, 8);
        if (strBild.length() > 8) {
            String Stunde = strBild.substring(8, 10);
            String Minute = strBild.substring(10, 12);
            String Sekunde = strBild.substring(12);
            return Tag + "." + Monat + "." + Jahr + " " + Stunde + ":"
                    + Minute + ":" + Sekunde;
        } else {
            return Tag + "." + Monat + "." + Jahr + " " + ActualTime();
        }
    }

    /**
     * Pads on the left with Fuellzeichen until the length reaches at least Laenge; a null or empty
     * fill means "0". (7, 3, null) gives "007", and numbers already that long come back unchanged.
     * A fill longer than one character is prepended whole, so the result can exceed Laenge: (7, 4,
     * "ab") gives "abab7".
     */
    static String getFuehrendeNull(int Nummer, int Laenge,
                                          String Fuellzeichen) {
        String Ergebnis;
        Ergebnis = Nummer + "";
        if (Fuellzeichen == null || Fuellzeichen.isEmpty()) {
            Fuellzeichen = "0";
        }
        while (Ergebnis.length() < Laenge) {
            Ergebnis = Fuellzeichen + Ergebnis;
        }
        return Ergebnis;
    }

    /**
     * Builds a 36-character string in the 8-4-4-4-12 layout. Positions 8, 13, 18 and 23 hold
     * dashes and position 14 holds a fixed "4". Each of the other 31 positions gets a random
     * lowercase hex digit from java.util.Random.
     */
    static String newGUID() {
        String Ergebnis = "";
        Random rND = new Random();
        for (int index = 0; index < 36; index++) {
            switch (index) {
                case 8:
                    Ergebnis = Ergebnis + "-";
                    break;
                case 13:
                    Ergebnis = Ergebnis + "-";
                    break;
                case 14:
                    Ergebnis = Ergebnis + "4";
                    break;
                case 18:
                    Ergebnis = Ergebnis + "-";
                    break;
                case 23:
                    Ergebnis = Ergebnis + "-";
                    break;
                default:
                    int wert = rND.nextInt(16);
                    Ergebnis = Ergebnis
                            + "0123456789abcdef".substring(wert, wert + 1);
                    break;
            }
        }

        return Ergebnis;
    }

    /**
     * Case-insensitive lookup over CVars.WundArten that tests each entry's Bezeichnung and then
     * its BezeichnungOriginal before moving on to the next entry. A match on BezeichnungOriginal
     * writes the argument into that entry's Bezeichnung. This changes the shared list, so later
     * lookups with that spelling hit the first test. Returns null when nothing matches.
     */
    public static CWundArt checkWundartExists(String strWundArt) {
        for (CWundArt WA : CVars.WundArten) {
            if (WA.Bezeichnung.equalsIgnoreCase(strWundArt)) {
                return WA;
            }
            if (WA.BezeichnungOriginal != null) {
                if (WA.BezeichnungOriginal.equalsIgnoreCase(strWundArt)) {
                    WA.Bezeichnung = strWundArt;
                    return WA;
                }
            }
        }
        return null;
    }

    /**
     * Tries the current name first, then the original name. A null BezeichnungOriginal matches
     * nothing in the String overload and gives null.
     */
    public static CWundArt checkWundartExists(CWundArt wa) {
        CWundArt wan = CTools.checkWundartExists(wa.Bezeichnung);
        if (wan == null) {
            wan = CTools.checkWundartExists(wa.BezeichnungOriginal);
        }
        return wan;
    }

    /**
     * Moves a file: it copies Source to Target in 1 KB chunks, then deletes Source. The result
     * reports only the copy; the outcome of the delete is just printed. When either file cannot be
     * opened or an I/O error occurs, it returns false and Source stays in place.
     */
    public static Boolean copyFile(String Source, String Target) {
        Boolean ret = false;
        try {
            File AFile = new File(Source);
            File EFile = new File(Target);

            // try-with-resources closes both streams before the delete below runs.
            try (InputStream in = new FileInputStream(AFile);
                 OutputStream out = new FileOutputStream(EFile)) {
                byte[] buffer = new byte[1024];
                int length;
                while ((length = in.read(buffer)) > 0){
                    out.write(buffer, 0, length);
                }
            }
            Boolean deleted = AFile.delete();
            System.out.println("File copied. Source deleted : " + deleted);
            ret = true;

        }catch(FileNotFoundException ex){
            // FileNotFoundException is caught ahead of IOException because it is a subclass of it.
            // It is also raised when Target cannot be created.
            System.out.println(ex.getMessage() + " in the specified directory.");
            Log.e("WD", ex.getMessage());

        }
        catch(IOException e){
            System.out.println(e.getMessage());
            Log.e("WD", e.getMessage());
        }
        return ret;
    }

    /**
     * getExternalStorage sets this to the Daten folder under PathStammIntern. It is null when
     * storage is not writeable or has not been probed yet; ExistsDataPath tests it.
     */
    public static String PathDaten;

    /**
     * getPathStamm returns PathStamm when CVars.useTogether is set. It is the ATS folder under WD
     * when that folder could be made, otherwise WD itself. PathStammIntern is the WD folder.
     */
    public static String PathStamm;
    public static String PathStammIntern;

    /**
     * PathPhotos is the Bilder folder under PathStammIntern. PathPhotosDCIM is the device camera
     * folder: DCIM/Camera if it exists, else DCIM.
     */
    public static String PathPhotos;
    public static String PathPhotosDCIM;

    /**
     * These hold the storage state from the last getExternalStorage call and are null before the
     * first call.
     */
    public static Boolean ExternalStorageAvailable;
    public static Boolean ExternalStorageWriteable;

    /**
     * Chooses between the ATS root and the WD root by CVars.useTogether. Both are null until
     * getExternalStorage has set them.
     */
    public static String getPathStamm() {
        if (CVars.useTogether == false) {
            return PathStammIntern;
        } else {
            return PathStamm;
        }
    }

    /**
     * Probes external storage and fills the static path fields, creating WD, WD/ATS, WD/Bilder and
     * WD/Daten as needed. Calling mkdir on an existing folder does no harm, and the exists checks
     * decide what gets stored. ExternalStorageAvailable is reset to false first, so an exception
     * from the state query leaves it false and the paths untouched.
     */
    public static void getExternalStorage() {
        String state;
        ExternalStorageAvailable = false;
        try {

            state = Environment.getExternalStorageState();
        } catch (Exception ignored) {
            return;
        }
        if (Environment.MEDIA_MOUNTED.equals(state)) { // Mit Schreibberechtigung
            ExternalStorageWriteable = true;
            File SDDir = Environment.getExternalStorageDirectory();
            File PhotosDCIM;
            // Prefers DCIM/Camera and falls back to DCIM. PathPhotosDCIM stays unchanged when DCIM
            // is missing.
            PhotosDCIM = new File(SDDir.getAbsolutePath() + "/DCIM");
            if (PhotosDCIM.exists()) {
                PathPhotosDCIM = PhotosDCIM.getAbsolutePath();
                PhotosDCIM = new File(PhotosDCIM.getAbsolutePath() + "/Camera");
                if (PhotosDCIM.exists()) {
                    PathPhotosDCIM = PhotosDCIM.getAbsolutePath();
                }
            }

            SDDir = Environment.getExternalStorageDirectory();
            File wDDir = new File(SDDir.getAbsolutePath() + "/WD");
            wDDir.mkdir();
            if (wDDir.exists()) {
                PathStammIntern = wDDir.getAbsolutePath();
                PathStamm = wDDir.getAbsolutePath();
            }
            File Stammverzeichnis;
            // The ATS folder is created whatever useTogether is, but it becomes PathStamm only
            // when useTogether is true.
            Stammverzeichnis = new File(wDDir.getAbsolutePath() + "/ATS");
            Stammverzeichnis.mkdir();
            if (Stammverzeichnis.exists() && CVars.useTogether == true) {
                PathStamm = Stammverzeichnis.getAbsolutePath();
            }

            // Bilder and Daten hang off PathStammIntern, so they stay in WD even when PathStamm
            // points at ATS.
            Stammverzeichnis = new File(PathStammIntern + "/Bilder");
            Stammverzeichnis.mkdir();
            if (Stammverzeichnis.exists()) {
                PathPhotos = Stammverzeichnis.getAbsolutePath();
            }

            Stammverzeichnis = new File(PathStammIntern + "/Daten");
            Stammverzeichnis.mkdir();
            if (Stammverzeichnis.exists()) {
                PathDaten = Stammverzeichnis.getAbsolutePath();
            }

            ExternalStorageAvailable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // Read only
            ExternalStorageAvailable = true;
            // In the read-only and unmounted states the data, photo and root paths are cleared, so
            // ExistsDataPath reports false. PathStammIntern and PathPhotosDCIM keep any earlier
            // values.
            ExternalStorageWriteable = false;
            PathDaten = null;
            PathPhotos = null;
            PathStamm = null;
        } else {
            // Weder noch
            ExternalStorageAvailable = ExternalStorageWriteable = false;
            PathDaten = null;
            PathPhotos = null;
            PathStamm = null;
        }

    }

    public static Boolean ExistsDataPath() {
        // Prüft, ob der Pfad zu den Daten auf dem User-Device vorhanden ist.
        // Wenn der Pfad nicht definiert ist, wird versucht es zu definieren. Schlägt dies fehl, wird false
        // zurückgegeben
        if (PathDaten == null) {
            getExternalStorage();
        }
        if (PathDaten == null) {
            return false;
        } else {
            return true;
        }
    }


    static String getVersionFromStamp(String strFullDate) {
        int count = 0;
        String Jahr = "";
        String strVersionOhnePunkte = strFullDate;
        String Ergebnis="";
        while(strVersionOhnePunkte.lastIndexOf(".") > -1){
            count = count + 1;
            int x = strVersionOhnePunkte.lastIndexOf(".");
            if(Ergebnis.equals("")){
                Ergebnis = strVersionOhnePunkte.substring(x+1);
            } else {
                // das dritte Teilstück von hinten ist das Jahr
                if(count == 3) {
                    Jahr = strVersionOhnePunkte.substring(x+1);
                    Jahr = "20" + Jahr;
                    Ergebnis = Ergebnis + "." + Jahr;
                }else {
                    Ergebnis = Ergebnis + "." + strVersionOhnePunkte.substring(x + 1);
                }
            }
            strVersionOhnePunkte = strVersionOhnePunkte.substring(0, x);
        }
        return Ergebnis;
    }


    /**
     * Sends a GET request and returns the body decoded as UTF-8, or null when the response has no
     * entity. Failures come back as text starting with "error:", which isRespondIO treats as
     * failure. A connection failure names the address up to its last slash.
     */
    static public String getWebRequest(String strWebadresse) {
        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpGet httpget = new HttpGet(strWebadresse);
            HttpResponse response;
            try {
                response = httpclient.execute(httpget);
            } catch (Exception e) {
                // If the address has no slash, this substring throws and the outer catch returns
                // the exception message instead.
                return "error:" + "keine Verbindung zu " + strWebadresse.substring(0, strWebadresse.lastIndexOf("/"));
            }
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                return EntityUtils.toString(entity, "UTF-8");
            } else {
                return null;
            }
        } catch (Exception e) {
            return "error:" + e.getMessage();
        }
    }


    /**
     * Same request as getWebRequest, but the entity goes to EntityUtils without a null check. A
     * missing body therefore ends in the outer catch as an "error:" string rather than null.
     */
    static public String getWebRequestContent(String strWebadresse) {
        String Ergebnis;
        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpGet httpget = new HttpGet(strWebadresse);
            HttpResponse response;
            try {
                response = httpclient.execute(httpget);
            } catch (Exception e) {
                return "error:" + "keine Verbindung zu " + strWebadresse.substring(0, strWebadresse.lastIndexOf("/"));
            }
            HttpEntity entity = response.getEntity();
            Ergebnis = EntityUtils.toString(entity, "UTF-8");


        } catch (Exception e) {
            return "error:" + e.getMessage();
        }
        return Ergebnis;
    }

    /**
     * An empty strDir resolves strName under getPathStamm(). Returns true when the file existed
     * and delete was called; the boolean from File.delete is not examined. Returns false when the
     * file is missing or any exception occurs, including a null root path.
     */
    static public Boolean deleteFile(String strDir, String strName) {
        // Rückgabe, ob die Datei gelöscht wurde
        try {
            File myFile;
            if (strDir.length() == 0) {
                File myDir = new File(CTools.getPathStamm());
                myFile = new File(myDir.getAbsolutePath() + "/" + strName);
            } else {
                myFile = new File(strDir, strName);
            }
            if (myFile.exists() == true) {
                try {
                    myFile.delete();
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }


    /**
     * Uses the same path rules as deleteFile; any exception counts as the file not existing.
     */
    static public Boolean existsFile(String strDir, String strName) {
        // Rückgabe, ob die Datei existiert
        try {
            File myFile;
            if (strDir.length() == 0) {
                File myDir = new File(CTools.getPathStamm());
                myFile = new File(myDir.getAbsolutePath() + "/" + strName);
            } else {
                myFile = new File(strDir, strName);
            }
            return myFile.exists();
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * Reads a text file line by line, as ISO-8859-15 when Codierung is 0 and as UTF-8 otherwise.
     * Lines are joined with þ (U+00FE), with no separator at the end. Unlike deleteFile, an empty
     * strDir takes strName as the full path. Read errors are logged, and whatever was read up to
     * that point is used.
     */
    static public String readFile(String strDir, String strName, int Codierung) {
        Log.d("WD", "Lese Datei : " + strDir + "/" + strName + " ...");
        FileInputStream fis = null;
        InputStreamReader isr = null;
        BufferedReader myReader = null;
        String strEinzeilen;
        StringBuilder sData = new StringBuilder();
        try {
            File myFile;
            if (strDir.length() == 0) {
                myFile = new File(strName);
            } else {
                myFile = new File(strDir, strName);
            }
            fis = new FileInputStream(myFile);
            if (Codierung == 0) {
                isr = new InputStreamReader(fis, "ISO-8859-15");
            } else {
                isr = new InputStreamReader(fis, StandardCharsets.UTF_8);
            }
            myReader = new BufferedReader(isr);
            while (true) {
                strEinzeilen = myReader.readLine();
                if (strEinzeilen == null) break;
                if (sData.length() > 0) {
                    sData.append("\u00fe");
                }
                sData.append(strEinzeilen);
            }
        } catch (Throwable tt) {
            Log.e("WD", "Variablen.readFile()", tt);

        } finally {
            // The readers are closed from the outermost inward. Each close has its own try, so one
            // failure does not skip the others.
            if (myReader != null) {
                try {
                    myReader.close();
                } catch (IOException e) {
                    Log.e("WD", "Variablen.readFile().br.close()", e);
                }
            }
            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException e) {
                    Log.e("WD", "Variablen.readFile().isr.Close()", e);
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    Log.e("WD", "Variablen.readFile().fis.Close()", e);
                }
            }
        }
        strEinzeilen = sData.toString();
        // Base64 enthält keines der Zeichen ":" ";" "|". Ist wenigstens eines davon
        // enthalten, wird nicht decodiert.
        if ((strEinzeilen.indexOf(":") != -1) || (strEinzeilen.indexOf(";") != -1) || (strEinzeilen.indexOf("|") != -1)) {
            return strEinzeilen;
        }
        // Text longer than 12 characters that does not come from an .ini file is treated as Base64
        // and decoded, giving "" if decoding fails. A short text such as "a=1" comes back as read.
        if ((strEinzeilen.length() > 12) && (strName.indexOf(".ini") == -1)) {
            return CTools.decode(strEinzeilen);
        } else {
            return strEinzeilen;
        }
    }


    /**
     * Each opening tag must be followed by its closing tag, or substring throws. Without either
     * tag the text itself, such as "Fehler  IIS : 1404", is the error.
     */
    public static String getErrorFromRequest(String strFehler) {
        String strHTML = "";
        String strFehlerNeu = "";
        String strFehlerH2 = "";
        // Takes the text between <h1> and </h1> and the text between <h2> and </h2> and joins them
        // with a newline. "<h1>Serverfehler</h1><h2>Timeout</h2>" gives "Serverfehler\nTimeout".
        // With only one tag the other half is empty, so the result starts or ends with the
        // newline. Only when neither tag is found is the whole input used.
        if (strFehler.indexOf("<h1>") > -1) {
            strHTML = strFehler.substring(strFehler.indexOf("<h1>"));
            strHTML = strHTML.substring(0, strHTML.indexOf("</h1>"));
            strFehlerNeu = strHTML.replace("<h1>", "");
        }
        if (strFehler.indexOf("<h2>") > -1) {
            strHTML = strFehler.substring(strFehler.indexOf("<h2>"));
            strHTML = strHTML.substring(0, strHTML.indexOf("</h2>"));
            strFehlerH2 = strHTML.replace("<h2>", "");
        }
        return getErrorRequestString(strHTML.equals("") ? strFehler : strFehlerNeu + "\n" + strFehlerH2);
    }

    /**
     * These inputs count as failure: null, empty, any text containing "Serverfehler", and text
     * starting with "Fehler " or "error:". The last two cover putIISFileContent's exception and
     * no-answer messages and the failures of getWebRequest and getWebRequestContent.
     */
    public static Boolean isRespondIO(String strIO) {
        if (strIO == null) {
            return false;
        } else if (strIO.equals("")) {
            return false;
        } else if (strIO.indexOf("Serverfehler") > -1) {
            return false;
        } else if (strIO.startsWith("Fehler ")) {
            return false;
        } else if (strIO.startsWith("error:")) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Rewrites resolver messages. "Unable to resolve host" becomes a German hint, and everything
     * from "No address associated" onward becomes a request to check the connection settings.
     * "Unable to resolve host "srv": No address associated with hostname" ends as "Keine
     * Verbindung zum Host ...\n "srv": Bitte Verbindungsangabe prüfen."
     */
    public static String getErrorRequestString(String strFehler) {
        if (strFehler.indexOf("Unable to resolve host") > -1) {
            strFehler = strFehler.replace("Unable to resolve host", "Keine Verbindung zum Host ...\n").trim();
        }
        if (strFehler.indexOf("No address associated") > -1) {
            strFehler = strFehler.substring(0, strFehler.indexOf("No address associated")) + "Bitte Verbindungsangabe prüfen.";
        }
        return strFehler;
    }


    /**
     * Defaults to the gfc endpoint, the one that getIISFileContent posts to.
     */
    public static String getIISAddress() {
        return getIISAddress(true);
    }

    /**
     * Starts from CVars.iisAddress, or from CVars.iisWLAN when the send state is perIISWLAN. It
     * makes sure the path contains wws.asmx and ends in a slash, then appends gfc for true or pfc
     * for false. "srv/app" becomes "srv/app/wws.asmx/gfc", and "srv/app/wws.asmx" becomes
     * "srv/app/wws.asmx/pfc" for false. A null or empty base gives "".
     */
    public static String getIISAddress(Boolean gfcDaten) {
        String ret = CVars.iisAddress;
        if (CVars.dataSendState == CVars.DataSendStateEnum.perIISWLAN){
            ret = CVars.iisWLAN;
        }
        if ((ret != null) && (!ret.isEmpty())) {
            if (ret.indexOf("wws.asmx") == -1) {
                if (!ret.endsWith("/")){
                    ret = ret + "/";
                }
                ret = ret + "wws.asmx";
            }
            if (!ret.endsWith("/")){
                ret = ret + "/";
            }
            if (gfcDaten) {
                ret = ret + "gfc";
            } else {
                ret = ret + "pfc";
            }
        } else {
            ret = "";
        }
        return ret;
    }


    /**
     * Uploads strContent through the pfc endpoint as a form post with fields u, p, fo, fn, o and
     * ct, encoded as UTF-8. It returns the server answer passed through CVars.getIISResponsAnswer.
     * The login and address checks come first and return German messages without touching the
     * network.
     */
    public static String putIISFileContent(String myUser, String myPassword, String myFolder, String myFileName, String myOverwrite, String strContent) {
        if (CVars.user == null) {
            return "Ohne Anmeldung kein Datenversand.";
        }
        if (CVars.iisAddress.equals("")) {
            return "Keine IIS-Adresse angegeben.";
        }
        String strAddress = getIISAddress(false);

        if ((strAddress != null) && (strAddress != "")) {
            try {
                // Allowing all operations on the current thread lets the blocking request run even
                // when called from the main thread, where Android would otherwise reject network
                // access.
                if (Build.VERSION.SDK_INT > 9) {
                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                    StrictMode.setThreadPolicy(policy);
                }
                String content;

                HttpClient httpClient = new DefaultHttpClient();
                HttpPost post = new HttpPost(strAddress);
                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("u", myUser));
                params.add(new BasicNameValuePair("p", myPassword));
                params.add(new BasicNameValuePair("fo", myFolder));
                params.add(new BasicNameValuePair("fn", myFileName));
                params.add(new BasicNameValuePair("o", myOverwrite));
                params.add(new BasicNameValuePair("ct", strContent));

                post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

                HttpResponse response = null;
                HttpEntity entity;
                    response = httpClient.execute(post);
                    entity = response.getEntity();
                    if (entity != null) {
                        try {
                            content = EntityUtils.toString(entity, "UTF-8");
                            content = CVars.getIISResponsAnswer(content);
                            return content;
                        } catch (Throwable e) {
                            return "Fehler Throwable : " + e.getMessage();
                        }
                    } else {
                        return "Fehler : Keine Antwort vom Server.";
                    }

            } catch (Exception e) {
                // The exception message loses its ": " separators and gets the address appended on
                // a new line, so the user sees which service failed. An exception without a
                // message gets a fixed text. Both variants start with "Fehler ", which isRespondIO
                // rejects.
                e.printStackTrace();
                String strError = e.getMessage();
                if (strError == null) {
                    strError = "Fehler Exception : putIISFileContent";
                } else {
                    strError = "Fehler Exception :\n" + strError.replace(": ", "");
                }
                return strError + "\n" + strAddress;
            }
        } else {
            return "Daten können nicht gesendet werden.\nBitte Einstellungen prüfen.";
        }
    }


    /**
     * Reads a file through the default address, which getIISAddress() already ends with /gfc.
     */
    public static String getIISFileContent(String myUser, String myPassword, String myFolder, String myFileName){
        return getIISFileContent(getIISAddress(), myUser, myPassword, myFolder, myFileName);
    }



    /**
     * Normalizes the address so it ends in wws.asmx/gfc. A bare base gets "wws.asmx/gfc" added,
     * and one that has wws.asmx but no /gfc gets "/gfc". "srv/app" becomes "srv/app/wws.asmx/gfc".
     * It then posts fields u, p, fo, fn and o, like putIISFileContent but without content.
     */
    public static String getIISFileContent(String strAdresse, String myUser, String myPassword, String myFolder, String myFileName) {
        if (strAdresse.equals("")) {
            return "Keine IIS-Adresse angegeben.";
        }
        if ((strAdresse == null) || (strAdresse.equals(""))) {
            return "Daten können nicht gesendet werden.\nBitte Einstellungen prüfen.";
        }
        if (!(strAdresse.indexOf("wws.asmx") > -1)){
            if (!strAdresse.endsWith("/")) {
                strAdresse = strAdresse + "/";
            }
            strAdresse = strAdresse + "wws.asmx/gfc";
        }

        if (strAdresse.indexOf("/gfc") == -1){
            strAdresse = strAdresse + "/gfc";
        }


        // Same thread policy relaxation as in putIISFileContent, so the call blocks the calling
        // thread until the server answers.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        try {

            HttpClient httpClient = new DefaultHttpClient();
            HttpPost post = new HttpPost(strAdresse);
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("u", myUser));
            params.add(new BasicNameValuePair("p", myPassword));
            params.add(new BasicNameValuePair("fo", myFolder));
            params.add(new BasicNameValuePair("fn", myFileName));
            if (myFileName.endsWith(".apk") == true){
                // Dateien, die mit .apk enden werden immer überschrieben. Es kann sich dabei nur um
                // ein Update handeln.
                params.add(new BasicNameValuePair("o", "1"));

            } else {
                params.add(new BasicNameValuePair("o", "0"));
            }
            post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            HttpResponse response = httpClient.execute(post);
            HttpEntity entity = response.getEntity();
            String content;

            if (entity != null) {
                content = EntityUtils.toString(entity, "UTF-8");
                content = CVars.getIISResponsAnswer(content);

                return content;

            } else {
                return "keine Antwort vom Service.";
            }
        } catch (Exception e) {
            // Unlike putIISFileContent, ": " turns into a line break here and no address is
            // appended.
            String strError = e.getMessage();
            if (strError == null) {
                strError = "Fehler Exception : getIISFileContent";
            } else {
                strError = "Fehler Exception :\n" + strError.replace(": ", "\n");
            }
            return strError;
        }
    }


    /**
     * String.getBytes and new String both use the platform default charset. Malformed Base64, such
     * as bad padding, yields "" instead of an exception.
     */
    public static String decode(String strToDecode) {
        try {
            byte[] data = Base64.decode(strToDecode.getBytes(), Base64.DEFAULT);
            return new String(data);
        } catch (IllegalArgumentException e) {
            return "";
        }

    }

    /**
     * Same decoding as decode but keeps the raw bytes. It returns null on malformed input, so
     * callers can tell failure apart from empty data.
     */
    public static byte[] decodeToByteArray(String strToDecode) {
        try {
            return Base64.decode(strToDecode.getBytes(), Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return null;
        }

    }


    /**
     * Base64.DEFAULT wraps the output with a line break every 76 characters and ends it with a
     * newline, so longer results span several lines.
     */
    public static String encode(String strToEncode) {
        try {
            byte[] data = Base64.encode(strToEncode.getBytes(), Base64.DEFAULT);
            return new String(data);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }


    /**
     * True when VersionsDatum, in yyMMddHHmm, lies after the current minute.
     */
    public static Boolean isDateYounger(String VersionsDatum) {
        return isDateYounger(new SimpleDateFormat("yyMMddHHmm", Locale.getDefault()).format(new Date(System.currentTimeMillis())), VersionsDatum);
    }

    public static Boolean isDateYounger(String MEDatum, String VersionsDatum) {
        // Prüft, ob VersionsDatum jünger als MEDatum ist (Format yyMMddHHmm)
        Boolean ret = false;

        // Both inputs need the yyMMddHHmm layout, with years read as 20yy. Both Date values are
        // built the same way, so only their order matters. Days are compared first, then hours,
        // then minutes, and equal stamps give false. For MEDatum "2405101200", VersionsDatum
        // "2405101230" gives true and "2405091230" gives false.
        int YMEDatum = Integer.parseInt(MEDatum.substring(0, 2)) + 2000;
        int MMEDatum = Integer.parseInt(MEDatum.substring(2, 4));
        int DMEDatum = Integer.parseInt(MEDatum.substring(4, 6));
        int hhmeDatum = Integer.parseInt(MEDatum.substring(6, 8));
        int mmmeDatum= Integer.parseInt(MEDatum.substring(8));

        int YVersionsDatum = Integer.parseInt(VersionsDatum.substring(0, 2)) + 2000;
        int MVersionsDatum = Integer.parseInt(VersionsDatum.substring(2, 4));
        int DVersionsDatum = Integer.parseInt(VersionsDatum.substring(4, 6));
        int hhVersionsDatum = Integer.parseInt(VersionsDatum.substring(6, 8));
        int mmVersionsDatum = Integer.parseInt(VersionsDatum.substring(8));


        Date ETmeDatum = new Date(YMEDatum,MMEDatum - 1,DMEDatum);
        Date ETVersionsDatum = new Date(YVersionsDatum,MVersionsDatum - 1,DVersionsDatum);
        if (ETVersionsDatum.after(ETmeDatum)){
            ret = true;
        }else if (ETVersionsDatum.before(ETmeDatum)){
            ret = false;
        } else {
            if (hhVersionsDatum>hhmeDatum){
                ret = true;
            }else if (hhVersionsDatum<hhmeDatum){
                ret = false;
            } else if (mmVersionsDatum>mmmeDatum){
                ret = true;
            } else {
                ret = false;
            }
        }

        return ret;
    }


    /**
     * Splits on dots and reads parts 1 to 3 as two-digit year (20yy), month and day, so "9.19.11.26"
     * gives 26.11.2019. The input needs at least four parts, or indexing fails.
     */
    static public Date getDatumFromVersion(String VersionsDatum){
        String items[] = VersionsDatum.split("\\.");
        int Year = Integer.parseInt(items[1]) + 2000;
        int Month = Integer.parseInt(items[2]) ;
        int Day = Integer.parseInt(items[3]) ;
        // java.sql.Date counts years from 1900 and months from 0, hence the offsets. The result is
        // local midnight of that day.
        return new Date(Year - 1900,Month - 1,Day);
    }


}
