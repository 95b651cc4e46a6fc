package com.lantano.chat;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.lantano.chat.ui.activity.MainActivity;
import com.lantano.chat.ui.activity.SuggestActivity;

import org.junit.Test;

/** J1: feedback from 我的 → 意见反馈. */
public class SuggestTest extends ScreenTest {

    @Test
    public void sendFeedback() {
        long me = registerAndLogin(mobile(), "abc123456");
        MainActivity main = start(MainActivity.class);
        click(main.getWindow().getDecorView(), "我的");
        waitFor("我的 tab", () -> main.findViewById(R.id.suggestion) != null);
        main.findViewById(R.id.suggestion).performClick();
        SuggestActivity suggest = next(main, SuggestActivity.class);

        click(suggest.getWindow().getDecorView(), "提交");
        waitForToast("内容不能为空");
        ((EditText) suggest.findViewById(R.id.content)).setText("希望能支持夜间模式");
        ((EditText) suggest.findViewById(R.id.contact_info)).setText("QQ 123456");
        click(suggest.getWindow().getDecorView(), "提交");
        waitFor("feedback sent", suggest::isFinishing);
        waitForToast("提交成功，感谢您的反馈！");
        synchronized (server.store()) {
            JSONObject r = server.store().reports.get(server.store().reports.size() - 1);
            assertEquals(0, r.getIntValue("type"));
            assertEquals(me, r.getLongValue("reporter"));
            assertEquals("希望能支持夜间模式", r.getString("content"));
            assertEquals("QQ 123456", r.getString("contact"));
            assertEquals(0, r.getJSONArray("attachments").size());
        }
    }
}
