/*
 * Callback for HTTP results: a success with response text, or failure.
 */
package com.melvedor.thinkapps.irctc;

public interface IRCTCHttpResponseListener {
    void successResponse(String responseString);
    void failedResponse();
    void failedResponse(String errorString);
}
