package com.nortalia.terminer.termin.chatActivity.message;

/**
 * A chat row's model; the matches list keeps a list of this type.
 */
public class chatModel {
}
