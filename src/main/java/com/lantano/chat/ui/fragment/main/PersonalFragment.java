/*
 * Shows the session user's name and avatar plus a friend-request badge, and routes taps on its
 * entries to other screens. User data comes from YZUserCache, keyed by the session's user id. It
 * is bound again after an info or settings screen returns RESULT_OK and on each USER_UPDATE
 * broadcast. The badge count is read from YZAppSetting in initData, on every onResume and after
 * the friend list returns RESULT_OK; in that last case a MainActivity host is also told to update
 * its own badge.
 */
package com.lantano.chat.ui.fragment.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantano.chat.R;
import com.lantano.chat.cache.YZUserCache;
import com.lantano.chat.control.YZAppSession;
import com.lantano.chat.control.YZAppSetting;
import com.lantano.chat.control.YZDBNotifier;
import com.lantano.chat.entity.YZUser;
import com.lantano.chat.ui.activity.MainActivity;
import com.lantano.chat.ui.activity.MyFriendActivity;
import com.lantano.chat.ui.activity.PersonalInfoActivity;
import com.lantano.chat.ui.activity.SuggestActivity;
import com.lantano.chat.ui.activity.UserMainActivity;
import com.lantano.chat.ui.activity.setting.PersonalSettingActivity;
import com.lantano.chat.ui.base.BaseFragment;
import com.lantano.chat.ui.widget.message.BadgeView;
import com.lantano.chat.util.image.GlideUtil;

/**
 *
 * 个人界面
 */
public class PersonalFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Request codes: 41 is used for screens that can change the profile and rebinds it, and 42 is
     * used for the friend list and recounts the badge.
     */
    public static final int REQUEST_UPDATE_INFO = 41;
    public static final int REQUEST_UPDATE_FRIEND_APPLY = 42;

    private UserReceiver receiver;

    private ImageView avatarView;
    private TextView nameView;
    private BadgeView applyNum;

    /**
     * Overwritten on every bindUserInfo call and null when the cache has no entry for the session
     * id.
     */
    private YZUser user;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_personal;
    }

    @Override
    protected void initView(View contentView) {
        View roster = contentView.findViewById(R.id.roster);
        View setting = contentView.findViewById(R.id.setting);
        View personalInfo =contentView.findViewById(R.id.personal_info);
        View suggestion = contentView.findViewById(R.id.suggestion);
        applyNum = (BadgeView) contentView.findViewById(R.id.apply_num);
        avatarView = (ImageView) contentView.findViewById(R.id.avatar);
        nameView = (TextView) contentView.findViewById(R.id.name);

        roster.setOnClickListener(this);
        setting.setOnClickListener(this);
        personalInfo.setOnClickListener(this);
        suggestion.setOnClickListener(this);
        // All five views share onClick, which dispatches on the view id.
        avatarView.setOnClickListener(this);

        bindUserInfo();
        registerUserReceiver();
    }

    @Override
    protected void initData() {
        super.initData();
        setApplyNum();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on each resume so the badge picks up changes made while another screen was in
        // front.
        setApplyNum();
    }

    /**
     * Counts above 99 show "..." so the badge stays short, and counts of 0 or less hide it: 150
     * shows "...", 7 shows "7", and 0 hides the badge.
     */
    private void setApplyNum() {
        int num = YZAppSetting.getInstance().getFriendRequestCount();
        if (num > 99) {
            applyNum.setText("...");
        } else {
            applyNum.setText(String.valueOf(num));
        }

        applyNum.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.roster:
                startToRoster();
                break;
            case R.id.personal_info:
                startToUserInfo();
                break;
            case R.id.setting:
                startToSetting();
                break;
            case R.id.suggestion:
                startToSuggest();
                break;
            case R.id.avatar:
                startToUserMain();
                break;
        }
    }

    private void bindUserInfo() {
        user = YZUserCache.getInstance().getUser(YZAppSession.getInstance().getUserId());
        // With no cached user, the name and avatar keep whatever they showed before.
        if(null == user) return;

        nameView.setText(user.getName());

        // The same default icon is passed for both drawable arguments of the loader.
        GlideUtil.loadCircleImage(getContext(), avatarView, user.getAvatar(), R.drawable.icon_user_default_big, R.drawable.icon_user_default_big);
    }

    private void registerUserReceiver() {
        receiver = new UserReceiver();
        getmActivity().registerReceiver(receiver, new IntentFilter(YZDBNotifier.USER_UPDATE));
    }

    /**
     * 跳转到联系人界面
     * */
    private void startToRoster() {
        Intent intent = new Intent(getContext(),MyFriendActivity.class);
        startActivityForResult(intent, REQUEST_UPDATE_FRIEND_APPLY);
    }

    /**
     * 跳转到设置界面
     * */
    private void startToSetting(){
        Intent intent = new Intent(getmActivity(), PersonalSettingActivity.class);
        startActivityForResult(intent, REQUEST_UPDATE_INFO);
    }

    private void startToUserMain() {
        Intent intent = new Intent(getmActivity(), UserMainActivity.class);
        // Opens the user page for the session's own id under the "id" extra.
        intent.putExtra("id", YZAppSession.getInstance().getUserId());
        startActivity(intent);
    }

    private void startToUserInfo() {
        Intent intent = new Intent(getmActivity(), PersonalInfoActivity.class);
        startActivityForResult(intent, REQUEST_UPDATE_INFO);
    }

    private void startToSuggest() {
        Intent intent = new Intent(getmActivity(), SuggestActivity.class);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (Activity.RESULT_OK == resultCode) {
            if (REQUEST_UPDATE_INFO == requestCode) {
                bindUserInfo();
            } else if (REQUEST_UPDATE_FRIEND_APPLY == requestCode) {
                setApplyNum();
                // Only a MainActivity host is notified, so under any other host activity this step
                // is skipped.
                if (getmActivity() instanceof MainActivity) {
                    MainActivity act = (MainActivity) getmActivity();
                    act.notifyBadgeNum();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Undoes the registration made in registerUserReceiver before the fragment is torn down.
        getmActivity().unregisterReceiver(receiver);
        super.onDestroy();
    }

    private class UserReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (YZDBNotifier.USER_UPDATE.equals(intent.getAction()))
                bindUserInfo();
        }
    }
}
