/*
 * Binds recent conversations to rows built in code, one ChatViewHolder per item, with no layout
 * inflation. setData replaces the backing list and redraws every row. onBindViewHolder fills each
 * row from a YYRecentChat and passes taps to the registered MyItemClickListener. The static
 * getMessageSummary turns a message into its one-line preview and is also used by
 * NotifyMessageListAdapter in the same package, which is why it takes a YYMessage rather than a
 * recent chat.
 */
package com.lantano.chat.ui.adapter.message;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantano.chat.R;
import com.lantano.chat.ui.widget.emoji.util.EmojiUtil;
import com.lantano.chat.ui.widget.message.BadgeView;
import com.lantano.chat.util.TimeUtil;
import com.lantano.chat.util.image.GlideUtil;
import com.lantano.sns.im.entity.YYMessage;
import com.lantano.sns.im.entity.YYRecentChat;
import com.lantano.sns.im.entity.YYUser;

import java.util.ArrayList;
import java.util.List;

/**
 * 最近会话列表：头像、名称、最后一条消息摘要、时间和未读数。
 */
public class MessageListAdapter extends RecyclerView.Adapter<MessageListAdapter.ChatViewHolder> {

    private Context context;
    /**
     * Starts empty so getItemCount works before setData. setData keeps the caller's list itself,
     * not a copy, so getData returns that same object and outside edits appear only after a
     * refresh.
     */
    private List<YYRecentChat> dataList = new ArrayList<>();
    private MyItemClickListener listener;

    public MessageListAdapter(Context context) {
        this.context = context;
    }

    /**
     * 设置数据并刷新列表；null 视为空列表
     */
    public void setData(List<YYRecentChat> dataList) {
        this.dataList = dataList == null ? new ArrayList<YYRecentChat>() : dataList;
        notifyDataSetChanged();
    }

    public List<YYRecentChat> getData() {
        return dataList;
    }

    public void setOnItemClickListener(MyItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ChatViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ChatViewHolder(context);
    }

    @Override
    public void onBindViewHolder(@NonNull final ChatViewHolder holder, int position) {
        YYRecentChat chat = dataList.get(position);
        YYUser user = chat.getUser();
        String name = user != null ? user.getName() : null;
        // Without a name the other side's id is shown.
        if (TextUtils.isEmpty(name)) {
            // When direction equals 1 the toId is shown, otherwise the fromId. A null direction
            // also falls to fromId, because equals is called on the constant.
            name = Integer.valueOf(1).equals(chat.getDirection()) ? chat.getToId() : chat.getFromId();
        }
        holder.name.setText(name);
        // The same default icon is passed for both drawable arguments, and a missing user passes a
        // null avatar.
        GlideUtil.loadCircleImage(context, holder.avatar, user != null ? user.getAvatar() : null,
                R.drawable.icon_user_default_small, R.drawable.icon_user_default_small);
        // The recent chat is passed where a YYMessage is expected, so it supplies the type and
        // content for the preview itself.
        holder.content.setText(getMessageSummary(context, chat));
        holder.time.setText(chat.getDate() == null ? "" : TimeUtil.parseTimeSketchy(chat.getDate()));
        // A null count counts as 0. Above 99 the badge collapses to "...", so 150 shows "...", 99
        // shows "99", and 0 hides the badge.
        int count = chat.getNewmsg_count() == null ? 0 : chat.getNewmsg_count();
        holder.unread.setText(count > 99 ? "..." : String.valueOf(count));
        holder.unread.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read when the tap happens, not captured at bind time, so it
                    // stays correct after items move without a rebind.
                    listener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * 消息摘要：文字消息显示内容（含表情），其它类型显示类型名
     */
    static CharSequence getMessageSummary(Context context, YYMessage message) {
        // If either the content or the type is missing, the preview is empty instead of a label.
        if (message.getChatContent() == null || message.getType() == null) {
            return "";
        }
        switch (message.getType()) {
            case 2:
                String text = message.getChatContent().getMessage();
                // Text goes through the emoji converter into a spannable; empty text yields an
                // empty string.
                return TextUtils.isEmpty(text) ? "" : EmojiUtil.convertNormalStringToSpannableString(context, text);
            case 4:
                return "[文件]";
            case 8:
                return "[图片]";
            case 10:
                return "[视频]";
            case 13:
                return "[撤回了一条消息]";
            case 16:
                // Uses the title of the attached pub content, or an empty string when there is
                // none.
                return message.getChatContent().getMessagePubContent() == null ? ""
                        : message.getChatContent().getMessagePubContent().getTitle();
            case 64:
                return "[语音]";
            case 128:
                return "[位置]";
            case 256:
                return "[分享]";
            // Any code not listed falls back to the generic label.
            default:
                return "[消息]";
        }
    }

    /**
     * A fixed square avatar, a middle column taking the leftover width, and a right column with
     * time and badge. Sizes are dp scaled by density, so at density 2 the padding is 24 px and the
     * avatar 92 px.
     */
    static class ChatViewHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        TextView name;
        TextView content;
        TextView time;
        BadgeView unread;

        ChatViewHolder(Context context) {
            super(new LinearLayout(context));
            float density = context.getResources().getDisplayMetrics().density;
            int pad = (int) (12 * density);
            LinearLayout root = (LinearLayout) itemView;
            root.setGravity(Gravity.CENTER_VERTICAL);
            root.setPadding(pad, pad, pad, pad);
            root.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            int size = (int) (46 * density);
            avatar = new ImageView(context);
            root.addView(avatar, new LinearLayout.LayoutParams(size, size));

            LinearLayout middle = new LinearLayout(context);
            middle.setOrientation(LinearLayout.VERTICAL);
            middle.setPadding(pad, 0, pad, 0);
            name = newText(context, 16, R.color.text_dark_color_a);
            content = newText(context, 13, R.color.text_light_color_c);
            middle.addView(name);
            middle.addView(content);
            // Width 0 with weight 1 makes this column take all remaining width, so long names and
            // previews end in an ellipsis instead of pushing the time column off screen.
            root.addView(middle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

            LinearLayout right = new LinearLayout(context);
            right.setOrientation(LinearLayout.VERTICAL);
            right.setGravity(Gravity.END);
            time = newText(context, 12, R.color.text_light_color_c);
            unread = new BadgeView(context);
            right.addView(time);
            right.addView(unread);
            root.addView(right);
        }

        /**
         * Builds a single-line TextView sized in sp with a color resource, cut with an ellipsis at
         * the end.
         */
        private static TextView newText(Context context, int sp, int colorId) {
            TextView tv = new TextView(context);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
            tv.setTextColor(ContextCompat.getColor(context, colorId));
            tv.setSingleLine(true);
            tv.setEllipsize(TextUtils.TruncateAt.END);
            return tv;
        }
    }
}
