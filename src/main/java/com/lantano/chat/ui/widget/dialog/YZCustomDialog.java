/*
 * Builds a modal prompt in code rather than from a layout. The Builder collects a title, a
 * message, an optional text input and two buttons. create() assembles them into a white, rounded
 * vertical panel inside a YZCustomDialog. Any part left unset is not added, so a dialog with only
 * a message and one button is a valid result. create() keeps the EditText it makes in the Builder,
 * so getInput() must be called on the same Builder after create(), typically from a button
 * listener. Every button runs its listener and then dismisses the dialog.
 */
package com.lantano.chat.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantano.chat.R;

/**
 * 通用提示框：标题、提示文字或输入框，以及确定/取消按钮，由 {@link Builder} 创建。
 */
public class YZCustomDialog extends Dialog {

    public YZCustomDialog(Context context) {
        // Every instance uses R.style.DialogStyle; this constructor offers no way to pass another
        // theme.
        super(context, R.style.DialogStyle);
    }

    public static class Builder {
        private Context context;
        private String title;
        private String message;
        /** null 表示没有输入框 */
        private String editContent;
        /**
         * Set only by create(). Until then, and for a builder without setEditView, getInput()
         * returns "". Each create() call replaces it, so getInput() reads the input of the most
         * recently created dialog.
         */
        private EditText editText;
        private CharSequence positiveText, negativeText;
        private DialogInterface.OnClickListener positiveListener, negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * 显示输入框，content 为初始内容
         */
        public Builder setEditView(LayoutInflater inflater, String content) {
            // A null content still turns the input on, starting empty, because only a null
            // editContent means "no input box".
            this.editContent = content == null ? "" : content;
            return this;
        }

        /**
         * 输入框当前内容；没有输入框时为空字符串
         */
        public String getInput() {
            // The text is trimmed, so "  abc " yields "abc" and an input of only spaces yields "".
            return editText == null ? "" : editText.getText().toString().trim();
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            // The resource is resolved through the builder's context at once and stored as a
            // CharSequence, so styled resource text keeps its styling.
            return setPositiveButton(context.getText(textId), listener);
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getText(textId), listener);
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public YZCustomDialog create() {
            final YZCustomDialog dialog = new YZCustomDialog(context);
            // Sizes are given in dp and converted with the screen density. At density 3, pad is
            // 60px, the input's top margin is 30px and the button row's padding is 30px.
            float density = context.getResources().getDisplayMetrics().density;
            int pad = (int) (20 * density);

            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(Color.WHITE);
            bg.setCornerRadius(8 * density);
            root.setBackground(bg);
            // Keeps the panel at least 280dp wide even when it holds only short text.
            root.setMinimumWidth((int) (280 * density));

            // TextUtils.isEmpty covers both null and "", so an unset title adds no view and no top
            // gap.
            if (!TextUtils.isEmpty(title)) {
                TextView titleView = newText(18, R.color.text_dark_color_a);
                titleView.setText(title);
                titleView.setPadding(pad, pad, pad, 0);
                root.addView(titleView);
            }
            if (!TextUtils.isEmpty(message)) {
                TextView messageView = newText(15, R.color.text_dark_color_b);
                messageView.setText(message);
                messageView.setPadding(pad, pad, pad, 0);
                root.addView(messageView);
            }
            // The input goes below the message. setSelection puts the cursor after the initial
            // content, so typing appends to it.
            if (editContent != null) {
                editText = new EditText(context);
                editText.setText(editContent);
                editText.setSelection(editContent.length());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.setMargins(pad, pad / 2, pad, 0);
                root.addView(editText, lp);
            }

            LinearLayout buttons = new LinearLayout(context);
            buttons.setGravity(Gravity.END);
            buttons.setPadding(pad / 2, pad / 2, pad / 2, pad / 2);
            // The negative button is added before the positive one, so in the END-aligned row it
            // sits to the left. addButton skips a button whose text was never set, so a dialog can
            // have two buttons, one or none.
            addButton(dialog, buttons, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE, R.color.text_light_color_d);
            addButton(dialog, buttons, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE, R.color.main_green);
            root.addView(buttons);

            dialog.setContentView(root);
            if (dialog.getWindow() != null) {
                // The window's own background is made transparent so that only the rounded white
                // panel set on root shows.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            return dialog;
        }

        private TextView newText(int sp, int colorId) {
            TextView tv = new TextView(context);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
            tv.setTextColor(ContextCompat.getColor(context, colorId));
            return tv;
        }

        private void addButton(final YZCustomDialog dialog, LinearLayout parent, CharSequence text,
                               final DialogInterface.OnClickListener listener, final int which, int colorId) {
            // Only null text means no button; an empty string still produces a clickable, blank
            // button.
            if (text == null) return;
            TextView button = newText(16, colorId);
            button.setText(text);
            // 12dp of padding on every side enlarges the touch area around the short label.
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            button.setPadding(pad, pad, pad, pad);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Like AlertDialog: the listener runs first, then the dialog closes.
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                    dialog.dismiss();
                }
            });
            parent.addView(button);
        }
    }
}
