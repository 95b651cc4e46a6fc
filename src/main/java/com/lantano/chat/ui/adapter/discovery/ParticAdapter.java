/*
 * Shows a row of participant avatars inside each recent-topic item. FriendRecentTopicAdapter hands
 * it a list of user ids, and each position is looked up in YZUserCache and loaded as a circular
 * image. ParticDecoration adds the gap between avatars.
 */
package com.lantano.chat.ui.adapter.discovery;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lantano.chat.R;
import com.lantano.chat.cache.YZUserCache;
import com.lantano.chat.entity.YZUser;
import com.lantano.chat.util.image.GlideUtil;

import java.util.List;

/**
 * 参与者头像
 */
public class ParticAdapter extends RecyclerView.Adapter<ParticAdapter.ParticViewHolder>{
    private List<Long> participants;
    private Context context;

    public ParticAdapter(Context context) {
        this.context = context;
    }
    /**
     * This replaces the reference without notifying. A null list yields 0 items.
     */
    public void setData(List<Long> participants) {
        this.participants = participants;
    }

    @NonNull
    @Override
    public ParticViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view is inflated with no parent, so the item root's layout_ attributes are not
        // applied, and the RecyclerView supplies default layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.item_participant, null);
        return new ParticViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ParticViewHolder holder, int position) {
        // If the cache has no user for the id, an empty URL is passed, and GlideUtil is given the
        // small default user drawable for both fallbacks.
        YZUser user = YZUserCache.getInstance().getUser(participants.get(position));
        String url = user != null ? user.getAvatar() : "";
        GlideUtil.loadCircleImage(context, holder.avatar, url, R.drawable.icon_user_default_small,
                R.drawable.icon_user_default_small);
    }

    @Override
    public int getItemCount() {
        return participants != null ? participants.size() : 0;
    }

    class ParticViewHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        public ParticViewHolder(@NonNull View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.avatar);
        }
    }

    /**
     * Gives every item a right-hand gap equal to the common_column_margin_small_b dimension in
     * pixels, with no top, left or bottom offset. The size is read once, at construction.
     */
    public static class ParticDecoration extends RecyclerView.ItemDecoration {
        private int interval;
        public ParticDecoration(Context context) {
            interval = context.getResources().getDimensionPixelSize(R.dimen.common_column_margin_small_b);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.set(0, 0, interval, 0);
        }
    }
}
