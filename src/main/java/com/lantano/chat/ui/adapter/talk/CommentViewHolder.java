/*
 * Binds one comment row: the replier's avatar and name, an optional reply-to label, the text, a
 * picture grid and a divider. It also wires the taps that open the replier's profile, start a
 * reply or show the shared action menu. Names and avatars come from YZUserCache, and ownership
 * checks compare ids with the logged-in user from YZAppSession. bindComment must run before any
 * click handler, since it stores the Activity that startToUser and the menu use to start
 * activities.
 */
package com.lantano.chat.ui.adapter.talk;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantano.chat.R;
import com.lantano.chat.cache.YZUserCache;
import com.lantano.chat.control.YZAppSession;
import com.lantano.chat.entity.YZComment;
import com.lantano.chat.entity.YZTalk;
import com.lantano.chat.entity.YZUser;
import com.lantano.chat.helper.im.IMHelper;
import com.lantano.chat.ui.activity.InformAboutActivity;
import com.lantano.chat.ui.activity.UserMainActivity;
import com.lantano.chat.ui.widget.dialog.YZBottomDialog;
import com.lantano.chat.util.image.GlideUtil;
import com.lantano.sns.im.util.common.ToastUtil;

public class CommentViewHolder extends RecyclerView.ViewHolder {

    TextView nameView;
    ImageView avatarView;
    ImageView funcBtn;
    TextView contentView;
    RecyclerView picListView;

    LinearLayout expandBtn;

    TextView targetNameView;
    LinearLayout targetUserView;

    View divider;

    View itemView;
    Activity context;

    /**
     * Views are looked up once here; bindComment only fills them, so a recycled holder keeps these
     * references.
     */
    public CommentViewHolder(@NonNull View itemView) {
        super(itemView);
        this.itemView = itemView;

        nameView = itemView.findViewById(R.id.comment_floor_name);
        avatarView = itemView.findViewById(R.id.comment_floor_avatar);
        funcBtn = itemView.findViewById(R.id.comment_floor_func);
        contentView = itemView.findViewById(R.id.comment_floor_content);
        picListView = itemView.findViewById(R.id.floor_pic_list);
        expandBtn = itemView.findViewById(R.id.comment_floor_expand_btn);

        targetNameView = itemView.findViewById(R.id.comment_floor_target_name);
        targetUserView = itemView.findViewById(R.id.target_user_info);
        divider = itemView.findViewById(R.id.comment_floor_divider);
    }

    /**
     * hideDivider is true for the last comment of a group, and in that case the divider is hidden.
     */
    public void bindComment(Activity context, YZTalk talk, final YZComment comment, boolean hideDivider,
                            final OnTalkClickListener listener, final YZBottomDialog dialog) {
        this.context = context;
        // Either lookup can return null when the user is not cached; the name and avatar then fall
        // back to empty strings.
        YZUser user = YZUserCache.getInstance().getUser(comment.getReplierId());
        YZUser targetUser = YZUserCache.getInstance().getUser(comment.getTargetUserId());
        //目标用户
        final String targetName = targetUser == null ? "" : targetUser.getName();
        //谁回复的
        final String name = (YZAppSession.getInstance().getUserId() == comment.getReplierId())
                ? "我" : (user == null ? "" : user.getName());
        String avatar = user == null ? "" : user.getAvatar();

        GlideUtil.loadCircleImage(this.context, avatarView, avatar, R.drawable.icon_user_default_small,
                R.drawable.icon_user_default_small);
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startToUser(comment.getReplierId());
            }
        });
        nameView.setText(name);
        nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startToUser(comment.getReplierId());
            }
        });

        //标识目标用户
        if (YZAppSession.getInstance().getUserId() == talk.getTalkerId()
                && YZAppSession.getInstance().getUserId() == comment.getReplierId()) {
            targetUserView.setVisibility(View.VISIBLE);
            targetNameView.setText(targetName);
        } else {
            targetUserView.setVisibility(View.GONE);
        }

        // Tapping the text starts a reply; a comment without text has no text view to tap, but the
        // menu still offers reply.
        if (!TextUtils.isEmpty(comment.getContent())) {
            contentView.setVisibility(View.VISIBLE);
            contentView.setText(comment.getContent());
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reply(listener, comment, targetName, name);
                }
            });
        } else {
            contentView.setVisibility(View.GONE);
        }

        // A new listener capturing this comment is passed each time the menu opens, so the one
        // dialog shared by all rows acts on the comment whose button was tapped.
        funcBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.showDialog(new YZBottomDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(int id, Object obj) {
                        switch (id) {
                            case 10:
                                reply(listener, comment, targetName, name);
                                break;
                            case 3:
                                // copy gets the raw content, which can be empty because content is
                                // optional for a comment.
                                IMHelper.copy(comment.getContent(), context);
                                ToastUtil.showShort(context, "复制成功");
                                break;
                            case 4:
                                Intent intent = new Intent(context, InformAboutActivity.class);
                                // The complaint screen receives the comment id under the
                                // EXTRA_TALK_ID key.
                                intent.putExtra("EXTRA_TALK_ID", comment.getCommentId());
                                context.startActivity(intent);
                                break;
                        }
                    }
                });
            }
        });

        //设置图片布局
        if (comment.getImgList() != null && comment.getImgList().size() > 0) {
            // A fresh TalkPicAdapter is built on every bind with this comment's image list, laid
            // out in a three-column grid.
            TalkPicAdapter pAdapter = new TalkPicAdapter(context);
            pAdapter.setData(picListView, comment.getImgList());
            picListView.setVisibility(View.VISIBLE);
            picListView.setLayoutManager(new GridLayoutManager(context, 3));
            // Binds repeat on recycled holders, so the spacing decoration is added only when none
            // exists; adding one per bind would stack the right offsets.
            if (picListView.getItemDecorationCount() == 0) {
                picListView.addItemDecoration(new TalkPicAdapter.TalkPicDecoration(context));
            }
            picListView.setAdapter(pAdapter);
        } else {
            picListView.setVisibility(View.GONE);
        }

        // hideDivider comes from the adapter's lastChild flag for this position.
        if (hideDivider) {
            divider.setVisibility(View.GONE);
        } else {
            divider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses the Activity stored by the latest bindComment; the profile screen receives the user id
     * under the "id" key.
     */
    private void startToUser(long uid) {
        Intent intent = new Intent(context, UserMainActivity.class);
        intent.putExtra("id", uid);
        context.startActivity(intent);
    }

    /**
     * Picks who the reply is addressed to. If the logged-in user wrote this comment, the reply
     * goes to the comment's target user with targetName; otherwise it goes to the replier with
     * name. Example: with user 5 logged in and a comment from replier 5 to target 8, the listener
     * gets 8. Nothing happens when no listener is set.
     */
    private void reply(OnTalkClickListener listener, YZComment comment, String targetName, String name) {
        if (listener != null) {
            //发布者
            if (YZAppSession.getInstance().getUserId() == comment.getReplierId()) {
                listener.onTalkClick(comment.getTalkId(), comment.getTargetUserId(), targetName);
            } else {
                listener.onTalkClick(comment.getTalkId(), comment.getReplierId(), name);
            }
        }
    }
}
