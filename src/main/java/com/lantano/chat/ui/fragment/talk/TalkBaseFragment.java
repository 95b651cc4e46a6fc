package com.lantano.chat.ui.fragment.talk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lantano.chat.control.YZDBNotifier;
import com.lantano.chat.ui.adapter.talk.OnTalkClickListener;
import com.lantano.chat.ui.base.BaseFragment;

/**
 * Base class for topic detail pages, each of which reloads, refreshes, retints and takes its topic
 * through the abstract methods. initData registers a broadcast receiver for
 * YZDBNotifier.USER_UPDATE on the host activity, and each such broadcast calls the subclass's
 * refresh. onDestroyView unregisters that receiver, so subclasses must call super.initData() for
 * registration and unregistration to pair up.
 */
public abstract class TalkBaseFragment extends BaseFragment {
    /**
     * Kept as a field so the same instance can be unregistered in onDestroyView.
     */
    private UserReceiver receiver;

    @Override
    protected void initData() {
        super.initData();
        registerUserReceiver();
    }

    private void registerUserReceiver() {
        receiver = new UserReceiver();
        getmActivity().registerReceiver(receiver, new IntentFilter(YZDBNotifier.USER_UPDATE));
    }

    @Override
    public void onDestroyView() {
        // This unregisters the receiver that registerUserReceiver created, so it relies on
        // initData having run for this view.
        getmActivity().unregisterReceiver(receiver);
        super.onDestroyView();
    }

    public abstract void reLoad();
    public abstract void refresh();
    public abstract void update(int type);
    public abstract void setParams(long topicId, OnTalkClickListener listener);

    private class UserReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter already limits deliveries to this action; the check only guards refresh.
            if (YZDBNotifier.USER_UPDATE.equals(intent.getAction())) {
                refresh();
            }
        }
    }
}
