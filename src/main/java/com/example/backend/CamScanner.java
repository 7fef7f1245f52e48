/*
 * Runs a live camera barcode scan into a TextView. The constructor stores the views and a beep
 * tone, and initialiseDetectorsAndSources builds a detector for all formats plus a camera source
 * feeding it, with surface callbacks that start and stop the camera. The first detection is handed
 * to the UI thread, where the decoded text is written to the view, the camera stops, the preview
 * hides, the field takes focus, a tone plays and scaneado turns true. onPause releases the camera,
 * and onResume rebuilds the detector and camera source every time.
 */
package com.example.backend;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.util.Log;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;

public class CamScanner extends BaseFragment {
    private SurfaceView surfaceView;
    Context context;
    private TextView barcodeText;
    private CameraSource cameraSource;
    private BarcodeDetector barcodeDetector;
    private ToneGenerator toneGenerator;
    /**
     * Identifies this request when the permission result comes back to the activity.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 201;
    private String Barcodedata;
    Activity activity;
    /**
     * Starts false in the constructor and becomes true after a detection; nothing here sets it
     * back.
     */
    public Boolean scaneado;

    public CamScanner(Context context, SurfaceView surfaceView, TextView barcodeText, Activity activity) {
        this.context = context;
        this.surfaceView = surfaceView;

        // A volume of 100 is the top of ToneGenerator's 0 to 100 scale.
        this.toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);
        this.barcodeText = barcodeText;
        this.activity = activity;
        scaneado = false;

    }

    public void initialiseDetectorsAndSources() {
        barcodeDetector = new BarcodeDetector.Builder(context).setBarcodeFormats(Barcode.ALL_FORMATS).build();
        // The camera uses the supported preview size closest to 1920x1080.
        cameraSource = new CameraSource.Builder(context, barcodeDetector).setRequestedPreviewSize(1920
                , 1080).setAutoFocusEnabled(true).build();

        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                try {
                    // The camera starts only when the permission is already granted. Otherwise it
                    // is requested, and the camera stays off until the surface is created again or
                    // onResume's check passes.
                    if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        cameraSource.start(surfaceView.getHolder());
                    } else {
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                // stop only halts the preview; the camera's resources are freed in onPause.
                cameraSource.stop();
            }
        });

        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {

            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                // Detections arrive off the UI thread, which is why view changes are posted to
                // barcodeText.
                final SparseArray<Barcode> barcodes = detections.getDetectedItems();
                if (barcodes.size() != 0) {
                    barcodeText.post(new Runnable() {
                        @Override
                        public void run() {

                            // Only the first detected barcode is used. For an email barcode the
                            // text is just its address; any other type uses its display value.
                            if (barcodes.valueAt(0).email != null) {
                                Log.i("info_escaner", barcodes.valueAt(0).email.toString());
                                scaneado = true;
                                barcodeText.removeCallbacks(null);
                                Barcodedata = barcodes.valueAt(0).email.address;
                                Log.i("info_escaner", Barcodedata);
                                barcodeText.setText(Barcodedata);
                                // Stopping the camera ends further frames, so one scan fills the
                                // field once.
                                cameraSource.stop();
                                surfaceView.setVisibility(View.INVISIBLE);
                                barcodeText.requestFocus();
                                toneGenerator.startTone(ToneGenerator.TONE_CDMA_PIP, 150);
                            } else {
                                scaneado = true;
                                Barcodedata = barcodes.valueAt(0).displayValue;
                                Log.i("info_escaner", Barcodedata);
                                barcodeText.setText(Barcodedata);
                                cameraSource.stop();
                                surfaceView.setVisibility(View.INVISIBLE);
                                barcodeText.requestFocus();
                                toneGenerator.startTone(ToneGenerator.TONE_CDMA_PIP, 150);
                            }
                        }
                    });
                }
            }
        });
    }

    public Boolean getScaneado() {
        return scaneado;
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("onPause", "true");
        // Frees the camera and detector; onResume creates new ones before use.
        cameraSource.release();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("onResume", "true");
        // Each resume also adds another surface callback to the same holder.
        initialiseDetectorsAndSources();
        // A surface that outlived the pause gets no new surfaceCreated, so the camera starts here.
        if (surfaceView.getHolder().getSurface().isValid()
                && ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            // start can throw IOException when the camera cannot be opened; it is only printed.
            try {
                cameraSource.start(surfaceView.getHolder());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
