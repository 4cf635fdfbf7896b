// Stand-in for Brigadier's Suggestion: the suggested text (range and tooltip are not kept).
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.Message;

public class Suggestion {
    private final String text;

    public Suggestion(int start, int end, String text, Message tooltip) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }
}
