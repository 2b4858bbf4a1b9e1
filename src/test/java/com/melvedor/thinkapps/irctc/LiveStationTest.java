/*
 * Opens the live station screen from the home grid. It checks the results list for a known station
 * and the alerts shown for refused input or unusable answers. The second test calls the private
 * onSuccessResponse through reflection with hand-written JSON, so those answers are checked
 * without a network request.
 */
package com.melvedor.thinkapps.irctc;

import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvedor.thinkapps.irctc.helpers.StorageHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Live station. */
public class LiveStationTest extends AppTestBase {

    /**
     * Same start as the home tests but with a 2100 ms idle before home is followed; tile 8 of the
     * grid then opens the live station search.
     */
    private static IRCTCLiveStationActivity openLiveStation() {
        StorageHelper.setStringObject("chosen_language", "english");
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        IRCTCHomeActivity home = follow(logo, IRCTCHomeActivity.class);
        ((GridView) home.findViewById(R.id.menu_grid_view)).performItemClick(null, 8, 8);
        return follow(home, IRCTCLiveStationActivity.class);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Reads the message of the latest dialog, found under the SweetAlert library's content_text id
     * inside its window.
     */
    private static String dialogText() {
        return text(latestDialog().getWindow().getDecorView(), cn.pedant.SweetAlert.R.id.content_text);
    }

    @Test
    public void showsEveryTrainAtTheStation() throws Exception {
        IRCTCLiveStationActivity search = openLiveStation();
        ((TextView) search.findViewById(R.id.autcomplete_live_stationname)).setText("New Delhi (NDLS)");
        search.onClickLiveStatus(null);
        IRCTCLiveStationResultsViewActivity results = followWhenStarted(search, IRCTCLiveStationResultsViewActivity.class);

        assertEquals("Trains at New Delhi (NDLS)", text(results.getWindow().getDecorView(), R.id.livestation_title));
        ListView list = (ListView) results.findViewById(R.id.livestation_list);
        // Five trains are listed. Row 0 starts at this station, so its arrival reads Source. Row 1
        // ends here, so its departure reads Destn, and its expected arrival of 08:52 is the
        // scheduled 08:32 plus the 00:20 delay.
        assertEquals(5, list.getAdapter().getCount());
        View source = list.getAdapter().getView(0, null, list);
        assertEquals("12002(BHOPAL SHATABDI)", text(source, R.id.livestation_train));
        assertEquals("Scheduled: Arr Source, Dep 06:00", text(source, R.id.livestation_scheduled));
        assertEquals("Delay: Arr On Time, Dep On Time", text(source, R.id.livestation_delay));
        View arriving = list.getAdapter().getView(1, null, list);
        assertEquals("12951(MUMBAI RAJDHANI)", text(arriving, R.id.livestation_train));
        assertEquals("Scheduled: Arr 08:32, Dep Destn", text(arriving, R.id.livestation_scheduled));
        assertEquals("Expected: Arr 08:52, Dep Destn", text(arriving, R.id.livestation_estimated));
        assertEquals("Delay: Arr 00:20, Dep On Time", text(arriving, R.id.livestation_delay));
        assertEquals("Platform: 3", text(arriving, R.id.livestation_platform));

        // Help shows the help string in a custom dialog; the home button then returns to the home
        // screen.
        results.onClickHelp(null);
        assertEquals(results.getString(R.string.livestation_help), text(latestDialog().getWindow().getDecorView(), R.id.textview_custom_info_text_dialog));
        results.onClickgoHome(null);
        follow(results, IRCTCHomeActivity.class);
    }

    @Test
    public void unknownStationAndTheServiceErrorAreShown() {
        IRCTCLiveStationActivity search = openLiveStation();
        TextView station = (TextView) search.findViewById(R.id.autcomplete_live_stationname);
        // An empty name and a name not in the station list must get the same message.
        for (String typed : new String[]{"", "Nowhere (XYZ)"}) {
            station.setText(typed);
            search.onClickLiveStatus(null);
            assertEquals("Please enter a valid source station !", dialogText());
        }

        // Every station of the list has trains in the replacement server, so its answers are fed in.
        Dialog before = latestDialog();
        // An error field in the answer is shown as the alert text unchanged.
        ReflectionHelpers.callInstanceMethod(search, "onSuccessResponse",
                ClassParameter.from(String.class, "{\"error\":\"No trains at this station\"}"));
        assertEquals("No trains at this station", dialogText());
        // A titled answer with an empty scheduleData list gets the not-responding message instead
        // of a results screen, as the null started activity confirms.
        ReflectionHelpers.callInstanceMethod(search, "onSuccessResponse",
                ClassParameter.from(String.class, "{\"titleString\":\"Trains\",\"scheduleData\":[]}"));
        assertEquals(search.getString(R.string.server_not_responding), dialogText());
        assertNull(shadowOf(search).getNextStartedActivity());
    }
}
