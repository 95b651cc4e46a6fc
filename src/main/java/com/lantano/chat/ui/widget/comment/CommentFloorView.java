/*
 * A LinearLayout that holds one RecyclerView of comment floors, built in init with its
 * CommentFloorDec and CommentFloorAdapter. setType passes the list type to both the decoration and
 * the adapter, which draw and bind differently for TYPE_RECEIVE and TYPE_REPLY. Until setType is
 * called the type is 0, and both fall into their default branches. setFloorData only hands the
 * list to the adapter, and notifyFloorData performs the refresh.
 */
package com.lantano.chat.ui.widget.comment;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.lantano.chat.entity.YZComment;
import com.lantano.chat.ui.adapter.talk.OnTalkClickListener;

import java.util.List;

public class CommentFloorView extends LinearLayout {

    private Context context;
    private RecyclerView listView;
    private CommentFloorDec decoration;
    private CommentFloorAdapter adapter;

    // 评论反馈列表
    public static final int TYPE_RECEIVE = 1;
    // 回复显示列表
    public static final int TYPE_REPLY = 2;
    private int type;

    public CommentFloorView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public CommentFloorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public CommentFloorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    /**
     * Every constructor calls this, so the list, decoration and adapter exist before any setter
     * runs.
     */
    private void init() {
        listView = new RecyclerView(context);
        listView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        LinearLayoutManager manager = new LinearLayoutManager(context);
        listView.setLayoutManager(manager);
        decoration = new CommentFloorDec(context);
        listView.addItemDecoration(decoration);
        ((SimpleItemAnimator) listView.getItemAnimator()).setSupportsChangeAnimations(false);
        adapter = new CommentFloorAdapter(context);
        listView.setAdapter(adapter);
        this.addView(listView);
    }

    /**
     * The decoration and the adapter each keep their own copy of the type, so it must be set here
     * rather than on either one alone.
     */
    public void setType(int type) {
        this.type = type;
        decoration.setType(type);
        adapter.setType(type);
    }

    public void setFloorData(List<YZComment> list) {
        adapter.setData(list);
    }

    public void setOnTalkClickListener(OnTalkClickListener listener) {
        adapter.setOnTalkClickListener(listener);
    }

    public void notifyFloorData() {
        adapter.notifyDataSetChanged();
    }
}
