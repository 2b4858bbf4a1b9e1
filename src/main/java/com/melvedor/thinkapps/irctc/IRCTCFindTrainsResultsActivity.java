/*
 * Shows the trains found by a search as a scrolling list with native-ad placeholder rows mixed in,
 * and lets the user re-sort the list, share it as text, open a train's schedule or check seat
 * availability for one class. onCreate reads the search extras, gets the train list from
 * IRCTCFindTrainsManager, sorts it by departure and passes it through addNativeAddItems into
 * listItems, which the inner adapter copies when it is built. When a remote-config flag allows it,
 * loadSeatAvailability then walks listItems one train at a time, requesting seat data and
 * refreshing the list after each answer. A class picked in a row's popup goes to
 * getSeatAvailability, which fetches that one class and opens the seat results screen. The
 * nativeAdsEnabled flag, set at start and cleared by onAdFailedToLoad, decides both where
 * placeholders sit in listItems and how the adapter types its rows.
 */
package com.melvedor.thinkapps.irctc;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvedor.thinkapps.irctc.firebase.FirebaseRemoteConfigManager;
import com.melvedor.thinkapps.irctc.helpers.AdsUtil;
import com.melvedor.thinkapps.irctc.helpers.Default;
import com.melvedor.thinkapps.irctc.helpers.Helpers;
import com.melvedor.thinkapps.irctc.helpers.HttpRequestQueue;
import com.melvedor.thinkapps.irctc.listeners.NativeAdsListener;
import com.melvedor.thinkapps.irctc.managers.IRCTCFindTrainsManager;
import com.melvedor.thinkapps.irctc.managers.IRCTCMelveDorManager;
import com.melvedor.thinkapps.irctc.managers.IRCTCStationDataManagers;
import com.melvedor.thinkapps.irctc.managers.IRCTCTrainSeatAvailabilityManager;
import com.melvedor.thinkapps.irctc.models.IRCTCSeatAvailabilityData;
import com.melvedor.thinkapps.irctc.models.IRCTCTrainData;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is also the listener for native ad callbacks, because getView registers it on every
 * NativeAdsViewHolder it creates.
 */
public class IRCTCFindTrainsResultsActivity extends IRCTCBaseActivity implements NativeAdsListener {
    /**
     * Ad spacing shared by two places: addNativeAddItems puts a placeholder at every index
     * divisible by this value, and getItemViewType treats the same indexes as ad rows. With 5,
     * each block of five rows is one ad followed by four trains.
     */
    private final static int ITEMS_PER_AD = 5;

    /**
     * Trains in the order the manager returned them. Every sort method copies this list instead of
     * reordering it, so trainsAsText always shares this original order, whatever order the screen
     * shows.
     */
    private ArrayList<IRCTCTrainData> trainsData;
    /**
     * Three-letter day that updateViewWithInfoIcon searches for in each train's days-of-week text
     * to mark the train as running or not on the chosen day.
     */
    private String weekday;
    private ListView listview;
    private String title;
    private String selectedQuota;
    /**
     * Seat labels that have already faded in. It is keyed by label text across all rows, not by
     * train, so a text seen once on any row appears without animation everywhere afterwards.
     */
    private Set<String> animatedLabelsSet;

    private IRCTCFindTrainsResultAdapter adapter;

    /**
     * Filled by getSeatAvailability from the latest single-class response and cleared at the start
     * of each such request; the list rows never read it.
     */
    private ArrayList<IRCTCSeatAvailabilityData> seatsAvailabilityData;
    /**
     * Index of the last row loadSeatAvailability handled; a call with that same index returns at
     * once without doing anything.
     */
    private int prevApiIndex = -1;

    /**
     * Travel date sent with every seat request, both the background run and the single-class
     * lookup; it is the current time unless the date extra holds a serialized calendar.
     */
    private Calendar date;

    // list for storing train data + ads
    ArrayList<Object> listItems = new ArrayList<>();

    /**
     * Read live by the adapter (row type count and ad positions), by addNativeAddItems and by
     * setupAndLoadNativeAds. Changing it without rebuilding listItems and the adapter would leave
     * placeholders and ad row types out of step.
     */
    protected boolean nativeAdsEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_irctcfind_trains_results);
        // Sets the start value again so that the first loadSeatAvailability call of this screen,
        // at index 0 or 1, is never caught by its same-index guard.
        prevApiIndex = -1;

        Intent intent = getIntent();

        TextView titleTextview = (TextView)findViewById(R.id.txtview_title);
        listview = (ListView) findViewById(R.id.listview_trains_data);

        nativeAdsEnabled = isNativeAdsEnabled();

        // grab the intent data
        title = intent.hasExtra("title") ? intent.getStringExtra("title") : "";
        weekday = intent.hasExtra("weekday") ? intent.getStringExtra("weekday") : "";
        selectedQuota = intent.hasExtra("selected_quota") ? intent.getStringExtra("selected_quota") : "";
        animatedLabelsSet = new TreeSet<>();

        String dateString = intent.hasExtra("date") ? intent.getStringExtra("date") : "";
        date = GregorianCalendar.getInstance();

        // A non-empty date extra is a GregorianCalendar in Gson's JSON form, the same form this
        // class writes when it passes the Date extra to the seat results screen; an empty extra
        // keeps the current date and time.
        if (!dateString.isEmpty()) {
            Gson gson = new Gson();
            date = gson.fromJson(dateString, GregorianCalendar.class);
        }



        // be sure that the weekday is a 3 character string; otherwise take only the first three characters
        if (weekday.length() > 3) {
            // For example "Monday" becomes "Mon", the form searched for in the days-of-week text;
            // values of three characters or fewer are kept as they are.
            weekday = weekday.substring(0, 3);
        }

        // Both flags and the weekday go to IRCTCFindTrainsManager.getTrainsData together with the
        // raw trainsData string; any filtering of non-running trains is done there, not in this
        // class.
        boolean onlyShowRunning = intent.hasExtra("onlyShowRunning") ? intent.getBooleanExtra("onlyShowRunning", false) : false;
        String trainsDataString = intent.hasExtra("trainsData") ? intent.getStringExtra("trainsData") : "";

        // grab the train data
        trainsData = IRCTCFindTrainsManager.getTrainsData(trainsDataString, onlyShowRunning, weekday);

        Log.e("WEEKDAY is", weekday);
        // initialize array to store seat availability info for each train
        seatsAvailabilityData = new ArrayList<IRCTCSeatAvailabilityData>();

        // add heading
        titleTextview.setText(title);

        /**
         * Sort the array and add ads before setting the adapter
         */
        ArrayList<IRCTCTrainData> sortedTrainData = sortTrainsDataByDeparture();
        // addNativeAddItems fills the listItems field in place, so its return value is not needed
        // here.
        addNativeAddItems(sortedTrainData);

        // The seat run is only started when there is at least one row. setupAndLoadNativeAds posts
        // its work to the list view, so it runs after onCreate returns, once setAdapter below has
        // installed the adapter that loadSeatAvailability refreshes.
        if(!listItems.isEmpty()) {
            setupAndLoadNativeAds();
        }
        setAdapter();

        // setup banner ads
        setupBannerAds(IRCTCFindTrainsResultsActivity.this);
    }

    /**
     * Builds one plain-text block per train from trainsData in its unsorted order: "name
     * (number)", a line with departure time, origin code, "->", arrival time and destination code,
     * then days of week, travel time, pantry, distance and average speed, each block followed by
     * blank lines.
     */
    private String trainsAsText() {
        StringBuilder stringBuilder = new StringBuilder();
        for(int i = 0; i < trainsData.size(); i++) {
            // construct text message for each train
            IRCTCTrainData data =  trainsData.get(i);
            stringBuilder.append(String.format("%s (%s)\n", data.getTrainName(), data.getTrainNumber()));
            stringBuilder.append(data.getDepartureTime()).append(" ").append(Helpers.getStationCode(data.getOriginStation())).append(" ").append("->").append(data.getArrivalTime()).append(" ").append(Helpers.getStationCode(data.getDestinationStation())).append("\n");
            stringBuilder.append(data.getDaysOfWeek()).append("\n");

            // Duration must contain a colon, e.g. "14:35" gives "Travel Time - 14 hr 35 min"; a
            // value without a colon has no second part and reading index 1 throws.
            String[] durationComponents = data.getDuration().split(":");
            stringBuilder.append(String.format("Travel Time - %s hr %s min", durationComponents[0], durationComponents[1])).append("\n");

            // A pantry value of "0", in any case, reads No; any other string reads Yes.
            stringBuilder.append(String.format("Pantry - %s", data.getPantry().equalsIgnoreCase("0") ? "No" : "Yes")).append("\n");

            stringBuilder.append(String.format("Distance - %s km", data.getDistance())).append("\n");

            stringBuilder.append(String.format("Avg Speed - %s km/hr", data.getAvgSpeed())).append("\n");

            stringBuilder.append("\n\n");
        }

        return stringBuilder.toString();
    }

    /**
     * Share button handler. The body is the localized promo line, a store link built from this
     * app's package name, a blank line and trainsAsText; the chooser starts for a result using the
     * base class's shareRequestCode.
     */
    public void onClickShare(View sender) {

        String message = trainsAsText();

        String appLink = "https://play.google.com/store/apps/details?id=" + getPackageName();

        Intent shareIntent = new Intent(Intent.ACTION_SEND);

        String shareSubject = String.format("trains from %s", title);
        StringBuilder shareBody = new StringBuilder();
        shareBody.append(getString(R.string.checkout_the_awesome_indian_railway)).append("\n");
        shareBody.append(appLink).append("\n\n");
        shareBody.append(message);

        shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody.toString());
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
        shareIntent.setType("text/plain");
        startActivityForResult(Intent.createChooser(shareIntent, getString(R.string.share_info_using_dot)), shareRequestCode);
    }

    @Override
    protected void onResume() {
        // Always call the superclass first
        super.onResume();

    }

    /*
    Go back to the home screen
     */
    public void onClickgoHome(View sender) {
        goBackHome();
    }

    /**
     * Starts the home screen, finishes this one and calls cancellAll on the shared
     * HttpRequestQueue.
     */
    private void goBackHome() {
        Intent intent = new Intent(this, IRCTCHomeActivity.class);
        startActivity(intent);
        this.finish();
        // cancel any outstanding requests
        HttpRequestQueue.getInstance(getApplicationContext()).cancellAll();

        // The left_in/right_out transition is the reverse of the right_in/left_out used when this
        // screen opens the schedule or seat screens.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public void onBackPressed() {
        // Default back handling runs first, then outstanding requests are cancelled and the same
        // reverse transition as goBackHome is applied.
        super.onBackPressed();

        // cancel any outstanding requests
        HttpRequestQueue.getInstance(getApplicationContext()).cancellAll();

        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    /**
     * Re-sorting only rebuilds rows: placeholders go back at the same ad indexes and a new adapter
     * is set, because the old adapter keeps its own copy of the rows. Seat labels already loaded
     * stay, since rows hold the same IRCTCTrainData objects, and the seat run is not restarted.
     */
    private void sortItems(ArrayList<IRCTCTrainData> sortedItems) {
        addNativeAddItems(sortedItems);
        setAdapter();
    }

    /*
    When Sort By is tapped, we must prompt user and sort by that
     */
    public void onClickSortBy(View sender) {

        final Button btndepartureTime,btnarrivalTime,btntraveltime,btndistance,btnavgspeed,btndismiss ;

        // Dialog with five sort buttons and a dismiss button; each sort button builds a sorted
        // copy of trainsData, hands it to sortItems and closes the dialog.
        final Dialog dialog = new Dialog(this,R.style.ThemeDialogCustom);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_sort_by);

        btntraveltime = (Button) dialog.findViewById(R.id.btn_sort_traveltime);
        btntraveltime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // do the sort by travel time here
                ArrayList<IRCTCTrainData> sortedItems = sortTrainsDataByDuration();
                sortItems(sortedItems);

                dialog.dismiss();
            }
        });

        btndepartureTime = (Button) dialog.findViewById(R.id.btn_sort_departuretime);
        btndepartureTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // do the sort by departure time here
                ArrayList<IRCTCTrainData> sortedItems = sortTrainsDataByDeparture();
                sortItems(sortedItems);

                dialog.dismiss();
            }
        });

        btnarrivalTime = (Button) dialog.findViewById(R.id.btn_sort_arrivaltime);
        btnarrivalTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // do the sort by arrival time here
                ArrayList<IRCTCTrainData> sortedItems = sortTrainsDataByArrival();
                sortItems(sortedItems);

                dialog.dismiss();
            }
        });

        btnavgspeed = (Button) dialog.findViewById(R.id.btn_sort_avgspeed);
        btnavgspeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // do the sort by average speed here
                ArrayList<IRCTCTrainData> sortedItems =  sortTrainsDataBySpeed();
                sortItems(sortedItems);

                dialog.dismiss();
            }
        });

        btndistance = (Button) dialog.findViewById(R.id.btn_sort_distance);
        btndistance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // do the sort by distance here
                ArrayList<IRCTCTrainData> sortedItems = sortTrainsDataByDistance();
                sortItems(sortedItems);

                dialog.dismiss();
            }
        });

        btndismiss = (Button) dialog.findViewById(R.id.btn_sort_dismiss);
        btndismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        // Back or an outside tap also closes it; windowAnimations is set on the window's attribute
        // object before show.
        dialog.setCancelable(true);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.windowAnimations = R.style.DialogAnimation_bounce;

        dialog.show();

    }

    /**
     *
     * SORTING - by travel time, distance, average speed, departure and arrival time
     *
     */

    private ArrayList<IRCTCTrainData> sortTrainsDataByDuration() {
        // Ascending travel time. Each duration becomes a float by swapping the colon for a dot, so
        // "5:30" is 5.30 and "5:05" is 5.05, which follows clock order while minutes have two
        // digits. A duration that does not parse counts as Float.MAX_VALUE and sorts last.
        ArrayList<IRCTCTrainData> sortedTrainsData = new ArrayList<>();

        // Shallow copy: the list is new, but the train objects are the same ones held by
        // trainsData and the adapter.
        int LEN = trainsData.size();
        for(int i = 0; i < LEN; i++) {
            // don't use the sorted property in trainsData by copying
            sortedTrainsData.add(trainsData.get(i));
        }

        Collections.sort(sortedTrainsData, new Comparator<IRCTCTrainData>() {
            @Override
            public int compare(IRCTCTrainData item1, IRCTCTrainData item2) {
                // if a train does not have a duration, we give it the highest value (can be left anywhere)
                String durationString1 = item1.getDuration().replaceAll(":", ".");
                String durationString2 = item2.getDuration().replaceAll(":", ".");

                float duration1 = Float.MAX_VALUE, duration2 = Float.MAX_VALUE;

                try {
                    duration1 = Float.valueOf(durationString1);
                } catch (Exception e) {

                }

                try {
                    duration2 = Float.valueOf(durationString2);
                } catch (Exception e) {

                }

                if (duration1 < duration2) return -1;
                else if (duration1 == duration2) return 0;
                else return 1;
            }
        });

        return sortedTrainsData;
    }

    private ArrayList<IRCTCTrainData> sortTrainsDataByDistance() {
        // Ascending distance parsed as a float; a distance that does not parse becomes
        // Float.MAX_VALUE and sorts to the end.
        ArrayList<IRCTCTrainData> sortedTrainsData = new ArrayList<>();

        int LEN = trainsData.size();
        for (int i = 0; i < LEN; i++) {
            // don't use the sorted property in trainsData by copying
            sortedTrainsData.add(trainsData.get(i));
        }

        Collections.sort(sortedTrainsData, new Comparator<IRCTCTrainData>() {
            @Override
            public int compare(IRCTCTrainData item1, IRCTCTrainData item2) {
                String distance1String = item1.getDistance();
                String distance2String = item2.getDistance();

                float distance1 = Float.MAX_VALUE, distance2 = Float.MAX_VALUE;

                try {
                    distance1 = Float.valueOf(distance1String);
                } catch (Exception e) {

                }

                try {
                    distance2 = Float.valueOf(distance2String);
                } catch (Exception e) {

                }

                if (distance1 < distance2) return -1;
                else if (distance1 == distance2) return 0;
                else return 1;
            }
        });

        return  sortedTrainsData;
    }

    private ArrayList<IRCTCTrainData> sortTrainsDataBySpeed() {
        // Descending average speed: the comparator returns -1 when the first speed is larger. A
        // speed that does not parse also becomes Float.MAX_VALUE, which here puts it first; e.g.
        // "n/a" against "62" compares MAX_VALUE > 62, so "n/a" comes ahead.
        ArrayList<IRCTCTrainData> sortedTrainsData = new ArrayList<>();

        int LEN = trainsData.size();
        for (int i = 0; i < LEN; i++) {
            // don't use the sorted property in trainsData by copying
            sortedTrainsData.add(trainsData.get(i));
        }

        Collections.sort(sortedTrainsData, new Comparator<IRCTCTrainData>() {
            @Override
            public int compare(IRCTCTrainData item1, IRCTCTrainData item2) {
                String speed1String = item1.getAvgSpeed();
                String speed2String = item2.getAvgSpeed();

                float speed1 = Float.MAX_VALUE, speed2 = Float.MAX_VALUE;

                try {
                    speed1 = Float.valueOf(speed1String);
                } catch (Exception e) {

                }

                try {
                    speed2 = Float.valueOf(speed2String);
                } catch (Exception e) {

                }

                if (speed1 > speed2) return -1;
                else if (speed1 == speed2) return 0;
                else return 1;
            }
        });

        return  sortedTrainsData;
    }

    /**
     * This function sorts the array of the train data by the departure times. This is most common sort we use
     */
    private ArrayList<IRCTCTrainData> sortTrainsDataByDeparture() {
        // Ascending departure clock time. Both times are placed on today's date, so only hour and
        // minute decide the order, e.g. "06:45" sorts before "23:10". Times must be "HH:MM" with
        // numeric parts, or Integer.valueOf throws and the sort fails.
        ArrayList<IRCTCTrainData> sortedTrainsData = new ArrayList<>();
        int LEN = trainsData.size();

        for(int i = 0; i < LEN; i++) {
            // don't use the sorted property in trainsData by copying
            sortedTrainsData.add(trainsData.get(i));
        }

        // A fresh "now" is read in every comparison, but only its year, month and day are used, to
        // put both calendars on the same day with zero seconds.
        Collections.sort(sortedTrainsData, new Comparator<IRCTCTrainData>() {
            @Override
            public int compare(IRCTCTrainData item1, IRCTCTrainData item2) {
                String departure1 = item1.getDepartureTime();
                String departure2 = item2.getDepartureTime();

                // split the departure time into an array
                String[] tokens1 = departure1.split(":");
                String[] tokens2 = departure2.split(":");

                // find the current time
                Calendar now = GregorianCalendar.getInstance();

                // setup departure date 1 and 2
                Calendar calendar1 = new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE), Integer.valueOf(tokens1[0]), Integer.valueOf(tokens1[1]), 0);
                GregorianCalendar calendar2 = new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE), Integer.valueOf(tokens2[0]), Integer.valueOf(tokens2[1]), 0);

                // compare the departure times
                if (calendar1.before(calendar2)) return -1;
                else if (calendar1.equals(calendar2)) return 0;
                else return 1;
            }
        });

        return sortedTrainsData;
    }

    private ArrayList<IRCTCTrainData> sortTrainsDataByArrival() {
        // Same approach as the departure sort, applied to arrival time; because the day is
        // ignored, an arrival of "01:20" sorts before "22:00".
        ArrayList<IRCTCTrainData> sortedTrainsData = new ArrayList<>();

        int LEN = trainsData.size();
        for(int i = 0; i < LEN; i++) {
            // don't use the sorted property in trainsData by copying
            sortedTrainsData.add(trainsData.get(i));
        }

        Collections.sort(sortedTrainsData, new Comparator<IRCTCTrainData>() {
            @Override
            public int compare(IRCTCTrainData item1, IRCTCTrainData item2) {
                String arrival1 = item1.getArrivalTime();
                String arrival2 = item2.getArrivalTime();

                // split the arrival time into an array
                String[] tokens1 = arrival1.split(":");
                String[] tokens2 = arrival2.split(":");

                // find the current time
                Calendar now = GregorianCalendar.getInstance();

                // setup arrival date 1 and 2
                Calendar calendar1 = new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE), Integer.valueOf(tokens1[0]), Integer.valueOf(tokens1[1]), 0);
                GregorianCalendar calendar2 = new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE), Integer.valueOf(tokens2[0]), Integer.valueOf(tokens2[1]), 0);

                // compare the arrival times
                if (calendar1.before(calendar2)) return -1;
                else if (calendar1.equals(calendar2)) return 0;
                else return 1;
            }
        });

        return sortedTrainsData;
    }

    private String getFormattedTrainName(String oldName) {
        /**
         * For viewing train schedules, a name like 'Name (12345)' is turned into '12345-Name '.
         * Names without a number in parentheses are left as they are
         */
        String newName = new String(oldName);

        // Only the first "(" and the first ")" are used. Example: "Rajdhani (12301)" has "(" at 9
        // and ")" at 15, giving "12301-Rajdhani ". The guard leaves the name as it is when ")"
        // comes before "(" or the parentheses are empty.
        int openParenIndex = oldName.indexOf("(");
        int closeParenIndex = oldName.indexOf(")");

        if (openParenIndex != -1 &&
                closeParenIndex != -1 &&
                closeParenIndex > openParenIndex + 1) {
            newName = String.format("%s-%s", oldName.substring(openParenIndex + 1, closeParenIndex), oldName.substring(0, openParenIndex));
        }

        return newName;
    }

    /**
     * Called from the row popup with "name (number)"; the schedule screen receives the reformatted
     * text in the TrainName extra.
     */
    public void viewTrainSchedulePressed(String nameString) {

        // format the label the way the train schedule page expects it
        String trainSchedulePageName = getFormattedTrainName(nameString);

        Intent intent = new Intent(IRCTCFindTrainsResultsActivity.this, IRCTCTrainScheduleActivity.class);
        intent.putExtra("TrainName", trainSchedulePageName);
        startActivity(intent);

        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    /**
     * Adapter's entry point for a class chosen in the row popup; it forwards the code and train
     * unchanged.
     */
    public void menuPressed(String classCode, IRCTCTrainData trainData) {
       getSeatAvailability(classCode, trainData);
    }

    /**
     * Fetches one class for one train on the travel date and, on a usable answer, opens the seat
     * results screen. Loading is shown before the request and hidden first in each of the three
     * callbacks.
     */
    public void getSeatAvailability(String classCode, final IRCTCTrainData trainData) {

        // empty the previous seats availability data, if any
        seatsAvailabilityData.clear();
        // Default quota code. It is replaced only when the search page's quota name maps to a
        // non-empty code in the quota dictionary; otherwise "GN" is sent.
        String quota = "GN";
        // give pref to the one coming from the search page
        if (selectedQuota != null && !selectedQuota.isEmpty()) {
            String quotaCode = IRCTCStationDataManagers.getInstance().quotaToCodeDictionary().get(selectedQuota);
            if (quotaCode != null && !quotaCode.isEmpty()) {
                quota = quotaCode;
            }
        }

        // launch loading screen
        showLoading();

        // Station codes are taken from the train's origin and destination fields through
        // Helpers.getStationCode, the same codes shown on the row and passed on as Source and
        // Destn.
        IRCTCMelveDorManager.getInstance().getRawSeatAvailabilityFromMelveDorForClass(IRCTCFindTrainsResultsActivity.this, classCode, date, trainData.getTrainNumber(), quota, Helpers.getStationCode(trainData.getOriginStation()), Helpers.getStationCode(trainData.getDestinationStation()), new IRCTCHttpResponseListener() {
            @Override
            public void successResponse(String response) {
                // dismiss loading screen
                hideLoading();

                try {
                    JSONObject jsonObject = new JSONObject(response);


                    if (jsonObject.has("availData")) {
                        // the check above seems useless, but it is normal to not have a key 'date' when we have a key 'error'; so check first, grab later :)

                        /*
                        Response header has properties - trainName, station, date, class1, class2, availData
                         */
                        seatsAvailabilityData = IRCTCTrainSeatAvailabilityManager.getSeatAvailabilityData(jsonObject);

                       String dateString = jsonObject.has("date") ? jsonObject.getString("date") : "";
                        String class1 = jsonObject.has("class1") ? jsonObject.getString("class1") : "";
                        String class2 = jsonObject.has("class2") ? jsonObject.getString("class2") : "";

                        // The response date is read as day-month-four-digit-year. When it does not
                        // parse, this Date stays null, the problem is logged and the calendar
                        // passed on below keeps the current time. This local Date hides the
                        // activity's date field inside this block.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                        Date date = null;
                        try {
                            date = simpleDateFormat.parse(dateString);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        if (date == null) {
                            Log.e("parsing seatavail", "can't parse the date format");
                        }

                        String stationsString = jsonObject.has("station") ? jsonObject.getString("station") : "";
                        String trainName = jsonObject.has("trainName") ? jsonObject.getString("trainName") : "";

                        // Only a non-empty parsed list opens the results screen; with an empty
                        // list nothing further happens, and the loading view is already hidden.
                        if (seatsAvailabilityData.size() > 0) {
                            Intent intent = new Intent(IRCTCFindTrainsResultsActivity.this, IRCTCTrainSeatAvailabilityResultsViewActivity.class);

                            if (classCode != null) {
                                intent.putExtra("Class", classCode);
                            }
                            else {
                                intent.putExtra("Class", "");
                            }

                            Calendar calendar = GregorianCalendar.getInstance();
                            if (date != null) {
                                calendar.setTime(date);
                            }
                            // The calendar and the seat list travel as Gson JSON strings; the list
                            // uses a TypeToken so its element type is written for the receiving
                            // screen to read back.
                            Gson gson = new Gson();
                            String calendarString = gson.toJson(calendar);
                            Log.e("Calendar",calendarString);
                            intent.putExtra("Date", calendarString);

                            intent.putExtra("TrainName", trainData.getTrainNumber());
                            intent.putExtra("Source", Helpers.getStationCode(trainData.getOriginStation()));
                            intent.putExtra("Destn", Helpers.getStationCode(trainData.getDestinationStation()));

                            Type typeToken = new TypeToken<ArrayList<IRCTCSeatAvailabilityData>>(){}.getType();
                            String seatAvailabilityJson = gson.toJson(seatsAvailabilityData, typeToken);
                            intent.putExtra("seatsAvailability", seatAvailabilityJson);
                            Log.e("seatsAvailablity",seatAvailabilityJson);
                            // The title joins the server's train name and its raw date string with
                            // four spaces between them.
                            intent.putExtra("train_title", String.format("%s    %s", trainName, dateString));
                            intent.putExtra("station_string", stationsString);

                            // send the name of the class availed
                            intent.putExtra("class1", class1);
                            // class1 is always sent, possibly empty; class2 only when the server
                            // gave a non-empty value.
                            if (class2 != null && !class2.isEmpty()) {
                                intent.putExtra("class2", class2);
                            }

                            // if the seat came from the search page, pass that info along
                            if (selectedQuota != null && !selectedQuota.isEmpty()) {
                                // send the quota back for displaying
                                intent.putExtra("selected_quota", selectedQuota);
                            }

                            startActivity(intent);

                            overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        }
                    }
                    else {
                        // A response without availData either carries an error text, shown as
                        // given, or is unknown and goes to showServerError, which also reports an
                        // error event.
                        if (jsonObject.has("error")) {
                            Helpers.showServerErrorAlertWithMessage(IRCTCFindTrainsResultsActivity.this, jsonObject.getString("error"));
                        } else {
                            // unknown server response
                            showServerError();
                        }
                    }
                } catch (JSONException ex) {
                    // Any JSONException from building or reading the response object lands here
                    // and shows a generic parsing message.
                    ex.printStackTrace();
                    // show server error since the json everyone depends on is malformed
                    Helpers.showServerErrorAlertWithMessage(IRCTCFindTrainsResultsActivity.this, "The data parsing from server failed.");
                }

            }

            // The message-less failure uses the server-error path with event reporting; the
            // variant below shows the given message instead.
            @Override
            public void failedResponse() {
                // dismiss loading screen
                hideLoading();
                // show an error message
                showServerError();
            }

            @Override
            public void failedResponse(String message) {
                // dismiss loading screen
                hideLoading();
                // show an error message
                Helpers.showErrorAlertWithMessage(IRCTCFindTrainsResultsActivity.this, message);
            }
        });
    }

    /**
     *
     * These functions iterate over the list items and load the data sequentually
     *
     */

    // this function loads the seat availability for each train, one after the other, skipping the ad items
    private void loadSeatAvailability(final int index) {
        // don't reload the previous train; hopefully this is not going to cause problems if index is -1; cos prevApiIndex is -1
        // whereas index = 1 at the beginning
        if (index == prevApiIndex) {
            return;
        }
        // Recorded before any other work, so a repeat call with this same index is dropped.
        prevApiIndex = index;

        // Past the last item the run ends with one more refresh of the list.
        if (index >= listItems.size()) {
            adapter.notifyDataSetChanged();
            return;
        }

        // Runs are strictly one at a time: for a train row the next index is requested only from
        // inside a response callback, while placeholder rows are skipped at once by a direct call.
        // Example with ads on and 8 trains: start at 1, trains 1-4, skip 5, trains 6-9, skip 10,
        // then 11 ends the run.
        Object item = listItems.get(index);

        if (!(item instanceof IRCTCTrainData)) {
            loadSeatAvailability(index + 1);
        } else {

            if (!(item instanceof IRCTCTrainData)) {
                throw new ClassCastException("Expected item at index " + index + " to be a IRCTCTrainData");
            }

            IRCTCTrainData trainData = (IRCTCTrainData)item;

            // assign the quota to the train data
            if (selectedQuota != null) {
                // The search quota is stored on each train before its request; a null quota leaves
                // the train's own value.
                trainData.setSelectedQuota(selectedQuota);
            }

            // The callback only refreshes the list and moves on; rows show seats through the train
            // object's getClassToSeatDict, read again on every refresh.
            IRCTCFindTrainsManager.updatedDataWithSeatsInfoForTrain(getApplicationContext(), trainData, date, new IRCTCHttpResponseListener() {
                @Override
                public void successResponse(String response) {
                    try {
                        // Each answer shows as it arrives, later ones for this train too.
                        adapter.notifyDataSetChanged();
                        loadSeatAvailability(index + 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void failedResponse() {
                    try {
                        // A failed train is skipped without a refresh, so its row keeps whatever
                        // seat labels it had before.
                        loadSeatAvailability(index + 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void failedResponse(String message) {
                    try {
                        loadSeatAvailability(index + 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Rebuilds listItems in place from the given trains; null input leaves listItems unchanged.
     * With ads on, placeholders go in at 0, 5, 10 and so on while the loop bound grows with each
     * insert, and i equal to size appends one more at the end; e.g. 8 trains give ads at 0, 5 and
     * 10 in a list of 11.
     */
    private ArrayList<Object> addNativeAddItems(ArrayList<IRCTCTrainData> mData) {
        if (mData != null) {
            listItems.clear();
            listItems.addAll(mData);

            // now add the native ad items
            if (nativeAdsEnabled && !listItems.isEmpty()) {
                // Example with 4 trains: the insert at 0 makes size 5, then i=5 <= 5 appends a
                // trailing ad, giving 6 rows.
                for (int i = 0; i <= listItems.size(); i+=ITEMS_PER_AD) {
                    listItems.add(i, "");
                }
            }
        }
        return listItems;
    }

    /**
     * A new adapter each time, because the adapter copies listItems when it is built; ListView
     * also reads the row type count when an adapter is set, so this is how a change to
     * nativeAdsEnabled reaches the list.
     */
    private void setAdapter() {
        adapter = new IRCTCFindTrainsResultAdapter(IRCTCFindTrainsResultsActivity.this, R.layout.layout_irctctraininfocell,listItems);
        listview.setAdapter(adapter);
    }

    /**
     * Starts the seat-availability run, not ad loading. The work is posted to the list view, so it
     * runs later on the main thread.
     */
    private void setupAndLoadNativeAds() {
        listview.post(new Runnable() {
            @Override
            public void run() {
                // The run happens only when the remote-config value seatAvailabilityEnabled reads
                // true.
                boolean enableSeatAvailability = FirebaseRemoteConfigManager.getFirebaseRemoteConfigValue("seatAvailabilityEnabled").asBoolean();
                if (enableSeatAvailability) {
                    // With ads on, index 0 is a placeholder, so the run starts at 1.
                    loadSeatAvailability(nativeAdsEnabled ? 1 : 0);
                }

            }
        });
    }

    @Override
    public void onAdLoaded(int position) {

    }

    @Override
    public void onAdFailedToLoad(int position) {
        // One failed ad turns ads off for the whole screen. The list is rebuilt without
        // placeholders in departure order, dropping any sort the user picked, the seat run starts
        // again from index 0, and a new adapter replaces the old one so row types and positions
        // match.
        nativeAdsEnabled = false;
        /**
         * Sort the array again, now without ads, before setting the adapter
         */
        ArrayList<IRCTCTrainData> sortedTrainData = sortTrainsDataByDeparture();
        addNativeAddItems(sortedTrainData);

        if(!listItems.isEmpty()) {
            setupAndLoadNativeAds();
        }
        setAdapter();
    }

    /**
     *
     * The 'trains' adapter
     *
     */

    public class IRCTCFindTrainsResultAdapter extends ArrayAdapter<Object> {


        /**
         * Ad rows use type 0 and train rows type 1; getView switches on these values.
         */
        private static final int VIEW_TYPE_ITEM = 1;
        private static final int VIEW_TYPE_ADS = 0;


        /**
         * Tag value put on a row's info icon when the train does not run on the selected weekday;
         * the running case uses 1111, and the click handler compares the tag with this value.
         */
        private final int NOTRUN = 9999;

        private Context mContext = null;

        private static final int ITEM_VIEW_TYPE_COUNT = 2;


        /**
         * Own copy of the rows taken at construction; getCount and getView read only this list, so
         * later edits to listItems are not seen until a new adapter is set. The elements are the
         * same objects, so changes made to a train do show on refresh.
         */
        private ArrayList<Object> trains;

        public IRCTCFindTrainsResultAdapter(Context context, int resource, ArrayList<Object> objects) {
            super(context, resource, objects);

            this.mContext = context;

            trains = new ArrayList<>();
            trains.addAll(objects);
        }

        @Override
        public int getCount() {
            return trains.size();
        }


        @Override
        public int getViewTypeCount() {
            // Two row types while ads are on, one otherwise.
            return nativeAdsEnabled ? ITEM_VIEW_TYPE_COUNT : 1;
        }


        @Override
        public int getItemViewType(int position) {
            // Must match the placeholder positions from addNativeAddItems: getView casts every
            // position not typed as an ad to IRCTCTrainData, so a placeholder at any other index
            // would fail that cast.
            if (nativeAdsEnabled && (position == 0 || position%ITEMS_PER_AD == 0))
                return VIEW_TYPE_ADS;
            else
                return VIEW_TYPE_ITEM;
        }

        private void highlightDayOfWeekField(TextView tv) {
            // green
            tv.setTextColor(Default.GREEN_IRCTC);
            // Keeps the field's current typeface family and adds bold.
            tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
        }

        private void unhighlightDayOfWeekField(TextView tv) {
            // grey
            tv.setTextColor(Color.GRAY);
        }

        /**
         * Each day label is coloured by whether the days-of-week text contains its three-letter
         * token, e.g. "Mon Wed Fri" lights Mon, Wed and Fri and greys the other four; every day
         * gets a colour on each bind, so a recycled row shows no stale day colour.
         */
        private void updateViewWithDaysOfWeek(ViewHolder holder, IRCTCTrainData data) {
            String daysOfWeek = data.getDaysOfWeek();
            if (daysOfWeek.contains("Mon")) {
                highlightDayOfWeekField(holder.monText);
            } else {
                unhighlightDayOfWeekField(holder.monText);
            }

            if (daysOfWeek.contains("Tue")) {
                highlightDayOfWeekField(holder.tueText);
            } else {
                unhighlightDayOfWeekField(holder.tueText);
            }

            if (daysOfWeek.contains("Wed")) {
                highlightDayOfWeekField(holder.wedText);
            } else {
                unhighlightDayOfWeekField(holder.wedText);
            }

            if (daysOfWeek.contains("Thu")) {
                highlightDayOfWeekField(holder.thuText);
            } else {
                unhighlightDayOfWeekField(holder.thuText);
            }

            if (daysOfWeek.contains("Fri")) {
                highlightDayOfWeekField(holder.friText);
            } else {
                unhighlightDayOfWeekField(holder.friText);
            }

            if (daysOfWeek.contains("Sat")) {
                highlightDayOfWeekField(holder.satText);
            } else {
                unhighlightDayOfWeekField(holder.satText);
            }

            if (daysOfWeek.contains("Sun")) {
                highlightDayOfWeekField(holder.sunText);
            } else {
                unhighlightDayOfWeekField(holder.sunText);
            }
        }

        /**
         * Header of the row: "name (number)", both times, origin and destination station codes in
         * dark grey, and the pantry flag, where "0" shows the localized No and anything else Yes.
         */
        private void updateViewWithSourceAndDestination(ViewHolder holder, IRCTCTrainData data) {
            holder.trainNameText.setText(String.format("%s (%s)", data.getTrainName(), data.getTrainNumber()));
            holder.departureTimeText.setText(data.getDepartureTime());
            holder.arrivalTimeText.setText(data.getArrivalTime());
            // these will always be dark grey
            holder.originText.setTextColor(Color.DKGRAY);
            holder.originText.setText(Helpers.getStationCode(data.getOriginStation()));
            holder.destinationText.setTextColor(Color.DKGRAY);
            holder.destinationText.setText(Helpers.getStationCode(data.getDestinationStation()));

            // update the pantry
            holder.pantryText.setText(data.getPantry().equalsIgnoreCase("0") ? getString(R.string.string_no) : getString(R.string.string_yes));
        }

        private void updateViewWithDistanceAndSpeed(ViewHolder holder, IRCTCTrainData data) {
            // Duration is split at the colon as in trainsAsText, so "7:05" shows "7 hr 05 min";
            // distance and speed are shown as given with km and km/hr units.
            String durationString = data.getDuration();
            // get hours and min
            String[] durationComponents = durationString.split(":");
            holder.durationText.setText(String.format("%s hr %s min", durationComponents[0], durationComponents[1]));

            holder.distanceText.setText(String.format("%s km", data.getDistance()));
            holder.avgSpeedText.setText(String.format("%s km/hr", data.getAvgSpeed()));
        }

        private void updateViewWithInfoIcon(ViewHolder holder, IRCTCTrainData data) {


            // The icon and its tag are set on every bind, so a recycled icon never keeps another
            // train's state; addOnClickListenerToView reads the tag back to choose what the popup
            // offers.
            ImageView imgInfo = holder.infoIcon;
            String daysOfWeek = data.getDaysOfWeek();

                if (daysOfWeek.contains(weekday)) {                       // run days
                    // we have running train.
                    imgInfo.setImageResource(R.drawable.green_ingo);
                    // set tag because this is used to check whether we need to notify the user that this train does not run on the requested day
                    imgInfo.setTag(Integer.valueOf(1111));
                } else {
                    // no running train.
                    imgInfo.setImageResource(R.drawable.red_info);
                    imgInfo.setTag(Integer.valueOf(NOTRUN));
                }

        }

        /**
         * Clears all four fare and seat slots and sets seat backgrounds to white, so a recycled
         * row shows nothing from its previous train.
         */
        private void resetFares(ViewHolder holder) {
            // clear the price values
            holder.fareClass1Price.setText("");
            holder.fareClass2Price.setText("");
            holder.fareClass3Price.setText("");
            holder.fareClass4Price.setText("");

            // clear the class codes
            holder.fareClass1Code.setText("");
            holder.fareClass2Code.setText("");
            holder.fareClass3Code.setText("");
            holder.fareClass4Code.setText("");


            // reset the seats as well
            holder.seats1Text.setText("");
            holder.seats1Text.setBackgroundColor(Color.WHITE);
            holder.seats2Text.setText("");
            holder.seats2Text.setBackgroundColor(Color.WHITE);
            holder.seats3Text.setText("");
            holder.seats3Text.setBackgroundColor(Color.WHITE);
            holder.seats4Text.setText("");
            holder.seats4Text.setBackgroundColor(Color.WHITE);
        }

        private void updateViewWithFare(ViewHolder holder, IRCTCTrainData data) {

            resetFares(holder);


            // Walks Default.CLASSCODES in its fixed order and gives the next free slot to each
            // class with a non-empty fare, stopping at the first empty code or once four slots are
            // filled. Example: if the first two codes with fares are X and Y, X fills slot 1, Y
            // slot 2, and slots 3 and 4 stay blank.
            Map<String, String> classDict = data.getClassesDict();
            int classIndex = 0;

            for (int i = 0, LEN = Default.CLASSCODES.size(); i < LEN; i++) {
                String classCode = Default.CLASSCODES.get(i);
                if (classCode.isEmpty()) break;
                if (classIndex > 3) break;
                if (classDict.get(classCode) != null) {
                    if (!classDict.get(classCode).isEmpty()) {
                        // The price shows as the rupee sign followed by the fare text exactly as
                        // stored.
                        String priceString = String.format("%c%s", '\u20B9', classDict.get(classCode));

                        if(classIndex==0){
                            holder.fareClass1Price.setText(priceString);
                            holder.fareClass1Code.setText(classCode);
                        } if(classIndex==1){
                            holder.fareClass2Price.setText(priceString);
                            holder.fareClass2Code.setText(classCode);
                        } if(classIndex==2){
                            holder.fareClass3Price.setText(priceString);
                            holder.fareClass3Code.setText(classCode);
                        } if(classIndex==3){
                            holder.fareClass4Price.setText(priceString);
                            holder.fareClass4Code.setText(classCode);
                        }

                        classIndex++;
                    }
                }
            }

        }

        // when this function is called, we need to animate the seats label if and only if it hasn't already
        // been animated previously
        private void animateTextView(TextView tv, AttributedText attrStr) {
            // Text and colour are applied on every bind; only the fade-in is limited to the first
            // time a given text is seen in this screen, so the refreshes after each seat answer do
            // not replay it for labels already shown.
            String label = attrStr.getText();
            tv.setText(label);
            tv.setBackgroundColor(attrStr.getColor());

            if (animatedLabelsSet.contains(label)) return;
            animatedLabelsSet.add(label);

            // Fades from invisible to fully visible over 800 ms and keeps the end state.
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
            alphaAnimation.setDuration(800);
            alphaAnimation.setStartOffset(0);
            alphaAnimation.setFillAfter(true);

            tv.startAnimation(alphaAnimation);
        }

        private void updateViewWithSeats(ViewHolder holder, IRCTCTrainData data) {
            // A seat label goes in the slot given by its class's index in Helpers.classesArray for
            // this train, limited to indexes 0 to 3; classIndex counts codes that have seat text
            // so the loop stops after four of them. A null seat map leaves the slots as resetFares
            // cleared them.
            ArrayList<String> classArray = Helpers.classesArray(data.getClassesDict());
            Map<String, String> classToSeatsDict = data.getClassToSeatDict();
            if (classToSeatsDict != null ) {
                int classIndex = 0;
                for (int i = 0, LEN = Default.CLASSCODES.size(); i < LEN; i++) {
                    String classCode = Default.CLASSCODES.get(i);
                    if (classCode.isEmpty()) break;
                    if (classIndex > 3) break;

                    // ignore any empty or null values
                    if (classToSeatsDict.get(classCode) == null ||
                            classToSeatsDict.get(classCode).isEmpty()) {
                        continue;
                    }
                    int idx = classArray.indexOf(classCode);
                    if (idx >= 0 && idx <= 3) {
                        String seatsString = classToSeatsDict.get(classCode);
                        if (seatsString == null || seatsString.isEmpty()) {
                            classIndex++;
                            continue;
                        }

                        AttributedText attrString = getStringForSeatLabel(seatsString);
                        if (idx == 0){
                            animateTextView(holder.seats1Text, attrString
                            );
                        } else if(idx == 1){
                            animateTextView(holder.seats2Text, attrString
                            );
                        } else if(idx == 2){
                            animateTextView(holder.seats3Text, attrString
                            );
                        } else if(idx == 3) {
                            animateTextView(holder.seats4Text, attrString
                            );
                        }
                    }

                    classIndex++;
                }
            }
        }



        /*
        Function returns the seats label without the 'GEN/' before it
        */
        private AttributedText getStringForSeatLabel(String seatsLabel) {
            // build attributed text
            AttributedText attrStr = new AttributedText();
            // Colour is decided from the full text: red when it contains WL, DEPARTED or CHARTING
            // DONE, or equals " ?? ", unless it also contains AVAILABLE; RED_IRCTC when it
            // contains RAC; green otherwise. Example: "GEN/RAC 3" gets RED_IRCTC.
            if ((seatsLabel.toUpperCase().contains("WL") || seatsLabel.toUpperCase().contains("DEPARTED") ||
                    seatsLabel.equalsIgnoreCase(" ?? ") || seatsLabel.toUpperCase().contains("CHARTING DONE")) && !seatsLabel.toUpperCase().contains("AVAILABLE")) {
                attrStr.setColor(Color.RED);
            }
            else if(seatsLabel.toUpperCase().contains("RAC")){
                attrStr.setColor(Default.RED_IRCTC);
            }
            else {
                attrStr.setColor(Default.GREEN_IRCTC);
            }

            // The shown text is chosen next, and the part after the first "/" takes priority over
            // every other rule, so "GEN/RAC 3" becomes "RAC 3". "NOT AVAILABLE" is tested before
            // "AVAILABLE", which it contains. For "AVAILABLE 5" the cut skips the word and one
            // more character, leaving "5".
            if (seatsLabel.contains("/")) {
                int prefixIndex = seatsLabel.indexOf("/");
                seatsLabel = seatsLabel.substring(prefixIndex + 1);
            } else if (seatsLabel.toUpperCase().contains("TRAIN DEPARTED")) {
                seatsLabel = String.format(" TD");
            } else if (seatsLabel.toUpperCase().contains("NOT AVAILABLE")) {
                seatsLabel=  " NA";
            } else if (seatsLabel.toUpperCase().contains("AVAILABLE")) {
                int infixIndex = seatsLabel.indexOf("AVAILABLE");
                seatsLabel = seatsLabel.substring(infixIndex + 10);
            } else if (seatsLabel.contains("Charting Done")){
                seatsLabel=  " CD";
            }else if (seatsLabel.toUpperCase().contains("TRAIN CANCELLED")){
                seatsLabel=  "CANCELLED";
            }

            // append the original text
            attrStr.setText(seatsLabel);

            return attrStr;
        }

        /**
         * Order matters: updateViewWithFare clears the seat labels through resetFares, so it must
         * run before updateViewWithSeats or the new seat text would be wiped.
         */
        private void updateViewWithData(ViewHolder holder, IRCTCTrainData data) {
            // set source, departure, duration, arrival
            updateViewWithSourceAndDestination(holder, data);
            // set days of week
            updateViewWithDaysOfWeek(holder, data);
            // set destination, distance, avg speed
            updateViewWithDistanceAndSpeed(holder, data);
            // set info icon
            updateViewWithInfoIcon(holder, data);
            // get the prices
            updateViewWithFare(holder, data);
            // get the seats
            updateViewWithSeats(holder, data);
        }

        private void addOnClickListenerToView(View v, final IRCTCTrainData data) {

            // The popup anchors at this row's info icon, whose tag updateViewWithInfoIcon set for
            // the same train.
            final ImageView infoImage= (ImageView) v.findViewById(R.id.imgview_info);
            // Set again on every bind, so a recycled row opens the menu for the train it now
            // shows.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    PopupMenu infoMenu;
                    infoMenu = new PopupMenu(mContext, infoImage);
                    // View schedule is always the first entry; the checks below decide what
                    // follows it.
                    infoMenu.getMenu().add(getString(R.string.view_train_schedule)).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // if train is cancelled or is not operating on the specified date, perhaps this should be reflected in the train info as well; at least we allow the user to see the train schedule
                            String trainName = String.format("%s (%s)", data.getTrainName(), data.getTrainNumber());


                            viewTrainSchedulePressed(trainName);

                            return true;
                        }
                    });


                    // With no classes, or classes that produce empty text, the menu offers only
                    // the schedule.
                    if (data.getClassesDict() == null ||
                            data.getClassesDict().keySet().size()<= 0 ||
                            IRCTCFindTrainsManager.getClassesText(data.getClassesDict()).length() == 0) {
                        infoMenu.show();
                        return;
                    }

                    // A train not running on the selected weekday gets a disabled note instead of
                    // class entries.
                    if ((int) infoImage.getTag() == NOTRUN) {
                        // train not running
                        infoMenu.getMenu().add(getString(R.string.not_run_selected_date)).setEnabled(false);
                        infoMenu.show();
                        return;
                    }



                    // get classes and format them
                    ArrayList<String> classesCodes = IRCTCFindTrainsManager.getClassesArray(data.getClassesDict());

                    // A disabled header first, then one entry per non-blank class code, labelled
                    // with the class name from the code-to-name dictionary.
                    infoMenu.getMenu().add(getString(R.string.get_availability)).setEnabled(false);

                    for (int i = 0, LEN = classesCodes.size(); i < LEN; i++) {
                        final String classCode = classesCodes.get(i).trim();

                        if (classCode.isEmpty()) continue;

                        final String className = IRCTCStationDataManagers.getInstance().classCodeToNameDictionary().get(classCode);

                        // On tap the name is mapped back to a code with the reverse dictionary, so
                        // both dictionaries must agree; cancellAll runs on the shared request
                        // queue before menuPressed starts the lookup.
                        infoMenu.getMenu().add(className).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                // get the class code for the selected item
                                String classCode = IRCTCStationDataManagers.getInstance().classNameToCodeDictionary().get(className);

                                // cancel any pending or running requests before starting a new one
                                HttpRequestQueue.getInstance(getApplicationContext()).cancellAll();
                                menuPressed(classCode, data);
                                return true;
                            }
                        });
                    }

                    // show popup

                    infoMenu.show();
                }
            });

        }

        /**
         * Looks up each cell view once per inflated row; the holder lives in the row's tag and is
         * reused when the row is recycled.
         */
        private ViewHolder initializeHolderObject(View convertView) {
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.monText = (TextView) convertView.findViewById(R.id.txtview_mon);
            viewHolder.tueText = (TextView) convertView.findViewById(R.id.txtview_tue);
            viewHolder.wedText = (TextView) convertView.findViewById(R.id.txtview_wed);
            viewHolder.thuText = (TextView) convertView.findViewById(R.id.txtview_thu);
            viewHolder.friText = (TextView) convertView.findViewById(R.id.txtview_fri);
            viewHolder.satText = (TextView) convertView.findViewById(R.id.txtview_sat);
            viewHolder.sunText = (TextView) convertView.findViewById(R.id.txtview_sun);

            viewHolder.trainNameText = (TextView) convertView.findViewById(R.id.txtview_train_name);
            viewHolder.departureTimeText = (TextView) convertView.findViewById(R.id.txtview_departure_time);
            viewHolder.arrivalTimeText = (TextView) convertView.findViewById(R.id.txtview_arrival_time);
            viewHolder.originText = (TextView) convertView.findViewById(R.id.txtview_origin);
            viewHolder.destinationText = (TextView) convertView.findViewById(R.id.txtview_destination);

            viewHolder.pantryText = (TextView)convertView.findViewById(R.id.txtview_pantry);
            viewHolder.durationText = (TextView) convertView.findViewById(R.id.txtview_duration);
            viewHolder.distanceText = (TextView) convertView.findViewById(R.id.txtview_distance);
            viewHolder.avgSpeedText  = (TextView) convertView.findViewById(R.id.txtview_avgspeed);

            viewHolder.infoIcon = (ImageView) convertView.findViewById(R.id.imgview_info);

            viewHolder.fareClass1Price = (TextView) convertView.findViewById(R.id.txtview_fare_1_1);
            viewHolder.fareClass1Code = (TextView)convertView.findViewById(R.id.txtview_fare_1_2);

            viewHolder.seats1Text = (TextView)convertView.findViewById(R.id.txtview_seats_1);

            viewHolder.fareClass2Price = (TextView)convertView.findViewById(R.id.txtview_fare_2_1);
            viewHolder.fareClass2Code = (TextView)convertView.findViewById(R.id.txtview_fare_2_2);
            viewHolder.seats2Text = (TextView)convertView.findViewById(R.id.txtview_seats_2);

            viewHolder.fareClass3Price = (TextView)convertView.findViewById(R.id.txtview_fare_3_1);
            viewHolder.fareClass3Code = (TextView)convertView.findViewById(R.id.txtview_fare_3_2);
            viewHolder.seats3Text = (TextView)convertView.findViewById(R.id.txtview_seats_3);

            viewHolder.fareClass4Price = (TextView)convertView.findViewById(R.id.txtview_fare_4_1);
            viewHolder.fareClass4Code = (TextView)convertView.findViewById(R.id.txtview_fare_4_2);

            viewHolder.seats4Text = (TextView) convertView.findViewById(R.id.txtview_seats_4);
            return viewHolder;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Ad rows reuse a FrameLayout whose tag holds its NativeAdsViewHolder, created once
            // with this activity as listener; init and load run on every bind with the current
            // position.
            int type = getItemViewType(position);
            switch (type) {
                case VIEW_TYPE_ADS:
                    FrameLayout adView = (FrameLayout) convertView;
                    NativeAdsViewHolder adsViewHolder;
                    if (adView == null) {

                        adView = (FrameLayout) LayoutInflater.from(mContext).inflate(R.layout.layout_nativead_item, parent, false);
                        adsViewHolder = new NativeAdsViewHolder();
                        adsViewHolder.setAdsListener(IRCTCFindTrainsResultsActivity.this);
                        adView.setTag(adsViewHolder);
                    } else {
                        adsViewHolder = (NativeAdsViewHolder) adView.getTag();
                    }
                    adsViewHolder.init(adView, position, mContext);
                    adsViewHolder.load(position);

                    return adView;
                default:
                    RelativeLayout itemView = (RelativeLayout) convertView;
                    ViewHolder viewHolder;
                    if (itemView == null) {
                        itemView = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.layout_irctctraininfocell, parent, false);

                        viewHolder = initializeHolderObject(itemView);
                        // link the view and its viewholder
                        itemView.setTag(viewHolder);
                    } else {
                        viewHolder = (ViewHolder) itemView.getTag();
                    }

                    // This cast relies on getItemViewType sending every placeholder index to the
                    // ad branch, so only train objects reach this line.
                    IRCTCTrainData data = (IRCTCTrainData) trains.get(position);
                    updateViewWithData(viewHolder, data);
                    addOnClickListenerToView(itemView, data);
                    return  itemView;
            }
        }



    }



    /**
     * Cached cell views for one train row: seven day labels, header and stats fields, the info
     * icon, and four fare and seat slots.
     */
    private static class ViewHolder {
        TextView seats2Text;
        TextView seats3Text;
        TextView seats4Text;
        TextView monText;
        TextView tueText;
        TextView wedText;
        TextView thuText;
        TextView friText;
        TextView satText;
        TextView sunText;
        TextView fareClass1Price;
        TextView trainNameText;
        TextView departureTimeText;
        TextView arrivalTimeText;
        TextView originText;
        TextView destinationText;
        TextView pantryText;
        TextView durationText;
        TextView distanceText;
        TextView avgSpeedText;
        ImageView infoIcon;
        TextView fareClass2Price;
        TextView fareClass3Price;
        TextView fareClass4Price;
        TextView fareClass1Code;
        TextView fareClass2Code;
        TextView fareClass3Code;
        TextView fareClass4Code;
        TextView seats1Text;
    }


    /**
     * This is the structure used to hold stuff like color and label together; label must have an updated value before we animate it
     */
    private static class AttributedText {
        /**
         * Colour stays 0 until set; getStringForSeatLabel sets both colour and text before
         * returning the object.
         */
        private int color;
        private String text;

        public AttributedText() {

        }

        public int getColor() {
            return color;
        }

        public void setColor(int color) {
            this.color = color;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Native ads are released through AdsUtil when this screen is destroyed.
        AdsUtil.removeNativeAds();
    }

    /**
     * Shows the not-responding alert and reports a server error event tagged with this class's
     * simple name and an empty detail.
     */
    private void showServerError() {
        Helpers.showServerNotRespondingAlert(this);
        sendServerErrorEvent(IRCTCFindTrainsResultsActivity.class.getSimpleName(), "");
    }

}
