/*
 * Wraps a StickyGridHeadersSimpleAdapter in an inner adapter that turns the items into a flat list
 * of grid cells. Each run of adjacent items with the same header id gets a header cell, then
 * filler cells up to the end of that row, and the group's last row is filled out the same way.
 * setAdapter creates the wrapper, and setNumColumns rebuilds its cell list because the layout
 * depends on the column count; changes in the wrapped adapter reach the wrapper through a data set
 * observer. A header cell measures itself to the grid's full width, and a filler copies the height
 * of the view handed out just before it, so each row keeps one height. Header taps go to
 * OnHeaderClickListener rather than to the grid's item clicks, because header and filler cells
 * report themselves disabled.
 */
package com.bririrex.app.ui.widget.gridview.StickyGrid;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 分组网格：适配器为 StickyGridHeadersSimpleAdapter 时，每组前插入一行占满整行宽的组头。
 * 组头行的其余格子和每组最后一行的空格子由占位格填充，高度与同行前一格相同。
 */
public class StickyGridHeadersGridView extends GridView {

    /**
     * Read by each HeaderCell's own click listener; while null, header taps do nothing.
     */
    private OnHeaderClickListener onHeaderClickListener;
    /**
     * Non-null only while the current adapter is a StickyGridHeadersSimpleAdapter; position
     * mapping and rebuilds go through it.
     */
    private WrapperAdapter wrapperAdapter;
    /**
     * Last value given to setNumColumns; while it is 0 or less, getColumnCount falls back to the
     * grid's own count.
     */
    private int numColumns;

    /**
     * 组头点击回调；headerId 为组的序号，第一组为 0
     */
    public interface OnHeaderClickListener {
        void onHeaderClick(AdapterView<?> parent, View view, long headerId);
    }

    public StickyGridHeadersGridView(Context context) {
        super(context);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnHeaderClickListener(OnHeaderClickListener listener) {
        this.onHeaderClickListener = listener;
    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        this.numColumns = numColumns;
        // The cell list is built for one column count, so it must be rebuilt here or headers and
        // fillers would land mid-row.
        if (wrapperAdapter != null) {
            wrapperAdapter.rebuild();
        }
    }

    /**
     * Columns fixed by setNumColumns or the layout; 1 while the grid has no fixed count.
     */
    int getColumnCount() {
        // A count of 0 or less from either source becomes 1, which also keeps the modulo in padRow
        // from dividing by zero.
        int n = numColumns > 0 ? numColumns : getNumColumns();
        return n > 0 ? n : 1;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old wrapper stops observing its delegate, so later changes there no longer rebuild a
        // wrapper the grid has dropped.
        if (wrapperAdapter != null) {
            wrapperAdapter.release();
            wrapperAdapter = null;
        }
        // Any other adapter is passed through unwrapped, and the grid then shows no headers or
        // fillers.
        if (adapter instanceof StickyGridHeadersSimpleAdapter) {
            wrapperAdapter = new WrapperAdapter((StickyGridHeadersSimpleAdapter) adapter);
            super.setAdapter(wrapperAdapter);
        } else {
            super.setAdapter(adapter);
        }
    }

    /**
     * position is an item position of the wrapped adapter; the grid scrolls to the header of the
     * group holding it.
     */
    @Override
    public void smoothScrollToPosition(int position) {
        if (wrapperAdapter != null) {
            // Turns the item position into the cell index of its group's header, so the header row
            // scrolls into view along with the item.
            position = wrapperAdapter.headerPositionOf(position);
        }
        super.smoothScrollToPosition(position);
    }

    /**
     * Cell kinds inside the wrapper; these are distinct from the view type numbers reported to
     * GridView, which getItemViewType derives.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_FILLER = 2;

    /**
     * One grid cell of the wrapped layout: an item, a group header or a filler.
     */
    private static final class Cell {
        int type;
        /**
         * Position in the wrapped adapter; for a header it is the first item of its group, for a
         * filler -1.
         */
        int itemPosition;
        /**
         * 0-based group index in order of appearance; also the id passed to OnHeaderClickListener.
         */
        int section;
    }

    /**
     * Adapter the grid actually sees: every header and filler is a grid position too, so getCount
     * is the padded cell count, not the item count.
     */
    private final class WrapperAdapter extends BaseAdapter {
        private final StickyGridHeadersSimpleAdapter delegate;
        private final List<Cell> cells = new ArrayList<>();
        /**
         * View returned by the most recent getView call; a FillerCell takes its height from it.
         */
        private View lastView;
        private final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                rebuild();
            }

            @Override
            public void onInvalidated() {
                // The cell list is rebuilt before the grid hears of the invalidation, so any count
                // it then reads already matches.
                rebuild();
                notifyDataSetInvalidated();
            }
        };

        WrapperAdapter(StickyGridHeadersSimpleAdapter delegate) {
            this.delegate = delegate;
            delegate.registerDataSetObserver(observer);
            // Builds the cells without notifying, since no grid holds this adapter yet.
            rebuildCells();
        }

        void release() {
            delegate.unregisterDataSetObserver(observer);
        }

        void rebuild() {
            rebuildCells();
            // Cells change first, so getCount and getView agree by the time the grid reacts to the
            // notification.
            notifyDataSetChanged();
        }

        /**
         * Example with 3 columns and header ids 7, 7, 7, 9: header at cell 0, fillers at 1 and 2,
         * items 0 to 2 at cells 3 to 5, then the second group's header at 6, fillers at 7 and 8,
         * item 3 at 9, and closing fillers at 10 and 11, 12 cells in all.
         */
        private void rebuildCells() {
            cells.clear();
            int columns = getColumnCount();
            int count = delegate.getCount();
            int section = -1;
            long lastHeaderId = 0;
            for (int i = 0; i < count; i++) {
                long headerId = delegate.getHeaderId(i);
                // A new group starts at the first item and wherever the id differs from the
                // previous item's, so equal ids that are not adjacent form separate groups.
                if (i == 0 || headerId != lastHeaderId) {
                    // Closes the previous group's last row so the header starts a new row; with no
                    // cells yet it adds nothing.
                    padRow(columns, section);
                    section++;
                    lastHeaderId = headerId;
                    cells.add(cell(TYPE_HEADER, i, section));
                    // Fillers after the header leave it the only real cell in its row.
                    padRow(columns, section);
                }
                cells.add(cell(TYPE_ITEM, i, section));
            }
            // Pads the last group's final row; an empty delegate leaves the list empty.
            padRow(columns, section);
        }

        private void padRow(int columns, int section) {
            // Adds cells until the list ends on a row boundary; a size already a multiple of
            // columns gets none.
            while (cells.size() % columns != 0) {
                cells.add(cell(TYPE_FILLER, -1, section));
            }
        }

        private Cell cell(int type, int itemPosition, int section) {
            Cell c = new Cell();
            c.type = type;
            c.itemPosition = itemPosition;
            c.section = section;
            return c;
        }

        /**
         * Finds the section of the cell showing itemPosition, then the first header of that
         * section. With the cells above, item 3 is in section 1, whose header is cell 6. An
         * unknown position keeps section -1, matches no header, and falls back to itemPosition
         * clamped into the cell range, or 0 for an empty list.
         */
        int headerPositionOf(int itemPosition) {
            int section = -1;
            for (Cell c : cells) {
                if (c.type == TYPE_ITEM && c.itemPosition == itemPosition) {
                    section = c.section;
                    break;
                }
            }
            for (int i = 0; i < cells.size(); i++) {
                if (cells.get(i).type == TYPE_HEADER && cells.get(i).section == section) {
                    return i;
                }
            }
            return Math.max(0, Math.min(itemPosition, cells.size() - 1));
        }

        @Override
        public int getCount() {
            return cells.size();
        }

        @Override
        public Object getItem(int position) {
            Cell c = cells.get(position);
            // Headers and fillers have no data item, so they give null here and -1 as their id.
            return c.type == TYPE_ITEM ? delegate.getItem(c.itemPosition) : null;
        }

        @Override
        public long getItemId(int position) {
            Cell c = cells.get(position);
            return c.type == TYPE_ITEM ? delegate.getItemId(c.itemPosition) : -1;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            Cell c = cells.get(position);
            return c.type == TYPE_ITEM && delegate.isEnabled(c.itemPosition);
        }

        @Override
        public int getViewTypeCount() {
            // The delegate's types keep their numbers; the two numbers just past them are reserved
            // for headers and fillers.
            return delegate.getViewTypeCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            Cell c = cells.get(position);
            // Example: a delegate with 2 view types reports 0 or 1 for items, 2 for headers and 3
            // for fillers, so recycled views never cross kinds.
            int base = delegate.getViewTypeCount();
            if (c.type == TYPE_HEADER) {
                return base;
            }
            if (c.type == TYPE_FILLER) {
                return base + 1;
            }
            return delegate.getItemViewType(c.itemPosition);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Cell c = cells.get(position);
            View view;
            if (c.type == TYPE_HEADER) {
                HeaderCell headerCell = convertView instanceof HeaderCell ? (HeaderCell) convertView
                        : new HeaderCell(getContext());
                // The header view from an earlier binding is offered back to the delegate for
                // reuse.
                View old = headerCell.getChildCount() > 0 ? headerCell.getChildAt(0) : null;
                View header = delegate.getHeaderView(c.itemPosition, old, headerCell);
                // Only a different view replaces the child; a reused one stays attached as it is.
                if (header != old) {
                    headerCell.removeAllViews();
                    headerCell.addView(header);
                }
                // Updates the section and header view that the click listener reports.
                headerCell.bind(c.section, header);
                view = headerCell;
            } else if (c.type == TYPE_FILLER) {
                FillerCell filler = convertView instanceof FillerCell ? (FillerCell) convertView
                        : new FillerCell(getContext());
                // GridView builds a row left to right, so the previous view returned is the
                // cell to the left in the same row.
                filler.refView = lastView;
                view = filler;
            } else {
                view = delegate.getView(c.itemPosition, convertView, parent);
            }
            // Recorded for every cell kind, so a filler right after a header copies the header
            // cell's height.
            lastView = view;
            return view;
        }
    }

    /**
     * Holds a group header and spans the whole grid width.
     */
    private final class HeaderCell extends FrameLayout {
        /**
         * Group index and view from the last bind, read when the cell is tapped.
         */
        private int section;
        private View header;

        HeaderCell(Context context) {
            super(context);
            // The cell handles its own taps, because the adapter reports header positions as
            // disabled to the grid.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onHeaderClickListener != null) {
                        onHeaderClickListener.onHeaderClick(StickyGridHeadersGridView.this, header, section);
                    }
                }
            });
        }

        void bind(int section, View header) {
            this.section = section;
            this.header = header;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Width is the grid's content width rather than the column width, so the header
            // reaches over the fillers to its right.
            int width = StickyGridHeadersGridView.this.getWidth()
                    - StickyGridHeadersGridView.this.getPaddingLeft()
                    - StickyGridHeadersGridView.this.getPaddingRight();
            // Until the grid has been laid out its width is 0, so the width offered by the spec is
            // used instead.
            if (width <= 0) {
                width = MeasureSpec.getSize(widthMeasureSpec);
            }
            // Height is left unspecified, so the header takes its own natural height.
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
    }

    /**
     * Empty cell as tall as the cell to its left, so the row keeps one height.
     */
    private static final class FillerCell extends View {
        /**
         * Set on each getView; the cell takes its measured height, or 0 while it is unset.
         */
        View refView;

        FillerCell(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int height = refView != null ? refView.getMeasuredHeight() : 0;
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        }
    }
}
