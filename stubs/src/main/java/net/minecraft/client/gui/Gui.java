// Stand-in for Minecraft's Gui: holds the open screen; opening one runs its init at the window's GUI size.
package net.minecraft.client.gui;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public class Gui {
    private final Minecraft minecraft;
    private Screen screen;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Screen screen() {
        return screen;
    }

    /** Closes the old screen (removed()) and opens the new one; null means no screen. */
    public void setScreen(Screen next) {
        Screen old = screen;
        screen = next;
        if (old != null && old != next) {
            old.removed();
        }
        if (next != null) {
            Window window = minecraft.getWindow();
            next.init(minecraft, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }
}
