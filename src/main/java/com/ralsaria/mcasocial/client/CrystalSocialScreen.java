/*
 * A Minecraft client screen that shows one contact's social stats on a crystal-styled panel and
 * opens sub-screens for conversation, relationship, humor, conflict, gifts and insight. Each
 * frame, the panel slides up from the bottom edge with a cubic ease-out over 350 ms. mouseClicked
 * recomputes the same offset so its hit tests line up with what was drawn. A gear icon switches
 * between the stats view and a conversion menu whose rows send a MorphInterfacePacket to the
 * server. The contact data sits in final fields and is passed unchanged into every screen this one
 * opens.
 */
package com.ralsaria.mcasocial.client;

import com.ralsaria.mcasocial.network.ModMessages;
import com.ralsaria.mcasocial.network.MorphInterfacePacket;
import com.ralsaria.mcasocial.social.RelationshipActionCatalog;
import com.ralsaria.mcasocial.social.SocialAgeStage;
import com.ralsaria.mcasocial.social.SocialInterfaceType;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Util;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Widgets added in init are drawn through super.render inside renderSocialView, so they only
 * appear while the gear menu is closed. While the menu is open, mouseClicked consumes every left
 * click before it reaches them.
 */
public class CrystalSocialScreen extends SocialInputScreen {

    /**
     * Every texture is resolved under the "mcasocial" namespace through texture().
     */
    private static final Identifier TEXTURE = texture("textures/gui/crystal_ui.png");
    private static final Identifier BUTTONS = texture("textures/gui/crystal_buttons.png");
    private static final Identifier MENU_BUTTONS = texture("textures/gui/crystal_buttons_2.png");
    private static final Identifier GEAR = texture("textures/gui/tuerca_crystal.png");
    private static final Identifier GEAR_HOVER = texture("textures/gui/tuerca_crystal_hover.png");
    private static final Identifier EMOJI_AMISTAD = texture("textures/gui/emoji_amistad.png");
    private static final Identifier EMOJI_ROMANCE = texture("textures/gui/emoji_romance.png");
    
    // Dimensiones de la textura principal
    private static final int IMAGE_WIDTH = 160;
    /**
     * Size of the region blitted from the 512x512 panel sheet. It is also the basis for centering
     * and for the gear position.
     */
    private static final int IMAGE_HEIGHT = 278;

    // Tamaño escalado de la tuerca
    private static final int GEAR_SIZE = 32;
    /**
     * Corner icons come from 128 px textures drawn at 24/128 = 0.1875 scale.
     */
    private static final int CORNER_ICON_SIZE = 24;
    private static final int CORNER_ICON_TEXTURE_SIZE = 128;
    /**
     * These become the alpha byte of the tint. 0.95 gives (int) 242.25 = 242 and 0.70 gives 178,
     * so the icon fades slightly on hover.
     */
    private static final float CORNER_ICON_ALPHA = 0.95f;
    private static final float CORNER_ICON_HOVER_ALPHA = 0.70f;

    /**
     * Top-left corner of the panel before the slide offset; set in init and shared by drawing and
     * hit testing.
     */
    private int leftPos, topPos;
    /**
     * Start time of the slide-in animation; it restarts whenever init runs.
     */
    private long timeOpened;
    private boolean gearMenuOpen = false;
    /**
     * Set only when the gear menu opens; it drives the menu's 200 ms drop-in.
     */
    private long gearMenuOpenTime = 0;

    /**
     * Snapshot of the contact, handed as-is to every sub-screen and morph target.
     */
    public final int entityId;
    public final String nombre;
    public final String personalidad;
    public final int afinidad;
    public final int romance;
    public final int trust;
    public final boolean isBaby;
    public final boolean isMinor;
    public final boolean isFamily;
    public final boolean isSpouse;
    public final SocialAgeStage ageStage;
    public final UUID contactUuid;

    /**
     * Remote-contact variant without a UUID; delegates with contactUuid null.
     */
    public CrystalSocialScreen(int entityId, String nombre, String personalidad, int afinidad, int romance, boolean isBaby, boolean isMinor, boolean isFamily, boolean isSpouse) {
        this(entityId, nombre, personalidad, afinidad, romance, isBaby, isMinor, isFamily, isSpouse, null);
    }

    /**
     * Fills trust with a default of 8 and derives the age stage from the baby and minor flags.
     */
    public CrystalSocialScreen(int entityId, String nombre, String personalidad, int afinidad, int romance,
                               boolean isBaby, boolean isMinor, boolean isFamily, boolean isSpouse,
                               UUID contactUuid) {
        this(entityId, nombre, personalidad, afinidad, romance, 8, isBaby, isMinor, isFamily, isSpouse,
                SocialAgeStage.fromFlags(isBaby, isMinor), contactUuid);
    }

    public CrystalSocialScreen(int entityId, String nombre, String personalidad, int afinidad, int romance, int trust,
                               boolean isBaby, boolean isMinor, boolean isFamily, boolean isSpouse,
                               SocialAgeStage ageStage, UUID contactUuid) {
        super(Component.translatable("gui.mcasocial.home.crystal_title"));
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
        // A null ageStage falls back to the same flag-based derivation, so callers may omit it.
        this.ageStage = ageStage == null ? SocialAgeStage.fromFlags(isBaby, isMinor) : ageStage;
        this.contactUuid = contactUuid;
    }

    @Override
    protected void init() {
        super.init();
        // Integer centering. For example, width 427 gives (427 - 160) / 2 = 133. Height 240 gives
        // (240 - 278) / 2 = -19, so the top of the panel goes off screen on short windows.
        this.leftPos = (this.width - IMAGE_WIDTH) / 2;
        // Centrado vertical dinámico
        this.topPos = (this.height - IMAGE_HEIGHT) / 2;
        this.timeOpened = Util.getMillis();

        // Two 65 px columns at x 12 to 77 and 83 to 148 leave a 6 px gap inside the 160 px panel.
        int bX1 = leftPos + 12;
        int bX2 = leftPos + 83;

        // Three rows at y 122, 150 and 178; buttons are 22 tall, so each row has a 6 px gap.
        int bY1 = topPos + 122;
        int spaceY = 28;

        Component convTitle = Component.translatable("gui.mcasocial.conversation.title");
        Component humorTitle = Component.translatable("gui.mcasocial.humor.title");
        Component conflictTitle = Component.translatable("gui.mcasocial.conflict.title");
        // Babies, minors and family get the affection wording instead of romance; renderSocialView
        // uses the same condition for its romance line.
        boolean affectionRelationship = isBaby || isMinor || isFamily;
        Component relationshipTitle = Component.translatable(affectionRelationship
                ? "gui.mcasocial.relationship.affection.title"
                : "gui.mcasocial.relationship.romance.title");

        // Conversation opens FriendshipScreen tagged with the CRYSTAL interface type, along with
        // the full contact snapshot.
        addRenderableWidget(new CrystalButton(bX1, bY1, convTitle, btn -> 
                Minecraft.getInstance().gui.setScreen(new FriendshipScreen(entityId, nombre, personalidad, afinidad, romance, trust, isBaby, isMinor, isFamily, isSpouse, ageStage, SocialInterfaceType.CRYSTAL, contactUuid)), EMOJI_AMISTAD));
        addRenderableWidget(new CrystalButton(bX2, bY1, relationshipTitle, btn -> openRelationshipScreen(), EMOJI_ROMANCE));

        addRenderableWidget(new CrystalButton(bX1, bY1 + spaceY, humorTitle, btn -> openHumorScreen()));
        addRenderableWidget(new CrystalButton(bX2, bY1 + spaceY, conflictTitle, btn -> openConflictScreen()));

        addRenderableWidget(new CrystalButton(bX1, bY1 + spaceY * 2, Component.translatable("gui.mcasocial.btn_gift"), btn -> openGifts()));
        addRenderableWidget(new CrystalButton(bX2, bY1 + spaceY * 2, Component.translatable("gui.mcasocial.discovery.button"), btn -> openInsightScreen()));
    }

    /**
     * The morph methods reopen the same contact in another themed screen without going through the
     * server; unlike the sub-screens, they pass no interface type.
     */
    public void morphToPhone() {
        Minecraft.getInstance().gui.setScreen(new SocialScreen(entityId, nombre, personalidad, afinidad, romance, trust, isBaby, isMinor, isFamily, isSpouse, ageStage, contactUuid));
    }

    public void morphToCard() {
        Minecraft.getInstance().gui.setScreen(new CardSocialScreen(entityId, nombre, personalidad, afinidad, romance, trust, isBaby, isMinor, isFamily, isSpouse, ageStage, contactUuid));
    }

    public void morphToMagicMirror() {
        Minecraft.getInstance().gui.setScreen(new MagicMirrorSocialScreen(entityId, nombre, personalidad, afinidad, romance, trust, isBaby, isMinor, isFamily, isSpouse, ageStage, contactUuid));
    }

    private void openRelationshipScreen() {
        Minecraft.getInstance().gui.setScreen(new RelationshipScreen(entityId, nombre, personalidad, afinidad, romance, trust, isBaby, isMinor, isFamily, isSpouse, ageStage, SocialInterfaceType.CRYSTAL, contactUuid));
    }

    private void openHumorScreen() {
        Minecraft.getInstance().gui.setScreen(new HumorScreen(entityId, nombre, personalidad, afinidad, romance, trust, isBaby, isMinor, isFamily, isSpouse, ageStage, SocialInterfaceType.CRYSTAL, contactUuid));
    }

    private void openConflictScreen() {
        // ConflictScreen receives this screen as a parent along with only the fields it needs.
        Minecraft.getInstance().gui.setScreen(new ConflictScreen(this, SocialInterfaceType.CRYSTAL, entityId, contactUuid, isFamily, nombre));
    }

    private void openInsightScreen() {
        Minecraft.getInstance().gui.setScreen(new ContactInsightScreen(this, SocialInterfaceType.CRYSTAL, nombre, personalidad, ageStage));
    }

    /**
     * A non-null contactUuid marks a remote contact. For those, only an overlay message is shown
     * (when a player exists) and no gift screen opens.
     */
    private void openGifts() {
        if (contactUuid != null) {
            if (Minecraft.getInstance().player != null) {
                Minecraft.getInstance().player.sendOverlayMessage(Component.translatable("gui.mcasocial.contacts.remote_gift_disabled"));
            }
            return;
        }
        Minecraft.getInstance().gui.setScreen(new GiftScreen(entityId, nombre, isFamily));
    }

    /**
     * Left empty so the default blur or dark tint is not drawn; render fills its own 0x90 black
     * tint instead.
     */
    @Override
    public void renderBackground(GuiGraphicsExtractor guiGraphics, int backgroundMouseX, int backgroundMouseY, float backgroundDelta) {
        // Bloquear el renderizado del motor de blur o tinte oscuro por defecto del juego
    }

    @Override
    public void render(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTicks) {
        // Tinte manual de oscurecimiento de entorno (negro semitransparente)
        guiGraphics.fill(0, 0, this.width, this.height, 0x90000000);

        // Cubic ease-out. At 175 ms the linear progress is 0.5, which eases to 1 - 0.5^3 = 0.875,
        // so the panel sits height * 0.125 below its rest position; from 350 ms on the offset is
        // 0.
        long elapsed = Util.getMillis() - timeOpened;
        float progress = Math.min(1.0f, elapsed / 350.0f);
        progress = 1.0f - (float)Math.pow(1.0f - progress, 3.0);
        
        // Progreso visual desde el fondo inferior hacia la posición centrada
        float yOffset = this.height * (1.0f - progress);
        
        // The slide translation applies to everything up to the matching pop, including the
        // widgets drawn by super.render.
        guiGraphics.pose().pushMatrix();
        guiGraphics.pose().translate(0, yOffset);

        // Fondo principal
        guiGraphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, this.leftPos, this.topPos, 0, 0, IMAGE_WIDTH, IMAGE_HEIGHT, 512, 512);

        // Posición de la tuerca respecto a la ventana fija
        int gearX = leftPos + IMAGE_WIDTH - 39;
        // The gear occupies x from leftPos + 121 to + 153, near the panel's top-right corner.
        int gearY = topPos + 11;

        // Mouse coordinates are not transformed, so the slide offset is added to the gear's y
        // bounds; the edges are inclusive.
        boolean hoveredGear = mouseX >= gearX && mouseX <= gearX + GEAR_SIZE && mouseY >= gearY + yOffset && mouseY <= gearY + GEAR_SIZE + yOffset;
        
        // Textura de la tuerca de 64x64 dibujada a escala 0.5
        guiGraphics.pose().pushMatrix();
        // The 64x64 gear texture at 0.5 scale comes out 32 px, matching GEAR_SIZE used in the hit
        // tests.
        guiGraphics.pose().translate(gearX, gearY);
        guiGraphics.pose().scale(0.5f, 0.5f);
        guiGraphics.blit(RenderPipelines.GUI_TEXTURED, hoveredGear ? GEAR_HOVER : GEAR, 0, 0, 0, 0, 64, 64, 64, 64);
        guiGraphics.pose().popMatrix();

        // Only one of the two views is drawn each frame; the gear toggle in mouseClicked decides
        // which.
        if (gearMenuOpen) {
            renderGearMenu(guiGraphics, mouseX, mouseY, yOffset);
        } else {
            renderSocialView(guiGraphics, mouseX, mouseY, partialTicks, yOffset);
        }

        guiGraphics.pose().popMatrix();

        // The refresh tooltip is drawn after the pop, outside the translation, so yOffset is
        // passed in explicitly. It is skipped while the menu hides the portrait area.
        if (!gearMenuOpen) {
            ContactPortrait.renderRefreshTooltip(
                    guiGraphics, font, contactUuid, leftPos, topPos, 36, yOffset,
                    SocialInterfaceTheme.CRYSTAL, mouseX, mouseY
            );
        }
    }

    private void renderSocialView(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTicks, float yOffset) {
        // Horizontal middle of the panel, half of IMAGE_WIDTH.
        int centerX = leftPos + 80;
        SocialText.centeredText(guiGraphics, font, 
                Component.translatable("gui.mcasocial.home.crystal_title").append(" ").append(Component.translatable("gui.mcasocial.version")),
                centerX, topPos + 21, 0x7FDBFF);

        ContactPortrait.renderProfileHeader(
                guiGraphics, font, contactUuid, entityId, nombre,
                ClientSocialProfile.personalityDisplay(personalidad), leftPos, topPos, 36, 55, yOffset,
                SocialInterfaceTheme.CRYSTAL, 0xFFFFFF, 0x8290B8, 0x91A7FF
        );

        // The origin moves to centerX, so text drawn at x 0 is centered. The y values 20, 30 and
        // 40 below are then scaled by 0.95.
        guiGraphics.pose().pushMatrix();
        // Un poco más arriba cuando se muestran las líneas de parentesco y confianza
        guiGraphics.pose().translate(centerX, topPos + (isBaby || isMinor || isFamily ? 63 : 65));
        guiGraphics.pose().scale(0.95f, 0.95f);

        MutableComponent tAmistad = Component.translatable("gui.mcasocial.tag.amistad.0");
        // Tags by threshold: 100 and up gives 3, 75 to 99 gives 2, 50 to 74 gives 1, and anything
        // lower, including negatives, gives 0. For example, 80 gives amistad.2.
        if (afinidad >= 100) tAmistad = Component.translatable("gui.mcasocial.tag.amistad.3");
        else if (afinidad >= 75) tAmistad = Component.translatable("gui.mcasocial.tag.amistad.2");
        else if (afinidad >= 50) tAmistad = Component.translatable("gui.mcasocial.tag.amistad.1");

        MutableComponent comp = Component.translatable("gui.mcasocial.label.amistad").append(Component.literal(": " + afinidad + " (")).append(tAmistad).append(Component.literal(")"));
        // Negative affinity is drawn red, everything else green.
        SocialText.centeredText(guiGraphics, font, comp, 0, 20, afinidad < 0 ? 0xFF5555 : 0x55FFAA);

        // Adult non-family contacts get a romance line; the others get kinship and trust lines
        // instead.
        if (!isBaby && !isMinor && !isFamily) {
            MutableComponent tRomance = Component.translatable("gui.mcasocial.tag.romance.0");
            // Being a spouse overrides the score. Otherwise, romance 30 lands on tag 1 and romance
            // 60 on tag 2.
            if (isSpouse) tRomance = Component.translatable("gui.mcasocial.tag.romance.4");
            else if (romance >= 75) tRomance = Component.translatable("gui.mcasocial.tag.romance.3");
            else if (romance >= 50) tRomance = Component.translatable("gui.mcasocial.tag.romance.2");
            else if (romance >= 25) tRomance = Component.translatable("gui.mcasocial.tag.romance.1");

            MutableComponent compRom = Component.translatable("gui.mcasocial.label.romance").append(Component.literal(": " + romance + " (")).append(tRomance).append(Component.literal(")"));
            // Negative romance is red, exactly zero is grey, and positive is pink.
            SocialText.centeredText(guiGraphics, font, compRom, 0, 30, romance < 0 ? 0xFF5555 : (romance == 0 ? 0x8290B8 : 0xFF77C8));
        } else {
            MutableComponent compPar = Component.translatable("gui.mcasocial.label.parentesco").append(Component.literal(": ")).append(isFamily ? Component.translatable("gui.mcasocial.tag.familiar") : Component.translatable("gui.mcasocial.tag.ninguno"));
            SocialText.centeredText(guiGraphics, font, compPar, 0, 30, 0xB7C9FF);
            // The catalog maps the trust value to a translation key for its tag.
            MutableComponent trustTag = Component.translatable(RelationshipActionCatalog.trustTagKey(trust));
            MutableComponent compTrust = Component.translatable("gui.mcasocial.relationship.trust")
                    .append(Component.literal(": " + trust + " ("))
                    .append(trustTag)
                    .append(Component.literal(")"));
            SocialText.centeredText(guiGraphics, font, compTrust, 0, 40, 0x55CCFF);
        }
        guiGraphics.pose().popMatrix();

        // Drawn here, inside the slide translation, so the buttons move with the panel.
        super.render(guiGraphics, mouseX, mouseY, partialTicks);

        // Pista al pie de la ventana
        if (isBaby) {
            guiGraphics.pose().pushMatrix();
            // The footer sits IMAGE_HEIGHT - 55 = 223 px below the panel top.
            guiGraphics.pose().translate(centerX, topPos + IMAGE_HEIGHT - 55);
            guiGraphics.pose().scale(0.85f, 0.85f);
            SocialText.centeredText(guiGraphics, font, Component.translatable("gui.mcasocial.hint.bebe"), 0, 0, 0x91A7FF);
            guiGraphics.pose().popMatrix();
        } else if (afinidad < 10 && !isFamily && !isMinor) {
            guiGraphics.pose().pushMatrix();
            guiGraphics.pose().translate(centerX, topPos + IMAGE_HEIGHT - 55);
            guiGraphics.pose().scale(0.85f, 0.85f);
            SocialText.centeredText(guiGraphics, font, Component.translatable("gui.mcasocial.romance_hint"), 0, 0, 0x91A7FF);
            guiGraphics.pose().popMatrix();
        }
    }

    private void renderGearMenu(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float yOffset) {
        // Animación de entrada del menú cristalino
        float menuProgress = Math.min(1.0f, (Util.getMillis() - gearMenuOpenTime) / 200.0f);
        // Same cubic ease over 200 ms. The menu starts 30 px higher and settles at 0. At 100 ms:
        // 0.5 eases to 0.875, and -30 * 0.125 = -3.75 truncates to -3.
        menuProgress = 1.0f - (float)Math.pow(1.0f - menuProgress, 3.0);
        int subYOffset = (int)(-30.0f * (1.0f - menuProgress));
        int centerX = leftPos + 80;

        guiGraphics.pose().pushMatrix();
        guiGraphics.pose().translate(0, subYOffset);

        // Título centrado
        SocialText.centeredText(guiGraphics, font, Component.translatable("gui.mcasocial.menu.title"), centerX, topPos + 35, 0xB7C9FF);

        // Rows are 117x30 at startY plus 0, 35, 70, 105 and 140, with 5 px gaps between them.
        int startX = leftPos + 21;
        int startY = topPos + 51;

        // Rows are drawn as phone, letter, current crystal, mirror and coming soon. Their offsets
        // must match the hit tests in mouseClicked.
        drawConversionRow(guiGraphics, mouseX, mouseY, yOffset, subYOffset, startX, startY, SocialInterfaceType.PHONE);
        drawConversionRow(guiGraphics, mouseX, mouseY, yOffset, subYOffset, startX, startY + 35, SocialInterfaceType.LETTER);

        // Botón de la interfaz actual activa de Crystal
        int bY3 = startY + 70;
        boolean hb3 = isRowHovered(mouseX, mouseY, yOffset, subYOffset, startX, bY3);
        // The v coordinate 32 selects the highlighted frame and 0 the normal one.
        guiGraphics.blit(RenderPipelines.GUI_TEXTURED, MENU_BUTTONS, startX, bY3, 0, hb3 ? 32 : 0, 117, 30, 256, 256);
        SocialText.centeredText(guiGraphics, font, Component.translatable("gui.mcasocial.menu.crystal"), centerX, bY3 + 10, hb3 ? 0x9EEBFF : 0xFFFFFF);
        drawConversionRow(guiGraphics, mouseX, mouseY, yOffset, subYOffset, startX, startY + 105, SocialInterfaceType.MAGIC_MIRROR);

        // The coming-soon row has no hover frame, and mouseClicked has no handler for its
        // position.
        int bY4 = startY + 140;
        // Botón Próximamente (fila v=64, sin hover)
        guiGraphics.blit(RenderPipelines.GUI_TEXTURED, MENU_BUTTONS, startX, bY4, 0, 64, 117, 30, 256, 256);
        SocialText.centeredText(guiGraphics, font, Component.translatable("gui.mcasocial.menu.proximamente"), centerX, bY4 + 10, 0x888FA8);

        guiGraphics.pose().popMatrix();
    }

    /**
     * targetInterface is compared against SocialInterfaceType int constants; any value other than
     * PHONE or MAGIC_MIRROR draws the letter cost.
     */
    private void drawConversionRow(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float yOffset, int subYOffset, int startX, int y, int targetInterface) {
        int centerX = leftPos + 80;
        boolean hovered = isRowHovered(mouseX, mouseY, yOffset, subYOffset, startX, y);
        guiGraphics.blit(RenderPipelines.GUI_TEXTURED, MENU_BUTTONS, startX, y, 0, hovered ? 32 : 0, 117, 30, 256, 256);

        SocialText.centeredText(guiGraphics, font, Component.translatable("gui.mcasocial.menu.convert"), centerX, y + 3, hovered ? 0x9EEBFF : 0x999999);

        // Coste en objetos de cada conversión
        int iconY = y + 12;
        // Phone and letter costs are an item icon followed by a fixed "xN" label, spaced 34 px
        // apart for phone and 36 px for letter.
        if (targetInterface == SocialInterfaceType.PHONE) {
            guiGraphics.item(new ItemStack(Items.IRON_INGOT), centerX - 47, iconY);
            SocialText.text(guiGraphics, font, "x7", centerX - 31, iconY + 4, 0xCCCCCC, false);
            guiGraphics.item(new ItemStack(Items.REDSTONE), centerX - 13, iconY);
            SocialText.text(guiGraphics, font, "x1", centerX + 3, iconY + 4, 0xCCCCCC, false);
            guiGraphics.item(new ItemStack(Items.GLASS_PANE), centerX + 21, iconY);
            SocialText.text(guiGraphics, font, "x1", centerX + 37, iconY + 4, 0xCCCCCC, false);
        } else if (targetInterface == SocialInterfaceType.MAGIC_MIRROR) {
            // Mirror costs use stack decorations to show the count, with icons spaced 24 px from
            // the row's left edge.
            drawCompactCost(guiGraphics, Items.GOLD_INGOT, 6, startX + 12, iconY);
            drawCompactCost(guiGraphics, Items.AMETHYST_SHARD, 1, startX + 36, iconY);
            drawCompactCost(guiGraphics, Items.GLASS_PANE, 1, startX + 60, iconY);
            drawCompactCost(guiGraphics, Items.REDSTONE, 1, startX + 84, iconY);
        } else {
            guiGraphics.item(new ItemStack(Items.PAPER), centerX - 32, iconY);
            SocialText.text(guiGraphics, font, "x4", centerX - 16, iconY + 4, 0xCCCCCC, false);
            guiGraphics.item(new ItemStack(Items.LEATHER), centerX + 4, iconY);
            SocialText.text(guiGraphics, font, "x1", centerX + 20, iconY + 4, 0xCCCCCC, false);
        }
    }

    /**
     * The count goes into the stack itself so that itemDecorations can draw it over the icon.
     */
    private void drawCompactCost(GuiGraphicsExtractor guiGraphics, Item item, int count, int x, int y) {
        ItemStack stack = new ItemStack(item, count);
        guiGraphics.item(stack, x, y);
        guiGraphics.itemDecorations(font, stack, x, y);
    }

    /**
     * Shared by drawing and clicking so the highlight and the click target agree. It adds both the
     * panel slide offset and the menu drop offset to the row's y range, with inclusive bounds.
     */
    private boolean isRowHovered(double mx, double my, float yOffset, int subYOffset, int startX, int y) {
        return mx >= startX && mx <= startX + 117 && my >= y + yOffset + subYOffset && my <= y + 30 + yOffset + subYOffset;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Left or right clicks first try the portrait refresh, but only while the stats view is
        // showing.
        if ((button == 0 || button == 1) && !this.gearMenuOpen) {
            // yOffset is not stored between frames, so it is recomputed with the same formula
            // render uses.
            long elapsed = Util.getMillis() - timeOpened;
            float progress = Math.min(1.0f, elapsed / 350.0f);
            progress = 1.0f - (float)Math.pow(1.0f - progress, 3.0);
            float yOffset = this.height * (1.0f - progress);
            if (ContactPortrait.refreshAt(
                    contactUuid, entityId, leftPos, topPos, 36, yOffset,
                    SocialInterfaceTheme.CRYSTAL, mouseX, mouseY, button
            )) {
                return true;
            }
        }
        if (button == 0) {
            long elapsed = Util.getMillis() - timeOpened;
            float progress = Math.min(1.0f, elapsed / 350.0f);
            progress = 1.0f - (float)Math.pow(1.0f - progress, 3.0);
            float yOffset = this.height * (1.0f - progress);

            int gearX = leftPos + IMAGE_WIDTH - 39;
            int gearY = topPos + 11;

            // The gear toggles in both states. Only opening resets the menu timestamp, so the
            // drop-in plays each time the menu opens.
            if (mouseX >= gearX && mouseX <= gearX + GEAR_SIZE && mouseY >= gearY + yOffset && mouseY <= gearY + GEAR_SIZE + yOffset) {
                this.gearMenuOpen = !this.gearMenuOpen;
                if (this.gearMenuOpen) this.gearMenuOpenTime = Util.getMillis();
                playClick(1.15f);
                return true;
            }

            // Rows are tested in drawn order. The crystal row only closes the menu, since it is
            // already the current interface.
            if (this.gearMenuOpen) {
                float menuProgress = Math.min(1.0f, (Util.getMillis() - gearMenuOpenTime) / 200.0f);
                menuProgress = 1.0f - (float)Math.pow(1.0f - menuProgress, 3.0);
                int subYOffset = (int)(-30.0f * (1.0f - menuProgress));

                int startX = leftPos + 21;
                int startY = topPos + 51;
                
                if (isRowHovered(mouseX, mouseY, yOffset, subYOffset, startX, startY)) { 
                    playClick(0.8f);
                    // This only asks the server to switch; the screen itself stays open here.
                    ModMessages.sendToServer(new MorphInterfacePacket(SocialInterfaceType.PHONE));
                    return true; 
                }
                if (isRowHovered(mouseX, mouseY, yOffset, subYOffset, startX, startY + 35)) { 
                    playClick(0.8f);
                    ModMessages.sendToServer(new MorphInterfacePacket(SocialInterfaceType.LETTER));
                    return true; 
                }
                if (isRowHovered(mouseX, mouseY, yOffset, subYOffset, startX, startY + 70)) { 
                    this.gearMenuOpen = false; 
                    return true; 
                }
                if (isRowHovered(mouseX, mouseY, yOffset, subYOffset, startX, startY + 105)) { 
                    playClick(1.15f);
                    ModMessages.sendToServer(new MorphInterfacePacket(SocialInterfaceType.MAGIC_MIRROR));
                    return true; 
                }
                // Any other left click while the menu is open is consumed, so the hidden buttons
                // below cannot fire.
                return true;
            }
        }
        // Reached for other buttons, and for left clicks in the stats view that miss the gear, so
        // the widgets get their clicks.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * Plays at half volume only when a player exists. Callers use pitch 1.15 for the gear and
     * mirror and 0.8 for phone and letter.
     */
    private void playClick(float pitch) {
        if (Minecraft.getInstance().player != null) {
            Minecraft.getInstance().player.playSound(SoundEvents.UI_BUTTON_CLICK.value(), 0.5f, pitch);
        }
    }

    /**
     * Returning false keeps the game running while this screen is open.
     */
    public boolean isPauseScreen() {
        return false;
    }

    private static Identifier texture(String path) {
        return Identifier.fromNamespaceAndPath("mcasocial", path);
    }

    /**
     * A fixed 65x22 button drawn from the BUTTONS sheet, using v 24 for the hovered frame.
     */
    private static class CrystalButton extends Button {
        private final Identifier cornerIcon;

        /**
         * Variant with no corner icon; renderCornerIcon returns early when the icon is null.
         */
        CrystalButton(int x, int y, Component message, OnPress onPress) {
            this(x, y, message, onPress, null);
        }

        CrystalButton(int x, int y, Component message, OnPress onPress, Identifier cornerIcon) {
            super(x, y, 65, 22, message, onPress, DEFAULT_NARRATION);
            this.cornerIcon = cornerIcon;
        }

        /**
         * Draws the background, then the icon, then the text, so the label sits on top of any
         * overlapping icon.
         */
        public void extractContents(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
            boolean hovered = this.isHoveredOrFocused();
            int textureY = hovered ? 24 : 0;

            guiGraphics.blit(RenderPipelines.GUI_TEXTURED, BUTTONS, this.getX(), this.getY(), 0, textureY, this.width, this.height, 256, 256);

            int textColor = hovered ? 0x9EEBFF : 0xFFFFFF;

            renderCornerIcon(guiGraphics, hovered);

            // Vertical text position (22 - 8) / 2 = 7 centers an 8 px line in the button.
            SocialText.centeredText(guiGraphics, Minecraft.getInstance().font, this.getMessage(), this.getX() + this.width / 2, this.getY() + (this.height - 8) / 2, textColor);
        }

        private void renderCornerIcon(GuiGraphicsExtractor guiGraphics, boolean hovered) {
            if (cornerIcon == null) return;

            // Places the icon at x + 47, so it overhangs the button's right edge by 6 px and its
            // top by 12 px.
            int iconX = this.getX() + this.width - CORNER_ICON_SIZE + 6;
            int iconY = this.getY() - 12;
            // 24 / 128 = 0.1875, which shrinks the full 128 px texture to the 24 px icon size.
            float scale = (float) CORNER_ICON_SIZE / CORNER_ICON_TEXTURE_SIZE;
            guiGraphics.pose().pushMatrix();
            guiGraphics.pose().translate(iconX, iconY);
            guiGraphics.pose().scale(scale, scale);
            float alpha = hovered ? CORNER_ICON_HOVER_ALPHA : CORNER_ICON_ALPHA;
            // The tint is ARGB with white RGB, so only the alpha byte in the top 8 bits changes
            // the texture. For example, 0.95 * 255 truncates to 242.
            guiGraphics.blit(
                    RenderPipelines.GUI_TEXTURED,
                    cornerIcon,
                    0,
                    0,
                    0,
                    0,
                    CORNER_ICON_TEXTURE_SIZE,
                    CORNER_ICON_TEXTURE_SIZE,
                    CORNER_ICON_TEXTURE_SIZE,
                    CORNER_ICON_TEXTURE_SIZE,
                    ((int) (alpha * 255) << 24) | 0xFFFFFF
            );
            guiGraphics.pose().popMatrix();
        }
    }
}
