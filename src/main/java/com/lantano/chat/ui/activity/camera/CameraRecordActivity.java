/*
 * Turns touches on the record button into either a photo or a video. A confirmed single tap
 * captures a still image. A long press starts the media recorder, and lifting or cancelling the
 * touch stops it. Photos are decoded, mirrored for the front camera, saved on a pool thread and
 * tagged with the device orientation in EXIF. Either result opens CameraRecordPreViewActivity with
 * request code 1 for video or 2 for photo. onActivityResult then returns the media to the caller
 * or deletes the file, working on inherited recorder, camera, chronometer and path fields.
 */
package com.lantano.chat.ui.activity.camera;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.lantano.chat.log.YZLogger;
import com.lantano.sns.im.util.common.LoadBitmapUtil;
import com.lantano.sns.im.util.common.YMStorageUtil;
import com.lantano.sns.im.util.thread.CommonThreadPoolExecutor;

import java.io.File;
import java.io.IOException;

public class CameraRecordActivity extends CameraRecorderBaseActivity {

	public final static String TAG = "CameraRecordActivity";

	/**
	 * Created lazily on the first touch and reused afterwards; it decides whether a touch counts
	 * as a tap or a long press.
	 */
	GestureDetector gestureDetector;

	@Override
	protected boolean processRecordTouch(MotionEvent event) {

		if (gestureDetector == null) {
			gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
				@Override
				public void onLongPress(MotionEvent e) {
					// Marks the gesture so that ACTION_UP or ACTION_CANCEL below stops recording;
					// the button is enlarged only when the recorder actually started.
					isLongPress = true;
					if (startRecording()) {
						mZoomProgressBtn.enlargeBtn();
					}
				}

				@Override
				public boolean onSingleTapConfirmed(MotionEvent e) {
					// Fires only after the detector has ruled out a double tap, so a quick tap
					// never starts recording.
					startTakePicture();
					return super.onSingleTapUp(e);
				}
			});
		}
		boolean status = gestureDetector.onTouchEvent(event);
		// The detector sees every event first; the end of a long press is handled here because
		// SimpleOnGestureListener has no callback for lifting after a long press.
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			if (isLongPress) {
				mZoomProgressBtn.onDestroy();
				mZoomProgressBtn.narrowBtn();
				stopRecord();
				// Reset so the next touch starts out as a possible tap again.
				isLongPress = false;
			}
		}
		return status;
	}

	/**
	 * 开始拍摄照片
	 */
	private void startTakePicture() {
		if (null != mCamera) {
			try {
				// Only the JPEG callback is passed; the camera is released as soon as the bytes
				// arrive, while saving continues on a pool thread.
				mCamera.takePicture(null, null, new Camera.PictureCallback() {
					@Override
					public void onPictureTaken(byte[] data, Camera camera) {
						takePicture(data);
						releaseCamera();
					}
				});
			} catch (Exception e) {
				YZLogger.d(e);
			}
		}
	}

	// 开始录制
	public boolean startRecording() {
		// The recorder is prepared lazily; if initRecorder fails nothing starts, and the caller
		// leaves the button at its normal size.
		if (null == mediaRecorder) {
			if (!initRecorder()) {
				return false;
			}
		}
		// Listeners are attached on every start and cleared at the top of stopRecord, so callbacks
		// arriving while stopping do not re-enter it.
		mediaRecorder.setOnInfoListener(this);
		mediaRecorder.setOnErrorListener(this);
		try {
			mediaRecorder.start();
			// The base is the start time, so stopRecord computes duration as now minus base;
			// stopping 4500 ms after start gives a duration of 4500.
			chronometer.setBase(SystemClock.elapsedRealtime());
			chronometer.start();
			switchCameraBtn.setVisibility(View.GONE);
			backBtn.setVisibility(View.GONE);
			chronometer.setVisibility(View.VISIBLE);
		} catch (final Exception ex) {
			// Any failure in start returns false and leaves the buttons and chronometer unchanged.
			return false;
		}
		return true;
	}

	/*
	 * 停止录制
	 */
	public void stopRecord() {
		// Duration is measured only while a recorder exists.
		if (chronometer != null && null != mediaRecorder) {
			chronometer.stop();
			duration = SystemClock.elapsedRealtime() - chronometer.getBase();
		}
		if (null != mediaRecorder) {
			mediaRecorder.setOnErrorListener(null);
			mediaRecorder.setOnInfoListener(null);
			try {
				// 未开始录制就stop会报错
				mediaRecorder.stop();
				releaseRecorder();
				releaseCamera();
				// The preview opens only if the output file is actually on disk.
				if (YMStorageUtil.isFileExist(videoPath)) {
					openVideoPreviewPage();
				}
			} catch (Exception e) {
				// A failed stop is reported as a clip that is too short; the recorder and camera
				// are still released, and resetView restores the capture screen.
				showToast("录制视频过短");
				releaseRecorder();
				releaseCamera();
				resetView();
				YZLogger.e("video", "stopRecording error:" + e.getMessage());
			}
			// Runs on both the success and failure paths, restoring what startRecording hid.
			switchCameraBtn.setVisibility(View.VISIBLE);
			backBtn.setVisibility(View.VISIBLE);
			chronometer.setVisibility(View.GONE);
		}
	}

	@Override
	public void onInfo(MediaRecorder mr, int what, int extra) {
		// Other info codes are only logged, and recording continues.
		if (what == 800) {
			// 达到规定的最长录制时长时停止录制
			stopRecord();
		} else {
			YZLogger.d("Recording error has occurred " + "onInfo" + ". Stopping the recording" + " . what" + " :" + what + " , extra :" + extra);
		}
	}

	@Override
	public void onError(MediaRecorder mr, int what, int extra) {
		// Any recorder error ends the recording through the same path as a normal stop.
		stopRecord();
		YZLogger.d("Recording error has occurred " + "onError" + ". Stopping the recording" + " . what" + " :" + what + " , extra :" + extra);
	}

	/**
	 * 按当前旋转角度写入图片的exif方向
	 */
	private void setPictureDegree(String imatePath) {
		// 获取当前旋转角度
		orientation = myOrientationDetector.getOrientation();
		try {
			ExifInterface exif = new ExifInterface(imatePath);
			// Nothing is written for 0 or negative values; a positive value other than 90, 180 or
			// 270 saves the EXIF data unchanged.
			if (orientation > 0) {
				switch (orientation) {
				case 90:
					exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
					break;
				case 180:
					exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_180));
					break;
				case 270:
					exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_270));
					break;
				}
				exif.saveAttributes();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void takePicture(final byte[] data) {
		shootSound();
		CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				try {
					Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					if (frontCamera == 1) {
						// 前置摄像头，镜像
						Matrix matrix = new Matrix();
						// Flips only the x axis, and createBitmap applies it to a full-size copy,
						// so a 640x480 frame stays 640x480.
						matrix.postScale(-1, 1);
						bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
					}
					// The empty default survives only if reading the intent throws; a missing
					// extra yields null from getStringExtra.
					String groupId = "";
					try {
						groupId = getIntent().getStringExtra("chatgroup_id");
					} catch (Exception e) {
					}
					// Named by the current time in milliseconds under the group's image directory;
					// openPhotoPreviewPage and onActivityResult read this same field later.
					photoPath = YMStorageUtil.getImagePath(groupId) + "/" + System.currentTimeMillis() + ".jpg";
					LoadBitmapUtil.save(bitmap, photoPath);
					// 修改exif中的照片方向
					setPictureDegree(photoPath);

					// 照片未能保存时提示并退出
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Success is judged by whether the file exists, not by the save call
							// returning.
							if (YMStorageUtil.isFileExist(photoPath)) {
								openPhotoPreviewPage();
							} else {
								showToast("空间不足,照片存储失败");
								finish();
							}
						}
					});
				} catch (Exception e) {
					// Any failure in decoding, mirroring or saving ends the activity after a
					// toast.
					YZLogger.d(e);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showToast("照片存储失败");
							finish();
						}
					});
				}

			}
		});
	}

	/**
	 * 拍照快门提示音
	 * */
	public void shootSound() {
		try {
			AudioManager meng = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			int volume = meng.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
			// No sound plays when the notification volume is zero; the player is created once and
			// reused for later shots.
			if (volume != 0) {
				if (shootMP == null) {
					shootMP = MediaPlayer.create(this, Uri.parse("file:///system/media/audio/ui/camera_click.ogg"));
				}
				if (shootMP != null) {
					shootMP.start();
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 跳转到视频预览页面
	 */
	private void openVideoPreviewPage() {
		if (optPanel != null) {
			optPanel.setVisibility(View.GONE);
		}
		if (switchCameraBtn != null) {
			switchCameraBtn.setVisibility(View.GONE);
		}
		Intent intent = new Intent(this, CameraRecordPreViewActivity.class);
		intent.putExtra(CameraRecordPreViewActivity.EXTRA_MEDIA_PATH, videoPath);
		intent.putExtra(CameraRecordPreViewActivity.EXTRA_MEDIA_TYPE, CameraRecordPreViewActivity.TYPE_VIDEO);
		intent.putExtra(CameraRecordPreViewActivity.EXTRA_MEDIA_ORIENTATION, orientation);
		// Request code 1 marks video; onActivityResult uses it to pick videoPath and the duration.
		startActivityForResult(intent, 1);
		// Zero animations make the switch to the preview immediate.
		overridePendingTransition(0, 0);
	}

	/**
	 * 跳转到照片预览页面
	 */
	private void openPhotoPreviewPage() {
		if (optPanel != null) {
			optPanel.setVisibility(View.GONE);
		}
		if (switchCameraBtn != null) {
			switchCameraBtn.setVisibility(View.GONE);
		}
		Intent intent = new Intent(this, CameraRecordPreViewActivity.class);
		intent.putExtra(CameraRecordPreViewActivity.EXTRA_MEDIA_PATH, photoPath);
		intent.putExtra(CameraRecordPreViewActivity.EXTRA_MEDIA_TYPE, CameraRecordPreViewActivity.TYPE_IMAGE);
		intent.putExtra(CameraRecordPreViewActivity.EXTRA_MEDIA_ORIENTATION, orientation);
		// Request code 2 marks a photo, which onActivityResult pairs with photoPath.
		startActivityForResult(intent, 2);
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other request codes are left entirely to the superclass.
		if (requestCode == 1 || requestCode == 2) {

			if (resultCode == RESULT_OK) {
				// 来自预览页
				Intent intent = getIntent();
				Bundle b = new Bundle();
				if (requestCode == 1) {
					b.putString("media_path", videoPath);
					b.putLong("video_duration", duration);
					// media_type here is 1 for video and 2 for photo, unlike the preview's
					// TYPE_VIDEO 1 and TYPE_IMAGE 0.
					b.putInt("media_type", 1);
					// This is read from the intent the preview returned; the preview puts the
					// thumbnail path there, and its confirm waits until the file is written.
					b.putString("video_image_path", data.getStringExtra(CameraRecordPreViewActivity.EXTRA_VIDEO_IMAGE_PATH));
				} else {
					b.putString("media_path", photoPath);
					b.putInt("media_type", 2);
					//通知图库更新
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + photoPath)));
				}
				intent.putExtras(b);
				setResult(RESULT_OK, intent);
				finish();

			} else {
				// On cancel or any non-OK result, the captured file is deleted off the UI thread
				// and the screen is reset for another attempt.
				final String path = requestCode == 1 ? videoPath : photoPath;
				resetView();
				// 删除该文件
				CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						File file = new File(path);
						file.delete();
					}
				});
			}
		}
	}

}
