/*
 * Shows a themed panel describing one contact: a title, the contact's name, the current knowledge
 * stage, personality, life stage and three gift preferences. Each preference stays "unknown" until
 * the client's knowledge level reaches its threshold. init centers the theme's image in the window
 * and adds a single back button. render draws a dim overlay, the theme background, each text line
 * centered and shrunk to fit, and finally the widgets through super.render. render positions
 * everything from leftPos and topPos, so it relies on init having run first.
 */
package com.ralsaria.mcasocial.client;

import com.ralsaria.mcasocial.social.GiftCategory;
import com.ralsaria.mcasocial.social.SocialAgeStage;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ContactInsightScreen extends SocialInputScreen {
    private final Screen previousScreen;
    private final SocialInterfaceTheme theme;
    private final String contactName;
    private final String personality;
    private final SocialAgeStage ageStage;
    /**
     * Top-left corner of the themed image in screen coordinates, recomputed on every init so it
     * follows window resizes.
     */
    private int leftPos;
    private int topPos;

    public ContactInsightScreen(Screen previousScreen, int interfaceType, String contactName, String personality, SocialAgeStage ageStage) {
        super(Component.translatable("gui.mcasocial.discovery.title"));
        this.previousScreen = previousScreen;
        this.theme = SocialInterfaceTheme.fromId(interfaceType);
        this.contactName = contactName;
        this.personality = personality;
        this.ageStage = ageStage;
    }

    @Override
    protected void init() {
        super.init();
        // For a window 400 wide and an image 256 wide, leftPos is (400 - 256) / 2 = 72.
        this.leftPos = (this.width - this.theme.imageWidth()) / 2;
        this.topPos = (this.height - this.theme.imageHeight()) / 2;
        final int buttonWidth = this.theme.menuButtonWidth();
        final int startX = this.leftPos + (this.theme.imageWidth() - buttonWidth) / 2;
        // The button is fixed at 30 pixels high, and a click reopens the same previousScreen
        // instance that was passed in.
        this.addRenderableWidget(new SocialMenuButton(startX, this.topPos + this.theme.footerButtonY(), buttonWidth, 30, this.theme.menuButtons(), Component.translatable("gui.mcasocial.back"), button -> Minecraft.getInstance().gui.setScreen(this.previousScreen)));
    }

    @Override
    public void renderBackground(GuiGraphicsExtractor guiGraphics, int backgroundMouseX, int backgroundMouseY, float backgroundDelta) {
        // Intentionally empty: render() draws its own dimmed overlay.
    }

    @Override
    public void render(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTicks) {
        // This covers the whole window with translucent black, because renderBackground draws
        // nothing.
        guiGraphics.fill(0, 0, this.width, this.height, 0x90000000);
        this.theme.drawBackground(guiGraphics, this.leftPos, this.topPos);
        final int centerX = this.leftPos + this.theme.imageWidth() / 2;
        // MAGIC_MIRROR uses a fixed offset of 28 instead of panelOffset. It also places the
        // preference rows 18 pixels apart instead of 20.
        final int contentY = this.theme == SocialInterfaceTheme.MAGIC_MIRROR ? 28 : this.theme.panelOffset();
        // The level is read from the client profile on every frame. It also picks the stage
        // label's key suffix, for example ".stage.3".
        final int knowledge = ClientSocialProfile.knowledgeLevel();

        SocialText.centeredText(guiGraphics, this.font, Component.translatable("gui.mcasocial.discovery.title"), centerX, this.topPos + 25 + contentY, this.theme.titleColor());
        SocialText.centeredText(guiGraphics, this.font, this.contactName, centerX, this.topPos + 38 + contentY, this.theme.accentColor());
        this.drawLine(guiGraphics, Component.translatable("gui.mcasocial.discovery.stage").append(Component.literal(": ")).append(Component.translatable("gui.mcasocial.discovery.stage." + knowledge)), centerX, this.topPos + 58 + contentY, this.theme.textColor());
        this.drawLine(guiGraphics, Component.translatable("gui.mcasocial.personality").append(Component.literal(": ")).append(ClientSocialProfile.personalityDisplay(this.personality)), centerX, this.topPos + 75 + contentY, 0x55CCFF);

        this.drawLine(guiGraphics, Component.translatable("gui.mcasocial.discovery.life_stage").append(Component.literal(": "))
                .append(Component.translatable("gui.mcasocial.discovery.life_stage." + this.lifeStageKey())), centerX, this.topPos + 91 + contentY, this.theme.mutedColor());
        // The reveal thresholds are favorite at 2, liked at 3 and disliked at 4. At knowledge 3,
        // favorite and liked are shown and disliked stays unknown.
        this.drawPreference(guiGraphics, "favorite", ClientSocialProfile.favoriteGiftCategory(), knowledge >= 2, centerX, this.topPos + (this.theme == SocialInterfaceTheme.MAGIC_MIRROR ? 114 : 119) + contentY, 0xFF77C8);
        this.drawPreference(guiGraphics, "liked", ClientSocialProfile.likedGiftCategory(), knowledge >= 3, centerX, this.topPos + (this.theme == SocialInterfaceTheme.MAGIC_MIRROR ? 132 : 139) + contentY, 0x55FF55);
        this.drawPreference(guiGraphics, "disliked", ClientSocialProfile.dislikedGiftCategory(), knowledge >= 4, centerX, this.topPos + (this.theme == SocialInterfaceTheme.MAGIC_MIRROR ? 150 : 159) + contentY, 0xFF7777);
        super.render(guiGraphics, mouseX, mouseY, partialTicks);
    }

    private void drawPreference(GuiGraphicsExtractor guiGraphics, String type, String category, boolean revealed, int centerX, int y, int color) {
        // A null or blank category falls back to the unknown label even once the preference is
        // revealed.
        final Component value = revealed && category != null && !category.isBlank()
                ? Component.translatable(GiftCategory.fromId(category).translationKey())
                : Component.translatable("gui.mcasocial.discovery.unknown");
        this.drawLine(guiGraphics, Component.translatable("gui.mcasocial.discovery.preference." + type).append(Component.literal(": ")).append(value), centerX, y, color);
    }

    private String lifeStageKey() {
        // Any stage other than BABY, CHILD or TEEN maps to the adult key.
        return switch (this.ageStage) {
            case BABY -> "baby";
            case CHILD -> "child";
            case TEEN -> "teen";
            default -> "adult";
        };
    }

    private void drawLine(GuiGraphicsExtractor guiGraphics, Component text, int centerX, int y, int color) {
        final int available = this.theme.imageWidth() - 24;
        final int textWidth = this.font.width(text);
        // Text only shrinks when it is wider than the image minus a 24-pixel margin, and never
        // below 0.68. With an image 256 wide, 232 pixels are available, so text 290 wide scales to
        // 0.8. Text 400 wide would need 0.58, so it is clamped to 0.68 and still runs past the
        // margin.
        final float scale = textWidth <= available ? 1.0F : Math.max(0.68F, (float) available / textWidth);
        // The translate is applied before the scale and the text is drawn at the origin, so
        // scaling shrinks the line around its own center. The push and pop keep this transform
        // from affecting later draws.
        guiGraphics.pose().pushMatrix();
        guiGraphics.pose().translate(centerX, y);
        guiGraphics.pose().scale(scale, scale);
        SocialText.centeredText(guiGraphics, this.font, text, 0, 0, color);
        guiGraphics.pose().popMatrix();
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false lets the game keep running while this screen is open.
        return false;
    }
}
