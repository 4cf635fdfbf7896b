// Stand-in for Minecraft's ChatFormatting: the legacy colours (with RGB) and text formats.
package net.minecraft;

public enum ChatFormatting {
    GOLD(0xFFAA00), GRAY(0xAAAAAA), GREEN(0x55FF55), UNDERLINE(null), RESET(null);

    private final Integer color;

    ChatFormatting(Integer color) { this.color = color; }

    /** The RGB colour, or null for a format. */
    public Integer getColor() { return color; }
}
