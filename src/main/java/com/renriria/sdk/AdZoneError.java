package com.renriria.sdk;

/**
 * Error codes supported by the AdZone SDK
 */
public enum AdZoneError {
    // Initialization errors
    E_30000(30000, "Failed to obtain IDFA for the device"),
    /**
     * Codes are grouped by hundreds: 301xx initialization, 303xx view, 304xx ad requests, 305xx
     * showing, 306xx runtime, 307xx clearing.
     */
    E_30101(30101, "Internal error while initializing SDK"),
    E_30102(30102, "No valid resources available to initialize SDK"),
    E_30103(30103, "Invalid params for initializing SDK"),

    // Ad view errors
    E_30300(30300, "Invalid params for Ad view."),

    // Ad request errors
    E_30400(30400, "Invalid parameters."),
    E_30401(30401, "Failed to load ad"),
    E_30402(30402, "Internal error while loading ad"),
    E_30403(30403, "Failed to connect to AdZone adserver."),
    E_30404(30404, "Failed to load ad, unsupported android version."),
    E_30405(30405, "Attempt to load ad before initializing AdZone SDK. Please initialize SDK using API, AdZone.Start()."),

    // Show ad errors
    E_30500(30500, "Failed to show ad."),
    E_30501(30501, "Internal error while attempting to show ad."),
    E_30502(30502, "Ad request in invalid state to show ad."),

    // Runtime errors
    E_30600(30600, "No internet connection available."),
    E_30601(30601, "Invalid internal state."),
    E_30602(30602, "Ad request in invalid state."),
    E_30603(30603, "Network connection error from ad server."),
    E_30604(30604, "Mraid error"),
    E_30605(30605, "Error while applying orientation change."),

    // Clear errors
    E_30700(30700, "Internal error while clearing resources.");

    private final int code;
    private final String message;

    /**
     * Error code constructor
     *
     * @param code The error code
     * @param message The error message
     */
    AdZoneError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Method to return an error as a string
     *
     * @return Non-null String form of {@link AdZoneError} code
     */
    @Override
    public String toString() {
        // Only the numeric code is returned, e.g. E_30400 gives "30400". The message text is not
        // included; log lines append their own text after the code.
        return Integer.toString(this.code);
    }
}
