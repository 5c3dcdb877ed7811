/*
 * Lists the customers whose birthday lies within five days before or after today, plus each one's
 * age, and shows them with a star icon whose opacity depends on how close the birthday is. The
 * constructor walks CVars.Kunden once and builds every CInfoItem up front, so customers added
 * later appear only in a new adapter. getView re-reads the birth date from the item title to pick
 * the opacity, so the title format built in the constructor and the parsing in getView must stay
 * in step.
 */
package com.CalraRel.WDB;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AdapterBirthDayItem extends BaseAdapter
{
	static class ViewHolder
	{
		TextView title;
		TextView info;
		ImageView icon;
	}
		
	private final List<CInfoItem> infos;
	private final LayoutInflater inflator;
	private String actualDayAndMonth;

	public AdapterBirthDayItem(Context context)
	{
	  inflator = LayoutInflater.from(context);
	  infos    = new ArrayList<CInfoItem>();
		
	  int idx = 0;
	  int diff = 0;
	  // für alle Patienten/Kunden
	  for (CKunde kunde : CVars.Kunden)
	  {
	    // Prüfen ob deren Geburtstag höchstens 5 Tage entfernt ist
	    diff = CTools.getDaysBeetweenBirthDayAndToday(kunde.geboren);
	    // Negative diff means the birthday has already passed and positive means it is coming up,
	    // matching the "wurde" and "wird" phrases below. Values outside -5..5 are skipped here, so
	    // the switch covers every value that can reach it.
	    if (diff >= -5 && diff <= 5)
	    {
	      String Text = "...  ";
	      // welcher TagZeit-String für Text muss vorbereitet werden
	      switch (diff)
		  {
	        case -5:
	          Text += "wurde vor  5 Tagen  ";
	          break;
	        case -4:
	          Text += "wurde vor  4 Tagen  ";
	          break;
	        case -3:
	        	Text += "wurde vor  3 Tagen  ";
	          break;
	        case -2:
	          Text += "wurde vorgestern  ";
	          break;
	        case -1:
	            Text += "wurde gestern  ";
	          break;
	        case 0:
	            Text += "hat heute Geburtstag und wird  ";
	          break;
	        case 1:
	            Text += "wird morgen  ";
	          break;
	        case 2:
	            Text += "wird übermorgen  ";
	          break;
	        case 3:
	            Text += "wird in  3 Tagen  ";
	          break;
	        case 4:
	            Text += "wird in  4 Tagen  ";
	          break;
	        case 5:
	            Text += "wird in  5 Tagen  ";
	          break;
		  }// switch (diff)
	      // The title is name, "\n geb. " and the birth date; getView finds that date again by
	      // searching for "geb.". idx numbers the items in the order they are added.
	      infos.add(new CInfoItem(idx++, kunde.NameVorname() + "\n geb. " + kunde.geboren, Text + CTools.getAlter(kunde.geboren) + " Jahre alt", CVars.viewTypeEnum.TypeGeburtstag, kunde.idx));
	    }// if (diff >= -5 && diff <= 5)
	  }// for (CKunde kunde : CVars.Kunden)
	  
	  // With no birthday in range, the list gets a single TypeCave item with customer index -1, so
	  // it is never empty and getView shows the info icon for it.
	  if (infos.size() == 0)
	    infos.add(new CInfoItem(idx++, CVars.infoNoBirthdays, "", CVars.viewTypeEnum.TypeCave,-1));	    
	}// AdapterBirthDayItem()

	@Override
	public int getCount()
	{
          return infos.size();
	}
	
	@Override
	public Object getItem(final int position)
	{
          return infos.get(position);
	}
	
	@Override
	public long getItemId(final int position)
	{
          return position;
	}
	
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent)
	{
      final CInfoItem info = (CInfoItem) this.getItem(position);
      if (actualDayAndMonth == null)
        actualDayAndMonth = CTools.actualDayAndMonth();
	    
      ViewHolder holder;
      if (convertView == null)
      {
        convertView = inflator.inflate(R.layout.listnameinfo, parent, false);
        holder = new ViewHolder();

        holder.title = convertView.findViewById(R.id.text1);
        holder.info = convertView.findViewById(R.id.text2);
	    
        holder.icon = convertView.findViewById(R.id.img);
	      
        convertView.setTag(holder);
      }
      else// convertView != null
        holder    = (ViewHolder) convertView.getTag();

      holder.title.setText(info.title.trim());
      holder.info.setText(info.info.replace("\u00fe", "\n"));
	      
      switch (info.viewtype)
      {
        case TypeCave:
          holder.icon.setImageResource(R.drawable.info);
          holder.icon.setAlpha(255);
    	break;

        default:
          holder.icon.setImageResource(R.drawable.star);
          // Standard-Sichtbarkeit der Stern-Icons
          holder.icon.setAlpha(100);
          // Skipping five characters from "geb." passes over "geb. " and leaves the birth date; a
          // title without "geb." keeps the star at opacity 100.
          String datum = holder.title.getText().toString();
          int pos = datum.indexOf("geb.");
          if (pos > -1)
          {
            datum = datum.substring(pos + 5).trim();
            int diff = CTools.getDaysBeetweenBirthDayAndToday(datum);
	      
            // Opacity steps by distance: within 1 day 255, within 3 days 170, within 5 days 100,
            // otherwise 10. For example, diff -2 fails the first test and passes the second,
            // giving 170.
            if (diff >= -1 && diff <= 1)
              holder.icon.setAlpha(255);
            else
            {
              if (diff >= -3 && diff <= 3)
                holder.icon.setAlpha(170);
              else
              {
                if (diff >= -5 && diff <= 5)
	          	  holder.icon.setAlpha(100);
                else
                  holder.icon.setAlpha(10);
              }// if (diff >= -3 && diff <= 3)
            }// if (diff >= -1 && diff <= 1)
          }// if (pos > -1)
    	break;

      }// switch (info.viewtype)
	      
  	
	  return convertView;
	}// getView()
}// class
