/*
 * Draws the home menu of the social interface in the chosen theme, with contacts, inbox and
 * interface-style buttons and a gear settings icon. The contacts and inbox buttons only send
 * request packets carrying the interface id to the server. The style and settings buttons open
 * local screens and pass on the interface id, delay mode and pending count so those values survive
 * the trip. For 420 ms after each init, render animates the panel into place by offsetting and
 * scaling it around its centre along a curve set by the theme.
 */
package com.ralsaria.mcasocial.client;

import com.ralsaria.mcasocial.network.ModMessages;
import com.ralsaria.mcasocial.network.RequestContactsPacket;
import com.ralsaria.mcasocial.network.RequestInboxPacket;
import com.ralsaria.mcasocial.social.DeliveryDelayMode;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Util;

public class SocialHomeScreen extends SocialInputScreen {
    private final SocialInterfaceTheme theme;
    private final int interfaceType;
    private int leftPos;
    private int topPos;
    private long timeOpened;
    private final DeliveryDelayMode delayMode;
    private final int pendingCount;
    private SocialIconButton settingsButton;

    /**
     * Defaults to SHORT delivery delay and no pending inbox items.
     */
    public SocialHomeScreen(int interfaceType) {
        this(interfaceType, DeliveryDelayMode.SHORT, 0);
    }

    public SocialHomeScreen(int interfaceType, DeliveryDelayMode delayMode) {
        this(interfaceType, delayMode, 0);
    }

    public SocialHomeScreen(int interfaceType, DeliveryDelayMode delayMode, int pendingCount) {
        this(SocialInterfaceTheme.fromId(interfaceType), delayMode, pendingCount);
    }

    /**
     * Every public constructor ends here after the id is resolved through fromId, so theme and
     * interfaceType always agree.
     */
    private SocialHomeScreen(SocialInterfaceTheme theme, DeliveryDelayMode delayMode, int pendingCount) {
        super(Component.translatable(theme.homeTitleKey()));
        this.theme = theme;
        this.interfaceType = theme.id();
        // A null delay mode becomes SHORT, and a negative pending count is raised to 0, so the
        // inbox subtitle never shows a negative number.
        this.delayMode = delayMode == null ? DeliveryDelayMode.SHORT : delayMode;
        this.pendingCount = Math.max(0, pendingCount);
    }

    @Override
    protected void init() {
        super.init();
        this.leftPos = (this.width - this.theme.imageWidth()) / 2;
        this.topPos = (this.height - this.theme.imageHeight()) / 2;
        // Reset on each init, so the opening animation and the open sound replay whenever init
        // runs again.
        this.timeOpened = Util.getMillis();
        SocialUiSounds.playOpen(this.theme);

        int buttonWidth = this.theme.menuButtonWidth();
        int buttonHeight = 30;
        int startX = this.leftPos + (this.theme.imageWidth() - buttonWidth) / 2;
        // The magic mirror's list starts lower, at 105 instead of 84. The three buttons are spaced
        // 38 pixels apart.
        int startY = this.topPos + (this.theme == SocialInterfaceTheme.MAGIC_MIRROR ? 105 : 84);

        addRenderableWidget(new SocialMenuButton(
            startX,
            startY,
            buttonWidth,
            buttonHeight,
            this.theme.menuButtons(),
            Component.translatable("gui.mcasocial.home.contacts"),
                btn -> ModMessages.sendToServer(new RequestContactsPacket(this.interfaceType))
        ));
        // Shows the empty text at zero, and otherwise the pending count as a translation argument.
        Component inboxSubtitle = this.pendingCount == 0
            ? Component.translatable("gui.mcasocial.home.inbox.empty")
            : Component.translatable("gui.mcasocial.home.inbox.pending", this.pendingCount);
        addRenderableWidget(new SocialMenuButton(
            startX,
            startY + 38,
            buttonWidth,
            buttonHeight,
            this.theme.menuButtons(),
            Component.translatable("gui.mcasocial.home.inbox"),
            inboxSubtitle,
            this.theme.mutedColor(),
                btn -> ModMessages.sendToServer(new RequestInboxPacket(this.interfaceType))
        ));
        addRenderableWidget(new SocialMenuButton(
            startX,
            startY + 76,
            buttonWidth,
            buttonHeight,
            this.theme.menuButtons(),
            Component.translatable("gui.mcasocial.home.interface_style"),
            btn -> minecraft.gui.setScreen(new InterfaceSettingsScreen(this.interfaceType, this.delayMode, this.pendingCount))
        ));

        // The mirror gear is 20 px at a fixed spot. Other themes use 16 px, 28 px in from the
        // right edge. The last size argument is the full texture size: 20 for mirror, 32 for phone
        // or letter, 64 for the remaining theme.
        int gearSize = this.theme == SocialInterfaceTheme.MAGIC_MIRROR ? 20 : 16;
        this.settingsButton = addRenderableWidget(new SocialIconButton(
            this.leftPos + (this.theme == SocialInterfaceTheme.MAGIC_MIRROR ? 151 : this.theme.imageWidth() - 28),
            this.topPos + (this.theme == SocialInterfaceTheme.MAGIC_MIRROR ? 57 : 18),
            gearSize,
            this.theme == SocialInterfaceTheme.MAGIC_MIRROR ? 20 : (this.theme == SocialInterfaceTheme.PHONE || this.theme == SocialInterfaceTheme.LETTER ? 32 : 64),
            this.theme.settingsTexture(),
            this.theme.settingsHoverTexture(),
            Component.translatable("gui.mcasocial.settings.title"),
            btn -> minecraft.gui.setScreen(new SocialSettingsScreen(this.interfaceType, this.delayMode, this.pendingCount))
        ));
    }

    @Override
    public void renderBackground(GuiGraphicsExtractor guiGraphics, int backgroundMouseX, int backgroundMouseY, float backgroundDelta) {
    }

    @Override
    public void render(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTicks) {
        // Drawn before the matrix is pushed, so the dimming stays still while the panel animates.
        guiGraphics.fill(0, 0, this.width, this.height, 0x90000000);
        HomeMotion motion = homeMotion();
        int centerX = this.leftPos + this.theme.imageWidth() / 2;
        int centerY = this.topPos + this.theme.imageHeight() / 2;
        // Translating to the centre plus the offset, scaling, then translating back makes the
        // panel scale about its own centre rather than the screen corner.
        guiGraphics.pose().pushMatrix();
        guiGraphics.pose().translate(centerX + motion.xOffset(), centerY + motion.yOffset());
        guiGraphics.pose().scale(motion.scale(), motion.scale());
        guiGraphics.pose().translate(-centerX, -centerY);
        this.theme.drawBackground(guiGraphics, this.leftPos, this.topPos);
        Component title = Component.translatable(this.theme.homeTitleKey());
        SocialText.centeredText(guiGraphics, this.font, title, centerX, this.topPos + (this.theme == SocialInterfaceTheme.MAGIC_MIRROR ? 61 : 43), this.theme.titleColor());
        SocialText.centeredText(
            guiGraphics,
            this.font,
            Component.translatable("gui.mcasocial.version"),
            centerX,
            this.topPos + (this.theme == SocialInterfaceTheme.MAGIC_MIRROR ? 74 : 55),
            this.theme.mutedColor()
        );
        // Widgets render inside the pushed matrix, so the buttons move and scale together with the
        // panel.
        super.render(guiGraphics, mouseX, mouseY, partialTicks);
        guiGraphics.pose().popMatrix();
        // The tooltip is queued after popMatrix, so it uses the raw mouse coordinates.
        if (this.settingsButton != null && this.settingsButton.isHoveredOrFocused()) {
            guiGraphics.setTooltipForNextFrame(this.font, Component.translatable("gui.mcasocial.settings.tooltip"), mouseX, mouseY);
        }
    }

    private HomeMotion homeMotion() {
        // Progress runs from 0 to 1 over 420 ms. At 210 ms, progress is 0.5 and eased is 0.875, so
        // the phone sits 34 × 0.125 = 4.25 px low at a scale of 0.995.
        float progress = Math.min(1f, (Util.getMillis() - this.timeOpened) / 420f);
        float eased = easeOutCubic(progress);
        return switch (this.theme) {
            case PHONE -> new HomeMotion(0, 34 * (1 - eased), 0.96f + 0.04f * eased);
            case LETTER -> new HomeMotion(-28 * (1 - eased), -10 * (1 - eased), 0.98f + 0.02f * eased);
            case CRYSTAL -> {
                // The crystal scale uses the overshooting curve, so it briefly grows past full
                // size before settling. Its offset still uses the cubic curve.
                float elastic = easeOutBack(progress);
                yield new HomeMotion(0, 18 * (1 - eased), 0.92f + 0.08f * elastic);
            }
            case MAGIC_MIRROR -> new HomeMotion(0, 12 * (1 - eased), 0.96f + 0.04f * eased);
        };
    }

    private float easeOutCubic(float value) {
        return 1 - (float) Math.pow(1 - value, 3);
    }

    private float easeOutBack(float value) {
        float c1 = 1.70158f;
        float c3 = c1 + 1;
        // Gives 0 at value 0 (1 − 2.70158 + 1.70158) and 1 at value 1, overshooting above 1 in
        // between.
        return 1 + c3 * (float) Math.pow(value - 1, 3) + c1 * (float) Math.pow(value - 1, 2);
    }

    private record HomeMotion(float xOffset, float yOffset, float scale) {
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
