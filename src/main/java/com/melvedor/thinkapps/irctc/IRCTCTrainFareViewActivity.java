/*
 * Collects a fare query (train number, source and destination stations, travel date, seat class,
 * quota and passenger age), sends it to a remote fare service and opens a results screen with the
 * reply. Dialog handlers update the fields selectedClass, selectedQuota, calendar and age, and
 * onClickGetFare reads them when it builds the request. The three text entries are restored from
 * StorageHelper under fare_* keys on creation and saved back only when a request passes
 * validation. The reply reaches parseFareResponse through a listener, which either shows an alert
 * or starts IRCTCTrainFareResultsViewActivity with the raw fare array and header extras.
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
import com.melvedor.thinkapps.irctc.helpers.Helpers;
import com.melvedor.thinkapps.irctc.helpers.StorageHelper;
import com.melvedor.thinkapps.irctc.managers.IRCTCMelveDorManager;
import com.melvedor.thinkapps.irctc.managers.IRCTCStationDataManagers;
import com.melvedor.thinkapps.irctc.models.IRCTCTrainLiveData;

import java.lang.reflect.Type;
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

public class IRCTCTrainFareViewActivity extends IRCTCBaseActivity {
	/**
	 * Display names; onClickGetFare maps the chosen one to a server code through
	 * classNameToCodeDictionary, so a name missing from that map sends a null class code.
	 */
	private final String[] classesArray = { "Sleeper Class", "First AC", "Second AC", "Third AC", "AC Chair Car", "First Class", "Second Seating", "3 AC Economy" };
	/**
	 * Mapped to a server code through quotaToCodeDictionary in the same way as the class names.
	 */
	private final String[] quotasArray = { "General", "Tatkal", "Premium Tatkal", "Ladies", "Defence", "Foreign Tourist", "Lower Birth", "Yuva", "Duty Pass", "Handicapped", "Parliament House" };
	/**
	 * Index order matters: onClickAge maps indexes 0 to 3 to the ages 8, 30, 61 and 60.
	 */
	private final String[] agesArray = { "CHILD[5-11]", "ADULT[12 and above]", "SENIOR FEMALE[58 and above]", "SENIOR MALE[60 and above]" };
	private String selectedClass = "";
	private String selectedQuota = "";
	private Calendar calendar;
	/**
	 * Numeric age sent with the request; its default of 30 matches the label agesArray[1] shown at
	 * start.
	 */
	private int age;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_irctctrain_fare_view);
		// These defaults must be set before initUIComponents, which writes them into the labels
		// and formats the calendar.
		selectedClass = classesArray[0];
		selectedQuota = quotasArray[0];
		calendar = GregorianCalendar.getInstance();
		age = 30;

		initUIComponents();
		initData();
	}

	private void initUIComponents() {
		final AutoCompleteTextView trainNoView = (AutoCompleteTextView) findViewById(R.id.edittext_trainno);
		// The train adapter is separate from the station adapter, which source and destination
		// share below.
		ArrayList<String> suggestions = IRCTCStationDataManagers.getInstance().trainsData();
		AutoCompleteAdapter adapter = new AutoCompleteAdapter(this, R.layout.layout_auto_list_item, suggestions);
		trainNoView.setAdapter(adapter);
		trainNoView.setThreshold(1);
		// Restores the last train text that a validated request saved.
		trainNoView.setText(StorageHelper.getStringObject("fare_train_name"));

		final AutoCompleteTextView sourceView = (AutoCompleteTextView) findViewById(R.id.autotxtview_src);
		final AutoCompleteTextView destinationView = (AutoCompleteTextView) findViewById(R.id.autotxtview_dst);
		suggestions = IRCTCStationDataManagers.getInstance().stationData();
		adapter = new AutoCompleteAdapter(this, R.layout.layout_auto_list_item, suggestions);
		sourceView.setAdapter(adapter);
		destinationView.setAdapter(adapter);
		sourceView.setText(StorageHelper.getStringObject("fare_source_station"));
		sourceView.setThreshold(1);
		destinationView.setText(StorageHelper.getStringObject("fare_destination_station"));
		destinationView.setThreshold(1);

		findViewById(R.id.remove_trainnum).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				trainNoView.setText("");
			}
		});
		findViewById(R.id.remove_src_station).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sourceView.setText("");
			}
		});
		findViewById(R.id.remove_dst_station).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				destinationView.setText("");
			}
		});

		TextView textView = (TextView) findViewById(R.id.edittext_quota);
		textView.setText(selectedQuota);

		// Shows today's date at start, because calendar was just set to the current instant.
		showDate();

		textView = (TextView) findViewById(R.id.edittext_seat);
		textView.setText(selectedClass);

		textView = (TextView) findViewById(R.id.edittext_age);
		textView.setText(agesArray[1]);
	}

	public void onClickSeat(View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Select Class of Seat");
		builder.setItems(classesArray, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				selectedClass = classesArray[which];
				TextView textView = (TextView) findViewById(R.id.edittext_seat);
				textView.setText(selectedClass);
				dialog.dismiss();
			}
		});
		builder.show();
	}

	public void onClickDate(View view) {
		// 820 is the only id onCreateDialog handles. With the managed dialog API the picker is
		// built once, from calendar's date at that moment, and is then reused on later calls.
		showDialog(820);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Keeps the soft keyboard hidden each time the screen resumes, so the autocomplete fields
		// do not open it at once.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	@SuppressWarnings("deprecation")
	protected Dialog onCreateDialog(int id) {
		// Any id other than 820 yields null.
		Dialog dialog = null;
		switch (id) {
		case 820: {
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			dialog = new DatePickerDialog(this, myDateListener, year, month, day);
			break;
		}
		}
		return dialog;
	}

	private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
			// Both calendars keep the current time of day. selCalendar is created after
			// dateCalendar, so choosing today gives an equal or later instant and is accepted. Any
			// earlier day is rejected with an alert and leaves calendar unchanged.
			Calendar dateCalendar = GregorianCalendar.getInstance();
			Calendar selCalendar = GregorianCalendar.getInstance();
			selCalendar.set(year, month, dayOfMonth);
			if (dateCalendar.after(selCalendar)) {
				Helpers.showInfoAlertWithMessage(IRCTCTrainFareViewActivity.this, "Please select a future date.");
			} else {
				calendar.set(year, month, dayOfMonth);
				showDate();
			}
		}
	};

	private void showDate() {
		// Locale.US keeps the month abbreviation in English whatever the device locale is.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MMM/yyyy", Locale.US);
		String strDate = sdf.format(calendar.getTime());
		TextView textView = (TextView) findViewById(R.id.edittext_date);
		textView.setText(strDate);
	}

	public void onClickAge(View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Select Age");
		builder.setItems(agesArray, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Index 2 (senior female) sends 61 and index 3 (senior male) sends 60.
				switch (which) {
				case 0: {
					age = 8;
					break;
				}
				case 1: {
					age = 30;
					break;
				}
				case 2: {
					age = 61;
					break;
				}
				case 3: {
					age = 60;
					break;
				}
				}
				TextView textView = (TextView) findViewById(R.id.edittext_age);
				textView.setText(agesArray[which]);
				dialog.dismiss();
			}
		});
		builder.show();
	}

	public void onClickQuota(View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Select Quota");
		builder.setItems(quotasArray, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				selectedQuota = quotasArray[which];
				TextView textView = (TextView) findViewById(R.id.edittext_quota);
				textView.setText(selectedQuota);
				dialog.dismiss();
			}
		});
		builder.show();
	}

	public void onClickSwap(View v) {
		AutoCompleteTextView sourceView = (AutoCompleteTextView) findViewById(R.id.autotxtview_src);
		AutoCompleteTextView destinationView = (AutoCompleteTextView) findViewById(R.id.autotxtview_dst);
		// Swaps the raw texts as typed; no station code lookup happens here.
		String temp = sourceView.getText().toString();
		sourceView.setText(destinationView.getText().toString());
		destinationView.setText(temp);
	}

	public void onClickGetFare(View view) {
		AutoCompleteTextView textView = (AutoCompleteTextView) findViewById(R.id.edittext_trainno);
		String trainName = textView.getText().toString();
		// An entry like "12345 - Some Express" becomes "12345". If there is no dash, or the text
		// starts with one, the whole text is used.
		String trainNo = trainName;
		int idx = trainNo.indexOf("-");
		if (idx > 0) {
			trainNo = trainNo.substring(0, idx).trim();
		}
		int trainNoVal = 0;
		// Non-numeric text leaves trainNoVal at 0, which the check below reports as an invalid
		// train number.
		try {
			trainNoVal = Integer.parseInt(trainNo);
		} catch (Exception e) {
		}
		AutoCompleteTextView sourceView = (AutoCompleteTextView) findViewById(R.id.autotxtview_src);
		AutoCompleteTextView destinationView = (AutoCompleteTextView) findViewById(R.id.autotxtview_dst);
		String src = sourceView.getText().toString().trim();
		String dst = destinationView.getText().toString().trim();
		// When a station text yields no code, the raw trimmed text is sent as the code instead.
		String retSrc = Helpers.getStationCode(src);
		String retDest = Helpers.getStationCode(dst);
		if (retSrc == null || retSrc.trim().isEmpty()) {
			retSrc = src;
		}
		if (retDest == null || retDest.trim().isEmpty()) {
			retDest = dst;
		}
		// Stations are checked before the train number, so only one error alert shows at a time.
		// The train number must parse to a nonzero int and be exactly five characters long.
		if (retSrc.isEmpty() || retDest.isEmpty()) {
			Helpers.showErrorAlertWithMessage(this, getString(R.string.please_enter_valid_source_dest));
		} else if (trainNoVal == 0 || trainNo.length() != 5) {
			Helpers.showErrorAlertWithMessage(this, getString(R.string.please_enter_valid_train_number));
		} else {
			// Inputs are persisted only after validation, so invalid entries are not restored next
			// time.
			StorageHelper.setStringObject("fare_source_station", src);
			StorageHelper.setStringObject("fare_destination_station", dst);
			StorageHelper.setStringObject("fare_train_name", trainName);
			// Either lookup returns null when the selected name is not a key in its map.
			String classVal = IRCTCStationDataManagers.getInstance().classNameToCodeDictionary().get(selectedClass);
			String quotaVal = IRCTCStationDataManagers.getInstance().quotaToCodeDictionary().get(selectedQuota);
			showProgress();
			// Every callback branch hides the progress indicator before it reports or parses.
			IRCTCMelveDorManager.getInstance().getRawFareFromMelveDorServerForClass(this, classVal, calendar, trainNo, retSrc, retDest, age, quotaVal, new IRCTCHttpResponseListener() {
				@Override
				public void successResponse(String responseString) {
					hideProgress();
					parseFareResponse(responseString);
				}

				@Override
				public void failedResponse() {
					hideProgress();
					showServerError();
				}

				@Override
				public void failedResponse(String message) {
					hideProgress();
					Helpers.showErrorAlertWithMessage(IRCTCTrainFareViewActivity.this, message);
				}
			});
		}
	}

	private void parseFareResponse(String responseString) {
		Log.e("Fare Response", responseString);
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(responseString);
			ArrayList<IRCTCTrainLiveData> fareRows = new ArrayList<IRCTCTrainLiveData>();
			// A reply without fareData shows the server's error text if it has one, otherwise the
			// generic server-not-responding alert.
			if (!jsonObject.has("fareData")) {
				if (jsonObject.has("error")) {
					Helpers.showServerErrorAlertWithMessage(this, jsonObject.getString("error"));
				} else {
					showServerError();
				}
			} else {
				JSONArray jsonArray = jsonObject.optJSONArray("fareData");
				// If fareData is empty or not an array and there is no error key, nothing is
				// shown.
				if (jsonArray != null && jsonArray.length() > 0) {
					Gson gson = new Gson();
					Type listType = new TypeToken<ArrayList<IRCTCTrainLiveData>>() {
					}.getType();
					// The Gson rows are used only to check that at least one row exists; the
					// results screen receives the raw JSON array string.
					fareRows = gson.fromJson(jsonArray.toString(), listType);
					String date = "";
					if (jsonObject.has("date")) {
						date = jsonObject.getString("date");
					}
					String classStr = "";
					if (jsonObject.has("class")) {
						classStr = jsonObject.getString("class");
					}
					Calendar selCalendar = GregorianCalendar.getInstance();
					SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
					Date parsedDate = null;
					// A date that does not match day-month-year with dashes is only logged; the
					// raw string still goes into the results title.
					try {
						parsedDate = sdf.parse(date);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					if (parsedDate == null) {
						Log.e("parsing fare", "can't parse the date format");
					}
					if (parsedDate != null) {
						selCalendar.setTime(parsedDate);
					}
					String stationCode = "";
					if (jsonObject.has("station")) {
						stationCode = jsonObject.getString("station");
					}
					String trainName = "";
					if (jsonObject.has("trainName")) {
						trainName = jsonObject.getString("trainName");
					}
					if (fareRows.size() > 0) {
						Intent intent = new Intent(this, IRCTCTrainFareResultsViewActivity.class);
						intent.putExtra("fare_data", jsonArray.toString());
						// The title joins train name and date with five spaces; either may be
						// empty when the reply lacks that key.
						intent.putExtra("train_name", String.format("%s     %s", trainName, date));
						intent.putExtra("station_string", stationCode);
						intent.putExtra("class", classStr);
						startActivity(intent);
						// Slide-in animation; goBackHome and onBackPressed use the reverse pair
						// when leaving this screen.
						overridePendingTransition(R.anim.right_in, R.anim.left_out);
					}
				} else if (jsonObject.has("error")) {
					Helpers.showServerErrorAlertWithMessage(this, jsonObject.getString("error"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Helpers.showServerErrorAlertWithMessage(this, getString(R.string.the_data_parsing_from_server_failed));
		}
	}

	public void onClickgoHome(View v) {
		goBackHome();
	}

	private void goBackHome() {
		this.finish();
		overridePendingTransition(R.anim.left_in, R.anim.right_out);
	}

	public void onClickHelp(View v) {
		showHelp();
	}

	private void showHelp() {
		Helpers.showMessageDialog(this, getString(R.string.message_enter_train_number));
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.left_in, R.anim.right_out);
	}

	/**
	 * Besides the alert, it reports an event tagged with the current train text.
	 */
	private void showServerError() {
		Helpers.showServerNotRespondingAlert(this);
		AutoCompleteTextView trainNoView = (AutoCompleteTextView) findViewById(R.id.edittext_trainno);
		sendServerErrorEvent(IRCTCTrainFareViewActivity.class.getSimpleName(), "TRAIN:" + trainNoView.getText().toString());
	}
}
