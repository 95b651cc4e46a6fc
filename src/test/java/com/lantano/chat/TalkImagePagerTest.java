package com.lantano.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lantano.chat.control.YZAppServer;
import com.lantano.chat.entity.YZTalk;
import com.lantano.chat.ui.activity.MainActivity;
import com.lantano.chat.ui.activity.TalkActivity;
import com.lantano.chat.ui.activity.WebViewActivity;
import com.lantano.chat.ui.activity.imagepager.TalkImagePagerActivity;
import com.lantano.sns.im.control.res.MessageResUploadTask;
import com.lantano.sns.im.http.Request;
import com.lantano.sns.im.listener.ResHttpCallBack;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

/** A talk's pictures full screen and saved, a QR code read from the picture, and its URL in the web view. */
public class TalkImagePagerTest extends ScreenTest {

    /** A PNG of a QR code holding text, uploaded to the IM file store as the app uploads pictures. */
    private static String uploadQrPicture(String text, File file) throws Exception {
        // A 240 by 240 matrix, which is the width the pager's bitmap is later waited for.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage image = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < m.getHeight(); y++) {
            // Set modules become black (0) and the rest white (0xFFFFFF).
            for (int x = 0; x < m.getWidth(); x++) image.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
        }
        // Written to a file because the upload task takes a file.
        ImageIO.write(image, "png", file);
        // Slot 0 gets the attachment id and slot 1 the failure text.
        String[] id = new String[2];
        new MessageResUploadTask().upload(file, "", MessageResUploadTask.MediaType.image, false,
                new ResHttpCallBack.ResUploadCallBack() {
                    @Override
                    public void onSuccess(String attachId) {
                        id[0] = attachId;
                    }

                    @Override
                    public void onProgress(int total, int current) {
                    }

                    @Override
                    public void onFailure(Request request, Throwable error) {
                        // String.valueOf turns even a null error into the text "null", so any
                        // failure leaves slot 1 set.
                        id[1] = String.valueOf(error);
                    }
                });
        // Fails if a failure was reported by the time upload returns.
        assertEquals(null, id[1]);
        return id[0];
    }

    @Test
    public void viewSaveAndScanTalkPicture() throws Exception {
        registerAndLogin(newMobile(), "abc123456");
        String url = "http://" + server.address() + "/yzappserver/privacy/privacy.html";
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "qr.png");
        YZTalk talk = new YZTalk();
        // The talk belongs to a topic published just before by the logged-in user.
        talk.setTopicId(publish("看图说话", "normal"));
        talk.setContent("扫一扫");
        talk.setImgList(List.of(uploadQrPicture(url, png)));
        // The explicit type argument tells call the result type, which the lambda alone does not
        // fix.
        ScreenTest.<YZTalk>call(cb -> YZAppServer.releaseTalk(talk, cb));

        MainActivity main = start(MainActivity.class);
        click(main.getWindow().getDecorView(), "发现");
        // The feed loads from the server, so the topic title is waited for.
        waitFor("topic in the feed", () -> find(main.getWindow().getDecorView(), "看图说话") != null);
        click(main.getWindow().getDecorView(), "看图说话");
        TalkActivity topic = next(main, TalkActivity.class);
        RecyclerView talks = topic.findViewById(R.id.talk_list);
        // Both the talk row and its own picture list must be laid out before the first picture can
        // be clicked.
        waitFor("talk picture", () -> talks.getChildCount() > 0
                && ((RecyclerView) talks.getChildAt(0).findViewById(R.id.pic_list)).getChildCount() > 0);
        ((RecyclerView) talks.getChildAt(0).findViewById(R.id.pic_list)).getChildAt(0).findViewById(R.id.item_pic).performClick();
        TalkImagePagerActivity pager = next(topic, TalkImagePagerActivity.class);

        ImageView photo = pager.findViewById(R.id.zoom_image_view);
        // Width 240 shows the decoded QR picture itself is displayed.
        waitFor("picture shown", () -> photo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 240);
        photo.performLongClick();
        ListView ops = (ListView) dialog().findViewById(R.id.dialog_list);
        // The menu must reach two entries; the wait is named for the scan entry.
        waitFor("scan entry", () -> ops.getAdapter().getCount() == 2);
        click(dialog(), "保存图片");
        // String.valueOf keeps the check from failing while no toast has been shown.
        waitFor("saved", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("图片已保存到："));
        // The toast text after its prefix is the saved file's path.
        File saved = new File(ShadowToast.getTextOfLatestToast().substring("图片已保存到：".length()));
        // The saved file must be byte for byte the PNG that was uploaded.
        assertArrayEquals(Files.readAllBytes(png.toPath()), Files.readAllBytes(saved.toPath()));

        // A second long press reopens the menu.
        photo.performLongClick();
        click(dialog(), "识别图中二维码");
        // The pager finishes itself once it opens the web view.
        waitFor("web view opened", pager::isFinishing);
        // Peeked, not taken, so next can still pick up the same start.
        Intent opened = shadowOf(pager).peekNextStartedActivity();
        assertEquals("二维码结果", opened.getStringExtra(WebViewActivity.TITLE));
        WebViewActivity web = next(pager, WebViewActivity.class);
        WebView view = web.findViewById(R.id.fragment_webview);
        waitFor("page loaded", () -> url.equals(shadowOf(view).getLastLoadedUrl()));
        // Back on the web view must finish it.
        web.onBackPressed();
        assertTrue(web.isFinishing());
    }
}
