/*
 * Shows a sorted list of users grouped by first letter, where each row toggles a checkbox and the
 * checked users are collected. setData wraps each YZUser in a WordEntity, sorts by first letter
 * with '#' last, and resets the selection. onBindViewHolder reads wordList by position and shows a
 * letter header only where the first letter changes. Clicks add users to selectUsers or remove
 * them from it; isUserSelected scans that list by user id and getSelectUsers hands it out.
 */
package com.lantano.chat.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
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

public class UserMultiSelectAdapter extends RecyclerView.Adapter<UserMultiSelectAdapter.UserViewHolder> {
    private Context context;
    private List<WordEntity> wordList = new ArrayList<>();
    /**
     * Holds checked users in click order. It is emptied on each setData, so a new data set starts
     * with nothing checked.
     */
    private ArrayList<YZUser> selectUsers = new ArrayList<>();

    public UserMultiSelectAdapter(Context context) {
        this.context = context;
    }

    /**
     * Clears both lists before wrapping, so repeated calls replace the rows rather than append to
     * them.
     */
    public void setData(List<YZUser> data){
        this.wordList.clear();
        this.selectUsers.clear();
        wrapWord(data);
    }



    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_select_user_list,parent,false);
        return new UserViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final UserViewHolder holder, int position) {
        if (wordList != null && wordList.size() > position) {
            final WordEntity word = wordList.get(position);
            // A header shows at the first row and wherever the letter differs from the row above.
            // For sorted letters A, A, B, the headers appear at positions 0 and 2 and are hidden
            // at 1.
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
            // Set on every bind because holders are recycled and would otherwise keep the check
            // state of an earlier row.
            holder.selectView.setChecked(isUserSelected(word.getUser()));
            GlideUtil.loadCircleImage(context, holder.avatar, word.getUser().getAvatar(), R.drawable.icon_user_default_small,R.drawable.icon_user_default_small);
            holder.userItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Selection is checked at click time, not bind time, so the toggle follows the
                    // current contents of selectUsers.
                    if(isUserSelected(word.getUser())){
                        holder.selectView.setChecked(false);
                        selectUsers.remove(word.getUser());
                    }else{
                        holder.selectView.setChecked(true);
                        selectUsers.add(word.getUser());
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

    /**
     * Returns the adapter's own list, so changes made by the caller alter which rows show as
     * checked on the next bind.
     */
    public ArrayList<YZUser> getSelectUsers(){
        return selectUsers;
    }

    class UserViewHolder extends RecyclerView.ViewHolder{
        View userItem;
        TextView word;
        CheckBox selectView;
        ImageView avatar;
        TextView name;
        public UserViewHolder(View itemView) {
            super(itemView);
            this.userItem = itemView;
            selectView = (CheckBox) itemView.findViewById(R.id.user_choose_checkbox);
            avatar = (ImageView) itemView.findViewById(R.id.user_avatar);
            name = (TextView) itemView.findViewById(R.id.user_name);
            word = (TextView) itemView.findViewById(R.id.the_word);
        }
    }

    /**
     * Matches by user id rather than by object, so a different YZUser instance with the same id
     * counts as selected.
     */
    private boolean isUserSelected(YZUser user){
        boolean flag = false;
        for(YZUser temp : selectUsers){
            if(temp.getUserId() == user.getUserId()){
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * Appends to wordList, so setData clears it first. Collections.sort is stable, so users with
     * the same letter keep their input order.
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

        public int compare(WordEntity lhs, WordEntity rhs) {
            // '#' entries go to the end
            if ('#' == lhs.getFirstWord()) {
                // Two '#' entries compare equal, and a left-hand '#' sorts after any other letter.
                return '#' == rhs.getFirstWord() ? 0 : 1;
            }

            if ('#' == rhs.getFirstWord()) {
                return -1;
            }

            // Neither side is '#', so the letters' natural order decides; for example, A sorts
            // before B.
            return lhs.getFirstWord().compareTo(rhs.getFirstWord());
        }

    }

}
