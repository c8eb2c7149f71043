/* Stand-in for the WebRTC media engine (org.webrtc, the M64-M67 API the call code uses): no audio or video. */
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

/** Key/value constraints for offers, answers and sources. */
public class MediaConstraints {
    public static class KeyValuePair {
        private final String key;
        private final String value;

        public KeyValuePair(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }

    public final List<KeyValuePair> mandatory = new ArrayList<>();
    public final List<KeyValuePair> optional = new ArrayList<>();

    /** The value of the first mandatory, else optional, pair with this key; null if none. */
    String find(String key) {
        for (List<KeyValuePair> list : java.util.Arrays.asList(mandatory, optional))
            for (KeyValuePair pair : list)
                if (pair.getKey().equals(key))
                    return pair.getValue();
        return null;
    }
}
