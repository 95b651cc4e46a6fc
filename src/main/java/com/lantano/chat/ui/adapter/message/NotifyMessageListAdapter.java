/*
 * Shows notification messages as rows with a full timestamp above a preview line, each row built
 * in code. The preview comes from MessageListAdapter.getMessageSummary, so the labels match the
 * recent-chat list. setData only stores the list, and getItemCount treats a null list as empty, so
 * the adapter can be attached before data arrives.
 */
package com.lantano.chat.ui.adapter.message;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantano.chat.R;
import com.lantano.chat.util.TimeUtil;
import com.lantano.sns.im.entity.YYMessage;

import java.util.List;

/**
 * 亿族信息（公众号通知）列表：时间和通知内容。Callers refresh after setData.
 */
public class NotifyMessageListAdapter extends RecyclerView.Adapter<NotifyMessageListAdapter.NotifyViewHolder> {

    private Context context;
    /**
     * Null until setData; it is the caller's list, kept without copying.
     */
    private List<YYMessage> dataList;
    private MyItemClickListener listener;

    public NotifyMessageListAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<YYMessage> dataList) {
        this.dataList = dataList;
    }

    /**
     * null 表示条目不可点击
     */
    public void setOnItemClickListener(MyItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public NotifyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new NotifyViewHolder(context);
    }

    @Override
    public void onBindViewHolder(@NonNull final NotifyViewHolder holder, int position) {
        YYMessage message = dataList.get(position);
        // Uses the full time format, while the chat list uses the shorter sketchy one.
        holder.time.setText(message.getDate() == null ? "" : TimeUtil.parseTimeFully(message.getDate()));
        holder.content.setText(MessageListAdapter.getMessageSummary(context, message));
        // The listener is read at bind time, so rows bound before setOnItemClickListener keep
        // their old handler until they are rebound.
        holder.itemView.setOnClickListener(listener == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is looked up at tap time, so a moved row reports its current index.
                listener.onItemClick(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    /**
     * Vertical row with the time on top and the content below, separated by half of the 12 dp
     * padding.
     */
    static class NotifyViewHolder extends RecyclerView.ViewHolder {
        TextView time;
        TextView content;

        NotifyViewHolder(Context context) {
            super(new LinearLayout(context));
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            LinearLayout root = (LinearLayout) itemView;
            root.setOrientation(LinearLayout.VERTICAL);
            root.setPadding(pad, pad, pad, pad);
            root.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            time = new TextView(context);
            time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            time.setTextColor(ContextCompat.getColor(context, R.color.text_light_color_c));
            content = new TextView(context);
            content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            content.setTextColor(ContextCompat.getColor(context, R.color.text_dark_color_a));
            content.setPadding(0, pad / 2, 0, 0);
            root.addView(time);
            root.addView(content);
        }
    }
}
