/*
 * Lets the user mark treatments and deletes their files when the screen is left with Back.
 * onCreate clears CVars.behandlung and attaches an AdapterDelBehandlungen. Rows are marked through
 * their selected flag, and onKeyDown counts the selected rows that have a filename to decide
 * between just closing, deleting at once, or asking first when every row is selected. deleteItems
 * removes each selected data file from Daten, drops the matching entry from CVars.Behandlungen and
 * deletes the photos in Bilder named after it.
 */
package com.CalraRel.WDB;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;

public class ActivityListeDelBehandlungen extends ListActivity implements AdapterView.OnItemClickListener {
	
	private AdapterDelBehandlungen adapter;
	private final static int DIALOG_DELETEITEMS   = 1;


  public void onCreate( Bundle savedInstanceState ) {

    this.setTheme(CVars.theme);

    super.onCreate(savedInstanceState);
    this.setTitle(R.string.menuDeleteItems);
    
		CVars.behandlung = null;
		adapter = new AdapterDelBehandlungen(this);
		this.setListAdapter(adapter);
		getListView().setOnItemClickListener(this);	
  }		
		
	@Override	
  public boolean onKeyDown(int keyCode, KeyEvent event) {	
	  if (keyCode == KeyEvent.KEYCODE_BACK) {
	  	// Counts only selected rows that have a file, e.g. 2 of 3 rows selected gives 2 and
	  	// deletes at once, while 3 of 3 asks first.
	  	int maxselect = 0;
			for( int i = 0; i<adapter.getCount(); i++ ) {
				CBehandlung Behandlung = (CBehandlung)adapter.getItem( i );
      	if( Behandlung.isSelected() && Behandlung.filename != null )
      		maxselect++;
			}
			
			// With nothing selected the screen simply closes.
			if( maxselect != 0 ) {
        // Deleting only some entries happens without asking. KEYCODE_UNKNOWN keeps the base class
        // from treating this press as Back.
        if( maxselect == adapter.getCount() ) {
          // all entries selected: ask before deleting, the dialog closes the activity
          showDialog(DIALOG_DELETEITEMS);
          return super.onKeyDown(KeyEvent.KEYCODE_UNKNOWN, event);
        }

        deleteItems();
      }
			
	  	finish();
	  }
	  return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * For each selected row with a filename, deletes the data file in Daten under the root path
	 * and creates Daten and Bilder if they are missing. An exception is swallowed, so that entry
	 * stays as it is and the loop moves on.
	 */
	private void deleteItems() {
		for( int i = 0; i<adapter.getCount(); i++ ) {
			CBehandlung Behandlung = (CBehandlung)adapter.getItem( i );
    	if( Behandlung.isSelected() && Behandlung.filename != null ) {
    		File stammPath = new File( CTools.getPathStamm() );
    		File datenPath = new File( stammPath.getAbsolutePath() + "/Daten" );
    		if (!datenPath.exists())
          datenPath.mkdir();
    		
        File bilderPath = new File( stammPath.getAbsolutePath() + "/Bilder" );
        if (!bilderPath.exists())
          bilderPath.mkdir();
        
        String filename = Behandlung.filename;
    		File datfile = new File(datenPath.getAbsolutePath(), filename);
    	  String photofile = "";
      	
        try {
          photofile = datfile.getName();
          boolean bok = false;
          if (datfile.exists())
            bok = datfile.delete();
          
          // The list entry and the photos are removed only once the data file has really been
          // deleted.
          if( bok ) {
            // Removes the first entry with the same file name; breaking right after the removal
            // keeps the for-each from going on over the changed Vector.
            for( CBehandlung beh : CVars.Behandlungen ) {
              if( beh.filename.equals( photofile ) ) {
                CVars.Behandlungen.remove( beh );
                break;
              }
            }
            File lastfile;
            if( bilderPath.exists() ) {
              File[] filelist = bilderPath.listFiles();
              // Photo prefix: "wun_123.inf" gives "123_", so "123_a" matches but "1234_a" does
              // not.
              String fname = filename.replace( "wun_", "" ).replace( ".inf", "" ) + "_";
              for( int a = 0; a < filelist.length; a++ ) {
                lastfile = filelist[a];
                if( lastfile.getName().startsWith( fname ) )
                  filelist[a].delete();
              }
            }
          }
        } catch ( Exception ex ) { }
    	}
    }
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		CBehandlung Behandlung = (CBehandlung)adapter.getItem( position );
		// A placeholder row (idx -1) is copied into a new object, while a saved row becomes the
		// selection directly.
		if( Behandlung.idx == -1 ) {
			CVars.behandlung      = new CBehandlung( Behandlung.idx );
			CVars.behandlung.kunde    = CVars.kunde;
			CVars.behandlung.wundart  = Behandlung.wundart;
			CVars.behandlung.filename = Behandlung.filename;
			CVars.behandlung.datum    = Behandlung.datum;
		}
		else {
			CVars.behandlung          = Behandlung;
		}

    // The choice is handed back through CVars.behandlung; nothing is deleted on this path.
    finish();
	}
		
	/**
	 * Flips the row's selected flag, which onKeyDown and deleteItems read.
	 */
	public void onItemCheck(AdapterView<?> parent, View view, int position,long id) {
		CBehandlung Behandlung = (CBehandlung)adapter.getItem( position );
		if( Behandlung.isSelected() )
			Behandlung.setSelected( false );
		else
			Behandlung.setSelected( true );
		
	}
  
// Dialog Delete Items
  
  protected Dialog onCreateDialog( int id ) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);

    switch (id) {
      case DIALOG_DELETEITEMS:
        builder.setIcon( R.drawable.exclamation );
        builder.setTitle( getString( R.string.menuDeleteItems ) );
        builder.setMessage( getString( R.string.menuDeleteAllVItems ) + " ?" );
        builder.setCancelable( false );
        // Declining closes the screen without deleting anything, and confirming deletes and then
        // closes, so the activity ends either way.
        builder.setNegativeButton( R.string.btnNein, new DialogInterface.OnClickListener() {
          public void onClick( DialogInterface dialog, int which ) {
            finish();
          }
        });
        builder.setPositiveButton( R.string.btnJa, new DialogInterface.OnClickListener() {
          public void onClick( final DialogInterface dialog, final int which ) {
          	deleteItems();
            finish();
          }
        });
        
        return builder.create();
        
	      default:
	         return super.onCreateDialog(id);
    }
  } 

}
