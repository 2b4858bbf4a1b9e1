// Stand-in for com.special.ResideMenu.ResideMenu (the ResideMenu library): openMenu shows the items
// of one side in a panel (a Dialog on the activity at that edge of the screen); a click on an item
// (after its listener runs), closeMenu() or a touch outside closes it.
package com.special.ResideMenu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class ResideMenu {

    public static final int DIRECTION_LEFT = 0;
    public static final int DIRECTION_RIGHT = 1;

    private final Context context;
    private Activity activity;
    private final List<ResideMenuItem> leftItems = new ArrayList<ResideMenuItem>();
    private final List<ResideMenuItem> rightItems = new ArrayList<ResideMenuItem>();
    private Dialog panel;

    public ResideMenu(Context context) {
        this.context = context;
    }

    public void attachToActivity(Activity activity) {
        this.activity = activity;
    }

    public void addMenuItem(ResideMenuItem menuItem, int direction) {
        menuItem.menu = this;
        getMenuItems(direction).add(menuItem);
    }

    public List<ResideMenuItem> getMenuItems(int direction) {
        return direction == DIRECTION_LEFT ? leftItems : rightItems;
    }

    public void openMenu(int direction) {
        closeMenu();
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        for (ResideMenuItem item : getMenuItems(direction)) {
            if (item.getParent() != null) {
                ((ViewGroup) item.getParent()).removeView(item);
            }
            list.addView(item);
        }

        panel = new Dialog(activity != null ? activity : context);
        panel.requestWindowFeature(Window.FEATURE_NO_TITLE);
        panel.setContentView(list);
        panel.setCanceledOnTouchOutside(true);
        Window window = panel.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity((direction == DIRECTION_LEFT ? Gravity.START : Gravity.END) | Gravity.CENTER_VERTICAL);
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        panel.show();
    }

    public void closeMenu() {
        if (panel != null) {
            panel.dismiss();
            panel = null;
        }
    }

    public boolean isOpened() {
        return panel != null && panel.isShowing();
    }
}
