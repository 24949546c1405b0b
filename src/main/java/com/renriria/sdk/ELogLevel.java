/*
 * Maps log verbosity levels to labels and integer ranks, where a higher rank means more output,
 * from DEBUG at 5 down to OFF at 0. Either form can be parsed back, falling back to WARNING.
 */
package com.renriria.sdk;

import android.text.TextUtils;

import java.util.Locale;

public enum ELogLevel {
    DEBUG("DEBUG", 5),
    LOG("LOG",4),
    INFO("INFO",3),
    WARNING("WARNING",2),
    ERROR("ERROR",1),
    OFF("OFF",0);

    private int intValue;
    private String label;
    ELogLevel(String name, int intValue) {
        label = name;
        this.intValue = intValue;
    }

    public int getIntValue() {
        return intValue;
    }

    /**
     * Matching ignores case via Locale.ROOT, so "info" gives INFO; null, empty or unknown text
     * gives WARNING.
     */
    public static ELogLevel fromString(String logLevel){
        if(TextUtils.isEmpty(logLevel)) {
            return WARNING;
        }

        switch (logLevel.toUpperCase(Locale.ROOT)){
            case "DEBUG":
                return DEBUG;
            case "LOG":
                return LOG;
            case "INFO":
                return INFO;
            case "WARNING":
                return WARNING;
            case "ERROR":
                return ERROR;
            case "OFF":
                return OFF;
            default:
                return WARNING;
        }
    }

    /**
     * Inverse of getIntValue for 0 to 5; any other number, such as 7 or -1, gives WARNING.
     */
    public static ELogLevel fromInteger(int level) {
        switch (level) {
            case 0:
                return OFF;
            case 1:
                return ERROR;
            case 2:
                return WARNING;
            case 3:
                return INFO;
            case 4:
                return LOG;
            case 5:
                return DEBUG;
            default:
                return WARNING;
        }
    }

    @Override
    public String toString() {
        return label;
    }
}
