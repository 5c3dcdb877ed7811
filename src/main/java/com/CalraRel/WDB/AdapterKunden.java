/*
 * Shows the client list from CVars.Kunden with name, address, care level and a birthday star whose
 * opacity grows as the birthday nears. The constructor copies the clients in order and writes each
 * one's position into its listIndex. getView later uses that index for the alternating row
 * backgrounds, and since these are the shared CVars objects, the index is stored on them.
 */
package com.CalraRel.WDB;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AdapterKunden extends BaseAdapter {
	private final LayoutInflater inflator;
	private final List<CKunde> kunden;
	Toast toast;
	
	public AdapterKunden(Context context) {
		inflator = LayoutInflater.from(context);
		kunden = new ArrayList<CKunde>();
		for (CKunde k : CVars.Kunden) {
			// listIndex is the row position in this adapter, set before the add so the first
			// client gets 0.
			k.listIndex = kunden.size();
			kunden.add(k);
		}
	}
	
	static class ViewHolder {
		TextView namekomplett;
		TextView strasse;
		TextView plzort;
		TextView pst;
		ImageView star;
	}
	
	@Override
	public int getCount() {
		return kunden.size();
	}
	
	@Override
	public Object getItem(int position) {
		return kunden.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflator.inflate(R.layout.listnameanschrift, parent, false);
			holder = new ViewHolder();
			holder.namekomplett = convertView.findViewById(R.id.namekomplett);
			holder.strasse = convertView.findViewById(R.id.strasse);
			holder.plzort = convertView.findViewById(R.id.plzort);
			holder.star = convertView.findViewById(R.id.imagStar);
			holder.pst = convertView.findViewById(R.id.tbxPst);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CKunde kunde = (CKunde) getItem(position);
		holder.namekomplett.setText(kunde.NameVorname());
		holder.namekomplett.setTextColor(Color.WHITE);
		holder.namekomplett.setTextAppearance(convertView.getContext(), android.R.style.TextAppearance_Medium);
		holder.strasse.setText(kunde.strasse);
		holder.plzort.setText(kunde.plzort);
		holder.pst.setText("Pst. " + kunde.pflegestufe);
		// If the calculation throws, diff stays -2000, as for a birth date that is not 10 characters.
		int diff = -2000;
		try {
			diff = CTools.getDaysBeetweenBirthDayAndToday(kunde.geboren.trim());
		} catch (Exception e) {
			// Auch bei Fehler fahre fort
		}
		// A result of -2000 adds two dots and a blue name and hides the star.
		if (diff == -2000) {
			holder.namekomplett.setText(kunde.NameVorname() + "   • •");
			holder.namekomplett.setTextColor(Color.argb(220, 120, 138, 255));
			holder.star.setVisibility(View.INVISIBLE);
		} else {
			// The star shows for differences within five days either way: full opacity within one
			// day, 0xaa within three, 0x64 within five; outside that range it is hidden.
			if (diff >= -1 && diff <= 1) {
				holder.star.setVisibility(View.VISIBLE);
				holder.star.setAlpha(0xff);
			} else if (diff >= -3 && diff <= 3) {
				holder.star.setVisibility(View.VISIBLE);
				holder.star.setAlpha(0xaa);
			} else if (diff >= -5 && diff <= 5) {
				holder.star.setVisibility(View.VISIBLE);
				holder.star.setAlpha(0x64);
			} else {
				holder.star.setVisibility(View.INVISIBLE);
			}
		}
		// jede zweite Zeile erhält einen anderen Hintergrund
		String s = String.format(Locale.GERMAN, "%.1f", kunde.listIndex / 2.0);
		// A client with idx below -1 gets the green background whatever its row parity.
		if (kunde.idx < -1) {
			convertView.setBackgroundResource(R.drawable.listbggreen);
		} else if (s.indexOf(",") > -1 && !s.substring(s.indexOf(",")).equals(",0")) {
			convertView.setBackgroundResource(R.drawable.listbackground);
		} else {
			convertView.setBackgroundResource(R.drawable.listbgwhite);
		}
		return convertView;
	}
}
