/*
 * Shows the report screen: a fixed list of nine reasons in a RecyclerView, and a commit button
 * that sends the chosen reason to the server. The topic id and talk id come from the launching
 * intent. On success a confirmation dialog appears whose button closes the screen; on failure the
 * server's message is shown as a toast.
 */
package com.lantano.chat.ui.activity;

import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.lantano.chat.R;
import com.lantano.chat.control.YZAppServer;
import com.lantano.chat.control.listener.YZAppCallback;
import com.lantano.chat.ui.adapter.ComplainMsgAdapter;
import com.lantano.chat.ui.base.BaseActivity;
import com.lantano.chat.ui.widget.dialog.YZCustomDialog;
import com.lantano.chat.ui.widget.topbar.YZTopbar;
import com.lantano.sns.im.util.thread.CommonThreadPoolExecutor;

import java.util.ArrayList;
import java.util.List;

public class InformAboutActivity extends BaseActivity{

    /**
     * Both ids are read as longs; a caller that leaves one out gets 0 for it, and that 0 is sent
     * as is.
     */
    public static final String EXTRA_TOPIC_ID = "EXTRA_TOPIC_ID"; //被举报的话题
    public static final String EXTRA_TALK_ID = "EXTRA_TALK_ID";//被举报的对话


    private List<String> msgList = new ArrayList<String>();
    private ComplainMsgAdapter adapter;

    private RecyclerView listView;

    @Override
    protected void initView() {

        YZTopbar topbar = (YZTopbar) findViewById(R.id.complain_topbar);
        topbar.addTextFunc(3,"举报", ContextCompat.getColor(this,R.color.text_dark_color_a));
        topbar.addImageFunc(2, R.drawable.left_arrow, new YZTopbar.OnClickAction() {
            @Override
            public void onAction(int id) {
                finish();
            }
        });

        initList();

        final long topicId = getIntent().getLongExtra(EXTRA_TOPIC_ID,0);
        final long talkId = getIntent().getLongExtra(EXTRA_TALK_ID,0);



        Button commit = (Button) findViewById(R.id.commit);
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The reason is read here, on the main thread at click time, so the worker below
                // sends the selection as it stood when the button was tapped.
                final String msg = adapter.getSelectMsg();
                // The network call runs on the shared pool rather than on the click thread, and
                // each tap submits a new request.
                CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        YZAppServer.informAbout(topicId, talkId, msg, new YZAppCallback() {
                            @Override
                            public void onSuccess(Object obj) {
                                showMsgDialog();
                            }
                            @Override
                            public void onError(int code, String msg) {
                                showToast(msg);
                            }
                        });
                    }
                });
            }
        });
    }


    /**
     * The nine reasons are added in display order; the adapter gets this same list object and is
     * then told to redraw, so the order here is the order on screen.
     */
    private void initList(){
        this.listView = (RecyclerView) findViewById(R.id.info_list);
        listView.setLayoutManager(new LinearLayoutManager(this));
        this.adapter = new ComplainMsgAdapter(this);
        listView.setAdapter(adapter);
        msgList.add("低俗或色情");
        msgList.add("血腥暴力");
        msgList.add("人身攻击");
        msgList.add("广告或垃圾信息");
        msgList.add("违反法律法规或管理规定");
        msgList.add("恶意引战");
        msgList.add("泄漏他人隐私");
        msgList.add("刷屏");
        msgList.add("其他违规信息");

        adapter.setData(msgList);
        adapter.notifyDataSetChanged();
    }

    /**
     * Confirms the report; pressing its positive button finishes this activity and returns to the
     * caller.
     */
    private void showMsgDialog(){
        YZCustomDialog.Builder builder = new YZCustomDialog.Builder(this);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        });
        builder.setMessage("举报成功，感谢您的监督，我们会在24小时内作出处理！");
        builder.create().show();

    }
    @Override
    protected int getLayoutId() {
        return R.layout.activity_complain;
    }
}
