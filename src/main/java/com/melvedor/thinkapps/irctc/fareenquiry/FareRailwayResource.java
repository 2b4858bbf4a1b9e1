/*
 * Posts a fare-enquiry form through Volley, parses the returned HTML with Jsoup, and reports
 * either a JSON-encoded FareEnquiry or an error to the listener. readFare builds the request with
 * its form fields and headers, decodes the body as UTF-8, and queues it on the shared
 * HttpRequestQueue. In the response handler, the first non-header row of table.table_border gives
 * the train, date and route, later rows give name/value fare lines, and the third header row gives
 * the class. With no fare lines, the error message comes from the first h1, h2, h3,
 * td.errorTextL11 or SORRY link, checked in that order and skipping empty text.
 */
package com.melvedor.thinkapps.irctc.fareenquiry;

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
import com.google.gson.Gson;
import com.melvedor.thinkapps.irctc.IRCTCHttpResponseListener;
import com.melvedor.thinkapps.irctc.helpers.HttpRequestQueue;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

@Keep
public class FareRailwayResource  implements Serializable {
	
	private static final long serialVersionUID = -5278229852877855876L;

	/**
	 * Every listener call is null-checked, so a null listener makes the request fire-and-forget.
	 * Each argument except context becomes a form field in getParams, and fixed values fill the
	 * remaining class slots and options.
	 */
	public static void readFare(final Context context, final String sourceCode, final String destinationCode,
								final String trainNumber, final String fareClass, final String day, final String month,
								final String classOption, final String age, final IRCTCHttpResponseListener listener) {
		
		StringRequest stringRequest = new StringRequest(
				Request.Method.POST, "http://www.melvedor.gov.in/cgi_bin/inet_frenq_cgi.cgi",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						Log.e("---fareenquery", result);
						
						Document doc = Jsoup.parse(result);
						
						if (doc == null) {
							Log.e("doc", "{\"error\" : \"The MelveDor server is not responding. Please try again later!\"}");
							if(listener != null) {
								listener.failedResponse();
							}
						} else {
							FareEnquiry fareEnquiry = new FareEnquiry();
							// The not() call drops header rows, so rowIndex counts only data rows:
							// row 0 holds the train details, row 1 is skipped, and rows 2 onward
							// are fare lines.
							Elements rows = doc.select("table.table_border")
									.select("tr").not("tr.heading_table_top");
							
							ArrayList<FareData> datas = new ArrayList<FareData>();

							int rowIndex = 0;
							for (Element tr : rows) {

								if (rowIndex == 0) {
									Elements tds = tr.select("td");
									// At least five cells are needed for indices 0 to 4; otherwise
									// the train name, date and station stay unset.
									if(tds.size() > 4) {
										
										fareEnquiry.setTrainName(tds.get(1).text().trim() + "(" + tds.get(0).text().trim() + ")");
										fareEnquiry.setDate(tds.get(2).text().trim());
										// The route reads "source to destination", built from
										// cells 3 and 4.
										fareEnquiry.setStation(tds.get(3).text().trim() + " to " + tds.get(4).text().trim());
									}
								} else if(rowIndex > 1) {
									Elements tds = tr.select("td");
									if(tds.size() > 1) {
										FareData data = new FareData();
										
										// text() already returns plain text, so the tag-stripping
										// regex only changes cells whose visible text literally
										// contains <b> or </b>.
										data.setName(tds.get(0).text().replaceAll("(<b>)|(</b>)", "").trim());
										data.setValue(tds.get(1).text().trim());
										
										datas.add(data);
									}
								}
								rowIndex++;
							}
							
							// fareData is set only when at least one fare line was parsed, so a
							// null or empty array below means failure.
							if(!datas.isEmpty()) {
								FareData[] fareData = new FareData[datas.size()];
								for(int i=0; i<datas.size();i++) {
									fareData[i] = datas.get(i);
								}
								
								fareEnquiry.setFareData(fareData);
							}
							
							Elements headerRows = doc.select("table.table_border").select("tr.heading_table_top");
							int index = 0;
							for (Element tr : headerRows) {

								Elements tds = tr.select("td");
								
								// Only the third header row (index 2), and only if it has two or
								// more cells, supplies the class from its second cell.
								if(index == 2 && tds.size() > 1) {
									
									fareEnquiry.setClazz(tds.get(1).text().trim());
								}
								index++;
							}
							
							// The first selector whose first element has non-empty text wins and
							// returns, so an h1 message hides any later ones.
							if(fareEnquiry.getFareData() == null || fareEnquiry.getFareData().length == 0) {
								String error = "";
								if (doc.select("h1").size() != 0) {
									error = doc.select("h1").first().text().trim();
									if (!error.equals("")) {
										Log.e("error", "{\"error\":\"" + error	+ "\"}");
										if(listener != null) {
											listener.failedResponse(error);
										}
										return;
									}
								}
								
								if (doc.select("h2").size() != 0) {
									error = doc.select("h2").first().text().trim();
									if (!error.equals("")) {
										Log.e("error", "{\"error\":\"" + error + "\"}");
										if(listener != null) {
											listener.failedResponse(error);
										}
										return;
									}
								}

								if (doc.select("h3").size() != 0) {
									error = doc.select("h3").first().text().trim();
									if (!error.equals("")) {
										Log.e("error", "{\"error\":\"" + error + "\"}");
										if(listener != null) {
											listener.failedResponse(error);
										}
										return;
									}
								}
								
								if (doc.select("td.errorTextL11").size() != 0) {
									error = doc.select("td.errorTextL11").first().text().trim();
									if (!error.equals("")) {
										Log.e("error", "{\"error\":\"" + error	+ "\"}");
										if(listener != null) {
											listener.failedResponse(error);
										}
										return;
									}
								}
								
								
								if (doc.select("a:contains(SORRY)").size() != 0) {
									error = doc.select("a:contains(SORRY)").first().text().trim();
									if (!error.equals("")) {
										Log.e("error", "{\"error\":\"" + error	+ "\"}");
										if(listener != null) {
											listener.failedResponse(error);
										}
										return;
									}
								}
								// When no readable message is found, the failure is reported
								// without text.
								Log.e("error", "{\"error\" : \"The MelveDor server is not responding. Please try again later!\"}");
								if(listener != null) {
									listener.failedResponse();
								}
							} else {
								Gson gson = new Gson();
								// Success hands the listener the whole FareEnquiry encoded as
								// JSON.
								String json = gson.toJson(fareEnquiry, FareEnquiry.class);
								
								if(listener != null) {
									listener.successResponse(json);
								}
								
							}
							
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network errors, including a timeout after the retry, are reported as the
						// generic failure.
						Log.e("fareenquery", error.toString());
						if(listener != null) {
							listener.failedResponse();
						}
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("lccp_trnno", trainNumber);
				params.put("lccp_day", day);
				params.put("lccp_age", age);
				params.put("lccp_month", month);
				params.put("lccp_classopt", classOption);
				// Fields from here on carry constants: concession ZZZZZZ, class slots 2 to 7 set
				// to ZZ, and NONE for the en-route and via codes.
				params.put("lccp_disp_avl_flg", "1");
				params.put("lccp_enrtcode", "NONE");
				params.put("lccp_frclass1", fareClass);
				params.put("lccp_conc", "ZZZZZZ");
				params.put("lccp_frclass2", "ZZ");
				params.put("lccp_frclass3", "ZZ");
				params.put("lccp_frclass4", "ZZ");
				params.put("lccp_frclass5", "ZZ");
				params.put("lccp_frclass6", "ZZ");
				params.put("lccp_frclass7", "ZZ");
				params.put("lccp_srccode", sourceCode);
				params.put("lccp_dstncode", destinationCode);
				params.put("lccp_viacode", "NONE");
				params.put("getIt", "Please+Wait...");
				
				return params;
			}

			@Override
			public Map<String, String> getHeaders() {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Referer", "http://www.melvedor.gov.in");
				headers.put("Content-Type",
						"application/x-www-form-urlencoded");
				return headers;
			}

			@Override
			protected Response<String> parseNetworkResponse(
					NetworkResponse response) {
				// Decodes the body as UTF-8; if that charset were unsupported, it falls back to
				// the platform default charset instead of failing the request.
				Response<String> value = null;
				try {
					value = Response
							.success(new String(response.data,	"UTF-8"), HttpHeaderParser.parseCacheHeaders(response));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					value = Response.success(
							new String(response.data), HttpHeaderParser.parseCacheHeaders(response));
				}

				return value;
			}
		};

		// A 30000 ms first timeout and one retry; with a multiplier of 1.0 the retry's timeout
		// grows to 30000 + 30000 × 1.0 = 60000 ms.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(
				30000,
				1,
				1.0F));
		HttpRequestQueue.getInstance(context)
				.addToRequestQueue(stringRequest);

	}
}
