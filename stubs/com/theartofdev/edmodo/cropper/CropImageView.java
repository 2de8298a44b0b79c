/* Stand-in for Android-Image-Cropper's view (not served here); only its guideline setting is used. */
package com.theartofdev.edmodo.cropper;

public class CropImageView {

    public enum Guidelines {
        /**
         * Only ON, unlike the library, which also has OFF and ON_TOUCH.
         */
        ON
    }
}
