/*
 * Callback that receives the zero-based index of a tapped tab.
 */
package com.lantano.chat.ui.widget.tabbar;

public interface OnTabClickListener {

    void onTabClick(int index);

}
