/*
 * Builds a combined local search page with three sections, in this order: users, chat groups and
 * messages. Each is read from the local IM database through YZIMDBManager with a limit of 4. A
 * section appears only when it has hits. It starts with a MODULE header row and shows at most
 * three real rows; when a fourth comes back, it is replaced by a MORE row. The merged list goes to
 * a SearchResultAdapter that initView creates, so initView must run before search.
 */
package com.lantano.chat.ui.fragment.search;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lantano.chat.R;
import com.lantano.chat.entity.SearchResultTypeEnum;
import com.lantano.chat.entity.SearchValue;
import com.lantano.chat.ui.adapter.search.SearchResultAdapter;
import com.lantano.sns.im.db.YZIMDBManager;
import com.lantano.sns.im.entity.YYChatGroup;
import com.lantano.sns.im.entity.YYMessage;
import com.lantano.sns.im.entity.YYRoster;

import java.util.ArrayList;
import java.util.List;

public class SearchAllFragment extends SearchBaseFragment  {
    private SearchResultAdapter adapter;
    private ListView mSearchListView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search_all;
    }

    @Override
    protected void initView(View view) {
        mSearchListView = (ListView) view.findViewById(R.id.result_list);
        // The adapter is kept in a field because search feeds it later through updateUI along with
        // the key.
        adapter= new SearchResultAdapter(this.getmActivity());
        mSearchListView.setAdapter(adapter);
        mSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is read back from the list's own adapter by position, so header and MORE
                // rows reach this switch too.
                SearchValue value =
                       (SearchValue) ((SearchResultAdapter) (mSearchListView.getAdapter())).getItem(position);
                // no result type opens a page from here yet
                switch (value.getSearchType()) {
                    default:
                        return;
                }
            }
        });
    }

    @Override
    public void search(String key) {
        // Rows for all three sections go into this one list, so their order here is the order on
        // screen.
        List<SearchValue> list = new ArrayList<>();
        // 用户
        List<SearchValue> users = getUsersByKey(key, 4);
        // For example, 4 users give a header, 3 user rows and a MORE row, so 5 rows in all; 2
        // users give a header and 2 rows; 0 users drop the section.
        if (users.size() > 3) {
            users.set(3, new SearchValue(getString(R.string.search_more_user), SearchResultTypeEnum.MORE));
        }
        if (users.size() > 0) {
            list.add(new SearchValue(getString(R.string.search_friend_text), SearchResultTypeEnum.MODULE));
            list.addAll(users);
        }
        // 群组
        List<SearchValue> groups = getChatGroupsByKey(key, 4);
        if (groups.size() > 3) {
            groups.set(3, new SearchValue(getString(R.string.search_more_chatgroup), SearchResultTypeEnum.MORE));
        }
        if (groups.size() > 0) {
            list.add(new SearchValue(getString(R.string.search_group_text), SearchResultTypeEnum.MODULE));
            list.addAll(groups);
        }
        // 消息
        List<SearchValue> msgs = getMessagesByKey(key, 4);
        if (msgs.size() > 3) {
            msgs.set(3, new SearchValue(getString(R.string.search_more_message), SearchResultTypeEnum.MORE));
        }
        if (msgs.size() > 0) {
            list.add(new SearchValue(getString(R.string.search_chat_text), SearchResultTypeEnum.MODULE));
            list.addAll(msgs);
        }

        // The key goes with the list so the adapter can use it for each row; every call replaces
        // the whole result set.
        adapter.updateUI(list, key);
    }

    /**
     * Wraps each roster entry in a SearchValue, keeping the order the roster query returns; the
     * limit is passed straight to that query.
     */
    public List<SearchValue> getUsersByKey(String key, int limit) {
        List<SearchValue> list = new ArrayList<>();
        for (YYRoster roster : YZIMDBManager.roster().getRostersByKey(key, limit)) {
            list.add(new SearchValue(roster));
        }
        return list;
    }

    /**
     * Same pattern as getUsersByKey, but over chat groups.
     */
    public List<SearchValue> getChatGroupsByKey(String key, int limit) {
        List<SearchValue> list = new ArrayList<>();
        for (YYChatGroup group : YZIMDBManager.chatGroup().getChatGroupByKey(key, limit)) {
            list.add(new SearchValue(group));
        }
        return list;
    }

    /**
     * One row per chat that has hits.
     */
    public List<SearchValue> getMessagesByKey(String key, int limit) {
        List<SearchValue> list = new ArrayList<>();
        for (YYMessage msg : YZIMDBManager.message().queryMessageBykey(key, limit)) {
            list.add(new SearchValue(getmActivity(), msg));
        }
        return list;
    }
}
