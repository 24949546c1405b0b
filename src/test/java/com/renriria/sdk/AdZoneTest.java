/*
 * Exercises the ad SDK through its package-private API against a local AdServer, playing the
 * WebView's side by calling its WebViewClient directly, since no JavaScript runs. Before every
 * test, startSdk starts the shared server once, calls AdZone.Start, waits for success and clears
 * the events, so each test sees only its own callbacks; resetConfigurations clears the shared
 * configurations afterwards. The helpers build on each other: finishPage completes a page,
 * showFullScreen takes a full-screen request from PRELOAD through Show to a built
 * InterstitialActivity, and loadBanner takes a banner up to its loaded message.
 */
package com.renriria.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import adserver.AdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

/**
 * The ad SDK as an app runs it, against the ad server stand-in; the tests play the WebView's part.
 */
@RunWith(RobolectricTestRunner.class)
public class AdZoneTest {
    /**
     * Static, so the server is started once and shared by every test in the class.
     */
    private static AdServer server;
    private Application app;
    private String host;
    /**
     * Every listener appends here, so assertions check the exact order of the SDK's callbacks.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * Implements the rewarded interface so one listener works for interstitial and rewarded
     * requests alike.
     */
    private final RewardedAdRequestListener listener = new RewardedAdRequestListener() {
        @Override public void OnClicked(AdRequest r) { events.add("clicked"); }
        @Override public void OnCollapsed(AdRequest r) { events.add("collapsed"); }
        @Override public void OnExpanded(AdRequest r) { events.add("expanded"); }
        @Override public void OnFailed(AdRequest r, AdZoneError e) { events.add("failed " + e); }
        @Override public void OnLoaded(AdRequest r) { events.add("loaded"); }
        @Override public void shouldRewardUser() { events.add("reward"); }
    };

    /**
     * Banner callbacks use the same event names, so banner and request events compare alike.
     */
    private final AdZoneViewListener viewListener = new AdZoneViewListener() {
        @Override public void OnClicked(AdZoneView v) { events.add("clicked"); }
        @Override public void OnCollapsed(AdZoneView v) { events.add("collapsed"); }
        @Override public void OnExpanded(AdZoneView v) { events.add("expanded"); }
        @Override public void OnFailed(AdZoneView v, AdZoneError e) { events.add("failed " + e); }
        @Override public void OnLoaded(AdZoneView v) { events.add("loaded"); }
    };

    @Before
    public void startSdk() throws Exception {
        app = RuntimeEnvironment.getApplication();
        host = app.getString(R.string.adZoneHost);
        // Starting only while null keeps later tests from binding the same port again.
        if (server == null) {
            server = new AdServer(Uri.parse(host).getPort(), new File(AdServer.CREATIVES));
            server.start();
        }
        // Called before every test, even when the SDK is already started; the wait below needs
        // onSuccess each time, so a repeated Start must still report success.
        AdZone.Start(app, new InitializationListener() {
            @Override public void onSuccess() { events.add("started"); }
            @Override public void onFailure(AdZoneError error) { events.add("start failed " + error); }
        }, null);
        waitFor(() -> events.contains("started"));
        // Dropping the started event makes each test's expected list begin with its own events.
        events.clear();
    }

    @After
    public void resetConfigurations() {
        // Some tests change the log levels or the WebView timer setting; clearing them keeps that
        // out of later tests.
        AdZoneConfigurations.sharedConfigurations().clear();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Fails the test after ten seconds rather than going on with the condition unmet.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            // Idling runs whatever background work has posted to the main looper in the meantime.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Advances the main looper's clock and runs the tasks due within that time, without real
     * waiting.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private WebViewClient client(WebView view) {
        return shadowOf(view).getWebViewClient();
    }

    /** The page's part: it asks for mraid.js and fm.js, then finishes loading */
    private void finishPage(WebView view) {
        // Both scripts must be served by the client; a null response would let the WebView load
        // them itself.
        assertNotNull(client(view).shouldInterceptRequest(view, host + "/mraid.js"));
        assertNotNull(client(view).shouldInterceptRequest(view, host + "/fm.js"));
        client(view).onPageFinished(view, host + "/");
        idleFor(100);
    }

    /** The creative sends a message */
    private boolean send(WebView view, String url) {
        // True means the client took the URL as a message instead of letting the WebView navigate.
        return client(view).shouldOverrideUrlLoading(view, url);
    }

    private ActivityController<InterstitialActivity> showFullScreen(AdRequest request) throws Exception {
        // The page is simulated only after the request reaches PRELOAD, and finishing it gives the
        // loaded event checked next.
        waitFor(() -> request.getAdRequestState() == AdRequest.AdZoneAdRequestState.PRELOAD);
        finishPage(request.getAdView());
        assertEquals("loaded", events.remove(0));
        // Robolectric records the Activity that Show starts instead of launching it, so the
        // InterstitialActivity is built from the recorded Intent.
        assertTrue(request.Show());
        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityController<InterstitialActivity> controller =
                Robolectric.buildActivity(InterstitialActivity.class, intent).setup();
        finishPage(request.getAdView());
        return controller;
    }

    private AdZoneView loadBanner(Activity host) throws Exception {
        AdZoneView view = new AdZoneView(host);
        host.setContentView(view);
        view.loadAd("banner", viewListener);
        waitFor(() -> view.getExpandableRequest().isReadyToShow());
        finishPage(view.getAdWebView());
        send(view.getAdWebView(), "fm://loaded");
        return view;
    }

    @Test
    public void startReportsTheSdkStarted() throws Exception {
        assertTrue(AdZone.isSDKStarted());
        assertEquals("1.5.0", AdZone.getVersion());
        // A null Application fails with 30101 during the call itself, since the event is checked
        // with no idling in between.
        AdZone.Start(null, new InitializationListener() {
            @Override public void onSuccess() { events.add("started"); }
            @Override public void onFailure(AdZoneError error) { events.add("start failed " + error); }
        }, null);
        assertEquals(List.of("start failed 30101"), events);
    }

    @Test
    public void interstitialLoadsShowsAndClosesAfterItsTimer() throws Exception {
        AdRequest request = AdZone.Interstitial(app, "fullscreen", listener);
        ActivityController<InterstitialActivity> controller = showFullScreen(request);
        View close = request.getCloseButton();
        InterstitialActivity activity = controller.get();

        // For the first five seconds the button stays invisible, and back is consumed without
        // finishing the Activity.
        assertEquals(View.INVISIBLE, close.getVisibility());
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(activity.isFinishing());

        // After 5000 ms of looper time closing is enabled and the button shown; once the click
        // finishes the Activity and it is destroyed, collapsed is the only event and the request
        // is no longer registered with AdZone.
        idleFor(5000);
        assertEquals(View.VISIBLE, close.getVisibility());
        assertTrue(request.canClose());
        close.performClick();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        assertEquals(List.of("collapsed"), events);
        assertNull(AdZone.findRequest(request.getIdentifier()));
    }

    @Test
    public void rewardedAdRewardsAndDismissesWithoutACloseButton() throws Exception {
        AdRequest request = AdZone.Rewarded(app, "fullscreen", listener);
        ActivityController<InterstitialActivity> controller = showFullScreen(request);

        // Even after five seconds a rewarded ad shows no close button; it ends when the creative
        // sends the reward message, with the reward reported before the collapse.
        idleFor(5000);
        assertEquals(View.INVISIBLE, request.getCloseButton().getVisibility());
        assertTrue(send(request.getAdView(), "fm://shouldRewardUser"));
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        assertEquals(List.of("reward", "collapsed"), events);
    }

    @Test
    public void requestFailures() throws Exception {
        // An unknown placement still returns a request; the server's refusal arrives later as
        // 30403.
        assertNotNull(AdZone.Interstitial(app, "no-such-placement", listener));
        waitFor(() -> !events.isEmpty());
        assertEquals(List.of("failed 30403"), events);
        events.clear();

        AdZoneView view = new AdZoneView(app);
        // The empty placement is refused with 30400, and showAd right after the second loadAd,
        // before anything has loaded, gives 30502; both happen without idling.
        view.loadAd("", viewListener);
        view.loadAd("banner", viewListener);
        view.showAd();
        assertEquals(List.of("failed 30400", "failed 30502"), events);
        events.clear();

        // the creative can't be loaded into the preload view
        WebView broken = new WebView(app) {
            @Override
            public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
                throw new IllegalStateException("WebView destroyed");
            }
        };
        // Built directly and asked to request, so the server's creative reaches load, whose
        // exception is reported to the listener as 30402 instead of escaping.
        new InterstitialAdRequest(broken, "fullscreen", listener).requestAd();
        waitFor(() -> !events.isEmpty());
        assertEquals(List.of("failed 30402"), events);
    }

    @Test
    public void bannerLoadsExpandsAndCollapses() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdZoneView view = loadBanner(activity);
        WebView webView = view.getAdWebView();
        view.showAd();
        assertEquals(List.of("loaded"), events);
        // showAd moves the expandable request to SHOWN without another listener call.
        assertEquals(AdRequest.AdZoneAdRequestState.SHOWN, view.getExpandableRequest().getAdRequestState());

        // Expanding moves the WebView into a new container under the Activity's content view, and
        // the close button is added to that container.
        assertTrue(send(webView, "mraid://expand?shouldUseCustomClose=false"));
        ViewGroup container = (ViewGroup) webView.getParent();
        assertSame(activity.findViewById(android.R.id.content), container.getParent());
        View close = view.getExpandableRequest().getCloseButton();
        assertSame(container, close.getParent());
        // a second expand while expanded still collapses back into the banner
        assertTrue(send(webView, "mraid://expand?shouldUseCustomClose=false"));
        // The close button turns visible only after five seconds of looper time.
        idleFor(5000);
        assertEquals(View.VISIBLE, close.getVisibility());

        // Closing collapses the ad: the WebView goes back into the banner view, the button is
        // detached, and one collapsed follows the two expanded events.
        close.performClick();
        assertSame(view, webView.getParent());
        assertNull(close.getParent());
        assertEquals(List.of("loaded", "expanded", "expanded", "collapsed"), events);
    }

    @Test
    public void bannerSizeComesFromXmlOrSetAdSizeAndClearAdBlanksIt() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The expandableType attribute in XML picks the banner size; the value mrect maps to
        // MRECT.
        AttributeSet attributes = Robolectric.buildAttributeSet().addAttribute(R.attr.expandableType, "mrect").build();
        assertEquals(AdZoneExpandableType.MRECT, new AdZoneView(activity, attributes).getAdExpandableType());

        AdZoneView view = loadBanner(activity);
        WebView webView = view.getAdWebView();
        // LEADERBOARD sets the WebView's layout to 728 by 90 dips, converted to pixels for the
        // display.
        view.setAdSize(AdZoneExpandableType.LEADERBOARD);
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        assertEquals(FMSDKUtils.convertToPixels(728, metrics), webView.getLayoutParams().width);
        assertEquals(FMSDKUtils.convertToPixels(90, metrics), webView.getLayoutParams().height);

        AdRequest request = view.getExpandableRequest();
        // clearAd loads about:blank into the view and removes the request, so findRequest returns
        // null.
        view.clearAd();
        assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());
        assertNull(AdZone.findRequest(request.getIdentifier()));
    }

    @Test
    public void openNeedsAUserTouch() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebView webView = loadBanner(activity).getAdWebView();
        // The target URL is percent-encoded so it survives as the url query parameter.
        String open = "mraid://open?url=" + Uri.encode("https://example.com/offer");

        // Without a touch on the ad, open starts no Activity but still completes the command for
        // the page.
        send(webView, open);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("mraidbridge.nativeCallComplete(\"open\");", shadowOf(webView).getLastEvaluatedJavascript());

        long now = SystemClock.uptimeMillis();
        // An ACTION_DOWN dispatched to the WebView reaches the touch listener that prepareAdView
        // installs, which records the touch open needs.
        webView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        send(webView, open);
        // Now open starts an ACTION_VIEW Intent for the decoded URL and reports a click.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/offer", intent.getDataString());
        assertEquals(List.of("loaded", "clicked"), events);
    }

    @Test
    public void customCloseKeepsTheButtonHiddenButAllowsClosing() throws Exception {
        AdRequest request = AdZone.Interstitial(app, "fullscreen", listener);
        ActivityController<InterstitialActivity> controller = showFullScreen(request);
        send(request.getAdView(), "mraid://usecustomclose?shouldUseCustomClose=true");
        idleFor(5000);
        assertEquals(View.INVISIBLE, request.getCloseButton().getVisibility());
        assertTrue(request.canClose());

        send(request.getAdView(), "mraid://close");
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void mraidCommandsAreCompleted() throws Exception {
        AdRequest request = AdZone.Interstitial(app, "fullscreen", listener);
        ActivityController<InterstitialActivity> controller = showFullScreen(request);
        WebView webView = request.getAdView();

        // The forced landscape orientation is applied to the InterstitialActivity holding the ad.
        send(webView, "mraid://setOrientationProperties?allowOrientationChange=false&forceOrientation=landscape");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, controller.get().getRequestedOrientation());
        // Each of these commands is acknowledged to the page with nativeCallComplete, and none of
        // them closes the ad.
        for (String command : new String[] {"playVideo", "storePicture", "createCalendarEvent", "resize"}) {
            assertTrue(send(webView, "mraid://" + command + "?url=x"));
            assertEquals("mraidbridge.nativeCallComplete(\"" + command + "\");", shadowOf(webView).getLastEvaluatedJavascript());
        }
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void creativeMessages() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdZoneView view = loadBanner(activity);
        WebView webView = view.getAdWebView();

        // The Scanner with the \A delimiter reads the whole stream as one token; only the known
        // script paths are served, so other.js gives null.
        WebResourceResponse mraid = client(webView).shouldInterceptRequest(webView, host + "/mraid.js");
        assertTrue(new Scanner(mraid.getData(), StandardCharsets.UTF_8).useDelimiter("\\A").next().contains("window.mraidbridge"));
        assertNull(client(webView).shouldInterceptRequest(webView, host + "/other.js"));

        // The version message sets what getJSVersionString reports.
        assertTrue(send(webView, "fm://version?versionString=1.0.0"));
        assertEquals("1.0.0", AdZone.getJSVersionString());
        assertTrue(send(webView, "fm://failLoad"));
        assertTrue(send(webView, "fm://nobid"));
        assertTrue(send(webView, "mopub://failLoad"));
        assertFalse(send(webView, "https://example.com/"));
        assertTrue(send(webView, "log://log?message=" + Uri.encode("video loaded")));
        assertEquals(List.of("loaded", "failed 30401", "failed 30401", "failed 30401"), events);

        // page-load listeners get the page's URI even when a garbage collection runs in the delay
        List<Uri> pages = new ArrayList<>();
        // A dispatcher and notifier built by hand; the loop repeats System.gc until a weakly held
        // probe object is collected, so run shows the notifier still reaches the listener after a
        // collection.
        MessageDispatcher dispatcher = new MessageDispatcher(view.getExpandableRequest());
        dispatcher.addListener((v, uri) -> pages.add(uri));
        Runnable notifier = new AdZoneWebViewClient.PageLoadNotifier(dispatcher, webView, Uri.parse(host + "/"));
        WeakReference<Object> probe = new WeakReference<>(new Object());
        for (int i = 0; i < 100 && probe.get() != null; i++) {
            System.gc();
        }
        notifier.run();
        assertEquals(List.of(Uri.parse(host + "/")), pages);
    }

    @Test
    public void undefinedOrientationGivesPortrait() {
        // With rotation 0 and an undefined configuration orientation, portrait is chosen.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
                AdOrientationController.computeOrientation(Surface.ROTATION_0, Configuration.ORIENTATION_UNDEFINED));
    }

    @Test
    public void loggingLevelsAndTheConsoleCallback() throws Exception {
        List<String> console = new ArrayList<>();
        Map<String, Object> configurations = new HashMap<>();
        // The global level ERROR hides warnings; the console callback gets each shown log as a Map
        // with level and message in Message.obj.
        configurations.put(AdZoneConfigurations.GLOBAL_LOG_LEVEL, ELogLevel.ERROR);
        configurations.put("privateCallbacks.consoleLogCallback", (Handler.Callback) message -> {
            Map<?, ?> log = (Map<?, ?>) message.obj;
            return console.add(log.get("level") + ": " + log.get("message"));
        });
        AdZoneConfigurations.sharedConfigurations().initializeConfig(configurations);

        AdZoneLogger logger = AdZoneLogger.sharedLogger();
        logger.warning("Game", "hidden");
        logger.error("Game", "shown");
        // A group registered at DEBUG lets its debug logs through although the global level is
        // ERROR; the match ignores case, as game matches Game, while other groups stay hidden.
        AdZoneConfigurations.sharedConfigurations().registerGroupForLogLevel("Game", ELogLevel.DEBUG);
        logger.debug("game", "shown for the group");
        logger.debug("Other", "hidden");
        assertEquals(List.of("ERROR: [ERROR - Game] shown", "DEBUG: [DEBUG - game] shown for the group"), console);

        // the creative's log:// messages reach the callback
        AdZoneConfigurations.sharedConfigurations().registerGroupForLogLevel("LOG", ELogLevel.LOG);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebView webView = new WebView(activity);
        // A request on a bare WebView; once it is ready, the creative's log message is logged
        // under the LOG group registered above and reaches the console.
        AdRequest request = AdZone.createExpandableRequest(webView, "banner", listener);
        waitFor(request::isReadyToShow);
        send(webView, "log://log?message=" + Uri.encode("hello from the creative"));
        assertTrue(console.contains("LOG: [LOG - LOG] hello from the creative"));
    }

    @Test
    public void webViewTimersPausedOnCloseAreResumedForTheNextAd() throws Exception {
        Map<String, Object> configurations = new HashMap<>();
        // With pausing enabled, clear pauses the timers and each new request's prepareAdView
        // resumes them, giving resumed, paused, resumed for two requests on one WebView.
        configurations.put(AdZoneConfigurations.SHOULD_PAUSE_WEBVIEWTIMERS_ON_ADCLOSE, true);
        AdZoneConfigurations.sharedConfigurations().initializeConfig(configurations);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> timers = new ArrayList<>();
        // The overrides record the calls instead of touching the real WebView timers.
        WebView webView = new WebView(activity) {
            @Override
            public void pauseTimers() {
                timers.add("paused");
            }

            @Override
            public void resumeTimers() {
                timers.add("resumed");
            }
        };
        AdRequest request = AdZone.createExpandableRequest(webView, "banner", listener);
        waitFor(request::isReadyToShow);
        // clear pauses the timers before loading the blank page, and the next request resumes them
        // when it first loads into this view.
        request.clear();
        AdRequest next = AdZone.createExpandableRequest(webView, "banner", listener);
        waitFor(next::isReadyToShow);
        assertEquals(List.of("resumed", "paused", "resumed"), timers);
    }
}
