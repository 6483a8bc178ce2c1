/*
 * Fixes choice mode 2 with a limit of one file.
 */
package com.garlara.album.choice;

import androidx.fragment.app.Fragment;

/**
 * Picks one file: a tap finishes the pick.
 */
public class SingleChoice extends Choice<SingleChoice> {

    public SingleChoice(Fragment fragment) {
        super(fragment, 2, 1);
    }
}
