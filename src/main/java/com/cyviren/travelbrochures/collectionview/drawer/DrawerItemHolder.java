/*
 * Binds a DrawerMenuItem to the row, looking the title view up once at construction. It keeps the
 * bound item so the adapter's click listener can tell which row was tapped.
 */
package com.cyviren.travelbrochures.collectionview.drawer;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cyviren.travelbrochures.R;

/**
 * One drawer row (R.layout.view_drawer_item): its title, marked when selected.
 */
public class DrawerItemHolder extends RecyclerView.ViewHolder {
    private final TextView _titleView;
    private DrawerMenuItem _item;

    public DrawerItemHolder(View itemView) {
        super(itemView);
        _titleView = (TextView) itemView.findViewById(R.id.drawer_item_title);
    }

    public void bind(DrawerMenuItem item, boolean selected) {
        _item = item;
        _titleView.setText(item.title);
        // Both selected and activated are set, so a background keyed to either state shows the
        // mark.
        itemView.setSelected(selected);
        itemView.setActivated(selected);
    }

    public DrawerMenuItem getItem() {
        return _item;
    }
}
