/*
 * Lets the user pick a recent chat as the target of a forward. initView sets up the top bar and
 * the list and wires the item click. It then loads recent chats from the local database and drops
 * system notice chats before giving them to the adapter. A click reads its chat from the adapter's
 * data at that position, so the rows shown and the filtered list must stay the same list.
 */
package com.lantano.chat.ui.activity.message;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lantano.chat.R;
import com.lantano.chat.ui.adapter.message.MessageListAdapter;
import com.lantano.chat.ui.adapter.message.MyItemClickListener;
import com.lantano.chat.ui.base.BaseActivity;
import com.lantano.chat.ui.widget.topbar.YZTopbar;
import com.lantano.sns.im.core.YZIMChatServer;
import com.lantano.sns.im.db.YZIMDBManager;
import com.lantano.sns.im.entity.YYRecentChat;

import java.util.Iterator;
import java.util.List;

/**
 * 转发：列出最近会话，点一个会话把 EXTRA_PID 的消息转发过去，返回 RESULT_OK。
 */
public class ForwardMessageActivity extends BaseActivity {

    public static final String EXTRA_PID = "pid";

    private MessageListAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_forward_message;
    }

    @Override
    protected void initView() {
        YZTopbar topbar = (YZTopbar) findViewById(R.id.forward_topbar);
        topbar.addTextFunc(3, "转发到", ContextCompat.getColor(this, R.color.text_dark_color_a));
        topbar.addImageFunc(R.id.cancel_btn, 2, R.drawable.left_arrow, new YZTopbar.OnClickAction() {
            @Override
            public void onAction(int id) {
                finish();
            }
        });
        RecyclerView listView = (RecyclerView) findViewById(R.id.forward_chat_list);
        listView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MessageListAdapter(this);
        listView.setAdapter(adapter);
        adapter.setOnItemClickListener(new MyItemClickListener() {
            @Override
            public void onItemClick(View view, int postion) {
                // The position indexes the filtered list handed to setData below.
                YYRecentChat chat = adapter.getData().get(postion);
                // The pid is read from the launching intent at click time and sent with the chosen
                // chat's group id and chat type.
                YZIMChatServer.getInstance().forwardMessage(getIntent().getStringExtra(EXTRA_PID),
                        chat.getChatGroupId(), chat.getChat_type());
                setResult(RESULT_OK);
                finish();
            }
        });
        // 与消息列表相同：系统通知的公众号会话不列出
        List<YYRecentChat> chats = YZIMDBManager.recent().queryRecentChat();
        // Removing through the iterator avoids the ConcurrentModificationException that a
        // list.remove inside a for-each would raise; the list from queryRecentChat must allow
        // removal.
        for (Iterator<YYRecentChat> it = chats.iterator(); it.hasNext(); ) {
            YYRecentChat chat = it.next();
            // A chat is dropped only when it is both a pubaccountchat and from yizuappserver;
            // other public-account chats stay listed.
            if ("pubaccountchat".equals(chat.getChat_type()) && "yizuappserver".equals(chat.getFromId())) {
                it.remove();
            }
        }
        // Set after the listener, so every row shown can already be clicked.
        adapter.setData(chats);
    }
}
