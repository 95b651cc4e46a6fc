/*
 * Chat input bar with a text field, emoji, image and send buttons, plus an extension panel below
 * that shows either an emoji grid or a picture grid in place of the soft keyboard. Button taps and
 * touches on the edit field route through switchInputStatus, which changes the keyboard, the panel
 * and the window's soft-input mode together. The panel height tracks the last known keyboard
 * height, loaded from app settings and updated by notifyKeyBoardChange. The host reports sends
 * through OnSendListener and toggles the progress indicator with showProgress and dismissProgress.
 */
package com.lantano.chat.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantano.chat.R;
import com.lantano.chat.control.YZAppSetting;
import com.lantano.chat.ui.adapter.talk.TalkAddPicAdapter;
import com.lantano.chat.ui.widget.emoji.util.EmojiUtil;
import com.lantano.chat.ui.widget.emoji.view.EmojiLinearLayout;
import com.lantano.chat.ui.widget.emoji.view.EventListener;
import com.lantano.chat.util.keyboard.SoftKeyBoardManager;

public class TalkInputLayout extends LinearLayout implements View.OnClickListener, View
        .OnTouchListener, EventListener {

    private EditText mEditReplyView;
    private View mEmojiBtn;
    private EmojiLinearLayout mEmojiView;
    private View mPicBtn;
    private RecyclerView mPicListView;
    private FrameLayout extendLayout;
    private TextView sendBtn;
    private View sendProgress;
    /**
     * Both constructors cast the given context, so this view must be built with an Activity
     * context or construction throws ClassCastException; the Activity's window is needed to change
     * the soft-input mode.
     */
    private Activity mContext;
    private InputMethodManager inputManager;

    /**
     * Last known keyboard height in pixels, which is also the panel height; notifyKeyBoardChange
     * compares incoming heights against it.
     */
    private int inputSoftHeight = 0;
    private int screenHeight = 0;
    /**
     * Height of the edit row, which onDismiss adds to the keyboard height when deciding whether a
     * touch fell above the input area.
     */
    private int editViewHeight = 0;

    private OnSendListener listener;

    public TalkInputLayout(Context context) {
        super(context);
        this.mContext = (Activity) context;
        init();
    }

    public TalkInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = (Activity) context;
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_talk_input, this);
        initView();
        initInput();
    }

    private void initView() {
        mEditReplyView = (EditText) findViewById(R.id.talk_edit);
        mEmojiBtn = findViewById(R.id.talk_emoji);
        mEmojiView = (EmojiLinearLayout) findViewById(R.id.talk_emoji_view);
        mPicBtn = findViewById(R.id.talk_image);
        mPicListView = (RecyclerView) findViewById(R.id.talk_pic_view);
        extendLayout = (FrameLayout) findViewById(R.id.extend_layout);
        sendBtn = (TextView) findViewById(R.id.send_btn);
        sendProgress = findViewById(R.id.send_progress);

        mPicBtn.setOnClickListener(this);
        mEmojiBtn.setOnClickListener(this);
        mEmojiView.setEventListener(this);
        mEditReplyView.setOnTouchListener(this);
        sendBtn.setOnClickListener(this);
        // The picture grid shows three items per row.
        mPicListView.setLayoutManager(new GridLayoutManager(mContext, 3));
        mPicListView.addItemDecoration(new TalkAddPicAdapter.TalkAddPicDecoration(mContext));
    }

    private void initInput() {
        inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        mEmojiView.initEmoji();
        editViewHeight = getResources().getDimensionPixelOffset(R.dimen.comment_reply_edit_view_height);
        inputSoftHeight = YZAppSetting.getInstance().getInputSoftHeight();
        // If no keyboard height has been saved yet (zero or negative), the panel's XML height
        // becomes the starting value and the panel is left unchanged.
        if (inputSoftHeight <= 0) {
            inputSoftHeight = extendLayout.getLayoutParams().height;
        } else {
            ViewGroup.LayoutParams params = extendLayout.getLayoutParams();
            params.height = inputSoftHeight;
            extendLayout.setLayoutParams(params);
        }
        // screenHeight starts at 0, so this block runs during init and takes the default display's
        // height in pixels.
        if (screenHeight <= 0) {
            WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(metrics);
            screenHeight = metrics.heightPixels;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.talk_emoji:
                switchInputStatus(State.INPUT_EMOJI);
                break;
            case R.id.talk_image:
                switchInputStatus(State.INPUT_IMAGE);
                break;
            case R.id.send_btn:
                send();
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.talk_edit && event.getAction() == MotionEvent.ACTION_UP) {
            switchInputStatus(State.INPUT_TEXT);
        }
        // Returning false lets the EditText still handle the touch itself, placing the cursor and
        // taking focus.
        return false;
    }

    @Override
    public void onBackspace() {
        EmojiUtil.backspace(mEditReplyView);
    }

    @Override
    public void onEmojiSelected(String emoji) {
        EmojiUtil.input(mEditReplyView, emoji);
    }

    public void setHint(String hintString) {
        mEditReplyView.setHint(hintString);
    }

    public void setText(String content) {
        mEditReplyView.setText(content);
    }

    public String getText() {
        // Returns an empty string rather than null when the field has no text.
        return mEditReplyView.getText() != null ? mEditReplyView.getText().toString() : "";
    }

    public void notifyKeyBoardChange(int inputSoftHeight) {
        // A height change counts only while the edit field has focus, so heights reported after
        // REST clears focus are ignored.
        boolean visibleEditText = mEditReplyView.isFocused();
        if (inputSoftHeight != this.inputSoftHeight && visibleEditText) {
            this.inputSoftHeight = inputSoftHeight;
            // The new height goes to SoftKeyBoardManager.recordHeight and resizes the panel, so
            // the next emoji or picture panel opens at the keyboard's size.
            SoftKeyBoardManager.recordHeight(mEditReplyView, inputSoftHeight);
            ViewGroup.LayoutParams params = extendLayout.getLayoutParams();
            params.height = this.inputSoftHeight;
            extendLayout.setLayoutParams(params);
        }
    }

    public void startInput() {
        // Focus and the keyboard are requested first; the text state then hides the panel after
        // its delay.
        showKeyBoard();
        switchInputStatus(State.INPUT_TEXT);
    }

    public void finishInput() {
        switchInputStatus(State.REST);
    }

    public void setPicAdapter(TalkAddPicAdapter adapter) {
        mPicListView.setAdapter(adapter);
    }

    public void showProgress() {
        sendBtn.setVisibility(GONE);
        sendProgress.setVisibility(VISIBLE);
    }

    public void dismissProgress() {
        sendBtn.setVisibility(VISIBLE);
        sendProgress.setVisibility(GONE);
    }

    /**
     * Returns true when a touch at screen y keyBoardY lies above the panel or keyboard plus the
     * edit row, and this call closed them. Example: with a 1920 screen, a 700 keyboard and a 150
     * edit row, y 1000 gives 920 > 850, so input closes; y 1200 gives 720 and nothing happens.
     */
    public boolean onDismiss(float keyBoardY) {
        if (screenHeight - keyBoardY > inputSoftHeight + editViewHeight) {
            // While the panel is visible the keyboard has already been hidden, so input closes
            // without checking it.
            if (extendLayout.getVisibility() == VISIBLE) {
                switchInputStatus(State.REST);
                return true;
            } else {
                // hideSoftInputFromWindow returns false when no keyboard was hidden, and in that
                // case there is nothing to close.
                if (hideKeyboard()) {
                    switchInputStatus(State.REST);
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    private void send() {
        if (listener != null) {
            listener.onSend();
        }
    }

    private void switchInputStatus(State state) {
        switch (state) {
            // The panel is shown and the keyboard is hidden, and ADJUST_NOTHING keeps the window
            // from resizing for the keyboard while the panel is open.
            case INPUT_EMOJI:
            case INPUT_IMAGE:
                showExtend(state);
                hideKeyboard();
                switchKeyboardStatus(true);
                break;
            case INPUT_TEXT:
                // During the 250 ms delay the panel stays shown while the keyboard opens; only
                // then is the panel hidden and resizing for the keyboard restored.
                mEditReplyView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideExtend();
                        switchKeyboardStatus(false);
                    }
                }, 250);
                break;
            case REST:
                hideKeyboard();
                hideExtend();
                switchKeyboardStatus(false);
                // Clearing focus also makes notifyKeyBoardChange ignore later height reports until
                // the field is focused again.
                mEditReplyView.clearFocus();
                break;
        }
    }

    private void showExtend(State state) {
        extendLayout.setVisibility(VISIBLE);
        // Only one of the emoji grid and the picture grid is visible at a time.
        switch (state) {
            case INPUT_EMOJI:
                mEmojiView.setVisibility(VISIBLE);
                mPicListView.setVisibility(GONE);
                break;
            case INPUT_IMAGE:
                mEmojiView.setVisibility(GONE);
                mPicListView.setVisibility(VISIBLE);
                break;
        }
    }

    private void showKeyBoard() {
        mEditReplyView.requestFocus();
        inputManager.showSoftInput(mEditReplyView, 0);
    }

    private void hideExtend() {
        extendLayout.setVisibility(GONE);
    }

    private boolean hideKeyboard() {
        return inputManager.hideSoftInputFromWindow(mEditReplyView.getWindowToken(), 0);
    }


    private void switchKeyboardStatus(boolean adjustNothing) {
        if (adjustNothing) {
            mContext.getWindow().setSoftInputMode(WindowManager.LayoutParams
                    .SOFT_INPUT_ADJUST_NOTHING);
        } else {
            mContext.getWindow().setSoftInputMode(WindowManager.LayoutParams
                    .SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    public void setOnSendListener(OnSendListener listener) {
        this.listener = listener;
    }


    public enum State {
        INPUT_TEXT,
        INPUT_EMOJI,
        INPUT_IMAGE,
        REST,
    }

    /**
     * Called when the send button is tapped; if no listener is set, the tap does nothing.
     */
    public interface OnSendListener {
        void onSend();
    }
}
