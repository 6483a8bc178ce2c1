/*
 * Runs the handler's scan on a worker thread, then checks and collects every scanned file whose
 * path equals that of a preselected file. The folders and the collected list reach the listener
 * together on the main thread once the background work is done, so checkedFiles is filled before
 * it is read.
 */
package com.garlara.album.h;

import android.os.AsyncTask;

import com.garlara.album.AlbumFile;
import com.garlara.album.AlbumFolder;

import java.util.ArrayList;

/**
 * Scans the media store off the main thread and checks the scanned files that were preselected.
 */
public class ScanAlbumTask extends AsyncTask<Void, Void, ArrayList<AlbumFolder>> {

    public interface ScanListener {
        /**
         * @param checkedFiles the scanned files that match the preselected ones.
         */
        void onScanFinished(ArrayList<AlbumFolder> folders, ArrayList<AlbumFile> checkedFiles);
    }

    private final int function;
    private final ArrayList<AlbumFile> preselectedFiles;
    private final ScanResultHandler handler;
    private final ScanListener listener;
    private final ArrayList<AlbumFile> checkedFiles = new ArrayList<>();

    /**
     * @param function         0 pictures, 1 videos, 2 both.
     * @param preselectedFiles files to check, or null.
     */
    public ScanAlbumTask(int function, ArrayList<AlbumFile> preselectedFiles, ScanResultHandler handler, ScanListener listener) {
        this.function = function;
        this.preselectedFiles = preselectedFiles;
        this.handler = handler;
        this.listener = listener;
    }

    @Override
    protected ArrayList<AlbumFolder> doInBackground(Void... voids) {
        ArrayList<AlbumFolder> folders = handler.scan(function);
        if (preselectedFiles != null) {
            // Only the first folder is walked. scan always puts the all-files folder there, and
            // the bucket folders hold the same objects, so a file checked here shows as checked in
            // every folder.
            for (AlbumFile file : folders.get(0).getFiles()) {
                // contains uses AlbumFile.equals, so matching is by path alone.
                if (preselectedFiles.contains(file)) {
                    file.setChecked(true);
                    checkedFiles.add(file);
                }
            }
        }
        return folders;
    }

    @Override
    protected void onPostExecute(ArrayList<AlbumFolder> folders) {
        listener.onScanFinished(folders, checkedFiles);
    }
}
