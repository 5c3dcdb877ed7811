/*
 * Lists menu items from AdapterMenuItems and acts on the index each item reports rather than on
 * its list position. Index 1 opens the login and employee-list screens, with the list on top, and
 * closes this menu. Indexes 2 to 6 only close the menu, and any other index does nothing.
 */
package com.CalraRel.WDB;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

public class ActivityMainMenu extends ListActivity implements AdapterView.OnItemClickListener {
	private AdapterMenuItems adapter;  
	private Intent intent;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTheme(CVars.theme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auswahl_main);
		
		adapter = new AdapterMenuItems(this);
		setListAdapter(adapter);
		getListView().setOnItemClickListener(this);	
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
		CMenuItem info = (CMenuItem) adapter.getItem(position);
		int pos = info.getIndex();
		
		switch(pos) {
		case 1:
			intent = new Intent(this, ActivityLogin.class);
			startActivity(intent);

			intent = new Intent(this, ActivityListeMitarbeiter.class);
			startActivity(intent);
			
			finish();
			break;
		case 2:
			finish();
			break;
		case 3:
			finish();
			break;
		case 4:
			finish();
			break;
		case 5:
			finish();
			break;
		case 6:
			finish();
			break;
		}	
	}
	
}
