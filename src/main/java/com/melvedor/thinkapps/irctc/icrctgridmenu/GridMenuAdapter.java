/*
 * Keeps GridMenu tiles in an adapter that starts empty. Each cell reuses a recycled view when one
 * is given and sets its icon from the tile's drawable id and its text from its title.
 */
package com.melvedor.thinkapps.irctc.icrctgridmenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvedor.thinkapps.irctc.R;

/**
 * Cells of the home grid, each an icon above its title. Tiles are added with add(GridMenu).
 */
public class GridMenuAdapter extends ArrayAdapter<GridMenu> {

    public GridMenuAdapter(Context context) {
        super(context, R.layout.layout_grid_menu_cell);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // attachToRoot is false because the grid adds the returned view itself; the parent is
        // passed only for layout parameters.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_grid_menu_cell, parent, false);
        }
        GridMenu menu = getItem(position);
        ((ImageView) convertView.findViewById(R.id.gridmenu_icon)).setImageResource(menu.drawable);
        ((TextView) convertView.findViewById(R.id.gridmenu_title)).setText(menu.title);
        return convertView;
    }
}
