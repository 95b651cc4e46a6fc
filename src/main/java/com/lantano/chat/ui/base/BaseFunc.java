/*
 * Builds one clickable entry for a function list: an icon and a name in a padded row, with an
 * optional divider underneath. Subclasses supply the icon, view id and name resources plus the
 * click action. initFuncView calls the three getters while building and sends taps on the whole
 * entry to onclick.
 */
package com.lantano.chat.ui.base;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantano.chat.R;

/**
 * 功能入口基类：一行图标加名称（名称 TextView 的 id 为 R.id.func_name），点击时调用 onclick。
 */
public abstract class BaseFunc {

	private Activity activity;

	public BaseFunc(Activity activity) {
		this.activity = activity;
	}

	public Activity getActivity() {
		return activity;
	}

	/**
	 * 生成入口视图
	 *
	 * @param showDivider 是否在下方显示分割线
	 * @param args 子类可用的附加参数
	 */
	public View initFuncView(boolean showDivider, Object... args) {
		float density = activity.getResources().getDisplayMetrics().density;
		int pad = (int) (15 * density);
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		// The subclass id goes on the outer container, so findViewById with it returns the whole
		// entry, divider included.
		root.setId(getFuncId());

		LinearLayout row = new LinearLayout(activity);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(pad, pad, pad, pad);
		ImageView icon = new ImageView(activity);
		icon.setImageResource(getFuncIcon());
		int size = (int) (36 * density);
		row.addView(icon, new LinearLayout.LayoutParams(size, size));
		TextView name = new TextView(activity);
		// The name has a fixed id so code holding the entry can find and change its text.
		name.setId(R.id.func_name);
		name.setText(getFuncName());
		name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		name.setTextColor(ContextCompat.getColor(activity, R.color.text_dark_color_a));
		name.setPadding(pad, 0, 0, 0);
		row.addView(name);
		root.addView(row);

		if (showDivider) {
			View divider = new View(activity);
			divider.setBackgroundColor(ContextCompat.getColor(activity, R.color.comment_item_floor_divider));
			// The divider is 1 pixel high, not 1 dp, and spans the full width.
			root.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
		}
		// The listener is on the root, so a tap anywhere on the entry reaches onclick.
		root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onclick();
			}
		});
		return root;
	}

	/** 图标资源 */
	public abstract int getFuncIcon();

	/** 视图 id */
	public abstract int getFuncId();

	/** 名称字符串资源 */
	public abstract int getFuncName();

	/** 点击入口 */
	public abstract void onclick();
}
