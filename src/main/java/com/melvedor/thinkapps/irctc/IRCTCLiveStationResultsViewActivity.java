/*
 * Live board of one station, built from two extras: "titleString" for the heading and
 * "liveStations", a JSON array that Gson turns into IRCTCLiveStationData rows. The rows go to a
 * ListView through LiveStationAdapter, which fills one layout_live_station_cell per train. A
 * missing extra gives an empty heading or an empty list instead of a crash. After the views are
 * filled the screen hooks up banner ads and records its screen view.
 */
package com.melvedor.thinkapps.irctc;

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
import com.melvedor.thinkapps.irctc.helpers.Helpers;
import com.melvedor.thinkapps.irctc.models.IRCTCLiveStationData;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Live board of one station: the server's title, then one row per train with its scheduled and
 * estimated arrival and departure, the delays and the platform.
 */
public class IRCTCLiveStationResultsViewActivity extends IRCTCBaseActivity {

    /**
     * Starts empty, so the adapter gets a list even when no JSON arrives.
     */
    private ArrayList<IRCTCLiveStationData> liveStations = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_irctclive_station_results_view);

        Intent intent = getIntent();
        // Missing extras become "", which the checks below treat as nothing to show.
        String titleString = intent.hasExtra("titleString") ? intent.getStringExtra("titleString") : "";
        String liveStationsString = intent.hasExtra("liveStations") ? intent.getStringExtra("liveStations") : "";

        // The TypeToken keeps the element type that generics erase, so Gson builds
        // IRCTCLiveStationData objects rather than plain maps.
        Type listType = new TypeToken<ArrayList<IRCTCLiveStationData>>() {
        }.getType();
        // Parsing is skipped for an empty string, leaving the empty list.
        if (liveStationsString != null && !liveStationsString.isEmpty()) {
            liveStations = new Gson().fromJson(liveStationsString, listType);
        }

        ((TextView) findViewById(R.id.livestation_title)).setText(titleString);
        ListView listView = (ListView) findViewById(R.id.livestation_list);
        listView.setAdapter(new LiveStationAdapter(this, liveStations));

        // Runs after setContentView because banner setup looks for ads_container in this layout.
        setupScreen(this);

        finishScreenSetup();
    }

    public void onClickgoHome(View view) {
        // Starts a new home screen and finishes this one.
        Intent homeIntent = new Intent(this, IRCTCHomeActivity.class);
        startActivity(homeIntent);
        this.finish();
        // left_in and right_out reverse the right_in and left_out used when moving forward.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    public void onClickHelp(View view) {
        Helpers.showMessageDialog(this, getString(R.string.livestation_help));
    }

    @Override
    public void onBackPressed() {
        // The animation is set after super so it applies to the finish Back triggers.
        super.onBackPressed();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    public class LiveStationAdapter extends ArrayAdapter<IRCTCLiveStationData> {

        public LiveStationAdapter(Context context, ArrayList<IRCTCLiveStationData> stations) {
            super(context, R.layout.layout_live_station_cell, stations);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates only when ListView has no recycled row to reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_live_station_cell, parent, false);
            }
            IRCTCLiveStationData data = getItem(position);
            ((TextView) convertView.findViewById(R.id.livestation_train)).setText(data.getTrainName());
            ((TextView) convertView.findViewById(R.id.livestation_scheduled)).setText(
                    getString(R.string.livestation_scheduled, data.getScheduledArrivalTime(), data.getScheduledDepartureTime()));
            ((TextView) convertView.findViewById(R.id.livestation_estimated)).setText(
                    getString(R.string.livestation_estimated, data.getEstimatedArrivalTime(), data.getEstimatedDepartureTime()));
            ((TextView) convertView.findViewById(R.id.livestation_delay)).setText(
                    getString(R.string.livestation_delay, data.getDelayArrival(), data.getDelayDeparture()));
            ((TextView) convertView.findViewById(R.id.livestation_platform)).setText(
                    getString(R.string.livestation_platform, data.getPlatformNo()));
            return convertView;
        }
    }
}
