/*
 * Full-screen pager over a fixed list of album photos, with two check boxes in a translucent bar
 * at the bottom. The list and the starting photo id are set before the view exists. onCreateView
 * builds the views in code, and initView attaches the adapter, jumps to the starting photo and
 * wires up the boxes. Selection state lives in PhotoFragment's photo select listener: clicks
 * forward changes to it, and refreshCheck re-reads it, so the boxes show whatever the listener
 * decided.
 */
package com.lantano.chat.ui.fragment.album;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.lantano.chat.entity.album.YZPhotoItem;
import com.lantano.chat.ui.fragment.PhotoFragment;
import com.lantano.chat.ui.widget.photoview.PhotoView;
import com.lantano.chat.ui.widget.photoview.PhotoViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册图片预览：左右滑动查看，底部可勾选“原图”和“选择”当前图片。
 */
public class AlbumScrollFragment extends PhotoFragment {

    /**
     * Starts empty, so the pager has zero pages if no list was set.
     */
    private List<YZPhotoItem> photoItems = new ArrayList<>();
    /** 初始显示的图片 id，-1 表示从第一张开始 */
    private int curId = -1;

    private ViewPager viewPager;
    private CheckBox originalBox;
    private CheckBox selectBox;

    public void setPhotoItems(List<YZPhotoItem> photoItems) {
        // A copy, so later selection changes do not remove pages while previewing.
        this.photoItems = new ArrayList<>(photoItems);
    }

    public void setCurId(int curId) {
        this.curId = curId;
    }

    @Override
    protected int getLayoutId() {
        // No layout resource; onCreateView below builds the view tree itself.
        return 0;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.setBackgroundColor(Color.BLACK);
        // Opaque to touches, so the album grid underneath gets no clicks.
        root.setClickable(true);

        viewPager = new PhotoViewPager(inflater.getContext());
        root.addView(viewPager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout bottom = new LinearLayout(inflater.getContext());
        // Translucent black bar laid over the bottom of the pager, not placed below it.
        bottom.setBackgroundColor(0xCC000000);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        bottom.setPadding(pad, pad, pad, pad);
        originalBox = newCheckBox(inflater, "原图");
        selectBox = newCheckBox(inflater, "选择");
        // Weight 1 gives the original box the free width and pushes the select box to the right
        // end.
        bottom.addView(originalBox, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bottom.addView(selectBox);
        root.addView(bottom, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        return root;
    }

    private CheckBox newCheckBox(LayoutInflater inflater, String text) {
        CheckBox box = new CheckBox(inflater.getContext());
        box.setText(text);
        box.setTextColor(Color.WHITE);
        return box;
    }

    @Override
    protected void initView(View view) {
        viewPager.setAdapter(new ScrollAdapter());
        // Finds the page whose photo id equals curId. With no match, such as the default -1, the
        // pager stays on page 0. The jump is made without smooth scrolling.
        for (int i = 0; i < photoItems.size(); i++) {
            if (photoItems.get(i).getPhotoId() == curId) {
                viewPager.setCurrentItem(i, false);
                break;
            }
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Each page change re-reads both boxes for the photo now shown.
                refreshCheck();
            }
        });
        originalBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box's own toggle is then overwritten by refreshCheck with the listener's
                // state.
                getPhotoSelectListener().originalChanged();
                refreshCheck();
            }
        });
        selectBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener may refuse (selection limit); the box then shows the real state.
                if (!photoItems.isEmpty()) {
                    // The current pager index picks the photo; with an empty list nothing is sent
                    // and the box is just refreshed.
                    getPhotoSelectListener().selectedChanged(photoItems.get(viewPager.getCurrentItem()));
                }
                refreshCheck();
            }
        });
        refreshCheck();
    }

    private void refreshCheck() {
        // dataChange can arrive before onCreateView has built the views, so nothing is done then.
        if (viewPager == null) return;
        originalBox.setChecked(getPhotoSelectListener().isOriginal());
        selectBox.setChecked(!photoItems.isEmpty()
                && getPhotoSelectListener().isSelected(photoItems.get(viewPager.getCurrentItem())));
    }

    @Override
    public void dataChange(YZPhotoItem photo) {
        refreshCheck();
    }

    /**
     * Creates one PhotoView per page on demand and removes it when the pager drops that page.
     */
    private class ScrollAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return photoItems.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the page key, so an identity check is
            // enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(container.getContext());
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Glide is bound to this fragment, which ties the load to its lifecycle.
            Glide.with(AlbumScrollFragment.this).load(photoItems.get(position).getPhotoPath()).into(photoView);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
