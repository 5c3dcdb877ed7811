/*
 * Edits one record held in CVars.behandlung: the user steps through its description items and then
 * its treatment items, types free text or picks phrases from a list, and attaches camera photos.
 * The current position lives in CVars.behandlung.actualElement, and the field's text is written
 * back into the matching item before each step. findInternalPhotos collects photo files into
 * CVars.behandlung.bilder, and their count is kept as text in tbxPhoto, which the photo button and
 * both menus parse. Camera and viewer round trips are marked in CVars.aktualState so onRestart can
 * merge new photos, and the static isChanged flag decides which leave dialog appears.
 */
package com.CalraRel.WDB;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

public class ActivityVorgang extends Activity
{
	// Lokale Variablen
	private TextView subTitel;
	private TextView titel;
	private TextView tbxPhoto;
	private EditText et;
	private ListView lv;

	private Button btnPrevious;
	private Button btnNext;
	private Button btnDelete;
	private Button btnPhoto;

	private ArrayAdapter<String> adapter;
	/**
	 * Absolute path of the file handed to the camera by createImageFile; onActivityResult reads it
	 * to register the captured photo.
	 */
	private String currentPhotoPath;

	/**
	 * Static so hideInfo can cancel the last message shown by showInfo, even one from an earlier
	 * instance.
	 */
	private static Toast toast;
	/**
	 * Static, so one value is shared by all instances of this activity; onCreate resets it to
	 * false, and the back or home key choose between the save dialog and the abort dialog from it.
	 */
	private static Boolean isChanged;
	/**
	 * Stays true until onCreate has finished, so createMainMenu does nothing before the views and
	 * photo count are set up.
	 */
	private Boolean isStart = true;
	/**
	 * Last count written by refreshPhotoCount; checkNewPhotos compares against it to notice that
	 * photos were added or removed.
	 */
	private int photoCount = 0;

	/**
	 * Ids for the managed dialogs built in onCreateDialog; each must be listed in the check at the
	 * end of that method to get a dialog.
	 */
	private static final int DIALOG_DELETETHIS = 1;
	private static final int DIALOG_BACKBUTTONPRESSED = 2;
	private static final int DIALOG_BREAKING = 3;
	private static final int DIALOG_DELETE_PHOTOS = 4;

	// ########################################################################
	// Activity-Startmethode
	// ########################################################################
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The theme must be set before super.onCreate and setContentView so the views are created
		// with it.
		setTheme(CVars.theme);
		super.onCreate(savedInstanceState);

		ActionBar ab = null;

		// If getActionBar returns null, the first call on it throws, ab stays null and the window
		// title is used instead; the null ab also selects the else branch further down.
		try
		{
			ab = getActionBar();
			ab.setTitle(" WinDIA WundDoku");
			ab.setSubtitle(" Wundbehandlung");
			ab.setHomeButtonEnabled(true);
			ab.setDisplayHomeAsUpEnabled(true);
			ab.show();
		}
		catch (Exception e)
		{
			this.setTitle("  " + getString(R.string.lblWunddoku) + " "
					+ getString(R.string.menuOptions));
		}

		this.setContentView(R.layout.neuervorgang);

		// Builds an initial plus a dot from the first name, so vorname must hold at least one
		// character; first name "X…" and name "Y" give "X.Y", and without an action bar the window
		// title becomes "X.Y : " followed by the type's Bezeichnung.
		String title = CVars.behandlung.kunde.vorname.substring(0, 1) + ".";
		if (ab != null)
		{
			title += CVars.behandlung.kunde.name;
			ab.setTitle(" " + title);
			ab.setSubtitle(" "
					+ CVars.behandlung.wundart.Bezeichnung);
		}
		else
		{
			title += CVars.behandlung.kunde.name + " : ";
			this.setTitle(title
					+ CVars.behandlung.wundart.Bezeichnung);
		}

		// Reset because the flag is static and may still hold the value left by an earlier editing
		// session.
		isChanged = false;

		titel = this.findViewById(R.id.tbxTitel);
		// Preliminary heading only; Initialize sets it again after actualElement is reset to 0
		// further down.
		if (CVars.behandlung.actualElement < CVars.behandlung.wundart.WBSItems
				.size())
			titel.setText(R.string.titBeschreibung);
		else
			titel.setText(R.string.titBehandlung);

		subTitel = this.findViewById(R.id.tbxArtItem);
		btnPrevious = this.findViewById(R.id.btnPrev);
		btnPrevious.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				setPrevious();
			}

		});

		btnNext = this.findViewById(R.id.btnNext);
		btnNext.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				setNext();
			}
		});

		btnDelete = this.findViewById(R.id.btnDelete);
		btnDelete.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// Two-stage delete: the first press clears any non-blank text, and only a press on
				// an empty or blank field asks whether to delete the whole record.
				if (!et.getText().toString().trim().equals(""))
					et.setText("");
				else
					showDialog(DIALOG_DELETETHIS);
			}

		});

		tbxPhoto = this.findViewById(R.id.tbxPhotoCount);
		tbxPhoto.setText("0");

		btnPhoto = this.findViewById(R.id.btnFoto);
		// Registering the button makes a long press open the context menu built in
		// onCreateContextMenu.
		registerForContextMenu(btnPhoto);
		btnPhoto.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// es ist noch kein Foto vorhanden, den ContextMenu brauchen
				// wir gar nicht, deshalb Kamera-Aufruf gleich starten
				if (Integer.parseInt(tbxPhoto.getText().toString()) == 0)
				{
					runCamera();
				}
				else
				// es ist schon mindestens ein Foto vorhanden, den ContextMenu
				// brauchen wir !
				{
					// myMenu stays null until onCreateOptionsMenu has run, so a hint is shown
					// instead of opening a menu that does not exist yet.
					if (myMenu == null)
						showInfo(getString(R.string.infoUseMenu));
					else
						openOptionsMenu();
				}
			}

		});

		et = this.findViewById(R.id.editInput);
		et.setGravity(Gravity.NO_GRAVITY);
		et.addTextChangedListener(new TextWatcher()
		{
			public void afterTextChanged(Editable s)
			{
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
				// Automatisches Schließen der Tastatur, wenn der Tastendruck zu
				// einer Löschung geführt hat
				if (et.getText().toString().equals(""))
					closeKeyboard(et);
			}
		});

		et.setOnFocusChangeListener(new OnFocusChangeListener()
		{
			public void onFocusChange(View v, boolean hasFocus)
			{
				// The keyboard is hidden whenever the field gains focus, so input is meant to come
				// mainly from the phrase list.
				if (hasFocus)
					closeKeyboard(et);
			}
		});

		et.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event)
			{
				// The event is null when the editor action comes from the soft keyboard's action
				// key; then only the keyboard is closed and isChanged is left as it is.
				if (event != null)
				{
					// wenn die Enter - Taste gedrückt wurde, den Änderungs -
					// Flag aktualisieren
					if ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
							&& (!isChanged))
						isChanged = true;
				}
				// Tastatur schließen
				closeKeyboard(et);
				// Returning true consumes the action, so no default editor handling follows.
				return true;
			}
		});

		// Clearing focus here keeps the focus listener from hiding a keyboard at start-up and
		// leaves the list ready for selection.
		et.clearFocus();

		// hier wird der Typ der ListView festgelegt, dazu zählt auch das
		// Look and Feel
		lv = this.findViewById(R.id.listItems);
		lv.setTextFilterEnabled(true);

		// jetzt wird noch festgelegt, welche Operationen im Fall des Klickens
		// des
		// Bedieners auf eines der Listenelemente durchzuführen sind
		lv.setOnItemClickListener(new OnItemClickListener()
		{

			// A phrase is appended with a comma separator unless the text already contains it; the
			// test is a substring match, so with text "a, bc" picking "b" is ignored because "bc"
			// contains "b".
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// get the arrayitem selected by the operator
				String as = adapter.getItem(position);

				// get the text from the EditText field
				String s = et.getText().toString().trim();

				// check if the selected value is not already in the string
				if (s.contains(as))
					return;

				// if there is some text already -> insert a comma
				if (!s.equals(""))
					s += ", ";
				// append the selected value to the string, which is maybe yet
				// inserted
				s += as;
				// show the result
				et.setText(s);

				// execute all actions as if there would be any changes in the
				// edit-field
				setActualInput();
				// A picked phrase counts as an edit, so leaving afterwards offers the save dialog.
				if (!isChanged)
					isChanged = true;
			}

		});
		// at least remember that we have not yet saved
		isChanged = false;

		// Each time the screen opens it starts at the first description item, whatever position
		// the record held before.
		CVars.behandlung.actualElement = 0;
		CVars.NewPhotoStart = CTools.actualTimeStamp();
		// Photos are gathered before Initialize because Initialize writes the photo count from the
		// freshly built list into tbxPhoto.
		findInternalPhotos();
		Initialize();
		isStart = false;
	}

	// //////////////////////////////////////////////////////////////////////
	// Activity Lifecycle - Methoden
	// //////////////////////////////////////////////////////////////////////

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Menu entries may have changed while another activity was in front, for example after
		// photos were deleted in the viewer, so their visibility is refreshed here.
		checkMenuItemState();
	}

	@Override
	public void onRestart()
	{
		// The photo list is rebuilt from disk first, so every entry is marked not new and tbxPhoto
		// already shows the disk count before the comparisons below.
		findInternalPhotos();

		// wenn aus dem Status "Foto machen" zurückgekehrt wird, müssen die
		// neuen Fotos gespeichert werden
		switch (CVars.aktualState)
		{
			// Returning from the camera: checkNewPhotos marks the record changed when a new photo
			// is listed or the count moved, and the state goes back to editing.
			case StateMakePhoto:
				checkNewPhotos();
				CVars.aktualState = CVars.StateEnum.StateNewVorgang;
				super.onRestart();
				return;

			case StateViewImages:
				// Returning from the viewer: the count shown is compared with the rebuilt list,
				// and a different count after checkNewPhotos marks the record changed.
				int count = Integer.parseInt(tbxPhoto.getText().toString());
				// Fotos verändert?
				if (count != CVars.behandlung.bilder.size())
				{
					checkNewPhotos();
					if (Integer.parseInt(tbxPhoto.getText().toString()) != count)
					{
						isChanged = true;
					}
				}
				break;
		}


		// Reached from the viewer case and any other state; a count that differs after
		// checkNewPhotos marks the record changed.
		int count = Integer.parseInt(tbxPhoto.getText().toString());
		checkNewPhotos();
		if (Integer.parseInt(tbxPhoto.getText().toString()) != count)
			isChanged = true;

		super.onRestart();
	}

	// ############################################################################
	// Eventproducer-Methoden
	// ############################################################################
	// für die Reaktion auf bestimmte Tastendrücke
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// The same choice is made for the home button in onOptionsItemSelected.
			if (isChanged)
				showDialog(DIALOG_BACKBUTTONPRESSED);
			else
				showDialog(DIALOG_BREAKING);

			// KEYCODE_UNKNOWN is passed instead of KEYCODE_BACK so the base class does not finish
			// the activity. The dialog decides whether to leave.
			return super.onKeyDown(KeyEvent.KEYCODE_UNKNOWN, null);
		}

		return super.onKeyDown(keyCode, event);
	}

	// ############################################################################
	// Menu-Methoden
	// ############################################################################
	// Menu erzeugen
	private Menu myMenu = null;

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		try
		{
			// If the action-button menu cannot be inflated, the plain button menu is used;
			// createMainMenu expects seven items in either.
			inflater.inflate(R.menu.menuactionbuttonswithoutsubmenues, menu);
		}
		catch (Exception e)
		{
			inflater.inflate(R.menu.menubuttons, menu);
		}
		// Kept so the photo button can open this menu once photos exist.
		myMenu = menu;
		createMainMenu(menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu)
	{
		// Rebuilt on every opening so the entries follow the current photo count.
		createMainMenu(menu);
		return super.onMenuOpened(featureId, menu);
	}

	private Boolean createMainMenu(Menu menu)
	{
		// Before onCreate has finished, tbxPhoto may not be set up yet, so the menu is left
		// untouched.
		if (isStart)
			return false;

		// Any info message still on screen is cancelled when the menu is shown.
		hideInfo();

		int count = Integer.parseInt(tbxPhoto.getText().toString());
		MenuItem mi;

		// Positions 0 to 6 are used by index, so the inflated menu must hold at least seven items
		// in this order.
		mi = menu.getItem(0);
		mi.setTitle(R.string.menuPhotoNew);
		mi.setIcon(R.drawable.camera);

		mi = menu.getItem(1);
		mi.setVisible(count > 0);
		mi.setTitle(R.string.menuPhotoShow);
		mi.setIcon(R.drawable.show);
		// References are kept so checkMenuItemState can update these entries later, also from
		// onResume.
		this.miPhotos = mi;

		mi = menu.getItem(2);
		mi.setVisible(count > 0);
		mi.setTitle(R.string.btnDelete);
		mi.setIcon(R.drawable.delete);
		this.miDelete = mi;

		mi = menu.getItem(3);
		mi.setTitle(R.string.btnRefresh);
		mi.setIcon(R.drawable.refresh);
		this.miRefresh = mi;

		// Entries 4 to 6 are not used on this screen.
		mi = menu.getItem(4);
		mi.setVisible(false);

		mi = menu.getItem(5);
		mi.setVisible(false);

		mi = menu.getItem(6);
		mi.setVisible(false);

		// Runs last, so its titles replace the resource titles set above for the show and delete
		// entries.
		checkMenuItemState();

		return true;
	}

	/**
	 * Filled by createMainMenu; they stay null until the menu has been built, which
	 * checkMenuItemState checks for.
	 */
	MenuItem miPhotos = null;
	MenuItem miDelete = null;
	MenuItem miRefresh = null;

	private void checkMenuItemState()
	{
		// Takes the count from tbxPhoto, so it reflects the last refreshPhotoCount call.
		int Photos = Integer.parseInt(tbxPhoto.getText().toString());

		if (miPhotos != null)
		{
			// The title switches between singular and plural: one photo gives "Bild anzeigen", two
			// or more "Bilder anzeigen".
			miPhotos.setTitle((Photos > 1) ? "Bilder anzeigen" : "Bild anzeigen");
			miPhotos.setVisible(Photos > 0);
		}
		if (miDelete != null)
		{
			miDelete.setTitle((Photos > 1) ? "Bilder löschen" : "Bild löschen");
			miDelete.setVisible(Photos > 0);
		}
		if (miRefresh != null)
			miRefresh.setVisible(Photos == 0);
	}

	// Reaktionen auf Menu-Auswahl
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle item selection
		switch (item.getItemId())
		{
			case R.id.item1:
				runCamera();
				return true;
			case R.id.item2:
				showImages();
				return true;
			case R.id.item3:
				// Deleting from the options menu asks first; the context menu deletes at once.
				showDialog(DIALOG_DELETE_PHOTOS);
				return true;
			// Refresh rescans both photo folders, then checkNewPhotos may set isChanged if the
			// count changed.
			case R.id.item4: // Refresh Foto
				findInternalPhotos();
				checkNewPhotos();
				refreshPhotoCount();
				return true;
			// The action-bar home button leaves the same way as the back key.
			case android.R.id.home:
				if (isChanged)
					showDialog(DIALOG_BACKBUTTONPRESSED);
				else
					showDialog(DIALOG_BREAKING);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		// The context menu always uses the plain button menu; only the first three entries, new
		// photo, show and delete, stay visible.
		inflater.inflate(R.menu.menubuttons, menu);
		menu.getItem(0).setIcon(R.drawable.camera);
		menu.getItem(1).setIcon(R.drawable.show);
		menu.getItem(2).setIcon(R.drawable.delete);
		menu.getItem(3).setVisible(false);
		menu.getItem(4).setVisible(false);
		menu.getItem(5).setVisible(false);
		menu.getItem(6).setVisible(false);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// Handle item selection
		switch (item.getItemId())
		{
			case R.id.item1:
				runCamera();
				return true;
			case R.id.item2:
				showImages();
				return true;
			// Deletes the listed files without confirmation, then rescans so the list and count
			// match the disk.
			case R.id.item3:
				deletePhotos();
				findInternalPhotos();
				return true;
			default:
				return super.onContextItemSelected(item);
		}
	}

	/**
	 * Marks the record changed when any listed photo is flagged new, and also when the count
	 * differs from photoCount; both fields are updated as a side effect.
	 */
	private void checkNewPhotos()
	{
		for (CPhoto readPhoto : CVars.behandlung.bilder)
		{
			if (readPhoto.isNew)
			{
				if (!isChanged)
					isChanged = true;
				break;
			}
		}

		// Keeps the previous count so the comparison below sees whether refreshPhotoCount changed
		// it.
		int count = photoCount;
		refreshPhotoCount();
		if (!isChanged)
			if (count != photoCount)
				isChanged = true;

		checkMenuItemState();
	}

	/**
	 * Replaces CVars.behandlung.bilder with the photos found on disk; every entry is created with
	 * isNew false, so new flags only come from onActivityResult.
	 */
	private void findInternalPhotos()
	{
		CVars.behandlung.bilder = new Vector<CPhoto>();
		// Without a data path the list stays empty and photos are disabled; tbxPhoto keeps its old
		// text because refreshPhotoCount is skipped.
		if (!CTools.ExistsDataPath())
		{
			btnPhoto.setEnabled(false);
			return;
		}

		Boolean isNew = false;

		// benötigte Pfade ermitteln
		File[] nameList = new File(CTools.PathPhotos).listFiles();

		CPhoto bild;
		File fi;

		for (int i = 0; i < nameList.length; i++)
		{
			fi = nameList[i];
			// passt das Datum in den Fotonamen ?
			if (fi.getName().contains(CVars.behandlung.getDatumsStamp()))
			{
				bild = new CPhoto(isNew);
				bild.filename = fi.getAbsolutePath();
				CVars.behandlung.bilder.add(bild);
			}
		}

		File[] nameList2 = null;
		if (CTools.PathPhotosDCIM != null)
			nameList2 = new File(CTools.PathPhotosDCIM).listFiles();

		// This stamp uses the current hour and minute, so only camera files named with the start
		// stamp and the present time are picked up from the DCIM folder.
		String stamp = getDatumsStamp();

		if (nameList2 != null)
		{
			for (int i = 0; i < nameList2.length; i++)
			{
				fi = nameList2[i];
				if (fi.getName().indexOf(stamp) > -1)
				{
					// Kamerabild aus dem DCIM-Ordner in den Fotoordner
					// verschieben und dabei umbenennen
					String filePath = CTools.PathPhotos + "/"
							+ CVars.kunde.index + "_"
							+ CVars.behandlung.getDatumsStamp() + "_"
							+ CVars.behandlung.bilder.size() + ".JPG";

					// Each matching camera file is moved into the photo folder with the list size
					// as its number; with two photos listed the moved file ends in "_2.JPG".
					fi.renameTo(new File(filePath));
					bild = new CPhoto(isNew);
					bild.filename = filePath;
					CVars.behandlung.bilder.add(bild);
				}
			}
		}
		// Writes the final list size into tbxPhoto and photoCount.
		refreshPhotoCount();
	}

	/**
	 * Strips spaces, dots and colons from CVars.VorgangStartTime, which must then hold at least
	 * eight characters, and reorders the first eight.
	 */
	private String getDatumsStamp()
	{
		String result = CVars.VorgangStartTime.replace(" ", "").replace(".", "")
				.replace(":", "");
		// Characters 4 to 7 come first, then 2 to 3, then 0 to 1: "ab.cd.efgh" becomes "efghcdab".
		result = result.substring(4, 8) + result.substring(2, 4)
				+ result.substring(0, 2);
		// The first four characters of the current time without colons follow an underscore, so
		// "hh:mm:ss" adds "_hhmm".
		result = result + "_"
				+ CTools.ActualTime().replace(":", "").substring(0, 4);
		return result;
	}

	private void refreshPhotoCount()
	{
		// tbxPhoto is the count that the menus, the photo button and onRestart parse, so it and
		// photoCount are updated together.
		tbxPhoto.setText(Integer.toString(CVars.behandlung.bilder.size()));
		photoCount = CVars.behandlung.bilder.size();
	}

	private void deletePhotos()
	{
		// Removes the listed files from disk but leaves the list itself; callers run
		// findInternalPhotos afterwards when the list must match the disk.
		for (CPhoto readPhoto : CVars.behandlung.bilder)
		{
			File fi = new File(readPhoto.filename);
			if (fi.isFile())
				fi.delete();
		}
	}

	private void deleteNewPhotos()
	{
		// Removes only files flagged new, which are the ones added by onActivityResult in this
		// session, so photos listed earlier stay on disk.
		for (CPhoto readPhoto : CVars.behandlung.bilder)
		{
			if (readPhoto.isNew)
			{
				File fi = new File(readPhoto.filename);
				if (fi.isFile())
				{
					Boolean deleted = fi.delete();
					Log.d("WD", "temporäres Foto: " + readPhoto + ", gelöscht: "
							+ deleted);
				}
			}
		}
	}

	private void showImages()
	{
		// CVars.imgBmps is rebuilt from the listed files that exist; a file that fails to load is
		// reported and skipped, and index only advances on success, so the vector has no gaps.
		CVars.imgBmps = new Vector<>();
		int index = 0;
		for (CPhoto readPhoto : CVars.behandlung.bilder)
		{
			File fi = new File(readPhoto.filename);

			if ((fi.exists()) && (fi.isFile()))
			{
				try
				{

					BitmapDrawable image = new BitmapDrawable(readPhoto.filename);

					CVars.imgBmps.add(index, image);

					index++;
				}
				catch (Exception e)
				{
					showInfo(e.getMessage());
				}
			}
		}
		// The state tells onRestart that the return comes from the viewer.
		CVars.aktualState = CVars.StateEnum.StateViewImages;
		Intent intent = new Intent(this, ActivityImageView.class);
		startActivity(intent);
	}

	private void runCamera()
	{
		// Kennzeichnet den neuen Status zum Abspeichern der neuen Fotos
		CVars.aktualState = CVars.StateEnum.StateMakePhoto;

		// No activity is started when no camera app resolves the intent or the file cannot be
		// created, although the state above is already set.
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// Ensure that there's a camera activity to handle the intent
		if (takePictureIntent.resolveActivity(getPackageManager()) != null)
		{
			// Create the File where the photo should go
			File photoFile = null;
			try
			{
				photoFile = createImageFile();
			}
			catch (IOException ex)
			{
				// Error occurred while creating the File
			}
			// Continue only if the File was successfully created
			if (photoFile != null)
			{
				// The authority must match the one declared for the FileProvider, or getUriForFile
				// throws; the URI lets the camera app write into the app's photo folder.
				Uri photoURI = FileProvider.getUriForFile(this,
						"com.CalraRel.WDB.fileprovider", photoFile);
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
				// Request code 1 is the value onActivityResult checks.
				startActivityForResult(takePictureIntent, 1);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only a successful capture adds a photo; the entry is flagged new so leaving without
		// saving deletes the file again.
		if (requestCode == 1)
		{
			if (resultCode == RESULT_OK)
			{
				CPhoto bild = new CPhoto(true);
				bild.filename = currentPhotoPath;
				// Where onRestart has listed the new file already, that entry gives way to this one.
				for (CPhoto listed : new Vector<CPhoto>(CVars.behandlung.bilder))
					if (listed.filename.equals(currentPhotoPath))
						CVars.behandlung.bilder.remove(listed);
				// The removal above runs over a copy because removing from the vector while
				// iterating it directly would fail.
				CVars.behandlung.bilder.add(bild);
			}
			else if (resultCode == RESULT_CANCELED)
				Toast.makeText(this, "Abgebrochen",
						Toast.LENGTH_LONG).show();
		}
	}

	private File createImageFile() throws IOException
	{
		// Create an image file name
		File path = new File(CTools.PathPhotos);
		// mkdirs makes sure the folder and any missing parents exist before a file name inside it
		// is chosen.
		path.mkdirs();

		// The trailing number starts at the current list size and skips the numbers whose file
		// exists (a photo deleted in the viewer leaves a gap), so no capture replaces a photo.
		String imageFileName = CVars.behandlung.kunde.index + "_"
				+ CVars.behandlung.getDatumsStamp() + "_";
		// With three photos listed and files ending "_3.jpg" and "_4.jpg" already present, nr ends
		// at 5.
		int nr = CVars.behandlung.bilder.size();
		while (new File(path + "/" + imageFileName + nr + ".jpg").exists())
			nr++;
		File image = new File(path + "/" + imageFileName + nr + ".jpg");

		// Pfad für die Auswertung in onActivityResult merken
		currentPhotoPath = image.getAbsolutePath();
		// The file itself is not created here; only its name is reserved in currentPhotoPath.
		return image;
	}

	/**
	 * Fills the record's item lists from the type's templates when they are empty, then shows the
	 * item at actualElement: heading, label, stored text and the phrase list offered for it.
	 */
	private void Initialize()
	{
		// zu Beginn können alle IItem's nun auch mit Vorgabeinhalten gefüllt
		// werden;
		// wenn diese aus verschiedenen Gründen bereits gefüllt sind, braucht
		// dies natürlich nicht mehr durchgeführt zu werden

		if ((CVars.behandlung.WBSItems == null)
				|| (CVars.behandlung.WBSItems.size() == 0))
		{
			// jetzt wäre es sinnvoll, die "WBSItems"-Vektoren der
			// Wundbehandlung ein erstes Mal mit den Daten der std-Vektoren zu
			// füllen
			CVars.behandlung.WBSItems = new Vector<CWundArtItem>();
			// Copies hold only index and Bezeichnung, so each record keeps its own inputItem
			// without changing the templates.
			for (CWundArtItem artItem : CVars.behandlung.wundart.WBSItems)
			{
				CVars.behandlung.WBSItems.add(new CWundArtItem(artItem.Index,
						artItem.Bezeichnung));
			}
			// ist geschehen
		}

		if ((CVars.behandlung.WBHItems == null)
				|| (CVars.behandlung.WBHItems.size() == 0))
		{
			// jetzt wäre es sinnvoll, die "WBHItems"-Vektoren der
			// Wundbehandlung ein erstes Mal mit den Daten der std-Vektoren zu
			// füllen
			CVars.behandlung.WBHItems = new Vector<CWundArtItem>();
			for (CWundArtItem artItem : CVars.behandlung.wundart.WBHItems)
			{
				CVars.behandlung.WBHItems.add(new CWundArtItem(artItem.Index,
						artItem.Bezeichnung));
			}
			// ist geschehen
		}

		// Anzeige jetzt aktualisieren
		String[] arrayItems;
		// Positions up to the last WBS index select a description item; later ones select a
		// treatment item at i minus the WBS count, so with 4 WBS items position 5 shows WBH item
		// 1.
		int i = CVars.behandlung.actualElement;
		int indexLastSets = CVars.behandlung.WBSItems.size() - 1;
		if (i <= indexLastSets)
		{
			titel.setText(R.string.titBeschreibung);
			subTitel.setText(CVars.behandlung.wundart.WBSItems
					.elementAt(i).Bezeichnung);
			// The label and phrase list come from the type's template lists while the text comes
			// from the record's lists, so both must have the same lengths, as they do when copied
			// above.
			et.setText(CVars.behandlung.WBSItems.elementAt(i).inputItem);
			// hier steuert man keine festen Arrays an
			arrayItems = CVars.behandlung.wundart.WBSItems.elementAt(i)
					.getArray();
		}
		else
		{
			titel.setText(R.string.titBehandlung);
			int j = i - indexLastSets - 1;
			subTitel.setText(CVars.behandlung.wundart.WBHItems
					.elementAt(j).Bezeichnung);
			et.setText(CVars.behandlung.WBHItems.elementAt(j).inputItem);

			// hier steuert man keine festen Arrays an
			arrayItems = CVars.behandlung.wundart.WBHItems.elementAt(j)
					.getArray();
		}

		// The hint stays only on the first item.
		if (i != 0)
			et.setHint("");
		setInputPosition();

		// A null value means storage has not been checked yet, so it is queried once before being
		// read.
		if (CTools.ExternalStorageAvailable == null)
		{
			CTools.getExternalStorage();
		}
		if (!CTools.ExternalStorageAvailable)
			showInfo(getString(R.string.noStorageCard));

		// Taking photos needs writable external storage.
		btnPhoto.setEnabled(CTools.ExternalStorageWriteable);
		refreshPhotoCount();

		// A new adapter is created on every step because each item has its own phrase array.
		adapter = new ArrayAdapter<String>(this, R.layout.listsmallstring,
				arrayItems);
		lv.setAdapter(adapter);
		lv.focusSearch(View.FOCUS_DOWN);
	}

	/**
	 * Any failure to reach the input method manager is ignored, since hiding the keyboard is not
	 * essential.
	 */
	private void closeKeyboard(EditText et)
	{
		try
		{
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(et.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		catch (Exception ex)
		{
		}
	}

	/**
	 * Writes the field's text into the item at actualElement, using the same position mapping as
	 * Initialize; it must run before actualElement changes, or the text lands on the wrong item.
	 */
	private void setActualInput()
	{
		String s = et.getText().toString();
		int i = CVars.behandlung.actualElement;
		int indexLastSets = CVars.behandlung.WBSItems.size() - 1;
		if (i <= indexLastSets)
		{
			CVars.behandlung.WBSItems.elementAt(i).inputItem = s;
		}
		else
		{
			int j = i - indexLastSets - 1;
			CVars.behandlung.WBHItems.elementAt(j).inputItem = s;
		}
		setInputPosition();
	}

	/**
	 * The cursor goes to the length of the trimmed text, which never exceeds the full length, so
	 * the selection index is always valid.
	 */
	private void setInputPosition()
	{
		String s = et.getText().toString().trim();
		et.setSelection(s.length());
	}

	private void setPrevious()
	{
		// The current text is saved first because Initialize overwrites the field with the next
		// item's stored text.
		setActualInput();

		// Navigation cycles over indices 0 to totalElements - 1. For example, with 4 WBS and 3 WBH
		// items the total is 7, so stepping back from 0 lands on 6 and stepping on from 6 goes to
		// 0.
		int i = CVars.behandlung.actualElement;
		int totalElements = CVars.behandlung.WBSItems.size()
				+ CVars.behandlung.WBHItems.size();
		int next = i - 1;

		if (next > -1)
			CVars.behandlung.actualElement = next;
		else
			CVars.behandlung.actualElement = totalElements - 1;
		Initialize();
	}

	private void setNext()
	{
		// Saved first for the same reason as in setPrevious.
		setActualInput();

		int i = CVars.behandlung.actualElement;
		int totalElements = CVars.behandlung.WBSItems.size()
				+ CVars.behandlung.WBHItems.size();
		int next = i + 1;

		// Stepping past the last treatment item wraps to the first description item.
		if (next <= totalElements - 1)
			CVars.behandlung.actualElement = next;
		else
			CVars.behandlung.actualElement = 0;
		Initialize();
	}

	// #############################################################################
	// Modals Dialog
	// #############################################################################

	@Override
	protected Dialog onCreateDialog(int id)
	{
		// Managed dialogs are created once per id and reused, so titles chosen from the record
		// here reflect its state when each dialog is first shown.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		Dialog dialog = null;
		switch (id)
		{
			case DIALOG_DELETETHIS:
				builder.setIcon(R.drawable.icon);
				// A record without a file name can only be abandoned, so the title asks about
				// breaking off instead of deleting.
				if (CVars.behandlung.filename == null)
					builder.setTitle("  "
							+ getString(R.string.msgBreakBearbeitung));
				else
					builder.setTitle("  "
							+ getString(R.string.msgDeleteVorgang));
				builder.setCancelable(false);
				builder.setNegativeButton(R.string.btnNein,
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog,
									int whichButton)
							{
								// Abbruch Löschen
							}
						});

				builder.setPositiveButton(R.string.btnJa,
										  new DialogInterface.OnClickListener()
										  {
											  public void onClick(
													  DialogInterface dialog,
													  int whichButton)
											  {
												  // A stored record file is deleted from the data
												  // folder; the folder is created if missing and the
												  // step is skipped when the path is not a directory.
												  if ((CVars.behandlung.filename != null)
														  && (!CVars.behandlung.filename
														  .equals("")))
												  {
													  File dir = new File(
															  CTools.PathDaten);
													  if (!dir.exists())
														  dir.mkdir();
													  if (!dir
															  .isDirectory())
														  return;

													  String name = CVars.behandlung.filename;

													  File meinBild = new File(
															  dir.getAbsolutePath(),
															  name);
													  if (meinBild.isFile())
														  meinBild.delete();
												  }

												  // All listed photos go with the record, and the
												  // state tells the caller the user returns to
												  // customer selection.
												  deletePhotos();
												  deleteNewPhotos();
												  CVars.aktualState = CVars.StateEnum.StateKundenWahl;
												  finish();
											  }
										  });
				break;
			// Shown on leaving after changes: Cancel stays, No discards the new photos, Yes
			// records the session times and settles the file name.
			case DIALOG_BACKBUTTONPRESSED:
				builder.setIcon(R.drawable.icon);
				builder.setTitle("  " + getString(R.string.msgSaveBearbeitung));
				builder.setCancelable(false);

				builder.setNeutralButton(R.string.btnAbbruch,
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog,
									int whichButton)
							{
								// Abbruch
							}
						});

				builder.setNegativeButton(R.string.btnNein,
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog,
									int whichButton)
							{
								deleteNewPhotos();
								CVars.aktualState = CVars.StateEnum.StateVorgangBreak;
								finish();
							}
						});

				builder.setPositiveButton(R.string.btnJa,
										  new DialogInterface.OnClickListener()
										  {
											  public void onClick(
													  DialogInterface dialog,
													  int whichButton)
											  {
												  // Times accumulate with "|" separators, so a von of
												  // "A" becomes "A|B" after a second session starting
												  // at "B"; bis grows the same way with the end time.
												  if (CVars.behandlung.von == null)
													  CVars.behandlung.von = CVars.VorgangStartTime;
												  else
													  CVars.behandlung.von += "|"
															  + CVars.VorgangStartTime;

												  if (CVars.behandlung.bis == null)
													  CVars.behandlung.bis = CTools.ActualTime();
												  else
													  CVars.behandlung.bis += "|"
															  + CTools.ActualTime();

												  // die Behandlung existiert
												  // bereits in realiter,
												  // sprich hat ein Filename;
												  // daher Dateiname
												  // umbenennen
												  if ((CVars.behandlung.filename != null)
														  && (!CVars.behandlung.filename
														  .equals("")))
												  {
													  // The stamp between the last underscore and the first
													  // dot must exist, or substring throws.
													  String fileSpecification = CVars.behandlung.filename;
													  // The stamp is the text between the last underscore
													  // and the first dot, so "wun_12_abcdefgh.inf" yields
													  // "abcdefgh".
													  int lastUnderscore = fileSpecification
															  .lastIndexOf("_");
													  int firstDot = fileSpecification
															  .indexOf(".");
													  String date = fileSpecification
															  .substring(
																	  lastUnderscore + 1,
																	  firstDot);

													  // A stamp of up to eight characters gets the current
													  // time without colons appended, giving
													  // "wun_12_abcdefghhhmmss.inf"; a longer stamp
													  // already carries a time and is left alone.
													  if (date.length() <= 8)
													  {
														  File sourceFile = new File(
																  CTools.PathDaten,
																  fileSpecification);
														  String newFileName = fileSpecification
																  .substring(
																		  0,
																		  lastUnderscore)
																  + "_"
																  + date
																  + CTools.ActualTime()
																  .replace(
																		  ":",
																		  "")
																  + fileSpecification
																  .substring(firstDot);
														  File destFile = new File(
																  CTools.PathDaten,
																  newFileName);
														  try
														  {
															  // The record's file name is switched to the new name
															  // right after the rename call.
															  sourceFile
																	  .renameTo(destFile);
															  CVars.behandlung.filename = newFileName;
														  }
														  catch (Exception ex)
														  {
														  }
													  }
												  }
												  else
												  {
													  // Dateinamen generieren
													  String fileSpecification = "wun_"
															  + CVars.behandlung.kunde.index
															  + "_"
															  + CVars.behandlung
															  .getDatumsStamp()
															  + ".inf";

													  // A new record gets "wun_", the customer index, an
													  // underscore, the record's stamp and ".inf".
													  CVars.behandlung.filename = fileSpecification;
												  }

												  // Only this state reports a saved change to the
												  // caller; the No and abort paths set
												  // StateVorgangBreak instead.
												  CVars.aktualState = CVars.StateEnum.StateVorgangChanged;
												  finish();
											  }
										  });
				break;
			// Shown on leaving without changes; Yes still deletes any photo flagged new.
			case DIALOG_BREAKING:
				builder.setIcon(R.drawable.icon);
				builder.setTitle("  "
						+ getString(R.string.msgBreakBearbeitung));
				builder.setCancelable(false);
				builder.setNegativeButton(R.string.btnNein,
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog,
									int whichButton)
							{
								// Abbruch
							}
						});

				builder.setPositiveButton(R.string.btnJa,
										  new DialogInterface.OnClickListener()
										  {
											  public void onClick(
													  DialogInterface dialog,
													  int whichButton)
											  {
												  deleteNewPhotos();
												  CVars.aktualState = CVars.StateEnum.StateVorgangBreak;
												  finish();
											  }
										  });
				break;

			case DIALOG_DELETE_PHOTOS:
				builder.setIcon(R.drawable.icon);
				// Every capital L in the resource text is lowered before it is placed into the
				// question.
				String title = getString(R.string.menuDeleteItem).replace('L','l'); 
				title = "  Foto(s) " + title + " ?"; 

				builder.setTitle(title);
				builder.setCancelable(false);
				builder.setNegativeButton(R.string.btnNein,new DialogInterface.OnClickListener()
										  {
											  public void onClick(
													  DialogInterface dialog,
													  int whichButton)
											  {
												  // Abbruch
											  }
										  });

				builder.setPositiveButton(R.string.btnJa,
										  new DialogInterface.OnClickListener()
										  {
											  public void onClick(
													  DialogInterface dialog,
													  int whichButton)
											  {
												  // Deletes the files, rescans so the list and count
												  // follow the disk, and then updates the menu
												  // entries.
												  deletePhotos();
												  findInternalPhotos();
												  checkMenuItemState();
											  }
										  });

				break;

			default:
				dialog = super.onCreateDialog(id);
				break;
		}

		// Only the four ids above build a dialog from the builder; other ids keep what
		// super.onCreateDialog returned.
		if ((id == DIALOG_DELETETHIS) || (id == DIALOG_BACKBUTTONPRESSED)
				|| (id == DIALOG_BREAKING) || (id == DIALOG_DELETE_PHOTOS))
			dialog = builder.create();

		return dialog;
	}

	// ############################################################################
	// Info-Zeile
	// ############################################################################
	private void showInfo(String msg)
	{
		// "||" in a message becomes a line break, so one string can span several lines.
		msg = msg.replace("||", "\n");
		toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
		toast.show();
	}

	private void hideInfo()
	{
		// Nothing happens when no message has been shown yet.
		if (toast != null)
		{
			toast.cancel();
		}
	}

}
