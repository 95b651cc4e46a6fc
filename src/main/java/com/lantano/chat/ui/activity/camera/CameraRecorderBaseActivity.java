/*
 * Drives a full-screen camera screen that shows a live preview, switches between the back and
 * front cameras, handles tap-to-focus and pinch-to-zoom, and prepares a MediaRecorder for short
 * MP4 clips. The camera is opened by initCamera, either when the preview surface is created, when
 * the activity restarts, or when recording starts. The preview runs through the VideoView's
 * SurfaceHolder, and touch listeners are attached only once the preview has started. The camera is
 * released when the activity stops. Subclasses supply processRecordTouch, which decides what
 * touches on the capture button do, and they call initRecorder or resetView as needed.
 */
package com.lantano.chat.ui.activity.camera;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.util.Log;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.lantano.chat.R;
import com.lantano.chat.log.YZLogger;
import com.lantano.chat.ui.base.BaseActivity;
import com.lantano.chat.ui.widget.ZoomProgressButton;
import com.lantano.chat.util.CameraUtil;
import com.lantano.sns.im.util.common.YMStorageUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class CameraRecorderBaseActivity extends BaseActivity
        implements View.OnClickListener, ZoomProgressButton.ProgressListener, SurfaceHolder.Callback,
        MediaRecorder.OnInfoListener, MediaRecorder.OnErrorListener, View.OnTouchListener {
    
    public static final String TAG = "CameraRecorderBaseActivity";
    
    public static final int VIDEO_RECORD_WIDTH = 1280;
    
    public static final int VIDEO_RECORD_HEIGHT = 720;
    
    public static final String CHATGROUP_ID = "chatgroup_id";
    
    /**
     * Recording limit in milliseconds (15 seconds); it is passed to both the recorder and the
     * progress button, so both share the same limit.
     */
    public static final int MAX_RECORD_VIDEO_DURATION = 15000;
    
    public static final int REQUEST_VIDEO_PREVIEW = 1;
    
    public static final int REQUEST_PHOTO_PREVIEW = 2;
    
    protected ImageView switchCameraBtn;
    
    protected ImageView backBtn;
    
    protected TextView recordTip;
    
    protected ViewGroup container;
    
    protected ImageView mFocusAnimationView;
    
    protected Animation mFocusAnimation;
    
    protected VideoView mVideoView;
    
    protected SurfaceHolder mSurfaceHolder;
    
    protected Chronometer chronometer;
    
    protected ZoomProgressButton mZoomProgressBtn;
    
    protected MediaPlayer shootMP;
    
    protected Camera mCamera;
    
    /**
     * 0 selects the back-facing camera and 1 the front-facing one; initCamera, switchCamera and
     * the orientation hint in initRecorder all read it.
     */
    protected int frontCamera = 0;
    
    /**
     * Video size chosen by initCamera from the camera's parameters; it stays null until a camera
     * has been opened, and initRecorder then uses the 1280x720 constants instead.
     */
    protected Camera.Size size;
    
    protected MediaRecorder mediaRecorder;
    
    protected long duration = 0;
    
    protected boolean isLongPress = false;
    
    protected View optPanel;
    
    /**
     * -1 means no frame rate was found, so initRecorder leaves the recorder's default in place.
     */
    protected int defaultVideoFrameRate = -1;
    
    protected String videoPath;
    
    protected String photoPath;
    
    /**
     * Orientation captured from the detector at the moment the recorder is set up, not updated
     * while recording.
     */
    protected int orientation = 0;
    
    /**
     * Distance between two fingers from the previous zoom event; each move is compared with it to
     * decide between zoom in and zoom out.
     */
    private float oldDist = 1f;
    
    protected MyOrientationDetector myOrientationDetector;
    
    private String[] permisssions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    
    public static final String RESULT_MEDIA_PATH = "media_path";
    
    public static final String RESULT_MEDIA_TYPE = "media_type";
    
    public static final String RESULT_VIDEO_DURATION = "video_duration";
    
    public static final String RESULT_VIDEO_IMAGE_PATH = "video_image_path";
    
    @Override
    protected int getLayoutId() {
        return R.layout.activity_camera;
    }
    
    @Override
    protected String[] getPermissions() {
        return permisssions;
    }
    
    @Override
    protected void onPermissionResult(boolean passed) {
        // Without the camera and storage permissions the screen cannot work, so it closes at once.
        if (!passed) {
            showToast("缺少必要权限");
            finish();
        }
    }
    
    @Override
    protected void initView() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        switchCameraBtn = (ImageView) this.findViewById(R.id.button_ChangeCamera);
        backBtn = (ImageView) this.findViewById(R.id.img_back);
        recordTip = (TextView) this.findViewById(R.id.txt_touch_shoot);
        mVideoView = (VideoView) this.findViewById(R.id.mVideoView);
        
        mZoomProgressBtn = (ZoomProgressButton) this.findViewById(R.id.button_capture);
        container = (ViewGroup) this.findViewById(R.id.container);
        chronometer = (Chronometer) this.findViewById(R.id.record_timer);
        optPanel = this.findViewById(R.id.opt_panel);
        // Fades the shooting hint out over five seconds when the screen opens.
        ObjectAnimator tranAnimator1 = ObjectAnimator.ofFloat(recordTip, "alpha", 1.0f, 0f);
        tranAnimator1.setDuration(5000);
        tranAnimator1.start();
        
        backBtn.setOnClickListener(this);
        
        initFocusView();
        
        mSurfaceHolder = mVideoView.getHolder();
        mSurfaceHolder.addCallback(this);
        // Push-buffer type is the legacy setting needed by the Camera preview on older platforms.
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        myOrientationDetector = new MyOrientationDetector(this);
        
    }
    
    @Override
    protected void onRestart() {
        super.onRestart();
        // onStop released the camera, so it is reopened here. The preview itself is started later
        // by surfaceCreated or resetView.
        if (mCamera == null) {
            initCamera();
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        myOrientationDetector.enable();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        myOrientationDetector.disable();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        // Gives up the camera whenever the screen is hidden, so other apps can open it.
        releaseCamera();
    }
    
    private void initFocusView() {
        
        mFocusAnimationView = new ImageView(this);
        mFocusAnimationView.setVisibility(View.INVISIBLE);
        mFocusAnimationView.setImageResource(R.drawable.icon_camera_focus);
        // The focus indicator is added to the container hidden. processFocus places it at each tap
        // through its margins.
        container.addView(mFocusAnimationView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        
        mFocusAnimation = AnimationUtils.loadAnimation(this, R.anim.focus_animation);
        mFocusAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
                // Hides the indicator again once its animation ends, so it only shows briefly
                // after a tap.
                mFocusAnimationView.setVisibility(View.INVISIBLE);
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        
    }
    
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.activity_out_top);
    }
    
    /**
     * reset returns the recorder to its idle state before release frees it. Nulling the field lets
     * later null checks skip a recorder that is already gone.
     */
    protected void releaseRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }
    
    protected void releaseCamera() {
        try {
            if (mCamera != null) {
                // The preview callback is cleared before stopping and releasing. Any exception
                // here is ignored, so the field may still point at the camera if release failed.
                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();
                mCamera.release();
                mCamera = null;
            }
        } catch (Exception e) {
        }
        
    }
    
    @Override
    protected void onDestroy() {
        // Exceptions are swallowed, so super.onDestroy is always reached.
        try {
            releaseCamera();
            releaseRecorder();
            if (shootMP != null) {
                shootMP.release();
            }
        } catch (Exception e) {
        }
        super.onDestroy();
    }
    
    public void switchCamera() {
        if (mCamera == null) {
            return;
        }
        // On a device with a single camera, switching is a no-op.
        if (Camera.getNumberOfCameras() < 2) {
            return;
        }
        switchCameraBtn.setEnabled(false);
        // Toggles between 0 and 1. resetView then closes the current camera and opens the one
        // matching the new value.
        frontCamera = frontCamera == 0 ? 1 : 0;
        resetView();
        switchCameraBtn.setEnabled(true);
    }
    
    /**
     * Closes any open camera, opens a new one for the current frontCamera value and restarts the
     * preview on the saved holder. Clears the last capture's paths and duration and restores the
     * normal controls while hiding the timer. The UI is reset even if reopening the camera failed;
     * that failure is only logged.
     */
    protected void resetView() {
        try {
            if (mCamera != null) {
                mCamera.stopPreview();
                mCamera.release();
                mCamera = null;
            }
            initCamera();
            mCamera.setPreviewDisplay(mSurfaceHolder);
            mCamera.startPreview();
        } catch (Exception e) {
            YZLogger.e("video", "start preview fail " + e.getMessage());
        }
        videoPath = "";
        photoPath = "";
        duration = 0;
        optPanel.setVisibility(View.VISIBLE);
        switchCameraBtn.setVisibility(View.VISIBLE);
        backBtn.setVisibility(View.VISIBLE);
        chronometer.setVisibility(View.GONE);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                releaseCamera();
                releaseRecorder();
                finish();
                break;
            case R.id.button_ChangeCamera:
                switchCamera();
                break;
        }
    }
    
    /**
     * Returns false without a recorder when no SD card is found, or when a camera cannot be
     * opened. Otherwise it returns false only if prepare fails. On success the recorder is
     * prepared but not started, and videoPath holds the target file.
     */
    protected boolean initRecorder() {
        if (!YMStorageUtil.isSdcardExist()) {
            showToast("没找到sd卡");
            return false;
        }
        if (mCamera == null) {
            if (!initCamera()) {
                return false;
            }
        }
        mediaRecorder = new MediaRecorder();// 创建mediaRecorder对象
        // The camera must be unlocked before MediaRecorder can take it over through setCamera.
        mCamera.unlock();
        mediaRecorder.setCamera(mCamera);
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        orientation = myOrientationDetector.getOrientation();
        // Adds the device orientation to the sensor offset so the saved clip plays upright. For
        // example, with the device turned to 90, the back camera gets (90+90)%360 = 180 and the
        // front camera gets (90+270)%360 = 0.
        if (frontCamera == 1) {
            mediaRecorder.setOrientationHint((orientation + 270) % 360);
        } else {
            mediaRecorder.setOrientationHint((orientation + 90) % 360);
        }
        
        // MediaRecorder needs the sources set before the output format, and the format set before
        // the encoders, size, bitrate and output file.
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);// 设置输出格式
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);// 设置音频编码
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);// 设置视频编码
        
        if (size != null) {
            mediaRecorder.setVideoSize(size.width, size.height);
        } else {
            mediaRecorder.setVideoSize(VIDEO_RECORD_WIDTH, VIDEO_RECORD_HEIGHT);
        }
        // 1,300,000 bits per second.
        mediaRecorder.setVideoEncodingBitRate(1300000);
        
        if (defaultVideoFrameRate != -1) {
            mediaRecorder.setVideoFrameRate(defaultVideoFrameRate);
        }
        String chatgroupId = "";
        try {
            chatgroupId = getIntent().getStringExtra(CHATGROUP_ID);
        } catch (Exception e) {
        }
        // The file name is the current time in milliseconds, so each recording gets a fresh file
        // in the folder returned for this chat group.
        videoPath = YMStorageUtil.getAudioPath(chatgroupId).getPath() + "/" + System.currentTimeMillis() + ".mp4";
        
        mediaRecorder.setOutputFile(videoPath);
        
        mediaRecorder.setMaxDuration(MAX_RECORD_VIDEO_DURATION);
        
        try {
            mediaRecorder.prepare();
        } catch (Exception e) {
            return false;
        }
        return true;
        
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Capture-button touches go to the subclass. On the preview, one finger means focus and
        // several mean zoom, and those touches are consumed.
        if (v.getId() == R.id.button_capture) {
            processRecordTouch(event);
            return true;
        } else if (v.getId() == R.id.mVideoView) {
            if (event.getPointerCount() == 1) {
                processFocus(event);
            } else {
                processZoom(event);
            }
            return true;
        }
        return false;
    }
    
    private void processZoom(MotionEvent event) {
        try {
            if (mCamera != null) {
                // ACTION_MASK strips the pointer index, so a second finger landing is seen as
                // ACTION_POINTER_DOWN.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_POINTER_DOWN:
                        oldDist = CameraUtil.getFingerSpacing(event);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float newDist = CameraUtil.getFingerSpacing(event);
                        // Spreading the fingers zooms in and pinching zooms out, one step per move
                        // event. Equal distances leave the zoom as it is.
                        if (newDist > oldDist) {
                            CameraUtil.handleZoom(true, mCamera);
                        } else if (newDist < oldDist) {
                            CameraUtil.handleZoom(false, mCamera);
                        }
                        // Each move becomes the baseline for the next, so zoom follows the
                        // direction of the latest finger movement.
                        oldDist = newDist;
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
        }
    }
    
    protected void processFocus(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            try {
                if (mCamera != null) {
                    Camera.Parameters params = mCamera.getParameters();
                    // A focus area is set only when the camera supports one. Autofocus is still
                    // triggered either way.
                    if (params.getMaxNumFocusAreas() > 0) {
                        // 创建聚焦区域
                        Rect focusRect = CameraUtil.calculateFocusArea(mVideoView, event.getX(), event.getY());
                        List<Camera.Area> meteringAreas = new ArrayList<Camera.Area>();
                        // 800 is the area's weight within the Camera.Area range of 1 to 1000.
                        meteringAreas.add(new Camera.Area(focusRect, 800));
                        params.setFocusAreas(meteringAreas);
                        // 设置参数
                        mCamera.setParameters(params);
                    }
                    mCamera.autoFocus(null);
                    // Stops any running indicator animation so a quick second tap restarts it at
                    // the new spot.
                    mFocusAnimation.cancel();
                    mFocusAnimationView.clearAnimation();
                    // 获取聚焦框的左上角坐标值，存入左边和顶边距
                    int left = (int) (event.getX() - mFocusAnimationView.getWidth() / 2.0f);
                    int top = (int) (event.getY() - mFocusAnimationView.getHeight() / 2.0f);
                    ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) mFocusAnimationView.getLayoutParams();
                    margin.setMargins(left, top, 0, 0);
                    mFocusAnimationView.setLayoutParams(margin);
                    mFocusAnimationView.setVisibility(View.VISIBLE);
                    mFocusAnimationView.startAnimation(mFocusAnimation);
                }
                
            } catch (Exception e) {
            }
        }
    }
    
    /**
     * Opens the camera selected by frontCamera and sets portrait display orientation, picture
     * size, preview size and the video size and frame rate that initRecorder reads later. Any
     * RuntimeException during this setup releases the camera and returns false. Auto focus mode is
     * set in a separate step whose failure is ignored, so a camera without that mode still counts
     * as opened.
     */
    protected boolean initCamera() {
        Camera.Parameters parameters;
        try {
            int cameraId = findCameraId(frontCamera == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT);
            mCamera = Camera.open(cameraId);
            mCamera.lock();
            mSurfaceHolder = mVideoView.getHolder();
            mSurfaceHolder.addCallback(this);
            mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            
            mCamera.setDisplayOrientation(90);
            // 获取Camera的parameter
            parameters = mCamera.getParameters();
            CameraUtil.setRotationParameter(this, cameraId, parameters);
            // 设置照片大小
            Camera.Size mSize = CameraUtil.getSupportedPictureSize(parameters, VIDEO_RECORD_WIDTH, VIDEO_RECORD_HEIGHT);
            parameters.setPictureSize(mSize.width, mSize.height);
            // 设置预览大小
            Camera.Size mPreviewSize = CameraUtil.getMaxSupportedPreviewSize(90, mVideoView.getWidth(), mVideoView
                    .getHeight(), parameters);
            parameters.setPreviewSize(mPreviewSize.width, mPreviewSize.height);
            size = CameraUtil.getVideoSize(parameters, VIDEO_RECORD_WIDTH, VIDEO_RECORD_HEIGHT);
            defaultVideoFrameRate = CameraUtil.getSupportVideoRate(parameters);
            
            mCamera.setParameters(parameters);
        } catch (RuntimeException e) {
            YZLogger.e("video", "init Camera fail " + e.getMessage());
            releaseCamera();
            return false;
        }
        
        // 设置Camera自动对焦
        try {
            parameters = mCamera.getParameters();
            parameters.setFocusMode("auto");
            mCamera.setParameters(parameters);
        } catch (RuntimeException e) {
        }
        return true;
    }
    
    private int findCameraId(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        // If no camera has the requested facing, the facing constant itself is returned as the id.
        return facing;
    }
    
    protected void initCameraFace(int cameraFaceId) {
        this.frontCamera = cameraFaceId;
    }
    
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // When initCamera fails, the preview is not started and the touch listeners are not
        // attached, so the buttons and preview stay inert.
        if (this.mCamera == null) {
            if (!initCamera()) {
                return;
            }
        }
        try {
            mCamera.setPreviewDisplay(mSurfaceHolder);
            mCamera.startPreview();
            // Touch and click listeners are attached only after the preview starts. This keeps
            // focus, zoom and recording from acting before a camera is running.
            mZoomProgressBtn.setOnTouchListener(this);
            mZoomProgressBtn.setProgressListener(this);
            mZoomProgressBtn.setmMaxMillSecond(MAX_RECORD_VIDEO_DURATION);
            switchCameraBtn.setOnClickListener(this);
            mVideoView.setOnTouchListener(this);
            // A one-off autofocus runs 300 ms after the preview starts, guarded in case the camera
            // was released in the meantime.
            mVideoView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mCamera != null) {
                            mCamera.autoFocus(null);
                        }
                    } catch (Exception e) {
                    }
                }
            }, 300);
            
        } catch (Exception e) {
            YZLogger.e("video", "start preview fail " + e.getMessage());
        }
    }
    
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Keeps the latest holder, which resetView uses to restart the preview.
        mSurfaceHolder = holder;
    }
    
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
    
    public class MyOrientationDetector extends OrientationEventListener {
        
        private int orientation = 0;
        
        public int getOrientation() {
            return orientation;
        }
        
        public void setOrientation(int orientation) {
            this.orientation = orientation;
        }
        
        public MyOrientationDetector(Context context) {
            super(context);
        }
        
        @Override
        public void onOrientationChanged(int rotation) {
            // Snaps the sensor angle to the nearest quarter turn only within 10 degrees of it. For
            // example, 85 becomes 90 and 355 becomes 0, while 45 returns early and keeps the
            // previous value.
            if (rotation != ORIENTATION_UNKNOWN) {
                if (rotation > 350 || rotation < 10) { // 竖屏
                    orientation = 0;
                } else if (rotation > 80 && rotation < 100) { // 右横屏翻转
                    orientation = 0 + 90;
                } else if (rotation > 170 && rotation < 190) { // 倒屏
                    orientation = 0 + 180;
                } else if (rotation > 260 && rotation < 280) { // 左横屏翻转
                    orientation = 0 + 270;
                } else {
                    return;
                }
                Log.i("MyOrientationDetector ", "onOrientationChanged:" + rotation);
            }
        }
    }
    
    @Override
    public void progressEnd() {
    }
    
    @Override
    public void onnEndNarrowBtn() {
    }
    
    @Override
    public void progressStart() {
    }
    
    @Override
    public void onBtnStartEnlarge() {
    }
    
    /**
     * Implemented by subclasses to handle capture-button touches. onTouch always consumes these
     * events, whatever this returns.
     */
    protected abstract boolean processRecordTouch(MotionEvent event);
    
}
