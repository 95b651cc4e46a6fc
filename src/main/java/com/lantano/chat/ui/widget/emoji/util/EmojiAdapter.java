/*
 * Fills one page of the emoji picker grid. The face map's keys and values are copied into parallel
 * lists in map order, each page shows getCount()-1 of them, and the last cell of every page is the
 * back button. Each cell carries either its emoji key or "emoji_back" as a tag stored under the
 * image view's id.
 */
package com.lantano.chat.ui.widget.emoji.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lantano.chat.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EmojiAdapter extends BaseAdapter {
    private LayoutInflater mLayoutInflater;

    private Map<String, String> mFaceMap;
    private List<String> mEmojiKeys = new ArrayList<String>();
    private List<String> mEmojiValues = new ArrayList<String>();
    private int mCurrentPage;

    private Context mContext;
    private int mSize;

    public EmojiAdapter(Context context, int currentPage, int size) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);

        mSize = size;
        mCurrentPage = currentPage;
        mFaceMap = EmojiUtil.getInstance().getFaceMap();
        initData();
    }

    /**
     * 读取全部[表情]名称和对应编号
     */
    private void initData() {
        // Iteration follows the insertion order of the LinkedHashMap from EmojiUtil, so list
        // positions match the order in which the faces were added there.
        Iterator<Map.Entry<String, String>> it = mFaceMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            mEmojiValues.add(entry.getValue());
            mEmojiKeys.add(entry.getKey());
        }
    }

    @Override
    public int getCount() {
        // mSize is the number of cells on a page, with the back button included.
        return mSize;
    }

    @Override
    public Object getItem(int position) {
        // The last cell of each page is the back button, so pages advance by mSize-1 faces: with
        // mSize 21, page 2 and position 5, the index is 20*2+5 = 45. Indices past the end of the
        // map give null.
        int index = (getCount() - 1) * mCurrentPage + position;
        if (index < mFaceMap.size()) {
            return mEmojiKeys.get(index);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.emoji_cell, parent, false);
            holder = new ViewHolder((ImageView) convertView);
            // convertView is the inflated ImageView itself, so the holder tag and the per-cell key
            // tag sit on the same view. The keyed setTag calls use a separate slot and do not
            // replace the holder.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 绑定数据
        int index = (getCount() - 1) * mCurrentPage + position;
        if (index < mFaceMap.size()) {
            if (position == getCount() - 1) {
                holder.imageView.setImageResource(R.drawable.emoji_back);
                holder.imageView.setTag(holder.imageView.getId(), "emoji_back");
            } else {
                int resId = mContext.getResources().getIdentifier(EmojiUtil.STATIC_FACE_PREFIX + mEmojiValues.get(index), "drawable", mContext.getPackageName());
                holder.imageView.setImageResource(resId);
                holder.imageView.setTag(holder.imageView.getId(), mEmojiKeys.get(index));
            }
        } else if (position == getCount() - 1) {
            holder.imageView.setImageResource(R.drawable.emoji_back);
            holder.imageView.setTag(holder.imageView.getId(), "emoji_back");
        } else {
            // Filler cells after the last face are cleared, because a recycled view may still show
            // an earlier face and its key.
            holder.imageView.setImageDrawable(null);
            holder.imageView.setTag(holder.imageView.getId(), null);
            holder.imageView.setBackgroundResource(android.R.color.transparent);
        }
        return convertView;
    }

    static class ViewHolder {
        public ImageView imageView;

        public ViewHolder(ImageView iv) {
            imageView = iv;
        }
    }
}
