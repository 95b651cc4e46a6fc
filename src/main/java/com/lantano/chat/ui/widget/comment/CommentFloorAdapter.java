/*
 * Shows a list of comments as "floor" rows in a RecyclerView and collapses long lists behind an
 * expand row. setData stores the list and rebuilds the HideFloor state. getItemCount,
 * getItemViewType and onBindViewHolder all read that state, so in hidden mode row 0 is the expand
 * button and the other rows show only the newest displayCount comments from the end of the list.
 * Tapping the expand row enlarges or drops the hidden state and rebinds every row. Each comment
 * row looks up its replier and target users through YZUserCache and passes content taps to the
 * OnTalkClickListener.
 */
package com.lantano.chat.ui.widget.comment;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantano.chat.R;
import com.lantano.chat.cache.YZUserCache;
import com.lantano.chat.control.YZAppSession;
import com.lantano.chat.entity.YZComment;
import com.lantano.chat.entity.YZUser;
import com.lantano.chat.ui.activity.UserMainActivity;
import com.lantano.chat.ui.adapter.talk.OnTalkClickListener;
import com.lantano.chat.ui.adapter.talk.TalkPicAdapter;
import com.lantano.chat.ui.widget.emoji.view.ExpandTextView;
import com.lantano.chat.util.image.GlideUtil;

import java.util.List;

public class CommentFloorAdapter extends RecyclerView.Adapter<CommentFloorAdapter.FloorViewHolder> {

    private Context context;
    private List<YZComment> dataList;
    private OnTalkClickListener listener;
    /**
     * Compared only with CommentFloorView.TYPE_RECEIVE, to decide whether a row shows the target
     * user.
     */
    private int type;

    private static final int TYPE_NORMAL = 1;
    private static final int TYPE_EXPAND = 2;

    /**
     * Stays null until setData runs; isHide treats null as not hidden.
     */
    private HideFloor hideFloor;
    private static final int OVERFLOW_COMMENT_COUNT = 10;
    private static final int EXPAND_COMMENT_COUNT = 20;

    // 隐藏评论, 每次展开评论20条
    private static class HideFloor {
        boolean isHideFloor;
        int displayCount;
    }

    public CommentFloorAdapter(Context context) {
        this.context = context;
    }

    /**
     * Also resets any earlier expansion, but does not notify the adapter;
     * CommentFloorView.notifyFloorData performs the refresh.
     */
    public void setData(List<YZComment> dataList) {
        this.dataList = dataList;
        setHideFloor();
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setOnTalkClickListener(OnTalkClickListener listener) {
        this.listener = listener;
    }

    @Override
    public FloorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = TYPE_EXPAND == viewType ? LayoutInflater.from(context).inflate(R.layout.item_comment_floor_expand, parent, false)
                : LayoutInflater.from(context).inflate(R.layout.item_comment, parent, false);
        FloorViewHolder holder = new FloorViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(FloorViewHolder holder, int position) {
        // In hidden mode adapter position 0 is the expand row, so comment rows are shifted by one.
        if (isHide()) {
            if (position == 0) {
                buildExpand(holder);
            } else {
                // Maps rows 1..displayCount onto the last displayCount comments: with 50 comments
                // and displayCount 3, rows 1, 2 and 3 bind indexes 47, 48 and 49.
                bindData(holder, dataList.size() - hideFloor.displayCount + position - 1);
            }
        } else {
            bindData(holder, position);
        }

    }

    private void bindData(FloorViewHolder holder, int position) {
        // An out-of-range index or a null entry returns without touching the holder's views.
        if (dataList == null || dataList.size() <= position) {
            return;
        }
        final YZComment comment = dataList.get(position);
        if (comment == null) {
            return;
        }

        YZUser replyUser = YZUserCache.getInstance().getUser(comment.getReplierId());
        YZUser targetUser = YZUserCache.getInstance().getUser(comment.getTargetUserId());
        String targetName = targetUser == null ? "" : targetUser.getName();
        String name = replyUser == null ? "" : replyUser.getName();
        // Comments by the signed-in user show a fixed self label instead of the cached name, and
        // finalName carries that label into the content tap handler.
        if (YZAppSession.getInstance().getUserId() == comment.getReplierId())
            name = "我";
        String avatar = replyUser == null ? "" : replyUser.getAvatar();

        GlideUtil.loadCircleImage(context, holder.avatar, avatar, R.drawable.icon_user_default_small, R.drawable.icon_user_default_small);
        holder.name.setText(name);
        final String finalName = name;
        final String finalTargetName = targetName;
        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, UserMainActivity.class);
                intent.putExtra("id", comment.getReplierId());
                context.startActivity(intent);
            }
        });

        // The target name row appears only in the receive list, and only on the signed-in user's
        // own replies.
        if (CommentFloorView.TYPE_RECEIVE == type && YZAppSession.getInstance().getUserId() == comment.getReplierId()) {
            holder.targetUserView.setVisibility(View.VISIBLE);
            holder.targetName.setText(targetName);
        } else {
            holder.targetUserView.setVisibility(View.GONE);
        }


        if (!TextUtils.isEmpty(comment.getContent())) {
            holder.content.setVisibility(View.VISIBLE);
            holder.content.setText(comment.getContent());
            holder.content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // A reply addresses the other party: the target user when the signed-in
                        // user wrote the comment, otherwise its replier.
                        if (YZAppSession.getInstance().getUserId() == comment.getReplierId())
                            listener.onTalkClick(comment.getTalkId(), comment.getTargetUserId(), finalTargetName);
                        else
                            listener.onTalkClick(comment.getTalkId(), comment.getReplierId(), finalName);
                    }
                }
            });


        } else {
            holder.content.setVisibility(View.GONE);
        }

        // Each bind attaches a new TalkPicAdapter in a three-column grid, and the list is hidden
        // when the comment has no images.
        if (comment.getImgList() != null && comment.getImgList().size() > 0) {
            TalkPicAdapter adapter = new TalkPicAdapter(context);
            adapter.setData(holder.picListView, comment.getImgList());

            holder.picListView.setVisibility(View.VISIBLE);
            holder.picListView.setLayoutManager(new GridLayoutManager(context, 3));
            holder.picListView.setAdapter(adapter);
        } else {
            holder.picListView.setVisibility(View.GONE);
        }


    }

    /**
     * Binds only the click handler, which recomputes the hidden state and rebinds every row.
     */
    private void buildExpand(FloorViewHolder holder) {
        holder.expandBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateHideFloor();
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        if (dataList != null) {
            // Hidden mode shows displayCount comments plus the expand row, for example 4 rows for
            // 50 comments at first.
            return isHide() ? hideFloor.displayCount + 1 : dataList.size();
        }

        return 0;

    }

    @Override
    public int getItemViewType(int position) {
        return isHide() && position == 0 ? TYPE_EXPAND : TYPE_NORMAL;
    }

    class FloorViewHolder extends RecyclerView.ViewHolder {

        TextView name;
        TextView targetName;
        ImageView avatar, funcBtn;
        ExpandTextView content;
        RecyclerView picListView;
        LinearLayout expandBtn;
        LinearLayout targetUserView;
        View itemView;

        /**
         * A view missing from the inflated layout leaves its field null; the picture list is the
         * only one checked before use here.
         */
        public FloorViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.name = itemView.findViewById(R.id.comment_floor_name);
            this.avatar = itemView.findViewById(R.id.comment_floor_avatar);
            this.funcBtn = itemView.findViewById(R.id.comment_floor_func);
            this.content = itemView.findViewById(R.id.comment_floor_content);
            this.picListView = itemView.findViewById(R.id.floor_pic_list);
            if (this.picListView != null) {
                // The spacing decoration is added once per holder, not on every bind.
                this.picListView.addItemDecoration(new TalkPicAdapter.TalkPicDecoration(context));
            }
            this.expandBtn = itemView.findViewById(R.id.comment_floor_expand_btn);
            this.targetUserView = itemView.findViewById(R.id.target_user_info);
            this.targetName = itemView.findViewById(R.id.comment_floor_target_name);
        }

        public View getView() {
            return itemView;
        }
    }

    private boolean isHide() {
        return hideFloor != null && hideFloor.isHideFloor;
    }

    /**
     * Lists of 10 or more comments start collapsed to the last 3, while shorter or null lists show
     * every row.
     */
    private void setHideFloor() {
        hideFloor = new HideFloor();
        if (dataList != null && dataList.size() >= OVERFLOW_COMMENT_COUNT) {
            hideFloor.isHideFloor = true;
            hideFloor.displayCount = 3;
        }
    }

    /**
     * hideCount is how many comments are still hidden, and the list opens fully once too few would
     * stay hidden after another step. With 50 comments and 3 shown: hideCount 47, unHideCount 27,
     * and 27 - 20 = 7 < 10, so all 50 show. With 100 comments, displayCount grows to 23, then 43,
     * then 63; at 63 shown, hideCount 37 gives unHideCount 17 ≤ 20, so all of them show.
     */
    private void updateHideFloor() {
        int hideCount = dataList.size() - hideFloor.displayCount;
        int unHideCount = hideCount - EXPAND_COMMENT_COUNT;
        if (unHideCount <= EXPAND_COMMENT_COUNT || unHideCount - EXPAND_COMMENT_COUNT < OVERFLOW_COMMENT_COUNT) {
            hideFloor.isHideFloor = false;
        } else {
            hideFloor.isHideFloor = true;
            hideFloor.displayCount += EXPAND_COMMENT_COUNT;
        }
    }
}
