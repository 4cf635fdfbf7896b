/*
 * Builds the magic-mirror home screen for one social contact. It centres the themed panel, lays
 * out six action buttons in a two-column grid plus a settings icon, and draws the contact's header
 * and relationship metrics. Each action button replaces this screen with a sub-screen and forwards
 * the contact stats this screen was built with, along with the MAGIC_MIRROR interface type.
 * leftPos and topPos are set in init and then read by render, mouseClicked and the portrait
 * helpers. A non-null contactUuid marks a contact reached by uuid: gifts are refused and that uuid
 * goes to the portrait and insight calls.
 */
package com.ralsaria.mcasocial.client;

import com.ralsaria.mcasocial.social.RelationshipActionCatalog;
import com.ralsaria.mcasocial.social.SocialAgeStage;
import com.ralsaria.mcasocial.social.SocialInterfaceType;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public final class MagicMirrorSocialScreen extends SocialInputScreen {
    private static final SocialInterfaceTheme THEME = SocialInterfaceTheme.MAGIC_MIRROR;
    private static final Identifier BUTTONS =
            Identifier.fromNamespaceAndPath("mcasocial", "textures/gui/magic_mirror_action_buttons.png");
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
    private final UUID contactUuid;
    private int leftPos;
    private int topPos;

    public MagicMirrorSocialScreen(int entityId, String name, String personality, int affinity,
                                   int romance, int trust, boolean baby, boolean minor, boolean family,
                                   boolean spouse, SocialAgeStage ageStage, UUID contactUuid) {
        super(Component.translatable(THEME.homeTitleKey()));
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
        // When the caller passes no age stage, one is derived from the baby and minor flags, so
        // the sub-screens opened below still receive a stage.
        this.ageStage = ageStage == null ? SocialAgeStage.fromFlags(baby, minor) : ageStage;
        this.contactUuid = contactUuid;
    }

    @Override
    protected void init() {
        super.init();
        // Centres the panel in the window; for example, an image 200 wide in a 400-wide window
        // gives leftPos 100.
        leftPos = (width - THEME.imageWidth()) / 2;
        topPos = (height - THEME.imageHeight()) / 2;
        // Buttons form two columns 78 apart, at 26 and 104 from the panel's left edge. Rows start
        // 153 below its top and are 32 apart. Each button is 70 wide, which leaves an 8-pixel gap
        // between the columns.
        int left = leftPos + 26;
        int right = leftPos + 104;
        int y = topPos + 153;
        // Babies, minors and family members get an affection label in place of the romance one;
        // both labels still call openRelationship.
        boolean affection = baby || minor || family;
        addRenderableWidget(new MirrorActionButton(left, y, Component.translatable("gui.mcasocial.conversation.title"), button -> openFriendship()));
        addRenderableWidget(new MirrorActionButton(right, y, Component.translatable(affection
                ? "gui.mcasocial.relationship.affection.title"
                : "gui.mcasocial.relationship.romance.title"), button -> openRelationship()));
        addRenderableWidget(new MirrorActionButton(left, y + 32, Component.translatable("gui.mcasocial.humor.title"), button -> openHumor()));
        addRenderableWidget(new MirrorActionButton(right, y + 32, Component.translatable("gui.mcasocial.conflict.title"), button -> openConflict()));
        addRenderableWidget(new MirrorActionButton(left, y + 64, Component.translatable("gui.mcasocial.btn_gift"), button -> openGifts()));
        addRenderableWidget(new MirrorActionButton(right, y + 64, Component.translatable("gui.mcasocial.discovery.button"), button -> openInsight()));
        // The icon opens the interface settings screen preset to the magic-mirror style, and that
        // screen replaces this one.
        addRenderableWidget(new SocialIconButton(leftPos + 151, topPos + 57, 20, 20,
                THEME.settingsTexture(), THEME.settingsHoverTexture(),
                Component.translatable("gui.mcasocial.home.interface_style"), button ->
                Minecraft.getInstance().gui.setScreen(new InterfaceSettingsScreen(SocialInterfaceType.MAGIC_MIRROR))));
    }

    private void openFriendship() {
        Minecraft.getInstance().gui.setScreen(new FriendshipScreen(entityId, name, personality,
                affinity, romance, trust, baby, minor, family, spouse, ageStage, SocialInterfaceType.MAGIC_MIRROR, contactUuid));
    }

    private void openRelationship() {
        Minecraft.getInstance().gui.setScreen(new RelationshipScreen(entityId, name, personality,
                affinity, romance, trust, baby, minor, family, spouse, ageStage, SocialInterfaceType.MAGIC_MIRROR, contactUuid));
    }

    private void openHumor() {
        Minecraft.getInstance().gui.setScreen(new HumorScreen(entityId, name, personality,
                affinity, romance, trust, baby, minor, family, spouse, ageStage, SocialInterfaceType.MAGIC_MIRROR, contactUuid));
    }

    private void openConflict() {
        // Unlike the other sub-screens, the conflict and insight screens receive this screen
        // itself and not the contact's stats.
        Minecraft.getInstance().gui.setScreen(new ConflictScreen(this, SocialInterfaceType.MAGIC_MIRROR, entityId, contactUuid, family, name));
    }

    private void openGifts() {
        // Contacts reached by uuid cannot be sent gifts from here: the player only sees an overlay
        // message and no screen opens. The message is skipped when there is no local player.
        if (contactUuid != null) {
            if (Minecraft.getInstance().player != null) {
                Minecraft.getInstance().player.sendOverlayMessage(
                        Component.translatable("gui.mcasocial.contacts.remote_gift_disabled"));
            }
            return;
        }
        Minecraft.getInstance().gui.setScreen(new GiftScreen(entityId, name, family));
    }

    private void openInsight() {
        Minecraft.getInstance().gui.setScreen(new ContactInsightScreen(
                this, SocialInterfaceType.MAGIC_MIRROR, name, personality, ageStage));
    }

    /**
     * Left empty so the default background is not drawn; render paints its own dim layer instead.
     */
    @Override
    public void renderBackground(GuiGraphicsExtractor graphics, int backgroundMouseX, int backgroundMouseY, float backgroundDelta) {
    }

    @Override
    public void render(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTicks) {
        // Dims the whole window with translucent black (alpha 0x90) before the panel is drawn over
        // it.
        graphics.fill(0, 0, width, height, 0x90000000);
        THEME.drawBackground(graphics, leftPos, topPos);
        int center = leftPos + THEME.imageWidth() / 2;
        SocialText.centeredText(graphics, font,
                Component.translatable(THEME.homeTitleKey()).append(" ").append(Component.translatable("gui.mcasocial.version")),
                center, topPos + 61, 0xFFFFFF);
        ContactPortrait.renderProfileHeader(graphics, font, contactUuid, entityId, name,
                ClientSocialProfile.personalityDisplay(personality), leftPos, topPos,
                73, 95, 0.0F, THEME, 0xFFFFFF, 0xF0EEE8, 0x7FDBFF);
        // Friendship tiers are 3 from 100 up, 2 from 75, 1 from 50, and 0 below that. For example,
        // affinity 80 picks the key ending in amistad.2, and the raw number is shown beside it.
        int friendshipTier = affinity >= 100 ? 3 : affinity >= 75 ? 2 : affinity >= 50 ? 1 : 0;
        Component friendship = Component.translatable("gui.mcasocial.label.amistad")
                .append(Component.literal(": " + affinity + " ("))
                .append(Component.translatable("gui.mcasocial.tag.amistad." + friendshipTier))
                .append(Component.literal(")"));
        // Adult non-family contacts get this line at 124 with romance below at 136. For everyone
        // else it moves up to 116, leaving room for the kinship and trust lines at 127 and 138.
        // Negative affinity turns it red.
        drawMetric(graphics, friendship, center, topPos + (!baby && !minor && !family ? 124 : 116),
                affinity < 0 ? 0xFF7777 : 0x55FFAA);
        if (!baby && !minor && !family) {
            // Being a spouse overrides the score with tier 4; otherwise the thresholds are 75, 50
            // and 25, so romance 30 gives tier 1.
            int romanceTier = spouse ? 4 : romance >= 75 ? 3 : romance >= 50 ? 2 : romance >= 25 ? 1 : 0;
            drawMetric(graphics, Component.translatable("gui.mcasocial.label.romance")
                    .append(Component.literal(": " + romance + " ("))
                    .append(Component.translatable("gui.mcasocial.tag.romance." + romanceTier))
                    .append(Component.literal(")")), center, topPos + 136, romance < 0 ? 0xFF7777 : 0xFF77C8);
        } else {
            // Kinship only distinguishes family from none; the baby and minor flags are not shown
            // on this line.
            Component kinship = Component.translatable("gui.mcasocial.label.parentesco")
                    .append(Component.literal(": "))
                    .append(Component.translatable(family ? "gui.mcasocial.tag.familiar" : "gui.mcasocial.tag.ninguno"));
            drawMetric(graphics, kinship, center, topPos + 127, 0xB7C9FF);
            drawMetric(graphics, Component.translatable("gui.mcasocial.relationship.trust")
                    .append(Component.literal(": " + trust + " ("))
                    .append(Component.translatable(RelationshipActionCatalog.trustTagKey(trust)))
                    .append(Component.literal(")")), center, topPos + 138, 0x55CCFF);
        }
        // Widgets are drawn after the panel and metrics so the buttons appear on top of them.
        super.render(graphics, mouseX, mouseY, partialTicks);
        if (baby) {
            Component hint = Component.translatable("gui.mcasocial.hint.bebe");
            // Shrinks the baby hint to fit 128 pixels but never above 0.85; a 200-pixel hint gives
            // 0.64. The Math.max keeps an empty width from dividing by zero.
            float scale = Math.min(0.85F, 128.0F / Math.max(1, font.width(hint)));
            graphics.pose().pushMatrix();
            graphics.pose().translate(center, topPos + 246);
            graphics.pose().scale(scale, scale);
            SocialText.centeredText(graphics, font, hint, 0, 0, 0xB5C9FF);
            graphics.pose().popMatrix();
        }
        // Drawn last so the tooltip overlays the buttons. It takes the same layout arguments as
        // renderProfileHeader and refreshAt, so keep all three in step.
        ContactPortrait.renderRefreshTooltip(graphics, font, contactUuid, leftPos, topPos,
                73, 0.0F, THEME, mouseX, mouseY);
    }

    private void drawMetric(GuiGraphicsExtractor graphics, Component label, int centerX, int y, int color) {
        // Labels wider than 150 pixels are scaled down (200 pixels gives 0.75); shorter labels are
        // never enlarged.
        float scale = Math.min(1.0F, 150.0F / Math.max(1, font.width(label)));
        graphics.pose().pushMatrix();
        graphics.pose().translate(centerX, y);
        graphics.pose().scale(scale, scale);
        SocialText.centeredText(graphics, font, label, 0, 0, color);
        graphics.pose().popMatrix();
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // A click on the portrait's refresh area is consumed here and never reaches the buttons.
        if (ContactPortrait.refreshAt(contactUuid, entityId, leftPos, topPos,
                73, 0.0F, THEME, mouseX, mouseY, button)) {
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Fixed 70×24 button drawn from the mirror sheet: the normal frame is at v 0 and the hovered
     * or focused frame at v 26. The label is shrunk to fit 64 pixels and drawn 8 pixels below the
     * top.
     */
    private static final class MirrorActionButton extends Button {
        MirrorActionButton(int x, int y, Component message, Button.OnPress onPress) {
            super(x, y, 70, 24, message, onPress, Button.DEFAULT_NARRATION);
        }

        @Override
        public void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
            boolean hovered = isHoveredOrFocused();
            graphics.blit(RenderPipelines.GUI_TEXTURED, BUTTONS, getX(), getY(),
                    0.0F, hovered ? 26.0F : 0.0F, width, height, 256, 256);
            Font font = Minecraft.getInstance().font;
            float scale = Math.min(1.0F, 64.0F / Math.max(1, font.width(getMessage())));
            graphics.pose().pushMatrix();
            graphics.pose().translate(getX() + width / 2.0F, getY() + 8);
            graphics.pose().scale(scale, scale);
            SocialText.centeredText(graphics, font, getMessage(), 0, 0,
                    hovered ? 0xFFE6C16C : 0xFFFFFF);
            graphics.pose().popMatrix();
        }
    }
}
