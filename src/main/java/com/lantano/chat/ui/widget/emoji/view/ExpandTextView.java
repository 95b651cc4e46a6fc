/*
 * Shows emoji text that folds to MAX_LINES lines unless expanded, and tells a Callback which of
 * three states applies. applyState() measures the whole text at the current width and sets
 * maxLines to match. setText posts that step so the view has a width, while setChanged applies it
 * immediately. The callback fires on every applyState call, not only when the state changes.
 */
package com.lantano.chat.ui.widget.emoji.view;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;

/**
 * 可展开/收起的表情文本：超过 MAX_LINES 行时收起，Callback 告知是展开、收起还是无需展开。
 */
public class ExpandTextView extends EmojiTextView {

    public interface Callback {
        /** 已展开（全文） */
        void onExpand();

        /** 已收起 */
        void onCollapse();

        /** 行数不足，无需展开收起 */
        void onLoss();
    }

    private static final int MAX_LINES = 4;

    private Callback callback;
    private boolean expand;

    public ExpandTextView(Context context) {
        super(context);
    }

    public ExpandTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置文字及展开状态；宽度确定后回调 callback
     */
    public void setText(CharSequence text, boolean expand, Callback callback) {
        this.callback = callback;
        this.expand = expand;
        // This goes through EmojiTextView's setText, so emoji keywords are replaced before the
        // text is measured.
        setText(text);
        // Posted, so a view not yet laid out gets its width first.
        post(new Runnable() {
            @Override
            public void run() {
                applyState();
            }
        });
    }

    /**
     * 切换展开状态
     */
    public void setChanged(boolean expand) {
        this.expand = expand;
        applyState();
    }

    private void applyState() {
        // Example: text of 3 lines always reports onLoss, whatever expand is. Text of 6 lines
        // reports onExpand with no line limit when expand is true, and onCollapse with a 4-line
        // limit when it is false.
        if (getFullLineCount() <= MAX_LINES) {
            setMaxLines(Integer.MAX_VALUE);
            if (callback != null) callback.onLoss();
        } else if (expand) {
            setMaxLines(Integer.MAX_VALUE);
            if (callback != null) callback.onExpand();
        } else {
            setMaxLines(MAX_LINES);
            if (callback != null) callback.onCollapse();
        }
    }

    /**
     * Lines of the whole text at the current width, whatever maxLines is set.
     */
    private int getFullLineCount() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Before layout the content width is zero or negative, so the count falls back to the
        // view's current line count.
        if (width <= 0) {
            return getLineCount();
        }
        // Uses the view's own paint, line spacing and font padding, so the measured count matches
        // how the view wraps the text.
        return new StaticLayout(getText(), getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding()).getLineCount();
    }
}
