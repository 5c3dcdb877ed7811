/*
 * Lists the details of the customer in CVars.kunde through AdapterInfoItem. Tapping a phone row
 * opens the dialer with that number, and tapping a birthday row shows the age when the birthday is
 * today. CVars.kunde must be set before this activity starts, because the birthday case reads its
 * geboren field. The home button closes the activity without clearing CVars.kunde.
 */
package com.CalraRel.WDB;

import android.app.ActionBar;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

public class ActivityKundenDetails extends ListActivity implements AdapterView.OnItemClickListener {
    /**
     * Its own static toast, so hideInfo can cancel this activity's last message before a new one
     * appears.
     */
    private static Toast toast;
    private AdapterInfoItem adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(CVars.theme);
        super.onCreate(savedInstanceState);

        try {
            ActionBar ab = getActionBar();
            ab.setTitle(" WinDIA WundDoku");
            ab.setSubtitle(" Informationen zu ...");
            ab.setHomeButtonEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
            ab.show();
        } catch (Exception e) {
            setTitle("  " + getString(R.string.titKundeninfo));
        }
        adapter = new AdapterInfoItem(this);
        setListAdapter(adapter);
        getListView().setOnItemClickListener(this);
        CVars.canCall = ((TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE)).hasIccCard();
    }

    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        CInfoItem item = (CInfoItem) adapter.getItem(position);
        String phData = item.info;

        hideInfo();
        switch (item.viewtype) {
            case TypeGeburtstag:
                if (item.title.indexOf(CTools.actualDayAndMonth()) > -1) {
                    //  Wenn Kunde HeuteGeburtstag hat
                    String alter = CTools.getAlter(CVars.kunde.geboren);
                    showInfo(getString(R.string.infoBirthdayOn, alter));
                }
                return;
            case TypeTelefon: {
                // Strips spaces, dashes and parentheses, so "(030) 123-45 67" becomes
                // "0301234567"; the other two phone types do the same.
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
                return;
        }
        try {
            // Only the dialer opens, and the user starts the call. If the dialer cannot be
            // started, the error is shown as a toast.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + phData));
            startActivity(intent);
        } catch (Exception e) {
            showInfo(e.toString());
        }
    }


    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showInfo(String mess) {
        mess = mess.replace("||", "\n");
        toast = Toast.makeText(getApplicationContext(), mess, Toast.LENGTH_LONG);
        toast.show();
    }

    private void hideInfo() {
        if (toast != null) toast.cancel();
    }
}
