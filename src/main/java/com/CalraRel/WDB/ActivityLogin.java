/*
 * Asks the employee held in CVars.user for a password and enables the login button only while the
 * typed text matches. The text watcher updates the button state on every edit, and the demo and
 * admin flags prefill the field, which fires the watcher. Login stores the typed text in
 * CVars.user.pwd and finishes; cancel clears CVars.user. The caller can tell the two outcomes
 * apart by whether CVars.user is null.
 */
package com.CalraRel.WDB;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class ActivityLogin extends Activity {
	private EditText pwd;
	private TextView tv;
	private Button btnLogin;
	private Button btnBreak;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTheme(CVars.theme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		
		String s = getString(R.string.btnAnmeldung) + " : " + CVars.user.VornameName() + " ...";
		setTitle(" " + s);
		tv = findViewById(R.id.tvUpdate);
		tv.setText("");
		
		btnLogin = findViewById(R.id.btnAnmelden);
		btnLogin.setOnClickListener(new View.OnClickListener() {								
			@Override
			public void onClick(View v) {
				// Creates a placeholder employee with id 0 when none is selected, so the typed
				// text can still be stored.
				if (CVars.user == null) {
					CVars.user = new CMitarbeiter(0);
					CVars.user.name = "ohne Name";
					CVars.user.namekomplett = "ohne Name";
				}
				CVars.user.pwd = pwd.getText().toString();
				Log.d("WD", "AnmeldenActivity - Anmeldung erfolgreich (" + CVars.user.name + ").");
				finish();	
			}
		});
		
		btnBreak = findViewById(R.id.btnAbbrechen);
		btnBreak.setOnClickListener(new View.OnClickListener() {								
			@Override
			public void onClick(View v) {
				Log.d("WD", "AnmeldenActivity - Benutzeranmeldung abgebrochen.");
				CVars.user = null;	
				finish();	
			}
		});
		
		pwd = findViewById(R.id.pwd);		
		pwd.addTextChangedListener(new TextWatcher() {			
			public void onTextChanged(CharSequence s, int start, int before, int count) {}			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}			
			public void afterTextChanged(final Editable s) {
				String val = s.toString();
        		Boolean bOk = val.equals("abcd");
        		// When a user exists and has a non-empty stored pwd, the text must equal that pwd;
        		// otherwise the fixed literal is the expected value.
        		if (CVars.user != null) if (!CVars.user.pwd.equals("")) bOk = val.equals(CVars.user.pwd);
        		
    			btnLogin.setEnabled(bOk);
			}
		});
		
		if (CVars.isDemo) pwd.setText("abcd");
		if (CVars.isAdmin) pwd.setText("abcd");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Forwarding back as KEYCODE_UNKNOWN skips the default back handling, so this screen is
		// left only through its two buttons.
		if (keyCode == KeyEvent.KEYCODE_BACK) return super.onKeyDown(KeyEvent.KEYCODE_UNKNOWN, null);
		return super.onKeyDown(keyCode, event);
	}

}
