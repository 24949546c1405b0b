package com.renriria.sdk;

/**
 * Interface for ad request callbacks
 */
public interface AdRequestListener {

    /**
     * Notify caller when ad is clicked
     *
     * @param adRequest The {@link AdRequest} of the clicked ad
     */
    void OnClicked(AdRequest adRequest);

    /**
     * Notify caller when the ad is closed or an expanded unit collapses
     *
     * @param adRequest The {@link AdRequest} of the ad
     */
    void OnCollapsed(AdRequest adRequest);

    /**
     * Notify caller when unit expands
     *
     * @param adRequest The {@link AdRequest} of the ad
     */
    void OnExpanded(AdRequest adRequest);

    /**
     * Notify caller when ad is not successfully loaded or shown
     *
     * @param adRequest The failed {@link AdRequest}, or null when none was built
     * @param error The {@link AdZoneError}
     */
    void OnFailed(AdRequest adRequest, AdZoneError error);

    /**
     * Notify caller ad is ready
     *
     * @param adRequest The loaded {@link AdRequest}
     */
    void OnLoaded(AdRequest adRequest);
}
