/*
 * Lists the strings of one wound-type element of the current treatment, chosen by
 * CVars.behandlung.actualElement. Elements are numbered across two lists of the treatment's wound
 * type: first WBSItems from 0, then WBHItems continuing after them. The list is filled once in the
 * constructor.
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

public class AdapterVorgangItems extends BaseAdapter {
	private final LayoutInflater inflator;
	private final List<String> elemente;
	
	public AdapterVorgangItems(Context context) {
		inflator = LayoutInflater.from(context);
		elemente = new ArrayList<String>();
		if (CVars.behandlung.actualElement < CVars.behandlung.wundart.WBSItems.size()) {
			int pos = 0;
			for (CWundArtItem a : CVars.behandlung.wundart.WBSItems) {
				if (pos == CVars.behandlung.actualElement) {
					for (String s : a.Items) {
						elemente.add(s);
					}
				}
				pos++;
			}
		} else {
			// Counting starts at the size of WBSItems, so with three WBS items an actualElement of
			// 4 picks the second WBH item; an index past both lists leaves the list empty.
			int pos = CVars.behandlung.wundart.WBSItems.size();
			for (CWundArtItem a : CVars.behandlung.wundart.WBHItems) {
				if (pos == CVars.behandlung.actualElement) {
					for (String s : a.Items) {
						elemente.add(s);
					}
				}
				pos++;
			}
		}
	}
	
	static class ViewHolder {
		TextView element;
	}
	
	@Override
	public int getCount() {
		return elemente.size();
	}
	
	@Override
	public Object getItem(int position) {
		return elemente.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflator.inflate(R.layout.listbehandlungen, parent, false);
			holder = new ViewHolder();
			holder.element = convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String s = (String) getItem(position);
		holder.element.setText(s);
		return convertView;
	}
}
