/*
 * Shows the main button menu, enables its buttons from the shared CVars state and reports the
 * chosen action through CVars.aktualState. The state is set to StateButtonMenuBreak on create and
 * again on restart, so leaving without a choice reads as a break. The login and customer buttons
 * launch their selection screens and set a matching state before finishing. Options opens
 * ActivityOptions on top of the menu, and the fetch and send buttons start another instance of
 * this same menu.
 */
package com.CalraRel.WDB;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

public class ActivityMainButtons extends Activity {
	private Button btnLogin;
	private Button btnPaties;
	private Button btnHolen;
	private Button btnSenden;
	private Button btnOptions;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTheme(CVars.theme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainmenu);
		
		CVars.aktualState = CVars.StateEnum.StateButtonMenuBreak;
		
		btnLogin = findViewById(R.id.btnAnmeldung);
		// Login needs a non-empty employee list; the customer, fetch and send buttons need a
		// logged-in user.
		btnLogin.setEnabled(CVars.Users != null && CVars.Users.size() > 0);
		btnLogin.setOnClickListener(new View.OnClickListener() {								
					@Override
					public void onClick(View v) {
						SelectMitarbeiter();
						CVars.aktualState = CVars.StateEnum.StateAnmeldung;
						finish();
					}
				});
		
		btnPaties = findViewById(R.id.btnPaties);
		btnPaties.setEnabled(CVars.user != null);
		btnPaties.setOnClickListener(new View.OnClickListener() {								
					@Override
					public void onClick(View v) {
						SelectKunde();
						CVars.aktualState = CVars.StateEnum.StateKundenWahl;
						finish();
					}
				});
		
		btnHolen = findViewById(R.id.btnHolen);
		btnHolen.setEnabled(CVars.user != null);
		btnHolen.setOnClickListener(new View.OnClickListener() {								
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ActivityMainButtons.this, ActivityMainButtons.class);
						startActivity(intent);
					}
				});
		
		btnSenden = findViewById(R.id.btnSenden);
		btnSenden.setEnabled(CVars.user != null);
		btnSenden.setOnClickListener(new View.OnClickListener() {								
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ActivityMainButtons.this, ActivityMainButtons.class);
						startActivity(intent);
					}
				});
		
		btnOptions = findViewById(R.id.btnOptions);
		btnOptions.setOnClickListener(new View.OnClickListener() {								
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActivityMainButtons.this, ActivityOptions.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		
		Log.i("WD", "onRestart (Einstellungen) : " + CVars.aktualState.toString());
		// Overwrites whatever state a child screen left, so returning here resets the state to the
		// menu's break value.
		CVars.aktualState = CVars.StateEnum.StateButtonMenuBreak;
	}
	
	/**
	 * Both screens are started in order, so the employee list lies on top and is seen first, with
	 * the login screen shown after it closes. startActivity returns at once, so the result
	 * reflects CVars.user before any choice is made.
	 */
	private boolean SelectMitarbeiter() {
		startActivity(new Intent(this, ActivityLogin.class));
		startActivity(new Intent(this, ActivityListeMitarbeiter.class));
		return  CVars.user != null;
	}

	private boolean SelectKunde() {
		startActivity(new Intent(this, ActivityListeKunden.class));
		return  CVars.kunde != null;
	}

}
