/*
 * Wraps another RecyclerView adapter and adds one footer row after its items, so the count is
 * always the wrapped count plus one. View type, holder creation and binding are routed the same
 * way: the last position gets the footer type and a RefreshViewHolder, and every other position is
 * passed to the wrapped adapter unchanged. The footer's progress bar shows only while status is
 * STATUS_LOADING; setStatus only stores the value, so the footer reflects it the next time that
 * row is bound.
 */
package com.lantano.chat.ui.widget.loadmore;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lantano.chat.R;

public class PullFooterRefreshAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Rows before the footer use the wrapped adapter's own view types, which are passed to it as is.
     */
    private static final int VIEW_TYPE_FOOTER = Integer.MIN_VALUE;


    public static final int STATUS_NORMAL = 1;
    public static final int STATUS_LOADING = 2;
    public static final int STATUS_LOAD_FINISH = 3;

    private RecyclerView.Adapter adapter;
    /**
     * Starts at 0, which matches no STATUS_ constant, so the footer hides its progress bar like
     * any other non-loading value.
     */
    private int status;

    public PullFooterRefreshAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
    }

    public RecyclerView.Adapter getAdapter() {
        return adapter;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != VIEW_TYPE_FOOTER) {
            return adapter.onCreateViewHolder(parent, viewType);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_more, parent, false);
            return new RefreshViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Routes by holder class; the position is passed through as is because the footer comes
        // after every wrapped row, so rows 0..n-1 line up in both adapters.
        if (holder instanceof RefreshViewHolder) {
            RefreshViewHolder refreshViewHolder = (RefreshViewHolder) holder;
            if (status == STATUS_LOADING) {
                refreshViewHolder.progressBar.setVisibility(View.VISIBLE);
            } else {
                refreshViewHolder.progressBar.setVisibility(View.GONE);
            }
        } else {
            adapter.onBindViewHolder(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        int i = adapter.getItemCount();
        return i + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With 5 wrapped items the count is 6, so position 5 is the footer and positions 0 to 4 go
        // to the wrapped adapter.
        if (position + 1 == getItemCount()) {
            return VIEW_TYPE_FOOTER;
        } else {
            return adapter.getItemViewType(position);
        }
    }

    /**
     * Holds the footer row; progressBar is looked up by the progressbar id in the item_more
     * layout.
     */
    private class RefreshViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        View progressBar;

        public RefreshViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            progressBar = itemView.findViewById(R.id.progressbar);
        }
    }

}
