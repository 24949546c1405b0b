package com.renriria.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

/**
 * FMSDK Utilities class
 */
public class FMSDKUtils {
    private static final String VERSION = "1.5.0";

    private FMSDKUtils() {}

	/**
     * get the FMSDK Version
     * 
     * @return a string that represents the version in semantic format 
     */
    public static String getVersion () {
    	return VERSION;
    }    
    
    /**
     * use a bitmask in the custom format to check if a flag is set
     *  in the bitmask 
     * @param bitmask with zero or more flag to check 
     * @param flag to  find in the bitmask
     * @return true if the flag is set in the bitmask otherwise false
     */
    public static boolean bitMaskHasFlag(int bitmask, int flag) {
        // True if any bit of flag is set, so a multi-bit flag matches on partial overlap. A flag
        // of 0 is never found.
        return ((bitmask & flag) != 0);
    }

    // converts pixels to density-independent pixels, rounded to the nearest value
    public static int convertToDips (int pixels, DisplayMetrics metrics) {
    	// Without metrics the value is returned unchanged, as if the density were 1.
    	if (metrics == null) {
    		return pixels;
    	}
        // Adding 0.5 before truncating rounds non-negative values to nearest. For example, 45 px
        // at density 2.0 gives 22.5 + 0.5, which is 23.
        return (int) (pixels / metrics.density + 0.5f);
    }

    @SuppressWarnings("unused")
    public static int convertToPixels(int dips, DisplayMetrics metrics) {
    	if (metrics == null) {
    		return dips;
    	}
        // Truncates instead of rounding. For example, 10 dips at density 1.33 gives 13.
        return (int) (dips * metrics.density);
    }

    public static boolean isNetworkAvailable (Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // With no active network this is null, which counts as unavailable.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }
}
