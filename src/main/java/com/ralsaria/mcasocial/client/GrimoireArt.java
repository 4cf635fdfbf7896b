/*
 * Draws the parts of the grimoire book: the page texture with animated sparkles, framed buttons, a
 * gear texture, small pixel icons built from string masks, and a page-turn curl. Every method is
 * static and keeps no state, so each animation is driven only by the time or progress value the
 * caller passes on each frame. Coordinates are in book space, where the book is
 * GrimoireLayout.WIDTH by HEIGHT. Colors passed to fill carry their alpha in the top byte, while
 * the INK to BLUE constants hold only RGB.
 */
package com.ralsaria.mcasocial.client;

import java.util.Map;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

final class GrimoireArt {
    /**
     * The whole book texture, blitted at the full book size by background.
     */
    static final Identifier BOOK = Identifier.fromNamespaceAndPath("mcasocial", "textures/gui/grimoire.png");
    /**
     * RGB-only text colors with no alpha byte; GrimoireButton uses INK for active labels and MUTED
     * for disabled labels and subtitles.
     */
    static final int INK = 0x472619;
    static final int MUTED = 0x806549;
    static final int GREEN = 0x246343;
    static final int ROSE = 0x9B305D;
    static final int BLUE = 0x285A79;

    private GrimoireArt() {
    }

    /**
     * Draws the texture at the origin, so where the book lands on screen depends on the transform
     * the caller has already applied. hasUnread adds a bobbing gold sparkle near the top-right of
     * the book.
     */
    static void background(GuiGraphicsExtractor graphics, long now, boolean hasUnread) {
        graphics.blit(RenderPipelines.GUI_TEXTURED, BOOK, 0, 0, 0.0F, 0.0F, GrimoireLayout.WIDTH, GrimoireLayout.HEIGHT,
                GrimoireLayout.WIDTH, GrimoireLayout.HEIGHT);
        // pulse runs from 0 to 1 and back over about 5 seconds (2π × 800 ms), so alpha swings
        // between 30 and 95.
        double pulse = (Math.sin(now / 800.0) + 1.0) / 2.0;
        int alpha = 30 + (int) (pulse * 65.0);
        sparkle(graphics, 192, 267, (alpha << 24) | 0xE5B5FF, 2);
        for (int i = 0; i < 3; i++) {
            // Three motes share a 6500 ms cycle, each offset by 1300 ms, and each is visible only
            // in the first 1250 ms of its phase. For example, at now = 0 mote 0 is at phase 0 and
            // visible, while mote 1 is at phase 1300 and hidden.
            long phase = (now + i * 1300L) % 6500L;
            if (phase < 1250L) {
                // Opacity rises from 0 to 150 and back along half a sine. Meanwhile the mote
                // drifts up by phase / 160, at most 7 px, from x = 177, 191 or 205.
                int opacity = (int) (Math.sin(phase / 1250.0 * Math.PI) * 150.0);
                sparkle(graphics, 177 + i * 14, 254 - (int) (phase / 160L), (opacity << 24) | 0xEACDFF, 1);
            }
        }
        if (hasUnread) {
            // Rounding the sine makes the sparkle jump between -1, 0 and +1 px instead of gliding.
            int bob = (int) Math.round(Math.sin(now / 500.0));
            sparkle(graphics, 369, 92 + bob, 0xFFFFDEA0, 2);
        }
    }

    /**
     * Layers several fills: a translucent drop shadow offset by 2 px, then a dark outline whose
     * corners are clipped by two overlapping rectangles, then a gold rim, an inner border, the
     * face, a highlight line and four corner studs. Hover brightens the rim, highlight and studs;
     * active changes the inner border; the face lightens only when the button is both hovered and
     * active.
     */
    static void frame(GuiGraphicsExtractor graphics, int x, int y, int width, int height, boolean hovered, boolean active) {
        graphics.fill(x + 2, y + 2, x + width + 2, y + height + 2, 0x55301B13);
        graphics.fill(x, y + 2, x + width, y + height - 2, 0xFF402019);
        graphics.fill(x + 2, y, x + width - 2, y + height, 0xFF402019);
        graphics.fill(x + 1, y + 2, x + width - 1, y + height - 2, hovered ? 0xFFFFDD85 : 0xFFBC8A42);
        graphics.fill(x + 2, y + 1, x + width - 2, y + height - 1, hovered ? 0xFFFFDD85 : 0xFFBC8A42);
        graphics.fill(x + 3, y + 3, x + width - 3, y + height - 3, active ? 0xFF692C33 : 0xFF796454);
        graphics.fill(x + 5, y + 5, x + width - 5, y + height - 5, hovered && active ? 0xFFFFE7B3 : 0xFFE5C393);
        graphics.fill(x + 6, y + 6, x + width - 6, y + 7, hovered ? 0xFFFFF1CE : 0xFFF6DFB2);
        int gold = hovered ? 0xFFFFE3A0 : 0xFFDEA94C;
        // The studs are 4 px squares with a 2 px light center, inset 2 px from each corner.
        for (int dx : new int[]{2, width - 6}) {
            for (int dy : new int[]{2, height - 6}) {
                graphics.fill(x + dx, y + dy, x + dx + 4, y + dy + 4, gold);
                graphics.fill(x + dx + 1, y + dy + 1, x + dx + 3, y + dy + 3, 0xFFFFE6AA);
            }
        }
    }

    private static final Identifier GEAR = Identifier.fromNamespaceAndPath("mcasocial", "textures/gui/tuerca_carta.png");
    private static final Identifier GEAR_HOVER = Identifier.fromNamespaceAndPath("mcasocial", "textures/gui/tuerca_carta_hover.png");
    /**
     * In each mask a '#' pixel takes the icon color, a '+' pixel takes the light parchment tone,
     * and a space is left transparent. Most masks are 12 columns wide; the arrows are 4 wide and 7
     * tall.
     */
    private static final Map<String, String[]> ICONS = Map.ofEntries(
            Map.entry("talk", new String[]{"  ########  ", " ##++++++## ", "##++++++++##", "##++#++#++##", "##++++++++##", " ##++++++## ", "  ####+###  ", "    #+##    ", "   ###      "}),
            Map.entry("heart", new String[]{"  ###  ###  ", " ########## ", "############", "############", " ########## ", "  ########  ", "   ######   ", "    ####    ", "     ##     "}),
            Map.entry("humor", new String[]{"   ######   ", "  ##++++##  ", " ##++++++## ", "##++#++#++##", "##++++++++##", "##+#++++#+##", " ##+####+## ", "  ##++++##  ", "   ######   "}),
            Map.entry("conflict", new String[]{"  ########  ", " ##++++++## ", "##++++#+++##", "##++++#+++##", "##++++#+++##", "##++++++++##", " ##+++#++## ", "  ####+###  ", "    #+##    ", "   ###      "}),
            Map.entry("gift", new String[]{"  ##    ##  ", " #++#  #++# ", "  ## ## ##  ", "############", "##+++##+++##", "############", " ##++##++## ", " ##++##++## ", " ##++##++## ", " ########## "}),
            Map.entry("book", new String[]{"#####  #####", "##++####++##", "##+++##+++##", "##+++##+++##", "##+++##+++##", "##+++##+++##", "##+++##+++##", "##++####++##", "#####  #####"}),
            Map.entry("mail", new String[]{"############", "##++++++++##", "#+#++++++#+#", "#++#++++#++#", "#+++####+++#", "#++++++++++#", "############"}),
            Map.entry("people", new String[]{"  ##   ##   ", " #### ####  ", " #### ####  ", "  ##   ##   ", "            ", " #### ####  ", "############", "############", "#####  #####"}),
            Map.entry("home", new String[]{"     ##     ", "    ####    ", "   ######   ", "  ########  ", "############", "  ##++++##  ", "  ##+##+##  ", "  ##+##+##  ", "  ########  "}),
            Map.entry("refresh", new String[]{"   ######  #", "  ##++++####", " ##++++#####", "##+++++++###", "##++++++++++", "++++++++++##", "###+++++++##", "#####++++## ", "####++++##  ", "#  ######   "}),
            Map.entry("left", new String[]{"   #", "  ##", " ###", "####", " ###", "  ##", "   #"}),
            Map.entry("right", new String[]{"#   ", "##  ", "### ", "####", "### ", "##  ", "#   "})
    );

    static void gear(GuiGraphicsExtractor graphics, int x, int y, boolean hovered) {
        // Draws the full 32×32 texture scaled down into an 18×18 square, and swaps to the lighter
        // texture while hovered.
        graphics.blit(RenderPipelines.GUI_TEXTURED, hovered ? GEAR_HOVER : GEAR, x, y, 0.0F, 0.0F, 18, 18, 32, 32, 32, 32);
    }

    static void icon(GuiGraphicsExtractor graphics, String name, int x, int y, boolean hovered) {
        // An unknown name draws nothing.
        String[] rows = ICONS.get(name);
        if (rows == null) {
            return;
        }
        int width = 0;
        for (String row : rows) {
            width = Math.max(width, row.length());
        }
        // Centers the mask in a 12×12 cell: "left" (4 wide, 7 rows) shifts by 4 px right and 2 px
        // down, and "conflict" (10 rows) shifts 1 px down.
        x += (12 - width) / 2;
        y += (12 - rows.length) / 2;
        // Only heart and conflict use the rose tone, the same RGB as ROSE but opaque; the rest use
        // dark brown.
        int color = name.equals("heart") || name.equals("conflict") ? 0xFF9B305D : 0xFF542A19;
        for (int row = 0; row < rows.length; row++) {
            for (int col = 0; col < rows[row].length(); col++) {
                char pixel = rows[row].charAt(col);
                if (pixel != ' ') {
                    graphics.fill(x + col, y + row, x + col + 1, y + row + 1,
                            pixel == '+' ? 0xFFF8DFB2 : color);
                }
            }
        }
    }

    private static void sparkle(GuiGraphicsExtractor graphics, int x, int y, int color, int radius) {
        // A plus shape whose arms reach radius px from the center, so it spans 2 × radius + 1 px
        // each way.
        graphics.fill(x - radius, y, x + radius + 1, y + 1, color);
        graphics.fill(x, y - radius, x + 1, y + radius + 1, color);
    }

    /**
     * Draws nothing at progress 0 or 1 or outside that range. fold = sin(π × progress) peaks at
     * progress 0.5, where the lifted page is 42 px wide. A positive direction curls from x = 350
     * toward the left, and any other value curls from 208 toward the right.
     */
    static void turn(GuiGraphicsExtractor graphics, float progress, int direction) {
        if (progress <= 0.0f || progress >= 1.0f) {
            return;
        }
        float fold = (float) Math.sin(progress * Math.PI);
        float span = 42.0f * fold;
        float edge = direction > 0 ? 350.0f : 208.0f;
        float sign = direction > 0 ? -1.0f : 1.0f;
        // The shadow alpha reaches 50 at full fold and is placed in the top byte.
        int shadow = (int) (fold * 50.0f) << 24;
        int shadowX = Math.round(direction > 0 ? edge - span - 3.0f : edge);
        graphics.fill(shadowX, 61, shadowX + Math.round(span + 3.0f), 220, shadow | 0x482D18);
        // The page is split into 24 vertical strips. bend pulls each strip's top and bottom
        // inward, by up to 15 px near the middle, and shade darkens the middle strips by up to 36.
        // Alpha saturates at 250 once fold passes about 0.42.
        for (int i = 0; i < 24; i++) {
            float u = i / 24.0f;
            float v = (i + 1) / 24.0f;
            float x0 = edge + sign * span * u;
            float x1 = edge + sign * span * v;
            float bend = (float) (Math.sin((u + v) * 0.5f * Math.PI) * 15.0 * fold);
            int shade = (int) (Math.sin(u * Math.PI) * 36.0);
            int alpha = Math.min(250, (int) (fold * 600.0f));
            int color = (alpha << 24) | ((251 - shade) << 16) | ((230 - shade) << 8) | (192 - shade);
            graphics.fill((int) Math.floor(Math.min(x0, x1)), Math.round(61.0f + bend),
                    (int) Math.ceil(Math.max(x0, x1)), Math.round(220.0f - bend), color);
        }
    }
}
