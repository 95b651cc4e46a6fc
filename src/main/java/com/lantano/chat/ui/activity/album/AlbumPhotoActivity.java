/*
 * Lets the user pick photos and returns them to the caller through setResult. It asks for camera
 * and storage permissions and closes if they are refused. Photo fragments are stacked in the
 * container, each with a back-stack entry, and reach this activity through IPhotoSeclectListener
 * to read and toggle one shared selection list and the original-size flag. Cancel, the back key
 * and Done pop one fragment while more than one entry is stacked; with a single entry, Cancel and
 * back finish, while Done or onConfirm return the list and flag.
 */
package com.lantano.chat.ui.activity.album;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;

import com.lantano.chat.R;
import com.lantano.chat.control.listener.IPhotoSeclectListener;
import com.lantano.chat.entity.album.YZPhotoItem;
import com.lantano.chat.ui.base.BaseActivity;
import com.lantano.chat.ui.fragment.PhotoFragment;
import com.lantano.chat.ui.fragment.album.AlbumPhotoFragment;
import com.lantano.chat.ui.widget.topbar.YZTopbar;

import java.util.ArrayList;
import java.util.List;

public class AlbumPhotoActivity extends BaseActivity implements IPhotoSeclectListener {

    /**
     * TYPE_SINGLE in this extra hides the Done button; any other value, or none, keeps it.
     */
    public static final String EXTRA_TYPE = "EXTRA_TYPE";
    /**
     * Caps how many photos can be chosen; when absent the cap is MAX_IMAGE_SELECT_NUM, 3.
     */
    public static final String EXTRA_SELECT_COUNT = "EXTRA_SELECT_COUNT";

    public static final String TYPE_SINGLE = "TYPE_SINGLE";
    public static final int MAX_IMAGE_SELECT_NUM = 3;

    public static final String BUNDLE_RETURN_PHOTOS = "ALBUM_PHOTOS";
    public static final String BUNDLE_RETURN_PHOTO = "ALBUM_PHOTO";
    public static final String IS_ORIGANL = "IS_ORIGANL";
    public static final String IMAGE_FILE_PATH = "IMAGE_FILE_PATH";


    /**
     * Flipped by originalChanged and returned to the caller under IS_ORIGANL.
     */
    private volatile boolean isOriginal = false;
    /**
     * Holds chosen photos in tap order, matched by getPhotoId; getselectItems hands out this list
     * itself, so fragments see every change.
     */
    private ArrayList<YZPhotoItem> selPhotoList = new ArrayList<YZPhotoItem>();

    private String[] permissions = new String[]{
            Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    public String[] getPermissions() {
        return permissions;
    }

    @Override
    protected void onPermissionResult(boolean granted) {
        // Only a refusal acts: a toast, then finish; a grant changes nothing here.
        if(!granted){
            showToast("缺少必要权限");
            finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_albumphoto;
    }

    @Override
    protected void initView() {
        initTopbar();
        showAlbumFragment();
    }

    private void initTopbar(){
        YZTopbar topbar = (YZTopbar) findViewById(R.id.image_selector_topbar);

        topbar.addTextFunc(3,"选择图片", ContextCompat.getColor(this, R.color.text_dark_color_a));
        topbar.addTextFunc(2,"取消", ContextCompat.getColor(this, R.color.text_light_color_d), new YZTopbar.OnClickAction() {
            @Override
            public void onAction(int id) {

                // More than one entry means a fragment sits above the first album fragment, so
                // cancel steps back to it; with one entry the activity closes without calling
                // setResult, leaving the default canceled result.
                if(getSupportFragmentManager().getBackStackEntryCount()>1){
                    getSupportFragmentManager().popBackStack();
                }else{
                    finish();
                }
            }
        });

        if(!isSingleSelection()){
            topbar.addTextFunc(1,"完成", ContextCompat.getColor(this, R.color.main_green), new YZTopbar.OnClickAction() {
                @Override
                public void onAction(int id) {

                    if(getSupportFragmentManager().getBackStackEntryCount()>1){
                        getSupportFragmentManager().popBackStack();
                    }else{
                        // Reuses the launching Intent, adding the list and flag to its extras, the
                        // same way onConfirm does.
                        Intent intent = getIntent();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable(BUNDLE_RETURN_PHOTOS, selPhotoList);
                        bundle.putBoolean(IS_ORIGANL, isOriginal);
                        intent.putExtras(bundle);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            });
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press (repeat count 0) is handled and consumed; repeats from a held key
        // go to super.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            if(getSupportFragmentManager().getBackStackEntryCount()>1){
                getSupportFragmentManager().popBackStack();
            }else{
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showAlbumFragment() {
        AlbumPhotoFragment fragment = new AlbumPhotoFragment();
        // Goes through changeFragment so the first fragment also gets selection mode and this
        // activity as its listener.
        this.changeFragment(fragment,  fragment.getClass().getSimpleName());
    }

    public void onConfirm() {
        Intent intent = getIntent();
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_RETURN_PHOTOS, selPhotoList);
        bundle.putBoolean(IS_ORIGANL, isOriginal);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    private boolean isSingleSelection() {
        return TYPE_SINGLE.equals(getIntent().getStringExtra(EXTRA_TYPE));
    }

    @Override
    public boolean isOriginal() {
        return isOriginal;
    }

    @Override
    public boolean isSelected(YZPhotoItem photoItem) {
        for (YZPhotoItem item: selPhotoList) {
            // Photos match by id, not by object identity, so a separate item for the same photo
            // counts as selected.
            if (photoItem.getPhotoId() == item.getPhotoId()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void selectedChanged(YZPhotoItem photoItem) {
        // Toggle example: with a cap of 3 and three photos chosen, tapping a fourth shows the
        // toast and leaves the list unchanged; tapping one already chosen removes its first match.
        if (isSelected(photoItem)) {
            for (int i = 0; i < selPhotoList.size(); i++) {
                YZPhotoItem item = selPhotoList.get(i);
                if (photoItem.getPhotoId() == item.getPhotoId()) {
                    selPhotoList.remove(i);
                    break;
                }
            }
        } else {
            // The cap is read again from the Intent on each tap.
            int max = getIntent().getIntExtra(EXTRA_SELECT_COUNT, MAX_IMAGE_SELECT_NUM);
            if (selPhotoList.size() >= max) {
                showToast("最多再选择" + max + "张图片");
            } else {
                selPhotoList.add(photoItem);
            }
        }

        //更新数据
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f instanceof PhotoFragment) {
                PhotoFragment fragment = (PhotoFragment) f;
                if (fragment != null) {
                    fragment.dataChange(photoItem);
                }
            }
        }
    }


    @Override
    public void changeFragment(PhotoFragment fragment, String tag) {
        fragment.setSelect(true);
        fragment.setPhotoSelectListener(this);
        FragmentManager fm = this.getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // add, not replace: earlier fragments stay under the new one, and each call adds a
        // back-stack entry that cancel, back and Done pop one at a time.
        transaction.add(R.id.container, fragment, tag);
        transaction.addToBackStack((String) null);
        transaction.commit();
    }

    @Override
    public void originalChanged() {
        isOriginal = !isOriginal;
    }

    @Override
    public List<YZPhotoItem> getselectItems() {
        return selPhotoList;
    }

}
