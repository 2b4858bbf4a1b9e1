/*
 * Sends a seat-availability form as a Volley POST, scrapes the returned HTML page with Jsoup, and
 * hands the listener either Gson JSON of the scraped data or an error message.
 * readSeatAvailability reads the endpoint URL and the Accept header from Firebase Remote Config,
 * builds the request with its headers and form fields, and queues it. The response callback calls
 * seatAvailability, which walks the rows of every table with class table_border and uses
 * cleanClass2String to filter the second class header. When no daily rows are found, the callback
 * looks for an error text in a fixed order of elements before falling back to a generic failure.
 */
package com.melvedor.thinkapps.irctc.seatAvailability;

import android.content.Context;
import android.support.annotation.Keep;
import android.util.Log;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.melvedor.thinkapps.irctc.IRCTCHttpResponseListener;
import com.melvedor.thinkapps.irctc.firebase.FirebaseRemoteConfigManager;
import com.melvedor.thinkapps.irctc.helpers.HttpRequestQueue;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Keep stops code shrinking from removing or renaming this class.
 */
@Keep
public class RailwayResource {


    private static final long serialVersionUID = -5278229852877855876L;

    static int CONNECTION_TIMEOUT = 60000;
    private Logger log = Logger.getLogger(RailwayResource.class.getName());

    // Keeps the class header only if its suffix after the last '-' is a known class code
    private static String cleanClass2String(String class2String) {
        // Matching is exact and case-sensitive, so a suffix such as "3a" or " SL" is rejected.
        List<String> classList = Arrays.asList("1A", "2A", "3A", "CC", "FC", "SL", "2S", "3E");
        // The argument must not be null because trim is called on it; a blank string falls through
        // to the empty result.
        if (class2String.trim().length() != 0) {
            // lastIndexOf means only the text after the final dash is checked: "Avail-3A" gives
            // suffix "3A" and is returned unchanged, while "Avail-ZZ" or a header with no dash
            // gives "".
            int dashIndex = class2String.lastIndexOf('-');
            if (dashIndex != -1) {
                int suffixIndex = dashIndex + 1;
                String lastClass = class2String.substring(suffixIndex);
                if (classList.contains(lastClass)) {
                    return class2String;
                }
            }
        }
        return "";
    }

    // Parses the seat availability table of the result page
    private static SeatAvailability seatAvailability(Document doc) {

        SeatAvailability sa = new SeatAvailability();

        int tableCounter;

        Elements infobox;

        tableCounter = 0;

        // Only heading rows are counted here, across all matching tables in document order, so the
        // header read is the second such row in the whole document, not the second row of one
        // table.
        infobox = doc.select("table.table_border").select("tr.heading_table_top");
        for (Element element : infobox) {
            if (tableCounter == 1) {

                Elements tdList = element.select("th");

                // Each th cell is read only if it exists; all whitespace is removed inside the
                // text, so "Class - 3A" becomes "Class-3A", which cleanClass2String then accepts.
                if (tdList.size() > 2) {
                    sa.setClass1(tdList.get(2).text().replaceAll("\\s+", "").trim());
                }
                if (tdList.size() > 3) {
                    sa.setClass2(cleanClass2String(tdList.get(3).text().replaceAll("\\s+", "").trim()));
                }
            }
            tableCounter++;
        }

        List<SeatAvailData> dailyData = new ArrayList<SeatAvailData>();

        tableCounter = 0;
        // This second pass counts every row, heading rows included: row 0 is skipped, row 1 holds
        // the train summary, and each row from 2 onward with at least three cells becomes one
        // day's entry.
        infobox = doc.select("table.table_border").select("tr");
        for (Element element : infobox) {
            if (tableCounter == 1) {
                Elements tdList = element.select("td");

                if (tdList.size() > 4) {
                    // Cells 0 to 4 give number, name, date and the two stations, for example name
                    // "X EXP" and number "12345" become "X EXP(12345)", and stations "A" and "B"
                    // become "A to B".
                    sa.setTrainName(tdList.get(1).text().trim() + "(" + tdList.get(0).text().trim() + ")");
                    sa.setDate(tdList.get(2).text().replaceAll("\\s+", "").trim());
                    sa.setStation(tdList.get(3).text().trim() + " to " + tdList.get(4).text().trim());
                }
            } else if (tableCounter > 1) {
                Elements tdList = element.select("td");

                if (tdList.size() > 2) {
                    SeatAvailData daily = new SeatAvailData();

                    // The date comes from the second cell and the first class availability from
                    // the third; literal "<b>" and "</b>" sequences in the date text are removed.
                    daily.setDate(tdList.get(1).text().replaceAll("(<b>)|(</b>)", "").trim());
                    daily.setClass1Availability(tdList.get(2).text().trim());
                    // Second class availability is set only when a fourth cell exists; otherwise
                    // it stays unset on that entry.
                    if (tdList.size() > 3) {
                        daily.setClass2Availability(tdList.get(3).text().replaceAll("(<b>)|(</b>)", "").trim());
                    }
                    dailyData.add(daily);
                }
            }
            tableCounter++;
        }
        // When no daily row is found, availData is left unset, and the response callback treats
        // that as a page with no results.
        if (!dailyData.isEmpty()) {
            SeatAvailData[] seatAvailData = new SeatAvailData[dailyData.size()];
            for (int i = 0; i < dailyData.size(); i++) {
                seatAvailData[i] = dailyData.get(i);
            }

            sa.setAvailData(seatAvailData);
        }

        return sa;
    }


    /**
     * Requests seat availability for a train and reports the result as JSON to the listener.
     *
     * @param srcCode
     * @param destCode
     * @param trainNo
     * @param quota
     * @param day
     * @param month
     * @param classCode
     * @param irctcHttpResponseListener
     */


    public static void readSeatAvailability(final Context context, final String srcCode, final String destCode, final String trainNo, final String quota, final String day, final String month, final String classCode, final IRCTCHttpResponseListener irctcHttpResponseListener) {

        // Both remote config values are read once per call; accept is captured by the anonymous
        // request for its header map.
        final String accept = FirebaseRemoteConfigManager.getFirebaseRemoteConfigValue("Accept").asString();

        String urlString = FirebaseRemoteConfigManager.getFirebaseRemoteConfigValue("seatAvailabilityURL").asString();


        Log.e("urlString", urlString);

        // The anonymous StringRequest subclass below supplies the headers, the form body and the
        // decoding of the response bytes.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                urlString,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.e("---sseatAvailability", response);

                        String jsonString = null;
                        Document doc = Jsoup.parse(response);


                        if (doc == null) {
                            jsonString = "{\"error\" : \"The MelveDor server is not responding. Please try again later!\"}";
                            Log.e("doc", jsonString);

                            if (irctcHttpResponseListener != null) {
                                irctcHttpResponseListener.failedResponse();
                            }
                        } else {

                            // A result without daily entries is taken to be an error page; the
                            // checks below run in a fixed order, and the first one that finds a
                            // non-blank text reports it and returns.
                            SeatAvailability sa = seatAvailability(doc);
                            if (sa == null || sa.getAvailData() == null || sa.getAvailData().length == 0) {
                                // Only the first matching element is read; if its text is blank
                                // the search moves on to the next kind of element instead of
                                // failing.
                                if (doc.select("h1").size() != 0) {
                                    String error = doc.select("h1").first().text().trim();
                                    if (!error.equals("")) {
                                        // jsonString is only logged here; the listener receives
                                        // the raw error text through failedResponse(String).
                                        jsonString = "{\"error\":\"" + error + "\"}";
                                        Log.e("error", jsonString);
                                        if (irctcHttpResponseListener != null) {
                                            irctcHttpResponseListener.failedResponse(error);
                                        }
                                        return;
                                    }
                                }
                                if (doc.select("h2").size() != 0) {
                                    String error = doc.select("h2").first().text().trim();
                                    if (!error.equals("")) {
                                        jsonString = "{\"error\":\"" + error + "\"}";
                                        Log.e("error", jsonString);
                                        if (irctcHttpResponseListener != null) {
                                            irctcHttpResponseListener.failedResponse(error);
                                        }
                                        return;
                                    }
                                }
                                if (doc.select("h3").size() != 0) {
                                    String error = doc.select("h3").first().text().trim();
                                    if (!error.equals("")) {
                                        jsonString = "{\"error\":\"" + error + "\"}";
                                        Log.e("error", jsonString);
                                        if (irctcHttpResponseListener != null) {
                                            irctcHttpResponseListener.failedResponse(error);
                                        }
                                        return;
                                    }
                                }
                                if (doc.select("td.errorTextL11").size() != 0) {
                                    String error = doc.select("td.errorTextL11").first().text().trim();
                                    if (!error.equals("")) {
                                        jsonString = "{\"error\":\"" + error + "\"}";
                                        Log.e("error", jsonString);
                                        if (irctcHttpResponseListener != null) {
                                            irctcHttpResponseListener.failedResponse(error);
                                        }
                                        return;
                                    }
                                }
                                // This selector matches anchors whose text contains SORRY, and
                                // Jsoup matches that text case-insensitively.
                                if (doc.select("a:contains(SORRY)").size() != 0) {
                                    String error = doc.select("a:contains(SORRY)").first().text().trim();
                                    if (!error.equals("")) {
                                        jsonString = "{\"error\":\"" + error + "\"}";
                                        Log.e("error", jsonString);
                                        if (irctcHttpResponseListener != null) {
                                            irctcHttpResponseListener.failedResponse(error);
                                        }
                                        return;
                                    }
                                }
                                // Reached when none of the five error sources yields any text, so
                                // the listener gets the no-argument failure.
                                jsonString = "{\"error\" : \"The MelveDor server is not responding. Please try again later!\"}";
                                Log.e("error", jsonString);

                                if (irctcHttpResponseListener != null) {
                                    irctcHttpResponseListener.failedResponse();
                                }

                            } else {
                                // The whole SeatAvailability object, with the header, the summary
                                // and the daily array, is serialized and passed to
                                // successResponse.
                                Gson gson = new Gson();
                                jsonString = gson.toJson(sa, SeatAvailability.class);
                                if (irctcHttpResponseListener != null) {
                                    irctcHttpResponseListener.successResponse(jsonString);
                                }
                            }

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Volley reports timeouts, connection failures and error status codes
                        // here, after the retry policy has run out; the listener gets no detail.
                        Log.e("SeatAvailability", error.toString());

                        if (irctcHttpResponseListener != null) {
                            irctcHttpResponseListener.failedResponse();
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();

                // These headers are sent on each attempt, retries included.
                params.put("Referer", "http://www.melvedor.gov.in");
                params.put("Accept", accept);
                // The content type matches the url-encoded form body that Volley builds from
                // getParams.
                params.put("Content-Type", "application/x-www-form-urlencoded");

                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                // classCode is sent twice, as the class option and as the first class slot.
                params.put("lccp_srccode", srcCode);
                params.put("lccp_dstncode", destCode);
                params.put("lccp_trnno", trainNo);
                params.put("lccp_classopt", classCode);
                params.put("lccp_class1", classCode);

                params.put("lccp_quota", quota);
                params.put("lccp_day", day);
                params.put("lccp_month", month);


                // Class slots 2 through 9 are sent with the fixed value "ZZ"; a second class
                // header ending in "-ZZ" would be cleared by cleanClass2String, because ZZ is not
                // in its list.
                params.put("lccp_class2", "ZZ");
                params.put("lccp_class3", "ZZ");
                params.put("lccp_class4", "ZZ");
                params.put("lccp_class5", "ZZ");
                params.put("lccp_class6", "ZZ");
                params.put("lccp_class7", "ZZ");
                params.put("lccp_class8", "ZZ");
                params.put("lccp_class9", "ZZ");

                // The submit field is sent with this exact text.
                params.put("submit", "Please+Wait...");

                return params;
            }

            @Override
            protected Response<String> parseNetworkResponse(com.android.volley.NetworkResponse response) {
                // The body is decoded as UTF-8 whatever charset the response declares; the
                // platform default charset is used only if UTF-8 is unsupported.
                String parsed;
                try {
                    parsed = new String(response.data, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    parsed = new String(response.data);
                }
                // Cache headers are parsed from the response so that Volley can apply its usual
                // caching rules to this result.
                return Response.success(parsed, com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
            }

        };

        // The first attempt waits 30000 ms; with one retry and a backoff multiplier of 1 the
        // timeout grows by 30000 × 1, so the retry waits 60000 ms before the error listener runs.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1));

        // Add the request to the RequestQueue.
        HttpRequestQueue.getInstance(context).addToRequestQueue(stringRequest);
    }

}
