// Stand-in for Minecraft's Tooltip: the message shown when a widget is hovered.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public final class Tooltip {
    private final Component message;

    private Tooltip(Component message) {
        this.message = message;
    }

    public static Tooltip create(Component message) {
        return new Tooltip(message);
    }

    /** Stand-in: the tooltip text. */
    public Component message() {
        return message;
    }
}
