/*
 * Lists every wound type from CVars.WundArten by its trimmed name, copying the global list once
 * when the adapter is built. Rows alternate backgrounds based on each wound type's own Index field
 * rather than its position in the list.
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

public class AdapterWundArten extends BaseAdapter {
	private final LayoutInflater inflator;
	private final List<CWundArt> wundarten;
	
	public AdapterWundArten(Context context) {
		inflator = LayoutInflater.from(context);
		wundarten = new ArrayList<CWundArt>();
		for (CWundArt a : CVars.WundArten) {
			wundarten.add(a);
		}
	}
	
	static class ViewHolder {
		TextView wundart;
	}
	
	@Override
	public int getCount() {
		return wundarten.size();
	}
	
	@Override
	public Object getItem(int position) {
		return wundarten.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflator.inflate(R.layout.listwundart, parent, false);
			holder = new ViewHolder();
			holder.wundart = convertView.findViewById(R.id.wundart);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CWundArt a = (CWundArt) getItem(position);
		holder.wundart.setText(a.Bezeichnung.trim());
		// jede zweite Zeile erhält einen anderen Hintergrund
		String s = String.format(Locale.GERMAN, "%.1f", a.Index / 2.0);
		if (s.indexOf(",") > -1 && !s.substring(s.indexOf(",")).equals(",0")) {
			convertView.setBackgroundResource(R.drawable.listbackground);
		} else {
			convertView.setBackgroundResource(R.drawable.listbgwhite);
		}
		return convertView;
	}
}
