/*
 * Full-screen swipeable viewer for the image messages passed in through intent extras, opened at
 * the message whose id matches the given id. The lifecycle initView reads the list, finds the
 * starting index and installs ImagePagerAdapter, which builds each page with initView(int) and
 * keeps it in viewCache by position under a soft reference. Each page shows the best local copy it
 * has (original, then compressed, then thumbnail), decoded on a five-thread pool. It starts
 * ResourceDownloadTask when the compressed copy is missing or the user asks for the original, and
 * the download callbacks find the page again through viewCache to update progress and swap the
 * image. A long press opens an action dialog for saving or scanning a QR code, and onDestroy nulls
 * the shared fields that late callbacks check first.
 */
package com.lantano.chat.ui.activity.imagepager;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lantano.chat.R;
import com.lantano.chat.plugin.zxing.QRCoderManager;
import com.lantano.chat.ui.activity.WebViewActivity;
import com.lantano.chat.ui.adapter.OPDialogAdapter;
import com.lantano.chat.ui.base.BaseActivity;
import com.lantano.chat.ui.widget.photoview.PhotoView;
import com.lantano.chat.ui.widget.photoview.PhotoViewAttacher;
import com.lantano.chat.ui.widget.photoview.PhotoViewPager;
import com.lantano.chat.util.common.DensityUtil;
import com.lantano.sns.im.control.res.MessageResDownloadTask;
import com.lantano.sns.im.entity.YYMessage;
import com.lantano.sns.im.entity.message.YYCombineMessage;
import com.lantano.sns.im.http.Request;
import com.lantano.sns.im.listener.ResHttpCallBack;
import com.lantano.sns.im.listener.YYIMCallBack;
import com.lantano.sns.im.log.YYIMLogger;
import com.lantano.sns.im.util.common.FileUtils;
import com.lantano.sns.im.util.common.LoadBitmapUtil;
import com.lantano.sns.im.util.common.ToastUtil;
import com.lantano.sns.im.util.common.YMStorageUtil;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatImagePagerActivity extends BaseActivity {

    private PhotoViewPager viewPager;

    /**
     * Holds the _id of the message to open first; -1 when the extra is absent, which normally
     * matches nothing, so the pager starts at page 0.
     */
    private Integer curId;
    private Dialog imageDialog;
    /**
     * Labels of the long-press dialog, whose index is the switch case in the item listener: 0 is
     * save, and 1 (scan QR) appears only after a scan of the current image succeeds.
     */
    private List<String> dialogList = new ArrayList<>();
    private ListView listView;

    /**
     * Pager pages in order, so a pager position is an index here; finished downloads write their
     * local paths back into these message objects.
     */
    private List<YYMessage> imageChats;
    public static final String EXTRA_IMAGE_CHATS = "EXTRA_IMAGE_CHATS";
    public static final String EXTRA_IMAGE_CURID = "EXTRA_IMAGE_CURID";
    /**
     * Bitmaps are decoded on these five threads so the UI thread never blocks on file I/O; every
     * result is handed back through runOnUiThread.
     */
    private ExecutorService service = Executors.newFixedThreadPool(5);
    /**
     * Maps a pager position to a soft reference to that page's root view; download callbacks and
     * decode tasks can reach a page only through this map, so every lookup treats a missing entry
     * or a collected referent as "no view" and does nothing.
     */
    SparseArray<SoftReference<View>>  viewCache = new SparseArray<>();


    @Override
    protected int getLayoutId() {
        return R.layout.activity_imagepager;
    }


    @SuppressWarnings("unchecked")
    @Override
    protected void initView() {
        viewPager = (PhotoViewPager) findViewById(R.id.image_pager);
        // The extra must be present and hold YYMessage objects, since the loop below calls size()
        // and the cast is unchecked.
        imageChats = (List<YYMessage>) getIntent().getSerializableExtra(EXTRA_IMAGE_CHATS);
        curId = getIntent().getIntExtra(EXTRA_IMAGE_CURID, -1);


        // Linear search for the starting page: with ids [7, 9, 12] and curId 9 the loop stops at
        // pos 1; no match leaves -1, which the fallback below turns into page 0.
        int pos = -1;
        for (int i = 0; i < imageChats.size(); i++) {
            YYMessage chat = imageChats.get(i);
            if (curId.equals(chat.get_id())) {
                pos = i;
                break;
            }
        }

        viewPager.setAdapter(new ImagePagerAdapter());

        // false jumps straight to the page without the scrolling animation.
        viewPager.setCurrentItem(pos < 0 ? 0 : pos, false);
        // The dialog is built once here; showDialog only shows it if this has already run.
        initshowImageDialog();

    }


    @Override
    protected void onDestroy() {
        if (imageChats != null) {
            imageChats.clear();
        }

        // Dismissing before the window goes away avoids leaving a dialog attached to a finishing
        // activity.
        if (imageDialog != null && imageDialog.isShowing()) {
            imageDialog.dismiss();
        }
        if (service != null) {
            // After shutdown the pool accepts no new decode tasks, though queued ones may still
            // run.
            service.shutdown();
        }

        if (viewCache != null) {
            viewCache.clear();
        }
        // Nulling these lets callbacks that arrive after destruction notice it: onSuccess checks
        // imageChats, while hideDownLoadView and changeProgress check viewCache.
        listView = null;
        viewCache = null;
        service = null;
        imageDialog = null;
        imageChats = null;
        super.onDestroy();
    }

    /**
     * Builds one page and picks what to show. If the message has an original (flag 1) and it is
     * already local, the original is shown, rotated, with the button hidden. If an original exists
     * but is not local, the button is shown and the compressed copy is displayed, or the thumbnail
     * while the compressed copy downloads. With no original, the button stays hidden and the same
     * compressed-or-thumbnail rule applies.
     */
    private View initView(final int position) {
        //加载图片布局，设置好控件
        View view = LayoutInflater.from(ChatImagePagerActivity.this).inflate(R.layout.fragment_lazyimage, null);
        // The loading overlay swallows every touch, so taps and long presses cannot reach the
        // photo underneath while a download runs.
        view.findViewById(R.id.loading_image_layout).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        final Button imageOriginalBtn = (Button) view.findViewById(R.id.image_view_original_btn);
        imageOriginalBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击原图按钮，使按钮消失，同时，让图片加载图片，看大图
                showDownLoadView(position);
                // Parameters are message, position and false, meaning the original;
                // showDownLoadView has just hidden this button so it can't be tapped twice.
                new ResourceDownloadTask().execute(imageChats.get(position), position, false);
            }
        });

        final PhotoView zoomImageView = (PhotoView) view.findViewById(R.id.zoom_image_view);
        zoomImageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showDialog();
                // Returning false leaves the long press unconsumed for the view's own handling.
                return false;
            }
        });

        zoomImageView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                // A single tap on the photo closes the viewer.
                ChatImagePagerActivity.this.finish();
            }
        });

        //更新UI界面：
        // 判断v.getOriginal() == 1，则表示，该图片有原图
        if (imageChats.get(position).getChatContent().getOriginal() == 1) {
            if (TextUtils.isEmpty(imageChats.get(position).getRes_original_local())) {
                //这种情况表示，还没有下载原图,显示按钮
                imageOriginalBtn.setVisibility(View.VISIBLE);
                // 这里判断是否有压缩图在本地，如果有压缩图，则加载压缩图，如果没有，则加载缩略图
                if (TextUtils.isEmpty(imageChats.get(position).getRes_local())) {
                    // 表示既没有原图，也没有大图，所以加载缩略图
                    showImage(imageChats.get(position).getRes_thumb_local(), zoomImageView, false);
                    //这里连接http，下载大图压缩
                    showDownLoadView(position);
                    // true asks for the compressed image; on success its path is stored in
                    // res_local and the thumbnail is replaced.
                    new ResourceDownloadTask().execute(imageChats.get(position), position, true);
                } else {
                    showImage(imageChats.get(position).getRes_local(), zoomImageView, false);

                }
            } else {
                //这种情况下，按钮消失
                imageOriginalBtn.setVisibility(View.GONE);
                //加载原图，转动图片
                showImage(imageChats.get(position).getRes_original_local(), zoomImageView, true);
            }
        } else {
            //这种情况下，按钮也消失
            imageOriginalBtn.setVisibility(View.GONE);
            if (TextUtils.isEmpty(imageChats.get(position).getRes_local())) {
                // 表示既没有原图，也没有大图，所以加载缩略图
                showImage(imageChats.get(position).getRes_thumb_local(), zoomImageView, false);
                //这里连接http，下载大图压缩
                showDownLoadView(position);
                // Same compressed download as above, for messages that have no original.
                new ResourceDownloadTask().execute(imageChats.get(position), position, true);
            } else {
                showImage(imageChats.get(position).getRes_local(), zoomImageView, false);
            }
        }


        return view;
    }


    /**
     * 展示图片
     * @param path
     * @param zoomImageView
     * @param isOriginal 是否为原图
     */
    private void showImage(final String path, final PhotoView zoomImageView, final boolean isOriginal) {

        // Screen size is the decode target, so large files are scaled down to roughly one screen
        // of pixels.
        final int screenWidth = DensityUtil.getScreenWidth(this);
        final int screenHeight = DensityUtil.getScreenHeight(this);
        // The placeholder is set at once on the UI thread so the page is never blank while the
        // real bitmap decodes.
        zoomImageView.setImageBitmap(LoadBitmapUtil.getBitmapFromResource(
                getResources(), R.drawable.icon_chat_default_image, screenWidth, screenHeight));

        // Decoding runs on the pool, but setImageBitmap must run on the UI thread, so each result
        // is posted back.
        service.submit(new Runnable() {
            @Override
            public void run() {
                //利用自定义类压缩图片
                int compressWidth = screenWidth;
                int compressHeight = screenHeight;
                // An empty path yields no bitmap, so nothing is posted and the placeholder stays.
                final Bitmap imgbitmap = TextUtils.isEmpty(path) ? null : LoadBitmapUtil.getBitmapFromFile(path, compressWidth, compressHeight);
                //设置显示图片
                if (imgbitmap != null) {
                    // Only originals are checked for a stored rotation: with degree 90 a rotated
                    // copy is posted and the return skips posting the unrotated one.
                    if (isOriginal) {
                        // 传递的是原图，则按旋转角度处理
                        int degree = LoadBitmapUtil.readPictureDegree(path);
                        if (degree > 0) {
                            final Bitmap roateBit = LoadBitmapUtil.rotateBitmap(imgbitmap, degree);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    zoomImageView.setImageBitmap(roateBit);
                                }
                            });
                            return;
                        }
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            zoomImageView.setImageBitmap(imgbitmap);
                        }
                    });

                }

            }
        });
    }


    /**
     * Shows the progress overlay with an empty percentage and hides the original button; it does
     * nothing if the page has not been cached or was collected.
     */
    private void showDownLoadView(int position) {
        View view = viewCache.get(position) == null ? null : viewCache.get(position).get();
        if (view != null) {
            //1。显示进度
            view.findViewById(R.id.loading_image_layout).setVisibility(View.VISIBLE);
            TextView progressTextView = (TextView) view.findViewById(R.id.loading_image_process);
            progressTextView.setText("");
            //2。隐藏原图按钮
            view.findViewById(R.id.image_view_original_btn).setVisibility(View.GONE);
        }

    }

    /**
     * A download callback can arrive after onDestroy has nulled viewCache, so this returns early
     * instead of dereferencing it.
     */
    private void hideDownLoadView(int position) {
        if (viewCache == null) {
            return;
        }

        View view = (viewCache == null) ? null:(viewCache.get(position) == null ? null: viewCache.get(position).get());
        if (view != null) {
            //1。隐藏进度
            view.findViewById(R.id.loading_image_layout).setVisibility(View.GONE);
            TextView progressTextView = (TextView) view.findViewById(R.id.loading_image_process);
            progressTextView.setText("");
        }
    }


    /**
     * Takes params in the order (YYMessage, Integer position, Boolean isCompress). doInBackground
     * only starts the download through the MessageResDownloadTask singleton and returns null;
     * results arrive through the callback, and each one hops to the UI thread before touching
     * views or imageChats.
     */
    class ResourceDownloadTask extends AsyncTask<Object, Void, Void> {

        @Override
        protected Void doInBackground(Object... params) {

            final YYMessage chat = (YYMessage) params[0];
            final int position = (Integer) params[1];
            final boolean isCompress = (Boolean) params[2];
            // The declared file size is the denominator of the percentage shown by onProgress.
            final int fileSize = (int) chat.getChatContent().getFileSize();
            YYCombineMessage request = new YYCombineMessage(chat.getPid(), chat);
            // The DownloadMark ordinal tells the downloader whether to fetch the compressed copy
            // or the original.
            MessageResDownloadTask.getInstance().downLoad(chat.getChatGroupId(),
                    request, isCompress ? MessageResDownloadTask.DownloadMark.DOWNLOAD_COMPRESS.ordinal() : MessageResDownloadTask.DownloadMark.DOWNLOAD_ORIGINAL.ordinal(),
                    new ResHttpCallBack.ResDownloadCallBack() {
                        @Override
                        public void onSuccess(final String path) {
                            YYIMLogger.d("下载成功！");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A null list means onDestroy already ran, so there is no page
                                    // or message left to update.
                                    if (imageChats == null) {
                                        return;
                                    }
                                    //1.影藏进度条
                                    hideDownLoadView(position);
                                    //2.设置图片路径
                                    if (isCompress) {
                                        // Storing the path on the message means a page rebuilt
                                        // later by initView(int) picks up the downloaded file
                                        // instead of downloading again.
                                        imageChats.get(position).setRes_local(path);
                                    } else {
                                        imageChats.get(position).setRes_original_local(path);
                                    }

                                    //3.看大图
                                    changeToOriginalImage(path, position, !isCompress);
                                }
                            });

                        }

                        @Override
                        public void onProgress(final int bytesWritten, final int totalSize) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Integer percentage computed in int before widening: 512000
                                    // bytes of a 2048000-byte file gives 512000*100/2048000 = 25,
                                    // shown as "25%".
                                    long progress = bytesWritten * 100 / fileSize;
                                    changeProgress(progress + "%", position);
                                }
                            });
                        }

                        @Override
                        public void onFailure(Request request, Throwable e) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // 1.影藏进度条
                                    hideDownLoadView(position);
                                    //更新显示view
                                    changeProgress("", position);
                                }
                            });
                            // The failure is only logged; the overlay is already hidden, so the
                            // user sees the previous image.
                            YYIMLogger.d(e);
                        }
                    });
            return null;
        }


    }

    /**
     * 下载完成后加载新图片
     *
     * @param path
     * @param position
     * @param isOriginal
     */
    private void changeToOriginalImage(final String path, final int position, final boolean isOriginal) {
        View view = viewCache.get(position) == null ? null : viewCache.get(position).get();
        if (view != null) {
            //1.加载大图图片:此时正常情况下，应该是有图片的
            final PhotoView zoomImageView = (PhotoView) view.findViewById(R.id.zoom_image_view);
            service.submit(new Runnable() {
                @Override
                public void run() {
                    //利用自定义类压缩图片
                    int compressWidth = DensityUtil.getScreenWidth(ChatImagePagerActivity.this);
                    int compressHeight = DensityUtil.getScreenHeight(ChatImagePagerActivity.this);
                    final Bitmap imgbitmap = TextUtils.isEmpty(path) ? null : LoadBitmapUtil.getBitmapFromFile(path, compressWidth, compressHeight);

                    if (imgbitmap != null) {
                        if (isOriginal) {
                            int degree = LoadBitmapUtil.readPictureDegree(path);
                            if (degree > 0) {
                                final Bitmap roateBit = LoadBitmapUtil.rotateBitmap(imgbitmap, degree);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        zoomImageView.setImageBitmap(roateBit);
                                    }
                                });
                                return;
                            }
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //设置显示图片
                                zoomImageView.setImageBitmap(imgbitmap);
                            }
                        });

                    }

                }
            });
        }

    }


    /**
     * Writes progress text into the page's overlay; like hideDownLoadView it tolerates a destroyed
     * activity and a collected page.
     */
    private void changeProgress(String progress, int position) {
        if (viewCache == null) {
            return;
        }

        View view = (viewCache == null) ? null:(viewCache.get(position) == null ? null: viewCache.get(position).get());
        if (view != null) {
            //1。显示进度
            TextView progressTextView = (TextView) view.findViewById(R.id.loading_image_process);
            progressTextView.setText(progress);
        }
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // One page per image message.
            return imageChats.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its root view itself, as instantiateItem returns it.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // destroyItem clears the reference after removing the view, so a live cached view here
            // is still attached to the container and is reused without re-adding.
            View imageLayout = viewCache.get(position) == null ? null : viewCache.get(position).get();

            if (imageLayout == null) {
                imageLayout = initView(position);
                container.addView(imageLayout);
                // Cached only after initView(int) returns, keyed by pager position.
                viewCache.put(position, new SoftReference<View>(imageLayout));
            }

            return imageLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View imageLayout = viewCache.get(position) == null ? null : viewCache.get(position).get();

            if (imageLayout != null) {
                container.removeView(imageLayout);
                // Clearing the reference forces the next instantiateItem for this position to
                // rebuild the page from the message's current paths.
                viewCache.get(position).clear();
            }
        }
    }

    /**
     * Each time the dialog opens, the current image is scanned without navigating, so the QR
     * option appears if a code is found.
     */
    private void showDialog() {
        if (imageDialog != null && !imageDialog.isShowing()) {
            imageDialog.show();
            scanImage(false);
        }
    }

    /**
     * Builds the action dialog once, starting with only the save entry; scanImage may append the
     * QR entry later.
     */
    private void initshowImageDialog() {
        imageDialog = new Dialog(this, R.style.DialogStyle);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_chat_photo_view_op, null, false);
        listView = (ListView) view.findViewById(R.id.dialog_list);
        dialogList.add(getString(R.string.zoom_image_save));

        listView.setAdapter(new OPDialogAdapter(dialogList, this));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                imageDialog.dismiss();
                // The clicked index maps directly to dialogList order: 0 saves, 1 scans and
                // follows the result.
                switch (position) {
                    case 0:
                        saveImage();
                        break;
                    case 1:
                        scanImage(true);
                        break;
                }
            }
        });

        imageDialog.setContentView(view);
        Window window = imageDialog.getWindow();
        // 设置显示位置
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams wl = window.getAttributes();
        // 宽度为屏幕宽度的70%
        wl.width = (int)(DensityUtil.getScreenWidth(this) * 0.7);

        //设置点击外围解散
        imageDialog.setCanceledOnTouchOutside(true);
    }


    /**
     * Saves the current page's best local copy (original if present, else compressed) into the
     * image folder under the external directory, keeping the source file name. The copy runs
     * synchronously on the calling thread; a toast and a media scan follow only when it succeeds.
     */
    private void saveImage() {
        YYMessage chat = imageChats.get(viewPager.getCurrentItem());
        String dirPath = YMStorageUtil.getExternalDir().getPath() + File.separator + "yizuIM" + File.separator + "image";
        final String path;
        if (!TextUtils.isEmpty(chat.getRes_original_local())) {
            path = chat.getRes_original_local();
        } else {
            //获取压缩图片
            path = chat.getRes_local();
        }

        // Nothing is copied when there is no local file yet or checkDirPath returns false.
        if (!TextUtils.isEmpty(path) && YMStorageUtil.checkDirPath(dirPath)) {
            File oriFile = new File(path);
            // Keeping the source name means saving the same image twice targets the same
            // destination file.
            final String newPath = dirPath + File.separator + oriFile.getName();
            if (FileUtils.copyFile(path, newPath)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showShort(ChatImagePagerActivity.this, "图片已保存到：" + newPath);
                        //通知系统扫描新文件
                        ChatImagePagerActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                                .parse("file://" + newPath)));
                    }
                });

            }
        }
    }

    /**
     * Scans the compressed local copy of the current page for a QR code. With jump false it only
     * reveals the dialog option; with jump true it also opens the decoded result.
     */
    private void scanImage(final boolean jump) {
        String path = imageChats.get(viewPager.getCurrentItem()).getRes_local();

        QRCoderManager.getInstance().scanningImage(path, new YYIMCallBack<String>() {
            @Override
            public void onSuccess(final String s) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listView == null) {
                            return;
                        }
                        // The size check adds the scan entry at most once, so it always sits at
                        // index 1, matching the click switch.
                        if (dialogList.size() < 2) {
                            dialogList.add(getString(R.string.scan_qrcode));
                            ((OPDialogAdapter) listView.getAdapter()).notifyDataSetChanged();
                        }

                        if (jump) {
                            // Pulls the qrid query value: "a=1&qrid=abc&b=2" gives "abc", and text
                            // without qrid gives an empty string.
                            String result = getSubString(s, "qrid=([^&]*)");

                            if (!TextUtils.isEmpty(result)) {
                                openQRcodePage(result);
                            } else {
                                // With no qrid, the raw decoded text is opened as a URL.
                                openUrl(s);
                            }
                        }
                    }
                });
            }

            @Override
            public void onError(int code, final String errmsg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Scan errors are shown as a toast on the UI thread.
                        ToastUtil.showShort(ChatImagePagerActivity.this, errmsg);
                    }
                });

            }

            @Override
            public void onProgress(int progress, String status) {

            }
        });
    }

    /**
     * 打开链接
     *
     * @param s
     */
    private void openUrl(String s) {
        // The TITLE and URL extras are read by WebViewActivity to label and load the page.
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("TITLE", "二维码结果");
        intent.putExtra("URL",  s);
        startActivity(intent);
        // The viewer closes once the web page is launched.
        finish();
    }


    private void openQRcodePage(String s) {
    }


    /**
     * Returns capture group 1 of the first match, or an empty string when nothing matches; reg
     * must therefore contain at least one group.
     */
    private String getSubString(String str, String reg) {
        Pattern pattern = Pattern.compile(reg);
        Matcher matcher = pattern.matcher(str);
        if(matcher.find()){
            String result = matcher.group(1);
            return result;
        }
        return "";
    }

}
