/*
 * Names three screen orientations, each with a text label and a numeric value, and parses a label
 * back ignoring case.
 */
package com.renriria.sdk;

enum ScreenOrientation {
    PORTRAIT("portrait", 1),
    LANDSCAPE("landscape", 0),
    NONE("none", -1);

    private final String label;
    private final int value;

    ScreenOrientation(String label, int value) {
        this.label = label;
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public int getValue() {
        return value;
    }

    /**
     * This is an instance method, so it must be called on one of the constants. Null, "none" and
     * unrecognized text give NONE; for example, "Landscape" gives LANDSCAPE.
     */
    ScreenOrientation parseOrientation(String orientationStr) {
        if (orientationStr == null) {
            return NONE;
        }
        switch (orientationStr.toLowerCase()) {
            case "portrait":
                return PORTRAIT;
            case "landscape":
                return LANDSCAPE;
            case "none":
            default:
                return NONE;
        }
    }
}
