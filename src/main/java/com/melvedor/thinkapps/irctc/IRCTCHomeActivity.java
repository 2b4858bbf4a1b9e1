/*
 * Shows the app's home screen: a grid of feature tiles whose taps start other activities, a
 * notification badge, and a popup picked by remote config at launch. onCreate opens a notification
 * detail page when launched with a data bundle carrying a URL, then builds the grid from localized
 * titles. Taps on four tiles, and the back key, may first show an interstitial ad. In that case
 * the chosen target is parked in the title field and acted on only when the ad listener reports
 * the ad closed, through interstitialAdClosed. Tile titles serve both as labels and as the keys
 * that onItemClick matches against.
 */
package com.melvedor.thinkapps.irctc;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.melvedor.thinkapps.irctc.DestinationAlarm.DestinationAlarmActivity;
import com.melvedor.thinkapps.irctc.ui.booking.confirmtkt.ConfirmTktBookingActivity;
import com.melvedor.thinkapps.irctc.currentbooking.IRCTCCurrentBookingViewActivity;
import com.melvedor.thinkapps.irctc.firebase.FirebaseRemoteConfigManager;
import com.melvedor.thinkapps.irctc.helpers.AdsUtil;
import com.melvedor.thinkapps.irctc.helpers.Helpers;
import com.melvedor.thinkapps.irctc.helpers.StorageHelper;
import com.melvedor.thinkapps.irctc.icrctgridmenu.GridMenu;
import com.melvedor.thinkapps.irctc.icrctgridmenu.GridMenuAdapter;
import com.melvedor.thinkapps.irctc.listeners.AdsListener;
import com.melvedor.thinkapps.irctc.managers.IRCTCBookingManager;
import com.melvedor.thinkapps.irctc.rate.IRCTCRate;

import java.util.ArrayList;
import java.util.List;

/**
 * onCreate registers the activity as the ads listener, so onAdClosed and onAdFailedToLoad arrive
 * here. As the grid's item click listener it also receives the tile taps.
 */
public class IRCTCHomeActivity extends IRCTCBaseActivity implements AdapterView.OnItemClickListener, AdsListener {


    /**
     * Tiles in display order. onItemClick indexes this list by the clicked position, which works
     * because setupGridMenu adds the same items to the adapter in the same order.
     */
    List<GridMenu> gridMenuItems;
    GridMenuAdapter gridMenuAdapter;
    /**
     * Target pending behind an interstitial ad: SEAT_MAP, CANCELED_TRAINS, RESCHEDULED_TRAINS,
     * DIVERTED_TRAINS or HOME_SCREEN, read by interstitialAdClosed. It must hold the very field
     * reference, since four of those checks compare with ==.
     */
    private String title;


    // Default titles; replaced by localized strings in initGridMenuTitles()
    private String ALL_TRAINS = "Trains Between Stations";

    private String TRAIN_SCHEDULE = "Train Schedule";

    private String PNR_STATUS = "PNR Status";

    private String SEAT_AVAILABILITY = "Seat Availability";

    private String FARE_ENQUIRY = "Fare Enquiry";

    private String TRAIN_LIVE_STATUS = "Live Train Status";

    private String LIVE_STATION_INFO = "Live Station Info";

    private String SEAT_MAP = "Seat Map";

    private String FEEDBACK_RATING = "Feedback/Rating";


    private String Book_Cancel_Tickets = "Book/Cancel Tickets";

    private String CANCELED_TRAINS = "Canceled Trains";

    private String CURRENT_AVAILABILITY = "Current Availability";


    private String DESTINATION_ALARM = "Destination Alarm";


    private String DIVERTED_TRAINS = "Diverted Trains";

    private String RESCHEDULED_TRAINS = "Rescheduled Trains";

    /**
     * Not a tile. It marks the back-key path in title, so that a closed ad leads to the exit
     * dialog.
     */
    private String HOME_SCREEN = "home_screen";

    /**
     * Forwards the notification's title and url to the detail view. A missing title becomes an
     * empty string. The local title shadows the field, so any pending ad target is left untouched.
     */
    private void handleNotificationIntent(Bundle bundleExtra){
        Intent notifDetailIntent;
        String title = "";
        if(bundleExtra.containsKey("title")) {
            title = bundleExtra.getString("title");
        }
        notifDetailIntent = new Intent(IRCTCHomeActivity.this, IRCTCNotifDetailViewActivity.class);
        notifDetailIntent.putExtra("title", title);
        notifDetailIntent.putExtra("url", bundleExtra.getString("url"));
        startActivity(notifDetailIntent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialised only once; later creations of this activity skip the call.
        if(!FacebookSdk.isInitialized()){
            FacebookSdk.sdkInitialize(this);
        }
        setContentView(R.layout.activity_irctcmain);


        //Set ads listener
        setAdsListener(this);
        isHomeScreen=true;

        //Handle Notifications Intent
        Intent callingIntent = getIntent();
        // The notification route applies only when the extras hold a bundle named data whose url
        // is non-empty. The detail page then opens on top of this screen, which still finishes its
        // own setup below.
        if(callingIntent!=null && callingIntent.getExtras()!=null) {
            if (callingIntent.getBundleExtra("data") != null) {
                Bundle dataBundle = callingIntent.getBundleExtra("data");
                if (dataBundle.containsKey("url") && !dataBundle.getString("url").isEmpty()) {
                    handleNotificationIntent(dataBundle);
                }
            }

        }

        setupGridMenu();

        refreshContent();

        // At most one popup per launch. A value matching none of the five names shows nothing.
        String popupToShow =  FirebaseRemoteConfigManager.getPopupToShow(this);
        // On OK the store page for this package opens. If no installed app resolves the view
        // intent, a short toast is shown instead, so startActivity is never called with nothing to
        // handle it.
        if(popupToShow.equalsIgnoreCase("update_app")){
            Helpers.showUpdatePopup(this, new IRCTCDialogResponse() {
                @Override
                public void okResponse() {
                    String appPackageName = getPackageName();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
                    if(intent.resolveActivity(getPackageManager())!=null){
                        startActivity(intent);
                    }else{
                        Toast.makeText(IRCTCHomeActivity.this,"Unable to update the app at this time",Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }else if(popupToShow.equalsIgnoreCase("rate_app")){
            IRCTCRate.getInstance(this).showDialog();
        }else if(popupToShow.equalsIgnoreCase("invite_app")){

            Helpers.showInvitePopup(this, new IRCTCDialogResponse() {
                @Override
                public void okResponse() {
                    // The invited_app flag is stored as soon as the user accepts, before the share
                    // chooser opens, so it is set even if nothing is shared.
                    StorageHelper.setBooleanObject("invited_app",true);
                    String appLink = "https://play.google.com/store/apps/details?id=" + getPackageName();
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT,String.format("please go to link %s",appLink));
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT,"I think you will love the Indian Railway IRCTC info app for the Android!");
                    sendIntent.setType("text/plain");
                    IRCTCHomeActivity.this.startActivity(Intent.createChooser(sendIntent,"Share Info using..."));
                }
            });
        }else if(popupToShow.equalsIgnoreCase("like_fb_page")){
            // This popup is skipped once the stored flag like_fb_popup_once_shown is true; an
            // unset flag counts as false.
            if(!StorageHelper.getBooleanObject("like_fb_popup_once_shown",false)){
                Helpers.showFacebookLikePopup(this, new IRCTCDialogResponse() {
                    @Override
                    public void okResponse() {
                        // Passes null as the view, which onClickToFacebook never reads.
                        IRCTCHomeActivity.this.onClickToFacebook(null);
                    }
                });
            }
        }else if(popupToShow.equalsIgnoreCase("theme_change")){
            Helpers.showPersonalizeThemePopup(this, new IRCTCDialogResponse() {
                @Override
                public void okResponse() {
                    openThemeSelection();
                }
            });
        }

    }

    @Override
    public void onBackPressed() {
        // Marks the exit path before the ad check, so interstitialAdClosed opens the exit dialog
        // once the ad closes. With no ad allowed, the key goes straight to the default back
        // handling and no dialog appears.
        title = HOME_SCREEN;
        if(AdsUtil.canShowInterstitial(this)){
            AdsUtil.showAds();
        }else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The count defaults to 0 when nothing is stored. Example: 3 shows a visible 3, while 0
        // hides the view but keeps its space. A negative count sets the text yet leaves visibility
        // as it was.
        int badgeCount = StorageHelper.getIntObject("badge_count",0);

        TextView badgeView = (TextView) findViewById(R.id.tv_badge);
        badgeView.setText(String.valueOf(badgeCount));

        if(badgeCount==0){
            badgeView.setVisibility(View.INVISIBLE);
        }else if(badgeCount>0){
            badgeView.setVisibility(View.VISIBLE);
        }

        // Because onResume follows onCreate, this runs a second time at first launch, right after
        // the call in onCreate, and again on every return to the screen.
        refreshContent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void showHelp() {
        Helpers.showMessageDialog(this,getString(R.string.press_home_icon));
    }

    public void onClickToFacebook(View v){
        // The page URL comes from remote config. If it is empty, nothing happens and no flag is
        // written. Otherwise the flag is stored before the resolve check, so it is set even when
        // only the toast appears.
        String fbRemoteConfigValue =  FirebaseRemoteConfigManager.getFirebaseRemoteConfigValue("facebookPageURL").asString();
        if(fbRemoteConfigValue!=null && !fbRemoteConfigValue.isEmpty()){
            StorageHelper.setBooleanObject("irctc_like_fb_page_popup_shown",true);
            Intent sendIntent = new Intent(Intent.ACTION_VIEW);
            sendIntent.setData(Uri.parse(fbRemoteConfigValue));
            if(sendIntent.resolveActivity(getPackageManager())!=null){
                startActivity(sendIntent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }else{
                Toast.makeText(this,"Unable Like on Facebook",Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void onClickToRateApp(View v){
        IRCTCRate.getInstance(this).showDialog();

    }

    public void onClickNotification(View v){
        Intent intent = new Intent(IRCTCHomeActivity.this, IRCTCNotifViewActivity.class);
        startActivity(intent);
        // The home screen finishes after starting the notification list, so leaving that list does
        // not return to this instance.
        finish();
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    /**
     * Replaces each default title with its string resource. This must run before the grid is
     * built, because the tiles copy these values and onItemClick compares against the same fields.
     */
    private void initGridMenuTitles(){
        ALL_TRAINS = getString(R.string.trains_between_stations);

        TRAIN_SCHEDULE = getString(R.string.train_schedule);

        PNR_STATUS = getString(R.string.pnr_status);

        SEAT_AVAILABILITY = getString(R.string.seat_availability_normal);

        FARE_ENQUIRY = getString(R.string.fare_enquiry_normal);

        TRAIN_LIVE_STATUS = getString(R.string.live_train_status_normal);

        LIVE_STATION_INFO = getString(R.string.live_station_info_normal);

        SEAT_MAP = getString(R.string.seat_map_normal);

        FEEDBACK_RATING = getString(R.string.feed_back_rating_normal);


        Book_Cancel_Tickets = getString(R.string.book_cancel_normal);

        CANCELED_TRAINS = getString(R.string.canceled_trains_normal);

        CURRENT_AVAILABILITY = getString(R.string.current_availability_normal);


        DESTINATION_ALARM =getString(R.string.destination_alarm_normal);


        DIVERTED_TRAINS = getString(R.string.diverted_trains);

        RESCHEDULED_TRAINS = getString(R.string.rescheduled_trains);

        HOME_SCREEN = getString(R.string.home_screen_normal);
    }


    /**
     * Builds fifteen tiles in the order shown. The list and the adapter must keep that same order,
     * since the position from a click indexes the list.
     */
    private void setupGridMenu() {

        initGridMenuTitles();

        gridMenuAdapter = new GridMenuAdapter(this);
        final GridView gridView = (GridView) findViewById(R.id.menu_grid_view);
        gridMenuItems = new ArrayList<GridMenu>();
        gridMenuItems.add(new GridMenu(ALL_TRAINS, R.drawable.all_train));
        gridMenuItems.add(new GridMenu(TRAIN_SCHEDULE, R.drawable.train_schedule));
        gridMenuItems.add(new GridMenu(PNR_STATUS, R.drawable.pnr_status));

        gridMenuItems.add(new GridMenu(CURRENT_AVAILABILITY, R.drawable.current_avail));
        gridMenuItems.add(new GridMenu(SEAT_AVAILABILITY, R.drawable.seat_available));
        gridMenuItems.add(new GridMenu(DESTINATION_ALARM, R.drawable.destination_alarm));
        gridMenuItems.add(new GridMenu(TRAIN_LIVE_STATUS, R.drawable.live_train));
        gridMenuItems.add(new GridMenu(Book_Cancel_Tickets, R.drawable.ticket));
        gridMenuItems.add(new GridMenu(LIVE_STATION_INFO, R.drawable.live_station));
        gridMenuItems.add(new GridMenu(SEAT_MAP, R.drawable.seat_map));
        gridMenuItems.add(new GridMenu(FARE_ENQUIRY, R.drawable.fair_enquiry));
        gridMenuItems.add(new GridMenu(CANCELED_TRAINS, R.drawable.canceled_trains));
        gridMenuItems.add(new GridMenu(RESCHEDULED_TRAINS, R.drawable.rescheduled_trains));
        gridMenuItems.add(new GridMenu(DIVERTED_TRAINS, R.drawable.diverted_trains));
        gridMenuItems.add(new GridMenu(FEEDBACK_RATING, R.drawable.feedback));


        for (GridMenu menu : gridMenuItems) {
            gridMenuAdapter.add(menu);
        }


        gridView.setAdapter(gridMenuAdapter);
        gridView.setOnItemClickListener(this);

    }

    public void onClickMenuButton(View view){
        drawerMenu.openMenu(0);
    }

    private void showSeatMap() {
        Intent seatMapIntent = new Intent(IRCTCHomeActivity.this, IRCTCSeatMapActivity.class);
        startActivity(seatMapIntent);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    private void showCanceledTrains() {
        Intent cancelTrainsIntent = new Intent(IRCTCHomeActivity.this,IRCTCNotifDetailViewActivity.class);
        // The remote config value may hold several entries joined by a double comma, and only the
        // first is used. Example: a,,b yields a, and a value without ,, is used whole.
        String url = FirebaseRemoteConfigManager.getFirebaseRemoteConfigValue("canceledTrainsURL").asString().split(",,")[0];
        cancelTrainsIntent.putExtra("url",url);
        cancelTrainsIntent.putExtra("title",CANCELED_TRAINS);
        startActivity(cancelTrainsIntent);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    private void showRescheduleTrains() {
        Intent rescheduleTrainsIntent = new Intent(IRCTCHomeActivity.this,IRCTCNotifDetailViewActivity.class);
        String url = FirebaseRemoteConfigManager.getFirebaseRemoteConfigValue("rescheduledTrainsURL").asString().split(",,")[0];
        rescheduleTrainsIntent.putExtra("url",url);
        rescheduleTrainsIntent.putExtra("title",RESCHEDULED_TRAINS);
        startActivity(rescheduleTrainsIntent);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    private void showDivertedTrains() {
        Intent divertedTrainsIntent = new Intent(IRCTCHomeActivity.this,IRCTCNotifDetailViewActivity.class);
        String url = FirebaseRemoteConfigManager.getFirebaseRemoteConfigValue("divertedTrainsURL").asString().split(",,")[0];
        divertedTrainsIntent.putExtra("url",url);
        divertedTrainsIntent.putExtra("title",DIVERTED_TRAINS);
        startActivity(divertedTrainsIntent);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    /**
     * Asks for confirmation before leaving. Here the left button confirms and the right one
     * cancels; tapping outside also cancels, since the dialog is cancelable.
     */
    private void showCloseAppDialog() {
        final Dialog dialog = new Dialog(IRCTCHomeActivity.this,R.style.ThemeDialogCustom);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_popup_layout);

        TextView textView = (TextView)dialog.findViewById(R.id.txtview_popup_title);
        textView.setText(getString(R.string.travel_planned_out));

        TextView messageView = (TextView)dialog.findViewById(R.id.txtview_message);
        messageView.setText(getString(R.string.really_want_exit));

        Button confirmButton = (Button)dialog.findViewById(R.id.btn_left);
        confirmButton.setText(getString(R.string.string_yes));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Calls the superclass handler directly. Going through this class's onBackPressed
                // would mark the exit path again and could start another ad and another dialog.
                IRCTCHomeActivity.super.onBackPressed();
            }
        });

        Button cancelButton = (Button)dialog.findViewById(R.id.btn_right);
        cancelButton.setText(getString(R.string.string_no));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setCancelable(true);
        // No dialog is shown once the activity is finishing, since its window can no longer host
        // one.
        if(!IRCTCHomeActivity.this.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Resumes the action parked in title. The four tile targets are matched with ==, so only the
     * same field reference matches, while HOME_SCREEN is compared by content. title keeps its
     * value after the action runs.
     */
    public void interstitialAdClosed() {
        if(title!=null) {
            if (title == SEAT_MAP) {
                showSeatMap();
            } else if (title == CANCELED_TRAINS) {
                showCanceledTrains();
            } else if (title == RESCHEDULED_TRAINS) {
                showRescheduleTrains();
            } else if (title == DIVERTED_TRAINS) {
                showDivertedTrains();
            } else if(TextUtils.equals(title,HOME_SCREEN)) {
                showCloseAppDialog();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Compares the tile title case-insensitively against each field in turn, and the first
        // match wins. Two titles that differ only in case would therefore both open the first
        // one's target.
        GridMenu menu = gridMenuItems.get(position);
        if (menu.title.equalsIgnoreCase(ALL_TRAINS)) {

            Intent findTrainsIntent = new Intent(this, IRCTCFindTrainsActivity.class);
            startActivity(findTrainsIntent);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);

        } else if (menu.title.equalsIgnoreCase(TRAIN_SCHEDULE)) {

            Intent trainScheduleIntent = new Intent(IRCTCHomeActivity.this,IRCTCTrainScheduleActivity.class);
            startActivity(trainScheduleIntent);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);

        } else if (menu.title.equalsIgnoreCase(PNR_STATUS)) {

            Intent pnrViewActivityIntent = new Intent(IRCTCHomeActivity.this, IRCTCPNRViewActivity.class);
            startActivity(pnrViewActivityIntent);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);

        } else if (menu.title.equalsIgnoreCase(SEAT_AVAILABILITY)) {

            Intent trainViewActivityIntent = new Intent(IRCTCHomeActivity.this, IRCTCTrainSeatAvailabilityActivity.class);
            startActivity(trainViewActivityIntent);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);

        } else if (menu.title.equalsIgnoreCase(FARE_ENQUIRY)) {

            Intent fareViewActivityIntent = new Intent(IRCTCHomeActivity.this, IRCTCTrainFareViewActivity.class);
            startActivity(fareViewActivityIntent);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);

        } else if (menu.title.equalsIgnoreCase(TRAIN_LIVE_STATUS)) {

            Intent liveTrainViewActivityIntent = new Intent(IRCTCHomeActivity.this,IRCTCTrainLiveStatusActivity.class);
            startActivity(liveTrainViewActivityIntent);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);

        } else if (menu.title.equalsIgnoreCase(LIVE_STATION_INFO)) {

            Intent liveStationViewActivityIntent = new Intent(IRCTCHomeActivity.this,IRCTCLiveStationActivity.class);
            startActivity(liveStationViewActivityIntent);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);

        } else if (menu.title.equalsIgnoreCase(SEAT_MAP)) {
            // When an interstitial may show, the target is parked in title and opened from
            // interstitialAdClosed; otherwise it opens at once. The canceled, rescheduled and
            // diverted tiles follow the same pattern.
            if(AdsUtil.canShowInterstitial(this)){
                title = SEAT_MAP;
                AdsUtil.showAds();
            }else{
                showSeatMap();
            }

        } else if (menu.title.equalsIgnoreCase(FEEDBACK_RATING)) {

            IRCTCRate.getInstance(IRCTCHomeActivity.this).showDialog();

        }  else if (menu.title.equalsIgnoreCase(DESTINATION_ALARM)) {

            Intent destinationAlarmIntent = new Intent(this, DestinationAlarmActivity.class);
            startActivity(destinationAlarmIntent);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);

        } else if (menu.title.equalsIgnoreCase(Book_Cancel_Tickets)) {

            // A four-button chooser built on each tap. Each button dismisses the dialog before it
            // acts.
            final Dialog dialog = new Dialog(this,R.style.ThemeDialogCustom);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_booking);
            Button btnBook  = (Button) dialog.findViewById(R.id.btn_book_tickets);
            btnBook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Booking goes straight to the saved-login screen only when the booking
                    // manager holds a train number and both stations, all non-empty. Otherwise the
                    // user is first asked to pick a train.
                    if (!IRCTCBookingManager.getManagerInstatnce().getTrainNumber().isEmpty() && !IRCTCBookingManager.getManagerInstatnce().getFromStation().isEmpty() && !IRCTCBookingManager.getManagerInstatnce().getToStation().isEmpty()){
                        Intent loginIntent = new Intent(IRCTCHomeActivity.this,IRCTCSaveIRCTCLoginViewActivity.class);
                        startActivity(loginIntent);
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }else {
                        showFindTrainsAlert();
                    }
                }
            });

            Button btnCancelBook = (Button) dialog.findViewById(R.id.btn_cancel_book_tickets);
            btnCancelBook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Cancel and history both open ConfirmTktBookingActivity and differ only in
                    // the localized string passed as its title extra.
                    showBookingPage(getString(R.string.cancel_booked_tickets));
                }
            });

            Button btnViewHistory = (Button) dialog.findViewById(R.id.btn_view_book_history);
            btnViewHistory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    showBookingPage(getString(R.string.view_booked_history));
                }
            });

            Button btnBookDismiss = (Button) dialog.findViewById(R.id.btn_book_dismiss);
            btnBookDismiss.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.setCancelable(true);
            // The animation is set on the window attributes before show, so it takes effect when
            // the dialog appears.
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_bounce; // Adding animation here

            dialog.show();

        } else if (menu.title.equalsIgnoreCase(CANCELED_TRAINS)) {
            if(AdsUtil.canShowInterstitial(this)){
                title = CANCELED_TRAINS;
                AdsUtil.showAds();
            }else{
                showCanceledTrains();
            }

        } else if (menu.title.equalsIgnoreCase(RESCHEDULED_TRAINS)) {
            if(AdsUtil.canShowInterstitial(this)){
                title = RESCHEDULED_TRAINS;
                AdsUtil.showAds();
            }else{
                showRescheduleTrains();
            }

        } else if (menu.title.equalsIgnoreCase(DIVERTED_TRAINS)) {
            if(AdsUtil.canShowInterstitial(this)){
                title = DIVERTED_TRAINS;
                AdsUtil.showAds();
            }else{
                showDivertedTrains();
            }

        }  else if (menu.title.equalsIgnoreCase(CURRENT_AVAILABILITY)) {

            Intent currentAvailabileViewActivityIntent = new Intent(this, IRCTCCurrentBookingViewActivity.class);
            startActivity(currentAvailabileViewActivityIntent);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);

        }
    }

    /**
     * Offers to find a train first. Unlike the exit dialog, the left button here is No and still
     * proceeds to the saved-login screen. The right button, Yes, opens seat availability instead.
     */
    private void showFindTrainsAlert() {
        final Dialog dialog = new Dialog(IRCTCHomeActivity.this,R.style.ThemeDialogCustom);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_popup_layout);

        TextView textView = (TextView)dialog.findViewById(R.id.txtview_popup_title);
        textView.setText(getString(R.string.choose_train_first));

        TextView messageView = (TextView)dialog.findViewById(R.id.txtview_message);
        messageView.setText(getString(R.string.booking_works_best));

        Button cancelButton = (Button)dialog.findViewById(R.id.btn_left);
        cancelButton.setText(getString(R.string.string_no));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent loginIntent = new Intent(IRCTCHomeActivity.this,IRCTCSaveIRCTCLoginViewActivity.class);
                startActivity(loginIntent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });

        Button confirmButton = (Button)dialog.findViewById(R.id.btn_right);
        confirmButton.setText(getString(R.string.string_yes));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent seatAvailabilityIntent = new Intent(IRCTCHomeActivity.this,IRCTCTrainSeatAvailabilityActivity.class);
                startActivity(seatAvailabilityIntent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });

        dialog.setCancelable(true);

        dialog.show();
    }



    private void showBookingPage(String type){

        Intent newBookingPageIntent = new Intent(this,ConfirmTktBookingActivity.class);
        newBookingPageIntent.putExtra("title",type);
        startActivity(newBookingPageIntent);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    @Override
    public void onAdClosed() {
        // Routes the ad listener's close callback to the parked action.
        interstitialAdClosed();
    }

    @Override
    public void onAdFailedToLoad() {

    }

}
