/*
 * Base type for search pages that receive the query through search.
 */
package com.lantano.chat.ui.fragment.search;

import com.lantano.chat.ui.base.BaseFragment;

public abstract class SearchBaseFragment extends BaseFragment {
    public abstract void search(String key);
}
