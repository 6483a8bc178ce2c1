/*
 * Checks that BaseAdapter reports appended rows to a RecyclerView.AdapterDataObserver as range
 * insertions at the end rather than as full refreshes.
 */
package com.garlara.baselib;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.garlara.baselib.adapter.BaseAdapter;
import com.garlara.baselib.adapter.ItemHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseAdapterTest {

    /** Added rows are reported as insertions at the end, so a RecyclerView's count follows. */
    @Test
    public void addedItemsAreReportedAsInsertedAtTheEnd() {
        // createItemHolder returns null and bindItem does nothing because no RecyclerView lays out
        // rows here; only notifications and the count are checked.
        BaseAdapter<String, ItemHolder> adapter = new BaseAdapter<String, ItemHolder>(List.of("a", "b")) {
            @Override
            public ItemHolder createItemHolder(int viewType) {
                return null;
            }

            @Override
            public void bindItem(ItemHolder view, String s, int position) {
            }
        };
        List<String> notified = new ArrayList<>();
        // Each callback leaves a tagged string, so a full refresh would show up as "all" and a
        // range change as "changed ...".
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notified.add("all");
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notified.add("changed " + positionStart + "+" + itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notified.add(positionStart + "+" + itemCount);
            }
        });
        adapter.appendData(List.of("c", "d", "e"));
        adapter.addItem("f");
        // From 2 rows, appending 3 reports start 2 count 3, and the sixth row is then reported at
        // start 5 count 1; no other entries were made.
        assertEquals(List.of("2+3", "5+1"), notified);
        assertEquals(6, adapter.getItemCount());
    }
}
