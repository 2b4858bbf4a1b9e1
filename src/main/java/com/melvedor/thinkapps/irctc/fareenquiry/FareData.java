package com.melvedor.thinkapps.irctc.fareenquiry;

import android.support.annotation.Keep;

/**
 * One fare row of the fare answer, {"name", "value"}; read back as models.IRCTCTrainLiveData.
 */
@Keep
public class FareData {

    private String name;
    private String value;

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
