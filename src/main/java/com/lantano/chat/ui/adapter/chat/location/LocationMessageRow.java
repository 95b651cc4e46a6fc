/*
 * Shared binding for location chat rows. bindView shows a map image from the message's local
 * resource path through a BitmapCacheManager, along with the address text from the message
 * content. When no local path is recorded, loadAMapImage fetches a static map on a pool thread. It
 * saves the map as a JPEG in the chat's location folder and records that path in the message
 * database under res_local. Tapping when the file is missing starts a download guarded per pid by
 * downLoadWorkMap, and a long press opens the message operation dialog. Subclasses supply getView
 * and getRowType and tag views with a LocationRowViewHolder.
 */
package com.lantano.chat.ui.adapter.chat.location;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.lantano.chat.R;
import com.lantano.chat.helper.im.IMHelper;
import com.lantano.chat.ui.adapter.chat.BaseMessageRow;
import com.lantano.chat.ui.base.BaseActivity;
import com.lantano.chat.util.bitmap.BitmapCacheManager;
import com.lantano.sns.im.control.res.MessageResDownloadTask;
import com.lantano.sns.im.db.YZIMDBManager;
import com.lantano.sns.im.entity.YYMessage;
import com.lantano.sns.im.entity.message.YYCombineMessage;
import com.lantano.sns.im.http.Request;
import com.lantano.sns.im.http.YZHttpClient;
import com.lantano.sns.im.http.utils.builder.BaseBuilder;
import com.lantano.sns.im.http.utils.callback.BitmapCallback;
import com.lantano.sns.im.listener.ResHttpCallBack;
import com.lantano.sns.im.util.common.FileUtils;
import com.lantano.sns.im.util.common.ToastUtil;
import com.lantano.sns.im.util.common.YMStorageUtil;
import com.lantano.sns.im.util.thread.CommonThreadPoolExecutor;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 位置消息基类
 */
public abstract class LocationMessageRow extends BaseMessageRow {

    /**
     * Holds true while a download for that pid runs. The entry is removed on success or failure so
     * that a later tap can retry.
     */
    private HashMap<String, Boolean> downLoadWorkMap = new HashMap<>();
    private BitmapCacheManager localBitmapCacheManager;

    public LocationMessageRow(Context context) {
        super(context);
        // The cache manager is built once per row object, so every location row bound by this
        // instance shares its cache and default image.
        localBitmapCacheManager = new BitmapCacheManager(context, false, 0, 120);
        localBitmapCacheManager.setDefaultImage(R.drawable.icon_chat_default_image);
        localBitmapCacheManager.generateBitmapCacheWork();
    }

    @Override
    public View bindView(View view, final YYMessage yyMessage) {
        Object tag = view.getTag();
        if (tag instanceof LocationRowViewHolder) {
            final LocationRowViewHolder viewHolder = (LocationRowViewHolder) tag;
            //显示图片
            viewHolder.locationImage.setVisibility(View.VISIBLE);
            // A null or empty local path starts a map fetch on the thread pool. The fetched path
            // is written to the database, not to this yyMessage object.
            if (TextUtils.isEmpty(yyMessage.getRes_local())) {
                loadAMapImage(yyMessage, viewHolder.locationImage);
            }
            // The cache loads whatever res_local the message holds at this moment, falling back to
            // the default image set in the constructor.
            localBitmapCacheManager.loadFromCache(yyMessage.getRes_local(), viewHolder.locationImage);
            viewHolder.locationImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap acts only when the local file is missing. When the file exists, the
                    // tap does nothing.
                    if (!FileUtils.isFileExist(yyMessage.getRes_local())) {
                        // A download starts only when this pid has no entry or a false one, which
                        // ignores taps during a running fetch.
                        if (downLoadWorkMap.get(yyMessage.getPid()) == null || !downLoadWorkMap.get(yyMessage.getPid())) {
                            download(viewHolder, yyMessage);
                        }
                    }
                }
            });
            viewHolder.locationImage.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showOpMessageDialog(yyMessage, true, false);
                    return true;
                }
            });
            // The address is set on every bind, whether or not the map file exists.
            viewHolder.locationAddress.setText(yyMessage.getChatContent().getAddress());
            viewHolder.locationAddress.setVisibility(View.VISIBLE);
        }
        return view;
    }

    /**
     * The pid is marked before the thread starts, so taps during the fetch are ignored. The
     * request asks for the DOWNLOAD_COMPRESS variant, unlike the thumbnail variant requested by
     * image rows.
     */
    private synchronized void download(final LocationRowViewHolder viewHolder, final YYMessage yyMessage) {
        downLoadWorkMap.put(yyMessage.getPid(), true);
        final YYCombineMessage combineMessage = new YYCombineMessage(yyMessage.getPid(), yyMessage);
        new Thread(new Runnable() {
            @Override
            public void run() {
                MessageResDownloadTask.getInstance().downLoad(yyMessage.getChatGroupId(), combineMessage,
                        MessageResDownloadTask.DownloadMark.DOWNLOAD_COMPRESS.ordinal(), new ResHttpCallBack.ResDownloadCallBack() {
                            @Override
                            public void onProgress(int total, int current) {
                            }

                            @Override
                            public void onSuccess(String data) {
                                downLoadWorkMap.remove(yyMessage.getPid());
                                // The empty tag replaces whatever tag the ImageView had before,
                                // and the reload uses the res_local path held by yyMessage. The
                                // callback's data argument is not read.
                                viewHolder.locationImage.setTag("");
                                localBitmapCacheManager.loadFromCache(yyMessage.getRes_local(), viewHolder.locationImage);
                            }

                            @Override
                            public void onFailure(Request request, Throwable e) {
                                // Dropping the mark lets the next tap start another attempt.
                                downLoadWorkMap.remove(yyMessage.getPid());
                            }
                        });
            }
        }).start();
    }

    /**
     * Runs on the shared thread pool so that binding doesn't wait for the network. It sends a GET
     * to IMHelper's map URL with query parameters for the point, zoom level 10, a 200*200 image
     * and one marker labelled A at the same point.
     */
    private void loadAMapImage(final YYMessage message, final ImageView locationImage) {
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                BaseBuilder builder = YZHttpClient.get().url(IMHelper.getAMapImageUrl());
                Map<String, String> map = new HashMap<>();
                // Longitude comes before latitude, so longitude 116.4 and latitude 39.9 give
                // "116.4,39.9".
                map.put("location", message.getChatContent().getLongitude() + "," + message.getChatContent().getLatitude());
                map.put("zoom", "10");
                map.put("size", "200*200");
                // With the same coordinates the marker value becomes "mid,,A:116.4,39.9".
                map.put("markers", "mid,," + "A:" + message.getChatContent().getLongitude() + "," + message.getChatContent().getLatitude());
                map.put("key", "YOUR_AMAP_KEY");
                builder.params(map);
                builder.build().execute(new BitmapCallback() {

                    // The failure toast is posted to the UI thread through the context cast to
                    // BaseActivity, so this row must be built with a BaseActivity context.
                    @Override
                    public void onError(Request request, Throwable e) {
                        ((BaseActivity) getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showShort(getContext(), "加载地图失败");
                            }
                        });
                    }

                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        String path = YMStorageUtil.getLocationPath(message.getChatGroupId()).getPath();
                        // A random UUID names each file, so successive fetches for the same chat
                        // don't overwrite one another's images.
                        String fileName = UUID.randomUUID() + ".jpg";
                        File file = new File(path, fileName);
                        FileUtils.compressBmpToFile(bitmap, file);
                        ContentValues mContentValues = new ContentValues();
                        mContentValues.put("res_local", file.getAbsolutePath());
                        // Only the database row with this pid gets the new absolute path. The
                        // message object passed in keeps its old res_local.
                        YZIMDBManager.message().updateMessage(message.getPid(), mContentValues);

                    }
                });
            }
        });
    }

}
