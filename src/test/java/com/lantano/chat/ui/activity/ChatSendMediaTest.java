/*
 * Sends media from the chat screen to a peer IM client and checks what arrives: album images,
 * resized or as originals, a photo and a video from the in-app camera, held voice messages, and
 * picked local files. It also checks the file picker's first page and the photo editor's results.
 * Inputs are written to disk first, as AWT-drawn JPEGs or a text file. They are then fed in
 * through activity results, simulated touches or a direct onActivityResult call. Each send is
 * verified by waiting on the peer's received packets and then reading the uploaded bytes from the
 * IM store through upload(attachId). Shadows set up here supply a real-time sine-wave microphone,
 * a media player that derives duration from file size, and a camera that returns a JPEG.
 */
package com.lantano.chat.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Camera;
import android.media.AudioRecord;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lantano.chat.R;
import com.lantano.chat.StandInProvider;
import com.lantano.chat.entity.FileItem;
import com.lantano.chat.entity.album.YZPhotoItem;
import com.lantano.chat.ui.activity.album.AlbumPhotoActivity;
import com.lantano.chat.ui.activity.album.CameraEditActivity;
import com.lantano.chat.ui.activity.camera.CameraRecordActivity;
import com.lantano.chat.ui.activity.camera.CameraRecordPreViewActivity;
import com.lantano.chat.ui.fragment.file.LocalFileMainFragment;
import com.lantano.chat.util.CameraUtil;
import com.lantano.sns.im.db.YZIMDBManager;
import com.lantano.sns.im.entity.YYMessage;
import com.lantano.stub.server.ImStore;
import com.yonyou.uap.sns.protocol.packet.message.AbstractMessagePacket;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/** Sending media from the chat screen: album images, in-app camera, voice, local files. */
public class ChatSendMediaTest extends ChatPeerTest {

    /**
     * Draws a w×h RGB image with an orange rectangle over its middle half, writes it as a JPEG
     * under name in the app's cache dir, and returns the file. An existing file with the same name
     * is overwritten.
     */
    static File jpeg(String name, int w, int h) throws Exception {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.ORANGE);
        g.fillRect(w / 4, h / 4, w / 2, h / 2);
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        ImageIO.write(img, "jpg", f);
        return f;
    }

    /** The uploads of the image messages the peer got, in order. */
    private List<ImStore.Upload> imagesPeerGot() {
        List<ImStore.Upload> ups = new ArrayList<>();
        for (AbstractMessagePacket p : peerGot) {
            // Only packets of content type 8 are kept. Other packets are skipped, and the order
            // follows peerGot.
            if (p.getContentType() == 8) {
                // Each attachId from the JSON content is resolved to its upload record in the IM
                // store.
                ups.add(upload(JSON.parseObject(p.getContent()).getString("attachId")));
            }
        }
        return ups;
    }

    /** Album images are sent resized (the big one to at most 1280 px), or as they are with the original switch. */
    @Test
    public void sendsAlbumImagesResizedOrOriginal() throws Exception {
        twoUsers();
        ChatActivity chat = openChat();
        File big = jpeg("big.jpg", 2000, 1600), small = jpeg("small.jpg", 300, 200);

        chat.findViewById(R.id.chat_extend_btn).performClick();
        // With the extend panel open, grid item 0 starts the album picker for a result.
        chat.<GridView>findViewById(R.id.chat_extend_view).performItemClick(null, 0, 0);
        // This consumes the started intent, and the same album intent is reused later to deliver a
        // second result.
        Intent album = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(AlbumPhotoActivity.class.getName(), album.getComponent().getClassName());
        ArrayList<YZPhotoItem> photos = new ArrayList<>();
        photos.add(new YZPhotoItem(1, big.getPath()));
        photos.add(new YZPhotoItem(2, small.getPath()));
        // Both photos come back in one result with the original switch off.
        shadowOf(chat).receiveResult(album, Activity.RESULT_OK,
                new Intent().putExtra("ALBUM_PHOTOS", photos).putExtra("IS_ORIGANL", false));
        waitFor("two images at the peer", () -> imagesPeerGot().size() == 2);
        List<ImStore.Upload> ups = imagesPeerGot();
        BufferedImage resized = ImageIO.read(new ByteArrayInputStream(ups.get(0).data()));
        // Only the bound is checked: the 2000×1600 image must come out with its longer side at
        // most 1280.
        assertTrue(Math.max(resized.getWidth(), resized.getHeight()) <= 1280);
        // Resized images are uploaded with original set to 0.
        assertEquals(0, ups.get(0).original());
        // The 300×200 image is already small, so its uploaded bytes must equal the file's bytes
        // exactly.
        assertArrayEquals(Files.readAllBytes(small.toPath()), ups.get(1).data());

        shadowOf(chat).receiveResult(album, Activity.RESULT_OK,
                new Intent().putExtra("ALBUM_PHOTOS", new ArrayList<>(photos.subList(0, 1))).putExtra("IS_ORIGANL", true));
        waitFor("the original at the peer", () -> imagesPeerGot().size() == 3);
        // As an original, the big image is uploaded byte for byte, as the third image upload, with
        // original set to 1.
        assertArrayEquals(Files.readAllBytes(big.toPath()), imagesPeerGot().get(2).data());
        assertEquals(1, imagesPeerGot().get(2).original());
        // The app's local message table for this peer holds all three messages, each of type 8
        // with status 2.
        List<YYMessage> sent = YZIMDBManager.message().queryMessages(peerId, 0, 15);
        assertEquals(3, sent.size());
        for (YYMessage m : sent) {
            assertEquals(8, (int) m.getType());
            assertEquals(2, (int) m.getStatus()); // sent
        }
    }

    /** The microphone: a 440 Hz tone at the recorder's rate and in real time; a read returns when full or stopped. */
    private static void microphone() {
        // Each AudioRecord gets a new source that notes its own start time, so samples are paced
        // from the moment recording starts.
        ShadowAudioRecord.setSourceProvider(rec -> new ShadowAudioRecord.AudioRecordSource() {
            final long start = System.nanoTime();
            long delivered;

            @Override
            public int readInShortArray(short[] buf, int off, int size, boolean blocking) {
                while (true) {
                    // The samples due equal the elapsed ns × sample rate / 1e9, minus those
                    // already given. At 16000 Hz, after 0.1 s with 1000 already delivered, 1600 −
                    // 1000 = 600 are ready.
                    long ready = (System.nanoTime() - start) * rec.getSampleRate() / 1_000_000_000L - delivered;
                    // A read returns once enough samples are due or recording has stopped. A read
                    // still blocked when stop is called therefore returns what is ready and does
                    // not spin forever.
                    if (ready >= size || rec.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                        // The count is clamped to 0..size, so a stopped recorder can return 0.
                        int n = (int) Math.max(0, Math.min(size, ready));
                        for (int i = 0; i < n; i++, delivered++) {
                            // Each sample is indexed by the running delivered count, so the 440 Hz
                            // wave at amplitude 8000 stays continuous across reads.
                            buf[off + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * delivered / rec.getSampleRate()));
                        }
                        return n;
                    }
                    // The loop polls every 5 ms while it waits for enough samples to come due.
                    SystemClock.sleep(5);
                }
            }
        });
        // the player reads a CBR MP3's length off its size (RecordThread encodes at 32 kbit/s)
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(
                (int) (new File((String) ReflectionHelpers.getField(ds, "dataSource")).length() * 8 / 32), 0));
    }

    /** Holds the record button for millis; slideTo: where the finger moves meanwhile (0: it stays). */
    private static void hold(ChatActivity chat, long millis, float slideTo) {
        View btn = chat.findViewById(R.id.chat_record_btn);
        // Touches go straight to ChatActivity.onTouch, starting at (10, 10) on the record button.
        chat.onTouch(btn, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        if (slideTo != 0) {
            // A move to y = slideTo, such as −300 above the button, must switch the hint to
            // record_move_down, which is checked right away.
            chat.onTouch(btn, MotionEvent.obtain(0, 100, MotionEvent.ACTION_MOVE, 10, slideTo, 0));
            assertEquals(chat.getString(R.string.record_move_down), chat.<TextView>findViewById(R.id.point_text).getText().toString());
        }
        long end = System.currentTimeMillis() + millis;
        // The wait uses wall-clock time because the microphone delivers samples in real time.
        waitFor("holding the button", () -> System.currentTimeMillis() >= end);
        // The release lands where the finger is: on the button when slideTo is 0, otherwise at the
        // slid-to point.
        chat.onTouch(btn, MotionEvent.obtain(0, millis, MotionEvent.ACTION_UP, 10, slideTo == 0 ? 10 : slideTo, 0));
    }

    /** From the voice toggle, a voice message held for 2.3 s goes out as an MP3 of that length; one under a second is refused, one slid off is dropped. */
    @Test
    public void sendsAHeldVoiceMessageAndRefusesAShortOne() throws Exception {
        twoUsers();
        microphone();
        ChatActivity chat = openChat();
        // The voice toggle swaps the text field for the hold-to-talk view.
        chat.findViewById(R.id.chat_voice_btn).performClick(); // the voice panel: hold to talk
        assertEquals(View.VISIBLE, chat.findViewById(R.id.chat_record_view).getVisibility());
        assertEquals(View.GONE, chat.findViewById(R.id.chat_edit_text).getVisibility());

        // A 2300 ms hold with no slide must be sent.
        hold(chat, 2300, 0);
        waitFor("the voice at the peer", () -> peerGot.stream().anyMatch(p -> p.getContentType() == 64));
        JSONObject voice = JSON.parseObject(peerGot.get(0).getContent());
        // Duration is given in whole seconds, and the 2.3 s hold reports 2.
        assertEquals(2, voice.getIntValue("duration"));
        byte[] mp3 = upload(voice.getString("attachId")).data();
        // These two checks test the MPEG frame sync: the first 11 bits are all set.
        assertEquals(0xFF, mp3[0] & 0xFF); // an MPEG audio frame
        assertEquals(0xE0, mp3[1] & 0xE0);
        // At 32 kbit/s a byte lasts 8/32 ms, so 9200 bytes gives 2300 ms. The 2200–3000 range
        // allows for timing slack in the real-time recording.
        long millis = mp3.length * 8L / 32;
        assertTrue(millis + " ms", millis >= 2200 && millis < 3000);

        // A 500 ms hold is under a second, so it must end in the chat_audio_too_short toast.
        hold(chat, 500, 0);
        waitFor("the refusal", () -> chat.getString(R.string.chat_audio_too_short).equals(ShadowToast.getTextOfLatestToast()));

        // Clearing the toasts lets the null check below see only toasts shown after this point.
        ShadowToast.reset();
        // Sliding to −300 and releasing there drops the recording.
        hold(chat, 1500, -300);
        long end = System.currentTimeMillis() + 1000;
        // The test waits a further second so that any late send or toast would have appeared
        // before the checks.
        waitFor("a while", () -> System.currentTimeMillis() >= end);
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        // The dropped recording added no packet at the peer and no local message, so the counts
        // stay at one.
        assertEquals(1, peerGot.size());
        assertEquals(1, YZIMDBManager.message().queryMessages(peerId, 0, 15).size());
    }

    /** Presses the capture button of the camera screen for millis (a tap, or a long press that records). */
    private static void press(CameraRecordActivity cam, long millis, Runnable whilePressed) {
        View btn = cam.findViewById(R.id.button_capture);
        // The touch times use uptimeMillis because the press is timed on the paused main looper's
        // clock, not in real time as hold is.
        long down = SystemClock.uptimeMillis();
        btn.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The press is split in two: the looper idles for half of millis, whilePressed runs, then
        // it idles for the rest. For 4000 ms that is 2000 + 2000, and for 51 ms it would be 25 +
        // 26.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis / 2));
        whilePressed.run();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis - millis / 2));
        // The up event keeps the down event's downTime, so the button sees one continuous gesture.
        btn.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /** The camera screen's capture answered on its preview with the given button; the captured file. */
    private static File answer(CameraRecordActivity cam, int button) {
        // The capture is finished once the camera screen has started its preview for a result.
        waitFor("the preview", () -> shadowOf(cam).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult preview = shadowOf(cam).getNextStartedActivityForResult();
        // The preview screen is started by hand with the intent the camera screen asked for.
        CameraRecordPreViewActivity pre = start(CameraRecordPreViewActivity.class, preview.intent);
        pre.findViewById(button).performClick();
        // The preview's result code and intent are handed back to the camera screen, which acts on
        // them as its own result.
        shadowOf(cam).receiveResult(preview.intent, shadowOf(pre).getResultCode(), shadowOf(pre).getResultIntent());
        // The captured file's path comes from the preview intent's EXTRA_MEDIA_PATH.
        return new File(preview.intent.getStringExtra(CameraRecordPreViewActivity.EXTRA_MEDIA_PATH));
    }

    /** The camera screen's capture confirmed on its preview; the result it hands back to the chat. */
    private static Intent confirm(CameraRecordActivity cam) {
        answer(cam, R.id.confirm_btn);
        // Confirming must finish the camera screen, and its result intent is what the chat then
        // receives.
        assertTrue(cam.isFinishing());
        return shadowOf(cam).getResultIntent();
    }

    /** The device's camera: its pictures are JPEGs. */
    @Implements(Camera.class)
    public static class CameraTakingPictures extends ShadowCamera {
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            try {
                jpeg.onPictureTaken(Files.readAllBytes(ChatSendMediaTest.jpeg("shot.jpg", 64, 48).toPath()), null);
            } catch (Exception e) {
                // Checked exceptions from creating the file are rethrown unchecked, because the
                // overridden method cannot declare them.
                throw new RuntimeException(e);
            }
        }
    }

    /** A tap takes a photo, sent at original size (one retaken first is deleted); a long press records a short video, sent with its length. */
    @Test
    @Config(shadows = CameraTakingPictures.class)
    public void sendsAPhotoAndAVideoFromTheInAppCamera() throws Exception {
        twoUsers();
        // External storage is reported as mounted, and one back-facing camera is registered at
        // index 0.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ChatActivity chat = openChat();
        chat.findViewById(R.id.chat_extend_btn).performClick();
        // Grid item 1 starts the camera screen, and the request code must be REQUEST_CAMERA.
        chat.<GridView>findViewById(R.id.chat_extend_view).performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult camera = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(ChatActivity.REQUEST_CAMERA, camera.requestCode);

        CameraRecordActivity cam = start(CameraRecordActivity.class, camera.intent);
        // The surface callback is called directly, so the camera screen starts its preview without
        // a real surface.
        cam.surfaceCreated(cam.<SurfaceView>findViewById(R.id.mVideoView).getHolder()); // the preview is up
        // A 50 ms press counts as a tap, which takes a photo.
        press(cam, 50, () -> { });
        // 重拍 on the preview: the shot is deleted, nothing is sent and the camera stays open for the next one
        File retaken = answer(cam, R.id.cancel_btn);
        // Deleting the discarded shot may happen after the result returns, so the test waits for
        // the file to disappear.
        waitFor("the discarded shot deleted", () -> !retaken.exists());
        assertFalse(cam.isFinishing());
        assertEquals(0, peerGot.size());
        press(cam, 50, () -> { });
        shadowOf(chat).receiveResult(camera.intent, Activity.RESULT_OK, confirm(cam));
        waitFor("the photo at the peer", () -> peerGot.size() == 1);
        JSONObject photo = JSON.parseObject(peerGot.get(0).getContent());
        assertEquals(8, peerGot.get(0).getContentType());
        // A camera photo is sent with original set to 1.
        assertEquals(1, photo.getIntValue("original"));
        assertTrue(upload(photo.getString("attachId")).data().length > 0);

        // A new camera screen is opened with the same intent for the video. It has its own result,
        // which is delivered to the chat later.
        cam = start(CameraRecordActivity.class, camera.intent);
        cam.surfaceCreated(cam.<SurfaceView>findViewById(R.id.mVideoView).getHolder()); // the preview is up
        // This final copy of cam is what the lambda below captures.
        CameraRecordActivity recording = cam;
        // animations off: a paused looper runs the button's 15 s progress animation at once, moving the clock
        android.animation.ValueAnimator.setDurationScale(0);
        // held 4 s, recording from the long press on (0.5 s); the device's recorder writes the file the app asked for
        press(cam, 4000, () -> writeFile((String) ReflectionHelpers.getField(recording, "videoPath"), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'}));
        shadowOf(chat).receiveResult(camera.intent, Activity.RESULT_OK, confirm(cam));
        waitFor("the video at the peer", () -> peerGot.size() == 2);
        JSONObject video = JSON.parseObject(peerGot.get(1).getContent());
        assertEquals(10, peerGot.get(1).getContentType());
        assertEquals(1, video.getIntValue("video"));
        // The button is held for 4 s and recording starts 0.5 s in, so about 3.5 s is recorded and
        // reported as duration 3.
        assertEquals(3, video.getIntValue("duration"));
        // The upload is exactly the 8 bytes written and carries mediaType 5.
        assertEquals(8, upload(video.getString("attachId")).data().length);
        assertEquals(5, upload(video.getString("attachId")).mediaType()); // MediaType.video
    }

    /** A stand-in for the device's media store: two pictures and a song. */
    public static class MediaStoreStandIn extends StandInProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor's columns follow the projection, but each row carries one value, so only
            // a one-column projection is filled.
            MatrixCursor c = new MatrixCursor(projection);
            // URIs whose path contains "images" get two pictures; every other URI gets the one
            // mp3.
            String[] files = uri.getPath().contains("images") ? new String[]{"/sdcard/a.jpg", "/sdcard/b.jpg"} : new String[]{"/sdcard/c.mp3"};
            for (String f : files) {
                c.addRow(new Object[]{f});
            }
            return c;
        }
    }

    /** The local file picker's first page lists pictures and music with their counts, and the phone and SD card. */
    @Test
    public void theFilePickerShowsItsEntries() {
        // The provider is registered under the authority "media".
        Robolectric.buildContentProvider(MediaStoreStandIn.class).create("media");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow adds the fragment at once, so its views can be read on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new LocalFileMainFragment()).commitNow();
        List<String> texts = visibleTexts(host);
        // The exact order is required: pictures (2), music (1), phone memory, then SD card. The
        // counts come from the rows the provider returns.
        assertEquals(Arrays.asList(host.getString(R.string.local_file_img) + " (2)", host.getString(R.string.local_file_music) + " (1)",
                host.getString(R.string.local_file_phone_memery), host.getString(R.string.local_file_sd_card)), texts);
    }

    /** The picker's LOCAL_FILE_LIST is sent as file messages that the peer can fetch. */
    @Test
    public void sendsPickedLocalFiles() throws Exception {
        twoUsers();
        ChatActivity chat = openChat();
        File notes = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.txt");
        Files.write(notes.toPath(), "会议记录".getBytes(StandardCharsets.UTF_8));
        ArrayList<FileItem> picked = new ArrayList<>();
        picked.add(new FileItem(notes.getPath()));
        // The picker's result is passed straight to onActivityResult with REQUEST_LOCAL_FILE,
        // without the picker screen.
        chat.onActivityResult(ChatActivity.REQUEST_LOCAL_FILE, Activity.RESULT_OK, new Intent().putExtra("LOCAL_FILE_LIST", picked));
        waitFor("the file at the peer", () -> peerGot.size() == 1);
        JSONObject file = JSON.parseObject(peerGot.get(0).getContent());
        // A file message has content type 4, carries the file's name and its size in bytes, and
        // its upload equals the file's contents.
        assertEquals(4, peerGot.get(0).getContentType());
        assertEquals("notes.txt", file.getString("fileName"));
        assertEquals(notes.length(), file.getLongValue("fileSize"));
        assertArrayEquals(Files.readAllBytes(notes.toPath()), upload(file.getString("attachId")).data());
        // The chat list must also show a row with the file's name.
        waitFor("the file row", () -> visibleTexts(chat).contains("notes.txt"));
    }

    /** The photo editor returns the photo on 完成, nothing on 取消. */
    @Test
    public void thePhotoEditorReturnsThePhoto() throws Exception {
        File photo = jpeg("taken.jpg", 40, 30);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        CameraUtil.openCameraEdit(caller, photo.getPath(), 5);
        // next takes the CameraEditActivity that openCameraEdit started from caller.
        CameraEditActivity edit = next(caller, CameraEditActivity.class);
        clickText(edit, "完成");
        // 完成 sets RESULT_OK with the photo's own path in EXTRA_FILE_PATH.
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals(photo.getPath(), shadowOf(edit).getResultIntent().getStringExtra("EXTRA_FILE_PATH"));

        CameraUtil.openCameraEdit(caller, photo.getPath(), 5);
        edit = next(caller, CameraEditActivity.class);
        clickText(edit, "取消");
        assertTrue(edit.isFinishing());
        // 取消 finishes the editor with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(edit).getResultCode());
    }

    private static void writeFile(String path, byte[] data) {
        try {
            Files.write(new File(path).toPath(), data);
        } catch (java.io.IOException e) {
            // The IOException is wrapped as UncheckedIOException so the method can run inside the
            // Runnable passed to press.
            throw new java.io.UncheckedIOException(e);
        }
    }

    private static void clickText(Activity a, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches views whose text contains the given string, ignoring case.
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // The first match is clicked, and an IndexOutOfBoundsException is thrown if nothing
        // matched.
        found.get(0).performClick();
    }
}
