/*
 * Shared binding for image chat rows. bindView shows a rounded thumbnail from the message's local
 * thumbnail path. A click opens the chat's image pager when that file exists, and otherwise starts
 * a thumbnail download. downLoadWorkMap, keyed by message pid, marks running downloads so that
 * repeated taps don't start another one. Each download runs on a new thread and clears its mark on
 * success or failure, and a long press opens the message operation dialog. Subclasses supply
 * getView and getRowType and must tag their views with an ImageRowViewHolder.
 */
package com.lantano.chat.ui.adapter.chat.image;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.lantano.chat.R;
import com.lantano.chat.ui.activity.imagepager.ChatImagePagerActivity;
import com.lantano.chat.ui.adapter.chat.BaseMessageRow;
import com.lantano.chat.util.image.GlideUtil;
import com.lantano.sns.im.control.res.MessageResDownloadTask;
import com.lantano.sns.im.db.YZIMDBManager;
import com.lantano.sns.im.entity.YYMessage;
import com.lantano.sns.im.entity.message.YYCombineMessage;
import com.lantano.sns.im.http.Request;
import com.lantano.sns.im.listener.ResHttpCallBack;
import com.lantano.sns.im.util.common.DensityUtils;
import com.lantano.sns.im.util.common.FileUtils;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 图片基类
 */
public abstract class ImageMessageRow extends BaseMessageRow {

    private Context context;
    /**
     * Holds true while a thumbnail download for that pid runs. Entries are removed on success and
     * on failure, so a later tap can start the download again.
     */
    private HashMap<String, Boolean> downLoadWorkMap = new HashMap<>();

    public ImageMessageRow(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View bindView(View view, final YYMessage yyMessage) {
        Object tag = view.getTag();
        // A view whose tag is not an ImageRowViewHolder is returned unchanged and without
        // listeners.
        if (tag instanceof ImageRowViewHolder) {
            final ImageRowViewHolder viewHolder = (ImageRowViewHolder) tag;
            //显示图片
            viewHolder.imageImage.setVisibility(View.VISIBLE);
            // When the ImageView's tag is null or differs from this message's thumbnail path, the
            // placeholder is shown first. This way a recycled view doesn't keep the picture of the
            // message it showed before.
            if (viewHolder.imageImage.getTag() == null || !viewHolder.imageImage.getTag().equals(yyMessage.getRes_thumb_local())) {
                viewHolder.imageImage.setImageResource(R.drawable.icon_chat_default_image);
            }
            // The corner radius is 8 dp converted to pixels for the screen density, and the
            // default drawable is passed for both drawable arguments.
            GlideUtil.loadRoundedCornersImage(context, viewHolder.imageImage, yyMessage.getRes_thumb_local(), R.drawable.icon_chat_default_image,
                    R.drawable.icon_chat_default_image, DensityUtils.dipTopx(context, 8));
            viewHolder.imageImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (FileUtils.isFileExist(yyMessage.getRes_thumb_local())) {
                        Intent intent = new Intent(getContext(), ChatImagePagerActivity.class);
                        // Direction 1 uses the recipient id as the chat id and any other direction
                        // uses the sender id. For example, direction 1 with toId "u2" opens the
                        // images of chat u2.
                        String chatId = yyMessage.getDirection() == 1 ? yyMessage.getToId() : yyMessage.getFromId();
                        // All image messages of that chat go to the pager as one Serializable
                        // extra, and this message's _id tells the pager which image is current.
                        intent.putExtra("EXTRA_IMAGE_CHATS", (Serializable) YZIMDBManager.message().queryImageMessage(chatId));
                        intent.putExtra("EXTRA_IMAGE_CURID", yyMessage.get_id());
                        getContext().startActivity(intent);
                    } else {
                        // A download starts only when this pid has no entry or a false one, so a
                        // tap during a running fetch does nothing.
                        if (downLoadWorkMap.get(yyMessage.getPid()) == null || !downLoadWorkMap.get(yyMessage.getPid())) {
                            download(viewHolder, yyMessage);
                        }
                    }
                }
            });
            viewHolder.imageImage.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showOpMessageDialog(yyMessage, true, false);
                    // Returning true consumes the long press so no click follows.
                    return true;
                }
            });
        }
        return view;
    }

    /**
     * The pid is marked before the thread starts, so a second tap finds true and is ignored. The
     * request asks for the DOWNLOAD_THRUMB variant of the combined message.
     */
    private synchronized void download(final ImageRowViewHolder viewHolder, final YYMessage yyMessage) {
        downLoadWorkMap.put(yyMessage.getPid(), true);
        final YYCombineMessage combineMessage = new YYCombineMessage(yyMessage.getPid(), yyMessage);
        new Thread(new Runnable() {
            @Override
            public void run() {
                MessageResDownloadTask.getInstance().downLoad(yyMessage.getChatGroupId(), combineMessage,
                        MessageResDownloadTask.DownloadMark.DOWNLOAD_THRUMB.ordinal(), new ResHttpCallBack.ResDownloadCallBack() {
                            @Override
                            public void onProgress(int total, int current) {
                            }

                            @Override
                            public void onSuccess(String data) {
                                downLoadWorkMap.remove(yyMessage.getPid());
                                // The row shows, and the next tap opens, the fetched thumbnail.
                                yyMessage.setRes_thumb_local(data);
                                // An empty tag never equals a non-empty thumbnail path, so the
                                // next bindView of this view resets to the placeholder before
                                // loading.
                                viewHolder.imageImage.setTag("");
                                GlideUtil.loadRoundedCornersImage(context, viewHolder.imageImage, yyMessage.getRes_thumb_local(), R.drawable.icon_chat_default_image,
                                        R.drawable.icon_chat_default_image, DensityUtils.dipTopx(context, 8));
                            }

                            @Override
                            public void onFailure(Request request, Throwable e) {
                                // Removing the mark lets the next tap try the download again.
                                downLoadWorkMap.remove(yyMessage.getPid());
                            }
                        });
            }
        }).start();
    }

}
