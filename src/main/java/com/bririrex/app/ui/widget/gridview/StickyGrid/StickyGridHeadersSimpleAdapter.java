package com.bririrex.app.ui.widget.gridview.StickyGrid;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * 分组网格的适配器：相邻且 headerId 相同的条目归为一组，每组前显示 getHeaderView 给出的组头
 */
public interface StickyGridHeadersSimpleAdapter extends ListAdapter {

    long getHeaderId(int position);

    /**
     * position is the item position of the first item of the group.
     */
    View getHeaderView(int position, View convertView, ViewGroup parent);
}
