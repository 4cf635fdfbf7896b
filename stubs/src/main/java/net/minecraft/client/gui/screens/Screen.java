// Stand-in for Minecraft's Screen: widget lists, focus, and input dispatch to children; drawing only records.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public abstract class Screen {
    public static final int KEY_ESCAPE = 256;
    public static final int KEY_TAB = 258;

    protected final Component title;
    public int width;
    public int height;
    protected Minecraft minecraft;
    protected Font font;
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Renderable> renderables = new ArrayList<>();
    private GuiEventListener focused;
    private boolean dragging;

    protected Screen(Component title) {
        this.title = title;
    }

    /** Called by Gui.setScreen: sets size and fonts, drops old widgets and focus, then runs init(). */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        clearWidgets();
        setFocused(null);
        init();
    }

    protected void init() {
    }

    public void tick() {
    }

    public boolean isPauseScreen() {
        return true;
    }

    public boolean shouldCloseOnEsc() {
        return true;
    }

    public void onClose() {
        minecraft.gui.setScreen(null);
    }

    public void removed() {
    }

    protected <T extends GuiEventListener & Renderable & NarratableEntry> T addRenderableWidget(T widget) {
        renderables.add(widget);
        children.add(widget);
        return widget;
    }

    protected void clearWidgets() {
        renderables.clear();
        children.clear();
    }

    public List<? extends GuiEventListener> children() {
        return children;
    }

    public GuiEventListener getFocused() {
        return focused;
    }

    public void setFocused(GuiEventListener listener) {
        if (focused == listener) {
            return;
        }
        if (focused != null) {
            focused.setFocused(false);
        }
        focused = listener;
        if (listener != null) {
            listener.setFocused(true);
        }
    }

    /**
     * Only the item's name is returned, while Minecraft returns the stack's full tooltip lines.
     */
    public static List<Component> getTooltipFromItem(Minecraft minecraft, ItemStack stack) {
        return new ArrayList<>(List.of(stack.getHoverName()));
    }

    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
    }

    /** Draws the renderables, in the order added. */
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        for (Renderable renderable : List.copyOf(renderables)) {
            renderable.extractRenderState(graphics, mouseX, mouseY, partialTick);
        }
    }

    /** The first child under the point takes the click; a child that handles it gets focus. Clicking nothing clears focus. */
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        for (GuiEventListener child : List.copyOf(children)) {
            if (child.isMouseOver(event.x(), event.y())) {
                if (child.mouseClicked(event, doubleClick)) {
                    setFocused(child);
                    dragging = event.button() == 0;
                }
                return true;
            }
        }
        setFocused(null);
        return false;
    }

    public boolean mouseReleased(MouseButtonEvent event) {
        boolean wasDragging = dragging && event.button() == 0;
        dragging = false;
        return wasDragging && focused != null && focused.mouseReleased(event);
    }

    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        return dragging && event.button() == 0 && focused != null && focused.mouseDragged(event, dragX, dragY);
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        for (GuiEventListener child : List.copyOf(children)) {
            if (child.isMouseOver(mouseX, mouseY)) {
                return child.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
            }
        }
        return false;
    }

    public void mouseMoved(double mouseX, double mouseY) {
    }

    /** Escape closes; otherwise the focused child gets the key; Tab moves focus (Shift+Tab backwards). */
    public boolean keyPressed(KeyEvent event) {
        if (event.key() == KEY_ESCAPE && shouldCloseOnEsc()) {
            onClose();
            return true;
        }
        if (focused != null && focused.keyPressed(event)) {
            return true;
        }
        // Tab steps through children in list order and can focus inactive or hidden widgets, while
        // Minecraft skips those and also moves focus with arrow keys.
        if (event.key() == KEY_TAB && !children.isEmpty()) {
            int step = event.hasShiftDown() ? -1 : 1;
            int index = children.indexOf(focused);
            int next = index < 0 ? (step > 0 ? 0 : children.size() - 1) : Math.floorMod(index + step, children.size());
            setFocused(children.get(next));
            return true;
        }
        return false;
    }

    public boolean charTyped(CharacterEvent event) {
        return focused != null && focused.charTyped(event);
    }
}
