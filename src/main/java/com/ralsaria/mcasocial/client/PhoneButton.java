/*
 * Draws a fixed 65×22 button from the smartphone sheet, switching to the hover frame and light
 * green text when hovered. It can also overlay an optional small icon that overhangs the top-right
 * corner. The four-argument constructor leaves the icon out.
 */
package com.ralsaria.mcasocial.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class PhoneButton extends Button {
    private static final Identifier BUTTON_TEXTURE = 
            Identifier.fromNamespaceAndPath("mcasocial", "textures/gui/smartphone_buttons.png");
    private static final int CORNER_ICON_SIZE = 24;
    private static final int CORNER_ICON_TEXTURE_SIZE = 128;
    private static final float CORNER_ICON_ALPHA = 0.95f;
    private static final float CORNER_ICON_HOVER_ALPHA = 0.70f;
    private final Identifier cornerIcon;

    public PhoneButton(int x, int y, Component message, Button.OnPress onPress) {
        this(x, y, message, onPress, null);
    }

    public PhoneButton(int x, int y, Component message, Button.OnPress onPress, Identifier cornerIcon) {
        super(x, y, 65, 22, message, onPress, Button.DEFAULT_NARRATION);
        this.cornerIcon = cornerIcon;
    }

    @Override
    public void extractContents(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        // The hover frame sits 24 rows below the normal one in the 256×256 sheet.
        int vOffset = this.isHovered() ? 24 : 0;
        guiGraphics.blit(RenderPipelines.GUI_TEXTURED, BUTTON_TEXTURE, this.getX(), this.getY(), 0.0f, vOffset, this.width, this.height, 256, 256);
        int textColor = this.isHovered() ? 0xDEFF9A : 0xFFFFFF;
        int textX = this.getX() + this.width / 2;
        // For the 22-pixel height this gives (22 - 8) / 2 = 7, which centres the 8-pixel text.
        int textY = this.getY() + (this.height - 8) / 2;
        // The icon is drawn before the label so the text stays on top.
        renderCornerIcon(guiGraphics);
        SocialText.centeredText(guiGraphics, Minecraft.getInstance().font, this.getMessage(),
                textX, textY, textColor);
    }

    private void renderCornerIcon(GuiGraphicsExtractor guiGraphics) {
        if (cornerIcon == null) {
            return;
        }
        // The icon overhangs the edge by 6 pixels to the right and 12 above; a button at x 100
        // puts it at 100 + 65 - 24 + 6 = 147.
        int iconX = getX() + width - CORNER_ICON_SIZE + 6;
        int iconY = getY() - 12;
        // Scales the 128-pixel texture by 24 / 128 = 0.1875 so it covers 24 pixels.
        float scale = (float) CORNER_ICON_SIZE / CORNER_ICON_TEXTURE_SIZE;
        guiGraphics.pose().pushMatrix();
        guiGraphics.pose().translate(iconX, iconY);
        guiGraphics.pose().scale(scale, scale);
        // The icon fades slightly while the button is hovered.
        float alpha = this.isHovered() ? CORNER_ICON_HOVER_ALPHA : CORNER_ICON_ALPHA;
        guiGraphics.blit(RenderPipelines.GUI_TEXTURED, cornerIcon, 0, 0, 0.0f, 0.0f,
                CORNER_ICON_TEXTURE_SIZE, CORNER_ICON_TEXTURE_SIZE,
                CORNER_ICON_TEXTURE_SIZE, CORNER_ICON_TEXTURE_SIZE,
                ((int) (alpha * 255.0f)) << 24 | 0xFFFFFF);
        guiGraphics.pose().popMatrix();
    }
}
