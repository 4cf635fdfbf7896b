// Stand-in for Minecraft's NarratableEntry: marker for widgets that could be narrated (no narrator here).
package net.minecraft.client.gui.narration;

public interface NarratableEntry {
}
