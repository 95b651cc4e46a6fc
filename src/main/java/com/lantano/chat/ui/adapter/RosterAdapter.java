/*
 * Shows a contact list of users grouped under first-letter headers. setData wraps each user in a
 * WordEntity, which supplies the first letter, and sorts the wrappers so equal letters sit
 * together and '#' entries come last. Binding shows a letter header only on the first row of each
 * run, found by comparing each row with the one before it. Tapping a row opens the user's profile
 * screen, passed the user id.
 */
package com.lantano.chat.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantano.chat.R;
import com.lantano.chat.entity.WordEntity;
import com.lantano.chat.entity.YZUser;
import com.lantano.chat.ui.activity.UserMainActivity;
import com.lantano.chat.util.image.GlideUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RosterAdapter extends RecyclerView.Adapter<RosterAdapter.RosterViewHolder> {
    private List<WordEntity> wordList;
    private Context context;

    public RosterAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces any earlier data with a fresh list built from list, which must not be null. It does
     * not notify the adapter.
     */
    public void setData(List<YZUser> list) {
        wordList = new ArrayList<>();
        wrapWord(list);
    }

    @Override
    public RosterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.item_roster, parent, false);
        return new RosterViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(RosterViewHolder holder, int position) {
        if (wordList != null && wordList.size() > position) {
            WordEntity entity = wordList.get(position);
            // Headers depend on the sorted order: for letters A, A, B the header shows at
            // positions 0 and 2 and is hidden at 1.
            if (position == 0) {
                holder.word.setVisibility(View.VISIBLE);
                holder.word.setText(String.valueOf(entity.getFirstWord()));
            } else if (entity.getFirstWord().equals(wordList.get(position - 1).getFirstWord())) {
                holder.word.setVisibility(View.GONE);
            } else {
                holder.word.setVisibility(View.VISIBLE);
                holder.word.setText(String.valueOf(entity.getFirstWord()));
            }
            // The click listener captures this row's user, so it is attached again on every bind
            // to keep recycled holders pointing at the right user.
            final YZUser user = wordList.get(position).getUser();
            holder.rosterItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, UserMainActivity.class);
                    intent.putExtra("id", user.getUserId());
                    context.startActivity(intent);
                }
            });
            GlideUtil.loadCircleImage(context, holder.avatar, user.getAvatar(), R.drawable.icon_user_default_small, R.drawable.icon_user_default_small);
            holder.name.setText(user.getName());
        }
    }

    @Override
    public int getItemCount() {
        if (wordList != null) {
            return wordList.size();
        }
        return 0;
    }

    // Sorts entries by first letter, with '#' entries last
    class WordComparator implements Comparator<WordEntity> {
        /**
         * Returns 1 to put o1 after o2 when only o1 is '#', -1 when only o2 is, and 0 when both
         * are. Other letters use natural character order, so B, #, A sorts to A, B, #.
         */
        public int compare(WordEntity o1, WordEntity o2) {
            if ('#' == o1.getFirstWord()) {
                return '#' == o2.getFirstWord() ? 0 : 1;
            }
            if ('#' == o2.getFirstWord()) {
                return -1;
            }
            return o1.getFirstWord().compareTo(o2.getFirstWord());
        }
    }

    static class RosterViewHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        TextView name;
        TextView word;
        View rosterItem;

        public RosterViewHolder(View view) {
            super(view);
            avatar = (ImageView) view.findViewById(R.id.roster_avatar);
            name = (TextView) view.findViewById(R.id.roster_name);
            word = (TextView) view.findViewById(R.id.the_word);
            rosterItem = view.findViewById(R.id.roster_item);
        }
    }

    /**
     * Turns each user into one WordEntity appended to wordList, then sorts the whole list once.
     */
    protected void wrapWord(List<YZUser> list) {
        for (YZUser user : list) {
            WordEntity word = new WordEntity(user);
            wordList.add(word);
        }
        Collections.sort(wordList, new WordComparator());
    }
}
