package com.lantano.chat.util.keyboard;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;

import com.lantano.chat.control.YZAppSetting;

/**
 * 软键盘显示/隐藏监听，并记录软键盘高度
 */
public class SoftKeyBoardManager {

    /**
     * A change of the visible height smaller than this is not taken as the keyboard (e.g. the
     * status bar).
     */
    private static final int MIN_KEYBOARD_HEIGHT = 200;

    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShow(int height);

        void keyBoardHide(int height);
    }

    /**
     * Watches the visible frame of the activity's window; a shrink reports keyBoardShow with the
     * keyboard height and a growth back reports keyBoardHide.
     */
    public static void setListener(Activity activity, final OnSoftKeyBoardChangeListener listener) {
        final View rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private int visibleHeight;

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                int height = r.height();
                if (visibleHeight == 0) {
                    visibleHeight = height;
                } else if (visibleHeight - height > MIN_KEYBOARD_HEIGHT) {
                    if (listener != null) {
                        listener.keyBoardShow(visibleHeight - height);
                    }
                    visibleHeight = height;
                } else if (height - visibleHeight > MIN_KEYBOARD_HEIGHT) {
                    if (listener != null) {
                        listener.keyBoardHide(height - visibleHeight);
                    }
                    visibleHeight = height;
                }
            }
        });
    }

    /**
     * 记录软键盘高度，供输入面板使用
     */
    public static void recordHeight(EditText editText, int height) {
        if (height > 0) {
            YZAppSetting.getInstance().setInputSoftHeight(height);
        }
    }
}
