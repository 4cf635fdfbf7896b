/*
 * Shows the player's social inbox as one scrollable list. Incoming messages come first and are
 * drawn as clickable portrait buttons, and outgoing entries follow as plain text lines with their
 * countdown. The list contents, interface type and delay mode are fixed at construction. Only
 * `scrollOffset` changes while the screen is open, and every scroll step rebuilds the widgets so
 * the buttons match the rows `render` draws as text. Back returns to the home screen with a
 * pending count recomputed from these lists.
 */
package com.ralsaria.mcasocial.client;

import com.ralsaria.mcasocial.network.OpenInboxScreenPacket;
import com.ralsaria.mcasocial.social.DeliveryDelayMode;
import com.ralsaria.mcasocial.social.HumorActionCatalog;
import com.ralsaria.mcasocial.social.RelationshipActionCatalog;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;

/**
 * Rows are indexed across both lists joined together: index 0 to `incomingEntries.size() - 1` are
 * incoming messages, and the indices after them are the outgoing `entries`.
 */
public class InboxScreen extends SocialInputScreen {
    /**
     * Vertical pitch between list rows. Both the button placement and the text placement use it,
     * so rows stay aligned.
     */
    private static final int ROW_STEP = 36;
    private final List<OpenInboxScreenPacket.Entry> entries;
    private final List<OpenInboxScreenPacket.IncomingEntry> incomingEntries;
    private final SocialInterfaceTheme theme;
    private final int interfaceType;
    private final DeliveryDelayMode delayMode;
    private int leftPos;
    private int topPos;
    /**
     * First combined-list index shown in the top row. `mouseScrolled` keeps it between 0 and the
     * total row count minus `visibleRows()`.
     */
    private int scrollOffset;

    public InboxScreen(
            List<OpenInboxScreenPacket.Entry> entries,
            List<OpenInboxScreenPacket.IncomingEntry> incomingEntries,
            int interfaceType,
            DeliveryDelayMode delayMode
    ) {
        super(Component.translatable("gui.mcasocial.inbox.title"));
        this.entries = entries;
        this.incomingEntries = incomingEntries;
        this.theme = SocialInterfaceTheme.fromId(interfaceType);
        // The id is taken back from the resolved theme rather than the argument, so screens opened
        // from here always receive an id that `fromId` accepted.
        this.interfaceType = theme.id();
        this.delayMode = delayMode;
    }

    @Override
    protected void init() {
        super.init();
        leftPos = (this.width - theme.imageWidth()) / 2;
        topPos = (this.height - theme.imageHeight()) / 2;
        rebuildButtons();
    }

    private void rebuildButtons() {
        // Clearing first is needed because this runs again on every scroll step; without it, stale
        // message buttons from the previous offset would stay on screen.
        this.clearWidgets();
        int buttonWidth = theme.menuButtonWidth();
        int startX = leftPos + (theme.imageWidth() - buttonWidth) / 2;
        // The pending count handed to the home screen is every outgoing entry plus only the
        // incoming messages not yet replied to. For example, 3 entries plus 2 incoming with one
        // replied gives 4.
        this.addRenderableWidget(new SocialMenuButton(
                startX,
                topPos + theme.footerButtonY(),
                buttonWidth,
                30,
                theme.menuButtons(),
                Component.translatable("gui.mcasocial.back"),
                button -> Minecraft.getInstance().gui.setScreen(new SocialHomeScreen(
                        interfaceType,
                        delayMode,
                        entries.size() + (int) incomingEntries.stream().filter(entry -> !entry.replied()).count()))
        ));
        // Caps the row count at what remains past the offset. With 5 rows in total and an offset
        // of 2, at most 3 rows are built even when 4 would fit.
        int rows = Math.min(visibleRows(), incomingEntries.size() + entries.size() - scrollOffset);
        for (int row = 0; row < rows; row++) {
            int index = scrollOffset + row;
            // Only the incoming part of the combined list gets a widget; rows past it are outgoing
            // entries that `render` draws as text.
            if (index < incomingEntries.size()) {
                OpenInboxScreenPacket.IncomingEntry entry = incomingEntries.get(index);
                // A positive countdown takes priority over the replied/received status. The
                // subtitle is computed here, so it stays fixed until the next rebuild.
                Component subtitle = entry.remainingSeconds() > 0
                        ? Component.translatable("gui.mcasocial.inbox.remaining", entry.remainingSeconds())
                        : Component.translatable(entry.replied()
                        ? "gui.mcasocial.spontaneous.replied"
                        : "gui.mcasocial.spontaneous.received");
                this.addRenderableWidget(new IncomingMessageButton(
                        startX,
                        topPos + 52 + theme.panelOffset() + row * ROW_STEP,
                        buttonWidth,
                        entry,
                        subtitle
                ));
            }
        }
    }

    /**
     * The phone and magic mirror themes fit 3 rows; every other theme fits 4.
     */
    private int visibleRows() {
        return theme == SocialInterfaceTheme.PHONE || theme == SocialInterfaceTheme.MAGIC_MIRROR ? 3 : 4;
    }

    /**
     * Left empty so the default background is not drawn; `render` paints its own dim overlay and
     * themed panel instead.
     */
    @Override
    public void renderBackground(GuiGraphicsExtractor guiGraphics, int backgroundMouseX, int backgroundMouseY, float backgroundDelta) {
    }

    @Override
    public void render(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTicks) {
        // Translucent black full-screen overlay behind the themed panel.
        guiGraphics.fill(0, 0, this.width, this.height, 0x90000000);
        theme.drawBackground(guiGraphics, leftPos, topPos);

        int centerX = leftPos + theme.imageWidth() / 2;
        SocialText.centeredText(guiGraphics, font, Component.translatable("gui.mcasocial.inbox.title"),
                centerX, topPos + 28 + theme.panelOffset(), theme.titleColor());
        // The empty notice appears only when both lists are empty; a lone incoming message is
        // enough to show the list instead.
        if (entries.isEmpty() && incomingEntries.isEmpty()) {
            SocialText.centeredText(guiGraphics, font, Component.translatable("gui.mcasocial.inbox.empty"),
                    centerX, topPos + 91 + theme.panelOffset(), theme.mutedColor());
        } else {
            int maxRows = Math.min(visibleRows(), incomingEntries.size() + entries.size() - scrollOffset);
            for (int row = 0; row < maxRows; row++) {
                // Converts the combined row index into an index into `entries`. With 2 incoming, 3
                // entries and an offset of 1, row 0 gives -1 and is skipped because it holds a
                // button, while rows 1 to 3 give entries 0 to 2.
                int index = scrollOffset + row - incomingEntries.size();
                if (index < 0 || index >= entries.size()) {
                    continue;
                }
                int y = topPos + 52 + theme.panelOffset() + row * ROW_STEP;
                OpenInboxScreenPacket.Entry entry = entries.get(index);
                Component action = actionLabel(entry.action());
                Component line = Component.translatable("gui.mcasocial.inbox.entry", entry.contactName(), action);
                drawFittedLine(guiGraphics, line, centerX, y, theme.textColor());
                Component remaining = Component.translatable("gui.mcasocial.inbox.remaining", entry.remainingSeconds());
                drawFittedLine(guiGraphics, remaining, centerX, y + 11, theme.mutedColor());
            }
        }

        // Called last so the widgets built in `rebuildButtons` are drawn over the panel and text.
        super.render(guiGraphics, mouseX, mouseY, partialTicks);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalDelta, double delta) {
        // With 6 rows in total and 4 visible, the offset can reach 2. When everything fits, the
        // result is 0.
        int maxOffset = Math.max(0, incomingEntries.size() + entries.size() - visibleRows());
        // When there is nothing to scroll, the event is passed on with the horizontal delta
        // zeroed.
        if (maxOffset == 0 || delta == 0.0) {
            return super.mouseScrolled(mouseX, mouseY, 0.0, delta);
        }
        // Moves one row per wheel notch, upward for positive delta, and clamps the result to
        // `0..maxOffset`.
        scrollOffset = Math.max(0, Math.min(maxOffset, scrollOffset + (delta > 0.0 ? -1 : 1)));
        // Button positions and targets depend on the offset, so the widgets must be rebuilt after
        // it changes.
        rebuildButtons();
        return true;
    }

    private void drawFittedLine(GuiGraphicsExtractor guiGraphics, Component text, int centerX, int y, int color) {
        // Leaves a 12-pixel margin on each side of the panel.
        int available = theme.imageWidth() - 24;
        int textWidth = font.width(text);
        // Shrinks text that is too wide, but never below 0.68. With 176 pixels available and text
        // 220 wide, the scale is 0.8; text needing less than 0.68 still overflows.
        float scale = textWidth <= available ? 1.0f : Math.max(0.68f, (float) available / textWidth);
        // Translating to the centre before scaling makes the text shrink about its own centre;
        // popping the matrix keeps the scale from leaking into later drawing.
        guiGraphics.pose().pushMatrix();
        guiGraphics.pose().translate(centerX, y);
        guiGraphics.pose().scale(scale, scale);
        SocialText.centeredText(guiGraphics, font, text, 0, 0, color);
        guiGraphics.pose().popMatrix();
    }

    /**
     * An inner, non-static class, so it reads the enclosing screen's `theme`, `font` and
     * `interfaceType`.
     */
    private final class IncomingMessageButton extends Button {
        private final OpenInboxScreenPacket.IncomingEntry entry;
        private final Component subtitle;

        private IncomingMessageButton(
                int x, int y, int width, OpenInboxScreenPacket.IncomingEntry entry, Component subtitle
        ) {
            // Fixed height of 30 to match `ROW_STEP` spacing and the 30-pixel texture region.
            // Clicking opens the message's reply screen with the current interface type.
            super(x, y, width, 30, Component.literal(entry.contactName()),
                    button -> Minecraft.getInstance().gui.setScreen(new SpontaneousMessageScreen(
                            entry, interfaceType)),
                    DEFAULT_NARRATION);
            this.entry = entry;
            this.subtitle = subtitle;
        }

        public void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
            // Stretches a 117×30 texture region across the button width, taking the region 32
            // pixels lower when the button is hovered or focused.
            graphics.blit(RenderPipelines.GUI_TEXTURED, theme.menuButtons(), getX(), getY(), 0.0f,
                    isHoveredOrFocused() ? 32.0f : 0.0f, width, height, 117, 30, 256, 256);
            // A 28-pixel portrait inset by 1 pixel fills the left edge of the 30-pixel-tall
            // button.
            ContactPortrait.renderEmbedded(graphics, entry.contactUuid(), getX() + 1, getY() + 1, 28, theme);
            // Centres the text in the area to the right of the portrait. With a width of 117, this
            // gives `getX() + 29 + 44`.
            int textCenter = getX() + 29 + (width - 29) / 2;
            drawText(graphics, getMessage(), textCenter, getY() + 5,
                    isHoveredOrFocused() ? theme.accentColor() : theme.textColor());
            drawText(graphics, subtitle, textCenter, getY() + 16, theme.mutedColor());
        }

        private void drawText(GuiGraphicsExtractor graphics, Component text, int centerX, int y, int color) {
            String value = text.getString();
            // Leaves room for the portrait column plus a small right margin.
            int maxWidth = width - 34;
            if (font.width(value) > maxWidth) {
                // Cuts the text short enough that the appended "..." still fits within `maxWidth`.
                value = font.plainSubstrByWidth(value, maxWidth - font.width("...")) + "...";
            }
            SocialText.centeredText(graphics, font, value, centerX, y, color);
        }
    }

    /**
     * Package-visible and static, so it can turn an action id into a label without a screen
     * instance. It checks the humor catalog first, then the relationship catalog, and uses the
     * fixed table below only for ids in neither.
     */
    static Component actionLabel(String action) {
        HumorActionCatalog.Definition humor = HumorActionCatalog.get(action);
        if (humor != null) {
            return Component.translatable(humor.labelKey());
        }
        RelationshipActionCatalog.Definition relationship = RelationshipActionCatalog.get(action);
        if (relationship != null) {
            return Component.translatable(relationship.labelKey());
        }
        return switch (action) {
            case "amistad_saludar" -> Component.translatable("gui.mcasocial.friendship.greet");
            case "preguntar_dia" -> Component.translatable("gui.mcasocial.friendship.ask_day");
            case "elogiar" -> Component.translatable("gui.mcasocial.btn_praise");
            case "preguntar_intereses" -> Component.translatable("gui.mcasocial.discovery.ask_interests");
            case "chismear" -> Component.translatable("gui.mcasocial.friendship.gossip");
            case "contar_anecdota" -> Component.translatable("gui.mcasocial.friendship.story");
            case "dar_apoyo" -> Component.translatable("gui.mcasocial.friendship.support");
            case "recordar_votos" -> Component.translatable("gui.mcasocial.friendship.spouse_vows");
            case "hablar_hogar" -> Component.translatable("gui.mcasocial.friendship.spouse_home");
            case "planear_juntos" -> Component.translatable("gui.mcasocial.friendship.spouse_future");
            case "criticar" -> Component.translatable("gui.mcasocial.conflict.criticize");
            case "confrontar" -> Component.translatable("gui.mcasocial.conflict.confront");
            case "insultar" -> Component.translatable("gui.mcasocial.conflict.insult");
            case "provocar" -> Component.translatable("gui.mcasocial.conflict.provoke");
            case "disculparse" -> Component.translatable("gui.mcasocial.conflict.apologize");
            case "reconciliar" -> Component.translatable("gui.mcasocial.narrative.reconcile");
            case "insulto_leve" -> Component.translatable("gui.mcasocial.narrative.insult.light");
            case "insulto_directo" -> Component.translatable("gui.mcasocial.narrative.insult.direct");
            case "insulto_duro" -> Component.translatable("gui.mcasocial.narrative.insult.harsh");
            case "tema_intereses" -> Component.translatable("gui.mcasocial.narrative.topic.interests");
            case "tema_planes" -> Component.translatable("gui.mcasocial.narrative.topic.plans");
            case "tema_recuerdos" -> Component.translatable("gui.mcasocial.narrative.topic.memories");
            // Unknown ids are shown as their raw text instead of failing.
            default -> Component.literal(action);
        };
    }

    /**
     * Returning false keeps the game running while the inbox is open.
     */
    public boolean isPauseScreen() {
        return false;
    }
}
