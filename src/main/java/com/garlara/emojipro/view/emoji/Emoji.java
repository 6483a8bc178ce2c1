/*
 * Builds and caches the emoji strings for the drawer. getAll converts each dash-separated name to
 * a string on its first call and keeps the list in a static field until release clears it.
 */
package com.garlara.emojipro.view.emoji;

import com.garlara.emojipro.EmojiResources;

import java.util.ArrayList;
import java.util.List;

/**
 * The emoji the drawer offers, built once from the code points in EmojiResources.emojiNames.
 */
public class Emoji {

    private static List<String> emojis;

    public static List<String> getAll() {
        if (emojis == null) {
            emojis = new ArrayList<>();
            for (String name : EmojiResources.emojiNames) {
                // "u1f62e-u200d-u1f4a8" is three code points.
                StringBuilder emoji = new StringBuilder();
                for (String codePoint : name.split("-")) {
                    // substring(1) drops the leading letter of each part, and the rest is parsed
                    // as hex; a part that does not parse throws NumberFormatException.
                    emoji.appendCodePoint(Integer.parseInt(codePoint.substring(1), 16));
                }
                emojis.add(emoji.toString());
            }
        }
        return emojis;
    }

    /**
     * Drops the list; the next drawer builds it again.
     */
    public static void release() {
        emojis = null;
    }
}
