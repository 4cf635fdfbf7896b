// Stand-in for Minecraft's GameRenderer: only the main render target, sized like the window's framebuffer.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;

public class GameRenderer {
    private final Window window;

    public GameRenderer(Window window) {
        this.window = window;
    }

    public RenderTarget mainRenderTarget() {
        return new RenderTarget(window.getWidth(), window.getHeight());
    }
}
