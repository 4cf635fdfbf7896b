// Stand-in for Minecraft's Button (AbstractButton folded in): a click or Enter/Space runs OnPress.
package net.minecraft.client.gui.components;

import java.util.function.Supplier;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public class Button extends AbstractWidget {
    public static final CreateNarration DEFAULT_NARRATION = Supplier::get;

    protected final OnPress onPress;

    /**
     * The createNarration argument is dropped in this stub, while Minecraft's Button keeps it for
     * narration.
     */
    protected Button(int x, int y, int width, int height, Component message, OnPress onPress, CreateNarration createNarration) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    public void onPress(InputWithModifiers input) {
        onPress.onPress(this);
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        onPress(event);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!active || !visible || !event.isSelection()) {
            return false;
        }
        // No sound plays here, while Minecraft's button plays its click sound before calling
        // onPress.
        onPress(event);
        return true;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        extractContents(graphics, mouseX, mouseY, partialTick);
    }

    /** Default look: the label, centred. Subclasses draw their own. */
    public void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Only the label is drawn, while Minecraft's button also draws its background sprite.
        var font = Minecraft.getInstance().font;
        graphics.drawString(font, getMessage(), getX() + (width - font.width(getMessage())) / 2,
                getY() + (height - 8) / 2, active ? 0xFFFFFFFF : 0xFFA0A0A0, true);
    }

    @FunctionalInterface
    public interface OnPress {
        void onPress(Button button);
    }

    @FunctionalInterface
    public interface CreateNarration {
        MutableComponent createNarrationMessage(Supplier<MutableComponent> defaultNarration);
    }
}
