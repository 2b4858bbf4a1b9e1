/*
 * Drives the seat map feature from the home grid under Robolectric. It opens the tile at position
 * 9, counts the coach rows in the seat map list, clicks the Garib Rath row, and checks that the
 * result screen shows that title and the garib_rath drawable.
 */
package com.melvedor.thinkapps.irctc;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melvedor.thinkapps.irctc.helpers.StorageHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SeatMapTest extends AppTestBase {

    @Test
    public void seatMapFromTheHomeTileToACoachImage() {
        // Stored before the home activity is built, so the language value is already saved when
        // the activity sets up.
        StorageHelper.setStringObject("chosen_language", "english");
        IRCTCHomeActivity home = Robolectric.buildActivity(IRCTCHomeActivity.class).setup().get();
        idle();
        GridView grid = (GridView) home.findViewById(R.id.menu_grid_view);
        // Position 9 is zero-based, so this opens the tenth tile of the grid.
        home.onItemClick(grid, null, 9, 9);
        IRCTCSeatMapActivity seatMap = follow(home, IRCTCSeatMapActivity.class);

        ListView list = (ListView) seatMap.findViewById(R.id.listview_seatmap);
        ListAdapter adapter = list.getAdapter();
        View garibRath = null;
        int coaches = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Passing a null convertView makes the adapter inflate a fresh view for each row.
            View cell = adapter.getView(i, null, list);
            TextView title = (TextView) cell.findViewById(R.id.item_title);
            // Rows that lack an item_title view are other kinds of row, so they are neither
            // counted nor matched.
            if (title != null) {
                coaches++;
                if (title.getText().toString().equals("Garib Rath")) {
                    garibRath = cell;
                }
            }
        }
        // If no row reads Garib Rath, garibRath stays null and the click below throws a
        // NullPointerException.
        assertEquals(10, coaches);
        garibRath.performClick();
        // Advances the main looper clock by 300 ms, so work that the click posted with a delay up
        // to that long runs before the next screen is looked up.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        IRCTCSeatMapResultActivity result = follow(seatMap, IRCTCSeatMapResultActivity.class);
        assertEquals("Garib Rath", ((TextView) result.findViewById(R.id.txtview_seatmap_title)).getText().toString());
        ImageView image = (ImageView) result.findViewById(R.id.imgview_seatmap_detail);
        assertEquals(R.drawable.garib_rath, shadowOf(image.getDrawable()).getCreatedFromResId());
    }
}
