/*
 * Holds book-space geometry and small pure helpers for the grimoire. fit gives the scale and
 * origin of the 384×304 book on screen, and Viewport maps mouse positions back into book space so
 * they can be tested against Rect areas. The action, scrolling and paging helpers clamp indices
 * into valid ranges. progress and ease turn elapsed milliseconds into animation fractions, which
 * fit itself uses for the opening zoom.
 */
package com.ralsaria.mcasocial.client;

public final class GrimoireLayout {
    public static final int WIDTH = 384;
    public static final int HEIGHT = 304;
    public static final int LEFT = 36;
    public static final int RIGHT = 210;
    public static final int PAGE_WIDTH = 140;
    public static final int TURN_MILLIS = 160;
    public static final int OPEN_MILLIS = 160;
    /**
     * Fixed areas given in book coordinates, not screen pixels.
     */
    public static final Rect PORTRAIT = new Rect(64, 57, 82, 82);
    public static final Rect FRIENDSHIP = new Rect(36, 190, 140, 18);
    public static final Rect SECONDARY_METRIC = new Rect(36, 211, 140, 17);
    public static final Rect CONTACTS_BUTTON = new Rect(58, 231, 96, 20);

    private GrimoireLayout() {
    }

    public record Rect(int x, int y, int width, int height) {
        public boolean contains(double px, double py) {
            // The interval is half-open, so a point on the right or bottom edge is outside.
            return px >= x && py >= y && px < x + width && py < y + height;
        }

        public boolean overlaps(Rect other) {
            return x < other.x + other.width && x + width > other.x
                    && y < other.y + other.height && y + height > other.y;
        }
    }

    public record Viewport(float x, float y, float scale) {
        public double localX(double screenX) {
            // Undoes the scale-then-translate of the viewport; feeding screen mouse coordinates
            // here gives book coordinates for Rect.contains.
            return (screenX - x) / scale;
        }

        public double localY(double screenY) {
            return (screenY - y) / scale;
        }
    }

    /** Fits the book without snapping to a physical pixel grid. */
    public static Viewport fit(int screenWidth, int screenHeight, long elapsed) {
        return fit(screenWidth, screenHeight, elapsed, 0.0F);
    }

    /** Fits the book and, when physicalGuiScale is at least 1, snaps it to the physical pixel grid. */
    public static Viewport fit(int screenWidth, int screenHeight, long elapsed, float physicalGuiScale) {
        // The scale never exceeds 1, and 6 px is kept free on each side. An 800×600 screen gives
        // min(1, 2.05, 1.93) = 1, while a 300 px wide screen gives 288 / 384 = 0.75.
        float scale = Math.min(1.0F, Math.min(
                Math.max(1, screenWidth - 12) / (float) WIDTH,
                Math.max(1, screenHeight - 12) / (float) HEIGHT
        ));
        if (physicalGuiScale >= 1.0F && scale * physicalGuiScale >= 1.0F) {
            // Snaps to a whole number of physical pixels per book unit. For example, scale 0.75 at
            // GUI scale 3 is 2.25, which floors to 2, giving a scale of 0.667. It is skipped when
            // the product is below 1.
            scale = (float) Math.floor(scale * physicalGuiScale) / physicalGuiScale;
        }
        float opening = ease(progress(elapsed, OPEN_MILLIS));
        // During opening the book grows from 96% to full size and rises 4 px into place.
        scale *= 0.96F + 0.04F * opening;
        float x = (screenWidth - WIDTH * scale) / 2.0F;
        float y = (screenHeight - HEIGHT * scale) / 2.0F + 4.0F * (1.0F - opening);
        // Once the opening animation has finished, snap the origin to the physical pixel grid.
        if (physicalGuiScale >= 1.0F && elapsed >= OPEN_MILLIS) {
            x = Math.round(x * physicalGuiScale) / physicalGuiScale;
            y = Math.round(y * physicalGuiScale) / physicalGuiScale;
        }
        return new Viewport(x, y, scale);
    }

    public static Rect action(int index) {
        if (index < 0 || index >= 6) {
            throw new IllegalArgumentException("Action slot outside book");
        }
        // Six slots in two columns 73 px apart and three rows 47 px apart; index 3 gives x 283, y
        // 109.
        return new Rect(RIGHT + index % 2 * 73, 62 + index / 2 * 47, 67, 42);
    }

    public static int scrollOffset(int offset, int delta, int count, int visible) {
        // Clamps to [0, count - visible]. For example, offset 2, delta +1, count 5 and visible 3
        // stays at 2.
        return Math.max(0, Math.min(Math.max(0, count - visible), offset + delta));
    }

    public static int pageCount(int size, int rows) {
        // Ceiling division, with at least one page even when the list is empty; rows must be
        // positive.
        return Math.max(1, (Math.max(0, size) + rows - 1) / rows);
    }

    public static int page(int page, int size, int rows) {
        return Math.max(0, Math.min(page, pageCount(size, rows) - 1));
    }

    public static float progress(long elapsed, int duration) {
        return Math.max(0.0F, Math.min(1.0F, (float) elapsed / duration));
    }

    public static float ease(float t) {
        // Cubic ease-out: it starts fast and slows near the end, so t = 0.5 gives 0.875.
        return 1.0F - (1.0F - t) * (1.0F - t) * (1.0F - t);
    }
}
