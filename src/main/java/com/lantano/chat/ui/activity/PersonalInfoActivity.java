/*
 * Shows the signed-in user's profile and lets the user change avatar, name, sex and address. The
 * user object comes from YZUserCache by the session's user id; each edit first changes that object
 * and then modifyUserInfo sends the whole object to YZAppServer on a pool thread, where success
 * writes it to the local database and cache and sets RESULT_OK, and failure runs a callback that
 * puts the old values back. The avatar takes a longer path: album pick, crop, re-encode to a file,
 * upload, and only then the profile update. Without write-external-storage permission the screen
 * closes.
 */
package com.lantano.chat.ui.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantano.chat.R;
import com.lantano.chat.cache.YZUserCache;
import com.lantano.chat.control.YZAppServer;
import com.lantano.chat.control.YZAppSession;
import com.lantano.chat.control.YZDBHandler;
import com.lantano.chat.control.listener.YZAppCallback;
import com.lantano.chat.entity.YZUser;
import com.lantano.chat.ui.base.BaseActivity;
import com.lantano.chat.ui.widget.dialog.YZBottomDialog;
import com.lantano.chat.ui.widget.dialog.YZCustomDialog;
import com.lantano.chat.ui.widget.qrcode.UserQRPopWin;
import com.lantano.chat.ui.widget.topbar.YZTopbar;
import com.lantano.chat.util.CameraUtil;
import com.lantano.chat.util.bitmap.BitmapUtils;
import com.lantano.chat.util.image.GlideUtil;
import com.lantano.sns.im.control.res.MessageResUploadTask;
import com.lantano.sns.im.http.Request;
import com.lantano.sns.im.listener.ResHttpCallBack;
import com.lantano.sns.im.util.common.FileUtils;
import com.lantano.sns.im.util.common.YMStorageUtil;
import com.lantano.sns.im.util.thread.CommonThreadPoolExecutor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * 个人资料
 *
 */

public class PersonalInfoActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Request codes for the two steps of avatar selection; onActivityResult branches on them to
     * tell the album pick from the crop result.
     */
    public static final int REQUEST_AVATAR = 1;
    public static final int REQUEST_CROP_IMAGE = 3;

    private YZTopbar topbar;

    /**
     * The instance held by the cache under userId; edits change it before the server confirms
     * them.
     */
    private YZUser user;//个人信息
    /**
     * Stays 0 until initView reads the session; modifyUserInfo uses it as the cache key.
     */
    private long userId = 0;

    private TextView name;//名字
    private TextView sex;//性别
    private TextView address;//地址
    private ImageView avatar;//头像
    private UserQRPopWin mPopwindow;//二维码
    private LinearLayout qrLayout;//二维码入口布局

    private YZBottomDialog sexDialog;//选择性别
    /**
     * Where the crop started after an album pick writes its output; read back when the crop result
     * arrives.
     */
    private Uri cropUri;

    private String permisssions[] = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    @Override
    protected String[] getPermissions() {
        return permisssions;
    }

    @Override
    protected void onPermissionResult(boolean granted) {
        // Denial closes the screen with a toast; a grant needs no extra step because initView
        // loads everything on its own.
        if(!granted){
            showToast("缺少必要权限");
            finish();
        }
    }

    @Override
    protected void initView() {

        //topbar, 3: 标题位置, 2: 左侧按钮位置
        topbar = (YZTopbar) findViewById(R.id.personal_info_topbar);
        topbar.addTextFunc(3,"个人信息", ContextCompat.getColor(this,R.color.text_dark_color_b));
        topbar.addImageFunc(2, R.drawable.left_arrow, new YZTopbar.OnClickAction() {
            @Override
            public void onAction(int id) {
                finish();
            }
        });

        //mine
        View mineAvatar = findViewById(R.id.avatar);
        View mineName = findViewById(R.id.name);
        View mineSex = findViewById(R.id.sex);
        View mineAddress = findViewById(R.id.address);
        View mineSignature = findViewById(R.id.signature);

        avatar = (ImageView) findViewById(R.id.avatar_content);
        name = (TextView) findViewById(R.id.name_content);
        sex = (TextView) findViewById(R.id.sex_content);
        address = (TextView) findViewById(R.id.address_content);
        qrLayout = (LinearLayout) findViewById(R.id.qr_layout);
        qrLayout.setOnClickListener(this);

        mineAvatar.setOnClickListener(this);
        mineName.setOnClickListener(this);
        mineSex.setOnClickListener(this);
        mineAddress.setOnClickListener(this);
        mineSignature.setOnClickListener(this);

        //性别选择对话框
        sexDialog = new YZBottomDialog(this);
        // 5 and 6 are item ids matched in onItemClick; any id other than 5 is treated as the
        // second option.
        sexDialog.addItem(5,"男");
        sexDialog.addItem(6,"女");
        sexDialog.setOnItemClickListener(new YZBottomDialog.OnItemClickListener() {
            @Override
            public void onItemClick(int itemId, Object tag) {
                final String oldSex = user.getSex();
                if(5 == itemId){
                    user.setSex("男");
                }else{
                    user.setSex("女");
                }
                // The label updates at once; a failed update puts the old sex back.
                sex.setText(user.getSex());
                // The callback only handles rollback; success needs nothing more since the label
                // already shows the new value.
                modifyUserInfo(new YZAppCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                    }

                    @Override
                    public void onError(int code, String info) {
                        user.setSex(oldSex);
                        sex.setText(oldSex);
                    }
                });
            }
        });
        //load data
        userId = YZAppSession.getInstance().getUserId();
        user = YZUserCache.getInstance().getUser(userId);
        // With no cached user the views stay empty, the QR pop-up is never built and onClick
        // ignores every tap.
        if(null != user){
            loadUserInfo();
        }
    }

    @Override
    public void onClick(View v) {
        // Every entry changes or shows the cached user, which is missing until it is loaded.
        if (null == user) {
            return;
        }
        switch (v.getId()){
            case R.id.avatar:
                // The album's result comes back as REQUEST_AVATAR and leads on to cropping in
                // onActivityResult.
                CameraUtil.openAlbum(this,REQUEST_AVATAR);
                break;
            case R.id.name:
                showEditDialog(name,"修改名称");
                break;
            case R.id.sex:
                sexDialog.showDialog();
                break;
            case R.id.address:
                showEditDialog(address,"修改地址");
                break;
            case R.id.signature:
                Intent intent = new Intent(PersonalInfoActivity.this,ContentEditActivity.class);
                // Started without a result, so nothing here is refreshed when the signature editor
                // returns.
                startActivity(intent);
                break;
            case R.id.qr_layout:
                openPop();
                break;
        }
    }

    private void openPop() {
        // mPopwindow exists here because loadUserInfo builds it whenever user is non-null, and
        // onClick has already returned when user is null.
        mPopwindow.showAtLocation(qrLayout, Gravity.CENTER, 0, 0);
    }

    /**
     * 加载个人信息
     */
    private void loadUserInfo(){
        GlideUtil.loadCircleImage(this,avatar,user.getAvatar(),R.drawable.icon_user_default_small,R.drawable.icon_user_default_small);
        name.setText(user.getName());
        sex.setText(user.getSex());
        address.setText(user.getAddress());
        // Built here so openPop has something to show; initView is the only place loadUserInfo
        // runs.
        mPopwindow = new UserQRPopWin(this, user);
    }

    /**
     * 显示修改对话框
     * @param view 修改哪个
     * @param title 对话框title
     */
    public void showEditDialog(final TextView view,String title) {

        LayoutInflater layoutInflater = LayoutInflater.from(this);

        final YZCustomDialog.Builder builder = new YZCustomDialog.Builder(this);
        builder.setTitle(title);
        // The edit field starts with the label's current text, so confirming without typing sends
        // the same value back.
        builder.setEditView(layoutInflater,view.getText().toString());
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                final String msg = builder.getInput();
                // Both fields are saved before any change so onError can restore whichever one
                // this dialog altered.
                final String oldName = user.getName();
                final String oldAddress = user.getAddress();
                dialog.cancel();
                // The label's id picks the field; a view with any other id changes nothing, yet
                // the update is still sent.
                switch (view.getId()){
                    case R.id.name_content:
                        user.setName(msg);
                        break;
                    case R.id.address_content:
                        user.setAddress(msg);
                        break;
                }
                modifyUserInfo(new YZAppCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        // Unlike the sex choice, the label changes only after the server accepts,
                        // so a failed edit leaves the old text showing without further work.
                        view.setText(msg);
                    }

                    @Override
                    public void onError(int code, String info) {
                        // Restoring both is harmless for the untouched field because its saved
                        // value was taken from the same object just before.
                        user.setName(oldName);
                        user.setAddress(oldAddress);
                    }
                });
            }
        });

        builder.setNegativeButton(android.R.string.cancel,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.create().show();
    }

    /**
     * 修改用户信息
     */
    private void modifyUserInfo(final YZAppCallback callback){
        // The request runs on a pool thread so callers, which are UI listeners here, return at
        // once.
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The whole user object is sent, so every field changed locally goes out together,
                // not only the one just edited.
                YZAppServer.updateUserInfo(user, new YZAppCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        if(null != callback){
                            // The caller's callback runs before the database and cache writes; a
                            // null callback is allowed and skipped.
                            callback.onSuccess(obj);
                        }
                        //更新数据库
                        YZDBHandler.insertOrUpdateUser(user);
                        //更新缓存
                        YZUserCache.getInstance().cache(userId,user);
                        //通知更新外部数据
                        setResult(RESULT_OK);
                    }

                    @Override
                    public void onError(int code, String info) {
                        if(null != callback){
                            callback.onError(code, info);
                        }
                        // The caller's rollback runs first, then the server's message is shown.
                        showToast(info);
                    }
                });
            }
        });
    }


    /**
     * 上传头像到服务器
     */
    private void uploadAvatar(final String imagePath){
        // The progress indicator is dismissed in both the success and failure callbacks of the
        // upload.
        showProgress("正在上传");
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Uploads the file as an image resource; on success the server returns an
                // attachment id that becomes the new avatar value. Progress reports are ignored.
                new MessageResUploadTask().upload(new File(imagePath), "", MessageResUploadTask.MediaType.image, false, new ResHttpCallBack.ResUploadCallBack() {
                    @Override
                    public void onSuccess(final String attachId) {
                        dismissProgress();
                        // Kept so the avatar field can be reverted if the profile update fails
                        // after the upload itself succeeded.
                        final String oldAvatar = user.getAvatar();
                        user.setAvatar(attachId);
                        // The uploaded id only becomes the avatar once modifyUserInfo succeeds.
                        modifyUserInfo(new YZAppCallback() {
                            @Override
                            public void onSuccess(Object obj) {
                                //重新加载头像
                                GlideUtil.loadCircleImage(PersonalInfoActivity.this,
                                        avatar,attachId,
                                        R.drawable.icon_user_default_big,
                                        R.drawable.icon_user_default_big);
                            }
                            @Override
                            public void onError(int code, String info) {
                                // Only the field is reverted; the image view was never changed, so
                                // it still shows the old avatar.
                                user.setAvatar(oldAvatar);
                            }
                        });
                    }

                    @Override
                    public void onFailure(final Request request, Throwable e) {
                        dismissProgress();
                        // The user object is left untouched here since its avatar was not yet
                        // replaced.
                        showToast("头像上传失败");
                    }

                    @Override
                    public void onProgress(int progress, int max) {

                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results from either step are ignored.
        if (RESULT_OK == resultCode) {
            if (REQUEST_AVATAR == requestCode) {
                // The chosen file's path is expected under this extra; an empty or missing path
                // skips cropping.
                String imagePath = data.getStringExtra("IMAGE_FILE_PATH");
                if (!TextUtils.isEmpty(imagePath)) {
                    // The returned Uri is where the crop writes its output, kept for the
                    // REQUEST_CROP_IMAGE branch.
                    cropUri = BitmapUtils.startCrop(this, imagePath, REQUEST_CROP_IMAGE);
                }
            } else if (REQUEST_CROP_IMAGE == requestCode) {
                ByteArrayOutputStream bao = new ByteArrayOutputStream();
                try {
                    // Reads the crop output through the content resolver; failures to open, read
                    // or close the stream reach the IOException branch.
                    InputStream in = getContentResolver().openInputStream(cropUri);
                    Bitmap bitmap;
                    try {
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        // Closed in finally so the stream is released even if decoding throws.
                        in.close();
                    }
                    // decodeStream returns null for data it cannot decode, which gets the same
                    // message as an I/O failure.
                    if (bitmap == null) {
                        showToast("头像保存失败，请重试");
                        return;
                    }
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 75, bao);
                    //获取保存路径
                    File file = new File(YMStorageUtil.getImagePath(""), UUID.randomUUID().toString() + ".jpg");
                    // Each avatar goes to a new file in the image directory named with a random
                    // UUID, so earlier files are not overwritten.
                    FileUtils.compressBmpToFile(bitmap, file);
                    // The upload then reads from that file path.
                    uploadAvatar(file.getAbsolutePath());
                } catch (IOException e) {
                    showToast("头像保存失败，请重试");
                }
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_personal_info;
    }
}
