/*
 * Static helpers for decoding, scaling, rotating, masking and saving Android bitmaps, and for
 * mapping file paths to MediaStore URIs. Sampled decodes take their inSampleSize from
 * calculateInSampleSize (decodeSampledBitmap, or decodeUriSampled through decodeBounds and
 * decodeStreamWithExif), while loadRotatedBitmap uses a given sample size and then
 * readExifRotation and rotateBitmap. saveBitmap picks the MediaStore insert route on Android Q and
 * later, and otherwise writes a PNG file and registers it with the gallery. Many helpers read
 * AppGlobals.appContext and the screen size, so those must be set before they are called.
 */
package com.garlara.baselib.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import androidx.annotation.RequiresApi;

import com.bumptech.glide.Glide;
import com.bumptech.glide.disklrucache.DiskLruCache;
import com.bumptech.glide.load.engine.cache.SafeKeyGenerator;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.signature.EmptySignature;
import com.garlara.baselib.config.AppGlobals;
import com.garlara.baselib.editor.EditorConfig;

import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BitmapUtils {

    /**
     * Writes bm as PNG to newfile and returns its path even when opening or writing fails; a null
     * bm leaves an empty file. PNG is lossless, so the quality of 100 has no effect.
     */
    public static String saveBitmapToFile(Bitmap bm, File newfile)   {
        String fileName = newfile.getPath();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(newfile);
            if (bm != null) {
                bm.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            Log.e("devlog", "FileNotFoundException");
            e.printStackTrace();
        } catch (IOException e) {
            Log.e("devlog", "IOException");
            e.printStackTrace();
        }
        return fileName;
    }

    /**
     * Inserts an image row under DCIM/<album dir>/ and streams PNG bytes into it. Returns true
     * once the output stream opens, whatever compress returns. RELATIVE_PATH exists only from
     * Android Q, which saveBitmap checks before calling.
     */
    public static boolean saveBitmapToGallery(Context ctx, Bitmap bitmap, String fileName) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        //存储路径
        contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + File.separator + EditorConfig.getInstance().getAlbumDirName() + File.separator);

        Uri external = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver resolver = ctx.getContentResolver();
        // If the first insert yields null, insertWithUniqueName retries once with a timestamped
        // name.
        Uri insertUri = insertWithUniqueName(resolver, external, contentValues);

        if (insertUri != null) {
            try (OutputStream os = resolver.openOutputStream(insertUri)) {
                if (os != null) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                    return true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Draws v at its current size onto a white ARGB_8888 bitmap; re-running layout at the same
     * position gives draw those bounds. A zero width or height makes createBitmap throw, so call
     * it after the view has been laid out.
     */
    public static Bitmap viewToBitmap(View v) {
        int w = v.getWidth();
        int h = v.getHeight();
        LogUtils.debug("devlog", "viewConversionBitmap w = " + w + ",h = " + h);
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        c.drawColor(Color.WHITE);
        /** 如果不设置canvas画布为白色，则生成透明 */
        v.layout(v.getLeft(), v.getTop(), v.getLeft() + w, v.getTop() + h);
        v.draw(c);
        return bmp;
    }

    /**
     * Fits the image to the screen width but caps the height at maxHeight, keeping the aspect
     * ratio. The input is returned unchanged for a zero side, for a width/height ratio of 5 or
     * more or 0.2 or less, and when scaling runs out of memory. The original bitmap is not
     * recycled.
     */
    public static Bitmap scaleToMaxHeight(Bitmap bgimage, int maxHeight) {
        float width = bgimage.getWidth();
        float height = bgimage.getHeight();
        if (width == 0 || height == 0) return bgimage;
        float aspectRatio = width / height;
        if (aspectRatio >= 5 || aspectRatio <= 0.2) return bgimage;
        Bitmap bitmap = null;
        try {
            // For example, screenWidth 1080 and a 540x960 image give h = 1080/540*960 = 1920. With
            // maxHeight 800 the result is 450x800.
            int h = (int)((AppGlobals.screenWidth / width) * height);
            if (maxHeight < h) {
                int w = (int)((maxHeight / height) * width);
                bitmap = Bitmap.createScaledBitmap(bgimage, w, maxHeight, true);
            } else {
                bitmap = Bitmap.createScaledBitmap(bgimage, AppGlobals.screenWidth, h, true);
            }
        } catch (OutOfMemoryError e) {
            bitmap = bgimage;
        }
        return bitmap;
    }
    /**
     * EXIF is read from the file before decoding. scale becomes inSampleSize, and the unrotated
     * bitmap is recycled when rotation returns a new one. Returns null when the file can't be
     * decoded.
     */
    public static Bitmap loadRotatedBitmap(String srcPath, int scale) {
        int deltaRotate = readExifRotation(srcPath);
        Bitmap bitmap = decodeFileSampled(srcPath, scale);//解码照片，导入的是照片的路径srcPath
        if (bitmap == null) return null;
        return rotateBitmap(deltaRotate, bitmap);//调用方法旋转返回bitmap
    }

    /**
     * Example: "pic.png" becomes "pic(<current millis>).png".
     */
    private static String appendTimestamp(String originFileName) {
        return insertSuffix(originFileName, "(" + System.currentTimeMillis() + ")");
    }

    /**
     * Puts suffix before the last dot: "a.b.png" gives "a.b(x).png", a name with no dot gets it at
     * the end ("a" gives "a(x)"), and a dot at index 0 puts it in front (".png" gives "(x).png").
     */
    private static String insertSuffix(String originFileName, String suffix) {
        int pos = originFileName.lastIndexOf(".");
        String result;
        if (pos == -1) {
            result = originFileName + suffix;
        } else if (pos == 0) {
            result = suffix + originFileName;
        } else {
            result = originFileName.substring(0, pos) + suffix + originFileName.substring(pos);
        }
        return result;
    }

    /** 计算适合给定目标尺寸的位图的建议缩放比例。 */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round(1.0f * height / reqHeight);
            final int widthRatio = Math.round(1.0f * width / reqWidth);
            inSampleSize = Math.min(heightRatio, widthRatio);
        }
        return inSampleSize;
    }

    /**
     * True when getCachedFile finds a disk-cache file for this URL.
     */
    public static boolean hasCachedImage(Context context, String urlThumb) {
        return getCachedFile(context, urlThumb) != null;
    }

    /**
     * Skips null entries and logs IOExceptions, so one failing close does not stop the rest.
     */
    public static void closeQuietly(Closeable ... closeables) {
        if (closeables == null) return;
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** 解码指定路径下的位图，计算实际样本大小. */
    public static Bitmap decodeSampledBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The bounds-only pass returns no bitmap but fills outWidth/outHeight, which
        // calculateInSampleSize reads next.
        BitmapFactory.decodeFile(path, options);
        // 计算与目标宽度/高度匹配的inSampleSize
        options.inSampleSize = calculateInSampleSize(options, AppGlobals.screenWidth, AppGlobals.screenHeight);
        // 用计算出的inSampleSize解码位图
        options.inJustDecodeBounds = false;
        // RGB_565 has no alpha channel, so transparent pixels lose their transparency.
        options.inPreferredConfig = Bitmap.Config.RGB_565;  // 修改后节省大约一半的内存
        options.inDither = true;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * options must already hold outWidth/outHeight from an earlier bounds pass such as
     * decodeBounds, because calculateInSampleSize reads them here, and inputStream must be unread.
     * The stream is decoded once with that sample size and then rotated by the EXIF orientation.
     */
    public static Bitmap decodeStreamWithExif(InputStream inputStream
            , BitmapFactory.Options options
            , ExifInterface exifInterface
            , int maxWidth, int maxHeight
            , boolean atLeast) throws IOException {
        // 修正缩放比例，单位计算
        options.inJustDecodeBounds = true;
        // 计算inSamplelSize缩放比例
        options.inSampleSize = calculateInSampleSize(options, maxWidth, maxHeight);
        // 完整解码图片并返回
        options.inJustDecodeBounds = false;
        Bitmap source = BitmapFactory.decodeStream(inputStream, null, options);
        if (exifInterface != null && source != null) {
            // 获取旋转角度
            int degree = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            Matrix matrix = new Matrix();
            // Only the three pure rotation values add a rotation; a missing tag (default 0),
            // normal and mirrored orientations leave the identity matrix.
            if (degree == ExifInterface.ORIENTATION_ROTATE_90)
                matrix.postRotate(90);
            else if (degree == ExifInterface.ORIENTATION_ROTATE_180)
                matrix.postRotate(180);
            else if (degree == ExifInterface.ORIENTATION_ROTATE_270)
                matrix.postRotate(270);
            // With atLeast, each side above EditorConfig's max image size is cut to that size from
            // the top-left corner before rotating, not scaled. Example: 3000x2000 with a max of
            // 2048 keeps a 2048x2000 region. Without atLeast the full decoded size is kept.
            maxHeight = source.getHeight();
            maxWidth = source.getWidth();
            int availableImageSize = EditorConfig.getInstance().getMaxImageSize();
            if (atLeast) {
                if (source.getHeight() > availableImageSize) {
                    maxHeight = availableImageSize;
                }
                if (source.getWidth() > availableImageSize) {
                    maxWidth = availableImageSize;
                }
            }
            source = Bitmap.createBitmap(source, 0, 0, maxWidth, maxHeight, matrix, true);
        }
        return source;
    }

    /**
     * Decodes through a MediaStore URI at full size, with no sampling or EXIF rotation.
     */
    public static Bitmap loadBitmapFromPath(String src) {
        Uri uri = getMediaUriForPath(src);
        return decodeUri(uri);
    }

    /**
     * Full-size decode with no sampling or rotation; null if the file can't be decoded.
     */
    public static Bitmap decodeFile(String srcPath) {
        return BitmapFactory.decodeFile(srcPath);
    }

    /**
     * Opens the URI up to three times because each read consumes its stream: once for bounds, once
     * for EXIF and once for the real decode. ExifInterface accepts a stream only from Android N,
     * so earlier versions get no rotation. Returns null on IOException or undecodable content.
     */
    public static Bitmap decodeUriSampled(Context context, Uri imageUri, int maxW, int maxH) {
        if (imageUri == null) return null;

        Bitmap result = null;
        InputStream input = null;
        InputStream exifInput = null;
        try {
            input = context.getContentResolver().openInputStream(imageUri);
            BitmapFactory.Options options = decodeBounds(input);
            input.close();
            // 读取EXIF信息
            ExifInterface exifInterface = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                exifInput = context.getContentResolver().openInputStream(imageUri);
                exifInterface = new ExifInterface(exifInput);
                exifInput.close();
            } // 解码图片
            input = context.getContentResolver().openInputStream(imageUri);
            result = decodeStreamWithExif(input, options, exifInterface, maxW, maxH, false);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(input, exifInput, input);
        }
        return result;
    }

    /**
     * Full-size decode from a read-only file descriptor obtained through appContext's resolver.
     * Any exception is logged and gives null.
     */
    public static Bitmap decodeUri(Uri uri) {
        try {
            ParcelFileDescriptor fd = AppGlobals.appContext.getContentResolver().openFileDescriptor(uri, "r");
            FileDescriptor fileDescriptor = fd.getFileDescriptor();
            Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor);
            fd.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * scale goes straight to inSampleSize; the decoder treats values of 1 or less as 1.
     */
    public static Bitmap decodeFileSampled(String srcPath, int scale) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inJustDecodeBounds = false;
        newOpts.inSampleSize = scale;
        return BitmapFactory.decodeFile(srcPath, newOpts);//路径解码
    }

    /**
     * Returns the content URI of the image row whose _data column equals path. If there is no such
     * row but the file exists, it inserts a new row with that path and returns its URI, so a
     * lookup can add rows to MediaStore. Otherwise it returns null.
     */
    public static Uri getMediaUriForPath(String path) {
        Cursor cur = AppGlobals.appContext.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                , new String[]{BaseColumns._ID}, "_data=? ", new String[]{path}, null);
        if (cur != null && cur.moveToFirst()) {
            int imageId = cur.getInt(cur.getColumnIndex(MediaStore.MediaColumns._ID));
            cur.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageId + "");
        }
        if (cur != null)
            cur.close();
        if (new File(path).exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, path);
            return AppGlobals.appContext.getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } else {
            return null;
        }
    }

    /** 不加载图片，仅解码出必要的边界信息 */
    public static BitmapFactory.Options decodeBounds(InputStream inputStream) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        FilterInputStream newStream = new FullySkippingInputStream(inputStream);
        BitmapFactory.decodeStream(newStream, null, options);
        try {
            newStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return options;
    }

    /**
     * Builds a DataCacheKey from the URL and an empty signature, turns it into a file-safe key
     * with SafeKeyGenerator, and looks that key up in a DiskLruCache opened on Glide's photo cache
     * directory. The cache is opened and closed on every call. The app version 1 and the one value
     * per entry passed to open must match how the cache was written. Returns the cached file, or
     * null on a miss or IOException.
     */
    public static File getCachedFile(Context context, String url) {
        DataCacheKey key = new DataCacheKey(new GlideUrl(url), EmptySignature.obtain());
        String cacheKey = new SafeKeyGenerator().getSafeKey(key);
        try {
            //此处磁盘缓存大小根据需求设定
            DiskLruCache diskLruCache = DiskLruCache.open(
                    Glide.getPhotoCacheDir(context), 1, 1, 250 * 1024 * 1024);
            DiskLruCache.Value value = diskLruCache.get(cacheKey);
            diskLruCache.close();
            return value != null ? value.getFile(0) : null;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Masks the bitmap to a diamond rather than a circle. A square of side (width/2)/sin45° is
     * rotated 45° about the top-center point, and SRC_IN keeps source pixels only inside it.
     * Example: width 200 gives side 141, a diamond about 199 wide and tall with its top vertex at
     * x=100. Corners are rounded with radius 20 only from Lollipop on. Rows below the diamond stay
     * transparent.
     */
    public static Bitmap toCircleBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        //newBitmap create
        Bitmap newBitmap = Bitmap.createBitmap(width, bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        newBitmap.setDensity(bitmap.getDensity());
        Canvas canvas = new Canvas(newBitmap);

        Paint paint = new Paint();
        paint.setColor(Color.RED);
        paint.setAntiAlias(true);
        //将画布平移并且旋转一下
        canvas.translate(width / 2f, 0);
        canvas.rotate(45f);
        int side = (int) ((width / 2) / Math.sin(Math.toRadians(45)));
        //draw rect
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            canvas.drawRoundRect(0, 0, side, side, 20, 20, paint);
        } else {
            canvas.drawRect(0, 0, side, side, paint);
        }
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        //恢复画布位置，并且换个目标坐标。
        canvas.rotate(-45f);
        canvas.translate(-width / 2f, 0);
        //draw bitmap
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return newBitmap;
    }

    /**
     * Only builds the expected path under public DCIM/<album dir>; it does not check or create
     * anything. If insertWithUniqueName had to append a timestamp, the stored name differs from
     * this path.
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public static String buildDcimPath(String fileName) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                + File.separator + EditorConfig.getInstance().getAlbumDirName() + File.separator + fileName).getPath();
    }

    /**
     * Returns MediaStore's MINI_KIND thumbnail for the video row whose _data equals srcPath. When
     * no row matches it returns null and, unlike getVideoUri, inserts nothing.
     */
    public static Bitmap getVideoThumbnail(String srcPath) {
        Cursor cur = AppGlobals.appContext.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                , new String[]{BaseColumns._ID}, "_data=? ", new String[]{srcPath}, null);
        if (cur != null && cur.moveToFirst()) {
            long videoId = cur.getLong(cur.getColumnIndex(MediaStore.MediaColumns._ID));
            cur.close();
            return MediaStore.Video.Thumbnails.getThumbnail(AppGlobals.appContext.getContentResolver()
                    , videoId
                    , MediaStore.Video.Thumbnails.MINI_KIND, null);
        } else {
            if (cur != null)
                cur.close();
            return null;
        }
    }

    /**
     * Same lookup-or-insert as getMediaUriForPath but on the video collection. Images.Media.DATA
     * names the same _data column.
     */
    public static Uri getVideoUri(String srcPath) {
        Cursor cur = AppGlobals.appContext.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                , new String[]{BaseColumns._ID}, "_data=? ", new String[]{srcPath}, null);
        if (cur != null && cur.moveToFirst()) {
            String videoId = cur.getString(cur.getColumnIndex(MediaStore.MediaColumns._ID));
            cur.close();
            return Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoId);
        }
        if (cur != null)
            cur.close();
        if (new File(srcPath).exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, srcPath);
            return AppGlobals.appContext.getContentResolver().insert(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        } else {
            return null;
        }
    }

    /**
     * values is changed in place on retry, and a second null insert is passed back to the caller.
     */
    private static Uri insertWithUniqueName(ContentResolver resolver, Uri collectionUri, ContentValues values) {
        Uri insert = resolver.insert(collectionUri, values);
        if (insert == null) {
            /** 插入失败时，添加时间戳，尝试再次保存 */
            String displayName = values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, appendTimestamp(displayName));
            insert = resolver.insert(collectionUri, values);
        }
        return insert;
    }

    /**
     * insertImage copies the file into MediaStore with a title from AndroidUtils.getFileExtension,
     * and a media scan broadcast for the path follows. A missing file is only logged, and the
     * broadcast is still sent.
     */
    public static void addToGallery(Context ctx, String filePath)
    {
        try {
            MediaStore.Images.Media.insertImage(ctx.getContentResolver(), filePath, AndroidUtils.getFileExtension(filePath), null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // 更新媒体库
        Intent i = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        i.setData(Uri.fromFile(new File(filePath)));
        ctx.sendBroadcast(i);
    }

    /** 读取图片EXIF中的旋转角度 */
    public static int readExifRotation(String filepath) {
        int degree = 0;
        try {
            ExifInterface exif = new ExifInterface(filepath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation){
                case ExifInterface.ORIENTATION_ROTATE_90://方向旋转90°
                    degree=90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree=180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree=270;
                    break;
                default:
                    degree=0;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }
    /** 方法：旋转bitmap*/
    public static Bitmap rotateBitmap(int degree, Bitmap bm) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap returnBm = null;
        try {
            //旋转角度
            returnBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
        }
        /** 旋转失败，返回原图*/
        if (returnBm == null) {
            returnBm = bm;
        }
        if (bm != returnBm) {
            bm.recycle();
        }
        return returnBm;
    }

    /**
     * Returns the saved image's path, or "" on failure. The file is named image_<DeviceInfo
     * timestamp>.png. From Android Q it is inserted through MediaStore and reported with the DCIM
     * path; earlier versions write into FileUtils.resDesDir and add the file to the gallery after
     * a successful write.
     */
    public static String saveBitmap(final Context context,Bitmap bitmap) {
        String fileName = "image_" + DeviceInfo.getTimeStamp() + ".png";
        boolean saveResult = false;
        String imgPath = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            /** 新api保存图片 */
            saveResult = saveBitmapToGallery(context, bitmap, fileName);
            imgPath = buildDcimPath(fileName);
        } else {
            String filePath = FileUtils.getOrCreateFile(FileUtils.resDesDir, fileName).getPath();
            saveResult = saveBitmapPng(bitmap, filePath);
            imgPath = filePath;

            LogUtils.debug("devlog", "path = " + filePath + ",saveSuccess = " + saveResult);

            if (saveResult) {
                addToGallery(context, filePath);
            }
        }
        return saveResult?imgPath:"";
    }

    /**
     * Creates missing parent directories and the file, then writes a PNG. Returns false for a null
     * bm or an IOException, and true otherwise. The stream is always closed in finally.
     */
    public static boolean saveBitmapPng(Bitmap bm, String filePath)
    {
        if (bm == null) return false;

        FileOutputStream out = null;
        try{
            File file = new File(filePath);
            if(!file.exists())
            {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            out = new FileOutputStream(file);
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        }
        catch(IOException e)
        {
            e.printStackTrace();
            return false;
        }
        finally
        {
            closeQuietly(out);
        }

        return true;
    }

}
