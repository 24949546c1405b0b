/*
 * Callback pair for the result of initialization: success, or failure with an AdZoneError.
 */
package com.renriria.sdk;

public interface InitializationListener {
    void onSuccess ();
    void onFailure (AdZoneError error);
}
