/*
 * Refers to one photo file by name, with a flag marking it as new, and loads the file as a
 * drawable when asked.
 */
package com.CalraRel.WDB;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class CPhoto {

	public String filename;
	public Boolean isNew;

	public CPhoto(Boolean neu) {
		isNew = neu;
	}

	public Drawable getDrawable() {

         Drawable td;

         // A null filename is replaced by an empty path, so a BitmapDrawable object is returned in
         // both cases, and the file is read each time this is called.
         if (filename!=null) {
      	   td = new BitmapDrawable(this.filename);
         }
         else {
      	   td = new BitmapDrawable("");
         }

         return td;
	}
	

}
