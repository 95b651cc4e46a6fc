/*
 * Base for the app's fragments: it inflates getLayoutId once and keeps the root view, then calls
 * initView and initData when the host activity is created. The host is held through a weak
 * reference set in onAttach, so runOnUiThread and the progress helpers check for null and do
 * nothing once it is gone; progress calls use the host's dialog when it is a BaseActivity.
 */
package com.lantano.chat.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.lang.ref.WeakReference;

public abstract class BaseFragment extends Fragment {
    private View mRootView;
    private WeakReference<FragmentActivity> mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a FragmentActivity host is recorded here; setmActivity can set the reference
        // directly.
        if (context instanceof FragmentActivity) {
            mActivity = new WeakReference<FragmentActivity>((FragmentActivity) context);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view survives onDestroyView, so when the view is recreated the same inflated
        // tree is returned; a layout id of 0 yields no view.
        if (mRootView == null) {
            if (getLayoutId() == 0) {
                return null;
            }
            mRootView = inflater.inflate(getLayoutId(), container, false);
        }
        return mRootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView receives the cached root, which is null when getLayoutId returns 0.
        initView(mRootView);
        initData();
    }

    protected void setmActivity(FragmentActivity mActivity) {
        this.mActivity = new WeakReference<FragmentActivity>(mActivity);
    }

    protected FragmentActivity getmActivity() {
        return mActivity.get();
    }

    /**
     * Runs action on the UI thread of the fragment's activity; once that activity is gone (the
     * reference is weak), a late server reply is dropped.
     */
    protected void runOnUiThread(Runnable action) {
        FragmentActivity activity = getmActivity();
        if (null != activity) {
            activity.runOnUiThread(action);
        }
    }

    protected void showToast(final String msg) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    protected abstract int getLayoutId();

    protected abstract void initView(View view);

    protected void initData() {
    }

    /**
     * When the host is not a BaseActivity the message is shown as a toast instead; with no host
     * nothing happens.
     */
    protected void showProgress(String message) {
        if (getmActivity() != null) {
            if (getmActivity() instanceof BaseActivity) {
                ((BaseActivity) getmActivity()).showProgress(message);
            } else {
                showToast(message);
            }
        }
    }

    protected void dismissProgress() {
        if (getmActivity() != null) {
            if (getmActivity() instanceof BaseActivity) {
                ((BaseActivity) getmActivity()).dismissProgress();
            }
        }
    }

}
