/*
 * Shows the device's images as a grid and lets the user pick either one photo or a set of photos.
 * On setup it reads every image larger than 10240 bytes from the MediaStore, newest first, and
 * groups them into albums. The first album holds all photos, and the others are one per storage
 * bucket. The user switches albums from a list that slides down over the grid. The mode comes from
 * the host activity's intent. In single mode the grid starts with a camera entry, and picking a
 * photo or taking one sets the activity result and finishes. In multi mode, selection state and
 * fragment switching are delegated to the listener returned by getPhotoSelectListener, and this
 * fragment only redraws from it.
 */
package com.lantano.chat.ui.fragment.album;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore.Images.Media;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.lantano.chat.R;
import com.lantano.chat.entity.album.YZPhotoAlbum;
import com.lantano.chat.entity.album.YZPhotoItem;
import com.lantano.chat.ui.adapter.PhotoAlbumAdapter;
import com.lantano.chat.ui.fragment.PhotoFragment;
import com.lantano.chat.util.CameraUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册点击的碎片
 */
public class AlbumPhotoFragment extends PhotoFragment implements View.OnClickListener {

    private static final int REQUEST_CAMERA = 0;
    /**
     * The query keeps only rows whose size is strictly greater than this, so an image of exactly
     * 10240 bytes (10 KB) is left out.
     */
    private static final int IMAGE_SIZE_LIMIT = 1024 * 10;
    /**
     * getYZPhotoAlbumList reads columns by index: 0 is the id, 2 is the file path, 4 is the bucket
     * id and 5 is the bucket name. Reordering this array changes what those reads return.
     */
    private static final String[] IMAGE_PROJECTION = {
            Media._ID,
            Media.DISPLAY_NAME,
            Media.DATA,
            Media.ORIENTATION,
            Media.BUCKET_ID,
            Media.BUCKET_DISPLAY_NAME,
            Media.MINI_THUMB_MAGIC,
            Media.SIZE // 文件大小,可过滤
    };
    /**
     * The single placeholder is bound to the size limit, passed as a string.
     */
    private static final String IMAGE_SELECTION = Media.SIZE + ">?";

    private GridView gridPhoto;
    private View viewBackground;
    private ListView listAlbum;
    private View viewBottom;
    private TextView albumBtn;
    private TextView preViewBtn;
    /** 相册文件夹 */
    private List<YZPhotoAlbum> albumList;
    /** 当前选择的相册文件夹 */
    private YZPhotoAlbum album;
    /** 显示列表动画 */
    private TranslateAnimation enterAnimation;
    /** 隐藏列表动画*/
    private TranslateAnimation exitAnimation;
    /** 列表适配器*/
    private PhotoAlbumAdapter albumAdapter;
    /** gridview适配器*/
    private PhotoAdapter photoAapter;
    /** 照相回调路径 */
    private String cameraFilePath = "";

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_album_photo;
    }

    @Override
    protected void initView(View baseView) {
        gridPhoto = (GridView) baseView.findViewById(R.id.album_photo_gridview);
        viewBackground = baseView.findViewById(R.id.album_list_background);
        listAlbum = (ListView) baseView.findViewById(R.id.album_list_view);
        viewBottom = baseView.findViewById(R.id.album_photo_bottom_view);
        albumBtn = (TextView) baseView.findViewById(R.id.album_btn);
        preViewBtn = (TextView) baseView.findViewById(R.id.album_preview_btn);

        viewBackground.setOnClickListener(this);
        albumBtn.setOnClickListener(this);
        preViewBtn.setOnClickListener(this);

        // The list always holds the all-photos album at index 0, even when the query finds no
        // images, so get(0) has an entry to return.
        albumList = getYZPhotoAlbumList();
        album = albumList.get(0);
        album.setCurrentChoice(true);

        albumBtn.setText(album.getName());

        setPreViewBtnColor();

        List<YZPhotoItem> photoList = album.getPhotoList();
        // In single mode an item with id 0 and an empty path is put at index 0. The adapter draws
        // position 0 as the camera button instead of a photo.
        if(isSingleSelection()){
            photoList.add(0,new YZPhotoItem(0,""));
        }
        photoAapter = new PhotoAdapter(getmActivity(), photoList);
        gridPhoto.setAdapter(photoAapter);

        albumAdapter = new PhotoAlbumAdapter(albumList, getmActivity());
        listAlbum.setAdapter(albumAdapter);
        listAlbum.setOnItemClickListener(new AlbumOnItemClickListener());

        // The bottom bar holding the preview button only makes sense when several photos can be
        // chosen.
        if(isSingleSelection()){
            viewBottom.setVisibility(View.GONE);
        }else{
            viewBottom.setVisibility(View.VISIBLE);
        }


    }

    @Override
    public void onDestroy() {
        // 只在UI线程使用
        Glide.get(getmActivity()).clearMemory();

        super.onDestroy();
    }

    /** 根据是否已有选中项设置预览按钮颜色 */
    private void setPreViewBtnColor() {
        // The preview button gets the highlight colour once at least one item is selected, and the
        // grey colour when the selection is null or empty.
        if(getPhotoSelectListener().getselectItems() != null && getPhotoSelectListener().getselectItems().size() > 0){
            preViewBtn.setTextColor(ContextCompat.getColor(getmActivity(), R.color.camera_edit_checkbox_text));
        }else{
            preViewBtn.setTextColor(ContextCompat.getColor(getmActivity(), R.color.gray_57));
        }
    }

    /***
     * desc: 是否单选
     */
    private boolean isSingleSelection() {
        // This is read from the activity's intent on every call. Any value other than
        // "TYPE_SINGLE", including a missing extra, means multi-select.
        String stringExtra = getmActivity().getIntent().getStringExtra("EXTRA_TYPE");
        return "TYPE_SINGLE".equals(stringExtra);
    }


    /** 获取相册文件夹（同步方式） */
    private List<YZPhotoAlbum> getYZPhotoAlbumList() {
        // This runs synchronously on the calling thread. Sorting by DATE_TAKEN descending makes
        // every album list newest first.
        Cursor cursor = Media.query(
                getmActivity().getContentResolver(),
                Media.EXTERNAL_CONTENT_URI,
                IMAGE_PROJECTION,
                IMAGE_SELECTION,
                new String[] {String.valueOf(IMAGE_SIZE_LIMIT)},
                Media.DATE_TAKEN + " DESC");

        YZPhotoAlbum allPhotoAlbum = new YZPhotoAlbum();
        allPhotoAlbum.setName(getString(R.string.album_all_photo));
        allPhotoAlbum.setBitmap(R.drawable.album_photo_default);
        // Marks this as the combined album that is always listed first.
        allPhotoAlbum.setTotal(true);
        // A LinkedHashMap keeps buckets in the order they are first seen, so under the descending
        // sort buckets are ordered by their newest photo.
        Map<String, YZPhotoAlbum> albumMaps = new LinkedHashMap<>();
        while (cursor.moveToNext()) {
            String photoId = cursor.getString(0);
            String fullPath = cursor.getString(2);
            String albumId = cursor.getString(4);
            String albumName = cursor.getString(5);
            // The same item object is added to both the all-photos album and its bucket album.
            YZPhotoItem photoItem = new YZPhotoItem(Integer.valueOf(photoId), fullPath);

            allPhotoAlbum.addPhotoItem(photoItem);

            YZPhotoAlbum album = albumMaps.get(albumId);
            if (album == null) {
                // A new bucket album gets the bucket name and the id of the first photo read for
                // it, which under the sort order is its newest.
                album = new YZPhotoAlbum(albumName, Integer.parseInt(photoId));
                albumMaps.put(albumId, album);
            }
            album.addPhotoItem(photoItem);
        }
        cursor.close();

        List<YZPhotoAlbum> albumList = new ArrayList<>();
        albumList.add(allPhotoAlbum);
        albumList.addAll(albumMaps.values());
        return albumList;
    }

    /**
     * 显示动画
     */
    private AnimationSet getEnterAnimation() {
        // A fresh set is built on each call, but the translate animation inside it is created once
        // and reused.
        AnimationSet set = new AnimationSet(true);
        if (enterAnimation == null) {
            // The list slides from one of its own heights above its position (y -1) down to its
            // place (y 0) over 400 ms.
            enterAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, -1,
                    Animation.RELATIVE_TO_SELF, 0);
            enterAnimation.setDuration(400);
        }
        set.addAnimation(enterAnimation);
        return set;
    }

    /**
     * 消失动画
     */
    private AnimationSet getExitAnimation() {
        AnimationSet set = new AnimationSet(true);
        if (exitAnimation == null) {
            // This is the reverse of the enter animation: from its place (y 0) up by one of its
            // own heights (y -1) over 400 ms.
            exitAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, -1);
            exitAnimation.setDuration(400);
        }
        set.addAnimation(exitAnimation);
        return set;
    }

    /** 显示相册列表 */
    private void showAlbumList() {
        // Stops grid cells from taking focus while the album list covers them.
        gridPhoto.setDescendantFocusability(GridView.FOCUS_BLOCK_DESCENDANTS);
        listAlbum.startAnimation(getEnterAnimation());
        viewBackground.setVisibility(View.VISIBLE);
        listAlbum.setVisibility(View.VISIBLE);
    }

    /** 隐藏相册列表 */
    private void hideAlbumList() {
        // Gives focus back to grid cells once the list is closed.
        gridPhoto.setDescendantFocusability(GridView.FOCUS_AFTER_DESCENDANTS);
        listAlbum.startAnimation(getExitAnimation());
        viewBackground.setVisibility(View.GONE);
        listAlbum.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // The dimmed background and the album button both close an open list. The album button
        // opens the list when it is closed.
        if (v.getId() == R.id.album_list_background) {
            hideAlbumList();
        } else if (v.getId() == R.id.album_btn) {
            changeAlbum();
        } else if(v.getId() == R.id.album_preview_btn){

            AlbumScrollFragment albumScrollFragment = new AlbumScrollFragment();

            // The preview shows only the currently selected items, not the whole album.
            albumScrollFragment.setPhotoItems(getPhotoSelectListener().getselectItems());
            albumScrollFragment.setCurId(-1);
            getPhotoSelectListener().changeFragment(albumScrollFragment, albumScrollFragment.getClass().getSimpleName());
        }
    }

    /** 改变当前相册文件夹 */
    public void changeAlbum() {
        // The list's visibility alone decides whether this call opens or closes it.
        if (listAlbum.getVisibility() == View.VISIBLE) {
            hideAlbumList();
        } else {
            showAlbumList();
        }
    }

    /**
     * 照相，获取图片
     */
    class PhotoAdapter extends BaseAdapter {
        /**
         * The adapter keeps a reference to the list it was given. Index 0 is the camera
         * placeholder in single mode.
         */
        private List<YZPhotoItem> photoList;

        private Context context;

        public PhotoAdapter(Context context, List<YZPhotoItem> photoList) {
            this.context = context;
            this.photoList = photoList;
        }

        @Override
        public int getCount() {
            return photoList.size();
        }

        @Override
        public YZPhotoItem getItem(int position) {
            return photoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final PhotoViewHolder holder;
            boolean isEquals = false;
            if (convertView == null) {
                // 初始化布局
                convertView = new RelativeLayout(context);
                // Square cells for three columns with four spacing gaps. For example, a 1080 px
                // wide screen with 6 px spacing gives (1080 - 24) / 3 = 352 px.
                int imageWidth = (getResources().getDisplayMetrics().widthPixels
                        - getResources().getDimensionPixelSize(R.dimen.album_photo_spacing) * 4) / 3;

                convertView.setLayoutParams(new AbsListView.LayoutParams(imageWidth, imageWidth));
                LayoutInflater.from(context).inflate(R.layout.view_album_grid_item,
                        (RelativeLayout) convertView);
                holder = new PhotoViewHolder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.album_griditem_photo);
                holder.bgView = convertView.findViewById(R.id.album_griditem_background);
                holder.select = convertView.findViewById(R.id.album_griditem_select);
                holder.check = (CheckBox) convertView.findViewById(R.id.album_griditem_checkbox);
                // The holder is stored under a resource-id key so it can be fetched from recycled
                // views.
                convertView.setTag(R.string.view_holder, holder);
                isEquals = true;
            } else {
                holder = (PhotoViewHolder) convertView.getTag(R.string.view_holder);
                int tempHeight = convertView.getMeasuredHeight();

            }

            // Click listeners read holder.position when clicked, not when created. Updating it on
            // every bind keeps a recycled cell acting on the item it currently shows.
            holder.position = position;

            if(isSingleSelection()){
                initSingleSelectedView(holder, position);
            }else{
                initMultiSelectedView(holder, position,isEquals);
            }


            return convertView;
        }


        /** 单选模式：第一项为相机入口，其余点击后直接返回所选图片 */
        private void initSingleSelectedView(final PhotoViewHolder holder,int position) {
            holder.select.setVisibility(View.GONE);//单选永远都不显示 选择框
            // Position 0 in single mode is the camera placeholder added in initView or
            // onItemClick.
            if(holder.position == 0){
                // Cancels any image load left over from an earlier binding of this recycled view,
                // so that load cannot replace the camera icon.
                Glide.with(AlbumPhotoFragment.this).clear(holder.imageView);
                holder.imageView.setImageResource(R.drawable.photo_camera);
                /**camera 样式**/
                holder.imageView.setBackgroundResource(R.drawable.chat_camera_bg);
                holder.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                holder.imageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // 启动相机
                        cameraFilePath = CameraUtil.openCamera(getmActivity(),AlbumPhotoFragment.this,REQUEST_CAMERA,"");
                    }
                });
            }else{
                RequestOptions requestOptions = new RequestOptions()
                        .centerCrop()
                        .priority(Priority.HIGH)
                        .placeholder(R.drawable.icon_chat_default_image);

                Glide
                        .with(AlbumPhotoFragment.this)
                        .load(photoList.get(position).getPhotoPath())
                        .apply(requestOptions)
                        .into(holder.imageView);


                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The activity's own launch intent is reused as the result, with the
                        // chosen path and item added to it.
                        Intent intent = getmActivity().getIntent();
                        YZPhotoItem yzPhotoItem = photoList.get(holder.position);
                        intent.putExtra("IMAGE_FILE_PATH", yzPhotoItem.getPhotoPath());
                        intent.putExtra("ALBUM_PHOTO",yzPhotoItem);

                        getmActivity().setResult(Activity.RESULT_OK, intent);
                        getmActivity().finish();
                    }
                });
            }

        }

        /** 多选模式：点击图片进入预览，点击选择框切换选中状态 */
        private void initMultiSelectedView(final PhotoViewHolder holder, int position,boolean isEquals) {
            // Scale type and background are set on each bind because the view may be recycled.
            holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.imageView.setBackgroundColor(getResources().getColor(R.color.transparent));


            RequestOptions requestOptions = new RequestOptions()
                    .centerCrop()
                    .priority(Priority.HIGH)
                    .placeholder(R.drawable.icon_chat_default_image);


            Glide
                    .with(AlbumPhotoFragment.this)
                    .load(photoList.get(position).getPhotoPath())
                    .apply(requestOptions)
                    .into(holder.imageView);

            holder.select.setVisibility(View.VISIBLE);


            //条目选中
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlbumScrollFragment albumScrollFragment = new AlbumScrollFragment();

                    // The preview gets a copy of every photo in the current album, and the tapped
                    // photo's id marks where it starts.
                    List<YZPhotoItem> selectItems = new ArrayList<>();
                    selectItems.addAll(album.getPhotoList());
                    albumScrollFragment.setPhotoItems(selectItems);
                    albumScrollFragment.setCurId(selectItems.get(holder.position).getPhotoId());
                    getPhotoSelectListener().changeFragment(albumScrollFragment,albumScrollFragment.getClass().getSimpleName());
                }
            });
            //多选按钮选中
            holder.select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time so a recycled cell toggles the item it
                    // shows now.
                    final int position1 = holder.position;
                    YZPhotoItem yzPhotoItem = photoList.get(position1);

                    getPhotoSelectListener().selectedChanged(yzPhotoItem);

                    // The whole grid is refreshed so that the overlay and checkbox of every
                    // visible cell re-read the selection state.
                    AlbumPhotoFragment.this.photoAapter.notifyDataSetChanged();

                }

            });

            // The dimming overlay and checkbox both come from the listener's selection state, so
            // they are rebuilt on every bind.
            if(getPhotoSelectListener().isSelected(photoList.get(position))){
                holder.bgView.setVisibility(View.VISIBLE);
            }else{
                holder.bgView.setVisibility(View.INVISIBLE);
            }

            //选择框
            holder.check.setChecked(getPhotoSelectListener().isSelected(photoList.get(position)));
        }

        /**
         * Holds one cell's child views. position is the adapter index it was last bound to.
         */
        class PhotoViewHolder {
            View select;
            View bgView;
            ImageView imageView;
            CheckBox check;
            int position;
        }

    }

    /**
     * 相册列表item点击事件
     */
    private class AlbumOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Clears the current-choice flag on the old album before switching, so only one album
            // in the list is marked.
            hideAlbumList();
            album.setCurrentChoice(false);
            album = albumList.get(position);
            album.setCurrentChoice(true);

            albumBtn.setText(album.getName());
            setPreViewBtnColor();

            List<YZPhotoItem> photoList = album.getPhotoList();
            // Adds the camera placeholder only when the first item does not already have the empty
            // path that marks it, so returning to an album does not add a second camera cell.
            if(isSingleSelection() && !TextUtils.isEmpty(photoList.get(0).getPhotoPath())){
                photoList.add(0,new YZPhotoItem(0,""));
            }
            // A new adapter is built for the chosen album's list. notifyDataSetChanged then
            // redraws the album list with the new current choice.
            photoAapter = new PhotoAdapter(getmActivity(), photoList);
            gridPhoto.setAdapter(photoAapter);
            albumAdapter.notifyDataSetChanged();
        }
    }

    /** 获取当前相册文件夹 */
    public YZPhotoAlbum getAlbum() {
        // Returns the album now shown in the grid. It is set in initView and replaced on each
        // album-list tap.
        return album;
    }

    /**
     * 接收系统相机回传结果，返回拍照图片路径
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for the camera request is handled. A cancelled capture leaves
        // the picker open.
        if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {
            Intent intent = new Intent();
            intent.putExtra("IMAGE_FILE_PATH", cameraFilePath);
            // The captured photo has no MediaStore id here, so it is reported with id 0 and the
            // path saved when the camera was opened.
            YZPhotoItem yzPhotoItem = new YZPhotoItem(0, cameraFilePath);

            intent.putExtra("ALBUM_PHOTO",yzPhotoItem);
            getmActivity().setResult(Activity.RESULT_OK, intent);
            getmActivity().finish();
        }
    }

    @Override
    public void dataChange(YZPhotoItem photoItem) {
        // The adapter is null until initView has run. Any change repaints the whole grid rather
        // than the one item passed in.
        if(photoAapter!=null){
            photoAapter.notifyDataSetChanged();
        }
    }


}
