/*
 * Shows topic search results, one row per YZTopic: the title, an optional first picture, the
 * creator's avatar and name, a time and a talk count. Creator details come from the in-memory user
 * cache, looked up by creator id, not from the topic itself. Tapping a row opens the talk screen
 * for that topic's id. setData only swaps the list reference and does not notify the adapter.
 */
package com.lantano.chat.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantano.chat.R;
import com.lantano.chat.cache.YZUserCache;
import com.lantano.chat.entity.YZTopic;
import com.lantano.chat.entity.YZUser;
import com.lantano.chat.ui.activity.TalkActivity;
import com.lantano.chat.util.TimeUtil;
import com.lantano.chat.util.image.GlideUtil;

import java.util.List;

public class SearchTopicAdapter extends RecyclerView.Adapter<SearchTopicAdapter.SearchTopicViewHolder> {
    private List<YZTopic> dataList;
    private Activity context;

    public SearchTopicAdapter(Activity context) {
        this.context = context;
    }

    public void setData(List<YZTopic> dataList) {
        this.dataList = dataList;
    }

    @Override
    public SearchTopicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_search_topic, parent, false);
        return new SearchTopicViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SearchTopicViewHolder holder, int position) {
        // getItemCount returns 0 while dataList is null, so this line runs only once a list is
        // set. Null entries skip binding.
        final YZTopic topic = dataList.get(position);
        if (topic == null) {
            return;
        }
        holder.title.setText(topic.getTitle());
        // Only the first picture path is shown, with a corner radius of 8. A topic with no
        // pictures hides the image, so a recycled row does not show an old picture.
        if (topic.getPicPaths() != null && topic.getPicPaths().size() > 0) {
            holder.photo.setVisibility(View.VISIBLE);
            GlideUtil.loadRoundedCornersImage(context, holder.photo, topic.getPicPaths().get(0),
                    R.drawable.icon_chat_default_image, R.drawable.icon_chat_default_image, 8);
        } else {
            holder.photo.setVisibility(View.GONE);
        }
        YZUser user = YZUserCache.getInstance().getUser(topic.getCreatorId());
        if (user != null) {
            GlideUtil.loadCircleImage(context, holder.icon, user.getAvatar(), R.drawable.icon_user_default_small, R.drawable.icon_user_default_small);
            holder.name.setText(user.getName());
        } else {
            // Creator not in the cache: loads an empty path with the default drawables and clears
            // the name, so a recycled row does not keep another creator's details.
            GlideUtil.loadCircleImage(context, holder.icon, "", R.drawable.icon_user_default_small, R.drawable.icon_user_default_small);
            holder.name.setText("");
        }
        holder.time.setText(TimeUtil.parseTimeSketchy(topic.getTs()));
        // The count is converted to text because passing an int to setText is read as a string
        // resource id.
        holder.chatNum.setText(String.valueOf(topic.getTalkCount()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, TalkActivity.class);
                // The topic is captured on each bind, so the intent carries this row's topic id
                // under the EXTRA_TOPIC_ID key.
                intent.putExtra("EXTRA_TOPIC_ID", topic.getTopicId());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        if (dataList != null) {
            return dataList.size();
        }
        return 0;
    }

    class SearchTopicViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView photo;
        ImageView icon;
        TextView name;
        TextView time;
        TextView chatNum;
        /**
         * This field hides RecyclerView.ViewHolder's own itemView, so holder.itemView in this
         * adapter is the item_root child and not the holder's root view.
         */
        View itemView;

        public SearchTopicViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            photo = (ImageView) view.findViewById(R.id.photo);
            icon = (ImageView) view.findViewById(R.id.icon);
            name = (TextView) view.findViewById(R.id.name);
            time = (TextView) view.findViewById(R.id.time);
            chatNum = (TextView) view.findViewById(R.id.chat_num);
            itemView = view.findViewById(R.id.item_root);
        }
    }
}
