/*
 * Shows the treatments from CVars.BehandlungenDel as checkbox rows so the user can mark which to
 * delete. Each checkbox writes its state straight into its CBehandlung through setSelected. The
 * caller reads the marks back through getItems, which returns the same objects.
 */
package com.CalraRel.WDB;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AdapterDelBehandlungen extends BaseAdapter
{
	static class ViewHolder
	{
		CheckBox checkbox;
		TextView behandlung;
		TextView datum;
		/**
		 * The text colours the layout gives at inflation, kept so a recycled row that was blue can
		 * be set back.
		 */
		ColorStateList farbe;
	}
		
	private final List<CBehandlung> behandlungen;
	private final LayoutInflater inflator;

	public AdapterDelBehandlungen(Context context)
	{
	  inflator = LayoutInflater.from(context);
	  behandlungen = new ArrayList<CBehandlung>();
	  
      // A null list leaves the adapter empty. The list holds the same CBehandlung references, so
      // selection flags set here show on the entries of CVars.BehandlungenDel as well.
      if (CVars.BehandlungenDel != null)
      {
        // alle zu löschenden Behandlungen übernehmen
        for (CBehandlung behandlung : CVars.BehandlungenDel)
          this.behandlungen.add(behandlung);
      }
	}
	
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
	
	/**
	 * Returns the internal list itself, not a copy.
	 */
	public List<CBehandlung> getItems() 
	{
		return behandlungen;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
      ViewHolder holder;
      if (convertView == null)
      {
        convertView = inflator.inflate(R.layout.listdelbehandlungen, parent, false);
        holder = new ViewHolder();
        holder.checkbox    =  convertView.findViewById(R.id.checkDelete);
        holder.behandlung  =  convertView.findViewById(R.id.behandlung);
        holder.datum       =  convertView.findViewById(R.id.datum);
        holder.farbe       =  holder.behandlung.getTextColors();
		
        final ViewHolder viewHolder = holder;
        holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
          {
        	// The treatment comes from the checkbox tag, not from a position, because a recycled
        	// row is rebound to different items; the tag always holds the current one.
        	CBehandlung behandlung = (CBehandlung) viewHolder.checkbox.getTag(); 
        	// Behandlung, für die die Auswahl geändert wurde
        	// auf Variable aktualisieren, die angibt ob zu löschen oder nicht 
          	behandlung.setSelected(buttonView.isChecked());
          }// onCheckedChanged
        });// setOnCheckedChangeListener()
		
        convertView.setTag(holder);
      }// if (convertView == null)
      else
        holder = (ViewHolder) convertView.getTag();

      // Behandlung für die angegebene Position
      CBehandlung behandlung = (CBehandlung) getItem(position);
		
      holder.behandlung.setText(behandlung.wundart.Bezeichnung);
      // The tag must be set before setChecked: setChecked can fire the listener, which would
      // otherwise write this item's state onto the treatment the recycled row showed before.
      holder.checkbox.setTag(behandlung);
      holder.checkbox.setChecked(behandlung.isSelected());
      holder.datum.setText(behandlung.datum);
      // Rows with idx -1 are drawn in blue, the others in the layout's colour.
      if (behandlung.idx == -1)
	  {
	  	holder.behandlung.setTextColor(Color.BLUE);
		holder.datum.setTextColor(Color.BLUE);
	  }
      else
	  {
	  	holder.behandlung.setTextColor(holder.farbe);
		holder.datum.setTextColor(holder.farbe);
	  }
		    
      return convertView;
	}// getView()
}// public class
