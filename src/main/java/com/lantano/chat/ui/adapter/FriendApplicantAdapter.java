/*
 * Lists incoming friend requests from YZFriend entries. Each row shows the applicant's name and
 * avatar from YZUserCache, an optional greeting, and agree and refuse buttons. Tapping the avatar
 * or the name opens UserMainActivity with that user's id. A button click goes to handleRequest,
 * which shows the host's progress dialog and runs the server call on CommonThreadPoolExecutor.
 * Back on the UI thread, it removes the row on success or shows a failure toast, and it dismisses
 * the dialog in both cases.
 */
package com.lantano.chat.ui.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lantano.chat.R;
import com.lantano.chat.cache.YZUserCache;
import com.lantano.chat.control.YZAppServer;
import com.lantano.chat.control.listener.YZAppCallback;
import com.lantano.chat.entity.YZFriend;
import com.lantano.chat.entity.YZUser;
import com.lantano.chat.ui.activity.UserMainActivity;
import com.lantano.chat.ui.base.BaseActivity;
import com.lantano.chat.util.image.GlideUtil;
import com.lantano.sns.im.util.common.ToastUtil;
import com.lantano.sns.im.util.thread.CommonThreadPoolExecutor;

import java.util.List;

public class FriendApplicantAdapter extends RecyclerView.Adapter<FriendApplicantAdapter.ApplicantViewHolder> {

    /**
     * Typed as BaseActivity because handleRequest uses its showProgress, dismissProgress and
     * runOnUiThread, besides using it as a Context for inflating and image loading.
     */
    private BaseActivity context;
    private List<YZFriend> dataList;

    public FriendApplicantAdapter(BaseActivity context) {
        this.context = context;
    }

    public void setData(List<YZFriend> dataList) {
        this.dataList = dataList;
    }

    @Override
    public ApplicantViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate((R.layout.item_friend_applicant), null, false);
        return new ApplicantViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ApplicantViewHolder holder, final int position) {
        final YZFriend friend = dataList.get(position);
        // On a cache miss an empty YZUser is used, so the row still binds instead of failing on
        // null.
        YZUser friendUser = YZUserCache.getInstance().getUser(friend.getFriendId());
        if (friendUser == null) {
            friendUser = new YZUser();
        }
        holder.name.setText(friendUser.getName());
        holder.btn.setVisibility(View.VISIBLE);
        holder.refuseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The process code is 1 for refuse and 0 for agree, passed as-is to
                // handleFriendRequest.
                handleRequest(friend.getFriendId(), 1, holder.btn, position);
            }
        });
        holder.agreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleRequest(friend.getFriendId(), 0, holder.btn, position);
            }
        });

        // A final copy is needed so the anonymous click listeners can capture it; on a cache miss
        // it is the empty fallback user.
        final YZUser user = friendUser;
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserMainActivity.class);
                intent.putExtra("id", user.getUserId());
                context.startActivity(intent);
            }
        });
        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserMainActivity.class);
                intent.putExtra("id", user.getUserId());
                context.startActivity(intent);
            }
        });

        // The same default drawable is passed for both image arguments.
        GlideUtil.loadCircleImage(context, holder.avatar, friendUser.getAvatar(), R.drawable.icon_user_default_small
                , R.drawable.icon_user_default_small);
        // A null or empty greeting hides the text with GONE, which collapses its space. Both
        // branches set visibility because rows are reused for other entries.
        if (!TextUtils.isEmpty(friend.getGreeting())) {
            holder.msg.setVisibility(View.VISIBLE);
            holder.msg.setText(friend.getGreeting());
        } else {
            holder.msg.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // Before setData is called the list is null and counts as empty.
        if (dataList != null) {
            return dataList.size();
        }
        return 0;
    }

    /**
     * Both outcomes are posted through runOnUiThread, so the toast, list change, refresh and
     * dialog dismissal happen on the UI thread whichever thread delivers the callback.
     */
    private void handleRequest(final long friendId, final int process, final View view, final int position) {
        context.showProgress("请稍后");
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                YZAppServer.handleFriendRequest(friendId, process, new YZAppCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.show(context, "操作成功", Toast.LENGTH_SHORT);
                                // Removes the entry at the position captured at bind time, then a
                                // full refresh rebinds the rest at their new positions. For
                                // example, with three requests, acting on row 0 leaves two, which
                                // rebind as rows 0 and 1.
                                dataList.remove(position);
                                notifyDataSetChanged();
                                context.dismissProgress();
                            }
                        });
                    }

                    @Override
                    public void onError(int code, String msg) {
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.show(context, "操作失败，请重试", Toast.LENGTH_SHORT);
                                // On failure the list is left unchanged, so the same row can be
                                // tried again.
                                context.dismissProgress();
                            }
                        });
                    }
                });
            }
        });

    }

    class ApplicantViewHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        TextView name, agreeBtn, refuseBtn, msg;
        View btn;

        public ApplicantViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.applicant_avatar);
            name = (TextView) itemView.findViewById(R.id.applicant_name);
            agreeBtn = (TextView) itemView.findViewById(R.id.agree_btn);
            refuseBtn = (TextView) itemView.findViewById(R.id.refuse_btn);
            msg = (TextView) itemView.findViewById(R.id.applicant_msg);
            btn = itemView.findViewById(R.id.btn);
        }
    }
}
