package com.CalraRel.WDB;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Treatment list whose first row is always a placeholder for starting a new process.
 */
public class AdapterBehandlungen extends BaseAdapter
{
	static class ViewHolder
	{
		TextView wundart;
		TextView datum;
	}
		
	private final List<CBehandlung> behandlungen;
	private final LayoutInflater inflator;

	public AdapterBehandlungen(Context context)
	{
	  inflator = LayoutInflater.from(context);
	  behandlungen = new ArrayList<CBehandlung>();
	  
	  // Erster Eintrag dient zum Anlegen eines neuen Vorgangs
	  CBehandlung behandlungneu = new CBehandlung(-1);
	  // idx -1 marks the placeholder; getView tests for it. These literals are shown verbatim.
	  behandlungneu.wundart = new CWundArt(-1);
	  behandlungneu.wundart.Bezeichnung = "infoNewVorgang";
	  behandlungneu.datum = "infoNewVorgangInfo";
	  // The placeholder stays at position 0. The remaining rows keep the order of
	  // CVars.Behandlungen; when CVars.wunde is set, only rows whose Wundart matches it ignoring
	  // case are kept.
	  behandlungen.add(behandlungneu);
	  
	  // wenn Behandlungen existieren
      if (CVars.Behandlungen != null)
      {
    	// alle Behandlungen durchgehen
        for (CBehandlung behandlung : CVars.Behandlungen)
  	    {
          // wenn eine Wunde ausgewählt ist
          if (CVars.wunde != null)
          {
            // nur Behandlungen mit der Wundart dieser Wunde
            if (CVars.wunde.Wundart.equalsIgnoreCase(behandlung.wundart.Bezeichnung))
           	  this.behandlungen.add(behandlung);
          }
          else
          {
            // bei allen Behandlungen
            this.behandlungen.add(behandlung);				  
          }
  	    }// for (CBehandlung behandlung : CVars.Behandlungen)
      }// if (CVars.Behandlungen != null)
	}// AdapterBehandlungen()
	
	@Override
	public int getCount()
	{
		return behandlungen.size();
	}
	
	@Override
	public Object getItem(int position)
	{
		return behandlungen.get(position);
	}
	
	@Override
	public long getItemId(int position)
	{
		// The position serves as the id, so ids shift whenever the list changes.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
	  ViewHolder holder;
	  
	  if (convertView == null)
	  {
		convertView = inflator.inflate(R.layout.listbehandlungen, parent, false);
		holder = new ViewHolder();
		
		holder.wundart = convertView.findViewById(R.id.behandlung);
		holder.datum = convertView.findViewById(R.id.datum);
		convertView.setTag(holder);
	  }
	  else
		holder = (ViewHolder) convertView.getTag();
	  
	  // Behandlung für die angegebene Position
	  CBehandlung behandlung = (CBehandlung) getItem(position);
	  
      // The placeholder row adds CVars.wunde.Bezeichnung when a wound is selected. Below, the
      // placeholder gets the green background. Other rows are striped from position/2 formatted
      // with a comma: odd positions give ",5" and get the grey background, even ones give ",0" and
      // are white.
      if (behandlung.idx == -1)
	  {
	    holder.wundart.setText(behandlung.wundart.Bezeichnung);// Text für neuen Vorgang
	    holder.datum.setText(
	        behandlung.datum + (CVars.wunde == null ? "" : "\n  Beschreibung : " + CVars.wunde.Bezeichnung)
	                     );// Text danach anpassen
	  }
	  else
	  {
	    holder.wundart.setText("Vorgang vom ...");
	    // Every space is replaced, not only the first: "D T" becomes "D,  um  T  Uhr".
	    holder.datum.setText(behandlung.datum.replace(" ", ",  um  ")+ "  Uhr");// Text danach anpassen
	  }
	  // halbe Position mit einer Nachkommastelle formatieren
	  String iString = String.format(Locale.GERMAN, "%.1f",(double)position / 2);
	  // Behandlungen erhalten abwechselnd eine hellgraue oder helle Hintergrundfarbe
	  if (behandlung.idx == -1)
	    convertView.setBackgroundResource(R.drawable.listbggreen);
	  else
        if ((iString.indexOf(",") > -1) && !((iString.substring(iString.indexOf(","))).equals(",0")))// wenn der 2. Teil des Doubles
          convertView.setBackgroundResource(R.drawable.listbackground);// nicht 0 ist
      else
        convertView.setBackgroundResource(R.drawable.listbgwhite);
	    
	  return convertView;
	}// getView()
}// Klasse
