/*
 * Lists local message hits and opens the matching chat when a message row is tapped. search reads
 * all messages matching the key through the unlimited query overload and puts one MODULE header
 * above them, but only when there is at least one hit. Clicks on any row other than MESSAGE,
 * including that header, do nothing. As with the other search pages, initView must create the
 * adapter before search is called.
 */
package com.lantano.chat.ui.fragment.search;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lantano.chat.R;
import com.lantano.chat.entity.SearchResultTypeEnum;
import com.lantano.chat.entity.SearchValue;
import com.lantano.chat.ui.activity.ChatActivity;
import com.lantano.chat.ui.adapter.search.SearchResultAdapter;
import com.lantano.sns.im.db.YZIMDBManager;
import com.lantano.sns.im.entity.YYMessage;

import java.util.ArrayList;
import java.util.List;

public class SearchMessageFragment extends SearchBaseFragment {
    private SearchResultAdapter adapter;
    private ListView searchListView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search_message;
    }

    @Override
    protected void initView(View view) {
        searchListView = (ListView) view.findViewById(R.id.message_result_list);
        adapter= new SearchResultAdapter(this.getmActivity());
        searchListView.setAdapter(adapter);
        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SearchValue value = (SearchValue) ((SearchResultAdapter) (searchListView.getAdapter())).getItem(position);
                // The type check keeps the MODULE header at position 0 from opening a chat.
                if (value.getSearchType().equals(SearchResultTypeEnum.MESSAGE)) {
                    // The chat opens at the hit's date.
                    openChatPage(value.getChatId(), "chat", value.getDate());
                }
            }
        });
    }

    @Override
    public void search(String key) {
        List<SearchValue> list = getMessagesByKey(key);
        // An empty list is passed on as it is, so a search with no hits clears the earlier
        // results.
        adapter.updateUI(list, key);
    }

    /**
     * ChatActivity receives the chat id, a type string and a date through these three extras; in
     * this page the type is always "chat".
     */
    private void openChatPage(String id, String type, long initDate) {
        Intent intent = new Intent(getmActivity(), ChatActivity.class);
        intent.putExtra("EXTRA_CHAT_GROUP_ID", id);
        intent.putExtra("EXTRA_CHAT_GROUP_TYPE", type);
        intent.putExtra("EXTRA_INIT_MESSAGE_DATE", initDate);
        startActivity(intent);
    }

    private List<SearchValue> getMessagesByKey(String key) {
        List<SearchValue> list = new ArrayList<>();
        // No limit is passed here, unlike the four-row preview on the combined search page.
        List<YYMessage> messages = YZIMDBManager.message().queryMessageBykey(key);
        if (messages.size() > 0) {
            list.add(new SearchValue(getString(R.string.search_chat_text), SearchResultTypeEnum.MODULE));
            for (YYMessage msg : messages) {
                list.add(new SearchValue(getmActivity(), msg));
            }
        }
        return list;
    }
}
