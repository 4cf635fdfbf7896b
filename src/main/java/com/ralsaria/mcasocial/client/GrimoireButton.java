/*
 * A button that draws a grimoire frame with an optional pixel icon, a wrapped label and an
 * optional one-line subtitle. The layout is chosen by size. A button 25 px wide or narrower shows
 * only the icon. One at least 40 px tall stacks the icon above the text. Otherwise the icon sits
 * left of the text, and the pair is centered as a group. The frame and icons come from
 * GrimoireArt, and the text goes through SocialText.
 */
package com.ralsaria.mcasocial.client;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Util;

class GrimoireButton extends Button {
    final String icon;
    final Component subtitle;
    Component hint;
    List<Component> details;

    GrimoireButton(int x, int y, int width, int height, Component label, String icon, Component subtitle, OnPress press) {
        super(x, y, width, height, label, press, DEFAULT_NARRATION);
        this.icon = icon;
        this.subtitle = subtitle;
    }

    @Override
    public void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        Font font = Minecraft.getInstance().font;
        // Hover counts only while the button is active, so a disabled button never highlights or
        // shows the glint.
        boolean hover = active && isHoveredOrFocused();
        GrimoireArt.frame(graphics, getX(), getY(), width, height, hover, active);
        if (hover) {
            // A 3 px streak sweeps along the top edge across width - 12 px every 1200 ms. The max
            // keeps the range at least 1 px for very narrow buttons.
            int glint = (int) ((Util.getMillis() % 1200L) * Math.max(1, width - 12) / 1200L);
            graphics.fill(getX() + 5 + glint, getY() + 1, getX() + 8 + glint, getY() + 2, 0xFFFFF0C3);
        }
        int top = getY() + 6;
        int textWidth = width - 14;
        // The narrow-button branch below is checked first, so a button that is both narrow and
        // tall shows only the icon.
        boolean stacked = !icon.isEmpty() && height >= 40;
        if (!icon.isEmpty() && width <= 25) {
            GrimoireArt.icon(graphics, icon, getX() + (width - 12) / 2, getY() + (height - 12) / 2, hover);
            return;
        } else if (stacked) {
            GrimoireArt.icon(graphics, icon, getX() + width / 2 - 6, getY() + 5, hover);
            top = getY() + 21;
            textWidth = width - 10;
        } else if (!icon.isEmpty()) {
            // 17 px is the 12 px icon plus a 5 px gap beside it.
            textWidth -= 17;
        }
        List<FormattedCharSequence> lines = font.split(getMessage(), Math.max(12, textWidth));
        // With a subtitle, only one label line is allowed. Without one, as many 9 px lines fit
        // below top, less 3 px. For example, an unstacked button 42 px tall gives (42 - 6 - 3) / 9
        // = 3 lines.
        int allowed = subtitle == null ? Math.max(1, (height - (top - getY()) - 3) / 9) : 1;
        int count = Math.min(allowed, lines.size());
        int contentWidth = 0;
        for (int i = 0; i < count; i++) {
            contentWidth = Math.max(contentWidth, font.width(lines.get(i)));
        }
        String secondary = subtitle == null ? null : subtitle.getString();
        // Cuts the subtitle to fit and adds "...", reserving the ellipsis width first so the
        // result stays within textWidth.
        if (secondary != null && font.width(secondary) > textWidth) {
            secondary = font.plainSubstrByWidth(secondary, Math.max(0, textWidth - font.width("..."))) + "...";
        }
        if (secondary != null) {
            contentWidth = Math.max(contentWidth, font.width(secondary));
        }
        int textCenter = getX() + width / 2;
        if (!stacked && !icon.isEmpty()) {
            // Centers the icon and text as one group, then centers the text within its share of
            // that group.
            int groupWidth = contentWidth + 17;
            int groupX = getX() + (width - groupWidth) / 2;
            GrimoireArt.icon(graphics, icon, groupX, getY() + (height - 12) / 2, hover);
            textCenter = groupX + 17 + contentWidth / 2;
        }
        if (!stacked && subtitle == null) {
            // Without a subtitle, the label block is centered vertically, for example 2 lines in a
            // 30 px button start 6 px down.
            top = getY() + (height - (count * 9)) / 2;
        }
        if (secondary != null && !stacked) {
            // With a subtitle, the label sits near the top (below the icon when stacked) and the
            // subtitle 13 px above the bottom.
            top = getY() + (height >= 32 ? 6 : 4);
        }
        for (int i = 0; i < count; i++) {
            SocialText.text(graphics, font, lines.get(i),
                    textCenter - font.width(lines.get(i)) / 2, top + i * 9,
                    active ? GrimoireArt.INK : GrimoireArt.MUTED, false);
        }
        if (secondary != null) {
            // The subtitle always sits 13 px above the bottom edge and is centered on the same
            // axis as the label.
            SocialText.text(graphics, font, secondary,
                    textCenter - font.width(secondary) / 2, getY() + height - 13,
                    GrimoireArt.MUTED, false);
        }
    }
}
