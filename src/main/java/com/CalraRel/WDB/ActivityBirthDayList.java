/*
 * Lists customers with birthdays and lets the user open a customer's details or pass one of their
 * phone numbers to the dialer. A tap on a row works from that row's own CInfoItem: birthday rows
 * may show the age, and phone rows dial. A long press looks the customer up by the row's kundeIDX,
 * keeps it in the kunde field and builds a menu of up to six numbers. onContextItemSelected later
 * reads that field and the chosen item's title. Leaving by Back or the home button clears the
 * shared CVars.kunde and cancels any open toast.
 */
package com.CalraRel.WDB;

import android.app.ActionBar;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.Toast;

public class ActivityBirthDayList extends ListActivity implements AdapterView.OnItemClickListener {
    /**
     * Static, so hideInfo can cancel the last toast shown by any instance of this activity before
     * a new one appears.
     */
    private static Toast toast;
    private AdapterBirthDayItem adapter;
    /**
     * Customer of the row that was last long-pressed; set in onCreateContextMenu and read when a
     * menu item is chosen.
     */
    private CKunde kunde;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate builds the window, or it does not take
        // effect.
        setTheme(CVars.theme);
        super.onCreate(savedInstanceState);
        // If the action bar cannot be set up, for example when getActionBar gives null under a
        // theme without one, the window title is used instead.
        try {
            ActionBar ab = getActionBar();
            ab.setTitle(" WinDIA WundDoku");
            String subtitle = " " + getString(R.string.titBirthDayList);
            ab.setSubtitle(subtitle);
            ab.setHomeButtonEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
            ab.show();
        } catch (Exception e) {
            setTitle(R.string.titBirthDayList);
        }
        adapter = new AdapterBirthDayItem(this);
        setListAdapter(adapter);
        getListView().setOnItemClickListener(this);
        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(getListView());
        // Records in shared state whether a SIM card is present.
        CVars.canCall = ((TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE)).hasIccCard();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back drops the shared customer and the pending toast; super then handles the key as
        // usual.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            CVars.kunde = null;
            hideInfo();
        }
        return super.onKeyDown(keyCode, event);
    }

    public boolean onMenuOpened(int featureId, Menu menu) {
        return super.onMenuOpened(featureId, menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                CVars.kunde = null;
                hideInfo();
                this.finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        CInfoItem item = (CInfoItem) adapter.getItem(position);
        String phData = item.info;

        hideInfo();
        switch (item.viewtype) {
            case TypeGeburtstag:
                // Only a birthday that falls on today gets a message; tapping any other birthday
                // row does nothing.
                if (item.title.indexOf(CTools.actualDayAndMonth()) > -1) {
                    //  Wenn Kunde HeuteGeburtstag hat
                    String alter = CTools.getAlter(item.title.substring(item.title.indexOf("geb.") + 5));
                    // The date starts five characters past "geb.", which skips the marker and one
                    // separator. For a title ending "geb. 12.03.1950", the age is computed from
                    // "12.03.1950".
                    showInfo(getString(R.string.infoBirthdayOn, alter));
                }
                return;
            case TypeTelefon: {
                // Spaces, dashes and parentheses are stripped before the number goes into the tel:
                // URI, so "(030) 123-45 67" becomes "0301234567"; the two cases below do the same.
                phData = phData.replace(" ", "").replace("-", "").replace("(", "").replace(")", "");
            }
            break;
            case TypeTelefonArzt: {
                phData = phData.replace(" ", "").replace("-", "").replace("(", "").replace(")", "");
            }
            break;
            case TypeTelefonFamily: {
                phData = phData.replace(" ", "").replace("-", "").replace("(", "").replace(")", "");
            }
            break;
            default:
                // Rows of any other type cannot be dialed.
                return;
        }
        try {
            // ACTION_DIAL only opens the dialer with the number filled in, and the user still
            // starts the call. If the dialer cannot be started, the error is shown as a toast.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + phData));
            startActivity(intent);
        } catch (Exception e) {
            showInfo(e.toString());
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menubuttons, menu);
        AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
        // The row's kundeIDX resolves the customer that the menu is about.
        CInfoItem ii = (CInfoItem) adapter.getItem(info.position);
        this.kunde = CTools.getKunde(ii.kundeIDX);
        // The row that says there are no birthdays names no customer and gets no menu.
        if (kunde == null) {
            menu.clear();
            return;
        }
        menu.setHeaderTitle(kunde.NameVorname());
        menu.setHeaderIcon(R.drawable.info);

        String telnr = "";
        // Items are used by position, so the menubuttons layout must hold at least seven items: 0
        // for customer details and 1 to 6 for numbers.
        MenuItem mi = menu.getItem(0); //Kundendaten
        mi.setTitle(" " + getString(R.string.ctmKundeInfo));
        // Customer details are offered only when the index parses to a positive integer; a
        // non-numeric index makes parseInt throw.
        mi.setEnabled(Integer.parseInt(kunde.index) > 0);

        // idx is the next free number slot. Numbers fill the slots in a fixed order: the
        // customer's tel1, tel2 and mobile, then the relatives' numbers alternating between
        // relative 1 and relative 2, then the two doctors.
        int idx = 1;
        if (kunde.tel1 != null && (!kunde.tel1.equals(""))) {
            telnr = kunde.tel1;
            mi = menu.getItem(idx);
            mi.setTitle(" " + getString(R.string.ctmKundeTel) + "  " + telnr);
            mi.setVisible(true);
            idx++;
        }
        if (kunde.tel2 != null && (!kunde.tel2.equals(""))) {
            telnr = kunde.tel2;
            mi = menu.getItem(idx);
            mi.setTitle(" " + getString(R.string.ctmKundeTel) + "  " + telnr);
            mi.setVisible(true);
            idx++;
        }
        if (kunde.mobil != null && (!kunde.mobil.equals(""))) {
            telnr = kunde.mobil;
            mi = menu.getItem(idx);
            mi.setTitle(" " + getString(R.string.ctmKundeTel) + "  " + telnr);
            mi.setVisible(true);
            idx++;
        }
        if (kunde.ang1tel1 != null && (!kunde.ang1tel1.equals(""))) {
            telnr = kunde.ang1tel1;
            mi = menu.getItem(idx);
            mi.setTitle(" Angeh.1 :  " + telnr);
            mi.setVisible(true);
            idx++;
        }
        if (kunde.ang2tel1 != null && (!kunde.ang2tel1.equals(""))) {
            telnr = kunde.ang2tel1;
            mi = menu.getItem(idx);
            mi.setTitle(" Angeh.2 :  " + telnr);
            mi.setVisible(true);
            idx++;
            if (idx > 6) return;
        }
        if (kunde.ang1tel2 != null && (!kunde.ang1tel2.equals(""))) {
            telnr = kunde.ang1tel2;
            mi = menu.getItem(idx);
            mi.setTitle(" Angeh.1 :  " + telnr);
            mi.setVisible(true);
            idx++;
            // Five numbers fill at most slots 1 to 5, so this is the first check that can fire.
            // The sixth number found takes slot 6, and any later numbers are dropped, leaving the
            // menu as built.
            if (idx > 6) return;
        }
        if (kunde.ang2tel2 != null && (!kunde.ang2tel2.equals(""))) {
            telnr = kunde.ang2tel2;
            mi = menu.getItem(idx);
            mi.setTitle(" Angeh.2 :  " + telnr);
            mi.setVisible(true);
            idx++;
            if (idx > 6) return;
        }
        if (kunde.ang1mobil != null && (!kunde.ang1mobil.equals(""))) {
            telnr = kunde.ang1mobil;
            mi = menu.getItem(idx);
            mi.setTitle(" Angeh.1 :  " + telnr);
            mi.setVisible(true);
            idx++;
            if (idx > 6) return;
        }
        if (kunde.ang2mobil != null && (!kunde.ang2mobil.equals(""))) {
            telnr = kunde.ang2mobil;
            mi = menu.getItem(idx);
            mi.setTitle(" Angeh.2 :  " + telnr);
            mi.setVisible(true);
            idx++;
            if (idx > 6) return;
        }

        if (kunde.arzt1tel != null && (!kunde.arzt1tel.equals(""))) {
            telnr = kunde.arzt1tel;
            mi = menu.getItem(idx);
            mi.setTitle(" Tel. Arzt :  " + telnr);
            mi.setVisible(true);
            idx++;
            if (idx > 6) return;
        }
        if (kunde.arzt2tel != null && (!kunde.arzt2tel.equals(""))) {
            telnr = kunde.arzt2tel;
            mi = menu.getItem(idx);
            mi.setTitle(" Tel. Arzt :  " + telnr);
            mi.setVisible(true);
            idx++;
            if (idx > 6) return;
        }
        //nicht benötigte Buttons ausschalten ...
        for (int nbtn = idx; nbtn < 7; nbtn++) {
            menu.getItem(nbtn).setVisible(false);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int id = item.getItemId();
        String telnr;
        // Number items carry their number only in the title, so it is parsed back out of the title
        // here.
        String title = item.getTitle().toString();

        hideInfo();
        switch (id) {
            case R.id.item1:
            {
                Intent myIntent = new Intent(this, ActivityKundenDetails.class);
                // Passes the customer captured when the menu was built to the details activity
                // through shared state.
                CVars.kunde = kunde;
                this.startActivity(myIntent);
                return true;
            }
            case R.id.item2:
            case R.id.item3:
            case R.id.item4:
            case R.id.item5:
            case R.id.item6:
            case R.id.item7:
            {
            // A title with no colon after its first character yields no number, and the selection
            // is consumed without dialing.
            if (title.indexOf(":") <= 0) return true;
            // Everything from the first colon on is kept, then the separators are removed: " Tel.
            // Arzt :  (030) 12-34" gives ":  (030) 12-34" and finally "0301234".
            telnr = title.substring(title.indexOf(":"));
            telnr = telnr.replace("/", "");
            telnr = telnr.replace(" ", "");
            telnr = telnr.replace("(", "");
            telnr = telnr.replace(")", "");
            telnr = telnr.replace("-", "");
            telnr = telnr.replace(":", "").trim();

            // The SIM check is repeated here instead of reading CVars.canCall. Without a card the
            // user gets a message, and the item is reported as not handled.
            if (!((TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE))
                    .hasIccCard()) {
                showInfo(getString(R.string.noTelephony));
                return false;
            } else {
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:" + telnr));
                startActivity(callIntent);
            }
            return true;
        }
        default:
            return super.onContextItemSelected(item);
        }
    }

    private void showInfo(String mess) {
        // A "||" in the message marks a line break.
        mess = mess.replace("||", "\n");
        toast = Toast.makeText(getApplicationContext(), mess, Toast.LENGTH_LONG);
        toast.show();
    }

    private void hideInfo() {
        if (toast != null) toast.cancel();
    }
}
