/*
 * Shows chosen picture paths in a RecyclerView, followed by an add tile while fewer than
 * maxPicCount paths are listed. Tapping the add tile opens a bottom dialog that launches the
 * camera or the album picker through CameraUtil. The camera path is kept in imgPath for
 * getCameraPath. Paths enter the list through the addData overloads, and each call refreshes the
 * whole list. getItemCount and onBindViewHolder must agree on the cap: the item after the last
 * path is the add tile.
 */
package com.lantano.chat.ui.adapter.pic;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lantano.chat.R;
import com.lantano.chat.ui.widget.dialog.YZBottomDialog;
import com.lantano.chat.util.CameraUtil;
import com.lantano.chat.util.image.GlideUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加图片
 */
public class AddPicAdapter extends RecyclerView.Adapter<AddPicViewHolder> {
    /**
     * Default cap on pictures, used until an isFirst call to addData changes maxPicCount.
     */
    private static final int MAX_PIC_COUNT = 3;
    private Activity context;
    private List<String> dataList = new ArrayList<>();
    /**
     * While dataList.size() is below this cap, one extra add tile trails the pictures.
     */
    private int maxPicCount = MAX_PIC_COUNT;
    private YZBottomDialog bottomDialog;
    /**
     * The path returned by the latest openCamera call, handed out by getCameraPath.
     */
    private String imgPath;

    public AddPicAdapter(final Activity context) {
        this.context = context;
        bottomDialog = new YZBottomDialog(context);
        bottomDialog.addItem(1, "拍照");
        bottomDialog.addItem(2, "从相册选择");
        bottomDialog.addItem(2);
        bottomDialog.setOnItemClickListener(new YZBottomDialog.OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object tag) {
                switch (position) {
                    case 1:
                        // The path is known at launch, so it is stored here and read back later
                        // through getCameraPath.
                        imgPath = CameraUtil.openCamera(context, 1, "");
                        break;
                    // With the default cap 3 and one path listed, the album allows 3 - 1 = 2 more
                    // pictures.
                    case 2:
                        // The album picker may add only the pictures still missing.
                        CameraUtil.openAlbum(context, maxPicCount - dataList.size(), 2);
                        break;
                }
            }
        });
    }

    /**
     * A call with isFirst lowers maxPicCount by the list size. With isFirst, the list holds one path and
     * maxPicCount becomes 1 - 1 = 0, so no add tile is shown.
     */
    public void addData(boolean isFirst, String data) {
        if (isFirst) {
            dataList.clear();
            maxPicCount = 1;
        }
        dataList.add(data);
        if (isFirst) {
            maxPicCount = maxPicCount - dataList.size();
        }
        notifyDataSetChanged();
    }

    /**
     * Appends without touching maxPicCount, so the add tile disappears once the list reaches the
     * cap.
     */
    public void addData(String data) {
        dataList.add(data);
        notifyDataSetChanged();
    }


    /**
     * Can push the list past maxPicCount; getItemCount then returns the plain size and every item
     * binds as a picture.
     */
    public void addData(List<String> datas) {
        dataList.addAll(datas);
        notifyDataSetChanged();
    }

    /**
     * 获取拍照的图片地址
     */
    public String getCameraPath() {
        return imgPath;
    }


    @Override
    public AddPicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null parent, the layout's root size attributes are not applied, and RecyclerView
        // gives the item default layout params.
        View inflate = LayoutInflater.from(context).inflate(R.layout.item_pic_list, null, false);
        return new AddPicViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(AddPicViewHolder holder, int position) {
        // An item is a picture when the cap is reached or it is not the last item. For example,
        // with cap 3 and two paths the count is 3, positions 0 and 1 are pictures and position 2
        // is the add tile.
        if (dataList != null && (dataList.size() >= maxPicCount || position != getItemCount() - 1)) {
            // A recycled holder may have been the add tile, so its dialog listener is removed.
            holder.pic.setOnClickListener(null);
            String picPath = dataList.get(position);
            GlideUtil.loadNormalImage(context, holder.pic, picPath, R.drawable.icon_chat_default_image);
        } else {
            // Here position equals dataList.size(), so no path is read.
            holder.pic.setImageResource(R.drawable.icon_add_pic);
            holder.pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomDialog.showDialog();
                }
            });
        }
    }


    @Override
    public int getItemCount() {
        // An empty list gives 1, which is just the add tile. Three paths with cap 3 give 3 items;
        // two give 2 + 1 = 3.
        if (dataList != null && dataList.size() > 0) {
            if (dataList.size() < maxPicCount) {
                return dataList.size() + 1;
            } else {
                return dataList.size();
            }
        } else {
            return 1;
        }
    }
}
