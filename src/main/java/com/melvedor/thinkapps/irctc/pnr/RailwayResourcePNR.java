package com.melvedor.thinkapps.irctc.pnr;

import android.content.Context;
import android.support.annotation.Keep;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.melvedor.thinkapps.irctc.IRCTCHttpResponseListener;
import com.melvedor.thinkapps.irctc.firebase.FirebaseRemoteConfigManager;
import com.melvedor.thinkapps.irctc.helpers.Helpers;
import com.melvedor.thinkapps.irctc.helpers.HttpRequestQueue;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

@Keep
public class RailwayResourcePNR {

    /**
     * Turns the PNR page into the JSON IRCTCMelveDorManager.generatePNRDataFromResponse reads:
     * {"pnr","trainName":"NAME (*12345)","boardingDate":"dd-MM-yyyy","station":"FROM-TO",
     * "boardingPoint","reservedUpto","class","chartingStatus","pnrData":[{"passenger",
     * "bookingStatus","currentStatus"}]}. Rows of the table_border tables are told apart by their
     * cells: eight for the train, three for a passenger, two for the charting status. Returns
     * null when no passenger row was found.
     */
    private static String pnrJson(Document doc, String pnr) throws JSONException {
        JSONObject pnrObject = new JSONObject();
        pnrObject.put("pnr", pnr);
        pnrObject.put("trainName", "");
        pnrObject.put("boardingDate", "");
        pnrObject.put("station", "");
        pnrObject.put("boardingPoint", "");
        pnrObject.put("reservedUpto", "");
        pnrObject.put("class", "");
        pnrObject.put("chartingStatus", "");

        JSONArray pnrData = new JSONArray();

        Elements rows = doc.select("table.table_border").select("tr").not("tr.heading_table_top");
        for (Element tr : rows) {
            Elements tds = tr.select("td");
            if (tds.size() > 7) {
                // Train number (starting with '*'), name, boarding date, from, to, reserved upto,
                // boarding point, class.
                pnrObject.put("trainName", tds.get(1).text().trim() + " (" + tds.get(0).text().trim() + ")");
                pnrObject.put("boardingDate", formatDate(tds.get(2).text()));
                pnrObject.put("station", tds.get(3).text().trim() + "-" + tds.get(4).text().trim());
                pnrObject.put("reservedUpto", tds.get(5).text().trim());
                pnrObject.put("boardingPoint", tds.get(6).text().trim());
                pnrObject.put("class", tds.get(7).text().trim());
            } else if (tds.size() > 2) {
                JSONObject passenger = new JSONObject();
                passenger.put("passenger", tds.get(0).text().trim());
                passenger.put("bookingStatus", tds.get(1).text().trim());
                passenger.put("currentStatus", tds.get(2).text().trim());
                pnrData.put(passenger);
            } else if (tds.size() > 1 && tds.get(0).text().toLowerCase(Locale.US).contains("charting")) {
                pnrObject.put("chartingStatus", tds.get(1).text().trim());
            }
        }

        if (pnrData.length() == 0) {
            return null;
        }
        pnrObject.put("pnrData", pnrData);
        return pnrObject.toString();
    }

    /**
     * The page writes the date as d-m-yyyy with spaces, e.g. " 5- 3-2024"; the app reads
     * dd-MM-yyyy. Text that does not parse is kept without its spaces.
     */
    private static String formatDate(String pageDate) {
        String date = pageDate.replaceAll("\\s+", "");
        try {
            return new SimpleDateFormat("dd-MM-yyyy", Locale.US)
                    .format(new SimpleDateFormat("d-M-yyyy", Locale.US).parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
            return date;
        }
    }

    /**
     * Posts the PNR enquiry form. The URL and the form field names come from remote config:
     * pnr_param0 carries the PNR, pnr_param1 and pnr_param2 the captcha pair (the same number in
     * both). Results come as successResponse(json), failedResponse(message) when the page shows
     * an error text, and failedResponse() otherwise. The listener may be null.
     */
    public static void readPnr(final Context context, final String pnr, final IRCTCHttpResponseListener listener) {

        final String accept = FirebaseRemoteConfigManager.getFirebaseRemoteConfigValue("Accept").asString();
        final String pnrParam = FirebaseRemoteConfigManager.getFirebaseRemoteConfigValue("pnr_param0").asString();
        final String captchaParam = FirebaseRemoteConfigManager.getFirebaseRemoteConfigValue("pnr_param1").asString();
        final String captchaInputParam = FirebaseRemoteConfigManager.getFirebaseRemoteConfigValue("pnr_param2").asString();
        final String captcha = String.valueOf(10000 + new Random().nextInt(90000));

        String urlString = FirebaseRemoteConfigManager.getFirebaseRemoteConfigValue("pnrStatusURL").asString();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, urlString,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        Log.e("---pnrstatus", result);

                        Document doc = Jsoup.parse(result);
                        String json = null;
                        try {
                            json = pnrJson(doc, pnr);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (json != null) {
                            if (listener != null) {
                                listener.successResponse(json);
                            }
                            return;
                        }

                        // No passenger rows: the page's error text (h1, h2, h3, td.errorTextL11,
                        // then a link containing SORRY), or the generic failure.
                        String error = Helpers.getErrorFromDoc(doc);
                        Log.e("error", "{\"error\":\"" + error + "\"}");
                        if (listener != null) {
                            if (!error.isEmpty()) {
                                listener.failedResponse(error);
                            } else {
                                listener.failedResponse();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("pnrstatus", error.toString());
                        if (listener != null) {
                            listener.failedResponse();
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put(pnrParam, pnr);
                params.put(captchaParam, captcha);
                params.put(captchaInputParam, captcha);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Referer", "http://www.melvedor.gov.in");
                headers.put("Accept", accept);
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String parsed;
                try {
                    parsed = new String(response.data, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    parsed = new String(response.data);
                }
                return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0F));
        HttpRequestQueue.getInstance(context).addToRequestQueue(stringRequest);
    }
}
