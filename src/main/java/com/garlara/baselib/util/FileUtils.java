/*
 * Maps the app's named working folders to directories and provides small file helpers on top of
 * them. getDir resolves a name under external storage and falls back to internal storage. The URL
 * helpers take a file's name from its URL's last segment, so a download can be found again in the
 * same folder.
 */
package com.garlara.baselib.util;

import com.garlara.baselib.config.AppGlobals;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's working folders, each a folder of that name under the app's external files dir.
 */
public class FileUtils {

    /** Downloaded still pictures. */
    public static String resDir = "res";
    /** Edited pictures written for preview. */
    public static String resDesDir = "resDes";
    /** GIFs encoded by the editors. */
    public static String downloadDir = "download";
    /** Downloaded GIFs. */
    public static String gifDirName = "gif";
    /** Frames decoded from a GIF. */
    public static String gifDecodeDir = "gifDecode";
    /** Downloaded APKs. */
    public static String apkDir = "apk";

    public static File getDir(String name) {
        File root = AppGlobals.context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when external storage is not available. mkdirs runs on
        // every call, so callers always get an existing folder.
        File dir = new File(root != null ? root : AppGlobals.context.getFilesDir(), name);
        dir.mkdirs();
        return dir;
    }

    /**
     * Deletes the files directly inside dir.
     */
    public static void clearFolder(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                // Subfolders are removed only if empty, since File.delete fails on a folder with
                // content.
                f.delete();
            }
        }
    }

    public static File getOrCreateFile(String dir, String name) {
        File file = new File(getDir(dir), name);
        try {
            // Leaves an existing file untouched. On failure the error is printed and the File is
            // still returned.
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * The URL's last path segment, without its query.
     */
    public static String getNameFromUrl(String url) {
        // "x/y/a.gif?v=2" gives "a.gif", and a URL ending in '/' gives "".
        String path = url.split("\\?")[0];
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static File getFileFromUrl(String dir, String url) {
        return new File(getDir(dir), getNameFromUrl(url));
    }

    public static boolean isUrlFileExists(String dir, String url) {
        File file = getFileFromUrl(dir, url);
        // A zero-length file counts as missing, so an empty leftover is downloaded again.
        return file.exists() && file.length() > 0;
    }

    public static void copyFile(File src, File dest) {
        // Overwrites dest. IO errors are printed, not thrown, so a failed copy is silent to the
        // caller.
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String getApkPath(String version) {
        return new File(getDir(apkDir), "emojipro_" + version + ".apk").getPath();
    }

    /**
     * True when the file at path holds exactly size bytes.
     */
    public static boolean isApkDownloadComplete(String path, long size) {
        File file = new File(path);
        // A partial or a larger file fails the check.
        return file.exists() && file.length() == size;
    }

    public static File buildDcimPath(String fileName) {
        File file = new File(BitmapUtils.buildDcimPath(fileName));
        file.getParentFile().mkdirs();
        return file;
    }
}
