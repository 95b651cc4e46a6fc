/*
 * Shows one topic's header, two tabbed lists of talks and replies, and an input bar that posts
 * either a new talk or a reply to a talk, with optional pictures. initData loads the topic on the
 * shared pool, fills the header on the UI thread, then sends a read receipt. onSend validates the
 * input and uploads any pictures through MultiFileUploadRunnable before send. send posts a comment
 * when onTalkClick has set reply, and a talk otherwise. After a successful post, the matching
 * pager page reloads and clear returns the screen to talk mode. picList mirrors mPicAdapter, and
 * RESULT_OK is set after a read receipt or a successful post.
 */
package com.lantano.chat.ui.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lantano.chat.R;
import com.lantano.chat.cache.YZUserCache;
import com.lantano.chat.control.YZAppServer;
import com.lantano.chat.control.YZDBNotifier;
import com.lantano.chat.control.listener.YZAppCallback;
import com.lantano.chat.entity.YZComment;
import com.lantano.chat.entity.YZTalk;
import com.lantano.chat.entity.YZTopic;
import com.lantano.chat.entity.YZUser;
import com.lantano.chat.entity.album.YZPhotoItem;
import com.lantano.chat.helper.MultiFileUploadRunnable;
import com.lantano.chat.ui.adapter.talk.OnTalkClickListener;
import com.lantano.chat.ui.adapter.talk.TalkAddPicAdapter;
import com.lantano.chat.ui.adapter.talk.TalkPagerAdapter;
import com.lantano.chat.ui.adapter.talk.TalkPagerTag;
import com.lantano.chat.ui.adapter.talk.TopicType;
import com.lantano.chat.ui.base.BaseActivity;
import com.lantano.chat.ui.widget.TalkInputLayout;
import com.lantano.chat.ui.widget.dialog.YZBottomDialog;
import com.lantano.chat.ui.widget.topbar.YZTopbar;
import com.lantano.chat.util.keyboard.SoftKeyBoardManager;
import com.lantano.sns.im.control.res.MessageResUploadTask;
import com.lantano.sns.im.util.thread.CommonThreadPoolExecutor;

import java.util.ArrayList;
import java.util.List;

public class TalkActivity extends BaseActivity  implements YZTopbar.OnClickAction,
        OnTalkClickListener, TalkInputLayout.OnSendListener{

    /**
     * Key for the long topic id; getTopicId and send both read it with a default of 0.
     */
    public static final String EXTRA_TOPIC_ID = "EXTRA_TOPIC_ID";

    public static final String EXTRA_TOPIC_TYPE = "EXTRA_TOPIC_TYPE";

    /**
     * Tab index to select on open, compared against TalkPagerTag ordinals; defaults to the talks
     * tab.
     */
    public static final String CURRENT_PAGE = "current_page";

    /**
     * Extra key for the talk id returned with a REQUEST_TALK result.
     */
    public static final  String TALK_ID= "TALK_ID";

    /**
     * Request codes handled in onActivityResult; only RESULT_OK results are acted on.
     */
    public static final int REQUEST_TALK = 10;
    public static final int REQUEST_CAMERA = 11;
    public static final int REQUEST_ALBUM = 12;

    private YZTopbar topbar;
    private TalkInputLayout inputLayout;
    private TalkPagerAdapter pagerAdapter;
    private TextView topicTheme, topicContent, topicType;
    private TalkAddPicAdapter mPicAdapter;
    private YZBottomDialog topicFuncDialog;

    /**
     * Local paths of pictures to attach; mirrored in mPicAdapter and emptied by clear after a
     * successful post.
     */
    private List<String> picList = new ArrayList<>();

    /**
     * Stays null until initData's detail request succeeds, so getTopicType reports UNKNOW until
     * then.
     */
    private YZTopic topic = null;
    /**
     * When non-null, the next send posts a comment on this reply's talk instead of a new talk; set
     * by onTalkClick and reset by clear.
     */
    private YZComment reply = null;

    private String[] permisssions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    protected String[] getPermissions() {
        return permisssions;
    }

    @Override
    protected void onPermissionResult(boolean isGranted) {
        // Without camera and storage access, the screen finishes.
        if (!isGranted) {
            showToast("缺少必要权限");
            finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_talk;
    }

    @Override
    protected void initView() {
        initTopbar();
        initTopicView();
        initPagers();
        initInputView();
    }

    // Topbar positions: 2 = left, 1 = right
    private void initTopbar() {
        topbar = (YZTopbar) findViewById(R.id.comment_topbar);
        topbar.addImageFunc(R.id.cancel_btn, 2, R.drawable.left_arrow, this);
        topbar.addImageFunc(R.id.more_info, 1, R.drawable.icon_more_info, this);
    }

    private void initTopicView() {
        topicTheme = (TextView) findViewById(R.id.topic_theme);
        topicContent = (TextView) findViewById(R.id.topic_content);
        topicType = (TextView) findViewById(R.id.topic_type);

        // Bottom menu behind the more button; only item id 4 is acted on, and it opens
        // InformAboutActivity for this topic.
        topicFuncDialog = new YZBottomDialog(this);
        topicFuncDialog.addItem(4, "投诉");
        topicFuncDialog.addItem(2);
        topicFuncDialog.setOnItemClickListener(new YZBottomDialog.OnItemClickListener() {
            @Override
            public void onItemClick(int id, Object data) {
                if (id == 4) {
                    startToInform();
                }
            }
        });
    }

    private void initInputView() {
        inputLayout = (TalkInputLayout) findViewById(R.id.talk_input);

        mPicAdapter = new TalkAddPicAdapter(this);
        inputLayout.setPicAdapter(mPicAdapter);

        inputLayout.setOnSendListener(this);

        // Passes the keyboard height to the input layout when the keyboard appears; the hide event
        // is ignored.
        SoftKeyBoardManager.setListener(this, new SoftKeyBoardManager.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                inputLayout.notifyKeyBoardChange(height);
            }

            @Override
            public void keyBoardHide(int height) {

            }
        });
    }

    @Override
    protected void initData() {
        // Fetches topic details on the shared pool thread. On success the header update is posted
        // to the main thread, then a read receipt is sent. A null topic leaves the header
        // untouched but still sends the receipt.
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                YZAppServer.getTopicDetails(getTopicId(), new YZAppCallback<YZTopic>() {
                    @Override
                    public void onSuccess(final YZTopic data) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            if (data != null) {
                                // topic must be set before getTopicType is called below, or the
                                // type would read as UNKNOW.
                                topic = data;

                                topicTheme.setText(topic.getTitle());
                                if (!TextUtils.isEmpty(topic.getContent())) {
                                    topicContent.setVisibility(View.VISIBLE);
                                    topicContent.setText(topic.getContent());
                                } else {
                                    topicContent.setVisibility(View.GONE);
                                }

                                // Remark "action" maps to ACTION, shown with the yellow badge;
                                // every other loaded topic is NORMAL, shown with the green badge.
                                // The pager adapter receives the same ordinal.
                                if (TopicType.ACTION.ordinal() == getTopicType()) {
                                    topicType.setText("匿名");
                                    topicType.setBackgroundResource(R.drawable.shape_yellow_btn);
                                } else {
                                    topicType.setText("普通");
                                    topicType.setBackgroundResource(R.drawable.shape_green_btn);
                                }

                                pagerAdapter.updateType(getTopicType());
                            }
                            }
                        });
                        YZAppServer.sendReceiptReaded(getTopicId(), new YZAppCallback() {
                            @Override
                            public void onSuccess(final Object data) {
                                // RESULT_OK tells the launching screen that the topic was marked
                                // read; a failed receipt sets nothing.
                                setResult(RESULT_OK);
                            }

                            @Override
                            public void onError(int code, final String message) {

                            }
                        });
                    }

                    @Override
                    public void onError(int code, final String message) {
                        showToast(message);
                    }
                });
            }
        });
    }

    private void initPagers() {
        TabLayout tabLayout = (TabLayout)findViewById(R.id.talk_tags);
        ViewPager viewPager = (ViewPager)findViewById(R.id.pagers);
        pagerAdapter = new TalkPagerAdapter(getSupportFragmentManager());
        // The adapter gets the topic id and this activity, which implements OnTalkClickListener.
        pagerAdapter.setParams(getTopicId(), this);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // Tab titles are set by TalkPagerTag ordinal, so the adapter's page order must match that
        // enum's order.
        tabLayout.getTabAt(TalkPagerTag.TALKS.ordinal()).setText("发帖");
        tabLayout.getTabAt(TalkPagerTag.COMMENTS.ordinal()).setText("回复");

        tabLayout.getTabAt(getIntent().getIntExtra(CURRENT_PAGE, TalkPagerTag.TALKS.ordinal())).select();
    }

    /**
     * Switches the input to reply mode: the next send posts a comment on talkId addressed to
     * userId, and the hint shows the target's name. Also reached from a REQUEST_TALK result.
     */
    @Override
    public void onTalkClick(long talkId, long userId, String userName) {
        reply = new YZComment();
        reply.setTalkId(talkId);
        reply.setTargetUserId(userId);

        inputLayout.setHint("回复：" + userName);
        inputLayout.startInput();
    }

    @Override
    public void onAction(int id) {
        switch (id) {
            case R.id.cancel_btn:
                finish();
                break;
            case R.id.more_info:
                topicFuncDialog.showDialog();
                break;
        }
    }

    @Override
    public void onSend() {
        // A post needs at least one picture or some text. For example, no pictures and empty text
        // shows the toast and sends nothing, while one picture with empty text is accepted.
        if ((picList == null || picList.size() == 0) && TextUtils.isEmpty(inputLayout.getText())) {
            showToast("请添加需要发布的内容");
            return;
        }

        inputLayout.showProgress();

        // With pictures, upload runs first and its success calls send with the returned resource
        // list; otherwise send runs on the pool with null.
        if (picList != null && picList.size() > 0) {
            upload();
        } else {
            CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    send(null);
                }
            });
        }
    }

    /**
     * Returns 0 when the extra is missing.
     */
    private long getTopicId() {
        return getIntent().getLongExtra(EXTRA_TOPIC_ID, 0l);
    }

    /**
     * Returns a TopicType ordinal rather than the enum: ACTION for remark "action", NORMAL for any
     * other loaded topic, and UNKNOW while topic is null.
     */
    private int getTopicType() {
        if (topic != null) {
            if ("action".equals(topic.getRemark())) {
                return TopicType.ACTION.ordinal();
            }

            return TopicType.NORMAL.ordinal();
        }

        return TopicType.UNKNOW.ordinal();
    }

    private void upload() {
        // An upload failure closes the input progress and shows a toast; the text, pictures and
        // reply target are kept, so the user can send again.
        MultiFileUploadRunnable.MultiUploadCallback callback = new MultiFileUploadRunnable.MultiUploadCallback() {
            @Override
            public void onSuccess(List<String> resList) {
                send(resList);
            }

            @Override
            public void onFail(List<String> failList) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        inputLayout.dismissProgress();
                        showToast("图片上传失败");
                    }
                });
            }
        };
        new MultiFileUploadRunnable(picList, MessageResUploadTask.MediaType.image, callback).execute();
    }

    private void send(List<String> urlList) {
        // Reply mode fills the comment created by onTalkClick with the topic id, the text and the
        // uploaded pictures; success reloads the replies page.
        if (reply != null) {
            reply.setTopicId(getIntent().getLongExtra(EXTRA_TOPIC_ID, 0));
            reply.setContent(inputLayout.getText());
            reply.setImgList(urlList);

            YZAppServer.sendComment(reply, new YZAppCallback<YZComment>() {

                @Override
                public void onSuccess(YZComment data) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast("回复成功");
                            inputLayout.dismissProgress();
                            pagerAdapter.reLoad(TalkPagerTag.COMMENTS.ordinal());
                            setResult(RESULT_OK);
                            clear();
                        }
                    });
                }

                @Override
                public void onError(int code, final String message) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            inputLayout.dismissProgress();
                            showToast(message);
                        }
                    });
                }
            });
        } else {
            // Talk mode builds a new talk from the same inputs; success reloads the talks page.
            YZTalk talk = new YZTalk();
            talk.setTopicId(getIntent().getLongExtra(EXTRA_TOPIC_ID, 0));
            talk.setContent(inputLayout.getText());
            talk.setImgList(urlList);

            YZAppServer.releaseTalk(talk, new YZAppCallback<YZTalk>() {
                @Override
                public void onSuccess(YZTalk data) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            inputLayout.dismissProgress();
                            pagerAdapter.reLoad(TalkPagerTag.TALKS.ordinal());
                            clear();
                            setResult(RESULT_OK);
                        }
                    });

                }

                @Override
                public void onError(int code, final String message) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            inputLayout.dismissProgress();
                            showToast(message);
                        }
                    });
                }
            });
        }
    }

    /**
     * Resets to talk mode after a successful post. It drops the reply target, empties the text and
     * the pictures in both picList and the adapter, restores the default hint and ends input.
     */
    private void clear() {
        reply = null;
        inputLayout.setText("");
        inputLayout.setHint("发布帖子...");
        picList.clear();
        mPicAdapter.clear();
        inputLayout.finishInput();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // On a press, the input layout decides from the raw screen Y whether this touch dismisses
        // it. If so, the event is consumed, so views underneath never receive it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (inputLayout.onDismiss(event.getRawY())) {
                return true;
            }
        }

        return super.dispatchTouchEvent(event);
    }

    private void startToInform() {
        Intent intent = new Intent(this, InformAboutActivity.class);
        // Forwards this topic id to the report screen.
        intent.putExtra(EXTRA_TOPIC_ID, getTopicId());
        startActivity(intent);
    }

    private void bindUserInfo() {
        YZUser user = YZUserCache.getInstance().getUser(topic.getCreatorId());
        if (user == null) {
            return;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored for all three request codes.
        if (RESULT_OK == resultCode) {
            Bundle bundle;
            switch (requestCode) {
                case REQUEST_TALK:
                    // A reply target comes back as a YZUser under SELECT_USER plus a talk id under
                    // TALK_ID. Reply mode starts only when both are present and the id is
                    // positive.
                    YZUser user = (YZUser)data.getSerializableExtra("SELECT_USER");
                    long talkId = data.getLongExtra(TALK_ID, 0);
                    if (user != null && talkId > 0) {
                        onTalkClick(talkId, user.getUserId(), user.getName());
                    }
                    break;
                case REQUEST_CAMERA: {
                    // Camera results carry no path in the Intent; the adapter holds the path of
                    // the captured file.
                    String photoPicPath = mPicAdapter.getCameraPath();
                    picList.add(photoPicPath);
                    mPicAdapter.addData(photoPicPath);
                    break;
                }
                case REQUEST_ALBUM: {
                    // Each YZPhotoItem path under ALBUM_PHOTOS is appended, in order, to both
                    // picList and the adapter.
                    bundle = data.getExtras();
                    ArrayList<YZPhotoItem> photoList = (ArrayList<YZPhotoItem>) bundle.getSerializable("ALBUM_PHOTOS");
                    if (photoList != null) {
                        for (YZPhotoItem item : photoList) {
                            picList.add(item.getPhotoPath());
                            mPicAdapter.addData(item.getPhotoPath());
                        }
                    }
                    break;
                }
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private class TopicReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            YZDBNotifier.USER_UPDATE.equals(intent.getAction());
        }
    }
}
