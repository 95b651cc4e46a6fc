package com.lantano.chat.ui.adapter.discovery;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantano.chat.R;

/**
 * Holds the views of one group topic item (item_group_topic): title, first picture and content.
 */
public class GroupTopicViewHolder extends RecyclerView.ViewHolder {
    TextView title;
    ImageView icon;
    TextView description;

    public GroupTopicViewHolder(@NonNull View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.title);
        icon = itemView.findViewById(R.id.icon);
        description = itemView.findViewById(R.id.description);
    }
}
