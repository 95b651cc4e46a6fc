/*
 * Collects an optional avatar, display name and sex after registration, sends them as a user
 * profile update, then opens the main screen. Tapping the avatar opens the album. The picked file
 * goes to a crop screen, and the crop result is decoded, saved as a JPEG and previewed, leaving
 * its path in imagePath. Finishing runs on a worker thread: when imagePath is set, the file is
 * uploaded first and the returned URL is kept in imageUrl, and the profile is sent in either case.
 * Skipping, or a refused permission, goes straight to the main screen.
 */
package com.lantano.chat.ui.activity.login;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantano.chat.R;
import com.lantano.chat.control.YZAppServer;
import com.lantano.chat.control.listener.YZAppCallback;
import com.lantano.chat.entity.YZUser;
import com.lantano.chat.ui.activity.MainActivity;
import com.lantano.chat.ui.base.BaseActivity;
import com.lantano.chat.ui.widget.dialog.YZBottomDialog;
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
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

public class RegisterInfoActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Request codes passed to the album and crop screens; onActivityResult uses them to tell the
     * two results apart, so they must stay distinct.
     */
    public static final int REQUEST_AVATAR = 1;
    public static final int REQUEST_CROP_IMAGE = 3;

    private YZTopbar topbar;
    private EditText nameView;
    private ImageView avatarView;
    private View sexView;
    private TextView sexInfo;
    private Button finishBtn;
    private YZBottomDialog sexDialog;

    /**
     * Local path of the last saved cropped avatar; when it is non-empty, registerInfo uploads it
     * before updating the profile.
     */
    private String imagePath;
    /**
     * Server URL returned by the avatar upload and sent as the avatar in registerUser; it is reset
     * to empty whenever a new crop is saved, so an older upload is not reused.
     */
    private String imageUrl;
    /**
     * Output location chosen by the crop step; it is set in the album result and read back in the
     * crop result, so the crop result depends on it being set first.
     */
    private Uri cropUri;


    /**
     * Camera and external storage permissions, returned by getPermissions for the base class to
     * request.
     */
    private String[] permisssions = new String[]{ Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    protected String[] getPermissions() {
        return permisssions;
    }

    @Override
    protected void onPermissionResult(boolean success) {
        if(!success){
            showToast("缺少必要权限");
            startNext();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register_info;
    }

    @Override
    protected void initView() {
        topbar = (YZTopbar) findViewById(R.id.register_info_topbar);
        topbar.addTextFunc(3, "设置基本信息", ContextCompat.getColor(this, R.color.text_dark_color_b));
        topbar.addTextFunc(1, "跳过", ContextCompat.getColor(this, R.color.text_light_color_a), new YZTopbar.OnClickAction() {
            @Override
            public void onAction(int id) {
                startNext();
            }
        });

        avatarView = (ImageView) findViewById(R.id.register_avatar);
        nameView = (EditText) findViewById(R.id.register_name);
        sexView = findViewById(R.id.register_sex);
        sexInfo = (TextView) findViewById(R.id.sex_info);
        finishBtn = (Button) findViewById(R.id.finish);

        finishBtn.setOnClickListener(this);

        avatarView.setOnClickListener(this);
        sexView.setOnClickListener(this);

        sexDialog = new YZBottomDialog(this);
        sexDialog.addItem(5, "男");
        sexDialog.addItem(6, "女");
        // Only action id 5 maps to the first label; any other id, including 6, shows the second.
        // Only the label text is kept, and registerUser later reads it back as the sex.
        sexDialog.setOnItemClickListener(new YZBottomDialog.OnItemClickListener() {
            @Override
            public void onItemClick(int actionId, Object item) {
                if(5 == actionId){
                    sexInfo.setText("男");
                }else{
                    sexInfo.setText("女");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.register_avatar:
                CameraUtil.openAlbum(this, REQUEST_AVATAR);
                break;
            case R.id.register_sex:
                sexDialog.showDialog();
                break;
            case R.id.finish:
                registerInfo();
                break;
            default:
                break;
        }
    }

    /**
     * The progress dialog is shown here on the UI thread; it is dismissed only in the registerUser
     * callbacks.
     */
    private void registerInfo() {
        showProgress("正在注册");
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // An avatar is uploaded only if a crop was saved; otherwise the profile is sent
                // with imageUrl still null.
                if(!TextUtils.isEmpty(imagePath)){
                    uploadAvatar();
                }else{
                    registerUser();
                }
            }
        });
    }

    /**
     * Uploads the saved avatar file as an image and calls registerUser from the callback, so the
     * profile update waits for the upload to finish.
     */
    private void uploadAvatar() {
        MessageResUploadTask task = new MessageResUploadTask();
        task.upload(new File(imagePath), "", MessageResUploadTask.MediaType.image, false, new ResHttpCallBack.ResUploadCallBack(){

            @Override
            public void onProgress(int progress, int upload) {

            }

            @Override
            public void onSuccess(String response) {
                imageUrl = response;
                registerUser();
            }

            @Override
            public void onFailure(Request request, Throwable throwable) {
                showToast("头像上传失败");
                registerUser();
            }
        });
    }

    /**
     * Builds the profile from the current label and field text, so an empty name or an unchosen
     * sex label is sent as it is. On success the user moves on; on error the progress dialog is
     * dismissed and the screen stays, so finish can be pressed again.
     */
    private void registerUser() {
        YZUser user = new YZUser();
        user.setSex(sexInfo.getText().toString());
        user.setAvatar(imageUrl);
        user.setName(nameView.getText().toString());

        YZAppServer.updateUserInfo(user, new YZAppCallback() {
            @Override
            public void onSuccess(Object o) {
                dismissProgress();
                startNext();
            }

            @Override
            public void onError(int errorcode, String errormsg) {
                dismissProgress();
                showToast("信息注册失败，请重试！");
            }
        });
    }

    /**
     * Opens the main screen and finishes this one, so the back button does not return to the
     * registration form.
     */
    private void startNext() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(Activity.RESULT_OK == resultCode){
            if(REQUEST_AVATAR == requestCode){
                // The album screen returns the chosen file's path in this extra; an empty or
                // absent path changes no state and starts no crop.
                String filePath = data.getStringExtra("IMAGE_FILE_PATH");
                if(!TextUtils.isEmpty(filePath)){
                    cropUri = BitmapUtils.startCrop(this, filePath, REQUEST_CROP_IMAGE);
                }
            }else if(REQUEST_CROP_IMAGE == requestCode){
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                InputStream in = null;
                try {
                    in = getContentResolver().openInputStream(cropUri);
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    // A stream that cannot be decoded returns early; the finally block still
                    // closes the stream.
                    if(bitmap == null){
                        showToast("头像保存失败，请重试");
                        return;
                    }
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 75, bos);
                    // The saved copy gets a random UUID name in the image directory, so each crop
                    // writes a new file instead of overwriting the previous one.
                    File file = new File(YMStorageUtil.getImagePath(""), UUID.randomUUID().toString() +".jpg");
                    FileUtils.compressBmpToFile(bitmap, file);

                    imagePath = file.getAbsolutePath();
                    imageUrl = "";

                    //使用圆形图片
                    GlideUtil.loadCircleImage(this,avatarView,imagePath, R.drawable.icon_user_default_big, R.drawable.icon_user_default_big);
                } catch (FileNotFoundException e) {
                    showToast("头像保存失败，请重试");
                } finally {
                    if(in != null){
                        try {
                            in.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }
        }
    }
}
