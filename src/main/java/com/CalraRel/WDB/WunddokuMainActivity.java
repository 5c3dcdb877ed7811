/*
 * Runs the start screen of a wound-documentation app and steers its whole workflow as a state
 * machine over the shared CVars.aktualState. Each child activity it opens leaves a state behind,
 * and when the user comes back, onRestart calls testEnumState to choose the next screen or action.
 * readFiles parses the base data (staff, customers, wounds, wound types, notes, prescriptions)
 * from semicolon- and þ-separated files into CVars vectors. Settings round-trip through WDB.ini
 * via readIni and writeSetsToIni. Treatments are saved as wun_ files, which loadWorkItems collects
 * and SendWorkData uploads with their photos, while DownBaseData refreshes base files from the
 * server by comparing stamp files.
 */
package com.CalraRel.WDB;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Each instance keeps only view references, menu handles and task reports; customers, the user and
 * the flow state live in static CVars fields, so a recreated instance sees the same data and
 * state.
 */
public class WunddokuMainActivity extends Activity {
	private Button buttonPaties;
	private Button buttonInfo;
	
	private ImageView imgWiFi;
	private ImageView imgUSB;
	private SensorManager manager;
	private Sensor sensor;
	private SensorEventListener listener;
    /**
     * Moves from 0 to 1 in onStart and back to 0 in onDestroy; being static it outlives a single
     * instance.
     */
    private static int showDemoInfo;
    /**
     * Static so that hideInfo can cancel the last toast from showInfo, even one shown by an
     * earlier instance, before a dialog or menu opens.
     */
    private static Toast toast;
    
    /**
     * True until the first initalize finishes; while it is true, createMainMenu leaves the menu
     * untouched. Logging out and the finish dialog set it back to true.
     */
    private static Boolean isStart = true;
    private static ActionBar actionBar=null;
    /**
     * Set once getActionBar has been called in onCreate; from then on the two big buttons stay
     * hidden, the action menu is inflated instead, and createMainMenu relabels it.
     */
    private static Boolean isAction = false;
    private ProgressDialog fortschrittDlg;
    private TextView version;
    private TextView titleWindia;
    private TextView titleWunddoku;
    /**
     * Set when a stamp request in DownBaseData does not succeed and the download stops early.
     */
    boolean stop_;
    /**
     * Menu handles filled by createMainMenu; they stay null until that method has run on a menu,
     * which is why setMenuesVisible and checkButtonState test each one first.
     */
    MenuItem miProgress = null;
    MenuItem miKunden = null;
    MenuItem miMAs = null;
    MenuItem miOptions = null;
    MenuItem miLogin = null;
    MenuItem miTransfer = null;
    MenuItem miBirthdays = null;
    MenuItem miInfos = null;
    /**
     * Written by both background tasks; DownBaseData.onPostExecute reads it to decide whether
     * settings are saved and files reread.
     */
    Boolean baseRefresh = false;
    /**
     * Report text built by DownBaseData and shown in DIALOG_DOWNLOAD.
     */
    String miDownInfo = null;
    Boolean isSending = false;
    
    /**
     * Report text built by SendWorkData; null after a send means no toast is shown.
     */
    String mipSendInfo = null;
    /**
     * Counters for uploaded data files, uploaded pictures and deleted files; each send resets them
     * to 0 first.
     */
    int sendcount=0;
    int sendimgcount=0;
    int delcount=0;

    /**
     * Local flow marker beside the global state: StateNewWunde means the wound-type pick leads to
     * a new wound rather than straight to a treatment, and saveVorgang then also rewrites
     * newwunden.dia.
     */
    private CVars.StateEnum meAktualState = CVars.StateEnum.StateNothing;
    Boolean restartMe = false;
	
	/**
	 * Ids for showDialog. Android keeps each dialog built in onCreateDialog per id, so its text is
	 * fixed at first creation unless removeDialog is called, as is done for DIALOG_DOWNLOAD.
	 */
	private static final int DIALOG_IsBenutzer = 1;
	private static final int DIALOG_NoBehandlungen = 2;
	private static final int DIALOG_LogIn=3;
	private static final int DIALOG_NoWLAN=4;
	private static final int DIALOG_ErrorFtpValues=5;
	private static final int DIALOG_NoStammfiles = 6;
	private static final int DIALOG_CLOSE = 7;
	private static final int DIALOG_FINISH = 8;
	private static final int DIALOG_DOWNLOAD = 9;
	
	/**
	 * Lets the missing-base-files dialog appear only once; later checks fall back to a toast.
	 */
	private Boolean showDemoFilesDialog = false;
	
    /**
     * Initial receiver that reacts to WLAN and WiMAX changes; onCreate replaces it with one that
     * handles WLAN only before registering it.
     */
    private BroadcastReceiver myWifiReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// The broadcast carries the NetworkInfo of the network that changed, so only the
			// matching indicator is refreshed.
			NetworkInfo intentNetInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			if (intentNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				checkWiFiConnectivity();
			} else if (intentNetInfo.getType() == ConnectivityManager.TYPE_WIMAX) {
				checkUSBConnectivity();
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// readIni runs before setTheme and super.onCreate so that the theme stored in WDB.ini is
		// in CVars.theme before any view is inflated; it also restores the server settings and
		// stamps.
		readIni();

        setTheme(CVars.theme);
        super.onCreate(savedInstanceState);
        
		setContentView(R.layout.main);
		// Cancels a toast that may still be showing from an earlier instance, since the toast
		// reference is static.
		hideInfo();

        CVars.infoNoBirthdays = this.getString(R.string.infoNoBirthDays);
		
		buttonPaties = findViewById(R.id.btnPaties);
		buttonPaties.setText(R.string.titKunden);
		buttonInfo = findViewById(R.id.btnInfo);

        titleWindia = findViewById(R.id.lblWindia);
        titleWindia.setText(R.string.lblWinDIA);
        titleWunddoku = findViewById(R.id.lblWunddoku);
        titleWunddoku.setText(R.string.lblWunddoku);
        
        // The runtime permissions are requested early, before storage paths and the camera are
        // used.
        this.Berechtigungen();
        // If getActionBar returns null, setTitle throws and the catch puts the combined app title
        // into the window title instead; isAction has already been set to true at that point.
        try {
	        actionBar = getActionBar();
	        isAction = true;

	        actionBar.setTitle(" WundDoku");
	        actionBar.setSubtitle(" WinDIA");
	        actionBar.setDisplayShowTitleEnabled(true);
	        actionBar.setDisplayShowHomeEnabled(true);
	        actionBar.show();
	        titleWindia.setVisibility(View.INVISIBLE);
	        titleWunddoku.setVisibility(View.INVISIBLE);
	        CVars.canUseActionbar = true;  
        } catch (Exception e) {
        	this.setTitle(" "+this.getString(R.string.lblWinDIA) + " " + this.getString(R.string.lblWunddoku));
        	Log.e("WD", "ActionBar create - " + e.getMessage());
		}
		
		version = findViewById(R.id.lblVersion);
		// The version text is fixed in code and inserted into the lblVersion format string.
		String ver = this.getString(R.string.lblVersion,"9.19.11.26");
		version.setText(ver);
		version.invalidate();

		// Both buttons start hidden; setVisibleState shows them only when there is no action bar
		// and customers are loaded.
		buttonInfo.setVisibility(View.INVISIBLE);
		buttonInfo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showInfoActivity();
			}
		});
    	
		buttonPaties.setVisibility(View.INVISIBLE);
		buttonPaties.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Without a logged-in user the toast either asks the user to log in, when staff
				// records exist, or says that the base files are missing.
				hideInfo();
				if(CVars.user == null) {
					if(CVars.Users != null && CVars.Users.size() > 0) {
		            	showInfo(getString(R.string.infoLogin));
					} else {
		            	showInfo(getString(R.string.noStammFiles));
					}
				} else {
						ShowKundenAuswahl();
				}
			}
		});
        
        CTools.ExistsDataPath();
        // One-shot flag: it is cleared before ServiceBaseData starts, so each request starts the
        // service once.
        if (CVars.restartServiceBaseData) {
        	CVars.restartServiceBaseData = false;
        	this.startService(new Intent(this, ServiceBaseData.class));
        }

		imgWiFi = findViewById(R.id.imgWiFi);
		// Sets the WLAN icon and its tag before the click handler can read the tag.
		checkWiFiConnectivity();
		imgWiFi.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				checkWiFiConnectivity();
				// checkWiFiConnectivity has just set the tag to "1" when connected and to "0"
				// otherwise; setWiFiState then switches WLAN off or on depending on whether it is
				// currently enabled.
				setWiFiState(Integer.parseInt(imgWiFi.getTag().toString())== 0);
			}
		});

        try {
			myWifiReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent)
				{
					NetworkInfo intentNetInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
					if (intentNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
						checkWiFiConnectivity();
					} 
				}
			};
			// Registered for CONNECTIVITY_ACTION and unregistered in onDestroy, so the icon
			// follows network changes while the activity lives.
			registerReceiver(myWifiReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        } catch (Exception e) {
        	Log.e("WD", "register Receiver - " + e.getMessage());
		}

        try {
        	manager = (SensorManager) getSystemService(SENSOR_SERVICE);
            sensor = manager.getDefaultSensor(Sensor.TYPE_GRAVITY);
            // Without a gravity sensor onCreate ends here: no listener is registered and
            // initalize(true) is not called from onCreate. The first load is then left to
            // onResume, which calls initalize while the state is still StateNothing.
            if (sensor == null) return;
		} catch (Exception e) {
        	Log.e("WD", "get Sensor - " + e.getMessage());
		}
        
        try {
			// The listener serves only as a trigger: an accuracy report makes the buttons visible,
			// and sensor values are ignored.
			listener = new SensorEventListener() {
				@Override
			    public void onAccuracyChanged(Sensor sensor, int accuracy) {
			        setVisibleState(View.VISIBLE);
			    }
				@Override
			    public void onSensorChanged(SensorEvent event) {
			    }
			};
			manager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_GAME);
		} catch (Exception e) {
        	Log.e("WD", "reg Listener - " + e.getMessage());
		}

        try {
			// Loads the base data and decides which login step to show; an exception is only
			// logged, so the screen stays open.
			this.initalize(true);
		} catch (Exception e) {
			Log.e("WD", e.getMessage());
		}
	}

    /**
     * Asks for account, storage, camera and phone-state permissions in one request, with request
     * code 1, when any of them is missing; exceptions are swallowed.
     */
    private void Berechtigungen() {
        try {
            String[] PERMISSIONS = {
                    Manifest.permission.GET_ACCOUNTS,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_PHONE_STATE,
            };
            if (!hasPermissions(this, PERMISSIONS)) {
                ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
            }
		} catch (Exception e) {
		}
	}	
	
	
	/**
	 * Plain holder for an app's title, package name, version name and version code, with getters
	 * and setters and no other logic.
	 */
	public class App {

		private String title;
		private String packageName;
		private String versionName;
		private int versionCode;

		public void setTitle(String title) {
			this.title = title;
		}

		public String getTitle() {
			return title;
		}

		public void setPackageName(String packageName) {
			this.packageName = packageName;
		}

		public String getPackageName() {
			return packageName;
		}

		public void setVersionName(String versionName) {
			this.versionName = versionName;
		}

		public String getVersionName() {
			return versionName;
		}

		public void setVersionCode(int versionCode) {
			this.versionCode = versionCode;
		}

		public int getVersionCode() {
			return versionCode;
		}

	}



	@Override
	protected void onStart() {
		// showDemoInfo only moves from 0 to 1 here, and onDestroy sets it back to 0.
		if(showDemoInfo==0) {
			showDemoInfo +=1;
		}
		super.onStart();
		if (CVars.aktualState == CVars.StateEnum.StateNothing) {
			Log.i("WD", "onStart - Anwendung wird gestartet ...");
		}
	}

	@Override
	protected void onRestart() {
		// onRestart is the point of return from every child activity; testEnumState reads the
		// state that activity left in CVars and picks the next step.
		super.onRestart();
		Log.i("WD", "onRestart : " +CVars.aktualState.toString());
		testEnumState();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i("WD", "onResume : " +CVars.aktualState.toString());
		// Only a fresh state reloads data, so coming back from child screens does not reread the
		// files.
		if (CVars.aktualState == CVars.StateEnum.StateNothing) {
			this.initalize(true);
		}
		// Registered again here and removed in onPause, so sensor callbacks arrive only while this
		// screen is in front.
		if (listener != null)
			manager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_GAME);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.i("WD", "onPause : " +CVars.aktualState.toString());
		if (listener != null)
			manager.unregisterListener(listener);
	}

	@Override
	protected void onDestroy() {
		// Reset so the counter starts from 0 on the next creation.
		showDemoInfo=0;
		try {
			unregisterReceiver(myWifiReceiver);
		} catch (Exception e) {
			Log.e("WD", "unregister Receiver - " + e.getMessage());
		}
		super.onDestroy();
		// The background base-data service is stopped together with this screen.
		this.stopService(new Intent(this, ServiceBaseData.class));
		Log.i("WD", "onDestroy : " +CVars.aktualState.toString());
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back does not close at once; it asks through DIALOG_FINISH, which saves the settings
        // first when a user is logged in.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	hideInfo();
        	showDialog(DIALOG_FINISH);
        	return true;
        }
        return super.onKeyDown(keyCode, event);
    }
	
	/**
	 * Marks a load, reads the base files when no user or no customers are present, rereads the
	 * settings when the Wunddoku feature is off, then shows the buttons and chooses the login
	 * step. StateWaiting is kept as it is, so a reload started from StateReLoad does not apply the
	 * LastUser entry, which readIni only honours in StateLoading.
	 */
	private void initalize(Boolean showLoginDialog) {
		if(CVars.aktualState != CVars.StateEnum.StateWaiting)
			CVars.aktualState = CVars.StateEnum.StateLoading;
		
			if(CTools.ExistsDataPath()) {
				if(CVars.user == null || CVars.Kunden==null || CVars.Kunden.size()==0) 
					this.readFiles();
			}
			if(!CVars.canUseWunddoku)
				this.readIni();
			
			// Only a load that this call started is marked as ended; a StateWaiting set by the
			// caller stays.
			if(CVars.aktualState == CVars.StateEnum.StateLoading)
				CVars.aktualState = CVars.StateEnum.StateLoadingEnded;
				
		this.setVisibleState(View.VISIBLE);
		testUserState(showLoginDialog);
		// From here on createMainMenu may relabel the menu.
		isStart = false;	
	}
	
	/**
	 * The buttons appear only without an action bar and with customers loaded; the customer button
	 * is enabled only when CTools reports a base data path.
	 */
	private void setVisibleState(int state) {
		Log.i("WD", "setVisibleState : " +state);
			if(!isAction && CVars.Kunden!=null) {
				buttonInfo.setVisibility(state);
				buttonPaties.setVisibility(state);
			} else {
				buttonInfo.setVisibility(View.INVISIBLE);
				buttonPaties.setVisibility(View.INVISIBLE);
			}
		buttonPaties.setEnabled(CTools.getPathStamm() != null);
	}
	
	/**
	 * Chooses the next login step: without a photo path a storage toast; without staff records the
	 * base-files dialog (first time) or a toast; without a user the staff list; with a remembered
	 * user the confirmation dialog when requested.
	 */
	private void testUserState(boolean showLoginDialog) {
		if (CTools.PathPhotos == null) {
        	showInfo(getString(R.string.noStorageCard));
		} else {
			// Users must already be filled by readMitarbeiter, through readFiles, for this check.
			if (CVars.Users.size()==0) {
				if(!this.showDemoFilesDialog){
					this.showDemoFilesDialog = true;
					showDialog(DIALOG_NoStammfiles);
				} else {
					showInfo(getString(R.string.noStammFiles));
				}
			} else {
				if (CVars.user == null) {
					Log.d("WD", "Mitarbeiter is null");
					this.ShowMitarbeiterAuswahl();
				} else {
					// initalize(false), used on a reload, skips the question whether the
					// remembered user is working on the device.
					if(showLoginDialog)
						showDialog(DIALOG_IsBenutzer);
				}
			}
		}
	}
	
	/**
	 * Builds each dialog on its first use per id; later showDialog calls with the same id reuse
	 * it.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		hideInfo();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch(id) {
		case DIALOG_IsBenutzer:
			builder.setTitle(" "+this.getString(R.string.msgUserCon ));
            builder.setIcon(R.drawable.icon);
			// The remembered user's full name goes into the question when the dialog is first
			// built.
			builder.setMessage(this.getString(R.string.msgSindSie,CVars.user.namekomplett));
			builder.setCancelable(false);
			// No leads to the staff list, Yes to the login step for the remembered user.
			builder.setNegativeButton(R.string.btnNein, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface di, int i) {
					ShowMitarbeiterAuswahl();
				}
			});
			builder.setPositiveButton(R.string.btnJa, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface di, int i) {
					ShowMitarbeiterAnmeldung ();
				}
			});
			return builder.create();
		case DIALOG_LogIn:
                builder.setTitle(" "+this.getString(R.string.msgTitLogin));
                builder.setIcon(R.drawable.icon);
                builder.setMessage(R.string.msgLogin);
            // The input is masked; in demo mode the stored password is filled in already.
            final EditText input = new EditText(this);
            input.setTransformationMethod(PasswordTransformationMethod
                        .getInstance());
            if(CVars.isDemo) {
				input.setText(CVars.user.pwd);
            }
            builder.setView(input);
            // Cancel drops the user and sets StateWaiting, so testEnumState only refreshes network
            // information and returns.
            builder.setNegativeButton(R.string.btnAbbrechen,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                CVars.user = null;
								CVars.aktualState = CVars.StateEnum.StateWaiting;
								testEnumState();
								showInfo("Anmeldung fehlgeschlagen !");
                            }
                        });
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            	 public void onClick(DialogInterface dialog, int which) {
                     String value = input.getText().toString();
                     String pwd = CVars.user.pwd;
                     // A wrong password clears the user and shows a toast; in both outcomes the
                     // state becomes StateWaiting, so testEnumState does nothing further.
                     if(!pwd.equals(value)) {
 						CVars.user = null;
 						showInfo("Anmeldung fehlgeschlagen !");
                     }
						CVars.aktualState = CVars.StateEnum.StateWaiting;
						testEnumState();
                 }
            });
		
            return builder.create();
		case DIALOG_NoBehandlungen:
            // Without the Wunddoku feature the builder stays empty, and a dialog without title,
            // text or buttons is returned.
            if (CVars.canUseWunddoku) {
                builder.setTitle(" " + this.getString(R.string.msgWunddokuInfo));
                builder.setIcon(R.drawable.icon);
                builder.setMessage(R.string.infoNoTreatments);
                builder.setCancelable(false);
                builder.setNegativeButton(R.string.btnNein, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface di, int i) {
                        ShowKundenAuswahl();
                    }
                });
                builder.setPositiveButton(R.string.btnJa, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface di, int i) {
                        // Yes marks the new-wound flow, so after a wound type is picked
                        // testEnumState opens ActivityNewWunde.
                        meAktualState = CVars.StateEnum.StateNewWunde;
                        showWundArtWahl();
                    }
                });
            }
			return builder.create();
		case DIALOG_NoWLAN:
			builder.setTitle(" "+this.getString(R.string.msgWunddokuInfo)+" ...");
            builder.setIcon(R.drawable.icon);
            builder.setMessage(R.string.noConnectivity);
			builder.setCancelable(false);
			// OK returns the flow to StateWaiting.
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
			{public void onClick(DialogInterface dialog, int which)
				{CVars.aktualState = CVars.StateEnum.StateWaiting;}
			});
			return builder.create();
		case DIALOG_ErrorFtpValues:
			builder.setTitle(" "+this.getString(R.string.msgWunddokuInfo)+" ...");
            builder.setIcon(R.drawable.icon);
			builder.setMessage("FTP - "+this.getString(R.string.errInput));
			builder.setCancelable(false);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
			{public void onClick(DialogInterface dialog, int which)
				{CVars.aktualState = CVars.StateEnum.StateWaiting;}
			});
			return builder.create();
		case DIALOG_NoStammfiles:
			builder.setTitle(" "+this.getString(R.string.msgWunddokuInfo));
            builder.setIcon(R.drawable.icon);
            String msg = this.getString(R.string.noStammFilesDialog);
            // The resource text uses þ as a line-break marker, which is turned into newlines here.
            builder.setMessage(msg.replace("þ","\n"));
			builder.setCancelable(false);
			
			// No opens the server options screen; Yes opens the info screen.
			builder.setNegativeButton(R.string.btnNein, new DialogInterface.OnClickListener()
			{public void onClick(DialogInterface di, int i)
				{showOptionsFTP(); }
			});
			builder.setPositiveButton(R.string.btnJa, new DialogInterface.OnClickListener()
			{public void onClick(DialogInterface di, int i)
				{showInfoActivity(); }
			});
			return builder.create();
		case DIALOG_CLOSE:
			builder.setIcon(R.drawable.icon);
			builder.setTitle("  Einstellungs-Info ...");
			builder.setMessage("Um die gewählte Einstellung anzuwenden wird die App beendet.\nStarten Sie diese danach neu.");
			// The app ends so that the theme saved in WDB.ini is applied in onCreate on the next
			// start.
			builder.setPositiveButton(R.string.btnOK, new DialogInterface.OnClickListener()
			{public void onClick(DialogInterface di, int i) { finish(); }});
			return builder.create();
		case DIALOG_FINISH:
			builder.setIcon(R.drawable.icon);
			builder.setTitle("  "+getString(R.string.titFinish));
			builder.setNegativeButton(R.string.btnAbbrechen, new DialogInterface.OnClickListener()
			{public void onClick(DialogInterface di, int i) {   }
			});
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
			{public void onClick(DialogInterface di, int i) {
				if (CVars.user != null) {
					isStart = true;
					writeSetsToIni(true);
				} else
					finish();
			}
			});
			return builder.create();
		case DIALOG_DOWNLOAD:
			builder.setIcon(R.drawable.icon);
			builder.setTitle(" Download - Info ...");
			// miDownInfo is read when the dialog is built; DownBaseData calls removeDialog first
			// so that each download shows its own report.
			builder.setMessage(miDownInfo);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
			{public void onClick(DialogInterface di, int i) {
			}
			});
			return builder.create();
		}
		return super.onCreateDialog(id);
	}
	
	
	/**
	 * Shows a long toast; "||" in the text becomes a line break, so "a||b" shows two lines. The
	 * toast is kept so hideInfo can cancel it.
	 */
	private void showInfo(String info) {
		info = info.replace("||", "\n");
		toast = Toast.makeText(getApplicationContext(), info, Toast.LENGTH_LONG);
		toast.show();			
	}

	 private void hideInfo() {
		 if (toast != null) { 
		        toast.cancel(); 
		    }        
	}
	
	 
	private void showGeburtstage() {
		hideInfo();
		startActivity(new Intent(this, ActivityBirthDayList.class));
	}
	
	/**
	 * Leaves StateReLoad untouched so a pending reload still runs on return; any other state
	 * becomes StateNothing, which makes onResume call initalize.
	 */
	private void showInfoActivity() {
    	hideInfo();
    	if (CVars.aktualState != CVars.StateEnum.StateReLoad)
    		CVars.aktualState = CVars.StateEnum.StateNothing;
	    startActivity(new Intent(this, ActivityInfo.class));
	}
	
	/**
	 * Each navigation helper sets the state before starting its activity, because testEnumState
	 * reads that state on return to choose the next step.
	 */
	private void showWunden() {
    	CVars.aktualState = CVars.StateEnum.StateShowWunden;
	    startActivity(new Intent(this, ActivityListeWunden.class));
	}
	
	private void showBehandlungen() {
    	CVars.aktualState = CVars.StateEnum.StateShowBehandlungen;
	    startActivity(new Intent(this, ActivityListeBehandlungen.class));
	}
	
	private void showWundArtWahl() {
    	CVars.aktualState = CVars.StateEnum.StateWundArtWahl;
	    startActivity(new Intent(this, ActivityListeWundArten.class));
	}
	
	private void showNewWunde() {
    	CVars.aktualState = CVars.StateEnum.StateNewVorgang;
	    startActivity(new Intent(this, ActivityNewWunde.class));
	}

	private void showNewBehandlung() {
    	CVars.aktualState = CVars.StateEnum.StateNewVorgang;
		// The start time of the treatment is taken when its screen opens.
		CVars.VorgangStartTime = CTools.ActualDateTime();
		startActivity(new Intent(this, ActivityVorgang.class));
	}

	private void ShowMitarbeiterAuswahl() {
		// StateUserWahlPhone is kept so that the return from the staff list dials a number instead
		// of starting a login.
		switch (CVars.aktualState) {
			case StateUserWahlPhone:
				break;
			default:
		    	CVars.aktualState = CVars.StateEnum.StateUserWahl;
			    break;
		}
	    startActivity(new Intent(this, ActivityListeMitarbeiter.class));
	}

	private void ShowInputNewKunde() {
	    startActivity(new Intent(this, ActivityNewPati.class));
	}

	private void ShowMitarbeiterAnmeldung () {
		hideInfo();
		// In demo mode a missing, empty or default password skips the login screen: StateAnmeldung
		// is handled at once, which greets the user and loads the work items.
		if(CVars.isDemo && (CVars.user.pwd==null || CVars.user.pwd.equals("") || CVars.user.pwd.equals("abcd"))) {
			CVars.aktualState = CVars.StateEnum.StateAnmeldung;
			this.setVisibleState(View.VISIBLE);
			testEnumState();
		} else {
			CVars.aktualState = CVars.StateEnum.StateAnmeldung;
		    startActivity(new Intent(this, ActivityLogin.class));
		}		
	}
	
	/**
	 * Like showInfoActivity, a pending StateReLoad is kept so the reload runs when the options
	 * screen closes.
	 */
	private void showOptionsFTP() {
    	if (CVars.aktualState != CVars.StateEnum.StateReLoad)
    		CVars.aktualState = CVars.StateEnum.StateOptions;
	    startActivity(new Intent(this, ActivityOptions.class));
	}

	/**
	 * Hides the entries while a background task runs; miOptions stays visible because it carries
	 * the progress bar. The handles must have been set by createMainMenu.
	 */
	private void setMenuesInvisible () {
		miKunden.setVisible(false);
		miMAs.setVisible(false);
		miLogin.setVisible(false);
		miTransfer.setVisible(false);
		miBirthdays.setVisible(false);
		miInfos.setVisible(false);
	}

	/**
	 * Restores the entries after a task: customers and staff need a user and loaded customers,
	 * transfer needs unsent work items, birthdays need staff records, and info is shown only with
	 * an action bar.
	 */
	private void setMenuesVisible () {
		if (miKunden != null) {
			miKunden.setVisible(CVars.user != null && CVars.Kunden != null);
		}
		if (miMAs != null)	{
	        miMAs.setVisible(CVars.user != null && CVars.Kunden != null);
		}
		if (miOptions != null)	{
			miOptions.setVisible(true);
		}
		if (miLogin != null)	{
			miLogin.setVisible(true);
		}
		if (miTransfer != null)	{
			miTransfer.setVisible(CVars.user != null && CVars.workItems != null && CVars.workItems.size() > 0 && CVars.getCountNoSendedWorkItems() > 0);
		}
		if (miBirthdays != null)	{
			miBirthdays.setVisible(CVars.user != null && CVars.Users != null);
		}
		if (miInfos != null)	{
			miInfos.setVisible(CVars.canUseActionbar);
		}
	}

	/**
	 * Returns the byte size of pati.dia in the base path, or 0 when it is missing;
	 * ShowKundenAuswahl compares it with the size readKunden recorded to detect a replaced file.
	 */
	@SuppressWarnings("deprecation")
	private long GetKundenFileLength() {
		File dir = new File(CTools.getPathStamm());

		String filename="pati.dia";
			File file = new File(dir.getAbsolutePath() + "/" + filename);
			if (!file.exists() || !file.isFile())
			{
				return 0;
			}
			return file.length();
	}
	
	private void ShowKundenAuswahl() {
    	CVars.aktualState = CVars.StateEnum.StateKundenWahl;
    	CTools.getExternalStorage();
    	// If pati.dia changed size since the last read, for example after a download, all base
    	// files are read again before the list opens.
    	if(CVars.KundenFileLength != GetKundenFileLength())
    		this.readFiles();
	    startActivity(new Intent(this, ActivityListeKunden.class));
	}

	/**
	 * Syncs the menu entries and the customer button with the login state; the login entry toggles
	 * between log-in and log-out text and icon.
	 */
	public void checkButtonState() {
		if (miKunden != null) {
			miKunden.setVisible(CVars.user != null && CVars.Kunden != null);
		}
		if (miMAs != null) {
			miMAs.setVisible(CVars.user != null && CVars.Users != null);
		}
		if (miBirthdays != null) {
			miBirthdays.setVisible(CVars.user != null && CVars.Users != null);
		}
		if (miTransfer != null) {
			miTransfer.setVisible(CVars.user != null && CVars.workItems != null && CVars.workItems.size() > 0 && CVars.getCountNoSendedWorkItems() > 0);
		}
		if (miLogin != null) {
			if(CVars.user == null) {
				miLogin.setIcon(R.drawable.anmelden);
				miLogin.setTitle(this.getString(R.string.btnAnmelden));
			} else {
				miLogin.setIcon(R.drawable.abmelden);
				miLogin.setTitle(this.getString(R.string.btnAbmelden));
			}
		}
		// The customer button needs both a user and loaded customers; with an action bar both
		// buttons stay hidden.
		buttonPaties.setEnabled(CVars.user != null && CVars.Kunden != null);
		if (CVars.canUseActionbar) {
			buttonPaties.setVisibility(View.INVISIBLE);
			buttonInfo.setVisibility(View.INVISIBLE);
		}
	}


	/**
	 * Dispatches on the state a child activity left: most cases open the next activity and return,
	 * while StateWaiting, StateFinished and the break states end the flow. CVars.Neustart closes
	 * the screen instead. Before dispatching, it logs network information, refreshes the WLAN icon
	 * and fetches ANDROID_ID once for the device section of saved treatments.
	 */
	public void testEnumState() {
		Log.i("WD", "EnumButtonTest - " +CVars.aktualState.toString());
        if (CVars.Neustart) {
            CVars.Neustart = false;
            finish();
        } else {
            checkNetWorkConnectivity();
            checkWiFiConnectivity();
			if (CVars.androidID == null || (CVars.androidID == "")) {
				CVars.androidID = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
			}
            switch (CVars.aktualState) {
                case StateUserWahlPhone: {
                    // Set before dialling so that the return from the dialer ends at
                    // StateButtonMenuBreak instead of dialling again.
                    CVars.aktualState = CVars.StateEnum.StateButtonMenuBreak;
                    // One or two usable numbers both dial getTheOneNumber, which prefers nummer;
                    // with none nothing happens. Example: tel1 "0123-45" and an empty tel2 give a
                    // count of 1 and dial 012345, unless nummer is set.
                    switch (this.getCountNumbersFromUserPhone()) {
                        case 2: {
                            String number = this.getReplacedNumber(this.getTheOneNumber());
                            if (number.equals("")) {
                                return;
                            }
                            this.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
                            return;
                        }
                        case 1: {
                            String number = this.getReplacedNumber(this.getTheOneNumber());
                            if (number.equals("")) {
                                return;
                            }
                            this.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
                            return;
                        }
                    }
                    return;
                }
                case StateShowUsers: {
                    // There is no return here, so execution falls through to the next group of
                    // cases, which returns.
                    this.ShowMitarbeiterAuswahl();
                }
                case StateFinished:
                case StateButtonMenuBreak:
                case StateInfoActivityBreak:
                case StateWaiting: {
                    return;
                }
                case StateInputNewKunde: {
                    this.ShowInputNewKunde();
                    return;
                }
                // New customers are written to newpati.dia before the customer list reopens.
                case StateInputNewKundeAdded: {
                    this.saveNewKunden();
                    this.ShowKundenAuswahl();
                    return;
                }
                case StateInputNewKundeExists: {
                    this.ShowKundenAuswahl();
                    this.showInfo("Der eingegebene Kunde existiert bereits.");
                    return;
                }
                case StateUserWahl: {
                    // The staff list returned without a pick: the user is told to log in and the
                    // flow waits.
                    if (CVars.user == null) {
                        this.showInfo(this.getString(R.string.infoLogin));
                        CVars.aktualState = CVars.StateEnum.StateWaiting;
                        this.checkButtonState();
                        return;
                    }
                    this.ShowMitarbeiterAnmeldung();
                    return;
                }
                case StateAnmeldung: {
                    if (CVars.user == null) {
                        this.showInfo("Anmeldung fehlgeschlagen !");
                    } else {
                        // After a successful login the user's unsent work items are collected for
                        // the transfer menu.
                        this.showInfo(this.getString(R.string.infoWelcome, CVars.user.VornameName() + "."));
                        this.loadWorkItems();
                    }
                    this.checkButtonState();
                    return;
                }
                case StateKundenWahl: {
                    // Returning without a customer ends the flow.
                    if (CVars.kunde == null) {
                        return;
                    }
                    // Existing wounds come first, then stored treatments; with neither, the user
                    // is asked whether to record a new wound.
                    if (this.loadWunden()) {
                        this.showWunden();
                        return;
                    }
                    if (this.loadWundbehandlungen()) {
                        this.showBehandlungen();
                        return;
                    }
                    this.showDialog(DIALOG_NoBehandlungen);
                    return;
                }
                // Cancelling the wound list returns to the customer list and clears the new-wound
                // marker.
                case StateWundWahlBreak: {
                    this.meAktualState = CVars.StateEnum.StateNothing;
                    this.ShowKundenAuswahl();
                    return;
                }
                case StateInputNewWundeExists: {
                    this.meAktualState = CVars.StateEnum.StateNothing;
                    // The half-built treatment is dropped together with the marker.
                    CVars.behandlung = null;
                    this.ShowKundenAuswahl();
                    this.showInfo("Die eingegebene Wunde existiert bereits.");
                    return;
                }
                case StateInputNewWundeBreak: {
                    this.meAktualState = CVars.StateEnum.StateNothing;
                    CVars.behandlung = null;
                    this.ShowKundenAuswahl();
                    return;
                }
                case StateInputNewWundeAdded: {
                    this.showNewBehandlung();
                    return;
                }
                // With a wound still selected the flow stays in new-wound mode for the next pick.
                case StateBehandlungsWahlBreak: {
                    if (CVars.wunde != null) {
                        this.meAktualState = CVars.StateEnum.StateNewWunde;
                    }
                    this.ShowKundenAuswahl();
                    return;
                }
                case StateShowWundenNewSelected: {
                    CVars.wunde = null;
                    this.meAktualState = CVars.StateEnum.StateNewWunde;
                    this.showWundArtWahl();
                    return;
                }
                case StateShowWundenSelected: {
                    // If this wound already has treatments and none is in progress, their list is
                    // shown.
                    if (this.loadWundbehandlungen() && CVars.behandlung == null) {
                        this.meAktualState = CVars.StateEnum.StateNothing;
                        this.showBehandlungen();
                        return;
                    }
                    if (CVars.wunde != null) {
                        // Otherwise a new treatment is built from the wound-type template whose
                        // name matches the wound's type, ignoring case, and dated now; with no
                        // match behandlung is cleared and the flow stops.
                        for (CWundArt cWundArt : CVars.WundArten) {
                            if (!cWundArt.Bezeichnung.equalsIgnoreCase(CVars.wunde.Wundart)) continue;
                            CVars.behandlung = new CBehandlung(0);
                            CVars.behandlung.datum = CTools.ActualDateTime();
                            CVars.behandlung.wunddatum = CVars.wunde.Datum;
                            CVars.behandlung.wundtext = CVars.wunde.Bezeichnung;
                            CVars.behandlung.kunde = CVars.kunde;
                            CVars.behandlung.wundart = new CWundArt(cWundArt.Index);
                            CVars.behandlung.wundart.Bezeichnung = cWundArt.Bezeichnung;
                            CVars.behandlung.wundart.WBSItems = cWundArt.WBSItems;
                            CVars.behandlung.wundart.WBHItems = cWundArt.WBHItems;
                            this.showNewBehandlung();
                            return;
                        }
                        CVars.behandlung = null;
                        return;
                    }
                    // With no wound chosen, the new-wound path starts with the wound-type list.
                    this.meAktualState = CVars.StateEnum.StateNewWunde;
                    this.showWundArtWahl();
                    return;
                }
                case StateShowBehandlungen: {
                    if (CVars.behandlung == null) {
                        this.ShowKundenAuswahl();
                        return;
                    }
                    // A treatment with a negative wound index and an empty start time first needs
                    // a wound type.
                    if (CVars.behandlung.wundeindex < 0 && "".equals(CVars.behandlung.von)) {
                        this.showWundArtWahl();
                        return;
                    }
                    this.showNewBehandlung();
                    return;
                }
                case StateWundArtWahl: {
                    if (CVars.wundart == null) {
                        this.ShowKundenAuswahl();
                        return;
                    }
                    // meAktualState decides: a new wound first, otherwise straight to the
                    // treatment.
                    if (this.meAktualState == CVars.StateEnum.StateNewWunde) {
                        this.showNewWunde();
                        return;
                    }
                    this.showNewBehandlung();
                    return;
                }
                case StateVorgangBreak: {
                    this.meAktualState = CVars.StateEnum.StateNothing;
                    CVars.behandlung = null;
                    this.ShowKundenAuswahl();
                    return;
                }
                case StateVorgangChanged: {
                    // After saving, the work items are reloaded so the transfer menu sees the new
                    // file; the treatment list opens only if this customer has an accepted
                    // treatment.
                    this.saveVorgang();
                    this.loadWorkItems();
                    if (!this.loadWundbehandlungen()) return;
                    this.showBehandlungen();
                    return;
                }
                // The option screens leave one of these states; the settings are saved, and for a
                // new load the pending work files are sent as well.
                case StateOptionsSaveIni: {
                    this.writeSetsToIni(false);
                    return;
                }
                case StateOptionsNewLoadAndEnded: {
                    this.sendWorkFiles();
                    this.writeSetsToIni(false);
                    return;
                }
                case StateOptionsNewLoad: {
                    this.writeSetsToIni(false);
                    this.sendWorkFiles();
                    return;
                }
                // Full reload: the state is parked at StateWaiting so initalize keeps it and
                // readIni skips LastUser, and clearing Kunden forces readFiles.
                case StateReLoad: {
                    CVars.aktualState = CVars.StateEnum.StateWaiting;
                    this.writeSetsToIni(false);
                    this.sendWorkFiles();
                    CVars.Kunden = null;
                    this.initalize(false);
                }
            }
        }
    }
	
		
	/**
	 * Rewrites newpati.dia with a first line holding the current time, which readKundenNew skips,
	 * then one line per new customer with nine ';' fields in the order readKundenNew reads them.
	 */
	private void saveNewKunden() {
		StringBuilder sb = new StringBuilder();
		sb.append(CTools.ActualDateTime());
		sb.append('\n');

		for (CKunde kunde : CVars.KundenNew) {
			sb.append(kunde.index + 
					";" + kunde.name + 
					";" + kunde.vorname + 
					";" + kunde.plzort + 
					";" + kunde.strasse + 
					";" + kunde.versnummer + 
					";" + kunde.pflegestufe + 
					";" + kunde.geboren + 
					";" + kunde.dsguid);
			sb.append('\n');
		}
		this.writeFile("","newpati.dia", sb.toString());
	}

    /**
     * With an action bar the action menu is inflated and relabelled at once; otherwise the plain
     * menu is used unchanged.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        if (isAction) {
            inflater.inflate(R.menu.actionauf, menu);
            createMainMenu(menu);
        } else
            inflater.inflate(R.menu.auf, menu);
        return super.onCreateOptionsMenu(menu);
    }
	
    /**
     * The menu is relabelled each time it opens, so its entries reflect the current user and
     * connection.
     */
    @Override
    public boolean onMenuOpened (int featureId, Menu menu) {
        hideInfo();
        if (isAction) {
            createMainMenu(menu);
        }
        return super.onMenuOpened(featureId, menu);
    }

    /**
     * Relabels the inflated items by position 0 to 6 and stores their handles; it relies on the
     * menu resource having that order and on the options and transfer entries having submenus.
     */
    private boolean createMainMenu(Menu menu) 
    {
        hideInfo();
        if (menu == null)
            return false;
		// Skipped during start-up and after logout until initalize runs again.
		if (isStart)
			return false;

		Boolean hasMenuItem = menu.getItem(0).getTitle() == null ? false : true; 
		if (menu != null && hasMenuItem && menu.getItem(0).getTitle().toString().indexOf(this.getString(R.string.menuOptions)) > -1)
			return false;

		// The connection labels are fetched once for the transfer submenu; an empty string
		// disables that entry.
		String wifi = this.checkMobilityWIFI();
		String lan = this.checkMobilityLAN();
        MenuItem item;
        
		item = menu.getItem(0);
		item.setIcon(R.drawable.paties);
		item.setTitle(R.string.titKunden);
		miKunden = item;
		miKunden.setVisible(CVars.user != null);

		item = menu.getItem(1);
        item.setIcon(R.drawable.users);
        item.setTitle(R.string.titMitarbeiter);
		miMAs = item;
		miMAs.setVisible(CVars.user != null);

        item = menu.getItem(2);
		item.setIcon(R.drawable.options);
        item.setTitle(this.getString(R.string.menuOptions));
		miOptions = item;
		// The options item doubles as miProgress, where a running task shows its progress bar.
		miProgress = item;
        
        SubMenu subMenuO = item.getSubMenu();
        subMenuO.setHeaderTitle("  "+this.getString(R.string.menuOptions)+" ...");
        subMenuO.setHeaderIcon(R.drawable.icon);
        
        MenuItem subitem = subMenuO.getItem(0);
        subitem.setIcon(R.drawable.options);
        String sTitle = "Einstellungen ...";
        subitem.setTitle("  " + sTitle);

        subitem = subMenuO.getItem(1);
        sTitle = getString(R.string.menuDataReReading);
        subitem.setIcon(R.drawable.refresh);
        subitem.setTitle("  " + sTitle);

        subitem = subMenuO.getItem(2);        
		sTitle = getString(R.string.menuDeleteNullPhotos)+" "+getString(R.string.btnDelete).toLowerCase();
        subitem.setIcon(R.drawable.delete);
		subitem.setTitle("  "+sTitle);

        subitem = subMenuO.getItem(3);        
		sTitle = getString(R.string.infoMainTheme);
		// The entry names the theme the toggle switches to: while the light theme is active it
		// offers the dark one.
		if(CVars.theme == android.R.style.Theme_Holo_Light) {
			subitem.setIcon(R.drawable.themeblack);
			sTitle += " : "+getString(R.string.infoThemeBlack);
		} else {
			subitem.setIcon(R.drawable.themewhite);			
			sTitle += " : "+getString(R.string.infoThemeWhite);
		}

		subitem.setTitle("  "+sTitle);
		
        // Entries 4 and 5 are hidden; entry 4 still gets a title, and entry 6 is the visible
        // download entry.
        this.setMenuInvisible(subMenuO.getItem(4));        
        this.setMenuInvisible(subMenuO.getItem(5));        

        subitem = subMenuO.getItem(4);
        subitem.setIcon(R.drawable.holen);
        subitem.setTitle(" "+getString(R.string.menuDataDownload));

        subitem = subMenuO.getItem(6);
        subitem.setTitle(" "+getString(R.string.menuDataDownload));
        subitem.setIcon(R.drawable.holen);
        subitem.setEnabled(true);

		item = menu.getItem(3);
		if (CVars.user == null) {
			item.setIcon(R.drawable.anmelden);
			item.setTitle(this.getString(R.string.btnAnmelden));
		} else {
			item.setIcon(R.drawable.abmelden);
			item.setTitle(this.getString(R.string.btnAbmelden));
		}
		miLogin = item;
		
		item = menu.getItem(4);
		item.setIcon(R.drawable.transfer);
		item.setTitle(R.string.menuDatenTransfer);
		// Transfer is visible only with a user and at least one unsent work item.
		item.setVisible(CVars.user != null && CVars.workItems != null && CVars.workItems.size() > 0 && CVars.getCountNoSendedWorkItems() > 0);
		miTransfer = item;
		
        SubMenu subMenu = item.getSubMenu();
        subMenu.setHeaderTitle("  "+this.getString(R.string.menuDatenTransfer)+" ...");
        subMenu.setHeaderIcon(R.drawable.icon);

        subitem = subMenu.getItem(0);
        subitem.setTitle(wifi.equals("") ? "WLAN (nicht verfügbar)" : "per WLAN (" + wifi + ")");
        subitem.setIcon(R.drawable.holen);
        subitem.setEnabled(!wifi.equals(""));
        
        subitem = subMenu.getItem(1);
        subitem.setTitle(lan.equals("") ? "Netzanbieter (nicht verfügbar)" : "per Netzanbieter (" + lan + ")");
        subitem.setIcon(R.drawable.holen);
    	subitem.setEnabled(!lan.equals(""));

		item = menu.getItem(5);
		item.setIcon(R.drawable.birthday);
		item.setTitle(R.string.titBirthDays);
		item.setVisible(CVars.user != null);
		miBirthdays = item;
		
		item = menu.getItem(6);
		item.setIcon(R.drawable.info);
		item.setTitle(R.string.btnInfo);
		miInfos = item;

        return true;
    }
    
    public void setMenuInvisible(MenuItem miBuffer) {
    	miBuffer.setVisible(false);
    }
    
    /**
     * Handles menu picks by id; most cases act and return true, and any exception is logged and
     * passed on to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	String wifi = this.checkMobilityWIFI();
        String lan = this.checkMobilityLAN();
    	
		try { 
			switch (item.getItemId()) {
			case R.id.item1:
				this.ShowKundenAuswahl ();
				break;
			case R.id.item2:
		    	// Phone mode: the staff list opens to pick a person to call.
		    	CVars.aktualState = CVars.StateEnum.StateUserWahlPhone;
		        ShowMitarbeiterAuswahl();
		        break;
			case R.id.item3:
				break;
			case R.id.item4:
				// The login entry toggles. Without a user it opens the staff list, or warns when
				// base files are missing after the demo dialog was shown; with a user it saves the
				// settings, logs out and resets the screen.
				if(CVars.user==null) {
					if(!CVars.existStammFiles && showDemoFilesDialog) {
		            	showInfo(this.getString(R.string.noStammFiles));
					} else {
						ShowMitarbeiterAuswahl();
					}
				} else {
					CVars.aktualState = CVars.StateEnum.StateWaiting;
			        writeSetsToIni(false);
					CVars.user = null;						
					
					buttonPaties.setEnabled(false);

					CVars.aktualState = CVars.StateEnum.StateNothing;
					this.setVisibleState(View.VISIBLE);
					hideInfo();
					// isStart set to true keeps createMainMenu from relabelling until initalize
					// runs again.
					isStart = true;
					checkButtonState();
				}
				break;
			case R.id.item5:
			// WLAN is preferred; the mobile route is taken only when a mobile network type is
			// known and isOnline reports a connection. dataSendState records the chosen route.
			if(!wifi.equals("")) {
				CVars.dataSendState = CVars.DataSendStateEnum.perIISWLAN;
				this.sendWorkFiles();
			} else if(!lan.equals("") && isOnline()) {
				CVars.dataSendState = CVars.DataSendStateEnum.perIISNet;
				this.sendWorkFiles();
			} else {
				showInfo("Keine Internetverbindung!");
			}
		        break;
			case R.id.item6: //Geburtstage
		        showGeburtstage();
		        break;
			case R.id.item7: //Info's
				this.showInfoActivity();
		        return true;
			case R.id.subitem31:
				this.showOptionsFTP();
		        return false;
			case R.id.subitem32:
		        readFiles();
				showInfo(this.getString(R.string.menuBaseData) + " wurden neu geladen");
		        return true;
			case R.id.subitem33:
				this.deleteNullPhotos();
				break;
			case R.id.subitem34: //theme
				// Toggles between the light and the dark Holo theme; it is saved and the app asks
				// to close, because the theme is applied only in onCreate.
				if (CVars.theme == android.R.style.Theme_Holo_Light)
					CVars.theme = android.R.style.Theme_Holo;
				else
					CVars.theme = android.R.style.Theme_Holo_Light;
				this.restartMe = true;
				this.writeSetsToIni(false);
				this.showDialog(DIALOG_CLOSE);
				break;
			case android.R.id.home:
				return false;
			case R.id.subitem38:
			if(!wifi.equals("")) {
				CVars.dataSendState = CVars.DataSendStateEnum.perIISWLAN;
				// Same route choice as for sending; DownBaseData gets the WLAN or the internet
				// server address as its second parameter.
				if (miProgress != null) {
					miProgress.setActionView(R.layout.progressbar);
					miProgress.expandActionView();
				}
				this.setMenuesInvisible();
				DownBaseData loadTask = new DownBaseData();
				loadTask.execute("Download ", CVars.iisWLAN);
			} else if(!lan.equals("") && isOnline()) {
				CVars.dataSendState = CVars.DataSendStateEnum.perIISNet;
				if (miProgress != null) {
					miProgress.setActionView(R.layout.progressbar);
					miProgress.expandActionView();
				}
				this.setMenuesInvisible();
				DownBaseData loadTask = new DownBaseData();
				loadTask.execute("Download ", CVars.iisAddress);
			} else {
				showInfo("Keine Internetverbindung!");
			}
				return true;
			default:
		        return super.onOptionsItemSelected(item);
			}
			return true;
		} catch (Exception e) {
			Log.e("WD", "onOptionsItemSelected - " + e.getMessage());
	        return super.onOptionsItemSelected(item);
		} 
    }
    
    /**
     * Rebuilds CVars.workItems from the wun_ files in PathDaten, keeping only those not flagged as
     * sent, then attaches photos from PathPhotos by file name. Without a logged-in user the list
     * stays empty.
     */
    private void loadWorkItems() {
		CVars.workItems = new Vector<CWorkItem>();
		if (CVars.user == null) {
			return;
		}
		
		// PathDaten is created when missing.
		File dir = new File(CTools.PathDaten);
		if (!dir.exists()) {
			dir.mkdir();
        }
		if (!dir.isDirectory()) {
        	return;
        }

		int i = 0;
		try {
			File[] files = dir.listFiles();
			if (files != null) {
		        for (int fileCount = 0; fileCount < files.length; fileCount++) {
		        	File file = files[fileCount];
		        	if (!file.isDirectory()) {
				        String fileName = file.getName();
						// Only file names that contain a dot and start with wun_ are read.
						if ((fileName.indexOf(".") != -1)) {
							String sExt = fileName.substring(fileName.indexOf("."));
							if ((!fileName.startsWith("wun_")) || (fileName.indexOf(sExt) == -1))
									continue;
							if (file.isDirectory())
									continue;
						// Files that are empty or cannot be read are skipped.
						String sContent=CTools.readFile(dir.getAbsolutePath(), fileName, 1);
						if (sContent==null || (sContent.equals("")))
							continue;
						
						CWorkItem workItem = new CWorkItem(i);
						workItem.fileName = fileName;
						workItem.fileDatum = CTools.DateFromFileName(fileName);
						// Every item is attributed to the logged-in user, whatever the file's
						// Bearbeiter section says.
						workItem.MitarbeiterIdx = CVars.user.index;
						// Lines are separated by þ; a bracketed line sets the section s, and
						// key=value lines are read according to s, so after [Kunde] the line
						// DsGUID=X sets kundedsguid to X.
						String[] lines = sContent.split("þ");
						int s = 0;
						for (int l = 0; l < lines.length; l++) {
							if (lines[l] == "")
								continue;
							if (lines[l].startsWith("[")) {
								if (lines[l].equals("[Wundart]"))
									s=1;
								else if (lines[l].equals("[Bearbeiter]"))
									s=2;
								else if (lines[l].equals("[Kunde]"))
									s=3;
								else if (lines[l].equals("[Dauer]"))
									s=4;
								else if (lines[l].equals("[Wundbeschreibung]"))
									s=5;
								else if (lines[l].equals("[Wundbehandlung]"))
									s=6;
								else 
									continue;
							} else if (lines[l].indexOf("=") != -1) {
								String[] splitL = lines[l].split("=");
								// A key without a value, such as Name=, is skipped.
								if ((splitL.length) < 2) 
									continue;
								switch (s) {
									case 1: //Wundart
										if (splitL[0].equals("Wundart"))
											workItem.wundart = splitL[1];
										else if (splitL[0].equals("Wunddatum"))
											workItem.wunddatum = splitL[1];
										else if (splitL[0].equals("Wundbeschreibung"))
											workItem.wundbezeichnung = splitL[1];
										else if (splitL[0].equals("DsGUID"))
											workItem.wunddsguid = splitL[1];
										break;
									case 2: //Bearbeiter
										if (splitL[0].equals("Name")) {
										} else if (splitL[0].equals("Gesendet")) {
											// Gesendet=1 marks the file as sent, and any other
											// number counts as unsent; a value that is not a
											// number throws and ends the scan of all files through
											// the outer catch.
											workItem.gesendet = (Integer.parseInt(splitL[1]) == 1);
										}
										break;
									case 3: //Kunde
										if (splitL[0].equals("Name"))
											workItem.kunde = splitL[1];
										else if (splitL[0].equals("DsGUID"))
											workItem.kundedsguid = splitL[1];
										break;
								}
							}
						}
						
						if(!workItem.gesendet) {
							workItem.bilder = new Vector<String>();
							// Without a Name line, the customer's name is looked up by DsGUID; a
							// failed lookup leaves it null.
							if(workItem.kunde == null && !workItem.kundedsguid.equals("")) {
								try {
									workItem.kunde = CTools.getKunde(workItem.kundedsguid).NameVorname();
								} catch (Exception e) {
								}
							}
							CVars.workItems.add(workItem);
							i++;
						}
						}
					}
				}
			}
		} catch (Exception e) {
            Log.d("WD", "Fehler beim durchlaufen der Wundbehandlungen.");
		} 

		if (CVars.workItems.size() == 0)
			return;
		
		// Photos are scanned only when there is at least one unsent item.
		File dir2 = new File(CTools.PathPhotos);
		if (!dir2.exists()) {
			dir2.mkdir();
        }
		if (!dir2.isDirectory()) {
        	return;
        }
		
		try {
			File[] files = dir2.listFiles();
			if (files != null) {
		        for (int fileCount = 0; fileCount < files.length; fileCount++) {
					String fileName = files[fileCount].getName();
					if ((fileName.indexOf(".") != -1)) {
				        // The name is cut at its first dot and then at its last underscore, so
				        // wun_7_abc_2.jpg gives wun_7_abc, and the picture joins the first item
				        // whose file name contains that text, such as wun_7_abc.inf. A name with a
				        // dot but no underscore throws and stops the photo scan.
				        fileName = fileName.substring(0, fileName.indexOf("."));
						fileName = fileName.substring(0, fileName.lastIndexOf("_"));
	        			for (CWorkItem workItem : CVars.workItems) {
	        				if (workItem.fileName.indexOf(fileName) > -1) {
	        					workItem.bilder.add(files[fileCount].getName());
		        				break;
	        				}
	        			}
					}
				}
			}
		} catch (Exception e) {
            Log.d("WD", "Fehler beim durchlaufen der Wundbilder.");
		} 
    }

    /**
     * Checks the preconditions, then runs SendWorkData in the background with the server address
     * from CTools.getIISAddress(false).
     */
    private void sendWorkFiles() {
    	// An encryption password must be set in the options before anything is sent.
    	if (CVars.sCryptCode.equals("")) {
            this.showInfo("Kein Verschlüsselungspasswort festgelegt!");
            return;
        }
		if (CVars.user == null)
			return;
		
		// Each empty condition adds a line; a non-blank text after trimming means there is nothing
		// to send, and the method ends here.
		String sInfo = " ";
		if (CVars.workItems==null) {
			sInfo += "Es gibt keine Daten zu senden.\n";
		} else {
			if (CVars.workItems.size() == 0)
				sInfo += "Es gibt keine Daten zu senden.\n";
			
			if (CVars.getCountNoSendedWorkItems() == 0)
				sInfo += "Es gibt keine Daten zu senden.\n";
		}

		if(!sInfo.trim().equals("")) {
			this.showInfo(sInfo.trim());
			return;
		}
		
		// The options item shows a progress bar and the other entries stay hidden until
		// onPostExecute restores them.
		if (miProgress != null) {
			miProgress.setActionView(R.layout.progressbar);
			miProgress.expandActionView();
		}

		this.setMenuesInvisible();
		SendWorkData loadTask;
		
		String usedIIS = CTools.getIISAddress(false);
		loadTask = new SendWorkData();
		loadTask.execute(usedIIS);
    }


    /**
     * Writes WDB.ini in PathStammIntern as key»value lines, the format readIni parses. With logOut
     * the user is cleared only after its index was written, so the next start still proposes that
     * user, and the screen then closes. Any failure is swallowed.
     */
    private void writeSetsToIni(Boolean logOut) {
    	try {
			this.hideInfo();
			StringBuilder sb = new StringBuilder();
			if (CVars.user != null) {
				// LastUser holds the staff index, or -1 without a user; readIni matches it against
				// the index field of each staff record.
				sb.append("LastUser\u00bb" + CVars.user.index);
				sb.append('\n');
			} else {
				sb.append("LastUser\u00bb-1");
				sb.append('\n');
			}
			sb.append("IISAddress\u00bb" + CVars.iisAddress + "\n");
			sb.append("IISFirma\u00bb" + CVars.iisWLAN + "\n");
			sb.append("IISFolder\u00bb" + CVars.iisFolder + "\n");
			sb.append("sCryptCode\u00bb" + CVars.sCryptCode);
			sb.append('\n');
			sb.append("UseTogether\u00bb" + (CVars.useTogether ? "1" : "0")+ "\n");
			sb.append("lastDataRefreshSrv\u00bb" + CVars.lastDataRefreshSrv + "\n");
			sb.append("lastDataRefreshWDini\u00bb" + CVars.lastDataRefreshWDini + "\n");
			sb.append("lastDataRefreshAdr\u00bb" + CVars.lastDataRefreshAdr + "\n");
			sb.append("lastDataRefreshMAs\u00bb" + CVars.lastDataRefreshMAs + "\n");
			sb.append("lastDataRefreshPatis\u00bb" + CVars.lastDataRefreshPatis + "\n");
			sb.append("lastDataRefreshPatiBem\u00bb" + CVars.lastDataRefreshPatiBem + "\n");
			sb.append("lastDataRefreshPatiDia\u00bb" + CVars.lastDataRefreshPatiDia + "\n");
			sb.append("lastDataRefreshPatiVer\u00bb" + CVars.lastDataRefreshPatiVer + "\n");
			sb.append("lastDataRefreshPatiWun\u00bb" + CVars.lastDataRefreshPatiWun + "\n");
			sb.append("lastDataRefreshUpdate\u00bb" + CVars.lastDataRefreshUpdate + "\n");
			sb.append("lastDataRefreshMandant\u00bb" + CVars.lastDataRefreshMandant + "\n");
			sb.append("theme\u00bb" + CVars.theme + "\n");
			if (!CVars.canUseWunddoku) {
				sb.append("NoWunddoku\u00bb1");
				sb.append('\n');
			}
			if(logOut)
				CVars.user = null;
			File dir = new File(CTools.PathStammIntern);
			if (!dir.exists()) {
				dir.mkdir();
			}
			// The file is replaced as a whole, encoded as UTF-8, and closed by try-with-resources.
			try (OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(new File(dir, "WDB.ini")), "UTF-8")) {
				osw.write(sb.toString());
			}
			// StateFinished makes a later testEnumState return without acting.
			CVars.aktualState = CVars.StateEnum.StateFinished;
			if(logOut)
				finish();
		} catch (Exception e) {
		}
	}
    
	/**
	 * Deletes pictures in PathPhotos whose name prefix matches no data file in PathDaten and
	 * reports the count. For example, wun_7_abc_2.jpg loses .jpg, is cut at its last underscore to
	 * wun_7_abc, and is kept only if some data file name contains that text.
	 */
	private void deleteNullPhotos() {
		if (!CTools.ExistsDataPath()) {
			return;
		}

		int filesDeleted = 0;
		File dir = new File(CTools.PathPhotos);
		if (!dir.exists()) {
            // A folder that was just created holds no pictures, so the method returns.
            dir.mkdir();
            return;
        }
		if (!dir.isDirectory()) {
        	return;
        }
		
		try {
			File[] files = dir.listFiles();
			if(files!=null) {
			for (int i = 0; i < files.length; i++) {
				File datei = files[i];
		        String fName=datei.getName();
		        fName = fName.replace(".jpg", "");
		        String fNewName = fName.substring(0, fName.lastIndexOf("_"));
				if(!this.findVorgang(fNewName)){
					datei.delete();
					filesDeleted +=1;
				}
			}
			}
		} catch (Exception e) {
            Log.d("WD", "Fehler beim durchlaufen der Wundbehandlungen des Kunden.");
		} 
		if(filesDeleted >0) {
			this.showInfo(getString(R.string.infoDelPhotos,filesDeleted));
		}  
	}

	/**
	 * Returns true when any file name in PathDaten contains the given text; a missing folder is
	 * created and gives false.
	 */
	private Boolean findVorgang(String fileName) {
		File dir = new File(CTools.PathDaten);
		if (!dir.exists()) {
			dir.mkdir();
        }
		if (!dir.isDirectory()) {
        	return false;
        }
		try {
			File[] files = dir.listFiles();
			if (files != null) {
		        for (int fileCount = 0; fileCount < files.length; fileCount++) {
		        	if (files[fileCount].getName().contains(fileName))
		        		return true;
				}
			}
		} catch (Exception e) {
            Log.d("WD", "Fehler beim durchlaufen der Wundbehandlungen des Kunden.");
		} 
		return false;
	}
    
	/**
	 * Writes the current treatment as ini-like text with the sections that loadWundbehandlungen
	 * and loadWorkItems read. In the new-wound flow, or with a wound selected, it first rewrites
	 * newwunden.dia from CVars.WundenNeu.
	 */
	private void saveVorgang() {
		StringBuilder sb = new StringBuilder();
		if (this.meAktualState == CVars.StateEnum.StateNewWunde || CVars.wunde!=null) {
			for (CWundePati wunde : CVars.WundenNeu) {
				// Each new wound's DsGuID is copied into the treatment's wound type, so after the
				// loop it holds the value of the last new wound.
				CVars.behandlung.wundart.dsguid = wunde.DsGuID;
				// The line layout is PatiID;Datum|Wundart|Bezeichnung|DsGuID, which readWundenNew
				// parses.
				sb.append(wunde.PatiID + ";" + wunde.Datum + "|" + wunde.Wundart + "|" + wunde.Bezeichnung + "|" + wunde.DsGuID + "\r\n");
			}
			this.writeFile("","newwunden.dia", sb.toString());
		}
		
		sb = new StringBuilder();
		sb.append("[Wundart]"+"\r\n");
		sb.append("Wundart="+CVars.behandlung.wundart.Bezeichnung+"\r\n");
		sb.append("Wunddatum="+CVars.behandlung.wunddatum+"\r\n");
		sb.append("Wundbeschreibung="+CVars.behandlung.wundtext+"\r\n");
		sb.append("DsGUID="+CVars.wundDSGUID+"\r\n");
		sb.append("\r\n");
		sb.append("[Bearbeiter]"+"\r\n");
		// A treatment edited by another user keeps both names joined by "|", so editor A followed
		// by B gives A|B.
		if (CVars.behandlung.bearbeiter == null) {
			CVars.behandlung.bearbeiter = CVars.user.namekomplett;
		} else if (!CVars.behandlung.bearbeiter.equals(CVars.user.namekomplett)) {
			CVars.behandlung.bearbeiter = CVars.behandlung.bearbeiter + "|" + CVars.user.namekomplett; 
		}
		sb.append("Name=" + CVars.behandlung.bearbeiter + "\r\n");
		sb.append("BearbeitetAm="+CTools.ActualDate()+"\r\n");
		// Gesendet=0 marks the file for the next transfer; loadWorkItems collects only unsent
		// files.
		sb.append("Gesendet=0"+"\r\n");
		sb.append("\r\n");
		sb.append("[Gerät]"+"\r\n");
		sb.append("AndroidID="+CVars.androidID+"\r\n");
		sb.append("\r\n");
		sb.append("[Kunde]"+"\r\n");
		// Full customer details are written only for customers created on the device; known
		// customers are identified by their DsGUID alone.
		if (CVars.kunde.isNew) {
			sb.append("Name="+CVars.kunde.NameVorname()+"\r\n");
			sb.append("Strasse="+CVars.kunde.strasse+"\r\n");
			sb.append("Nachname="+CVars.kunde.name+"\r\n");
			sb.append("Vorname="+CVars.kunde.vorname+"\r\n");
			sb.append("VSNR="+CVars.kunde.versnummer+"\r\n");
			sb.append("Strasse="+CVars.kunde.strasse+"\r\n");
			sb.append("Geboren="+CVars.kunde.geboren+"\r\n");
			sb.append("PLZOrt="+CVars.kunde.plzort+"\r\n");
			sb.append("PST="+CVars.kunde.pflegestufe+"\r\n");
		}
		sb.append("DsGUID="+CVars.kunde.dsguid+"\r\n");
		sb.append("\r\n");
		sb.append("[Dauer]"+"\r\n");
		sb.append("Von="+CVars.behandlung.getVon()+"\r\n");
		sb.append("Bis="+CVars.behandlung.bis+"\r\n");
		sb.append("\r\n");
		sb.append("[Wundbeschreibung]"+"\r\n");
		// Items are written in template order, because loadWundbehandlungen assigns the values
		// back by position.
		for (CWundArtItem wbsItem : CVars.behandlung.WBSItems) {
			sb.append(wbsItem.Bezeichnung + "=" + wbsItem.inputItem + "\r\n");
		}
		sb.append("[Wundbehandlung]"+"\r\n");
		for (CWundArtItem wbhItem : CVars.behandlung.WBHItems) {
			sb.append(wbhItem.Bezeichnung + "=" + wbhItem.inputItem + "\r\n");
		}
		
		// A new treatment is named wun_<customer index>_<time stamp>.inf; loadWundbehandlungen
		// matches the customer index between the first two underscores. Colons are then removed
		// from the name.
		if (CVars.behandlung.filename == null)
			CVars.behandlung.filename = "wun_" + CVars.kunde.index + "_" + CTools.actualTimeStamp() + ".inf";
		if (CVars.behandlung.filename == "")
			CVars.behandlung.filename = "wun_" + CVars.kunde.index + "_" + CTools.actualTimeStamp() + ".inf";
		CVars.behandlung.filename = CVars.behandlung.filename.replace(":","");
		this.writeVorgangsFile(CVars.behandlung.filename, sb.toString());
	}

	/**
	 * Loads nothing itself; it tells whether the selected customer has any stored or newly added
	 * wound by comparing PatiID with the customer index.
	 */
	private boolean loadWunden() {
		if (CVars.kunde == null) {
			return false;
		}
			
        for (CWundePati wunde : CVars.Wunden) {
        	if (wunde.PatiID.equals(CVars.kunde.index)) {
                return true;
        	}
        }
        for (CWundePati wunde : CVars.WundenNeu) {
        	if (wunde.PatiID.equals(CVars.kunde.index)) {
        		return true;
        	}
        }
    	return false;
	}

	/**
	 * Collects into CVars.Behandlungen the treatments of the selected customer from the wun_ files
	 * in PathDaten, limited to the selected wound when one is set. It returns true when at least
	 * one file was accepted.
	 */
	private boolean loadWundbehandlungen() {
		if (CVars.kunde == null)
			return false;
		// The list is rebuilt on every call, so an early return leaves it empty.
		CVars.Behandlungen = new Vector<CBehandlung>();
		File dir = new File(CTools.PathDaten);
		if (!dir.exists()) {
			dir.mkdir();
        }
		if (!dir.isDirectory()) {
        	return false;
        }

		int i = 0;
		String lastRow="";
		try {
			File[] files = dir.listFiles();
			if (files != null) {
				for (int fileCount = 0; fileCount < files.length; fileCount++) {
					File file=files[fileCount];
		        	if (file.isDirectory())
		        		continue;
			        String fileName = file.getName();
			        if ((fileName.indexOf(".") == -1) || (!fileName.startsWith("wun_")) || (fileName.indexOf(fileName.substring(fileName.indexOf("."))) == -1))
		        		continue;
				
					// The customer id sits between the first two underscores, so wun_42_xyz.inf
					// gives 42.
					String sKundeID = fileName.substring(fileName.indexOf("_")+1);
					sKundeID = sKundeID.substring(0, sKundeID.indexOf("_"));
					if (!CVars.kunde.index.toString().equals(sKundeID))
						continue;
					
					if (file.isDirectory())
						continue;
					
					String sContent=CTools.readFile(dir.getAbsolutePath(), fileName, 1);
					if (sContent==null || (sContent.equals("")))
						continue;
					
					CBehandlung behandlung = new CBehandlung(i);
					behandlung.filename = fileName;
					behandlung.datum = CTools.DateFromFileName(fileName);
					String[] lines = sContent.split("þ");
					// x marks a file whose wound type exists and fits the selected wound, and only
					// such files are kept; t is the position in the current item list.
					boolean x = false;
					int t=0;
					int s = 0;
					// a faulty line skips only the current file
					try {
						for (int l = 0; l < lines.length; l++) {
							lastRow = lines[l];
							if (lines[l].equals("")) continue;
							if (lines[l].startsWith("[")) {
								if (lines[l].equals("[Wundart]"))
									s=1;
								else if (lines[l].equals("[Bearbeiter]"))
									s=2;
								else if (lines[l].equals("[Kunde]"))
									s=3;
								else if (lines[l].equals("[Dauer]"))
									s=4;
								else if (lines[l].equals("[Wundbeschreibung]")) {
									s=5;
									t=0;
								} else if (lines[l].equals("[Wundbehandlung]")) {
									s=6;
									t=0;
								} else if (lines[l].equals("[Gerät]")) {
									s=7;
									t=0;
								}
							} else if (lines[l].indexOf("=") != -1) {
								String[] splitL = lines[l].split("=");
								// An empty value still advances t in the two item sections, so
								// later values stay aligned with the template: Farbe= followed by
								// Tiefe=2 puts 2 on the second item.
								if ((splitL.length) < 2) { if (s == 5 || s == 6) t += 1; continue; }
								switch (s) {
									case 1: //Wundart
										if (splitL[0].equals("Wundart")) {
											CWundArt wdArtBuf = CTools.checkWundartExists(splitL[1]);
											// A wound type not found in CVars.WundArten, or one
											// that differs from the selected wound's type, leaves
											// x false.
											if (wdArtBuf == null) break;
											if(!(CVars.wunde == null) && !CVars.wunde.Wundart.equalsIgnoreCase(wdArtBuf.Bezeichnung))
												break;
											x = true;
											behandlung.wundart = wdArtBuf;
											if (CVars.wunde != null) behandlung.wundart.dsguid = CVars.wunde.DsGuID;
											// Fresh item copies are made from the template, so the
											// values read below do not change the template.
											initElements (behandlung);
										} else if (splitL[0].equals("Wunddatum"))
											behandlung.wunddatum = splitL[1];
										else if (splitL[0].equals("Wundbeschreibung")) {
											// A different description for the selected wound
											// rejects the file.
											if (CVars.wunde != null && !CVars.wunde.Bezeichnung.equalsIgnoreCase(splitL[1])) {
												x = false;
												break;
											}
											behandlung.wundtext = splitL[1];
										} else if (splitL[0].equals("DsGUID")) {
											if (!splitL[1].equals("null"))
												behandlung.wundart.dsguid = splitL[1];
											else { //Mapping über Wunddatum und Kunden
												for (CWundePati wunde : CVars.Wunden) {
									        		if (wunde.PatiID.equals(CVars.kunde.index) && wunde.Datum.equals(behandlung.wunddatum)) {
									        			behandlung.wundart.dsguid = wunde.DsGuID;
									        		}
									        	}
											}
										}
										break;
									case 2:
										if (splitL[0].equals("Name")) {
											behandlung.bearbeiter = splitL[1];
										} else if (splitL[0].equals("Gesendet")) {
											behandlung.gesendet = Integer.parseInt(splitL[1]);
										}
										break;
									case 3: //Kunde
										if (splitL[0].equals("Name")) {
											for (CKunde kunde : CVars.Kunden) {
												// The customer is matched by the index from the file
												// name and by the displayed name.
												if (kunde.index.toString().equals(sKundeID) && kunde.NameVorname().equals(splitL[1])) {
													behandlung.kunde = kunde;
													break;
												}
											}
										} else if (splitL[0].equals("DsGUID")) {
											if ((!splitL[1].equals("null"))) {
												// When the name gave no match, the DsGUID is used to
												// look the customer up.
												if(behandlung.kunde == null)
													behandlung.kunde = CTools.getKunde(splitL[1]);
												if (behandlung.kunde != null && !behandlung.kunde.equals(splitL[1]))
													behandlung.kunde.dsguid = splitL[1];
											}
										}
										break;
									case 4:
										if (splitL[0].equals("Von"))
											behandlung.von = splitL[1];
										if (splitL[0].equals("Bis"))
											behandlung.bis = splitL[1];
										break;
									case 5:
										if (!x) break;
										// elementAt throws when the file has more values than the
										// template has items; the catch at the end of the file
										// loop then skips this file.
										CWundArtItem wbsItem = behandlung.WBSItems.elementAt(t);
										wbsItem.inputItem = splitL[1];
										t += 1;
										break;
									case 6:
										if (!x) break;
										CWundArtItem wbhItem = behandlung.WBHItems.elementAt(t);
										wbhItem.inputItem = splitL[1];
										t += 1;
										break;
								}
							}
						}
						if(x) {
							if (CVars.Behandlungen == null)	CVars.Behandlungen = new Vector<CBehandlung>();
							CVars.Behandlungen.add(behandlung);
							i += 1;
						}
					} catch (Exception e) {
						Log.d("WD", files[fileCount].getName() + "; lastRow " + lastRow);
					}
				}
			}
		} catch (Exception e) {
            Log.d("WD", "Fehler beim durchlaufen der Wundbehandlungen des Kunden.");
		} 
		// True when at least one treatment was accepted.
		return i > 0;
	}
	
	/**
	 * Gives the treatment its own item vectors, holding new items with the template's index and
	 * label, so the input values are kept per treatment.
	 */
	private void initElements (CBehandlung behandlung) {
		if (behandlung.wundart == null)
			return;
		behandlung.WBSItems = new Vector<CWundArtItem>();
		for (CWundArtItem item : behandlung.wundart.WBSItems) {
			behandlung.WBSItems.add(new CWundArtItem(item.Index, item.Bezeichnung));
		}
		behandlung.WBHItems = new Vector<CWundArtItem>();
		for (CWundArtItem item : behandlung.wundart.WBHItems) {
			behandlung.WBHItems.add(new CWundArtItem(item.Index, item.Bezeichnung));
		}
	}
    
	/**
	 * CVars.isAdmin is true exactly when admin.dia exists as a file in the base path; its content
	 * is not read.
	 */
	@SuppressWarnings("deprecation")
	private void readAdmin() {
		File dir = new File(CTools.getPathStamm());

		String filename="admin.dia";
		File file = new File(dir.getAbsolutePath() , filename);
		if (!file.exists() || !file.isFile())
		{
			CVars.isAdmin = false;
			return;
		}
		CVars.isAdmin = true;
	}
	
	/**
	 * Resets useTogether and the theme to their defaults, then applies each key»value line of
	 * WDB.ini. Unknown keys are ignored; a failure ends the parsing silently and keeps the values
	 * set so far.
	 */
	private void readIni() {
		try {
			if(CTools.getPathStamm() == null)
				CTools.ExistsDataPath();
			File dir = new File(CTools.PathStammIntern);

			String sHome="WDB";
			String filename=sHome+".ini";
			File file = new File(dir.getAbsolutePath() , filename);
			CVars.useTogether = false;
            CVars.theme = android.R.style.Theme_Holo_Light;
			if ((!file.exists()) || (!file.isFile()))
				return;
			
			// \r\n becomes þ so that both separators split lines the same way.
			String sContent=CTools.readFile(file.getParent(), file.getName(), 1).replace("\r\n", "þ");
			String[] lines = sContent.split("þ");
			for (int l = 0; l < lines.length; l++) {
				if (!lines[l].contains("\u00bb"))
					continue;
				String[] splitL = lines[l].split("\u00bb");
				if (lines[l].startsWith("LastUser")) {
					// LastUser is applied only during a load from initalize, after readMitarbeiter
					// has filled Users; with -1 or an unknown index CVars.user stays as it was.
					if (CVars.aktualState != CVars.StateEnum.StateLoading)
						continue;
					if (!(splitL.length>1)) {
						CVars.user = null;
						continue;
					}
					if(CVars.Users==null) continue;
					for (CMitarbeiter mitarbeiter : CVars.Users) {
						if (mitarbeiter.index.equals(splitL[1])) {
							CVars.user = mitarbeiter;
							CVars.user.index = mitarbeiter.index;
							CVars.user.name = mitarbeiter.name;
							CVars.user.namekomplett = mitarbeiter.namekomplett;
							CVars.user.tel1 = mitarbeiter.tel1;
							CVars.user.tel2 = mitarbeiter.tel2;
							CVars.user.strasse = mitarbeiter.strasse;
							CVars.user.plzort = mitarbeiter.plzort;
							CVars.user.nummer = mitarbeiter.nummer;
							CVars.user.pwd = mitarbeiter.pwd;
							break;
						}
					}
                } else if (lines[l].startsWith("theme")){
				    // A theme value that is not a number throws, and the remaining lines are not
				    // parsed.
				    if(splitL.length>1)
					CVars.theme = Integer.parseInt(splitL[1]);
                } else if (lines[l].startsWith("IISAddress")) {
			    	if(splitL.length>1)
					CVars.iisAddress = splitL[1];
				} else if (lines[l].startsWith("IISFirma")) {
			    	if(splitL.length>1)
					CVars.iisWLAN = splitL[1];
			    } else if (lines[l].startsWith("IISFolder")) {
			    	if(splitL.length>1)
					CVars.iisFolder = splitL[1];
			    } else if (lines[l].startsWith("sCryptCode")) {
			    	if(splitL.length>1)
					CVars.sCryptCode = splitL[1].replaceAll("\n", "");
				} else if (lines[l].startsWith("UseTogether")) {
			    	if(splitL.length>1)
						if (splitL[1].equals("1")) {
							CVars.useTogether = true;
							CTools.getExternalStorage();
						}
			    } else if (lines[l].startsWith("lastDataRefreshSrv")) {
			    	if(splitL.length>1)
					CVars.lastDataRefreshSrv = splitL[1];
			    } else if (lines[l].startsWith("lastDataRefreshWDini")) {
			    	if(splitL.length>1)
					CVars.lastDataRefreshWDini = splitL[1];
			    } else if (lines[l].startsWith("lastDataRefreshAdr")) {
			    	if(splitL.length>1)
					CVars.lastDataRefreshAdr = splitL[1];
			    } else if (lines[l].startsWith("lastDataRefreshMAs")) {
			    	if(splitL.length>1)
					CVars.lastDataRefreshMAs = splitL[1];
			    } else if (lines[l].startsWith("lastDataRefreshPatiBem")) {
			    	if(splitL.length>1)
					CVars.lastDataRefreshPatiBem = splitL[1];
			    } else if (lines[l].startsWith("lastDataRefreshPatiDia")) {
			    	if(splitL.length>1)
					CVars.lastDataRefreshPatiDia = splitL[1];
			    } else if (lines[l].startsWith("lastDataRefreshPatiVer")) {
			    	if(splitL.length>1)
					CVars.lastDataRefreshPatiVer = splitL[1];
			    } else if (lines[l].startsWith("lastDataRefreshPatiWun")) {
			    	if(splitL.length>1)
					CVars.lastDataRefreshPatiWun = splitL[1];
			    } else if (lines[l].startsWith("lastDataRefreshPatis")) {
			    	if(splitL.length>1)
					CVars.lastDataRefreshPatis = splitL[1];
			    } else if (lines[l].startsWith("lastDataRefreshMandant")) {
			    	if(splitL.length>1)
					CVars.lastDataRefreshMandant = splitL[1];
			    } else if (lines[l].startsWith("lastDataRefreshUpdate")) {
			    	if(splitL.length>1)
					CVars.lastDataRefreshUpdate = splitL[1];
			    } else if (lines[l].startsWith("NoWunddoku")) {
			    	if(splitL.length>1)
					    if(splitL[1].equals("1")) {
                            CVars.canUseWunddoku = false;
                        }
			    } 
			}
			// The header label switches to customer management when the Wunddoku feature is off.
			if(!CVars.canUseWunddoku)
				titleWunddoku.setText(R.string.lblKundenverwaltung);
			else
				titleWunddoku.setText(R.string.lblWunddoku);
			
		} catch (Exception e) {
		} 
	}
	
	/**
	 * Only logs the type, availability, connection and roaming of each network; nothing is stored.
	 */
	private void checkNetWorkConnectivity() {
         ConnectivityManager connection_manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
         NetworkInfo[] networkInfo = connection_manager.getAllNetworkInfo();
         for (NetworkInfo netInfo : networkInfo) {
                 Log.i("WD-Net", netInfo.getTypeName() + " (" + netInfo.getSubtypeName() + ")");
                 Log.d("WD-Net", "isAvailable(): " + netInfo.isAvailable());         
                 Log.d("WD-Net", "isConnected(): " + netInfo.isConnected());
                 Log.d("WD-Net", "roaming ist " + (netInfo.isRoaming() ? "ein" : "aus"));
         }
	}  

	
    /**
     * Returns the SSID when WLAN is available and a MAC address is reported, otherwise an empty
     * string, which the menu reads as WLAN not available.
     */
    public String checkMobilityWIFI() {
    	String infoBuffer = "";
    	ConnectivityManager connection_manager;
        try {
            connection_manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        } catch (Exception e) {
        	return infoBuffer;
        }
        NetworkInfo wifi = connection_manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        WifiManager wifiMan = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiMan.getConnectionInfo();
        if (info.getMacAddress() != null && wifi.isAvailable())
        	infoBuffer = info.getSSID();
    	return infoBuffer;
    }

    /**
     * Names the mobile data type for the menu, for example LTE; other types, including unknown,
     * give an empty string, which disables the mobile route. It says nothing about an active
     * connection, which is why isOnline is checked as well.
     */
    public String checkMobilityLAN() {
    	String infoBuffer = "";
        myConnManager = null; 
        try {
			myConnManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        } catch (Exception e) {
        	return infoBuffer;
        }
        TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        int type = telManager.getNetworkType();
        switch (type) {
        case TelephonyManager.NETWORK_TYPE_EDGE:
            infoBuffer = "EDGE";
            break;
        case TelephonyManager.NETWORK_TYPE_GPRS:
            infoBuffer = "GPRS";
            break;
        case TelephonyManager.NETWORK_TYPE_HSDPA:
            infoBuffer = "HSDPA";
            break;
        case TelephonyManager.NETWORK_TYPE_HSPA:
            infoBuffer = "HSPA";
            break;
        case TelephonyManager.NETWORK_TYPE_HSUPA:
            infoBuffer = "HSUPA";
            break;
        case TelephonyManager.NETWORK_TYPE_UMTS:
            infoBuffer = "UMTS";
            break;
        case TelephonyManager.NETWORK_TYPE_HSPAP:
            infoBuffer = "HSPA+";
            break;
        case TelephonyManager.NETWORK_TYPE_IDEN:
            infoBuffer = "iDen";
            break;
        case TelephonyManager.NETWORK_TYPE_LTE:
            infoBuffer = "LTE";
            break;
        default:
            infoBuffer = "";
        }

    	return infoBuffer;
    }

    /**
     * True when an active network is connected or connecting.
     */
    public boolean isOnline() { 
    	ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo netInfo = cm.getActiveNetworkInfo();
    	if (netInfo != null && netInfo.isConnectedOrConnecting()) {
    	return true;
    	}
    	return false;
    } 
    
	ConnectivityManager myConnManager = null;
    
	/**
	 * Shows the usb or usbno icon depending on whether a WiMAX network is available and connected
	 * or connecting, and returns the same result.
	 */
	private Boolean checkUSBConnectivity() {
        NetworkInfo mNetInfo = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
        if (mNetInfo != null) {
            if (mNetInfo.isAvailable() && mNetInfo.isConnectedOrConnecting()) {
    			imgUSB.setImageResource(R.drawable.usb);	
    			return true;
            }
        }
    	imgUSB.setImageResource(R.drawable.usbno);	
    	return false;
	}
	
	/**
	 * Sets the WLAN icon and tag from the current state and returns true only when connected with
	 * a link speed of at least 1; the tag is "0" unless connected.
	 */
	private Boolean checkWiFiConnectivity() {
    	imgWiFi.setTag("0");
    	ConnectivityManager connection_manager;
        try {
            connection_manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        } catch (Exception e) {
        	return false;
        }
        NetworkInfo wifi = connection_manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        
        WifiManager wifiMan = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiMan.getConnectionInfo();
        if(info.getMacAddress()!=null) {
            Log.i("WD-Net", info.getMacAddress());
        }
        if (wifi.isAvailable()) {
        	if (wifi.isConnected()) {
            	int ip = info.getIpAddress();
                Log.i("WD-Net", "--- CONNECTED ---");
            	imgWiFi.setTag("1");
    		
    			// IP address arrives in little-endian byte order
    			int ip1 = ip / 0x1000000;
	              int temp = ip % 0x1000000;
	 
	              int ip2 = temp / 0x10000;
	              temp = temp % 0x10000;
	 
	              int ip3 = temp / 0x100;
	              int ip4 = temp % 0x100;
	              String ipstr = String.valueOf(ip4) + "." + String.valueOf(ip3) + "." + String.valueOf(ip2) + "." + String.valueOf(ip1);
	              Log.i("WD-Net", ipstr);
    			
    			Log.i("WD-Net", info.getSSID());
    			Log.i("WD-Net", info.getBSSID());
    			int linkSpeed =  info.getLinkSpeed();
    	        // The link speed, in LINK_SPEED_UNITS, picks the icon: 34 or more shows three
    	        // bars, 9 to 33 two, 1 to 8 one, and 0 or less none; 54 and 36 both show netwifi3.
    	        if (linkSpeed>=54) {
    	        	imgWiFi.setImageResource(R.drawable.netwifi3);	
                } else if (linkSpeed>=34) {
                	imgWiFi.setImageResource(R.drawable.netwifi3);	
    	        } else if (linkSpeed>=9) {
                	imgWiFi.setImageResource(R.drawable.netwifi2);	
    	        } else if (linkSpeed>=1) {
                	imgWiFi.setImageResource(R.drawable.netwifi1);	
                } else {
                	imgWiFi.setImageResource(R.drawable.netwifi0);	
    	        }
    			if(CVars.isDemo) {
                    Log.i("WD-Net", info.getLinkSpeed()+" "+ WifiInfo.LINK_SPEED_UNITS);
                    Log.i("WD-Net", info.getRssi()+"");
                }
                return linkSpeed>=1;
            } else {
    			if(CVars.isDemo) {
                	Log.i("WD-Net", "--- DIS-CONNECTED! ---");
                }
            	imgWiFi.setImageResource(R.drawable.netwifino);
            	imgWiFi.setTag("0");
            	return false;
            }
        } 		            
        return false;
	}
	
	/**
	 * Switches WLAN off when it is enabled and on when it is not.
	 */
	private void setWiFiState(Boolean state) {
        WifiManager wifi = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi.isWifiEnabled()) {
        	wifi.setWifiEnabled(false);
        } else
        {
        	wifi.setWifiEnabled(true);
	     }
	 }
		
	
	
	/**
	 * The order matters: staff records before readIni so LastUser can be matched, customers before
	 * new customers, which are inserted into that list, Wunden before WundenNew, which drops
	 * wounds already there, and loadWorkItems last because it needs the user that readIni
	 * restores.
	 */
	private void readFiles() {
		this.readAdmin();
		this.readMitarbeiter();
		this.readKunden();
		this.readKundenNew();
		this.readKundenBemerkungen();
		this.readKundenVerordnungen();
		this.readWunden();
		this.readWundenNew();
		this.readWundArten();
		this.readIni();
		this.loadWorkItems();
	}
	
	/**
	 * Fills CVars.Wunden from patiwun.dia, skipping its first line; a file without any wound shows
	 * a warning toast.
	 */
	@SuppressWarnings("deprecation")
	private void readWunden() {
        CVars.Wunden = new Vector<CWundePati>();

		File dir = new File(CTools.getPathStamm());

		String filename = "patiwun.dia";
		File file = new File(dir.getAbsolutePath() + "/" + filename);
		if (!file.exists() || !file.isFile()) {
			return;
		}
			
		String sContent=CTools.readFile(file.getParent(), file.getName(), 1);
		// Content with neither a newline nor þ is taken as encoded and passed through
		// CTools.decode first.
		Boolean bErg = sContent.indexOf("\n") == -1;
		if (bErg)
			bErg = sContent.indexOf("þ") == -1;
		if (bErg)
			sContent = CTools.decode(sContent);
				
		sContent = sContent.replace("\r\n", "þ");
		String[] lines = sContent.split("þ");
        Integer ixPati = 0;
        CWundePati wunde = null;
        for (int i = 0; i < lines.length; i++) {
            if (i < 1)
                continue;
            try {
                // Each line is PatiID;wound;wound…, and each wound is
                // {DsGuID}|Datum|Wundart|Bezeichnung; 12;{G}|D|A|B gives PatiID 12, DsGuID G,
                // Datum D, Wundart A and Bezeichnung B. Without the fourth part, Bezeichnung stays
                // unset.
                String[] semikolon = lines[i].split(";");

                for (int y = 1; y < semikolon.length; y++) {
                    String wd = semikolon[y];
                    if (wd.equals("")) continue;
					// Parts without "|" are skipped; a part that fails to parse is logged, and the
					// rest of that line is skipped.
					if (wd.indexOf("|") <= -1) continue;
					
                    wunde = new CWundePati(ixPati);
                    wunde.PatiID = semikolon[0];
                    wunde.DsGuID = wd.substring(0, wd.indexOf("|"));
                    wunde.DsGuID = wunde.DsGuID.replace("{","").replace("}","");
                    wd = wd.substring(wd.indexOf("|") + 1);
                    wunde.Datum = wd.substring(0, wd.indexOf("|"));
                    wd = wd.substring(wd.indexOf("|") + 1);

                    if (wd.indexOf("|")> -1) {
                        wunde.Wundart = wd.substring(0, wd.indexOf("|"));
                        wunde.WundartView = wd.substring(0, wd.indexOf("|"));
                        wd = wd.substring(wd.indexOf("|") + 1);
                        wunde.Bezeichnung = wd;
                    } else {
                        wunde.Wundart = wd;
                        wunde.WundartView = wd;
                    }
                    CVars.Wunden.add(ixPati, wunde);
                    ixPati += 1;
                }
            } catch (Exception e) {
				try {
	                Log.e("WD","AddWunde "+wunde.Datum+" : "+wunde.Wundart);
				} catch (Exception e2) {
	            	Log.e("WD", "Split (Semikolon) : " + lines[i]);
				}
            }

        }
        Log.d("WD", "Wunden geladen (" + CVars.Wunden.size() + ").");
        if(CVars.Wunden.size() == 0) {
        	// An empty result is reported to the user, yet existStammFiles is still set.
        	showInfo("Achtung !\nKeine Wunden geladen.");
        }
    	CVars.existStammFiles = true;
    }
	
	/**
	 * Fills CVars.WundenNeu from newwunden.dia, the file saveVorgang writes, parsing
	 * Datum|Wundart|Bezeichnung|DsGuID after the patient id.
	 */
	@SuppressWarnings("deprecation")
	private void readWundenNew() {
        CVars.WundenNeu = new Vector<CWundePati>();

		File dir = new File(CTools.getPathStamm());

		String filename = "newwunden.dia";
		File file = new File(dir.getAbsolutePath() + "/" + filename);
		if (!file.exists() || !file.isFile()) {
			return;
		}
			
		String sContent=CTools.readFile(file.getParent(), file.getName(), 1);
		sContent = sContent.replace("\r\n", "þ");
		String[] lines = sContent.split("þ");
        Integer ixPati = 0;
        CWundePati wunde = null;
        for (int i = 0; i < lines.length; i++) {
            try {
                String[] semikolon = lines[i].split(";");

                for (int y = 1; y < semikolon.length; y++) {
                    String wd = semikolon[y];
                    if (wd.equals("")) continue;
					if (wd.indexOf("|") <= -1) continue;
					
                    wunde = new CWundePati(ixPati);
                    wunde.PatiID = semikolon[0];
                    wunde.Datum = wd.substring(0, wd.indexOf("|"));
                    wd = wd.substring(wd.indexOf("|") + 1);

                    if (wd.indexOf("|")> -1) {
                        wunde.Wundart = wd.substring(0, wd.indexOf("|"));
                        wunde.WundartView = wd.substring(0, wd.indexOf("|"));
                        wd = wd.substring(wd.indexOf("|") + 1);
                    } else {
                        wunde.Wundart = wd;
                        wunde.WundartView = wd;
                        wd = "";
                    }
                    if (wd.indexOf("|")> -1) {
                        wunde.Bezeichnung = wd.substring(0, wd.indexOf("|"));
                        wunde.DsGuID = wd.substring(wd.indexOf("|") + 1);
                    } else {
                        wunde.Bezeichnung = wd;
                    }
                    // newWunde becomes true when an identical wound is already in CVars.Wunden
                    // (same patient, wound type ignoring case, same description); only wounds not
                    // found there are kept.
                    Boolean newWunde = false;
                    for (CWundePati wPati : CVars.Wunden) {
                    	if (wPati.PatiID.equals(wunde.PatiID) && wPati.Wundart.equalsIgnoreCase(wunde.Wundart) && (wPati.Bezeichnung.equals(wunde.Bezeichnung))) {
                    		newWunde = true;
                    		break;
                    	}
                    }
                    if (!newWunde) {
	                    CVars.WundenNeu.add(ixPati, wunde);
	                    ixPati += 1;
                    }
                }
            } catch (Exception e) {
				try {
	                Log.e("WD","AddWunde "+wunde.Datum+" : "+wunde.Wundart);
				} catch (Exception e2) {
	            	Log.e("WD", "Split (Semikolon) : " + lines[i]);
				}
            }

        }
        Log.d("WD", "Kunden geladen (" + CVars.Kunden.size() + ").");
    	CVars.existStammFiles = true;
    }
	
	
	/**
	 * Fills CVars.Kunden from pati.dia; when the file is missing, existStammFiles becomes false
	 * and the list stays empty.
	 */
	@SuppressWarnings("deprecation")
	private void readKunden() {
        CVars.Kunden = new Vector<CKunde>();
    	// isDemo is recomputed on every read and becomes true when any customer has the fixed demo
    	// place text.
    	CVars.isDemo = false; 

		File dir = new File(CTools.getPathStamm());
		String filename="pati.dia";
		File file = new File(dir.getAbsolutePath() + "/" + filename);
		if (!file.exists() || !file.isFile()) {
			CVars.existStammFiles = false;
			return;
		}
			
		// The byte size is kept for the change check in ShowKundenAuswahl.
		CVars.KundenFileLength = file.length();
		String sContent=CTools.readFile(file.getParent(), file.getName(), 1);
		boolean bErg = sContent.indexOf("\n")==-1 && sContent.indexOf("þ")==-1;
		if (bErg)
			sContent = CTools.decode(sContent);
        Integer ixPati = 0;
        CKunde kunde = null;
        String[] lines = sContent.replace("\r\n", "þ").split("þ");
        for (int i = 0; i < lines.length; i++) {
            try {
            	// The first two lines are headers.
            	if (i < 2) continue;
            	// &amp; entities are turned back into &.
            	if (lines[i].indexOf("&amp;") > -1)
                    lines[i] = lines[i].replace("&amp;", "&");
                // Fields 0 to 27 are required, and a shorter line throws and is logged and
                // skipped. Fields 28 to 32 are optional; the DsGUID in field 32 loses its braces,
                // so {X} becomes X, and is an empty string when absent.
                String[] szKunden = lines[i].split(";");
            	try {
	    			kunde = new CKunde(Integer.parseInt(szKunden[0]));
                    kunde.index = szKunden[0];
                    kunde.pflegernr = szKunden[1];
                    kunde.name = szKunden[2];
                    kunde.vorname = szKunden[3];
                    kunde.plzort = szKunden[4];
                    kunde.strasse = szKunden[5];
                    kunde.tel1 = szKunden[6];
                    kunde.arzt1 = szKunden[7];
                    kunde.arzt1tel = szKunden[8];
                    kunde.arzt2 = szKunden[9];
                    kunde.arzt2tel = szKunden[10];
                    kunde.ang1 = szKunden[11];
                    kunde.ang1tel1 = szKunden[12];
                    kunde.ang1tel2 = szKunden[13];
                    kunde.ang2 = szKunden[14];
                    kunde.ang2tel1 = szKunden[15];
                    kunde.ang2tel2 = szKunden[16];
                    kunde.cave = szKunden[17];
                    kunde.allerg = szKunden[18];
                    kunde.bemerkung = szKunden[19];
                    kunde.diagnose = szKunden[20];
                    kunde.pflegestufe = szKunden[21];
                    kunde.gebkat1 = szKunden[22];
                    kunde.gebkat2 = szKunden[23];
                    kunde.gebkat3 = szKunden[24];
                    kunde.gebkat4 = szKunden[25];
                    kunde.gebkat5 = szKunden[26];
                    kunde.geboren = szKunden[27];
                    
                    if (szKunden.length > 28)
                        kunde.tel2 = szKunden[28];
                    if (szKunden.length > 29) 
                        kunde.mobil = szKunden[29];
                    if (szKunden.length > 30)
                        kunde.ang1mobil = szKunden[30];
                    if (szKunden.length > 31)
                        kunde.ang2mobil = szKunden[31];
                    if (szKunden.length > 32) 
                        kunde.dsguid = szKunden[32].replace("{","").replace("}","");
                    else
                        kunde.dsguid = "";

                    if (!CVars.isDemo) {
                    	if(kunde.plzort.equals("66666 Musterlingen"))
                    		CVars.isDemo = true; 
                    }
                        
                    CVars.Kunden.add(ixPati, kunde);
                    
                    ixPati += 1;
            	} catch (Exception e) {
	                try {
	                	Log.e("WD", "AddKunde " + kunde.name + ", " + kunde.vorname + ", "+ e.toString());
	                } catch (Exception e2) {
	                	Log.e("WD", "Split (Semikolon) : " + lines[i]);
	                }
            	}
            } catch (Exception e) {
            	Log.e("WD", "Split (Semikolon) : " + lines[i]);
            }
        }
        Log.d("WD", "Kunden geladen (" + CVars.Kunden.size() + ").");
    	CVars.existStammFiles = true; 
    }
	
	/**
	 * Reads newpati.dia, skips its time line, and inserts each new customer into CVars.Kunden at
	 * the index from getInsertIndex, while also listing it in KundenNew. Entries that duplicate a
	 * known customer are dropped, and the file is then rewritten by saveNewKunden without them.
	 */
	private void readKundenNew() {
        CVars.KundenNew = new Vector<CKunde>();

		File dir = new File(CTools.getPathStamm());
		String filename="newpati.dia";
		File file = new File(dir.getAbsolutePath() + "/" + filename);
		if (!file.exists() || !file.isFile())
			return;
			
		String sContent=CTools.readFile(file.getParent(), file.getName(), 1);
		sContent = sContent.replace("\r\n", "þ");
        boolean isSave = false;
        CKunde kunde = null;
        String[] lines = sContent.split("þ");
        for (int i = 0; i < lines.length; i++) {
            try {
            	if (i < 1) 
            		continue;
                // Nine fields are expected in the order saveNewKunden writes them; a shorter line
                // throws and is skipped.
                String[] szKunden = lines[i].split(";");
            	try {
	    			kunde = new CKunde(Integer.parseInt(szKunden[0]));
                    kunde.index = szKunden[0];
                    kunde.name = szKunden[1];
                    kunde.vorname = szKunden[2];
                    kunde.plzort = szKunden[3];
                    kunde.strasse = szKunden[4];
                    kunde.versnummer = szKunden[5];
                    kunde.pflegestufe = szKunden[6];
                    kunde.geboren = szKunden[7];
                    if (szKunden[8] != null) 
                        kunde.dsguid = szKunden[8];
                    
                    // -99 marks a duplicate; any other value is the insert position.
                    int idx = getInsertIndex(kunde.dsguid, kunde.name, kunde.vorname, kunde.strasse);
                    if (idx != -99) {
                    	kunde.isNew = true;
                        CVars.Kunden.insertElementAt(kunde, idx);
                        CVars.KundenNew.add(kunde);
                    } else isSave = true;
            	} catch (Exception e) {
	                try {
	                	Log.e("WD", "AddKunde " + kunde.name + ", " + kunde.vorname + ", "+ e.toString());
	                } catch (Exception e2) {
	                	Log.e("WD", "Split (Semikolon) : " + lines[i]);
	                }
            	}
            } catch (Exception e) {
            	Log.e("WD", "Split (Semikolon) : " + lines[i]);
            }
        }
        if (isSave)
        	saveNewKunden();

        Log.d("WD", "Neue Kunden geladen (" + CVars.KundenNew.size() + ").");
    }

	/**
	 * Returns where a new customer goes in CVars.Kunden, or -99 for a duplicate (same DsGUID, or
	 * same name and street). Letters are compared by Character.getNumericValue, where a is 10 and
	 * z is 35. idx starts at -1 and counts customers with a smaller first letter; the first one
	 * with a larger letter returns idx+1. With adam, bauer and weber, a new meier makes idx 1,
	 * then weber returns 2, so meier goes before weber. Without a larger one the list size is
	 * returned, appending.
	 */
	private int getInsertIndex (String dsguid, String name, String vorname, String strasse) {
		String newKunde = name.toLowerCase() + ", " + vorname.toLowerCase();
	    int idxLast = 0;
		int idx = -1;
		int newLast = 0;
		int i = Character.getNumericValue((newKunde.charAt(0)));
		for (CKunde kunde : CVars.Kunden) {
			if ((kunde.dsguid!=null) && (!dsguid.equals("")) && 
					(kunde.dsguid.equals(dsguid)))
				return -99;
			String oldKunde = kunde.NameVorname().toLowerCase();
			int q = Character.getNumericValue((oldKunde.charAt(0)));
			if (q < i) {
				idx += 1;
			} else if (q == i) {
				if ((newKunde.length() == oldKunde.length()) && (newKunde.equals(oldKunde)))
					if (kunde.strasse.toLowerCase().equals(strasse.toLowerCase()))
						return -99;
				// For the same first letter, newLast counts the prefixes of the new name, starting
				// with the empty one, that the old name shares: old bauer, anna and new baum, otto
				// share "", b, ba and bau, so newLast is 4 and position 3 is the first differing
				// one.
				for (int x=0; x < oldKunde.length() ; x++) {
					if (oldKunde.length() < x)
						continue;
					if (oldKunde.startsWith(newKunde.substring(0, x))) {
						newLast += 1;
						if (newLast > idxLast)
							idxLast = newLast;
					} else
						break;
				}
				idx += 1;
				q = Character.getNumericValue((oldKunde.charAt(newLast-1)));
				// If the old letter there is larger (e is 14, m is 22, so not here), the new
				// customer goes before it. Otherwise scanning continues while this shared prefix
				// is the longest so far or covers the whole old name; a shorter one returns idx.
				if (q > Character.getNumericValue((newKunde.charAt(newLast-1))))
					return idx;
				else if ((idxLast == newLast) || (newLast == (oldKunde.length()))) {
				} else 
					return idx;
				
				newLast =0;
			} else {
				idx += 1;
				return idx;
			}
		}
		return CVars.Kunden.size();
	}
	
	/**
	 * Fills CVars.Bemerkungen from patibem.dia, skipping its first line, and copies each note into
	 * the matching customer; lines that fail to parse are skipped silently.
	 */
	private void readKundenBemerkungen() {
        CVars.Bemerkungen = new Vector<CBemerkung>();

		File dir = new File(CTools.getPathStamm());
		String filename="patibem.dia";
		File file = new File(dir.getAbsolutePath() + "/" + filename);
		if (!file.exists() || !file.isFile()) {
				return;
		}
			
		String sContent=CTools.readFile(file.getParent(), file.getName(), 1);
		boolean bErg = sContent.indexOf("\n")==-1 && sContent.indexOf("þ")==-1;
		if (bErg)
			sContent = CTools.decode(sContent);
				
        Integer ixBem = 0;
        sContent = sContent.replace("\r\n", "þ");
        String[] lines = sContent.split("þ");
		for (int i = 0; i < lines.length; i++) {
            if (i < 1)
                continue;
            CBemerkung bemerkung = null;
        	try {
		    	String[] splitBem = lines[i].split(";");
		    	if (splitBem.length < 2) continue;
		    	// Notes that are empty or made only of separators are skipped; | and || become
		    	// commas, so 5;a||b gives the note "a, b" for customer 5.
		    	if(splitBem[1].trim().equals("") || splitBem[1].trim().equals("|") || splitBem[1].trim().equals("||"))
		    		continue;

		    	bemerkung = new CBemerkung(ixBem);
		    	bemerkung.kundeID = splitBem[0];
                splitBem[1] = splitBem[1].replace("||",", ");
                splitBem[1] = splitBem[1].replace("|",", ");
		    	bemerkung.bemerkung = splitBem[1];
	            
                CKunde kunde = CTools.getKunde(Integer.parseInt(splitBem[0]));

                CVars.Bemerkungen.add(bemerkung);
                if (kunde != null)
	            	kunde.bemerkung = splitBem[1].replace("|",", ").replace(", , ",", ");
	            ixBem += 1;
            }
            catch (Exception e) {
            }
        }
    }

	/**
	 * Fills CVars.Verordnungen from pativer.dia after two header lines; each line needs nine ';'
	 * fields, and a shorter one throws and is logged and skipped.
	 */
	private void readKundenVerordnungen() {
        CVars.Verordnungen = new Vector<CVerordnung>();

		File dir = new File(CTools.getPathStamm());
		String filename="pativer.dia";
		File file = new File(dir.getAbsolutePath() , filename);
		if (!file.exists() || !file.isFile())
		{
			return;
		}
			
		String sContent=CTools.readFile(file.getParent(), file.getName(), 1);
		boolean bErg = sContent.indexOf("\n")==-1 && sContent.indexOf("þ")==-1;
		if (bErg)
			sContent = CTools.decode(sContent);
        Integer ixVer = 0;
        String[] lines = sContent.replace("\r\n", "þ").split("þ");
        CVerordnung verordnung = null;
		for (int i = 0; i < lines.length; i++) {
            try {
            	if (i < 2) continue;
                String[] szVerordnungen = lines[i].split(";");
            	try {
            		verordnung = new CVerordnung(Integer.parseInt(szVerordnungen[0]));
                    verordnung.kundeID = szVerordnungen[1];
                    verordnung.verordnung = szVerordnungen[2];
                    verordnung.intervall = szVerordnungen[3];
                    verordnung.von = szVerordnungen[4];
                    verordnung.bis = szVerordnungen[5];
                    verordnung.arzt = szVerordnungen[6];
                    verordnung.katNr = szVerordnungen[7];
                    verordnung.gebNr = szVerordnungen[8];
                    
                    CVars.Verordnungen.add(ixVer, verordnung);
                    ixVer += 1;
            	} catch (Exception e) {
	                try {
	                	Log.e("WD", "AddVerordnung " + verordnung.idx + ", "+ e.toString());
	                } catch (Exception e2) {
	                	Log.e("WD", "Split (Semikolon) : " + lines[i]);
	                }
            	}
            } catch (Exception e) {
            	Log.e("WD", "Split (Semikolon) : " + lines[i]);
            }
        }
	    Log.d("WD", "Verordnungen geladen ("+CVars.Verordnungen.size()+").");
    }

	/**
	 * Fills CVars.Users from pfleger.dia after two header lines; fields 0 to 6 are required, field
	 * 7 is the number and field 8 the password.
	 */
	@SuppressWarnings("deprecation")
	private void readMitarbeiter() {
        CVars.Users = new Vector<CMitarbeiter>();

		File dir = new File(CTools.getPathStamm());
		String filename="pfleger.dia";
		File file = new File(dir.getAbsolutePath() , filename);
		if ((!file.exists()) || (!file.isFile()))
			return;
		
		String sContent=CTools.readFile(file.getParent(), file.getName(), 1).replace("\r\n", "þ");
		// An empty result after reading is reported as data that could not be decrypted.
		if (sContent.equalsIgnoreCase(""))
			this.showInfo("Die Daten konnten nicht entschlüsselt werden!");

        Integer ixMA = 0;
        CMitarbeiter mitarbeiter = null;
        String[] lines = sContent.split("þ");
        for (int i = 0; i < lines.length; i++) {
            try {
            	if (i < 2) continue;

                String[] szMa = lines[i].split(";");

            	try {
            		mitarbeiter = new CMitarbeiter(Integer.parseInt(szMa[0]));
	                mitarbeiter.index = szMa[0];
	                mitarbeiter.name = szMa[1];
	                mitarbeiter.namekomplett = szMa[2];
	                mitarbeiter.tel1 = szMa[3];
	                mitarbeiter.tel2 = szMa[4];
	                mitarbeiter.strasse = szMa[5];
	                mitarbeiter.plzort = szMa[6];
	                if (szMa.length > 7) 
	                	mitarbeiter.nummer = szMa[7];
	                // A missing or empty ninth field gives the fixed default password, the same
	                // value that ShowMitarbeiterAnmeldung treats as no password in demo mode.
	                if (szMa.length > 8) {
	                	if (szMa[8] == null)
		                	mitarbeiter.pwd = "abcd";
	                	else
	                		mitarbeiter.pwd = szMa[8];
	                	if (mitarbeiter.pwd.equals(""))
	                		mitarbeiter.pwd = "abcd";
	                } else
	                	mitarbeiter.pwd = "abcd";
	                

	                CVars.Users.add(ixMA, mitarbeiter);
	                ixMA += 1;
            	} catch (Exception e) {
	                try {
	                	Log.e("WD", "AddMitarbeiter " + mitarbeiter.namekomplett + ", "+ e.getMessage());
	                } catch (Exception e2) {
	                	Log.e("WD", "Split (Semikolon) : " + lines[i]);
	                }
            	}
            } catch (Exception e) {
            	Log.e("WD", "Split (Semikolon) : " + lines[i]);
            }
        }

        Log.d("WD", "Mitarbeiter geladen (" + CVars.Users.size() + ").");
    }

	/**
	 * Fills CVars.WundArten from wunddoku.ini: bracketed headers select a wound type and key=value
	 * lines add input items with their choice lists. An empty result shows a warning toast.
	 */
	@SuppressWarnings("deprecation")
	private void readWundArten() {
        CVars.WundArten = new Vector<CWundArt>();

		File dir = new File(CTools.getPathStamm());
		String filename="wunddoku.ini";
		File file = new File(dir.getAbsolutePath() , filename);
		if ((!file.exists()) || (!file.isFile()))
			return;
		
		String sContent=CTools.readFile(file.getParent(), file.getName(), 1);
		Boolean bErg = sContent.indexOf("\n")==-1;
		if (bErg)
			bErg = sContent.indexOf("þ")==-1;
		if (bErg)
			sContent = CTools.decode(sContent);
				
		sContent = sContent.replace("\r\n", "þ");
		String[] lines = sContent.split("þ");
		CWundArt wundart = null;
		CWundArtItem item;
		Boolean wArtOK = true;
		for (int i = 0; i < lines.length; i++) {
			//Wundart
			String wd = lines[i];
			// A header such as [ulcus:Wundbehandlung] selects or creates the type Ulcus; a part
			// after the colon equal to Wundbehandlung sends the following items to WBHItems, any
			// other to WBSItems. A new type gets the index size+1.
			if ((wd.indexOf("[") > -1) && (wd.indexOf(":") > -1)) {
				wd = wd.replace("[", "").replace("]", "");
				String buffer[] = wd.split(":");
				wArtOK = buffer[1].equals("Wundbehandlung"); 
				wd=buffer[0].trim();
				wd = wd.substring(0, 1).toUpperCase() + wd.substring(1);
				wundart = CTools.getWundArt(wd);
				if (wundart == null) {
					int ix = CVars.WundArten.size();
					wundart = new CWundArt(ix + 1);
					wundart.Bezeichnung = wd;
					CVars.WundArten.add(ix, wundart);
				}
            	continue;
            } else if (wd.indexOf("[") > -1) {
            	wundart = null;
            	continue;
            } else if ((wd.indexOf("=") <= -1) || (wundart == null) || (wd.indexOf("Schluessel=") > -1))
            	continue;
			try {
				String[] szWundart = wd.split("=");
				
				item = new CWundArtItem(0, "");
				item.Bezeichnung = szWundart[0];
						
				if (!wArtOK) {
					wundart.WBSItems.add(item);
				} else {
					wundart.WBHItems.add(item);
				}

				// The options after "=" are split at "|", so Farbe=rot|gelb gives the item Farbe
				// with the options rot and gelb.
				while (szWundart[1].indexOf("|") > -1) {
					wd = szWundart[1].substring(0, szWundart[1].indexOf("|"));
					szWundart[1] = szWundart[1].substring(szWundart[1].indexOf("|") + 1);
					item.Items.add(wd);
				}
				if(szWundart[1]!="" && szWundart[1].indexOf("|") == -1)
					item.Items.add(szWundart[1]);

			} catch (Exception e) {
	            Log.e("WD", "Split (Semikolon) : " + lines[i]);
			}
		}
		Log.d("WD", "Wundarten geladen (" + CVars.WundArten.size() + ").");
		if (CVars.WundArten.size() == 0) {
        	this.showInfo("Achtung !\nKeine Wundarten !");
		}
    }
	
	/**
	 * Writes strContent as UTF-8 into the base data path, or a subfolder of it, replacing any
	 * existing file; returns false after logging when anything fails. DownBaseData stores the
	 * downloaded files through it.
	 */
	private Boolean writeFile(String subFolder, String sFilename, String strContent) {
		Boolean bErg = false;
		FileOutputStream fos = null;
		OutputStreamWriter osw = null;
		try { 
			File dir = new File(CTools.getPathStamm());
			if (!dir.exists()) {
				dir.mkdir();
			}

			File file; 
			if (subFolder.length() == 0)
				file = new File(dir.getAbsolutePath(), sFilename);
			else {
				File subdir = new File(dir.getAbsolutePath(), subFolder);
				if (!subdir.exists()) {
					subdir.mkdir();
				}
				file = new File(subdir.getAbsolutePath(), sFilename);
			}
			fos = new FileOutputStream(file, false);
			osw = new OutputStreamWriter(fos, "UTF-8");
		    osw.write(strContent);
		    bErg = true;
	    } catch (Throwable t) {
	        Log.e(TAG, "writeFile()", t);
	    } finally {
	        if (osw != null) {
	            try {
	            	osw.close();
	            } catch (IOException e) {
	                Log.e(TAG, "osw.close()", e);
	            }
	        }
	        if (fos != null) {
	            try {
	            	fos.close();
	            } catch (IOException e) {
	                Log.e(TAG, "fos.close()", e);
	            }
	        }
		}
		return bErg;
	}		

	/**
	 * Writes a treatment file into PathDaten; nothing is written without a selected customer, and
	 * errors are only logged.
	 */
	private void writeVorgangsFile(String sFilename, String strContent) {
		if (CVars.kunde == null)
			return;
		FileOutputStream fos = null;
		OutputStreamWriter osw = null;
		try {
			File dir = new File(CTools.PathDaten);
			if (!dir.exists()) {
				dir.mkdir();
        	}
			if (!dir.isDirectory()) {
				return;
        	}
			
			File file = new File(dir.getAbsolutePath(), sFilename);
			// An existing file of the same name is deleted first so that the new content replaces
			// it.
			if (file.exists()) {
				Log.i("WD", "BehandlungsFile "+sFilename+" gelöscht.");
				file.delete();
			}
			fos = new FileOutputStream(file);
			osw = new OutputStreamWriter(fos, "UTF-8");
			osw.write(strContent);
			Log.i("WD", "BehandlungsFile : "+sFilename+" geschrieben.");
		}
	    catch (Throwable t) {
	        Log.e("WD", "Fehler write BehandlungsFile : ", t);
	    } 
		finally {
	        if (osw != null) {
	            try {
	            	osw.close();
	            } catch (IOException e) {
	                Log.e("WD", "osw.close()", e);
	            }
	        }
	        if (fos != null) {
	            try {
	            	fos.close();
	            } catch (IOException e) {
	                Log.e("WD", "fos.close()", e);
	            }
	        }
		}
	}		
	
    
   
    /**
     * Log tag used by writeFile.
     */
    private final static String TAG = WunddokuMainActivity.class.getSimpleName();
	
	public void setFortschrittDlg(ProgressDialog fortschrittDlg) {
		this.fortschrittDlg = fortschrittDlg;
	}
	
	public ProgressDialog getFortschrittDlg() {
		return fortschrittDlg;
	}
	
	
/**
 * Counts how many of tel1 and tel2 of CVars.userPhone are non-empty after cleaning, giving 0 to 2.
 */
private int getCountNumbersFromUserPhone() {
	int countNumbers = 0;
	String returnString = "";
	
	returnString = getReplacedNumber(CVars.userPhone.tel1);
	if(!returnString.equals(""))
		countNumbers+=1;
	
	returnString = getReplacedNumber(CVars.userPhone.tel2);
	if(!returnString.equals(""))
		countNumbers+=1;
	
	return countNumbers;
}

/**
 * Picks the first non-empty cleaned number in the order nummer, tel1, tel2, or an empty string.
 */
private String getTheOneNumber() {
	String returnString = "";
	
	returnString = getReplacedNumber(CVars.userPhone.nummer);
	if(!returnString.equals(""))
		return returnString;

	returnString = getReplacedNumber(CVars.userPhone.tel1);
	if(!returnString.equals(""))
		return returnString;

	returnString = getReplacedNumber(CVars.userPhone.tel2);
	if(!returnString.equals(""))
		return returnString;

	return "";
}

/**
 * Removes -, /, : and spaces, so "0123 / 45-67" becomes 01234567; null gives an empty string.
 */
private String getReplacedNumber(String number) {
	if (number == null)
		return "";
	
	return number.replace("-","").replace("/","").replace(":","").replace(" ","").trim();
}


/**
 * Returns false at the first permission not granted; with a null context or list it returns true.
 */
public static boolean hasPermissions(Context context, String...
    permissions) {
    if (context != null && permissions != null) {
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(context, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
    }
    return true;
}


	/**
	 * Sets CVars.sMandant from the mandant»value line of mandant.ini in the base path; a missing
	 * file changes nothing, and an error sets it to an empty string.
	 */
	private void getMandantenName() {
		try {
			if(CTools.getPathStamm() == null)
				CTools.ExistsDataPath();
			File dir = new File(CTools.getPathStamm());
	
			String sHome="mandant";
			String filename=sHome+".ini";
			File file = new File(dir.getAbsolutePath() , filename);
			if ((!file.exists()) || (!file.isFile()))
				return;
			
			String sContent=CTools.readFile(file.getParent(), file.getName(), 1).replace("\r\n", "þ");
			String[] lines = sContent.split("þ");
			for (int l = 0; l < lines.length; l++) {
				if (!lines[l].contains("\u00bb"))
					continue;
				String[] splitL = lines[l].split("\u00bb");
				if (lines[l].startsWith("mandant"))
					CVars.sMandant = splitL[1];
			}
		} catch (Exception e) {
            CVars.sMandant = "";
		}
	}
	


		    
    /**
     * In the background, uploads each unsent work item's data file and then its pictures, deletes
     * the uploaded files when the last upload succeeded, and finally sends newwunden.dia and
     * newpati.dia. The first failed upload stops the task, and the report stays in mipSendInfo for
     * onPostExecute.
     */
    private class SendWorkData extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				// The shared counters and reports are reset so that this run reports only its own
				// work.
				baseRefresh = false;
				mipSendInfo = null;
				sendcount= 0;
				sendimgcount= 0;
				delcount= 0;
				
				isSending = true;
				String cMitID = "";
				
				// A permit-all StrictMode policy is set on the task's thread before the network
				// calls.
				if (Build.VERSION.SDK_INT > 9) {
					StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	 				StrictMode.setThreadPolicy(policy);
				}

				String baseUrl = params[0];
				if (baseUrl==null || baseUrl.equals("")) {
					baseUrl = CTools.getIISAddress(false);
				}

				String iURL = baseUrl;
				// The ':62022' suffix is cut from the address shown in the report.
				if(iURL.indexOf(":62022")>-1) {
					iURL = baseUrl.substring(0, baseUrl.indexOf(":62022"));
				}

				String sendbericht = " Gesendet an : "+iURL.replace("Download ", "").replace("http://", "").replace(":62022", "")+" \n\n";
				for (CWorkItem workItem : CVars.workItems) {
					if (workItem.gesendet)
						continue;

					Vector<String> okFiles = new Vector<String>();
					File file = new File(CTools.PathDaten, workItem.fileName);
					if (file.exists() && file.isFile()) {
						
						String sCurled;
						// The target folder is iisFolder (when set), WD and the user number from
						// CTools.getFuehrendeNull(verz, 4, "0"), joined by ',5C'; the data file
						// goes into its Daten part and the pictures into Bilder.
						int verz = Integer.parseInt(workItem.MitarbeiterIdx);
						cMitID = CTools.getFuehrendeNull(verz, 4, "0");

						if (CVars.iisFolder == null || CVars.iisFolder.equals("")) {
							sCurled = "WD"+",5C"+cMitID;
						} else {
							sCurled = CVars.iisFolder+",5CWD" + ",5C" + cMitID;
						}
						
						String dStringCont = workItem.getSendString().trim();
						// An item with no content to send ends the whole task without a report.
						if (dStringCont == null | dStringCont.equals("")) return null;
						
						boolean bErg = false;
						String sendData = workItem.fileName;
						String res = "1";
						String sfileName =  sCurled + ",5CDaten";
						if (sendData.indexOf(":") > -1)
							sendData = sendData.replace(":","");
						res = CTools.putIISFileContent("user1","u1",sfileName,sendData,"0",dStringCont);

						// A result starting with "Fehler ", or any result other than OK, ends the
						// task and shows the report built so far.
						if (res.startsWith("Fehler ")) {
							sendbericht += res.replace(" : ", " :\n");
							mipSendInfo = sendbericht;
						    return null;
						}
					    bErg = res.equals("OK");
					    if (!bErg) {
					    	sendbericht+=res;
						    workItem.Sendebericht=res;
							mipSendInfo = sendbericht;
							return null;
						}
								    
					    okFiles.add(file.getPath());
	
					    workItem.gesendet = bErg;
					    sendcount +=1;
					    if (workItem.gesendet) {
				    	
						    // With no pictures bErg stays true, so the data file is deleted below;
						    // otherwise bErg follows the pictures.
						    bErg = (workItem.bilder.size() > 0)?false:true;
							sfileName =  sCurled + ",5CBilder";
					    	
							for (String bild : workItem.bilder) {
								String pfadDateiName = "";
								try {
									File bildF = new File(CTools.PathPhotos, bild);
									pfadDateiName = bildF.getAbsolutePath();
									bErg = false;
									
									BitmapFactory.Options options = new BitmapFactory.Options();
									options.inJustDecodeBounds = true;
									BitmapFactory.decodeFile(bildF.getAbsolutePath(),options);

								    float imageHeight = options.outHeight;
								    float imageWidth = options.outWidth;
								    float imgRatio = imageHeight / imageWidth;

								    // large pictures are scaled down to 1024 on the longer side
								    if (imageHeight > 768 && imageWidth > 1024) {
								    	// Only pictures over 768 high and over 1024 wide are
								    	// decoded, and the file is overwritten with the scaled
								    	// JPEG. 3000 wide by 2000 high gives a ratio of 0.667 and
								    	// 1024 by 683; 2000 by 3000 gives 1.5 and 683 by 1024.
								    	Bitmap bMap = BitmapFactory.decodeFile(pfadDateiName);
								    	Bitmap bitmap;
								        if (imageHeight > imageWidth) {
								        	int iNeuWidth = Math.round(1024/ imgRatio);
								        	bitmap = Bitmap.createScaledBitmap(bMap, iNeuWidth, 1024, false);
								        } else {
								        	int iNeuHeight = Math.round(1024* imgRatio);
								        	bitmap = Bitmap.createScaledBitmap(bMap, 1024, iNeuHeight, false);
								        }
								        
								        FileOutputStream streamOut = new FileOutputStream(pfadDateiName);
							    		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, streamOut);
							    		streamOut.close();
										bildF = new File(pfadDateiName);
								        bErg = true;
								    }
								    // An empty encoded picture stops the picture loop for this
								    // item.
								    final String dStringImage = CVars.getImageContent("", pfadDateiName);
								    if (dStringImage == null || dStringImage.equals(""))
								    	break;

							    	// Each picture is posted as form fields: account fields u and
							    	// p, folder fo, file name fn, o set to 1 and the content ct.
							    	// The answer is reduced by CVars.getIISResponsAnswer and must
							    	// be OK.
							    	HttpClient httpClient = new DefaultHttpClient();
							    	HttpPost httpPost = new HttpPost(baseUrl);
							    	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
							    	nameValuePairs.add(new BasicNameValuePair("u", "user1"));
							    	nameValuePairs.add(new BasicNameValuePair("p", "u1"));
							    	nameValuePairs.add(new BasicNameValuePair("fo", sfileName));
							    	nameValuePairs.add(new BasicNameValuePair("fn", bild));
							    	nameValuePairs.add(new BasicNameValuePair("o", "1"));
							    	nameValuePairs.add(new BasicNameValuePair("ct", dStringImage));
							    	httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
							    	HttpResponse response = httpClient.execute(httpPost);
							    	HttpEntity entity = response.getEntity();
								    if (entity != null) {
										String result =  EntityUtils.toString(entity);
										String resultA = CVars.getIISResponsAnswer(result);
									    Log.i("RESPONSE IIS Bild", resultA);
									    Log.i("RESPONSE IIS Bild", result);
										bErg = resultA.equals("OK");
								    	if (!bErg)
												workItem.Sendebericht=resultA;

								    	workItem.gesendet = bErg;

										if (bErg) {
									    	bErg = true;
									    	okFiles.add(bildF.getPath());
											sendimgcount +=1;
										}
								    }
								} catch (Throwable t) {
							        Log.e("WD", "sendWorkFiles().sendPicture : "+ bild, t);
							    }
							}
	
					    	
							// bErg holds the last picture's result, so files are deleted only when
							// it succeeded; the deleted count and file names grow only for admin
							// users.
							if (bErg) {
							    String delResult = "Daten für " +workItem.kunde+" gesendet.";
							    
							    //clear Files:
							    for (String okFile : okFiles) {
							    	File sentFile = new File(okFile);
									if (sentFile.delete()) {
										if (CVars.isAdmin) {
											delResult += "\n"+sentFile.getName()+" gelöscht.";											
											delcount +=1;
										}
									} else if (CVars.isAdmin) {
										delResult += "\n"+sentFile.getName()+" nicht gelöscht.";											
									}
								}
							}
					    }
					}
				}
					
				//send Nachtragslistes:
				String[] cStammfiles = {"newwunden.dia", "newpati.dia"};
				// Both lists are read from PathStammIntern and sent into the user's folder; a
				// missing file is skipped, while an empty one ends the task.
				for (int i = 0; i < cStammfiles.length; i++) {
					File stammFile = new File(CTools.PathStammIntern, cStammfiles[i]);
					if (stammFile.exists() && stammFile.isFile()) {
						
						String sCurled;
						int verz = Integer.parseInt(CVars.user.index);
						cMitID = CTools.getFuehrendeNull(verz, 4, "0");

						if (CVars.iisFolder == null || CVars.iisFolder.equals("")) {
							sCurled = "WD"+",5C"+cMitID;
						} else {
							sCurled = CVars.iisFolder+",5CWD" + ",5C" + cMitID;
						}
						
						String dStringCont = CTools.readFile(CTools.PathStammIntern, cStammfiles[i], 1).trim();
						if (dStringCont == null | dStringCont.equals("")) return null;
						String res = CTools.putIISFileContent("user1","u1",sCurled,cStammfiles[i],"0",dStringCont);

						if (res.startsWith("Fehler ")) {
							sendbericht += res.replace(" : ", " :\n");
							mipSendInfo = sendbericht;
						    return null;
						}
					}
				}

				// The report gives the counts of files, pictures and, for admins, deletions, or
				// says that nothing was sent.
				if (sendcount > 0) {
					sendbericht += " Gesendete Dateien : "+sendcount+" \n";
					if (sendimgcount > 0)
						sendbericht += " Gesendete Bilder  : "+sendimgcount+" \n";
					if (delcount > 0)
						sendbericht += " Gelöschte Dateien : "+delcount+" ";
				} else {
					sendbericht += "Keine Daten gesendet.";									    	
    			}
					
				mipSendInfo = sendbericht;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		/**
		 * Runs on the UI thread: removes the progress bar, restores the menus and toasts the
		 * report, adding the number of items still unsent.
		 */
		@Override
		protected void onPostExecute(String strResult) {
			if (WunddokuMainActivity.this.miProgress != null) {
				WunddokuMainActivity.this.miProgress.collapseActionView();
				WunddokuMainActivity.this.miProgress.setActionView(null);
			}
			WunddokuMainActivity.this.setMenuesVisible();
			
			int ungesendet=0;
			for (CWorkItem workItem : CVars.workItems) {
				if (workItem.gesendet)
					continue;
				ungesendet +=1;
			}
			if(mipSendInfo!=null) {
				if(ungesendet>0) {
					mipSendInfo += "\n\n Ungesendete Vorgänge : "+ungesendet;
				}
				showInfo(mipSendInfo);
			} 			

		}
	}

    
    
    /**
     * For each base file in a fixed order, fetches its stamp file (.tsp) from iisFolder. A
     * 10-character stamp that isYounger than the stored one, or any stamp when none is stored,
     * triggers a download of the data file through writeFile and a line in the report. A stamp
     * request that does not succeed ends the task at once.
     */
    private class DownBaseData extends AsyncTask<String, Void, String> {

	@Override
	protected String doInBackground(String... params) {
		try { 
			Boolean bErg=false;
			baseRefresh = false;
			miDownInfo = null;

			// params[0] is only a label; params[1] is the server address.
			String baseUrl = params[1];
			String info = "... von : "+params[1].replace("http://", "").replace(":62022", "")+" ...\n\n";
			
			String sFolder = CVars.iisFolder;
	        String res = "1";
			        
	        res = CTools.getIISFileContent("user1","u1",sFolder,"wunddoku.tsp");
	        if  (CTools.isRespondIO(res)) {
	        	// The new stamp is stored before the data file is fetched; onPostExecute writes it
	        	// to WDB.ini.
	        	if  (res != null && res.length()==10 && (CVars.lastDataRefreshWDini == null 
	        			|| CVars.lastDataRefreshWDini.equals("") 
	        			|| CTools.isDateYounger(CVars.lastDataRefreshWDini, res))) {
        			if  (res.length()==10) 
	        		CVars.lastDataRefreshWDini = res;
	        		res = CTools.getIISFileContent("user1","u1",sFolder, "wunddoku.ini");
	        		bErg = CTools.isRespondIO(res);
	        		if (bErg) {
	            		bErg = writeFile("", "wunddoku.ini", res);
			        	if (bErg)
			        		info += "Wundarten aktualisiert.\n";
			        	if (bErg && !baseRefresh)
			        		baseRefresh = bErg;
	        		} else {
			     	   info += "Wundarten ...\n"+ CTools.getErrorFromRequest(res)+"\n";
	        		}
	        	} else {
			   	   info += "Wundarten aktuell.\n";
	        	}
		    } else {
				// For this first file nothing has been written yet, so baseRefresh stays false and
				// onPostExecute reloads nothing.
				info += res;
				stop_=true;
		     	   return res;
		    }

	        res = CTools.getIISFileContent("user1","u1",sFolder, "pfleger.tsp");
	        if  (CTools.isRespondIO(res)) {
	        	if  (res != null && res.length()==10 && (CVars.lastDataRefreshMAs == null 
	        			|| CVars.lastDataRefreshMAs.equals("") 
	        			|| CTools.isDateYounger(CVars.lastDataRefreshMAs, res))) {
        			if  (res.length()==10) 
	        		CVars.lastDataRefreshMAs = res;
			        res = CTools.getIISFileContent("user1","u1",sFolder, "pfleger.dia");
			        bErg = CTools.isRespondIO(res);
	        		if (bErg) {
	            		bErg = writeFile("", "pfleger.dia", res);
			        	if (bErg)
			        		info += "Mitarbeiter aktualisiert.\n";
			        	if (bErg && !baseRefresh)
			        		baseRefresh = bErg;
	        		} else {
			     	   info += "Mitarbeiter ...\n"+CTools.getErrorFromRequest(res)+"\n";
	        		}
	        	} else {
			   	   info += "Mitarbeiter aktuell.\n";
	        	}
		    } else {
				info += res;
				stop_=true;
		     	   return res;
		    }

	        res = CTools.getIISFileContent("user1","u1",sFolder,"pati.tsp");
	        if  (CTools.isRespondIO(res)) {
	        	// For customers, a stamp of the wrong length is requested again by a direct web
	        	// request to baseUrl plus pati.tsp.
	        	if (res == null || res.length() != 10)
	        		res = CTools.getWebRequest(baseUrl+"pati.tsp");
	        	if  (res != null && res.length()==10 && (CVars.lastDataRefreshPatis == null 
	        			|| CVars.lastDataRefreshPatis.equals("") 
	        			|| CTools.isDateYounger(CVars.lastDataRefreshPatis, res))) {
        			if  (res.length()==10) 
	        		CVars.lastDataRefreshPatis = res;
			        res = CTools.getIISFileContent("user1","u1",sFolder,"pati.dia");
			        bErg = CTools.isRespondIO(res);
	        		if (bErg) {
	            		bErg = writeFile("", "pati.dia", res);
			        	if (bErg)
			        		info += "Kunden aktualisiert.\n";
			        	if (bErg && !baseRefresh)
			        		baseRefresh = bErg;
	        		} else {
			     	   info += "Kunden ...\n"+CTools.getErrorFromRequest(res)+"\n";
	        		}
	        	} else {
			   	   info += "Kunden aktuell.\n";
	        	}
		    } else {
				info += res;
				stop_=true;
		     	   return res;
		    }


	        res = CTools.getIISFileContent("user1","u1",sFolder,"patibem.tsp");
	        if  (CTools.isRespondIO(res)) {
	        	if  (res != null && res.length()==10 && (CVars.lastDataRefreshPatiBem == null 
	        			|| CVars.lastDataRefreshPatiBem.equals("") 
	        			|| CTools.isDateYounger(CVars.lastDataRefreshPatiBem, res))) {
        			if  (res.length()==10) 
	        		CVars.lastDataRefreshPatiBem = res;
			        res = CTools.getIISFileContent("user1","u1",sFolder,"patibem.dia");
			        bErg = CTools.isRespondIO(res);
	        		if (bErg) {
	            		bErg = writeFile("", "patibem.dia", res);
			        	if (bErg)
			        		info += "Kundenbemerkungen aktualisiert.\n";
			        	if (bErg && !baseRefresh)
			        		baseRefresh = bErg;
	        		} else {
			     	   info += "Kundenbemerkungen ...\n"+ CTools.getErrorFromRequest(res)+"\n";
	        		}
	        	} else {
			   	   info += "Kundenbemerkungen aktuell.\n";
	        	}
		    } else {
				info += res;
				stop_=true;
		     	   return res;
		    }

	        res = CTools.getIISFileContent("user1","u1",sFolder,"patidia.tsp");
	        if  (CTools.isRespondIO(res)) {
	        	if  (res != null && res.length()==10 && (CVars.lastDataRefreshPatiDia == null 
	        			|| CVars.lastDataRefreshPatiDia.equals("") 
	        			|| CTools.isDateYounger(CVars.lastDataRefreshPatiDia, res))) {
        			if  (res.length()==10) 
	        		CVars.lastDataRefreshPatiDia = res;
			        res = CTools.getIISFileContent("user1","u1",sFolder,"patidia.dia");
			        bErg = CTools.isRespondIO(res);
	        		if (bErg) {
	            		bErg = writeFile("", "patidia.dia", res);
			        	if (bErg)
			        		info += "Kundendiagnosen aktualisiert.\n";
			        	if (bErg && !baseRefresh)
			        		baseRefresh = bErg;
	        		} else {
			     	   info += "Kundendiagnosen ...\n"+CTools.getErrorFromRequest(res)+"\n";
	        		}
	        	} else {
			   	   info += "Kundendiagnosen aktuell.\n";
	        	}
		    } else {
				info += res;
				stop_=true;
		     	   return res;
		    }

		        
	        res = CTools.getIISFileContent("user1","u1",sFolder,"pativer.tsp");
	        if  (CTools.isRespondIO(res)) {
	        	if  (res != null && res.length()==10 && (CVars.lastDataRefreshPatiVer == null 
	        			|| CVars.lastDataRefreshPatiVer.equals("") 
	        			|| CTools.isDateYounger(CVars.lastDataRefreshPatiVer, res))) {
        			if  (res.length()==10) 
	        		CVars.lastDataRefreshPatiVer = res;
			        res = CTools.getIISFileContent("user1","u1",sFolder,"pativer.dia");
			        bErg = CTools.isRespondIO(res);
	        		if (bErg) {
	            		bErg = writeFile("", "pativer.dia", res);
			        	if (bErg)
			        		info += "Kundenverordnungen aktualisiert.\n";
			        	if (bErg && !baseRefresh)
			        		baseRefresh = bErg;
	        		} else {
			     	   info += "Kundenverordnungen ...\n"+CTools.getErrorFromRequest(res)+"\n";
	        		}
	        	} else {
			   	   info += "Kundenverordnungen aktuell.\n";
	        	}
		    } else {
				info += res;
				stop_=true;
		     	   return res;
		    }

			        
	        res = CTools.getIISFileContent("user1","u1",sFolder,"patiwun.tsp");
	        if  (CTools.isRespondIO(res))	 {
	        	if  (res != null && res.length()==10 && (CVars.lastDataRefreshPatiWun == null 
	        			|| CVars.lastDataRefreshPatiWun.equals("") 
	        			|| CTools.isDateYounger(CVars.lastDataRefreshPatiWun, res))) {
        			if  (res.length()==10) 
	        		CVars.lastDataRefreshPatiWun = res;
			        res = CTools.getIISFileContent("user1","u1",sFolder,"patiwun.dia");
			        bErg = CTools.isRespondIO(res);
	        		if (bErg) {
	            		bErg = writeFile("", "patiwun.dia", res);
			        	if (bErg)
			        		info += "Kunden-Wundstatus aktualisiert.\n";
			        	if (bErg && !baseRefresh)
			        		baseRefresh = bErg;
	        		} else {
			     	   info += "Kunden-Wundstatus ...\n"+CTools.getErrorFromRequest(res)+"\n";
	        		}
	        	} else {
			   	   info += "Kunden-Wundstatus aktuell.\n";
	        	}
		    } else {
				info += res;
				stop_=true;
		     	   return res;
		    }

			        
	        res = CTools.getIISFileContent("user1","u1",sFolder,"adrallg.tsp");
	        if  (CTools.isRespondIO(res))	 {
	        	if  (res != null && res.length()==10 && (CVars.lastDataRefreshAdr == null 
	        			|| CVars.lastDataRefreshAdr.equals("") 
	        			|| CTools.isDateYounger(CVars.lastDataRefreshAdr, res))) {
        			if  (res.length()==10) 
	        		CVars.lastDataRefreshAdr = res;
			        res = CTools.getIISFileContent("user1","u1",sFolder,"adrallg.dia");
			        bErg = CTools.isRespondIO(res);
	        		if (bErg) {
	            		bErg = writeFile("", "adrallg.dia", res);
			        	if (bErg)
			        		info += "Allgemeine Adressen aktualisiert.\n";
			        	if (bErg && !baseRefresh)
			        		baseRefresh = bErg;
	        		} else {
			     	   info += "Allgemeine Adressen ...\n"+CTools.getErrorFromRequest(res)+"\n";
	        		}
	        	} else {
			   	   info += "Allgemeine Adressen aktuell.\n";
	        	}
		    } else {
				info += res;
				stop_=true;
		     	   return res;
		    }

			        
	        res = CTools.getIISFileContent("user1","u1",sFolder,"server.tsp");
	        if  (CTools.isRespondIO(res))	 {
	        	if  (res != null && res.length()==10 && (CVars.lastDataRefreshSrv == null 
	        			|| CVars.lastDataRefreshSrv.equals("") 
	        			|| CTools.isDateYounger(CVars.lastDataRefreshSrv, res))) {
        			if  (res.length()==10) 
	        		CVars.lastDataRefreshSrv = res;
			        res = CTools.getIISFileContent("user1","u1",sFolder,"server.dia");
			        bErg = CTools.isRespondIO(res);
	        		if (bErg) {
	            		bErg = writeFile("", "server.dia", res);
			        	if (bErg)
			        		info += "Server-Angaben aktualisiert.\n";
			        	if (bErg && !baseRefresh)
			        		baseRefresh = bErg;
	        		} else {
			     	   info += "Server-Angaben ...\n"+CTools.getErrorFromRequest(res)+"\n";
	        		}
	        	} else {
			   	   info += "Server-Angaben aktuell.\n";
	        	}
		    } else {
				info += res;
				stop_=true;
		     	   return res;
		    }

	        res = CTools.getIISFileContent("user1","u1",sFolder,"mandant.tsp");
	        if  (CTools.isRespondIO(res))	 {
	        	if  (res != null && res.length()==10 && (CVars.lastDataRefreshMandant == null 
	        			|| CVars.lastDataRefreshMandant.equals("") 
	        			|| CTools.isDateYounger(CVars.lastDataRefreshMandant, res))) {
        			if  (res.length()==10) 
	        		CVars.lastDataRefreshMandant = res;
			        res = CTools.getIISFileContent("user1","u1",sFolder,"mandant.ini");
			        bErg = CTools.isRespondIO(res);
	        		if (bErg) {
	            		bErg = writeFile("", "mandant.ini", res);
			        	if (bErg)
			        		info += "Mandantendaten aktualisiert.\n";
			        	if (bErg && !baseRefresh)
			        		baseRefresh = bErg;
	        		} else {
			     	   info += "Mandantendaten ...\n"+CTools.getErrorFromRequest(res)+"\n";
	        		}
	        	} else {
			   	   info += " MandantenDaten aktuell.\n";
	        	}
		    } else {
				info += res;
				stop_=true;
		     	   return res;
		    }

            // The trailing newline is trimmed; baseRefresh is then set to true even when every
            // file was already current, so the settings are saved and the files reread.
            if(!info.equals("")) {
            	if(info.endsWith("\n"))
            		info = info.substring(0, info.lastIndexOf("\n"));
            }
            miDownInfo = info;
            baseRefresh = true;
	} catch (Exception e) {
		e.printStackTrace();
	}
	return null;
}

/**
 * removeDialog makes DIALOG_DOWNLOAD rebuild with the new report. The settings are saved before
 * readFiles, because readFiles ends with readIni, which would otherwise bring back the old stamps.
 */
@Override
protected void onPostExecute(String strResult) {
	if (WunddokuMainActivity.this.miProgress != null) {
		WunddokuMainActivity.this.miProgress.collapseActionView();
		WunddokuMainActivity.this.miProgress.setActionView(null);
	}
	WunddokuMainActivity.this.setMenuesVisible();

	if (baseRefresh) {
		if(miDownInfo!=null) {
			removeDialog(DIALOG_DOWNLOAD);
			showDialog(DIALOG_DOWNLOAD);			
		}
		writeSetsToIni(false);
		readFiles();
	}
}
}
}
