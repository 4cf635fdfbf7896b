// Stand-in for Minecraft's EditBox: a one-line text field with cursor, max length, responder and basic editing keys.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int cursor;
    private int maxLength = 32;
    private boolean bordered = true;
    private boolean editable = true;
    private int textColor = 0xFFE0E0E0;
    private String suggestion;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String text) {
        // No text filter is checked, while Minecraft's setValue ignores text its filter rejects.
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = value.length();
        changed();
    }

    public int getCursorPosition() {
        return cursor;
    }

    /**
     * The extendSelection flag is ignored because this stub has no selection.
     */
    public void moveCursorTo(int position, boolean extendSelection) {
        cursor = Math.max(0, Math.min(value.length(), position));
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            value = value.substring(0, maxLength);
            cursor = Math.min(cursor, maxLength);
            changed();
        }
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setSuggestion(String suggestion) {
        this.suggestion = suggestion;
    }

    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    /**
     * The body is empty, so the colour is dropped, while Minecraft stores it for a box that is not
     * editable.
     */
    public void setTextColorUneditable(int color) {
    }

    public void insertText(String text) {
        StringBuilder allowed = new StringBuilder();
        // Only control codes are removed, while Minecraft also drops the section sign and replaces
        // any selected text.
        text.codePoints().filter(c -> c >= 32 && c != 127).forEach(allowed::appendCodePoint);
        int room = maxLength - value.length();
        String add = allowed.length() > room ? allowed.substring(0, Math.max(0, room)) : allowed.toString();
        if (add.isEmpty()) {
            return;
        }
        value = value.substring(0, cursor) + add + value.substring(cursor);
        cursor += add.length();
        changed();
    }

    private boolean canConsumeInput() {
        return visible && isFocused() && editable;
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (!canConsumeInput()) {
            return false;
        }
        insertText(event.codepointAsString());
        return true;
    }

    /** Backspace 259, Delete 261, Right 262, Left 263, Home 268, End 269 (GLFW codes). */
    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!canConsumeInput()) {
            return false;
        }
        // Only these keys are handled, while Minecraft also handles Ctrl shortcuts such as
        // select-all, copy, cut and paste.
        switch (event.key()) {
            case 259 -> {
                if (cursor > 0) {
                    value = value.substring(0, cursor - 1) + value.substring(cursor);
                    cursor--;
                    changed();
                }
            }
            case 261 -> {
                if (cursor < value.length()) {
                    value = value.substring(0, cursor) + value.substring(cursor + 1);
                    changed();
                }
            }
            case 262 -> moveCursorTo(cursor + 1, false);
            case 263 -> moveCursorTo(cursor - 1, false);
            case 268 -> moveCursorTo(0, false);
            case 269 -> moveCursorTo(value.length(), false);
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        // Horizontal scrolling is ignored, while Minecraft adds the scroll offset for text wider
        // than the box.
        String visibleText = font.plainSubstrByWidth(value, (int) event.x() - textX());
        moveCursorTo(visibleText.length(), false);
    }

    private int textX() {
        return bordered ? getX() + 4 : getX();
    }

    private void changed() {
        if (responder != null) {
            responder.accept(value);
        }
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int textY = bordered ? getY() + (height - 8) / 2 : getY();
        if (!value.isEmpty()) {
            graphics.drawString(font, value, textX(), textY, textColor, true);
        }
        if (suggestion != null && cursor == value.length()) {
            graphics.drawString(font, suggestion, textX() + font.width(value), textY, 0xFF808080, false);
        }
    }
}
