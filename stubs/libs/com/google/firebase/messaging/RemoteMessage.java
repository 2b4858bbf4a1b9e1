// Stand-in for com.google.firebase.messaging.RemoteMessage (Firebase Cloud Messaging): a message
// with its data map. A test builds one with new RemoteMessage.Builder(to).addData(k, v).build().
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;

    private RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }

    public static class Builder {
        private final Map<String, String> data = new HashMap<String, String>();

        /**
         * @param to the destination, which this stand-in does not use
         */
        public Builder(String to) {
        }

        public Builder addData(String key, String value) {
            data.put(key, value);
            return this;
        }

        public Builder setData(Map<String, String> data) {
            this.data.clear();
            this.data.putAll(data);
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(new HashMap<String, String>(data));
        }
    }
}
