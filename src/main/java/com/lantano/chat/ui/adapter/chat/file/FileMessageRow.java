/*
 * Fills a file bubble from a message: an icon and name taken from the file name, a status label
 * chosen by direction and res_status, and a size label in kilobytes. A tap either offers to
 * download the file or opens the local copy, and a long press opens the message options dialog.
 * The download prompt needs the row's context to be an Activity and runs MessageResDownloadTask on
 * a new thread.
 */
package com.lantano.chat.ui.adapter.chat.file;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.lantano.chat.R;
import com.lantano.chat.ui.adapter.chat.BaseMessageRow;
import com.lantano.chat.ui.widget.dialog.YZCustomDialog;
import com.lantano.chat.util.common.DensityUtil;
import com.lantano.chat.util.file.FileUtil;
import com.lantano.sns.im.control.res.MessageResDownloadTask;
import com.lantano.sns.im.entity.YYMessage;
import com.lantano.sns.im.util.common.FileUtils;
import com.lantano.sns.im.util.common.ToastUtil;

/**
 * 描述: 文件(基类)
 */

public abstract class FileMessageRow extends BaseMessageRow {

    public FileMessageRow(Context context) {
        super(context);
    }

    /**
     * 绑定数据
     */
    @Override
    public View bindView(View itemView, final YYMessage yyMessage) {
        // Only a FileRowViewHolder tag is bound; with any other tag the view is returned
        // untouched.
        Object tag = itemView.getTag();
        if (tag instanceof FileRowViewHolder) {
            FileRowViewHolder messageViewHolder = (FileRowViewHolder) tag;

            messageViewHolder.fileArea.setVisibility(View.VISIBLE);

            messageViewHolder.fileArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // res_status 0 or 2 offers a download. Status 1 opens the local file, or
                    // offers the download again if the file is gone. Any other value, such as 3,
                    // makes the tap do nothing.
                    if (yyMessage.getRes_status() == 0
                            || yyMessage.getRes_status() == 2) {
                        FileMessageRow.this.showDownLoadFileDialog(yyMessage);
                    } else if (yyMessage.getRes_status() == 1) {

                        // 是否存在
                        if (!FileUtils.isFileExist(yyMessage.getRes_local())) {
                            FileMessageRow.this.showDownLoadFileDialog(yyMessage);
                        } else {
                            // Any exception from opening, such as no app able to handle the file,
                            // becomes a toast instead of a crash.
                            try {
                                FileUtils.openFile(yyMessage.getChatContent().getFileName(), yyMessage.getRes_local(), getContext());
                            } catch (Exception e) {
                                ToastUtil.showLong(getContext(), "没有应用程序可执行此操作。");
                            }
                        }
                    }
                }
            });

            messageViewHolder.fileArea.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showOpMessageDialog(yyMessage, true, false);
                    // Returning true reports the long press as consumed.
                    return true;
                }
            });

            messageViewHolder.fileIcon.setImageResource(FileUtil.getFileIcon(yyMessage.getChatContent().getFileName()));

            messageViewHolder.fileName.setText(yyMessage.getChatContent().getFileName());

            // The name is capped at 30% of screen width, which is 324 px on a 1080 px screen.
            messageViewHolder.fileName.setMaxWidth( (int) (0.3 * DensityUtil.getScreenWidth(getContext())));

            // 根据状态显示文本
            // 接收的文件
            if (yyMessage.getDirection() == 0) {
                // Direction 0 means received, so the labels use download wording: 0 and 2 show not
                // downloaded, 3 shows downloading and any other value shows downloaded. The sent
                // branch uses the same mapping with upload wording.
                if (yyMessage.getRes_status() == 0) {
                    messageViewHolder.fileState.setText("未下载");
                } else if (yyMessage.getRes_status() == 3) {
                    messageViewHolder.fileState.setText("下载中");
                } else if (yyMessage.getRes_status() == 2) {
                    messageViewHolder.fileState.setText("未下载");
                } else {
                    messageViewHolder.fileState.setText("已下载");
                }
            } else { // 发送的文件
                if (yyMessage.getRes_status() == 0) {
                    messageViewHolder.fileState.setText("未上传");
                } else if (yyMessage.getRes_status() == 3) {
                    messageViewHolder.fileState.setText("上传中");
                } else if (yyMessage.getRes_status() == 2) {
                    messageViewHolder.fileState.setText("未上传");
                } else {
                    messageViewHolder.fileState.setText("已上传");
                }
            }

            // 文件大小显示
            if(yyMessage.getChatContent().getFileSize() > 0){
                // A size of 0 or less hides the label, so a recycled view never shows an old size.
                messageViewHolder.fileSize.setText(FileUtils.bytes2kb(yyMessage.getChatContent().getFileSize()));
                messageViewHolder.fileSize.setVisibility(View.VISIBLE);
            } else {
                messageViewHolder.fileSize.setVisibility(View.GONE);
            }
        }
        return itemView;
    }

    /**
     * 弹出下载文件提示框
     */
    private void showDownLoadFileDialog(final YYMessage entity) {
        // Casting the context to Activity throws ClassCastException for any other kind of context.
        // Each confirmation starts its own thread with a null callback, and nothing here tracks
        // downloads already running or reports their result. The negative button only dismisses
        // the dialog.
        new YZCustomDialog.Builder((Activity) getContext()).setTitle("下载").setMessage(
                getContext().getResources().getString(R.string.download_file, FileUtils.bytes2kb(entity.getChatContent().getFileSize()))).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                new Thread() {
                    @Override
                    public void run() {
                        MessageResDownloadTask.getInstance().downLoad(entity, MessageResDownloadTask.DownloadMark.DOWNLOAD_COMPRESS.ordinal(), null);
                    }
                }.start();
            }
        }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        }).create().show();
    }
}
