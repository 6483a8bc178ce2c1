/*
 * Filters a snapshot of the checked files on a worker thread and hands the files that remain to
 * the listener on the main thread. When the task is cancelled, the listener's onRetry runs instead
 * of onFilesSelected.
 */
package com.garlara.album.h;

import android.content.Context;
import android.os.AsyncTask;

import com.garlara.album.AlbumFile;

import java.io.File;
import java.util.ArrayList;

/**
 * Prepares the checked files for delivery off the main thread: a file deleted since the scan is
 * left out.
 */
public class ProcessFilesTask extends AsyncTask<Void, Void, ArrayList<AlbumFile>> {

    public interface ProcessListener {
        void onFilesSelected(ArrayList<AlbumFile> checkedFiles);

        /**
         * The task was cancelled before it delivered; the listener may start it again.
         */
        void onRetry();
    }

    private final ArrayList<AlbumFile> checkedFiles;
    private final ProcessListener listener;

    public ProcessFilesTask(Context context, ArrayList<AlbumFile> checkedFiles, ProcessListener listener) {
        // A copy, so taps on the grid while the task runs don't change the list it reads.
        this.checkedFiles = new ArrayList<>(checkedFiles);
        this.listener = listener;
    }

    @Override
    protected ArrayList<AlbumFile> doInBackground(Void... voids) {
        ArrayList<AlbumFile> files = new ArrayList<>();
        for (AlbumFile file : checkedFiles) {
            // The disk check stays off the main thread. The checked list's order is kept, and if
            // every file is gone an empty list is delivered.
            if (new File(file.getPath()).exists()) {
                files.add(file);
            }
        }
        return files;
    }

    @Override
    protected void onPostExecute(ArrayList<AlbumFile> files) {
        listener.onFilesSelected(files);
    }

    @Override
    protected void onCancelled() {
        // AsyncTask calls this rather than onPostExecute when the task was cancelled.
        listener.onRetry();
    }
}
