/*
 * Holds one chat message, immutable once built; messenger fills it from a chat snapshot, and time
 * is the sender's clock in milliseconds.
 */
package com.nortalia.terminer.termin.chatActivity.message;

/**
 * One message of a conversation. user is true when the signed-in user sent it.
 */
public class messageModel {

    /**
     * type is the stored "type" value, which messenger sends as "text"; profileUrl is the other
     * user's picture and is null when there is none.
     */
    String key, message, type, profileUrl;
    long time;
    boolean user;

    public messageModel(String key, String message, String type, long time, boolean user, String profileUrl) {
        this.key = key;
        this.message = message;
        this.type = type;
        this.time = time;
        this.user = user;
        this.profileUrl = profileUrl;
    }

    public String getKey() {
        return key;
    }

    public String getMessage() {
        return message;
    }

    public String getType() {
        return type;
    }

    public long getTime() {
        return time;
    }

    /**
     * Decides which side a row belongs to: true when the "from" field matched the signed-in UID.
     */
    public boolean getUser() {
        return user;
    }

    public String getProfileUrl() {
        return profileUrl;
    }
}
