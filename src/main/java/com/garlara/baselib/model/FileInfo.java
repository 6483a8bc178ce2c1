/*
 * Plain data holder pairing a file path with an int file size.
 */
package com.garlara.baselib.model;

public class FileInfo {
    public String filePath;
    public int fileSize;
}
