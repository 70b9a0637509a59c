/*
 * Robolectric tests of StickyGridHeadersGridView's wrapped adapter on a two-column grid.
 * DayAdapter groups items by the hash of their day string, gives each group a TextView header and
 * returns empty item views. The grid exposes its own adapter, whose cells include header rows and
 * filler cells around the items. One test counts and inspects those cells, then changes a day and
 * checks the regrouping. The other clicks a header view and reads the id passed to the listener.
 */
package com.bririrex.app.ui.widget.gridview.StickyGrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StickyGridHeadersGridViewTest {

    /** Items named by day; items of the same day form one group. */
    private static final class DayAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {
        final List<String> days;

        DayAdapter(String... days) {
            this.days = Arrays.asList(days);
        }

        @Override
        public long getHeaderId(int position) {
            // Equal day strings have equal hash codes, so adjacent items of one day share a header
            // id and form one group.
            return days.get(position).hashCode();
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            TextView tv = new TextView(parent.getContext());
            tv.setText("header " + days.get(position));
            return tv;
        }

        @Override
        public int getCount() {
            return days.size();
        }

        @Override
        public Object getItem(int position) {
            return days.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return new TextView(parent.getContext());
        }
    }

    @Test
    public void itemsAreGroupedUnderAFullRowHeaderAndRowsArePadded() {
        StickyGridHeadersGridView grid = new StickyGridHeadersGridView(RuntimeEnvironment.getApplication());
        grid.setNumColumns(2);
        DayAdapter days = new DayAdapter("mon", "mon", "tue");
        grid.setAdapter(days);
        ListAdapter cells = grid.getAdapter();
        // header mon + filler | mon mon | header tue + filler | tue + filler
        assertEquals(8, cells.getCount());
        assertEquals("mon", cells.getItem(2));
        assertEquals("mon", cells.getItem(3));
        assertEquals("tue", cells.getItem(6));
        // The header cell at 0 carries no item, and the filler at 5 is disabled while the real
        // item at 6 is enabled.
        assertNull(cells.getItem(0));
        assertFalse(cells.isEnabled(5));
        assertTrue(cells.isEnabled(6));

        // A changed day regroups once the adapter reports the change.
        days.days.set(2, "wed");
        days.notifyDataSetChanged();
        // The wrapper is fetched again after the change; position 6 now holds the changed third
        // item in its own group.
        assertEquals("wed", grid.getAdapter().getItem(6));
    }

    @Test
    public void headerClickReportsTheGroupOrdinal() {
        StickyGridHeadersGridView grid = new StickyGridHeadersGridView(RuntimeEnvironment.getApplication());
        grid.setNumColumns(2);
        grid.setAdapter(new DayAdapter("mon", "tue"));
        // A one-element array lets the anonymous listener record the id; -1 marks that no click
        // arrived.
        final long[] clicked = {-1};
        grid.setOnHeaderClickListener(new StickyGridHeadersGridView.OnHeaderClickListener() {
            @Override
            public void onHeaderClick(android.widget.AdapterView<?> parent, View view, long headerId) {
                clicked[0] = headerId;
            }
        });
        // With "mon" and "tue" in two columns, the cells are header mon 0, filler 1, mon 2, filler
        // 3, header tue 4, so position 4 is the second header.
        View secondHeader = grid.getAdapter().getView(4, null, grid);
        secondHeader.performClick();
        // The listener gets the group's ordinal 1, not the hash-based header id DayAdapter returns
        // for "tue".
        assertEquals(1, clicked[0]);
    }
}
