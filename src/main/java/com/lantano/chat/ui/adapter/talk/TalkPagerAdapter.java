/*
 * Supplies two pages, talks and comments, in TalkPagerTag order, creating a TalkFragment or
 * CommentFragment set up with the topic id, the click listener and the current type. Live
 * fragments are tracked by position between instantiateItem and destroyItem so updateType and
 * reLoad can reach them. setParams has to be called before pages are created, because getItem
 * reads those fields only at creation.
 */
package com.lantano.chat.ui.adapter.talk;

import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.lantano.chat.ui.fragment.talk.CommentFragment;
import com.lantano.chat.ui.fragment.talk.TalkBaseFragment;
import com.lantano.chat.ui.fragment.talk.TalkFragment;

import java.util.HashMap;
import java.util.Map;

public class TalkPagerAdapter extends FragmentStatePagerAdapter {

    private long topicId;
    private OnTalkClickListener listener;
    private int type;

    private Map<Integer, TalkBaseFragment> fragments = new HashMap<>();

    public TalkPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @NonNull
    @Override
    public TalkBaseFragment instantiateItem(@NonNull ViewGroup container, int position) {
        // super may return an existing fragment or a new one from getItem; either way it is
        // recorded so later type changes reach it.
        TalkBaseFragment fragment = (TalkBaseFragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public TalkBaseFragment getItem(int position) {
        TalkBaseFragment fragment;
        // Only the TALKS position gets a TalkFragment; every other position gets a
        // CommentFragment.
        if (TalkPagerTag.TALKS.ordinal() == position) {
            fragment = new TalkFragment();
        } else {
            fragment = new CommentFragment();
        }
        fragment.setParams(topicId, listener);
        fragment.update(type);
        return fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return TalkPagerTag.values().length;
    }

    public void setParams(long topicId, OnTalkClickListener listener) {
        this.topicId = topicId;
        this.listener = listener;
    }

    /**
     * The new type is stored for pages created later and pushed to every page currently tracked.
     */
    public void updateType(int type) {
        this.type = type;
        for (Map.Entry<Integer, TalkBaseFragment> e : fragments.entrySet()) {
            e.getValue().update(type);
        }
    }

    /**
     * Does nothing when the page is not tracked, is detached or is being removed.
     */
    public void reLoad(int position) {
        TalkBaseFragment fragment = getFragment(position);
        if (fragment == null) {
            return;
        }
        fragment.reLoad();
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    private TalkBaseFragment getFragment(int position) {
        TalkBaseFragment fragment = null;
        try {
            fragment = fragments.get(position);
        } catch (IndexOutOfBoundsException e) {
        }
        if (fragment == null || fragment.isDetached() || fragment.isRemoving()) {
            return null;
        }
        return fragment;
    }
}
