/*
 * Callback pair: onEmojiSelected carries the tapped emoji string, and the panel-close hook does
 * nothing unless overridden.
 */
package com.garlara.emojipro.view.emoji;

/**
 * Hears the EmojiDrawer.
 */
public interface EmojiSelectListener {

    void onEmojiSelected(String emoji);

    /**
     * Called when the emoji panel is to close; hosts that show the panel override it.
     */
    default void onEmojiPanelClose() {
    }
}
