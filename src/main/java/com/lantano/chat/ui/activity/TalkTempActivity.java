/*
 * Shows one topic's title and content above two tabs, one for posts and one for replies, with a
 * bottom input bar that either publishes a new post to the topic or replies to a chosen post,
 * optionally with pictures. initData loads the topic on a pool thread, fills the header on the UI
 * thread, then marks the topic read. The `reply` field picks the mode: onTalkClick and a
 * REQUEST_TALK result set it, send reads it, and clear resets it. Pictures from camera or album
 * results collect in picList; onSend uploads them first and passes the returned URLs to send,
 * otherwise it calls send(null) on a pool thread.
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
import com.lantano.chat.ui.base.BaseActivity;
import com.lantano.chat.ui.widget.TalkInputLayout;
import com.lantano.chat.ui.widget.dialog.YZBottomDialog;
import com.lantano.chat.ui.widget.topbar.YZTopbar;
import com.lantano.chat.util.keyboard.SoftKeyBoardManager;
import com.lantano.sns.im.control.res.MessageResUploadTask;
import com.lantano.sns.im.util.thread.CommonThreadPoolExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * 圈子 - 临时调试话题详情页
 */
public class TalkTempActivity extends BaseActivity implements YZTopbar.OnClickAction, OnTalkClickListener, TalkInputLayout.OnSendListener {

    private TalkAddPicAdapter mPicAdapter;
    /**
     * Local paths of the pictures to attach, kept in step with mPicAdapter. Both are emptied only
     * by clear() after a successful send, so after a failed upload the pictures stay for another
     * try.
     */
    private List<String> picList = new ArrayList<>();

    private YZTopbar topbar; // 顶部条
    private YZBottomDialog topicFuncDialog;
    private TextView topicTheme;
    private TextView topicContent;
    private TalkInputLayout inputLayout;
    private TalkPagerAdapter pagerAdapter;

    /**
     * Null until initData succeeds. While it is null the update entry in the dialog does nothing
     * and the input hint falls back to the idea hint.
     */
    private YZTopic topic = null;
    /**
     * A non-null value means the next send is a comment on a post rather than a new post. It holds
     * the target post and user until clear() runs.
     */
    private YZComment reply = null;

    public static final int REQUEST_TALK = 10; // 选择人后回复动态
    /**
     * Results with this code and REQUEST_ALBUM add picture paths in onActivityResult.
     */
    public static final int REQUEST_CAMERA = 11;
    public static final int REQUEST_ALBUM = 12;

    /**
     * Read through getTopicId, which falls back to 0 when the extra is absent. It is also
     * forwarded to the complaint screen.
     */
    public static final String EXTRA_TOPIC_ID = "EXTRA_TOPIC_ID";
    public static final String EXTRA_TOPIC_TYPE = "EXTRA_TOPIC_TYPE";
    /**
     * Index of the tab to select first, given as a TalkPagerTag ordinal. It defaults to the posts
     * tab.
     */
    public static final String CURRENT_PAGE = "current_page";
    /**
     * Key under which a REQUEST_TALK result carries the post id to reply to.
     */
    public static final String TALK_ID = "TALK_ID";

    private String[] permisssions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    @Override
    protected String[] getPermissions() {
        return permisssions;
    }

    @Override
    protected void onPermissionResult(boolean isAllGranted) {
        // Any denied permission closes the screen after the toast.
        if (!isAllGranted) {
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
        // The pager adapter receives this activity as its click listener, so onTalkClick runs when
        // an item in either tab is tapped.
        initTopbar();  //初始化顶部栏
        initTopicView();
        initPagers(); //初始化列表
        initInputView();
    }

    private void initTopbar() {
        topbar = (YZTopbar) findViewById(R.id.comment_topbar);
        topbar.addTextFunc(3, "临时调试话题详情页", R.color.black);
        topbar.addImageFunc(R.id.cancel_btn, 2, R.drawable.left_arrow, this);
        topbar.addImageFunc(R.id.more_info, 1, R.drawable.icon_more_info, this);
    }

    private void initTopicView() {
        topicTheme = (TextView) findViewById(R.id.topic_theme);
        topicContent = (TextView) findViewById(R.id.topic_content);

        topicFuncDialog = new YZBottomDialog(this);
        topicFuncDialog.addItem(4, "投诉");
        topicFuncDialog.addItem(15, "更新圈子");
        topicFuncDialog.addItem(2);

        // 更多内容
        topicFuncDialog.setOnItemClickListener(new YZBottomDialog.OnItemClickListener() {
            @Override
            public void onItemClick(int index, Object obj) {
                // The cases match the first arguments given to addItem above. Only 4 and 15 are
                // handled here.
                switch (index) {
                    case 4:
                        startToInform();
                        break;
                    case 15:
                        // Title and content for the edit screen come from the loaded topic, so
                        // this choice is ignored until initData has succeeded.
                        if (topic == null) {
                            break;
                        }
                        Intent intent1 = new Intent(TalkTempActivity.this, UpdateGroupActivity.class);

                        intent1.putExtra(UpdateGroupActivity.EXTRA_TITLE, topic.getTitle());
                        intent1.putExtra(UpdateGroupActivity.EXTRA_CONTENT, topic.getContent());
                        intent1.putExtra(UpdateGroupActivity.EXTRA_ID, getTopicId());
                        startActivity(intent1);
                        break;
                }
            }
        });
    }

    /**
     * 初始化底部输入栏 评论/发布圈子动态
     */
    private void initInputView() {
        inputLayout = (TalkInputLayout) findViewById(R.id.talk_input);
        mPicAdapter = new TalkAddPicAdapter(this);
        inputLayout.setPicAdapter(mPicAdapter);
        inputLayout.setOnSendListener(this);
        // When the keyboard opens, its height goes to the input bar so the bar can reposition.
        // Hiding the keyboard is not handled here.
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
        // The request starts on a pool thread. Every view change in its callback is posted back
        // with runOnUiThread.
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                YZAppServer.getTopicDetails(getTopicId(), new YZAppCallback<YZTopic>() {
                    @Override
                    public void onSuccess(final YZTopic result) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (result != null) {
                                    topic = result;
                                    topicTheme.setText(topic.getTitle());
                                    if (!TextUtils.isEmpty(topic.getContent())) {
                                        topicContent.setVisibility(View.VISIBLE);
                                        topicContent.setText(topic.getContent());
                                    } else {
                                        topicContent.setVisibility(View.GONE);
                                    }
                                    // The topic is now set, so the non-reply hint can reflect its
                                    // remark.
                                    setInputHint(false, "");
                                }
                            }
                        });

                        // This runs only after the details load successfully. RESULT_OK tells the
                        // caller the topic was read.
                        YZAppServer.sendReceiptReaded(getTopicId(), new YZAppCallback() {
                            @Override
                            public void onSuccess(Object result) {
                                setResult(RESULT_OK);
                            }

                            @Override
                            public void onError(int errorCode, String msg) {

                            }
                        });
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        showToast(msg);
                    }
                });
            }
        });
    }

    /**
     * 初始化切换面板
     */
    private void initPagers() {
        TabLayout tabLayout = (TabLayout) findViewById(R.id.talk_tags);
        ViewPager viewPager = (ViewPager) findViewById(R.id.pagers);
        pagerAdapter = new TalkPagerAdapter(getSupportFragmentManager());
        pagerAdapter.setParams(getTopicId(), this);

        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        // Tab positions follow TalkPagerTag ordinals, and send later reloads pages by those same
        // ordinals.
        tabLayout.getTabAt(TalkPagerTag.TALKS.ordinal()).setText("发帖");
        tabLayout.getTabAt(TalkPagerTag.COMMENTS.ordinal()).setText("回复");

        tabLayout.getTabAt(getIntent().getIntExtra(CURRENT_PAGE, TalkPagerTag.TALKS.ordinal())).select();
    }

    @Override
    public void onTalkClick(long talkId, long targetUserId, String nickname) {
        // A fresh comment is built on each tap, so tapping another post switches the reply target.
        // Topic id, text and images are filled in only in send.
        reply = new YZComment();
        reply.setTalkId(talkId);
        reply.setTargetUserId(targetUserId);
        setInputHint(true, nickname);

        inputLayout.startInput();
    }

    @Override
    public void onAction(int viewId) {
        switch (viewId) {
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
        // The && binds tighter than ||, so this reads as (has pictures) or (text is non-empty).
        // For example, zero pictures and empty text gives the toast, while two pictures and empty
        // text starts an upload.
        if (picList != null && picList.size() > 0 || !TextUtils.isEmpty(inputLayout.getText())) {

            inputLayout.showProgress();
                // The progress indicator stays up until send or the upload failure path dismisses
                // it.
                if (picList != null && picList.size() > 0) {
                    upload();
                } else {
                    // Without pictures, send still runs off the UI thread, matching the upload
                    // path, where send runs from the upload callback.
                    CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            send(null);
                        }
                    });
                }
        } else {
            showToast("请添加需要发布的内容");
        }
    }

    private long getTopicId() {
        return getIntent().getLongExtra(EXTRA_TOPIC_ID, 0);
    }

    private void setInputHint(boolean isReply, String nickname) {
        if (isReply) {
            inputLayout.setHint("回复：" + nickname);
        } else {
            // Outside reply mode, a topic with a non-empty remark gets the question hint. A
            // missing topic or an empty remark gets the idea hint.
            if (topic == null || TextUtils.isEmpty(topic.getRemark()))
                inputLayout.setHint("发布想法");
            else
                inputLayout.setHint("发布问题");
        }
    }

    /**
     * 上传图片
     */
    private void upload() {
        MultiFileUploadRunnable.MultiUploadCallback callback = new MultiFileUploadRunnable.MultiUploadCallback() {
            @Override
            public void onSuccess(List<String> urls) {
                // send is called straight from the upload callback. send does its own
                // runOnUiThread for view updates.
                send(urls);
            }

            @Override
            public void onFail(List<String> uploadErrList) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        inputLayout.dismissProgress();
                        showToast("图片上传失败");
                    }
                });
            }
        };

        // All of picList is uploaded as images. The callback receives either the URL list or the
        // list of failures.
        new MultiFileUploadRunnable(picList, MessageResUploadTask.MediaType.image, callback).execute();
    }

    /**
     * 回复动态/发布动态
     */
    private void send(List<String> urls) {
        // A null `urls` (the text-only path) is stored as the image list unchanged.
        if (reply != null) {
            reply.setTopicId(getIntent().getLongExtra(EXTRA_TOPIC_ID, 0));
            reply.setContent(inputLayout.getText());
            reply.setImgList(urls);

            YZAppServer.sendComment(reply, new YZAppCallback<YZComment>() {
                @Override
                public void onSuccess(YZComment result) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            inputLayout.dismissProgress();
                            // Only the replies tab is reloaded after a comment, and only the posts
                            // tab after a new post.
                            pagerAdapter.reLoad(TalkPagerTag.COMMENTS.ordinal());
                            setResult(RESULT_OK);
                            // clear() leaves reply mode, empties the text and pictures, restores
                            // the default hint and ends input.
                            clear();
                        }
                    });
                }

                @Override
                public void onError(int errorCode, final String msg) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            inputLayout.dismissProgress();
                            showToast(msg);
                        }
                    });
                }
            });
        } else {
            YZTalk talk = new YZTalk();
            talk.setTopicId(getIntent().getLongExtra(EXTRA_TOPIC_ID, 0));
            talk.setContent(inputLayout.getText());
            talk.setImgList(urls);
            YZAppServer.releaseTalk(talk, new YZAppCallback<YZTalk>() {
                @Override
                public void onSuccess(YZTalk result) {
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
                public void onError(int errorCode, final String msg) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            inputLayout.dismissProgress();
                            showToast(msg);
                        }
                    });
                }
            });
        }
    }

    private void clear() {
        reply = null;
        inputLayout.setText("");
        setInputHint(false, "");
        picList.clear();
        mPicAdapter.clear();
        inputLayout.finishInput();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // On each finger-down, the input bar first checks the touch height. If it consumes the
        // touch, children never receive the event.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (inputLayout.onDismiss(event.getRawY())) {
                return true;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    private void startToInform() {
        Intent intent = new Intent(this, InformAboutActivity.class);
        intent.putExtra(EXTRA_TOPIC_ID, getTopicId());
        startActivity(intent);
    }

    /**
     * 绑定用户信息
     */
    private void bindUserInfo() {
        YZUser user = YZUserCache.getInstance().getUser(topic.getCreatorId());
        if (user == null) return;
    }

    private class TopicReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            YZDBNotifier.USER_UPDATE.equals(intent.getAction());
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQUEST_TALK:
                    // A reply starts only when both a user and a positive post id come back. A
                    // talkId of 0 from the default is ignored.
                    YZUser user = (YZUser) data.getSerializableExtra("SELECT_USER");
                    long talkId = data.getLongExtra(TALK_ID, 0);
                    if (user != null && talkId > 0) {
                        onTalkClick(talkId, user.getUserId(), user.getName());
                    }
                    break;
                case REQUEST_CAMERA:
                    // The adapter supplies the camera output path. It is appended to both lists so
                    // they stay aligned for upload and display.
                    String path = mPicAdapter.getCameraPath();
                    picList.add(path);
                    mPicAdapter.addData(path);
                    break;
                case REQUEST_ALBUM:
                    Bundle bundle = data.getExtras();
                    // Album results arrive as a serialized list under the "ALBUM_PHOTOS" key. Each
                    // photo path is appended in order to both lists.
                    ArrayList<YZPhotoItem> datas = (ArrayList<YZPhotoItem>) bundle.getSerializable("ALBUM_PHOTOS");
                    if (datas != null) {
                        for (YZPhotoItem item : datas) {
                            picList.add(item.getPhotoPath());
                            mPicAdapter.addData(item.getPhotoPath());
                        }
                    }
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
