// Stand-in for com.special.ResideMenu.ResideMenuItem (the ResideMenu library): a menu row with an
// icon and a title. A click runs the item's listener and then closes the open menu.
package com.special.ResideMenu;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ResideMenuItem extends LinearLayout {

    /**
     * The menu the item was added to.
     */
    ResideMenu menu;

    public ResideMenuItem(Context context, int icon, String title) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                context.getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);
        setClickable(true);

        ImageView iconView = new ImageView(context);
        iconView.setImageResource(icon);
        addView(iconView);

        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setPadding(padding, 0, 0, 0);
        addView(titleView);
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (menu != null) {
            menu.closeMenu();
        }
        return handled;
    }
}
