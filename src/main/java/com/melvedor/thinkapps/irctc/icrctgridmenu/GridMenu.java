package com.melvedor.thinkapps.irctc.icrctgridmenu;

/**
 * One tile of the home grid: its title, which the home screen matches clicks against, and its
 * icon's drawable resource id.
 */
public class GridMenu {

    public String title;
    public int drawable;

    public GridMenu(String title, int drawable) {
        this.title = title;
        this.drawable = drawable;
    }
}
