/* Stand-in for Cloud Storage for Firebase's upload (see FirebaseStorage); putFile finishes at once. */
package com.google.firebase.storage;

/**
 * Not a Task here, unlike Firebase's UploadTask.
 */
public class UploadTask {

    public static class TaskSnapshot {
    }
}
