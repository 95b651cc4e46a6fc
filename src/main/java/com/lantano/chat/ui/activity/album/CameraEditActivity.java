/*
 * Builds its screen in code: a zoomable PhotoView fills a black FrameLayout, with a translucent
 * bar of two text buttons at the bottom. Glide loads the photo from the path passed in, and
 * nothing here edits or writes the file.
 */
package com.lantano.chat.ui.activity.album;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lantano.chat.R;
import com.lantano.chat.ui.base.CommonActivity;
import com.lantano.chat.ui.widget.photoview.PhotoView;

/**
 * 拍照图片编辑：显示 EXTRA_FILE_PATH 的照片，“完成”把同一路径返回（RESULT_OK），“取消”直接关闭。
 */
public class CameraEditActivity extends CommonActivity {

    public static final String EXTRA_FILE_PATH = "EXTRA_FILE_PATH";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Final so both click listeners can capture it; without the extra it is null, and "完成"
        // passes null back.
        final String filePath = getIntent().getStringExtra(EXTRA_FILE_PATH);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        PhotoView photoView = new PhotoView(this);
        root.addView(photoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Glide loads the image asynchronously, so the view may show nothing for a moment.
        Glide.with(this).load(filePath).into(photoView);

        LinearLayout bar = new LinearLayout(this);
        // 0xCC000000 is black at alpha 0xCC, 204 of 255, about 80% opaque, so the photo shows
        // faintly through the bar.
        bar.setBackgroundColor(0xCC000000);
        // The cancel button gets zero width and weight 1, so it takes all the space the done
        // button leaves and pushes that button to the right edge.
        bar.addView(newButton("取消", Color.WHITE, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        }), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        // Added with default wrap-content params, so it keeps its natural width at the right end.
        bar.addView(newButton("完成", ContextCompat.getColor(this, R.color.main_green), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra(EXTRA_FILE_PATH, filePath);
                setResult(RESULT_OK, data);
                finish();
            }
        }));
        // Added after the PhotoView, so the bar draws on top of the photo at the bottom.
        root.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(root);
    }

    private TextView newButton(String text, int color, View.OnClickListener listener) {
        TextView button = new TextView(this);
        // 16 dp of padding on every side, e.g. 48 px at density 3, enlarges the touch area of the
        // plain text.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        button.setPadding(pad, pad, pad, pad);
        button.setText(text);
        button.setTextColor(color);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setOnClickListener(listener);
        return button;
    }
}
