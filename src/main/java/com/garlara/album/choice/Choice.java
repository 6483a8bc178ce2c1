/*
 * Collects the pick settings on a builder whose setters each return the concrete subclass, so a
 * chain keeps its type. start hands the filter and result callback to AlbumActivity through static
 * fields, passes the other settings as intent extras, then launches the activity from the
 * fragment. Because those fields are static, only one pick's callbacks are live at a time, and
 * cancel detaches them.
 */
package com.garlara.album.choice;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.garlara.album.AlbumFile;
import com.garlara.album.AlbumFilter;
import com.garlara.album.AlbumResultCallback;
import com.garlara.album.activity.AlbumActivity;
import com.garlara.album.activity.AlbumVideoPreviewActivity;
import com.garlara.album.api.widget.Widget;

import java.util.ArrayList;

/**
 * The settings of one album pick, made in a chain and sent to AlbumActivity by start(). The
 * album shows pictures and videos.
 */
public abstract class Choice<T extends Choice<T>> {

    private final Fragment fragment;
    /**
     * 1 multiple choice, 2 single choice.
     */
    private final int choiceMode;
    /**
     * Package-private so MultipleChoice.selectCount can change it.
     */
    int limitCount;
    private int columnCount = 2;
    private boolean camera;
    private AlbumFilter<AlbumFile> filter;
    private AlbumResultCallback<ArrayList<AlbumFile>> resultCallback;

    Choice(Fragment fragment, int choiceMode, int limitCount) {
        this.fragment = fragment;
        this.choiceMode = choiceMode;
        this.limitCount = limitCount;
    }

    @SuppressWarnings("unchecked")
    private T self() {
        // The cast is unchecked, but it holds because each subclass names itself as T, as
        // MultipleChoice and SingleChoice do.
        return (T) this;
    }

    public T columnCount(int count) {
        columnCount = count;
        return self();
    }

    /**
     * Whether the album may offer the camera; sent to it as KEY_INPUT_ALLOW_CAMERA.
     */
    public T camera(boolean camera) {
        this.camera = camera;
        return self();
    }

    public T filter(AlbumFilter<AlbumFile> filter) {
        this.filter = filter;
        return self();
    }

    public T onResult(AlbumResultCallback<ArrayList<AlbumFile>> callback) {
        resultCallback = callback;
        return self();
    }

    public void start() {
        // Assigned even when null, so a pick without a filter or callback replaces whatever an
        // earlier pick left.
        AlbumActivity.sFileFilter = filter;
        AlbumActivity.sResultCallback = resultCallback;
        Intent intent = new Intent(fragment.getContext(), AlbumActivity.class);
        intent.putExtra("KEY_INPUT_WIDGET", new Widget());
        // 2 is the value ScanResultHandler.scan reads as pictures and videos together.
        intent.putExtra("KEY_INPUT_FUNCTION", 2);
        intent.putExtra("KEY_INPUT_CHOICE_MODE", choiceMode);
        intent.putExtra("KEY_INPUT_COLUMN_COUNT", columnCount);
        intent.putExtra("KEY_INPUT_LIMIT_COUNT", limitCount);
        intent.putExtra("KEY_INPUT_ALLOW_CAMERA", camera);
        fragment.startActivity(intent);
    }

    /**
     * Detaches this pick's callbacks, so an album screen that is still open delivers nothing to
     * them.
     */
    public void cancel() {
        // Compares references, so callbacks set by a later start are left in place.
        if (AlbumActivity.sFileFilter == filter) {
            AlbumActivity.sFileFilter = null;
        }
        if (AlbumActivity.sResultCallback == resultCallback) {
            AlbumActivity.sResultCallback = null;
        }
        if (AlbumVideoPreviewActivity.sResultCallback == resultCallback) {
            AlbumVideoPreviewActivity.sResultCallback = null;
        }
    }
}
