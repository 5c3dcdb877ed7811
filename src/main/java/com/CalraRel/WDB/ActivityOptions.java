/*
 * Backs the settings screen. It loads the server addresses, folder number, crypt code and the
 * shared-data flag from CVars into editable views, and shows a help text for whichever view gets
 * focus. takeOver copies edited values back into CVars and sets CVars.aktualState to tell the
 * caller what follow-up work is needed. The options menu starts DownBaseData, an AsyncTask that
 * compares server timestamp files with stored ones and writes only newer data files into the
 * CTools.getPathStamm folder. A software update runs in two stages: checkSoftwareAktualisierung
 * opens ActivityInfoUpdate, and onResume later starts DownAppRefresh when the state says so. A
 * server.dia file, local or downloaded, is parsed once to prefill the server fields and is then
 * deleted.
 */
package com.CalraRel.WDB;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ShareActionProvider;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

/**
 * Activity that holds the view references, the menu item references and the flags shared by the UI
 * thread and the two background tasks.
 */
public class ActivityOptions extends Activity {

    /**
     * Dialog ids passed to showDialog and matched in onCreateDialog; NEUSTART follows a completed
     * APK download, DOWNLOAD shows the master-data summary.
     */
    private static final int DIALOG_NEUSTART = 1;
    private static final int DIALOG_DOWNLOAD = 2;

    TextView helpText;
    CheckBox chkTogether;
    EditText editIIS;
    EditText editIISWlan;
    EditText editIISFolder;
    EditText editsCryptCode;

    /**
     * Set by checkSoftwareAktualisierung once the server reports a new update timestamp.
     * DownAppRefresh reads the URL to fetch the APK and stores the timestamp after a successful
     * write; an empty URL makes it return an error text instead.
     */
    String softwareUpdateURL= "";
    String softwareUpdateTSP= "";

    ShareActionProvider provider31 = null;
    ShareActionProvider provider32 = null;
    ShareActionProvider provider51 = null;
    ShareActionProvider provider52 = null;

    /**
     * takeOver combines these two flags into the value of CVars.aktualState. isChanged is also
     * raised by checkServerFileDia and by DownAppRefresh, so those changes count as unsaved
     * settings.
     */
    Boolean newLoad = false;
    Boolean isChanged = false;

    String checkDownRes = "";
    /**
     * taskDown holds the running master-data download so the back key can cancel it; a new task
     * object is created for every download because an AsyncTask can run only once.
     */
    Thread th = null;
    DownBaseData taskDown = null;

    /**
     * References captured in createMainMenu; the download paths hide the other items and swap in a
     * progress-bar action view, and onPostExecute restores them. They stay null until the menu has
     * been built.
     */
    MenuItem miDownFiles = null;
    MenuItem miDelStamps = null;
    /**
     * Read in DownBaseData.onPostExecute: the summary dialog appears only when this is true and
     * miDownInfo is non-null.
     */
    Boolean baseRefresh = false;
    String miDownInfo = null;

    MenuItem miDownApp = null;
    Boolean appRefresh = false;

    boolean break_;
    boolean stop_;

    /**
     * Reassigned on every call of checkMobilityWIFI and checkMobilityLAN, so it only ever holds
     * the most recently fetched service.
     */
    ConnectivityManager myConnManager = null;
    private String inf;
    /**
     * Static so hideInfo can cancel the last toast shown, even one created by a previous instance.
     */
    private static Toast toast;
    /**
     * Set true in onCreate, before the listeners run. Whichever of the five listeners fires first
     * clears it and returns without help text, so focus events caused by setup do not overwrite
     * the default hint.
     */
    private static Boolean start;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be applied before super.onCreate, otherwise the window is created with
        // the manifest theme.
        setTheme(CVars.theme);
        super.onCreate(savedInstanceState);
        // If getActionBar returns null the first call throws, and the catch falls back to a plain
        // window title built from string resources.
        try {
            ActionBar actionBar = getActionBar();
            actionBar.setTitle(" WinDIA WundDoku");
            actionBar.setSubtitle(" Einstellungen");
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.show();
        } catch (Exception ex) {
            setTitle("  " + getString(R.string.lblWunddoku) + " " + getString(R.string.menuOptions));
        }

        setContentView(R.layout.options);
        start = true;
        helpText = findViewById(R.id.tvHilfe);

        chkTogether=findViewById(R.id.checkTogether);
        chkTogether.setText("  " + getString(R.string.checkSameFiles));
        chkTogether.setChecked(CVars.useTogether);
        // Each time the box is toggled after the first suppressed callback, the help panel shows
        // the new sharing mode; CVars.useTogether itself changes only in takeOver.
        chkTogether.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (start) {
                    start=false;
                    return;
                }
                inf="\nWinDIA-Apps können Stammdaten gemeinsam nutzen.\n\n";
                if (chkTogether.isChecked()) {
                    inf+="Ihre Einstellung ...\n" + "Gemeinsame Stammdaten-Nutzung\n";
                } else
                    inf+="Ihre Einstellung ...\n" + "Nur programminterne Nutzung\n";
                showHilfeInfo(inf);
            }
        });

        // The address field is prefilled from CVars; its focus listener also clears focus on the
        // suppressed first event so the keyboard does not open on start.
        editIIS=findViewById(R.id.editIISAddress);
        editIIS.setText(CVars.iisAddress);
        editIIS.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (start) {
                    start=false;
                    editIIS.clearFocus();
                    return;
                }
                inf="\nVerwendeter IIS-Service ...\n\nGeben Sie eine gültige Server-Adresse an, Pber die eine aktive Netzverbindung mit Datentrasfervolumen Daten senden und empfangen kann.\n\nIhre Einstellung :\n";

                // All spaces are removed, not only the outer ones, matching what takeOver stores;
                // for example " my host " is shown as "myhost".
                String addrStr=editIIS.getText().toString().trim().replace(" ", "");
                if (addrStr==null || addrStr.equals(""))
                    inf+="(nicht festgelegt)";
                else
                    inf+=addrStr;
                showHilfeInfo(inf);
            }
        });
        editIIS.clearFocus();

        editIISWlan=findViewById(R.id.editIISWlan);
        editIISWlan.setText(CVars.iisWLAN);
        editIISWlan.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (start) {
                    start=false;
                    return;
                }
                inf="\nVerwendeter IIS-Service (WLAN) ...\n\nGeben Sie eine gültige Server-Adresse an, Über die ein aktives WLAN erreichbar ist und Datenaustausch erfolgen kann.\nDiese Einstellung ist optional.\n\nIhre Einstellung :\n";

                String addrStr=editIISWlan.getText().toString().trim().replace(" ", "");
                if (addrStr==null || addrStr.equals(""))
                    inf+="(nicht festgelegt)";
                else
                    inf+=addrStr;
                showHilfeInfo(inf);
            }
        });
        editIISWlan.clearFocus();

        editIISFolder=findViewById(R.id.editIISFolder);
        editIISFolder.setText(CVars.iisFolder);
        editIISFolder.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (start) {
                    start=false;
                    return;
                }
                inf="\nGÜltige IK-Nummer ...\n\nGeben Sie eine gültige IK-Nummer an.\nDiese Einstellung ist zwingend, wenn kein eigener IIS-Server verwendet wird.\n\nIhre Einstellung :\n";

                // The help text shows the value with spaces removed, but takeOver only trims the
                // folder value, so inner spaces are kept when it is saved.
                String addrStr=editIISFolder.getText().toString().trim().replace(" ", "");
                if (addrStr==null || addrStr.equals(""))
                    inf+="(wird nicht verwendet)";
                else
                    inf+=addrStr;
                showHilfeInfo(inf);
            }
        });
        editIISFolder.clearFocus();

        editsCryptCode=findViewById(R.id.editEncryptionPasswort);
        // The crypt-code view is hidden but still filled and read back by takeOver, so
        // CVars.sCryptCode passes through unchanged unless set in code.
        editsCryptCode.setVisibility(View.GONE);
        editsCryptCode.setText(CVars.sCryptCode);
        editsCryptCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (start) {
                    start=false;
                    return;
                }
                inf="\nVerschlüsselungspasswort ...\n\nGeben Sie das Passwort an.\nOhne Passwort können die Daten nicht übertragen werden..\n\n";

                showHilfeInfo(inf);
            }
        });
        editsCryptCode.clearFocus();

        // Runs after every view is bound, because a found server.dia overwrites the text of the
        // address and folder fields.
        checkServerFileDia();

        // An empty string makes showHilfeInfo fall back to the generic instruction text.
        showHilfeInfo("");
        editsCryptCode.requestFocus();
    }

    /**
     * On back, any running download is cancelled and the values are committed before super handles
     * the key and finishes the activity; the commit happens whether or not a task was running.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (taskDown != null) {
                taskDown.cancel(true);
                taskDown = null;
            }
            takeOver();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * ActivityInfoUpdate is started by checkSoftwareAktualisierung; when this activity comes back
     * with StateStartSoftwareUpdate, the state is reset first so the download starts only once.
     * The update item then shows a spinner, the other items are hidden, and DownAppRefresh is
     * launched.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (CVars.aktualState == CVars.StateEnum.StateStartSoftwareUpdate) {
            CVars.aktualState= CVars.StateEnum.StateOptions;
            if (miDownApp != null) {
                miDownApp.setActionView(R.layout.progressbar);
                miDownApp.expandActionView();
            }
            if (miDownFiles!= null)
                miDownFiles.setVisible(false);
            if (miDelStamps!= null)
                miDelStamps.setVisible(false);
            appRefresh = false;
            new DownAppRefresh().execute("Anwendungsaktualisierung");
        }
    }

    /**
     * With an action bar the actionauf layout is inflated and rewritten by createMainMenu;
     * otherwise the plain auf menu is used unchanged.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        if (CVars.canUseActionbar) {
            getMenuInflater().inflate(R.menu.actionauf, menu);
            createMainMenu(menu);
            return true;
        }
        inflater.inflate(R.menu.auf, menu);
        return super.onCreateOptionsMenu(menu);
    }

    public void setMenuInvisible(MenuItem mi) {
        mi.setVisible(false);
    }

    @Override
    public boolean onMenuOpened (int featureId, Menu menu) {
        return super.onMenuOpened(featureId, menu);
    }

    /**
     * Rewrites the inflated menu by position, so it relies on the root having at least seven
     * items. The item at index 2 needs a submenu of at least six entries, and the item at index 4
     * a submenu of at least two. Both submenus get a WLAN entry and a mobile-network entry whose
     * titles include the current network name and which are disabled when that network is missing.
     */
    private Boolean createMainMenu(Menu root) {
        Boolean useServer = !editIIS.getText().toString().trim().equals("");
        Boolean useServerWlan = !editIISWlan.getText().toString().trim().equals("");
        // If the first title already contains the WLAN label, the menu counts as prepared and the
        // method returns early.
        Boolean hasMenuItem = root.getItem(0).getTitle() != null;
        if (root != null && hasMenuItem) {
            if (root.getItem(0).getTitle().toString().indexOf("per WLAN (") > -1) return true;
        }
        MenuItem item0 = root.getItem(0);
        item0.setIcon(R.drawable.holen);
        item0.setTitle("Daten per FTP");
        item0.setVisible(false);
        MenuItem item1 = root.getItem(1);
        item1.setIcon(R.drawable.holen);
        item1.setTitle("Daten vom Server");
        item1.setVisible(false);
        String wifi = checkMobilityWIFI();
        String lan = checkMobilityLAN();
        MenuItem item2 = root.getItem(2);
        item2.setIcon(R.drawable.holen);
        item2.setTitle("Stammdaten aktualisieren");
        item2.setVisible(useServerWlan||useServer);
        item2.setVisible(false);
        miDownFiles = item2;
        SubMenu sub = item2.getSubMenu();
        sub.setHeaderTitle(" Stammdatendownload ...");
        sub.setHeaderIcon(R.drawable.holen);
        MenuItem item3 = sub.getItem(0);
        // Example: with SSID Office connected the title becomes "per WLAN (Office)" and the entry
        // is enabled; an empty result gives the unavailable text and disables it.
        if (wifi.equals("")) {
            item3.setTitle("WLAN nicht verfügbar");
        } else {
            item3.setTitle("per WLAN (" + wifi + ")");
        }
        item3.setIcon(R.drawable.holen);
        item3.setEnabled(!wifi.equals(""));
        item3 = sub.getItem(1);
        if (lan.equals("")) {
            item3.setTitle("Netzanbieter nicht verfügbar");
        } else {
            item3.setTitle("per Netzanbieter (" + lan + ")");
        }
        item3.setIcon(R.drawable.holen);
        item3.setEnabled(!lan.equals(""));
        // Submenu entries 2 to 5 are hidden, leaving only the WLAN and network-provider download
        // paths.
        for (int i = 2; i < 6; i++)
            sub.getItem(i).setVisible(false);
        MenuItem item4 = root.getItem(3);
        item4.setIcon(R.drawable.refresh);
        item4.setTitle("Zeitstempel löschen");
        miDelStamps = item4;
        MenuItem item5 = root.getItem(4);
        item5.setIcon(R.drawable.wdsoftup);
        item5.setTitle("Softwareaktualisierung");
        // Software update is offered only when at least one server address is filled in and at
        // least one of the two network checks returned a name.
        item5.setEnabled((useServer || useServerWlan) && (!lan.equals("") || !wifi.equals("")));
        miDownApp = item5;
        SubMenu sub2 = item5.getSubMenu();
        sub2.setHeaderTitle("  APP-Aktualisierung ...");
        sub2.setHeaderIcon(R.drawable.wdsoftup);
        item3 = sub2.getItem(0);
        if (wifi.equals("")) {
            item3.setTitle("WLAN nicht verfügbar");
        } else {
            item3.setTitle("per WLAN (" + wifi + ")");
        }
        item3.setIcon(R.drawable.wdsoftup);
        item3.setEnabled((!wifi.equals("")));
        item3 = sub2.getItem(1);
        if (lan.equals("")) {
            item3.setTitle("Netzanbieter nicht verfügbar");
        } else {
            item3.setTitle("per Netzanbieter (" + lan + ")");
        }
        item3.setIcon(R.drawable.wdsoftup);
        item3.setEnabled((!lan.equals("")));
        root.getItem(5).setVisible(false);
        root.getItem(6).setVisible(false);
        return true;
    }

    /**
     * Returns the SSID of the current Wi-Fi connection, or an empty string when the connectivity
     * service cannot be fetched, the MAC address is null, or Wi-Fi is not connected.
     */
    public String checkMobilityWIFI() {
        String ret = "";
        myConnManager = null;

        // Lifts all StrictMode checks for the calling thread, which also allows the blocking
        // network calls later made on that thread.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        NetworkInfo mobileOnline = null;
        try {
            myConnManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        } catch (Exception ex) {
            return ret;
        }
        mobileOnline = myConnManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        WifiManager wm = (WifiManager) this.getApplicationContext().getSystemService(Service.WIFI_SERVICE);
        WifiInfo wi = wm.getConnectionInfo();
        String macAddress = wi.getMacAddress();
        if (macAddress != null && mobileOnline.isConnected()) {
            ret = wi.getSSID();
        }

        return ret;
    }

    /**
     * Returns a multi-line description of a network when any network reports itself available,
     * otherwise a name for the telephony network type, or an empty string. After the first
     * available entry the flag stays true, so every later entry overwrites vinfo. Example: for
     * [mobile unavailable, wifi available, bluetooth unavailable] the text describes the bluetooth
     * entry.
     */
    public String checkMobilityLAN() {
        myConnManager = null;
        String vinfo = "";
        Boolean available = false;
        myConnManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfoList = myConnManager.getAllNetworkInfo();
        for (NetworkInfo netInfo : netInfoList) {
            if (!available)
                available = netInfo.isAvailable();
            if (available) {
                vinfo = netInfo.getTypeName() + " (" + netInfo.getSubtypeName() + ")\n";
                vinfo += "IsAvailable(): " + netInfo.isAvailable() + "\n";
                vinfo += "IsConnected(): " + netInfo.isConnected() + "\n";
                vinfo += "Roaming ist " + (netInfo.isRoaming() ? "ein" : "aus");
            }
        }
        if (available)
            return vinfo;

        try {
            myConnManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        } catch (Exception ex) {
            return "";
        }
        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        int type = telephonyManager.getNetworkType();
        // Used only when no network was available; network types not listed here give an empty
        // string, which disables the provider menu entries.
        switch (type) {
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return "EDGE";
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return "GPRS";
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return "HSDPA";
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return "HSPA";
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return "HSUPA";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "LTE";
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "HSPA+";
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "iDen";
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return "UMTS";
            default:
                return "";
        }
    }

    /**
     * Copies each view value into CVars only when it differs and sets isChanged on any difference.
     * It then sets aktualState, unless that is StateReLoad, which is left untouched. Example:
     * changed address without newLoad gives StateOptionsSaveIni; no change and no newLoad gives
     * StateOptions.
     */
    private void takeOver() {
        break_ = true;

        // Both server addresses have every space removed; the folder and crypt code are only
        // trimmed.
        String val = editIIS.getText().toString().trim().replace(" ", "");
        if (!CVars.iisAddress.equals(val)) {
            CVars.iisAddress = val;
            isChanged = true;
        }

        val = editIISWlan.getText().toString().trim().replace(" ", "");
        if (!CVars.iisWLAN.equals(val)) {
            CVars.iisWLAN = val;
            isChanged = true;
        }

        val = editIISFolder.getText().toString().trim();
        if (!CVars.iisFolder.equals(val)) {
            CVars.iisFolder = val;
            isChanged = true;
        }

        val = editsCryptCode.getText().toString().trim();
        if (!CVars.sCryptCode.equals(val)) {
            CVars.sCryptCode = val;
            isChanged = true;
        }

        Boolean b = chkTogether.isChecked();
        if (CVars.useTogether != b) {
            CVars.useTogether = b;
            isChanged = true;
        }

        if (CVars.aktualState != CVars.StateEnum.StateReLoad) {
            if (newLoad && isChanged)
                CVars.aktualState = CVars.StateEnum.StateOptionsNewLoadAndEnded;
            else if (newLoad)
                CVars.aktualState = CVars.StateEnum.StateOptionsNewLoad;
            else if (isChanged)
                CVars.aktualState = CVars.StateEnum.StateOptionsSaveIni;
            else
                CVars.aktualState = CVars.StateEnum.StateOptions;
        }

    }

    /**
     * Home commits values and closes the activity; item4 clears the stored download timestamps;
     * item5 returns true so its submenu opens. Subitems 51 and 52 check for an app update;
     * subitems 31 and 32 start a master-data download over WLAN or the provider network.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                takeOver();
                finish();
                return true;
            case R.id.item4:
                CVars.lastDataTspDelete();
                return true;
            case R.id.item5:
                break;
            case R.id.subitem51:
                // The update endpoints can be overridden through the system properties named here;
                // otherwise the built-in defaults are used.
                checkSoftwareAktualisierung(System.getProperty("wdb.update.wlan", "http://192.168.217.8:62022/wws.asmx/gfc"));
                return true;
            case R.id.subitem52:
                checkSoftwareAktualisierung(System.getProperty("wdb.update.net", "http://update.example:62022/wws.asmx/gfc"));
                return true;
            case R.id.subitem31:
                // The send state records which server address was used, and the WLAN address field
                // supplies the base URL passed to DownBaseData as its second argument.
                CVars.dataSendState = CVars.DataSendStateEnum.perIISWLAN;
                if (miDownFiles != null) {
                    miDownFiles.setActionView(R.layout.progressbar);
                    miDownFiles.expandActionView();
                }
                if (miDelStamps != null)
                    miDelStamps.setVisible(false);
                if (miDownApp != null)
                    miDownApp.setVisible(false);
                taskDown = new DownBaseData();
                taskDown.execute("Download ", editIISWlan.getText().toString());
                break;
            case R.id.subitem32:
                CVars.dataSendState = CVars.DataSendStateEnum.perIISNet;
                if (miDownFiles != null) {
                    miDownFiles.setActionView(R.layout.progressbar);
                    miDownFiles.expandActionView();
                }
                if (miDelStamps != null)
                    miDelStamps.setVisible(false);
                if (miDownApp != null)
                    miDownApp.setVisible(false);
                taskDown = new DownBaseData();
                taskDown.execute("Download ", editIIS.getText().toString());
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Prefills server settings from a server.dia file in the master-data folder, then deletes it
     * so it is applied only once. Lines split on CRLF, or on the þ character if present, which
     * takes precedence; without either separator the file is ignored and kept. Each key=value line
     * is matched by its prefix.
     */
    private void checkServerFileDia() {
        String[] daten = null;
        String vFile;
        File clientDir = new File(CTools.getPathStamm());
        File file = new File(clientDir.getAbsolutePath(), "server.dia");
        if (!file.exists() || !file.isFile())
            return;

        vFile = CTools.readFile(file.getParent(), file.getName(), 1);
        String zeilenTrenner = "\r\n";
        if (vFile != null && vFile.indexOf(zeilenTrenner) > -1)
            daten = vFile.split(zeilenTrenner);
        zeilenTrenner = "þ";
        if (vFile != null && vFile.indexOf(zeilenTrenner) > -1)
            daten = vFile.split(zeilenTrenner);
        if (daten == null)
            return;

        String[] prop;
        for (int i = 0; i < daten.length; i++) {
            if (daten[i].contains("=")) {
                prop = daten[i].split("=");
                // IISFirma and IISFolder must be tested before the plain IIS prefix, which would
                // also match them. Only the text between the first and second equals sign is used,
                // so "IIS=a=b" stores "a".
                if (daten[i].startsWith("IISFirma")) {
                    if (prop.length > 1) {
                        CVars.iisWLAN = prop[1];
                        try {
                            editIISWlan.setText(CVars.iisWLAN);
                        } catch (Exception ex) {
                        }
                    }
                } else if (daten[i].startsWith("IISFolder")) {
                    if (prop.length > 1) {
                        CVars.iisFolder = prop[1];
                        try {
                            editIISFolder.setText(CVars.iisFolder);
                        } catch (Exception ex) {
                        }
                    }
                } else if (daten[i].startsWith("IIS")) {
                    if (prop.length > 1) {
                        CVars.iisAddress = prop[1];
                        try {
                            editIIS.setText(CVars.iisAddress);
                        } catch (Exception ex) {
                        }
                    }
                } else if (daten[i].startsWith("mandant")) {
                    if (prop.length > 1) {
                        CVars.sMandant = prop[1];
                        try {
                            editIIS.setText(CVars.iisAddress);
                        } catch (Exception ex) {
                        }
                    }
                }
            }
        }
        // Marks the settings as changed so takeOver saves them even when the field values match
        // CVars.
        isChanged = true;
        file.delete();
        try {
            helpText.setText("");
            showHilfeInfo("\nDie Serverdaten wurden aktualisiert.\nBitte überprüfen Sie diese.");
        } catch (Exception ex) {
        }
    }

    /**
     * Runs synchronously on the calling thread. It fetches the update timestamp file and stops
     * with a toast if the request fails or the timestamp equals the last installed one. Otherwise
     * it remembers the URL and timestamp, loads the update description into CVars.updateInfo and
     * opens ActivityInfoUpdate. The APK download itself starts later in onResume.
     */
    private void checkSoftwareAktualisierung(String aUrl) {
        String retstr = "";
        String iisPlattDateName = "wunddoku.apk.tsp";
        retstr = CTools.getIISFileContent(aUrl, "userupdate", "<update-password>", "", iisPlattDateName);
        if (!CTools.isRespondIO(retstr)) {
            showInfo(retstr);
            return;
        }

        if (CVars.lastDataRefreshUpdate != null && CVars.lastDataRefreshUpdate.equals(retstr)) {
            showInfo("Eine Aktualisierung ist nicht notwendig.");
            return;
        }
        // CVars.lastDataRefreshUpdate is not changed here; DownAppRefresh sets it only after the
        // APK is written, so a failed download is offered again next time.
        softwareUpdateTSP = retstr;
        softwareUpdateURL = aUrl;

        iisPlattDateName = "wunddoku.apk.inf";
        retstr = CTools.getIISFileContent(aUrl, "userupdate", "<update-password>", "", iisPlattDateName);
        if (!CTools.isRespondIO(retstr)) {
            showInfo(retstr);
            return;
        }
        CVars.updateInfo = retstr;
        final Intent i;
        i = new Intent(this, ActivityInfoUpdate.class);
        startActivity(i);
    }

    /**
     * A null or empty text is replaced by the generic instruction text, so the help panel never
     * ends up blank.
     */
    private void showHilfeInfo(String ntext) {
        if (ntext == null || ntext.equals(""))
            ntext="\nUm Werte im Einstellungsfenster einzugeben oder zu ändern, tippen Sie auf das entsprechende Element.";

        helpText.setText(ntext);

    }

    private void hideInfo() {
        if (toast != null) {
            toast.cancel();
        }
    }

    /**
     * Double pipes in the text become line breaks, for example "a||b" shows as two lines. Text not
     * accepted by CTools.isRespondIO is first turned into an error message.
     */
    private void showInfo(String nInf) {
        nInf=nInf.replace("||", "\n");
        if (!(CTools.isRespondIO(nInf))) nInf=CTools.getErrorRequestString(nInf);
        toast = Toast.makeText(getApplicationContext(), nInf, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Writes into the master-data folder, creating it and an optional subfolder one level each,
     * and replaces any existing file. Names ending in .apk are decoded by CTools into bytes; all
     * other text is written as UTF-8. Returns false if any Throwable is raised while writing or if
     * closing the writer fails. A failure closing the raw stream is ignored.
     */
    private Boolean writeFile(String aSubDir, String aFileName, String aText) {
        OutputStreamWriter outputStreamWriter = null;
        FileOutputStream fOut = null;
        Boolean ret = true;
        Boolean isApk = aFileName.endsWith(".apk");
        try {
            File clientDir = new File(CTools.getPathStamm());
            if (!clientDir.exists())
                clientDir.mkdir();
            File file;
            if (aSubDir.length() == 0) {
                file = new File(clientDir.getAbsolutePath(), aFileName);
            } else {
                File progDir = new File(clientDir.getAbsolutePath(), aSubDir);
                if (!progDir.exists())
                    progDir.mkdir();
                file = new File(progDir.getAbsolutePath(), aFileName);
            }
            fOut = new FileOutputStream(file);
            // APK content is decoded to bytes, everything else is written as UTF-8 text
            if (isApk) {
                fOut.write(CTools.decodeToByteArray(aText));
            } else {
                outputStreamWriter = new OutputStreamWriter(fOut, StandardCharsets.UTF_8);
                outputStreamWriter.write(aText);
            }
        } catch (Throwable t) {
            ret = false;
        } finally {
            if (outputStreamWriter != null) {
                try {
                    outputStreamWriter.close();
                } catch (IOException ex) {
                    ret = false;
                }
            }
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (IOException ex) {
                }
            }
        }
        return ret;
    }

    /**
     * Cancels any visible toast before building the dialog. In the restart dialog only OK acts: it
     * sets CVars.Neustart and finishes the activity, while the negative button just closes the
     * dialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        hideInfo();
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        switch (id) {
            case DIALOG_NEUSTART:
                adb.setIcon(R.drawable.icon);
                adb.setTitle(" Download erfolgreich !");
                adb.setMessage("Sie müssen die Installation nun manuell starten.");
                adb.setNegativeButton(R.string.btnNein, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        CVars.Neustart = true;
                        ActivityOptions.this.finish();
                    }
                });
                return adb.create();
            case DIALOG_DOWNLOAD:
                adb.setIcon(R.drawable.icon);
                adb.setTitle(" Download - Info ...");
                // The dialog message is read from miDownInfo when the dialog is created, so
                // callers remove the cached dialog before showing it again.
                adb.setMessage(miDownInfo);
                adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                return adb.create();
            default:
                return super.onCreateDialog(id);
        }
    }

    /**
     * Checks eight tables one after another on a background thread; aurl[1] is the base URL. For
     * each table a .tsp timestamp is fetched, and a failed request aborts the whole run with that
     * text, leaving the later tables unchecked. A 10-character timestamp is treated as new when
     * nothing is stored or CTools.isDateYounger(stored, fetched) holds; then the stored stamp is
     * replaced and the matching data file is downloaded and written.
     */
    private class DownBaseData extends AsyncTask<String, Void, String> {
        protected String doInBackground(String... aurl) {
            try {
                Boolean refTable = false;
                baseRefresh = false;
                miDownInfo = null;
                String retstr = "";
                String baseUrl = aurl[1];
                String updateMeldung = "";
                String myIKNummer;
                String info = "... von : " + aurl[1].replace("http://", "").replace(":62022", "") + " ...\n\n";
                myIKNummer = editIISFolder.getText().toString().trim();
                String iisPlattDateName = "wunddoku.tsp";
                retstr = CTools.getIISFileContent("user1", "<password>", myIKNummer, iisPlattDateName);
                if (!CTools.isRespondIO(retstr)) {
                    updateMeldung += retstr;
                    info += updateMeldung;
                    stop_ = true;
                    return retstr;
                }
                // Any reply that is not exactly 10 characters long is reported as up to date
                // rather than triggering a download.
                if (retstr != null && retstr.length() == 10 && (CVars.lastDataRefreshWDini == null || CVars.lastDataRefreshWDini.equals("") || CTools.isDateYounger(CVars.lastDataRefreshWDini, retstr))) {
                    if (retstr.length() == 10) CVars.lastDataRefreshWDini = retstr;
                    iisPlattDateName = "wunddoku.ini";
                    retstr = CTools.getIISFileContent("user1", "<password>", myIKNummer, iisPlattDateName);
                    if (CTools.isRespondIO(retstr)) {
                        refTable = writeFile("", "wunddoku.ini", retstr);
                        if (refTable)
                            updateMeldung += "Wundarten aktualisiert.\n";
                        if (refTable && !baseRefresh) baseRefresh = refTable;
                    } else {
                        updateMeldung += "Wundarten ...\n" + CTools.getErrorFromRequest(retstr) + "\n";
                    }
                } else {
                    updateMeldung += "Wundarten aktuell.\n";
                }

                iisPlattDateName = "pfleger.tsp";
                retstr = CTools.getIISFileContent("user1", "<password>", myIKNummer, iisPlattDateName);
                if (!CTools.isRespondIO(retstr)) {
                    updateMeldung += retstr;
                    info += updateMeldung;
                    stop_ = true;
                    return retstr;
                }
                // This is the same newer-timestamp test as above, negated, so its branches appear
                // in the opposite order.
                if (retstr == null || retstr.length() != 10 || !(CVars.lastDataRefreshMAs == null || CVars.lastDataRefreshMAs.equals("") || CTools.isDateYounger(CVars.lastDataRefreshMAs, retstr))) {
                    updateMeldung += "Mitarbeiter aktuell.\n";
                } else {
                    if (retstr.length() == 10) CVars.lastDataRefreshMAs = retstr;
                    iisPlattDateName = "pfleger.dia";
                    retstr = CTools.getIISFileContent("user1", "<password>", myIKNummer, iisPlattDateName);
                    if (CTools.isRespondIO(retstr)) {
                        refTable = writeFile("", "pfleger.dia", retstr);
                        if (refTable) updateMeldung += "Mitarbeiter aktualisiert.\n";
                        if (refTable && !baseRefresh) baseRefresh = refTable;
                    } else {
                        updateMeldung += "Mitarbeiter ...\n" + CTools.getErrorFromRequest(retstr) + "\n";
                    }
                }

                iisPlattDateName = "pati.tsp";
                retstr = CTools.getIISFileContent("user1", "<password>", myIKNummer, iisPlattDateName);
                if (!CTools.isRespondIO(retstr)) {
                    updateMeldung += retstr;
                    info += updateMeldung;
                    stop_ = true;
                    return retstr;
                }
                // When the IIS reply is not a 10-character timestamp, the patient stamp is fetched
                // again with a plain web request on the base URL before the comparison.
                if (retstr==null || retstr.length()!=10)
                    retstr = CTools.getWebRequest(baseUrl + "pati.tsp");
                if (retstr == null || retstr.length() != 10 || !(CVars.lastDataRefreshPatis == null || CVars.lastDataRefreshPatis.equals("") || CTools.isDateYounger(CVars.lastDataRefreshPatis, retstr))) {
                    updateMeldung += "Kunden aktuell.\n";
                } else {
                    if (retstr.length() == 10) CVars.lastDataRefreshPatis = retstr;
                    iisPlattDateName = "pati.dia";
                    retstr = CTools.getIISFileContent("user1", "<password>", myIKNummer, iisPlattDateName);
                    if (CTools.isRespondIO(retstr)) {
                        refTable = writeFile("", "pati.dia", retstr);
                        if (refTable) updateMeldung += "Kunden aktualisiert.\n";
                        if (refTable && !baseRefresh) baseRefresh = refTable;
                    } else {
                        updateMeldung += "Kunden ...\n" + CTools.getErrorFromRequest(retstr) + "\n";
                    }
                }

                iisPlattDateName = "patibem.tsp";
                retstr = CTools.getIISFileContent("user1", "<password>", myIKNummer, iisPlattDateName);
                if (!CTools.isRespondIO(retstr)) {
                    updateMeldung += retstr;
                    info += updateMeldung;
                    stop_ = true;
                    return retstr;
                }
                if (retstr == null || retstr.length() != 10 || !(CVars.lastDataRefreshPatiBem == null || CVars.lastDataRefreshPatiBem.equals("") || CTools.isDateYounger(CVars.lastDataRefreshPatiBem, retstr))) {
                    updateMeldung += "Kundenbemerkungen aktuell.\n";
                } else {
                    if (retstr.length() == 10) CVars.lastDataRefreshPatiBem = retstr;
                    iisPlattDateName = "patibem.dia";
                    retstr = CTools.getIISFileContent("user1", "<password>", myIKNummer, iisPlattDateName);
                    if (CTools.isRespondIO(retstr)) {
                        refTable = writeFile("", "patibem.dia", retstr);
                        if (refTable) updateMeldung += "Kundenbemerkungen aktualisiert.\n";
                        if (refTable && !baseRefresh) baseRefresh = refTable;
                    } else {
                        updateMeldung += "Kundenbemerkungen ...\n" + CTools.getErrorFromRequest(retstr) + "\n";
                    }
                }

                iisPlattDateName = "patidia.tsp";
                retstr = CTools.getIISFileContent("user1", "<password>", myIKNummer, iisPlattDateName);
                if (!CTools.isRespondIO(retstr)) {
                    updateMeldung += retstr;
                    info += updateMeldung;
                    stop_ = true;
                    return retstr;
                }
                if (retstr == null || retstr.length() != 10 || !(CVars.lastDataRefreshPatiDia == null || CVars.lastDataRefreshPatiDia.equals("") || CTools.isDateYounger(CVars.lastDataRefreshPatiDia, retstr))) {
                    updateMeldung += "Kundendiagnosen aktuell.\n";
                } else {
                    if (retstr.length() == 10) CVars.lastDataRefreshPatiDia = retstr;
                    iisPlattDateName = "patidia.dia";
                    retstr = CTools.getIISFileContent("user1", "<password>", myIKNummer, iisPlattDateName);
                    if (CTools.isRespondIO(retstr)) {
                        refTable = writeFile("", "patidia.dia", retstr);
                        if (refTable) updateMeldung += "Kundendiagnosen aktualisiert.\n";
                        if (refTable && !baseRefresh) baseRefresh = refTable;
                    } else {
                        updateMeldung += "Kundendiagnosen ...\n" + CTools.getErrorFromRequest(retstr) + "\n";
                    }
                }

                iisPlattDateName = "pativer.tsp";
                retstr = CTools.getIISFileContent("user1", "<password>", myIKNummer, iisPlattDateName);
                if (!CTools.isRespondIO(retstr)) {
                    updateMeldung += retstr;
                    info += updateMeldung;
                    stop_ = true;
                    return retstr;
                }
                if (retstr == null || retstr.length() != 10 || !(CVars.lastDataRefreshPatiVer == null || CVars.lastDataRefreshPatiVer.equals("") || CTools.isDateYounger(CVars.lastDataRefreshPatiVer, retstr))) {
                    updateMeldung += "Kundenverordnungen aktuell.\n";
                } else {
                    if (retstr.length() == 10) CVars.lastDataRefreshPatiVer = retstr;
                    iisPlattDateName = "pativer.dia";
                    retstr = CTools.getIISFileContent("user1", "<password>", myIKNummer, iisPlattDateName);
                    if (CTools.isRespondIO(retstr)) {
                        refTable = writeFile("", "pativer.dia", retstr);
                        if (refTable) updateMeldung += "Kundenverordnungen aktualisiert.\n";
                        if (refTable && !baseRefresh) baseRefresh = refTable;
                    } else {
                        updateMeldung += "Kundenverordnungen ...\n" + CTools.getErrorFromRequest(retstr) + "\n";
                    }
                }

                iisPlattDateName = "patiwun.tsp";
                retstr = CTools.getIISFileContent("user1", "<password>", myIKNummer, iisPlattDateName);
                if (!CTools.isRespondIO(retstr)) {
                    updateMeldung += retstr;
                    info += updateMeldung;
                    stop_ = true;
                    return retstr;
                }
                if (retstr == null || retstr.length() != 10 || !(CVars.lastDataRefreshPatiWun == null || CVars.lastDataRefreshPatiWun.equals("") || CTools.isDateYounger(CVars.lastDataRefreshPatiWun, retstr))) {
                    updateMeldung += "Kunden-Wundstatus aktuell.\n";
                } else {
                    if (retstr.length() == 10) CVars.lastDataRefreshPatiWun = retstr;
                    iisPlattDateName = "patiwun.dia";
                    retstr = CTools.getIISFileContent("user1", "<password>", myIKNummer, iisPlattDateName);
                    if (CTools.isRespondIO(retstr)) {
                        refTable = writeFile("", "patiwun.dia", retstr);
                        if (refTable) updateMeldung += "Kunden-Wundstatus aktualisiert.\n";
                        if (refTable && !baseRefresh) baseRefresh = refTable;
                    } else {
                        updateMeldung += "Kunden-Wundstatus ...\n" + CTools.getErrorFromRequest(retstr) + "\n";
                    }
                }

                iisPlattDateName = "adrallg.tsp";
                retstr = CTools.getIISFileContent("user1", "<password>", myIKNummer, iisPlattDateName);
                if (!CTools.isRespondIO(retstr)) {
                    updateMeldung += retstr;
                    info += updateMeldung;
                    stop_ = true;
                    return retstr;
                }
                if (retstr == null || retstr.length() != 10 || !(CVars.lastDataRefreshAdr == null || CVars.lastDataRefreshAdr.equals("") || CTools.isDateYounger(CVars.lastDataRefreshAdr, retstr))) {
                    updateMeldung += "Allgemeine Adressen aktuell.\n";
                } else {
                    if (retstr.length() == 10) CVars.lastDataRefreshAdr = retstr;
                    iisPlattDateName = "adrallg.dia";
                    retstr = CTools.getIISFileContent("user1", "<password>", myIKNummer, iisPlattDateName);
                    if (CTools.isRespondIO(retstr)) {
                        refTable = writeFile("", "adrallg.dia", retstr);
                        if (refTable) updateMeldung += "Allgemeine Adressen aktualisiert.\n";
                        if (refTable && !baseRefresh) baseRefresh = refTable;
                    } else {
                        updateMeldung += "Allgemeine Adressen ...\n" + CTools.getErrorFromRequest(retstr) + "\n";
                    }
                }

                iisPlattDateName = "server.tsp";
                retstr = CTools.getIISFileContent("user1", "<password>", myIKNummer, iisPlattDateName);
                if (!CTools.isRespondIO(retstr)) {
                    updateMeldung += retstr;
                    info += updateMeldung;
                    stop_ = true;
                    return retstr;
                }
                if (retstr == null || retstr.length() != 10 || !(CVars.lastDataRefreshSrv == null || CVars.lastDataRefreshSrv.equals("") || CTools.isDateYounger(CVars.lastDataRefreshSrv, retstr))) {
                    updateMeldung += "Server-Angaben aktuell.\n";
                } else {
                    if (retstr.length() == 10) CVars.lastDataRefreshSrv = retstr;
                    iisPlattDateName = "server.dia";
                    retstr = CTools.getIISFileContent("user1", "<password>", myIKNummer, iisPlattDateName);
                    if (CTools.isRespondIO(retstr)) {
                        refTable = writeFile("", "server.dia", retstr);
                        if (refTable) {
                            updateMeldung += "Server-Angaben aktualisiert.\n";
                            // The downloaded server.dia is parsed on the UI thread because
                            // checkServerFileDia writes into the edit views.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    checkServerFileDia();
                                }
                            });
                        }
                        if (refTable && !baseRefresh) baseRefresh = refTable;
                    } else {
                        updateMeldung += "Server-Angaben ...\n" + CTools.getErrorFromRequest(retstr) + "\n";
                    }
                }

                info += updateMeldung;
                // Drops the last line break of the summary, so "Kunden aktuell.\n" ends as "Kunden
                // aktuell.".
                if ((newLoad || !info.equals("")) && info.endsWith("\n"))
                    info = info.substring(0, info.lastIndexOf("\n"));
                miDownInfo = info;
                // Set after all eight tables have been checked, even when nothing was downloaded,
                // so the summary dialog appears after every complete run.
                baseRefresh = true;
            } catch (Exception ex) {
                ex.printStackTrace();
                return ex.toString();
            }
            return null;
        }

        /**
         * Restores the menu items hidden when the download started, shows any returned error, and
         * rebuilds the summary dialog so it shows the new text.
         */
        protected void onPostExecute(String result) {
            if (miDownFiles != null) {
                miDownFiles.collapseActionView();
                miDownFiles.setActionView(null);
            }
            if (miDelStamps != null)
                miDelStamps.setVisible(true);
            if (miDownApp != null)
                miDownApp.setVisible(true);
            if (result != null)
                showInfo(result);
            if (baseRefresh && miDownInfo != null) {
                removeDialog(DIALOG_DOWNLOAD);
                showDialog(DIALOG_DOWNLOAD);
            }
        }
    }

    /**
     * Downloads the APK from the URL stored by checkSoftwareAktualisierung and writes it through
     * writeFile, where it is decoded to bytes. On success the update timestamp is recorded and
     * appRefresh triggers the restart dialog; any failure is returned as toast text.
     */
    private class DownAppRefresh extends AsyncTask<String, Void, String> {
        protected String doInBackground(String... aurl) {
            try {
                String ret = "";
                CVars.updateInfo = "";
                if (softwareUpdateURL.equals(""))
                    return "Keine URL angegeben";
                String iisPlattDateName = "WinDIAWunddoku.apk";
                // Set before the request, so takeOver treats the settings as changed even when the
                // download then fails.
                isChanged = true;
                ret = CTools.getIISFileContent(softwareUpdateURL, "userupdate", "<update-password>", "", iisPlattDateName);
                if (!CTools.isRespondIO(ret)) {
                    return ret;
                }
                if (!writeFile("", "WinDIAWunddoku.apk", ret)) {
                    return "Der Download konnte nicht durchgeführt werden.";
                }
                // Recording the timestamp makes the next checkSoftwareAktualisierung report that
                // no update is needed until the server timestamp changes.
                CVars.lastDataRefreshUpdate = softwareUpdateTSP;
                appRefresh=true;
                return null;
            } catch (Exception ex) {
                return ex.toString();
            }
        }

        /**
         * Undoes the progress view set in onResume, shows the other menu items again, and shows
         * either the error toast or the restart dialog.
         */
        protected void onPostExecute(String result) {
            miDownApp.collapseActionView();
            miDownApp.setActionView(null);
            if (miDownFiles != null)
                miDownFiles.setVisible(true);
            if (miDelStamps != null)
                miDelStamps.setVisible(true);
            if (result != null)
                showInfo(result);
            if (appRefresh)
                showDialog(DIALOG_NEUSTART);
        }
    }

}
