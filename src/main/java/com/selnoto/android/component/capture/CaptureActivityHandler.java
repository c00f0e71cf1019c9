package com.selnoto.android.component.capture;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.selnoto.android.component.plugin.qrcode.camera.CameraManager;
import com.selnoto.android.component.plugin.qrcode.view.ViewfinderView;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

/**
 * 扫码流程：取一帧预览图在后台线程解码，解出结果交给页面，否则再取下一帧
 */
public class CaptureActivityHandler extends Handler {

    private static final int DECODE = 1;
    private static final int DECODE_SUCCEEDED = 2;
    private static final int DECODE_FAILED = 3;

    public interface CaptureCallback {
        ViewfinderView getViewfinderView();

        void drawViewfinder();

        void handleDecode(Result result, Bitmap barcode);
    }

    private final CaptureCallback callback;
    private final HandlerThread decodeThread;
    private final Handler decodeHandler;
    private boolean running = true;

    public CaptureActivityHandler(Activity activity, CaptureCallback callback, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        super(Looper.getMainLooper());
        this.callback = callback;
        final MultiFormatReader reader = new MultiFormatReader();
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats == null || decodeFormats.isEmpty() ? new Vector<>(Collections.singleton(BarcodeFormat.QR_CODE)) : decodeFormats);
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        reader.setHints(hints);
        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message message) {
                Result result = null;
                try {
                    PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource((byte[]) message.obj,
                            message.arg1, message.arg2, 0, 0, message.arg1, message.arg2, false);
                    result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
                } catch (ReaderException | IllegalArgumentException e) {
                    // 这一帧没有可识别的二维码
                } finally {
                    reader.reset();
                }
                Message reply = result == null ? obtainMessage(DECODE_FAILED) : obtainMessage(DECODE_SUCCEEDED, result);
                CaptureActivityHandler.this.sendMessage(reply);
            }
        };
        CameraManager.getInstance().startPreview();
        callback.drawViewfinder();
        CameraManager.getInstance().requestPreviewFrame(decodeHandler, DECODE);
    }

    @Override
    public void handleMessage(Message message) {
        if (!running) {
            return;
        }
        if (message.what == DECODE_SUCCEEDED) {
            callback.handleDecode((Result) message.obj, null);
        } else if (message.what == DECODE_FAILED) {
            CameraManager.getInstance().requestPreviewFrame(decodeHandler, DECODE);
        }
    }

    public void quit() {
        running = false;
        CameraManager.getInstance().stopPreview();
        decodeThread.quit();
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
    }
}
