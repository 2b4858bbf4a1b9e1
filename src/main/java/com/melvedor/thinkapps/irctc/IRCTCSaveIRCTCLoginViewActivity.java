/*
 * Step before the booking web page. onCreate fills the user id and password from StorageHelper
 * under Default.USER_ID and Default.USER_PWD and shows the journey fields the IRCTCBookingManager
 * singleton holds. Continue writes both fields back, then opens ConfirmTktBookingActivity with the
 * IRCTC URL from remote config and the book tickets title. Home and Back leave with the reverse
 * slide animation.
 */
package com.melvedor.thinkapps.irctc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melvedor.thinkapps.irctc.firebase.FirebaseRemoteConfigManager;
import com.melvedor.thinkapps.irctc.helpers.Default;
import com.melvedor.thinkapps.irctc.helpers.Helpers;
import com.melvedor.thinkapps.irctc.helpers.StorageHelper;
import com.melvedor.thinkapps.irctc.managers.IRCTCBookingManager;
import com.melvedor.thinkapps.irctc.ui.booking.confirmtkt.ConfirmTktBookingActivity;

/**
 * Step before the booking web page: keeps the user's IRCTC login on the phone and shows the
 * journey the booking manager holds (the train picked on the seat availability screen, or empty
 * fields when none was picked). Continue saves the login and opens the IRCTC site.
 */
public class IRCTCSaveIRCTCLoginViewActivity extends IRCTCBaseActivity {

    /**
     * Kept as fields because saveLogin reads them later.
     */
    private EditText userIdView;
    private EditText passwordView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_irctcsave_irctclogin_view);

        userIdView = (EditText) findViewById(R.id.irctclogin_userid);
        passwordView = (EditText) findViewById(R.id.irctclogin_password);
        // Prefills what was saved the last time Continue was pressed.
        userIdView.setText(StorageHelper.getStringObject(Default.USER_ID));
        passwordView.setText(StorageHelper.getStringObject(Default.USER_PWD));

        // Only reads the manager; fields it never set are shown as they are.
        IRCTCBookingManager manager = IRCTCBookingManager.getManagerInstatnce();
        ((TextView) findViewById(R.id.irctclogin_train)).setText(manager.getTrainNumber());
        ((TextView) findViewById(R.id.irctclogin_from)).setText(manager.getFromStation());
        ((TextView) findViewById(R.id.irctclogin_to)).setText(manager.getToStation());
        ((TextView) findViewById(R.id.irctclogin_date)).setText(manager.getJourneyDate());
        ((TextView) findViewById(R.id.irctclogin_class)).setText(manager.getJourneyClass());
        ((TextView) findViewById(R.id.irctclogin_quota)).setText(manager.getQuota());

        // After setContentView, so the banner container in this layout is found.
        setupScreen(this);

        finishScreenSetup();
    }

    private void saveLogin() {
        // The user id is trimmed; the password is kept as typed, spaces included.
        StorageHelper.setStringObject(Default.USER_ID, userIdView.getText().toString().trim());
        StorageHelper.setStringObject(Default.USER_PWD, passwordView.getText().toString());
    }

    public void onClickContinueBooking(View view) {
        // The login is saved before the booking page opens.
        saveLogin();
        Intent bookingIntent = new Intent(this, ConfirmTktBookingActivity.class);
        // The URL is read from remote config at click time, so the latest fetched value is used.
        bookingIntent.putExtra("url", FirebaseRemoteConfigManager.getFirebaseRemoteConfigValue("irctcURL").asString());
        bookingIntent.putExtra("title", getString(R.string.book_tickets));
        startActivity(bookingIntent);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    public void onClickgoHome(View view) {
        // Starts a new home screen and finishes this one.
        Intent homeIntent = new Intent(this, IRCTCHomeActivity.class);
        startActivity(homeIntent);
        this.finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    public void onClickHelp(View view) {
        Helpers.showMessageDialog(this, getString(R.string.irctclogin_help));
    }

    @Override
    public void onBackPressed() {
        // The animation is set after super so it applies to the finish Back triggers.
        super.onBackPressed();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }
}
