/*
 * Builds a themed, scrollable menu of friendship conversation actions for one contact, picking the
 * button set from the relationship flags and sending the chosen action to the server. init centres
 * the panel from the theme's size, then rebuildButtons turns the current window of menuEntries
 * into buttons, and mouseScrolled moves that window and rebuilds. Most entries send a packet and
 * close the screen, the topics entry opens a narrative choice screen with this screen as parent,
 * and the back entry reopens the matching social screen. That social screen is chosen from the
 * theme id and gets every stored field passed back unchanged.
 */
package com.ralsaria.mcasocial.client;

import com.ralsaria.mcasocial.network.ContactInteractPacket;
import com.ralsaria.mcasocial.network.ModMessages;
import com.ralsaria.mcasocial.network.SocialInteractPacket;
import com.ralsaria.mcasocial.social.SocialAgeStage;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * Menu de funciones avanzadas: chismes, anécdotas, votos y planes de relación.
 */
public class FriendshipScreen extends SocialInputScreen {
    private final int entityId;
    private final String nombre;
    private final String personalidad;
    private final int afinidad;
    private final int romance;
    private final int trust;
    private final boolean isBaby;
    private final boolean isMinor;
    private final boolean isFamily;
    private final boolean isSpouse;
    private final SocialAgeStage ageStage;
    private final SocialInterfaceTheme theme;
    private final int interfaceType;
    private final UUID contactUuid;

    private int leftPos;
    private int topPos;
    private int scrollOffset;

    /**
     * Shorter form that fixes trust at 8 and derives the age stage from the baby and minor flags.
     */
    public FriendshipScreen(int entityId, String nombre, String personalidad, int afinidad, int romance, boolean isBaby, boolean isMinor, boolean isFamily, boolean isSpouse, int interfaceType, UUID contactUuid) {
        this(entityId, nombre, personalidad, afinidad, romance, 8, isBaby, isMinor, isFamily,
                isSpouse, SocialAgeStage.fromFlags(isBaby, isMinor), interfaceType, contactUuid);
    }

    public FriendshipScreen(int entityId, String nombre, String personalidad, int afinidad, int romance, int trust,
                            boolean isBaby, boolean isMinor, boolean isFamily, boolean isSpouse,
                            SocialAgeStage ageStage, int interfaceType, UUID contactUuid) {
        super(Component.translatable("gui.mcasocial.conversation.title"));
        this.entityId = entityId;
        this.nombre = nombre;
        this.personalidad = personalidad;
        this.afinidad = afinidad;
        this.romance = romance;
        this.trust = trust;
        this.isBaby = isBaby;
        this.isMinor = isMinor;
        this.isFamily = isFamily;
        this.isSpouse = isSpouse;
        // A null stage falls back to the flag-derived stage, so ageStage is never null when passed
        // on to the previous screen.
        this.ageStage = ageStage == null ? SocialAgeStage.fromFlags(isBaby, isMinor) : ageStage;
        this.theme = SocialInterfaceTheme.fromId(interfaceType);
        // The id is read back from the resolved theme rather than copied from the argument, so the
        // comparisons in openPreviousScreen and the contact packet both use the theme's own id.
        this.interfaceType = theme.id();
        this.contactUuid = contactUuid;
    }

    @Override
    protected void init() {
        super.init();
        leftPos = (this.width - theme.imageWidth()) / 2;
        topPos = (this.height - theme.imageHeight()) / 2;

        // Position must be computed before the buttons are built, since every button coordinate is
        // offset from leftPos and topPos.
        rebuildButtons();
    }

    /**
     * Replaces all widgets with buttons for the rows from scrollOffset onward. It is called again
     * after every scroll step because buttons sit at fixed positions rather than moving.
     */
    private void rebuildButtons() {
        clearWidgets();

        int buttonW = theme.menuButtonWidth();
        int buttonH = 30;
        int startX = leftPos + (theme.imageWidth() - buttonW) / 2;
        int startY = topPos + theme.actionListTop();
        int stepY = theme.friendshipStep();
        List<MenuEntry> entries = menuEntries();

        int visibleRows = visibleRows();
        int maxOffset = Math.max(0, entries.size() - visibleRows);
        // Clamps an offset left over from a larger list. With 12 entries and 6 visible rows the
        // offset stays within 0..6, and with 9 entries and 9 rows it is forced to 0.
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxOffset));

        for (int i = 0; i < visibleRows; i++) {
            int index = scrollOffset + i;
            if (index >= entries.size()) {
                break;
            }
            MenuEntry entry = entries.get(index);
            int y = startY + i * stepY;

            // A null action marks the back entry, so it is tested first and the equals call below
            // never runs on null.
            if (entry.action() == null) {
                addRenderableWidget(new SocialMenuButton(startX, y, buttonW, buttonH, theme.menuButtons(), 
                        Component.translatable(entry.labelKey()), btn -> openPreviousScreen()));
            } else if (entry.action().equals("open_topics")) {
                addRenderableWidget(new SocialMenuButton(startX, y, buttonW, buttonH, theme.menuButtons(), 
                        Component.translatable(entry.labelKey()), btn -> Minecraft.getInstance().gui.setScreen(
                                NarrativeChoiceScreen.topics(this, interfaceType, entityId, contactUuid, isFamily, nombre))));
            } else {
                addActionButton(startX, y, buttonW, buttonH, theme.menuButtons(), entry.labelKey(), entry.action());
            }
        }
    }

    private int visibleRows() {
        return theme.friendshipRows();
    }

    /**
     * Returns a new list on each call: seven base actions, the topics entry, three extra entries
     * only for a spouse who is neither baby nor minor, and the back entry always last. That gives
     * 9 or 12 entries.
     */
    private List<MenuEntry> menuEntries() {
        List<MenuEntry> entries = new ArrayList<>(List.of(
                new MenuEntry("gui.mcasocial.friendship.greet", "amistad_saludar"),
                new MenuEntry("gui.mcasocial.friendship.ask_day", "preguntar_dia"),
                new MenuEntry("gui.mcasocial.btn_praise", "elogiar"),
                new MenuEntry("gui.mcasocial.discovery.ask_interests", "preguntar_intereses"),
                new MenuEntry("gui.mcasocial.friendship.gossip", "chismear"),
                new MenuEntry("gui.mcasocial.friendship.story", "contar_anecdota"),
                new MenuEntry("gui.mcasocial.friendship.support", "dar_apoyo")
        ));
        entries.add(new MenuEntry("gui.mcasocial.narrative.topics", "open_topics"));
        if (isSpouse && !isBaby && !isMinor) {
            entries.add(new MenuEntry("gui.mcasocial.friendship.spouse_vows", "recordar_votos"));
            entries.add(new MenuEntry("gui.mcasocial.friendship.spouse_home", "hablar_hogar"));
            entries.add(new MenuEntry("gui.mcasocial.friendship.spouse_future", "planear_juntos"));
        }
        entries.add(new MenuEntry("gui.mcasocial.friendship.back", null));
        return entries;
    }

    /**
     * The click sends the action by contact uuid with the theme id when a uuid is present,
     * otherwise by entity id with the family flag. In both cases the screen then closes.
     */
    private void addActionButton(int x, int y, int w, int h, Identifier buttons, String labelKey, String action) {
        addRenderableWidget(new SocialMenuButton(x, y, w, h, buttons, Component.translatable(labelKey), btn -> {
            if (contactUuid != null) {
                ModMessages.sendToServer(new ContactInteractPacket(contactUuid, action, interfaceType));
            } else {
                ModMessages.sendToServer(new SocialInteractPacket(entityId, action, isFamily));
            }
            onClose();
        }));
    }

    /**
     * Any theme id other than letter, crystal or magic mirror falls through to the plain
     * SocialScreen.
     */
    private void openPreviousScreen() {
        if (interfaceType == SocialInterfaceTheme.LETTER.id()) {
            Minecraft.getInstance().gui.setScreen(new CardSocialScreen(entityId, nombre, personalidad, afinidad, romance, trust,
                    isBaby, isMinor, isFamily, isSpouse, ageStage, contactUuid));
        } else if (interfaceType == SocialInterfaceTheme.CRYSTAL.id()) {
            Minecraft.getInstance().gui.setScreen(new CrystalSocialScreen(entityId, nombre, personalidad, afinidad, romance, trust,
                    isBaby, isMinor, isFamily, isSpouse, ageStage, contactUuid));
        } else if (interfaceType == SocialInterfaceTheme.MAGIC_MIRROR.id()) {
            Minecraft.getInstance().gui.setScreen(new MagicMirrorSocialScreen(entityId, nombre, personalidad, afinidad, romance, trust,
                    isBaby, isMinor, isFamily, isSpouse, ageStage, contactUuid));
        } else {
            Minecraft.getInstance().gui.setScreen(new SocialScreen(entityId, nombre, personalidad, afinidad, romance, trust,
                    isBaby, isMinor, isFamily, isSpouse, ageStage, contactUuid));
        }
    }

    /**
     * Intentionally does nothing; render paints its own dim overlay and the theme backdrop
     * instead.
     */
    @Override
    public void renderBackground(GuiGraphicsExtractor guiGraphics, int backgroundMouseX, int backgroundMouseY, float backgroundDelta) {
    }

    @Override
    public void render(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTicks) {
        guiGraphics.fill(0, 0, this.width, this.height, 0x90000000);

        theme.drawBackground(guiGraphics, leftPos, topPos);

        int centerX = leftPos + theme.imageWidth() / 2;
        // The phone theme places the title 4 pixels lower than the others, and every text line is
        // also shifted by the theme's panel offset.
        int titleY = topPos + (theme == SocialInterfaceTheme.PHONE ? 20 : 16) + theme.panelOffset();

        SocialText.centeredText(guiGraphics, this.font,
                Component.translatable(theme.homeTitleKey()).append(" ").append(Component.translatable("gui.mcasocial.version")), centerX, titleY, theme.titleColor());
        SocialText.centeredText(guiGraphics, this.font,
                Component.translatable("gui.mcasocial.conversation.title"), centerX, topPos + 32 + theme.panelOffset(), theme.textColor());
        SocialText.centeredText(guiGraphics, this.font, nombre, centerX, topPos + 44 + theme.panelOffset(), theme.accentColor());

        // Called last so the buttons are drawn over the backdrop and text.
        super.render(guiGraphics, mouseX, mouseY, partialTicks);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalDelta, double delta) {
        // Recomputes the entry count the same way rebuildButtons does, so the clamp here matches
        // the one applied there.
        int maxOffset = Math.max(0, menuEntries().size() - visibleRows());
        if (maxOffset <= 0 || delta == 0.0) {
            // When there is nothing to scroll, the event is passed on with the horizontal
            // component dropped.
            return super.mouseScrolled(mouseX, mouseY, 0.0, delta);
        }

        // Wheel up (positive delta) moves one entry toward the top, and wheel down moves one
        // toward the bottom, whatever the delta's size.
        scrollOffset += delta > 0.0 ? -1 : 1;
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxOffset));
        rebuildButtons();
        return true;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Pairs a translation key with the action string sent to the server. A null action marks the
     * back button.
     */
    private record MenuEntry(String labelKey, String action) {
    }
}
