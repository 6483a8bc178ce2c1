/*
 * Binds a list of drawable resource ids to cover-flow items. BaseAdapter asks createItemHolder for
 * a holder, and the holder supplies its layout and finds its ImageView in bindView. bindItem then
 * shows the drawable for each id in that view.
 */
package com.garlara.emojicollect.adapter;

import android.widget.ImageView;

import com.garlara.baselib.adapter.BaseAdapter;
import com.garlara.baselib.adapter.LayoutItemHolder;
import com.garlara.emojipro.R;

import java.util.List;

/**
 * Shows each emoji drawable id as one cover-flow item.
 */
public class EmojiAdapter extends BaseAdapter<Integer, EmojiAdapter.EmojiViewHolder> {

    public EmojiAdapter(List<Integer> listData) {
        super(listData);
    }

    @Override
    public EmojiViewHolder createItemHolder(int viewType) {
        return new EmojiViewHolder();
    }

    @Override
    public void bindItem(EmojiViewHolder holder, Integer resId, int position) {
        holder.imageView.setImageResource(resId);
    }

    public static class EmojiViewHolder extends LayoutItemHolder {

        public ImageView imageView;

        @Override
        public int getLayoutId(int viewType) {
            return R.layout.emoji_collect_item;
        }

        @Override
        public void bindView() {
            // imageView stays null until this runs, and bindItem reads it without a check.
            imageView = itemView.findViewById(R.id.iv_emoji);
        }
    }
}
