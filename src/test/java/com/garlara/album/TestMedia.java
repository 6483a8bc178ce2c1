/*
 * Builds PNG, GIF and video bytes in memory and registers them in MediaStore's external files
 * collection through the application's ContentResolver, so code that scans media finds them. Every
 * helper ends in insert, which adds the row with its name, MIME type and relative directory, reads
 * back the row's file path from the DATA column, and only then writes the bytes through the row's
 * URI. The colour overload of png makes a flat bitmap and forwards to the bitmap overload; gif
 * builds its frames with the app's own GifEncoder.
 */
package com.garlara.album;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.garlara.baselib.quantize.GifEncoder;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Files a test makes and puts in the device's media store, as a camera or download would.
 */
public final class TestMedia {

    private TestMedia() {
    }

    /**
     * Adds a row of the given type under dir (e.g. "Pictures/"), writes bytes to it and returns its
     * path.
     */
    public static String insert(String name, String mime, String dir, byte[] bytes) throws IOException {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, dir);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The row is added under the "external" volume, and the returned URI names this row for
        // the query and the write below.
        Uri uri = resolver.insert(MediaStore.Files.getContentUri("external"), values);
        String path;
        // The projection holds only DATA, so column 0 is the path; cursor and output stream are
        // both closed by try-with-resources even on failure.
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            cursor.moveToFirst();
            path = cursor.getString(0);
        }
        // Bytes are written after the path is read, through the same row URI.
        try (OutputStream out = resolver.openOutputStream(uri)) {
            out.write(bytes);
        }
        return path;
    }

    public static String png(String name, String dir, int width, int height, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return png(name, dir, bitmap);
    }

    public static String png(String name, String dir, Bitmap bitmap) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect on the pixels.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return insert(name, "image/png", dir, out.toByteArray());
    }

    /**
     * A GIF with one 8 x 8 frame per colour, each shown for delayMs.
     */
    public static String gif(String name, String dir, int delayMs, int... colors) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GifEncoder encoder = new GifEncoder();
        encoder.setSize(8, 8);
        encoder.setDelay(delayMs);
        // As GifEncoderTest shows, setRepeat(0) writes a loop extension whose count reads back as
        // 0.
        encoder.setRepeat(0);
        encoder.start(out);
        for (int color : colors) {
            Bitmap frame = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            frame.eraseColor(color);
            encoder.addFrame(frame);
        }
        encoder.finish();
        return insert(name, "image/gif", dir, out.toByteArray());
    }

    /**
     * A video row; the album only lists it, so a few bytes stand for the clip.
     */
    public static String video(String name, String dir) throws IOException {
        return insert(name, "video/mp4", dir, new byte[]{0, 0, 0, 8, 'f', 't', 'y', 'p'});
    }
}
