/*
 * Builds the add-friend screen: a top bar with a back arrow, plus four tappable views that open
 * the phone-contacts list, the QR scanner, the search screen, or the user's own QR popup. initView
 * makes this activity the click listener of all four views, and onClick dispatches by view id.
 * initData looks up the signed-in user in the cache once, and the QR popup can only open if that
 * lookup succeeded.
 */
package com.lantano.chat.ui.activity;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.lantano.chat.R;
import com.lantano.chat.cache.YZUserCache;
import com.lantano.chat.control.YZAppSession;
import com.lantano.chat.entity.YZUser;
import com.lantano.chat.ui.activity.search.SearchActivity;
import com.lantano.chat.ui.base.BaseActivity;
import com.lantano.chat.ui.widget.qrcode.UserQRPopWin;
import com.lantano.chat.ui.widget.topbar.YZTopbar;

/**添加朋友*/
public class FriendFindActivity extends BaseActivity implements View.OnClickListener{

    private YZTopbar topbar;

    private LinearLayout qrLayout;

    /**
     * Created in loadUserInfo only when the current user is found in the cache; it stays null
     * otherwise, and openPop treats null as nothing to show.
     */
    private UserQRPopWin mPopwindow;

    @Override
    protected void initView() {
        topbar = (YZTopbar) findViewById(R.id.find_friend_topbar);
        topbar.addTextFunc(3,"添加好友", ContextCompat.getColor(this,R.color.text_dark_color_b));
        topbar.addImageFunc(R.id.cancel_btn,2, com.lantano.chat.R.drawable.left_arrow, new YZTopbar.OnClickAction() {
            @Override
            public void onAction(int id) {
                finish();
            }
        });

        View mobileRoster = findViewById(R.id.func_get_mobile_roster);
        View scanCode = findViewById(R.id.func_scan_qrcode);
        View searchMsg = findViewById(R.id.message_search_edit);
        qrLayout = (LinearLayout)findViewById(R.id.qr_layout);
        qrLayout.setOnClickListener(this);


        mobileRoster.setOnClickListener(this);
        scanCode.setOnClickListener(this);
        searchMsg.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        loadUserInfo();
    }



    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.func_get_mobile_roster:
                startToMobileRoster();
                break;
            case R.id.func_scan_qrcode:
                startToScan();
                break;
            case R.id.message_search_edit:
                startToSearch();
                break;
            case R.id.qr_layout:
                openPop();
                break;
            default:
                break;
        }
    }

    /**
     * Looks up the session's user id in the user cache; on a null result the popup is never built,
     * so every later tap on the QR area does nothing.
     */
    private void loadUserInfo(){
        YZUser user = YZUserCache.getInstance().getUser(YZAppSession.getInstance().getUserId());
        if(user != null){
            mPopwindow = new UserQRPopWin(this,user);
        }else{
            showToast("个人信息加载失败");
        }

    }
    private void openPop(){
        if(mPopwindow == null){
            return;
        }
        // The popup is anchored to qrLayout with zero offsets, so it is centred in the window that
        // holds that view.
        mPopwindow.showAtLocation(qrLayout, Gravity.CENTER,0,0);
    }

    private void startToSearch(){
        Intent intent = new Intent(this, SearchActivity.class);
        // SearchActivity is opened with content key 2, the only value this screen passes.
        intent.putExtra("SEARCH_CONTENT_KEY",2);
        startActivity(intent);
    }

    private void startToMobileRoster(){
        startActivity(new Intent(this,MobileRosterActivity.class));
    }

    private void startToScan(){
        startActivity(new Intent(this,CaptureActivity.class));
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_find_friend;
    }
}
