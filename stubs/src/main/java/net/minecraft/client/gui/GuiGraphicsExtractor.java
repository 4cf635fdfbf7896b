// Stand-in for Minecraft's GuiGraphicsExtractor: draws nothing; records text, tooltips, items and entities.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import org.joml.Matrix3x2fStack;

public class GuiGraphicsExtractor {
    /** Stand-in: one recorded piece of text, at the coordinates given (pose not applied). */
    public record Text(String text, int x, int y, int color) {
    }

    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final List<Text> texts = new ArrayList<>();
    private final List<Component> tooltips = new ArrayList<>();
    private final List<ItemStack> items = new ArrayList<>();
    private final List<LivingEntity> entities = new ArrayList<>();

    public Matrix3x2fStack pose() {
        return pose;
    }

    /**
     * Font and shadow are ignored, and the text is stored as given, with no pose, scissor or width
     * check, where the game would draw it.
     */
    public void drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        texts.add(new Text(text == null ? "" : text, x, y, color));
    }

    public void drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        drawString(font, text == null ? null : text.getString(), x, y, color, shadow);
    }

    public void drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        drawString(font, text == null ? null : text.getString(), x, y, color, shadow);
    }

    /**
     * This is empty, as are the other blit overloads, fill and itemDecorations, so nothing is
     * drawn or recorded, unlike the game.
     */
    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
            int textureWidth, int textureHeight) {
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
            int textureWidth, int textureHeight, int color) {
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
            int uWidth, int vHeight, int textureWidth, int textureHeight) {
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
    }

    /**
     * Clipping is never applied, so text drawn outside this area is still recorded.
     */
    public void enableScissor(int x1, int y1, int x2, int y2) {
    }

    public void disableScissor() {
    }

    public void item(ItemStack stack, int x, int y) {
        items.add(stack);
    }

    public void itemDecorations(Font font, ItemStack stack, int x, int y) {
    }

    public void setTooltipForNextFrame(Font font, Component text, int x, int y) {
        tooltips.add(text);
    }

    public void setComponentTooltipForNextFrame(Font font, List<Component> lines, int x, int y) {
        tooltips.addAll(lines);
    }

    /** Stand-in: called by InventoryScreen when an entity is drawn. */
    public void recordEntity(LivingEntity entity) {
        entities.add(entity);
    }

    /** Stand-in: text drawn so far, in order. */
    public List<Text> texts() {
        return texts;
    }

    /** Stand-in: just the strings drawn so far, in order. */
    public List<String> strings() {
        return texts.stream().map(Text::text).toList();
    }

    /** Stand-in: item stacks drawn so far. */
    public List<ItemStack> items() {
        return items;
    }

    /** Stand-in: entities drawn so far. */
    public List<LivingEntity> entities() {
        return entities;
    }
}
