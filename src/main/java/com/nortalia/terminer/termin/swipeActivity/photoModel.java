/*
 * Holds one picture URL for a tile of another user's gallery.
 */
package com.nortalia.terminer.termin.swipeActivity;

/**
 * One picture URL of another user's gallery.
 */
public class photoModel {

    String pic1;

    public photoModel(String pic1) {
        this.pic1 = pic1;
    }

    public String getPic1() {
        return pic1;
    }
}
