/*
 * Turns the HTML page returned by IRCTCMelveDorManager.getLiveTrainTrainStatusForTrain into a flat
 * JSON object of strings for the caller's listener. The page yields a "title" entry from the first
 * italic element's surroundings and one entry per two-cell row of the ResTab table. Request
 * failures are passed through unchanged. A private constructor and getInstance provide one shared
 * instance.
 */
package com.melvedor.thinkapps.irctc.managers;

import android.content.Context;
import android.support.annotation.Keep;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvedor.thinkapps.irctc.IRCTCHttpResponseListener;
import com.melvedor.thinkapps.irctc.R;

import java.util.HashMap;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

@Keep
public class IRCTCMobileLiveTrainStatusManager {
    /**
     * The single instance, made on the first getInstance call.
     */
    private static IRCTCMobileLiveTrainStatusManager manager = null;

    public static IRCTCMobileLiveTrainStatusManager getInstance() {
        if (manager == null) {
            manager = new IRCTCMobileLiveTrainStatusManager();
        }
        return manager;
    }

    private IRCTCMobileLiveTrainStatusManager(){}

    public void liveTrainTrainStatusForTrain(final Context context, String trainNumber, String stationCode, String dateOfJourney, final IRCTCHttpResponseListener listener){
        // A new map is made for each call and filled only inside that call's callback, so
        // concurrent calls never share entries.
        final HashMap<String,String> resultsData = new HashMap<>();
        IRCTCMelveDorManager.getInstance()
                .getLiveTrainTrainStatusForTrain(context, trainNumber, stationCode, dateOfJourney, new IRCTCHttpResponseListener() {
                    @Override
                    public void successResponse(String response) {
                        // Jsoup builds a document even from empty or plain text, so the ResTab
                        // lookup below is what detects an unexpected page.
                        Document doc= Jsoup.parse(response);
                        if(doc==null)
                        {
                            Log.e("doc","{\"error\" : \"The MelveDor server is not responding. Please try again later!\"}");
                            if (listener != null)
                                listener.failedResponse();
                            return;
                        }
                        Elements italicElements=doc.select("i");
                        if(italicElements!=null)
                        {
                            // The title is the whole text of the parent of the first <i> element,
                            // including text around the italics. With no <i>, select returns an
                            // empty list, first() gives null and parent() throws; the catch then
                            // stores "Waiting for update".
                            try {
                                String titleText = italicElements.first().parent().text();
                                resultsData.put("title",titleText);
                            }catch (Exception e){
                                resultsData.put("title","Waiting for update");
                            }
                        }
                        Element resTable = doc.getElementById("ResTab");

                        // Without the table, only the string resource message is reported; the
                        // title already collected is discarded.
                        if(resTable==null) {
                            listener.failedResponse(context.getString(R.string.server_not_responding));
                            return;
                        }
                        Elements rowsData =  resTable.select("tr");
                        // A row with at least two td cells maps its first cell's trimmed text to
                        // its second's, so <td>A</td><td>B</td> gives "A" → "B". Rows with fewer
                        // cells are skipped, extra cells are ignored, and a repeated label keeps
                        // its last value, which includes a row labelled "title".
                        for(Element row :rowsData){
                            Elements cols = row.select("td");
                            if(cols.size()>1) {
                                resultsData.put(cols.get(0).text().trim(),cols.get(1).text().trim());
                            }
                        }
                        String jsonResultString = new Gson().toJson(resultsData, new TypeToken<HashMap<String, String>>() {}.getType());
                        listener.successResponse(jsonResultString);
                    }

                    @Override
                    public void failedResponse(String errorMessage) {
                        listener.failedResponse(errorMessage);
                    }

                    @Override
                    public void failedResponse() {
                        listener.failedResponse();
                    }
                });
    }

}
