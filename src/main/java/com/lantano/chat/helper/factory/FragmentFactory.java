/*
 * Builds fragment instances from their class objects. getFragment first tries reflection, which
 * needs an accessible no-argument constructor. When that throws, it logs the class name and
 * message and falls back to newFragment, which constructs five known fragment classes directly.
 */
package com.lantano.chat.helper.factory;

import com.lantano.chat.log.YZLogger;
import com.lantano.chat.ui.base.BaseFragment;
import com.lantano.chat.ui.fragment.NotifyMessageFragment;
import com.lantano.chat.ui.fragment.main.DynamicFragment;
import com.lantano.chat.ui.fragment.main.MessageFragment;
import com.lantano.chat.ui.fragment.main.PersonalFragment;
import com.lantano.chat.ui.fragment.talk.TalkFragment;

public class FragmentFactory {

    /**
     * 根据Class反射获取Fragment实例，失败时直接创建
     *
     * @param SimpleName Fragment的Class
     * @return
     */
    public static BaseFragment getFragment(Class SimpleName) {
        BaseFragment inStanceFragment = null;
        try {
            inStanceFragment = (BaseFragment) SimpleName.newInstance();

        } catch (Exception e) {
            YZLogger.e(SimpleName.getSimpleName(), e.getMessage());
            inStanceFragment = newFragment(SimpleName);
        }
        return inStanceFragment;
    }

    private static BaseFragment newFragment(Class SimpleName) {
        // Classes are compared by identity, so a subclass of a listed fragment does not match. Any
        // class outside the five listed yields null, so getFragment can return null.
        if (MessageFragment.class == SimpleName) {
            return new MessageFragment();
        } else if (DynamicFragment.class == SimpleName) {
            return new DynamicFragment();
        } else if (NotifyMessageFragment.class == SimpleName) {
            return new NotifyMessageFragment();
        } else if (PersonalFragment.class == SimpleName) {
            return new PersonalFragment();
        } else if (TalkFragment.class == SimpleName) {
            return new TalkFragment();
        }
        return null;
    }
}
