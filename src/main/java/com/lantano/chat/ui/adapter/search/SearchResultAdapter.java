/*
 * Feeds a ListView with mixed search results: users, groups, group messages, module headings and
 * "more" rows. Each SearchValue's type picks both the layout and the holder that getView stores as
 * the view's tag. loadData then fills that holder, and highlights the search key in names and
 * message text. A user row's add button sends a friend request through YZAppServer. On success,
 * the id goes into sentFriendIds and a refresh relabels that row. updateUI replaces the results
 * and the key together.
 */
package com.lantano.chat.ui.adapter.search;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lantano.chat.R;
import com.lantano.chat.control.YZAppServer;
import com.lantano.chat.control.listener.YZAppCallback;
import com.lantano.chat.entity.SearchResultTypeEnum;
import com.lantano.chat.entity.SearchValue;
import com.lantano.chat.ui.adapter.search.viewholder.BaseSearchViewHolder;
import com.lantano.chat.ui.adapter.search.viewholder.GroupSearchViewHolder;
import com.lantano.chat.ui.adapter.search.viewholder.MessageSearchViewHolder;
import com.lantano.chat.ui.adapter.search.viewholder.ModuleSearchViewHolder;
import com.lantano.chat.ui.adapter.search.viewholder.MoreSearchViewHolder;
import com.lantano.chat.ui.adapter.search.viewholder.UserSearchViewHolder;
import com.lantano.chat.util.bitmap.MucIconCacheManager;
import com.lantano.chat.util.image.GlideUtil;
import com.lantano.sns.im.util.common.ToastUtil;
import com.lantano.sns.im.util.common.YMStringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 搜索结果adapter
 */
public class SearchResultAdapter extends BaseAdapter {
    private Context context;
    private List<SearchValue> mSearchResultList = new ArrayList<>();
    /**
     * Set to "" at construction, so highlighting has a non-null key before the first updateUI.
     */
    private String key;
    /**
     * Loads group icons by group id.
     */
    private MucIconCacheManager mucIconCacheManager;
    // Ids of users a friend request was sent to, and the add button's layout text.
    private Set<Long> sentFriendIds = new HashSet<>();
    /**
     * Captured from the first bound user row, before any relabelling, so recycled rows can get the
     * original label back.
     */
    private CharSequence addBtnText;

    public SearchResultAdapter(Context context) {
        this.context = context;
        this.key = "";
        mucIconCacheManager=new MucIconCacheManager(context,0);
    }

    /**
     * 刷新列表
     */
    public void updateUI(List<SearchValue> dataList, String key) {
        this.key = key;
        // Keeps the caller's list object itself, and the refresh rebinds every visible row.
        this.mSearchResultList = dataList;
        notifyDataSetChanged();
    }

    /**
     * Does not refresh, so visible rows keep their old highlight until they are rebound.
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * 获取搜索关键词
     */
    public String getKey() {
        return key;
    }

    @Override
    public int getCount() {
        return mSearchResultList.size();
    }

    @Override
    public Object getItem(int position) {
        return mSearchResultList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not stay tied to a result across updates.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // One view type per enum constant; the ordinal in getItemViewType falls in 0..count-1.
        // ListView therefore passes back only convertViews of the same type, which keeps the casts
        // in loadData valid.
        return SearchResultTypeEnum.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        return mSearchResultList.get(position).getSearchType().ordinal();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // USER and GROUP share item_search_user but get different holders. A holder is built
            // only when a view is inflated and is reused through the tag afterwards.
            switch (mSearchResultList.get(position).getSearchType()) {
                case USER:
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_search_user, null);
                    // 获取对应的ViewHolder实例
                    convertView.setTag(new UserSearchViewHolder(convertView));
                    break;
                case GROUP:
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_search_user, null);
                    // 获取对应的ViewHolder实例
                    convertView.setTag(new GroupSearchViewHolder(convertView));
                    break;
                case MESSAGE:
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_search_result, null);
                    // 获取对应的ViewHolder实例
                    convertView.setTag(new MessageSearchViewHolder(convertView));
                    break;

                case MODULE:
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_search_module_result, null);
                    // 获取对应的ViewHolder实例
                    convertView.setTag(new ModuleSearchViewHolder(convertView));
                    break;
                case MORE:
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_search_more_view, null);
                    // 获取对应的ViewHolder实例
                    convertView.setTag(new MoreSearchViewHolder(convertView));
                    break;
            }
        }

        // instanceof is false for a null tag, so loadData runs only on views that carry a search
        // holder.
        if (convertView.getTag() != null && convertView.getTag() instanceof BaseSearchViewHolder) {
            loadData(position, convertView);
        }
        return convertView;

    }

    /**
     * Text is cut to 20 characters from the key's index when at least that many remain. For
     * example, a key at index 5 in 40 characters gives substring(0, 25). With no key, indexOf is
     * -1, so text of 19 or more characters keeps its first 19. The key is styled with main_green
     * by YMStringUtils.initStyle.
     */
    private SpannableStringBuilder getHighLinghtText(String showText) {
        return YMStringUtils.initStyle(
                showText.length() - showText.indexOf(key) >= 20 ?
                        showText.substring(0, showText.indexOf(key) + 20) : showText,
                key, ContextCompat.getColor(context, R.color.main_green));
    }

    /**
     * 加载数据
     */
    private void loadData(int position, View convertView) {
        final SearchValue result = mSearchResultList.get(position);
        switch (result.getSearchType()) {
            case USER:
                // The button text is set on every bind from the ids a request was sent to.
                final UserSearchViewHolder viewHolder = (UserSearchViewHolder) convertView.getTag();
                if (addBtnText == null) {
                    addBtnText = viewHolder.addBtn.getText();
                }
                // Rows whose id is in sentFriendIds show ask_friend; all others show the captured
                // original label.
                viewHolder.addBtn.setText(sentFriendIds.contains(result.getId())
                        ? context.getString(R.string.ask_friend) : addBtnText);
                viewHolder.name.setText(getHighLinghtText(result.getText()));
                GlideUtil.loadCircleImage(context, viewHolder.icon, result.getPhoto(), R.drawable.icon_user_default_small, R.drawable.icon_user_default_small);
                // A new listener on each bind makes a recycled button act for the result now
                // shown, not an earlier one.
                viewHolder.addBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        YZAppServer.addFriend(result.getId(), "", new YZAppCallback() {
                            @Override
                            public void onSuccess(Object data) {
                                // The refresh rebinds the rows so this user's button shows
                                // ask_friend.
                                sentFriendIds.add(result.getId());
                                notifyDataSetChanged();
                            }

                            @Override
                            public void onError(int errorCode, String errorMsg) {
                                // Nothing is recorded on failure, so the row keeps its original
                                // label.
                                ToastUtil.showShort(context, "申请发送失败");
                            }
                        });
                    }
                });
                break;
            case GROUP:
                GroupSearchViewHolder groupViewHolder = (GroupSearchViewHolder) convertView.getTag();
                groupViewHolder.name.setText(getHighLinghtText(result.getText()));
               // The icon comes from the group icon cache, keyed by the result id as a Long.
               mucIconCacheManager.loadFromCache(Long.valueOf(result.getId()),groupViewHolder.icon);
                break;
            case MESSAGE:
                MessageSearchViewHolder messageViewHolder = (MessageSearchViewHolder) convertView.getTag();
                // Only the message text is filled; the holder's icon and name are left as the
                // layout has them.
                messageViewHolder.info.setText(getHighLinghtText(result.getText()));
                break;
            case MODULE:
                ModuleSearchViewHolder moduleViewHolder = (ModuleSearchViewHolder) convertView.getTag();
                // Module and "more" text is shown as given, without key highlighting.
                moduleViewHolder.module.setText(result.getModule());
                break;
            case MORE:
                MoreSearchViewHolder moreViewHolder = (MoreSearchViewHolder) convertView.getTag();
                moreViewHolder.more.setText(result.getMore());
                break;
        }
    }
}
