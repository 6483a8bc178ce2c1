/*
 * Writes animated GIFs and publishes them to the device gallery. encodeBitmapsToGif runs a list of
 * bitmaps through GifEncoder into an in-memory buffer and then writes that buffer to a path.
 * saveGifToGallery then places the file in a public nowindgif folder. From Android 10 (API 29) on
 * it goes through MediaStore with a relative DCIM path; before that it copies to external storage
 * and registers the copy. copyFile and saveGifDrawable share an 8 KB stream-copy loop that first
 * creates missing parent folders, and they print I/O failures as stack traces instead of throwing
 * them.
 */
package com.garlara.baselib.quantize;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.garlara.baselib.util.LogUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class GifSaver {
    /**
     * Marks a name with the current time in milliseconds, so "clip.gif" becomes
     * "clip(<millis>).gif".
     */
    private static String addTimestampSuffix(String originFileName) {
        return insertNameSuffix(originFileName, "(" + System.currentTimeMillis() + ")");
    }

    /**
     * Places the suffix before the last dot so the extension survives. With "(7)", "a.b.gif" gives
     * "a.b(7).gif", "a" gives "a(7)", and ".gif" (whose only dot is at index 0) gives "(7).gif".
     */
    private static String insertNameSuffix(String originFileName, String suffix) {
        String resultFileName;
        int dotIndex = originFileName.lastIndexOf(".");
        if (dotIndex == -1) {
            resultFileName = originFileName + suffix;
        } else if (dotIndex == 0) {
            resultFileName = suffix + originFileName;
        } else {
            resultFileName = originFileName.substring(0, dotIndex) + suffix + originFileName.substring(dotIndex);
        }
        LogUtils.debug("yunli", "resultFileName = " + resultFileName);
        return resultFileName;
    }

    /**
     * Encodes every frame into memory before touching the file, so a write failure leaves nothing
     * half-encoded in memory. Returns the path, or "" when the file could not be written.
     */
    public static String encodeBitmapsToGif(String path, List<Bitmap> bitmaps, int delay, int width, int height) {
        LogUtils.debug("yunli", "delay = " + delay + ",height = " + height);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        GifEncoder gifEncoder = new GifEncoder();
        // All settings are made before start() and the frame loop, so every frame is added under
        // the same delay and size.
        gifEncoder.setTransparent(-1);
        gifEncoder.setRepeat(0);
        gifEncoder.setDispose(2);
        gifEncoder.setQuality(256);
        gifEncoder.setDelay(delay);
        gifEncoder.setSize(width, height);
        gifEncoder.start(byteArrayOutputStream);
        for (int index = 0; index < bitmaps.size(); index++) {
            gifEncoder.addFrame(bitmaps.get(index));
        }
        gifEncoder.finish();
        // Only the file write is guarded. Exceptions from the encoder above are not caught, while
        // a failure to open or write the path returns "" after try-with-resources closes the
        // stream.
        try (FileOutputStream fileOutputStream = new FileOutputStream(path)) {
            byteArrayOutputStream.writeTo(fileOutputStream);
            byteArrayOutputStream.flush();
            fileOutputStream.flush();
            byteArrayOutputStream.close();
        } catch (Exception e) {
            LogUtils.debug("yunli", "e = " + e);
            e.printStackTrace();
            return "";
        }
        return path;
    }

    public static String getGifFilePath(String fileName) {
        // Builds <external storage root>/nowindgif and creates it and any missing parents on first
        // use. The file name is appended unchanged, so copyFile truncates an existing file of that
        // name.
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "nowindgif");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath() + File.separator + fileName;
    }

    /**
     * Registers the file at its own path with MediaStore, as a GIF, and also broadcasts a scan so
     * the gallery picks it up.
     */
    public static void scanFileToGallery(Context context, String path) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, path);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/gif");
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        intent.setData(Uri.fromFile(new File(path)));
        context.sendBroadcast(intent);
    }

    public static void saveGifToGallery(Context context, String path, String displayName) {
        LogUtils.debug("yunli", "path = " + path + ",displayName = " + displayName);
        // On API 29 and later no file path is built; the bytes are streamed into a new MediaStore
        // row under DCIM/nowindgif instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            insertGifIntoMediaStore(context, path, displayName);
            return;
        }
        String gifFilePath = getGifFilePath(displayName);
        // The copy completes before the scan so the gallery indexes the full file. Copy failures
        // are only printed, so the scan still runs.
        copyFile(path, gifFilePath);
        scanFileToGallery(context, gifFilePath);
    }

    public static void saveGifDrawable(String desFile, GifDrawable drawable) {
        try {
            File file = new File(desFile);
            // Parent folders are made before opening, since FileOutputStream creates the file but
            // not its directories.
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            // The drawable's ByteBuffer is compacted and its whole backing array is wrapped as a
            // stream, so every byte of that array is written.
            try (FileOutputStream fileOutputStream = new FileOutputStream(file);
                 InputStream inputStream = new ByteArrayInputStream(drawable.getBuffer().compact().array())) {
                byte[] buffer = new byte[8192];
                while (true) {
                    int read = inputStream.read(buffer);
                    // read returns -1 at end of data. Returning from inside the try still closes
                    // both streams before the method exits.
                    if (read > 0) {
                        fileOutputStream.write(buffer, 0, read);
                    } else {
                        return;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies resFile to desFile byte for byte and truncates any existing destination. A missing
     * source or a write error is only printed, which can leave desFile empty or partial.
     */
    public static void copyFile(String resFile, String desFile) {
        try {
            File file = new File(desFile);
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            try (FileOutputStream fileOutputStream = new FileOutputStream(file);
                 FileInputStream fileInputStream = new FileInputStream(resFile)) {
                byte[] buffer = new byte[8192];
                while (true) {
                    int read = fileInputStream.read(buffer);
                    if (read > 0) {
                        fileOutputStream.write(buffer, 0, read);
                    } else {
                        return;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void insertGifIntoMediaStore(Context context, String file, String displayName) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("_display_name", displayName);
        contentValues.put("mime_type", "image/gif");
        // The string keys are the MediaStore column names for display name, MIME type and relative
        // path. The trailing separator makes the item land under DCIM/nowindgif/.
        String savePath = Environment.DIRECTORY_DCIM + File.separator + "nowindgif" + File.separator;
        LogUtils.debug("yunli", "savePath = " + savePath);
        contentValues.put("relative_path", savePath);
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        LogUtils.debug("yunli", "uri = " + uri);
        // A null Uri means no row was created, so there is nothing to write into or remove.
        if (uri == null) {
            return;
        }
        try (OutputStream outputStream = contentResolver.openOutputStream(uri);
             FileInputStream fileInputStream = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            while (true) {
                int read = fileInputStream.read(buffer);
                // Stops at end of input (-1); try-with-resources then closes the MediaStore output
                // stream and the source file.
                if (read <= 0) {
                    return;
                }
                outputStream.write(buffer, 0, read);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The row holds no picture, so it leaves the gallery again.
            contentResolver.delete(uri, null, null);
        }
    }
}
