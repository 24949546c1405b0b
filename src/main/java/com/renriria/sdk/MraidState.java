/*
 * Lists the MRAID ad states; toString returns the capitalized label, e.g. EXPANDED prints as
 * "Expanded".
 */
package com.renriria.sdk;

enum MraidState {
    LOADING("Loading"),
    DEFAULT("Default"),
    RESIZED("Resized"),
    EXPANDED("Expanded"),
    HIDDEN("Hidden");

    private final String label;

    MraidState(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
