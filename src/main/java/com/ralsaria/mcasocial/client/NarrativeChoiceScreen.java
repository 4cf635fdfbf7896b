/*
 * Shows a themed list of narrative choices for one contact, built only through the insults and
 * topics factories, with a Back entry added after the choices. Only theme.friendshipRows() buttons
 * exist at a time; scrolling moves scrollOffset and rebuilds the widgets from scratch. Choosing an
 * entry sends its action string to the server and closes the screen, while Back restores the
 * screen that opened this one. The packet type depends on contactUuid: a SocialInteractPacket
 * keyed by entity id when it is null, and a ContactInteractPacket keyed by uuid otherwise.
 */
package com.ralsaria.mcasocial.client;

import com.ralsaria.mcasocial.network.ContactInteractPacket;
import com.ralsaria.mcasocial.network.ModMessages;
import com.ralsaria.mcasocial.network.SocialInteractPacket;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class NarrativeChoiceScreen extends SocialInputScreen {
    private final Screen previous;
    private final SocialInterfaceTheme theme;
    private final int entityId;
    private final UUID contactUuid;
    private final boolean family;
    private final String contactName;
    private final List<Choice> choices;
    private int leftPos;
    private int topPos;
    private int scrollOffset;

    private NarrativeChoiceScreen(Screen previous, int interfaceType, int entityId, UUID contactUuid,
                                  boolean family, String contactName, String titleKey,
                                  List<Choice> choices) {
        super(Component.translatable(titleKey));
        this.previous = previous;
        // The numeric interface type picks the theme; theme.id() is later sent back in contact
        // packets.
        this.theme = SocialInterfaceTheme.fromId(interfaceType);
        this.entityId = entityId;
        this.contactUuid = contactUuid;
        this.family = family;
        this.contactName = contactName;
        this.choices = choices;
    }

    public static NarrativeChoiceScreen insults(Screen previous, int interfaceType, int entityId,
                                                UUID contactUuid, boolean family, String contactName) {
        return new NarrativeChoiceScreen(previous, interfaceType, entityId, contactUuid, family, contactName,
                "gui.mcasocial.narrative.insults", List.of(
                new Choice("gui.mcasocial.narrative.insult.light", "insulto_leve"),
                new Choice("gui.mcasocial.narrative.insult.direct", "insulto_directo"),
                new Choice("gui.mcasocial.narrative.insult.harsh", "insulto_duro")));
    }

    public static NarrativeChoiceScreen topics(Screen previous, int interfaceType, int entityId,
                                               UUID contactUuid, boolean family, String contactName) {
        return new NarrativeChoiceScreen(previous, interfaceType, entityId, contactUuid, family, contactName,
                "gui.mcasocial.narrative.topics", List.of(
                new Choice("gui.mcasocial.narrative.topic.interests", "tema_intereses"),
                new Choice("gui.mcasocial.narrative.topic.plans", "tema_planes"),
                new Choice("gui.mcasocial.narrative.topic.memories", "tema_recuerdos")));
    }

    @Override
    protected void init() {
        super.init();
        leftPos = (width - theme.imageWidth()) / 2;
        topPos = (height - theme.imageHeight()) / 2;
        rebuildButtons();
    }

    private void rebuildButtons() {
        clearWidgets();
        int rows = theme.friendshipRows();
        // The total counts the Back row, so three choices give four rows.
        int total = choices.size() + 1;
        // Clamps the offset again after a resize; for example, 4 rows in total with 3 visible
        // allows offsets 0 or 1 only.
        scrollOffset = Math.max(0, Math.min(scrollOffset, Math.max(0, total - rows)));
        int buttonWidth = theme.menuButtonWidth();
        int startX = leftPos + (theme.imageWidth() - buttonWidth) / 2;
        // Stops at the visible row count or at the end of the list, whichever comes first.
        for (int row = 0; row < rows && row + scrollOffset < total; row++) {
            int index = row + scrollOffset;
            int y = topPos + theme.actionListTop() + row * theme.friendshipStep();
            // The index one past the last choice is the Back row.
            if (index == choices.size()) {
                addRenderableWidget(new SocialMenuButton(startX, y, buttonWidth, 30,
                        theme.menuButtons(), Component.translatable("gui.mcasocial.back"),
                        button -> Minecraft.getInstance().gui.setScreen(previous)));
            } else {
                Choice choice = choices.get(index);
                addRenderableWidget(new SocialMenuButton(startX, y, buttonWidth, 30,
                        theme.menuButtons(), Component.translatable(choice.labelKey()),
                        button -> sendAction(choice.action())));
            }
        }
    }

    private void sendAction(String action) {
        if (contactUuid == null) {
            ModMessages.sendToServer(new SocialInteractPacket(entityId, action, family));
        } else {
            ModMessages.sendToServer(new ContactInteractPacket(contactUuid, action, theme.id()));
        }
        // The screen closes after sending and does not return to the previous screen.
        onClose();
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY,
                                 double horizontalDelta, double delta) {
        int maxOffset = Math.max(0, choices.size() + 1 - theme.friendshipRows());
        // With nothing to scroll, or a zero delta, the event passes to super with the horizontal
        // delta dropped.
        if (maxOffset == 0 || delta == 0.0) {
            return super.mouseScrolled(mouseX, mouseY, 0.0, delta);
        }
        // A positive delta moves up one row and a negative one moves down one row, whatever the
        // delta's size.
        scrollOffset = Math.max(0, Math.min(maxOffset, scrollOffset + (delta > 0.0 ? -1 : 1)));
        rebuildButtons();
        return true;
    }

    @Override
    public void renderBackground(GuiGraphicsExtractor graphics, int backgroundMouseX,
                                 int backgroundMouseY, float backgroundDelta) {
    }

    @Override
    public void render(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(0, 0, width, height, 0x90000000);
        theme.drawBackground(graphics, leftPos, topPos);
        int centerX = leftPos + theme.imageWidth() / 2;
        SocialText.centeredText(graphics, font, title, centerX,
                topPos + 31 + theme.panelOffset(), theme.titleColor());
        SocialText.centeredText(graphics, font, contactName, centerX,
                topPos + 43 + theme.panelOffset(), theme.accentColor());
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * labelKey is the translation key shown on the button; action is the string sent in the
     * packet.
     */
    private record Choice(String labelKey, String action) {
    }
}
