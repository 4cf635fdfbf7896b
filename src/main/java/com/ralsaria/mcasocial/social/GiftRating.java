/*
 * Ranks how a gift was received, each rank naming a dialogue key; SIGNATURE and FAVORITE share
 * "favorite".
 */
package com.ralsaria.mcasocial.social;

public enum GiftRating {
    SIGNATURE("favorite"),
    FAVORITE("favorite"),
    LIKED("liked"),
    NEUTRAL("neutral"),
    DISLIKED("disliked");

    private final String dialogueKey;

    GiftRating(String dialogueKey) {
        this.dialogueKey = dialogueKey;
    }

    public String dialogueKey() {
        return dialogueKey;
    }
}
