// Stand-in for Brigadier's Suggestion: text that would replace input[start, end), with an optional tooltip.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.Message;

public class Suggestion {
    private final int start;
    private final int end;
    private final String text;
    private final Message tooltip;

    public Suggestion(int start, int end, String text, Message tooltip) {
        this.start = start;
        this.end = end;
        this.text = text;
        this.tooltip = tooltip;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public String getText() {
        return text;
    }

    public Message getTooltip() {
        return tooltip;
    }

    @Override
    public String toString() {
        // Brigadier's toString also lists range and tooltip; here only the text.
        return text;
    }
}
