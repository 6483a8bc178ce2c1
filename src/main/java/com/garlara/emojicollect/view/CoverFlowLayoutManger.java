/*
 * Lays out a single horizontal row of children by hand from one scroll offset. onLayoutChildren
 * measures item 0 once to learn the item size, clamps the offset and calls fill, which adds only
 * the items near the viewport; scrollHorizontallyBy moves the offset and refills. When scrolling
 * goes idle, onScrollStateChanged smooth-scrolls to the nearest item, and the next idle, with no
 * distance left, calls select, which reports changes to the listener. scrollToPosition only
 * records a pending position that the next layout turns into an offset.
 */
package com.garlara.emojicollect.view;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays items out in one row, centred in the view, with the centred item full size and the others
 * smaller. A scroll that comes to rest snaps the nearest item to the centre and selects it.
 */
public class CoverFlowLayoutManger extends RecyclerView.LayoutManager {
    /**
     * Item spacing as a fraction of itemWidth; at 0.5 neighbouring item centres are half an item
     * apart, so neighbours overlap.
     */
    private float intervalRatio = 0.5f;
    /**
     * Measured from item 0 on the first layout that has items and reused afterwards; every item is
     * laid out at this size.
     */
    private int itemWidth;
    private int itemHeight;
    /** Horizontal scroll in px; item i is centred when offset is i * interval. */
    private int offset;
    /**
     * Set by scrollToPosition and consumed by the next onLayoutChildren.
     */
    private int pendingPosition = RecyclerView.NO_POSITION;
    /**
     * NO_POSITION until the first layout selects the centred item; select relies on that to skip
     * reporting the first selection.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;
    private OnSelectedListener listener;
    private RecyclerView recyclerView;

    public interface OnSelectedListener {
        void onItemSelected(int position);
    }

    public void setIntervalRatio(float intervalRatio) {
        this.intervalRatio = intervalRatio;
        requestLayout();
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        // Kept so onScrollStateChanged can call smoothScrollBy; snapping does nothing until the
        // manager is attached.
        recyclerView = view;
    }

    @Override
    public void scrollToPosition(int position) {
        // The target offset needs the interval, which needs itemWidth, so the jump waits for the
        // next layout.
        pendingPosition = position;
        requestLayout();
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            offset = 0;
            return;
        }
        // Only the first layout with items measures; later layouts reuse these sizes.
        if (itemWidth == 0) {
            View view = recycler.getViewForPosition(0);
            measureChildWithMargins(view, 0, 0);
            itemWidth = getDecoratedMeasuredWidth(view);
            itemHeight = getDecoratedMeasuredHeight(view);
            recycler.recycleView(view);
        }
        if (pendingPosition != RecyclerView.NO_POSITION) {
            offset = pendingPosition * getInterval();
            pendingPosition = RecyclerView.NO_POSITION;
        }
        // Keeps an offset between item 0 centred and the last item centred, including after the
        // data shrinks: with 5 items and interval 50, the offset stays within 0..200.
        offset = Math.max(0, Math.min(offset, (getItemCount() - 1) * getInterval()));
        fill(recycler);
        // Pre-layout passes describe the state before a change, so only the real pass selects.
        if (!state.isPreLayout()) {
            select(getCentrePosition());
        }
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Returns the distance actually moved so RecyclerView stops at the ends: at offset 0, a dx
        // of -30 consumes 0.
        int newOffset = Math.max(0, Math.min(offset + dx, (getItemCount() - 1) * getInterval()));
        int consumed = newOffset - offset;
        offset = newOffset;
        fill(recycler);
        return consumed;
    }

    @Override
    public void onScrollStateChanged(int state) {
        // Only an idle stop snaps; dragging and settling states are ignored.
        if (state != RecyclerView.SCROLL_STATE_IDLE || recyclerView == null || getItemCount() == 0) {
            return;
        }
        // Distance to the nearest centred offset: offset 130 with interval 50 rounds to item 3 at
        // 150, so dx is 20. The smooth scroll ends in another idle state where dx is 0, and the
        // item is selected then.
        int dx = getCentrePosition() * getInterval() - offset;
        if (dx != 0) {
            recyclerView.smoothScrollBy(dx, 0);
        } else {
            select(getCentrePosition());
        }
    }

    /**
     * The first selection is the starting state and is not reported; later changes are.
     */
    private void select(int position) {
        if (position == selectedPosition) {
            return;
        }
        boolean initial = selectedPosition == RecyclerView.NO_POSITION;
        selectedPosition = position;
        if (!initial && listener != null) {
            listener.onItemSelected(position);
        }
    }

    private int getInterval() {
        // At least 1, so the divisions in getCentrePosition and fill never divide by zero while
        // itemWidth is 0 or the ratio is tiny.
        return Math.max(1, Math.round(itemWidth * intervalRatio));
    }

    private int getCentrePosition() {
        // Rounds to the nearest item: offset 74 over interval 50 is 1.48 and gives 1, while 75
        // gives 2; the result is then clamped to a valid index.
        int position = Math.round(offset / (float) getInterval());
        return Math.max(0, Math.min(position, getItemCount() - 1));
    }

    private void fill(RecyclerView.Recycler recycler) {
        // Every fill detaches all children and adds back the ones in range; scrapped views not
        // reused are recycled at the end.
        detachAndScrapAttachedViews(recycler);
        int centreX = getWidth() / 2;
        // The range spans half the view plus one item width on each side of the offset. For width
        // 400, itemWidth 100, interval 50 and offset 100, first is max(0, -200/50) = 0 and last is
        // 400/50 = 8, capped at the last item.
        int first = Math.max(0, (offset - centreX - itemWidth) / getInterval());
        int last = Math.min(getItemCount() - 1, (offset + centreX + itemWidth) / getInterval());
        int centre = getCentrePosition();
        // The centred item is added last, so it is drawn over its neighbours.
        for (int i = first; i < centre; i++) {
            layoutItem(recycler, i, centreX);
        }
        // The right side is added from the far end inward, like the left side, so nearer items
        // draw over farther ones on both sides.
        for (int i = last; i >= centre; i--) {
            layoutItem(recycler, i, centreX);
        }
        // Iterates over a copy, because recycling changes the scrap list.
        List<RecyclerView.ViewHolder> scrap = new ArrayList<>(recycler.getScrapList());
        for (RecyclerView.ViewHolder holder : scrap) {
            recycler.recycleView(holder.itemView);
        }
    }

    private void layoutItem(RecyclerView.Recycler recycler, int position, int centreX) {
        View view = recycler.getViewForPosition(position);
        addView(view);
        measureChildWithMargins(view, 0, 0);
        // Item centre in view coordinates: with centreX 200, interval 50 and offset 100, item 2
        // sits at 200 and item 3 at 250.
        int x = centreX + position * getInterval() - offset;
        int left = x - itemWidth / 2;
        // Vertically centred, using the height measured from item 0.
        int top = (getHeight() - itemHeight) / 2;
        layoutDecorated(view, left, top, left + itemWidth, top + itemHeight);
        // Items shrink with their distance from the centre, to 70% one interval away.
        float scale = 1f - 0.3f * Math.min(1f, Math.abs(x - centreX) / (float) getInterval());
        // Half an interval away gives 1 - 0.3 * 0.5 = 0.85; beyond one interval the scale stays at
        // 0.7.
        view.setScaleX(scale);
        view.setScaleY(scale);
    }
}
