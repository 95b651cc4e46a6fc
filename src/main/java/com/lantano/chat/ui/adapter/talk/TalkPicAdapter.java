/*
 * Displays a list of picture paths as grid tiles and opens a full-screen pager at the tapped
 * picture. setData must supply the list and the hosting grid view before binding, and the item
 * count follows the list size. Every tap rebuilds the complete path list, so the pager can swipe
 * through all pictures, not just the tapped one.
 */
package com.lantano.chat.ui.adapter.talk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lantano.chat.R;
import com.lantano.chat.helper.im.IMHelper;
import com.lantano.chat.ui.activity.imagepager.TalkImagePagerActivity;
import com.lantano.chat.util.image.GlideUtil;

import java.util.ArrayList;
import java.util.List;

public class TalkPicAdapter extends RecyclerView.Adapter<TalkPicAdapter.TalkPicViewHolder> {

    private static final int MAX_PIC_COUNT = 3;

    private Context context;
    private View parent;

    private List<String> dataList;

    public TalkPicAdapter(Context context) {
        this.context = context;
    }

    /**
     * The list is kept by reference, so the tap handler reads its contents at tap time; parent is
     * kept for the width calculation in resetPicWidth.
     */
    public void setData(View parent, final List<String> dataList) {
        this.dataList = dataList;
        this.parent = parent;
    }

    @Override
    public TalkPicAdapter.TalkPicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(
                R.layout.item_pic_list, null, false);
        return new TalkPicAdapter.TalkPicViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TalkPicAdapter.TalkPicViewHolder holder, final int position) {
        // Tiles load the stored path directly with a placeholder, while the pager below gets the
        // converted full paths.
        final String userPath = dataList.get(position);
        GlideUtil.loadNormalImage(context, holder.picItem,userPath, R.drawable.icon_chat_default_image);
        holder.picItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TalkImagePagerActivity.class);
                // Talk pictures are IM attach ids; the pager takes URLs or local paths.
                ArrayList<String> images = new ArrayList<>();
                // Converts every entry and passes position as the starting index; tapping the
                // second of three pictures opens the pager at index 1.
                for (String path : dataList) {
                    images.add(IMHelper.getFullFilePath(path));
                }
                intent.putExtra("EXTRA_IMAGES", images);
                intent.putExtra("EXTRA_IMAGE_INDEX", position);
                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        // Zero until setData supplies a list.
        return dataList != null ? dataList.size() : 0;
    }

    /**
     * 根据parent及3等分的参数重设图片宽度
     */
    private void resetPicWidth(ImageView imageView) {
        // Splits the parent's width into three equal squares after subtracting two margins. A 1080
        // px parent with a 12 px margin gives (1080 - 24) / 3 = 352 px. The division is done on
        // integers before the float conversion, so any remainder is dropped.
        int margin = context.getResources().getDimensionPixelSize(R.dimen.common_column_margin_small_a);
        float w = (parent.getWidth() - margin * 2) / 3;
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.width = params.height = (int) w;
        imageView.setLayoutParams(params);
    }

    class TalkPicViewHolder extends RecyclerView.ViewHolder {

        ImageView picItem;

        public TalkPicViewHolder(View itemView) {
            super(itemView);
            picItem = itemView.findViewById(R.id.item_pic);
        }
    }

    public static class TalkPicDecoration extends RecyclerView.ItemDecoration {
        private int interval;

        public TalkPicDecoration(Context context) {
            // Uses the same dimension as resetPicWidth's margin, applied as a right gap after each
            // tile.
            interval = context.getResources().getDimensionPixelSize(R.dimen.common_column_margin_small_a);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.set(0, 0, interval, 0);
        }
    }
}
