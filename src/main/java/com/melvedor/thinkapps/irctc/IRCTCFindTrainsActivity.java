/*
 * Lets the user choose source and destination stations and a travel date, runs a train search and
 * opens a results screen with the trains it returns. Both station fields share one autocomplete
 * adapter built from the station data manager. They are prefilled from the texts saved by the last
 * search. onClickFindTrains sends the request. On success the response either goes straight to
 * onSuccessResponse or, when an interstitial ad can be shown, is parked in the response field
 * until onAdClosed replays it. The date lives in the year, month and day fields with a zero-based
 * month, which the picker and the results intent both read.
 */
package com.melvedor.thinkapps.irctc;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.android.gms.plus.PlusOneButton;
import com.melvedor.thinkapps.irctc.helpers.AdsUtil;
import com.melvedor.thinkapps.irctc.helpers.Helpers;
import com.melvedor.thinkapps.irctc.helpers.StorageHelper;
import com.melvedor.thinkapps.irctc.listeners.AdsListener;
import com.melvedor.thinkapps.irctc.managers.IRCTCBookingManager;
import com.melvedor.thinkapps.irctc.managers.IRCTCMelveDorManager;
import com.melvedor.thinkapps.irctc.managers.IRCTCStationDataManagers;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class IRCTCFindTrainsActivity extends IRCTCBaseActivity implements AdsListener {

	/**
	 * Holds a successful search response while an interstitial ad is on screen, for
	 * interstitialAdClosed to read back; it stays null until such a search happens, which
	 * onSuccessResponse ignores.
	 */
	private String response;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_irctcfind_trains);
		// Registers this activity so onAdClosed and onAdFailedToLoad receive the ad callbacks.
		setAdsListener(this);

		mPlusOneButton = (PlusOneButton) findViewById(R.id.plus_one_button);
		initPlusOneButton();

		sourceView = (AutoCompleteTextView) findViewById(R.id.src_station);
		dstView = (AutoCompleteTextView) findViewById(R.id.dst_station);

		ArrayList<String> sources = IRCTCStationDataManagers.getInstance()
				.stationData();
		AutoCompleteAdapter stationsAdapter = new AutoCompleteAdapter(this,
				R.layout.layout_auto_list_item, sources);
		sourceView.setAdapter(stationsAdapter);
		// A threshold of 1 shows station suggestions from the first typed character.
		sourceView.setThreshold(1);

		dstView.setAdapter(stationsAdapter);
		dstView.setThreshold(1);

		// Restores the station texts stored by the last search that passed validation in
		// onClickFindTrains.
		sourceView.setText(StorageHelper
				.getStringObject(SOURCE_STATION));
		dstView.setText(StorageHelper
				.getStringObject(DESTINATION_STATION));

		findViewById(R.id.imgview_remove_srcstation).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						sourceView.setText("");

					}
				});
		findViewById(R.id.imgview_remove_dststation).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dstView.setText("");

					}
				});

		// Defaults the travel date to today; Calendar months are zero-based, so March gives month
		// 2 and is shown as 3.
		Calendar cal = Calendar.getInstance();
		year = cal.get(Calendar.YEAR);
		month = cal.get(Calendar.MONTH);
		day = cal.get(Calendar.DAY_OF_MONTH);

		dateView = (TextView) findViewById(R.id.txtview_date);
		dateView.setText(day + "/" + (month + 1) + "/" + year + " ");
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Initialised in onResume so the +1 button state is refreshed each time the screen returns
		// to the front.
		mPlusOneButton.initialize(URL, PLUS_ONE_REQUEST_CODE);
	}

	public void onClickgoHome(View view) {
		goBackHome();
	}

	private void goBackHome() {
		finish();
		overridePendingTransition(R.anim.left_in, R.anim.right_out);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.left_in, R.anim.right_out);
	}

	public void onClickHelp(View view) {
		showHelp();
	}

	private void showHelp() {
		Helpers.showMessageDialog(this,
				getString(R.string.get_the_complete_the_list));
	}

	public void onClickSwapButton(View view) {
		String src = sourceView.getText().toString();
		String dst = dstView.getText().toString();
		sourceView.setText(dst);
		dstView.setText(src);
	}

	public void onClickDateView(View view) {
		new DatePickerDialog(IRCTCFindTrainsActivity.this,
				new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int y, int m, int d) {
						// The picker month is zero-based like Calendar, so m + 1 is only for
						// display while raw m is stored for building the GregorianCalendar later.
						dateView.setText(d + "/" + (m + 1) + "/" + y);
						year = y;
						month = m;
						day = d;
					}
				}, year, month, day).show();

	}

	public void interstitialAdClosed() {
		// Replays the response saved before the ad; with nothing saved, the null check in
		// onSuccessResponse makes this return at once.
		onSuccessResponse(response);
	}

	private void saveResponseString(String resp) {
		response = resp;
	}

	private void onSuccessResponse(String result) {
		if (result == null || result.isEmpty()) {
			return;
		}
		JSONObject jObject;
		try {
			jObject = new JSONObject(result);

			// A "trainData" array opens the results screen, an "error" key shows its message, and
			// anything else counts as a server error; any parse failure lands in the catch below.
			if (jObject.has("trainData")) {
				JSONArray trainArray = jObject.getJSONArray("trainData");
				Intent i = new Intent(IRCTCFindTrainsActivity.this,
						IRCTCFindTrainsResultsActivity.class);

				String title = String.format("%s - %s", sourceView.getText()
						.toString().trim(), dstView.getText().toString().trim());

				i.putExtra("title", title);

				GregorianCalendar date = new GregorianCalendar(year, month, day);

				// getWeekdays is indexed by Calendar.SUNDAY (1) through SATURDAY (7) with an empty
				// slot 0, so DAY_OF_WEEK indexes it directly; a Monday gives days[2], "Monday".
				String[] days = new DateFormatSymbols(Locale.US).getWeekdays();

				i.putExtra("weekday", days[date.get(Calendar.DAY_OF_WEEK)]);

				Gson gson = new Gson();
				// The whole calendar is sent as JSON under "date" so the results screen can
				// rebuild the chosen date.
				String json = gson.toJson(date, GregorianCalendar.class);

				i.putExtra("date", json);
				boolean onlyRunningTrains = ((CheckBox) IRCTCFindTrainsActivity.this
						.findViewById(R.id.cb_show_train)).isChecked();

				i.putExtra("trainsData",
						trainArray.toString());
				i.putExtra("onlyShowRunning",
						onlyRunningTrains);
				startActivity(i);
				overridePendingTransition(R.anim.right_in, R.anim.left_out);
			} else if (jObject.has("error")) {
				Helpers.showErrorAlertWithMessage(this,
						jObject.getString("error"));
			} else {
				showServerError();
			}
		} catch (Exception jE) {
			jE.printStackTrace();
			Helpers.showServerErrorAlertWithMessage(this,
					"Parsing json response error!");
		}
	}

	public void onClickFindTrains(View view) {
		// A station code is taken from each field's text; if none comes out, the raw trimmed text
		// is used, so a typed code still works, and both must be non-empty to search.
		String src = Helpers.getStationCode(
				sourceView.getText().toString()).trim();
		String dst = Helpers.getStationCode(dstView.getText().toString())
				.trim();

		if (src.isEmpty()) {
			src = sourceView.getText().toString().trim();
		}
		if (dst.isEmpty()) {
			dst = dstView.getText().toString().trim();
		}
		if (!src.isEmpty() && !dst.isEmpty()) {
			showProgress();
			// Clears booking details left from an earlier search before a new one starts.
			IRCTCBookingManager.getManagerInstatnce().resetBookingDetails();
			// The full field text, not the extracted code, is stored, so onCreate restores the
			// fields exactly as they were.
			StorageHelper.setStringObject(SOURCE_STATION, sourceView.getText()
					.toString().trim());
			StorageHelper.setStringObject(DESTINATION_STATION,
					dstView.getText().toString().trim());
			IRCTCMelveDorManager.getInstance().findTrainFrom(
					IRCTCFindTrainsActivity.this, src, dst,
					new IRCTCHttpResponseListener() {

						@Override
						public void successResponse(String result) {
							hideProgress();
							// When an interstitial may be shown, the result is parked and the ad
							// shown, and navigation continues from onAdClosed instead of here.
							if (AdsUtil.canShowInterstitial(IRCTCFindTrainsActivity.this)) {
								saveResponseString(result);
								AdsUtil.showAds();
							} else {
								onSuccessResponse(result);
							}
						}

						@Override
						public void failedResponse() {
							hideProgress();
							showServerError();
						}

						@Override
						public void failedResponse(String message) {
							hideProgress();
							Helpers.showErrorAlertWithMessage(
									IRCTCFindTrainsActivity.this, message);
						}
					});
		} else {
			Helpers.showErrorAlertWithMessage(this,
					getString(R.string.please_enter_valid_source));
		}
	}

	private void showServerError() {
		// Reports the failed route as ":source->:destination" under this class name before showing
		// the not-responding alert.
		sendServerErrorEvent(
				IRCTCFindTrainsActivity.class.getSimpleName(),
				":" + sourceView.getText().toString() + "->:"
						+ dstView.getText().toString());
		Helpers.showServerNotRespondingAlert(IRCTCFindTrainsActivity.this);

	}

	@Override
	public void onAdClosed() {
		Log.d("TAG", "onAdClosed ");
		interstitialAdClosed();

	}

	@Override
	public void onAdFailedToLoad() {

	}

	// ********************* Constants
	// ************************************//

	private static final int PLUS_ONE_REQUEST_CODE = 0;
	private static final String URL = "https://market.android.com/details?id=com.melvedor.thinkapps.irctc";
	/**
	 * Keys under which StorageHelper keeps the last searched station texts.
	 */
	private final String SOURCE_STATION = "irctc_src_station";
	private final String DESTINATION_STATION = "irctc_dstn_station";

	// ******************Views ********************************************//
	private PlusOneButton mPlusOneButton;
	private TextView dateView;
	private AutoCompleteTextView sourceView, dstView;

	// ********************** data *******************************************//
	private int year, month, day;
}
