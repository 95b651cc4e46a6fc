/*
 * Lets the user pick up to MAX_PIC_COUNT pictures, showing the chosen images followed by an add
 * tile while room remains. Tapping the add tile opens a dialog that starts the camera with request
 * code 11 or the album with request code 12. Chosen paths enter the list through addData. picSize
 * tracks how many slots are left and is handed to the album as its selection limit.
 */
package com.lantano.chat.ui.adapter.talk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lantano.chat.R;
import com.lantano.chat.ui.widget.dialog.YZBottomDialog;
import com.lantano.chat.util.CameraUtil;
import com.lantano.chat.util.image.GlideUtil;

import java.util.ArrayList;
import java.util.List;

public class TalkAddPicAdapter extends RecyclerView.Adapter<TalkAddPicAdapter.TalkAddPicViewHolder> {

    private static final int MAX_PIC_COUNT = 3;

    private List<String> dataList = new ArrayList<>();
    private Activity context;

    private YZBottomDialog bottomDialog;
    private int picSize = MAX_PIC_COUNT;

    public TalkAddPicAdapter(final Activity context) {
        this.context = context;
        bottomDialog = new YZBottomDialog(context);
        bottomDialog.addItem(1, "拍照");
        bottomDialog.addItem(2, "从相册选择");
        bottomDialog.addItem(2);
        bottomDialog.setOnItemClickListener(new YZBottomDialog.OnItemClickListener() {
            @Override
            public void onItemClick(int id, Object obj) {
                switch (id) {
                    case 1:
                        // The path returned by openCamera is kept so getCameraPath can hand it out
                        // later.
                        imgPath = CameraUtil.openCamera(context, 11, "");
                        break;
                    case 2:
                        // picSize limits the album selection to the free slots, for example 2
                        // after one picture was added.
                        CameraUtil.openAlbum(context, picSize, 12);
                        break;
                }
            }
        });
    }

    public void addData(String imgPath) {
        if (dataList == null) {
            dataList = new ArrayList<>();
        }
        dataList.add(imgPath);
        // Recomputes the free slots from the list size: with 3 allowed and 2 added, picSize
        // becomes 1.
        picSize = MAX_PIC_COUNT - dataList.size();
        notifyDataSetChanged();
    }

    public void clear() {
        if (dataList != null) {
            dataList.clear();
        }
        // Restores the full allowance of three slots once the list is emptied.
        picSize = MAX_PIC_COUNT;
        notifyDataSetChanged();
    }

    //拍照返回的文件绝对路径
    private String imgPath;

    public String getCameraPath() {
        return imgPath;
    }

    @Override
    public TalkAddPicAdapter.TalkAddPicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(
                R.layout.item_pic_list, parent, false);
        return new TalkAddPicViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TalkAddPicAdapter.TalkAddPicViewHolder holder, int position) {
        // The add tile sits at the last position and exists only while fewer than MAX_PIC_COUNT
        // pictures are chosen. With two paths there are three items, and position 2 is the add
        // tile.
        if (dataList == null || (dataList.size() < MAX_PIC_COUNT && position == getItemCount() - 1)) {
            //最后一个显示添加按钮
            holder.pic.setImageResource(R.drawable.icon_add_pic);
            holder.pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomDialog.showDialog();
                }
            });
        } else {
            // Picture tiles drop any click listener left over from the add tile, since holders are
            // recycled between the two roles.
            holder.pic.setOnClickListener(null);
            String path = dataList.get(position);
            GlideUtil.loadNormalImage(context, holder.pic,path, R.drawable.icon_chat_default_image);
        }
    }

    @Override
    public int getItemCount() {
        // An empty list still yields one item, the add tile. One or two pictures add one tile
        // after them; three or more show pictures only.
        if (dataList != null && dataList.size() > 0) {
            return dataList.size() < MAX_PIC_COUNT ? dataList.size() + 1 : dataList.size();
        }
        return 1;
    }

    class TalkAddPicViewHolder extends RecyclerView.ViewHolder {

        ImageView pic;

        public TalkAddPicViewHolder(View itemView) {
            super(itemView);
            pic = itemView.findViewById(R.id.item_pic);
        }
    }

    public static class TalkAddPicDecoration extends RecyclerView.ItemDecoration {
        private int interval;

        public TalkAddPicDecoration(Context context) {
            interval = context.getResources().getDimensionPixelSize(R.dimen.common_column_margin_small_b);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Only a right-hand gap is added after each tile.
            outRect.set(0, 0, interval, 0);
        }
    }

}
