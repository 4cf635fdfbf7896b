// Stand-in for Minecraft's Style: colour, underline and click/hover events (other text formats are not kept);
// every with* returns a new Style.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/**
 * Unlike Minecraft's Style, which compares its fields in equals, this stub keeps Object's identity
 * equality, so two Styles built from the same values are not equal.
 */
public final class Style {
    public static final Style EMPTY = new Style(null, null, null, null);
    private final Integer color;
    private final Boolean underlined;
    private final ClickEvent clickEvent;
    private final HoverEvent hoverEvent;

    private Style(Integer color, Boolean underlined, ClickEvent clickEvent, HoverEvent hoverEvent) {
        this.color = color;
        this.underlined = underlined;
        this.clickEvent = clickEvent;
        this.hoverEvent = hoverEvent;
    }

    public ClickEvent getClickEvent() { return clickEvent; }

    public Style withColor(int rgb) { return new Style(rgb, underlined, clickEvent, hoverEvent); }
    public Style withColor(ChatFormatting format) { return new Style(format.getColor(), underlined, clickEvent, hoverEvent); }
    public Style withUnderlined(Boolean value) { return new Style(color, value, clickEvent, hoverEvent); }
    public Style withClickEvent(ClickEvent event) { return new Style(color, underlined, event, hoverEvent); }
    public Style withHoverEvent(HoverEvent event) { return new Style(color, underlined, clickEvent, event); }

    /** Colours set the colour, UNDERLINE underlines, RESET clears; other formats are not kept. */
    public Style applyFormat(ChatFormatting format) {
        if (format == ChatFormatting.RESET) return EMPTY;
        if (format == ChatFormatting.UNDERLINE) return withUnderlined(true);
        return format.getColor() != null ? withColor(format) : this;
    }

    @Override public String toString() {
        return "Style{color=" + color + ", underlined=" + underlined + ", clickEvent=" + clickEvent + ", hoverEvent=" + hoverEvent + "}";
    }
}
