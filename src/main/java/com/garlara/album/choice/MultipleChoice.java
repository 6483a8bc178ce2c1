/*
 * Fixes choice mode 1 and starts with no practical limit, Integer.MAX_VALUE, until selectCount
 * replaces it with the given count.
 */
package com.garlara.album.choice;

import androidx.fragment.app.Fragment;

/**
 * Picks files with check boxes, up to selectCount of them (no limit unless set).
 */
public class MultipleChoice extends Choice<MultipleChoice> {

    public MultipleChoice(Fragment fragment) {
        super(fragment, 1, Integer.MAX_VALUE);
    }

    public MultipleChoice selectCount(int count) {
        limitCount = count;
        return this;
    }
}
