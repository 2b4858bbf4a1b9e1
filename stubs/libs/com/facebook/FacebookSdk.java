// Stand-in for com.facebook.FacebookSdk (Facebook SDK): only remembers that it was initialised.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static boolean initialized = false;

    private FacebookSdk() {
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    public static synchronized void sdkInitialize(Context applicationContext) {
        initialized = true;
    }
}
