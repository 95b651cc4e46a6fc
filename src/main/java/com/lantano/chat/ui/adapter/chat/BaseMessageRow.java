/*
 * Defines the common contract for chat message row renderers, plus a shared options dialog for a
 * single message. ChatAdapter keeps one instance per view type. It calls getView to create or
 * reuse a row view, then bindView to fill it for one message. When isBindCommonView returns true,
 * it binds the shared date, avatar, name and status parts through the BaseRowViewHolder it reads
 * from the view's tag. Subclasses call showOpMessageDialog to offer revoke, delete, forward and
 * copy for one message.
 */
package com.lantano.chat.ui.adapter.chat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.lantano.chat.R;
import com.lantano.chat.helper.im.IMHelper;
import com.lantano.chat.ui.activity.ChatActivity;
import com.lantano.chat.ui.activity.message.ForwardMessageActivity;
import com.lantano.chat.util.common.DensityUtil;
import com.lantano.sns.im.core.YZIMChatServer;
import com.lantano.sns.im.db.YZIMDBManager;
import com.lantano.sns.im.entity.YYMessage;
import com.lantano.sns.im.listener.YYIMCallBack;
import com.lantano.sns.im.util.common.ToastUtil;

public abstract class BaseMessageRow {

    private Context context;

    public BaseMessageRow(Context context) {
        this.context = context;
    }

    public abstract int getRowType();

    /**
     * Called after getView with the view that getView returned, to fill the message-specific
     * content; ChatAdapter ignores the returned view and keeps the one from getView.
     */
    public abstract View bindView(View convertView, YYMessage entity);

    /**
     * When isBindCommonView is true, the returned view's tag must be a BaseRowViewHolder, because
     * ChatAdapter casts the tag and binds the shared parts through it; convertView may be a
     * recycled row or null.
     */
    public abstract View getView(View convertView, ViewGroup viewGroup);

    /**
     * Return false for rows without the shared date, avatar or status views, so ChatAdapter skips
     * bindCommonView and never reads the tag.
     */
    public boolean isBindCommonView() {
        return true;
    }

    public Context getContext() {
        return context;
    }

    protected void showOpMessageDialog(final YYMessage message, boolean canForward, boolean canCopy) {
        final Dialog dialog = new Dialog(context, R.style.DialogStyle);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_chat_message_row_op, null);

        dialog.setContentView(view);
        View revoke = view.findViewById(R.id.revoke);
        // received messages cannot be revoked
        if (message.getDirection() == 0) {
            revoke.setVisibility(View.GONE);
        } else {
            revoke.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Elapsed whole minutes, truncated by integer division: 170,000 ms gives 2 and
                    // may still be revoked, while 180,000 ms gives 3 and is refused, so the window
                    // is just under three minutes.
                    long minute = (System.currentTimeMillis() - message.getDate()) / (1000 * 60);
                    if (minute <= 2) {
                        // The server call reports back through this callback, and the dialog stays
                        // open until onSuccess or onError dismisses it.
                        YZIMChatServer.message().revokeMessage(message.getChatGroupId(), message.getChat_type(), message.getPid(), new YYIMCallBack() {
                            @Override
                            public void onSuccess(Object data) {
                                Log.i("showOpMessageDiglog", "success");
                                dialog.dismiss();
                            }

                            @Override
                            public void onError(int code, final String message) {
                                Log.w("showOpMessageDiglog", message);
                                // runOnUiThread lets the toast show whichever thread delivers the
                                // callback; with a non-Activity context no toast appears, but the
                                // dialog is still dismissed below.
                                if (context instanceof Activity) {
                                    ((Activity) context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(context, "消息撤回失败", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                                dialog.dismiss();
                            }

                            @Override
                            public void onProgress(int progress, String status) {

                            }
                        });
                    } else {
                        ToastUtil.showShort(context, "消息已无法撤回");
                    }
                }
            });
        }

        view.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the message from the local database by pid only; this dialog does not
                // change the adapter's list, so any refresh of the displayed rows has to happen
                // elsewhere.
                YZIMDBManager.chat().deleteSingleChat(message.getPid());
                dialog.dismiss();
            }
        });

        View forward = view.findViewById(R.id.forward);
        if (canForward) {
            forward.setVisibility(View.VISIBLE);
            forward.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Requires the context to be an Activity; the forward screen receives only the
                    // message pid, and its result returns to that Activity under
                    // ChatActivity.REQUEST_FORWORD.
                    dialog.dismiss();
                    Intent intent = new Intent(context, ForwardMessageActivity.class);
                    intent.putExtra(ForwardMessageActivity.EXTRA_PID, message.getPid());
                    ((Activity) context).startActivityForResult(intent, ChatActivity.REQUEST_FORWORD);
                }
            });
        } else {
            forward.setVisibility(View.GONE);
        }

        View copy = view.findViewById(R.id.copy);
        if (canCopy) {
            copy.setVisibility(View.VISIBLE);
            copy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // The message text is passed through IMHelper.ToDBC before it reaches the
                    // clipboard, and then a toast confirms the copy.
                    IMHelper.copy(IMHelper.ToDBC(message.getChatContent().getMessage()), context);
                    ToastUtil.showShort(context, "已成功复制到剪贴板");
                }
            });
        } else {
            copy.setVisibility(View.GONE);
        }
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Width is 70% of the screen width, truncated to an int: a screen 1080 px wide gives 756
        // px.
        lp.width = (int) (0.7 * DensityUtil.getScreenWidth(context));
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

    }

}
