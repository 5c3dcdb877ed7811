/*
 * Builds the detail list for the client held in CVars.kunde and draws each entry as an icon, a
 * title and an info text. The constructor reads the client and the global remark, diagnosis,
 * medication and prescription lists once, in a fixed order: address, birthday, warning note, phone
 * numbers, remarks, then diagnoses, medications and prescriptions for that client. Each CInfoItem
 * carries a running number, a view type and, for the address and birthday rows only, the client's
 * idx. getView picks the icon and styling from the view type.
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

import java.util.ArrayList;
import java.util.List;

public class AdapterInfoItem extends BaseAdapter {
	private final LayoutInflater inflator;
	private final List<CInfoItem> infos;
	private String actualDayAndMonth;
	
	public AdapterInfoItem(Context context) {
		inflator = LayoutInflater.from(context);
		infos = new ArrayList<CInfoItem>();
		String alter;
		CKunde k = CVars.kunde;
		// The address row joins street and postal code/town with "þ", which getView turns into a
		// line break, so the info shows on two lines.
		infos.add(new CInfoItem(0, k.NameVorname(), k.strasse + "þ" + k.plzort, CVars.viewTypeEnum.TypeKunde, k.idx));
		// The day difference picks the wording: negative values down to -5 phrase the birthday as
		// already past, positive ones up to 5 as coming, 0 as today, and any other value falls
		// back to the plain "ist" form.
		switch (CTools.getDaysBeetweenBirthDayAndToday(k.geboren.trim())) {
		case -5:
			alter = "...  wurde vor  5 Tagen  ";
			break;
		case -4:
			alter = "...  wurde vor  4 Tagen  ";
			break;
		case -3:
			alter = "...  wurde vor  3 Tagen  ";
			break;
		case -2:
			alter = "...  wurde vorgestern  ";
			break;
		case -1:
			alter = "...  wurde gestern  ";
			break;
		case 0:
			alter = "...  hat heute Geburtstag und wird  ";
			break;
		case 1:
			alter = "...  wird morgen  ";
			break;
		case 2:
			alter = "...  wird übermorgen  ";
			break;
		case 3:
			alter = "...  wird in  3 Tagen  ";
			break;
		case 4:
			alter = "...  wird in  4 Tagen  ";
			break;
		case 5:
			alter = "...  wird in  5 Tagen  ";
			break;
		default:
			alter = "...  ist  ";
			break;
		}
		// The age from CTools.getAlter is appended to the chosen phrase; a difference of 1 and an
		// age of 80 give "...  wird morgen  80 Jahre alt".
		infos.add(new CInfoItem(1, "geb. " + k.geboren, alter + CTools.getAlter(k.geboren) + " Jahre alt", CVars.viewTypeEnum.TypeGeburtstag, k.idx));
		// Numbering continues from 2 and only advances for rows actually added, so the numbers
		// stay consecutive except at the remarks slot below.
		int iz = 2;
		if (k.cave != null && !k.cave.trim().equals("")) {
			infos.add(new CInfoItem(iz++, "", k.cave.trim(), CVars.viewTypeEnum.TypeCave, -1));
		}
		String tname, tname2;
		// Both labels start as "Privat"; a number beginning with "01" is labelled "Mobil" instead.
		tname = tname2 = "Privat";
		if (k.tel1 != null && !k.tel1.equals("")) {
			if (k.tel1.indexOf("01") == 0) {
				tname = "Mobil";
			}
			infos.add(new CInfoItem(iz++, tname, k.tel1, CVars.viewTypeEnum.TypeTelefonFamily, -1));
		}
		if (k.tel2 != null && !k.tel2.equals("")) {
			if (k.tel2.indexOf("01") == 0) {
				tname2 = "Mobil";
			}
			infos.add(new CInfoItem(iz++, tname2, k.tel2, CVars.viewTypeEnum.TypeTelefonFamily, -1));
		} else {
			// With no second number, the mobile entry takes the first number's label, so it reads
			// "Mobil" only if tel1 starts with "01"; with a second number it follows tel2's label.
			tname2 = tname;
		}
		if (k.mobil != null && !k.mobil.equals("")) {
			infos.add(new CInfoItem(iz++, tname2, k.mobil, CVars.viewTypeEnum.TypeTelefonFamily, -1));
		}
		// Relatives' numbers use the relative's name (ang1 or ang2) as title, one row per
		// non-empty number. Doctors' numbers below are titled with the doctor's name, but there a
		// number of only spaces counts as empty.
		if (k.ang1tel1 != null && !k.ang1tel1.equals("")) {
			infos.add(new CInfoItem(iz++, k.ang1, k.ang1tel1, CVars.viewTypeEnum.TypeTelefonFamily, -1));
		}
		if (k.ang1tel2 != null && !k.ang1tel2.equals("")) {
			infos.add(new CInfoItem(iz++, k.ang1, k.ang1tel2, CVars.viewTypeEnum.TypeTelefonFamily, -1));
		}
		if (k.ang1mobil != null && !k.ang1mobil.equals("")) {
			infos.add(new CInfoItem(iz++, k.ang1, k.ang1mobil, CVars.viewTypeEnum.TypeTelefonFamily, -1));
		}
		if (k.ang2tel1 != null && !k.ang2tel1.equals("")) {
			infos.add(new CInfoItem(iz++, k.ang2, k.ang2tel1, CVars.viewTypeEnum.TypeTelefonFamily, -1));
		}
		if (k.ang2tel2 != null && !k.ang2tel2.equals("")) {
			infos.add(new CInfoItem(iz++, k.ang2, k.ang2tel2, CVars.viewTypeEnum.TypeTelefonFamily, -1));
		}
		if (k.ang2mobil != null && !k.ang2mobil.equals("")) {
			infos.add(new CInfoItem(iz++, k.ang2, k.ang2mobil, CVars.viewTypeEnum.TypeTelefonFamily, -1));
		}
		if (k.arzt1tel != null && !k.arzt1tel.trim().equals("")) {
			infos.add(new CInfoItem(iz++, k.arzt1, k.arzt1tel, CVars.viewTypeEnum.TypeTelefonArzt, -1));
		}
		if (k.arzt2tel != null && !k.arzt2tel.trim().equals("")) {
			infos.add(new CInfoItem(iz++, k.arzt2, k.arzt2tel, CVars.viewTypeEnum.TypeTelefonArzt, -1));
		}
		// All remarks matched to this client by index are joined into one row, separated by line
		// breaks; the string stays null until the first match, so no row is added when there is
		// none.
		String bemerkungen = null;
		if (CVars.Bemerkungen != null) {
			for (CBemerkung b : CVars.Bemerkungen) {
				if (b.kundeID.equals(k.index)) {
					if (bemerkungen != null) {
						bemerkungen += "\n";
					} else {
						bemerkungen = "";
					}
					bemerkungen += b.bemerkung;
				}
			}
		}
		if (bemerkungen != null) {
			infos.add(new CInfoItem(iz, "Bemerkungen ...", bemerkungen, CVars.viewTypeEnum.TypeBemerkung, -1));
		}
		// The number advances even without a remarks row, so diagnosis numbering starts at the
		// same value either way.
		iz++;
		if (CVars.Diagnosen != null) {
			for (CDiagnose d : CVars.Diagnosen) {
				if (d.kundeID.equals(k.index)) {
					infos.add(new CInfoItem(iz++, d.diagnose, "", CVars.viewTypeEnum.TypeDiagnose, -1));
				}
			}
		}
		if (CVars.Medikationen != null) {
			for (CMedikation m : CVars.Medikationen) {
				if (m.kundeID.equals(k.index)) {
					infos.add(new CInfoItem(iz++, m.medikation, "", CVars.viewTypeEnum.TypeMedikation, -1));
				}
			}
		}
		for (CVerordnung v : CVars.Verordnungen) {
			if (v.kundeID.equals(k.index)) {
				// The title holds the from and to dates joined by " - ", and the info puts
				// interval and prescription text on two lines via "þ".
				infos.add(new CInfoItem(iz++, v.von + " - " + v.bis, v.intervall + "þ" + v.verordnung, CVars.viewTypeEnum.TypeVerordnung, -1));
			}
		}
	}
	
	static class ViewHolder {
		TextView title;
		TextView info;
		ImageView icon;
	}
	
	@Override
	public int getCount() {
		return infos.size();
	}
	
	@Override
	public Object getItem(int position) {
		return infos.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		CInfoItem item = (CInfoItem) getItem(position);
		if (actualDayAndMonth == null) {
			actualDayAndMonth = CTools.actualDayAndMonth();
		}
		if (convertView == null) {
			convertView = inflator.inflate(R.layout.listnameinfo, parent, false);
			holder = new ViewHolder();
			holder.title = convertView.findViewById(R.id.text1);
			holder.info = convertView.findViewById(R.id.text2);
			holder.icon = convertView.findViewById(R.id.img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.title.setText(item.title);
		// "þ" dient als Zeilentrenner
		holder.info.setText(item.info.replace("þ", "\n"));
		// Recycled views may still carry a dimmed birthday alpha or a greyed phone title, so both
		// are reset here (text2 is never coloured).
		holder.icon.setAlpha(0xff);
		holder.title.setTextColor(holder.info.getTextColors());
		switch (item.viewtype) {
		case TypeCave:
			holder.icon.setImageResource(R.drawable.priority);
			// The warning row is built with an empty title, so a fixed string resource is shown in
			// its place.
			holder.title.setText(R.string.infoImportant);
			break;
		case TypeBemerkung:
			holder.icon.setImageResource(R.drawable.info);
			break;
		case TypeDiagnose:
			holder.icon.setImageResource(R.drawable.arrowblue);
			break;
		case TypeMedikation:
			holder.icon.setImageResource(R.drawable.arroworange);
			break;
		case TypeVerordnung:
			// gleiches Jahr bei "von" und "bis": Jahr bei "von" weglassen
			if (item.title.substring(6, 10).equals(item.title.substring(19))) {
				// This takes both dates as ten characters with the year last: characters 6 to 9
				// are the from year and everything from 19 on is the to year. When they match,
				// only the from year is cut out, leaving the from day and month, the separator and
				// the full to date.
				holder.title.setText(item.title.substring(0, 6) + item.title.substring(10));
			}
			holder.icon.setImageResource(R.drawable.arrowsilver);
			break;
		case TypeGeburtstag:
			holder.icon.setImageResource(R.drawable.star);
			// The difference is recomputed from the shown title by stripping the "geb." prefix,
			// which gives back the birth date set in the constructor.
			int diff = CTools.getDaysBeetweenBirthDayAndToday(holder.title.getText().toString().replace("geb.", "").trim());
			// Star alpha is 0xff on the day, 0xbe within one day, 0x8c within three, 0x64 within
			// five, and beyond five it is 0x50.
			if (diff >= -5 && diff <= 5) {
				if (diff == 0) {
					holder.icon.setAlpha(0xff);
					// This break leaves the whole switch, skipping the remaining alpha checks.
					break;
				}
				if (diff >= -1 && diff <= 1) {
					holder.icon.setAlpha(0xbe);
					break;
				}
				if (diff >= -3 && diff <= 3) {
					holder.icon.setAlpha(0x8c);
				} else {
					holder.icon.setAlpha(0x64);
				}
			} else {
				holder.icon.setAlpha(0x50);
			}
			break;
		case TypeKunde:
			holder.icon.setImageResource(R.drawable.home);
			break;
		// For all phone types the title turns grey when CVars.canCall is false; the colour reset
		// above undoes this when the row is reused.
		case TypeTelefon:
			holder.icon.setImageResource(R.drawable.cellphone);
			if (!CVars.canCall)
				holder.title.setTextColor(Color.GRAY);
			break;
		case TypeTelefonArzt:
			holder.icon.setImageResource(R.drawable.phonedoktor);
			if (!CVars.canCall) holder.title.setTextColor(Color.GRAY);
			break;
		case TypeTelefonFamily:
			holder.icon.setImageResource(R.drawable.phonefamily);
			if (!CVars.canCall) holder.title.setTextColor(Color.GRAY);
			break;
		default:
			holder.icon.setImageResource(R.drawable.cellphone);
			break;
		}
		return convertView;
	}
}
