/*
 * Holds one matched user's id as a row key for the matches list.
 */
package com.nortalia.terminer.termin.chatActivity.message;

/**
 * One matched user's id, the key of a row in the matches list.
 */
public class keyModel {

    String key;

    public keyModel(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
