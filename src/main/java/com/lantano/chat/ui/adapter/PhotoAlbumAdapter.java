/*
 * Binds album folders to list rows whose views are built in code by createItemView and kept in a
 * ViewHolder on the row's tag. For each folder, getView scans the photo list once to find the
 * cover and the count together. Glide loads the cover centre-cropped with a default placeholder.
 * The check mark is hidden with INVISIBLE, not GONE, so a row keeps the same layout whether it is
 * selected or not.
 */
package com.lantano.chat.ui.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lantano.chat.R;
import com.lantano.chat.entity.album.YZPhotoAlbum;
import com.lantano.chat.entity.album.YZPhotoItem;

import java.util.List;

/**
 * 相册文件夹列表：封面（首张图片）、名称、张数，当前选中的文件夹带勾。
 */
public class PhotoAlbumAdapter extends BaseAdapter {

    /**
     * Used as given; getItem and getView are called only for positions below getCount, so a null
     * list is never indexed.
     */
    private List<YZPhotoAlbum> albumList;
    private Context context;

    public PhotoAlbumAdapter(List<YZPhotoAlbum> albumList, Context context) {
        this.albumList = albumList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return albumList == null ? 0 : albumList.size();
    }

    @Override
    public YZPhotoAlbum getItem(int position) {
        return albumList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = createItemView(holder);
            // The holder rides on the row's tag, so a recycled row skips building and only
            // rebinds.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        YZPhotoAlbum album = albumList.get(position);

        // The single-selection camera cell has an empty path and is neither cover nor counted.
        String cover = null;
        int count = 0;
        // Example: items with paths "", a, b give cover a and count 2, shown as "(2)".
        for (YZPhotoItem item : album.getPhotoList()) {
            if (!TextUtils.isEmpty(item.getPhotoPath())) {
                if (cover == null) cover = item.getPhotoPath();
                count++;
            }
        }
        // A folder with no photo path shows the default image without starting a Glide load.
        if (cover == null) {
            holder.cover.setImageResource(R.drawable.album_photo_default);
        } else {
            Glide.with(context).load(cover)
                    .apply(new RequestOptions().centerCrop().placeholder(R.drawable.album_photo_default))
                    .into(holder.cover);
        }
        holder.name.setText(album.getName());
        holder.count.setText("(" + count + ")");
        // INVISIBLE keeps the check's space, so the count column has the same width in every row.
        holder.check.setVisibility(album.isCurrentChoice() ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }

    private View createItemView(ViewHolder holder) {
        // All sizes below are dp scaled by density; pad is 10 dp, e.g. 30 px at density 3.
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (10 * density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setGravity(Gravity.CENTER_VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        // AbsListView.LayoutParams are the type a list row uses; MATCH_PARENT makes the row span
        // the list's width.
        root.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // A square cover of 64 dp, e.g. 192 px at density 3, cropped to fill it.
        int size = (int) (64 * density);
        holder.cover = new ImageView(context);
        holder.cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        root.addView(holder.cover, new LinearLayout.LayoutParams(size, size));

        holder.name = new TextView(context);
        holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        holder.name.setTextColor(ContextCompat.getColor(context, R.color.text_dark_color_a));
        // Single line with an end ellipsis, so a long folder name is cut with "…" instead of
        // making the row taller.
        holder.name.setSingleLine(true);
        holder.name.setEllipsize(TextUtils.TruncateAt.END);
        holder.name.setPadding(pad, 0, 0, 0);
        root.addView(holder.name, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        holder.count = new TextView(context);
        holder.count.setTextColor(ContextCompat.getColor(context, R.color.text_light_color_c));
        // Half the row padding sits between name and count, e.g. 15 px when pad is 30.
        holder.count.setPadding(pad / 2, 0, 0, 0);
        // Zero width with weight 1 gives the count all leftover width, which pushes the check mark
        // to the right end.
        root.addView(holder.count, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        holder.check = new TextView(context);
        holder.check.setText("✓");
        holder.check.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        holder.check.setTextColor(ContextCompat.getColor(context, R.color.main_green));
        root.addView(holder.check);
        return root;
    }

    /**
     * Holds the four views of one row so getView never searches the view tree.
     */
    private static class ViewHolder {
        ImageView cover;
        TextView name;
        TextView count;
        TextView check;
    }
}
