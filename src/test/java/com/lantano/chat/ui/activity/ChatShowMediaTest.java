/*
 * Robolectric tests of how media messages arriving from the peer are shown in the chat screen and
 * what tapping each one starts. Each test sets up the two users and opens the chat. The peer then
 * sends a message, usually through peerSendsFile, which uploads the bytes first and sends a
 * content object that carries the returned attachId. The helpers shown, last and shownMessage poll
 * the chat list's last row, so every check concerns the newest message. The test then clicks that
 * row and checks the started activity, dialog, toast, media player or downloaded file. The
 * location test replaces the default ProxySelector and restores it in a finally block.
 */
package com.lantano.chat.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lantano.chat.R;
import com.lantano.chat.control.listener.YZAppCallback;
import com.lantano.chat.entity.YZUser;
import com.lantano.chat.ui.activity.imagepager.ChatImagePagerActivity;
import com.lantano.sns.im.config.YZPreferenceConfig;
import com.lantano.sns.im.control.res.MessageResDownloadTask;
import com.lantano.sns.im.db.YZIMDBManager;
import com.lantano.sns.im.entity.YYMessage;
import com.lantano.sns.im.util.JUMPHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

/** Incoming media in the chat screen: their rows, and what a tap on each opens. */
public class ChatShowMediaTest extends ChatPeerTest {

    /**
     * Builds an ordered JSON object from alternating key/value arguments, so json("a", 1, "b", 2)
     * gives {"a":1,"b":2}. An odd count throws on kv[i + 1], and a non-String key throws on the
     * cast.
     */
    private static JSONObject json(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    /** The peer's file message of the given type: uploaded first, then sent with its attachId. */
    private void peerSendsFile(int type, int mediaType, byte[] data, String name, Object... more) throws Exception {
        // The extension is everything after the last dot, so "qr.png" gives "png". A name without
        // a dot gives the whole name, because lastIndexOf returns -1 and substring(0) is the full
        // string.
        JSONObject content = json("attachId", peerUpload(data, name, mediaType), "fileName", name,
                "fileExtension", name.substring(name.lastIndexOf('.') + 1), "fileSize", data.length);
        // The extra pairs are merged after the defaults, so a key given in more replaces the
        // default value of the same name.
        content.putAll(json(more));
        peerSends(type, content);
    }

    /** The view with this id in the last row of the chat's list, once the list shows it. */
    private static View shown(ChatActivity chat, int id) {
        // Polls until the last visible row has a view with this id on screen; the id's resource
        // name only labels the wait in its message.
        waitFor("a row with " + chat.getResources().getResourceEntryName(id), () -> {
            View v = last(chat, id);
            return v != null && v.isShown();
        });
        // Looks the view up again instead of keeping the one seen in the lambda, so the caller
        // gets whatever view the row holds at return time.
        return last(chat, id);
    }

    /** The message of the last row. */
    private static YYMessage shownMessage(ChatActivity chat) {
        ListView list = chat.findViewById(R.id.chat_message_list);
        // Reads the adapter item at the last position. This is the newest message only while the
        // list's last position is a message row.
        return (YYMessage) list.getItemAtPosition(list.getCount() - 1);
    }

    private static View last(ChatActivity chat, int id) {
        ListView list = chat.findViewById(R.id.chat_message_list);
        // Returns null while the list has no children. It searches only the last child on screen,
        // which is the newest message once the list has scrolled to its end.
        return list.getChildCount() == 0 ? null : list.getChildAt(list.getChildCount() - 1).findViewById(id);
    }

    /** An image message opens full screen; its picture is saved, and the QR code in it is read and opened. */
    @Test
    public void viewsAnImageFullScreenSavesItAndReadsItsQrCode() throws Exception {
        twoUsers();
        ChatActivity chat = openChat();
        // The QR code encodes a page on the test server, so opening the scanned link can be
        // checked against this exact string.
        String link = "http://" + server.address() + "/yzappserver/privacy/agreement.html";
        BitMatrix m = new QRCodeWriter().encode(link, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage img = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                // Sets set bits of the 300×300 matrix to black (0) and clear bits to white
                // (0xFFFFFF), which gives a plain black-on-white code for the decoder.
                img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        // Sent as message type 8 with media type 1 and "original" 0, so only the picture itself
        // exists on the server.
        peerSendsFile(8, 1, png.toByteArray(), "qr.png", "original", 0);

        // Clicking before the thumbnail's local path is set would leave the pager nothing to show
        // first.
        waitFor("the thumbnail", () -> shown(chat, R.id.chat_item_image) != null && shownMessage(chat).getRes_thumb_local() != null);
        shown(chat, R.id.chat_item_image).performClick();
        ChatImagePagerActivity pager = next(chat, ChatImagePagerActivity.class);
        ImageView full = pager.findViewById(R.id.zoom_image_view);
        // first the 200 px thumbnail, then the picture itself once downloaded
        waitFor("the picture downloaded", () -> full.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) full.getDrawable()).getBitmap().getWidth() == 300);

        // Long-pressing the zoomed image opens a dialog whose list gains its second entry only
        // after a QR code is found in the picture, hence the wait for a count of two.
        pager.findViewById(R.id.zoom_image_view).performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView items = dialog.findViewById(R.id.dialog_list);
        waitFor("the QR item", () -> items.getAdapter().getCount() == 2);
        assertEquals(pager.getString(R.string.scan_qrcode), items.getAdapter().getItem(1));
        // Entry 0 saves the picture. The toast text minus its prefix is the saved file's path, and
        // the saved bytes must equal the PNG that was sent.
        items.performItemClick(null, 0, 0);
        waitFor("the saved toast", () -> ShadowToast.getTextOfLatestToast() != null);
        String saved = ShadowToast.getTextOfLatestToast().replace("图片已保存到：", "");
        assertArrayEquals(png.toByteArray(), Files.readAllBytes(new File(saved).toPath()));

        pager.findViewById(R.id.zoom_image_view).performLongClick();
        // Entry 1 scans the code. It should start WebViewActivity with the decoded link in its
        // "URL" extra.
        items.performItemClick(null, 1, 1);
        waitFor("the QR link opened", () -> shadowOf(pager).peekNextStartedActivity() != null);
        Intent web = shadowOf(pager).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(link, web.getStringExtra("URL"));
    }

    /** A picture sent with its original shows without it; 原图 fetches the original. */
    @Test
    public void theOriginalButtonFetchesTheOriginal() throws Exception {
        twoUsers();
        ChatActivity chat = openChat();
        // A 400×300 JPEG is sent with "original" 1, so the chat row shows a smaller picture and
        // the full file stays on the server until it is asked for.
        byte[] data = Files.readAllBytes(ChatSendMediaTest.jpeg("big.jpg", 400, 300).toPath());
        peerSendsFile(8, 1, data, "big.jpg", "original", 1);
        waitFor("the thumbnail", () -> shown(chat, R.id.chat_item_image) != null && shownMessage(chat).getRes_thumb_local() != null);
        YYMessage m = shownMessage(chat);
        // The local path where the original-size download is stored, found from the same chat id,
        // attachId, type 8, extension and the DOWNLOAD_ORIGINAL mark that the app uses.
        File original = new File(JUMPHelper.getLocalPathByAttachId(m.getChatGroupId(), m.getChatContent().getAttachId(),
                8, "jpg", MessageResDownloadTask.DownloadMark.DOWNLOAD_ORIGINAL.ordinal()));
        shown(chat, R.id.chat_item_image).performClick();
        ChatImagePagerActivity pager = next(chat, ChatImagePagerActivity.class);
        View button = pager.findViewById(R.id.image_view_original_btn);
        waitFor("the 原图 button", button::isShown);
        button.performClick();
        // Waits until the file reaches the uploaded length rather than until it merely exists, so
        // the byte comparison after it does not read a partial file.
        waitFor("the original downloaded", () -> original.length() == data.length);
        assertArrayEquals(data, Files.readAllBytes(original.toPath()));
    }

    /** An image whose thumbnail could not be fetched on arrival is fetched on a tap, and the next tap opens it. */
    @Test
    public void aTapFetchesAThumbnailThatFailedOnArrival() throws Exception {
        twoUsers();
        ChatActivity chat = openChat();
        // Points downloads at port 9 on the loopback address, so the thumbnail fetch on arrival
        // cannot succeed and the message is left with res_status 2.
        YZPreferenceConfig.getInstance().setString("DOWNLOAD_FILE_SERVER", "127.0.0.1:9/sysadmin/rest/resource"); // offline
        peerSendsFile(8, 1, Files.readAllBytes(ChatSendMediaTest.jpeg("pic.jpg", 400, 300).toPath()), "pic.jpg");
        // tapped once the chat's last reload (after the failure, then after marking it read) is shown: a later reload
        // would bind the row to a copy without the fetched thumbnail
        waitFor("the failed thumbnail", () -> last(chat, R.id.chat_item_image) != null && shownMessage(chat).getRes_status() == 2
                && shownMessage(chat).getStatus() == 2);
        pointAppAtServer(); // online again

        // The first tap starts the thumbnail fetch and only the second tap opens the pager; the
        // started-activity check is made after the second tap.
        shown(chat, R.id.chat_item_image).performClick();
        waitFor("the thumbnail", () -> shownMessage(chat).getRes_thumb_local() != null);
        shown(chat, R.id.chat_item_image).performClick();
        assertEquals(ChatImagePagerActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
    }

    /** The one message of the chat, as stored. */
    private YYMessage stored() {
        // The newest stored message of the chat; get(0) throws while nothing is stored, which is
        // why one wait checks isEmpty first.
        return YZIMDBManager.message().queryMessages(peerId, 0, 1).get(0);
    }

    /** A voice message plays from its downloaded file and loses its unread dot; a missing file is fetched again. */
    @Test
    public void playsAVoiceMessageDownloadingItIfMissing() throws Exception {
        twoUsers();
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every data source reports a 3000 ms duration with no preparation delay, so a player can
        // start as soon as it is told to.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Collects the shadow of each MediaPlayer created, so the test can check the newest
        // player's state and data source after a tap.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ChatActivity chat = openChat();
        byte[] mp3 = {(byte) 0xFF, (byte) 0xE3, 0x18, (byte) 0xC4, 1, 2, 3, 4};
        // Sent as type 64, media type 2, with a duration of 3 seconds, which the row must show as
        // 3".
        peerSendsFile(64, 2, mp3, "voice.mp3", "duration", 3);
        // The voice file is fetched on arrival without a tap; the stored local path must hold
        // exactly the uploaded bytes.
        waitFor("the voice downloaded", () -> !YZIMDBManager.message().queryMessages(peerId, 0, 1).isEmpty() && stored().getRes_local() != null);
        assertArrayEquals(mp3, Files.readAllBytes(new File(stored().getRes_local()).toPath()));

        waitFor("the row with the file", () -> shown(chat, R.id.chat_item_audio) != null && shownMessage(chat).getRes_local() != null);
        assertEquals("3\"", ((TextView) chat.findViewById(R.id.chat_item_audio_time)).getText().toString());
        assertTrue(chat.findViewById(R.id.chat_item_unread).isShown());
        chat.findViewById(R.id.chat_item_audio).performClick();
        // Checks the most recently created player, because the tap is expected to create one and
        // start it straight away.
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(players.size() - 1).getState());
        assertEquals(DataSource.toDataSource(stored().getRes_local()), players.get(players.size() - 1).getDataSource());
        assertTrue(!chat.findViewById(R.id.chat_item_unread).isShown());
        assertEquals(10, (int) stored().getSpecific_status()); // played

        chat.findViewById(R.id.chat_item_audio).performClick(); // stops it
        new File(stored().getRes_local()).delete();
        int count = players.size();
        // Once the local file is deleted, this tap fetches the file again instead of playing. The
        // next tap then plays it, so exactly one more player exists, at index count.
        chat.findViewById(R.id.chat_item_audio).performClick();
        waitFor("the voice fetched again", () -> new File(stored().getRes_local()).exists());
        chat.findViewById(R.id.chat_item_audio).performClick();
        assertEquals(count + 1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(count).getState());
    }

    /** A video message is fetched on a tap, with its progress ring, then handed to a video player. */
    @Test
    public void opensAVideoMessageInAPlayer() throws Exception {
        twoUsers();
        ChatActivity chat = openChat();
        // 200,000 bytes, large enough that the row's progress ring is on screen right after the
        // tap and before the download completes.
        byte[] mp4 = new byte[200_000];
        mp4[4] = 'f';
        // Sent as type 10, media type 5, with a 5-second duration, which the row shows as 00:05.
        peerSendsFile(10, 5, mp4, "clip.mp4", "duration", 5, "video", 1);

        shown(chat, R.id.video_cover);
        assertTrue(visibleTexts(chat).contains("00:05"));
        chat.findViewById(R.id.video_cover).performClick();
        assertTrue(chat.findViewById(R.id.video_progresss).isShown());
        waitFor("the player", () -> shadowOf(chat).peekNextStartedActivity() != null);
        Intent play = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        // The player intent's data path must hold the downloaded bytes and must equal the path
        // stored with the message.
        assertArrayEquals(mp4, Files.readAllBytes(new File(play.getData().getPath()).toPath()));
        assertEquals(play.getData().getPath(), stored().getRes_local());
    }

    private static String fileState(ChatActivity chat) {
        // Waits for the last row's state label and returns its text.
        return ((TextView) shown(chat, R.id.chat_item_file_state)).getText().toString();
    }

    /** Taps the last file row and agrees to download it. */
    private static void download(ChatActivity chat) {
        shown(chat, R.id.chat_item_file).performClick();
        ArrayList<View> yes = new ArrayList<>();
        // Finds the dialog's button by the platform "yes" string in its window tree. get(0) throws
        // if no such view exists.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(yes, chat.getText(android.R.string.yes), View.FIND_VIEWS_WITH_TEXT);
        yes.get(0).performClick();
    }

    /** A file message shows 未下载, downloads after the user agrees, shows 已下载 and opens in a viewer app; one that can't be fetched stays 未下载. */
    @Test
    public void downloadsAndOpensAFileMessage() throws Exception {
        twoUsers();
        ChatActivity chat = openChat();
        // The attachId "gone" was never uploaded, so the download the user agrees to ends with
        // res_status 2 and the label stays at its not-downloaded text.
        peerSends(4, json("attachId", "gone", "fileName", "old.doc", "fileExtension", "doc", "fileSize", 2048));
        assertEquals("未下载", fileState(chat));
        download(chat);
        waitFor("the fetch failed", () -> stored().getRes_status() == 2);
        assertEquals("未下载", fileState(chat));

        byte[] pdf = "%PDF-1.4 report".getBytes();
        // Sent as type 4 with media type 4; the test waits for the row to show report.pdf so that
        // later checks do not read the previous row.
        peerSendsFile(4, 4, pdf, "report.pdf");
        waitFor("the new row", () -> "report.pdf".equals(((TextView) shown(chat, R.id.chat_item_file_name)).getText().toString()));
        assertEquals("未下载", fileState(chat));
        download(chat);
        waitFor("已下载", () -> "已下载".equals(fileState(chat)));
        assertArrayEquals(pdf, Files.readAllBytes(new File(stored().getRes_local()).toPath()));

        shown(chat, R.id.chat_item_file).performClick();
        // Opening the downloaded file gives an ACTION_VIEW intent of type application/pdf with a
        // content: URI rather than a file path.
        Intent view = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals("content", view.getData().getScheme());
    }

    /** A location message shows its address although its map picture (a third-party renderer) can't be had here. */
    @Test
    public void showsALocationMessageWithItsAddress() throws Exception {
        ProxySelector before = ProxySelector.getDefault();
        // nothing leaves this machine: other hosts go to a proxy that refuses
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return "127.0.0.1".equals(uri.getHost()) ? Collections.singletonList(Proxy.NO_PROXY)
                        : Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)));
            }

            // Left empty: a refused connection needs no handling, because the test only checks the
            // app's failure toast.
            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
        try {
            twoUsers();
            ChatActivity chat = openChat();
            // Type 128 carries the address, sub-address, coordinates and zoom. The row must show
            // the address text even after the map toast appears.
            peerSends(128, json("address", "北京市海淀区中关村大街1号", "subAddress", "中关村大街", "latitude", 39.98, "longitude", 116.31, "zoom", 15));
            assertEquals("北京市海淀区中关村大街1号", ((TextView) shown(chat, R.id.chat_item_location_text)).getText().toString());
            waitFor("the map refused", () -> "加载地图失败".equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(chat.findViewById(R.id.chat_item_location_text).isShown());
        } finally {
            // Restores the saved selector even when an assertion throws, so later tests connect
            // normally.
            ProxySelector.setDefault(before);
        }
    }

    /** A share card shows its title and text and opens its page in the web view. */
    @Test
    public void opensTheShareCardsPage() throws Exception {
        twoUsers();
        ChatActivity chat = openChat();
        String page = "http://" + server.address() + "/yzappserver/privacy/agreement.html";
        // Type 256 with an empty shareImageUrl; the card's title and description must be visible
        // and its URL loaded in the web view.
        peerSends(256, json("shareTitle", "用户协议", "shareDesc", "请阅读", "shareUrl", page, "shareImageUrl", ""));
        shown(chat, R.id.chat_item_share).performClick();
        assertTrue(visibleTexts(chat).containsAll(java.util.Arrays.asList("用户协议", "请阅读")));
        WebViewActivity web = next(chat, WebViewActivity.class);
        // Waits until the WebView's last loaded URL is the shared page.
        waitFor("the page", () -> page.equals(shadowOf((android.webkit.WebView) findWebView(web)).getLastLoadedUrl()));
    }

    /**
     * A breadth-first search of the window's view tree: the list doubles as the queue and grows
     * while the loop walks it, and the first WebView found is returned, or null if there is none.
     */
    private static View findWebView(android.app.Activity a) {
        List<View> all = new ArrayList<>();
        all.add(a.getWindow().getDecorView());
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i) instanceof android.webkit.WebView) {
                return all.get(i);
            }
            if (all.get(i) instanceof android.view.ViewGroup) {
                android.view.ViewGroup g = (android.view.ViewGroup) all.get(i);
                for (int c = 0; c < g.getChildCount(); c++) {
                    all.add(g.getChildAt(c));
                }
            }
        }
        return null;
    }

    /** The sender's avatar on an incoming message opens the sender's profile. */
    @Test
    public void opensTheSendersProfileFromTheAvatar() throws Exception {
        // A fresh peer's profile gets a name through the app server before the chat opens, so the
        // profile screen has that name to show.
        peerId = newUser();
        YZUser named = new YZUser();
        named.setName("小林");
        named.setSex("男");
        // A one-element array, because the anonymous callback can only write to a captured
        // effectively-final object.
        boolean[] done = new boolean[1];
        com.lantano.chat.control.YZAppServer.updateUserInfo(named, new YZAppCallback() {
            @Override
            public void onSuccess(Object o) {
                done[0] = true;
            }

            @Override
            public void onError(int code, String msg) {
                // Throwing here surfaces the server's error message instead of leaving waitFor to
                // run out with no reason.
                throw new AssertionError(msg);
            }
        });
        waitFor("the name", () -> done[0]);
        meAndPeer();
        ChatActivity chat = openChat();
        // Type 2 is a text message; its row carries the sender's avatar, whose click must open
        // UserMainActivity showing the name set above.
        peerSends(2, json("message", "你好"));
        shown(chat, R.id.chat_item_photo).performClick();
        UserMainActivity profile = next(chat, UserMainActivity.class);
        waitFor("the profile", () -> visibleTexts(profile).contains("小林"));
    }
}
