/*
 * Starts the app for a look at its first screen: it sets a WLAN, the card state from -Dsdcard and,
 * on a mounted card, copies the regular files of the -Dwd folder into the card's WD folder. After
 * the start it lays the top window out at 480 by 800 and collects its visible texts, the dialog's
 * title, message and visible buttons, and the toast. It then draws the screen and any dialog into
 * a PNG at the -Dscreenshot path, default target/screen.png, and prints the report with that path.
 */
package com.CalraRel.WDB;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The start: launches the app as the launcher of a phone does, with Robolectric as the phone. The
 * host's part is an SD card (mounted unless -Dsdcard names another state, such as removed) whose
 * WD folder holds the files of the folder that -Dwd names, and a WLAN. It prints what the screen
 * shows and saves a screenshot. Not a test: the README's start command runs it alone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "de-rDE")
public class Start {
	@Test
	public void start() throws Exception {
		Host host = new Host();
		host.network("WD-WLAN", TelephonyManager.NETWORK_TYPE_UNKNOWN);
		String sdcard = System.getProperty("sdcard", Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageState(sdcard);
		String wd = System.getProperty("wd", "");
		// Files are copied only onto a mounted card and only when a folder is named; subfolders
		// are skipped.
		if (sdcard.equals(Environment.MEDIA_MOUNTED) && !wd.isEmpty()) {
			Host.wd().mkdirs();
			try (var files = Files.list(Path.of(wd))) {
				// The cast lets the for loop walk the stream's iterator; try-with-resources closes
				// the listing.
				for (Path p : (Iterable<Path>) files::iterator)
					if (Files.isRegularFile(p))
						Files.copy(p, Host.file(p.getFileName().toString()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		host.start();

		Activity a = host.top();
		View decor = a.getWindow().getDecorView();
		// A fixed 480 by 800 size gives the text dump and the drawing a known layout.
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
		StringBuilder sb = new StringBuilder("Screen: " + a.getClass().getSimpleName() + "\n");
		texts(decor, sb);
		AlertDialog d = host.dialog();
		if (d != null) {
			sb.append("Dialog: ").append(shadowOf(d).getTitle()).append('\n');
			sb.append(shadowOf(d).getMessage()).append('\n');
			// Buttons are listed in order No, neutral, Yes, each only when it exists and is
			// visible.
			for (int b : new int[] { AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_POSITIVE })
				if (d.getButton(b) != null && d.getButton(b).getVisibility() == View.VISIBLE)
					sb.append("[").append(d.getButton(b).getText()).append("] ");
			sb.append('\n');
		}
		if (Host.toast() != null)
			sb.append("Toast: ").append(Host.toast()).append('\n');

		Bitmap bmp = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		decor.draw(canvas);
		if (d != null) {
			View dv = d.getWindow().getDecorView();
			// The dialog is 440 wide and at most 800 high, drawn centered: 20 in from the left,
			// which is (480 - 440) / 2, and for a 300 high dialog (800 - 300) / 2 = 250 from the
			// top.
			dv.measure(View.MeasureSpec.makeMeasureSpec(440, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
			dv.layout(0, 0, 440, dv.getMeasuredHeight());
			canvas.translate(20, (800 - dv.getMeasuredHeight()) / 2f);
			dv.draw(canvas);
		}
		File png = new File(System.getProperty("screenshot", "target/screen.png")).getAbsoluteFile();
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		sb.append("Screenshot: ").append(png);
		System.out.println(sb);
	}

	private static void texts(View v, StringBuilder sb) {
		// Hidden views are skipped with all their children; a text's line breaks print as " / ".
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append("  ").append(((TextView) v).getText().toString().replace("\n", " / ")).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), sb);
	}
}
