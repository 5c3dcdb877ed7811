/*
 * Shows the update text held in CVars.updateInfo and a version label, and lets the user ask for a
 * software update. The button only records StateStartSoftwareUpdate in the shared
 * CVars.aktualState and closes the activity; it starts no update itself. Two helpers report the
 * current Wi-Fi network name or the mobile network type, each returning an empty string when
 * unknown.
 */
package com.CalraRel.WDB;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class ActivityInfoUpdate extends Activity {
    ConnectivityManager myConnManager = null;
    Boolean refreshStammFiles = false;
    private TextView tv,
            version;
    private Button btn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(CVars.theme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.infoupdate);
        try {
            ActionBar ab = getActionBar();
            ab.setTitle(" WinDIA WundDoku");
            ab.setSubtitle(" Softwareaktualisierung ...");
            ab.setHomeButtonEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
            ab.show();
        } catch (Exception e) {
            setTitle(" Softwareaktualisierung ...");
        }

        tv = findViewById(R.id.tvUpdate);
        tv.setText(CVars.updateInfo);
        version = findViewById(R.id.lblVersion);
        // The version text comes from a fixed stamp passed through CTools.getVersionFromStamp and
        // is placed into the lblVersion string.
        String stamp = CTools.getVersionFromStamp("9.19.11.26");
        version.setText("aktuelle " + getString(R.string.lblVersion, stamp));
        version.invalidate();

        btn = findViewById(R.id.btnUpdate);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CVars.aktualState = CVars.StateEnum.StateStartSoftwareUpdate;
                finish();
            }
        });
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns the SSID only when the Wi-Fi info has a MAC address and the Wi-Fi network is
     * reported as available. In every other case, including when the connectivity service cannot
     * be fetched, it returns an empty string.
     */
    public String checkMobilityWIFI() { //SSID des WLAN oder leer
        myConnManager = null;
        try {
            myConnManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        } catch (Exception e) {
            return "";
        }
        NetworkInfo myNetworkInfo = myConnManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        if (wifiInfo.getMacAddress() != null && myNetworkInfo.isAvailable()) {
            return wifiInfo.getSSID();
        } else {
            return "";
        }
    }

    public String checkMobilityLAN() { //Name des Mobilfunknetztyps oder leer
        myConnManager = null;
        try {
            myConnManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        } catch (Exception e) {
            return "";
        }
        TelephonyManager teleMan = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        int netType = teleMan.getNetworkType();

        // Maps the telephony network type to a short name, for example NETWORK_TYPE_HSPAP to
        // "HSPA+". Types not listed, including unknown ones, give an empty string.
        switch (netType) {
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return "EDGE";
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return "GPRS";
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return "HSDPA";
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return "HSPA";
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return "UMTS";
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "iDen";
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return "HSUPA";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "LTE";
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "HSPA+";
            default:
                return "";
        }
    }
}
