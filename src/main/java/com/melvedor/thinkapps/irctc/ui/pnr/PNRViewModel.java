package com.melvedor.thinkapps.irctc.ui.pnr;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.content.Context;
import android.os.Bundle;

import com.melvedor.thinkapps.hotels.data.Resource;
import com.melvedor.thinkapps.irctc.IRCTCApplication;
import com.melvedor.thinkapps.irctc.IRCTCHttpResponseListener;
import com.melvedor.thinkapps.irctc.managers.IRCTCMelveDorManager;

import java.util.HashMap;

/**
 * Fetches a PNR's status for the booking page. The manager saves the status, so the PNR then
 * appears among the saved PNRs of the PNR screen.
 */
public class PNRViewModel extends ViewModel {

    private final MutableLiveData<Resource<Bundle>> resultData = new MutableLiveData<>();

    public LiveData<Resource<Bundle>> getResultData() {
        return resultData;
    }

    /**
     * Posts LOADING, then SUCCESS with a bundle of "type" = "pnr", "pnr", "pnrData" (JSON array of
     * IRCTCPNRData) and "params" (JSON object of display strings), or ERROR when the server fails
     * or the reply has no PNR data. isRefresh is not used in this version.
     */
    public void getPNRStatusFromApi(final String pnr, boolean isRefresh) {
        resultData.postValue(Resource.<Bundle>loading(null));
        final Context context = IRCTCApplication.getAppContext();
        IRCTCMelveDorManager.getInstance().getRawPNRStatusFromMelveDorForNumber(context, pnr, new IRCTCHttpResponseListener() {

            @Override
            public void successResponse(String response) {
                HashMap<String, String> data = IRCTCMelveDorManager.getInstance().generatePNRDataFromResponse(context, response, pnr);
                if (data == null) {
                    resultData.postValue(Resource.<Bundle>error(null, null));
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("type", "pnr");
                bundle.putString("pnr", pnr);
                bundle.putString("pnrData", data.get("pnrData"));
                bundle.putString("params", data.get("params"));
                resultData.postValue(Resource.success(bundle));
            }

            @Override
            public void failedResponse() {
                resultData.postValue(Resource.<Bundle>error(null, null));
            }

            @Override
            public void failedResponse(String errorString) {
                resultData.postValue(Resource.<Bundle>error(errorString, null));
            }
        });
    }
}
