/*
 * Shows emojis as pages of grids in a ViewPager with a circle indicator, and reports taps to an
 * EventListener. The constructors inflate the layout and record the screen width. initEmoji must
 * run later to size the columns from that width, build one grid per page and bind the pager and
 * indicator; isInit reports whether it has run. A tap reads the emoji name from the view's tag and
 * calls onBackspace for "emoji_back", otherwise onEmojiSelected.
 */
package com.lantano.chat.ui.widget.emoji.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.lantano.chat.R;
import com.lantano.chat.ui.widget.emoji.pagerindicator.CirclePageIndicator;
import com.lantano.chat.ui.widget.emoji.util.EmojiAdapter;
import com.lantano.chat.ui.widget.emoji.util.EmojiUtil;
import com.lantano.chat.ui.widget.emoji.util.EmojiViewPageAdapter;
import com.lantano.sns.im.util.common.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class EmojiLinearLayout extends LinearLayout implements AdapterView.OnItemClickListener {
	/**
	 * Static and overwritten by initEmoji, so the last computed column count is shared by every
	 * instance.
	 */
	private static int PORT_COLUMN = 8;

	private static final int PORT_ROW = 4;
	
	private EventListener eventListener;

	private int screenWidth;

	private ViewPager mPager;

	public void setEventListener(EventListener eventListener) {
		this.eventListener = eventListener;
	}

	private int size;

	public EmojiLinearLayout(Context context) {
		super(context);
		initView();
	}

	public EmojiLinearLayout(Context context, AttributeSet attr) {
		super(context, attr);
		initView();
	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.emoji_content, this);
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
	}

	public void initEmoji() {
		mPager = (ViewPager) findViewById(R.id.child_pager);
		// Integer division by the pixel width that DensityUtils.dipTopx gives for 54; for example,
		// 1080 / 162 yields 6 columns.
		this.PORT_COLUMN = screenWidth / DensityUtils.dipTopx(getContext(), 54);

		size = EmojiUtil.getInstance().getFaceMap().size();
		List<GridView> gridList = new ArrayList<GridView>();
		int i = 0;
		while (size > 0) {
			GridView grid = getGridView(LayoutInflater.from(getContext()), i);
			gridList.add(grid);
			// Each page uses up one fewer emoji than columns × rows. With 8 × 4 and 100 emojis,
			// size goes 100, 69, 38, 7, -24, which gives 4 pages; an empty map gives none.
			size = size - PORT_COLUMN * PORT_ROW + 1;
			i++;
		}

		EmojiViewPageAdapter vpa = new EmojiViewPageAdapter(gridList);
		mPager.setAdapter(vpa);
		CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(mPager);
	}

	public boolean isInit() {
		return mPager != null;
	}
	
	private GridView getGridView(LayoutInflater mInflater, int page) {
		GridView grid = (GridView) mInflater.inflate(R.layout.emoji_grid, null);
		grid.setNumColumns(PORT_COLUMN);
		grid.setAdapter(new EmojiAdapter(getContext(), page, (PORT_COLUMN * PORT_ROW)));
		grid.setOnTouchListener(forbidenScroll());
		grid.setOnItemClickListener(this);
		return grid;
	}

	private OnTouchListener forbidenScroll() {
		return new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true for moves stops the grid from acting on drags, while other
				// actions fall through so taps still reach onItemClick.
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					return true;
				}

				return false;
			}
		};
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The name is a tag keyed by the view's own id; a missing or empty one is ignored.
		final String name = (String) view.getTag(view.getId());
		if (TextUtils.isEmpty(name))
			return;
		if (name.equals("emoji_back")) {
			if (eventListener != null)
				eventListener.onBackspace();
		} else {
			if (eventListener != null)
				eventListener.onEmojiSelected(name);
		}
	}
}
