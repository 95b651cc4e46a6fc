/*
 * Shows a sorted list of users grouped by first letter, where tapping a row reports that user to
 * one registered listener. setData wraps each YZUser in a WordEntity and sorts by first letter
 * with '#' last. onBindViewHolder shows the letter header only on the first row of each letter
 * group. The adapter keeps no selection of its own; acting on the choice is left to the
 * OnItemClickListener set through setOnItemClickListener.
 */
package com.lantano.chat.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantano.chat.R;
import com.lantano.chat.entity.WordEntity;
import com.lantano.chat.entity.YZUser;
import com.lantano.chat.util.image.GlideUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class UserSingleSelectAdapter extends RecyclerView.Adapter<UserSingleSelectAdapter.UserViewHolder> {
    private Context context;
    private List<WordEntity> wordList = new ArrayList<>();
    private OnItemClickListener listener;

    public UserSingleSelectAdapter(Context context) {
        this.context = context;
    }

    /**
     * Clears before wrapping, so a second call replaces the rows rather than appending to them.
     */
    public void setData(List<YZUser> data){
        this.wordList.clear();
        wrapWord(data);
    }



    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_roster,parent,false);
        return new UserViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final UserViewHolder holder, int position) {
        if (wordList != null && wordList.size() > position) {
            final WordEntity word = wordList.get(position);
            // The header shows at position 0 and wherever the letter changes. For sorted letters
            // B, C, C, headers appear at positions 0 and 1 and are hidden at 2.
            if (position == 0) {
                holder.word.setVisibility(View.VISIBLE);
                holder.word.setText(String.valueOf(word.getFirstWord()));
            } else {
                if (word.getFirstWord().equals(wordList.get(position - 1).getFirstWord())) {
                    holder.word.setVisibility(View.GONE);
                } else {
                    holder.word.setVisibility(View.VISIBLE);
                    holder.word.setText(String.valueOf(word.getFirstWord()));
                }
            }
            holder.name.setText(word.getUser().getName());
            GlideUtil.loadCircleImage(context, holder.avatar, word.getUser().getAvatar(), R.drawable.icon_user_default_small,R.drawable.icon_user_default_small);
            holder.userItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A click before setOnItemClickListener is called, or after null is set, does
                    // nothing.
                    if(listener != null){
                        listener.onItemClick(word.getUser());
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        if (wordList != null) {
            return wordList.size();
        }
        return 0;
    }

    class UserViewHolder extends RecyclerView.ViewHolder{
        View userItem;
        ImageView avatar;
        TextView name;
        TextView word;
        public UserViewHolder(View itemView) {
            super(itemView);
            this.userItem = itemView;
            avatar = (ImageView) itemView.findViewById(R.id.roster_avatar);
            name = (TextView) itemView.findViewById(R.id.roster_name);
            word = (TextView) itemView.findViewById(R.id.the_word);
        }
    }

    /**
     * The stable sort keeps input order among users who share a letter; a null list throws in the
     * loop.
     */
    protected void wrapWord(List<YZUser> contactList) {
        for (YZUser user : contactList) {
            WordEntity pc = new WordEntity(user);
            wordList.add(pc);
        }
        /* sort the list */
        Collections.sort(wordList, new WordComparator());
    }

    class WordComparator implements Comparator<WordEntity> {

        /**
         * '#' entries sink to the bottom, so first letters B, #, A end up ordered A, B, #.
         */
        public int compare(WordEntity lhs, WordEntity rhs) {
            // '#' entries go to the end
            if ('#' == lhs.getFirstWord()) {
                return '#' == rhs.getFirstWord() ? 0 : 1;
            }

            if ('#' == rhs.getFirstWord()) {
                return -1;
            }

            return lhs.getFirstWord().compareTo(rhs.getFirstWord());
        }

    }

    /**
     * Only one listener is held, and a later call replaces the earlier one.
     */
    public void setOnItemClickListener(OnItemClickListener listener){
        this.listener = listener;
    }

    /**
     * Receives the YZUser of the tapped row rather than its position.
     */
    public interface OnItemClickListener{
        void onItemClick(YZUser user);
    }

}
