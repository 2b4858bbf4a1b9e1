// Stand-in for com.google.android.gms.ads.AdRequest (Play services ads).
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

/**
 * The real AdRequest also carries keywords and other targeting; this stub keeps only test devices.
 */
public final class AdRequest {

    private final List<String> testDevices;

    private AdRequest(List<String> testDevices) {
        this.testDevices = testDevices;
    }

    public static final class Builder {
        private final List<String> testDevices = new ArrayList<String>();

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(new ArrayList<String>(testDevices));
        }
    }
}
