// Stand-in for Firebase's options: read from the app's string resources.
package com.google.firebase;

import android.content.Context;

public class FirebaseOptions {
    private final String storageBucket;

    FirebaseOptions(Context context) {
        int id = context.getResources().getIdentifier("google_storage_bucket", "string", context.getPackageName());
        storageBucket = id == 0 ? null : context.getString(id);
    }

    public String getStorageBucket() {
        return storageBucket;
    }
}
