/*
 * Hosts the three main tabs and swaps the matching fragment into one container when a tab is
 * picked. The tab bar is built from parallel arrays indexed by position. switchPage records the
 * position, shows that tab's fragment and highlights the tab. Fragments are tagged with their
 * class's simple name, so each tab's fragment is created once and later just shown again. On start
 * it also asks the server for the latest version on a worker thread, and offers a download dialog
 * when the server's version number is higher.
 */
package com.lantano.chat.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.lantano.chat.R;
import com.lantano.chat.control.YZAppServer;
import com.lantano.chat.control.listener.YZAppCallback;
import com.lantano.chat.entity.AppVersion;
import com.lantano.chat.entity.tabbar.TabParams;
import com.lantano.chat.helper.factory.FragmentFactory;
import com.lantano.chat.helper.im.IMHelper;
import com.lantano.chat.ui.base.BaseActivity;
import com.lantano.chat.ui.fragment.GroupFragment;
import com.lantano.chat.ui.fragment.main.MessageFragment;
import com.lantano.chat.ui.fragment.main.PersonalFragment;
import com.lantano.chat.ui.widget.dialog.YZCustomDialog;
import com.lantano.chat.ui.widget.tabbar.OnTabClickListener;
import com.lantano.chat.ui.widget.tabbar.YZTabbar;
import com.lantano.chat.util.statusbar.StatusBarUtil;
import com.lantano.sns.im.util.JUMPHelper;
import com.lantano.sns.im.util.thread.CommonThreadPoolExecutor;

import java.util.List;

public class MainActivity extends BaseActivity{

    /**
     * Index of the shown tab, shared by fragmentArr, tabStrArr, iconArr and iconPreArr. Those four
     * arrays must keep the same length and order, because one position indexes all of them. It
     * starts at 0, so the first tab shows when data is initialised.
     */
    private int currentPage = 0;

    //标签页面
    private Class[] fragmentArr = new Class[]{
            MessageFragment.class,
            GroupFragment.class,
            PersonalFragment.class
    };

    //标签标题
    private String[] tabStrArr = new String[]{
            "消息", "发现", "我的"
    };

    //标签图标
    private int[] iconArr = new int[]{
            R.drawable.tab_message ,R.drawable.tab_find,R.drawable.tab_user
    };

    //标签图标（被点中)
    private int[] iconPreArr = new int[]{
            R.drawable.tab_message_pre,R.drawable.tab_find_pre,R.drawable.tab_user_pre
    };


    private YZTabbar tabbar;

    private FragmentManager fragmentManager;


    @Override
    protected void onResume() {
        super.onResume();
        StatusBarUtil.setStatusBarDarkTheme(this,false);

    }

    @Override
    protected void initView() {
        tabbar = (YZTabbar) findViewById(R.id.main_tabbar);
        fragmentManager = getSupportFragmentManager();
        initTabbar();
        resetBar(false);

        checkVersion();

    }

    /**
     * 初始化标签栏
     */
    private void initTabbar() {
        // The loop bound is the title array, so a shorter icon array would throw here. Each tab's
        // click listener passes its position to switchPage.
        for (int i = 0; i < tabStrArr.length; i++) {

            TabParams tab = new TabParams(tabStrArr[i], iconArr[i], iconPreArr[i], 20, 20, 0,
                    R.color.text_light_color_c, R.color.text_dark_color_a);
            tabbar.addTabItem(tab, new OnTabClickListener() {
                @Override
                public void onTabClick(int position) {
                    switchPage(position);
                }
            });
        }
    }

    @Override
    protected void initData() {
        // Uses the fragment manager and tab bar assigned in initView, so it must run after that
        // method.
        switchPage(currentPage);
    }

    private void switchPage(int currentPage) {

        this.currentPage = currentPage;
        changeFragment();
        changeTabbar();

    }

    /**
     * 更换Fragment
     *
     */
    private void changeFragment() {
        // Every fragment already in the manager is hidden first, so only the chosen tab's fragment
        // is visible after the commit. A null or empty list means no fragment has been added yet.
        List<Fragment> fragmentList = fragmentManager.getFragments();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if(fragmentList != null && fragmentList.size()>0){
            for(int i=0;i<fragmentList.size();i++){
                ft.hide(fragmentList.get(i));
            }

        }

        // For example, switching to index 1 looks up the tag "GroupFragment". The first time it is
        // missing, so a new instance from FragmentFactory is added under that tag; later switches
        // just show it again.
        Fragment newFragment = fragmentManager.findFragmentByTag(fragmentArr[currentPage].getSimpleName());
        if(newFragment == null){
            //新创建实例并显示
            String tag = fragmentArr[currentPage].getSimpleName();
            ft.add(R.id.main_topic_list, FragmentFactory.getFragment(fragmentArr[currentPage]),tag);
        }else{
            //显示已存在的实例
            ft.show(newFragment);
        }

        //更新当前显示的界面
        ft.commitAllowingStateLoss();
    }

    /**
     * Returns the fragment registered under the current tab's tag, or null if that tab has never
     * been opened.
     */
    private Fragment getCurrentPage(){
        return fragmentManager.findFragmentByTag(fragmentArr[currentPage].getSimpleName());
    }
    /**
     * 切换到按键被点击
     */
    private void changeTabbar() {
        tabbar.setCurrentTab(currentPage);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }


    public void notifyBadgeNum(){

    }



    /**
     * 检测版本
     */
    private void checkVersion(){

        // The version request runs on the shared pool; errors are ignored, so a failed check shows
        // nothing.
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                YZAppServer.checkAppVersion(new YZAppCallback<AppVersion>() {
                    @Override
                    public void onSuccess(AppVersion result) {
                        isUpgrade(result);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {

                    }
                });
            }
        });

    }

    /**
     * 判断版本是否需要更新
     */
    public boolean isUpgrade(final AppVersion version){

        // Both version strings go through safeParseLong and are compared as numbers: a latest
        // version of 12 against an installed 11 shows the dialog, while equal values do not. The
        // method returns false in every case, so the dialog is its only effect.
        if(version != null &&
                JUMPHelper.safeParseLong(version.getLastVersion())
                        > JUMPHelper.safeParseLong(version.getAppVersion())){

            showUpgradeDialog(version);

        }

        return false;
    }

    public  void showUpgradeDialog(final AppVersion version){

        YZCustomDialog.Builder builder = new YZCustomDialog.Builder(MainActivity.this);
        builder.setTitle("更新提醒");
        builder.setMessage("当前应用版本有更新，是否下载？");

        builder.setPositiveButton("确定",new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                try {
                    // Any exception while parsing the address or starting a viewer for it, for
                    // example when no app can open it, falls back to the dialog that shows the
                    // address instead.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(version.getDownloadUrl()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }catch (Exception e){
                    showFailDialog(version);
                }
            }
        });

        builder.setNegativeButton(android.R.string.cancel,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        builder.create().show();
    }

    public void showFailDialog(final AppVersion version){
        YZCustomDialog.Builder builder = new YZCustomDialog.Builder(MainActivity.this);
        builder.setTitle("更新失败");
        // The address appears in the message and is passed to IMHelper.copy when the positive
        // button is pressed, so the user can open it in a browser.
        builder.setMessage("请在浏览器中打开网址："+version.getDownloadUrl()+"\n点击确定即可复制");

        builder.setPositiveButton("确定",new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                IMHelper.copy(version.getDownloadUrl(),MainActivity.this);
            }
        });

        builder.create().show();
    }
}
