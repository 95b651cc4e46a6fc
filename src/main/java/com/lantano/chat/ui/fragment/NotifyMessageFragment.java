package com.lantano.chat.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.lantano.chat.R;
import com.lantano.chat.ui.activity.ChatActivity;
import com.lantano.chat.ui.activity.message.NotifyMessageActivity;
import com.lantano.chat.ui.adapter.message.MessageListAdapter;
import com.lantano.chat.ui.adapter.message.MyItemClickListener;
import com.lantano.chat.ui.base.BaseFragment;
import com.lantano.chat.ui.widget.message.BadgeView;
import com.lantano.chat.ui.widget.topbar.YZTopbar;
import com.lantano.sns.im.core.YYIMDBNotifier;
import com.lantano.sns.im.db.YZIMDBManager;
import com.lantano.sns.im.entity.YYRecentChat;
import com.lantano.sns.im.entity.YYUser;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NotifyMessageFragment extends BaseFragment implements View.OnClickListener {
    public static final int REQUEST_READ_MSG = 50;
    private final String pubaccountNotiflyId = "yizuappserver";
    private static final int UPDATE_LIST = 0;
    private RecyclerView listView;
    private MessageListAdapter adapter;
    private YZTopbar topbar;
    private ChatReceiver receiver = new ChatReceiver();
    private ExecutorService updateChatTask = Executors.newSingleThreadExecutor();
    private boolean firstUpdate = true;
    private YYRecentChat pubaccountChat;
    private RecentChatHandler handler = new RecentChatHandler(this);
    private LinearLayoutManager linearLayoutManager;
    private BadgeView notifyUnReadView;
    private LinearLayout notifyMsg;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_message_list;
    }

    @Override
    protected void initView(View view) {
        topbar = (YZTopbar) view.findViewById(R.id.message_list_topbar);
        notifyMsg = (LinearLayout) view.findViewById(R.id.notify_msg);
        notifyMsg.setOnClickListener(this);
        listView = (RecyclerView) view.findViewById(R.id.message_list);
        notifyUnReadView = (BadgeView) view.findViewById(R.id.notifyunreadmsg);
        initTopbar();
        linearLayoutManager = new LinearLayoutManager(view.getContext());
        listView.setLayoutManager(linearLayoutManager);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(view.getContext(), DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(view.getContext(), R.drawable.yz_message_list_recyclerview_cutline));
        listView.addItemDecoration(itemDecoration);
        adapter = new MessageListAdapter(getActivity());
        listView.setAdapter(adapter);
        adapter.setOnItemClickListener(new MyItemClickListener() {
            @Override
            public void onItemClick(View view, int postion) {
                itemClick(postion);
            }
        });
        setNotifyUnReadNum();
        registReceiver();
    }

    private void initTopbar() {
        topbar.addTextFunc(3, "消息", ContextCompat.getColor(getContext(), R.color.white));
    }

    @Override
    protected void initData() {
        if (firstUpdate) {
            updateChat();
            firstUpdate = false;
        }
    }

    private void registReceiver() {
        getActivity().registerReceiver(receiver, new IntentFilter(
                YYIMDBNotifier.MEMBER_DEL));
        getActivity().registerReceiver(receiver, new IntentFilter(
                YYIMDBNotifier.MESSAGE_UPDATE));
        getActivity().registerReceiver(receiver, new IntentFilter(
                YYIMDBNotifier.MESSAGE_ADD));
        getActivity().registerReceiver(receiver, new IntentFilter(
                YYIMDBNotifier.CHAT_GROUP_CHANGE));
        getActivity().registerReceiver(receiver, new IntentFilter(
                YYIMDBNotifier.MUC_MESSAGE_STATE_CHANGE));

    }

    private class ChatReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (YYIMDBNotifier.MESSAGE_UPDATE.equals(intent.getAction())) {
                updateChat();
            } else if (YYIMDBNotifier.MESSAGE_ADD.equals(intent.getAction())) {
                updateChat();
            }
        }
    }

    private void itemClick(int position) {
        try {
            YYRecentChat recentchat = (YYRecentChat) adapter.getData().get(position);
            String chatName = recentchat.getUser().getName();
            String chatId;
            if (recentchat.getDirection() == 1) {
                chatId = recentchat.getToId();
            } else {
                chatId = recentchat.getFromId();
            }
            Intent intent = new Intent(getContext(), ChatActivity.class);
            intent.putExtra("EXTRA_CHAT_GROUP_ID", chatId);
            intent.putExtra("EXTRA_CHAT_GROUP_TYPE", "chat");
            intent.putExtra("EXTRA_CHAT_USER_NAME", chatName);
            startActivityForResult(intent, REQUEST_READ_MSG);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    public void updateChat() {
        if (firstUpdate)
            updateRunnable.run();
        else
            updateChatTask.submit(updateRunnable);
    }

    private Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            List<YYRecentChat> list = YZIMDBManager.recent().queryRecentChat();
            handler.obtainMessage(UPDATE_LIST, list).sendToTarget();
        }
    };

    private class RecentChatHandler extends Handler {
        WeakReference<NotifyMessageFragment> reference;

        public RecentChatHandler(NotifyMessageFragment centerFragment) {
            reference = new WeakReference<>(centerFragment);
        }

        public NotifyMessageFragment getRecentchatFragment() {
            return reference.get();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE_LIST:
                    List<YYRecentChat> list = (List<YYRecentChat>) msg.obj;
                    for (int i = 0; i < list.size(); i++) {
                        YYRecentChat tempChat = list.get(i);
                        String tempChatType = tempChat.getChat_type();
                        String tempChatId = tempChat.getFromId();
                        if (tempChatType.equals("pubaccountchat") && tempChatId.equals(pubaccountNotiflyId)) {
                            pubaccountChat = tempChat;
                            list.remove(tempChat);
                            break;
                        }
                    }
                    getRecentchatFragment().adapter.setData(list);
                    setNotifyUnReadNum();
                    break;
            }
        }

        private String getChatName(YYRecentChat recentChat) {
            YYUser user = recentChat.getUser();
            if (user != null) {
                return user.getName();
            }
            return "Unknown Name";
        }
    }

    private void setNotifyUnReadNum() {
        int count = 0;
        if (pubaccountChat != null) {
            count = pubaccountChat.getNewmsg_count();
            if (count > 99) {
                notifyUnReadView.setText("...");
            } else {
                notifyUnReadView.setText(String.valueOf(count));
            }
        }
        notifyUnReadView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.notify_msg:
                Intent intent = new Intent(getContext(), NotifyMessageActivity.class);
                startActivityForResult(intent, REQUEST_READ_MSG);
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
            receiver = null;
        }
        updateChatTask.shutdown();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_READ_MSG:
                updateChat();
                break;
        }
    }
}
