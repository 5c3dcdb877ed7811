/*
 * Supplies a list view with the wounds of the patient held in CVars.kunde: a placeholder entry for
 * recording a new wound comes first, then matching entries from CVars.Wunden, then those from
 * CVars.WundenNeu. The list is built once in the constructor, so later changes to those shared
 * collections or to the selected patient are not seen until a new adapter is created. getView
 * reuses row views through a tagged ViewHolder and colours each row by its idx and position.
 */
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

public class AdapterWunden extends BaseAdapter {
	private final LayoutInflater inflator;
	private final List<CWundePati> wunden;

	public AdapterWunden(Context c) {
		inflator = LayoutInflater.from(c);

		wunden = new ArrayList<CWundePati>();
		// The placeholder always sits at position 0, so real wounds start at position 1.
		CWundePati cm = new CWundePati(-1);
		cm.PatiID = CVars.kunde.index;
		cm.Datum = CTools.ActualDate();
		cm.Wundart = "";
		cm.Bezeichnung = "Neue  Wunde aufnehmen ...";
		wunden.add(cm);

		if (CVars.Wunden != null)
			for (CWundePati w : CVars.Wunden) {
				// Entries whose Wundart starts with "Vorgang vom" get WundartView copied into
				// Wundart; this changes the objects held in the shared CVars list itself.
				if (w.Wundart.startsWith("Vorgang vom"))
					w.Wundart = w.WundartView;
				// Only wounds whose PatiID equals the current patient's index are kept, so an
				// object present in both lists would be shown twice.
				if (w.PatiID.equals(CVars.kunde.index))
					wunden.add(w);
			}

		if (CVars.WundenNeu != null)
			for (CWundePati w : CVars.WundenNeu) {

				if (w.Wundart.startsWith("Vorgang vom"))
					w.Wundart = w.WundartView;

				if (w.PatiID.equals(CVars.kunde.index))
					wunden.add(w);
			}

	}

	public int getCount() {
		return wunden.size();
	}

	public Object getItem(int position) {
		return wunden.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {
			convertView = inflator.inflate(R.layout.listwunden, parent, false);

			holder = new ViewHolder();
			holder.wundtext = convertView.findViewById(R.id.wundbezeichnung);
			holder.wunddatum = convertView.findViewById(R.id.wunddatum);
			holder.wundart = convertView.findViewById(R.id.wundart);
			holder.wundartview = convertView.findViewById(R.id.wundart);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CWundePati it = (CWundePati) getItem(position);

		holder.wundtext.setText(it.Bezeichnung);
		holder.wunddatum.setText(it.Datum);
		holder.wundart.setText(it.Wundart);
		holder.wundartview.setText(it.WundartView);

		// Formatting position/2 with the German locale gives a comma decimal: position 3 gives
		// "1,5", so the row gets listbackground, while position 4 gives "2,0", so it gets
		// listbgwhite.
		String evenOrOdd = String.format(Locale.GERMAN, "%.1f", position / 2.0);

		// Rows whose idx is -1 get the green background before the alternating colours are
		// checked.
		if (it.idx == -1)
			convertView.setBackgroundResource(R.drawable.listbggreen);
		else if (evenOrOdd.indexOf(",") > -1
				&& !evenOrOdd.substring(evenOrOdd.indexOf(",")).equals(",0"))
			convertView.setBackgroundResource(R.drawable.listbackground);
		else
			convertView.setBackgroundResource(R.drawable.listbgwhite);

		return convertView;
	}

	static class ViewHolder {
		TextView wundtext;
		TextView wunddatum;
		TextView wundart;
		TextView wundartview;
	}

}
