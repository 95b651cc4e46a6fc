/*
 * Callback through which the message list adapters report the tapped row's view and position.
 */
package com.lantano.chat.ui.adapter.message;

import android.view.View;

/**
 * 消息列表条目点击
 */
public interface MyItemClickListener {
    void onItemClick(View view, int postion);
}
