/*
 * Shows a scrollable list of relationship actions for one character, taken from
 * RelationshipActionCatalog and narrowed to affection actions (when the character is a baby, a
 * minor or family) or to romance actions otherwise. The constructor fixes every value the screen
 * uses. init centres the theme panel and calls rebuildButtons, which rebuilds only the window of
 * menuEntries that starts at scrollOffset. mouseScrolled moves that window and rebuilds it.
 * Pressing an unlocked action sends its id to the server, as a contact packet when a contact UUID
 * is set and as an entity packet otherwise, then closes the screen. The trailing back entry
 * reopens the screen that matches the interface type.
 */
package com.ralsaria.mcasocial.client;

import com.ralsaria.mcasocial.network.ContactInteractPacket;
import com.ralsaria.mcasocial.network.ModMessages;
import com.ralsaria.mcasocial.network.SocialInteractPacket;
import com.ralsaria.mcasocial.social.RelationshipActionCatalog;
import com.ralsaria.mcasocial.social.SocialAgeStage;
import com.ralsaria.mcasocial.social.SocialInterfaceType;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public class RelationshipScreen extends SocialInputScreen {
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
    private final boolean affection;
    private int leftPos;
    private int topPos;
    private int scrollOffset;

    public RelationshipScreen(
        int entityId,
        String name,
        String personality,
        int affinity,
        int romance,
        int trust,
        boolean baby,
        boolean minor,
        boolean family,
        boolean spouse,
        SocialAgeStage ageStage,
        int interfaceType,
        UUID contactUuid
    ) {
        // The romance title is used only when none of baby, minor or family is set, which is the
        // inverse of the affection field set below.
        super(Component.translatable(!baby && !minor && !family
            ? "gui.mcasocial.relationship.romance.title"
            : "gui.mcasocial.relationship.affection.title"));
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
        // Falling back to the flags keeps ageStage non-null, so the switches in affectionRole and
        // relationshipCategoryTitle always have a stage to match.
        this.ageStage = ageStage == null ? SocialAgeStage.fromFlags(baby, minor) : ageStage;
        this.theme = SocialInterfaceTheme.fromId(interfaceType);
        // The theme's own id is stored rather than the raw argument, so channelKey, the packets
        // and openPreviousScreen all use the same interface as the drawn theme.
        this.interfaceType = this.theme.id();
        this.contactUuid = contactUuid;
        // True when any of the three flags is set. It chooses the affection category in
        // menuEntries and the blue category colour in render.
        this.affection = baby || minor || family;
    }

    @Override
    protected void init() {
        super.init();
        // leftPos and topPos must be set before rebuildButtons, because every button position is
        // derived from them.
        this.leftPos = (this.width - this.theme.imageWidth()) / 2;
        this.topPos = (this.height - this.theme.imageHeight()) / 2;
        rebuildButtons();
    }

    private void rebuildButtons() {
        // Removes the previous rows so that each scroll replaces the visible buttons instead of
        // stacking new ones on top.
        clearWidgets();
        List<MenuEntry> entries = menuEntries();
        int visibleRows = this.theme.friendshipRows();
        int maxOffset = Math.max(0, entries.size() - visibleRows);
        // Clamps an offset that may be stale, for example after init runs again. With 9 entries
        // and 5 visible rows, maxOffset is 4, so an offset of 6 becomes 4 and the screen shows
        // entries 4 to 8.
        this.scrollOffset = Math.max(0, Math.min(this.scrollOffset, maxOffset));
        int buttonWidth = this.theme.menuButtonWidth();
        int buttonHeight = 30;
        int startX = this.leftPos + (this.theme.imageWidth() - buttonWidth) / 2;
        int startY = this.topPos + this.theme.actionListTop();

        for (int row = 0; row < visibleRows; row++) {
            int entryIndex = this.scrollOffset + row;
            // Stops early when the list has fewer entries than the theme has rows.
            if (entryIndex >= entries.size()) {
                break;
            }

            MenuEntry entry = entries.get(entryIndex);
            int y = startY + row * this.theme.friendshipStep();
            // Only the back entry has a null action, so it alone reopens the previous screen.
            // Every other button sends its catalog id.
            SocialMenuButton button = new SocialMenuButton(
                startX,
                y,
                buttonWidth,
                buttonHeight,
                this.theme.menuButtons(),
                entry.label(),
                entry.requirement(),
                0xFF5555,
                entry.action() == null ? ignored -> openPreviousScreen() : ignored -> sendAction(entry.action())
            );
            // Locked entries stay visible so their requirement text shows, but they cannot be
            // pressed.
            button.active = entry.unlocked();
            addRenderableWidget(button);
        }
    }

    private List<MenuEntry> menuEntries() {
        List<MenuEntry> entries = new ArrayList<>();
        String role = affectionRole();
        List<RelationshipActionCatalog.Definition> definitions = new ArrayList<>(RelationshipActionCatalog.all());
        if (this.spouse) {
            // Moves spouse-only definitions to the front for spouses. If right is spouse-only and
            // left is not, compare returns 1 and left sorts after right. List.sort is stable, so
            // catalog order holds within each group. The sort acts on the local copy made above.
            definitions.sort((left, right) -> Boolean.compare(right.spouseOnly(), left.spouseOnly()));
        }
        for (RelationshipActionCatalog.Definition definition : definitions) {
            // An affection entry must match both the category and the role for the age stage. A
            // romance entry only needs the romance category.
            boolean matches = this.affection
                ? definition.category().equals("affection") && definition.role().equals(role)
                : definition.category().equals("romance");
            // Non-spouses never see spouse-only actions, not even as locked entries.
            if (!matches || definition.spouseOnly() && !this.spouse) {
                continue;
            }

            boolean unlocked = isUnlocked(definition);
            Component label = Component.translatable(labelKey(definition));
            Component requirement = unlocked ? null : lockRequirement(definition);
            entries.add(new MenuEntry(label, requirement, definition.id(), unlocked));
        }

        // The back entry always comes last, is always unlocked and has no action id.
        entries.add(new MenuEntry(Component.translatable("gui.mcasocial.friendship.back"), null, null, true));
        return entries;
    }

    private String affectionRole() {
        return switch (this.ageStage) {
            case BABY -> "baby";
            case CHILD -> "child";
            case TEEN -> "teen";
            case ADULT -> "adult_family";
        };
    }

    /**
     * The checks run in a fixed order. Spouse-only actions depend only on the spouse flag. Romance
     * actions are open to spouses whatever their stats. Everything else needs all three minimums,
     * inclusive: affinity 50 meets a minimum of 50.
     */
    private boolean isUnlocked(RelationshipActionCatalog.Definition definition) {
        if (definition.spouseOnly()) {
            return this.spouse;
        }
        if (definition.romanceAction() && this.spouse) {
            return true;
        }
        return this.affinity >= definition.minAffinity()
            && this.romance >= definition.minRomance()
            && this.trust >= definition.minTrust();
    }

    /**
     * Reports only the first unmet threshold, in the order affinity, romance, trust. With affinity
     * 20 against a minimum of 30 and romance 0 against 10, only the affinity message with 30
     * appears. Trust is the fallback once the other two pass.
     */
    private Component lockRequirement(RelationshipActionCatalog.Definition definition) {
        if (definition.spouseOnly()) {
            return Component.translatable("gui.mcasocial.relationship.requires.spouse");
        }
        if (this.affinity < definition.minAffinity()) {
            return Component.translatable("gui.mcasocial.relationship.requires.affinity", definition.minAffinity());
        }
        if (this.romance < definition.minRomance()) {
            return Component.translatable("gui.mcasocial.relationship.requires.romance", definition.minRomance());
        }
        return Component.translatable("gui.mcasocial.relationship.requires.trust", definition.minTrust());
    }

    private String labelKey(RelationshipActionCatalog.Definition definition) {
        // Only these six ids get a channel suffix on their translation key, for example the label
        // key plus ".phone".
        if (definition.id().equals("romance_mano")
            || definition.id().equals("romance_abrazar")
            || definition.id().equals("romance_besar")
            || definition.id().equals("romance_beso_conyuge")
            || definition.id().equals("carino_bebe_arrullar")
            || definition.id().equals("carino_bebe_mimar")) {
            return definition.labelKey() + "." + channelKey();
        }
        return definition.labelKey();
    }

    private String channelKey() {
        // Without a contact UUID the interaction is in person, so "face" is used whatever the
        // interface type.
        if (this.contactUuid == null) {
            return "face";
        }

        // Crystal and magic mirror share the "crystal" wording. Any other id, phone included,
        // falls to "phone".
        return switch (this.interfaceType) {
            case SocialInterfaceType.LETTER -> "letter";
            case SocialInterfaceType.CRYSTAL, SocialInterfaceType.MAGIC_MIRROR -> "crystal";
            default -> "phone";
        };
    }

    /**
     * The contact packet carries the interface type, while the entity packet carries the family
     * flag instead.
     */
    private void sendAction(String action) {
        if (this.contactUuid != null) {
            ModMessages.sendToServer(new ContactInteractPacket(this.contactUuid, action, this.interfaceType));
        } else {
            ModMessages.sendToServer(new SocialInteractPacket(this.entityId, action, this.family));
        }
        // The screen closes right after one action is sent, so an action can be sent only once per
        // opening.
        onClose();
    }

    private void openPreviousScreen() {
        // Passes every stored value back so the previous screen reopens with the same character
        // data. Any interface that is not letter, crystal or mirror returns to SocialScreen.
        if (this.interfaceType == SocialInterfaceType.LETTER) {
            Minecraft.getInstance().gui.setScreen(new CardSocialScreen(
                this.entityId, this.name, this.personality, this.affinity, this.romance, this.trust,
                this.baby, this.minor, this.family, this.spouse, this.ageStage, this.contactUuid
            ));
        } else if (this.interfaceType == SocialInterfaceType.CRYSTAL) {
            Minecraft.getInstance().gui.setScreen(new CrystalSocialScreen(
                this.entityId, this.name, this.personality, this.affinity, this.romance, this.trust,
                this.baby, this.minor, this.family, this.spouse, this.ageStage, this.contactUuid
            ));
        } else if (this.interfaceType == SocialInterfaceType.MAGIC_MIRROR) {
            Minecraft.getInstance().gui.setScreen(new MagicMirrorSocialScreen(
                this.entityId, this.name, this.personality, this.affinity, this.romance, this.trust,
                this.baby, this.minor, this.family, this.spouse, this.ageStage, this.contactUuid
            ));
        } else {
            Minecraft.getInstance().gui.setScreen(new SocialScreen(
                this.entityId, this.name, this.personality, this.affinity, this.romance, this.trust,
                this.baby, this.minor, this.family, this.spouse, this.ageStage, this.contactUuid
            ));
        }
    }

    /**
     * Left empty so no default background is drawn. render paints its own dimming fill first.
     */
    @Override
    public void renderBackground(GuiGraphicsExtractor guiGraphics, int backgroundMouseX, int backgroundMouseY, float backgroundDelta) {
    }

    @Override
    public void render(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTicks) {
        // Semi-transparent black (alpha 0x90) over the whole window, behind the themed panel.
        guiGraphics.fill(0, 0, this.width, this.height, 0x90000000);
        this.theme.drawBackground(guiGraphics, this.leftPos, this.topPos);

        int centerX = this.leftPos + this.theme.imageWidth() / 2;
        // The phone theme places the title 4 pixels lower than the other themes, before the
        // theme's panel offset is added.
        int titleY = this.topPos + (this.theme == SocialInterfaceTheme.PHONE ? 20 : 16) + this.theme.panelOffset();
        SocialText.centeredText(guiGraphics, this.font, Component.translatable(this.theme.homeTitleKey()).append(" ").append(Component.translatable("gui.mcasocial.version")), centerX, titleY, this.theme.titleColor());
        // Blue marks the affection menu and pink marks the romance menu.
        int categoryColor = this.affection ? 0x55CCFF : 0xFF77C8;
        SocialText.centeredText(guiGraphics, this.font, relationshipCategoryTitle(), centerX, this.topPos + 32 + this.theme.panelOffset(), categoryColor);
        SocialText.centeredText(guiGraphics, this.font, this.name, centerX, this.topPos + 44 + this.theme.panelOffset(), this.theme.accentColor());
        // Widgets are drawn last so the buttons sit above the panel and the header text.
        super.render(guiGraphics, mouseX, mouseY, partialTicks);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalDelta, double delta) {
        // Rebuilds the entry list to get the same count that rebuildButtons uses, so both clamp to
        // the same maxOffset.
        int maxOffset = Math.max(0, menuEntries().size() - this.theme.friendshipRows());
        // When there is nothing to scroll or no vertical movement, the event goes to the base
        // screen with the horizontal delta set to 0.
        if (maxOffset <= 0 || delta == 0) {
            return super.mouseScrolled(mouseX, mouseY, 0, delta);
        }
        // Each wheel event moves exactly one row whatever its size. A positive delta (wheel up)
        // moves back toward the first entry.
        this.scrollOffset += delta > 0 ? -1 : 1;
        this.scrollOffset = Math.max(0, Math.min(this.scrollOffset, maxOffset));
        rebuildButtons();
        return true;
    }

    @Override
    public boolean isPauseScreen() {
        // Keeps the game running while this menu is open.
        return false;
    }

    /**
     * The spouse title overrides everything. Non-affection menus reuse the romance title.
     * Affection menus pick a title by age stage, with family variants for children and teens.
     */
    private Component relationshipCategoryTitle() {
        if (this.spouse) {
            return Component.translatable("gui.mcasocial.relationship.category.spouse");
        }
        if (!this.affection) {
            return Component.translatable("gui.mcasocial.relationship.romance.title");
        }
        return switch (this.ageStage) {
            case BABY -> Component.translatable("gui.mcasocial.relationship.category.baby");
            case CHILD -> Component.translatable(this.family
                ? "gui.mcasocial.relationship.category.child_family"
                : "gui.mcasocial.relationship.category.child");
            case TEEN -> Component.translatable(this.family
                ? "gui.mcasocial.relationship.category.teen_family"
                : "gui.mcasocial.relationship.category.teen");
            case ADULT -> Component.translatable("gui.mcasocial.relationship.category.adult_family");
        };
    }

    /**
     * requirement is null when the entry is unlocked, and a null action marks the back entry.
     */
    private record MenuEntry(Component label, Component requirement, String action, boolean unlocked) {
    }
}
