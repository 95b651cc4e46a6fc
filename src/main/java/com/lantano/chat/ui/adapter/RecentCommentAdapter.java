package com.lantano.chat.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantano.chat.R;
import com.lantano.chat.cache.YZUserCache;
import com.lantano.chat.entity.YZRecentComment;
import com.lantano.chat.entity.YZUser;
import com.lantano.chat.ui.widget.message.BadgeView;
import com.lantano.chat.util.TimeUtil;
import com.lantano.chat.util.image.GlideUtil;

import java.util.List;

/**
 * Lists recent comments on topics with the title, the replier, the time, the text and an unread
 * badge. Clicks are passed to the listener as a topic id and position.
 */
public class RecentCommentAdapter extends RecyclerView.Adapter<RecentCommentAdapter.FriendTopicViewHolder> {
    private List<YZRecentComment> dataList;
    private Activity context;

    public RecentCommentAdapter(Activity context) {
        this.context = context;
    }

    public void setData(List<YZRecentComment> dataList) {
        this.dataList = dataList;
    }

    @Override
    public FriendTopicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_recent_comment, null);
        return new FriendTopicViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FriendTopicViewHolder holder, final int position) {
        final YZRecentComment recent = dataList.get(position);
        // A null entry returns before binding, so the row keeps whatever the holder showed before.
        if (recent == null) {
            return;
        }
        holder.title.setText(recent.getTitle());
        holder.time.setText(TimeUtil.parseTimeSketchy(recent.getTs()));
        // A comment with empty text is shown as the picture placeholder.
        if (TextUtils.isEmpty(recent.getContent())) {
            holder.content.setText("[图片]");
        } else {
            holder.content.setText(recent.getContent());
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read at click time, so one set after binding still gets the
                // click.
                if (listener != null) {
                    listener.onItemClick(recent.getTopicId(), position);
                }
            }
        });
        // The badge shows the count only when it is positive. Zero or below hides it.
        if (recent.getUnread() > 0) {
            holder.unReadIcon.setVisibility(View.VISIBLE);
            holder.unReadIcon.setText(String.valueOf(recent.getUnread()));
        } else {
            holder.unReadIcon.setVisibility(View.GONE);
        }
        YZUser user = YZUserCache.getInstance().getUser(recent.getReplierId());
        // For a replier missing from the cache, the default avatar is used and the name shows only
        // the colon.
        if (user == null) {
            GlideUtil.loadCircleImage(context, holder.avatar, "", R.drawable.icon_user_default_small, R.drawable.icon_user_default_small);
            holder.name.setText("：");
        } else {
            GlideUtil.loadCircleImage(context, holder.avatar, user.getAvatar(), R.drawable.icon_user_default_small, R.drawable.icon_user_default_small);
            holder.name.setText(user.getName() + "：");
        }
    }

    @Override
    public int getItemCount() {
        if (dataList != null) {
            return dataList.size();
        }
        return 0;
    }

    public interface OnItemClickListener {
        void onItemClick(Long topicId, int position);
    }

    private OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    class FriendTopicViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView avatar;
        TextView name;
        TextView time;
        TextView content;
        /**
         * This field hides ViewHolder.itemView. It points at R.id.item_root, which is not
         * necessarily the inflated root.
         */
        View itemView;
        BadgeView unReadIcon;

        public FriendTopicViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            avatar = (ImageView) view.findViewById(R.id.avatar);
            name = (TextView) view.findViewById(R.id.name);
            time = (TextView) view.findViewById(R.id.time);
            content = (TextView) view.findViewById(R.id.content);
            itemView = view.findViewById(R.id.item_root);
            unReadIcon = (BadgeView) view.findViewById(R.id.unread);
        }
    }
}
