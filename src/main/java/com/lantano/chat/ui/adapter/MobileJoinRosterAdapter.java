/*
 * Shows a list of phone contacts, one RosterItem per row, and splits rows by whether the contact
 * has a linked app user. A row with a user shows that user's avatar and app name, plus one of
 * three states chosen by the user's relationship value: an add button, an already-added label, or
 * neither. A row without a user shows an invite button that opens the SMS app with a prefilled
 * message. The add button opens a text-input dialog, and its text is sent as a friend request on a
 * pool thread, with the result reported by toast. setData only swaps the list reference and does
 * not notify the adapter.
 */
package com.lantano.chat.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantano.chat.R;
import com.lantano.chat.control.YZAppServer;
import com.lantano.chat.control.YZAppSession;
import com.lantano.chat.control.YZDBHandler;
import com.lantano.chat.control.listener.YZAppCallback;
import com.lantano.chat.entity.RosterItem;
import com.lantano.chat.entity.YZUser;
import com.lantano.chat.ui.widget.dialog.YZCustomDialog;
import com.lantano.chat.util.image.GlideUtil;
import com.lantano.sns.im.util.common.ToastUtil;
import com.lantano.sns.im.util.thread.CommonThreadPoolExecutor;

import java.util.List;

public class MobileJoinRosterAdapter extends RecyclerView.Adapter<MobileJoinRosterAdapter.MobileRosterViewHolder> {
    private List<RosterItem> dataList;
    private Context context;
    /**
     * Set again on each showEditDialog call and read back by that dialog's OK handler to fetch the
     * typed text.
     */
    private YZCustomDialog.Builder builder;

    public MobileJoinRosterAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<RosterItem> dataList) {
        this.dataList = dataList;
    }

    @Override
    public MobileRosterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_mobile_join_roster, null, false);
        return new MobileRosterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MobileRosterViewHolder holder, final int position) {
        // Binds nothing when the list is null or shorter than position.
        if (dataList != null && dataList.size() > position) {
            final RosterItem roster = dataList.get(position);
            holder.mobileName.setText(roster.getRosterName());
            if (roster.getUser() != null) {
                final YZUser user = roster.getUser();
                GlideUtil.loadCircleImage(context, holder.avatar, user.getAvatar(), R.drawable.icon_user_default_small, R.drawable.icon_user_default_small);
                holder.appInfo.setVisibility(View.VISIBLE);
                holder.appName.setText(user.getName());
                // Each branch sets the visibility of add, added and invite, because a recycled
                // holder may still carry another row's state.
                switch (user.getUserShip()) {
                    case 1:  //陌生人
                        holder.add.setVisibility(View.VISIBLE);
                        holder.added.setVisibility(View.GONE);
                        holder.invite.setVisibility(View.GONE);
                        holder.add.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Opens the greeting dialog for this user with empty starting
                                // text.
                                showEditDialog("", user);
                            }
                        });
                        break;
                    // Value 2 shows the already-added label with no click action.
                    case 2:
                        holder.add.setVisibility(View.GONE);
                        holder.added.setVisibility(View.VISIBLE);
                        holder.invite.setVisibility(View.GONE);
                        break;
                    // Any other relationship value hides all three controls, which leaves only the
                    // name and avatar.
                    default:
                        holder.add.setVisibility(View.GONE);
                        holder.added.setVisibility(View.GONE);
                        holder.invite.setVisibility(View.GONE);

                }
            } else {
                // No image load runs in this branch, so the default avatar is set explicitly to
                // replace a recycled row's picture.
                holder.avatar.setImageResource(R.drawable.icon_user_default_small);
                holder.appInfo.setVisibility(View.GONE);
                holder.add.setVisibility(View.GONE);
                holder.added.setVisibility(View.GONE);
                holder.invite.setVisibility(View.VISIBLE);
                holder.invite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The contact's phone number becomes the SMS recipient.
                        sendSMS(roster.getMobile());
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        if (dataList != null) {
            return dataList.size();
        }
        return 0;
    }

    /**
     * Builds and shows a new dialog on each call, with an editable field prefilled with content.
     * OK starts the friend request and Cancel only dismisses the dialog.
     */
    public void showEditDialog(String content, final YZUser user) {
        LayoutInflater inflater = LayoutInflater.from(context);
        builder = new YZCustomDialog.Builder(context);
        builder.setTitle("问候语");
        builder.setEditView(inflater, content);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                builder.getInput();
                // The network call runs on the shared thread pool rather than the UI thread. The
                // callback shows a confirmation toast on success and a retry toast on error.
                CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // The text typed in the dialog is sent as the request message, together
                        // with the target user's id.
                        YZAppServer.addFriend(user.getUserId(), builder.getInput(), new YZAppCallback() {
                            @Override
                            public void onSuccess(Object obj) {
                                ToastUtil.showShort(context, "好友请求发送成功");
                            }

                            @Override
                            public void onError(int errorCode, String msg) {
                                ToastUtil.showShort(context, "申请发送失败，请重试！");
                            }
                        });
                    }
                });
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Opens the device's messaging app addressed to mobile, with an invitation as the body.
     * ACTION_SENDTO with an smsto: URI limits the handlers to SMS apps.
     */
    private void sendSMS(String mobile) {
        Uri uri = Uri.parse("smsto:" + mobile);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        // Looks up the signed-in user in the local database to personalise the message; when the
        // user is not found, the body leaves out the name.
        YZUser user = YZDBHandler.queryUser(YZAppSession.getInstance().getUserId());
        String body;
        if (user != null) {
            body = "我是" + user.getName() + ",下载星聊APP，和我一起聊天吧";
        } else {
            body = "下载星聊APP，和我一起聊天吧";
        }
        // sms_body is the extra that messaging apps read as prefilled text.
        intent.putExtra("sms_body", body);
        context.startActivity(intent);
    }

    /**
     * Looks up each child view once, so binding does not repeat the findViewById calls.
     */
    static class MobileRosterViewHolder extends RecyclerView.ViewHolder {
        TextView mobileName;
        TextView appName;
        View appInfo;
        ImageView avatar;
        View add;
        TextView added;
        TextView invite;

        public MobileRosterViewHolder(View view) {
            super(view);
            mobileName = (TextView) view.findViewById(R.id.roster_name);
            appName = (TextView) view.findViewById(R.id.app_name);
            appInfo = view.findViewById(R.id.app_info);
            avatar = (ImageView) view.findViewById(R.id.roster_avatar);
            add = view.findViewById(R.id.roster_add);
            added = (TextView) view.findViewById(R.id.roster_has_add);
            invite = (TextView) view.findViewById(R.id.roster_invite);
        }
    }
}
