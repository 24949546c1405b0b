/*
 * Checks that both ways of making a request fail before AdZone.Start is called: each returns null
 * and reports error 30405 to OnFailed with a null request, so the app learns of the failure
 * through its listener as well as the return value.
 */
package com.renriria.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Ad requests before AdZone.Start (its own class: each test class runs in a new JVM)
 */
@RunWith(RobolectricTestRunner.class)
public class AdZoneNotStartedTest {
    private final List<String> events = new ArrayList<>();

    @Test
    public void requestsFailWithE30405BeforeStart() {
        Application app = RuntimeEnvironment.getApplication();
        AdRequestListener listener = new AdRequestListener() {
            @Override public void OnClicked(AdRequest r) { }
            @Override public void OnCollapsed(AdRequest r) { }
            @Override public void OnExpanded(AdRequest r) { }
            // The request is joined into a string, so a null request shows as null in the expected
            // events.
            @Override public void OnFailed(AdRequest r, AdZoneError e) { events.add(r + " " + e); }
            @Override public void OnLoaded(AdRequest r) { events.add("loaded"); }
        };
        assertFalse(AdZone.isSDKStarted());
        assertNull(AdZone.Interstitial(app, "fullscreen", listener));
        assertNull(AdZone.createExpandableRequest(new AdZoneView(app).getAdWebView(), "banner", listener));
        assertEquals(List.of("null 30405", "null 30405"), events);
    }
}
