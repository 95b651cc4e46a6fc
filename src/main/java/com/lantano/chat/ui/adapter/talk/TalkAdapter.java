/*
 * Shows a flat list of talks, one TalkViewHolder per entry, with no comment rows. It passes false
 * as bindData's fourth argument, where CommentAdapter passes true. One action dialog with ids 10,
 * 3 and 4 is shared across all rows, and the type and listener set before binding are forwarded as
 * they are.
 */
package com.lantano.chat.ui.adapter.talk;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lantano.chat.R;
import com.lantano.chat.entity.YZTalk;
import com.lantano.chat.ui.widget.dialog.YZBottomDialog;

import java.util.List;

public class TalkAdapter extends RecyclerView.Adapter<TalkViewHolder> {

    protected Activity context;
    protected List<YZTalk> data;
    protected int type;
    protected OnTalkClickListener listener;

    //操作弹窗
    private YZBottomDialog oDialog;

    /**
     * The list is stored without copying and without notifying observers.
     */
    public void setData(List<YZTalk> data) {
        this.data = data;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setOnTalkClickListener(OnTalkClickListener listener) {
        this.listener = listener;
    }

    public TalkAdapter(Activity context) {
        this.context = context;
        oDialog = new YZBottomDialog(context);
        oDialog.addItem(10, "回复");
        oDialog.addItem(3, "复制文本");
        oDialog.addItem(4, "投诉");
        oDialog.addItem(2);
    }

    @NonNull
    @Override
    public TalkViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(
                R.layout.item_talk, parent, false);
        return new TalkViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TalkViewHolder holder,
                                 int position) {
        YZTalk talk = data.get(position);
        // A null entry leaves whatever the recycled holder last showed.
        if (talk == null) {
            return;
        }
        holder.bindData(context, type, talk, false, listener, oDialog);
    }

    @Override
    public int getItemCount() {
        // Zero while no list has been set.
        return data!=null?data.size():0;
    }
}
