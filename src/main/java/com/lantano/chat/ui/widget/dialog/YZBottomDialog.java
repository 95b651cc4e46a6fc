/*
 * Bottom-anchored option sheet. Callers queue ItemBuilder rows with addItem and then show the
 * dialog. On first creation, onCreate inflates the base layout, build turns each queued row into a
 * view appended to rootLayout, and setConfig pins the window to the bottom at full width with a
 * custom animation. Plain rows report their code and dismiss, the cancel row only dismisses, and a
 * select row reports its new toggle state and keeps the sheet open. Rows must be queued before the
 * first show, because build runs from onCreate.
 */
package com.lantano.chat.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantano.chat.R;

import java.util.ArrayList;
import java.util.List;

public class YZBottomDialog extends Dialog {

    /**
     * Row kinds read by build. Any value other than TYPE_CANCEL or TYPE_SELECT, including the 0
     * left by addItem(code, text), is drawn as a plain text row.
     */
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_CANCEL = 2;
    public static final int TYPE_SELECT = 3;

    /**
     * Queued rows in insertion order. build draws them top to bottom, and nothing removes entries.
     */
    private List<ItemBuilder> options = new ArrayList<>();

    /** 根布局 */
    private LinearLayout rootLayout;

    /**
     * Read at click time, so a listener set after build still receives callbacks. When it is null,
     * clicks only dismiss or toggle.
     */
    private OnItemClickListener listener;

    public YZBottomDialog(Context context) {
        super(context, R.style.common_progress_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_bottom);

        rootLayout = (LinearLayout) findViewById(R.id.dialog_root);

        // build must run after rootLayout is looked up, since it appends every row to that layout.
        build();
        setConfig();
    }

    /**
     * 设置相关配置参数
     */
    private void setConfig() {
        // The guard skips reconfiguring a window that is already visible.
        if (!isShowing() && getWindow() != null) {
            Window window = getWindow();
            window.setGravity(Gravity.BOTTOM);
            // Clearing the decor padding together with a MATCH_PARENT width lets the sheet span
            // the full screen width.
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);

            // 设置动画效果
            window.setWindowAnimations(R.style.dialog_bottom_anim_style);
        }
    }

    /**
     * 添加选项按钮
     * @param code 当前选中按钮的标签，为点击回调提供相关标签，{@link YZBottomDialog#setOnItemClickListener(OnItemClickListener)}
     * @param text 按钮显示的文字信息
     */
    public void addItem(int code, String text) {
        ItemBuilder itemBuilder = new ItemBuilder();
        itemBuilder.code = code;
        itemBuilder.text = text;
        options.add(itemBuilder);
    }


    /**
     * 添加选项按钮
     * @param type 一般为取消
     */
    public void addItem(int type) {
        // Leaves code at 0 and text null, so this form suits the cancel row, which shows neither.
        ItemBuilder itemBuilder = new ItemBuilder();
        itemBuilder.type = type;
        options.add(itemBuilder);
    }

    /**
     * 多类型的按钮
     * @param type {@link YZBottomDialog#TYPE_TEXT}, {@link YZBottomDialog#TYPE_CANCEL}, {@link YZBottomDialog#TYPE_SELECT}
     * @param data 暂时只有当TYPE_SELECT的时候赋值Boolean值，true or false
     */
    public void addItem(int code, String text, int type, Object data) {
        ItemBuilder itemBuilder = new ItemBuilder(code, text, type, data);
        options.add(itemBuilder);
    }

    /**
     * 显示当前的dialog弹框
     */
    public void showDialog() {
        show();// 显示界面
    }

    /**
     * 显示当前的dialog弹框，同时设置弹框界面中的点击事件回调
     */
    public void showDialog(OnItemClickListener listener) {
        this.listener = listener;
        showDialog();
    }

    /**
     * 动态生成当前界面内容
     */
    public void build() {
        // Only the first row hides its divider, so separators appear between rows but not above
        // the top one.
        boolean isFirstBtn = true;
        // Calling build again appends a second copy of every row, because rootLayout is never
        // cleared.
        for (final ItemBuilder item : options) {

            View itemView = null;

            if (item.type == TYPE_CANCEL) {
                itemView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_bottom_cancel, null, false);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        YZBottomDialog.this.dismiss();
                    }
                });
            }
            else if (item.type == TYPE_SELECT) {
                itemView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_bottom_select_item, null, false);

                TextView text = (TextView) itemView.findViewById(R.id.dialog_text);
                text.setText(item.text);
                final ImageView selectBtn = (ImageView) itemView.findViewById(R.id.dialog_select_btn);
                // Null or non-Boolean data leaves the icon in the layout's default state.
                if (item.data != null && item.data instanceof Boolean) {
                    selectBtn.setSelected((boolean) item.data);
                }

                // Only the icon is clickable here, not the whole row.
                selectBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener gets the state the icon is about to take. With data true, a
                        // tap reports false and then clears the selection, and the dialog stays
                        // open.
                        if (listener != null)
                            listener.onItemClick(item.code, !selectBtn.isSelected());
                        selectBtn.setSelected(!selectBtn.isSelected());
                    }
                });
            }
            else {
                itemView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_bottom_item, null, false);

                TextView text = (TextView) itemView.findViewById(R.id.dialog_text);
                text.setText(item.text);

                // Reports the row's code with null data, then closes the sheet.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null)
                            listener.onItemClick(item.code, null);
                        YZBottomDialog.this.dismiss();
                    }
                });
            }

            if (isFirstBtn) {
                // Every row layout must contain a dialog_divider view, or this lookup returns
                // null.
                itemView.findViewById(R.id.dialog_divider).setVisibility(View.GONE);
                isFirstBtn = false;
            }

            rootLayout.addView(itemView);
        }
    }

    /**
     * 设置点击回调的反馈点击事件
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Inner non-static class, so each instance is tied to a dialog. Its fields are package-private
     * and are read directly by build.
     */
    public class ItemBuilder {

        int code;
        String text;
        int type;
        Object data;

        /**
         *
         * @param code 获取点击的item的相关标识
         * @param text 每一个item的显示文字
         * @param type item布局类型参数，可选值{@link YZBottomDialog#TYPE_TEXT}, {@link YZBottomDialog#TYPE_CANCEL}, {@link YZBottomDialog#TYPE_SELECT}
         * @param data 暂时Select构建是用于设置选中状态，true- 为选中，false - 未选中
         */
        public ItemBuilder(int code, String text, int type, Object data) {
            this.code = code;
            this.text = text;
            this.type = type;
            this.data = data;
        }

        public ItemBuilder() {}
    }

    public interface OnItemClickListener {

        /**
         * 每个item的点击回调事件
         * @param code 上一步设置的item中的code标志，用于区分点击的是哪一个item
         * @param data 预留，暂时无用，如果是选择按钮，则传递给当前点计状态，如：true - 为选中，false - 未选中
         */
        public void onItemClick(int code, Object data);

    }
}
