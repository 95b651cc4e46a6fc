/*
 * Shows the latest notification messages of one public-account session in a list and marks them
 * read. initData loads up to 15 messages from the local database. When none are stored, it asks
 * the chat server for the last 15 by session version and fills the adapter on the UI thread when
 * they arrive. Otherwise it shows the local list and asks the server to check the session version.
 * updateMessageReaded then sends a read receipt for the first message and updates the stored state
 * of the whole session.
 */
package com.lantano.chat.ui.activity.message;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.lantano.chat.R;
import com.lantano.chat.helper.im.IMHelper;
import com.lantano.chat.ui.adapter.message.NotifyMessageListAdapter;
import com.lantano.chat.ui.base.BaseActivity;
import com.lantano.chat.ui.widget.topbar.YZTopbar;
import com.lantano.sns.im.config.YZIMSettings;
import com.lantano.sns.im.core.YZIMChatServer;
import com.lantano.sns.im.db.YZIMDBManager;
import com.lantano.sns.im.entity.YYMessage;
import com.lantano.sns.im.listener.YYIMCallBack;

import java.util.Collections;
import java.util.List;

public class NotifyMessageActivity extends BaseActivity {

    /**
     * Number of messages requested from the server, which is also the width of the version range
     * asked for.
     */
    private static final int MAX_INFO_SIZE = 15;
    /**
     * Session id used for every database query, version check and state update on this screen.
     */
    private final String pubaccountNotiflyId = "yizuappserver";

    private YZTopbar topbar;
    private RecyclerView listView;
    private List<YYMessage> chatList;
    private NotifyMessageListAdapter adapter;
    private LinearLayoutManager linearLayoutManager;

    @Override
    protected int getLayoutId() {
        return R.layout.notify_message_list;
    }


    @Override
    protected void initView() {
        topbar = (YZTopbar) findViewById(R.id.message_list_topbar);
        initTopbar();
        resetBar(false);


        listView = (RecyclerView) findViewById(R.id.message_list);
        linearLayoutManager = new LinearLayoutManager(this);
        listView.setLayoutManager(linearLayoutManager);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.yz_message_list_recyclerview_cutline));
        listView.addItemDecoration(itemDecoration);

        adapter = new NotifyMessageListAdapter(this);
        listView.setAdapter(adapter);
        // A null listener is passed, so tapping a row has no handler here.
        adapter.setOnItemClickListener(null);
    }

    private void initTopbar() {
        topbar.addTextFunc(3, "亿族信息", ContextCompat.getColor(this, R.color.white));
        topbar.addImageFunc(2, R.drawable.left_arrow_white, new YZTopbar.OnClickAction() {
            @Override
            public void onAction(int id) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        // The local query asks for offset 0 and 15 entries; the list is reversed before display.
        chatList = YZIMDBManager.message().queryMessages(pubaccountNotiflyId,0,15);
        Collections.reverse(chatList);
        if(chatList == null || chatList.size() == 0){
            // With an empty local list, the last known session version is the upper bound: for
            // version 100 the request covers versions 85 to 100, offset 0, at most 15 messages.
            long version = YZIMSettings.getInstance().getChatVersion(pubaccountNotiflyId);
            YYIMCallBack<List<YYMessage>> callback = new YYIMCallBack<List<YYMessage>>() {
                @Override
                public void onSuccess(List<YYMessage> yyMessages) {
                    // A null or empty server result leaves the adapter untouched.
                    if(yyMessages == null || yyMessages.size() == 0){
                        return;
                    }
                    chatList = yyMessages;
                    // Adapter updates are posted with runOnUiThread, so they run on the UI thread
                    // whichever thread delivers the callback.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.setData(chatList);
                            adapter.notifyDataSetChanged();
                        }
                    });
                    updateMessageReaded(chatList);
                }

                @Override
                public void onError(int errCode, String description) { }

                @Override
                public void onProgress(int progress, String status) {}
            };
            YZIMChatServer.message().getMessageHistoryMessage(pubaccountNotiflyId, "pubaccountchat", version-MAX_INFO_SIZE, version, 0, MAX_INFO_SIZE, callback);
        }else{
            // The local list's session version, taken through IMHelper.safeGetSessionVersion, is
            // passed to the server version check with a null callback, so its result is not
            // handled here.
            YZIMChatServer.message().checkChatVersion(pubaccountNotiflyId, "pubaccountchat", IMHelper.safeGetSessionVersion(chatList), null);
            adapter.setData(chatList);
            adapter.notifyDataSetChanged();
        }
        updateMessageReaded(chatList);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Only the first message is inspected: a read receipt is sent when its direction is 0 and its
     * session version is positive, carrying its id, sender, chat type and version. The state
     * update to 2 then runs for the whole session, even when the list is null or empty.
     */
    private void updateMessageReaded(List<YYMessage> messages){
        if(messages != null && messages.size() > 0){
            YYMessage item = messages.get(0);
            if(0 == item.getDirection() && item.getSessionVersion() > 0){
                YZIMChatServer.getInstance().sendReceiptReaded(item.getPid(), item.getFromId(), item.getChat_type(), item.getSessionVersion());
            }
        }
        YZIMDBManager.message().batchUpdateMessageState(pubaccountNotiflyId, 2);
    }

}
