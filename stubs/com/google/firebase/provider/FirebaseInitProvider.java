/*
 * Stand-in for Firebase's start-up provider, which the manifest merger would bring: it starts with
 * the application and hands its context to the Firebase stand-ins. A new application (a new
 * process) starts them afresh.
 */
package com.google.firebase.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class FirebaseInitProvider extends ContentProvider {

    public static Context appContext;

    @Override
    public boolean onCreate() {
        // Only keeps the context, unlike Firebase's provider, which starts the default FirebaseApp
        // from the app's resources.
        appContext = getContext().getApplicationContext();
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
