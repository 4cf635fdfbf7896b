// Stand-in for Minecraft's Font: every code point is 6 px wide, lines are 9 px high; greedy word wrap.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public static final int CHAR_WIDTH = 6;

    public int width(String text) {
        return text == null ? 0 : text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    public int width(FormattedText text) {
        return text == null ? 0 : width(text.getString());
    }

    public int width(FormattedCharSequence text) {
        return text == null ? 0 : width(text.getString());
    }

    /** Longest prefix no wider than maxWidth. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int fit = Math.max(0, maxWidth / CHAR_WIDTH);
        if (text.codePointCount(0, text.length()) <= fit) {
            return text;
        }
        return text.substring(0, text.offsetByCodePoints(0, fit));
    }

    /**
     * Wraps at spaces, breaks words longer than a line, keeps explicit newlines. Empty text gives
     * no lines; each line holds at least one character.
     */
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        String all = text == null ? "" : text.getString();
        if (all.isEmpty()) {
            return lines;
        }
        int perLine = Math.max(1, maxWidth / CHAR_WIDTH);
        for (String paragraph : all.split("\n", -1)) {
            int[] cps = paragraph.codePoints().toArray();
            if (cps.length == 0) {
                lines.add(FormattedCharSequence.EMPTY);
            }
            int start = 0;
            while (start < cps.length) {
                int end = start + perLine;
                if (end >= cps.length) {
                    end = cps.length;
                } else {
                    int space = end;
                    while (space > start && cps[space] != ' ') {
                        space--;
                    }
                    end = space > start ? space : end;
                }
                lines.add(FormattedCharSequence.forward(new String(cps, start, end - start).stripTrailing()));
                start = end;
                while (start < cps.length && start > 0 && cps[start] == ' ') {
                    start++;
                }
            }
        }
        return lines;
    }
}
