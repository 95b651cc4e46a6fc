/*
 * Shows a captured photo or video and lets the user confirm or cancel it, reading path, type and
 * orientation from the launching intent. For a video it grabs a frame near the start as a
 * thumbnail, writes it to a file on a pool thread and stores that path on the same intent. Confirm
 * waits on a latch until that write ends, then returns the intent with RESULT_OK. Cancel just
 * finishes, so the caller sees a non-OK result.
 */
package com.lantano.chat.ui.activity.camera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.lantano.chat.R;
import com.lantano.chat.helper.im.IMHelper;
import com.lantano.chat.ui.base.BaseActivity;
import com.lantano.sns.im.util.common.LoadBitmapUtil;
import com.lantano.sns.im.util.common.YMStorageUtil;
import com.lantano.sns.im.util.thread.CommonThreadPoolExecutor;

import java.util.concurrent.CountDownLatch;

public class CameraRecordPreViewActivity extends BaseActivity implements View.OnClickListener {

	public static final String EXTRA_MEDIA_PATH = "extra_media_path";
	public static final String EXTRA_MEDIA_TYPE = "extra_media_type";
	public static final String EXTRA_MEDIA_ORIENTATION = "extra_media_orientation";
	public static final String EXTRA_VIDEO_IMAGE_PATH = "extra_video_image_path";
	public static final int TYPE_IMAGE = 0;
	public static final int TYPE_VIDEO = 1;
	private View cancelBtn;
	private TextView confimBtn;
	private View videoPlayBtn;
	private ImageView videoTumb;
	/**
	 * Counted down in a finally block, so confirm stops waiting even if saving throws; for photos
	 * it is never awaited.
	 */
	private final CountDownLatch thumbSaved = new CountDownLatch(1);

	@Override
	protected int getLayoutId() {
		// Orientation 0 or 180 selects the vertical layout; a missing extra defaults to 0 and so
		// to vertical.
		if (isShowVerticalView()) {
			return R.layout.activity_record_video_preview_vertical;
		} else {
			return R.layout.activity_record_video_preview_horizontal;
		}
	}

	@Override
	protected void initView() {
		// 强制为全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		cancelBtn = findViewById(R.id.cancel_btn);
		confimBtn = (TextView) findViewById(R.id.confirm_btn);
		videoPlayBtn = findViewById(R.id.video_play_btn);
		videoTumb = (ImageView) findViewById(R.id.media_thumb);
		cancelBtn.setOnClickListener(this);
		confimBtn.setOnClickListener(this);
		if (isVideoType()) {
			// 显示视频缩略图
			final Bitmap bitmap = buildVideoThumbnail();
			confimBtn.setText("使用视频");
			videoTumb.setImageBitmap(bitmap);
			videoPlayBtn.setOnClickListener(this);
			videoPlayBtn.setVisibility(View.VISIBLE);
			// 保存视频缩略图路径
			final String path = YMStorageUtil.getImagePath(getIntent().getStringExtra("chatgroup_id")).getPath() + "/" + System.currentTimeMillis() + ".jpg";
			// The path is put on the launching intent, which confirm returns, so the
			// caller reads it from there. Confirm waits until the file is written.
			getIntent().putExtra(CameraRecordPreViewActivity.EXTRA_VIDEO_IMAGE_PATH, path);
			CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					try {
						LoadBitmapUtil.save(bitmap, path);
					} finally {
						thumbSaved.countDown();
					}
				}
			});
		} else {
			// 显示照片
			confimBtn.setText("使用照片");

			// The image is loaded for every orientation.
			RequestOptions requestOptions = new RequestOptions().fitCenter().priority(Priority.HIGH).dontAnimate();
			Glide.with(this).load(getExtraMediaPath()).apply(requestOptions).into(videoTumb);

			videoPlayBtn.setVisibility(View.GONE);
		}
	}

	private boolean isShowVerticalView() {
		int orientation = getIntent().getIntExtra(CameraRecordPreViewActivity.EXTRA_MEDIA_ORIENTATION, 0);
		return orientation == 0 || orientation == 180;
	}

	private Bitmap buildVideoThumbnail() {
		Bitmap bitmap = null;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(getExtraMediaPath());
			// The time is in microseconds, so 1 asks for the sync frame at or before the very
			// start of the clip.
			bitmap = retriever.getFrameAtTime(1, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
		} catch (Exception e) {
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
			}
		}

		return bitmap;
	}

	@Override
	public void finish() {
		super.finish();
		// Applies to every exit, including cancel and confirm, so the screen closes without
		// animation.
		overridePendingTransition(0, 0);
	}

	private String getExtraMediaPath() {
		return getIntent().getStringExtra(EXTRA_MEDIA_PATH);
	}

	private boolean isVideoType() {
		// A missing type extra counts as an image.
		return getIntent().getIntExtra(EXTRA_MEDIA_TYPE, TYPE_IMAGE) == TYPE_VIDEO;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.cancel_btn) {
			finish();
		} else if (v.getId() == R.id.confirm_btn) {
			if (isVideoType()) {
				try {
					// Blocks until the thumbnail writer has finished, so the caller never gets the
					// path earlier; on interrupt it restores the flag and carries on.
					thumbSaved.await();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			// Returns the launching intent itself, which for videos now carries
			// EXTRA_VIDEO_IMAGE_PATH.
			setResult(RESULT_OK, getIntent());
			finish();
		} else if (v.getId() == R.id.video_play_btn) {
			Intent videoIntent = IMHelper.getVideoFileIntent(getExtraMediaPath());
			// Nothing happens if no intent can be built; if no app can play the video, a toast is
			// shown.
			if (videoIntent != null) {
				try {
					startActivity(videoIntent);
				} catch (Exception e) {
					showToast("没有视频可以播放");
				}
			}
		}
	}
}
