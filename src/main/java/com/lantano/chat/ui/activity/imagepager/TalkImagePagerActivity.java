/*
 * Shows a swipeable, zoomable gallery of chat images and offers saving and QR-code scanning for
 * the current one. The launching intent supplies the list of image paths or URLs and the starting
 * index; the pager adapter inflates one PhotoView page per position and caches it softly by
 * position. Each page decodes its bitmap on a five-thread pool, scaled to the screen, and hands it
 * to the UI thread. A long press opens a single reusable dialog whose entries are save and, once a
 * QR code is detected in the current image, scan; tapping the photo closes the screen.
 */
package com.lantano.chat.ui.activity.imagepager;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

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
import com.lantano.sns.im.core.YZIMChatServer;
import com.lantano.sns.im.http.Request;
import com.lantano.sns.im.listener.ResHttpCallBack;
import com.lantano.sns.im.listener.YYIMCallBack;
import com.lantano.sns.im.listener.YYIMSimpleCallBack;
import com.lantano.sns.im.util.JUMPHelper;
import com.lantano.sns.im.util.common.FileUtils;
import com.lantano.sns.im.util.common.LoadBitmapUtil;
import com.lantano.sns.im.util.common.ToastUtil;
import com.lantano.sns.im.util.common.YMStorageUtil;
import com.lantano.sns.im.util.thread.CommonThreadPoolExecutor;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TalkImagePagerActivity extends BaseActivity {
    /**
     * Intent key for a serializable List<String> of image paths or absolute URLs; the pager and
     * the save and scan actions all read this list by page index.
     */
    public static final String EXTRA_IMAGES = "EXTRA_IMAGES";
    private PhotoViewPager viewPager;
    private List<String> images;
    /**
     * Intent key for the page to open first; it defaults to 0 when absent.
     */
    public static final String EXTRA_IMAGE_INDEX = "EXTRA_IMAGE_INDEX";
    private Dialog imageDialog;
    private ListView listView;
    /**
     * Dialog entries, in click-position order: index 0 is save, and index 1 (scan) is appended
     * only after a QR code is found, matching the position checks in the item click handler.
     */
    private List<String> dialogList = new ArrayList<String>();
    /**
     * Background pool for bitmap decoding only, so at most five pages decode at once; it is shut
     * down in onDestroy.
     */
    private ExecutorService service = Executors.newFixedThreadPool(5);
    /**
     * Page views keyed by pager position, held softly so the system may reclaim off-screen pages
     * under memory pressure.
     */
    SparseArray<SoftReference<View>> viewCache = new SparseArray<SoftReference<View>>();


    @Override
    protected int getLayoutId() {
        return R.layout.activity_imagepager;
    }

    @Override
    protected void initView() {
        viewPager = (PhotoViewPager) findViewById(R.id.image_pager);
        // Unchecked cast of the serializable extra; the adapter's getCount reads this list, so the
        // intent is expected to carry it.
        images = (List<String>) getIntent().getSerializableExtra(EXTRA_IMAGES);
        int pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);

        ImagePagerAdapter imagePagerAdapter = new ImagePagerAdapter();
        viewPager.setAdapter(imagePagerAdapter);
        // Jumps straight to the requested page without the smooth-scroll animation.
        viewPager.setCurrentItem(pagerPosition, false);

        // The dialog is built once here, so showDialog only has to show it.
        initshowImageDialog();
    }

    @Override
    protected void onDestroy() {
        // Releases resources in turn: clears the image list, closes an open dialog, stops the pool
        // from taking new decode tasks (running ones may still finish), empties the cache, then
        // drops the references.
        if (images != null) {
            images.clear();
        }
        if (imageDialog != null && imageDialog.isShowing()) {
            imageDialog.dismiss();
        }
        if (service != null) {
            service.shutdown();
        }
        if (viewCache != null) {
            viewCache.clear();
        }

        this.listView = null;
        this.viewCache = null;
        this.service = null;
        this.imageDialog = null;
        this.images = null;
        super.onDestroy();
    }

    /**
     * Pages are identified by their own View, which is why isViewFromObject compares by identity.
     */
    private class ImagePagerAdapter extends PagerAdapter {


        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = null;
            // A cached view is returned only if its soft reference is still set; destroyItem
            // clears the reference after removing the view, so a page scrolled away and back is
            // inflated and added again.
            if (viewCache.get(position) == null) {
                view = null;
            } else {
                view = viewCache.get(position).get();
            }
            if (view == null) {
                view = initView(position);
                container.addView(view);
                viewCache.put(position, new SoftReference<View>(view));
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = null;
            if (viewCache.get(position) == null) {
                view = null;
            } else {
                view = viewCache.get(position).get();
            }

            if (view != null) {
                container.removeView(view);
                viewCache.get(position).clear();
            }
        }
    }

    private View initView(int position) {
        // Inflated without a parent because instantiateItem adds it to the pager container itself.
        View view = LayoutInflater.from(this)
                .inflate(R.layout.view_image_pager, null);
        final PhotoView zoomImageView = (PhotoView) view.findViewById(R.id.zoom_image_view);
        zoomImageView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                showDialog();
                // Returning false leaves the long click unconsumed after the dialog is shown.
                return false;
            }
        });
        zoomImageView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

            @Override
            public void onPhotoTap(View view, float x, float y) {
                // A single tap anywhere on the photo closes the viewer.
                finish();
            }
        });

        String path = (String) images.get(position);

        showImage(path, zoomImageView, false);

        return view;
    }

    /**
     * Decoding runs on the pool, scaled to the screen size: absolute URLs are fetched as bytes
     * through the chat server, other paths are read as local files, and an empty path leaves the
     * page blank. With original set, a local bitmap is rotated by the degree read from the file
     * when that value is positive. The bitmap is always applied on the UI thread.
     */
    private void showImage(final String path, final PhotoView zoomImage, boolean original) {

        final int screenWidth = DensityUtil.getScreenWidth(this);
        final int screenHeight = DensityUtil.getScreenHeight(this);
        service.submit(new Runnable() {
            @Override
            public void run() {
                if (JUMPHelper.isAbsoluteUrl(path)) {
                    YZIMChatServer.message().getImageBytes(path, new YYIMSimpleCallBack<byte[]>() {
                        @Override
                        public void onSuccess(byte[] bytes) {
                            final Bitmap imageBitmap = LoadBitmapUtil.getBitmapFromStream(bytes, screenWidth, screenHeight);
                            // PhotoView must be updated on the main thread, not on the network
                            // callback's thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    zoomImage.setImageBitmap(imageBitmap);
                                }
                            });
                        }
                    });
                } else {
                    Bitmap bitmap;
                    if (TextUtils.isEmpty(path)) {
                        bitmap = null;
                    } else {
                        bitmap = LoadBitmapUtil.getBitmapFromFile(path, screenWidth, screenHeight);
                    }

                    if (bitmap != null) {
                        if (original) {
                            int rotate = LoadBitmapUtil.readPictureDegree(path);
                            if (rotate > 0) {
                                bitmap = LoadBitmapUtil.rotateBitmap(bitmap, rotate);
                            }
                        }

                        final Bitmap finalBitmap = bitmap;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                zoomImage.setImageBitmap(finalBitmap);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Shows the dialog only when it exists and is not already visible, then scans the current
     * image without jumping, just to decide whether the scan entry should be offered.
     */
    private void showDialog() {
        if (this.imageDialog != null && !this.imageDialog.isShowing()) {
            this.imageDialog.show();
            scanImage(false);
        }
    }

    private void initshowImageDialog() {
        imageDialog = new Dialog(this, R.style.DialogStyle);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_chat_photo_view_op, null, false);
        listView = (ListView) view.findViewById(R.id.dialog_list);
        dialogList.add(getString(R.string.zoom_image_save));
        OPDialogAdapter adapter = new OPDialogAdapter(dialogList, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                imageDialog.dismiss();
                // Position 0 saves; position 1 exists only after a successful scan, and it then
                // scans again and acts on the result.
                if (position == 0) {
                    saveImage();
                } else if (position == 1) {
                    scanImage(true);
                }

            }
        });

        imageDialog.setContentView(view);
        Window dialogWindow = imageDialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);

        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        // The dialog is sized to 70% of the screen width; for a 1080-pixel screen, 1080 * 0.7 =
        // 756.0, truncated to 756.
        lp.width = (int) (DensityUtil.getScreenWidth(this) * 0.7);
        imageDialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Saves the image on the current page. Remote images are downloaded through the message
     * resource download task on the shared thread pool. Local files are copied into an image
     * folder under the external storage directory, keeping the file name: a file named b.jpg
     * becomes <external>/yizuIM/image/b.jpg. After either save, a media-scanner broadcast lets
     * gallery apps find the new file.
     */
    private void saveImage() {
        final String path = (String) images.get(viewPager.getCurrentItem());

        if (JUMPHelper.isAbsoluteUrl(path)) {
            //save online
            CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    MessageResDownloadTask.getInstance().downLoad(path, FileUtils.getExt(path), 8,
                            MessageResDownloadTask.DownloadMark.DOWNLOAD_ORIGINAL.ordinal(), new ResHttpCallBack.ResDownloadCallBack() {
                                @Override
                                public void onSuccess(final String filePath) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtil.showShort(TalkImagePagerActivity.this, "图片已保存到：" + filePath);
                                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + filePath)));
                                        }
                                    });
                                }

                                @Override
                                public void onProgress(int progress, int total) {

                                }

                                @Override
                                public void onFailure(Request request, Throwable t) {
                                    // A failed download only shows a retry message; no file path
                                    // is reported.
                                    showToast("保存失败请重试");
                                }
                            });
                }
            });
        } else {
            //save local
            final String targetDir = YMStorageUtil.getExternalDir().getPath() + File.separator + "yizuIM" + File.separator + "image";
            // An empty path, a target folder that cannot be prepared, or a failed copy ends the
            // save silently, with no message shown.
            if (!TextUtils.isEmpty(path))
                if (YMStorageUtil.checkDirPath(targetDir)) {
                    File file = new File(path);
                    final String newPath = targetDir + File.separator + file.getName();
                    boolean result = FileUtils.copyFile(path, newPath);
                    if (result) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showShort(TalkImagePagerActivity.this, "图片已保存到：" + newPath);
                                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + newPath)));
                            }
                        });
                    }
                }
        }
    }

    /**
     * Runs the QR decoder on the current page's image. A success adds the scan entry once, and
     * with jump set it opens the result. An error is shown as a toast on the UI thread.
     */
    private void scanImage(final boolean jump) {
        String path = (String) images.get(viewPager.getCurrentItem());
        QRCoderManager.getInstance().scanningImage(path, new YYIMCallBack<String>() {
            @Override
            public void onSuccess(final String content) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The size check keeps repeated long presses from adding the scan entry
                        // more than once.
                        if (dialogList.size() < 2) {
                            dialogList.add(getString(R.string.scan_qrcode));
                            OPDialogAdapter adapter = (OPDialogAdapter) listView.getAdapter();
                            adapter.notifyDataSetChanged();
                        }
                        if (jump) {
                            // Prefers the qrid query value: content "a?qrid=ab12&t=1" gives
                            // "ab12", which goes to the QR page; content without it yields an
                            // empty string and is opened as a URL instead.
                            String qrid = getSubString(content, "qrid=([^&]*)");
                            if (!TextUtils.isEmpty(qrid))
                                openQRcodePage(qrid);
                            else
                                openUrl(content);
                        }
                    }
                });
            }

            @Override
            public void onError(int errCode, final String errmsg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showShort(TalkImagePagerActivity.this, errmsg);
                    }
                });

            }

            @Override
            public void onProgress(int progress, String status) {

            }

        });
    }

    /**
     * Opens the decoded text in the web view screen and then closes this viewer.
     */
    private void openUrl(String url) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("TITLE", "二维码结果");
        intent.putExtra("URL", url);
        this.startActivity(intent);
        this.finish();
    }

    /**
     * Returns capture group 1 of the first match found anywhere in content, or an empty string if
     * nothing matches; the pattern must define at least one group, and it is compiled again on
     * every call.
     */
    private String getSubString(String content, String regular) {
        String result = "";
        Pattern pattern = Pattern.compile(regular);
        Matcher matcher = pattern.matcher(content);
        boolean bResult = matcher.find();
        if (bResult) {
            result = matcher.group(1);
        }
        return result;
    }

    private void openQRcodePage(String qrid) {
    }

}
