package com.renriria.sdk;

/**
 * Interface for AdZoneView callbacks
 */
public interface AdZoneViewListener {

    /**
     * Notify caller when ad is clicked
     *
     * @param adzoneview The AdzoneView corresponding to ad creative.
     */
    void OnClicked(AdZoneView adzoneview);

    /**
     * Notify caller when expanded unit collapses
     *
     * @param adzoneview The AdzoneView corresponding to ad creative.
     */
    void OnCollapsed(AdZoneView adzoneview);

    /**
     * Notify caller when unit expands
     *
     * @param adzoneview The AdzoneView corresponding to ad creative.
     */
    void OnExpanded(AdZoneView adzoneview);

    /**
     * Notify caller when ad is not successfully loaded
     *
     * @param adzoneview The AdzoneView containing the failed ad.
     * @param error The {@link AdZoneError}
     */
    void OnFailed(AdZoneView adzoneview, AdZoneError error);

    /**
     * Notify caller ad is ready
     *
     * @param adzoneview The AdzoneView corresponding to ad creative.
     */
    void OnLoaded(AdZoneView adzoneview);
}
