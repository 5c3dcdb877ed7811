/*
 * Receives camera shutter and picture events and saves each taken picture as a JPEG photo of the
 * current treatment.
 */
package com.CalraRel.WDB;

import android.hardware.Camera;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class KameraCallbacks implements Camera.ShutterCallback, Camera.PictureCallback {

	@Override
	public void onShutter() {
		Log.d("KameraCallbacks", "onShutter()");
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		Log.d("KameraCallbacks", "onPictureTaken()");
		File pictureFile = null;

		File dirPhotos = new File(CTools.PathPhotos);
		dirPhotos.mkdirs();
		// The name uses the photo count before this photo is added, so pictures number 0, 1, 2;
		// for customer index 7 with two photos the file is "7_<stamp>_2.jpg".
		String dirPic = CVars.behandlung.kunde.index + "_"
				+ CVars.behandlung.getDatumsStamp() + "_"
				+ CVars.behandlung.bilder.size();
		pictureFile = new File(dirPhotos.getAbsolutePath(), dirPic + ".jpg");
		// An existing file of the same name is removed, so the new picture replaces it.
		if (pictureFile.exists())
			pictureFile.delete();

		CPhoto photo = new CPhoto(true);
		photo.filename = pictureFile.getAbsolutePath();
		// The photo is registered before writing and removed again if writing throws, so the list
		// does not keep a failed file.
		CVars.behandlung.bilder.add(photo);

		FileOutputStream fos = null;
		BufferedOutputStream bos = null;

		try {
			fos = new FileOutputStream(pictureFile);
			bos = new BufferedOutputStream(fos);
			bos.write(data);
		} catch (IOException e) {
			Log.e("KameraCallbacks", "onPictureTaken()", e);
			CVars.behandlung.bilder.remove(photo);
		} finally {
			if (bos != null) {
				try {
					bos.close();
					bos.flush();
				} catch (IOException e) {
					Log.e("KameraCallbacks", "IOException bos.close + .flush",
							e);
				}
			}
			if (fos != null) {
				try {
					fos.close();
					fos.flush();
				} catch (IOException ignored) {
				}
			}

			// Bild wieder laufen lassen
			camera.startPreview();
		}
	}
}
