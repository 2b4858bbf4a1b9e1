package com.melvedor.thinkapps.irctc;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.melvedor.thinkapps.irctc.firebase.MyFirebaseInstanceIdService;
import com.melvedor.thinkapps.irctc.firebase.MyFirebaseMessagingService;
import com.melvedor.thinkapps.irctc.helpers.StorageHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewsAndNotificationsTest extends AppTestBase {

    private static final String NEWS_URL = "http://enquiry.melvedor.gov.in/mntes/enquiry?opt=MainMenu&subOpt=excep&excpType=EC";

    /**
     * Depth-first search from `view` that returns the first `Button` whose text equals `text`
     * exactly, or null when no descendant matches.
     */
    private static Button button(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * A `ListView` has no child rows until it is measured and laid out, so this forces an exact
     * 1080×1800 layout first; `getChildAt` on an unlaid list would return null.
     */
    private static ListView laidOut(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1800);
        return list;
    }

    /**
     * `row` is a child index among the rows that fit in the 1800-pixel layout, not an adapter
     * position, so it works only for rows on that first screen.
     */
    private static String rowText(ListView list, int row) {
        return ((TextView) laidOut(list).getChildAt(row).findViewById(R.id.txtview_notif)).getText().toString();
    }

    private static String loadedUrl(Activity detail) {
        return shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void bellClearsTheBadgeAndListsTheNewsWhoseRowsOpenTheirPage() {
        // The badge count is seeded before the activity is built so the home screen shows "2" when
        // it starts.
        StorageHelper.setIntObject("badge_count", 2);
        IRCTCHomeActivity home = Robolectric.buildActivity(IRCTCHomeActivity.class).setup().get();
        TextView badge = (TextView) home.findViewById(R.id.tv_badge);
        assertEquals("2", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());

        ((ViewGroup) badge.getParent()).getChildAt(0).performClick();
        IRCTCNotifViewActivity news = follow(home, IRCTCNotifViewActivity.class);
        assertEquals(0, StorageHelper.getIntObject("badge_count", -1));
        // Stays -1 unless a badge-update broadcast was sent; when there are several, the last one
        // read wins.
        int launcherBadge = -1;
        for (Intent broadcast : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(broadcast.getAction())) {
                launcherBadge = broadcast.getIntExtra("badge_count", -1);
            }
        }
        assertEquals(0, launcherBadge);

        ListView list = (ListView) news.findViewById(R.id.listview_notif);
        // Row 0 carries a url and row 1 does not, which the click checks further down depend on.
        assertEquals(2, list.getCount());
        assertEquals("Some trains are cancelled today. Tap to see the list.", rowText(list, 0));
        assertEquals("12951 Mumbai Rajdhani now has an extra 3A coach.", rowText(list, 1));

        // A changed item replaces its row; a closed news screen no longer follows the list.
        ActivityController<IRCTCNotifViewActivity> closed = Robolectric.buildActivity(IRCTCNotifViewActivity.class).setup().destroy();
        String changed = "12951 Mumbai Rajdhani now has two extra 3A coaches.";
        // Only the `message` child of one item is written, so the item count stays at two and only
        // row 1 changes.
        FirebaseDatabase.getInstance().getReference().child("notifications/-N002/message").setValue(changed);
        idle();
        assertEquals(2, list.getCount());
        assertEquals(changed, rowText(list, 1));
        assertEquals("12951 Mumbai Rajdhani now has an extra 3A coach.",
                rowText((ListView) closed.get().findViewById(R.id.listview_notif), 1));
        // The original text is written back so the rows match their first state for the checks
        // that follow.
        FirebaseDatabase.getInstance().getReference().child("notifications/-N002/message").setValue("12951 Mumbai Rajdhani now has an extra 3A coach.");
        idle();

        // A row without a url opens nothing; one with a url opens its page.
        laidOut(list).getChildAt(1).performClick();
        assertNull(shadowOf(news).getNextStartedActivity());
        list.getChildAt(0).performClick();
        IRCTCNotifDetailViewActivity detail = follow(news, IRCTCNotifDetailViewActivity.class);
        assertEquals(NEWS_URL, loadedUrl(detail));

        button(news.getWindow().getDecorView(), "Help").performClick();
        assertEquals("Get the complete the list of all News and Notifications!",
                ((TextView) latestDialog().findViewById(R.id.textview_custom_info_text_dialog)).getText().toString());
        button(news.getWindow().getDecorView(), "Home").performClick();
        follow(news, IRCTCHomeActivity.class);
        assertTrue(news.isFinishing());
    }

    /**
     * Reads the count stored for today's date under `push_list`, returning 0 when no entry carries
     * today's date.
     */
    private static long todaysPushes() {
        final Object[] value = new Object[1];
        // An aborted transaction reads the current value without writing anything; the one-element
        // array carries that value out of the anonymous handler.
        FirebaseDatabase.getInstance().getReference().child("push_list").runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData data) {
                value[0] = data.getValue();
                return Transaction.abort();
            }

            @Override
            public void onComplete(DatabaseError error, boolean committed, DataSnapshot snapshot) {
            }
        });
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        Long count = null;
        // Each entry is a map holding a `date` in the yyyyMMdd form built above and a `count`; the
        // `assertNull` fails if two entries share today's date.
        for (Object entry : ((Map<?, ?>) value[0]).values()) {
            if (today.equals(((Map<?, ?>) entry).get("date"))) {
                assertNull("one entry a day", count);
                count = (Long) ((Map<?, ?>) entry).get("count");
            }
        }
        return count == null ? 0 : count;
    }

    @Test
    public void pushPostsItsNotificationAndIsCountedForToday() {
        Application app = RuntimeEnvironment.getApplication();
        // Refreshing the token must subscribe the app to the topic that the pushes below are sent
        // on.
        Robolectric.buildService(MyFirebaseInstanceIdService.class).create().get().onTokenRefresh();
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("push_think_app"));

        // Counts are compared against this starting value because the store may already hold
        // pushes for today.
        long before = todaysPushes();
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("push_think_app").addData("title", "Fog")
                .addData("message", "Trains to Delhi run late.").addData("url", NEWS_URL).build());
        idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Fog", shadowOf(posted.get(0)).getContentTitle());
        assertEquals("Trains to Delhi run late.", shadowOf(posted.get(0)).getContentText());
        // The saved intent inside the notification's `PendingIntent` is used to build the detail
        // screen, which should show the push title and load its url.
        Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        IRCTCNotifDetailViewActivity detail = Robolectric.buildActivity(IRCTCNotifDetailViewActivity.class, tap).setup().get();
        assertEquals("Fog", ((TextView) detail.findViewById(R.id.textView2)).getText().toString());
        assertEquals(NEWS_URL, loadedUrl(detail));

        // A push for another page leaves the first notification on its own page.
        service.onMessageReceived(new RemoteMessage.Builder("push_think_app").addData("title", "Works")
                .addData("message", "Line blocks on Sunday.").addData("url", NEWS_URL + "?works").build());
        // After a second push with a different url, the first notification still opens its own url
        // rather than the newer one.
        assertEquals(NEWS_URL, shadowOf(posted.get(0).contentIntent).getSavedIntent().getStringExtra("url"));

        // A later push without a url opens the app, not the earlier page.
        service.onMessageReceived(new RemoteMessage.Builder("push_think_app").addData("title", "Holiday")
                .addData("message", "Extra trains on Sunday.").build());
        idle();
        posted = shadowOf(nm).getAllNotifications();
        // The three shown notifications are the titled pushes Fog, Works and Holiday.
        assertEquals(3, posted.size());
        tap = shadowOf(posted.get(2).contentIntent).getSavedIntent();
        // A push that has no url opens the app's first screen.
        assertEquals(LogoActivity.class.getName(), tap.getComponent().getClassName());

        // A push without title and message shows nothing but is counted.
        service.onMessageReceived(new RemoteMessage.Builder("push_think_app").addData("url", NEWS_URL).build());
        idle();
        assertEquals(3, shadowOf(nm).getAllNotifications().size());
        // The count rises by four: the three shown pushes plus the one that showed nothing.
        assertEquals(before + 4, todaysPushes());
        // The badge equals the three notifications shown, not the four pushes counted.
        assertEquals(3, StorageHelper.getIntObject("badge_count", 0));
    }

    @Test
    public void exceptionTilesLoadTheirPageThenRunItsScriptOnce() {
        IRCTCHomeActivity home = Robolectric.buildActivity(IRCTCHomeActivity.class).setup().get();
        GridView grid = (GridView) home.findViewById(R.id.menu_grid_view);
        // Each row lists the grid position, the expected screen title and the exception code that
        // ends the page URL and is passed to the script.
        String[][] tiles = {{"11", "Cancelled Trains", "EC"}, {"12", "Rescheduled Trains", "ER"}, {"13", "Diverted Trains", "ED"}};
        for (String[] tile : tiles) {
            int position = Integer.parseInt(tile[0]);
            home.onItemClick(grid, null, position, position);
            idle();
            IRCTCNotifDetailViewActivity detail = follow(home, IRCTCNotifDetailViewActivity.class);
            assertEquals(tile[1], ((TextView) detail.findViewById(R.id.textView2)).getText().toString());
            String page = "http://enquiry.melvedor.gov.in/mntes/enquiry?opt=MainMenu&subOpt=excep&excpType=" + tile[2];
            assertEquals(page, loadedUrl(detail));

            WebView webView = (WebView) detail.findViewById(R.id.webview);
            String script = "javascript:( function () { var resultSrc = onMainMenu('excep','" + tile[2] + "'); "
                    + "window.HTMLOUT.someCallback(resultSrc); } ) ()";
            // Finishing the page for the first time loads a `javascript:` URL that calls
            // `onMainMenu` with the tile's code and hands the result to the `HTMLOUT` callback.
            shadowOf(webView).getWebViewClient().onPageFinished(webView, page);
            assertEquals(script, loadedUrl(detail));
            // Loading the page again and finishing it again leaves the page as the last URL, so
            // the script is injected only once.
            webView.loadUrl(page);
            shadowOf(webView).getWebViewClient().onPageFinished(webView, page);
            assertEquals(page, loadedUrl(detail));
        }
    }
}
