/*
 * Static helpers that forward to GuiGraphicsExtractor.drawString after passing each colour through
 * opaque. The centredText overloads shift x left by half the text's rendered width and always draw
 * a shadow. The text overloads leave both position and shadow to the caller.
 */
package com.ralsaria.mcasocial.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * Text drawing shared by the screens. Colours are given as 0xRRGGBB; one without an alpha byte is
 * drawn opaque, one with it keeps it.
 */
public final class SocialText {
    private SocialText() {}

    /**
     * Integer division rounds the half width down: a text 41 pixels wide drawn at x = 100 starts
     * at 80.
     */
    public static void centeredText(GuiGraphicsExtractor graphics, Font font, Component text, int x, int y, int color) {
        graphics.drawString(font, text, x - font.width(text) / 2, y, opaque(color), true);
    }

    public static void centeredText(GuiGraphicsExtractor graphics, Font font, String text, int x, int y, int color) {
        graphics.drawString(font, text, x - font.width(text) / 2, y, opaque(color), true);
    }

    public static void centeredText(GuiGraphicsExtractor graphics, Font font, FormattedCharSequence text, int x, int y, int color) {
        graphics.drawString(font, text, x - font.width(text) / 2, y, opaque(color), true);
    }

    /**
     * x is the left edge here, not the centre.
     */
    public static void text(GuiGraphicsExtractor graphics, Font font, String text, int x, int y, int color, boolean shadow) {
        graphics.drawString(font, text, x, y, opaque(color), shadow);
    }

    public static void text(GuiGraphicsExtractor graphics, Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        graphics.drawString(font, text, x, y, opaque(color), shadow);
    }

    /**
     * A colour whose top byte is zero gains 0xFF, so 0x55FF55 becomes 0xFF55FF55, while 0x80FFFFFF
     * is kept as it is. As a result, a fully transparent colour cannot be passed through these
     * helpers.
     */
    private static int opaque(int color) {
        return (color & 0xFF000000) == 0 ? color | 0xFF000000 : color;
    }
}
