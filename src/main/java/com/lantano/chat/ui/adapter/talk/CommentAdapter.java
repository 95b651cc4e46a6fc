/*
 * Flattens a list of talks and their comments into one RecyclerView list, with each talk row
 * followed by one row per comment. setData drops talks with no comments and builds a GroupMap. The
 * map gives each adapter position a group index, a comment index and a row type, and binding,
 * counting and view-type lookups all read from it. Talk rows are bound by TalkViewHolder and
 * comment rows by CommentViewHolder; both share one action dialog and the adapter's click
 * listener. Until setData runs, the item count is zero.
 */
package com.lantano.chat.ui.adapter.talk;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lantano.chat.R;
import com.lantano.chat.entity.YZComment;
import com.lantano.chat.entity.YZTalk;
import com.lantano.chat.entity.YZTalkComments;
import com.lantano.chat.ui.widget.dialog.YZBottomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int ITEM_TALK = 1;
    public static final int ITEM_COMMENT = 2;
    public static int ITEM_EXPEND = 3;

    public static int REST_FlOOR = 3;
    public static int LIMIT_FOLD_NUM = 10;
    private Activity context;
    private List<YZTalkComments> data;
    private List<YZTalkComments> srcData;

    private GroupMap groupMap;

    private OnTalkClickListener listener;
    private int type;

    //操作弹窗
    private YZBottomDialog oDialog;

    /**
     * Keeps srcData as given and copies only talks with at least one comment into data. The group
     * index j therefore counts kept talks only and indexes data, not srcData. Example: three talks
     * with 2, 0 and 1 comments keep talks 0 and 2 as groups 0 and 1, giving five positions.
     * Observers are not notified here.
     */
    public void setData(List<YZTalkComments> data) {
        this.srcData = data;
        this.data = new ArrayList<>();
        groupMap = new GroupMap();
        for (int i = 0, j = 0; i < srcData.size(); i++) {
            YZTalkComments comments = srcData.get(i);
            if (comments.getComments() == null || comments.getComments().size() <= 0) {
                continue;
            }
            this.data.add(comments);
            groupMap.setGroup(j++, comments);
        }
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setOnTalkClickListener(OnTalkClickListener listener) {
        this.listener = listener;
    }

    /**
     * The dialog is built once and handed to every holder; ids 10, 3 and 4 are the ones
     * CommentViewHolder's menu handler switches on.
     */
    public CommentAdapter(Activity context) {
        this.context = context;

        oDialog = new YZBottomDialog(context);
        oDialog.addItem(10, "回复");
        oDialog.addItem(3, "复制文本");
        oDialog.addItem(4, "投诉");
        oDialog.addItem(2);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (ITEM_TALK == viewType) {
            View view = LayoutInflater.from(context).inflate(
                    R.layout.item_talk, parent, false);
            holder = new TalkViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(
                    R.layout.item_comment, parent, false);
            holder = new CommentViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,
                                 int position) {
        // group indexes the filtered data list, matching how setData numbered the groups.
        int group = groupMap.getGroup(position);
        final YZTalkComments comments = data.get(group);
        if (comments == null) {
            return;
        }
        // The type comes from the same map entry that getItemViewType returned, so the cast below
        // matches the holder created for this position.
        if (ITEM_TALK == groupMap.getType(position)) {
            TalkViewHolder talkViewHolder = (TalkViewHolder) holder;
            YZTalk talk = comments.getTalk();
            if (talk == null) {
                return;
            }
            talkViewHolder.bindData(context, type, talk, true, listener, oDialog);
        } else {
            CommentViewHolder commentViewHolder = (CommentViewHolder) holder;
            YZTalk talk = comments.getTalk();
            // child is the comment's index inside this talk's comment list; isLastChild lets the
            // holder hide the divider under the final comment.
            int child = groupMap.getChild(position);
            final YZComment comment = comments.getComments().get(child);
            if (comment == null) {
                return;
            }
            commentViewHolder.bindComment(context, talk, comment, groupMap.isLastChild(position), listener, oDialog);
        }
    }

    @Override
    public int getItemCount() {
        // Zero before setData, because groupMap is only created there.
        return groupMap != null ? groupMap.getSize() : 0;
    }

    //获取类型
    @Override
    public int getItemViewType(int position) {
        return groupMap.getType(position);
    }

    public class FoldFloor {
        private Map<Integer, Boolean> groupFloor = new HashMap<>();

        /**
         * Remembers one decision per position. The first call records whether foldsize reaches
         * LIMIT_FOLD_NUM and returns false; later calls for that position return the recorded
         * value. Example: a first call with foldsize 12 returns false and stores true, so the next
         * call returns true whatever foldsize is passed.
         */
        public boolean isFold(int position, int foldsize) {
            if (groupFloor.containsKey(position)) {
                return groupFloor.get(position);
            }
            if (foldsize >= LIMIT_FOLD_NUM) {
                groupFloor.put(position, true);
            } else {
                groupFloor.put(position, false);
            }
            return false;
        }
    }

    public class GroupMap {
        /**
         * Keys are consecutive adapter positions starting at 0, because setGroup always appends at
         * the current size.
         */
        public Map<Integer, ItemPosition> dataMap = new HashMap<>();

        /**
         * Adds one ITEM_TALK entry at the next free position, then one ITEM_COMMENT entry per
         * comment, and flags the entry at the final position as lastChild. With two comments on an
         * empty map, positions 0, 1 and 2 hold the talk, comment 0 and comment 1, and position 2
         * is the last child. setData only calls this for talks with comments, so the flagged entry
         * is always a comment row.
         */
        public void setGroup(int group, YZTalkComments comments) {
            int size = dataMap.size();
            ItemPosition pos = new ItemPosition();
            pos.type = ITEM_TALK;
            pos.group = group;
            dataMap.put(size, pos);
            int cs = comments.getComments().size();
            for (int j = 0; j < cs; j++) {
                pos = new ItemPosition();
                pos.group = group;
                pos.type = ITEM_COMMENT;
                pos.child = j;
                dataMap.put(++size, pos);
            }
            dataMap.get(size).lastChild = true;
        }

        /**
         * Positions outside 0 to getSize() minus one have no entry, and dataMap.get returns null
         * for them.
         */
        public int getGroup(int pos) {
            return dataMap.get(pos).group;
        }

        public int getChild(int pos) {
            return dataMap.get(pos).child;
        }

        public int getType(int pos) {
            return dataMap.get(pos).type;
        }

        public boolean isLastChild(int pos) {
            return dataMap.get(pos).lastChild;
        }

        public void clear() {
            if (dataMap != null) {
                dataMap.clear();
            }
        }

        public int getSize() {
            return dataMap != null ? dataMap.size() : 0;
        }
    }

    /**
     * Row descriptor; child and lastChild are only set for comment rows, so talk rows keep child 0
     * and lastChild false.
     */
    public class ItemPosition {
        int group;
        int child;
        int type;
        boolean lastChild;
    }
}
