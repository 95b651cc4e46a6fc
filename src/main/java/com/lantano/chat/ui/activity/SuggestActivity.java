/*
 * Collects feedback text, an optional contact string and optional pictures, and submits them to
 * the server. Tapping the right topbar action runs check, then does one of two things. With
 * pictures, it uploads them with MultiFileUploadRunnable and passes the returned resource list to
 * send. Without pictures, it calls send with null on the shared thread pool. Picture paths arrive
 * through onActivityResult and go both to localFileList, which is what gets uploaded, and to the
 * grid adapter, which displays them. Server callbacks switch to the UI thread before touching the
 * progress dialog or toasts, or finishing.
 */
package com.lantano.chat.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.EditText;

import com.lantano.chat.R;
import com.lantano.chat.control.YZAppServer;
import com.lantano.chat.control.listener.YZAppCallback;
import com.lantano.chat.entity.album.YZPhotoItem;
import com.lantano.chat.helper.MultiFileUploadRunnable;
import com.lantano.chat.ui.adapter.pic.AddPicAdapter;
import com.lantano.chat.ui.adapter.pic.AddPicDecoration;
import com.lantano.chat.ui.base.BaseActivity;
import com.lantano.chat.ui.widget.topbar.YZTopbar;
import com.lantano.sns.im.control.res.MessageResUploadTask;
import com.lantano.sns.im.util.thread.CommonThreadPoolExecutor;

import java.util.ArrayList;
import java.util.List;

public class SuggestActivity extends BaseActivity implements YZTopbar.OnClickAction {

    /**
     * Request codes matched in onActivityResult; a camera result reads its file path from the
     * adapter, not from the returned Intent.
     */
    public static final int REQUEST_CAMERA = 1;
    public static final int REQUEST_ALBUM = 2;

    private YZTopbar topbar;
    private EditText contentEdit, contactEdit;
    private RecyclerView picListView;
    private AddPicAdapter adapter;
    /**
     * Paths to upload; kept in step with the adapter's displayed items, since every path added in
     * onActivityResult goes to both.
     */
    private List<String> localFileList = new ArrayList<>();

    /**
     * Camera and external-storage permissions handed to the base class through getPermissions.
     */
    private String[] permissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    protected String[] getPermissions() {
        return permissions;
    }

    @Override
    protected void onPermissionResult(boolean isGranted) {
        // A denial only shows a toast; unlike TalkActivity, this screen stays open.
        if (!isGranted) {
            showToast("缺少必要权限");
        }
    }

    @Override
    protected void initView() {
        topbar = (YZTopbar)findViewById(R.id.topbar);
        contentEdit = (EditText)findViewById(R.id.content);
        picListView = (RecyclerView)findViewById(R.id.pic_list);
        contactEdit = (EditText)findViewById(R.id.contact_info);

        // Three-column grid of picked pictures.
        picListView.setLayoutManager(new GridLayoutManager(this, 3));
        picListView.addItemDecoration(new AddPicDecoration(this));
        adapter = new AddPicAdapter(this);
        picListView.setAdapter(adapter);

        initTopbar();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_suggest;
    }

    // Topbar positions: 3 = title, 2 = left, 1 = right
    private void initTopbar() {
        topbar.addTextFunc(3, "反馈", ContextCompat.getColor(this, R.color.text_dark_color_a));
        topbar.addTextFunc(R.id.back, 2, "取消", ContextCompat.getColor(this, R.color.text_light_color_d), this);
        topbar.addTextFunc(R.id.send_btn, 1, "提交", ContextCompat.getColor(this, R.color.main_green), this);
    }

    @Override
    public void onAction(int id) {
        switch (id) {
            case R.id.back:
                finish();
                break;
            // Submission is blocked until check passes. With pictures, the upload must finish
            // first so that send receives their resource list; otherwise send runs on the pool
            // with no pictures.
            case R.id.send_btn:
                if (check()) {
                    if (localFileList != null && localFileList.size() > 0) {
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
                break;
        }
    }

    private void upload() {
        showProgress("创建中");

        // On success the callback calls send directly with the uploaded resource list. On failure
        // only the progress dialog is closed and nothing is submitted.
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
                        dismissProgress();
                    }
                });
            }
        };
        new MultiFileUploadRunnable(localFileList, MessageResUploadTask.MediaType.image, callback).execute();
    }

    private void send(List<String> resList) {
        // Submits the current text of both fields with resList, which is null when no pictures
        // were picked. Success closes the screen; an error keeps it open with the typed input
        // intact, so the user can submit again.
        YZAppServer.suggest(contentEdit.getText().toString(), resList, contactEdit.getText().toString(), new YZAppCallback<String>() {
            @Override
            public void onSuccess(String data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();
                        showToast("提交成功，感谢您的反馈！");
                        finish();
                    }
                });
            }

            @Override
            public void onError(int code, final String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();
                        showToast(message);
                    }
                });
            }
        });
    }

    private boolean check() {

        // Only the feedback body is required; an empty contact field is accepted.
        if (TextUtils.isEmpty(contentEdit.getText().toString())) {
            showToast("内容不能为空");
            return false;
        }

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CAMERA: {
                // A cancelled camera capture adds nothing.
                if (resultCode != RESULT_OK) {
                    break;
                }
                String photoPicPath = adapter.getCameraPath();
                localFileList.add(photoPicPath);
                adapter.addData(photoPicPath);
                break;
            }
            case REQUEST_ALBUM: {
                // Album results carry a serializable list of YZPhotoItem under ALBUM_PHOTOS. A
                // missing Intent or list adds nothing; otherwise each item's path is appended in
                // order.
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    ArrayList<YZPhotoItem> photoList = (ArrayList<YZPhotoItem>) bundle.getSerializable("ALBUM_PHOTOS");
                    if (photoList != null) {
                        for (YZPhotoItem item : photoList) {
                            localFileList.add(item.getPhotoPath());
                            adapter.addData(item.getPhotoPath());
                        }
                    }
                }
                break;
            }
        }
    }
}
