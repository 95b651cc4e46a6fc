/*
 * Looks up a single user on the server by the search text and shows either that user or a "not
 * found" prompt. search runs the request on a shared thread pool. Both callbacks switch to the UI
 * thread before they change views. The list and the prompt are toggled as a pair, so exactly one
 * of them is visible after each search. Views and the adapter come from initView, which must run
 * first.
 */
package com.lantano.chat.ui.fragment.search;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lantano.chat.R;
import com.lantano.chat.control.YZAppServer;
import com.lantano.chat.control.listener.YZAppCallback;
import com.lantano.chat.entity.YZUser;
import com.lantano.chat.ui.adapter.UserSearchListAdapter;
import com.lantano.sns.im.util.thread.CommonThreadPoolExecutor;

import java.util.ArrayList;
import java.util.List;

public class SearchUserFragment extends SearchBaseFragment {
    private UserSearchListAdapter adapter;
    private RecyclerView listView;
    private View prompt;
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search_user;
    }

    @Override
    protected void initView(View view) {
        // This prompt is shown instead of the list whenever no user is returned.
        prompt = view.findViewById(R.id.user_not_exit_prompt);
        listView = (RecyclerView) view.findViewById(R.id.user_list);
        listView.setLayoutManager(new LinearLayoutManager(getmActivity()));
        adapter = new UserSearchListAdapter(getmActivity());
        listView.setAdapter(adapter);
    }

    @Override
    public void search(final String mobile) {
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The search text is passed on as the first argument, together with the literal 2,
                // and the result is handled as one user or null.
                YZAppServer.getUserInfo(mobile, 2, new YZAppCallback<YZUser>() {
                    @Override
                    public void onSuccess(final YZUser result) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A null result counts as "no such user": the prompt is shown and
                                // the list is hidden, so rows from an earlier search stay in the
                                // adapter but cannot be seen.
                                if (result != null) {
                                    // The single user is wrapped in a one-element list because the
                                    // adapter takes a list.
                                    List<YZUser> list = new ArrayList<YZUser>();
                                    list.add(result);
                                    prompt.setVisibility(View.GONE);
                                    listView.setVisibility(View.VISIBLE);
                                    adapter.setData(list);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    prompt.setVisibility(View.VISIBLE);
                                    listView.setVisibility(View.GONE);
                                }


                            }
                        });
                    }

                    @Override
                    public void onError(int code, String msg) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // An error is shown the same way as a null result, so the user
                                // sees no difference between a failed request and a missing
                                // account.
                                listView.setVisibility(View.GONE);
                                prompt.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                });
            }
        });
    }
}
