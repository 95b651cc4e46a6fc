/*
 * Fills RegisterInfoActivity after registration and finishes into MainActivity. It then checks the
 * server's nickname and sex, and that the avatar is a key of the IM store's uploads. The album
 * picker and the system crop are answered by hand: the test writes the picked file and the cropped
 * file itself and hands back the results with receiveResult. The second test breaks the session
 * token so the update is refused with a toast, then leaves with 跳过.
 */
package com.lantano.chat.ui.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.lantano.chat.AccountTest;
import com.lantano.chat.R;
import com.lantano.chat.ui.activity.MainActivity;
import com.lantano.stub.server.Store;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/** Name, sex and avatar after register; the avatar from the album picker and the system crop. */
public class RegisterInfoActivityTest extends AccountTest {

    /**
     * The try-with-resources takes ownership of the given stream, so it is closed once the picture
     * is written.
     */
    private static void picture(OutputStream out) throws Exception {
        try (OutputStream o = out) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
    }

    @Test
    public void nameSexAndAvatarAreSavedBeforeMain() throws Exception {
        long uid = registerAndLogin("13700000031", "pw0031");
        RegisterInfoActivity info = start(RegisterInfoActivity.class);
        type(info, R.id.register_name, "小林");
        info.findViewById(R.id.register_sex).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "女");

        // the album picker gives a picture, the system crop writes its square where it was told
        info.findViewById(R.id.register_avatar).performClick();
        Intent album = shadowOf(info).getNextStartedActivity();
        File photo = new File(info.getFilesDir(), "photo.jpg");
        picture(new FileOutputStream(photo));
        // The picker's answer carries the picked file's path in the IMAGE_FILE_PATH extra.
        shadowOf(info).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("IMAGE_FILE_PATH", photo.getPath()));
        Intent crop = shadowOf(info).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // (under files-path "files" of the FileProvider)
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output uri's path begins with "/files/"; dropping that prefix gives the file's place
        // under getFilesDir, so "/files/a.jpg" becomes "a.jpg".
        picture(new FileOutputStream(new File(info.getFilesDir(), out.getPath().substring("/files/".length()))));
        // The crop answers with no data intent; the picture is only in the file the screen named.
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, null);

        clickTo(info, R.id.finish, MainActivity.class);
        synchronized (server.store()) {
            Store.User user = server.store().users.get(uid);
            assertEquals("小林", user.nickname);
            assertEquals("女", user.sex);
            // The store's lock is taken first and the IM store's inside it, while reading both.
            synchronized (server.im().store()) {
                assertTrue(user.avatar, server.im().store().uploads.containsKey(user.avatar));
            }
        }
    }

    @Test
    public void aRefusedUpdateKeepsTheScreenAndSkipGoesOn() {
        long uid = registerAndLogin("13700000032", "pw0032");
        RegisterInfoActivity info = start(RegisterInfoActivity.class);
        // The server knows no such token, so the info update below is refused.
        com.lantano.chat.control.YZAppSession.getInstance().setToken("no-such-token");
        type(info, R.id.register_name, "小周");
        clickForToast(info, R.id.finish, "信息注册失败，请重试！");
        assertNull(shadowOf(info).peekNextStartedActivity());
        synchronized (server.store()) {
            assertNull(server.store().users.get(uid).nickname);
        }
        clickText(info.findViewById(R.id.register_info_topbar), "跳过");
        // Skipping opens MainActivity even though nothing was saved.
        assertEquals(MainActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
    }
}
