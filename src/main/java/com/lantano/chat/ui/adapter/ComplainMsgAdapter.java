/*
 * Shows a list of strings as single-choice rows. Tapping a row stores its text and position, then
 * redraws the list so that only that row shows the selection icon. getSelectMsg returns the chosen
 * text and stays null until the first tap. setData only replaces the list reference and does not
 * notify, so the caller must trigger a refresh.
 */
package com.lantano.chat.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantano.chat.R;

import java.util.List;

public class ComplainMsgAdapter extends RecyclerView.Adapter<ComplainMsgAdapter.MsgViewHolder> {
    private Context context;
    private List<String> dataList;

    private String selectMsg;
    /**
     * -1 matches no row, so no icon shows until a row is tapped.
     */
    private int selPosition = -1;

    public ComplainMsgAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<String> dataList) {
        this.dataList = dataList;
    }

    public String getSelectMsg() {
        return selectMsg;
    }

    @NonNull
    @Override
    public MsgViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_complain_msg, null, false);
        return new MsgViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MsgViewHolder holder, final int position) {
        final String msg = dataList.get(position);
        holder.msgTv.setText(msg);
        holder.msgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // notifyDataSetChanged rebinds every row, and that rebind is what clears the old
                // icon. For example, if selPosition is 2 and row 5 is tapped, it becomes 5, and
                // row 2 rebinds with its icon hidden.
                selectMsg = msg;
                selPosition = position;
                notifyDataSetChanged();
            }
        });

        if (position == selPosition) {
            holder.selectIcon.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE, not GONE, so the icon keeps its space and the text does not shift when
            // the selection moves.
            holder.selectIcon.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // Before setData is called the list is null and counts as empty.
        if (dataList != null) {
            return dataList.size();
        }
        return 0;
    }

    class MsgViewHolder extends RecyclerView.ViewHolder {
        TextView msgTv;
        View msgView;
        ImageView selectIcon;

        public MsgViewHolder(@NonNull View itemView) {
            super(itemView);
            msgTv = (TextView) itemView.findViewById(R.id.msg);
            msgView = itemView.findViewById(R.id.msgView);
            selectIcon = (ImageView) itemView.findViewById(R.id.selected_icon);
        }
    }
}
