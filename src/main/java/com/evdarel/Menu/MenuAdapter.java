/*
 * Backs the menu's ListView with one plain text row per string option. The row at the selected
 * position is painted light blue and the rest are transparent.
 */
package com.evdarel.Menu;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * One row per menu option; the selected row is highlighted.
 */
public class MenuAdapter extends BaseAdapter {
    private final ArrayList<String> options;
    /**
     * -1 means no row is selected.
     */
    private int selected = -1;

    public MenuAdapter(ArrayList<String> options) {
        this.options = options;
    }

    public void setViewSelected(int position, boolean checked) {
        // Unchecking clears only the selected row: with 2 selected, (2, false) gives -1 but (3,
        // false) keeps 2.
        selected = checked ? position : (selected == position ? -1 : selected);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public Object getItem(int position) {
        return options.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; the cast relies on simple_list_item_1's root being a
        // TextView.
        TextView row = (TextView) (convertView != null ? convertView : LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_1, parent, false));
        row.setText(options.get(position));
        row.setBackgroundColor(position == selected ? Color.rgb(227, 242, 253) : Color.TRANSPARENT);
        return row;
    }
}
