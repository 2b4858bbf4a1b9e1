package com.melvedor.thinkapps.irctc.models;

import android.support.annotation.Keep;

/**
 * One child of the database's "notifications" list: the text shown and an optional page url.
 * The no-argument constructor is needed by the database mapper.
 */
@Keep
public class IRCTCNewsData {

    private String message;
    private String url;

    public IRCTCNewsData() {
    }

    public String getMessage() {
        return message;
    }

    public String getUrl() {
        return url;
    }
}
