/*
 * Reads QR codes from the live camera preview. The camera opens only once both the CAMERA
 * permission and a created surface exist. onResume and surfaceCreated each check the other
 * condition, so whichever comes last calls startCamera. Frames arrive one at a time through a
 * one-shot preview callback: each is decoded on the single background thread, and the UI thread
 * then stops the camera and handles the text, or asks for the next frame. The camera is released
 * in onPause and the decode thread is shut down in onDestroy.
 */
package com.lantano.chat.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lantano.chat.config.AppConstants;
import com.lantano.chat.helper.PermissionChecker;
import com.lantano.chat.ui.base.CommonActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 扫一扫：相机预览逐帧用 zxing 识别二维码，识别结果交给 {@link #handleDecode(String)}。
 */
public class CaptureActivity extends CommonActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA};

    private SurfaceView surfaceView;
    /**
     * True between surfaceCreated and surfaceDestroyed; setPreviewDisplay in startCamera needs a
     * live surface, so the camera never opens while this is false.
     */
    private boolean hasSurface;
    private Camera camera;
    /**
     * Captured in startCamera and read in onPreviewFrame to tell the decoder the frame's
     * dimensions.
     */
    private Camera.Size previewSize;
    private PermissionChecker checker;
    /** 识别在单独线程进行，避免阻塞预览 */
    private final ExecutorService decodeService = Executors.newSingleThreadExecutor();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checker = new PermissionChecker(this);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        surfaceView = new SurfaceView(this);
        root.addView(surfaceView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        TextView hint = new TextView(this);
        hint.setText("对准二维码，即可自动扫描");
        hint.setTextColor(Color.WHITE);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // 80 dp in pixels, e.g. 240 px at density 3, keeps the hint above the bottom edge.
        lp.bottomMargin = (int) (80 * getResources().getDisplayMetrics().density);
        root.addView(hint, lp);
        setContentView(root);
        // The callback is registered last; surfaceCreated may then open the camera at once if
        // permission is already held.
        surfaceView.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without permission nothing opens here. With it, the camera opens now only if the surface
        // exists; otherwise surfaceCreated opens it.
        if (checker.lackPermissions(PERMISSIONS)) {
            checker.requestPermissions(this, PERMISSIONS);
        } else if (hasSurface) {
            startCamera();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only a denial for this checker's request code closes the screen; results for other
        // request codes are ignored.
        if (requestCode == PermissionChecker.PERMISSION_REQUEST_CODE && !checker.checkAllPermissionsGranted(grantResults)) {
            Toast.makeText(this, "缺少必要权限", Toast.LENGTH_SHORT).show();
            finish();
        }
        // When granted, onResume runs again and opens the camera.
    }

    @Override
    protected void onPause() {
        // The camera is released before super.onPause so other screens can open it; hasSurface is
        // left as it is.
        stopCamera();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // shutdownNow interrupts a running decode and drops any queued frames.
        decodeService.shutdownNow();
        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        // Mirrors onResume: the camera opens here only when permission was already granted.
        if (!checker.lackPermissions(PERMISSIONS)) {
            startCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera is released in onPause; clearing the flag only keeps onResume from opening it
        // without a surface.
        hasSurface = false;
    }

    private void startCamera() {
        // Guards against a second open when both onResume and surfaceCreated qualify.
        if (camera != null) return;
        try {
            // Camera.open() with no id opens the first back-facing camera and returns null on a
            // device without one; that case goes to the failure path below.
            camera = Camera.open();
            if (camera == null) {
                throw new RuntimeException("no back camera");
            }
            // Rotates only what is shown; the bytes passed to onPreviewFrame stay in the sensor's
            // orientation.
            camera.setDisplayOrientation(90);
            Camera.Parameters parameters = camera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            // Continuous focus is set only where the camera lists it; otherwise the default focus
            // mode stays.
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            // Read after setParameters so it matches the frames the camera will deliver.
            previewSize = camera.getParameters().getPreviewSize();
            camera.setPreviewDisplay(surfaceView.getHolder());
            camera.startPreview();
            // Starts the frame loop, with a single frame requested at a time.
            requestFrame();
        } catch (Exception e) {
            // Any failure releases what was opened, shows a message and closes the screen.
            stopCamera();
            Toast.makeText(this, "相机打开失败", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void stopCamera() {
        if (camera != null) {
            // The callback is cleared first so no frame is delivered for a released camera.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void requestFrame() {
        if (camera != null) {
            // A one-shot callback delivers a single frame, so it is armed again after each failed
            // decode.
            camera.setOneShotPreviewCallback(this);
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera cam) {
        // A frame with no data, or one that comes before a preview size is known, is skipped by
        // asking for the next.
        if (data == null || previewSize == null) {
            requestFrame();
            return;
        }
        // Captured on the UI thread so the background task does not read previewSize itself.
        final int width = previewSize.width, height = previewSize.height;
        decodeService.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the decode thread. Only one frame is in flight, because the next is
                // requested only after this result is back on the UI thread.
                final String text = decode(data, width, height);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (text != null) {
                            // The camera stops before handling, so no further frames are
                            // requested.
                            stopCamera();
                            handleDecode(text);
                        } else {
                            requestFrame();
                        }
                    }
                });
            }
        });
    }

    /**
     * 识别一帧 YUV 预览数据，无二维码时返回 null
     */
    private static String decode(byte[] data, int width, int height) {
        try {
            // Treats the frame as luminance: in the default NV21 preview format the first
            // width*height bytes are the Y plane, e.g. 921,600 bytes for 1280x720.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException | IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * 处理识别结果：用户名片 {"type":"yizu_user","id":..} 打开其主页，其它内容在网页中打开。
     */
    public void handleDecode(String text) {
        if (TextUtils.isEmpty(text)) {
            requestFrame();
            return;
        }
        JSONObject json = null;
        try {
            json = new JSONObject(text);
        } catch (JSONException e) {
            // Not JSON: a link or plain text.
        }
        // Text that is not JSON leaves json and type null, so a plain link goes to the web view
        // branch.
        String type = json == null ? null : json.optString("type");
        // A user card needs a positive id; a user type with id 0 or no id falls through to the web
        // view with the raw text.
        if (AppConstants.QRCODE_TYPE_USER.equals(type) && json.optLong("id") > 0) {
            Intent intent = new Intent(this, UserMainActivity.class);
            intent.putExtra(UserMainActivity.EXTRA_ID, json.optLong("id"));
            startActivity(intent);
        } else if (AppConstants.QRCODE_TYPE_GROUP.equals(type)) {
            // No screen shows a group by id.
            Toast.makeText(this, "暂不支持群组二维码", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra(WebViewActivity.TITLE, "二维码结果");
            intent.putExtra(WebViewActivity.URL, text);
            startActivity(intent);
        }
        // Every branch after the empty check closes the scanner.
        finish();
    }
}
