package com.ralsaria.mcasocial.client;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.network.chat.Component;

/**
 * Bridges event-object input and render callbacks to the coordinate-based
 * handlers used by the social screens.
 */
abstract class SocialInputScreen extends Screen {
    /** Mouse event currently being dispatched, if any. */
    private MouseButtonEvent mouseEvent;
    /** Character event currently being dispatched, if any. */
    private CharacterEvent characterEvent;
    /** Original double-click classification for widgets that distinguish repeated clicks. */
    private boolean doubleClick;

    /** Creates an input-aware screen. */
    protected SocialInputScreen(Component title) {
        super(title);
    }

    /** Routes render state extraction through render. */
    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int x, int y, float delta) {
        // Subclasses override render. They must call super.render, which reaches the base
        // extractor, or widgets stop drawing.
        this.render(graphics, x, y, delta);
    }

    /** Default rendering delegates to the base screen. */
    public void render(GuiGraphicsExtractor graphics, int x, int y, float delta) {
        super.extractRenderState(graphics, x, y, delta);
    }

    /** Routes background extraction through renderBackground. */
    public void extractBackground(GuiGraphicsExtractor graphics, int x, int y, float delta) {
        this.renderBackground(graphics, x, y, delta);
    }

    /** Intentionally draws no modal background. Social screens compose their own surfaces. */
    public void renderBackground(GuiGraphicsExtractor graphics, int x, int y, float delta) {
    }

    /** Rebuilds a mouse event with the current event's button info and a new cursor position. */
    private MouseButtonEvent at(double x, double y, int button) {
        // Outside dispatch, such as a direct call from a subclass, the button info is built with
        // modifiers 0.
        return new MouseButtonEvent(
            x,
            y,
            this.mouseEvent == null ? new MouseButtonInfo(button, 0) : this.mouseEvent.buttonInfo()
        );
    }

    /** Captures the click event before delegating to the coordinate-based handler. */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean twice) {
        // Set only for the duration of the call and cleared in finally, even on an exception, so
        // later direct calls never reuse stale button info.
        this.mouseEvent = event;
        this.doubleClick = twice;
        try {
            return this.mouseClicked(event.x(), event.y(), event.button());
        } finally {
            this.mouseEvent = null;
        }
    }

    /** Keeps widget hit-testing, focus, and double-click semantics intact. */
    public boolean mouseClicked(double x, double y, int button) {
        // doubleClick keeps the last value from the event overload, so direct calls pass that
        // value on.
        return super.mouseClicked(this.at(x, y, button), this.doubleClick);
    }

    /** Captures the release event before delegating to the coordinate-based handler. */
    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        this.mouseEvent = event;
        try {
            return this.mouseReleased(event.x(), event.y(), event.button());
        } finally {
            this.mouseEvent = null;
        }
    }

    /** Preserves normal widget release handling. */
    public boolean mouseReleased(double x, double y, int button) {
        return super.mouseReleased(this.at(x, y, button));
    }

    /** Captures the drag event before delegating to the coordinate-based handler. */
    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        this.mouseEvent = event;
        try {
            return this.mouseDragged(event.x(), event.y(), event.button(), dx, dy);
        } finally {
            this.mouseEvent = null;
        }
    }

    /** Preserves normal widget drag and scrollbar handling. */
    public boolean mouseDragged(double x, double y, int button, double dx, double dy) {
        return super.mouseDragged(this.at(x, y, button), dx, dy);
    }

    /** Unpacks the key event into the integer-based handler. */
    @Override
    public boolean keyPressed(KeyEvent event) {
        // Only key, scancode and modifiers carry over; the overload below rebuilds the event from
        // them.
        return this.keyPressed(event.key(), event.scancode(), event.modifiers());
    }

    /** Preserves escape and widget navigation behavior. */
    public boolean keyPressed(int key, int scanCode, int modifiers) {
        return super.keyPressed(new KeyEvent(key, scanCode, modifiers));
    }

    /** Captures the character event before delegating to the char-based handler. */
    @Override
    public boolean charTyped(CharacterEvent event) {
        this.characterEvent = event;
        try {
            // The cast truncates codepoints above 0xFFFF. While characterEvent is set, though, the
            // original event is forwarded, so the full codepoint still reaches the widgets.
            return this.charTyped((char) event.codepoint(), 0);
        } finally {
            this.characterEvent = null;
        }
    }

    /** Forwards the original character event, or one rebuilt from the typed character. */
    public boolean charTyped(char code, int modifiers) {
        return super.charTyped(this.characterEvent == null ? new CharacterEvent(code) : this.characterEvent);
    }
}
