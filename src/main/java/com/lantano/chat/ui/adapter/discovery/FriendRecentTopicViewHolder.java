/*
 * Holds the views of one recent-topic item for FriendRecentTopicAdapter, which reads the
 * package-access fields directly. The participants RecyclerView is configured by the adapter the
 * first time the holder is bound.
 */
package com.lantano.chat.ui.adapter.discovery;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lantano.chat.R;

public class FriendRecentTopicViewHolder extends RecyclerView.ViewHolder {
    TextView title;
    TextView description;
    View itemView;
    RecyclerView participants;
    View partInfoView;
    View creatorInfoView;
    TextView creator;

    public FriendRecentTopicViewHolder(@NonNull View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.title);
        description = itemView.findViewById(R.id.description);
        // This field hides RecyclerView.ViewHolder.itemView. Inside this class and the adapter,
        // itemView means the item_root child, which is the view that gets the click listener.
        this.itemView = itemView.findViewById(R.id.item_root);
        participants = itemView.findViewById(R.id.participants);
        partInfoView = itemView.findViewById(R.id.participants_info);
        creatorInfoView = itemView.findViewById(R.id.creator_info);
        creator = itemView.findViewById(R.id.creator);
    }
}
