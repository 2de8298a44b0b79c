/*
 * Wraps one string for a grid tile; signUp4 starts the pics list with a single "addImage" entry.
 */
package com.nortalia.terminer.termin.profileActivity;

/**
 * One tile of the own picture grid: a picture URL, "addImage" for the add tile, or null.
 */
public class galleryModel {

    String picUrl;

    public galleryModel(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getPicUrl() {
        return picUrl;
    }
}
