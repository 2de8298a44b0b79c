/*
 * Stand-in for Cloud Storage for Firebase, whose servers can't be had here: files are kept in a
 * folder of the app (files/firebase-storage) at the reference's path.
 */
package com.google.firebase.storage;

import com.google.firebase.provider.FirebaseInitProvider;

import java.io.File;

public class FirebaseStorage {

    public static FirebaseStorage getInstance() {
        // A new object each call, unlike Firebase's, which returns one instance per app.
        return new FirebaseStorage();
    }

    public StorageReference getReference() {
        return new StorageReference(new File(FirebaseInitProvider.appContext.getFilesDir(), "firebase-storage"));
    }
}
