/*
 * Shows the employee list from AdapterMitarbeiter. It is used either to pick the working user or,
 * in the StateUserWahlPhone state, to look up a phone number. A tap copies the employee into
 * CVars.userPhone and, outside phone lookup, also makes it CVars.user before closing. A long press
 * lists the employee's numbers, and choosing one opens the dialer with the digits taken from the
 * item title. The mode and the result pass only through CVars.
 */
package com.CalraRel.WDB;

import android.app.ActionBar;
import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

public class ActivityListeMitarbeiter extends ListActivity implements AdapterView.OnItemClickListener {
    //------------ Variablen -------------
    // Daten-Adapter
    private AdapterMitarbeiter adapter;
    // ContextMenu
    CMitarbeiter ma;

    //------------ public Procedures -----------
	@Override
	public void onCreate(Bundle savedInstanceState) {
        // init Window Heading
        setTheme(CVars.theme);
		super.onCreate(savedInstanceState);

		// init data-Adapter
		adapter = new AdapterMitarbeiter(this);
		setListAdapter(adapter);
        getListView().setOnItemClickListener(this);
		// kontextmenu einfügen
		this.registerForContextMenu(getListView());
        String subtitel = "";
        // In phone lookup the action bar gets an up button. Otherwise a plain title is set and
        // CVars.user is cleared, so the user choice starts empty.
        switch (CVars.aktualState){
            case StateUserWahlPhone:
                subtitel = " " + getString(R.string.menuHowPhone);
                try {
                    ActionBar actionBar  = getActionBar();
                    actionBar.setTitle(" WinDIA WundDoku");
                    actionBar.setSubtitle(subtitel);
                    actionBar.setHomeButtonEnabled(true);
                    actionBar.setDisplayHomeAsUpEnabled(true);
                    actionBar.show();
                } catch (Exception e) {
                    setTitle(subtitel);
                }
                break;
            default:
                String title = " " + getString(R.string.menuHelloHow) ;
                setTitle(title);
                CVars.user = null;
                break;
        }
	}
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back during phone lookup with a user set returns the state to StateWaiting, and the
            // key is still passed on.
            if ((CVars.user != null) && (CVars.aktualState == CVars.StateEnum.StateUserWahlPhone)) {
                CVars.aktualState = CVars.StateEnum.StateWaiting;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    //------------ OnOptions -----------------
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // In phone lookup the state returns to StateWaiting whether or not a user is set;
                // in other states it is left as it is.
                if ((CVars.user != null) && (CVars.aktualState == CVars.StateEnum.StateUserWahlPhone)) {
                    CVars.aktualState = CVars.StateEnum.StateWaiting;
                } else if (CVars.aktualState == CVars.StateEnum.StateUserWahlPhone) {
                    CVars.aktualState = CVars.StateEnum.StateWaiting;
                }
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    //------------ ListActivity-Variation --------
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {
        CMitarbeiter mai = (CMitarbeiter) adapter.getItem(position);
        CVars.userPhone = new CMitarbeiter(mai.idx);
        CVars.userPhone.index = mai.index;
        CVars.userPhone.name = mai.name;
        CVars.userPhone.namekomplett = mai.namekomplett;
        CVars.userPhone.tel1 = mai.tel1;
        CVars.userPhone.tel2 = mai.tel2;
        CVars.userPhone.strasse = mai.strasse;
        CVars.userPhone.plzort = mai.plzort;
        CVars.userPhone.nummer = mai.nummer;
        CVars.userPhone.pwd = mai.pwd;
        // Outside phone lookup the chosen employee also becomes the user, so CVars.user and
        // CVars.userPhone then refer to the same object.
        if (CVars.aktualState != CVars.StateEnum.StateUserWahlPhone) {
            CVars.user = CVars.userPhone;
        }
        finish();
    }
    //------------ Kontextmenu -----------------
    public void onCreateContextMenu(ContextMenu menu,
                                    View view,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        if (menu == null) return;

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        ma = (CMitarbeiter) adapter.getItem(info.position);

        this.getMenuInflater().inflate(R.menu.menubuttons, menu);
        menu.setHeaderTitle("  " + ma.namekomplett);
        menu.setHeaderIcon(R.drawable.icon);

        // Unlike the customer list there is no details entry, so numbers fill from slot 0. For
        // example, with only tel2 set, tel2 takes slot 0 and slots 1 to 6 are hidden.
        int idx = 0;
        String str = "";
        MenuItem item1;

        if (ma != null) {
            if ((ma.nummer != null) && (!ma.nummer.equals(""))) {
                idx = 0;
                str = getString(R.string.ctmKundeTel) + "  " + ma.nummer;
                item1 = menu.getItem(idx);
                item1.setTitle(" " + str);
                item1.setVisible(true);
                idx = 1;
            }
            if ((ma.tel1 != null) && (!ma.tel1.equals(""))) {
                str = getString(R.string.ctmKundeTel) + "  " + ma.tel1;
                item1 = menu.getItem(idx);
                item1.setTitle(" " + str);
                item1.setVisible(true);
                idx++;
            }
            if ((ma.tel2 != null) && (!ma.tel2.equals(""))) {
                str = getString(R.string.ctmKundeTel) + "  " + ma.tel2;
                item1 = menu.getItem(idx);
                item1.setTitle(" " + str);
                item1.setVisible(true);
                idx++;
            }
        }
        // restliche Items ausschalten
        for (int i=idx; i<7;i++){
            item1 = menu.getItem(i);
            item1.setVisible(false);
        }
        super.onCreateContextMenu(menu, view, menuInfo);
    }
    //----------------------------------------
    public boolean onContextItemSelected(MenuItem item1) {
        String num = item1.getTitle().toString();
        // The number is the part of the title after its first colon. With no colon, or one at the
        // start, nothing is dialed. Dashes, slashes, colons and spaces are removed, and the result
        // is passed to ACTION_DIAL without checking for a SIM card.
        int idx = num.indexOf(":");
        if (idx > 0) num = num.substring(num.indexOf(":"));
        else num = "";
        if (num.equals("")) return true;
        num = num.replace("-","").replace("/","")
                 .replace(":","").replace(" ","").trim();
        Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" +  num));
        startActivity(callIntent);
        return true;
    }
}
