/*
 * Supplies the main menu as a list of the entries CMainMenu returns for numbers 1 to 5, each shown
 * with its name, description and icon. Rows are recycled through a ViewHolder stored in the view's
 * tag, so the three child views are looked up only when a row is first inflated.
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

public class AdapterMenuItems extends BaseAdapter {
	private final LayoutInflater inflator;
	private final List<CMenuItem> mms;
	
	public AdapterMenuItems(Context context) {
		inflator = LayoutInflater.from(context);
		mms = new ArrayList<CMenuItem>();
		for (int i = 1; i <= 5; i++) {
			mms.add(CMainMenu.getItem(i));
		}
	}
	
	static class ViewHolder {
		TextView name;
		TextView beschreibung;
		ImageView icon;
	}
	
	@Override
	public int getCount() {
		return mms.size();
	}
	
	@Override
	public Object getItem(int position) {
		return mms.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflator.inflate(R.layout.auswahl_main, parent, false);
			holder = new ViewHolder();
			holder.name = convertView.findViewById(R.id.titel);
			holder.beschreibung = convertView.findViewById(R.id.beschreibung);
			holder.icon = convertView.findViewById(R.id.icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Context context = parent.getContext();
		CMenuItem mm = (CMenuItem) getItem(position);
		// The name is resolved with the parent's context, while the description and icon id come
		// straight from the entry.
		holder.name.setText(mm.getName(context));
		holder.beschreibung.setText(mm.getBeschreibung());
		holder.icon.setImageResource(mm.getIdForDrawable());
		int pp = position + 1;
		if (pp >= getCount()) pp = 0;
		mm = (CMenuItem) getItem(pp);
		return convertView;
	}
}
