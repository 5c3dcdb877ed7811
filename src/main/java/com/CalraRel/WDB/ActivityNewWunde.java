package com.CalraRel.WDB;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Screen for entering a new wound for CVars.kunde. It reports its outcome through
 * CVars.aktualState (Added, Exists or Break) and always closes itself.
 */
public class ActivityNewWunde extends Activity
{
    private EditText beschreibung;
    private EditText datum;
    private TextView wundart;
    private Button btnSave;
    private Button btnBreak;

    @Override
	public void onCreate(Bundle savedInstanceState) 
	{
      // The theme must be set before setContentView, otherwise the inflated views do not get it.
      setTheme(CVars.theme);// Theme aus CVars setzen
	  super.onCreate(savedInstanceState);
	    
	  setContentView(R.layout.newwunde);
	  setTitle(getString(R.string.infoNewWound));
		
	  wundart         = findViewById(R.id.tvWundart);
	  // Precondition: CVars.behandlung and its wundart are set before this activity starts,
	  // otherwise this line throws.
	  wundart.setText(CVars.behandlung.wundart.Bezeichnung);
	  
	  beschreibung    = findViewById(R.id.tbxBeschreibung);	    
	  
	  datum           = findViewById(R.id.tbxDatum);	    
	  // Prefilled with today's date, so usually only the description is still missing.
	  datum.setText(CTools.ActualDate());
	    
      btnSave         = findViewById(R.id.btnSave);
      // Starts disabled; only checkSaveButtonState enables it.
      btnSave.setEnabled(false);
      
      btnSave.setOnClickListener(new View.OnClickListener()
      {
		public void onClick(View v) 
		{
		  // Wenn Beschreibung und Datum schon vorhanden
		  String Beschreibung = beschreibung.getText().toString().trim();
		  // A wound counts as a duplicate when the patient matches, the trimmed date matches
		  // exactly and the description matches ignoring case. Both saved (Wunden) and unsaved
		  // (WundenNeu) wounds are checked; a match sets Exists and closes without adding.
		  String WundeDatum = datum.getText().toString().trim();
		  // Durch alle vorhandenen bereits angelegten Wunden durchgehen 
		  for (CWundePati wunde : CVars.Wunden)
		  {			
		    if (	wunde.PatiID.equals(CVars.kunde.index) 
				 && wunde.Datum.equals(WundeDatum)
				 && wunde.Bezeichnung.equalsIgnoreCase(Beschreibung)
				 )
			{
			  CVars.aktualState = CVars.StateEnum.StateInputNewWundeExists;// Wunde mit dieser Beschreibung zu diesem Datum existiert bereits
		      finish();
			  return;				
		    }
		  }
		  // Durch alle neu angelegten noch nicht gespeicherten Wunden durchgehen 
  		  for (CWundePati wunde : CVars.WundenNeu)
   		  {			
 		    if (	wunde.PatiID.equals(CVars.kunde.index) 
 				 && wunde.Datum.equals(WundeDatum)
 				 && wunde.Bezeichnung.equalsIgnoreCase(Beschreibung)
 				 )
 			{
 			  CVars.aktualState = CVars.StateEnum.StateInputNewWundeExists;// Wunde mit dieser Beschreibung zu diesem Datum existiert bereits
		      finish();
 			  return;				
 		    }
 		  }
		  if (CVars.WundenNeu != null)
		  {
			// Wunden-ID erzeugen
			int newidx = ((CVars.WundenNeu.size()+10000) * -1);
	        // Temporary ids count down from -10000 with the list size: an empty list gives -10000,
	        // three entries give -10003. They stay unique only while entries are never removed
	        // from WundenNeu.
	        CWundePati wnd = new CWundePati(newidx);// Objekt immer mit eindeutiger negativer ID erzeugen
		    
	        // CWundePati Felder füllen :
	        wnd.idx = newidx; // index negativ, damit keine Vermischung mit vorhandenen Daten vorkommen kann
	        // Every new record gets its own GUID, independent of the temporary index.
	        wnd.DsGuID = CTools.newGUID();
	        wnd.PatiID = CVars.kunde.index;
	        wnd.Bezeichnung = Beschreibung;
	        wnd.Datum = WundeDatum;
	        // Links the current treatment to the new wound through its negative index, description
	        // and date.
	        if (CVars.behandlung != null)// wenn in der aktuellen Behandlung die Wundart gespeichert ist
	        {
		      wnd.Wundart = CVars.behandlung.wundart.Bezeichnung;// Wunde hat diese Wundart
		      wnd.WundartView = wnd.Wundart;// wie bei den gelesenen Wunden in der Wundliste angezeigt
	          // entsprechende Behandlung mit Eigenschaften der neuen Wunde ergänzen und aktualisieren
		      CVars.behandlung.wundeindex = newidx;
		      CVars.behandlung.wundtext  = Beschreibung;
		      CVars.behandlung.wunddatum = WundeDatum;
	        }
	        CVars.WundenNeu.add(wnd);// Neues Objekt einsammeln
		    
	        // Objekt für sofortige Weiterverarbeitung bereitstellen
	        CVars.wunde = wnd;
	        CVars.wundDSGUID = wnd.DsGuID;// die Behandlung nennt die GUID dieser Wunde
	        // Added is set only here, after the wound is in WundenNeu and CVars.wunde.
	        CVars.aktualState = CVars.StateEnum.StateInputNewWundeAdded;// wenn eine neue Wunde hinzugefügt wurde
		  }
		  finish();// Fenster wieder schließen
		}
      });// btnSave.setOnClickListener
      
      btnBreak = findViewById(R.id.btnBreak);
      btnBreak.setOnClickListener(new View.OnClickListener()
      {
		public void onClick(View v) 
		{/*
		 * Hier wurde abgebrochen
		 */
		  CVars.aktualState = CVars.StateEnum.StateInputNewWundeBreak;// wenn die Bearbeitung einer Wunde abgebrochen wurde
	      finish();
		}
      });// btnBreak.setOnClickListener
  		
      // Listener für Veränderungen das Beschreibungsfeldes
      beschreibung.addTextChangedListener(new TextWatcher()
      {
		@Override
		public void afterTextChanged(Editable arg0) 
		{
          checkSaveButtonState();// Art des Status der Buttons prüfen und setzen
        }
        @Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after)
		{}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count)
		{}
      });// beschreibung.addTextChangedListener
      
      // Listener für Veränderungen des Datumsfeldes
      datum.addTextChangedListener(new TextWatcher()
      {
		@Override
		public void afterTextChanged(Editable arg0) 
		{
		  // Text longer than 10 characters is replaced by its last character and selected, so the
		  // next input overwrites it. setText re-enters this watcher, and the nested call already
		  // runs checkSaveButtonState, so the return skips only a repeated check.
		  String temp = datum.getText().toString();
		  if (temp.length() > 10)
		  {
			// Bei mehr als 10 Zeichen nur das letzte Zeichen behalten
		    datum.setText(temp.substring(temp.length()-1));
		    datum.selectAll();
		    return;
		  }
		  checkSaveButtonState();// Status der Buttons prüfen und setzen
        }
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{}
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{}
      });// datum.addTextChangedListener

      // Setzt einen OnKeyListener auf dem Editierfeld für das Datum
      datum.setOnKeyListener(new View.OnKeyListener()
      {
      	@Override
    	public boolean onKey(View v, int keyCode, KeyEvent event) 
      	{
      	  // Wenn in das Datumsfeld bereits 10 Zeichen eingetragen wurden und weder <Delete> noch <Back> gedrückt wird 	
      	  if (datum.getText().toString().length() >= 10)//10 Zeichen für das Datumsfeld sind maximal erlaubt
          	if ((keyCode != KeyEvent.KEYCODE_DEL) && (keyCode != KeyEvent.KEYCODE_BACK))
      	  	return true;// Eingabe dieses Zeichens nicht erlaubt
      	  // false lets the key be processed normally.
      	  return false;// keine weitere Berücksichtigung	
      	}
      });
	}// onCreate()

/*
 * Prüfen ob der <Neu> Button geklickt werden kann
 */
   private void checkSaveButtonState()
   {
	 // Save is enabled only for a non-empty trimmed description and a trimmed date of exactly 10
	 // characters. The date's content is not checked, so "ab.cd.efgh" also passes.
	 Boolean enable = false;
	 // Daten aus den Feldern abfragen und Fehleingabeteile entfernen
 	 String text1 = beschreibung.getText().toString().trim();
 	 String text2 = datum.getText().toString().trim();
      
   	 enable = !text1.equals("");
   	 if (enable)
   	 {
   	   enable = !text2.equals("");
   	   if (enable)
   		 // Datum ist nur mit 10 Zeichen korrekt
   		if (text2.length() == 10)
  	   	  enable = true;
   		else
   		  enable = false;
   	 }

   	 // Status des Buttons entsprechend der eingegebenen Daten setzen
     btnSave.setEnabled(enable.booleanValue());
   }// checkSaveButtonState()

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) 
   {
     // Back counts as a cancel. The state is set before finishing so the caller sees Break; super
     // still handles the key.
     if (keyCode == KeyEvent.KEYCODE_BACK) 
     {
       CVars.aktualState = CVars.StateEnum.StateInputNewWundeBreak;// Bearbeitung einer Wunde abgebrochen
       finish();
     }
     return super.onKeyDown(keyCode, event);
   }// onKeyDown()
}
