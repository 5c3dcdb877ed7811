/*
 * Lists staff from CVars.Users by full name with alternating backgrounds. Which staff appear
 * depends on CVars.aktualState when the adapter is built, as filtering happens only in the
 * constructor. The position in the filtered list is written back into each included CMitarbeiter's
 * listIndex, which getView uses for striping.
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

public class AdapterMitarbeiter extends BaseAdapter {
	private final LayoutInflater inflator;
	private final List<CMitarbeiter> users;
	
	public AdapterMitarbeiter(Context context) {
		inflator = LayoutInflater.from(context);
		users = new ArrayList<CMitarbeiter>();
		for (CMitarbeiter m : CVars.Users) {
			// Only the phone selection state filters: there the current user and anyone without a
			// non-empty tel1 or tel2 are skipped, while in every other state all staff are listed.
			// The continue statements inside the switch move on to the next staff member.
			switch (CVars.aktualState) {
			default:
				break;
			case StateUserWahlPhone:
				if ((CVars.user != null && m.idx == CVars.user.idx) || (m.tel2 == null && m.tel1 == null)) {
					continue;
				}
				if ((m.tel1 == null || m.tel1.equals("")) && (m.tel2 == null || m.tel2.equals(""))) continue;
				break;
			}
			m.listIndex = users.size();
			users.add(m);
		}
	}
	
	static class ViewHolder {
		TextView namekomplett;
	}
	
	@Override
	public int getCount() {
		return users.size();
	}
	
	@Override
	public Object getItem(int position) {
		return users.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflator.inflate(R.layout.listname, parent, false);
			holder = new ViewHolder();
			holder.namekomplett = convertView.findViewById(R.id.namekomplett);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CMitarbeiter m = (CMitarbeiter) getItem(position);
		holder.namekomplett.setText(m.namekomplett);
		// jede zweite Zeile erhält einen anderen Hintergrund
		String s = String.format(Locale.GERMAN, "%.1f", m.listIndex / 2.0);
		// Even listIndex values format to a ",0" tail and get the white background, odd ones the
		// other.
		if (s.indexOf(",") > -1 && !s.substring(s.indexOf(",")).equals(",0")) {
			convertView.setBackgroundResource(R.drawable.listbackground);
		} else {
			convertView.setBackgroundResource(R.drawable.listbgwhite);
		}
		return convertView;
	}
}
