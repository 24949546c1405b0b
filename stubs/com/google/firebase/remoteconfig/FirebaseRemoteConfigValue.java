// Stand-in for Firebase Remote Config: one value and where it came from.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigValue {
    private final String value;
    private final int source;

    FirebaseRemoteConfigValue(String value, int source) {
        this.value = value;
        this.source = source;
    }

    public String asString() {
        return value;
    }

    /**
     * An empty value reads as 0; one that is no number throws.
     */
    public double asDouble() {
        return value.isEmpty() ? 0 : Double.parseDouble(value.trim());
    }

    public boolean asBoolean() {
        return value.trim().matches("(?i)1|true|t|yes|y|on");
    }

    public int getSource() {
        return source;
    }
}
