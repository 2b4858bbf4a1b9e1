/*
 * Looks up a train's schedule from a train number and lists the schedules saved earlier, opening
 * either one in IRCTCTrainScheduleResultsActivity. The number typed into the autocomplete field is
 * checked and sent through IRCTCMelveDorManager. A good reply is saved through Helpers under the
 * field's text, then passed on as a "schedule_data" extra and a "params" JSON extra. The
 * saved-schedule list is built from the keys of savedSchedulesData and reloaded in onCreate,
 * onResume and after each delete. When an interstitial ad can be shown, the pending reply or saved
 * map is kept in response or savedScheduleMap, and onAdClosed replays it through
 * interstitialAdClosed.
 */
package com.melvedor.thinkapps.irctc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.plus.PlusOneButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvedor.thinkapps.irctc.helpers.AdsUtil;
import com.melvedor.thinkapps.irctc.helpers.Helpers;
import com.melvedor.thinkapps.irctc.helpers.StorageHelper;
import com.melvedor.thinkapps.irctc.listeners.AdsListener;
import com.melvedor.thinkapps.irctc.managers.IRCTCMelveDorManager;
import com.melvedor.thinkapps.irctc.managers.IRCTCStationDataManagers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IRCTCTrainScheduleActivity extends IRCTCBaseActivity implements AdsListener {

    /**
     * Each row shows one saved train name. The row's JSON comes from the outer savedSchedulesData
     * under that name, so callers must refresh that map before handing this adapter new keys.
     */
    public class IRCTCSavedScheduleListadapter extends ArrayAdapter<String> {
        private Context mContext;
        private ArrayList<String> arrayKeys = null;
        /**
         * Built once here and reused in getView to turn each row's JSON into a String-to-String
         * map.
         */
        private Type type;


        public IRCTCSavedScheduleListadapter(Context c, int layoutItem, ArrayList<String> keys) {
            super(c, layoutItem, keys);
            mContext = c;
            this.arrayKeys = keys;
            type = new TypeToken<HashMap<String, String>>() {
            }.getType();
        }

        /**
         * Both getCount and getItem read arrayKeys rather than the list given to the superclass,
         * so the list swapped in by updateSchedules takes effect.
         */
        public int getCount() {
            return arrayKeys.size();
        }

        public String getItem(int position) {
            return arrayKeys.get(position);
        }

        /**
         * Recycled rows keep their views but get new text and new listeners on every bind, so each
         * listener captures this row's position and parsed map.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflator;
                inflator = LayoutInflater.from(mContext);
                convertView = inflator.inflate(R.layout.layout_irctcsavedschedulecell, null);
            }
            final TextView textView = (TextView) convertView.findViewById(R.id.txtview_trainname);
            final TextView daysRunngTxtlabel = (TextView) convertView
                    .findViewById(R.id.txtview_daysrunninglabel);

            textView.setText(arrayKeys.get(position));
            String savedScheduleJson = savedSchedulesData.get(arrayKeys.get(position));
            // The JSON is parsed again on every bind, so a row always reflects the map as it was
            // at its last refresh.
            final Map<String, String> savedSchedule = new Gson().fromJson(savedScheduleJson, type);
            String daysRunning = "";
            // A missing "daysOfRunning" key leaves the label empty rather than showing "null".
            if (savedSchedule.get("daysOfRunning") != null) {
                daysRunning = savedSchedule.get("daysOfRunning");
            }
            if (daysRunning != null)
                daysRunngTxtlabel.setText(daysRunning);
            else
                daysRunngTxtlabel.setText("");

            View savedSchedulelayout = convertView.findViewById(R.id.layout_savedschedulecell);
            savedSchedulelayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // If an interstitial can be shown, the map is kept and the ad is shown;
                    // onAdClosed then opens it. Otherwise the schedule opens at once.
                    if (AdsUtil.canShowInterstitial(IRCTCTrainScheduleActivity.this)) {
                        saveScheduleMap(savedSchedule);
                        AdsUtil.showAds();
                    } else {
                        showSavedSchedule(savedSchedule);
                    }
                }
            });
            Button delete = (Button) convertView.findViewById(R.id.btn_deletesavedschedule);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The row's train is taken at the tap, so a list shifted by another delete
                    // within the delay still loses the tapped train.
                    final String trainName = arrayKeys.get(position);
                    // Delete the entry after a short delay
                    Handler handler = new Handler(new Handler.Callback() {
                        public boolean handleMessage(Message msg) {
                            deleteSavedSchedule(trainName);
                            return false;
                        }
                    });
                    handler.sendEmptyMessageDelayed(2, 300);
                }
            });
            return convertView;
        }


        /**
         * Replaces the key list, not its contents, and redraws. Row text and JSON then come from
         * the new list and the current savedSchedulesData.
         */
        public void updateSchedules(ArrayList<String> list) {
            arrayKeys = list;
            notifyDataSetChanged();
        }
    }

    IRCTCSavedScheduleListadapter savedScheduleAdapter;

    /**
     * Holds a saved schedule while an ad is showing. saveScheduleMap and saveResponseString each
     * clear the other field, so at most one replay is pending.
     */
    private Map<String, String> savedScheduleMap;
    private PlusOneButton mPlusOneButton;
    private static final String URL = "https://market.android.com/details?id=com.melvedor.thinkapps.irctc";
    private static final int PLUS_ONE_REQUEST_CODE = 0;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_irctctrain_schedule);
        setAdsListener(this);
        mPlusOneButton = (PlusOneButton) findViewById(R.id.plus_one_button);
        Intent intent = getIntent();
        if (intent != null) {
            // The "TrainName" extra, if present, replaces the stored field text further down when
            // it is non-empty.
            mTrnName = intent.hasExtra("TrainName") ? intent.getStringExtra("TrainName") : "";
        }
        initBaseViews();
        trainsScheduleData = "";
        // Pre-fills the field with the last text that passed validation in onClickGetSchedule,
        // stored under this key.
        String savedTrainName = StorageHelper.getStringObject("irctc_station_code");
        actvTrnName = (AutoCompleteTextView) findViewById(R.id.autotxtview_trainname);
        actvTrnName.setText(savedTrainName != null ? savedTrainName : "");
        ArrayList<String> arrTrainNames = IRCTCStationDataManagers.getInstance().trainsData();
        AutoCompleteAdapter trnsAdapter = new AutoCompleteAdapter(this,
                R.layout.layout_auto_list_item, arrTrainNames);
        // Suggestions start after one typed character.
        actvTrnName.setThreshold(1);
        actvTrnName.setAdapter(trnsAdapter);
        if (mTrnName != null && !mTrnName.isEmpty())
            actvTrnName.setText(mTrnName);

        savedSchedulesData = Helpers.getSavedTrainSchedules();
        ListView savedScheduleList = (ListView) findViewById(R.id.listview_savedschedule);

        ArrayList<String> arrSavedTrainNames = new ArrayList<String>();
        // With no saved schedules the adapter gets an empty list. Otherwise row order follows the
        // map's key order.
        if (savedSchedulesData.size() > 0) {
            arrSavedTrainNames = new ArrayList<String>(savedSchedulesData.keySet());
        }
        savedScheduleAdapter = new IRCTCSavedScheduleListadapter(this,
                R.layout.layout_irctcsavedschedulecell, arrSavedTrainNames);
        savedScheduleList.setAdapter(savedScheduleAdapter);

        findViewById(R.id.remove_trainnum).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                actvTrnName.setText("");
            }
        });
    }

    private AutoCompleteTextView actvTrnName;

    private String response;
    private String mTrnName = "";

    /**
     * Helpers returns the map left after the removal, and the key list is rebuilt from it, so the
     * row, the stored data and the field stay in step.
     */
    public void deleteSavedSchedule(String trainName) {
        savedSchedulesData = Helpers.deleteSavedSchedule(trainName);
        ArrayList<String> arrSavedTrainNames = new ArrayList<String>();
        if (savedSchedulesData.size() > 0) {
            arrSavedTrainNames = new ArrayList<String>(savedSchedulesData.keySet());
        }
        savedScheduleAdapter.updateSchedules(arrSavedTrainNames);
    }

    private int location;
    private String trainsScheduleData = "";
    private Map<String, String> savedSchedulesData = null;

    public void onClickgoHome(View view) {
        goBackHome();
    }

    private void goBackHome() {
        finish();
        overridePendingTransition(R.anim.left_in,
                R.anim.right_out);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_in,
                R.anim.right_out);
    }

    public void onClickHelp(View view) {
        showHelp();
    }

    private void showHelp() {
        Helpers.showMessageDialog(this, getString(R.string.get_the_exact_schedule_for_train));
    }

    /**
     * A stored reply is replayed before a saved map. The setters ensure only one of them is set at
     * a time.
     */
    public void interstitialAdClosed() {
        if (response != null)
            onSuccessResponse(response);
        else if (savedScheduleMap != null) {
            showSavedSchedule(savedScheduleMap);
        }
    }

    private void saveResponseString(String data) {
        savedScheduleMap = null;
        response = data;
    }

    private void saveScheduleMap(Map<String, String> savedSchedule) {
        response = null;
        savedScheduleMap = savedSchedule;
    }

    /**
     * Rebuilds the same four-key params map and the same two extras that onSuccessResponse sends,
     * so the results screen gets one shape from either path.
     */
    private void showSavedSchedule(Map<String, String> savedSchedule) {
        String trainSchedulesData = savedSchedule.get("scheduleData");
        Map<String, String> params = new HashMap<String, String>();
        params.put("daysOfRunning", savedSchedule.get("daysOfRunning"));
        params.put("title", savedSchedule.get("title"));
        params.put("catering", savedSchedule.get("catering"));
        params.put("coachPosition", savedSchedule.get("coachPosition"));
        Type type = new TypeToken<HashMap<String, String>>() {
        }.getType();
        String paramsJson = new Gson().toJson(params, type);
        Intent resultsIntent = new Intent(IRCTCTrainScheduleActivity.this,
                IRCTCTrainScheduleResultsActivity.class);
        resultsIntent.putExtra("schedule_data", trainSchedulesData);
        resultsIntent.putExtra("params", paramsJson);
        startActivity(resultsIntent);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    /**
     * A null or empty reply does nothing. Otherwise a "daysRunning" key is required, and the
     * schedule opens only if "scheduleData" is a non-empty array. For example,
     * {"daysRunning":"Mon","scheduleData":[]} has no "error" key, so it goes to showServerError.
     */
    private void onSuccessResponse(String result) {
        if (result != null && !result.isEmpty()) {
            JSONObject jObj;
            try {
                jObj = new JSONObject(result);
                // The title is the field text read when the reply arrives, not the number that was
                // sent.
                String trainName = actvTrnName.getText().toString().trim();
                if (jObj.has("daysRunning")) {
                    Map<String, String> params = new HashMap<String, String>();
                    String daysRunning = jObj.has("daysRunning") ? jObj.getString("daysRunning")
                            : "";
                    String catering = jObj.has("catering") ? jObj.getString("catering") : "";
                    String coachPosition = jObj.has("coachPosition") ? jObj.getString("coachPosition")
                            : "";

                    params.put("daysOfRunning", daysRunning);
                    params.put("title", trainName);
                    params.put("catering", catering);
                    params.put("coachPosition", coachPosition);
                    Log.e("coachPosition", coachPosition);

                    JSONArray jArr = jObj.optJSONArray("scheduleData");
                    if (jArr != null && jArr.length() > 0) {
                        trainsScheduleData = jArr.toString();

                        // Saved under the full field text, for example "12951 - Express", which
                        // becomes that row's label in the saved list.
                        Helpers.setSavedTrainSchedules(trainName, trainsScheduleData, params);
                        Intent resultsIntent = new Intent(IRCTCTrainScheduleActivity.this,
                                IRCTCTrainScheduleResultsActivity.class);

                        Type type = new TypeToken<HashMap<String, String>>() {
                        }.getType();
                        String paramsJson = new Gson().toJson(params, type);
                        resultsIntent.putExtra("schedule_data", trainsScheduleData);
                        resultsIntent.putExtra("params", paramsJson);
                        startActivity(resultsIntent);
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);

                    } else if (jObj.has("error")) {
                        String error = jObj.getString("error");
                        Helpers.showServerErrorAlertWithMessage(this, error);
                    } else
                        showServerError();
                } else if (jObj.has("error")) {
                    String error = jObj.getString("error");
                    Helpers.showServerErrorAlertWithMessage(this, error);
                } else
                    showServerError();
            } catch (JSONException e) {
                e.printStackTrace();
                Helpers.showServerErrorAlertWithMessage(this, "The data parsing from server failed.");
            }
        }
    }

    public void onClickGetSchedule(View view) {
        location = 0;
        trainsScheduleData = "";
        String trainname = actvTrnName.getText().toString().trim();
        int value = 0;
        // The number is the text before the first "-", trimmed. For example, "12951 - Express"
        // gives "12951".
        // A leading "-" leaves the whole text in place.
        int index = trainname.indexOf("-");
        String trainNumberStr = trainname;
        if (index > 0) {
            trainNumberStr = trainname.substring(0, index).trim();
        }
        // Text that isn't numeric, such as "12a51", throws here and leaves value at 0, so the
        // check below rejects it.
        try {
            value = Integer.valueOf(trainNumberStr);
        } catch (Exception exep) {
            Log.e("trainnumber format", "raised excption");
        }
        // The number must be exactly 5 characters and must parse to a non-zero int. "00000" is
        // rejected. "01234" passes, and it is sent with its leading zero.
        if (value == 0 || trainNumberStr.length() != 5) {
            Helpers.showServerErrorAlertWithMessage(this, getString(R.string.enter_validtrainnumber));
            return;
        }
        // The field text is stored only after it passes the check, so a rejected entry never
        // pre-fills the next visit.
        StorageHelper.setStringObject("irctc_station_code", trainname);
        showProgress();
        IRCTCMelveDorManager.getInstance().getScheduleForTrain(this, trainNumberStr,
                new IRCTCHttpResponseListener() {

                    @Override
                    public void successResponse(String data) {
                        hideProgress();
                        // Uses the same ad hand-off as a saved-row tap. The reply is kept and
                        // replayed by interstitialAdClosed when the ad closes.
                        if (AdsUtil.canShowInterstitial(IRCTCTrainScheduleActivity.this)) {
                            saveResponseString(data);
                            AdsUtil.showAds();
                        } else
                            onSuccessResponse(data);
                    }

                    @Override
                    public void failedResponse() {
                        hideProgress();
                        // A failure with no message gets the generic server alert and the
                        // server-error event. A failure with a message shows that message instead.
                        showServerError();
                    }

                    @Override
                    public void failedResponse(String message) {
                        hideProgress();
                        Helpers.showErrorAlertWithMessage(
                                IRCTCTrainScheduleActivity.this,
                                message);
                    }
                });
    }

    /**
     * Reloading here makes a schedule saved by onSuccessResponse show in the list on return from
     * the results screen. The null check guards the adapter before the list is rebuilt.
     */
    protected void onResume() {
        super.onResume();
        savedSchedulesData = Helpers.getSavedTrainSchedules();
        if (savedScheduleAdapter != null) {
            ArrayList<String> arrSavedTrainNames = new ArrayList<String>(savedSchedulesData.keySet());
            savedScheduleAdapter.updateSchedules(arrSavedTrainNames);
        }
        mPlusOneButton.initialize(URL, PLUS_ONE_REQUEST_CODE);
        // Keeps the soft keyboard hidden each time the screen resumes, even though the
        // autocomplete field has focus.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    private void showServerError() {
        Helpers.showServerNotRespondingAlert(IRCTCTrainScheduleActivity.this);
        // Reports the failure with this class's simple name and the text "Train:" followed by the
        // field text.
        sendServerErrorEvent(IRCTCTrainScheduleActivity.class.getSimpleName(),"Train:"+ actvTrnName.getText().toString());
    }

    @Override
    public void onAdClosed() {
        interstitialAdClosed();
    }

    /**
     * Does nothing, so data stored for replay is not opened from here.
     */
    @Override
    public void onAdFailedToLoad() {
    }
}
