/*
 * Builds and submits a new activity or group post made of a title, content text, an optional
 * picture and a type toggle. Submitting checks the title, then either publishes straight away with
 * an empty picture URL, or first uploads the chosen picture on a pooled thread and publishes with
 * the returned URL. The picture path is set in onActivityResult, either from the camera path saved
 * when the camera was opened or from the first photo returned by the album. The progress dialog
 * opened by upload is closed in the publish and upload-failure callbacks on the UI thread.
 */
package com.lantano.chat.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.lantano.chat.R;
import com.lantano.chat.control.YZAppServer;
import com.lantano.chat.control.listener.YZAppCallback;
import com.lantano.chat.entity.YZTopic;
import com.lantano.chat.entity.album.YZPhotoItem;
import com.lantano.chat.ui.base.BaseActivity;
import com.lantano.chat.ui.widget.dialog.YZBottomDialog;
import com.lantano.chat.ui.widget.topbar.YZTopbar;
import com.lantano.chat.util.CameraUtil;
import com.lantano.chat.util.image.GlideUtil;
import com.lantano.sns.im.control.res.MessageResUploadTask;
import com.lantano.sns.im.http.Request;
import com.lantano.sns.im.listener.ResHttpCallBack;
import com.lantano.sns.im.util.thread.CommonThreadPoolExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 发起活动
 */
public class CreateGroupActivity extends BaseActivity implements YZTopbar.OnClickAction,View.OnClickListener {
    /**
     * Request codes passed to CameraUtil and matched again in onActivityResult; they must stay
     * distinct.
     */
    public final static int REQUEST_CAMERA = 0x01;
    public final static int REQUEST_ALBUM = 0x02;

    private EditText titleEdit;
    private EditText contentEdit;
    private ImageView imageView;
    private ImageView selectBtn;

    private YZTopbar topbar;
    private String imagePath;
    private String cameraPath;
    /**
     * Camera and storage write permissions, handed to the base class through getPermissions; its
     * verdict arrives in onPermissionResult.
     */
    private String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    protected String[] getPermissions() {
        return permissions;
    }

    @Override
    protected void onPermissionResult(boolean result) {
        // A refusal only shows a toast; the screen stays open and the camera option is still
        // offered.
        if (!result) {
            showToast("缺少必要权限");
        }
    }

    private YZBottomDialog bottomDialog;

    @Override
    protected void initView() {
        topbar = (YZTopbar) findViewById(R.id.topbar);
        initTopbar();
        titleEdit = (EditText) findViewById(R.id.topic_title);
        contentEdit = (EditText) findViewById(R.id.topic_content);
        imageView = (ImageView) findViewById(R.id.pic);
        imageView.setOnClickListener(this);
        // The placeholder stays until onActivityResult loads a picture into this view.
        imageView.setImageResource(R.drawable.icon_add_pic);

        // The item keys 1 and 2 are the pos values switched on in the listener below.
        bottomDialog = new YZBottomDialog(this);
        bottomDialog.addItem(1, "拍照");
        bottomDialog.addItem(2,"从相册选择");
        bottomDialog.addItem(2);

        bottomDialog.setOnItemClickListener(new YZBottomDialog.OnItemClickListener() {
            @Override
            public void onItemClick(int pos, Object o) {
                switch (pos){
                    case 1://相机
                        // The returned file path is kept aside and only taken as imagePath in
                        // onActivityResult once a photo was taken. Each new pick overwrites the previous one.
                        cameraPath = CameraUtil.openCamera(CreateGroupActivity.this, REQUEST_CAMERA, "");
                        break;
                    case 2:// 相册
                        // The 1 is passed to CameraUtil as given; onActivityResult only takes the
                        // first returned photo.
                        CameraUtil.openAlbum(CreateGroupActivity.this, 1, REQUEST_ALBUM);
                        break;
                    default:
                        break;
                }

            }
        });
        selectBtn  = (ImageView) findViewById(R.id.select_btn);
        // The toggle starts selected, so a post defaults to the action_pre remark in createGroup.
        selectBtn.setSelected(true);
        selectBtn.setOnClickListener(this);
    }

    private void initTopbar() {
        topbar.addTextFunc(3, "创建活动", ContextCompat.getColor(this, R.color.text_dark_color_a));
        topbar.addTextFunc(R.id.back, 2, "取消",
                ContextCompat.getColor(this, R.color.text_light_color_d), this);
        topbar.addTextFunc(R.id.create_topic_btn, 1, "提交", ContextCompat.getColor(this, R.color.main_green),
                this);
    }

    @Override
    public void onAction(int actionId) {
        switch (actionId) {
            case R.id.back:
                finish();
                break;
            case R.id.create_topic_btn:
                // With no picture chosen the upload is skipped and the post is published with an
                // empty URL.
                if(check()){
                    if(TextUtils.isEmpty(imagePath)){
                        createGroup("");
                    }else{
                        upload();
                    }
                }
                break;
        }
    }

    private void upload() {
        showProgress("创建中");
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                MessageResUploadTask resUploadTask = new MessageResUploadTask();
                // The upload runs on a pooled thread; onSuccess calls createGroup from that
                // callback, and only the failure path switches to the UI thread itself.
                resUploadTask.upload(new File(imagePath), "", MessageResUploadTask.MediaType.image, false, new ResHttpCallBack.ResUploadCallBack() {

                    @Override
                    public void onProgress(int total, int current) {

                    }

                    @Override
                    public void onSuccess(String resUrl) {
                        createGroup(resUrl);
                    }

                    @Override
                    public void onFailure(Request request, Throwable error) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToast("图片上传失败，请重试！");
                                dismissProgress();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Called from the submit action with an empty URL or from the upload callback with the
     * uploaded URL; it reads the title, content and toggle at that moment.
     */
    private void createGroup(String url){
        YZTopic topic = new YZTopic();
        topic.setTitle(getSubject());
        topic.setContent(contentEdit.getText().toString());
        // The list always has one entry: the uploaded URL, or an empty string when no picture was
        // chosen.
        List<String> picPaths = new ArrayList<>();
        picPaths.add(url);
        topic.setPicPaths(picPaths);

        // The remark marks the post type: a selected toggle gives action_pre, a cleared one gives
        // group_pre.
        if(selectBtn.isSelected()){
            topic.setRemark("action_pre");
        }else{
            topic.setRemark("group_pre");
        }

        // Both outcomes are posted with runOnUiThread, so dismissing the progress dialog, toasts
        // and finish run on the UI thread.
        YZAppServer.publishTopic(topic, new YZAppCallback<Long>() {

            @Override
            public void onSuccess(Long topicId) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();
                        showToast("已提交审核");
                        finish();
                    }
                });
            }

            @Override
            public void onError(int errorCode, final String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast(message);
                        dismissProgress();
                    }
                });
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.pic:
                bottomDialog.showDialog();
                break;
            case R.id.select_btn:
                // Each tap flips the toggle, which createGroup reads at publish time.
                selectBtn.setSelected(! selectBtn.isSelected());
                break;
        }
    }

    private boolean check() {
        // Only the title is required; empty content is allowed.
        if (TextUtils.isEmpty(getSubject())) {
            showToast("主题不能为空");
            return false;
        }
        return true;
    }

    public String getSubject() {
        return titleEdit.getText().toString();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case REQUEST_CAMERA:
                // Once a photo was taken, the path saved when the camera was opened becomes
                // imagePath and is shown.
                if(resultCode == RESULT_OK){
                    imagePath = cameraPath;
                    GlideUtil.loadNormalImage(this,imageView,imagePath, R.drawable.icon_chat_default_image);
                }
                break;
            case REQUEST_ALBUM:
                // A null Intent leaves the earlier picture in place.
                if(data == null){
                    return;
                }
                // The album returns its selection as a serializable list under ALBUM_PHOTOS; only
                // the first photo becomes imagePath, and an empty list changes nothing.
                ArrayList<YZPhotoItem> photos = (ArrayList<YZPhotoItem>) data.getExtras().getSerializable("ALBUM_PHOTOS");
                if(photos != null && photos.size() > 0){
                    imagePath = photos.get(0).getPhotoPath();
                    GlideUtil.loadNormalImage(this,imageView,imagePath, R.drawable.icon_chat_default_image);
                }
                break;
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_create_group;
    }
}
