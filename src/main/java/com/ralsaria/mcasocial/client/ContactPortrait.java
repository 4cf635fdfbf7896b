/*
 * Draws a villager's portrait square and profile header in the social UI themes, and handles
 * clicks and tooltips for retaking the portrait. render prefers a cached photo from
 * ContactPhotoCache. When there is none, or a refresh is pending and the cache approves, it draws
 * the live villager model clipped to the square and passes that rectangle to
 * ContactPhotoCache.capture. Otherwise it falls back to an older photo or a simple silhouette.
 * isHovering repeats the theme-dependent photo position and size used by renderProfileHeader, so
 * they must change together.
 */
package com.ralsaria.mcasocial.client;

import java.util.UUID;

import net.conczin.mca.Config;
import net.conczin.mca.entity.VillagerEntityMCA;
import net.conczin.mca.entity.ai.relationship.AgeState;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

final class ContactPortrait {
    private ContactPortrait() {
    }

    /**
     * The photo sits at left+38 for MAGIC_MIRROR and left+25 otherwise, and is 40 pixels for
     * LETTER and 38 otherwise. Text is centred in the column from 2 pixels past the photo to the
     * image width minus 37 or 12. Name, label and personality are each fitted to that column's
     * width.
     */
    static void renderProfileHeader(final GuiGraphicsExtractor graphics, final Font font, final UUID id,
            final int villagerId, final String name, final Component personality, final int left, final int top,
            final int photoY, final int descriptionY, final float yOffset, final SocialInterfaceTheme theme,
            final int nameColor, final int labelColor, final int contentColor) {
        final int photoX = left + (theme == SocialInterfaceTheme.MAGIC_MIRROR ? 38 : 25);
        final int photoSize = theme == SocialInterfaceTheme.LETTER ? 40 : 38;
        final int textLeft = photoX + photoSize + 2;
        final int textRight = left + theme.imageWidth()
                - (theme == SocialInterfaceTheme.MAGIC_MIRROR ? 37 : 12);
        final int centerX = (textLeft + textRight) / 2;
        final int width = textRight - textLeft;

        render(graphics, id, villagerId, photoX, top + photoY, photoSize, yOffset, theme);
        drawFitted(graphics, font, Component.literal(name), centerX, top + photoY, width, nameColor);
        drawFitted(graphics, font,
                Component.translatable("gui.mcasocial.personality").append(":"),
                centerX, top + descriptionY, width, labelColor);
        drawFitted(graphics, font, personality, centerX, top + descriptionY + 10, width, contentColor);
    }

    /**
     * Shrinks text to a scale no smaller than 0.78, then truncates it if it is still too wide. For
     * example, with maxWidth 100 and width 150, the scale is 0.78 and 150*0.78=117 is too wide.
     * The string is then cut to round(100/0.78)=128 minus the ellipsis width, in unscaled units.
     */
    private static void drawFitted(final GuiGraphicsExtractor graphics, final Font font, final Component text,
            final int centerX, final int y, final int maxWidth, final int color) {
        String value = text.getString();
        final int width = font.width(value);
        final float scale = width > maxWidth ? Math.max(0.78F, (float) maxWidth / width) : 1.0F;
        if (width * scale > maxWidth) {
            final String ellipsis = "...";
            final int availableWidth = Math.max(0, Math.round(maxWidth / scale) - font.width(ellipsis));
            value = font.plainSubstrByWidth(value, availableWidth) + ellipsis;
        }
        // Translating before scaling keeps the text centred on centerX at the reduced scale;
        // popMatrix restores the pose for later drawing.
        graphics.pose().pushMatrix();
        graphics.pose().translate(centerX, y);
        graphics.pose().scale(scale, scale);
        SocialText.centeredText(graphics, font, value, 0, 0, color);
        graphics.pose().popMatrix();
    }

    static void render(final GuiGraphicsExtractor graphics, final UUID id, final int entityId,
            final int x, final int y, final int size, final float yOffset, final SocialInterfaceTheme theme) {
        render(graphics, id, entityId, x, y, size, yOffset, theme, true);
    }

    /**
     * Passes no border and entity id -1, so this path never draws the live model or triggers a
     * capture; it shows only a cached photo or the silhouette.
     */
    static void renderEmbedded(final GuiGraphicsExtractor graphics, final UUID id,
            final int x, final int y, final int size, final SocialInterfaceTheme theme) {
        render(graphics, id, -1, x, y, size, 0.0F, theme, false);
    }

    /**
     * Only left or right clicks over the photo count. If no UUID is given, it is taken from the
     * entity id when that is an MCA villager. Returning true marks the click as handled.
     */
    static boolean refreshAt(final UUID id, final int villagerId, final int left, final int top,
            final int y, final float yOffset, final SocialInterfaceTheme theme,
            final double mouseX, final double mouseY, final int button) {
        if ((button != 0 && button != 1)
                || !isHovering(left, top, y, yOffset, theme, mouseX, mouseY)) {
            return false;
        }
        UUID target = id;
        if (target == null && Minecraft.getInstance().level != null) {
            final Entity entity = Minecraft.getInstance().level.getEntity(villagerId);
            if (entity instanceof VillagerEntityMCA) {
                target = entity.getUUID();
            }
        }
        if (target == null) {
            return false;
        }
        ContactPhotoCache.requestRefresh(target);
        return true;
    }

    static void renderRefreshTooltip(final GuiGraphicsExtractor graphics, final Font font, final UUID id,
            final int left, final int top, final int y, final float yOffset, final SocialInterfaceTheme theme,
            final int mouseX, final int mouseY) {
        if (!isHovering(left, top, y, yOffset, theme, mouseX, mouseY)) {
            return;
        }
        final String key = ContactPhotoCache.isRefreshPending(id)
                ? "gui.mcasocial.portrait.pending" : "gui.mcasocial.portrait.retake";
        graphics.setTooltipForNextFrame(font, Component.translatable(key), mouseX, mouseY);
    }

    /**
     * Hovering is disabled while scrolled more than half a pixel, the same threshold shouldCapture
     * uses. The hit box is half-open on its right and bottom edges.
     */
    private static boolean isHovering(final int left, final int top, final int y, final float yOffset,
            final SocialInterfaceTheme theme, final double mouseX, final double mouseY) {
        if (Math.abs(yOffset) > 0.5F) {
            return false;
        }
        final int size = theme == SocialInterfaceTheme.LETTER ? 40 : 38;
        final int x = left + (theme == SocialInterfaceTheme.MAGIC_MIRROR ? 38 : 25);
        final int actualY = top + y;
        return mouseX >= x && mouseX < x + size && mouseY >= actualY && mouseY < actualY + size;
    }

    private static void render(final GuiGraphicsExtractor graphics, final UUID id, final int entityId,
            final int x, final int y, final int size, final float yOffset,
            final SocialInterfaceTheme theme, final boolean border) {
        final int panel = 0xFF313C4D;
        final int edge = theme == SocialInterfaceTheme.LETTER ? 0xFFD7B78A : 0xFF8FAECC;
        // With a border, the edge colour fills the full square and the panel is inset by one pixel
        // on each side.
        if (border) {
            fillRounded(graphics, x, y, size, edge);
        }
        final int inset = border ? 1 : 0;
        final int innerX = x + inset;
        final int innerY = y + inset;
        final int innerSize = size - inset * 2;
        fillRounded(graphics, innerX, innerY, innerSize, panel);
        UUID renderId = id;
        if (renderId == null && entityId >= 0 && Minecraft.getInstance().level != null) {
            final Entity entity = Minecraft.getInstance().level.getEntity(entityId);
            if (entity instanceof VillagerEntityMCA) {
                renderId = entity.getUUID();
            }
        }
        // Besides returning a photo, get also starts the one-time disk read for a new id.
        final ContactPhotoCache.Photo photo = ContactPhotoCache.get(renderId);
        final boolean refreshing = ContactPhotoCache.isRefreshPending(renderId);
        // A pending refresh hides the existing photo so the live model can be shown and captured.
        if (photo != null && !refreshing) {
            drawPhoto(graphics, photo, innerX, innerY, innerSize);
            return;
        }

        // Render the live villager model so that it can be captured as a new portrait.
        final VillagerEntityMCA villager = !border || entityId < 0
                || !ContactPhotoCache.shouldCapture(renderId, yOffset)
                ? null : find(renderId, entityId);
        if (villager != null && villager.isAlive() && !villager.isRemoved() && !villager.isSleeping()) {
            // The scissor bounds use the y shifted by yOffset, the same shift capture adds when
            // mapping to screen pixels.
            graphics.enableScissor(innerX, Math.round(innerY + yOffset),
                    innerX + innerSize, Math.round(innerY + innerSize + yOffset));
            try {
                final boolean baby = villager.getAgeState() == AgeState.BABY;
                final float height = Math.max(0.6F, villager.getBbHeight());
                // Scale follows body height. For example, innerSize 36 and height 1.8 give
                // round(60)=60. Babies are scaled from head width instead.
                int scale = Math.round(innerSize * 3.0F / height);
                if (baby) {
                    final float rawWidth = 0.5F * villager.getAgeState().getHead()
                            * villager.getRawHorizontalScaleFactor();
                    scale = Math.round(innerSize * 0.8F / Math.max(0.2F, rawWidth));
                }
                final float renderedHeight = baby
                        ? villager.getRawVerticalScaleFactor()
                        * (0.9F + 0.25F * villager.getAgeState().getHead())
                        : height * 0.82F;
                // The pivot is divided by the entity scale, floored at 0.01 to avoid dividing by
                // zero.
                final float yPivot = (renderedHeight - height / 2.0F)
                        / Math.max(0.01F, villager.getScale());
                final Config config = Config.getInstance();
                // Name tags are switched off for the render and restored in finally, even on an
                // exception, so they do not appear in the captured portrait.
                final boolean previousNameTags = config.showNameTags;
                try {
                    config.showNameTags = false;
                    InventoryScreen.renderEntityInInventoryFollowsAngle(graphics,
                            innerX, innerY, innerX + innerSize, innerY + innerSize,
                            scale, yPivot, 0.0F, 0.0F, villager);
                } finally {
                    config.showNameTags = previousNameTags;
                }
            } finally {
                graphics.disableScissor();
            }
            // Runs after the scissor is disabled and uses the same inner rectangle that was just
            // drawn.
            ContactPhotoCache.capture(renderId, graphics, innerX, innerY, innerSize, yOffset);
            return;
        }

        // Shown when a refresh is pending but no live capture happened this frame.
        if (photo != null) {
            drawPhoto(graphics, photo, innerX, innerY, innerSize);
            return;
        }

        // Silhouette fallback: a narrow bar above a wider block, centred in the square.
        final int cx = x + size / 2;
        final int profile = theme == SocialInterfaceTheme.LETTER ? 0xFFDBC29F : 0xFFB8C8D8;
        graphics.fill(cx - 3, y + size / 4, cx + 3, y + size / 2, profile);
        graphics.fill(cx - 6, y + size / 2 + 1, cx + 6, y + size - 4, profile);
    }

    /**
     * Stretches the whole pixelSize texture into the size-by-size square.
     */
    private static void drawPhoto(final GuiGraphicsExtractor graphics, final ContactPhotoCache.Photo photo,
            final int x, final int y, final int size) {
        graphics.blit(RenderPipelines.GUI_TEXTURED, photo.texture(),
                x, y, 0.0F, 0.0F, size, size, photo.pixelSize(), photo.pixelSize(),
                photo.pixelSize(), photo.pixelSize());
    }

    /**
     * Five horizontal strips indented 3, 1, 0, 1 and 3 pixels give the square cut corners.
     */
    private static void fillRounded(final GuiGraphicsExtractor graphics, final int x, final int y,
            final int size, final int color) {
        graphics.fill(x + 3, y, x + size - 3, y + 1, color);
        graphics.fill(x + 1, y + 1, x + size - 1, y + 2, color);
        graphics.fill(x, y + 2, x + size, y + size - 2, color);
        graphics.fill(x + 1, y + size - 2, x + size - 1, y + size - 1, color);
        graphics.fill(x + 3, y + size - 1, x + size - 3, y + size, color);
    }

    /**
     * Returns the entity only if it is an MCA villager and, when an id is given, its UUID matches.
     */
    private static VillagerEntityMCA find(final UUID id, final int entityId) {
        final ClientLevel level = Minecraft.getInstance().level;
        if (level == null) {
            return null;
        }
        if (entityId >= 0) {
            final Entity entity = level.getEntity(entityId);
            if (entity instanceof VillagerEntityMCA villager
                    && (id == null || id.equals(villager.getUUID()))) {
                return villager;
            }
        }
        return null;
    }

}
