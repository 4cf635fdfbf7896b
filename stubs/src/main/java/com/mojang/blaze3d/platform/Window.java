// Stand-in for blaze3d's Window: a framebuffer size and a GUI scale (default 854x480 at scale 2).
package com.mojang.blaze3d.platform;

public final class Window {
    private int width = 854;
    private int height = 480;
    private int guiScale = 2;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getGuiScale() {
        return guiScale;
    }

    public int getGuiScaledWidth() {
        return (width + guiScale - 1) / guiScale;
    }

    public int getGuiScaledHeight() {
        return (height + guiScale - 1) / guiScale;
    }

    /** Stand-in: sets the framebuffer size in pixels. */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
