// Stand-in for Firebase Storage (its servers can't be had here): a bucket is a folder in the app's
// files dir.
package com.google.firebase.storage;

import android.content.Context;

import com.google.firebase.FirebaseApp;

import java.io.File;

public class FirebaseStorage {
    private final Context context;

    private FirebaseStorage(Context context) {
        this.context = context;
    }

    public static FirebaseStorage getInstance() {
        return new FirebaseStorage(FirebaseApp.getInstance().getApplicationContext());
    }

    /**
     * The root of the bucket that a "gs://bucket" URL names.
     */
    public StorageReference getReferenceFromUrl(String url) {
        if (url == null || !url.startsWith("gs://") || url.length() == "gs://".length()) {
            throw new IllegalArgumentException("Not a storage bucket URL: " + url);
        }
        return new StorageReference(new File(context.getFilesDir(), url.substring("gs://".length())), "");
    }
}
