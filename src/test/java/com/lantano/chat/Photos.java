/*
 * Stands in for the device's photos in Robolectric tests. install registers an in-memory SQLite
 * table as the provider for the "media" authority. add writes a random-pixel PNG under the app's
 * files directory and inserts a row describing it through the content resolver. takePhoto plays
 * the camera app for the activity's pending capture request. write makes every picture, and its
 * pixels depend only on side and seed, so a test can compare the bytes it gets back with what the
 * app stored or uploaded.
 */
package com.lantano.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Random;

import javax.imageio.ImageIO;

/** The device's photos: image files and a MediaStore provider (authority "media") that lists them. */
public final class Photos {
    /**
     * Only static helpers; no instances.
     */
    private Photos() {
    }

    /** MediaStore's images table, in memory. */
    public static class Media extends StandInProvider {
        /**
         * Set in onCreate and held only in memory, so its rows last only as long as this provider
         * instance.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database.
            db = SQLiteDatabase.create(null);
            // The columns use MediaStore's image column names, so app code that queries by those
            // names finds them; the integer primary key makes insert return the new row id.
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _display_name TEXT, _data TEXT, orientation INTEGER,"
                    + " bucket_id TEXT, bucket_display_name TEXT, mini_thumb_magic INTEGER, _size INTEGER, datetaken INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The uri is ignored: every query, whatever its path, reads the one images table.
            return db.query("images", projection, selection, args, null, null, sort);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new row id is appended to the uri asked for, so the first insert gets id 1
            // appended.
            return ContentUris.withAppendedId(uri, db.insert("images", null, values));
        }

        @Override
        public String getType(Uri uri) {
            // Every uri is typed as PNG, the only format write produces.
            return "image/png";
        }
    }

    /**
     * Must run before add, whose insert goes through the resolver to this provider.
     */
    public static void install() {
        // MediaStore's URIs use the "media" authority, so resolver calls on them reach Media.
        Robolectric.setupContentProvider(Media.class, "media");
    }

    /** A noisy PNG of side px (about 3 bytes a pixel). */
    public static void write(OutputStream out, int side, long seed) throws IOException {
        BufferedImage image = new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB);
        // A fixed seed repeats the same pixel sequence, so the same side and seed give the same
        // image.
        Random random = new Random(seed);
        for (int y = 0; y < side; y++) {
            // nextInt(0x1000000) yields 0 to 0xFFFFFF, one full 24-bit colour per pixel; noise
            // like this barely compresses.
            for (int x = 0; x < side; x++) image.setRGB(x, y, random.nextInt(0x1000000));
        }
        ImageIO.write(image, "png", out);
    }

    /** The camera app: answers the capture the activity asked for last with a photo written to its output uri. */
    public static byte[] takePhoto(Activity from, long seed) {
        // Takes the most recent for-result start off the shadow's queue, so a second call needs a
        // second capture request.
        ShadowActivity.IntentForResult capture = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The app chooses where the picture goes and passes it as EXTRA_OUTPUT.
        Uri out = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The PNG is encoded into memory first so the same bytes can be written to the uri and
        // returned.
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        // Written through the provider's descriptor.
        try (OutputStream o = new FileOutputStream(from.getContentResolver().openFileDescriptor(out, "w").getFileDescriptor())) {
            // A side of 120 gives 14,400 pixels, about 43 KB.
            write(photo, 120, seed);
            o.write(photo.toByteArray());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // Sent only after the file is written and closed; the result has no data intent, so the
        // app must read the picture from its own uri.
        shadowOf(from).receiveResult(capture.intent, Activity.RESULT_OK, null);
        return photo.toByteArray();
    }

    /** A photo taken at time taken into album bucket, stored as a file and listed in MediaStore. */
    public static String add(String bucket, String name, int side, long taken) {
        // Each album gets its own directory, DCIM/<bucket>, under the app's files directory.
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "DCIM/" + bucket);
        // The result is ignored, so an existing directory is fine.
        dir.mkdirs();
        File file = new File(dir, name);
        try (OutputStream out = new FileOutputStream(file)) {
            // The time taken doubles as the seed, so two photos with the same side and time have
            // identical bytes.
            write(out, side, taken);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        v.put(MediaStore.Images.Media.DATA, file.getPath());
        // The album name's hashCode serves as its id, so every photo added to the same bucket name
        // gets the same id.
        v.put(MediaStore.Images.Media.BUCKET_ID, bucket.hashCode());
        v.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, bucket);
        // Read after the stream is closed, so the length is that of the finished file.
        v.put(MediaStore.Images.Media.SIZE, file.length());
        v.put(MediaStore.Images.Media.DATE_TAKEN, taken);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        return file.getPath();
    }
}
