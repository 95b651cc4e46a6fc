/*
 * Runs the album picker end to end under Robolectric, with four photos added to the device before
 * each test. One test picks several photos from the feedback screen, goes through the grid, the
 * preview and back again, and feeds the result to the feedback list. The other opens the picker in
 * single-select mode from a bare FragmentActivity and checks what a photo tap and the camera tile
 * return. The cell and paths helpers read the grid while it fills.
 */
package com.lantano.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;

import com.lantano.chat.entity.album.YZPhotoItem;
import com.lantano.chat.ui.activity.SuggestActivity;
import com.lantano.chat.ui.activity.album.AlbumPhotoActivity;
import com.lantano.chat.util.CameraUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The album picker, and the system camera's photo coming back. */
public class AlbumPhotoTest extends ScreenTest {
    /**
     * Paths returned by Photos.add, named by their place in the expected newest-first order.
     */
    private String older, newest, middle;

    @Before
    public void photosOnDevice() {
        Photos.install();
        older = Photos.add("Camera", "a.png", 120, 1000);
        newest = Photos.add("Screenshots", "b.png", 120, 3000);
        middle = Photos.add("Camera", "c.png", 120, 2000);
        // tiny.png has the highest last argument, yet it is expected to be absent from the grid;
        // the first test's comment ties that to small files being left out.
        Photos.add("Camera", "tiny.png", 16, 4000);
    }

    private static View cell(GridView grid, int i, int id) {
        // Grid children exist only after layout, so the wait keeps getChildAt from returning null.
        waitFor("album grid", () -> grid.getChildCount() > i);
        return grid.getChildAt(i).findViewById(id);
    }

    private static List<String> paths(GridView grid) {
        List<String> paths = new ArrayList<>();
        // Reads the adapter rather than the children, so every photo counts even if it is not laid
        // out.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) paths.add(((YZPhotoItem) grid.getAdapter().getItem(i)).getPhotoPath());
        return paths;
    }

    /** Multi-select from feedback: newest first, small files left out, the limit counts pictures already added, original flag. */
    @Test
    public void multiSelectWithLimitAndOriginal() {
        SuggestActivity suggest = start(SuggestActivity.class);
        RecyclerView pics = suggest.findViewById(R.id.pic_list);
        pics.getChildAt(0).findViewById(R.id.item_pic).performClick();
        click(dialog(), "拍照");
        // One picture is added before the album opens, so the limit message later allows only two
        // more.
        Photos.takePhoto(suggest, 7);
        // Two children: the camera photo and the add tile, which is clicked next.
        waitFor("camera photo shown", () -> pics.getChildCount() == 2);
        pics.getChildAt(1).findViewById(R.id.item_pic).performClick();
        click(dialog(), "从相册选择");
        AlbumPhotoActivity album = next(suggest, AlbumPhotoActivity.class);
        // Kept so that the album's result can be handed back to this same request at the end.
        Intent request = shadowOf(suggest).getNextStartedActivityForResult().intent;

        GridView grid = album.findViewById(R.id.album_photo_gridview);
        // The expected order follows the last argument of Photos.add from high to low, with
        // tiny.png missing.
        assertEquals(List.of(newest, middle, older), paths(grid));
        cell(grid, 0, R.id.album_griditem_select).performClick();
        cell(grid, 1, R.id.album_griditem_select).performClick();
        cell(grid, 2, R.id.album_griditem_select).performClick();
        // The first two taps are accepted and the third is refused, because the one picture
        // already added plus two makes three.
        waitForToast("最多再选择2张图片");
        assertEquals(View.VISIBLE, cell(grid, 1, R.id.album_griditem_background).getVisibility());
        assertEquals(View.INVISIBLE, cell(grid, 2, R.id.album_griditem_background).getVisibility());

        cell(grid, 0, R.id.album_griditem_photo).performClick();
        // Tapping the photo rather than its select box opens a preview that holds the 原图 switch.
        waitFor("preview", () -> find(album.getWindow().getDecorView(), "原图") != null);
        click(album.getWindow().getDecorView(), "原图");
        click(album.getWindow().getDecorView(), "完成");
        // The preview's 完成 only returns to the grid; the grid's own 完成 then finishes with the
        // result.
        waitFor("back to the grid", () -> album.getSupportFragmentManager().getBackStackEntryCount() == 1);
        click(album.getWindow().getDecorView(), "完成");
        assertTrue(album.isFinishing());
        Intent result = shadowOf(album).getResultIntent();
        assertTrue(result.getBooleanExtra(AlbumPhotoActivity.IS_ORIGANL, false));
        List<String> picked = new ArrayList<>();
        for (Object o : (List<?>) result.getSerializableExtra(AlbumPhotoActivity.BUNDLE_RETURN_PHOTOS)) {
            picked.add(((YZPhotoItem) o).getPhotoPath());
        }
        assertEquals(List.of(newest, middle), picked);

        // Three pictures reach the limit, so the list drops its add tile.
        shadowOf(suggest).receiveResult(request, Activity.RESULT_OK, result);
        waitFor("three pictures, no add tile", () -> pics.getAdapter().getItemCount() == 3);
    }

    /** Single-select (avatar): no done button; a photo returns at once; the camera tile returns the photo taken. */
    @Test
    public void singleSelectWithCameraTile() {
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        CameraUtil.openAlbum(host, 5);
        AlbumPhotoActivity album = next(host, AlbumPhotoActivity.class);
        assertNull(find(album.getWindow().getDecorView(), "完成"));
        assertEquals(View.GONE, album.findViewById(R.id.album_photo_bottom_view).getVisibility());
        GridView grid = album.findViewById(R.id.album_photo_gridview);
        // Index 1 is used because the camera tile takes index 0 in this mode.
        cell(grid, 1, R.id.album_griditem_photo).performClick();
        assertTrue(album.isFinishing());
        assertEquals(newest, shadowOf(album).getResultIntent().getStringExtra(AlbumPhotoActivity.IMAGE_FILE_PATH));

        // The picker is opened again because the first one finished with its result.
        CameraUtil.openAlbum(host, 5);
        AlbumPhotoActivity camera = next(host, AlbumPhotoActivity.class);
        grid = camera.findViewById(R.id.album_photo_gridview);
        cell(grid, 0, R.id.album_griditem_photo).performClick();
        Intent capture = shadowOf(camera).peekNextStartedActivityForResult().intent;
        // The camera must be allowed to write to the output Uri, whose authority is the app's
        // provider.
        assertTrue((capture.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.lantano.chat.provider", out.getAuthority());
        // The photo that was taken returns at once, without a pass through the grid.
        Photos.takePhoto(camera, 9);
        assertTrue(camera.isFinishing());
        File photo = new File(shadowOf(camera).getResultIntent().getStringExtra(AlbumPhotoActivity.IMAGE_FILE_PATH));
        assertTrue(photo.length() > 10240);
    }
}
