/*
 * Bound service that offers a single position sample to clients in the same process.
 */
package com.CalraRel.WDB;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class GpsPositionsServiceLocal extends Service {
	private final IBinder gpsBinder = new GpsLocalBinder();
	GpsData gpsData = null;

    @Override
    public void onCreate() {
		// Builds the sample once, with the creation time and three fixed values; it never changes
		// afterwards.
		gpsData = new GpsData(System.currentTimeMillis(), 51.353798f, 11.099793f, 69.746450f);
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public IBinder onBind(Intent intent) {
        return gpsBinder;
    }

    /**
     * Clients cast the binder they receive to this class to reach the service or the sample;
     * before onCreate runs the sample is null.
     */
    public class GpsLocalBinder extends Binder {
        GpsPositionsServiceLocal getService() {
            return GpsPositionsServiceLocal.this;
        }

        GpsData getGpsData() {
            return gpsData;
        }
    }

	GpsData getGpsData() {return gpsData;}

}
