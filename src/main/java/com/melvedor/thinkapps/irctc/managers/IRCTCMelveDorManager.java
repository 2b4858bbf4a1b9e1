/*
 * Builds Volley HTTP requests for railway data and hands each raw response body to an
 * IRCTCHttpResponseListener. The data covers train search between two stations, train schedules,
 * live running and station status, fares and current booking availability. Most endpoint URLs come
 * from remote config values read through FirebaseRemoteConfigManager, and several of those values
 * are comma-separated lists from which one URL is picked at random on every call. Seat, fare and
 * PNR reads are handed to separate resource classes that take the listener themselves.
 * generatePNRDataFromResponse parses a PNR JSON reply and compares it with the status stored
 * through Helpers; it posts a notification on change, saves the new data and returns it as JSON
 * strings.
 */
package com.melvedor.thinkapps.irctc.managers;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.annotation.Keep;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvedor.thinkapps.irctc.IRCTCHttpResponseListener;
import com.melvedor.thinkapps.irctc.LogoActivity;
import com.melvedor.thinkapps.irctc.R;
import com.melvedor.thinkapps.irctc.fareenquiry.FareRailwayResource;
import com.melvedor.thinkapps.irctc.firebase.FirebaseRemoteConfigManager;
import com.melvedor.thinkapps.irctc.helpers.Helpers;
import com.melvedor.thinkapps.irctc.helpers.HttpRequestQueue;
import com.melvedor.thinkapps.irctc.models.IRCTCPNRData;
import com.melvedor.thinkapps.irctc.pnr.RailwayResourcePNR;
import com.melvedor.thinkapps.irctc.seatAvailability.RailwayResource;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class has no instance fields, so one shared object can serve every caller; each call keeps
 * its state in locals and in the anonymous request object it creates.
 */
@Keep
public class IRCTCMelveDorManager {
    /**
     * The one shared instance, created lazily by getInstance and never reset in this class.
     */
    private static IRCTCMelveDorManager railManager = null;


    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static IRCTCMelveDorManager getInstance() {
        if (railManager == null) {
            railManager = new IRCTCMelveDorManager();
        }
        return railManager;
    }

    private static void logHtml(String html) {
        int maxLogSize = 1000;
        for (int i = 0; i <= html.length() / maxLogSize; i++) {
            int start = i * maxLogSize;
            int end = (i + 1) * maxLogSize;
            end = end > html.length() ? html.length() : end;
            Log.v("getSeatAvailability", html.substring(start, end));
        }
    }


    /**
     * Sends a GET for trains between two stations and passes the body unchanged to
     * successResponse. Any Volley error is logged and reported through failedResponse(). No
     * argument is checked, and with a null listener the result is simply dropped.
     */
    public void findTrainFrom(final Context context, String from, String to,
                              final IRCTCHttpResponseListener listener) {
        Random random = new Random();
        String firebaseURLString = FirebaseRemoteConfigManager.getFirebaseRemoteConfigValue("findTrainsURLs").asString();
        // The config value is a comma-separated list, for example "u1,u2,u3", which splits into 3
        // entries; nextInt(3) then returns 0, 1 or 2 with equal chance. Entries are not trimmed,
        // so a space after a comma stays at the start of that URL.
        String[] findTrainURLs = firebaseURLString.split(",");

        String url = findTrainURLs[random.nextInt(findTrainURLs.length)];
        Uri.Builder builder = new Uri.Builder();
        // encodedPath takes the configured URL unchanged, and appendQueryParameter percent-encodes
        // each value. A URL "U" with stations "NDLS" and "BCT" becomes
        // "U?fromStation=NDLS&toStation=BCT".
        builder.encodedPath(url)
                .appendQueryParameter("fromStation", from)
                .appendQueryParameter("toStation", to);
        final String formattedURL = builder.build().toString();
        // This request keeps Volley's default body parsing, which decodes with the charset named
        // in the response headers (ISO-8859-1 when none is given). The other GET methods below
        // force UTF-8 instead.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, formattedURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (listener != null) {
                            listener.successResponse(response);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Findtrain",error.toString());
                if (listener != null) {
                    listener.failedResponse();
                }
            }
        }) {
            // The Referer is the request's own URL. It is built once and captured as final so the
            // anonymous subclass can read it on every attempt, including a retry.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Referer", formattedURL);
                return params;
            }
        };
        // Volley retry policy: the first attempt times out after 30000 ms, and one retry is
        // allowed. With multiplier 1.0 the retry timeout grows by 30000 × 1.0 to 60000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        // Queued on the shared queue from HttpRequestQueue; the method returns before any listener
        // call.
        HttpRequestQueue.getInstance(context).
                addToRequestQueue(stringRequest);
    }

    /**
     * Follows the same pattern as findTrainFrom, using the "trainScheduleURLs" list and a trainNum
     * parameter. It differs in forcing UTF-8 decoding of the body and in routing a null body to
     * failedResponse().
     */
    public void getScheduleForTrain(final Context context, String trainNumber, final IRCTCHttpResponseListener listener) {
        Random random = new Random();
        String firebaseURLString = FirebaseRemoteConfigManager.getFirebaseRemoteConfigValue("trainScheduleURLs").asString();
        String[] trainScheduleURLs = firebaseURLString.split(",");

        String url = trainScheduleURLs[random.nextInt(trainScheduleURLs.length)];
        Uri.Builder builder = new Uri.Builder();
        builder.encodedPath(url)
                .appendQueryParameter("trainNum", trainNumber);
        final String formattedURL = builder.build().toString();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, formattedURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A null body counts as a failure, not as an empty success; with a null
                        // listener both outcomes are dropped.
                        if (response == null){
                            if (listener != null) {
                                listener.failedResponse();
                            }
                        }else{
                            if (listener != null)
                            listener.successResponse(response);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("TrainSchedule",error.toString());
                if (listener != null) {
                    listener.failedResponse();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Referer", formattedURL);
                return params;
            }

            // Decodes the raw bytes as UTF-8 whatever charset the headers declare. The catch falls
            // back to the platform default charset, but UTF-8 support is required of every Java
            // runtime, so that branch is not expected to run.
            @Override
            protected Response<String> parseNetworkResponse(
                    com.android.volley.NetworkResponse response) {
                String parsed = "";

                try
                {
                    parsed = new String(response.data, "UTF-8");
                }
                catch (UnsupportedEncodingException e)
                {
                    e.printStackTrace();
                    parsed = new String(response.data);
                }

                // Cache headers are parsed so the queue's cache can hold the entry according to
                // the server's caching rules.
                return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        HttpRequestQueue.getInstance(context).
                addToRequestQueue(stringRequest);
    }


    /**
     * When calendar is null, nothing is sent and the listener is never called. Exceptions thrown
     * by readSeatAvailability are only printed, and the listener is not told.
     */
    public void getRawSeatAvailabilityFromMelveDorForClass(Context context, String trainClass, Calendar calendar, String trainNumber, String quota, String fromStation, String toStation, IRCTCHttpResponseListener listener) {
        if (calendar != null) {
            String day = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
            // Calendar.MONTH counts from 0, so adding 1 gives the usual month number; the ninth
            // day of the last month yields day "9" and month "12", with no zero padding.
            String month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
            try {
                // The resource class receives the listener and performs the request, so nothing in
                // this method calls the listener itself.
                RailwayResource.readSeatAvailability(context, fromStation, toStation, trainNumber, quota, day, month, trainClass, listener);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Sends a GET to a fixed fare endpoint carrying the journey details. It reports the body or a
     * failure exactly as findTrainFrom does. If the argument checks fail, no request is made and
     * the listener is never called.
     */
    public void getFareForClass(Context context, String trainClass, Calendar calendar, String trainNumber,
                                String fromStation, String toStation, int age, String quota,
                                final IRCTCHttpResponseListener listener){
        // Requires a non-empty class, train number and both stations, a non-null calendar and an
        // age other than 0. Quota is not checked, and a negative age passes.
        if (trainClass != null && !trainClass.isEmpty() && calendar != null
                && trainNumber != null && !trainNumber.isEmpty()
                && fromStation != null && !fromStation.isEmpty()
                && toStation != null && !toStation.isEmpty()
                && age != 0){
            String day = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
            String month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
            Uri.Builder builder = new Uri.Builder();
            // The result has the path /api/fare with one query pair per value, each
            // percent-encoded. An age of 30 appears as "age=30", and day and month are unpadded as
            // in the seat method above.
            builder.scheme("http")
                    .authority("ticketprice.example")
                    .appendPath("api")
                    .appendPath("fare")
                    .appendQueryParameter("src",fromStation)
                    .appendQueryParameter("dstn",toStation)
                    .appendQueryParameter("train",trainNumber)
                    .appendQueryParameter("clazz",trainClass)
                    .appendQueryParameter("quota",quota)
                    .appendQueryParameter("day",day)
                    .appendQueryParameter("month",month)
                    .appendQueryParameter("age",String.valueOf(age));
            final String formattedURL = builder.build().toString();
            // Like findTrainFrom, this keeps Volley's header-based charset decoding.
            StringRequest stringRequest = new StringRequest(Request.Method.GET, formattedURL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if (listener != null) {
                                listener.successResponse(response);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("getFare",error.toString());
                    if (listener != null) {
                        listener.failedResponse();
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Referer", formattedURL);
                    return params;
                }
            };
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
            HttpRequestQueue.getInstance(context).
                    addToRequestQueue(stringRequest);
        }
    }

    /**
     * Applies the same argument checks as getFareForClass but hands the work to
     * FareRailwayResource.readFare, with age as a decimal string. When the checks fail, or
     * readFare throws, the exception is only printed and this method never calls the listener.
     */
    public void getRawFareFromMelveDorServerForClass(Context context, String trainClass, Calendar calendar, String trainNumber, String fromStation, String toStation, int age, String quota, IRCTCHttpResponseListener listener) {
        if (trainClass != null && !trainClass.isEmpty() && calendar != null
                && trainNumber != null && !trainNumber.isEmpty()
                && fromStation != null && !fromStation.isEmpty()
                && toStation != null && !toStation.isEmpty()
                && age != 0) {
            String day = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
            String month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
            try {
                FareRailwayResource.readFare(context, fromStation, toStation, trainNumber, quota, day, month, trainClass,String.valueOf(age), listener);
            } catch (Exception e1) {
                e1.printStackTrace();
            }

        }
    }

    /**
     * Hands the request to RailwayResourcePNR.readPnr without checking pnrNumber. An exception
     * thrown there is only printed, and the listener is not told.
     */
    public void getRawPNRStatusFromMelveDorForNumber(Context context, String pnrNumber, IRCTCHttpResponseListener listener){
        try {
            RailwayResourcePNR.readPnr(context, pnrNumber, listener);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }


    /**
     * Returns null when the JSON lacks "pnrData", when that value is not a non-empty array, or
     * when a JSONException occurs. Otherwise it builds a status fingerprint, notifies on change,
     * saves the data and removes the PNR from tracking. It then returns a map whose "pnrData" and
     * "params" entries are JSON strings.
     */
    public HashMap<String, String> generatePNRDataFromResponse(Context context, String response, String pnr) {
        // Collects the fingerprint used both to detect a change and as the saved status.
        StringBuilder stringBuilder = new StringBuilder();
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (!jsonObject.has("pnrData")) {
                return null;
            }
            JSONArray pnrArray = jsonObject.optJSONArray("pnrData");
            // optJSONArray also returns null when "pnrData" holds something other than an array,
            // such as a string, so that case returns null too.
            if (pnrArray == null || pnrArray.length() == 0) {

                return null;
            }
            // A TypeToken is needed because the list's element type is erased at run time, and
            // Gson needs it to build IRCTCPNRData objects.
            Type type = new TypeToken<ArrayList<IRCTCPNRData>>() {
            }.getType();
            ArrayList<IRCTCPNRData> pnrData = new Gson().fromJson(pnrArray.toString(), type);
            // Each passenger adds booking status, current status and passenger in array order,
            // with no separator, and the charting status is added last. Changing the order or the
            // fields changes every fingerprint, so each stored PNR would then count as changed on
            // its next fetch.
            for (int i = 0; i < pnrData.size(); i++) {
                stringBuilder.append(pnrData.get(i).getBookingStatus());
                stringBuilder.append(pnrData.get(i).getCurrentStatus());
                stringBuilder.append(pnrData.get(i).getPassenger());
            }
            String chartingStatus = jsonObject.has("chartingStatus") ? jsonObject.getString("chartingStatus") : "";
            if (!chartingStatus.isEmpty()) {
                stringBuilder.append(chartingStatus);
            }
            if (pnrData.size() > 0) {
                String boardingDate = jsonObject.has("boardingDate") ? jsonObject.getString("boardingDate") : "";
                if (stringBuilder.length() != 0) {
                    // Both the stored and the new fingerprints lose all spaces before the
                    // comparison, and the comparison ignores case. So "W/L 5" and "w/l5" count as
                    // equal.
                    String statusForPNR = Helpers.getStatusForPNR(pnr).replaceAll(" ", "").trim();
                    String newPNRStatus = stringBuilder.toString().replaceAll(" ", "").trim();
                    Log.e("existing pnr status", statusForPNR);
                    Log.e("new pnr status", newPNRStatus);
                    // A PNR with no stored status, or an empty one, never triggers a notification;
                    // only a change from a known status does.
                    if (!statusForPNR.isEmpty() && !statusForPNR.equalsIgnoreCase(newPNRStatus)) {
                        Log.e("generatePNRData", "in notification module");
                        // Tapping the notification opens LogoActivity with its parent stack.
                        // Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse and
                        // update the same PendingIntent.
                        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                        Intent resultIntent = new Intent(context, LogoActivity.class);
                        stackBuilder.addNextIntentWithParentStack(resultIntent);
                        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

                        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle()
                                .setBigContentTitle("PNR Status")
                                .bigText(String.format("Status of PNR %s has been updated. Please check the app for more details!", pnr));

                        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                                .setContentTitle("PNR Status")
                                .setContentText(String.format("Status of PNR %s has been updated. Please check the app for more details!", pnr))
                                .setAutoCancel(true).setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                                .setSmallIcon(R.drawable.ic_notifications_white_24dp)
                                .setContentIntent(resultPendingIntent)
                                .setStyle(bigTextStyle);
                        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        // Every PNR uses notification id 0, so a newer update replaces any earlier
                        // one still showing.
                        notificationManager.notify(0, notificationBuilder.build());
                    }
                }
                // Splits at the first dash: "NDLS-BCT" has its dash at 4, giving from "NDLS" and
                // to "BCT". With no dash (index -1) from is "" and to is the whole string. A dash
                // at index 0 also gives an empty from.
                String station = jsonObject.has("station") ? jsonObject.getString("station") : "";
                int dashInS = station.indexOf("-");
                String fromStation = dashInS > 0 ? station.substring(0, dashInS).trim() : "";
                String toStation = station.substring(dashInS + 1);
                String stationName = String.format("%s to %s",
                        IRCTCStationDataManagers.getInstance().stationToCodeDictionary().get(fromStation),
                        IRCTCStationDataManagers.getInstance().stationToCodeDictionary().get(toStation));
                HashMap<String, String> pnrDetailsMap = new HashMap<>();
                // getString throws JSONException when "pnr", "boardingPoint", "reservedUpto" or
                // "class" is missing. That jumps to the catch and returns null, after any
                // notification above was posted but before anything is saved.
                pnrDetailsMap.put("pnr", String.format("PNR : %s", jsonObject.getString("pnr")));
                pnrDetailsMap.put("TrainName", jsonObject.has("trainName") ? jsonObject.getString("trainName") : "");
                pnrDetailsMap.put("Station", stationName);
                pnrDetailsMap.put("boardingPoint", String.format("Boarding Point : %s", IRCTCStationDataManagers.getInstance().stationToCodeDictionary().get(jsonObject.getString("boardingPoint"))));
                pnrDetailsMap.put("reservedUpto", String.format("Reserved Upto : %s", IRCTCStationDataManagers.getInstance().stationToCodeDictionary().get(jsonObject.getString("reservedUpto"))));
                pnrDetailsMap.put("boardingDate", String.format("Boarding Date : %s", boardingDate));
                pnrDetailsMap.put("Class", IRCTCStationDataManagers.getInstance().classCodeToNameDictionary().get(jsonObject.getString("class")));
                pnrDetailsMap.put("chartingStatus", chartingStatus);

                // If boardingDate, which may be "", does not parse as dd-MM-yyyy, the calendar
                // keeps the current time from getInstance, and that time is saved.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy",Locale.US);
                Calendar calendar = GregorianCalendar.getInstance();
                try {
                    calendar.setTime(simpleDateFormat.parse(boardingDate));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // The saved status keeps inner spaces and is only trimmed, unlike the space-free
                // form used in the comparison above. The PNR is saved first and only then removed
                // from the tracked list.
                Helpers.savePNRDataForPNR(pnr, stringBuilder.toString().trim(),calendar , pnrData, pnrDetailsMap);
                Helpers.deleteTrackedPNR(pnr);
                HashMap<String, String> resultData = new HashMap<>();
                Type pnrDataType = new TypeToken<ArrayList<IRCTCPNRData>>() {
                }.getType();
                // Both values are serialized with explicit types so the list and the string map
                // keep their shapes in JSON.
                resultData.put("pnrData", new Gson().toJson(pnrData, pnrDataType));
                Type pnrDetailsType = new TypeToken<HashMap<String, String>>() {
                }.getType();
                resultData.put("params", new Gson().toJson(pnrDetailsMap, pnrDetailsType));
                return resultData;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Follows the same pattern as getScheduleForTrain, using the "liveTrainStatusURLs" list and a
     * trainNum parameter. It forces UTF-8 and sends a null body to failedResponse().
     */
    public void getLiveStatusForTrain(final Context context, String trainNumber, final IRCTCHttpResponseListener listener) {
        Random random = new Random();
        String firebaseURLString = FirebaseRemoteConfigManager.getFirebaseRemoteConfigValue("liveTrainStatusURLs").asString();
        String[] liveTrainStatusURLs = firebaseURLString.split(",");

        // Each call picks a fresh URL at random, so two calls for the same train may reach
        // different hosts.
        String url = liveTrainStatusURLs[random.nextInt(liveTrainStatusURLs.length)];
        Uri.Builder builder = new Uri.Builder();
        builder.encodedPath(url)
                .appendQueryParameter("trainNum", trainNumber);
        final String formattedURL = builder.build().toString();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, formattedURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response == null){
                            if (listener != null) {
                                listener.failedResponse();
                            }
                        }else{
                            if (listener != null)
                                listener.successResponse(response);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("LiveTrainStatus",error.toString());
                if (listener != null) {
                    listener.failedResponse();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Referer", formattedURL);
                return params;
            }

            @Override
            protected Response<String> parseNetworkResponse(
                    com.android.volley.NetworkResponse response) {
                String parsed = "";

                try
                {
                    parsed = new String(response.data, "UTF-8");
                }
                catch (UnsupportedEncodingException e)
                {
                    e.printStackTrace();
                    parsed = new String(response.data);
                }

                return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        HttpRequestQueue.getInstance(context).
                addToRequestQueue(stringRequest);
    }

    /**
     * Follows the same pattern as getScheduleForTrain for a station, using the "liveStationURLs"
     * list and a station parameter.
     */
    public void getLiveDataForStation(final Context context, String stationCode, final IRCTCHttpResponseListener listener) {
        Random random = new Random();
        String firebaseURLString = FirebaseRemoteConfigManager.getFirebaseRemoteConfigValue("liveStationURLs").asString();
        String[] liveStationURLs = firebaseURLString.split(",");

        String url = liveStationURLs[random.nextInt(liveStationURLs.length)];
        Uri.Builder builder = new Uri.Builder();
        builder.encodedPath(url)
                .appendQueryParameter("station", stationCode);
        final String formattedURL = builder.build().toString();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, formattedURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response == null){
                            if (listener != null) {
                                listener.failedResponse();
                            }
                        }else{
                            if (listener != null)
                                listener.successResponse(response);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("LiveStationInfo",error.toString());
                if (listener != null) {
                    listener.failedResponse();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Referer", formattedURL);
                return params;
            }

            @Override
            protected Response<String> parseNetworkResponse(
                    com.android.volley.NetworkResponse response) {
                String parsed = "";

                try
                {
                    parsed = new String(response.data, "UTF-8");
                }
                catch (UnsupportedEncodingException e)
                {
                    e.printStackTrace();
                    parsed = new String(response.data);
                }

                return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        HttpRequestQueue.getInstance(context).
                addToRequestQueue(stringRequest);
    }

    /**
     * Sends a POST with an empty body; the only parameter travels in the URL. The config value
     * "mobileStationsURL" is a single URL, not a list.
     */
    public void getLiveTrainStationsForTrain(final Context context, String trainNumber, final IRCTCHttpResponseListener listener) {
        String firebaseURLString = FirebaseRemoteConfigManager.getFirebaseRemoteConfigValue("mobileStationsURL").asString();
        // The train number is appended as raw text without encoding, and with "&", so the
        // configured URL must already carry a query. For example, "U?x=1" with "12345" gives
        // "U?x=1&trainNo=12345".
        firebaseURLString+="&trainNo="+trainNumber;
        final String formattedURL = firebaseURLString;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, formattedURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response == null){
                            if (listener != null) {
                                listener.failedResponse();
                            }
                        }else{
                            if (listener != null)
                                listener.successResponse(response);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("LiveStationInfo",error.toString());
                if (listener != null) {
                    listener.failedResponse();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Referer", formattedURL);
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }

            @Override
            protected Response<String> parseNetworkResponse(
                    com.android.volley.NetworkResponse response) {
                String parsed = "";

                try
                {
                    parsed = new String(response.data, "UTF-8");
                }
                catch (UnsupportedEncodingException e)
                {
                    e.printStackTrace();
                    parsed = new String(response.data);
                }

                return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        HttpRequestQueue.getInstance(context).
                addToRequestQueue(stringRequest);
    }

    /**
     * Sends a POST whose parameters travel in the query. Parsing the configured URL with buildUpon
     * keeps any query it already has and appends these three parameters after it.
     */
    public void getLiveTrainTrainStatusForTrain(final Context context, String trainNumber, String stationCode, String dateOfJourney, final IRCTCHttpResponseListener listener) {
        // appendQueryParameter encodes '#' as %23, so the suffix travels inside the jStation value
        // instead of starting a fragment; "NDLS" is sent as "jStation=NDLS%23false".
        stationCode+="#false";
        Uri baseUri = Uri.parse(FirebaseRemoteConfigManager.getFirebaseRemoteConfigValue("mobileLiveStatusURL").asString());
        Uri.Builder uriBuilder = baseUri.buildUpon();
        uriBuilder.appendQueryParameter("trainNo",trainNumber)
                .appendQueryParameter("jDate",dateOfJourney)
                .appendQueryParameter("jStation",stationCode);

        final String formattedURL = uriBuilder.build().toString();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, formattedURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response == null){
                            if (listener != null) {
                                listener.failedResponse();
                            }
                        }else{
                            if (listener != null)
                                listener.successResponse(response);
                        }
                    }
                }, new Response.ErrorListener() {
            // Unlike the other error listeners in this class, this one logs nothing before
            // reporting the failure.
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) {
                    listener.failedResponse();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Referer", formattedURL);
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }

            @Override
            protected Response<String> parseNetworkResponse(
                    com.android.volley.NetworkResponse response) {
                String parsed = "";

                try
                {
                    parsed = new String(response.data, "UTF-8");
                }
                catch (UnsupportedEncodingException e)
                {
                    e.printStackTrace();
                    parsed = new String(response.data);
                }

                return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        HttpRequestQueue.getInstance(context).
                addToRequestQueue(stringRequest);
    }

    /**
     * POSTs a form with the station code to a fixed endpoint and returns the page body. A null or
     * empty code returns at once, and the listener is never called.
     */
    public void currentBookingAvailabilityForStationCode(final Context context,final String stationCode, final IRCTCHttpResponseListener listener) {
        if (TextUtils.isEmpty(stationCode)){
            return;
        }
        // Read once, on the calling thread, and captured so that getHeaders sends the same Accept
        // value on the retry.
        final String accept = FirebaseRemoteConfigManager.getFirebaseRemoteConfigValue("Accept").asString();
        String formattedURL = "http://www.melvedor.gov.in/cgi_bin/inet_curbkg.cgi";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, formattedURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response == null){
                            if (listener != null) {
                                listener.failedResponse();
                            }
                        }else{
                            if (listener != null)
                                listener.successResponse(response);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("CurrentAvailability", error.toString());
                if (listener != null) {
                    listener.failedResponse();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Referer", "http://www.melvedor.gov.in/cgi_bin/inet_curbkg.cgi");
                params.put("Content-Type", "application/x-www-form-urlencoded");
                params.put("Accept", accept);
                return params;
            }

            // form body of the POST request
            @Override
            protected Map<String, String> getParams() {
                // Volley encodes these pairs into the form body with URLEncoder in UTF-8 by
                // default, so a space becomes '+'; code "NDLS" gives
                // "lccp_stncode=NDLS&getIt=Get+Availability", in whatever order the HashMap
                // yields.
                Map<String, String> params = new HashMap<>();
                params.put("lccp_stncode", stationCode);
                params.put("getIt", "Get Availability");
                return params;
            }

            @Override
            protected Response<String> parseNetworkResponse(
                    com.android.volley.NetworkResponse response) {
                String parsed = "";

                try
                {
                    parsed = new String(response.data, "UTF-8");
                }
                catch (UnsupportedEncodingException e)
                {
                    e.printStackTrace();
                    parsed = new String(response.data);
                }

                return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
            }
        };
        // The retry policy applies to this POST as well, so a timed-out attempt submits the form a
        // second time.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        HttpRequestQueue.getInstance(context).
                addToRequestQueue(stringRequest);
    }
}
