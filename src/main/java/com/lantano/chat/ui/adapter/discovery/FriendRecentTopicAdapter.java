/*
 * Feeds a RecyclerView of topics. Each item shows a title, an optional description, and either a
 * grid of participant avatars or the creator's name. A tap opens TalkActivity for that topic.
 * setData replaces the list, and onBindViewHolder reads it by position.
 */
package com.lantano.chat.ui.adapter.discovery;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lantano.chat.R;
import com.lantano.chat.cache.YZUserCache;
import com.lantano.chat.entity.YZTopic;
import com.lantano.chat.entity.YZUser;
import com.lantano.chat.ui.activity.TalkActivity;

import java.util.List;

/**
 * 好友动态
 */
public class FriendRecentTopicAdapter extends RecyclerView.Adapter<FriendRecentTopicViewHolder> {
    private List<YZTopic> dataList;
    private Activity context;

    public FriendRecentTopicAdapter(Activity context) {
        this.context = context;
    }

    /**
     * This only swaps the reference. Nothing here notifies the RecyclerView, so the caller must
     * trigger a refresh. A null list gives a count of 0.
     */
    public void setData(List<YZTopic> dataList) {
        this.dataList = dataList;
    }

    @Override
    public FriendRecentTopicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.item_friend_recent_topic, parent, false);
        return new FriendRecentTopicViewHolder(contentView);
    }

    @Override
    public void onBindViewHolder(FriendRecentTopicViewHolder holder, int position) {
        final YZTopic topic = dataList.get(position);
        // A null entry is skipped without binding any field or listener.
        if (topic == null) {
            return;
        }
        holder.title.setText(topic.getTitle());

        if (TextUtils.isEmpty(topic.getContent())) {
            holder.description.setVisibility(View.GONE);
        } else {
            holder.description.setVisibility(View.VISIBLE);
            holder.description.setText(topic.getContent());
        }
        // The click goes on the holder's item_root child, not the ViewHolder's root, and passes
        // the topic id as EXTRA_TOPIC_ID.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TalkActivity.class);
                intent.putExtra("EXTRA_TOPIC_ID", topic.getTopicId());
                context.startActivity(intent);
            }
        });

        // A non-null, non-empty participant list shows the avatar grid. Otherwise the creator line
        // is shown.
        if (topic.getParticipants() != null && topic.getParticipants().size() > 0) {
            ParticAdapter adapter = (ParticAdapter) holder.participants.getAdapter();
            // The decoration and layout manager are added only when the inner list has no adapter
            // yet. A recycled holder keeps its adapter, so the decoration is not stacked again.
            if (adapter == null) {
                holder.participants.addItemDecoration(new ParticAdapter.ParticDecoration(context));
                // The grid has 6 columns, and vertical scrolling is disabled so the inner list
                // does not scroll inside the outer one.
                holder.participants.setLayoutManager(new GridLayoutManager(context, 6) {
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                });
                adapter = new ParticAdapter(context);
            }
            // The adapter is set again even when reused, before its data is replaced with this
            // topic's participant ids.
            holder.participants.setAdapter(adapter);
            holder.partInfoView.setVisibility(View.VISIBLE);
            holder.creatorInfoView.setVisibility(View.GONE);
            adapter.setData(topic.getParticipants());
        } else {
            holder.partInfoView.setVisibility(View.GONE);
            holder.creatorInfoView.setVisibility(View.VISIBLE);
            // The creator is looked up in YZUserCache by id. A cache miss shows an empty string
            // instead of a stale name.
            YZUser creator = YZUserCache.getInstance().getUser(topic.getCreatorId());
            holder.creator.setText(creator == null ? "" : creator.getName());
        }
    }

    @Override
    public int getItemCount() {
        return dataList != null ? dataList.size() : 0;
    }

}
