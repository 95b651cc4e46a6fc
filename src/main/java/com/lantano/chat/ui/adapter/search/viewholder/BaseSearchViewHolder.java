package com.lantano.chat.ui.adapter.search.viewholder;

/**
 * 搜索类型viewholder基类
 */
public class BaseSearchViewHolder {
}
