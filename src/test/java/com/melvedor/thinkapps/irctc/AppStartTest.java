/*
 * Walks the first launch and a later launch through the splash, the language popup and the home
 * grid. Each step reads StorageHelper or starts the next screen through AppTestBase.follow, so the
 * screens are built strictly in the order the app starts them.
 */
package com.melvedor.thinkapps.irctc;

import android.app.Dialog;
import android.widget.GridView;

import com.melvedor.thinkapps.irctc.helpers.StorageHelper;
import com.melvedor.thinkapps.irctc.icrctgridmenu.GridMenu;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class AppStartTest extends AppTestBase {

    @Test
    public void firstLaunchAsksTheLanguageThenShowsTheHomeGrid() {
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        // The splash counts the launch when it is created, so a first launch reads 1.
        assertEquals(1, StorageHelper.getIntObject("app_launch_count", 0));
        // The splash waits between 1.9 and 2.1 seconds of main-looper time: nothing is started at
        // 1900 ms, but a screen is queued by 2100 ms.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(logo).peekNextStartedActivity());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        ChooseLanguageActivity choose = follow(logo, ChooseLanguageActivity.class);
        Dialog popup = latestDialog();
        popup.findViewById(R.id.btn_hindi).performClick();
        assertEquals("hindi", StorageHelper.getStringObject("chosen_language"));

        IRCTCHomeActivity home = follow(choose, IRCTCHomeActivity.class);
        GridView grid = (GridView) home.findViewById(R.id.menu_grid_view);
        // After choosing Hindi, the home grid holds 15 tiles and the first tile's title is the
        // Hindi text.
        assertEquals(15, grid.getAdapter().getCount());
        assertEquals("स्टेशनों के बीच ट्रेनें", ((GridMenu) grid.getAdapter().getItem(0)).title);

        // English again from the side menu.
        home.onClickMenuButton(null);
        // Item 1 of the first side-menu group reopens the language popup.
        home.drawerMenu.getMenuItems(0).get(1).performClick();
        latestDialog().findViewById(R.id.btn_english).performClick();
        assertEquals("english", StorageHelper.getStringObject("chosen_language"));
        // Choosing a language restarts the home screen, so the new instance is followed to read
        // the English title.
        grid = (GridView) follow(home, IRCTCHomeActivity.class).findViewById(R.id.menu_grid_view);
        assertEquals("Trains Between Stations", ((GridMenu) grid.getAdapter().getItem(0)).title);
    }

    @Test
    public void laterLaunchGoesStraightHome() {
        // With a language already stored, the splash skips the language screen.
        StorageHelper.setStringObject("chosen_language", "english");
        // A splash left by back opens nothing once its time is up.
        ActivityController<LogoActivity> left = Robolectric.buildActivity(LogoActivity.class).setup();
        // Back is pressed and the splash is destroyed before its delay ends, and the pending start
        // must not fire once the time passes.
        left.get().onBackPressed();
        left.pause().stop().destroy();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertNull(shadowOf(left.get()).peekNextStartedActivity());

        // A fresh splash given the same 2100 ms goes straight to the home screen.
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        follow(logo, IRCTCHomeActivity.class);
    }
}
