/*
 * Scans a code with the camera and returns its text under "text" with RESULT_OK. The camera opens
 * only when the preview surface exists. onResume either opens it at once, if the surface survived
 * a pause, or registers a callback and waits for surfaceCreated. onPause stops the decode handler
 * and closes the camera, so every resume starts afresh. CaptureActivityHandler drives decoding and
 * reports through handleDecode; a decode with no text leaves the activity open.
 */
package com.selnoto.android.ui.circle;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.dalnelix.lib.random.CustomToast;
import com.prireno.R;
import com.selnoto.android.component.capture.CaptureActivityHandler;
import com.selnoto.android.component.plugin.qrcode.camera.CameraManager;
import com.selnoto.android.component.plugin.qrcode.util.InactivityTimer;
import com.selnoto.android.component.plugin.qrcode.view.ViewfinderView;
import com.selnoto.android.ui.base.ToolbarActivity;

import java.io.IOException;
import java.util.Vector;

/**
 * 我的圈子-扫一扫
 */
public class CircleCaptureActivity extends ToolbarActivity implements SurfaceHolder.Callback, CaptureActivityHandler.CaptureCallback {

    private CaptureActivityHandler captureHandler;

    private ViewfinderView viewfinderView;

    /**
     * True between surfaceCreated and surfaceDestroyed; onResume uses it to choose between opening
     * the camera directly and waiting for the callback.
     */
    private boolean hasSurface;

    private Vector<BarcodeFormat> decodeFormats;

    private String characterSet;

    private InactivityTimer inactivityTimer;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_capture);
        setTitle("扫一扫");
        // Must run before any CameraManager.getInstance() call in onResume, onPause or initCamera.
        CameraManager.init(getApplication());
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);

        inittAffix();
    }


    private void inittAffix() {
        viewfinderView = (ViewfinderView) findViewById(R.id.circle_capture_viewfinder);
    }


    @Override
    protected void onResume() {
        super.onResume();

        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.circle_capture_preview);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();

        if (hasSurface) {
            // activity在paused时但不会stopped,因此surface仍旧存在；
            // surfaceCreated()不会调用，因此在这里初始化camera

            initCamera(surfaceHolder);
        } else {
            // 重置callback，等待surfaceCreated()来初始化camera
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        decodeFormats = null;
        characterSet = null;
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (captureHandler != null) {
            // Set to null so that the next initCamera builds a new handler.
            captureHandler.quit();
            captureHandler = null;
        }
        // Releases the camera on every pause; initCamera reopens it on the next resume.
        CameraManager.getInstance().closeDriver();
    }


    @Override
    protected void onDestroy() {
        // Shut down before super.onDestroy(), since it was created in onCreate.
        inactivityTimer.shutdown();
        super.onDestroy();
    }


    /**
     * If opening the camera fails, it tells the user and returns with no handler, so scanning does
     * not start.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.getInstance().openDriver(surfaceHolder);
        } catch (IOException | RuntimeException e) {
            CustomToast.makeText(this, "打开相机失败!", Toast.LENGTH_SHORT).show();
            return;
        }
        // Guard against building a second handler if initCamera runs again while one already
        // exists.
        if (captureHandler == null) {
            captureHandler = new CaptureActivityHandler(this, this, decodeFormats,
                    characterSet);
        }
    }


    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Only the first creation opens the camera; onResume covers surfaces that already exist.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }


    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so that the next onResume waits for surfaceCreated instead of opening the camera
        // on a dead surface.
        hasSurface = false;

    }


    @Override
    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }


    public Handler getHandler() {
        // Null while paused or when opening the camera failed.
        return captureHandler;
    }


    @Override
    public void drawViewfinder() {
        viewfinderView.drawViewfinder();

    }


    @Override
    public void handleDecode(Result rawResult, Bitmap barcode) {
        // Reports activity to the timer on every decode, whether or not it has text.
        inactivityTimer.onActivity();
        String result = rawResult.getText();
        // Only non-empty text ends the screen; otherwise a toast appears and the activity stays
        // open.
        if (result != null && !result.equals("")){
            Intent intent = new Intent();
            intent.putExtra("text",result);
            setResult(RESULT_OK,intent);
            finish();
        }else{
            CustomToast.makeText(this, "扫描失败!", Toast.LENGTH_SHORT).show();
        }
    }

}
