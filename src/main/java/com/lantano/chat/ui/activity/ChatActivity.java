/*
 * The chat screen for one conversation, chosen by intent extras: it shows the messages stored in
 * the local IM database and, when none are stored, fetches history from the server. It sends text
 * with @-user entries, emoji, album images, camera photos or videos, and hold-to-record voice
 * clips. initView binds the views and restores the saved draft, and initData sets the adapter,
 * loads the first page and registers the broadcast receiver. Loads run on background threads and
 * reach the adapter only through processResultOnUiThread, which switches on a "what" code. The
 * panel flags and mIsSoftInputShow, which the root layout listener keeps up to date, decide which
 * input panel is visible and which soft input mode the window uses.
 */
package com.lantano.chat.ui.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.velrono.garage.android.lame.RecordThread;
import com.lantano.chat.R;
import com.lantano.chat.entity.FileItem;
import com.lantano.chat.entity.album.YZPhotoItem;
import com.lantano.chat.helper.RecordManager;
import com.lantano.chat.helper.im.IMHelper;
import com.lantano.chat.ui.activity.album.AlbumPhotoActivity;
import com.lantano.chat.ui.activity.camera.CameraRecordActivity;
import com.lantano.chat.ui.adapter.chat.ChatAdapter;
import com.lantano.chat.ui.base.BaseActivity;
import com.lantano.chat.ui.widget.emoji.util.EmojiUtil;
import com.lantano.chat.ui.widget.emoji.view.EmojiLinearLayout;
import com.lantano.chat.ui.widget.emoji.view.EventListener;
import com.lantano.chat.ui.widget.listview.MsgListView;
import com.lantano.chat.ui.widget.topbar.YZTopbar;
import com.lantano.sns.im.config.YZIMSettings;
import com.lantano.sns.im.core.YYIMDBNotifier;
import com.lantano.sns.im.core.YZIMChatServer;
import com.lantano.sns.im.db.YZIMDBManager;
import com.lantano.sns.im.entity.YYMessage;
import com.lantano.sns.im.listener.YYIMCallBack;
import com.lantano.sns.im.util.common.YMStorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own touch and click listener for several views and tells them apart by view
 * id. It is also the adapter's resend listener and the message list's pull-load listener.
 */
public class ChatActivity extends BaseActivity implements View.OnTouchListener, View.OnClickListener, ChatAdapter.ChatAdapterOpertionListener, MsgListView.OnPullLoadListener {

    /**
     * These are intent extra keys, read from getIntent() on each call. This means that after
     * onNewIntent replaces the intent, the chat id, type and date all come from the new one.
     */
    public static final String EXTRA_CHAT_GROUP_TYPE = "EXTRA_CHAT_GROUP_TYPE";
    public static final String EXTRA_CHAT_GROUP_ID = "EXTRA_CHAT_GROUP_ID";
    public static final String EXTRA_CHAT_USER_NAME = "EXTRA_CHAT_USER_NAME";
    /**
     * This extra holds a long timestamp. Any value above 0 switches the screen to date-located
     * loading, and a missing extra reads as -1.
     */
    public static final String EXTRA_INIT_MESSAGE_DATE = "EXTRA_INIT_MESSAGE_DATE";

    /**
     * MSGWHAT_MESSAGE_ADD, MSGWHAT_MESSAGE_UPDATE, RECORED_FAILED and REFRESH_FINISH share the
     * single switch in processResultOnUiThread, so their values (1, 2, 0, 6) must stay distinct.
     */
    private static final int MSGWHAT_MESSAGE_ADD = 0X1;
    private static final int MSGWHAT_MESSAGE_UPDATE = 0X2;
    public static final int RECORED_FAILED = 0;
    /**
     * This is the page size for the first load, for each pull-down page and for the width of the
     * server history range.
     */
    private static final int MAX_PAGE_SIZE = 15;
    private static final int REFRESH_FINISH = 6;

    /**
     * Request codes for startActivityForResult, matched in onActivityResult. The extend grid
     * starts REQUEST_IMAGE and REQUEST_CAMERA.
     */
    public final static int REQUEST_IMAGE = 0;
    public final static int REQUEST_LOCAL_FILE = 2;
    public final static int REQUEST_LOCATION = 3;
    public final static int REQUEST_FORWORD = 7;
    public final static int REQUEST_CHATGROUP_MEMBER = 8;
    public final static int REQUEST_CAMERA = 10;

    /**
     * Captured once in initView; the editor's back-key handler compares its softInputMode.
     */
    private WindowManager.LayoutParams windowParams;

    /**
     * Maximum recording length in milliseconds; the timer scheduled on ACTION_DOWN stops the
     * recording when it elapses.
     */
    private static final long DEFAULT_MAX_RECORD_TIME = 60 * 1000;

    /**
     * Passed to RecordThread as the recording sample rate.
     */
    private static final int SAMPLE_RATE_IN_HZ = 8000;

    private MsgListView messageListView;
    private ChatAdapter adapter;
    private ChatReceiver receiver = new ChatReceiver();
    /**
     * Set from the intent in initView and replaced in onNewIntent. Read it through getChatGroupId,
     * which turns null into "".
     */
    private String chatgroupId = "";
    /**
     * Set by the upward drag in onTouch or by the hover listener. stopVoice reads it to decide
     * whether the recorded file is sent.
     */
    private boolean isCancelRecord = false;
    /**
     * The Y position of the ACTION_DOWN that started the recording; each ACTION_MOVE measures the
     * drag against it.
     */
    private float recordStartY = 0f;//录音手指
    private InputMethodManager inputMethodManager;


    private View messageInputView;
    private EmojiLinearLayout mEmojiView;
    private RelativeLayout mRecordProcess;
    private FrameLayout mRecordView;
    private GridView mExtendView;

    private EditText mChatEditText;
    private Button mRecordBtn;
    private ImageButton mEmojiBtn;
    private ImageButton mExtendBtn;
    private ImageButton mSendBtn;
    private TextView recordText;
    private ImageView mRecordWave;


    /**
     * onClick sets at most one of the first three flags before calling switchExtend.
     * mIsSoftInputShow is written by rootViewGlobleListener from the root view's height.
     */
    private boolean mIsFaceShow = false;
    private boolean mIsAppShow = false;
    private boolean mIsRecordAudioShow = false;
    private boolean mIsSoftInputShow = false;
    /**
     * The root height seen at the first layout pass, kept as the keyboard-closed baseline. A
     * later, smaller height means the soft keyboard is taking space.
     */
    private int msgGapFromContainer = 0;

    /**
     * Loads run one at a time on a single thread, so their results reach the UI thread in the
     * order they were started.
     */
    private ExecutorService updateChatTask = Executors.newSingleThreadExecutor();
    /**
     * Prevents a second ACTION_DOWN from starting another recording. It also makes release and
     * cancel do nothing once the timer has already stopped the recording.
     */
    private boolean isRecordStart;
    /**
     * A new Timer is made for each recording and cancelled either on release or when its task
     * fires.
     */
    private Timer timer;
    /**
     * Built for each recording in startVoice and read later by sendAudioMessage when the record
     * thread reports MSG_FINISH.
     */
    private String audioFilePath;
    private View root;

    /**
     * Keys are names and values are the entries sendTextMessage sends as its @-list. The map is
     * saved and restored with the draft under "atuser".
     */
    private Map<String, String> atUser = new HashMap<String, String>();
    /**
     * Set when onNewIntent switches to another chat. The next MSGWHAT_MESSAGE_ADD checks for a
     * duplicate pid once and clears it.
     */
    private boolean isOnNewIntent = false;
    /**
     * While true, the next MSGWHAT_MESSAGE_UPDATE scrolls to the last row once. It is false for
     * date-located opens so the list stays where the loaded page puts it.
     */
    private boolean isNewCreate = true;

    /**
     * Returned to the base class through getPermissions. A denial of the request ends the screen
     * in onPermissionResult.
     */
    private String[] permissions = {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    protected String[] getPermissions() {
        return permissions;
    }

    @Override
    protected void onPermissionResult(boolean isGranted) {
        if (!isGranted) {
            showToast("缺少必要权限");
            finish();
        }
    }

    @Override
    protected void initView() {
        this.initTopbar();
        // The chat id is read here before any load, because every query and send keys on
        // getChatGroupId.
        chatgroupId = getIntent().getStringExtra(EXTRA_CHAT_GROUP_ID);
        inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        windowParams = this.getWindow().getAttributes();

        root = findViewById(R.id.root);
        // Keyboard visibility is inferred from root height changes, because switchExtend and
        // switchKeyBoard need to know whether to hide the soft input.
        root.getViewTreeObserver().addOnGlobalLayoutListener(rootViewGlobleListener);
        messageListView = (MsgListView) findViewById(R.id.chat_message_list);
        // Only pull-down is enabled, which calls onHeadLoad for older pages; onFootLoad stays
        // unused.
        messageListView.setPullDownEnable(true);
        messageListView.setPullUpEnable(false);
        messageListView.setOnPullLoadListener(this);

        // A date-located open disables transcript mode so new rows do not force-scroll to the
        // bottom. It also clears isNewCreate so the first update does not jump to the end.
        if (isLocationToDate()) {//跳转至日期消息
            isNewCreate = false;
            messageListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
        } else {
            messageListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
        }

        messageInputView = findViewById(R.id.chat_option_view);

        initInputView();
        initEmojiView();
        initRecordView();
        mSendBtn = (ImageButton) findViewById(R.id.chat_send_btn);
        mSendBtn.setOnClickListener(this);
        initExtendView();

        // The draft is restored only after mSendBtn and mExtendBtn are bound, because setText
        // fires afterTextChanged, which toggles both buttons. The cache is the JSON that onDestroy
        // writes: "text" plus an "atuser" object of name to value. A JSONException skips the rest,
        // and any text already set stays.
        String cache = IMHelper.getChatContentCache(getChatGroupId());

        if (!TextUtils.isEmpty(cache)) {
            try {
                JSONObject cacheObj = new JSONObject(cache);
                String text = cacheObj.optString("text", "");
                mChatEditText.setText(text);

                JSONObject atObj = cacheObj.optJSONObject("atuser");
                Iterator it = atObj.keys();

                while (it.hasNext()) {
                    String name = (String) it.next();
                    atUser.put(name, atObj.optString(name));
                }
            } catch (JSONException e) {
            }
        }
    }

    private void initTopbar() {
        // The title comes from EXTRA_CHAT_USER_NAME, and the back arrow just finishes the
        // activity.
        YZTopbar topbar = (YZTopbar) findViewById(R.id.chat_topbar);
        topbar.addTextFunc(3, getIntent().getStringExtra(EXTRA_CHAT_USER_NAME), Color.BLACK);
        topbar.addImageFunc(2, R.drawable.left_arrow, new YZTopbar.OnClickAction() {
            @Override
            public void onAction(int id) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        setChatWindowAdapter();

        // System and public-account chats are read-only. The input bar is hidden and the list gets
        // no touch listener, so touching it does not try to close panels that never open.
        if (isSystemChat() || isPubAccountChat()) {
            messageInputView.setVisibility(View.GONE);
        } else {
            messageInputView.setVisibility(View.VISIBLE);
            messageListView.setOnTouchListener(this);
        }

        // The first page is submitted before the receiver is registered, so broadcasts arriving
        // afterwards queue their reloads behind it on the same single-thread executor.
        loadChatMessage(MAX_PAGE_SIZE);
        registerChatReceiver();
    }

    private void initInputView() {
        mChatEditText = (EditText) findViewById(R.id.chat_edit_text);
        mChatEditText.setOnTouchListener(this);
        mChatEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Back is consumed only while the emoji panel is open or the captured mode equals
                // SOFT_INPUT_STATE_VISIBLE. In that case only the emoji panel is closed; otherwise
                // false lets the normal back handling run.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (windowParams.softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE || mIsFaceShow) {
                        mEmojiView.setVisibility(View.GONE);//隐藏表情面板
                        mIsFaceShow = false;
                        mEmojiBtn.setImageResource(R.drawable.icon_emoji);//显示表情按钮
                        return true;
                    }
                }
                return false;
            }
        });
        mChatEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    mSendBtn.setVisibility(View.VISIBLE);
                    mExtendBtn.setVisibility(View.GONE);
                } else {
                    mSendBtn.setVisibility(View.GONE);
                    mExtendBtn.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void initEmojiView() {
        mEmojiBtn = (ImageButton) findViewById(R.id.chat_emoji_btn);
        mEmojiBtn.setOnClickListener(this);
        mEmojiView = (EmojiLinearLayout) findViewById(R.id.chat_emoji_view);
        // The panel starts hidden and its emoji grid is built lazily by showFace. Selections and
        // backspace edit the chat field through EmojiUtil.
        mEmojiView.setVisibility(View.GONE);
        mEmojiView.setEventListener(new EventListener() {
            @Override
            public void onEmojiSelected(String pEmoji) {
                EmojiUtil.input(mChatEditText, pEmoji);
            }

            @Override
            public void onBackspace() {
                EmojiUtil.backspace(mChatEditText);
            }
        });
    }

    private void initRecordView() {
        mRecordProcess = (RelativeLayout) ChatActivity.this.findViewById(R.id.chat_record_pop);
        mRecordWave = (ImageView) mRecordProcess.findViewById(R.id.chat_record_pop_wave);
        recordText = (TextView) mRecordProcess.findViewById(R.id.point_text);
        // The popup with the wave animation and hint text is shown only while recording. The
        // record button's presses go to onTouch and the voice button's clicks go to onClick.
        mRecordView = (FrameLayout) ChatActivity.this.findViewById(R.id.chat_record_view);
        mRecordBtn = (Button) ChatActivity.this.findViewById(R.id.chat_record_btn);
        mRecordBtn.setOnTouchListener(this);
        findViewById(R.id.chat_voice_btn).setOnClickListener(this);
        // Leaving the button while hovering marks the recording for cancel, and re-entering clears
        // the mark. Each event also shows a short toast.
        mRecordBtn.setOnHoverListener(new View.OnHoverListener() {
            @Override
            public boolean onHover(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_HOVER_ENTER:
                        showToast("in");
                        isCancelRecord = false;
                        break;
                    case MotionEvent.ACTION_HOVER_MOVE:
                        break;
                    case MotionEvent.ACTION_HOVER_EXIT:
                        showToast("out");
                        isCancelRecord = true;
                        break;
                }

                return true;
            }
        });
    }


    private void registerChatReceiver() {
        // Five actions are registered, each with its own filter, on the same receiver;
        // ChatReceiver.onReceive tells them apart by action.
        registerReceiver(receiver, new IntentFilter(YYIMDBNotifier.MESSAGE_UPDATE));
        registerReceiver(receiver, new IntentFilter(YYIMDBNotifier.MESSAGE_ADD));
        registerReceiver(receiver, new IntentFilter(YYIMDBNotifier.CHAT_GROUP_CHANGE));
        registerReceiver(receiver, new IntentFilter(YYIMDBNotifier.MUC_MESSAGE_STATE_CHANGE));
        registerReceiver(receiver, new IntentFilter(YYIMDBNotifier.USER_CHANGE));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // The same chat id leaves the screen as it is. A different id replaces the intent so
        // getChatType and isLocationToDate read the new extras, then reloads the first page.
        // Setting the flags after submitting is fine, because results only reach the list through
        // runOnUiThread, which runs after this method returns.
        if (getChatGroupId().equals(intent.getStringExtra(EXTRA_CHAT_GROUP_ID))) {
        } else {
            setIntent(intent);
            chatgroupId = intent.getStringExtra(EXTRA_CHAT_GROUP_ID);
            loadChatMessage(MAX_PAGE_SIZE);
            isOnNewIntent = true;
            isNewCreate = true;
        }
    }

    private void initExtendView() {
        mExtendBtn = (ImageButton) findViewById(R.id.chat_extend_btn);
        mExtendBtn.setOnClickListener(this);
        mExtendView = (GridView) findViewById(R.id.chat_extend_view);
        mExtendView.setVisibility(View.GONE);

        // The order of the two data entries must match the positions in the click switch below: 0
        // opens the album and 1 opens the camera.
        ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> item = new HashMap<String, Object>();
        item.put("chat_extend_icon", R.drawable.chat_application_album);
        item.put("chat_extend_name", getResources().getString(R.string.chat_extend_image));
        data.add(item);
        item = new HashMap<String, Object>();
        item.put("chat_extend_icon", R.drawable.chat_application_camera);
        item.put("chat_extend_name", getResources().getString(R.string.chat_extend_camera));
        data.add(item);

        SimpleAdapter adapter = new SimpleAdapter(this, data, R.layout.view_chat_extend_item, new String[]{"chat_extend_icon", "chat_extend_name"}, new int[]{R.id.chat_extend_icon, R.id.chat_extend_name});
        mExtendView.setAdapter(adapter);
        mExtendView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        Intent intent = new Intent(ChatActivity.this, AlbumPhotoActivity.class);
                        startActivityForResult(intent, REQUEST_IMAGE);
                        break;
                    case 1:
                        Intent intentCamera = new Intent(ChatActivity.this, CameraRecordActivity.class);
                        startActivityForResult(intentCamera, REQUEST_CAMERA);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    protected void onPause() {
        // The shared RecordManager is stopped whenever the screen leaves the foreground.
        RecordManager.getInstance().stop();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // One unregister call removes all filters registered for this receiver.
        unregisterReceiver(receiver);
        // shutdown still runs loads that were already submitted but refuses new ones; any receiver
        // broadcast is already cut off by the unregister above.
        updateChatTask.shutdown();

        // A non-empty draft is saved as JSON together with the @-users, while an empty field
        // clears the cache. @-users without text are therefore not kept.
        String text = mChatEditText.getText().toString();
        if (!TextUtils.isEmpty(text)) {
            JSONObject cacheObj = new JSONObject();
            try {
                cacheObj.put("text", mChatEditText.getText().toString());
                JSONObject atObj = new JSONObject();

                for (String key : atUser.keySet()) {
                    String v = atUser.get(key);
                    atObj.put(key, v);
                }

                cacheObj.put("atuser", atObj);
            } catch (JSONException e) {
            }
            IMHelper.setChatContentCache(getChatGroupId(), cacheObj.toString());
        } else {
            IMHelper.setChatContentCache(getChatGroupId(), "");
        }

        super.onDestroy();
    }

    private void setChatWindowAdapter() {
        adapter = new ChatAdapter(this);
        messageListView.setAdapter(adapter);
        adapter.setChatAdapterOpertionListener(this);
    }

    /**
     * true gives ADJUST_RESIZE, so the window shrinks above the keyboard while typing. false gives
     * ADJUST_NOTHING, so a panel can replace the keyboard without the window resizing.
     */
    private void setADJUST(boolean isPopen) {
        if (isPopen) {
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } else {
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }
    }


    private void showFace() {
        // The emoji grid is built on the first show only. Opening one panel always hides the other
        // two, so at most one is visible.
        if (!mEmojiView.isInit()) {
            mEmojiView.initEmoji();
        }
        mEmojiView.setVisibility(View.VISIBLE);
        mEmojiBtn.setImageResource(R.drawable.im_blue_face_btn);
        hideAppExtend();
        hideRecored();
    }

    private void hideFace() {
        mEmojiView.setVisibility(View.GONE);
        mEmojiBtn.setImageResource(R.drawable.icon_emoji);
    }

    private void showAppExtend() {
        mExtendView.setVisibility(View.VISIBLE);
        mExtendBtn.setBackgroundResource(R.drawable.im_plus_btn_pressed);
        hideFace();
        hideRecored();
    }

    private void hideAppExtend() {
        mExtendBtn.setBackgroundResource(R.drawable.im_plus_btn_normal);
        mExtendView.setVisibility(View.GONE);
    }

    /**
     * The record panel takes the editor's place: the text field is hidden until hideRecored shows
     * it again.
     */
    private void showRecored() {
        mRecordView.setVisibility(View.VISIBLE);
        mChatEditText.setVisibility(View.GONE);
        hideFace();
        hideAppExtend();
    }

    private void hideRecored() {
        mRecordView.setVisibility(View.GONE);
        mChatEditText.setVisibility(View.VISIBLE);
    }

    private void hideExtendField() {
        // All four flags are cleared, including mIsSoftInputShow, which the layout listener sets
        // again at its next pass.
        mIsSoftInputShow = mIsRecordAudioShow = mIsFaceShow = mIsAppShow = false;
        hideFace();
        hideAppExtend();
        hideRecored();
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.chat_emoji_btn) {
            mIsFaceShow = true;
            mIsAppShow = mIsRecordAudioShow = false;
            switchExtend();
        } else if (view.getId() == R.id.chat_send_btn) {
            sendTextMessage();
        } else if (view.getId() == R.id.chat_extend_btn) {
            mIsRecordAudioShow = false;
            mIsAppShow = true;
            mIsFaceShow = false;
            switchExtend();
        } else if (view.getId() == R.id.chat_voice_btn) {
            mIsRecordAudioShow = true;
            mIsAppShow = mIsFaceShow = false;
            switchExtend();
        }
    }

    private void switchExtend() {
        // The window is switched to ADJUST_NOTHING before the keyboard is hidden, so the keyboard
        // going down does not resize the screen under the new panel. The keyboard is hidden only
        // if the layout listener has seen it open.
        if (mIsFaceShow || mIsAppShow || mIsRecordAudioShow) {
            setADJUST(false);
            if (mIsFaceShow) {
                showFace();
            } else if (mIsAppShow) {
                showAppExtend();
            } else if (mIsRecordAudioShow) {
                showRecored();
            }
            if (mIsSoftInputShow) {
                inputMethodManager.hideSoftInputFromWindow(
                        mChatEditText.getApplicationWindowToken(), 0);
            }
        } else {
            hideFace();
            hideAppExtend();
            hideRecored();
            setADJUST(true);
        }
    }

    private void switchKeyBoard(boolean isOpen) {
        // When the keyboard opens over a visible panel, the flags are cleared and the panels
        // hidden 250 ms later, posted on the editor, rather than at once. Resize mode is restored
        // at the same moment; without a panel it is restored immediately.
        if (isOpen) {
            if (mIsFaceShow || mIsAppShow || mIsRecordAudioShow) {
                mChatEditText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mIsFaceShow = mIsAppShow = mIsRecordAudioShow = false;
                        hideFace();
                        hideAppExtend();
                        hideRecored();
                        setADJUST(true);
                    }
                }, 250);
            } else {
                setADJUST(true);
            }
        } else {
            if (mIsSoftInputShow) {
                inputMethodManager.hideSoftInputFromWindow(
                        mChatEditText.getApplicationWindowToken(), 0);
            }
        }
    }

    private void sendTextMessage() {
        String content = mChatEditText.getText().toString();
        // Whitespace-only input returns without clearing the field.
        if (TextUtils.isEmpty(content.trim())) {
            return;
        }

        // When @-users are present, their values go out as the at-list and the map is cleared, so
        // they are sent once only. Otherwise the overload without a list is used.
        if (atUser.size() > 0) {
            List atUsersList = new ArrayList();

            for (String key : atUser.keySet()) {
                atUsersList.add(atUser.get(key));
            }

            YZIMChatServer.getInstance().sendTextMessage(getChatGroupId(), content, getChatType(), atUsersList, null);
            atUser.clear();
        } else {
            YZIMChatServer.getInstance().sendTextMessage(getChatGroupId(), content, getChatType(), null);
        }

        // Clearing the field also fires afterTextChanged, which sets the same button visibility as
        // the two lines below.
        mChatEditText.setText("");
        mSendBtn.setVisibility(View.GONE);
        mExtendBtn.setVisibility(View.VISIBLE);
    }

    /**
     * The chat type string comes from the current intent. Comparing with the constant first gives
     * false, not an exception, when the extra is missing.
     */
    public boolean isMultiChat() {
        return "groupchat".equals(getChatType());
    }

    public boolean isSystemChat() {
        return "systemchat".equals(getChatType());
    }

    public boolean isPubAccountChat() {
        return "pubaccountchat".equals(getChatType());
    }

    public String getChatGroupId() {
        // A missing id becomes "", so callers can call equals and build storage paths without a
        // null check.
        return TextUtils.isEmpty(chatgroupId) ? "" : chatgroupId;
    }

    public boolean isLocationToDate() {
        return getIntent().getLongExtra(EXTRA_INIT_MESSAGE_DATE, -1) > 0;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.chat_message_list) {
            // Any touch on the message list closes the keyboard and every input panel.
            switchKeyBoard(false);
            hideExtendField();
            mEmojiBtn.setImageResource(R.drawable.icon_emoji);//显示表情按钮
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    break;
                default:
                    break;
            }

        } else if (v.getId() == R.id.chat_edit_text) {
            // Touching the editor raises the keyboard, and the panels close after switchKeyBoard's
            // delay.
            switchKeyBoard(true);
            inputMethodManager.showSoftInput(mChatEditText, 0);//显示软键盘

            mEmojiBtn.setImageResource(R.drawable.icon_emoji);//显示表情按钮
        } else if (v.getId() == R.id.chat_record_btn) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A new recording starts only if none is running. The TimerTask runs on the
                    // Timer's own thread, so its stop is posted to the UI thread, where the views
                    // and flags are changed.
                    if (!isRecordStart) {
                        recordText.setText(getResources().getString(R.string.record_move_up));
                        recordStartY = event.getY();
                        isRecordStart = true;
                        startVoice();
                        timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                ChatActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        stopVoice();
                                        isRecordStart = false;
                                        isCancelRecord = false;
                                        timer.cancel();
                                    }
                                });
                            }
                        }, DEFAULT_MAX_RECORD_TIME);
                    }

                    break;
                case MotionEvent.ACTION_MOVE: {
                    if (isRecordStart) {
                        // The recording is marked for cancel once the finger rises more than the
                        // button's measured height above the press point. For example, with a 120
                        // px button pressed at y=60, moving to y=-70 gives 130 > 120 and cancels;
                        // returning to y=0 gives 60 and keeps it.
                        if ((recordStartY - event.getY()) > v.getMeasuredHeight()) {
                            recordText.setText(getResources().getString(R.string.record_move_down));
                            isCancelRecord = true;
                        } else {
                            recordText.setText(getResources().getString(R.string.record_move_up));
                            isCancelRecord = false;
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    // stopVoice reads isCancelRecord, so the flag is reset only after stopVoice
                    // returns. Both stop paths reset the same three pieces of state.
                    if (isRecordStart) {
                        stopVoice();
                        isRecordStart = false;
                        isCancelRecord = false;
                        timer.cancel();
                    }
                }
                break;
            }
        }
        return false;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_IMAGE:
                if (data == null || "".equals(data)) {
                    return;
                }

                // The selected album photos are sent together in one image message call, with the
                // original-size flag taken from IS_ORIGANL.
                ArrayList<YZPhotoItem> imageList = (ArrayList<YZPhotoItem>) data.getSerializableExtra("ALBUM_PHOTOS");
                boolean isOriganl = data.getBooleanExtra("IS_ORIGANL", false);

                List<String> paths = new ArrayList<String>();

                for (YZPhotoItem image : imageList) {
                    paths.add(image.getPhotoPath());
                }

                YZIMChatServer.getInstance().sendImageMessage(getChatGroupId(), paths.toArray(new String[paths.size()]), getChatType(), isOriganl, null);
                this.hideExtendField();
                break;
            case REQUEST_LOCAL_FILE:
                if (data != null) {
                    // Each picked file is sent as its own file message.
                    List<FileItem> fileItems = (List<FileItem>) data.getSerializableExtra("LOCAL_FILE_LIST");
                    for (FileItem fileItem : fileItems) {
                        YZIMChatServer.getInstance().sendFileMessage(getChatGroupId(), fileItem.getFilePath(), getChatType());
                    }
                    this.hideExtendField();
                }
                break;
            case REQUEST_LOCATION:
                break;
            case REQUEST_CHATGROUP_MEMBER:
                break;
            case REQUEST_FORWORD:
                if (resultCode == RESULT_OK) {
                    showToast("转发成功");
                }
                break;
            case REQUEST_CAMERA:
                if (resultCode == RESULT_OK) {
                    // A media_type of 2 sends media_path as an image with the original flag set. A
                    // media_type of 1 sends it as a video with its duration. The panels are closed
                    // even when the camera result is not OK.
                    Bundle bundle = data.getExtras();
                    int mediaType = bundle.getInt("media_type");
                    if (mediaType == 2) {
                        String imagePath = bundle.getString("media_path");
                        YZIMChatServer.getInstance().sendImageMessage(getChatGroupId(), new String[] {imagePath}, getChatType(), true, null);
                    } else if (mediaType == 1) {
                        String videoPath = bundle.getString("media_path");
                        long duration = bundle.getLong("video_duration");
                        String videoImagePath = bundle.getString("video_image_path");

                        YZIMChatServer.getInstance().sendMicVideoMessage(getChatGroupId(), videoPath, getChatType(), true, duration, null);
                    }
                }

                this.hideExtendField();
                break;
            default:
                break;
        }
    }

    /**
     * Replaced by a new thread in each startVoice call, and used by stopVoice to end that
     * recording.
     */
    private RecordThread recordThread = null;

    private void startVoice() {
        // The file name is a random UUID under the chat's audio folder, so each recording gets its
        // own file.
        audioFilePath = YMStorageUtil.getAudioPath(getChatGroupId()) + File.separator + UUID.randomUUID().toString() + ".mp3";
        recordThread = new RecordThread(audioFilePath, SAMPLE_RATE_IN_HZ);
        recordThread.start();
        mRecordProcess.setVisibility(View.VISIBLE);
        ((AnimationDrawable) mRecordWave.getDrawable()).start();
    }

    private void stopVoice() {
        // A cancelled recording is stopped but never sent. A kept one is sent once the thread has
        // written the whole file (MSG_FINISH).
        recordThread.setHandle(isCancelRecord ? null : recordHandler);
        recordThread.stopThread();
        mRecordProcess.setVisibility(View.GONE);
        ((AnimationDrawable) mRecordWave.getDrawable()).stop();
    }

    /**
     * The handler is created with the activity on the main thread, so sendAudioMessage runs there.
     * Messages other than MSG_FINISH are consumed and ignored.
     */
    private Handler recordHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == RecordThread.MSG_FINISH) {
                sendAudioMessage();
            }
            return true;
        }
    });

    private void sendAudioMessage() {
        // Success and progress are ignored, and only error code 1002 is shown to the user, as a
        // toast posted through RECORED_FAILED.
        YZIMChatServer.getInstance().sendAudioMessage(getChatGroupId(), audioFilePath, getChatType(), new YYIMCallBack() {
            @Override
            public void onSuccess(Object o) {

            }

            @Override
            public void onError(int code, String description) {
                // 1002: the recorded audio is too short
                switch (code) {
                    case 1002:
                        processResultOnUiThread(RECORED_FAILED, getResources().getString(R.string.chat_audio_too_short));
                        break;
                }
            }

            @Override
            public void onProgress(int progress, String status) {

            }
        });
    }

    @Override
    public void resendMessage(final int position) {
        // The adapter's row position is passed on to the chat server as it is.
        YZIMChatServer.getInstance().resendMessage(position);
    }

    private void loadChatMessage(final int pageSize) {
        // Three paths lead to a result. A date-located open queries from that time. A non-empty
        // local page is shown and the server is asked to check the chat version. An empty local
        // store fetches a server history range and then re-reads the database. In each path,
        // updateMessageReaded runs at the end on the locally read list.
        updateChatTask.submit(new Runnable() {
            @Override
            public void run() {
                List<YYMessage> tMessageChatList = null;

                if (isLocationToDate()) {
                    long time = getIntent().getLongExtra(EXTRA_INIT_MESSAGE_DATE, -1);
                    tMessageChatList = YZIMDBManager.message().queryMessages(getChatGroupId(), time);
                    processResultOnUiThread(MSGWHAT_MESSAGE_UPDATE, tMessageChatList);
                } else {
                    tMessageChatList = YZIMDBManager.message().queryMessages(getChatGroupId(), 0, pageSize);

                    if (tMessageChatList != null && tMessageChatList.size() > 0) {
                        YZIMChatServer.message().checkChatVersion(getChatGroupId(), getChatType(), IMHelper.safeGetSessionVersion(tMessageChatList), null);
                        processResultOnUiThread(MSGWHAT_MESSAGE_UPDATE, tMessageChatList);
                    } else {
                        // The range ends at the stored chat version. For example, version 40
                        // requests 25 to 40.
                        long end = YZIMSettings.getInstance().getChatVersion(getChatGroupId());

                        YZIMChatServer.message().getMessageHistoryMessage(getChatGroupId(), getChatType(), end - MAX_PAGE_SIZE, end, 0, MAX_PAGE_SIZE, new YYIMCallBack<List<YYMessage>>() {
                            @Override
                            public void onSuccess(List<YYMessage> yyMessages) {
                                if (yyMessages != null && yyMessages.size() > 0) {
                                    // The newest rows are re-read from the database, as many as
                                    // were fetched, then posted to the list and marked read.
                                    List<YYMessage> list = YZIMDBManager.message().queryMessages(getChatGroupId(), 0, yyMessages.size());
                                    processResultOnUiThread(MSGWHAT_MESSAGE_UPDATE, list);
                                    updateMessageReaded(list);
                                }
                            }

                            @Override
                            public void onError(int code, String description) {

                            }

                            @Override
                            public void onProgress(int progress, String status) {

                            }
                        });
                    }
                }

                updateMessageReaded(tMessageChatList);
            }
        });
    }

    public String getChatType() {
        // Read from the current intent on every call, so it follows a chat switch in onNewIntent.
        return getIntent().getStringExtra(EXTRA_CHAT_GROUP_TYPE);
    }

    private class ChatReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (YYIMDBNotifier.MESSAGE_UPDATE.equals(intent.getAction())) {
                // Reloads as many rows as are currently shown, so older pages already pulled in
                // stay on screen.
                loadChatMessage(adapter.getCount());
            } else if (YYIMDBNotifier.USER_CHANGE.equals(intent.getAction())) {
                adapter.notifyDataSetChanged();
            } else if (YYIMDBNotifier.MESSAGE_ADD.equals(intent.getAction())) {
                // Only a message stored under this chat's id as the extra key is taken. It is
                // appended and a read receipt is sent for it.
                if (intent.getSerializableExtra(getChatGroupId()) != null) {
                    YYMessage message = (YYMessage) intent.getSerializableExtra(getChatGroupId());
                    processResultOnUiThread(MSGWHAT_MESSAGE_ADD, message);
                    YZIMChatServer.getInstance().sendReceiptReaded(message);
                }
            } else if (YYIMDBNotifier.MUC_MESSAGE_STATE_CHANGE.equals(intent.getAction())) {
                loadChatMessage(adapter.getCount());
            }
        }
    }

    private boolean checkDupMessage(YYMessage message) {
        // A message counts as a duplicate when any shown message has an equal pid; the check is a
        // linear scan.
        for (YYMessage pair : adapter.getChatList()) {
            if (message.getPid().equals(pair.getPid())) {
                return true;
            }
        }
        return false;
    }

    private void updateMessageReaded(List<YYMessage> list) {
        // Walks from the end and sends one read receipt, for the last message with direction 0 and
        // a session version above 0. For example, if indices 4 and 2 both match in a list of 5,
        // only index 4 is sent. The chat's state is then updated in the database even when the
        // list is null or empty.
        if (list != null && list.size() > 0) {
            for (int i = (list.size() - 1); i >= 0; i--) {
                YYMessage pair = list.get(i);

                //存在未读消息发送已读回执
                if (pair.getDirection() == 0 && pair.getSessionVersion() > 0) {
                    YZIMChatServer.getInstance().sendReceiptReaded(pair.getPid(), pair.getFromId(), pair.getChat_type(), pair.getSessionVersion());
                    break;
                }
            }
        }

        YZIMDBManager.message().batchUpdateMessageState(getChatGroupId(), 2);
    }

    private void processResultOnUiThread(final int what, final Object obj) {
        ChatActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // All adapter and list changes run here on the UI thread, whichever thread
                // produced the result.
                switch (what) {
                    case REFRESH_FINISH:
                        // On API 21 and up, the selection keeps the previously top row in view.
                        // For example, 15 older rows select position 16, offset by the header
                        // height. The pull-down spinner is stopped for every result, including
                        // null and empty.
                        if (obj != null) {
                            List<YYMessage> msgList = (List<YYMessage>) obj;
                            if (msgList.size() > 0) {
                                adapter.loadMessage(msgList);
                                adapter.notifyDataSetChanged();

                                if (Build.VERSION.SDK_INT >= 21) {
                                    messageListView.setSelectionFromTop(msgList.size() + 1, messageListView.getHeaderViewHeight());//去除listView的问题
                                }
                            }
                        }
                        messageListView.stopPullDownLoading();
                        break;
                    case MSGWHAT_MESSAGE_ADD:
                        // Only the first add after a chat switch is checked against the shown
                        // rows, then the check is turned off.
                        if (isOnNewIntent) {
                            isOnNewIntent = false;
                            boolean dup = checkDupMessage((YYMessage) obj);

                            if (dup) {
                                return;
                            }
                        }

                        int count = adapter.getCount();
                        int position = messageListView.getLastVisiblePosition();

                        YYMessage message = (YYMessage) obj;
                        adapter.addToData(message);
                        break;
                    case MSGWHAT_MESSAGE_UPDATE:
                        List<YYMessage> list = (List<YYMessage>) obj;
                        // The first update after creation or a chat switch scrolls to the last row
                        // 200 ms later, posted on the list.
                        adapter.updateData(list);

                        if (isNewCreate) {
                            isNewCreate = false;
                            messageListView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    messageListView.setSelection(adapter.getCount() - 1);
                                }
                            }, 200);
                        }
                        break;
                    case RECORED_FAILED:
                        showToast(obj.toString());
                        break;

                    default:
                        break;
                }
            }
        });
    }

    private ViewTreeObserver.OnGlobalLayoutListener rootViewGlobleListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // The first layout's height becomes the keyboard-closed baseline. For example, with a
            // baseline of 1800 px, a later height of 1100 px sets mIsSoftInputShow, and returning
            // to 1800 px clears it.
            if (msgGapFromContainer == 0) {
                msgGapFromContainer = root.getHeight();
            }

            if (root.getHeight() < msgGapFromContainer) {
                mIsSoftInputShow = true;
            } else {
                mIsSoftInputShow = false;
            }
        }
    };

    @Override
    public void onHeadLoad() {
        // The offset and the oldest shown row are read on the UI thread before the worker starts,
        // because the worker must not read the adapter.
        final int offset = adapter.getCount();
        final YYMessage oldest = (adapter.getChatList() != null && adapter.getChatList().size() > 0) ? adapter.getChatList().get(0) : null;
        new Thread() {
            @Override
            public void run() {
                super.run();
                // First tries the next local page below the shown rows. If that is empty, it
                // fetches from the server, ending at the oldest shown row's session version, or at
                // the recent-chat record's version when nothing is shown.
                List<YYMessage> tempList = YZIMDBManager.message().queryMessages(getChatGroupId(), offset, MAX_PAGE_SIZE);

                if (tempList != null && tempList.size() > 0) {
                    processResultOnUiThread(REFRESH_FINISH, tempList);
                } else {
                    long end = 0;
                    if (oldest != null) {
                        end = oldest.getSessionVersion();
                    } else {
                        // With no rows shown and no recent-chat record there is nothing to fetch
                        // from, so the spinner is stopped with no data.
                        if (YZIMDBManager.recent().queryRecentChat(getChatGroupId()) == null) {
                            processResultOnUiThread(REFRESH_FINISH, null);
                            return;
                        } else {
                            end = YZIMDBManager.recent().queryRecentChat(getChatGroupId()).getSessionVersion();
                        }
                    }

                    // Clamps the lower bound at 0 when there are 15 or fewer versions. For
                    // example, end = 100 gives start = 85, and the request below covers versions
                    // 86 to 100 (100 is already shown and is skipped as a duplicate).
                    long start = (end > MAX_PAGE_SIZE) ? end - MAX_PAGE_SIZE : 0;
                    YZIMChatServer.message().getMessageHistoryMessage(getChatGroupId(), getChatType(), start, end, 0, MAX_PAGE_SIZE, new YYIMCallBack<List<YYMessage>>() {
                        @Override
                        public void onSuccess(List<YYMessage> yyMessages) {
                            // The list shown is read back from the local database below the rows
                            // already shown and sized to the fetched count, not taken from
                            // yyMessages directly.
                            List<YYMessage> localList = YZIMDBManager.message().queryMessages(getChatGroupId(), offset, yyMessages.size());
                            processResultOnUiThread(REFRESH_FINISH, localList);
                        }

                        @Override
                        public void onError(int code, String description) {
                            processResultOnUiThread(REFRESH_FINISH, null);
                        }

                        @Override
                        public void onProgress(int progress, String status) {

                        }
                    });
                }
            }
        }.start();
    }

    @Override
    public void onFootLoad() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chat;
    }
}
