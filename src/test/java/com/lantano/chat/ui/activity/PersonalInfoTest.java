/*
 * Drives PersonalInfoActivity under Robolectric for a freshly logged-in mobile in each test. Each
 * change is then checked in two places: the server's store, read directly, and the local user
 * table through YZDBHandler. Name and address go through a text dialog that edit fills, and sex
 * goes through a list dialog. The signature goes through ContentEditActivity, and the avatar goes
 * through the album picker and a crop whose answer the test delivers with receiveResult. The Album
 * provider, registered for MediaStore.AUTHORITY, answers the picker with the JPEG that
 * changeAvatar writes first, and the QR test decodes the popup's bitmap with ZXing.
 */
package com.lantano.chat.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lantano.chat.R;
import com.lantano.chat.StandInProvider;
import com.lantano.chat.SessionTest;
import com.lantano.chat.control.YZAppSession;
import com.lantano.chat.control.YZDBHandler;
import com.lantano.chat.entity.YZUser;
import com.lantano.chat.ui.activity.album.AlbumPhotoActivity;
import com.lantano.stub.server.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/** The personal info screen. */
public class PersonalInfoTest extends SessionTest {

    /**
     * Reads the server-side record while holding the store's monitor, the same lock every store
     * read in these tests takes.
     */
    private static Store.User onServer(long uid) {
        synchronized (server.store()) {
            return server.store().users.get(uid);
        }
    }

    /**
     * Casts the view to TextView, so an id that is missing or names another kind of widget fails
     * the test with an exception rather than a wrong value.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Types into the edit dialog shown last and confirms it. */
    private static void edit(String value) {
        // The latest dialog must be showing, not only exist, so a dialog already dismissed by an
        // earlier edit is never typed into.
        waitFor("edit dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The first EditText found in the dialog's view tree gets the value; a dialog without one
        // makes editText return null and this line throws.
        editText(dialog).setText(value);
        // The confirm button is found by its label, the platform's OK string, so the dialog must
        // use that string for it.
        click(dialog, RuntimeEnvironment.getApplication().getString(android.R.string.ok));
    }

    /**
     * Depth-first search in child order: a view that is itself an EditText is returned, otherwise
     * each child subtree is searched and the first hit wins; null when the tree holds none.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) return (EditText) view;
        // The instanceof test sits in the loop condition, so a leaf that is not an EditText runs
        // no iterations and falls through to null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** Name, sex and address through the screen's dialogs reach the server and the local data. */
    @Test
    public void editNameSexAddress() {
        long uid = login(newMobile(), "pw");
        PersonalInfoActivity info = start(PersonalInfoActivity.class);
        info.findViewById(R.id.name).performClick();
        edit("小红");
        // The name update completes asynchronously, so the label is waited for instead of asserted
        // at once.
        waitFor("name", () -> "小红".equals(text(info, R.id.name_content)));
        info.findViewById(R.id.sex).performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "女");
        // Asserted straight after the click, so the sex label must change without waiting for any
        // reply.
        assertEquals("女", text(info, R.id.sex_content));
        info.findViewById(R.id.address).performClick();
        edit("杭州");
        waitFor("address", () -> "杭州".equals(text(info, R.id.address_content)));
        Store.User u = onServer(uid);
        // Joining the three fields checks them in one assertion and shows all three on failure.
        assertEquals("小红 女 杭州", u.nickname + " " + u.sex + " " + u.address);
        YZUser local = YZDBHandler.queryUser(uid);
        assertEquals("小红 女 杭州", local.getName() + " " + local.getSex() + " " + local.getAddress());
        // The screen must have set RESULT_OK once its data changed.
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
    }

    /** When the server refuses the change (session ended elsewhere), the screen keeps the old name and says so. */
    @Test
    public void refusedEditKeepsTheName() {
        long uid = login(newMobile(), "pw");
        PersonalInfoActivity info = start(PersonalInfoActivity.class);
        // Logs the session out on the server with the app's own token, so the edit that follows is
        // refused.
        api("POST", "login/exit", null, JSONObject.parseObject("{\"appToken\":\"" + YZAppSession.getInstance().getToken() + "\"}"));
        info.findViewById(R.id.name).performClick();
        edit("小红");
        waitForToast("未知错误");
        // A new user's name shows as the empty string and stays so after the refusal.
        assertEquals("", text(info, R.id.name_content));
        // The server's nickname was never set, so it is still null.
        assertEquals(null, onServer(uid).nickname);
    }

    /** The stand-in for the device's media store: one photo. */
    public static class Album extends StandInProvider {
        /**
         * Set by changeAvatar before the provider is registered; query hands it back as the one
         * row's file path.
         */
        static String photo;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Columns follow whatever projection the caller asks for; the row below has eight
            // values, and MatrixCursor.addRow rejects a row whose length differs from the column
            // count.
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[]{7, "p.jpg", photo, 0, "1", "Camera", 0, 20480});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }
    }

    /** Album pick → system crop (its result made here) → IM file store → profile avatar. */
    @Test
    public void changeAvatar() throws Exception {
        long uid = login(newMobile(), "pw");
        // Writes a 600×400 JPEG into the app's files directory for the Album provider to point at.
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "p.jpg");
        Bitmap picture = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        try (OutputStream out = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Album.photo = photo.getAbsolutePath();
        // From here on, queries the app makes to MediaStore.AUTHORITY reach Album.
        Robolectric.setupContentProvider(Album.class, MediaStore.AUTHORITY);

        PersonalInfoActivity info = start(PersonalInfoActivity.class);
        info.findViewById(R.id.avatar).performClick();
        // Peeked rather than taken, so the same intent can be handed back with receiveResult
        // below.
        Intent pick = shadowOf(info).peekNextStartedActivity();
        AlbumPhotoActivity album = next(info, AlbumPhotoActivity.class);
        GridView grid = album.findViewById(R.id.album_photo_gridview);
        // The grid has two children and the photo is the second, so the first cell is something
        // other than the photo.
        waitFor("album grid", () -> grid.getChildCount() == 2);
        grid.getChildAt(1).findViewById(R.id.album_griditem_photo).performClick();
        assertTrue(album.isFinishing());
        // Picking finished the album screen; its result code and intent are passed back to info as
        // if it had returned.
        shadowOf(info).receiveResult(pick, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());

        // Taken off the queue, not peeked; the screen must ask for the system crop next.
        Intent crop = shadowOf(info).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // the crop app writes its output
        OutputStream out = info.getContentResolver().openOutputStream(crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.flush();
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent());
        // Done only when the server holds an avatar, the local user row exists, and both hold the
        // same avatar value.
        waitFor("avatar saved", () -> onServer(uid).avatar != null && uid == YZDBHandler.queryUser(uid).getUserId()
                && onServer(uid).avatar.equals(YZDBHandler.queryUser(uid).getAvatar()));
        synchronized (server.im().store()) {
            // The avatar value is a key of the IM server's uploads, so the file passed through the
            // IM store before the profile changed.
            assertTrue(server.im().store().uploads.containsKey(onServer(uid).avatar));
        }
    }

    /** The self-introduction page saves the signature. */
    @Test
    public void editSelfIntroduction() {
        long uid = login(newMobile(), "pw");
        PersonalInfoActivity info = start(PersonalInfoActivity.class);
        info.findViewById(R.id.signature).performClick();
        ContentEditActivity edit = next(info, ContentEditActivity.class);
        ((TextView) edit.findViewById(R.id.content)).setText("爱好登山");
        edit.findViewById(R.id.save).performClick();
        // Saving closes the editor; the toast and the server field are checked only after that.
        waitFor("saved", edit::isFinishing);
        assertToast("修改成功");
        assertEquals("爱好登山", onServer(uid).signature);
    }

    /** My QR card shows my name and a QR code of my user id. */
    @Test
    public void showMyQrCard() throws Exception {
        String mobile = newMobile();
        long uid = registerAndLogin(mobile, "pw");
        // Sets the nickname on the server after the first login, then signs in again so the app's
        // session begins after the change.
        api("POST", "user/" + uid + "/info", YZAppSession.getInstance().getToken(), JSONObject.parseObject("{\"nickname\":\"小明\"}"));
        signIn(mobile, "pw");
        PersonalInfoActivity info = start(PersonalInfoActivity.class);
        info.findViewById(R.id.qr_layout).performClick();
        // The card is a PopupWindow, fetched from the application shadow rather than from a
        // dialog.
        PopupWindow card = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(card.isShowing());
        assertEquals("小明", ((TextView) card.getContentView().findViewById(R.id.name)).getText().toString());
        Bitmap qr = ((BitmapDrawable) ((ImageView) card.getContentView().findViewById(R.id.qr_image)).getDrawable()).getBitmap();
        int w = qr.getWidth(), h = qr.getHeight();
        int[] pixels = new int[w * h];
        // Copies the ARGB pixels row by row with stride w, the layout RGBLuminanceSource expects.
        qr.getPixels(pixels, 0, w, 0, 0, w, h);
        // PURE_BARCODE tells ZXing the image holds only the unrotated code, so it reads it without
        // searching for it.
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))),
                java.util.Map.of(com.google.zxing.DecodeHintType.PURE_BARCODE, true)).getText();
        JSONObject json = JSON.parseObject(text);
        // The QR text is JSON whose type is "yizu_user" and whose id equals the uid from
        // registration.
        assertEquals("yizu_user", json.getString("type"));
        assertEquals(uid, json.getLongValue("id"));
    }
}
