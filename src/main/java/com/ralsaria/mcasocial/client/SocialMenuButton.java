/*
 * Draws a textured button with a label and an optional second subtitle line, shrinking each line
 * to fit the button's width. The sprite row and the label colour follow the button's active and
 * hover/focus state. drawFittedText uses a temporary pose transform for each line so the scaling
 * does not affect later drawing.
 */
package com.ralsaria.mcasocial.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class SocialMenuButton extends Button {
    private final Identifier texture;
    private final Component subtitle;
    private final int subtitleColor;

    public SocialMenuButton(int x, int y, int width, int height, Identifier texture, Component message, OnPress onPress) {
        // With a null subtitle, extractContents uses the single centred-line layout, and the white
        // subtitle colour is never used.
        this(x, y, width, height, texture, message, null, 0xFFFFFF, onPress);
    }

    public SocialMenuButton(int x, int y, int width, int height, Identifier texture, Component message, Component subtitle, int subtitleColor, OnPress onPress) {
        super(x, y, width, height, message, onPress, DEFAULT_NARRATION);
        this.texture = texture;
        this.subtitle = subtitle;
        this.subtitleColor = subtitleColor;
    }

    @Override
    public void extractContents(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Sprite rows sit at v = 0 (normal), 32 (hovered or focused) and 64 (inactive). Each row
        // is a 117 by 30 source region stretched to the button's width and height.
        int texY = this.active ? (this.isHoveredOrFocused() ? 32 : 0) : 64;
        guiGraphics.blit(RenderPipelines.GUI_TEXTURED, this.texture, this.getX(), this.getY(), 0.0F, texY,
                this.width, this.height, 117, 30, 256, 256);
        int color = this.active ? (this.isHoveredOrFocused() ? 0xFFFF55 : 0xFFFFFF) : 0xAAAAAA;
        int centerX = this.getX() + this.width / 2;
        if (this.subtitle == null) {
            // Centres an 8-pixel-tall line vertically: a 30-high button draws the label at y + 11.
            drawFittedText(guiGraphics, this.getMessage(), centerX, this.getY() + (this.height - 8) / 2, color);
            return;
        }
        // With a subtitle, the label and subtitle are stacked at fixed offsets of 5 and 16 from
        // the top.
        drawFittedText(guiGraphics, this.getMessage(), centerX, this.getY() + 5, color);
        drawFittedText(guiGraphics, this.subtitle, centerX, this.getY() + 16, this.subtitleColor);
    }

    private void drawFittedText(GuiGraphicsExtractor guiGraphics, Component text, int centerX, int y, int color) {
        Font font = Minecraft.getInstance().font;
        int textWidth = font.width(text);
        // Wider buttons keep a larger margin so text stays clear of their decorated edges.
        int inset = this.width > 120 ? 30 : 8;
        // Math.max guards against dividing by zero for empty text. Example: width 117 with
        // 150-pixel text gives (117 - 8) / 150 ≈ 0.73, while short text stays at scale 1.
        float scale = Math.min(1.0F, (float)(this.width - inset) / Math.max(1, textWidth));
        // The translation comes before the scale, so the text shrinks around its own top-centre
        // anchor. The push/pop pair keeps this transform from leaking into later drawing.
        guiGraphics.pose().pushMatrix();
        guiGraphics.pose().translate(centerX, y);
        guiGraphics.pose().scale(scale, scale);
        SocialText.centeredText(guiGraphics, font, text, 0, 0, color);
        guiGraphics.pose().popMatrix();
    }

}
