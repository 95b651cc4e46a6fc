package com.lantano.chat.ui.widget.emoji.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lantano.chat.ui.widget.emoji.util.EmojiUtil;

/**
 * 显示表情的文本框：setText 时把 [表情] 关键字换成表情图片。
 */
public class EmojiTextView extends TextView {

    public EmojiTextView(Context context) {
        super(context);
    }

    public EmojiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Only plain strings are converted; spanned text is assumed to be converted already.
        if (text instanceof String && !TextUtils.isEmpty(text)) {
            text = EmojiUtil.convertNormalStringToSpannableString(getContext(), (String) text);
        }
        super.setText(text, type);
    }
}
