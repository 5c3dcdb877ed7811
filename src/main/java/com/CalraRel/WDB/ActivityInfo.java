/*
 * Builds an information screen about the device and the app: platform version, whether the system
 * drop box can be read, the data folder's subfolders and files, the sizes of the loaded shared
 * lists and the logged-in user's unsent work items. The listing is collected in the StringBuilder
 * field and put into a non-focusable EditText. onCreate builds it first, and the refresh submenu
 * entry rebuilds it. Menu actions can write demo data files into the data folder through
 * writeFile, delete the new-customer file, or show a generated id in a toast. Writing the demo
 * files and deleting the new-customer file set the shared CVars state to StateReLoad, and the back
 * and up handlers keep that value instead of replacing it with StateInfoActivityBreak.
 */
package com.CalraRel.WDB;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.DropBoxManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

/**
 * Everything the screen shows is read from static CVars state and the file system at the moment
 * the listing is built, so the text is a snapshot until listProgramInfos runs again.
 */
public class ActivityInfo extends Activity {

    /**
     * Target of the info listing.
     */
    private EditText tv;

    /**
     * Shared buffer for the listing. listProgramInfos replaces it with a new builder on each call.
     * The create methods append their progress lines to it before a local builder of the same name
     * shadows it.
     */
    private StringBuilder sb = new StringBuilder();
    Boolean refreshStammFiles = false;
    /**
     * Becomes true only when the whole action bar setup in onCreate ran without an exception.
     * onCreateOptionsMenu reads it to pick the menu resource, so onCreate must have run first.
     */
    Boolean isAction = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The theme is applied before super.onCreate and setContentView, so the views inflated
        // from the layout and the action bar are created with it.
        setTheme(CVars.theme);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.info);
        // getActionBar returns null when the window has no action bar. The NullPointerException
        // then lands in the catch, isAction stays false and the window title carries the text
        // instead.
        try {
            android.app.ActionBar ab = getActionBar();
            ab.setTitle(" WinDIA WundDoku");
            ab.setSubtitle(" Info zu " + getString(R.string.app_name) + " ...");
            // Enabling home as up makes a tap on the title icon arrive in onOptionsItemSelected as
            // android.R.id.home, where the activity records its state and finishes.
            ab.setHomeButtonEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
            ab.show();
            isAction = true;
        } catch (Exception ex) {
            this.setTitle(" Info zu " + getString(R.string.app_name) + " ...");
        }

        // The text view has to be found before listProgramInfos runs, because the listing is
        // written into it.
        tv = findViewById(R.id.tv);
        // Without focus the field cannot take typed input, so the listing cannot be changed by the
        // user.
        tv.setFocusable(false);

        // The first listing is built synchronously during creation, so file system walks here
        // delay the first frame.
        listProgramInfos();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key changes state here. super.onKeyDown still runs, so the framework's
        // normal back handling follows.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // An earlier StateReLoad, set after writing demo files or deleting newpati.dia, is
            // kept so whoever reads the state still sees the reload request. Any other state
            // becomes StateInfoActivityBreak.
            if (CVars.aktualState != CVars.StateEnum.StateReLoad) {
                CVars.aktualState = CVars.StateEnum.StateInfoActivityBreak;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Rebuilds the whole listing and puts it into tv. It is called from onCreate, after the demo
     * files are written and from the refresh submenu entry. The sections follow a fixed order:
     * platform and program, drop box, data path, folders, files, shared lists, then login and work
     * items. Most sections sit in their own try, so a failure adds one message line and the later
     * sections still appear.
     */
    private void listProgramInfos() {

        // A new builder discards everything collected before, including the progress lines the
        // create methods appended just before this call.
        sb = new StringBuilder();
        // CODENAME reads REL on release builds, so most devices show REL followed by the release
        // number.
        sb.append("Android-Version: " + Build.VERSION.CODENAME + ", " + Build.VERSION.RELEASE + "");
        sb.append('\n');

        sb.append(getText(R.string.infoProgramm) + "-");

        sb.append("Version : 9.19.11.26");
        sb.append('\n');

        // getSystemService can return null when the service is not available on the device, and
        // that case gets its own line instead of an exception.
        DropBoxManager dbm = (DropBoxManager) getSystemService(Context.DROPBOX_SERVICE);
        if (dbm == null)
            sb.append("DropBoxManager : nicht vorhanden.");
        else {
            try {
                DropBoxManager.Entry e = dbm.getNextEntry(null, 200);
                // No entry comes back when none is newer or the app may not read them.
                if (e == null || e.getTag() == null)
                    sb.append("DropBox : kann nicht verwendet werden.");
                else
                    sb.append("DropBox : kann verwendet werden.");
                // The entry is closed whenever one came back, even one without a tag, so the data
                // it holds is released.
                if (e != null)
                    e.close();
            } catch (Exception ex) {
                // Any exception from the query or from closing is listed by its message in place
                // of the usable or unusable line.
                sb.append(ex.getMessage());
            }
        }
        // This line break ends the drop box line in every branch, including the error branch.
        sb.append('\n');

        // With no data path known yet, CTools.ExistsDataPath is called once. Only the second check
        // below decides whether the listing stops.
        if (CTools.getPathStamm() == null)
            CTools.ExistsDataPath();

        // Without a data path the listing ends here after two notes about missing storage. The
        // folder, file, shared list and login sections do not appear either, although the lists do
        // not depend on the path.
        if (CTools.getPathStamm() == null) {
            sb.append(getString(R.string.noStorageCard));
            sb.append('\n');
            sb.append(getString(R.string.noStorageInfo));
            sb.append('\n');
            tv.setText(sb.toString());
            return;
        }

        // The data path is shown on its own indented line under its label, followed by an empty
        // line.
        sb.append(getText(R.string.infoProgrammPfad) + " :");
        sb.append('\n');
        sb.append("  " + CTools.getPathStamm());
        sb.append('\n');
        sb.append('\n');

        // First pass over the data folder. The count after the label covers all entries, folders
        // and files alike. Folders are listed by name, while files are only counted into iFiles
        // for the next section. For example, 3 folders and 5 files give a header count of 8, three
        // folder lines and iFiles = 5.
        sb.append(getText(R.string.infoFilesFolders) + " : ");
        File myFiles = new File(CTools.getPathStamm());
        int iFiles = 0;
        try {
            // When the path is not a folder, nothing follows the label on this line and iFiles
            // stays 0.
            if (myFiles.isDirectory()) {
                File[] files = myFiles.listFiles();
                // listFiles returns null when the folder cannot be read or an I/O error occurs,
                // and the count then shows as 0.
                if (files != null) {
                    sb.append(" " + files.length);
                    sb.append('\n');
                    for (int i = 0; i < files.length; i++) {
                        File f = files[i];
                        if (f.isDirectory()) {
                            sb.append("    " + f.getName());
                            File[] deepFiles = f.listFiles();
                            // Folders show their entry count in parentheses after the name, 0 when
                            // they cannot be read.
                            sb.append("    <DIR>    (" + (deepFiles == null ? 0 : deepFiles.length) + ")");
                            sb.append('\n');
                        } else {
                            iFiles++;
                        }
                    }
                } else
                    sb.append(" 0");
            }
        } catch (Exception ex) {
            // A failure during the walk ends this section with one message line. Entries already
            // listed stay in the text.
            sb.append("Probleme beim Durchlaufen des Programmzeichnisses.");
            sb.append('\n');
        }

        sb.append('\n');

        try {
            // Second pass over the same folder, built from its absolute path. The header carries
            // the folder name and the file count from the first pass. Below it, each plain file is
            // listed with its length in bytes, so a file of 1523 bytes shows as "name (1523)".
            File myFolder = new File(myFiles.getAbsolutePath());
            if (myFolder.exists()) {
                if (myFolder.isDirectory()) {
                    sb.append(getText(R.string.infoFolder) + " : " + myFolder.getName() + " : " + " Dateien : " + iFiles);
                    sb.append('\n');
                    File[] files = myFolder.listFiles();
                    if (files != null) {
                        for (int i = 0; i < files.length; i++) {
                            File f = files[i];
                            // Folders were already listed in the first pass and are skipped here.
                            if (f.isDirectory())
                                continue;
                            sb.append("    " + f.getName());
                            if (!f.isDirectory())
                                sb.append(" (" + f.length() + ")");
                            sb.append('\n');
                        }
                    }
                }
            }
        } catch (Exception ex) {
            sb.append("Probleme beim Durchlaufen des Datenverzeichnisses.");
            sb.append('\n');
        }

        sb.append('\n');

        // Each shared list gets one line: null means not loaded, otherwise its size is shown. A
        // separate try per list keeps a failing size call from hiding the lines that follow.
        try {
            if (CVars.Users == null)
                sb.append("Keine Mitarbeiter geladen.");
            else
                sb.append("Mitarbeiter geladen : " + CVars.Users.size());
        } catch (Exception ex) {
            sb.append("Probleme mit Variablen.Users.");
        }
        sb.append('\n');

        // The customer list is reported in the same way, independently of the staff list above.
        try {
            if (CVars.Kunden == null)
                sb.append("Keine Kunden geladen.");
            else
                sb.append("Kunden geladen : " + CVars.Kunden.size());
        } catch (Exception ex) {
            sb.append("Probleme mit Variablen.Kunden.");
        }
        sb.append('\n');

        // The wound type list is reported in the same way.
        try {
            if (CVars.WundArten == null)
                sb.append("Keine Wundarten geladen.");
            else
                sb.append("Wundarten geladen : " + CVars.WundArten.size());
        } catch (Exception ex) {
            sb.append("Probleme mit Variablen.WundArten.");
        }
        sb.append('\n');

        // The login part shows the user's full name and, when a work item list exists, only the
        // items whose gesendet flag is false. Sent items still count in the total on the header
        // line.
        try {
            if (CVars.user == null)
                sb.append("Kein Mitarbeiter angemeldet.");
            else {
                sb.append("Login : ");
                sb.append(CVars.user.namekomplett);
                sb.append("\n\n");

                if (CVars.workItems != null) {
                    // l counts every work item, sent or not, and is used for both the header total
                    // and the indentation width.
                    int l = CVars.workItems.size();
                    // indentation matching the width of the item count
                    String s = "";
                    // Four spaces are added per digit of the count. For example, 12 items have two
                    // digits and give eight spaces, so the second and third line of each item sit
                    // past the number column.
                    for (int i = 0; i < Integer.toString(l).length(); i++)
                        s += "    ";
                    sb.append("Aktuelle Vorgänge : " + l + "\n");
                    for (CWorkItem wi : CVars.workItems) {
                        if (!wi.gesendet) {
                            // The numbering adds one to idx before any string is joined, so a
                            // numeric idx of 0 prints as "1. ". Each item takes three lines:
                            // customer with file date, wound name with type, and picture count.
                            sb.append(wi.idx + 1 + ". " + wi.kunde + " (" + wi.fileDatum + ")" + "\n" + s + " ");
                            sb.append(wi.wundbezeichnung + " (" + wi.wundart + ")" + "\n" + s + " ");
                            sb.append("Wundbilder : " + wi.bilder.size() + "\n");
                            // A fourth line with the send report appears only when Sendebericht is
                            // set.
                            if(wi.Sendebericht!=null)
                                sb.append(s + " Bericht : " + wi.Sendebericht + "\n");
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // A failure anywhere in the login part, for example a null bilder list, ends it with
            // one message. Lines already appended for earlier items stay.
            sb.append("Probleme mit user.");
        }

        // On this path the text view is set once, after every section is built, so a half-built
        // listing is never shown.
        tv.setText(sb.toString());

    }

    // Writes the content as UTF-8 into the data folder; true only if writing and closing succeeded
    private Boolean writeFile(String subFolder, String filename, String content) {
        // Both streams are declared outside the try, so the finally block can close whichever of
        // them was opened.
        FileOutputStream fos = null;
        OutputStreamWriter osw = null;
        // The result turns true only after write returned. The finally block can still turn it
        // back to false when closing the writer fails, because closing flushes the buffered
        // characters.
        Boolean b = false;
        try {
            // With no data path, new File(null) throws a NullPointerException. The Throwable catch
            // turns it into a toast and a false result.
            File myFiles = new File(CTools.getPathStamm());
            // mkdir creates one level only and its result is not checked. If the folder still does
            // not exist, opening the stream throws and the catch reports it.
            if (!myFiles.exists())
                myFiles.mkdir();
            // An empty subFolder writes straight into the data folder. Any other name is created
            // as one folder level below it. A null subFolder throws here and ends in the catch.
            if (!subFolder.equals("")) {
                myFiles = new File(myFiles.getAbsolutePath(), subFolder);
                if (!myFiles.exists())
                    myFiles.mkdir();
            }
            File f = new File(myFiles.getAbsolutePath(), filename);
            // An existing file is deleted first, and the stream opens without append, so no old
            // content stays behind the new text.
            if (f.exists())
                f.delete();
            fos = new FileOutputStream(f);
            // The charset is fixed to UTF-8, so umlauts in the demo data are encoded the same way
            // whatever the platform default is.
            osw = new OutputStreamWriter(fos, StandardCharsets.UTF_8);
            osw.write(content);

            b = true;
        } catch (Throwable t) {
            // Errors are shown in a toast instead of being thrown, so they outlast the listing
            // that replaces the text. Callers that ignore the return value still leave a trace.
            showInfo(filename + " - " + t.getMessage());
        } finally {
            try {
                // Closing the writer flushes its buffer and also closes fos. An IOException here
                // means the content may not have reached the file, so the result becomes false.
                if (osw != null)
                    osw.close();
            } catch (IOException e) {
                b = false;
            }
            try {
                // fos is closed on its own for the case where the writer was never created. After
                // the writer's close this call does nothing further, and an error here leaves the
                // result unchanged.
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
            }
        }
        return b;
    }

    /**
     * Writes the demo staff file pfleger.dia. The lines of cP are joined with a line break after
     * each one, the last included.
     */
    private void createPflegerDia() {
        try {
            // These progress lines go to the field sb, because the local builder of the same name
            // is declared only further down in this block.
            sb.append("erzeuge Mitarbeiter-Daten ...");
            sb.append('\n');
            // The first line is a pipe-separated line and the second names the semicolon-separated
            // columns. Each later line is one staff record with its fields in that column order.
            String[] cP = new String[]{
                    "1105251044|2766",
                    "pfleger_nr;name_kurz;name;tel1;tel2;strasse;ort;gNr;pw;",

                    "14;Ellen Bogen;Bogen, Ellen;01234 - 100001;0150 - 1000001;Musterstr. 1;01234 Musterhausen;0;;",
                    "40;Inge Borg;Borg, Inge;01234 - 100002;0150 - 1000002;Musterstr. 2;01234 Musterhausen;0;;",
                    "54;Franz Branntwein;Branntwein, Franz;01234 - 100003;0150 - 1000003;Musterstr. 3;01234 Musterhausen;0;;",
                    "44;Tim Buktu;Buktu, Tim;01234 - 100004;0150 - 1000004;Musterstr. 4;01234 Musterhausen;0;;",
                    "43;Gunter Bunt;Bunt, Gunter;01234 - 100004;0150 - 1000004;Musterstr. 4;01234 Musterhausen;0;;",
                    "1;Lille Hammer;Hammer, Lille;01234 - 100005;0150 - 1000005;Musterstr. 1;01234 Musterhausen;0;;",
                    "2;Petri Heil;Heil, Petri;01234 - 100006;0150 - 1000006;Musterstr. 6;01234 Musterhausen;0;;",
                    "50;Anna Lyse;Lyse, Anna;01234 - 100007;0150 - 1000007;Musterstr. 7;01234 Musterhausen;0;0;",
                    "46;Inka Schatz;Schatz, Inka;0150 - 1000008;;Musterstr. 8;01234 Musterhausen;0;;",
                    "47;Till Siter;Siter, Till;01234 - 100004;0150 - 1000004;Musterstr. 4;01234 Musterhausen;0;;",
                    "17;Heide Witzka;Witzka, Heide;01234 - 100009;0150 - 1000009;Musterstr. 9;01234 Musterhausen;0;;",
                    "28;Valeri Valera;Valera, Valeri;01234 - 100004;0150 - 1000004;Musterstr. 4;01234 Musterhausen;0;;"
            };
            // From here to the end of the try, sb means this local builder, which shadows the
            // field. The file content collects here and never mixes with the listing.
            StringBuilder sb = new StringBuilder();
            for (String s : cP) {
                sb.append(s);
                sb.append('\n');
            }
            // The return value is ignored. A failed write is visible only through the toast
            // writeFile shows.
            writeFile("", "pfleger.dia", sb.toString());
        } catch (Exception ex) {
            // The local builder is out of scope in the catch, so the message goes to the field sb.
            sb.append(ex.getMessage());
        }
    }

    /**
     * Writes the demo customer file pati.dia in the same way as the staff file: one first line, a
     * header line naming the semicolon-separated columns, then one customer record per line.
     */
    private void createPatiDia() {
        try {
            sb.append("erzeuge Kunden Daten ...");
            sb.append('\n');
            // Records follow the header's column order, and empty fields are kept as consecutive
            // semicolons, so positions stay aligned with the header.
            String[] cP = new String[]{
                    "1105251044",
                    "pati_nr;pfleger_nr;name1;name2;ort;strasse;tel;arzt1;arzt1tel;arzt2;arzt2tel;angename1;angename1tel1;angename1tel2;angename2;angename2tel1;angename2tel2;cave;allerg;bemerkung;diagnose;pflegestufe;gebkat1;gebkat2;gebkat3;gebkat4;gebkat5;gebtag;tel2;mobil;",
                    "806;1;Achterbahn ;Agila;01234 Musterhausen;Testweg 18;01234 - 5490;Dr. Max Muster;01234 - 200001;Notarzt;112;nicht bekannt;;;nicht bekannt;;;;;;Siemens BKK, Martin Luther-Str. 25, 66111 SBR, 0681 - 3862384;0;12;0;0;9;1;25.12.1922;;;",
                    "959;1;Anders;Erika;02468 Musterberg/Walpershofen;Salbacherstr. 79;01234 - 300001;Dr. Otto Beispiel;01234 - 200002;Notarzt;112;Wald, Ilse;01234 - 400001;;Stein, Olga;01234 - 400002;;;;;;3;12;10;0;9;1;08.04.1916;;;",
                    "816;1;Baum;Hans;98765 Musterstadt;Im Herrengreth 13;01234 - 300002;Lena Sophie Probe;01234 - 200003;Notarzt;112;Baum - Sommer, Lotte;01234 - 300002;;Baum - Winter, Rosa;01234 - 400003;;;;;;3;14;10;0;9;1;27.02.1923;;;",
                    "756;1;Dorf;Thea;01234 Musterhausen;Mörikestr. 6;01234 - 300003;Dr. Max Muster;01234 - 200001;Notarzt;112;Dorf, Egon;01234 - 300003;;Brunnen, Berta;01234 - 400004;;;;;;1;12;10;0;9;1;01.05.1931;;;",
                    "601;1;Garten;Grete;01234 Musterhausen;Musterweg 27 a;01234 - 300004;Dr. Paul Test;01234 - 200004;Notarzt;112;Pfad, Ute;01234 - 400005;;Garten, Klaus Peter;01234 - 400006;;;;;;2;14;10;0;9;1;26.01.1925;01234 - 400005;;",
                    "528;1;Hügel;Mara;01234 Musterhausen;Illingerstr. 129;01234 - 300005;Dr. Kurt - Werner Vorlage;01234 - 200005;Notarzt;112;Ruh, Frieda;01234 - 400007;;nicht bekannt;;;;;;;2;0;10;0;9;1;06.09.1921;;;",
                    "1023;1;Jahr;Marga;98765 Musterstadt;Hahnenstr. 69;01234 - 300006;Dr. Sabine Schablone;01234 - 200006;Notarzt;112;nicht bekannt;;;nicht bekannt;;;;;;;0;14;0;0;9;1;22.10.1946;;;",
                    "57;1;Kamm;Jens;66666 Musterlingen;Völklingerstr. 14;01234 - 300007;Notarzt;112;Notarzt;112;Kamm, Helga;01234 - 300007;;Meier, Ida;01234 - 400008;;;;;;1;0;10;0;9;1;13.11.1961;;;",
                    "537;1;Nebel;Alma;02468 Musterberg;Salzbachstr. 53;01234 - 300008;Dr. Otto Beispiel;01234 - 200002;Notarzt;112;nicht bekannt;;;nicht bekannt;;;;;;;1;0;10;0;9;1;10.12.1925;;;",
                    "530;1;Opperfrau;Gertrude;01378 Musterwerdingen;An der Thrune 5;01357 - 76543;Dr. Sabine Schablone;01234 - 200006;Notarzt;112;nicht bekannt;;;nicht bekannt;;;;;;;0;14;0;0;9;1;22.10.1946;;;",
                    "111;1;Poppelwitz;Mampfred;02266 Musterthal;In der Klinse 4;013367 - 7755;Dr. Kurt - Werner Vorlage;01234 - 200005;Notarzt;112;Ruh, Frieda;01234 - 400007;;nicht bekannt;;;;;;;2;0;10;0;9;1;08.05.1945;;;",
                    "22;1;Querulante;Sybilla;97530 Musterwerda;Suppengasse 41c;013367 - 7755;Dr. Paul Test;01234 - 200004;Notarzt;112;Pfad, Ute;01234 - 400005;;Garten, Klaus Peter;01234 - 400006;;;;;;2;14;10;0;9;1;07.10.1949;0150 1000010;;",
            };
            // Local builder for the file content, shadowing the field as in createPflegerDia. Only
            // the progress line above reaches the field.
            StringBuilder sb = new StringBuilder();
            for (String s : cP) {
                sb.append(s);
                sb.append('\n');
            }
            // The write result is ignored here as well. A failure shows only as the toast from
            // writeFile.
            writeFile("", "pati.dia", sb.toString());
        } catch (Exception ex) {
            // Errors here go to the field sb, because the local builder ends with the try block.
            sb.append(ex.getMessage());
        }
    }

    /**
     * Writes the demo fee catalog gebkat.dia. Unlike the other two .dia files it has no line
     * before the header, which names six semicolon-separated columns.
     */
    private void createGebkatDia() {
        try {
            sb.append("erzeuge Gebührenkataloge ...");
            sb.append('\n');
            // geb_code is not always a plain number, as in "31 d", so a reader of this file has to
            // treat the column as text.
            String[] cP = new String[]{
                    "geb_nr;katalog_nr;leistungs_bez;geb_code;dauer;dauerkombi",
                    "1213;14;K Absaugen;6;0;0",
                    "1072;13;K Grundpflege;10;0;0",
                    "1040;12;K Injektion;18;0;0",
                    "1262;14;K Injektion i.m.;18;0;0",
                    "1048;12;K Medikamentengabe;26;0;0",
                    "1055;12;K Verbandwechsel;31;0;0",
                    "968;10;P Darm- und Blasenentleerung;9;0;0",
                    "976;10;P Erstbesuch/Folgebesuch;15;0;0",
                    "961;10;P Große Morgen-/Abendtoilette;2;0;0",
                    "960;10;P Kleine Morgen-/Abendtoilette;1;0;0",
                    "886;9;S Dekubitusbehandlung;12;0;0",
                    "571;9;S Grundpflege/Ausscheidung;2;0;0",
                    "876;9;S Grundpflege/Ernährung;3;0;0",
                    "878;9;S Grundpflege/Körperpflege;4;0;0",
                    "588;9;S Injection;18;0;0",
                    "592;9;S Katheterisierung;23;0;0",
                    "602;9;S Kompressionsstrümpfe anziehen;31 d;0;0",
                    "909;9;S Kompressionstrümpfe ausziehen;31 e;0;0",
                    "796;9;S Wegepauschale;33;0;0",
            };
            // Local builder for the file content, shadowing the field in the same way as the other
            // create methods.
            StringBuilder sb = new StringBuilder();
            for (String s : cP) {
                sb.append(s);
                sb.append('\n');
            }
            // The write result is ignored. A failure shows only through the toast from writeFile.
            writeFile("", "gebkat.dia", sb.toString());
        } catch (Exception ex) {
            // Errors here go to the field sb, because the local builder ends with the try block.
            sb.append(ex.getMessage());
        }
    }

    /**
     * Writes the wound catalog wunddoku.ini. It first makes sure a folder named daten exists in
     * the app's private files directory. The file itself goes through writeFile into the data
     * folder given by CTools.
     */
    private void createWunddokuIni() {
        try {
            // getFilesDir points to app-private internal storage. mkdir below creates one level
            // and its result is not checked.
            File myFiles = getFilesDir();
            myFiles = new File(myFiles, "daten");
            if (!myFiles.exists()) {
                sb.append("erzeuge Daten-Verzeichnis ...");
                sb.append('\n');
                myFiles.mkdir();
            }
            // This progress line is appended whether or not the folder had to be created.
            sb.append("erzeuge Wunddoku-Daten ...");
            sb.append('\n');

            // INI layout: [Wundart] maps each wound type to the parts it has, separated by a pipe,
            // and its Schluessel key lists the types in order. Each part has its own section named
            // type:part, in which every key maps to a pipe-separated choice list and Schluessel
            // lists that section's keys in order. Key sets differ between sections, for example
            // the diabetic foot description uses Wundstadium Wagner and the Ulcus cruris
            // description has no Wundfläche key. An empty string separates sections, and the last
            // section is not followed by one.
            String[] cP = new String[]{
                    "[Wundart]",
                    "allg. Wunde=Wundbeschreibung|Wundbehandlung",
                    "Dekubitus=Wundbeschreibung|Wundbehandlung",
                    "diabetisches Fußsyndrom=Wundbeschreibung|Wundbehandlung",
                    "Gangrän=Wundbeschreibung|Wundbehandlung",
                    "Nekrose=Wundbeschreibung|Wundbehandlung",
                    "OP-Wunde=Wundbeschreibung|Wundbehandlung",
                    "Platzwunde=Wundbeschreibung|Wundbehandlung",
                    "Postoperative Wundheilungsstörung=Wundbeschreibung|Wundbehandlung",
                    "Schürfwunde=Wundbeschreibung|Wundbehandlung",
                    "Sonstige Problemwunde=Wundbeschreibung|Wundbehandlung",
                    "Tumorexulzeration=Wundbeschreibung|Wundbehandlung",
                    "Ulcus cruris=Wundbeschreibung|Wundbehandlung",
                    "ulcus cruris arteriosum=Wundbeschreibung|Wundbehandlung",
                    "ulcus cruris venosum=Wundbeschreibung|Wundbehandlung",
                    "Verbrennung=Wundbeschreibung|Wundbehandlung",
                    "Schluessel=allg. Wunde|Dekubitus|diabetisches Fußsyndrom|Gangrän|Nekrose|OP-Wunde|Platzwunde|Postoperative Wundheilungsstörung|Schürfwunde|Sonstige Problemwunde|Tumorexulzeration|Ulcus cruris|ulcus cruris arteriosum|ulcus cruris venosum|Verbrennung",
                    "",

                    "[allg. Wunde:Wundbeschreibung]",
                    "Wundstadium (Sailer)=Stadium 1 - persistierende Hautrötung|Stadium 2 - Oberflächliche Hautschädigung|Stadium 3 - Ulceration aller Hautschichten|Stadium 4 - Knochen/Sehnenbeteiligung",
                    "Wundheilungsphase=Exsudation|Proliferation|Reparation|Inflammation",
                    "Wundfläche=schwarz, trocken, nekrotisch|gelb, schmierige Nekrose|gelblich, fibrinöse Beläge|weißliche Faszienanteile|blassrosa Granulation|tiefrosa Granulation|hellrosa, Epithelisierung|Infektion",
                    "Wundrand=abgegrenzt|nicht abgegrenzt|Mazeration|Ödem|Taschenbildung|Unterminierung|vital, rosa, flach|avital, trocken, Kallusbildung",
                    "Wundumgebung=unauffällig|Rötung, Entzündung|Mazeration|Ödem|auffällig",
                    "Wundexsudat=geringe Exsudation|starke Exsudation|trockene Wundverhältnisse|serös, farblos|blutig-serös|blutig, rot|purulent, eitrig, gelb-braun|bläulich-grünlich|geruchlos|fäkulent, Zerfallsgeruch|gelblich",
                    "Granulation=blassrosa Granulation|tiefrosa Granulation|keine Granulation",
                    "Epithelisierung=vom Rand beginnend, rosa|abgeschlossen|keine Epithelisierung",
                    "Infektionszeichen=Eiter, Pus|Fieber|Schwellung|Rötung|Schmerz|Überwärmung|keine Infektionszeichen",
                    "Nekrose=trocken, schwarz-braun|gelb-braun, feucht, schmierig|keine Nekrose",
                    "Fibrinbeläge=oberflächlich|abwischbar|feucht|keine Fibrinbeläge|derb, fasernd|großflächig",
                    "Schluessel=Wundstadium (Sailer)|Wundheilungsphase|Wundfläche|Wundrand|Wundumgebung|Wundexsudat|Granulation|Epithelisierung|Infektionszeichen|Nekrose|Fibrinbeläge",
                    "",

                    "[allg. Wunde:Wundbehandlung]",
                    "Wundreinigung=mechanisch|chirurgisch|autolytisch|enzymatisch|biologisch|nicht notwendig",
                    "Wundspülung=Ringerlösung|Isot. Kochsalzlösung|Prontosan W|octenisept",
                    "Wundauflage=Hydrogel:|Kalziumalginat:|Hydrokolloid:|PU-Schaum:|Kollagen:|Aktivkohleauflage:|Silberhaltige Wundauflage:|Mullkompresse|Hydrokolloid (Ag):|PU-Schaum (Ag):|Wundgaze:|Hydrofaser (Ag):|Hyaluronsäure:|Hydropolymerverband:|Hydrokapillarverband:",
                    "Wundverband=Hydrokolloidverband:|Folienverband:|Mullverband|Polsterverband|Kompressionsverband|Saugkompresse|PU-Schaum:|PU-Schaum (Ag):|Hydrokapillarverband:",
                    "zusätzl. Maßnahmen=Kompression|Druckentlastung|Lagerung|Mobilisation|Schutzverband|Hautschutz",
                    "Schmerzmedikation=Tramadol-Tropfen|Tramadol Tabletten|Tillidin Tropfen|Tillidin Tabletten",
                    "Schluessel=Wundreinigung|Wundspülung|Wundauflage|Wundverband|zusätzl. Maßnahmen|Schmerzmedikation",
                    "",

                    "[Dekubitus:Wundbeschreibung]",
                    "Wundstadium (Sailer)=Stadium 1 - persistierende Hautrötung|Stadium 2 - Oberflächliche Hautschädigung|Stadium 3 - Ulceration aller Hautschichten|Stadium 4 - Knochen/Sehnenbeteiligung",
                    "Wundheilungsphase=Exsudation|Proliferation|Reparation|Inflammation",
                    "Wundfläche=schwarz, trocken, nekrotisch|gelb, schmierige Nekrose|gelblich, fibrinöse Beläge|weinliche Faszienanteile|blassrosa Granulation|tiefrosa Granulation|hellrosa, Epithelisierung|Infektion",
                    "Wundrand=abgegrenzt|nicht abgegrenzt|Mazeration|Ödem|Taschenbildung|Unterminierung|vital, rosa, flach|avital, trocken, Kallusbildung",
                    "Wundumgebung=unauffällig|Rötung, Entzündung|Mazeration|Ödem|auffällig",
                    "Wundexsudat=geringe Exsudation|starke Exsudation|trockene Wundverhältnisse|serös, farblos|blutig-serös|blutig, rot|purulent, eitrig, gelb-braun|bläulich-grünlich|geruchlos|fäkulent, Zerfallsgeruch|gelblich",
                    "Granulation=blassrosa Granulation|tiefrosa Granulation|keine Granulation",
                    "Epithelisierung=vom Rand beginnend, rosa|abgeschlossen|keine Epithelisierung",
                    "Infektionszeichen=Eiter, Pus|Fieber|Schwellung|Rötung|Schmerz|Überwärmung|keine Infektionszeichen",
                    "Nekrose=trocken, schwarz-braun|gelb-braun, feucht, schmierig|keine Nekrose",
                    "Fibrinbeläge=oberflächlich|abwischbar|feucht|keine Fibrinbeläge|derb, fasernd|großflächig",
                    "Schluessel=Wundstadium (Sailer)|Wundheilungsphase|Wundfläche|Wundrand|Wundumgebung|Wundexsudat|Granulation|Epithelisierung|Infektionszeichen|Nekrose|Fibrinbeläge",
                    "",

                    "[Dekubitus:Wundbehandlung]",
                    "Wundreinigung=mechanisch|chirurgisch|autolytisch|enzymatisch|biologisch|nicht notwendig",
                    "Wundspülung=Ringerlösung|Isot. Kochsalzlösung|Prontosan W|octenisept",
                    "Wundauflage=Hydrogel:|Kalziumalginat:|Hydrokolloid:|PU-Schaum:|Kollagen:|Aktivkohleauflage:|Silberhaltige Wundauflage:|Mullkompresse|Hydrokolloid (Ag):|PU-Schaum (Ag):|Wundgaze:|Hydrofaser (Ag):|Hyaluronsäure:|Hydropolymerverband:|Hydrokapillarverband:",
                    "Wundverband=Hydrokolloidverband:|Folienverband:|Mullverband|Polsterverband|Kompressionsverband|Saugkompresse|PU-Schaum:|PU-Schaum (Ag):|Hydrokapillarverband:",
                    "zusätzl. Maßnahmen=Kompression|Druckentlastung|Lagerung|Mobilisation|Schutzverband|Hautschutz",
                    "Schmerzmedikation=Tramadol-Tropfen|Tramadol Tabletten|Tillidin Tropfen|Tillidin Tabletten",
                    "Schluessel=Wundreinigung|Wundspülung|Wundauflage|Wundverband|zusätzl. Maßnahmen|Schmerzmedikation",
                    "",

                    "[diabetisches Fußsyndrom:Wundbeschreibung]",
                    "Wundstadium Wagner=0A|0B|0C|0D|1A|1B|1C|1D|2A|2B|2C|2D|3A|3B|3C|3D|4A|4B|4C|4D|5A|5B|5C|5D",
                    "Wundheilungsphase=Exsudation|Proliferation|Reparation|Inflammation",
                    "Wundfläche=schwarz, trocken, nekrotisch|gelb, schmierige Nekrose|gelblich, fibrinöse Beläge|weißliche Faszienanteile|blassrosa Granulation|tiefrosa Granulation|hellrosa, Epithelisierung|Infektion",
                    "Wundrand=abgegrenzt|nicht abgegrenzt|Mazeration|Ödem|Taschenbildung|Unterminierung|vital, rosa, flach|avital, trocken, Kallusbildung|gsdfgffske9aewr|fedcefceece",
                    "Wundumgebung=unauffällig|Rötung, Entzündung|Mazeration|Ödem",
                    "Wundexsudat=geringe Exsudation|starke Exsudation|trockene Wundverhültnisse|serös, farblos|blutig-serös|blutig, rot|purulent, eitrig, gelb-braun|bläulich-grünlich|geruchlos|fäkulent, Zerfallsgeruch|gelblich",
                    "Granulation=blassrosa Granulation|tiefrosa Granulation|keine Granulation",
                    "Epithelisierung=vom Rand beginnend, rosa|abgeschlossen|keine Epithelisierung",
                    "Infektionszeichen=Eiter, Pus|Fieber|Schwellung|Rötung|Schmerz|Überwärmung|keine Infektionszeichen",
                    "Nekrose=trocken, schwarz-braun|gelb-braun, feucht, schmierig|keine Nekrose",
                    "Fibrinbeläge=oberflächlich|abwischbar|feucht|keine Fibrinbeläge|derb, fasernd|großflächig",
                    "Schluessel=Wundstadium Wagner|Wundheilungsphase|Wundfläche|Wundrand|Wundumgebung|Wundexsudat|Granulation|Epithelisierung|Infektionszeichen|Nekrose|Fibrinbeläge",
                    "",

                    "[diabetisches Fußsyndrom:Wundbehandlung]",
                    "Wundreinigung=mechanisch|chirurgisch|autolytisch|enzymatisch|biologisch|nicht notwendig",
                    "Wundspülung=Ringerlösung|Isot. Kochsalzlösung|Prontosan W|octenisept",
                    "Wundauflage=Hydrogel:|Kalziumalginat:|Hydrokolloid:|PU-Schaum:|Kollagen:|Aktivkohleauflage:|Silberhaltige Wundauflage:|Mullkompresse|Hydrokolloid (Ag):|PU-Schaum (Ag):|Wundgaze:|Hydrofaser (Ag):|Hyaluronsäure:|Hydropolymerverband:|Hydrokapillarverband:",
                    "Wundverband=Hydrokolloidverband:|Folienverband:|Mullverband|Polsterverband|Kompressionsverband|Saugkompresse|PU-Schaum:|PU-Schaum (Ag):|Hydrokapillarverband:",
                    "zusätzl. Maßnahmen=Kompression|Druckentlastung|Lagerung|Mobilisation|Schutzverband|Hautschutz",
                    "Schmerzmedikation=Tramadol-Tropfen|Tramadol Tabletten|Tillidin Tropfen|Tillidin Tabletten",
                    "Schluessel=Wundreinigung|Wundspülung|Wundauflage|Wundverband|zusätzl. Maßnahmen|Schmerzmedikation",
                    "",

                    "[Gangrän:Wundbeschreibung]",
                    "Wundstadium (Sailer)=Stadium 1 - persistierende HautRötung|Stadium 2 - oberflächliche Hautschädigung|Stadium 3 - Ulceration aller Hautschichten|Stadium 4 - Knochen/Sehnenbeteiligung",
                    "Wundheilungsphase=Exsudation|Proliferation|Reparation|Inflammation",
                    "Wundfläche=schwarz, trocken, nekrotisch|gelb, schmierige Nekrose|gelblich, fibrinöse Beläge|weißliche Faszienanteile|blassrosa Granulation|tiefrosa Granulation|hellrosa, Epithelisierung|Infektion",
                    "Wundrand=abgegrenzt|nicht abgegrenzt|Mazeration|Ödem|Taschenbildung|Unterminierung|vital, rosa, flach|avital, trocken, Kallusbildung",
                    "Wundumgebung=unauffällig|Rötung, Entzündung|Mazeration|Ödem|auffällig",
                    "Wundexsudat=geringe Exsudation|starke Exsudation|trockene Wundverhültnisse|serös, farblos|blutig-serös|blutig, rot|purulent, eitrig, gelb-braun|bläulich-grünlich|geruchlos|fäkulent, Zerfallsgeruch|gelblich",
                    "Granulation=blassrosa Granulation|tiefrosa Granulation|keine Granulation",
                    "Epithelisierung=vom Rand beginnend, rosa|abgeschlossen|keine Epithelisierung",
                    "Infektionszeichen=Eiter, Pus|Fieber|Schwellung|Rötung|Schmerz|Überwärmung|keine Infektionszeichen",
                    "Nekrose=trocken, schwarz-braun|gelb-braun, feucht, schmierig|keine Nekrose",
                    "Fibrinbeläge=oberflächlich|abwischbar|feucht|keine Fibrinbeläge|derb, fasernd|großflächig",
                    "Schluessel=Wundstadium (Sailer)|Wundheilungsphase|Wundfläche|Wundrand|Wundumgebung|Wundexsudat|Granulation|Epithelisierung|Infektionszeichen|Nekrose|Fibrinbeläge",
                    "",

                    "[Gangrän:Wundbehandlung]",
                    "Wundreinigung=mechanisch|chirurgisch|autolytisch|enzymatisch|biologisch|nicht notwendig",
                    "Wundspülung=Ringerlösung|Isot. Kochsalzlösung|Prontosan W|octenisept",
                    "Wundauflage=Hydrogel:|Kalziumalginat:|Hydrokolloid:|PU-Schaum:|Kollagen:|Aktivkohleauflage:|Silberhaltige Wundauflage:|Mullkompresse|Hydrokolloid (Ag):|PU-Schaum (Ag):|Wundgaze:|Hydrofaser (Ag):|Hyaluronsäure:|Hydropolymerverband:|Hydrokapillarverband:",
                    "Wundverband=Hydrokolloidverband:|Folienverband:|Mullverband|Polsterverband|Kompressionsverband|Saugkompresse|PU-Schaum:|PU-Schaum (Ag):|Hydrokapillarverband:",
                    "zusätzl. Maßnahmen=Kompression|Druckentlastung|Lagerung|Mobilisation|Schutzverband|Hautschutz",
                    "Schmerzmedikation=Tramadol-Tropfen|Tramadol Tabletten|Tillidin Tropfen|Tillidin Tabletten",
                    "Schluessel=Wundreinigung|Wundspülung|Wundauflage|Wundverband|zusätzl. Maßnahmen|Schmerzmedikation",
                    "",

                    "[Nekrose:Wundbeschreibung]",
                    "Wundstadium (Sailer)=Stadium 1 - persistierende HautRötung|Stadium 2 - oberflächliche Hautschädigung|Stadium 3 - Ulceration aller Hautschichten|Stadium 4 - Knochen/Sehnenbeteiligung",
                    "Wundheilungsphase=Exsudation|Proliferation|Reparation|Inflammation",
                    "Wundfläche=schwarz, trocken, nekrotisch|gelb, schmierige Nekrose|gelblich, fibrinöse Beläge|weißliche Faszienanteile|blassrosa Granulation|tiefrosa Granulation|hellrosa, Epithelisierung|Infektion",
                    "Wundrand=abgegrenzt|nicht abgegrenzt|Mazeration|Ödem|Taschenbildung|Unterminierung|vital, rosa, flach|avital, trocken, Kallusbildung",
                    "Wundumgebung=unauffällig|Rötung, Entzündung|Mazeration|Ödem|auffällig",
                    "Wundexsudat=geringe Exsudation|starke Exsudation|trockene Wundverhültnisse|serös, farblos|blutig-serös|blutig, rot|purulent, eitrig, gelb-braun|bläulich-grünlich|geruchlos|fäkulent, Zerfallsgeruch|gelblich",
                    "Granulation=blassrosa Granulation|tiefrosa Granulation|keine Granulation",
                    "Epithelisierung=vom Rand beginnend, rosa|abgeschlossen|keine Epithelisierung",
                    "Infektionszeichen=Eiter, Pus|Fieber|Schwellung|Rötung|Schmerz|Überwärmung|keine Infektionszeichen",
                    "Nekrose=trocken, schwarz-braun|gelb-braun, feucht, schmierig|keine Nekrose",
                    "Fibrinbeläge=oberflächlich|abwischbar|feucht|keine Fibrinbeläge|derb, fasernd|großflächig",
                    "Schluessel=Wundstadium (Sailer)|Wundheilungsphase|Wundfläche|Wundrand|Wundumgebung|Wundexsudat|Granulation|Epithelisierung|Infektionszeichen|Nekrose|Fibrinbeläge",
                    "",

                    "[Nekrose:Wundbehandlung]",
                    "Wundreinigung=mechanisch|chirurgisch|autolytisch|enzymatisch|biologisch|nicht notwendig",
                    "Wundspülung=Ringerlösung|Isot. Kochsalzlösung|Prontosan W|octenisept",
                    "Wundauflage=Hydrogel:|Kalziumalginat:|Hydrokolloid:|PU-Schaum:|Kollagen:|Aktivkohleauflage:|Silberhaltige Wundauflage:|Mullkompresse|Hydrokolloid (Ag):|PU-Schaum (Ag):|Wundgaze:|Hydrofaser (Ag):|Hyaluronsäure:|Hydropolymerverband:|Hydrokapillarverband:",
                    "Wundverband=Hydrokolloidverband:|Folienverband:|Mullverband|Polsterverband|Kompressionsverband|Saugkompresse|PU-Schaum:|PU-Schaum (Ag):|Hydrokapillarverband:",
                    "zusätzl. Maßnahmen=Kompression|Druckentlastung|Lagerung|Mobilisation|Schutzverband|Hautschutz",
                    "Schmerzmedikation=Tramadol-Tropfen|Tramadol Tabletten|Tillidin Tropfen|Tillidin Tabletten",
                    "Schluessel=Wundreinigung|Wundspülung|Wundauflage|Wundverband|zusätzl. Maßnahmen|Schmerzmedikation",
                    "",

                    "[OP-Wunde:Wundbeschreibung]",
                    "Wundstadium (Sailer)=Stadium 1 - persistierende HautRötung|Stadium 2 - oberflächliche Hautschädigung|Stadium 3 - Ulceration aller Hautschichten|Stadium 4 - Knochen/Sehnenbeteiligung",
                    "Wundheilungsphase=Exsudation|Proliferation|Reparation|Inflammation",
                    "Wundfläche=schwarz, trocken, nekrotisch|gelb, schmierige Nekrose|gelblich, fibrinöse Beläge|weißliche Faszienanteile|blassrosa Granulation|tiefrosa Granulation|hellrosa, Epithelisierung|Infektion",
                    "Wundrand=abgegrenzt|nicht abgegrenzt|Mazeration|Ödem|Taschenbildung|Unterminierung|vital, rosa, flach|avital, trocken, Kallusbildung",
                    "Wundumgebung=unauffällig|Rötung, Entzündung|Mazeration|Ödem|auffällig",
                    "Wundexsudat=geringe Exsudation|starke Exsudation|trockene Wundverhültnisse|serös, farblos|blutig-serös|blutig, rot|purulent, eitrig, gelb-braun|bläulich-grünlich|geruchlos|fäkulent, Zerfallsgeruch|gelblich",
                    "Granulation=blassrosa Granulation|tiefrosa Granulation|keine Granulation",
                    "Epithelisierung=vom Rand beginnend, rosa|abgeschlossen|keine Epithelisierung",
                    "Infektionszeichen=Eiter, Pus|Fieber|Schwellung|Rötung|Schmerz|Überwärmung|keine Infektionszeichen",
                    "Nekrose=trocken, schwarz-braun|gelb-braun, feucht, schmierig|keine Nekrose",
                    "Fibrinbeläge=oberflächlich|abwischbar|feucht|keine Fibrinbeläge|derb, fasernd|großflächig",
                    "Schluessel=Wundstadium (Sailer)|Wundheilungsphase|Wundfläche|Wundrand|Wundumgebung|Wundexsudat|Granulation|Epithelisierung|Infektionszeichen|Nekrose|Fibrinbeläge",
                    "",

                    "[OP-Wunde:Wundbehandlung]",
                    "Wundreinigung=mechanisch|chirurgisch|autolytisch|enzymatisch|biologisch|nicht notwendig",
                    "Wundspülung=Ringerlösung|Isot. Kochsalzlösung|Prontosan W|octenisept",
                    "Wundauflage=Hydrogel:|Kalziumalginat:|Hydrokolloid:|PU-Schaum:|Kollagen:|Aktivkohleauflage:|Silberhaltige Wundauflage:|Mullkompresse|Hydrokolloid (Ag):|PU-Schaum (Ag):|Wundgaze:|Hydrofaser (Ag):|Hyaluronsäure:|Hydropolymerverband:|Hydrokapillarverband:",
                    "Wundverband=Hydrokolloidverband:|Folienverband:|Mullverband|Polsterverband|Kompressionsverband|Saugkompresse|PU-Schaum:|PU-Schaum (Ag):|Hydrokapillarverband:",
                    "zusätzl. Maßnahmen=Kompression|Druckentlastung|Lagerung|Mobilisation|Schutzverband|Hautschutz",
                    "Schmerzmedikation=Tramadol-Tropfen|Tramadol Tabletten|Tillidin Tropfen|Tillidin Tabletten",
                    "Schluessel=Wundreinigung|Wundspülung|Wundauflage|Wundverband|zusätzl. Maßnahmen|Schmerzmedikation",
                    "",

                    "[Platzwunde:Wundbeschreibung]",
                    "Wundstadium (Sailer)=Stadium 1 - persistierende HautRötung|Stadium 2 - oberflächliche Hautschädigung|Stadium 3 - Ulceration aller Hautschichten|Stadium 4 - Knochen/Sehnenbeteiligung",
                    "Wundheilungsphase=Exsudation|Proliferation|Reparation|Inflammation",
                    "Wundfläche=schwarz, trocken, nekrotisch|gelb, schmierige Nekrose|gelblich, fibrinöse Beläge|weißliche Faszienanteile|blassrosa Granulation|tiefrosa Granulation|hellrosa, Epithelisierung|Infektion",
                    "Wundrand=abgegrenzt|nicht abgegrenzt|Mazeration|Ödem|Taschenbildung|Unterminierung|vital, rosa, flach|avital, trocken, Kallusbildung",
                    "Wundumgebung=unauffällig|Rötung, Entzündung|Mazeration|Ödem|auffällig",
                    "Wundexsudat=geringe Exsudation|starke Exsudation|trockene Wundverhültnisse|serös, farblos|blutig-serös|blutig, rot|purulent, eitrig, gelb-braun|bläulich-grünlich|geruchlos|fäkulent, Zerfallsgeruch|gelblich",
                    "Granulation=blassrosa Granulation|tiefrosa Granulation|keine Granulation",
                    "Epithelisierung=vom Rand beginnend, rosa|abgeschlossen|keine Epithelisierung",
                    "Infektionszeichen=Eiter, Pus|Fieber|Schwellung|Rötung|Schmerz|Überwärmung|keine Infektionszeichen",
                    "Nekrose=trocken, schwarz-braun|gelb-braun, feucht, schmierig|keine Nekrose",
                    "Fibrinbeläge=oberflächlich|abwischbar|feucht|keine Fibrinbeläge|derb, fasernd|großflächig",
                    "Schluessel=Wundstadium (Sailer)|Wundheilungsphase|Wundfläche|Wundrand|Wundumgebung|Wundexsudat|Granulation|Epithelisierung|Infektionszeichen|Nekrose|Fibrinbeläge",
                    "",

                    "[Platzwunde:Wundbehandlung]",
                    "Wundreinigung=mechanisch|chirurgisch|autolytisch|enzymatisch|biologisch|nicht notwendig",
                    "Wundspülung=Ringerlösung|Isot. Kochsalzlösung|Prontosan W|octenisept",
                    "Wundauflage=Hydrogel:|Kalziumalginat:|Hydrokolloid:|PU-Schaum:|Kollagen:|Aktivkohleauflage:|Silberhaltige Wundauflage:|Mullkompresse|Hydrokolloid (Ag):|PU-Schaum (Ag):|Wundgaze:|Hydrofaser (Ag):|Hyaluronsäure:|Hydropolymerverband:|Hydrokapillarverband:",
                    "Wundverband=Hydrokolloidverband:|Folienverband:|Mullverband|Polsterverband|Kompressionsverband|Saugkompresse|PU-Schaum:|PU-Schaum (Ag):|Hydrokapillarverband:",
                    "zusätzl. Maßnahmen=Kompression|Druckentlastung|Lagerung|Mobilisation|Schutzverband|Hautschutz",
                    "Schmerzmedikation=Tramadol-Tropfen|Tramadol Tabletten|Tillidin Tropfen|Tillidin Tabletten",
                    "Schluessel=Wundreinigung|Wundspülung|Wundauflage|Wundverband|zusätzl. Maßnahmen|Schmerzmedikation",
                    "",

                    "[Postoperative Wundheilungsstörung:Wundbeschreibung]",
                    "Wundstadium (Sailer)=Stadium 1 - persistierende HautRötung|Stadium 2 - oberflächliche Hautschädigung|Stadium 3 - Ulceration aller Hautschichten|Stadium 4 - Knochen/Sehnenbeteiligung",
                    "Wundheilungsphase=Exsudation|Proliferation|Reparation|Inflammation",
                    "Wundfläche=schwarz, trocken, nekrotisch|gelb, schmierige Nekrose|gelblich, fibrinöse Beläge|weißliche Faszienanteile|blassrosa Granulation|tiefrosa Granulation|hellrosa, Epithelisierung|Infektion",
                    "Wundrand=abgegrenzt|nicht abgegrenzt|Mazeration|Ödem|Taschenbildung|Unterminierung|vital, rosa, flach|avital, trocken, Kallusbildung",
                    "Wundumgebung=unauffällig|Rötung, Entzündung|Mazeration|Ödem|auffällig",
                    "Wundexsudat=geringe Exsudation|starke Exsudation|trockene Wundverhültnisse|serös, farblos|blutig-serös|blutig, rot|purulent, eitrig, gelb-braun|bläulich-grünlich|geruchlos|fäkulent, Zerfallsgeruch|gelblich",
                    "Granulation=blassrosa Granulation|tiefrosa Granulation|keine Granulation",
                    "Epithelisierung=vom Rand beginnend, rosa|abgeschlossen|keine Epithelisierung",
                    "Infektionszeichen=Eiter, Pus|Fieber|Schwellung|Rötung|Schmerz|Überwärmung|keine Infektionszeichen",
                    "Nekrose=trocken, schwarz-braun|gelb-braun, feucht, schmierig|keine Nekrose",
                    "Fibrinbeläge=oberflächlich|abwischbar|feucht|keine Fibrinbeläge|derb, fasernd|großflächig",
                    "Schluessel=Wundstadium (Sailer)|Wundheilungsphase|Wundfläche|Wundrand|Wundumgebung|Wundexsudat|Granulation|Epithelisierung|Infektionszeichen|Nekrose|Fibrinbeläge",
                    "",

                    "[Postoperative Wundheilungsstörung:Wundbehandlung]",
                    "Wundreinigung=mechanisch|chirurgisch|autolytisch|enzymatisch|biologisch|nicht notwendig",
                    "Wundspülung=Ringerlösung|Isot. Kochsalzlösung|Prontosan W|octenisept",
                    "Wundauflage=Hydrogel:|Kalziumalginat:|Hydrokolloid:|PU-Schaum:|Kollagen:|Aktivkohleauflage:|Silberhaltige Wundauflage:|Mullkompresse|Hydrokolloid (Ag):|PU-Schaum (Ag):|Wundgaze:|Hydrofaser (Ag):|Hyaluronsäure:|Hydropolymerverband:|Hydrokapillarverband:",
                    "Wundverband=Hydrokolloidverband:|Folienverband:|Mullverband|Polsterverband|Kompressionsverband|Saugkompresse|PU-Schaum:|PU-Schaum (Ag):|Hydrokapillarverband:",
                    "zusätzl. Maßnahmen=Kompression|Druckentlastung|Lagerung|Mobilisation|Schutzverband|Hautschutz",
                    "Schmerzmedikation=Tramadol-Tropfen|Tramadol Tabletten|Tillidin Tropfen|Tillidin Tabletten",
                    "Schluessel=Wundreinigung|Wundspülung|Wundauflage|Wundverband|zusätzl. Maßnahmen|Schmerzmedikation",
                    "",

                    "[Schürfwunde:Wundbeschreibung]",
                    "Wundstadium (Sailer)=Stadium 1 - persistierende HautRötung|Stadium 2 - oberflächliche Hautschädigung|Stadium 3 - Ulceration aller Hautschichten|Stadium 4 - Knochen/Sehnenbeteiligung",
                    "Wundheilungsphase=Exsudation|Proliferation|Reparation|Inflammation",
                    "Wundfläche=schwarz, trocken, nekrotisch|gelb, schmierige Nekrose|gelblich, fibrinöse Beläge|weißliche Faszienanteile|blassrosa Granulation|tiefrosa Granulation|hellrosa, Epithelisierung|Infektion",
                    "Wundrand=abgegrenzt|nicht abgegrenzt|Mazeration|Ödem|Taschenbildung|Unterminierung|vital, rosa, flach|avital, trocken, Kallusbildung",
                    "Wundumgebung=unauffällig|Rötung, Entzündung|Mazeration|Ödem|auffällig",
                    "Wundexsudat=geringe Exsudation|starke Exsudation|trockene Wundverhültnisse|serös, farblos|blutig-serös|blutig, rot|purulent, eitrig, gelb-braun|bläulich-grünlich|geruchlos|fäkulent, Zerfallsgeruch|gelblich",
                    "Granulation=blassrosa Granulation|tiefrosa Granulation|keine Granulation",
                    "Epithelisierung=vom Rand beginnend, rosa|abgeschlossen|keine Epithelisierung",
                    "Infektionszeichen=Eiter, Pus|Fieber|Schwellung|Rötung|Schmerz|Überwärmung|keine Infektionszeichen",
                    "Nekrose=trocken, schwarz-braun|gelb-braun, feucht, schmierig|keine Nekrose",
                    "Fibrinbeläge=oberflächlich|abwischbar|feucht|keine Fibrinbeläge|derb, fasernd|großflächig",
                    "Schluessel=Wundstadium (Sailer)|Wundheilungsphase|Wundfläche|Wundrand|Wundumgebung|Wundexsudat|Granulation|Epithelisierung|Infektionszeichen|Nekrose|Fibrinbeläge",
                    "",

                    "[Schürfwunde:Wundbehandlung]",
                    "Wundreinigung=mechanisch|chirurgisch|autolytisch|enzymatisch|biologisch|nicht notwendig",
                    "Wundspülung=Ringerlösung|Isot. Kochsalzlösung|Prontosan W|octenisept",
                    "Wundauflage=Hydrogel:|Kalziumalginat:|Hydrokolloid:|PU-Schaum:|Kollagen:|Aktivkohleauflage:|Silberhaltige Wundauflage:|Mullkompresse|Hydrokolloid (Ag):|PU-Schaum (Ag):|Wundgaze:|Hydrofaser (Ag):|Hyaluronsäure:|Hydropolymerverband:|Hydrokapillarverband:",
                    "Wundverband=Hydrokolloidverband:|Folienverband:|Mullverband|Polsterverband|Kompressionsverband|Saugkompresse|PU-Schaum:|PU-Schaum (Ag):|Hydrokapillarverband:",
                    "zusätzl. Maßnahmen=Kompression|Druckentlastung|Lagerung|Mobilisation|Schutzverband|Hautschutz",
                    "Schmerzmedikation=Tramadol-Tropfen|Tramadol Tabletten|Tillidin Tropfen|Tillidin Tabletten",
                    "Schluessel=Wundreinigung|Wundspülung|Wundauflage|Wundverband|zusätzl. Maßnahmen|Schmerzmedikation",
                    "",

                    "[Sonstige Problemwunde:Wundbeschreibung]",
                    "Wundstadium (Sailer)=Stadium 1 - persistierende HautRötung|Stadium 2 - oberflächliche Hautschädigung|Stadium 3 - Ulceration aller Hautschichten|Stadium 4 - Knochen/Sehnenbeteiligung",
                    "Wundheilungsphase=Exsudation|Proliferation|Reparation|Inflammation",
                    "Wundfläche=schwarz, trocken, nekrotisch|gelb, schmierige Nekrose|gelblich, fibrinöse Beläge|weißliche Faszienanteile|blassrosa Granulation|tiefrosa Granulation|hellrosa, Epithelisierung|Infektion",
                    "Wundrand=abgegrenzt|nicht abgegrenzt|Mazeration|Ödem|Taschenbildung|Unterminierung|vital, rosa, flach|avital, trocken, Kallusbildung",
                    "Wundumgebung=unauffällig|Rötung, Entzündung|Mazeration|Ödem|auffällig",
                    "Wundexsudat=geringe Exsudation|starke Exsudation|trockene Wundverhültnisse|serös, farblos|blutig-serös|blutig, rot|purulent, eitrig, gelb-braun|bläulich-grünlich|geruchlos|fäkulent, Zerfallsgeruch|gelblich",
                    "Granulation=blassrosa Granulation|tiefrosa Granulation|keine Granulation",
                    "Epithelisierung=vom Rand beginnend, rosa|abgeschlossen|keine Epithelisierung",
                    "Infektionszeichen=Eiter, Pus|Fieber|Schwellung|Rötung|Schmerz|Überwärmung|keine Infektionszeichen",
                    "Nekrose=trocken, schwarz-braun|gelb-braun, feucht, schmierig|keine Nekrose",
                    "Fibrinbeläge=oberflächlich|abwischbar|feucht|keine Fibrinbeläge|derb, fasernd|großflächig",
                    "Schluessel=Wundstadium (Sailer)|Wundheilungsphase|Wundfläche|Wundrand|Wundumgebung|Wundexsudat|Granulation|Epithelisierung|Infektionszeichen|Nekrose|Fibrinbeläge",
                    "",

                    "[Sonstige Problemwunde:Wundbehandlung]",
                    "Wundreinigung=mechanisch|chirurgisch|autolytisch|enzymatisch|biologisch|nicht notwendig",
                    "Wundspülung=Ringerlösung|Isot. Kochsalzlösung|Prontosan W|octenisept",
                    "Wundauflage=Hydrogel:|Kalziumalginat:|Hydrokolloid:|PU-Schaum:|Kollagen:|Aktivkohleauflage:|Silberhaltige Wundauflage:|Mullkompresse|Hydrokolloid (Ag):|PU-Schaum (Ag):|Wundgaze:|Hydrofaser (Ag):|Hyaluronsäure:|Hydropolymerverband:|Hydrokapillarverband:",
                    "Wundverband=Hydrokolloidverband:|Folienverband:|Mullverband|Polsterverband|Kompressionsverband|Saugkompresse|PU-Schaum:|PU-Schaum (Ag):|Hydrokapillarverband:",
                    "zusätzl. Maßnahmen=Kompression|Druckentlastung|Lagerung|Mobilisation|Schutzverband|Hautschutz",
                    "Schmerzmedikation=Tramadol-Tropfen|Tramadol Tabletten|Tillidin Tropfen|Tillidin Tabletten",
                    "Schluessel=Wundreinigung|Wundspülung|Wundauflage|Wundverband|zusätzl. Maßnahmen|Schmerzmedikation",
                    "",

                    "[Tumorexulzeration:Wundbeschreibung]",
                    "Wundstadium (Sailer)=Stadium 1 - persistierende HautRötung|Stadium 2 - oberflächliche Hautschädigung|Stadium 3 - Ulceration aller Hautschichten|Stadium 4 - Knochen/Sehnenbeteiligung",
                    "Wundheilungsphase=Exsudation|Proliferation|Reparation|Inflammation",
                    "Wundfläche=schwarz, trocken, nekrotisch|gelb, schmierige Nekrose|gelblich, fibrinöse Beläge|weißliche Faszienanteile|blassrosa Granulation|tiefrosa Granulation|hellrosa, Epithelisierung|Infektion",
                    "Wundrand=abgegrenzt|nicht abgegrenzt|Mazeration|Ödem|Taschenbildung|Unterminierung|vital, rosa, flach|avital, trocken, Kallusbildung",
                    "Wundumgebung=unauffällig|Rötung, Entzündung|Mazeration|Ödem|auffällig",
                    "Wundexsudat=geringe Exsudation|starke Exsudation|trockene Wundverhültnisse|serös, farblos|blutig-serös|blutig, rot|purulent, eitrig, gelb-braun|bläulich-grünlich|geruchlos|fäkulent, Zerfallsgeruch|gelblich",
                    "Granulation=blassrosa Granulation|tiefrosa Granulation|keine Granulation",
                    "Epithelisierung=vom Rand beginnend, rosa|abgeschlossen|keine Epithelisierung",
                    "Infektionszeichen=Eiter, Pus|Fieber|Schwellung|Rötung|Schmerz|Überwärmung|keine Infektionszeichen",
                    "Nekrose=trocken, schwarz-braun|gelb-braun, feucht, schmierig|keine Nekrose",
                    "Fibrinbeläge=oberflächlich|abwischbar|feucht|keine Fibrinbeläge|derb, fasernd|großflächig",
                    "Schluessel=Wundstadium (Sailer)|Wundheilungsphase|Wundfläche|Wundrand|Wundumgebung|Wundexsudat|Granulation|Epithelisierung|Infektionszeichen|Nekrose|Fibrinbeläge",
                    "",

                    "[Tumorexulzeration:Wundbehandlung]",
                    "Wundreinigung=mechanisch|chirurgisch|autolytisch|enzymatisch|biologisch|nicht notwendig",
                    "Wundspülung=Ringerlösung|Isot. Kochsalzlösung|Prontosan W|octenisept",
                    "Wundauflage=Hydrogel:|Kalziumalginat:|Hydrokolloid:|PU-Schaum:|Kollagen:|Aktivkohleauflage:|Silberhaltige Wundauflage:|Mullkompresse|Hydrokolloid (Ag):|PU-Schaum (Ag):|Wundgaze:|Hydrofaser (Ag):|Hyaluronsäure:|Hydropolymerverband:|Hydrokapillarverband:",
                    "Wundverband=Hydrokolloidverband:|Folienverband:|Mullverband|Polsterverband|Kompressionsverband|Saugkompresse|PU-Schaum:|PU-Schaum (Ag):|Hydrokapillarverband:",
                    "zusätzl. Maßnahmen=Kompression|Druckentlastung|Lagerung|Mobilisation|Schutzverband|Hautschutz",
                    "Schmerzmedikation=Tramadol-Tropfen|Tramadol Tabletten|Tillidin Tropfen|Tillidin Tabletten",
                    "Schluessel=Wundreinigung|Wundspülung|Wundauflage|Wundverband|zusätzl. Maßnahmen|Schmerzmedikation",
                    "",

                    "[Ulcus cruris:Wundbeschreibung]",
                    "Wundstadium (Widmer)=Grad 1  reversible|Grad 2  persistierend|Grad 3a - abgeheilt|Grad 3b - floride",
                    "Wundheilungsphase=Exsudation|Proliferation|Reparation|Inflammation",
                    "Wundrand=abgegrenzt|nicht abgegrenzt|Mazeration|Ödem|Taschenbildung|Unterminierung|vital, rosa, flach|avital, trocken, Kallusbildung",
                    "Wundumgebung=unauffällig|Rötung, Entzündung|Mazeration|Ödem",
                    "Wundexsudat=geringe Exsudation|starke Exsudation|trockene Wundverhültnisse|serös, farblos|blutig-serös|blutig, rot|purulent, eitrig, gelb-braun|bläulich-grünlich|geruchlos|fäkulent, Zerfallsgeruch|gelblich",
                    "Granulation=blassrosa Granulation|tiefrosa Granulation|keine Granulation",
                    "Epithelisierung=vom Rand beginnend, rosa|abgeschlossen|keine Epithelisierung",
                    "Infektionszeichen=Eiter, Pus|Fieber|Schwellung|Rötung|Schmerz|Überwärmung|keine Infektionszeichen",
                    "Nekrose=trocken, schwarz-braun|gelb-braun, feucht, schmierig|keine Nekrose",
                    "Fibrinbeläge=oberflächlich|abwischbar|feucht|keine Fibrinbeläge|derb, fasernd|großflächig",
                    "Schluessel=Wundstadium (Widmer)|Wundheilungsphase|Wundrand|Wundumgebung|Wundexsudat|Granulation|Epithelisierung|Infektionszeichen|Nekrose|Fibrinbeläge",
                    "",

                    "[Ulcus cruris:Wundbehandlung]",
                    "Wundreinigung=mechanisch|chirurgisch|autolytisch|enzymatisch|biologisch|nicht notwendig",
                    "Wundspülung=Ringerlösung|Isot. Kochsalzlösung|Prontosan W|octenisept",
                    "Wundauflage=Hydrogel:|Kalziumalginat:|Hydrokolloid:|PU-Schaum:|Kollagen:|Aktivkohleauflage:|Silberhaltige Wundauflage:|Mullkompresse|Hydrokolloid (Ag):|PU-Schaum (Ag):|Wundgaze:|Hydrofaser (Ag):|Hyaluronsäure:|Hydropolymerverband:|Hydrokapillarverband:",
                    "Wundverband=Hydrokolloidverband:|Folienverband:|Mullverband|Polsterverband|Kompressionsverband|Saugkompresse|PU-Schaum:|PU-Schaum (Ag):|Hydrokapillarverband:",
                    "zusätzl. Maßnahmen=Kompression|Druckentlastung|Lagerung|Mobilisation|Schutzverband|Hautschutz",
                    "Schmerzmedikation=Tramadol-Tropfen|Tramadol Tabletten|Tillidin Tropfen|Tillidin Tabletten",
                    "Schluessel=Wundreinigung|Wundspülung|Wundauflage|Wundverband|zusätzl. Maßnahmen|Schmerzmedikation",
                    "",

                    "[ulcus cruris arteriosum:Wundbeschreibung]",
                    "Wundstadium=Stadium 1|Stadium 2|Stadium 3|Stadium 3b",
                    "Wundheilungsphase=Exsudation|Proliferation|Reparation|Inflammation",
                    "Wundfläche=schwarz, trocken, nekrotisch|gelb, schmierige Nekrose|gelblich, fibrinöse Beläge|weißliche Faszienanteile|blassrosa Granulation|tiefrosa Granulation|hellrosa, Epithelisierung|Infektion",
                    "Wundrand=abgegrenzt|nicht abgegrenzt|Mazeration|Ödem|Taschenbildung|Unterminierung|vital, rosa, flach|avital, trocken, Kallusbildung",
                    "Wundumgebung=unauffällig|Rötung, Entzündung|Mazeration|Ödem|auffällig",
                    "Infektionszeichen=Eiter, Pus|Fieber|Schwellung|Rötung|Schmerz|Überwärmung|keine Infektionszeichen",
                    "Epithelisierung=vom Rand beginnend, rosa|abgeschlossen|keine Epithelisierung",
                    "Granulation=blassrosa Granulation|tiefrosa Granulation|keine Granulation",
                    "Wundexsudat=geringe Exsudation|starke Exsudation|trockene Wundverhültnisse|serös, farblos|blutig-serös|blutig, rot|purulent, eitrig, gelb-braun|bläulich-grünlich|geruchlos|fäkulent, Zerfallsgeruch|gelblich",
                    "Fibrinbeläge=oberflächlich|abwischbar|feucht|keine Fibrinbeläge|derb, fasernd|großflächig",
                    "Nekrose=trocken, schwarz-braun|gelb-braun, feucht, schmierig|keine Nekrose",
                    "Schluessel=Wundstadium|Wundheilungsphase|Wundfläche|Wundrand|Wundumgebung|Infektionszeichen|Epithelisierung|Granulation|Wundexsudat|Fibrinbeläge|Nekrose",
                    "",

                    "[ulcus cruris arteriosum:Wundbehandlung]",
                    "Wundreinigung=mechanisch|chirurgisch|autolytisch|enzymatisch|biologisch|nicht notwendig",
                    "Wundspülung=Ringerlösung|Isot. Kochsalzlösung|Prontosan W|octenisept",
                    "Wundauflage=Hydrogel:|Kalziumalginat:|Hydrokolloid:|PU-Schaum:|Kollagen:|Aktivkohleauflage:|Silberhaltige Wundauflage:|Mullkompresse|Hydrokolloid (Ag):|PU-Schaum (Ag):|Wundgaze:|Hydrofaser (Ag):|Hyaluronsäure:|Hydropolymerverband:|Hydrokapillarverband:",
                    "Wundverband=Hydrokolloidverband:|Folienverband:|Mullverband|Polsterverband|Kompressionsverband|Saugkompresse|PU-Schaum:|PU-Schaum (Ag):|Hydrokapillarverband:",
                    "zusätzl. Maßnahmen=Kompression|Druckentlastung|Lagerung|Mobilisation|Schutzverband|Hautschutz",
                    "Schmerzmedikation=Tramadol-Tropfen|Tramadol Tabletten|Tillidin Tropfen|Tillidin Tabletten",
                    "Schluessel=Wundreinigung|Wundspülung|Wundauflage|Wundverband|zusätzl. Maßnahmen|Schmerzmedikation",
                    "",

                    "[ulcus cruris venosum:Wundbeschreibung]",
                    "Wundstadium (Widmer)=Grad 1|Grad 2|Grad 3a|Grad 3b",
                    "Wundheilungsphase=Exsudation|Proliferation|Reparation|Inflammation",
                    "Wundfläche=schwarz, trocken, nekrotisch|gelb, schmierige Nekrose|gelblich, fibrinöse Beläge|weißliche Faszienanteile|blassrosa Granulation|tiefrosa Granulation|hellrosa, Epithelisierung|Infektion",
                    "Wundrand=abgegrenzt|nicht abgegrenzt|Mazeration|Ödem|Taschenbildung|Unterminierung|vital, rosa, flach|avital, trocken, Kallusbildung",
                    "Wundumgebung=unauffällig|Rötung, Entzündung|Mazeration|Ödem|auffällig",
                    "Wundexsudat=geringe Exsudation|starke Exsudation|trockene Wundverhültnisse|serös, farblos|blutig-serös|blutig, rot|purulent, eitrig, gelb-braun|bläulich-grünlich|geruchlos|fäkulent, Zerfallsgeruch|gelblich",
                    "Granulation=blassrosa Granulation|tiefrosa Granulation|keine Granulation",
                    "Epithelisierung=vom Rand beginnend, rosa|abgeschlossen|keine Epithelisierung",
                    "Infektionszeichen=Eiter, Pus|Fieber|Schwellung|Rötung|Schmerz|Überwärmung|keine Infektionszeichen",
                    "Nekrose=trocken, schwarz-braun|gelb-braun, feucht, schmierig|keine Nekrose",
                    "Fibrinbeläge=oberflächlich|abwischbar|feucht|keine Fibrinbeläge|derb, fasernd|großflächig",
                    "Schluessel=Wundstadium (Widmer)|Wundheilungsphase|Wundfläche|Wundrand|Wundumgebung|Wundexsudat|Granulation|Epithelisierung|Infektionszeichen|Nekrose|Fibrinbeläge",
                    "",

                    "[ulcus cruris venosum:Wundbehandlung]",
                    "Wundreinigung=mechanisch|chirurgisch|autolytisch|enzymatisch|biologisch|nicht notwendig",
                    "Wundspülung=Ringerlösung|Isot. Kochsalzlösung|Prontosan W|octenisept",
                    "Wundauflage=Hydrogel:|Kalziumalginat:|Hydrokolloid:|PU-Schaum:|Kollagen:|Aktivkohleauflage:|Silberhaltige Wundauflage:|Mullkompresse|Hydrokolloid (Ag):|PU-Schaum (Ag):|Wundgaze:|Hydrofaser (Ag):|Hyaluronsäure:|Hydropolymerverband:|Hydrokapillarverband:",
                    "Wundverband=Hydrokolloidverband:|Folienverband:|Mullverband|Polsterverband|Kompressionsverband|Saugkompresse|PU-Schaum:|PU-Schaum (Ag):|Hydrokapillarverband:",
                    "zusätzl. Maßnahmen=Kompression|Druckentlastung|Lagerung|Mobilisation|Schutzverband|Hautschutz",
                    "Schmerzmedikation=Tramadol-Tropfen|Tramadol Tabletten|Tillidin Tropfen|Tillidin Tabletten",
                    "Schluessel=Wundreinigung|Wundspülung|Wundauflage|Wundverband|zusätzl. Maßnahmen|Schmerzmedikation",
                    "",

                    "[Verbrennung:Wundbeschreibung]",
                    "Wundstadium (Sailer)=Stadium 1 - persistierende HautRötung|Stadium 2 - oberflächliche Hautschädigung|Stadium 3 - Ulceration aller Hautschichten|Stadium 4 - Knochen/Sehnenbeteiligung",
                    "Wundheilungsphase=Exsudation|Proliferation|Reparation|Inflammation",
                    "Wundfläche=schwarz, trocken, nekrotisch|gelb, schmierige Nekrose|gelblich, fibrinöse Beläge|weißliche Faszienanteile|blassrosa Granulation|tiefrosa Granulation|hellrosa, Epithelisierung|Infektion",
                    "Wundrand=abgegrenzt|nicht abgegrenzt|Mazeration|Ödem|Taschenbildung|Unterminierung|vital, rosa, flach|avital, trocken, Kallusbildung",
                    "Wundumgebung=unauffällig|Rötung, Entzündung|Mazeration|Ödem|auffällig",
                    "Wundexsudat=geringe Exsudation|starke Exsudation|trockene Wundverhültnisse|serös, farblos|blutig-serös|blutig, rot|purulent, eitrig, gelb-braun|bläulich-grünlich|geruchlos|fäkulent, Zerfallsgeruch|gelblich",
                    "Granulation=blassrosa Granulation|tiefrosa Granulation|keine Granulation",
                    "Epithelisierung=vom Rand beginnend, rosa|abgeschlossen|keine Epithelisierung",
                    "Infektionszeichen=Eiter, Pus|Fieber|Schwellung|Rötung|Schmerz|Überwärmung|keine Infektionszeichen",
                    "Nekrose=trocken, schwarz-braun|gelb-braun, feucht, schmierig|keine Nekrose",
                    "Fibrinbeläge=oberflächlich|abwischbar|feucht|keine Fibrinbeläge|derb, fasernd|großflächig",
                    "Schluessel=Wundstadium (Sailer)|Wundheilungsphase|Wundfläche|Wundrand|Wundumgebung|Wundexsudat|Granulation|Epithelisierung|Infektionszeichen|Nekrose|Fibrinbeläge",
                    "",

                    "[Verbrennung:Wundbehandlung]",
                    "Wundreinigung=mechanisch|chirurgisch|autolytisch|enzymatisch|biologisch|nicht notwendig",
                    "Wundspülung=Ringerlösung|Isot. Kochsalzlösung|Prontosan W|octenisept",
                    "Wundauflage=Hydrogel:|Kalziumalginat:|Hydrokolloid:|PU-Schaum:|Kollagen:|Aktivkohleauflage:|Silberhaltige Wundauflage:|Mullkompresse|Hydrokolloid (Ag):|PU-Schaum (Ag):|Wundgaze:|Hydrofaser (Ag):|Hyaluronsäure:|Hydropolymerverband:|Hydrokapillarverband:",
                    "Wundverband=Hydrokolloidverband:|Folienverband:|Mullverband|Polsterverband|Kompressionsverband|Saugkompresse|PU-Schaum:|PU-Schaum (Ag):|Hydrokapillarverband:",
                    "zusätzl. Maßnahmen=Kompression|Druckentlastung|Lagerung|Mobilisation|Schutzverband|Hautschutz",
                    "Schmerzmedikation=Tramadol-Tropfen|Tramadol Tabletten|Tillidin Tropfen|Tillidin Tabletten",
                    "Schluessel=Wundreinigung|Wundspülung|Wundauflage|Wundverband|zusätzl. Maßnahmen|Schmerzmedikation"
            };
            // Local builder for the file content. Each entry, the empty separators included,
            // becomes one line.
            StringBuilder sb = new StringBuilder();
            for (String s : cP) {
                sb.append(s);
                sb.append('\n');
            }
            // The write result is ignored. A failure shows only through the toast from writeFile.
            writeFile("", "wunddoku.ini", sb.toString());
        } catch (Exception ex) {
            sb.append(ex.getMessage());
        }
    }

    /**
     * The menu resource depends on isAction, set in onCreate. createMenu then sets icons, titles
     * and visibility by position, so both resources have to keep the same item order.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater mi = getMenuInflater();
        // With an action bar the action variant of the menu is used, otherwise the plain one.
        if (isAction)
            mi.inflate(R.menu.actionauf, menu);
        else
            mi.inflate(R.menu.auf, menu);

        // createMenu's boolean result is not used. The value returned to the framework comes from
        // super.
        createMenu(menu);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Items are reached by index, not by id. The menu needs at least seven items, and the third
     * needs a submenu with at least six entries, otherwise getItem throws.
     */
    private boolean createMenu(Menu menu) {
        // Any toast still showing is cancelled when the menu is built.
        hideInfo();

        MenuItem m = menu.getItem(0);
        m.setIcon(R.drawable.plusgreen);
        m.setTitle(getString(R.string.btnCreateDemoFiles));
        // The item for creating demo files is visible only in demo mode.
        m.setVisible(CVars.isDemo);

        m = menu.getItem(1);
        m.setIcon(R.drawable.holen);
        m.setTitle(R.string.titStammdaten);
        // Hidden in every case. Only its icon and title are set.
        m.setVisible(false);

        m = menu.getItem(2);
        m.setIcon(R.drawable.refresh);
        m.setTitle(R.string.titUpload);

        // getSubMenu returns null when the third item has no submenu, and the next line would then
        // throw.
        SubMenu sm = m.getSubMenu();
        sm.setHeaderTitle("  Aktualisierungen");
        sm.setHeaderIcon(R.drawable.icon);
        MenuItem subItem1 = sm.getItem(0);
        subItem1.setTitle("Info aktualisieren");
        subItem1.setIcon(R.drawable.refresh);
        MenuItem subItem2 = sm.getItem(1);
        subItem2.setTitle("Neue Kunden löschen");
        subItem2.setIcon(R.drawable.patinewdel);
        // The entry for deleting new customers is visible only while newpati.dia exists. This is
        // checked when the menu is built, not when it opens.
        subItem2.setVisible(CTools.existsFile("", "newpati.dia"));
        // Submenu entries three to six are always hidden.
        setMenuInvisible(sm.getItem(2));
        setMenuInvisible(sm.getItem(3));
        setMenuInvisible(sm.getItem(4));
        setMenuInvisible(sm.getItem(5));

        m = menu.getItem(3);
        m.setIcon(R.drawable.refresh);
        m.setTitle("Info aktualisieren");
        m.setVisible(false);

        m = menu.getItem(4);
        m.setIcon(R.drawable.options);
        m.setTitle(R.string.menuOptions);
        m.setVisible(false);

        // The admin-only item's enabled flag and visibility follow CVars.isAdmin at first.
        m = menu.getItem(5);
        m.setIcon(R.drawable.info);
        m.setTitle("GUID-Test");
        m.setEnabled(CVars.isAdmin);
        m.setVisible(CVars.isAdmin);
        // The later setVisible(false) wins, so this item is hidden for admins too. Only its
        // enabled flag still follows isAdmin.
        m = menu.getItem(5);
        m.setVisible(false);

        // The seventh item is always hidden.
        m = menu.getItem(6);
        m.setVisible(false);
        return true;
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        return super.onMenuOpened(featureId, menu);
    }

    /**
     * Public helper that hides one menu item. createMenu uses it for submenu entries three to six.
     */
    public void setMenuInvisible(MenuItem mi) {
        mi.setVisible(false);
    }

    /**
     * Dispatches by item id. Unknown ids go to the framework. Handled items return true, except
     * the demo file item, which returns false after its work.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The up button leaves the same state as the back key in onKeyDown and then finishes
            // the activity.
            case android.R.id.home:
                if (CVars.aktualState != CVars.StateEnum.StateReLoad)
                    CVars.aktualState = CVars.StateEnum.StateInfoActivityBreak;
                finish();
                return true;
            case R.id.item1:
                // A new builder collects the progress lines of the four create methods.
                sb = new StringBuilder();
                try {
                    // The three .dia files and wunddoku.ini are written in turn. A write failure
                    // shows up in a toast but does not stop the remaining files.
                    createPflegerDia();
                    createPatiDia();
                    createGebkatDia();
                    createWunddokuIni();
                    // listProgramInfos replaces sb, so the progress lines are not shown. The
                    // rebuilt listing shows the data folder as it is after the writes.
                    sb.append('\n');
                    listProgramInfos();
                    // StateReLoad is set after every write has been attempted, even if some
                    // failed. The back and up handlers keep it when the screen is left.
                    CVars.aktualState = CVars.StateEnum.StateReLoad;
                } catch (Exception ex) {
                    // An exception ends up in the builder only, and the listing already in the
                    // text view stays as it was.
                    sb.append(ex.getMessage());
                }
                // false is returned even though the selection was handled here.
                return false;
            case R.id.item2:
                return true;
            case R.id.item3:
                return true;
            case R.id.item5:
                // The new id is shown only in a toast. break leads to the final return true.
                String guid = CTools.newGUID();
                showInfo(guid);
                break;
            case R.id.subitem31:
                // Refresh rebuilds the whole listing with the current files and shared state.
                listProgramInfos();
                return true;
            // When the delete succeeds, StateReLoad is set and the activity closes. When it fails
            // nothing changes and the screen stays open.
            case R.id.subitem32:
                if (CTools.deleteFile("", "newpati.dia")) {
                    CVars.aktualState = CVars.StateEnum.StateReLoad;
                    finish();
                }
                return true;
            case R.id.subitem51:

                return true;
            case R.id.subitem52:

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Static, so every instance shares it, and hideInfo can cancel a toast started by an earlier
     * instance.
     */
    private static Toast toast;

    /**
     * Each "||" in the text becomes a line break, so "a||b" shows on two lines. The toast uses the
     * application context and is stored so hideInfo can cancel it.
     */
    private void showInfo(String s) {
        s = s.replace("||", "\n");
        toast = Toast.makeText(getApplicationContext(), s, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Cancels the last toast shown, if any. With no toast yet, nothing happens.
     */
    private void hideInfo() {
        if (toast != null)
            toast.cancel();
    }

}
