package com.renriria.sdk;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;

/**
 * The logger class for AdZone SDK.
 * AdZoneLogger will log only if the logging is enabled for the particular
 * group of messages.
 */
public class AdZoneLogger {

    private static final AdZoneLogger sharedInstance = new AdZoneLogger();

    /**
     * Object constructor
     */
    private AdZoneLogger() {
        // Empty private constructor
    }

    /**
     * Shared logger
     *
     * @return sharedInstance - The singleton instance
     */
    public static AdZoneLogger sharedLogger() {
        return sharedInstance;
    }

    /**
     * Method to return the log level for a group.
     *
     * @param group
     *            The message should be sent to this group
     * @return the higher of the group log level and the global log level;
     *         if there is no log level set for the group, the global log level
     */

    ELogLevel getEffectiveLogLevel(String group) {
        // Starts from the global level. A group level replaces it only when its int value is
        // higher, so a group can let more messages through but never fewer than the global level
        // allows.
        ELogLevel ret = AdZoneConfigurations.sharedConfigurations()
                .getGlobalLogLevel();

        ELogLevel groupLevel = AdZoneConfigurations.sharedConfigurations()
                .getRegisteredGroupLogLevel(group);
        if (groupLevel == null) {
            return ret;
        }

        if (groupLevel.getIntValue() > ret.getIntValue()) {
            ret = groupLevel;
        }

        return ret;
    }

    /**
     * Method to format a log message appropriately
     *
     * @param group
     *            The message should be sent to this group
     * @param message
     *            The log message sent by a call to the log*() method
     * @param level  
     *            The log level if the call is to log*() method
     * @return The message prefixed with the log level and group, or null if
     *         the message should not be logged.
     */
    String formatMessage(ELogLevel level, String group, String message) {

        if (!isValidLog(group, message)) {
            return null;
        }

        if (level == null) {
            return null;
        }

        ELogLevel effectiveLevel = this.getEffectiveLogLevel(group);
        // A message passes only when its level's int value is at most the effective level's.
        if (level.getIntValue() > effectiveLevel.getIntValue()) {
            return null;
        }

        // Format message
        return String.format("[%s - %s] %s", level.toString(), group, message);
    }

    /**
     * Method to check whether logging should continue before performing intensive operations
     *
     * @param group
     *            The group for the logged message
     * @param message
     *            The message that should be logged
     * @return {@code true} if message should be logged {@code false} otherwise
     */
    boolean isValidLog(String group, String message) {

        if (TextUtils.isEmpty(group)) {
            return false;
        }

        if (TextUtils.isEmpty(message)) {
            return false;
        }

        return true;
    }

    /**
     * Notify callback registered with AdZoneConfigurations
     *
     * @param group
     *            The log level name for the logged message
     * @param formattedMessage
     *            The message should be sent to the log
     */
    void notifyCallback(String group, String formattedMessage) {
        if (!isValidLog(group, formattedMessage)) {
            return;
        }

        Handler.Callback callback = AdZoneConfigurations.sharedConfigurations()
                .getRegisteredCallback("privateCallbacks.consoleLogCallback");
        if (callback == null) {
            return;
        }

        HashMap<String, String> logDict = new HashMap<String, String>();
        // The "level" key receives whatever is passed as group; the log methods pass the level
        // name.
        logDict.put("level", group);
        logDict.put("message", formattedMessage);

        // The callback runs synchronously on the logging thread, with a freshly constructed
        // Message whose obj is the map.
        Message message = new Message();
        message.obj = logDict;

        callback.handleMessage(message);
    }

    /**
     * Log messages as a debug level entry.
     *
     * @param group
     *            The group for the logged message
     * @param message
     *            The message should be sent to the log
     */
    public void debug(String group, String message) {

        String m = this.formatMessage(ELogLevel.DEBUG, group, message);
        // A null result means the message was filtered out or invalid, so neither the callback nor
        // logcat sees it.
        if (TextUtils.isEmpty(m)) {
            return;
        }

        // The callback is notified before logcat.
        notifyCallback(ELogLevel.DEBUG.toString(), m);
        // Debug entries use the fixed tag "AdZone"; the other levels use the group as the tag.
        Log.d("AdZone", m);
    }

    /**
     * Log messages as a error level entry.
     *
     * @param group
     *            The group for the logged message
     * @param message
     *            The message should be sent to the log
     */
    public void error(String group, String message) {

        String m = this.formatMessage(ELogLevel.ERROR, group, message);
        if (TextUtils.isEmpty(m)) {
            return;
        }

        notifyCallback(ELogLevel.ERROR.toString(), m);
        Log.e(group, m);
    }

    /**
     * Log messages as a info level entry.
     *
     * @param group
     *            The group for the logged message
     * @param message
     *            The message should be sent to the log
     */
    public void info(String group, String message) {

        String m = this.formatMessage(ELogLevel.INFO, group, message);
        if (TextUtils.isEmpty(m)) {
            return;
        }

        notifyCallback(ELogLevel.INFO.toString(), m);
        Log.i(group, m);
    }

    /**
     * Log messages as a log level entry.
     *
     * @param group
     *            The group for the logged message
     * @param message
     *            The message should be sent to the log
     */
    public void log(String group, String message) {

        String m = this.formatMessage(ELogLevel.LOG, group, message);
        if (TextUtils.isEmpty(m)) {
            return;
        }

        notifyCallback(ELogLevel.LOG.toString(), m);
        Log.v(group, m);
    }

    /**
     * Log messages as a warning level entry.
     *
     * @param group
     *            The group for the logged message
     * @param message
     *            The message should be sent to the log
     */
    public void warning(String group, String message) {

        String m = this.formatMessage(ELogLevel.WARNING, group, message);
        if (TextUtils.isEmpty(m)) {
            return;
        }

        notifyCallback(ELogLevel.WARNING.toString(), m);
        Log.w(group, m);
    }
}
