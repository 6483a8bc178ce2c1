/*
 * Shows the cached emoji list in an eight-column grid. The ArrayAdapter inflates
 * simple_list_item_1 rows and restyles each TextView as a centred 24sp cell. setListener maps taps
 * back to the same list by position.
 */
package com.garlara.emojipro.view.emoji;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * The emoji panel: a grid of emoji, a tap on one reports it to the listener.
 */
public class EmojiDrawer extends GridView {

    /**
     * Taken from Emoji.getAll at construction, so after Emoji.release this drawer keeps the list
     * it already has.
     */
    private final List<String> emojis = Emoji.getAll();

    public EmojiDrawer(Context context) {
        super(context);
        setNumColumns(8);
        setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, emojis) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setGravity(Gravity.CENTER);
                view.setPadding(0, 0, 0, 0);
                view.setTextSize(24);
                return view;
            }
        });
    }

    public View setListener(final EmojiSelectListener listener) {
        // Returns the drawer itself so a caller can pass it straight to a container; the listener
        // is called without a null check.
        setOnItemClickListener((parent, view, position, id) -> listener.onEmojiSelected(emojis.get(position)));
        return this;
    }
}
