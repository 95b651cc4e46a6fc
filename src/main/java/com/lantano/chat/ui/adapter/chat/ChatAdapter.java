/*
 * Feeds a ListView of chat messages, picking a row renderer by message kind and direction and
 * binding the parts every row shares. getView takes a BaseMessageRow cached per MessageEnum view
 * type and lets it create and fill the view. Unless the row opts out, it then sets date
 * visibility, content margins, avatar, sender name, resend button and progress spinner from the
 * message and the one above it. The message list is the shared state: mutators replace or extend
 * it and clear the lazily built image and file sublists. Avatar lookups complete asynchronously
 * and are guarded per ImageView, so a late result is dropped once the view has been rebound.
 */
package com.lantano.chat.ui.adapter.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lantano.chat.R;
import com.lantano.chat.cache.YZUserCache;
import com.lantano.chat.control.listener.YZAppCallback;
import com.lantano.chat.entity.YZUser;
import com.lantano.chat.helper.im.IMHelper;
import com.lantano.chat.ui.activity.UserMainActivity;
import com.lantano.chat.ui.adapter.chat.audio.AudioLeftMessageRow;
import com.lantano.chat.ui.adapter.chat.audio.AudioRightMessageRow;
import com.lantano.chat.ui.adapter.chat.file.FileLeftMessageRow;
import com.lantano.chat.ui.adapter.chat.file.FileRightMessageRow;
import com.lantano.chat.ui.adapter.chat.image.ImageLeftMessageRow;
import com.lantano.chat.ui.adapter.chat.image.ImageRightMessageRow;
import com.lantano.chat.ui.adapter.chat.location.LocationLeftMessageRow;
import com.lantano.chat.ui.adapter.chat.location.LocationRightMessageRow;
import com.lantano.chat.ui.adapter.chat.prompt.PromptMessageRow;
import com.lantano.chat.ui.adapter.chat.revoke.RevokeMessageRow;
import com.lantano.chat.ui.adapter.chat.share.ShareLeftMessageRow;
import com.lantano.chat.ui.adapter.chat.share.ShareRightMessageRow;
import com.lantano.chat.ui.adapter.chat.text.TextLeftMessageRow;
import com.lantano.chat.ui.adapter.chat.text.TextRightMessageRow;
import com.lantano.chat.ui.adapter.chat.undefined.UndefinedLeftMessageRow;
import com.lantano.chat.ui.adapter.chat.undefined.UndefinedRightMessageRow;
import com.lantano.chat.ui.adapter.chat.video.VideoLeftRow;
import com.lantano.chat.ui.adapter.chat.video.VideoRightRow;
import com.lantano.chat.util.TimeUtil;
import com.lantano.chat.util.image.GlideUtil;
import com.lantano.sns.im.entity.YYMessage;
import com.lantano.sns.im.entity.YYRoster;
import com.lantano.sns.im.entity.YYUser;
import com.lantano.sns.im.util.JUMPHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class ChatAdapter extends BaseAdapter {
    protected Context mContext;
    /**
     * Display order, top to bottom: loadMessage prepends earlier history, addToData appends, and
     * the neighbour checks compare each item with the one before it.
     */
    private List<YYMessage> chatList = new ArrayList<>();
    /**
     * Caches derived from chatList; null marks them stale, and getImageChats or getFileChats
     * rebuilds them on the next call.
     */
    private List<YYMessage> imageChats = new ArrayList<>();
    private List<YYMessage> fileChats = new ArrayList<>();
    /**
     * One renderer per MessageEnum view type, created on first use and then reused for every
     * message of that type.
     */
    private Map<Integer, BaseMessageRow> rows = new HashMap<>();
    /**
     * Holds the latest pending avatar request token per ImageView; weak keys let discarded row
     * views be collected without explicit cleanup.
     */
    private Map<ImageView, Object> iconRequests = new WeakHashMap<>();
    /**
     * A message arriving less than one minute after the previous one shares that message's date
     * header.
     */
    private static final int DATE_MERGE_THRESHOLD = 60 * 1000;

    public interface ChatAdapterOpertionListener {
        void resendMessage(int messageId);
    }

    private ChatAdapterOpertionListener chatAdapterOpertionListener;


    public ChatAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return chatList.size();
    }

    @Override
    public Object getItem(int position) {
        return chatList.get(position);
    }

    @Override
    public long getItemId(int position) {
        long pid = 0;
        try {
            pid = chatList.get(position).get_id();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pid;
    }

    public void addToData(@NonNull YYMessage entity) {
        this.chatList.add(entity);
        // Clearing the caches forces the next getImageChats or getFileChats call to rescan the
        // full list.
        imageChats = null;
        fileChats = null;
        notifyDataSetChanged();
    }

    public void updateData(@NonNull List<YYMessage> chatList) {
        // Keeps the caller's list itself rather than a copy, so later addToData and loadMessage
        // calls change that same list.
        this.chatList = chatList;
        imageChats = null;
        fileChats = null;
        notifyDataSetChanged();
    }

    public void loadMessage(@NonNull List<YYMessage> chatListAdd) {
        // Prepends older messages without calling notifyDataSetChanged, so the caller decides when
        // the list is redrawn.
        this.chatList.addAll(0, chatListAdd);
        imageChats = null;
        fileChats = null;
    }


    public List<YYMessage> getChatList() {
        return chatList;
    }

    public List<YYMessage> getImageChats() {
        // Built once from chatList, keeping type 8 (image) messages in list order, and reused
        // until a mutator clears it.
        if (imageChats == null) {
            imageChats = new ArrayList<>();
            for (YYMessage chat : chatList) {
                if (chat.getType() == 8) {
                    imageChats.add(chat);
                }
            }
        }
        return imageChats;
    }

    public List<YYMessage> getFileChats() {
        // Same lazy rebuild as getImageChats, keeping type 4 (file) messages.
        if (fileChats == null) {
            fileChats = new ArrayList<>();
            for (YYMessage chat : chatList) {
                if (chat.getType() == 4) {
                    fileChats.add(chat);
                }
            }
        }
        return fileChats;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rejects a position the current list does not hold, for example when the list was
        // replaced by a shorter one before the ListView refreshed.
        if (chatList == null || chatList.size() <= position) {
            throw new IllegalStateException("couldn't get data for position "
                    + position);
        }
        YYMessage entity = chatList.get(position);
        BaseMessageRow row = getBaseMessageRow(entity);
        // If no renderer is available, the recycled view is returned unchanged.
        if (row == null || entity == null)
            return convertView;
        View view = row.getView(convertView, parent);
        row.bindView(view, entity);
        if (row.isBindCommonView()) {
            // Relies on the row having tagged its view with a BaseRowViewHolder.
            BaseRowViewHolder viewHolder = (BaseRowViewHolder) view.getTag();
            bindCommonView(position, entity, viewHolder);
        }
        return view;
    }


    private BaseMessageRow getBaseMessageRow(YYMessage entity) {
        // The cache key is the MessageEnum view type, but the renderer is chosen from the message
        // type and direction. The first message seen of a view type therefore fixes the row
        // instance used for all later messages of that type.
        int type = MessageEnum.getMessageType(entity);
        BaseMessageRow row = rows.get(type);
        if (row == null) {
            row = newBaseMessageRow(entity);
            if (row != null) {
                rows.put(type, row);
            }
        }
        return row;
    }

    // direction 1 is an outgoing (right) message, anything else incoming (left)
    private BaseMessageRow newBaseMessageRow(YYMessage entity) {
        switch (entity.getType()) {
            case 2: // text
                return entity.getDirection() == 1 ? new TextRightMessageRow(mContext) :
                        new TextLeftMessageRow(mContext);

            case 4: // file

                return entity.getDirection() == 1 ? new FileRightMessageRow(mContext) :
                        new FileLeftMessageRow(mContext);

            case 64: // audio

                return entity.getDirection() == 1 ? new AudioRightMessageRow(mContext) :
                        new AudioLeftMessageRow(mContext);

            case 8: // image
                return entity.getDirection() == 1 ? new ImageRightMessageRow(mContext) :
                        new ImageLeftMessageRow(mContext);

            case 128: // location
                return entity.getDirection() == 1 ? new LocationRightMessageRow(mContext) :
                        new LocationLeftMessageRow(mContext);

            case 256: // share
                return entity.getDirection() == 1 ? new ShareRightMessageRow(mContext) :
                        new ShareLeftMessageRow(mContext);

            case 10: // video

                return entity.getDirection() == 1 ? new VideoRightRow(mContext) :
                        new VideoLeftRow(mContext);

            case 13: // revoke
                return new RevokeMessageRow(mContext);
            case 1001: // prompt
                return new PromptMessageRow(mContext);

            default:
                return entity.getDirection() == 1 ? new UndefinedRightMessageRow(mContext) :
                        new UndefinedLeftMessageRow(mContext);

        }

    }


    @Override
    public int getViewTypeCount() {
        // ListView requires every getItemViewType result to lie between 0 and this count minus
        // one, so MessageEnum.getMessageType must stay within its own value count.
        return MessageEnum.values().length;
    }


    @Override
    public int getItemViewType(int position) {
        YYMessage entity = chatList.get(position);
        return MessageEnum.getMessageType(entity);
    }


    @SuppressWarnings("deprecation")
    private void bindCommonView(
            int position,
            final YYMessage entity,
            BaseRowViewHolder holder) {
        boolean isHideDate = isHideDate(position, entity.getDate());
        // A change of sender from the row above adds extra top space before this row's content.
        boolean isDifferentMsg = isDifferentMsg(position, entity.getOppoId());
        holder.textDate.setText(TimeUtil.parseTimeSketchy(entity.getDate()));
        if (holder.textDate != null) {
            if (isHideDate) {
                holder.textDate.setVisibility(View.GONE);
            } else {
                holder.textDate.setVisibility(View.VISIBLE);
            }
        }
        // Different sender gives a top margin of chat_item_content_space; the same sender gives 0.
        // Left and bottom margins are always chat_item_content_margin, and the right margin is 0.
        if (isDifferentMsg & holder.viewContent != null) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.viewContent.getLayoutParams();
            int paddingCommon = (int) mContext.getResources().getDimension(R.dimen.chat_item_content_margin);
            int paddingDiff = (int) mContext.getResources().getDimension(R.dimen.chat_item_content_space);
            params.setMargins(paddingCommon, paddingDiff, 0, paddingCommon);
            holder.viewContent.setLayoutParams(params);
        } else if (holder.viewContent != null) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.viewContent.getLayoutParams();
            int paddingCommon = (int) mContext.getResources().getDimension(R.dimen.chat_item_content_margin);
            params.setMargins(paddingCommon, 0, 0, paddingCommon);
            holder.viewContent.setLayoutParams(params);
        }
        // Drops any pending avatar result for this recycled ImageView. A new setIcon call below
        // replaces it, and the branches that set a drawable directly are not overwritten by a late
        // result.
        iconRequests.remove(holder.imagePhoto);
        // Incoming message: the avatar and name depend on whether the sender is the current user's
        // own id, a system chat or another user.
        if (holder.viewFrame != null && entity.getDirection() == 0) {
            holder.imagePhoto.setVisibility(View.VISIBLE);
            holder.textUsername.setVisibility(View.VISIBLE);

            // For the current user's own id, every branch sets the same drawable whatever res
            // contains.
            if (IMHelper.isOwn(entity.getOppoId())) {
                if (!TextUtils.isEmpty(entity.getRes())) {
                    if (entity.getRes().contains("web")) {
                        holder.imagePhoto.setImageResource(R.drawable.me_protocal_icon);
                    } else if (entity.getRes().contains("pc")) {
                        holder.imagePhoto.setImageResource(R.drawable.me_protocal_icon);
                    } else if (entity.getRes().contains("ios")) {
                        holder.imagePhoto.setImageResource(R.drawable.me_protocal_icon);
                    } else {
                        holder.imagePhoto.setImageResource(R.drawable.me_protocal_icon);
                    }
                } else {
                    holder.imagePhoto.setImageResource(R.drawable.me_protocal_icon);
                }
            } else {

                if (IMHelper.isSystemChat(entity.getOppoId())) {
                    holder.textUsername.setVisibility(View.GONE);
                    holder.imagePhoto.setImageResource(R.drawable.icon_system_message);
                } else {
                    YYUser yyUser = entity.getUser();
                    String title = "";
                    String icon = "";
                    if (yyUser != null) {
                        title = yyUser.getName();
                        icon = yyUser.getAvatar();
                    }
                    // Title priority is the roster name for non-group chats, then the user's name,
                    // then the raw oppoId. For example, a one-to-one message whose roster name is
                    // set shows that name even when the user's name differs.
                    if (!entity.getChat_type().equals("groupchat")) {
                        YYRoster entityRoster = entity.getRoster();
                        if (entityRoster != null && !TextUtils.isEmpty(entityRoster.getName())) {
                            title = entityRoster.getName();
                        }
                    }
                    if (TextUtils.isEmpty(title)) {
                        title = entity.getOppoId();

                    }
                    holder.textUsername.setText(title);
                    if (yyUser != null) {
                        setIcon(yyUser.getId(), holder.imagePhoto);
                    }
                }
            }
        } else if (holder.viewFrame != null) {
            holder.imagePhoto.setVisibility(View.VISIBLE);
            setIcon(entity.getFromId(), holder.imagePhoto);
            holder.textUsername.setVisibility(View.GONE);
        }
        // Only incoming one-to-one or group messages open the sender's profile, which is keyed by
        // oppoId parsed to a long.
        if (holder.imagePhoto != null && entity.getDirection() == 0
                && ("chat".equals(entity.getChat_type()) || "groupchat".equals(entity.getChat_type()))) {
            holder.imagePhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, UserMainActivity.class);
                    intent.putExtra("id", JUMPHelper.safeParseLong(entity.getOppoId()));
                    mContext.startActivity(intent);
                }
            });
        }

        // status 1 marks an outgoing message that failed to send
        if (holder.imageResend != null
                && entity.getDirection() == 1
                && entity.getStatus() == 1) {
            // The button hides itself when tapped and passes the local _id to the listener, which
            // must already be set through setChatAdapterOpertionListener.
            holder.imageResend.setVisibility(View.VISIBLE);

            holder.imageResend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setVisibility(View.GONE);
                    ChatAdapter.this.chatAdapterOpertionListener.resendMessage(entity.get_id());
                }
            });
        } else if (holder.imageResend != null) {
            holder.imageResend.setVisibility(View.GONE);
        }
        // The spinner is touched only when res_status is set: outgoing messages show it while
        // status is 0, and incoming ones while res_status is 3.
        if (holder.progressLoading != null && entity.getRes_status() != null) {
            if (entity.getDirection() == 1) {
                if (entity.getStatus() == 0) {
                    holder.progressLoading.setVisibility(View.VISIBLE);
                } else {
                    holder.progressLoading.setVisibility(View.GONE);
                }
            } else if (3 == entity.getRes_status()) {
                holder.progressLoading.setVisibility(View.VISIBLE);
            } else {
                holder.progressLoading.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Puts a fresh token on the ImageView before the cache lookup. The result is applied on the UI
     * thread only if that token is still current, so a view rebound to another message in the
     * meantime discards the older result. Requires mContext to be an Activity; errors are only
     * logged and leave the current image in place.
     */
    private void setIcon(String fromId, final ImageView imageView) {
        final Object token = new Object();
        iconRequests.put(imageView, token);
        YZUserCache.getInstance().getUser(JUMPHelper.safeParseLong(fromId), new YZAppCallback<YZUser>() {
            @Override
            public void onSuccess(final YZUser yzUser) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (iconRequests.get(imageView) != token) {
                            return;
                        }
                        bindIconAndTitle(yzUser, imageView);
                    }
                });
            }

            @Override
            public void onError(int code, String message) {
                Log.i("loadUserError", message);
            }
        });
    }

    protected void bindIconAndTitle(YZUser user, ImageView imageView) {
        if (user != null) {
            String icon = user.getAvatar();
            setUserIcon(mContext, icon, imageView);
        }
    }


    private void setUserIcon(Context context, String icon, ImageView imageView) {
        // Loads a circular avatar, passing the small default user icon as both fallback drawables.
        GlideUtil.loadCircleImage(context, imageView, icon, R.drawable.icon_user_default_small, R.drawable.icon_user_default_small);
    }

    private boolean isHideDate(int position, long date) {
        // Example: a previous message at 12:00:00 and this one at 12:00:45 differ by 45,000 ms,
        // which is under 60,000, so the date is hidden; position 0 always shows its date.
        return position > 0 && (date - chatList.get(position - 1).getDate()) < DATE_MERGE_THRESHOLD;
    }

    /**
     * True when this message continues a run from the same sender within a minute. Group chats
     * compare oppoId, other chats compare fromId and require the same direction, and a prompt
     * (type 1001) above always breaks the run.
     */
    private boolean isHideIcon(int position, long date, String formId) {

        if (position > 0) {
            YYMessage entity = chatList.get(position);
            if (entity.getChat_type().equals("groupchat")) {
                long priorDate = chatList.get(position - 1).getDate();
                String priorFormId = chatList.get(position - 1).getOppoId();
                boolean isPromptMsg = chatList.get(position - 1).getType() == 1001;
                if ((date - priorDate) < DATE_MERGE_THRESHOLD && priorFormId.equals(formId)
                        && !entity.getChat_type().equals("pubaccountchat") && !isPromptMsg) {
                    return true;
                }
            } else {
                long priorDate = chatList.get(position - 1).getDate();
                String priorFormId = chatList.get(position - 1).getFromId();
                boolean isPromptMsg = chatList.get(position - 1).getType() == 1001;
                boolean isSameDirection = entity.getDirection().equals(chatList.get(position - 1).getDirection());
                if ((date - priorDate) < DATE_MERGE_THRESHOLD && priorFormId.equals(entity.getFromId())
                        && !entity.getChat_type().equals("pubaccountchat") && !isPromptMsg && isSameDirection) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 与前一条信息的身份是否不同
     */
    private boolean isDifferentMsg(int position, String formId) {

        // Group chats compare oppoId with the previous oppoId. Other chats need both a different
        // fromId and a different direction, so two consecutive outgoing messages never count as
        // different. A prompt (type 1001) above, or position 0, gives false.
        if (position > 0) {
            YYMessage entity = chatList.get(position);
            if (entity.getChat_type().equals("groupchat")) {
                String priorFormId = chatList.get(position - 1).getOppoId();
                boolean isPromptMsg = chatList.get(position - 1).getType() == 1001;
                if (!formId.equals(priorFormId) && !isPromptMsg) {
                    return true;
                }
            } else {
                String priorFormId = chatList.get(position - 1).getFromId();
                boolean isPromptMsg = chatList.get(position - 1).getType() == 1001;
                boolean isSameDirection = entity.getDirection().equals(chatList.get(position - 1).getDirection());
                if (!entity.getFromId().equals(priorFormId) && !isPromptMsg && !isSameDirection) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Must be set before a resend button can be tapped, because the click handler calls this
     * listener directly.
     */
    public void setChatAdapterOpertionListener(ChatAdapterOpertionListener chatAdapterOpertionListener) {
        this.chatAdapterOpertionListener = chatAdapterOpertionListener;
    }

}
