/*
 * Drives the ad SDK end to end against a local AdServer listening on the port of the adZoneHost
 * string, printing every listener callback so the order of events can be read from the output. No
 * JavaScript runs under Robolectric, so page plays the WebView's side by calling its WebViewClient
 * directly, and waitUntil pumps the main looper while background work finishes. run starts the
 * server first, then AdZone, then shows an interstitial, a rewarded ad and a banner in turn, and
 * stops the server last. Each ad must reach the right request state before its page is simulated.
 */
package com.renriria.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import adserver.AdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * An app's use of the ad SDK against the ad server stand-in. No JavaScript runs here, so the
 * example plays the WebView's part: the page's requests for mraid.js and fm.js, its end of
 * loading, and the creative's messages. Run: mvn -B test -Dtest=AdZoneExample
 */
@RunWith(RobolectricTestRunner.class)
public class AdZoneExample {
    /**
     * Set in run before any ad is shown; show reads the next started Activity from this Activity's
     * Application.
     */
    private Activity activity;
    /**
     * Base URL from the adZoneHost resource; page builds the mraid.js, fm.js and page URLs from
     * it, and its port is the one the AdServer listens on.
     */
    private String host;

    /**
     * One listener serves both the interstitial and the rewarded request, so their callbacks print
     * in the order run triggers them.
     */
    private final RewardedAdRequestListener listener = new RewardedAdRequestListener() {
        @Override public void OnClicked(AdRequest r) { say("clicked"); }
        @Override public void OnCollapsed(AdRequest r) { say("closed"); }
        @Override public void OnExpanded(AdRequest r) { say("expanded"); }
        @Override public void OnFailed(AdRequest r, AdZoneError e) { say("failed " + e); }
        @Override public void OnLoaded(AdRequest r) { say("loaded"); }
        @Override public void shouldRewardUser() { say("reward the user"); }
    };

    private static void say(String what) {
        System.out.println("app: " + what);
    }

    /** Lets the SDK's background work (advertising id, ad server) and its callbacks run */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 500 times with a 10 ms sleep, about five seconds, then returns whether or
        // not the condition held; idling the main looper each round is what runs work that
        // background threads have posted there.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The order mirrors a real page: both script requests come before onPageFinished, and the 100
     * ms of looper time lets tasks posted within that time run before any creative message is
     * sent.
     */
    private void page(WebView view, String... messages) {
        WebViewClient client = shadowOf(view).getWebViewClient();
        client.shouldInterceptRequest(view, host + "/mraid.js");
        client.shouldInterceptRequest(view, host + "/fm.js");
        client.onPageFinished(view, host + "/");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        for (String message : messages) {
            System.out.println("creative: " + message);
            client.shouldOverrideUrlLoading(view, message);
        }
    }

    /**
     * The preload view's page must finish before Show; Show starts an InterstitialActivity whose
     * Intent is picked up and built here, and then the page is finished again for the shown ad,
     * followed by the version message.
     */
    private ActivityController<InterstitialActivity> show(AdRequest request) throws InterruptedException {
        waitUntil(() -> request.getAdRequestState() == AdRequest.AdZoneAdRequestState.PRELOAD);
        page(request.getAdView());
        request.Show();
        ActivityController<InterstitialActivity> controller = Robolectric.buildActivity(InterstitialActivity.class,
                shadowOf(activity.getApplication()).getNextStartedActivity()).setup();
        page(request.getAdView(), "fm://version?versionString=1.0.0");
        return controller;
    }

    @Test
    public void run() throws Exception {
        // A plain Activity is enough as the app's host; its Application is what AdZone.Start and
        // the ad requests are given.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        host = activity.getString(R.string.adZoneHost);
        // The server is started before AdZone and before any ad request can reach it.
        AdServer server = new AdServer(Uri.parse(host).getPort(), new File(AdServer.CREATIVES));
        server.start();

        AdZone.Start(activity.getApplication(), new InitializationListener() {
            @Override public void onSuccess() { say("AdZone " + AdZone.getVersion() + " started"); }
            @Override public void onFailure(AdZoneError error) { say("AdZone failed to start: " + error); }
        }, null);
        // Waiting here keeps the ad requests below from racing the SDK's background start.
        waitUntil(AdZone::isSDKStarted);

        System.out.println("-- interstitial");
        AdRequest interstitial = AdZone.Interstitial(activity, "fullscreen", listener);
        ActivityController<InterstitialActivity> screen = show(interstitial);
        System.out.println("creative's js version " + AdZone.getJSVersionString());
        // Five seconds of looper time is what the tests expect before the interstitial's close
        // button appears, so canClose prints true.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        System.out.println("close button shown after 5 s: " + interstitial.canClose());
        // Clicking the button ends the ad, so its InterstitialActivity is taken down through
        // pause, stop and destroy.
        interstitial.getCloseButton().performClick();
        screen.pause().stop().destroy();

        System.out.println("-- rewarded");
        // Same placement as the interstitial; a rewarded ad shows no close button after the timer
        // and ends when the creative asks for the reward.
        AdRequest rewarded = AdZone.Rewarded(activity, "fullscreen", listener);
        screen = show(rewarded);
        // This message makes the listener's shouldRewardUser run and finishes the ad's Activity.
        page(rewarded.getAdView(), "fm://shouldRewardUser");
        screen.pause().stop().destroy();

        System.out.println("-- banner");
        // The banner is a view inside the host Activity rather than an Activity of its own, so it
        // is put on screen first.
        final AdZoneView banner = new AdZoneView(activity);
        activity.setContentView(banner);
        banner.loadAd("banner", new AdZoneViewListener() {
            @Override public void OnClicked(AdZoneView v) { say("banner clicked"); }
            @Override public void OnCollapsed(AdZoneView v) { say("banner collapsed"); }
            @Override public void OnExpanded(AdZoneView v) { say("banner expanded"); }
            @Override public void OnFailed(AdZoneView v, AdZoneError e) { say("banner failed " + e); }
            @Override public void OnLoaded(AdZoneView v) { banner.showAd(); say("banner loaded and shown"); }
        });
        // The banner's page is simulated only once its expandable request has reached READYTOSHOW.
        waitUntil(() -> banner.getExpandableRequest().isReadyToShow());
        // Three messages in order: the page reports it has loaded, the creative expands without
        // its own close button, then closes, which collapses it back into the banner.
        page(banner.getAdWebView(), "fm://loaded", "mraid://expand?shouldUseCustomClose=false", "mraid://close");

        server.stop();
    }
}
