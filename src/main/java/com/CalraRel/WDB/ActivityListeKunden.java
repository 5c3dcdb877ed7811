/*
 * Shows the customer list from AdapterKunden so the user can pick a customer, look up details or
 * dial a stored number. A tap on a row copies that customer into the shared CVars.kunde and closes
 * the screen. A long press builds a context menu with a details entry and up to six phone entries,
 * and onContextItemSelected reads the number back out of the chosen entry's title. The options
 * menu offers a name-search dialog, jumps to letter ranges and a new-customer request. The screen
 * talks to its caller only through CVars fields such as kunde, Kundensuche and aktualState.
 */
package com.CalraRel.WDB;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

public class ActivityListeKunden extends ListActivity  implements AdapterView.OnItemClickListener {
    //------------ Variablen -------------
    // ContextMenu
    private CKunde kunde;
    /**
     * Next free phone slot in the context menu. Slot 0 is the details entry, so phone slots run
     * from 1 to 6.
     */
    private int idx;
    // DialogMenu
    private static final int DIALOG_SUCHE = 1;
    // Daten-Adapter

	private AdapterKunden adapter;
	// Messages
	private static Toast toast;

    //------------ public Procedures -----------
	@Override
	public void onCreate(Bundle savedInstanceState) {
        // init Window Heading
        setTheme(CVars.theme);
		// The theme is set just above, before this call, so the theme is already in place when the
		// window is built.
		super.onCreate(savedInstanceState);
        // getActionBar can return null when the theme has no action bar. The exception is then
        // caught and only the window title is set.
        try {
            ActionBar actionBar  = getActionBar();
            actionBar.setTitle(" WinDIA WundDoku");
            actionBar.setSubtitle(" Auswahl treffen ...");
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.show();
        } catch (Exception e) {
            setTitle("  " + getString(R.string.lblKundenverwaltung));
        }
        // Marks the screen as opened. A row tap or the new-customer option overwrites this state
        // before closing, which lets the caller tell how the list was left.
        CVars.aktualState = CVars.StateEnum.StateButtonMenuBreak;
        // init data-Adapter
        adapter = new AdapterKunden(this);
		setListAdapter(adapter);
        getListView().setOnItemClickListener(this);
        getListView().setFastScrollEnabled(true);
		// kontextmenu einfügen
		this.registerForContextMenu(getListView());
        // A customer who was chosen earlier is scrolled back into view.
        if (CVars.kunde != null) showKunde();
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Back clears the search term but still passes the key on, so the screen closes as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            CVars.Kundensuche = null;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds the dialogs requested through showDialog. The framework keeps a built dialog and
     * reuses it, so the search field can still hold the text typed last time.
     */
    protected Dialog onCreateDialog(int id) {
        hideInfo();
        Dialog dialog = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        switch(id) {
            case DIALOG_SUCHE:
                builder.setTitle("   Namenssuche ...");
                builder.setIcon(R.drawable.ic_action_search);

                final EditText input = new EditText(this);
                input.setInputType(InputType.TYPE_CLASS_TEXT);
                input.setHint(" bitte Anfangsbuchstabe ...");
                input.setMaxLines(1);
                input.setSingleLine();
                builder.setView(input);

                builder.setNegativeButton(R.string.btnAbbrechen, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CVars.Kundensuche = null;
                    }
                });
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The trimmed text goes into the shared search term, and searchInList then
                        // moves to the first match.
                        CVars.Kundensuche = input.getText().toString().trim();
                        searchInList();
                    }
                });
                dialog = builder.create();
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }
    //------------ ListActivity-Variation --------
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {
        CVars.aktualState = CVars.StateEnum.StateKundenWahl;
        // The state is already StateKundenWahl at this point. Without wound documentation the
        // screen closes and no customer is stored.
        if (!CVars.canUseWunddoku) {finish(); return;}

        // The row is copied field by field into a new CKunde, so CVars.kunde is a separate object
        // from the adapter's item.
        CKunde kunde = (CKunde) adapter.getItem(position);
        CVars.kunde =  new CKunde(kunde.idx);
        CVars.kunde.index = kunde.index;
		CVars.kunde.pflegernr = kunde.pflegernr;
		CVars.kunde.name = kunde.name;
		CVars.kunde.vorname = kunde.vorname;
        CVars.kunde.tel1 = kunde.tel1;
        CVars.kunde.tel2 = kunde.tel2;
        CVars.kunde.mobil = kunde.mobil;
        CVars.kunde.strasse = kunde.strasse;
        CVars.kunde.plzort = kunde.plzort;
        CVars.kunde.arzt1 = kunde.arzt1;
        CVars.kunde.arzt1tel = kunde.arzt1tel;
        CVars.kunde.arzt2 = kunde.arzt2;
        CVars.kunde.arzt2tel = kunde.arzt2tel;
        CVars.kunde.ang1 = kunde.ang1;
        CVars.kunde.ang1tel1 = kunde.ang1tel1;
        CVars.kunde.ang1tel2 = kunde.ang1tel2;
        CVars.kunde.ang1mobil = kunde.ang1mobil;
        CVars.kunde.ang2 = kunde.ang2;
        CVars.kunde.ang2tel1 = kunde.ang2tel1;
        CVars.kunde.ang2tel2 = kunde.ang2tel2;
        CVars.kunde.ang2mobil = kunde.ang2mobil;
        CVars.kunde.cave = kunde.cave;
        CVars.kunde.allerg = kunde.allerg;
        CVars.kunde.bemerkung = kunde.bemerkung;
        CVars.kunde.diagnose = kunde.diagnose;
        CVars.kunde.pflegestufe = kunde.pflegestufe;
        CVars.kunde.gebkat1 = kunde.gebkat1;
        CVars.kunde.gebkat2 = kunde.gebkat2;
        CVars.kunde.gebkat3 = kunde.gebkat3;
        CVars.kunde.gebkat4 = kunde.gebkat4;
        CVars.kunde.gebkat5 = kunde.gebkat5;
        CVars.kunde.geboren = kunde.geboren;

        CVars.kunde.dsguid = kunde.dsguid;
        CVars.kunde.isNew = kunde.isNew;
		finish();
	}

    /**
     * Selects the first row whose name starts with the search term, ignoring case. For example,
     * "mü" matches "Müller". A null or empty term does nothing, and names shorter than the term
     * are skipped so that substring cannot go past the end.
     */
    private void searchInList(){
        if (CVars.Kundensuche == null) return;
        if (CVars.Kundensuche.equals("")) return;

        int anz = adapter.getCount();
        CKunde kunde;
        for (int i = 0; i < anz; i++){
            kunde = (CKunde) adapter.getItem(i);
            if (CVars.Kundensuche.length() <= kunde.name.length()){
                if (kunde.name.substring(0,CVars.Kundensuche.length()).equalsIgnoreCase(CVars.Kundensuche)) {
                    getListView().setSelection(i);
                    break;
                }
            }
        }
    }
    //------------ Kontextmenu -----------------
    private void showKunde() {
        // Finds the earlier customer by comparing index strings in CVars.Kunden, and uses that
        // position as the list position.
        if (CVars.kunde == null) return;
        for (int i=0; i<CVars.Kunden.size();i++) {
            if (CVars.Kunden.get(i).index.equals(CVars.kunde.index)){
                getListView().setSelection(i);
                break;
            }
        }
    }
    @Override
	public void onCreateContextMenu(ContextMenu menu,
								View v,
								ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

        MenuInflater inflater = getMenuInflater();
        // menubuttons provides at least seven items: item 0 for details and items 1 to 6 for phone
        // numbers, which are filled and hidden below.
        inflater.inflate(R.menu.menubuttons, menu);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        kunde = (CKunde) adapter.getItem(info.position);

        menu.setHeaderTitle(" " + kunde.NameVorname());
        menu.setHeaderIcon(R.drawable.info);

        // Item 1 ist immer Kundendetails
        MenuItem item1 = menu.getItem(0);
        item1.setTitle(" "+ getString(R.string.ctmKundeInfo));
        // The index string is read as an integer. Details are enabled only for values above 0 or
        // at or below -10000; for example, "-5" leaves the entry disabled.
        Integer kundenIdx = Integer.parseInt(kunde.index);
        item1.setEnabled((kundenIdx > 0) || (kundenIdx <= -10000));
        //++++ item 2 .. 7 -> Telefon
        idx = 1;
        if ((kunde.tel1 != null) && (!kunde.tel1.equals(""))) {
            item1 = menu.getItem(idx);
            item1.setTitle(" " + getString(R.string.ctmKundeTel) + "  " + kunde.tel1);
            item1.setVisible(true);
            idx++;
        }
        if ((kunde.tel2 != null) && (!kunde.tel2.equals(""))) {
            item1 = menu.getItem(idx);
            item1.setTitle(" " + getString(R.string.ctmKundeTel) + "  " + kunde.tel2);
            item1.setVisible(true);
            idx++;
        }
        if ((kunde.mobil != null) && (!kunde.mobil.equals(""))) {
            item1 = menu.getItem(idx);
            item1.setTitle(" " + getString(R.string.ctmKundeTel) + "  " + kunde.mobil);
            item1.setVisible(true);
            idx++;
        }
        if ((kunde.ang1tel1 != null) && (!kunde.ang1tel1.equals(""))) {
            item1 = menu.getItem(idx);
            // The title keeps a colon before the number because onContextItemSelected cuts the
            // title at the first colon to get the number to dial.
            item1.setTitle(" Angeh.1 :  " + kunde.ang1tel1);
            item1.setVisible(true);
            idx++;
        }
        if ((kunde.ang2tel1 != null) && (!kunde.ang2tel1.equals(""))) {
            item1 = menu.getItem(idx);
            item1.setTitle(" Angeh.2 :  " + kunde.ang2tel1);
            item1.setVisible(true);
            idx++;
            // Once idx passes 6 all six phone slots are filled, so later numbers are not shown.
            if (idx > 6) return;
        }
        if ((kunde.ang1tel2 != null) && (!kunde.ang1tel2.equals(""))) {
            item1 = menu.getItem(idx);
            item1.setTitle(" Angeh.1 :  " + kunde.ang1tel2);
            item1.setVisible(true);
            idx++;
            if (idx > 6) return;
        }
        if ((kunde.ang2tel2 != null) && (!kunde.ang2tel2.equals(""))) {
            item1 = menu.getItem(idx);
            item1.setTitle(" Angeh.2 :  " + kunde.ang2tel2);
            item1.setVisible(true);
            idx++;
            if (idx > 6) return;
        }
        if ((kunde.ang1mobil != null) && (!kunde.ang1mobil.equals(""))) {
            item1 = menu.getItem(idx);
            item1.setTitle(" Angeh.1 :  " + kunde.ang1mobil);
            item1.setVisible(true);
            idx++;
            if (idx > 6) return;
        }
        if ((kunde.ang2mobil != null) && (!kunde.ang2mobil.equals(""))) {
            item1 = menu.getItem(idx);
            item1.setTitle(" Angeh.2 :  " + kunde.ang2mobil);
            item1.setVisible(true);
            idx++;
            if (idx > 6) return;
        }
        if ((kunde.arzt1tel != null) && (!kunde.arzt1tel.equals(""))) {
            item1 = menu.getItem(idx);
            item1.setTitle(" Tel. Arzt :  " + kunde.arzt1tel);
            item1.setVisible(true);
            idx++;
            if (idx > 6) return;
        }
        if ((kunde.arzt2tel != null) && (!kunde.arzt2tel.equals(""))) {
            item1 = menu.getItem(idx);
            item1.setTitle(" Tel. Arzt :  " + kunde.arzt2tel);
            item1.setVisible(true);
            idx++;
            if (idx > 6) return;
        }
        // restliche Items ausschalten
        for (int i=idx; i<7;i++){
            item1 = menu.getItem(i);
            item1.setVisible(false);
        }
	}

	@Override
	public boolean onContextItemSelected(MenuItem item1) {
		// The number to dial is taken from the visible title and not from the customer object.
		String num = item1.getTitle().toString();
		hideInfo();
		switch (item1.getItemId()) {
			case R.id.item1:
				Intent intent = new Intent(this, ActivityKundenDetails.class);
				// Hands the long-pressed list item itself, not a copy, to the details screen
				// through CVars.kunde.
				CVars.kunde = kunde;
				startActivity(intent);
				return true;
			case R.id.item2:
			case R.id.item3:
			case R.id.item4:
			case R.id.item5:
			case R.id.item6:
			case R.id.item7:
                // This local idx hides the field. A title with no colon, or one that starts with
                // it, dials nothing.
                int idx = num.indexOf(":");
                if (idx <= 0) return true;
                // Keeps the text from the colon on and strips separators. For example, " Tel. Arzt
                // :  0221/123-45" becomes "022112345".
                num = num.substring(num.indexOf(":")).replace("/","").replace(" ","").replace("(","")
                        .replace(")","").replace("-","").replace(":","").trim();
                TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                // Without a SIM card only a message is shown. Otherwise ACTION_DIAL opens the
                // dialer with the number filled in and does not place the call.
                if (!tm.hasIccCard()){
                    showInfo(getString(R.string.noTelephony));
                    return false;
                }
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:" +  num));
                startActivity(callIntent);
				return true;
		}
		return super.onContextItemSelected(item1);
	}
    private void showInfo(String msg) {
        // "||" in a message becomes a line break.
        msg = msg.replace("||","\n");
        toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
        toast.show();
    }
    private void hideInfo() {
        // Cancels only the toast stored last.
        if (toast != null) toast.cancel();
    }

    //------------ Options-Menu -----------------------
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_kunden, menu);

        // Set Item Icons
        MenuItem item1 =null;
        // Item 1 of menu_kunden holds the six-entry letter submenu. Its titles match the letter
        // groups searched in onOptionsItemSelected.
        SubMenu submenu = menu.getItem(1).getSubMenu();
        item1 = submenu.getItem(0);
        item1.setTitle("  A  -  D");
        item1.setIcon(R.drawable.ic_action_letter);
        item1 = submenu.getItem(1);
        item1.setTitle("  E  -  H");
        item1.setIcon(R.drawable.ic_action_letter);
        item1 = submenu.getItem(2);
        item1.setTitle("   I   -  L");
        item1.setIcon(R.drawable.ic_action_letter);
        item1 = submenu.getItem(3);
        item1.setTitle("  M  -  P");
        item1.setIcon(R.drawable.ic_action_letter);
        item1 = submenu.getItem(4);
        item1.setTitle("  Q  -  T");
        item1.setIcon(R.drawable.ic_action_letter);
        item1 = submenu.getItem(5);
        item1.setTitle("  U  -  Z");
        item1.setIcon(R.drawable.ic_action_letter);

        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        return super.onMenuOpened(featureId, menu);
    }
    /**
     * Selects the first row whose NameVorname starts with any of the four strings, case-sensitive,
     * and reports whether one was found. The caller uses that result to try a second group.
     */
    private Boolean findFirstItem(String s1, String s2, String s3, String s4){
        int i;
        Boolean ret = false;
        CKunde kunde;
        for (i = 0; i < adapter.getCount(); i++){
            kunde = (CKunde) adapter.getItem(i);
            if (kunde.NameVorname().startsWith(s1) ||
                kunde.NameVorname().startsWith(s2) ||
                kunde.NameVorname().startsWith(s3) ||
                kunde.NameVorname().startsWith(s4))
            {
                getListView().setSelection(i);
                ret = true;
                break;
            }
        }
        return ret;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Clears the search term so a later visit starts without one.
                CVars.Kundensuche = null;
                finish();
                return true;
            case R.id.action_search:
                showDialog(DIALOG_SUCHE);
                return true;
            case R.id.item1:
                // Asks the caller for a new customer through the state and closes. The break leads
                // to the final return false.
                CVars.aktualState = CVars.StateEnum.StateInputNewKunde;
                finish();
                break;
            case R.id.subitem22:
                findFirstItem("E","F","G","H");
                return true;
            case R.id.subitem23:
                findFirstItem("I","J","K","L");
                return true;
            case R.id.subitem24:
                findFirstItem("M","N","O","P");
                return true;
            case R.id.subitem25:
                findFirstItem("Q","R","S","T");
                return true;
            case R.id.subitem26:
                // First tries U to X, then Y or Z. Y and Z are repeated only to fill the four
                // parameters.
                if (!findFirstItem("U","V","W","X")) findFirstItem("Y","Z","Y","Z");
                return true;
            case R.id.subitem21:
                findFirstItem("A","B","C","D");
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

        return false;
    }

}
