package com.renriria.sdk;

import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

class FractionalMessageHandler {
    /**
     * Static, so the last version message from any ad overwrites it; it becomes null when that
     * message lacks the versionString parameter.
     */
    private static String versionString;
    private AdRequest adRequest;

    FractionalMessageHandler(@NonNull final AdRequest adRequest) {
        this.adRequest = adRequest;
    }

    static String getVersionString() {
        return versionString;
    }

    private static void parseVersion(@NonNull final Uri message) {
        versionString = message.getQueryParameter("versionString");
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private boolean handleRewardedLoad(WebView view, Uri url){
        // Both early returns mean nothing was injected; the listener registered below ignores the
        // result.
        if(view == null){
            return false;
        }

        if(url != null && url.toString().equals(view.getResources().getString(R.string.clearURLPath))){
            return false;
        }

        // Non-rewarded ads and requests still in PRELOAD get no timer.
        if(adRequest.getAdType() == AdRequest.AdType.REWARDED &&
                adRequest.getAdRequestState() != AdRequest.AdZoneAdRequestState.PRELOAD){
            // The timer lives in the page, and each qualifying page load injects it again, so two
            // such loads schedule two reward messages.
            String js = "(function () {\n" +
                    "  var rewardAfter = 30; // seconds;\n" +
                    "  console.log(\"Starting Rewarded timer.\");\n" +
                    "  setTimeout(function () {\n" +
                    "    var iframe = document.createElement(\"iframe\");\n" +
                    "    iframe.src = \"fm://shouldRewardUser\";\n" +
                    "    iframe.style.display = \"none\";\n" +
                    "    document.body.appendChild(iframe);\n" +
                    "    console.log(\"done\");\n" +
                    "  }, 1000 * rewardAfter);\n" +
                    "})();";
            view.evaluateJavascript(js, new ValueCallback<String>() {
                public void logScriptResult(String value) {
                    AdZoneLogger.sharedLogger().debug("Fractional", "Initiated rewarded video timer , value = " + value);
                }

                @Override
                public void onReceiveValue(String s) {
                    logScriptResult(s);
                }
            });
        }
        // Also true when the ad type or state check skipped injection.
        return true;
    }

    /**
     * Returns false and registers nothing if either argument is null; a single handler instance
     * backs every entry and the listener, so all of them act on the same ad request.
     */
    static boolean register(final MessageDispatcher dispatcher, final AdRequest adRequest) {
        if (dispatcher == null) {
            AdZoneLogger.sharedLogger().info("Fractional", "Failed to register Fractional handler, empty message handler.");
            return false;
        } else if (adRequest == null) {
            AdZoneLogger.sharedLogger().info("Fractional", "Failed to register Fractional handler, empty ad request.");
            return false;
        }
        final FractionalMessageHandler handler = new FractionalMessageHandler(adRequest);
        final Map<String, MessageHandler> handlers = new HashMap<String, MessageHandler>();
        handlers.put("version", new MessageHandler<WebView, Uri>() {
            @Override
            public void handle(WebView webView, Uri uri) {
                handler.handleVersion(uri);
            }
        });
        handlers.put("failLoad", new MessageHandler<WebView, Uri>() {
            @Override
            public void handle(WebView webView, Uri uri) {
                handler.handleFailLoad(uri);
            }
        });
        handlers.put("nobid", new MessageHandler<WebView, Uri>() {
            @Override
            public void handle(WebView webView, Uri uri) {
                handler.handleNoBid(uri);
            }
        });
        // The "*" entry logs the message as unknown and changes nothing.
        handlers.put("*", new MessageHandler<WebView, Uri>() {
            @Override
            public void handle(WebView webView, Uri uri) {
                handler.handleUnknown(uri);
            }
        });

        handlers.put("shouldRewardUser", new MessageHandler<WebView, Uri>() {
            @Override
            public void handle(WebView webView, Uri uri) {
                handler.handleShouldRewardUser(uri);
            }
        });

        dispatcher.registerHandlers("fm", handlers);

        dispatcher.addListener(new MessageHandler<WebView, Uri>() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            public void handle(WebView webView, Uri uri) {
                handler.handleRewardedLoad(webView, uri);
            }
        });

        return true;
    }

    private void handleVersion(@NonNull final Uri message) {
        parseVersion(message);
    }

    /**
     * Load failures and no-bid messages both report E_30401 to the request.
     */
    private void handleFailLoad(@NonNull final Uri message) {
        AdZoneLogger.sharedLogger().warning("Fractional", "Fail load " + message.toString());
        adRequest.notifyFailure(AdZoneError.E_30401);
    }

    private void handleNoBid(@NonNull final Uri message) {
        AdZoneLogger.sharedLogger().warning("Fractional", "Ad request failed " + message.toString());
        adRequest.notifyFailure(AdZoneError.E_30401);
    }

    private void handleUnknown(@NonNull final Uri message) {
        AdZoneLogger.sharedLogger().warning("Fractional", "Unknown Message: " + message.toString());
    }


    private void handleShouldRewardUser(@NonNull final Uri message) {
        AdZoneLogger.sharedLogger().debug("Fractional", "shouldRewardUser " + message.toString());
        // The cast needs rewarded requests to be RewardedAdRequest instances; other ad types are
        // only logged.
        if(adRequest.getAdType() == AdRequest.AdType.REWARDED) {
            ((RewardedAdRequest) adRequest).notifyReward();
        }
    }
}
