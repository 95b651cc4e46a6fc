/*
 * Looks up a video row's views once, when the row is inflated, so VideoRow.bindView and its
 * download callbacks can update them directly. The fields have package access so that VideoRow, in
 * the same package, can read them.
 */
package com.lantano.chat.ui.adapter.chat.video;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantano.chat.R;
import com.lantano.chat.ui.adapter.chat.BaseRowViewHolder;
import com.lantano.chat.ui.widget.ProgressCircle;

public class VideoRowViewHolder extends BaseRowViewHolder {
	
	ImageView videoCover;
    TextView videoSize;
	TextView videoDurition;
	// 播放按钮
    ImageView playIcon;
    // 播放失败图标
    ImageView playFailedIcon;
    /**
     * The progress ring is shown while a tap-started download runs; VideoRow sets its value from 0
     * to 100.
     */
    ProgressCircle circlePercentView;

	public VideoRowViewHolder(View view) {
		super(view);
		videoCover = (ImageView) view.findViewById(R.id.video_cover);
		circlePercentView = (ProgressCircle) view.findViewById(R.id.video_progresss);
		playIcon = (ImageView) view.findViewById(R.id.video_play_icon);
		playFailedIcon = (ImageView) view.findViewById(R.id.video_play_failed);
		videoSize = (TextView) view.findViewById(R.id.video_size);
		videoDurition = (TextView) view.findViewById(R.id.video_durition);
	}

}
