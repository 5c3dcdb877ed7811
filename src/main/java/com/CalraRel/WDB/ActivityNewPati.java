/*
 * Collects a new customer's data in a form. On save it builds a CKunde with a negative temporary
 * id and a new GUID, sets it as CVars.kunde and adds it to CVars.KundenNew and to CVars.Kunden at
 * the position getInsertIndex picks. Text watchers on the fields run checkSaveButtonState, which
 * allows saving only when the required fields are filled, the birth date is empty or passes
 * isDate, the care level is one allowed digit and no known customer shares the names and birth
 * date. The outcome goes back through CVars.aktualState before the screen finishes.
 */
package com.CalraRel.WDB;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.Date;
import java.util.Vector;

public class ActivityNewPati extends Activity {

	private EditText nachname;
	private EditText vorname;
	private EditText versnummer;
	private EditText street;
	private EditText city;
	private EditText geboren;
	private EditText pst;
	private Button btnSave;
	private Button btnBreak;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTheme(CVars.theme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newpati);

		try {
			ActionBar ab = getActionBar();
	        ab.setTitle(" WinDIA WundDoku");
        	ab.setSubtitle(" Neuer Kunde ...");
	    	ab.setHomeButtonEnabled(true);
	    	ab.setDisplayHomeAsUpEnabled(true);
	        ab.show();
		} catch(Exception e) {
			setTitle(" Neuer Kunde ...");
		}
		
		nachname = findViewById(R.id.tbxNachName);
		nachname.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		vorname = findViewById(R.id.tbxVorName);
		vorname.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		versnummer = findViewById(R.id.tbxIdNumber);
		versnummer.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		street = findViewById(R.id.tbxStreet);
		street.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		city = findViewById(R.id.tbxPlzOrt);
		city.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		geboren = findViewById(R.id.tbxGeboren);
		pst = findViewById(R.id.tbxPst);
		pst.setInputType(InputType.TYPE_CLASS_NUMBER);
			
		btnSave = findViewById(R.id.btnSave);
		btnSave.setEnabled(false);
		btnSave.setOnClickListener(new View.OnClickListener() {								
			@Override
			public void onClick(View v) {
				if (CVars.KundenNew == null) CVars.KundenNew = new Vector<CKunde>();
				
				// Temporary ids count down from -10000 by the number of customers already added:
				// an empty KundenNew gives -10000, three earlier entries give -10003.
				int idx = (CVars.KundenNew.size() + 10000) * -1;
				CKunde p = new CKunde(idx);
				p.index = String.valueOf(idx);
                p.name = nachname.getText().toString().trim();
                p.vorname = vorname.getText().toString().trim();
                p.versnummer = versnummer.getText().toString().toUpperCase().trim();
                p.strasse = street.getText().toString().trim();
                p.plzort = city.getText().toString().trim();
                p.pflegestufe = pst.getText().toString().trim();
                p.geboren = getDate(geboren.getText().toString().trim());
                p.dsguid = CTools.newGUID(); 

    			CVars.kunde = p;

    			// A match on last name, first name and street among customers added in this
    			// session, ignoring case, is reported as already present and nothing is stored.
    			for (CKunde pati : CVars.KundenNew) {
    				if (pati.name.toLowerCase().equals(p.name.toLowerCase()) && pati.vorname.toLowerCase().equals(p.vorname.toLowerCase())) {
    					if (pati.strasse.toLowerCase().equals(p.strasse.toLowerCase())) {
    						CVars.aktualState = CVars.StateEnum.StateInputNewKundeExists;
    						finish();
    						return;
    					}
    				}
    			}
    			
    			// A result of -99 means CVars.Kunden already holds this name and street; any other
    			// value is the position at which p is inserted.
    			idx = getInsertIndex(p.NameVorname(), p.strasse);
    			if (idx != -99) {
    				CVars.Kunden.insertElementAt(p, idx);
        			CVars.KundenNew.add(p);
        			CVars.aktualState = CVars.StateEnum.StateInputNewKundeAdded;
    			} else {
    				CVars.aktualState = CVars.StateEnum.StateInputNewKundeExists;
    			}

    			Log.d("WD", "ActivityNewPati - neuer Kunde (" + p.NameVorname() + ").");
				finish();	
			}
		});

		btnBreak = findViewById(R.id.btnBreak);
		btnBreak.setOnClickListener(new View.OnClickListener() {								
			@Override
			public void onClick(View v) {
				Log.d("WD", "ActivityNewPati - Neueingabe abgebrochen.");
				CVars.aktualState = CVars.StateEnum.StateBreak;
				finish();	
			}
		});
		
		nachname.addTextChangedListener(new TextWatcher() {			
			public void onTextChanged(CharSequence s, int start, int before, int count) {}			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}			
			public void afterTextChanged(final Editable s) {
				checkSaveButtonState();
			}
		});
		
		vorname.addTextChangedListener(new TextWatcher() {			
			public void onTextChanged(CharSequence s, int start, int before, int count) {}			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}			
			public void afterTextChanged(final Editable s) {
				checkSaveButtonState();
			}
		});
		
		versnummer.addTextChangedListener(new TextWatcher() {			
			public void onTextChanged(CharSequence s, int start, int before, int count) {}			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}			
			public void afterTextChanged(final Editable s) {
				checkSaveButtonState();
			}
		});
		
		street.addTextChangedListener(new TextWatcher() {			
			public void onTextChanged(CharSequence s, int start, int before, int count) {}			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}			
			public void afterTextChanged(final Editable s) {
				checkSaveButtonState();
			}
		});
		
		city.addTextChangedListener(new TextWatcher() {			
			public void onTextChanged(CharSequence s, int start, int before, int count) {}			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}			
			public void afterTextChanged(final Editable s) {
				checkSaveButtonState();
			}
		});
		
		geboren.addTextChangedListener(new TextWatcher() {			
			public void onTextChanged(CharSequence s, int start, int before, int count) {}			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}			
			public void afterTextChanged(final Editable s) {
				checkSaveButtonState();
			}
		});
		
		pst.addTextChangedListener(new TextWatcher() {			
			public void onTextChanged(CharSequence s, int start, int before, int count) {}			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}			
			public void afterTextChanged(final Editable s) {
				String val = pst.getText().toString();
				// Keeps only the last typed character, so "23" becomes "3"; setText fires this
				// watcher again with one character, which then runs checkSaveButtonState.
				if (val.length() > 1) {
					pst.setText(val.substring(val.length() - 1));
					pst.selectAll();
				} else {
					checkSaveButtonState();
				}
			}
		});
		
		pst.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Once the field holds a character, every key event except delete and back is
				// consumed.
				return pst.getText().toString().length() >= 1 && keyCode != KeyEvent.KEYCODE_DEL && keyCode != KeyEvent.KEYCODE_BACK;
			}			
		});	
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is forwarded as KEYCODE_UNKNOWN so it does not close the form; the break button or
		// home must be used instead.
		if (keyCode == KeyEvent.KEYCODE_BACK) return super.onKeyDown(KeyEvent.KEYCODE_UNKNOWN, null);
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
        		CVars.aktualState = CVars.StateEnum.StateBreak;
        		finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
	}

	/**
	 * Accepts text that Date.parse reads as a positive time, or a day.month.year form checked by
	 * hand: eight characters without dots get dots inserted, so "01021950" becomes "01.02.1950".
	 * The dots must then sit at positions 2 and 5, the day may be at most 31, the month at most
	 * 12, and the year must be above 1900. Any other length, or a part that is not a number, is
	 * rejected.
	 */
	private Boolean isDate(String s) {
		try {
			long l = Date.parse(s + " 00:00:00");
			if (l > 0) return true;
		} catch(Exception ex) {}
		
		if (s.length() == 8 && s.indexOf(".") == -1) {
			s = s.substring(0, 2) + "." + s.substring(2, 4) + "." + s.substring(4);
		}
		
		if (s.length() == 10) {
			if (s.indexOf(".")  != 2 || s.indexOf(".", 3) != 5) return false;
			
			try {
				if (Integer.parseInt(s.substring(0, 2)) > 31) return false;
				if (Integer.parseInt(s.substring(3, 5)) > 12) return false;
				if (Integer.parseInt(s.substring(6)) <= 1900) return false;
			} catch(NumberFormatException ex) {
				return false;
			}
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Invalid input falls back to CTools.ActualDate(); an eight-character value without dots gets
	 * dots inserted as in isDate, and anything else is returned unchanged.
	 */
	private String getDate(String val) {
		if (!isDate(val)) return CTools.ActualDate();
		
		if (val.length() == 8 && val.indexOf(".") == -1) {
			return val.substring(0, 2) + "." + val.substring(2, 4) + "." + val.substring(4);
		} 
		
		return val;
	}

	private void checkSaveButtonState() {
		String n = nachname.getText().toString().trim();
		String v = vorname.getText().toString().trim();
		String vs = versnummer.getText().toString().trim();
		String st = street.getText().toString().trim();
		String co = city.getText().toString().trim();
		String gb = geboren.getText().toString().trim();
		String ps = pst.getText().toString().trim();
		
		Boolean bEnable = !n.equals("");
		if (bEnable) bEnable = !v.equals("");
		if (bEnable) bEnable = !vs.equals("");
		if (bEnable) bEnable = !st.equals("");
		if (bEnable) bEnable = !co.equals("");
		if (bEnable) bEnable = gb.equals("") || isDate(gb);
		if (bEnable) bEnable = !ps.equals("");					
		// The care level must be a single character, and that character one of 0, 1, 2, 3, 4 or 9.
		if (bEnable) bEnable = ps.length() == 1;
		if (bEnable)
			bEnable = ps.equals("0") || ps.equals("1") || ps.equals("2") || ps.equals("3") || ps.equals("4") || ps.equals("9");

		if (bEnable) {
			// Saving is blocked when a customer with the same last name, first name and birth-date
			// text already exists, ignoring case.
			for (CKunde p : CVars.Kunden) {
				if (p.name.toLowerCase().equals(n.toLowerCase()) &&
				    p.vorname.toLowerCase().equals(v.toLowerCase()) &&
				    p.geboren.toLowerCase().equals(gb.toLowerCase())) {
					bEnable = false;
					break;
				}
			}
		}
		
		btnSave.setEnabled(bEnable);
	}

	/**
	 * Walks CVars.Kunden in its stored order and compares the lowercased NameVorname values by
	 * Character.getNumericValue of their letters, where 'a' is 10 and 'z' is 35. Entries whose
	 * first letter ranks lower are counted and skipped, and the first entry that ranks higher
	 * gives its own position. With first letters a, b and d and a new name starting with c, the
	 * result is 2, before d. Running off the end returns the list size, which appends.
	 */
	private int getInsertIndex(String name, String strasse) {
		name = name.toLowerCase();
		char x = name.charAt(0);
		int nameLetter = Character.getNumericValue(x);
		
		int i = -1;
		int iLen  = 0;
		for (CKunde p : CVars.Kunden) {
			String pname = p.NameVorname().toLowerCase();
			x = pname.charAt(0);
			int pnameLetter = Character.getNumericValue(x);
			if (pnameLetter < nameLetter) {
				i++;
				continue;
			}
			
			// With the same first letter, an identical name with the same street returns -99 as a
			// duplicate.
			if (pnameLetter == nameLetter) {				
				if (name.length() == pname.length()) {
					if (name.equals(pname) && p.strasse.toLowerCase().equals(strasse.toLowerCase())) {
						return -99;
					}
				}
				
				// gleich counts the prefixes of name, from length 0 up to one less than pname's
				// length, that pname starts with; the empty prefix always matches, so gleich is at
				// least 1.
				int gleich = 0;
				for (int j = 0; j < pname.length() ; j++) {
					if (name.length() >= j) {
						if (pname.startsWith(name.substring(0, j))) {
							gleich++;
							if (gleich > iLen) iLen = gleich;
						} else {
							break;
						}
					}
				}
				
				i++;
				
        		// Returns this position when gleich exceeds the name's length or when pname's
        		// character at gleich-1 ranks above name's. For name "ma" and pname "mb", gleich
        		// is 2 and 'b' (11) beats 'a' (10), so "ma" goes before "mb".
        		if (gleich > name.length() || Character.getNumericValue(pname.charAt(gleich - 1)) > Character.getNumericValue(name.charAt(gleich - 1)))
        			return i;
        		
        		// Otherwise the scan moves on while this entry shares a prefix as long as the
        		// longest seen so far, or while pname is fully matched; a shorter shared prefix
        		// returns this position.
        		if (iLen == gleich || gleich == pname.length()) continue;
				return i;
			}
			
			i++;
			return i;
		}
		
		return CVars.Kunden.size();
	}

}
