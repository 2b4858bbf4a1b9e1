/*
 * Collects a train number, source and destination stations, a journey date, a seat class and a
 * quota, then fetches seat availability and opens a results screen. A positive five-digit train
 * number leads to a per-train availability request and the availability results view. Any other
 * train number leads to a search for trains between the two stations, which opens the train list.
 * For that search an interstitial ad may be shown first; the response is parked in a field and
 * processed when the ad-closed callback arrives. The shared calendar field carries the chosen date
 * through the date picker, the on-screen label and both requests, and the last station texts are
 * stored and restored through StorageHelper.
 */
package com.melvedor.thinkapps.irctc;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.android.gms.analytics.HitBuilders;
import com.melvedor.thinkapps.irctc.helpers.AdsUtil;
import com.melvedor.thinkapps.irctc.helpers.Helpers;
import com.melvedor.thinkapps.irctc.helpers.StorageHelper;
import com.melvedor.thinkapps.irctc.listeners.AdsListener;
import com.melvedor.thinkapps.irctc.managers.IRCTCBookingManager;
import com.melvedor.thinkapps.irctc.managers.IRCTCMelveDorManager;
import com.melvedor.thinkapps.irctc.managers.IRCTCStationDataManagers;
import com.melvedor.thinkapps.irctc.managers.IRCTCTrainSeatAvailabilityManager;
import com.melvedor.thinkapps.irctc.models.IRCTCSeatAvailabilityData;

import java.lang.reflect.Type;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AdsListener so that closing an interstitial can resume the deferred find-trains
 * handling.
 */
public class IRCTCTrainSeatAvailabilityActivity extends IRCTCBaseActivity implements AdsListener {
	/**
	 * Emptied before each per-train request and replaced by the parsed list on success, then
	 * serialised with Gson into the results intent.
	 */
	private ArrayList<IRCTCSeatAvailabilityData> seatsAvailabilityData;
	private AutoCompleteTextView edittxt_srcStation;
	private AutoCompleteTextView edittxt_dstStation;
	/**
	 * Display names shown in the class picker, with index 0 as the default.
	 * getAvailabilityForTrainNumber turns a name into a code through classNameToCodeDictionary, so
	 * a name that is not a key there yields a null code.
	 */
	private final String[] classesArray = {"Sleeper Class" , "First AC", "Second AC", "Third AC", "AC Chair Car", "First Class", "Second Seating", "3 AC Economy"};
	/**
	 * Display names shown in the quota picker, with index 0 as the default. They are turned into
	 * codes through quotaToCodeDictionary when a per-train request is built.
	 */
	private final String[] quotasArray ={ "General","Tatkal","Premium Tatkal","Ladies","Defence","Foreign Tourist","Lower Birth","Yuva","Duty Pass","Handicapped","Parliament House"};
   private String selectedClass = "";
   private String selectedQuota = "";
   /**
    * Holds the find-trains response while an interstitial is on screen; interstitialAdClosed reads
    * it back.
    */
   private String response;
	
	/**
	 * Journey date, starting at the current moment. The date picker changes it, and showDate, both
	 * requests and the weekday lookup all read it.
	 */
	private Calendar calendar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before initUIComponents, since every findViewById there looks in this layout.
        setContentView(R.layout.activity_irctctrain_seat_availability);

        // Routes onAdClosed and onAdFailedToLoad to this activity.
        setAdsListener(this);

        seatsAvailabilityData = new ArrayList<IRCTCSeatAvailabilityData>();
        // The defaults must be set before initUIComponents, which writes selectedQuota and
        // selectedClass into their fields and formats calendar through showDate.
        selectedClass = classesArray[0];
        selectedQuota = quotasArray[0];
        calendar = GregorianCalendar.getInstance();
        
        initUIComponents();

        initAds();
	}

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied on every resume so the soft keyboard stays hidden when the user returns to
        // this screen.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }

    private void initUIComponents() {

        final AutoCompleteTextView trainNoText = (AutoCompleteTextView) findViewById(R.id.edittext_trainno);
        ArrayList<String> autoTxtPredLst =  IRCTCStationDataManagers.getInstance().trainsData();
        // Train suggestions; onClickCheckAvailability later keeps only the text before the first
        // "-" of whatever ends up in this field.
        AutoCompleteAdapter autoPredTxtAdapter = new AutoCompleteAdapter(this, R.layout.layout_auto_list_item, autoTxtPredLst );
        trainNoText.setAdapter(autoPredTxtAdapter);

        edittxt_srcStation = (AutoCompleteTextView) findViewById(R.id.autotxtview_src);
        edittxt_dstStation = (AutoCompleteTextView) findViewById(R.id.autotxtview_dst);
        ArrayList<String> autoPredLst =  IRCTCStationDataManagers.getInstance().stationData();
        // One adapter serves both station fields, and a threshold of 1 makes suggestions appear
        // after a single typed character.
        AutoCompleteAdapter adapter = new AutoCompleteAdapter(this, R.layout.layout_auto_list_item, autoPredLst );
        edittxt_srcStation.setAdapter(adapter);
        edittxt_srcStation.setThreshold(1);
        edittxt_dstStation.setAdapter(adapter);
        edittxt_dstStation.setThreshold(1);
        // Restores the stations saved by the last per-train check or the last station search that
        // returned a response.
        String srcStation = StorageHelper.getStringObject("availability_source_station");
        edittxt_srcStation.setText(srcStation);
        String dstStation = StorageHelper.getStringObject("availability_destination_station");
        edittxt_dstStation.setText(dstStation);

        findViewById(R.id.remove_trainnum).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                trainNoText.setText("");
            }
        });

        findViewById(R.id.remove_src).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edittxt_srcStation.setText("");
            }
        });

        findViewById(R.id.remove_dst).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edittxt_dstStation.setText("");
            }
        });

        TextView quota = (TextView) findViewById(R.id.edittext_quota);
        quota.setText(selectedQuota);
        // Fills the date field from calendar, which at this point still holds the current date.
        showDate();

        TextView classOfSeat = (TextView) findViewById(R.id.edittext_seat);
        classOfSeat.setText(selectedClass);

    }

    /**
     * Lets the user pick a quota from a list dialog; the name is kept in selectedQuota and turned
     * into a code only when a per-train request is built.
     */
    public void onClickQuota(View view)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Quota");
        builder.setItems(quotasArray, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // which indexes the same array given to setItems, so it always points at the name
                // the user tapped.
                selectedQuota = quotasArray[which];
                ((TextView) findViewById(R.id.edittext_quota)).setText(selectedQuota);

                dialog.dismiss();
            }
        });

        builder.show();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        // 800 is the id that onClickDate passes to showDialog. The picker opens on calendar's
        // current date, so reopening it shows the last accepted date.
        if (id == 800) {

            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            Log.e("calendar", calendar.toString());
            dialog = new DatePickerDialog(this, myDateListener, year, month, day);
        }

        return dialog;

    }
    /**
     * Rejects days before today. selectedCal keeps the current time of day with the chosen year,
     * month and day, and it is created after currentCal. Picking today therefore gives a
     * selectedCal no earlier than currentCal and is accepted, while picking yesterday makes
     * currentCal.after return true and shows the alert. month is zero-based, as Calendar expects.
     */
    private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {

            Calendar currentCal = GregorianCalendar.getInstance();
            Calendar selectedCal = GregorianCalendar.getInstance();
            selectedCal.set(year, month, day);

            if (currentCal.after(selectedCal)) {

                Helpers.showInfoAlertWithMessage(IRCTCTrainSeatAvailabilityActivity.this, "Please select a future date.");
            } else {

                // Only the date fields change; the time of day stays as it was.
                calendar.set(year, month, day);
                showDate();
            }
        }};


    public void onClickDate(View view)
    {
        showDialog(800);
    }

    private void showDate()
    {
        // Gives a two-digit day, a three-letter English month abbreviation and a four-digit year
        // separated by slashes; Locale.US keeps the month name in English whatever the device
        // language.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MMM/yyyy", Locale.US);
        String dateString = sdf.format(calendar.getTime());
        ((TextView) findViewById(R.id.edittext_date)).setText(dateString);
    }
    /**
     * Same flow as onClickQuota, but for the seat class stored in selectedClass.
     */
    public void onClickSeat(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Class of Seat");
        builder.setItems(classesArray, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                selectedClass = classesArray[which];
                ((TextView) findViewById(R.id.edittext_seat)).setText(selectedClass);
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Resumes the station search with the stored response. If nothing was stored, the null check
     * in onFindTrainsSuccessResponse makes this a no-op.
     */
    public void interstitialAdClosed() {
        onFindTrainsSuccessResponse(response);
    }

    private void saveResponseString(final String response) {

        this.response = response;
    }

    /**
     * Reads the station fields when it runs, which may be after an ad, and saves them only for a
     * non-empty response. A non-empty trainData array opens the train list. An empty one shows a
     * no-data alert, an error key shows the server's message, any other object reports a server
     * error, and unparsable text shows a parsing alert.
     */
    private void onFindTrainsSuccessResponse(final String response) {
        final String srcStation = edittxt_srcStation.getText().toString().trim(), dstStation = edittxt_dstStation.getText().toString().trim();

        if (response != null && !response.isEmpty()) {

            StorageHelper.setStringObject("availability_source_station", srcStation);
            StorageHelper.setStringObject("availability_destination_station", dstStation);

            try {

                final JSONObject responseObj = new JSONObject(response);

                if (responseObj.has("trainData")) {

                    JSONArray jsonArray = responseObj.optJSONArray("trainData");
                    if (jsonArray != null && jsonArray.length() > 0) {

                        Intent intent = new Intent(IRCTCTrainSeatAvailabilityActivity.this , IRCTCFindTrainsResultsActivity.class);
                        // Title such as "NDLS - BCT" built from the raw field texts, not from
                        // station codes.
                        intent.putExtra("title", String.format("%s - %s", srcStation.trim(), dstStation.trim()));
                        // DAY_OF_WEEK runs from 1 (Sunday) to 7, and getWeekdays() is indexed by
                        // those same constants with slot 0 left empty, so the raw value can index
                        // the array directly. Locale.US keeps the names in English.
                        String dayOfWeek = new DateFormatSymbols(Locale.US).getWeekdays()[calendar.get(Calendar.DAY_OF_WEEK)];
                        intent.putExtra("weekday", dayOfWeek);
                        Gson gson = new Gson();
                        // Passing GregorianCalendar.class makes Gson serialise the calendar by its
                        // concrete type.
                        String calendarJson = gson.toJson(calendar, GregorianCalendar.class);
                        intent.putExtra("date", calendarJson);
                        intent.putExtra("trainsData", jsonArray.toString());
                        intent.putExtra("selected_quota", selectedQuota);
                        startActivity(intent);
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }
                    else {

                        Helpers.showErrorAlertWithMessage(this, "There is no trains data to show !");
                    }
                }
                else if (responseObj.has("error"))
                {
                    Helpers.showErrorAlertWithMessage(this, responseObj.getString("error"));
                } else {

                    showServerError();
                }

            } catch (JSONException e) {

                e.printStackTrace();
                Helpers.showServerErrorAlertWithMessage(this, "Parsing json response error!");
            }

        }

    }

	/**
	 * Example: "12345 - Some Express" has its "-" at index 6, so trainNum becomes "12345", parses
	 * to 12345 and has length 5, which leads to the per-train path. "1234" or non-numeric text
	 * leaves trainNo at 0 or fails the length check and falls through to the station search. Text
	 * starting with "-" has index 0, so it is kept whole.
	 */
	public void onClickCheckAvailability(View view)
	{
		String trainNum = ((AutoCompleteTextView) findViewById(R.id.edittext_trainno)).getText().toString();

        int index = trainNum.indexOf("-");
        if (index > 0)
        {
            trainNum = trainNum.substring(0, index).trim();
        }

        // If parsing fails, the exception is swallowed and trainNo stays 0, which sends the
        // request down the station-search branch.
        int trainNo = 0;

        try {

            trainNo = Integer.parseInt(trainNum);
        } catch (final Exception e)
        {

        }

		final String srcStation = edittxt_srcStation.getText().toString().trim(), dstStation = edittxt_dstStation.getText().toString().trim();


		// When no code is found for the text, the trimmed text itself is used as the code.
		String enteredsrcStationcode = Helpers.getStationCode(srcStation);
		String enteredDstnStationcode = Helpers.getStationCode(dstStation);

		if (enteredsrcStationcode == null || enteredsrcStationcode.trim().isEmpty()) {

			enteredsrcStationcode = srcStation;
		}

		if (enteredDstnStationcode == null || enteredDstnStationcode.trim().isEmpty()) {

			enteredDstnStationcode = dstStation;
		}

		// Runs after the fallback, so an empty code here means that field was blank after
		// trimming.
		if (enteredsrcStationcode.isEmpty() || enteredDstnStationcode.isEmpty())
		{
			Helpers.showErrorAlertWithMessage(this, getString(R.string.please_enter_valid_source));
			return;
		}

		// Needs both a positive value and exactly five characters. "01234" parses to 1234 and has
		// length 5, so it passes; "123456" fails on length.
		if (trainNo > 0 && trainNum.length() == 5)
		{
            // On this path the stations are saved before the request, while the station-search
            // path saves them only when a non-empty response comes back.
            StorageHelper.setStringObject("availability_source_station", srcStation);
            StorageHelper.setStringObject("availability_destination_station", dstStation);

            getAvailabilityForTrainNumber(trainNum, enteredsrcStationcode, enteredDstnStationcode);
            tracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Availability with train number").build());
		}
		else
		{
            // Clears any booking details before a new station search.
            IRCTCBookingManager.getManagerInstatnce().resetBookingDetails();
            tracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Availability without train number").build());

            showProgress();
            IRCTCMelveDorManager.getInstance().findTrainFrom(this, enteredsrcStationcode, enteredDstnStationcode, new IRCTCHttpResponseListener() {

                @Override
                public void successResponse(String response) {

                    hideProgress();

                    // When an interstitial may be shown, the response is stored and the ad is
                    // shown; processing then continues from onAdClosed through
                    // interstitialAdClosed. Otherwise the response is handled at once.
                    if (AdsUtil.canShowInterstitial(IRCTCTrainSeatAvailabilityActivity.this)) {

                        saveResponseString(response);
                        AdsUtil.showAds();
                    } else {
                        onFindTrainsSuccessResponse(response);
                    }
                }

                @Override
                public void failedResponse() {

                    hideProgress();
                    showServerError();
                }

                @Override
                public void failedResponse(String errorMsg) {

                    hideProgress();
                    Helpers.showErrorAlertWithMessage(IRCTCTrainSeatAvailabilityActivity.this, errorMsg);

                }
            });
		}


	}

	
	/**
	 * Converts the chosen class and quota names to codes, requests availability for the train
	 * between the two codes on calendar's date, and opens the results view from the parsed
	 * response.
	 */
	public void getAvailabilityForTrainNumber(String trainNo, String srccode, String dstcode) {

        String classString = "";

        seatsAvailabilityData.clear();

        // A class name of "All Class" is sent as the code "SL"; any other name goes through the
        // class dictionary.
        if (selectedClass.equalsIgnoreCase("All Class"))
        {
            classString = "SL";
        }
        else
        {
            classString = IRCTCStationDataManagers.getInstance().classNameToCodeDictionary().get(selectedClass);
        }

        // Null when the selected quota name is not a key of the dictionary.
        String jourquota = IRCTCStationDataManagers.getInstance().quotaToCodeDictionary().get(selectedQuota);
        showProgress();
        // Final copy so the anonymous listener can read the class code it was sent with.
        final String clsString = classString;
        IRCTCMelveDorManager.getInstance().getRawSeatAvailabilityFromMelveDorForClass(this, classString, calendar, trainNo, jourquota, srccode, dstcode, new IRCTCHttpResponseListener() {

            @Override
            public void successResponse(String response) {

                hideProgress();

                try {

                    final JSONObject responseObj = new JSONObject(response);

                    if (responseObj.has("availData")) {

                        // Replaces the field with the list the manager builds from the whole
                        // response object.
                        seatsAvailabilityData = IRCTCTrainSeatAvailabilityManager.getSeatAvailabilityData(responseObj);

                        String dateString = "";
                        if (responseObj.has("date"))
                            dateString = responseObj.getString("date");

                        String class1 = "";
                        if (responseObj.has("class1"))
                            class1 = responseObj.getString("class1");

                        String class2 = "";
                        if (responseObj.has("class2"))
                            class2 = responseObj.getString("class2");

                        // The server date is parsed as day-month-year with dashes. On failure date
                        // stays null and the results get the current date through cal below.
                        String dateFormatString = "dd-MM-yyyy";
                        SimpleDateFormat formatter = new SimpleDateFormat(dateFormatString, Locale.US);

                        Date date = null;
                        try {
                            date = formatter.parse(dateString);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        if (date == null) {

                            Log.e("parsing seatavail", "can't parse the date format");

                        }

                        String stationString = "";
                        if (responseObj.has("station"))
                            stationString = responseObj.getString("station");

                        String trainName = "";
                        if (responseObj.has("trainName"))
                            trainName = responseObj.getString("trainName");

                        // The results screen opens only when at least one availability entry was
                        // parsed.
                        if (seatsAvailabilityData.size() > 0) {

                            Intent intent = new Intent(IRCTCTrainSeatAvailabilityActivity.this, IRCTCTrainSeatAvailabilityResultsViewActivity.class);

                            if (clsString != null) {
                                intent.putExtra("Class", clsString);
                            } else {
                                intent.putExtra("Class", "");
                            }

                            // Starts at the current moment and takes the server's date only when
                            // it parsed.
                            Calendar cal = GregorianCalendar.getInstance();
                            if (date != null) {
                                cal.setTime(date);
                            }

                            Gson gson = new Gson();
                            // Serialised without an explicit type, unlike the calendar in the
                            // find-trains path.
                            String calString = gson.toJson(cal);
                            Log.e("Calendar", calString);

                            intent.putExtra("Date", calString);
                            // The "TrainName" extra carries the train number that was requested;
                            // the trainName from the response goes into train_title.
                            intent.putExtra("TrainName", trainNo);
                            intent.putExtra("Source", srccode);
                            intent.putExtra("Destn", dstcode);

                            // TypeToken keeps the list's element type so Gson serialises each
                            // entry as IRCTCSeatAvailabilityData.
                            Type seatAvailType = new TypeToken<ArrayList<IRCTCSeatAvailabilityData>>() {}.getType();
                            String seatAvailString = gson.toJson(seatsAvailabilityData, seatAvailType);

                            intent.putExtra("seatsAvailability", seatAvailString);

                            Log.e("seatsAvailablity", seatAvailString);

                            // The server's train name and its raw date string, joined by four
                            // spaces.
                            intent.putExtra("train_title", String.format("%s    %s", trainName, dateString));

                            intent.putExtra("station_string", stationString);
                            intent.putExtra("class1", class1);

                            // The second class extra is added only when the response gave a
                            // non-empty value.
                            if (class2 != null && !class2.isEmpty()) {
                                intent.putExtra("class2", class2);
                            }

                            String selectedQuotaString = selectedQuota;
                            if (selectedQuotaString != null && !selectedQuotaString.isEmpty()) {

                                intent.putExtra("selected_quota", selectedQuotaString);
                            }

                            startActivity(intent);
                            overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        }
                    }
                    else if (responseObj.has("error")) {
                        // A server-reported error is shown through the server-error alert with the
                        // server's own message.
                        Helpers.showServerErrorAlertWithMessage(IRCTCTrainSeatAvailabilityActivity.this, responseObj.getString("error"));
                    }
                    else {

                        showServerError();
                    }

                } catch (JSONException e) {

                    e.printStackTrace();
                    Helpers.showServerErrorAlertWithMessage(IRCTCTrainSeatAvailabilityActivity.this, "The data parsing from server failed.");
                }

            }

            @Override
            public void failedResponse() {

                hideProgress();
                showServerError();

            }

            @Override
            public void failedResponse(String errorMsg) {

                hideProgress();
                Helpers.showErrorAlertWithMessage(IRCTCTrainSeatAvailabilityActivity.this, errorMsg);
            }
        });

	}

	/**
	 * Swaps the raw, untrimmed texts of the two station fields.
	 */
	public void onClickSwap(View view)
	{
		String src = edittxt_srcStation.getText().toString();
		String dst = edittxt_dstStation.getText().toString();
		edittxt_srcStation.setText(dst);
		edittxt_dstStation.setText(src);
	}

    public void onClickgoHome(View view)
    {
        goBackHome();
    }

    /**
     * Closes this screen and plays the reverse slide that onBackPressed also uses.
     */
    private void goBackHome()
    {
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    public void onClickHelp(View view) {

        showHelp();
    }

    private void showHelp()
    {
        Helpers.showMessageDialog(this, getString(R.string.seat_avail_help));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    /**
     * Shows the not-responding alert and logs an event tagged with this class name and "TRAIN"
     * followed by the raw train field text, for example "TRAIN12345 - Some Express".
     */
    private void showServerError()
    {
        Helpers.showServerNotRespondingAlert(this);

        sendServerErrorEvent(IRCTCTrainSeatAvailabilityActivity.class.getSimpleName(), "TRAIN" + ((AutoCompleteTextView)findViewById(R.id.edittext_trainno)).getText().toString());
    }

    @Override
    public void onAdFailedToLoad() {

    }

    /**
     * Closing the interstitial is what lets a deferred find-trains response be processed.
     */
    @Override
    public void onAdClosed() {

        interstitialAdClosed();

    }
}
