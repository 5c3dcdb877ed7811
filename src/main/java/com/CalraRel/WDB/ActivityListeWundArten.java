/*
 * Lists the wound types from AdapterWundArten. Choosing one starts a new treatment in
 * CVars.behandlung for the current customer with the current date and time, and attaches a new
 * CWundArt built from the chosen entry. CVars.wundart is cleared on open, so if it is still null
 * when the screen closes, no type was chosen.
 */
package com.CalraRel.WDB;

import android.app.ActionBar;
import android.app.ListActivity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

public class ActivityListeWundArten extends ListActivity implements AdapterView.OnItemClickListener {
    //------------ Variablen -------------
    // Daten-Adapter
    private AdapterWundArten adapter;

    //------------ public Procedures -----------
	@Override
	public void onCreate(Bundle savedInstanceState) {
        // init Window Heading
        setTheme(CVars.theme);
		super.onCreate(savedInstanceState);
        String title = "  " + getString(R.string.menuWundarten);
        try {
            ActionBar actionBar  = getActionBar();
            actionBar.setTitle(" WinDIA WundDoku");
            actionBar.setSubtitle(title);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.show();
        } catch (Exception e) {
            setTitle(title);
        }
        // init data-Adapter
        CVars.wundart = null;
        adapter = new AdapterWundArten(this);
		setListAdapter(adapter);
        getListView().setOnItemClickListener(this);
	}
    //------------ OnOptions -----------------
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    //------------ ListActivity-Variation --------
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {
        CWundArt wa = (CWundArt) adapter.getItem(position);
        // Each selection starts a fresh treatment with id 0, dated now and tied to CVars.kunde.
        CVars.behandlung = new CBehandlung(0);
        CVars.behandlung.datum = CTools.ActualDateTime();
        CVars.behandlung.kunde = CVars.kunde;
        CVars.wundart = new CWundArt(wa.Index);
        CVars.wundart.Bezeichnung = wa.Bezeichnung;
        // BezeichnungOriginal keeps the name as chosen. The WBS and WBH item lists are assigned by
        // reference, not copied.
        CVars.wundart.BezeichnungOriginal = wa.Bezeichnung;
        CVars.wundart.WBSItems = wa.WBSItems;
        CVars.wundart.WBHItems = wa.WBHItems;
        CVars.behandlung.wundart = CVars.wundart;
        finish();
    }

}
