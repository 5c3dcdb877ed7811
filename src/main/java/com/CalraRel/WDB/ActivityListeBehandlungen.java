/*
 * Shows a customer's treatments as a list and hands the chosen one back through the shared CVars
 * state before closing. onCreate builds the adapter through initAdapter, which turns the
 * placeholder row with idx -1 into a new-entry row. Tapping a row fills CVars.behandlung, sets
 * CVars.aktualState to StateShowBehandlungen and finishes, while Back and Home set
 * StateBehandlungsWahlBreak instead. The options menu either deletes all saved entries after a
 * confirmation dialog or opens ActivityListeDelBehandlungen with them preselected, and onRestart
 * rebuilds the list when that screen returns. Which delete item is visible follows the adapter
 * count, checked on resume, restart and menu setup.
 */
package com.CalraRel.WDB;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;
import java.util.Vector;

public class ActivityListeBehandlungen extends ListActivity implements
    AdapterView.OnItemClickListener {

  /**
   * Replaced on each initAdapter call; its row count decides which delete menu item is visible.
   */
  private AdapterBehandlungen adapter;
  /**
   * Id passed to showDialog and matched in onCreateDialog for the delete-all confirmation.
   */
  private final static int     DIALOG_DELETEITEMS     = 1;

  /**
   * Assigned in createMainMenu and null until then, which is why checkMenuItemState tests them
   * before use.
   */
  MenuItem                     miDel                  = null;
  MenuItem                     miDelAll               = null;

  /**
   * Static, so it is shared by every instance and stays false once the first onCreate has ended;
   * while it is true, createMainMenu leaves the menu unchanged.
   */
  private static Boolean       isStart                = true;
  
  @Override
  public void onCreate(Bundle savedInstanceState) {

    // The theme has to be set before super.onCreate so the window is built with it.
    this.setTheme(CVars.theme);
    super.onCreate(savedInstanceState);

    String stitle   = " " + CVars.kunde.VPunktLeerName();

    // If getActionBar returns null, setTitle throws NullPointerException and the catch puts title
    // and subtitle into the window title instead.
    try {
      ActionBar ab    = getActionBar();
      ab.setTitle(" Behandlungsliste");
      ab.setSubtitle(stitle);
      ab.setHomeButtonEnabled(true);
      ab.setDisplayHomeAsUpEnabled(true);
      ab.show();
    }
    catch(Exception ex) {
      this.setTitle(getString(R.string.menuBehandlungsliste, stitle));
    }
    
    initAdapter();

    isStart = false;
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {

      // Lets code that reads CVars.aktualState later tell a cancel from a selection, which
      // onItemClick marks with StateShowBehandlungen.
      CVars.aktualState = CVars.StateEnum.StateBehandlungsWahlBreak;
      finish();

      // KEYCODE_UNKNOWN keeps the base class from handling Back again after finish().
      return super.onKeyDown(KeyEvent.KEYCODE_UNKNOWN, null);
    }

    return super.onKeyDown(keyCode, event);
  }

  /**
   * Clears the current selection and attaches a new adapter. The idx -1 row becomes the new-entry
   * row, with its datum field reused as a subtitle naming the current wound type, or a hint when
   * there is no wound. When a wound is set, saved rows get the first saved row's label as
   * BezeichnungOriginal, e.g. rows labelled A, B, C all get A, and onItemClick later restores
   * labels from that field.
   */
  private void initAdapter() {

    CBehandlung   behandlung  = null;
    String        bezeichnung = null;

    CVars.behandlung = null;

    adapter = new AdapterBehandlungen(this);

    setListAdapter(adapter);
    getListView().setOnItemClickListener(this);

    for (int i = 0; i < adapter.getCount(); i++) {
      behandlung = (CBehandlung) adapter.getItem(i);
      if( behandlung.idx == -1 ) {
        behandlung.wundart.Bezeichnung = getString(R.string.infoNewVorgang);
        if( CVars.wunde == null )
          behandlung.datum = getString(R.string.infoNewVorgangInfo);
        else
          behandlung.datum = "  für  " + CVars.wunde.Wundart;
      }
      else {
        if( bezeichnung == null )
          bezeichnung = behandlung.wundart.Bezeichnung;
        if( CVars.wunde != null )
          behandlung.wundart.BezeichnungOriginal = bezeichnung;
      }
    }
  }

  @Override
  protected void onRestart() {

    super.onRestart();
    // Only the delete screen sets StateDeleteItems before returning here, and entries may have
    // been removed there, so a new adapter replaces the old one; other returns keep the current
    // list.
    if (CVars.aktualState == CVars.StateEnum.StateDeleteItems) {
      initAdapter();
    }

    checkMenuItemState();
  }

  @Override
  public void onResume() {
    super.onResume();
    checkMenuItemState();
  }

  /**
   * Searches CVars.WundArten for the first label that matches ignoring case and replaces
   * CVars.behandlung.wundart with a new CWundArt of that index that takes over the match's label
   * and item lists. CVars.behandlung must be non-null before the call.
   */
  public CWundArt getWundArt(String bezeichnung) {
    CWundArt    wundart = null;

    for (CWundArt wa : CVars.WundArten) {
      if (wa.Bezeichnung.equalsIgnoreCase(bezeichnung)) {
        CVars.behandlung.wundart = new CWundArt(wa.Index);
        CVars.behandlung.wundart.Bezeichnung = wa.Bezeichnung;
        CVars.behandlung.wundart.WBSItems = wa.WBSItems;
        CVars.behandlung.wundart.WBHItems = wa.WBHItems;
        break;
      }
    }
    return wundart;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position,
      long id) {

    CBehandlung behandlung = (CBehandlung) adapter.getItem(position);
    // The new-entry row: a fresh CBehandlung with idx -1 is built, so the adapter's row stays a
    // placeholder; it gets the current customer, the row's wound data and the current date-time.
    if (behandlung.idx == -1) {
      CVars.behandlung = new CBehandlung(behandlung.idx);

      CVars.behandlung.kunde = CVars.kunde;
      CVars.behandlung.wundart = behandlung.wundart;
      // wundart is the same object as the row's, so this overwrites the row's label set in
      // initAdapter as well.
      CVars.behandlung.wundart.Bezeichnung = behandlung.wundtext;
      CVars.behandlung.wundedsguid  = behandlung.wundedsguid;
      
      if (CVars.wunde != null) {
        CWundArt wa = getWundArt(CVars.wunde.Wundart);
        if (wa != null)
          CVars.behandlung.wundart = wa;
      }

      CVars.behandlung.filename = behandlung.filename;
      CVars.behandlung.datum = CTools.ActualDateTime();
    }
    else {
      // Saved entry: the row object itself becomes the selection. Its stored original label is put
      // back unless it is empty or starts with "Vorgang vom", and a current wound's display label
      // overrides both.
      CVars.behandlung = behandlung;
      if (!behandlung.wundart.BezeichnungOriginal.equals("")
          && !behandlung.wundart.BezeichnungOriginal
              .startsWith("Vorgang vom")) {
        behandlung.wundart.Bezeichnung = behandlung.wundart.BezeichnungOriginal;
      }
      
      if (CVars.wunde != null) {
        CVars.behandlung.wundart.Bezeichnung = CVars.wunde.WundartView;
      }
      // Removes the display decoration from the date text, e.g. "D,  um  T  Uhr" becomes "D T".
      CVars.behandlung.datum = behandlung.datum.replace("  Uhr", "").replace(
          ",  um  ", " ");
    }
    
    CBehandlung bh;
    // Restores every row's label from its stored original, so the relabelling done for the
    // selection does not linger in the shared row objects.
    for( int i = 0; i<adapter.getCount(); i++) {
      bh = (CBehandlung)adapter.getItem(i);
      if( bh.wundart != null && bh.wundart.BezeichnungOriginal != null && !bh.wundart.BezeichnungOriginal.equals("") ) {
        bh.wundart.Bezeichnung = bh.wundart.BezeichnungOriginal;
      }
    }
      
    // Ties the selection to the current wound by index, date and text and sets its type label to
    // the wound's type. If that type has no WBH items yet, the full definition is taken from
    // CVars.WundArten by label, as getWundArt does.
    if (CVars.wunde != null) {
      CVars.behandlung.wundeindex = CVars.wunde.idx;
      CVars.behandlung.wunddatum = CVars.wunde.Datum;
      CVars.behandlung.wundtext = CVars.wunde.Bezeichnung;
      CVars.behandlung.wundart.Bezeichnung = CVars.wunde.Wundart;
      if( CVars.behandlung.wundart.WBHItems.size() == 0 ) {
        for( CWundArt wundart : CVars.WundArten ) {
          if( wundart.Bezeichnung.equalsIgnoreCase( CVars.behandlung.wundart.Bezeichnung )) {
            CVars.behandlung.wundart = new CWundArt( wundart.Index );
            CVars.behandlung.wundart.Bezeichnung = wundart.Bezeichnung;
            CVars.behandlung.wundart.WBSItems = wundart.WBSItems;
            CVars.behandlung.wundart.WBHItems = wundart.WBHItems;
            break;
          }
        }
      }
    }

    CVars.aktualState = CVars.StateEnum.StateShowBehandlungen;

    finish();
  }

  @Override
  public boolean onMenuOpened(int featureId, Menu menu) {
    
    // Reapplied each time the menu opens, so titles, icons and visibility match the current list.
    createMainMenu(menu);
    return super.onMenuOpened(featureId, menu);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();

    // If the action-button layout cannot be inflated, the plain delete menu is used instead.
    try {
      inflater.inflate(R.menu.menuactionbuttonswithoutsubmenues, menu);
    } catch (Exception ex) {
      inflater.inflate(R.menu.menudelete, menu);
    }
    createMainMenu(menu);

    return super.onCreateOptionsMenu(menu);
  }

  /**
   * Works by menu position, not id: item 0 becomes delete-one and item 1 delete-all. With an
   * action bar, items 2 to 6 are hidden, so the menu then needs at least seven items. Returns
   * false without changes while isStart is true.
   */
  private Boolean createMainMenu(Menu menu) {
    Boolean useActionbar = false;

    if (isStart)
      return false;

    try {
      ActionBar myActionBar = getActionBar();
      myActionBar.setDisplayHomeAsUpEnabled(true);

      useActionbar = true;

    } catch (Exception ex) {
    }

    MenuItem item = menu.getItem(0);
    item.setTitle(getString(R.string.menuDeleteVItem));
    item.setIcon(R.drawable.delete);
    miDel   = item;

    item    = menu.getItem(1);
    item.setIcon(R.drawable.deleteall);
    item.setTitle(getString(R.string.menuDeleteAllVItems));
    miDelAll = item;
    
    if (useActionbar) {
      menu.getItem(2).setVisible(false);
      menu.getItem(3).setVisible(false);
      menu.getItem(4).setVisible(false);
      menu.getItem(5).setVisible(false);
      menu.getItem(6).setVisible(false);
    }
    
    checkMenuItemState();
    
    return true;
  }

  /**
   * The count includes the new-entry row: a count of 2 (one saved entry) shows only delete-one, 3
   * or more shows only delete-all, and 0 or 1 shows neither.
   */
  private void checkMenuItemState() {
    
    if( miDel != null ) {
      miDel.setVisible( adapter.getCount() == 2 );
    }
    if( miDelAll != null ) {
      miDelAll.setVisible( adapter.getCount()>2 );
    }

  }
  
  /**
   * Deletes the data file of each saved row (idx above -1 with a filename) from Daten under the
   * root path, together with its photos, and creates Daten and Bilder if they are missing. A
   * failure is logged and the loop goes on. The adapter and CVars.Behandlungen are not updated
   * here; the caller finishes the activity right after.
   */
  private void deleteAllItems () {
    
    CBehandlung behandlung;
    String      filename;
    
    for( int i=0; i<adapter.getCount(); i++ ) {
      behandlung =(CBehandlung)adapter.getItem(i);
      
      if( behandlung.idx > -1 && behandlung.filename != null ) {
        File stammPath  = new File(CTools.getPathStamm());
        File datenPath  = new File(stammPath.getAbsolutePath() + "/Daten");
        if( ! datenPath.exists() )
          datenPath.mkdir();

        File bilderPath = new File(stammPath.getAbsolutePath() + "/Bilder");
        if (!bilderPath.exists())
          bilderPath.mkdir();

        File datfile = new File(datenPath.getAbsolutePath(), behandlung.filename);

        if(datfile.exists() && datfile.isFile() ) {
          try {
            filename = behandlung.filename;
            // The photo key is the filename without its first four characters and ".inf", e.g.
            // "wun_123.inf" gives "123".
            deleteInternalPhotos( filename.substring( 4 ).replace(  ".inf", "" ) );
            datfile.delete();
          } catch (Exception ex) {
            Log.e("WD", ex.getMessage() );
          }
        }
      }
    }
  }
  
  /**
   * Deletes every file in CTools.PathPhotos whose name contains the key anywhere, and does nothing
   * when CTools.ExistsDataPath reports false.
   */
  private void deleteInternalPhotos( String filename ) {
    if( ! CTools.ExistsDataPath() )
      return;
    
    File    imagesDir = new File( CTools.PathPhotos );
    File[]  filelist  = imagesDir.listFiles();
    File    file;
    
    for( int i=0; i<filelist.length; i++) {
      file = filelist[i];
      if( file.getName().contains( filename ) ) {
        file.delete();
      }
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
    case android.R.id.home:

      CVars.aktualState = CVars.StateEnum.StateBehandlungsWahlBreak;
      finish();
      return true;

    // Asks for confirmation first; the actual deletion runs in the dialog's Yes handler.
    case R.id.item1:
      showDialog(DIALOG_DELETEITEMS);
      return true;

    case R.id.item2:
      // Marks every saved entry as selected and collects it in BehandlungenDel before opening the
      // delete screen; when that screen returns, onRestart sees StateDeleteItems and rebuilds the
      // list.
      CVars.aktualState = CVars.StateEnum.StateDeleteItems;
      CVars.BehandlungenDel = new Vector<CBehandlung>();
      for (CBehandlung behandlung : CVars.Behandlungen) {
        if (behandlung.idx >= 0) {
          behandlung.setSelected(true);
          CVars.BehandlungenDel.add(behandlung);
        }
      }

      CVars.aktualState = CVars.StateEnum.StateDeleteItems;
      startActivity(new Intent(this, ActivityListeDelBehandlungen.class));
      return false;

    default:
      return super.onOptionsItemSelected(item);
    }
  }

  @Override
  protected Dialog onCreateDialog(int id) {

    AlertDialog.Builder builder = new AlertDialog.Builder(this);

    switch (id) {
    case DIALOG_DELETEITEMS:
      builder.setTitle( getString( R.string.menuDeleteItems ) );
      builder.setIcon(R.drawable.exclamation);
      // The wording depends on the size of CVars.Behandlungen, where one element gets the
      // single-item text; Android creates a dialog once per id and reuses it, so the text is fixed
      // when it is first shown.
      if( CVars.Behandlungen.size() == 1 )
        builder.setMessage( " " + getString( R.string.menuDeleteVItem ) + "?" );
      else
        builder.setMessage( " " + getString( R.string.menuDeleteAllVItems ) + "?" );
      builder.setCancelable(false);
      builder.setNegativeButton(R.string.btnNein,
          new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }

          });
      builder.setPositiveButton(R.string.btnJa,
          new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

              // Removes the files and then closes the list without changing CVars.aktualState.
              deleteAllItems();

              finish();
            }

          });

      return builder.create();

    default:
      return super.onCreateDialog(id);
    }
  }

}
