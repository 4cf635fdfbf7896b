/*
 * Shows one incoming inbox entry in a themed panel. When the entry's countdown has reached zero
 * and it has not been replied to, the screen offers three reply buttons; each sends a
 * `ReplySpontaneousMessagePacket` with choice 0, 1 or 2 and closes the screen. In every other case
 * it shows only a back button, which routes through `onClose` to ask the server for the inbox.
 * `render` wraps the body text each frame and recomputes the visible row count and
 * `maximumScroll`. `mouseScrolled` and `keyPressed` clamp `scrollOffset` against that value, so
 * scrolling does nothing until the first frame has been drawn.
 */
package com.ralsaria.mcasocial.client;

import com.ralsaria.mcasocial.network.ModMessages;
import com.ralsaria.mcasocial.network.OpenInboxScreenPacket;
import com.ralsaria.mcasocial.network.ReplySpontaneousMessagePacket;
import com.ralsaria.mcasocial.network.RequestInboxPacket;
import com.ralsaria.mcasocial.social.SocialDialogue;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public final class SpontaneousMessageScreen extends SocialInputScreen {
    private final OpenInboxScreenPacket.IncomingEntry entry;
    private final SocialInterfaceTheme theme;
    private final int interfaceType;

    private int leftPos;
    private int topPos;
    private boolean waitingForServer;
    private int scrollOffset;
    private int maximumScroll;

    public SpontaneousMessageScreen(OpenInboxScreenPacket.IncomingEntry entry, int interfaceType) {
        super(Component.translatable("gui.mcasocial.spontaneous.title"));
        this.entry = entry;
        // Keeps the id of the theme that `fromId` resolved rather than the raw argument, so the
        // reply and inbox packets carry the same id the screen is drawn with.
        this.theme = SocialInterfaceTheme.fromId(interfaceType);
        this.interfaceType = theme.id();
    }

    @Override
    protected void init() {
        super.init();
        // Centres the theme image on the screen; `render` reuses these origins for the background,
        // the text and the scroll bar.
        leftPos = (width - theme.imageWidth()) / 2;
        topPos = (height - theme.imageHeight()) / 2;
        int startX = leftPos + (theme.imageWidth() - theme.menuButtonWidth()) / 2;

        // This is the same test as `choices` in `render`, so the buttons appear exactly when the
        // body area shrinks to leave room for them.
        if (entry.remainingSeconds() == 0 && !entry.replied()) {
            // Reply buttons for each theme: phone at topPos+113, 146 and 179; the mirror at 160,
            // 192 and 224 with a step of 32; any other theme at 143, 176 and 209.
            int firstY = topPos + (theme == SocialInterfaceTheme.PHONE ? 113 : theme == SocialInterfaceTheme.MAGIC_MIRROR ? 160 : 143);
            int step = theme == SocialInterfaceTheme.MAGIC_MIRROR ? 32 : 33;
            addReply(startX, firstY, 0, "gui.mcasocial.spontaneous.reply.warm");
            addReply(startX, firstY + step, 1, "gui.mcasocial.spontaneous.reply.brief");
            addReply(startX, firstY + step * 2, 2, "gui.mcasocial.spontaneous.reply.skip");
        } else {
            addRenderableWidget(new SocialMenuButton(startX,
                    topPos + (theme == SocialInterfaceTheme.PHONE ? 178 : theme == SocialInterfaceTheme.MAGIC_MIRROR ? theme.footerButtonY() : 190),
                    theme.menuButtonWidth(), 30, theme.menuButtons(),
                    Component.translatable("gui.mcasocial.back"), button -> onClose()));
        }
    }

    private void addReply(int x, int y, int choice, String labelKey) {
        addRenderableWidget(new SocialMenuButton(x, y, theme.menuButtonWidth(), 30, theme.menuButtons(),
                Component.translatable(labelKey), button -> {
            // Ignores clicks after the first one; the flag is never cleared, because the screen is
            // closed straight after sending.
            if (waitingForServer) return;
            waitingForServer = true;
            ModMessages.sendToServer(new ReplySpontaneousMessagePacket(
                    entry.id(), choice, interfaceType));
            // Closes through `setScreen(null)` rather than `onClose`, so replying does not also
            // send a `RequestInboxPacket`.
            minecraft.gui.setScreen(null);
        }));
    }

    @Override
    public void renderBackground(GuiGraphicsExtractor graphics, int backgroundMouseX, int backgroundMouseY, float backgroundDelta) {}

    @Override
    public void render(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTicks) {
        graphics.fill(0, 0, width, height, 0x90000000);
        theme.drawBackground(graphics, leftPos, topPos);
        int centerX = leftPos + theme.imageWidth() / 2;
        SocialText.centeredText(graphics, font, Component.translatable("gui.mcasocial.spontaneous.title"), centerX, topPos + 26 + theme.panelOffset(), theme.titleColor());
        SocialText.centeredText(graphics, font, entry.contactName(), centerX, topPos + 43 + theme.panelOffset(), theme.accentColor());
        // While seconds remain, the body shows only the countdown text; the greeting and dialogue
        // appear once it reaches zero, with "Alex" in place of the name when there is no player.
        Component body = entry.remainingSeconds() > 0
                ? Component.translatable("gui.mcasocial.inbox.remaining", entry.remainingSeconds())
                : SocialDialogue.incoming(entry.greetingKey(), entry.dialogueKey(),
                minecraft.player == null ? Component.literal("Alex") : minecraft.player.getDisplayName());
        int textWidth = theme == SocialInterfaceTheme.MAGIC_MIRROR ? 138 : theme.imageWidth() - 38;
        List<FormattedCharSequence> lines = font.split(body, textWidth);
        boolean choices = entry.remainingSeconds() == 0 && !entry.replied();
        int bodyHeight = choices
                ? theme == SocialInterfaceTheme.PHONE ? 43 : theme == SocialInterfaceTheme.MAGIC_MIRROR ? 50 : 60
                : theme == SocialInterfaceTheme.PHONE ? 104 : theme == SocialInterfaceTheme.MAGIC_MIRROR ? 108 : 120;
        // Lines are spaced 11 px apart, so the row count is (bodyHeight + 2) / 11: a phone with
        // choices gives 45/11 = 4 rows, and the default theme without choices gives 122/11 = 11
        // rows.
        int rows = Math.max(1, (bodyHeight + 2) / 11);
        maximumScroll = Math.max(0, lines.size() - rows);
        // Clamps every frame because the wrapped line count can fall, for example when the
        // countdown text changes or the window is resized, which would leave the offset past the
        // end.
        scrollOffset = Math.min(scrollOffset, maximumScroll);
        int bodyY = topPos + 64 + theme.panelOffset();
        for (int i = 0; i < Math.min(rows, lines.size() - scrollOffset); i++) {
            SocialText.centeredText(graphics, font, lines.get(i + scrollOffset),
                    centerX, bodyY + i * 11, theme.textColor());
        }
        if (maximumScroll > 0) {
            int x = centerX + textWidth / 2 + 4;
            graphics.fill(x, bodyY, x + 2, bodyY + rows * 11 - 2, 0x665D718A);
            // The thumb length scales with the visible share of the lines, with a minimum of 6 px;
            // 4 rows of 10 lines gives 44*4/10 = 17 px.
            int thumb = Math.max(6, rows * 11 * rows / lines.size());
            // Moves the thumb along the free track length (rows*11 - 2 - thumb); dividing by
            // `maximumScroll` is guarded by the `> 0` test above.
            int y = bodyY + (rows * 11 - 2 - thumb) * scrollOffset / maximumScroll;
            graphics.fill(x, y, x + 2, y + thumb, 0xFFE0D6B6);
            // Shows the scroll hint only while the pointer is over the text column, up to the
            // scroll bar, and inside the body height.
            if (mouseX >= centerX - textWidth / 2 && mouseX <= x + 3 && mouseY >= bodyY && mouseY < bodyY + bodyHeight) {
                graphics.setTooltipForNextFrame(font, Component.translatable("gui.mcasocial.message.scroll"), mouseX, mouseY);
            }
        }
        super.render(graphics, mouseX, mouseY, partialTicks);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalDelta, double delta) {
        if (maximumScroll > 0 && delta != 0.0) {
            // Each wheel notch moves one line; a positive delta scrolls toward the top.
            scrollOffset = Math.max(0, Math.min(maximumScroll, scrollOffset + (delta > 0.0 ? -1 : 1)));
            return true;
        }
        // Passes a horizontal delta of 0.0 to the parent and keeps only the vertical delta.
        return super.mouseScrolled(mouseX, mouseY, 0.0, delta);
    }

    @Override
    public boolean keyPressed(int key, int scanCode, int modifiers) {
        // These are the GLFW codes for down (264), up (265), page up (266) and page down (267).
        // The page keys move 3 lines and the arrow keys move 1.
        if (maximumScroll > 0 && (key == 264 || key == 265 || key == 266 || key == 267)) {
            int step = key == 266 || key == 267 ? 3 : 1;
            boolean upward = key == 265 || key == 266;
            scrollOffset = Math.max(0, Math.min(maximumScroll, scrollOffset + (upward ? -step : step)));
            return true;
        }
        return super.keyPressed(key, scanCode, modifiers);
    }

    @Override
    public void onClose() {
        // Does not call `super`, so nothing here closes the screen; it only requests the inbox for
        // this theme's id.
        ModMessages.sendToServer(new RequestInboxPacket(interfaceType));
    }

    @Override
    public boolean isPauseScreen() {
        // Keeps the game running while the message is open.
        return false;
    }
}
