/*
 * Takes the JSON list passed as "current_avail" and the station name from the launching intent,
 * and uses Gson to turn the list back into IRCTCCurrentBookingData objects. The inner adapter
 * fills one cell per train. A missing or empty extra leaves the list empty, so the screen shows
 * only the station title. Going home and going back both end with the same left-in, right-out
 * slide.
 */
package com.melvedor.thinkapps.irctc.currentbooking;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvedor.thinkapps.irctc.IRCTCBaseActivity;
import com.melvedor.thinkapps.irctc.IRCTCHomeActivity;
import com.melvedor.thinkapps.irctc.R;
import com.melvedor.thinkapps.irctc.helpers.Helpers;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Current booking availability at one station: one row per train with its source, departure,
 * destination and the availability in each of the seven classes.
 */
public class IRCTCCurrentBookingResultViewActivity extends IRCTCBaseActivity {

    /**
     * Labels of the seven seat columns, in the order of the availability page's class columns.
     */
    private static final String[] CLASS_CODES = {"1A", "2A", "3A", "CC", "SL", "2S", "3E"};
    /**
     * Entry i of this array pairs with CLASS_CODES[i] and seats[i]. getView loops over this
     * array's length but indexes CLASS_CODES with the same i, so both arrays must stay the same
     * length, seven.
     */
    private static final int[] SEAT_VIEW_IDS = {R.id.curbooking_seat_1, R.id.curbooking_seat_2,
            R.id.curbooking_seat_3, R.id.curbooking_seat_4, R.id.curbooking_seat_5,
            R.id.curbooking_seat_6, R.id.curbooking_seat_7};

    /**
     * Starts as an empty list so the adapter gets a list even when no JSON was passed.
     */
    private ArrayList<IRCTCCurrentBookingData> currentBookings = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_irctccurrent_booking_result_view);

        Intent intent = getIntent();
        // A missing extra becomes "", while an extra that is present can still hold null, which is
        // why the test below checks for null as well as empty.
        String availability = intent.hasExtra("current_avail") ? intent.getStringExtra("current_avail") : "";
        String stationName = intent.hasExtra("station_name") ? intent.getStringExtra("station_name") : "";

        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // IRCTCCurrentBookingData objects rather than generic maps.
        Type listType = new TypeToken<ArrayList<IRCTCCurrentBookingData>>() {
        }.getType();
        if (availability != null && !availability.isEmpty()) {
            currentBookings = new Gson().fromJson(availability, listType);
        }

        ((TextView) findViewById(R.id.curbooking_station)).setText(stationName);
        ListView listView = (ListView) findViewById(R.id.curbooking_list);
        listView.setAdapter(new CurrentBookingAdapter(this, currentBookings));

        setupScreen(this);

        finishScreenSetup();
    }

    /**
     * The new home screen is started before this one finishes, and the transition is overridden
     * after finish so the exit uses the backward slide.
     */
    public void onClickgoHome(View view) {
        Intent homeIntent = new Intent(this, IRCTCHomeActivity.class);
        startActivity(homeIntent);
        this.finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    public void onClickHelp(View view) {
        Helpers.showMessageDialog(this, getString(R.string.curbooking_help));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // This comes after super.onBackPressed so the leaving animation is replaced with the same
        // slide used by onClickgoHome.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    public class CurrentBookingAdapter extends ArrayAdapter<IRCTCCurrentBookingData> {

        public CurrentBookingAdapter(Context context, ArrayList<IRCTCCurrentBookingData> bookings) {
            super(context, R.layout.layout_current_booking_cell, bookings);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells are reused, so every view below must be set on each call or it would
            // keep the previous train's text.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_current_booking_cell, parent, false);
            }
            IRCTCCurrentBookingData booking = getItem(position);
            ((TextView) convertView.findViewById(R.id.curbooking_train)).setText(booking.getTrainName());
            ((TextView) convertView.findViewById(R.id.curbooking_source)).setText(
                    getString(R.string.curbooking_from_at, booking.getSource(), booking.getDepartureTime()));
            ((TextView) convertView.findViewById(R.id.curbooking_destination)).setText(
                    getString(R.string.curbooking_to, booking.getDestination()));
            // seats may be null or hold fewer than seven entries, and missing slots show an empty
            // line. For example, with five entries, columns 6 and 7 show "2S\n" and "3E\n", while
            // seats[0] = "RAC 3" shows "1A\nRAC 3".
            String[] seats = booking.getSeats();
            for (int i = 0; i < SEAT_VIEW_IDS.length; i++) {
                String seat = (seats != null && i < seats.length) ? seats[i] : "";
                ((TextView) convertView.findViewById(SEAT_VIEW_IDS[i])).setText(
                        String.format("%s\n%s", CLASS_CODES[i], seat));
            }
            return convertView;
        }
    }
}
