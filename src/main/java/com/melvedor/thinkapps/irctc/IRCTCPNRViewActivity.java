/*
 * Looks up the status of a ten-digit PNR and keeps a sorted list of saved PNRs. A lookup, typed or
 * tapped, stores the number in pnrNumber, asks IRCTCMelveDorManager for the raw status, and turns
 * the reply into a map whose "pnrData" entry decides whether it is usable; an unusable or failed
 * reply falls back to the full reply cached earlier for the same number. A usable reply is cached
 * and, after an optional interstitial ad, passed to showPNRResultsScreen, which fetches the train
 * schedule to add departure and arrival times, may set travel reminder alarms, and then opens
 * IRCTCPNRResultsViewActivity. The saved list is rebuilt from Helpers.getSavedPNRInfoDict on
 * create, resume and delete.
 */
package com.melvedor.thinkapps.irctc;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.android.gms.analytics.HitBuilders;
import com.melvedor.thinkapps.irctc.helpers.AdsUtil;
import com.melvedor.thinkapps.irctc.helpers.Helpers;
import com.melvedor.thinkapps.irctc.helpers.StorageHelper;
import com.melvedor.thinkapps.irctc.listeners.AdsListener;
import com.melvedor.thinkapps.irctc.managers.IRCTCMelveDorManager;
import com.melvedor.thinkapps.irctc.models.IRCTCPNRData;
import com.melvedor.thinkapps.irctc.models.IRCTCTrainScheduleData;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("all")
public class IRCTCPNRViewActivity extends IRCTCBaseActivity implements AdsListener{
	/**
	 * Storage key under which setCurrentPNRNumber persists the last number, so onCreate can put it
	 * back in the input field.
	 */
	public static final String CACHED_PNR_NUMBER = "irctcpnrviewactivity_cached_pnr_number";
	/**
	 * pnrNumber is the number of the current lookup and keys the full-response cache; response
	 * holds a usable reply while an interstitial ad is on screen.
	 */
	private String pnrNumber, response;
	/**
	 * dataDict is the parsed form of response and stays null until a reply is parked; pnrDataDict
	 * maps each saved PNR key to a JSON string of its params and is read by the adapter's rows and
	 * sort.
	 */
	private HashMap<String, String> dataDict, pnrDataDict = new HashMap<String, String>();
	private SavedPNRDataAdapter adapter;
	
	/**
	 * The list built here is in keySet order; onResume runs after this and calls updateCells,
	 * which sorts it by boarding date.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_irctcpnrview);
        setAdsListener(this);
		setCurrentPNRNumber(StorageHelper.getStringObject(CACHED_PNR_NUMBER));
		pnrDataDict = Helpers.getSavedPNRInfoDict();
		ArrayList<String> arrayPNRs = new ArrayList<String>();
		if(pnrDataDict!=null && !pnrDataDict.isEmpty()) {
			for(String key:pnrDataDict.keySet()) {
				arrayPNRs.add(key);
			}
		}

		findViewById(R.id.imgview_remove_pnr).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing writes the empty string to storage too, so the next onCreate starts
				// with an empty field.
				setCurrentPNRNumber("");
			}
		});

		adapter = new SavedPNRDataAdapter(this, R.layout.layout_saved_pnrcell, arrayPNRs);
		ListView listviewSavedPNRs = (ListView)findViewById(R.id.listview_savedpnr);
		listviewSavedPNRs.setAdapter(adapter);

        trackScreenView();
	}
	
	/**
	 * Both lookup paths call this before sending their request, so pnrNumber already names the
	 * right cache entry when the reply arrives.
	 */
	private void setCurrentPNRNumber(String _pnrNumber) {
		EditText txtNum = (EditText)findViewById(R.id.autotxtview_pnrnum);
		txtNum.setText(_pnrNumber);
		this.pnrNumber = _pnrNumber;
		StorageHelper.setStringObject(CACHED_PNR_NUMBER, this.pnrNumber);
	}
	
	@Override
    protected void onResume() {
    	super.onResume();
		// Reloaded on each resume so PNRs saved or changed elsewhere appear when the user returns.
		pnrDataDict = Helpers.getSavedPNRInfoDict();
		ArrayList<String> arrayPNRs = new ArrayList<String>();
		if(pnrDataDict!=null && !pnrDataDict.isEmpty()) {
			for(String key:pnrDataDict.keySet()) {
				arrayPNRs.add(key);
			}
		}
		
		adapter.updateCells(arrayPNRs);
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
	
	/**
	 * Returns null when no number is set or nothing has been cached for it; a null result makes
	 * couldConsumeResponse return false.
	 */
	private String getCachedResponseForPNR() {
		String response = null;
		if(pnrNumber==null || pnrNumber.trim().length()==0) {
			return response;
		}
		HashMap<String, String> allResponses = StorageHelper.getHashMapObject("irctc_saved_full_pnr_response");
		if(allResponses==null) {
			allResponses = new HashMap<String, String>();
		}
		
		if(allResponses!=null) {
			response = allResponses.get(pnrNumber);
		}
		return response;
	}
	
	/**
	 * Read-modify-write of the whole stored map, keyed by the current pnrNumber; a later reply for
	 * the same number replaces the earlier one.
	 */
	private void cacheFullPNRResponse(String response) {
		HashMap<String, String> allResponses = StorageHelper.getHashMapObject("irctc_saved_full_pnr_response");
		if(allResponses==null) {
			allResponses = new HashMap<String, String>();
		}
		allResponses.put(pnrNumber, response);
		StorageHelper.setHashMapObject("irctc_saved_full_pnr_response", allResponses);
	}
	
	/**
	 * Blank input gives null without calling the manager; otherwise the manager builds the map
	 * from the raw reply and the current number.
	 */
	private HashMap<String, String> pnrMapFromResponse(String response) {
		if(response==null || response.trim().length()==0) {
			return null;
		}
		
		HashMap<String, String> dataDict = IRCTCMelveDorManager.getInstance().generatePNRDataFromResponse(this, response,pnrNumber);
		return dataDict;
	}
	
	/**
	 * A map counts as usable only when its "pnrData" value is non-blank; a null map or a missing,
	 * empty or whitespace-only value gives false.
	 */
	boolean hasPnrData(HashMap<String, String> dataDict) {
		boolean containsData = false;
		if(dataDict==null) {
			return containsData;
		}
		
		String pnrResult = dataDict.get("pnrData");
		
		if(pnrResult==null || pnrResult.trim().length()==0) {
			containsData = false;
		}
		else {
			containsData = true;
		}
		return containsData;
	}
	
	private void cachePNRResponseAndShowResultsScreen(String response, HashMap<String, String> dataDict) {
		if(response==null || dataDict==null) {
			return;
		}
		
		// Cache the full response...
		cacheFullPNRResponse(response);
		
		showPNRResultsScreen(dataDict);
	}
	
	private boolean couldConsumeResponse(String response) {
		return couldConsumeResponse(response, false);
	}
	
	/**
	 * Returns true as soon as the reply holds PNR data, even though the results screen may open
	 * later. When an interstitial may be shown, the reply and map are parked in fields and the
	 * screen opens from onAdClosed; otherwise the reply is cached and the screen shown at once.
	 * Callers that feed in a cached reply pass showNotReachingToast as true, so the user is told
	 * the data did not come from the server.
	 */
	private boolean couldConsumeResponse(String response, boolean showNotReachingToast) {
		boolean retVal = false;
		if(response==null || response.trim().length()==0) {
			return retVal;
		}

		HashMap<String, String> dataDict = pnrMapFromResponse(response);
		if(dataDict==null) {
			return retVal;
		}

		if(hasPnrData(dataDict)) {
			retVal = true;
			
			// Server not reachable. We'll show cached response...
			if(showNotReachingToast) {
				Toast.makeText(IRCTCPNRViewActivity.this, R.string.pnr_server_not_reachable, Toast.LENGTH_LONG).show();
			}
			
			// Show ads...
			boolean canShowInterstitial = AdsUtil.canShowInterstitial(this);
            if(canShowInterstitial) {
            	saveResponseString(response,dataDict);
            	AdsUtil.showAds();
            	
            }
            else {
            	cachePNRResponseAndShowResultsScreen(response, dataDict);
            }
		}
		return retVal;
	}
	
	/**
	 * If the error body is JSON with an "error" key, its text is shown. Other JSON and non-JSON
	 * input get the generic alert.
	 */
	private void showServerError(String errorResponse) {
		try {
			JSONObject jobj = new JSONObject(errorResponse);
			if(jobj.has("error")) {
				Helpers.showErrorAlertWithMessage(this, jobj.getString("error"));
			}
			else {
				showServerError();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			showServerError();
		}
	}

	/**
	 * Uses the reply parked by saveResponseString; if nothing was parked yet, both fields are null
	 * and cachePNRResponseAndShowResultsScreen returns without doing anything.
	 */
	public void interstitialAdClosed() {
		cachePNRResponseAndShowResultsScreen(response, dataDict);
	}
	
	private void saveResponseString(String response, HashMap<String, String> dataDict) {
		this.response = response;
		this.dataDict = dataDict;
	}

	@Override
	public void onAdFailedToLoad() {

	}

	@Override
	public void onAdClosed() {
		interstitialAdClosed();
	}

	/**
	 * Fallbacks run in order: the live reply first, then the cached reply for pnrNumber with the
	 * not-reachable toast, and only if both fail an alert built from the live reply's body. A
	 * blank live reply skips both and shows the generic alert.
	 */
	private void onPnrSuccessResponse(String response) {
		hideProgressDialog();
		
		if(response != null && response.trim().length() != 0) {
			boolean couldConsume = couldConsumeResponse(response);
			if(!couldConsume) {
				String cachedResponse = getCachedResponseForPNR();
                Helpers.trackPNRIfNotSaved(pnrNumber);
				couldConsume = couldConsumeResponse(cachedResponse, true);
				if(!couldConsume) {
					showServerError(response);
				}
			}
		}
		else {
			showServerError();
		}
	}

	/**
	 * After deleting, the list is rebuilt and re-sorted the same way onResume does it.
	 */
	private void deletePnr(String pnr) {
		Helpers.deletePNR(pnr);
		
		pnrDataDict = Helpers.getSavedPNRInfoDict();
		ArrayList<String> arrayPNRs = new ArrayList<String>();
		if(pnrDataDict!=null && !pnrDataDict.isEmpty()) {
			for(String key:pnrDataDict.keySet()) {
				arrayPNRs.add(key);
			}
		}
		
		adapter.updateCells(arrayPNRs);
	}
	
	/**
	 * Runs the same request and cache fallbacks as onClickGetPNR, but without its digit check,
	 * analytics event or alarm registration.
	 */
	private void selectShowPNR(String _pnr) {
		final String pnr = _pnr.trim();
		showProgressDialog();
		setCurrentPNRNumber(pnr);
		
		IRCTCMelveDorManager.getInstance().getRawPNRStatusFromMelveDorForNumber(this, pnr, new IRCTCHttpResponseListener() {
			
			@Override
			public void successResponse(String response) {
				onPnrSuccessResponse(response);
			}
			
			@Override
			public void failedResponse(String errorResponse) {
				hideProgressDialog();
				
				// The final local pnr is used here; it equals pnrNumber because
				// setCurrentPNRNumber stored it just before the request.
				String cachedResponse = getCachedResponseForPNR();
                Helpers.trackPNRIfNotSaved(pnr);
				boolean couldConsume = couldConsumeResponse(cachedResponse, true);
				if(!couldConsume) {
					Helpers.showErrorAlertWithMessage(IRCTCPNRViewActivity.this,errorResponse);
				}
			}
			
			@Override
			public void failedResponse() {
				hideProgressDialog();
				
				String cachedResponse = getCachedResponseForPNR();
                Helpers.trackPNRIfNotSaved(pnr);

				boolean couldConsume = couldConsumeResponse(cachedResponse, true);
				if(!couldConsume) {
					showServerError();
				}
			}
		});
	}

	/**
	 * A PNR must be exactly ten characters after trimming and parse as a nonzero long. For example
	 * "0000000000" parses to 0 and "12345abcde" fails to parse, leaving 0, so both are rejected;
	 * "123456789" is rejected for its length.
	 */
	public void onClickGetPNR(View v) {
		// Check if valid PNR...
		EditText txtNum = (EditText)findViewById(R.id.autotxtview_pnrnum);
		String pnr = txtNum.getText().toString().trim();
		long pnrNumber = 0;
		try {
			pnrNumber = Long.parseLong(pnr);
		}
		catch (Exception e) {}
		
		if(pnrNumber == 0 || pnr.length() != 10) {
			Helpers.showErrorAlertWithMessage(this,getString(R.string.please_enter_valid_digit_pnr_number));
			return;
		}

        tracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Get PNR").setLabel(pnr).build());
        showProgressDialog();
		setCurrentPNRNumber(pnr);

        StartServiceReceiver.registerAlarm(getApplicationContext());

		IRCTCMelveDorManager.getInstance().getRawPNRStatusFromMelveDorForNumber(this, pnr, new IRCTCHttpResponseListener() {

			@Override
			public void successResponse(String response) {
				hideProgressDialog();
				onPnrSuccessResponse(response);
			}

			@Override
			public void failedResponse(String errorResponse) {
				hideProgressDialog();
				
				String cachedResponse = getCachedResponseForPNR();
                // The local long pnrNumber shadows the field inside this method, so the stored
                // string is reached through the outer instance.
                Helpers.trackPNRIfNotSaved(IRCTCPNRViewActivity.this.pnrNumber);
				boolean couldConsume = couldConsumeResponse(cachedResponse, true);

				if(!couldConsume) {
					Helpers.showErrorAlertWithMessage(IRCTCPNRViewActivity.this,errorResponse);
				}
			}

			@Override
			public void failedResponse() {
				hideProgressDialog();
				
				String cachedResponse = getCachedResponseForPNR();
				Helpers.trackPNRIfNotSaved(IRCTCPNRViewActivity.this.pnrNumber);
				boolean couldConsume = couldConsumeResponse(cachedResponse, true);
				
				if(!couldConsume) {
					showServerError();
				}
			}
		});
	}

	// Show PNR results screen...
	private void showPNRResultsScreen(final HashMap<String, String> dataDict) {
		// "params" holds the journey fields read below (TrainName, boardingPoint, reservedUpto,
		// Station, boardingDate and pnr); the results activity receives this same map, with
		// departureTime and arrivalTime added when found.
		final String pnrDataJson = dataDict.get("pnrData");
		String paramsJson = dataDict.get("params");

		final Type hashType = new TypeToken<HashMap<String, String>>() {}.getType();
		Type type = new TypeToken<ArrayList<IRCTCPNRData>>() {}.getType();
		final ArrayList<IRCTCPNRData> pnrArray = new Gson().fromJson(pnrDataJson, type);
		
		final HashMap<String, String> params = new Gson().fromJson(paramsJson, hashType); 
		
		String trainNameCode = params.get("TrainName");
		// The train number sits between "(*" and the first ")". For example, "NAME (*12345)"
		// yields "12345". If "(*" is missing or at index 0, the results screen opens without
		// departure or arrival times.
		int startBracePos = trainNameCode.indexOf("(*");
		if(startBracePos > 0) {
			String trainCode = "";
			int endBracePos = trainNameCode.indexOf(")");
			if(endBracePos > 0) {
				trainCode = trainNameCode.substring(startBracePos+2, endBracePos);
			}
			if(!trainCode.isEmpty()) {
				final String trainNumber = trainCode;
				// The results screen opens after the schedule lookup. If the lookup fails or has no
				// schedule, it still opens, without departure or arrival times.
				IRCTCMelveDorManager.getInstance().getScheduleForTrain(this, trainCode, new IRCTCHttpResponseListener() {

					@Override
					public void successResponse(String response) {
						try {
							JSONObject jobject = new JSONObject(response);
							if(jobject.has("scheduleData")) {
								JSONArray scheduleArray = jobject.optJSONArray("scheduleData");
								if(scheduleArray!=null && scheduleArray.length() > 0) {
									String scheduleArrayString = scheduleArray.toString();
									
									Type type = new TypeToken<ArrayList<IRCTCTrainScheduleData>>(){}.getType();
									
									ArrayList<IRCTCTrainScheduleData> scheduleArrayList = new Gson().fromJson(scheduleArrayString,type);
									// Each station's code is compared with the boarding and
									// destination codes. A boarding-code match with a departure
									// time sets departureTime, and a later match can overwrite it;
									// a destination-code match with an arrival time sets
									// arrivalTime and ends the loop, so stations after the
									// destination are not read.
									for(int i=0;i < scheduleArrayList.size();i++) {
										IRCTCTrainScheduleData scheduleData = scheduleArrayList.get(i);
										String stationName = scheduleData.getStationName();
										stationName = stationName.trim();
										
										String stationCode = getStationCode(stationName);
										
										if(stationCode.equalsIgnoreCase(getStationCode(params.get("boardingPoint")))
												&& scheduleData.getDepartureTime()!=null && !scheduleData.getDepartureTime().isEmpty()) {
											// Boarding station...
											params.put("departureTime", scheduleData.getDepartureTime());
										}
										else if(stationCode.equalsIgnoreCase(getStationCode(params.get("reservedUpto")))
												&& scheduleData.getArrivalTime()!=null && !scheduleData.getArrivalTime().isEmpty()) {
											// Destination station...
											params.put("arrivalTime", scheduleData.getArrivalTime());
											break;
										}
										
									}
									// Each branch in this block opens the results screen and
									// returns, so the call after the outer try runs only when the
									// reply is not JSON, lacks "scheduleData", has an empty
									// schedule, or this block throws.
									try {
										String stationName = "";
										String boardingDate = "";
										if(params.get("departureTime")!=null && !params.get("departureTime").isEmpty()) {
											
											stationName = params.get("Station");
											stationName = getFormattedStationString(stationName);
											final String boardingStationName = stationName;
											// For boardingDate "Boarding Date : DD-MM-YYYY" and
											// departure "HH:MM" this gives "Boarding Date :
											// DD-MM-YYYY HH:MM:00"; cutting off the prefix later
											// leaves the "dd-MM-yyyy HH:mm:ss" form that
											// setCalendarReminders parses.
											boardingDate = String.format("%s %s:00",params.get("boardingDate"), params.get("departureTime"));
											final String boardingDateTime = boardingDate;
											final int boardingDatePos = boardingDate.indexOf("Boarding Date : ");
											// With "PNR : " present the stored params are updated
											// under the text after it; without it, under the empty
											// string. The reminder checks below use the whole
											// "pnr" value instead.
											final int pnrPos = params.get("pnr").indexOf("PNR : ");
											String pnr = "";
											if(pnrPos > -1) {
												pnr = params.get("pnr").substring(pnrPos + "PNR : ".length());
											}
											if(!params.isEmpty()) {
												Helpers.updateParamsForPNR(pnr, params);
											}
											
											// When Helpers has no reminder recorded for this PNR
											// value, the user is asked the first time; once the
											// popup flag reports shown, later PNRs get reminders
											// set without a dialog. Either way the PNR is recorded
											// afterwards.
											if(!Helpers.remindersAddedForPNR(params.get("pnr"))) {
												// Check if the alert was not shown to user...
												if(!Helpers.isTravelReminderPopupShown()) {
													// Create Alert and set the event with the action also!
													AlertDialog.Builder builder = new AlertDialog.Builder(
															IRCTCPNRViewActivity.this)
															.setTitle(R.string.want_travel_reminder)
															.setMessage(R.string.you_will_be_reminded);
													builder.setCancelable(false);
													builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

														@SuppressWarnings("deprecation")
														@Override
														public void onClick(DialogInterface dialog, int which) {
															dialog.dismiss();
															setCalendarReminders(
																	(trainNumber), 
																	(boardingStationName), 
																	(boardingDateTime.substring(boardingDatePos + "Boarding Date : ".length())),
																	(params.get("pnr")));
															// PNR saved for reminder...
															Helpers.addReminderForPNR(params.get("pnr"));
															gotoResultView(pnrDataJson, params);
														}
													});
													
													builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
														@SuppressWarnings("deprecation")
														@Override
														public void onClick(DialogInterface dialog, int which) {
															dialog.dismiss();
															gotoResultView(pnrDataJson, params);
														}
													});
													
													builder.show();
													// The flag is set as soon as the dialog is shown,
													// before the user answers, so choosing Cancel also
													// counts as having been asked.
													Helpers.markTravelReminderPopupShown();
													// Returning here keeps the fallback call after the
													// outer try from opening the results screen a second
													// time; the dialog buttons open it instead.
													return;
												}
												else {
													setCalendarReminders(
															(trainNumber), 
															(boardingStationName), 
															(boardingDateTime.substring(boardingDatePos + "Boarding Date : ".length())),
															(params.get("pnr")));
													Helpers.addReminderForPNR(params.get("pnr"));
													gotoResultView(pnrDataJson, params);
													return;
												}
											}
											else {
												gotoResultView(pnrDataJson, params);
												return;
											}
										}
										else {
											gotoResultView(pnrDataJson, params);
											return;	
										}
									}catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						gotoResultView(pnrDataJson, params);
					}
					
					@Override
					public void failedResponse() {
						gotoResultView(pnrDataJson, params);
					}
					
					@Override
					public void failedResponse(String errorResponse) {
						gotoResultView(pnrDataJson, params);
					}
				});
			}
			else {
				gotoResultView(pnrDataJson, params);
			}
		}
		else {
			gotoResultView(pnrDataJson, params);
		}
	}
	
	/**
	 * params travels as a Serializable HashMap extra beside the raw pnrData JSON string.
	 */
	private void gotoResultView(String pnrDataJson, HashMap<String, String> paramsDict) {
		Intent intent = new Intent(this, IRCTCPNRResultsViewActivity.class);
		intent.putExtra("pnrData", pnrDataJson);
		intent.putExtra("params", paramsDict);
		startActivity(intent);
		overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}
	
	/**
	 * Returns the text inside the first pair of parentheses, or "" when "(" is missing or first in
	 * the string, ")" is missing, or nothing lies between. For example "STATION (ABC)" gives "ABC"
	 * and "(ABC)" gives "".
	 */
	private String getStationCode(String stationName) {
		String stationCode = "";
		int startBracePos = stationName.indexOf("(");
		int endBracePos = stationName.indexOf(")");
		if(startBracePos > 0 && endBracePos > 0 && endBracePos > (startBracePos+1)) {
			stationCode = stationName.substring(startBracePos+1, endBracePos);
		}
		return stationCode;
	}
	
	/**
	 * A dateTime that does not parse as "dd-MM-yyyy HH:mm:ss" only logs the stack trace and sets
	 * no alarm.
	 */
	private void setCalendarReminders(String trainNumber, String stationName, String dateTime, String pnr) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US);
		Date date = null;
		try {
			date = dateFormat.parse(dateTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		if(date != null) {
			Calendar timeCalendar = GregorianCalendar.getInstance();
			timeCalendar.setTime(date);
			
			setCalendarEventForTime(timeCalendar, stationName, trainNumber, pnr, true);
		}
	}
	
	/**
	 * Sets one alarm pair through PNRAlarmManagerBroadcastReceiver, one day and two hours before
	 * boarding: for boarding at 10:00 the times are 10:00 the day before and 08:00 the same day.
	 * The text holds the PNR, station, formatted boarding time and train number, with a fixed
	 * character given by code point before each of the last two.
	 */
	private void setCalendarEventForTime(Calendar timeCalendar, String stationName, String trainNumber, String pnr, boolean isReminder) {
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.US);
		String dateString = sdf.format(timeCalendar.getTime());
		
		String reminderInfo = String.format("%s %s %C%s %C%s", 
			pnr,
			stationName, 
			0xE02A, dateString,
			0xE039, trainNumber);
		
		// 2 × 60 × 60 × 1000 = 7,200,000 ms, two hours; oneDay is 86,400,000 ms.
		long hourBack = 2*60 * 60 * 1000;
		long oneDay = 24*60 * 60 * 1000;
		
		PNRAlarmManagerBroadcastReceiver pnr_alarm_manager = new PNRAlarmManagerBroadcastReceiver();
		pnr_alarm_manager.setPNRAlarm(getApplicationContext(), timeCalendar.getTimeInMillis() - oneDay, timeCalendar.getTimeInMillis() - hourBack, reminderInfo, true);
	}
	
	/**
	 * Joins the codes in the first and last parenthesis pairs with a dash, so "A (AAA) TO B (BBB)"
	 * gives "AAA-BBB" and a single pair "A (AAA)" gives "AAA-AAA". Without parentheses substring
	 * throws, and the caller's catch then opens the results without saving params or setting
	 * reminders.
	 */
	private String getFormattedStationString(String stationName) {
		String fromStation = stationName.substring(stationName.indexOf("(") + 1,stationName.indexOf(")")) + "-";
		String toStation = stationName.substring(stationName.lastIndexOf("(") + 1,stationName.lastIndexOf(")"));
		return (fromStation + toStation).trim();
	}

	/**
	 * Rows are keys of pnrDataDict; the adapter keeps its own list reference, which updateCells
	 * replaces, so getCount and getItem follow the last list passed in rather than the one given
	 * to the superclass.
	 */
	public class SavedPNRDataAdapter extends ArrayAdapter<String> {
		private Context mContext = null;
		private ArrayList<String> arrayPNRs = null;
		
		public SavedPNRDataAdapter(Context context, int resource, ArrayList<String> values) {
			super(context, resource, values);
			mContext = context;
			arrayPNRs = values;
		}
		
		@Override
		public int getCount() {
			return arrayPNRs.size();
		}

		@Override
		public String getItem(int position) {
			return arrayPNRs.get(position);
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			if(view==null) {
				view = LayoutInflater.from(mContext).inflate(R.layout.layout_saved_pnrcell, null);
			}
			String key = arrayPNRs.get(position);
			
			// Each draw parses this key's saved JSON anew from the outer pnrDataDict.
			String pnrString = pnrDataDict.get(key);
			Type type = new TypeToken<HashMap<String, String>>(){}.getType();
			HashMap<String, String> pnrDict = new Gson().fromJson(pnrString,type);
			((TextView)view.findViewById(R.id.txtview_pnr)).setText(pnrDict.get("pnr"));
			((TextView)view.findViewById(R.id.txtview_train)).setText(pnrDict.get("TrainName"));
			((TextView)view.findViewById(R.id.txtview_station)).setText(pnrDict.get("Station"));
			
			String time = pnrDict.get("departureTime");
			// With a departure time the label reads "<boardingDate> at HH:MM hrs"; otherwise it
			// shows the boarding date alone.
			if(time!=null && !time.isEmpty()) {
				((TextView)view.findViewById(R.id.txtview_datelabel)).setText(String.format("%s at %s hrs", pnrDict.get("boardingDate"), time));
			}
			else {
				((TextView)view.findViewById(R.id.txtview_datelabel)).setText(pnrDict.get("boardingDate"));
			}
			
			
			view.findViewById(R.id.btn_pnr_close).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The size check guards against a position from a row drawn before the list
					// was replaced by a shorter one.
					if(arrayPNRs.size() > position) {
						deletePnr(arrayPNRs.get(position));
					}
				}
			});
			
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(arrayPNRs.size() > position) {
						// The lookup starts 300 ms after the tap; the Handler is created on the
						// main thread in onClick, so selectShowPNR runs there too, and the row's
						// key is read again at that moment.
						Handler myHandler = new Handler(new Handler.Callback() {
							
							@Override
							public boolean handleMessage(Message msg) {
								selectShowPNR(arrayPNRs.get(position));
								return true;
							}
						});

						myHandler.sendEmptyMessageDelayed(10, 300);
					}
				}
			});
			
			return view;
		}
		
		public void updateCells(ArrayList<String> _arrayPNRs) {
			this.arrayPNRs = _arrayPNRs;
			// Sorts the list in place by boarding date, earliest first, after removing the
			// "Boarding Date : " prefix. Pairs with a missing entry, a missing date or a date not
			// in "dd-MM-yyyy" form compare as equal, and since Collections.sort is stable they
			// keep their earlier relative order.
			Collections.sort(arrayPNRs, new Comparator<String>() {

				@Override
				public int compare(String lhs, String rhs) {
					String lhsPnr = pnrDataDict.get(lhs),
						   rhsPnr = pnrDataDict.get(rhs);
					
					int ret = 0;
					
					if(lhsPnr!=null && rhsPnr!=null) {
						Type type = new TypeToken<HashMap<String, String>>() {}.getType();
						HashMap<String,String> lhsDict = new Gson().fromJson(lhsPnr, type);
						HashMap<String,String> rhsDict = new Gson().fromJson(rhsPnr, type);
						
						if(lhsDict!=null && rhsDict!=null) {
							String lhsDate = lhsDict.get("boardingDate");
							String rhsDate = rhsDict.get("boardingDate");
							
							if(lhsDate!=null && rhsDate!=null) {
								SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
								Date lhsDateObj = null,
									rhsDateObj = null;
								try {
									lhsDate = lhsDate.replace("Boarding Date : ", "");
									rhsDate = rhsDate.replace("Boarding Date : ", "");
									
									lhsDateObj = format.parse(lhsDate);
									rhsDateObj = format.parse(rhsDate);
								} catch (ParseException e) {
									e.printStackTrace();
								}
								
								if(lhsDateObj!=null && rhsDateObj!=null) {
									ret = lhsDateObj.compareTo(rhsDateObj);
								}
							}
						}
					}
					return ret;
				}
			});
			
			Log.e("PNR Sort", ""+arrayPNRs);
			
			// Redraws the rows so the new order and contents show.
			this.notifyDataSetChanged();
		}
	}
	
	public void onClickgoHome(View v) {
		finish();
		// Uses the mirror of the right_in/left_out pair that gotoResultView uses when moving
		// forward.
		overridePendingTransition(R.anim.left_in, R.anim.right_out);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.left_in, R.anim.right_out);
	}
	
	public void onClickHelp(View v) {
		showHelp();
	}
	
	private void showHelp() {
		Helpers.showMessageDialog(this, getString(R.string.enter_the_pnrnumber_and_press));
	}
	
	// Utility methods...
	private void showServerError() {
		// Sends the error event with whatever is in the input field at that moment, which can
		// differ from pnrNumber if the user edited the field during the request.
		Helpers.showServerNotRespondingAlert(this);
		
		EditText txtNum = (EditText)findViewById(R.id.autotxtview_pnrnum);
		String pnr = txtNum.getText().toString();
		sendServerErrorEvent(IRCTCPNRViewActivity.class.getSimpleName(), "PNR:"+pnr);
	}
}
