/*
 * Wraps a fragment and hands it to a fresh SingleChoice or MultipleChoice on each call; the chosen
 * builder later launches the album through that fragment.
 */
package com.garlara.album;

import androidx.fragment.app.Fragment;

import com.garlara.album.choice.MultipleChoice;
import com.garlara.album.choice.SingleChoice;

/**
 * Entry point of the album: AlbumPicker.with(fragment).singleChoice()...start().
 */
public class AlbumPicker {

    private final Fragment fragment;

    /**
     * Private, so with is the only way to get a picker.
     */
    private AlbumPicker(Fragment fragment) {
        this.fragment = fragment;
    }

    public static AlbumPicker with(Fragment fragment) {
        return new AlbumPicker(fragment);
    }

    public SingleChoice singleChoice() {
        return new SingleChoice(fragment);
    }

    public MultipleChoice multipleChoice() {
        return new MultipleChoice(fragment);
    }
}
