package com.lantano.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.lantano.chat.ui.activity.MainActivity;
import com.lantano.chat.ui.activity.SuggestActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Feedback with text, contact and three photos from the camera, from 我的 → 意见反馈. */
public class SuggestTest extends ScreenTest {

    @Test
    public void sendFeedback() {
        // The user id is kept to check the report's reporter.
        long me = registerAndLogin(newMobile(), "abc123456");
        MainActivity main = start(MainActivity.class);
        click(main.getWindow().getDecorView(), "我的");
        // The tab's views appear only after the tab is selected, so the entry is waited for.
        waitFor("我的 tab", () -> main.findViewById(R.id.suggestion) != null);
        main.findViewById(R.id.suggestion).performClick();
        SuggestActivity suggest = next(main, SuggestActivity.class);

        // Nothing typed yet, so submitting must be refused with a toast.
        click(suggest.getWindow().getDecorView(), "提交");
        waitForToast("内容不能为空");
        ((EditText) suggest.findViewById(R.id.content)).setText("希望能支持夜间模式");
        ((EditText) suggest.findViewById(R.id.contact_info)).setText("QQ 123456");
        RecyclerView pics = suggest.findViewById(R.id.pic_list);
        // a camera cancelled without a shot adds nothing
        waitFor("add tile", () -> pics.getChildCount() == 1);
        pics.getChildAt(0).findViewById(R.id.item_pic).performClick();
        click(dialog(), "拍照");
        // Answers the capture request as cancelled, without writing a picture.
        shadowOf(suggest).receiveResult(shadowOf(suggest).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        List<byte[]> photos = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // The lambda needs an effectively final copy of i.
            int n = i;
            // After n photos the list shows n pictures plus the add tile, which sits at index n.
            waitFor("add tile", () -> pics.getChildCount() == n + 1);
            pics.getChildAt(n).findViewById(R.id.item_pic).performClick();
            click(dialog(), "拍照");
            // Seeds 20, 21 and 22 give three different photos to match against the uploads.
            photos.add(Photos.takePhoto(suggest, 20 + i));
        }
        // After the third photo the add tile is gone, leaving three items.
        waitFor("three pictures, no add tile", () -> pics.getAdapter().getItemCount() == 3);
        click(suggest.getWindow().getDecorView(), "提交");
        waitFor("feedback sent", suggest::isFinishing);
        waitForToast("提交成功，感谢您的反馈！");
        // The server store is locked while it is read.
        synchronized (server.store()) {
            // The newest report is the one this submission made.
            JSONObject r = server.store().reports.get(server.store().reports.size() - 1);
            assertEquals(0, r.getIntValue("type"));
            assertEquals(me, r.getLongValue("reporter"));
            assertEquals("希望能支持夜间模式", r.getString("content"));
            assertEquals("QQ 123456", r.getString("contact"));
            List<String> ids = r.getJSONArray("attachments").toJavaList(String.class);
            assertEquals(3, ids.size());
            synchronized (server.im().store()) {
                for (int i = 0; i < 3; i++) {
                    final byte[] photo = photos.get(i);
                    // Each photo must match the upload behind some attachment id; the order is not
                    // checked.
                    assertTrue(ids.stream().anyMatch(id -> Arrays.equals(photo, server.im().store().uploads.get(id).data())));
                }
            }
        }
    }
}
