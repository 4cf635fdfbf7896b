/*
 * Screen that lists the humor actions from HumorActionCatalog, plus a final back entry, as a
 * scrolling column of SocialMenuButton rows styled by the theme chosen from interfaceType.
 * Choosing an action sends a ContactInteractPacket when a contact UUID is present, otherwise a
 * SocialInteractPacket for the entity id, and then closes the screen. The back entry reopens the
 * social screen that matches the interface type, passing on the stored name, relationship values
 * and flags unchanged. Every scroll step clears the widgets and rebuilds them from the clamped
 * offset.
 */
package com.ralsaria.mcasocial.client;

import com.ralsaria.mcasocial.network.ContactInteractPacket;
import com.ralsaria.mcasocial.network.ModMessages;
import com.ralsaria.mcasocial.network.SocialInteractPacket;
import com.ralsaria.mcasocial.social.HumorActionCatalog;
import com.ralsaria.mcasocial.social.SocialAgeStage;
import com.ralsaria.mcasocial.social.SocialInterfaceType;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public class HumorScreen extends SocialInputScreen {
    private final int entityId;
    private final String name;
    private final String personality;
    private final int affinity;
    private final int romance;
    private final int trust;
    private final boolean baby;
    private final boolean minor;
    private final boolean family;
    private final boolean spouse;
    private final SocialAgeStage ageStage;
    private final SocialInterfaceTheme theme;
    private final int interfaceType;
    private final UUID contactUuid;
    private int leftPos;
    private int topPos;
    private int scrollOffset;

    public HumorScreen(int entityId, String name, String personality, int affinity, int romance, int trust,
                       boolean baby, boolean minor, boolean family, boolean spouse, SocialAgeStage ageStage,
                       int interfaceType, UUID contactUuid) {
        super(Component.translatable("gui.mcasocial.humor.title"));
        this.entityId = entityId;
        this.name = name;
        this.personality = personality;
        this.affinity = affinity;
        this.romance = romance;
        this.trust = trust;
        this.baby = baby;
        this.minor = minor;
        this.family = family;
        this.spouse = spouse;
        // When no age stage is given, it is derived from the baby and minor flags.
        this.ageStage = ageStage == null ? SocialAgeStage.fromFlags(baby, minor) : ageStage;
        this.theme = SocialInterfaceTheme.fromId(interfaceType);
        // Stores the id of the theme actually resolved rather than the raw argument, so the
        // packets and the back navigation agree with what is drawn.
        this.interfaceType = theme.id();
        this.contactUuid = contactUuid;
    }

    @Override
    protected void init() {
        super.init();
        // Centers the themed panel, which init recomputes on each resize before rebuilding the
        // buttons.
        leftPos = (width - theme.imageWidth()) / 2;
        topPos = (height - theme.imageHeight()) / 2;
        rebuildButtons();
    }

    private void rebuildButtons() {
        // Removes every widget before re-adding only the visible rows, so each offset change has
        // to go through this method.
        clearWidgets();
        var entries = menuEntries();
        int visibleRows = theme.friendshipRows();
        int maxOffset = Math.max(0, entries.size() - visibleRows);
        // Re-clamps the offset, because a resize can run this after the offset was set for another
        // row count.
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxOffset));
        int buttonWidth = theme.menuButtonWidth();
        // The button height is a fixed 30 px, while the row spacing comes from the theme's
        // friendshipStep.
        int buttonHeight = 30;
        int startX = leftPos + (theme.imageWidth() - buttonWidth) / 2;
        int startY = topPos + theme.actionListTop();
        for (int row = 0; row < visibleRows; row++) {
            int entryIndex = scrollOffset + row;
            if (entryIndex >= entries.size()) {
                break;
            }
            var entry = entries.get(entryIndex);
            int y = startY + row * theme.friendshipStep();
            addRenderableWidget(new SocialMenuButton(startX, y, buttonWidth, buttonHeight, theme.menuButtons(),
                    Component.translatable(entry.labelKey()), entry.action() == null
                    ? button -> openPreviousScreen()
                    : button -> sendAction(entry.action())));
        }
    }

    private List<MenuEntry> menuEntries() {
        List<MenuEntry> entries = new ArrayList<>();
        for (var definition : HumorActionCatalog.all()) {
            entries.add(new MenuEntry(definition.labelKey(), definition.id()));
        }
        // The back entry is always last, so with many actions it only appears once the list is
        // scrolled to the end.
        entries.add(new MenuEntry("gui.mcasocial.friendship.back", null));
        return entries;
    }

    private void sendAction(String action) {
        // Contacts are addressed by UUID along with the interface type; otherwise the nearby
        // entity id is sent together with the family flag.
        if (contactUuid != null) {
            ModMessages.sendToServer(new ContactInteractPacket(contactUuid, action, interfaceType));
        } else {
            ModMessages.sendToServer(new SocialInteractPacket(entityId, action, family));
        }
        onClose();
    }

    private void openPreviousScreen() {
        // Any interface type other than letter, crystal or magic mirror falls back to the plain
        // SocialScreen.
        if (interfaceType == SocialInterfaceType.LETTER) {
            Minecraft.getInstance().gui.setScreen(new CardSocialScreen(entityId, name, personality, affinity, romance,
                    trust, baby, minor, family, spouse, ageStage, contactUuid));
        } else if (interfaceType == SocialInterfaceType.CRYSTAL) {
            Minecraft.getInstance().gui.setScreen(new CrystalSocialScreen(entityId, name, personality, affinity,
                    romance, trust, baby, minor, family, spouse, ageStage, contactUuid));
        } else if (interfaceType == SocialInterfaceType.MAGIC_MIRROR) {
            Minecraft.getInstance().gui.setScreen(new MagicMirrorSocialScreen(entityId, name, personality, affinity,
                    romance, trust, baby, minor, family, spouse, ageStage, contactUuid));
        } else {
            Minecraft.getInstance().gui.setScreen(new SocialScreen(entityId, name, personality, affinity, romance,
                    trust, baby, minor, family, spouse, ageStage, contactUuid));
        }
    }

    /**
     * Left empty so the default background is not drawn; render paints its own dim overlay and
     * themed panel instead.
     */
    @Override
    public void renderBackground(GuiGraphicsExtractor guiGraphics, int backgroundMouseX, int backgroundMouseY,
                                 float backgroundDelta) {
    }

    @Override
    public void render(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTicks) {
        // A semi-transparent black overlay (alpha 0x90) dims the world behind the panel.
        guiGraphics.fill(0, 0, width, height, 0x90000000);
        theme.drawBackground(guiGraphics, leftPos, topPos);
        int centerX = leftPos + theme.imageWidth() / 2;
        // The phone theme places the title 4 px lower than the other themes.
        int titleY = topPos + (theme == SocialInterfaceTheme.PHONE ? 20 : 16) + theme.panelOffset();
        SocialText.centeredText(guiGraphics, font, Component.translatable(theme.homeTitleKey()).append(" ")
                .append(Component.translatable("gui.mcasocial.version")), centerX, titleY, theme.titleColor());
        SocialText.centeredText(guiGraphics, font, Component.translatable("gui.mcasocial.humor.title"),
                centerX, topPos + 32 + theme.panelOffset(), theme.textColor());
        SocialText.centeredText(guiGraphics, font, name, centerX, topPos + 44 + theme.panelOffset(), theme.accentColor());
        super.render(guiGraphics, mouseX, mouseY, partialTicks);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalDelta, double delta) {
        // Rebuilds the entry list only to count it, then compares against the theme's visible row
        // count.
        int maxOffset = Math.max(0, menuEntries().size() - theme.friendshipRows());
        if (maxOffset <= 0 || delta == 0) {
            return super.mouseScrolled(mouseX, mouseY, 0.0, delta);
        }
        // Moves one row per scroll event whatever the delta's size; a positive delta (wheel up)
        // moves back toward the top.
        scrollOffset += delta > 0 ? -1 : 1;
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxOffset));
        rebuildButtons();
        return true;
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while this screen is open.
        return false;
    }

    private record MenuEntry(String labelKey, String action) {
    }
}
