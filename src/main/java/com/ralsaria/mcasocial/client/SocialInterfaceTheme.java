/*
 * Defines the four visual skins of the social screens: each skin's texture locations, drawn panel
 * size, list row counts and spacing, and colours. Callers pick a skin with fromId and then read
 * its accessors or call drawBackground. MAGIC_MIRROR differs from the other three in several
 * layout methods and in how its background is drawn. Every value is fixed, except the mirror's
 * flag animation, which reads Util.getMillis at draw time.
 */
package com.ralsaria.mcasocial.client;

import com.ralsaria.mcasocial.social.SocialInterfaceType;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Util;

public enum SocialInterfaceTheme {
    /**
     * Constructor arguments in order: id, drawn width, drawn height, square texture sheet size,
     * background path, menu-button sheet path, home title translation key, contact rows, contact
     * step, friendship rows, friendship step.
     */
    PHONE(0, 157, 251, 256, "textures/gui/smartphone_ui.png", "textures/gui/botones_menu_celular.png",
            "gui.mcasocial.home.phone_title", 4, 33, 5, 35),
    LETTER(1, 165, 279, 512, "textures/gui/carta_fondo.png", "textures/gui/botones_menu_carta.png",
            "gui.mcasocial.home.card_title", 4, 35, 5, 35),
    CRYSTAL(2, 160, 278, 512, "textures/gui/crystal_ui.png", "textures/gui/crystal_buttons_2.png",
            "gui.mcasocial.home.crystal_title", 4, 35, 5, 35),
    MAGIC_MIRROR(3, 200, 320, 512, "textures/gui/magic_mirror_ui.png", "textures/gui/magic_mirror_menu_buttons.png",
            "gui.mcasocial.home.magic_mirror_title", 4, 31, 5, 32);

    /**
     * Exposed through id() only; fromId maps through SocialInterfaceType constants, not through
     * this field.
     */
    private final int id;
    private final int imageWidth;
    private final int imageHeight;
    /**
     * Passed to blit as both sheet width and sheet height, so each sheet is treated as square.
     */
    private final int textureSize;
    private final Identifier background;
    private final Identifier menuButtons;
    private final String homeTitleKey;
    private final int contactRows;
    private final int contactStep;
    private final int friendshipRows;
    private final int friendshipStep;
    /**
     * Strip of 25-pixel-wide, 83-pixel-tall frames: the left flag uses frames 0 to 3 and the right
     * flag uses frames 4 to 7.
     */
    private static final Identifier MIRROR_FLAGS = texture("textures/gui/magic_mirror_flags.png");

    SocialInterfaceTheme(int id, int imageWidth, int imageHeight, int textureSize, String background,
                         String menuButtons, String homeTitleKey, int contactRows, int contactStep,
                         int friendshipRows, int friendshipStep) {
        this.id = id;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.textureSize = textureSize;
        this.background = texture(background);
        this.menuButtons = texture(menuButtons);
        this.homeTitleKey = homeTitleKey;
        this.contactRows = contactRows;
        this.contactStep = contactStep;
        this.friendshipRows = friendshipRows;
        this.friendshipStep = friendshipStep;
    }

    /**
     * Any id that normalize does not turn into LETTER, CRYSTAL or MAGIC_MIRROR falls through to
     * PHONE.
     */
    public static SocialInterfaceTheme fromId(int id) {
        return switch (SocialInterfaceType.normalize(id)) {
            case SocialInterfaceType.LETTER -> LETTER;
            case SocialInterfaceType.CRYSTAL -> CRYSTAL;
            case SocialInterfaceType.MAGIC_MIRROR -> MAGIC_MIRROR;
            default -> PHONE;
        };
    }

    /**
     * Every texture of this enum lives in the mcasocial namespace.
     */
    private static Identifier texture(String path) {
        return Identifier.fromNamespaceAndPath("mcasocial", path);
    }

    public int id() {
        return this.id;
    }

    public int imageWidth() {
        return this.imageWidth;
    }

    public int imageHeight() {
        return this.imageHeight;
    }

    public int textureSize() {
        return this.textureSize;
    }

    public Identifier background() {
        return this.background;
    }

    public void drawBackground(GuiGraphicsExtractor guiGraphics, int x, int y) {
        // The mirror frame is a 167 by 289 region placed at (16, 15), leaving room for the flags.
        // The right flag at x + 175, 25 wide, ends at x + 200, which matches the mirror's
        // imageWidth.
        if (this == MAGIC_MIRROR) {
            // Mirror frame is drawn inset, with animated flags on both sides.
            guiGraphics.blit(RenderPipelines.GUI_TEXTURED, this.background, x + 16, y + 15, 0.0F, 0.0F,
                    167, 289, this.textureSize, this.textureSize);
            // Advances one frame every 300 ms and cycles through 0 to 3. For example, at 1000 ms
            // the frame is 3, so the left flag reads u = 75 and the right flag reads u = 175.
            int frame = (int)((Util.getMillis() / 300L) % 4L);
            guiGraphics.blit(RenderPipelines.GUI_TEXTURED, MIRROR_FLAGS, x, y + 45, frame * 25, 0, 25, 83, 512, 512);
            guiGraphics.blit(RenderPipelines.GUI_TEXTURED, MIRROR_FLAGS, x + 175, y + 45, (frame + 4) * 25, 0, 25, 83,
                    512, 512);
            return;
        }
        // The other skins copy imageWidth by imageHeight from the sheet's top-left corner without
        // scaling.
        guiGraphics.blit(RenderPipelines.GUI_TEXTURED, this.background, x, y, 0.0F, 0.0F,
                this.imageWidth, this.imageHeight, this.textureSize, this.textureSize);
    }

    public Identifier menuButtons() {
        return this.menuButtons;
    }

    /**
     * Builds a fresh Identifier on each call. The switch covers every constant, so it needs no
     * default.
     */
    public Identifier filterButtons() {
        return switch (this) {
            case PHONE -> texture("textures/gui/boton_filtro_celular.png");
            case LETTER -> texture("textures/gui/boton_filtro.png");
            case CRYSTAL -> texture("textures/gui/boton_filtro_crystal.png");
            case MAGIC_MIRROR -> texture("textures/gui/magic_mirror_filter_buttons.png");
        };
    }

    public Identifier settingsTexture() {
        return switch (this) {
            case PHONE -> texture("textures/gui/tuerca_celular.png");
            case LETTER -> texture("textures/gui/tuerca_carta.png");
            case CRYSTAL -> texture("textures/gui/tuerca_crystal.png");
            case MAGIC_MIRROR -> texture("textures/gui/magic_mirror_gear.png");
        };
    }

    public Identifier settingsHoverTexture() {
        return switch (this) {
            case PHONE -> texture("textures/gui/tuerca_celular_hover.png");
            case LETTER -> texture("textures/gui/tuerca_carta_hover.png");
            case CRYSTAL -> texture("textures/gui/tuerca_crystal_hover.png");
            case MAGIC_MIRROR -> texture("textures/gui/magic_mirror_gear_hover.png");
        };
    }

    public String homeTitleKey() {
        return this.homeTitleKey;
    }

    public int contactRows() {
        return this.contactRows;
    }

    public int contactStep() {
        return this.contactStep;
    }

    public int friendshipRows() {
        return this.friendshipRows;
    }

    public int friendshipStep() {
        return this.friendshipStep;
    }

    public int menuButtonWidth() {
        // The mirror's menu buttons are 8 pixels wider than the other skins'.
        return this == MAGIC_MIRROR ? 125 : 117;
    }

    public int panelOffset() {
        return this == MAGIC_MIRROR ? 40 : 0;
    }

    /**
     * For the non-mirror skins panelOffset is 0, so this yields 59. The mirror returns a fixed 96
     * and does not add its 40 offset.
     */
    public int actionListTop() {
        return this == MAGIC_MIRROR ? 96 : 59 + panelOffset();
    }

    public int footerButtonY() {
        // Non-mirror skins sit 65 pixels above the bottom: PHONE 251 - 65 = 186, LETTER 214,
        // CRYSTAL 213.
        return this == MAGIC_MIRROR ? 224 : this.imageHeight - 65;
    }

    public int titleColor() {
        return 0xFFFFFF;
    }

    public int textColor() {
        return 0xFFFFFF;
    }

    public int mutedColor() {
        return this == LETTER ? 0xE6E6E6 : 0xAAAAAA;
    }

    public int accentColor() {
        return this == LETTER ? 0xFFD54A : 0xFFFF55;
    }

    public int controlFillColor() {
        // The control colours carry an explicit 0xFF alpha byte, unlike the 24-bit text colours
        // above.
        return this == LETTER ? 0xFFD7AA70 : 0xFF2C3444;
    }

    public int controlHoverColor() {
        return this == LETTER ? 0xFFE7C48E : 0xFF3A465C;
    }

    public int controlBorderColor() {
        return this == LETTER ? 0xFF6F3419 : 0xFF7EA4FF;
    }

}
