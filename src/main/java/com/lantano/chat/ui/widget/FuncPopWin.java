/*
 * Popup menu whose inflated layout offers three buttons, and each button opens a different
 * activity from the host Activity. The constructor inflates the layout and wires the clicks before
 * it configures the window, because setContentView needs the inflated root. Clicks arrive at
 * onClick, which matches the view id and calls the matching start method.
 */
package com.lantano.chat.ui.widget;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.lantano.chat.R;
import com.lantano.chat.ui.activity.CaptureActivity;
import com.lantano.chat.ui.activity.CreateTopicActivity;
import com.lantano.chat.ui.activity.FriendFindActivity;

public class FuncPopWin extends PopupWindow implements View.OnClickListener {

    /**
     * Host Activity, used both to inflate the layout and to start the target activities.
     */
    private Activity context;
    private View rootView;

    public FuncPopWin(Activity context) {
        this.context = context;
        initView();
        initConfig();
    }

    private void initView() {
        // The layout is inflated with a null parent, so the root's layout_ attributes are not
        // applied; the popup's size comes from the WRAP_CONTENT values set in initConfig.
        rootView = LayoutInflater.from(context).inflate(R.layout.popwin_main_func, null);
        View addFriendButton = rootView.findViewById(R.id.add_friend_btn);
        View createTopicBtn = rootView.findViewById(R.id.create_topic_btn);
        View scanBtn = rootView.findViewById(R.id.scan_btn);
        addFriendButton.setOnClickListener(this);
        createTopicBtn.setOnClickListener(this);
        scanBtn.setOnClickListener(this);
    }

    private void initConfig() {
        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable together with outside-touchable lets a touch outside the popup dismiss it.
        setFocusable(true);
        setOutsideTouchable(true);
    }

    @Override
    public void onClick(View view) {
        // Ids other than the three buttons fall through with no action.
        switch (view.getId()) {
            case R.id.add_friend_btn:
                startToFriend();
                break;
            case R.id.create_topic_btn:
                startToCreateTopic();
                break;
            case R.id.scan_btn:
                startToScan();
                break;
        }
    }

    private void startToFriend() {
        Intent intent = new Intent(context, FriendFindActivity.class);
        context.startActivity(intent);
    }

    private void startToCreateTopic() {
        Intent intent = new Intent(context, CreateTopicActivity.class);
        context.startActivity(intent);
    }

    private void startToScan() {
        Intent intent = new Intent(context, CaptureActivity.class);
        context.startActivity(intent);
    }

}
