/*
 * Stand-in for Android-Image-Cropper (not served here): start() opens the system picker for one
 * image; the picked picture is cut to the asked aspect ratio (centre crop) and saved as a JPEG.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImage {

    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;

    private static Context context;
    private static int aspectX = 1, aspectY = 1;

    public static ActivityBuilder activity() {
        return new ActivityBuilder();
    }

    /** Crops the picture the picker returned in data; a null Uri when it can't be read. */
    public static ActivityResult getActivityResult(Intent data) {
        // A null data ends here with a result holding a null Uri, unlike the library, which
        // returns null itself.
        try (InputStream in = context.getContentResolver().openInputStream(data.getData())) {
            Bitmap picture = BitmapFactory.decodeStream(in);
            int w = picture.getWidth(), h = picture.getHeight();
            int cw = Math.min(w, h * aspectX / aspectY), ch = Math.min(h, w * aspectY / aspectX);
            Bitmap cropped = Bitmap.createBitmap(picture, (w - cw) / 2, (h - ch) / 2, cw, ch);
            File file = new File(context.getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
            try (OutputStream out = new FileOutputStream(file)) {
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            return new ActivityResult(Uri.fromFile(file));
        } catch (Exception e) {
            return new ActivityResult(null);
        }
    }

    public static class ActivityBuilder {
        private int x = 1, y = 1;

        /**
         * Ignored, unlike the library, which draws the guidelines over its crop view.
         */
        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            return this;
        }

        public ActivityBuilder setAspectRatio(int aspectRatioX, int aspectRatioY) {
            x = aspectRatioX;
            y = aspectRatioY;
            return this;
        }

        public void start(Activity activity) {
            context = activity.getApplicationContext();
            aspectX = x;
            aspectY = y;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static class ActivityResult {
        private final Uri uri;

        ActivityResult(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }
    }
}
