/*
 * Shows a live back-camera preview on a SurfaceView and hands picture taking to the system camera
 * app when the preview is tapped. The camera is opened in onResume and released in onPause, and
 * the surface callbacks are registered only while it is open. surfaceCreated binds the preview to
 * the surface and starts it, and surfaceDestroyed stops it. On each resume, the number of pictures
 * in CVars.behandlung.bilder is compared with the last count to tell the user when a new photo can
 * be taken.
 */
package com.CalraRel.WDB;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import java.io.IOException;
import java.util.List;

public class ActivityKamera extends Activity implements SurfaceHolder.Callback {
    private Toast toast;
    private int fotocnt = 0;
    private Camera camera = null;
    private SurfaceHolder holder = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(CVars.theme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kamera);
        SurfaceView cameraView = findViewById(R.id.cameraview);
        holder = cameraView.getHolder();
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        new KameraCallbacks();
        cameraView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the preview starts the system image capture activity with request code
                // 1.
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent, 1);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // Releasing the camera here frees it for other apps, such as the capture activity
            // started on tap. The callback is removed first, so no surface event reaches the
            // released camera.
            holder.removeCallback(this);
            camera.release();
            camera = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera is reopened on every resume. Camera.open gives null when there is no back
        // camera and throws while another app holds it; the preview then stays empty.
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            Log.e("Kamera", "onResume()", e);
        }
        if (camera != null) {
            Camera.Parameters camPara = camera.getParameters();
            List<Camera.Size> psList = camPara.getSupportedPreviewSizes();
            Camera.Size previewSize = camPara.getPreviewSize();

            // If the camera reports no preview size, the first supported 4:3 size is chosen, or
            // else the last size in the list. With integer division, 640x480 matches, since
            // 480/3*4 = 640.
            if (previewSize == null) {
                for (Camera.Size size : psList) {
                    if (size.width == (size.height / 3) * 4) {
                        previewSize = size;
                        break;
                    }
                }
                if (previewSize == null) previewSize = psList.get(psList.size() - 1);
                camPara.setPreviewSize(previewSize.width, previewSize.height);
            } else camPara.setPreviewSize(previewSize.width, previewSize.height);
            camPara.setPreviewFrameRate(camPara.getPreviewFrameRate());
            showInfo("Zum Auslösen 1 x auf das Bild tippen ...");
            camera.setParameters(camPara);
            camera.setDisplayOrientation(90);
            // The callback is added only after the camera is open, so surfaceCreated always runs
            // with an open camera.
            holder.addCallback(this);
        }
        // fotocnt starts at 0, so the first resume with stored pictures also shows the ready
        // message. After that, the message appears only when pictures have been added.
        if (fotocnt < CVars.behandlung.bilder.size()) {
            fotocnt = CVars.behandlung.bilder.size();
            showInfo("Bereit für neues Foto ...");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        camera.stopPreview();
    }

    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            Log.e("Kamera", "surfaceCreated()", e);
        }
    }

    private void showInfo(String mess) {
        mess = mess.replace("||", "\n");
        toast = Toast.makeText(getApplicationContext(), mess, Toast.LENGTH_LONG);
        toast.show();
    }
}
