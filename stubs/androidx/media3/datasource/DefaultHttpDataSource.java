/*
 * Stand-in for media3's DefaultHttpDataSource: its Factory keeps the request headers and
 * timeouts the stand-in player opens http sources with.
 */
package androidx.media3.datasource;

import java.util.HashMap;
import java.util.Map;

public class DefaultHttpDataSource {
    public static class Factory {
        private final Map<String, String> requestProperties = new HashMap<>();
        private int connectTimeoutMs = 8000, readTimeoutMs = 8000;
        private boolean allowCrossProtocolRedirects;

        public Factory setAllowCrossProtocolRedirects(boolean allow) {
            // Stored but unused here; media3 then follows http/https redirects.
            allowCrossProtocolRedirects = allow;
            return this;
        }

        public Factory setDefaultRequestProperties(Map<String, String> properties) {
            requestProperties.clear();
            requestProperties.putAll(properties);
            return this;
        }

        public Factory setReadTimeoutMs(int ms) {
            readTimeoutMs = ms;
            return this;
        }

        public Factory setConnectTimeoutMs(int ms) {
            connectTimeoutMs = ms;
            return this;
        }

        public Map<String, String> getRequestProperties() {
            return requestProperties;
        }

        /**
         * Not in media3: it gives the larger of both timeouts to the probe.
         */
        public int getTimeoutMs() {
            return Math.max(connectTimeoutMs, readTimeoutMs);
        }
    }
}
