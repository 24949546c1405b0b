package com.renriria.sdk;

import android.os.Handler;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Singleton that maintains configuration objects that are used
 * throughout the SDK including but not limited to logging, callbacks.
 */

public class AdZoneConfigurations {

    private static final AdZoneConfigurations sharedInstance = new AdZoneConfigurations();

    // Logging configuration
    private HashMap<String, ELogLevel> groupLogLevels;

    // Callback configuration
    private HashMap<String, Handler.Callback> callbacks;

    // Ad close configuration
    public static final String SHOULD_PAUSE_WEBVIEWTIMERS_ON_ADCLOSE = "optimization.shouldPauseWebViewTimersOnAdClose";
    /**
     * Defaults: timers are not paused and the global level is WARNING until initializeConfig or a
     * setter changes them.
     */
    private boolean shouldPauseWebViewTimers = false;

    // Logging configuration
    public static final String GLOBAL_LOG_LEVEL = "logging.globalLogLevel";
    private ELogLevel globalLogLevel = ELogLevel.WARNING;

    /**
     * Private constructor
     */
    private AdZoneConfigurations() {
        // Empty constructor for singleton instance
    }

    /**
     * Getter method to return singleton instance
     *
     * @return a Non-null AdZoneConfigurations object
     */
    public static AdZoneConfigurations sharedConfigurations() {
        return sharedInstance;
    }

    /**
     * Method to clear class members
     */
    public void clear() {
        // After clear the maps are null, so lookups return null until something is registered
        // again. The global level becomes DEBUG, not the WARNING default.
        groupLogLevels = null;
        callbacks = null;
        shouldPauseWebViewTimers = false;
        globalLogLevel = ELogLevel.DEBUG;
    }

    /**
     * Getter method for global log level
     *
     * @return {@link ELogLevel} level
     */
    public ELogLevel getGlobalLogLevel() {
        return globalLogLevel;
    }

    /**
     * Method to return a registered callback object for a specific message
     *
     * @param msg Non-null message string
     *
     * @return Nullable {@link Handler.Callback} object
     */
    public Handler.Callback getRegisteredCallback(String msg) {
        if (callbacks == null) {
            return null;
        }

        if (TextUtils.isEmpty(msg)) {
            return null;
        }

        // Keys are stored lower-cased, so lookups ignore letter case.
        return callbacks.get(msg.toLowerCase());
    }

    /**
     * Method to return the log level associated with a logging group
     *
     * @param group Nullable String group
     *
     * @return Nullable registered {@link ELogLevel} or null if there is no associated log level or an invalid/empty group is provided.
     */
    public ELogLevel getRegisteredGroupLogLevel(String group) {
        if (groupLogLevels == null) {
            return null;
        }

        if (TextUtils.isEmpty(group)) {
            return null;
        }

        return groupLogLevels.get(group.toLowerCase());
    }

    /**
     * Initialization method
     *
     * @param configs Nullable configuration map
     */
    public void initializeConfig(@Nullable Map<String, Object> configs) {
        // A null map leaves every setting unchanged.
        if (configs == null) {
            return;
        }

        // Configure should pause webview timers on adclose
        setPauseWebviewTimers(configs.get(SHOULD_PAUSE_WEBVIEWTIMERS_ON_ADCLOSE));

        // Configure global log level
        setGlobalLogLevel(configs.get(GLOBAL_LOG_LEVEL));

        // Register private log callback
        registerCallback("privateCallbacks.consoleLogCallback", configs.get("privateCallbacks.consoleLogCallback"));
    }

    /**
     * Setter method for should pause webview timers on adclose
     *
     * @param pauseWebviewTimers = Nullable configuration object
     */
    private void setPauseWebviewTimers( Object pauseWebviewTimers) {
        // A value of any other type, such as the string "true", is ignored and the current setting
        // is kept. The debug line is logged either way.
        if (pauseWebviewTimers != null && pauseWebviewTimers instanceof Boolean) {
            shouldPauseWebViewTimers = (boolean) pauseWebviewTimers;
        }
        AdZoneLogger.sharedLogger().debug("AdZoneConfigurations", "AdZone configuration for " +
                        SHOULD_PAUSE_WEBVIEWTIMERS_ON_ADCLOSE + " set to " + shouldPauseWebViewTimers);
    }

    /**
     * Setter method for global log level
     *
     * @param globalLogLevel Nullable configuration object
     */
    public void setGlobalLogLevel(Object globalLogLevel) {
        // Only an ELogLevel instance is accepted; anything else keeps the current level.
        if (globalLogLevel != null && globalLogLevel instanceof ELogLevel) {
            this.globalLogLevel = (ELogLevel) globalLogLevel;
        }
        AdZoneLogger.sharedLogger().debug("AdZoneConfigurations", "AdZone configuration for " + GLOBAL_LOG_LEVEL + " set to " + this.globalLogLevel.toString());
    }

    /**
     * Register a callback object for a message string
     *
     * @param action - Non-null message string
     * @param callback - Non-null{@link Handler.Callback} object associated with the message string
     *
     * @return {@code true} if the callback was registered, {@code false} otherwise
     */
    public boolean registerCallback(String action, Object callback) {
        if (TextUtils.isEmpty(action)) {
            return false;
        }

        // Non-callback objects are rejected before the map is created.
        if (callback == null || !(callback instanceof Handler.Callback)) {
            return false;
        }

        // Maps are created lazily on the first registration.
        if (callbacks == null) {
            callbacks = new HashMap<>();
        }

        // A later registration for the same action, in any letter case, replaces the earlier one.
        callbacks.put(action.toLowerCase(), (Handler.Callback)callback);
        return true;
    }

    /**
     * Register a log level for a logging group
     *
     * @param group - Non-empty group name
     * @param logLevel - Non-null {@link ELogLevel}
     *
     * @return {@code true} if the log level was registered, {@code false} otherwise
     */
    public boolean registerGroupForLogLevel(String group, ELogLevel logLevel) {
        if (TextUtils.isEmpty(group)) {
            return false;
        }

        if (logLevel == null) {
            return false;
        }

        if (groupLogLevels == null) {
            groupLogLevels = new HashMap<>();
        }

        // Same rule as callbacks: lower-cased key, and a later registration replaces the earlier
        // one.
        groupLogLevels.put(group.toLowerCase(), logLevel);
        return true;
    }

    /**
     * Check whether webview timers must be paused when ads are closed
     *
     * @return {@code true} if webview timers must be paused, {@code false} otherwise
     */
    public boolean needToPauseWebviewTimersOnAdClose() {
        return shouldPauseWebViewTimers;
    }
}
