/*
 * Locks or releases an activity's screen orientation at an ad creative's request. setOrientation
 * first checks the request against the activity's manifest entry, then stores the allow flag and
 * the forced orientation, and lets applyOrientation choose one of three outcomes: force the
 * requested value, restore the saved orientation, or lock to whatever the screen currently shows.
 * The first forced change records the configuration orientation in originalOrientation, and
 * restoreOrientation applies it and clears it, so force and restore calls pair up around that one
 * saved value. The activity is held weakly, and each path that needs it returns false once it is
 * gone.
 */
package com.renriria.sdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.view.Surface;
import android.view.WindowManager;

import java.lang.ref.WeakReference;

class AdOrientationController {
    /**
     * Null means no orientation has been forced since the last restore; otherwise it holds the
     * Configuration.orientation value read just before the first force.
     */
    private Integer originalOrientation = null;
    /**
     * Starts true, so an applyOrientation run before any setOrientation call would restore rather
     * than lock.
     */
    private boolean allowOrientation = true;
    private ScreenOrientation forcedOrientation = ScreenOrientation.NONE;

    /**
     * Weak so the controller does not keep a finished activity alive; each use re-reads it and
     * bails out on null.
     */
    @NonNull private final WeakReference<Activity> activityRef;

    // When set, the manifest compatibility check is skipped.
    private boolean skipManifestCheck = false;

    AdOrientationController(final Activity activity, boolean skipManifestCheck) {
        activityRef = new WeakReference<>(activity);
        this.skipManifestCheck = skipManifestCheck;
    }

    // Maps the display rotation and the configuration orientation to an ActivityInfo screen orientation.
    static int computeOrientation(int rotation, int configOrientation) {
        // Example: a portrait configuration with ROTATION_90 or ROTATION_180 gives
        // REVERSE_PORTRAIT and any other rotation gives PORTRAIT; a landscape configuration with
        // ROTATION_180 or ROTATION_270 gives REVERSE_LANDSCAPE, otherwise LANDSCAPE.
        if (configOrientation == Configuration.ORIENTATION_PORTRAIT) {
            switch (rotation) {
                case Surface.ROTATION_90:
                case Surface.ROTATION_180:
                    return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                case Surface.ROTATION_0:
                case Surface.ROTATION_270:
                default:
                    return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }
        } else if (configOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            switch (rotation) {
                case Surface.ROTATION_180:
                case Surface.ROTATION_270:
                    return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                case Surface.ROTATION_0:
                case Surface.ROTATION_90:
                default:
                    return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            }
        } else {
            // Any other configuration value, such as undefined, falls back to portrait after
            // logging.
            AdZoneLogger.sharedLogger().debug("AdOrientationController",
                            "Failed to get screen orientation, applying default orientation : portrait.");
            return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
    }

    /**
     * Get the actual orientation of the screen as an {@link ActivityInfo} screen orientation.
     */
    public static int getCurrentOrientation(@NonNull final Activity activity) {
        // applyOrientation wraps this call in a try block and keeps portrait if anything here
        // throws.
        WindowManager windowManager = activity.getWindowManager();
        int rotation = windowManager.getDefaultDisplay().getRotation();
        return computeOrientation(rotation, activity.getResources().getConfiguration().orientation);
    }

    private boolean forceOrientation(final int orientation) {

        Activity activity = activityRef.get();
        if (activity == null)
            return false;
        AdZoneLogger.sharedLogger().debug("AdOrientationController", "Attempt to force Orientation " + orientation);
        try {
            // Saved only when empty, so repeated forces keep the first value and a restore returns
            // to the state before any forcing; it is saved before setRequestedOrientation, so it
            // stays recorded even if that call throws.
            if (originalOrientation == null)
                originalOrientation = activity.getResources().getConfiguration().orientation;

            activity.setRequestedOrientation(orientation);
            return true;
        } catch (Exception e) {
            AdZoneLogger.sharedLogger().error("AdOrientationController", "Unable to force orientation as requested from Ad creative ");
            return false;
        }
    }

    private boolean applyOrientation() {
        Activity activity = activityRef.get();
        if (activity == null) {
            AdZoneLogger.sharedLogger().debug("AdOrientationController", "Cannot apply Orientation on destroyed activity ");
            return false;
        }
        // Branch order matters: a forced orientation other than NONE wins even when changes are
        // allowed, and the allow flag is consulted only when there is none.
        if (forcedOrientation != null && forcedOrientation.getValue() != ScreenOrientation.NONE.getValue()) {
            // If the web page requested a custom orientation, then use that
            // regardless of whether it is _allowed_ to use it (the value of
            // allowOrientationChange).
            return forceOrientation(forcedOrientation.getValue());
        }
        else if (allowOrientation) {
            // If the web page is _allowed_ to change orientation, restore the
            // original orientation behavior.
            return restoreOrientation();
        }
        else {
            // Otherwise resolve the current orientation and lock to that state
            int currentOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            // The portrait default above stays in effect if reading the current orientation
            // throws.
            try {
                currentOrientation = getCurrentOrientation(activity);
            } catch (Exception e) {
                AdZoneLogger.sharedLogger().error("AdOrientationController", "Failed to get current Orientation " + e.getMessage());
            }
            return forceOrientation(currentOrientation);
        }
    }

    boolean restoreOrientation() {
        try {
            Activity activity = activityRef.get();
            // With no force since the last restore there is nothing to put back, so this returns
            // false without touching the activity.
            if (activity == null || originalOrientation == null)
                return false;
            activity.setRequestedOrientation(originalOrientation);
            // A saved value of 0 or 1 is followed at once by a request for
            // SCREEN_ORIENTATION_SENSOR, replacing the request just made; other saved values stay
            // as requested.
            if(originalOrientation == 1 || originalOrientation == 0)
            {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
            // Clearing lets the next force capture a fresh original.
            originalOrientation = null;
            return true;
        } catch (Exception e) {
            AdZoneLogger.sharedLogger().error("AdOrientationController", "Unable to reset original orientation, " + e.getMessage());
            return false;
        }

    }

    /**
     * Returns true without any lookup for a null or NONE request or when skipManifestCheck is set,
     * and false when the activity is gone or the package manager cannot find its ActivityInfo.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    boolean isManifestCompatible(ScreenOrientation requestedOrientation) {
        // If no custom orientation is requested, then we're not changing the
        // manifest compatibility.
        if (requestedOrientation == null || requestedOrientation.getValue() == ScreenOrientation.NONE.getValue()) {
            return true;
        }

        if (skipManifestCheck) {
            return true;
        }

        ActivityInfo aInfo;
        try {
            Activity activity = activityRef.get();
            if (activity == null)
                return false;
            aInfo = activity.getPackageManager().getActivityInfo(new ComponentName(activity, activity.getClass()), 0);
        }
        catch (PackageManager.NameNotFoundException e) {
            return false;
        }

        int screenOrientation = aInfo.screenOrientation;
        // A manifest that declares a fixed orientation passes only when the request's value equals
        // it exactly; any mismatch fails.
        if (screenOrientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            return screenOrientation == requestedOrientation.getValue();
        }

        // Otherwise, we use the `configChanges` flag to determine whether the
        // screen can rotate without being recreated.
        return (FMSDKUtils.bitMaskHasFlag(aInfo.configChanges, ActivityInfo.CONFIG_ORIENTATION) &&
                FMSDKUtils.bitMaskHasFlag(aInfo.configChanges, ActivityInfo.CONFIG_SCREEN_SIZE));
    }

    /**
     * A null request is treated as NONE. The manifest check runs before any field changes, so a
     * rejected call leaves the previous allow flag and forced orientation in place and returns
     * false.
     */
    boolean setOrientation(boolean allowOrientationChange, ScreenOrientation requestedOrientation) {
        if (requestedOrientation == null)
            requestedOrientation = ScreenOrientation.NONE;

        AdZoneLogger.sharedLogger().debug("AdOrientationController",
                "Attempt to set Orientation with allowOrientation= " + allowOrientationChange + " and forcedOrientation= " + requestedOrientation.getLabel());
        if (!isManifestCompatible(requestedOrientation)) {
            AdZoneLogger.sharedLogger().error("AdOrientationController",
                    "Unable to set orientation as requested from Ad creative, check manifest (configChange and setSize)");
            return false;
        }
        allowOrientation = allowOrientationChange;
        forcedOrientation = requestedOrientation;
        return applyOrientation();
    }

    /**
     * Null when nothing has been forced, or after a successful restore.
     */
    Integer getOriginalOrientation() {
        return originalOrientation;
    }
}
