/*
 * Tests the theme picker that home's side menu opens. The first test taps the fourth of seven
 * theme cells and checks that the check mark and the picker background follow the tap. It then
 * checks that Done hands the choice back to home, that the choice is stored, and that new home and
 * find trains screens show it. The second test sets the isAppInReview remote config default to
 * false. It then checks that Done shows a rate popup, keeps the picker open and leaves the theme
 * at main_bg.
 */
package com.melvedor.thinkapps.irctc;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.melvedor.thinkapps.irctc.helpers.Helpers;
import com.melvedor.thinkapps.irctc.theme.IRCTCSelectThemeActivity;
import com.special.ResideMenu.ResideMenu;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class ThemeTest extends AppTestBase {

    /**
     * Forces a measure and layout pass at a fixed 1080×1800 size, because a GridView creates its
     * cell views only during layout. Before that pass, getChildAt finds no cells. The method is
     * called again before each read, so the cells reflect the latest tap.
     */
    private static GridView laidOut(Activity activity) {
        GridView grid = (GridView) activity.findViewById(R.id.gridview_theme);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1800);
        return grid;
    }

    /**
     * The cell argument is a child index, which matches the adapter position here because the grid
     * is never scrolled. The result is a drawable resource id, compared below against circle_check
     * and circle_uncheck.
     */
    private static int checkImage(Activity activity, int cell) {
        ImageView check = (ImageView) laidOut(activity).getChildAt(cell).findViewById(R.id.imgview_check);
        return shadowOf(check.getDrawable()).getCreatedFromResId();
    }

    /**
     * Compares resource ids rather than drawables. For example, main_bg before a pick and bg3
     * after one.
     */
    private static int background(Activity activity) {
        return shadowOf(activity.findViewById(R.id.root_layout).getBackground()).getCreatedFromResId();
    }

    /** Home's side menu, its theme item, and the picker it opens with the current theme checked. */
    private static IRCTCSelectThemeActivity openPicker(IRCTCHomeActivity home) {
        // Opens the side menu with a null view. Item 0 on the left side is the entry the test
        // expects to start the picker.
        home.onClickMenuButton(null);
        home.drawerMenu.getMenuItems(ResideMenu.DIRECTION_LEFT).get(0).performClick();
        IRCTCSelectThemeActivity picker = follow(home, IRCTCSelectThemeActivity.class);
        // Both tests start from main_bg, and in both the first cell is checked when the picker
        // opens.
        assertEquals(R.drawable.circle_check, checkImage(picker, 0));
        return picker;
    }

    @Test
    public void pickedThemeBecomesTheHomeBackground() {
        IRCTCHomeActivity home = Robolectric.buildActivity(IRCTCHomeActivity.class).setup().get();
        assertEquals(R.drawable.main_bg, background(home));
        IRCTCSelectThemeActivity picker = openPicker(home);
        assertEquals(7, laidOut(picker).getCount());

        laidOut(picker).getChildAt(3).performClick();
        assertEquals(R.drawable.bg3, background(picker));
        assertEquals(R.drawable.circle_check, checkImage(picker, 3));
        assertEquals(R.drawable.circle_uncheck, checkImage(picker, 0));
        picker.onClickDone(null);

        // Robolectric does not pass results between activities by itself. The test takes the
        // intent home started for a result and feeds the picker's result intent back to home with
        // receiveResult.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent startedForResult = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(startedForResult, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals(R.drawable.bg3, background(home));
        assertEquals(R.drawable.bg3, Helpers.getThemeInfo());
        // Freshly built home and find trains activities read the stored theme, showing that the
        // choice outlives the activity that received it.
        assertEquals(R.drawable.bg3, background(Robolectric.buildActivity(IRCTCHomeActivity.class).setup().get()));
        assertEquals(R.drawable.bg3, background(Robolectric.buildActivity(IRCTCFindTrainsActivity.class).setup().get()));
    }

    @Test
    public void notInReviewAndNotRatedAsksToRateFirst() {
        // Set before home is built, so the picker reads false when Done is pressed.
        FirebaseRemoteConfig.getInstance().setDefaults(Collections.<String, Object>singletonMap("isAppInReview", false));
        IRCTCHomeActivity home = Robolectric.buildActivity(IRCTCHomeActivity.class).setup().get();
        IRCTCSelectThemeActivity picker = openPicker(home);
        laidOut(picker).getChildAt(2).performClick();
        picker.onClickDone(null);

        Dialog rate = latestDialog();
        assertEquals("Rate us 5 stars!", ((TextView) rate.findViewById(R.id.txtview_popup_title)).getText().toString());
        // The popup blocks the choice: the picker stays open, sets no result, and the stored theme
        // and home background keep main_bg.
        assertFalse(picker.isFinishing());
        assertNull(shadowOf(picker).getResultIntent());
        assertEquals(R.drawable.main_bg, Helpers.getThemeInfo());
        assertEquals(R.drawable.main_bg, background(home));
    }
}
