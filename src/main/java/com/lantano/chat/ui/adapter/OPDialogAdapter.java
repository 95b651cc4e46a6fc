/*
 * Supplies option labels to a list, one row per label, each row a TextView built in code with its
 * padding, size and colour set once. getCount treats a null list as empty, while getItem and
 * getView index the list directly, which the list calls only for positions below getCount.
 */
package com.lantano.chat.ui.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lantano.chat.R;

import java.util.List;

/**
 * 图片操作对话框的选项列表（保存图片、识别二维码）。The list is live: callers add items and call
 * notifyDataSetChanged.
 */
public class OPDialogAdapter extends BaseAdapter {

    private List<String> dataList;
    private Context context;

    public OPDialogAdapter(List<String> dataList, Context context) {
        this.dataList = dataList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public String getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the row's place, not its label.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every row is a bare TextView, so a recycled convertView can be cast directly; styling
        // happens only for new views, and reuse only resets the text.
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = new TextView(context);
            // 16 dp of padding, e.g. 32 px at density 2.
            int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
            textView.setPadding(pad, pad, pad, pad);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            textView.setTextColor(ContextCompat.getColor(context, R.color.text_dark_color_a));
        }
        textView.setText(dataList.get(position));
        return textView;
    }
}
