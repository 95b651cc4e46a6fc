/*
 * Feeds a RecyclerView of group topics. Each item shows a title, an optional rounded image from
 * the topic's first picture, and an optional description. A tap opens TalkActivity with the topic
 * id. setData swaps the list, and onBindViewHolder reads it by position.
 */
package com.lantano.chat.ui.adapter.discovery;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lantano.chat.R;
import com.lantano.chat.entity.YZTopic;
import com.lantano.chat.ui.activity.TalkActivity;
import com.lantano.chat.util.image.GlideUtil;

import java.util.List;

/**
 * 群组动态
 */
public class GroupTopicAdapter extends RecyclerView.Adapter<GroupTopicViewHolder> {
    private List<YZTopic> dataList;
    private Activity context;
    public GroupTopicAdapter(Activity context) {
        this.context = context;
    }

    /**
     * Only the reference is replaced. The caller has to notify the RecyclerView, and a null list
     * makes getItemCount return 0.
     */
    public void setData(List<YZTopic> dataList) {
        this.dataList =dataList;
    }

    @Override
    public GroupTopicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.item_group_topic, parent, false);
        return new GroupTopicViewHolder(contentView);
    }

    @Override
    public void onBindViewHolder(GroupTopicViewHolder holder, int position) {
        // Null entries are skipped entirely, without setting any field or listener.
        final YZTopic topic = dataList.get(position);
        if (topic == null) {
            return;
        }
        holder.title.setText(topic.getTitle());
        // An empty or null first-picture URL hides the icon. Otherwise it is shown and loaded.
        if (TextUtils.isEmpty(topic.getFirstPic())) {
            holder.icon.setVisibility(View.GONE);
        } else {
            holder.icon.setVisibility(View.VISIBLE);
            // The same default group avatar is passed for both fallback drawables, with a corner
            // value of 8.
            GlideUtil.loadRoundedCornersImage(context, holder.icon, topic.getFirstPic(),
                    R.drawable.icon_default_group_avatar, R.drawable.icon_default_group_avatar, 8);
        }

        if (TextUtils.isEmpty(topic.getContent())) {
            holder.description.setVisibility(View.GONE);
        } else {
            holder.description.setVisibility(View.VISIBLE);
            holder.description.setText(topic.getContent());
        }
        // The listener is set on the holder's itemView field and passes the topic id as
        // EXTRA_TOPIC_ID to TalkActivity.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TalkActivity.class);
                intent.putExtra("EXTRA_TOPIC_ID", topic.getTopicId());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList != null ? dataList.size() : 0;
    }

}
