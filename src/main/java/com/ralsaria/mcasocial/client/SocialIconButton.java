/*
 * Provides a square button that stretches an entire texture over its area, switching to the hover
 * texture while it is hovered or focused.
 */
package com.ralsaria.mcasocial.client;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class SocialIconButton extends Button {
    private final Identifier texture;
    private final Identifier hoverTexture;
    private final int textureSize;

    /**
     * size sets both width and height. textureSize is the side length of the source image, which
     * is scaled to fit the button.
     */
    public SocialIconButton(int x, int y, int size, int textureSize, Identifier texture, Identifier hoverTexture, Component narration, OnPress onPress) {
        super(x, y, size, size, narration, onPress, Button.DEFAULT_NARRATION);
        this.textureSize = textureSize;
        this.texture = texture;
        this.hoverTexture = hoverTexture;
    }

    public void extractContents(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        Identifier selected = this.isHoveredOrFocused() ? hoverTexture : texture;
        // Samples the full textureSize square from UV 0,0, so the whole image is stretched or
        // shrunk to the button's size.
        guiGraphics.blit(RenderPipelines.GUI_TEXTURED, selected, this.getX(), this.getY(), 0.0F, 0.0F, this.width, this.height, this.textureSize, this.textureSize, this.textureSize, this.textureSize);
    }
}
