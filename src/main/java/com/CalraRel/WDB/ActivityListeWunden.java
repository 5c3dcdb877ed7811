/*
 * Shows the current customer's wound entries in a list and hands the chosen entry back through
 * shared CVars fields before closing. initAdapter fills the list and relabels the first entry with
 * idx -1 as the "new wound" row. onRestart rebuilds the list only when the state shows a deletion.
 * A tap, the back key or the home button each set CVars.aktualState and finish, so the caller
 * reads the outcome from CVars.aktualState, CVars.wunde and CVars.wundDSGUID.
 */
package com.CalraRel.WDB;

import android.app.ActionBar;
import android.app.ListActivity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

public class ActivityListeWunden extends ListActivity implements AdapterView.OnItemClickListener {
	private AdapterWunden adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTheme(CVars.theme);
		super.onCreate(savedInstanceState);
		
        String s = " " + getString(R.string.titWunden) + " von " + CVars.kunde.VPunktLeerName();
		
		// If the theme gives no action bar, getActionBar returns null and the first call throws;
		// the catch then shows the subtitle text as the window title.
		try {
			ActionBar ab = getActionBar();
	        ab.setTitle(" WinDIA WundDoku");
	        ab.setSubtitle(s);
	    	ab.setHomeButtonEnabled(true);
	    	ab.setDisplayHomeAsUpEnabled(true);
	        ab.show();

		} catch(Exception e) {
			setTitle(s);
		}
	
		initAdapter();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CVars.aktualState = CVars.StateEnum.StateWundWahlBreak;
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initAdapter() {
		adapter = new AdapterWunden(this);
		setListAdapter(adapter);
		getListView().setOnItemClickListener(this);
		
		// Only the first placeholder entry with idx -1 is relabelled with today's date and the
		// prompt text; the loop stops there.
		for (int i = 0; i < adapter.getCount(); i++) {
			CWundePati p = (CWundePati) adapter.getItem(i);
			if (p.idx == -1) {
				p.Datum = CTools.ActualDate();
    			p.Wundart = "";
    			p.Bezeichnung = "Neue Wunde aufnehmen ...";
				break;
			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (CVars.aktualState == CVars.StateEnum.StateDeleteItems) initAdapter();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
		CWundePati p = (CWundePati) adapter.getItem(position);
		
		if (p.idx == -1) {
			CVars.aktualState = CVars.StateEnum.StateShowWundenNewSelected;
			CVars.wunde = null;
			
		} else {
			CVars.aktualState = CVars.StateEnum.StateShowWundenSelected;
			// WundartView is filled from Wundart only while it is still null and Wundart does not
			// begin with "Vorgang vom", so a value already set is kept.
			if (p.WundartView == null) {
				if (p.Wundart != null) {
					if (!p.Wundart.startsWith("Vorgang vom")) p.WundartView = p.Wundart;
				}				
			}
			CVars.wunde = p;
			CVars.wundDSGUID = p.DsGuID;
		}
		
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
        		CVars.aktualState = CVars.StateEnum.StateWundWahlBreak;
        		finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
	}

}
