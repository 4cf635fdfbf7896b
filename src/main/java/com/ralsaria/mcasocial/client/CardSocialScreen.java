/*
 * Shows a slide-up social card for one contact over a dimmed backdrop. The card holds a profile
 * header, a friendship line, and either kinship and trust lines or a romance line, plus six
 * buttons that open other social screens with the same contact data. A gear icon toggles a
 * drop-down menu that replaces the card body. Two entries in that menu send a morph packet to the
 * server, and while the menu is open it absorbs every left click. render and mouseClicked each
 * recompute the same slide offset from timeOpened and the same menu drop from menuOpenTime, so the
 * hit boxes track the drawn positions. A layout or timing change in one method must be copied into
 * the other.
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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class CardSocialScreen extends SocialInputScreen {
    /**
     * Background sheet sampled as a 512x512 texture in render, with only the 165x279 top-left
     * region drawn.
     */
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("mcasocial", "textures/gui/carta_fondo.png");
    private static final Identifier TEX_TUERCA = Identifier.fromNamespaceAndPath("mcasocial", "textures/gui/tuerca_carta.png");
    private static final Identifier TEX_TUERCA_HOVER = Identifier.fromNamespaceAndPath("mcasocial", "textures/gui/tuerca_carta_hover.png");
    private static final Identifier TEX_BOTONES_CARTA = Identifier.fromNamespaceAndPath("mcasocial", "textures/gui/carta_botones.png");
    private static final Identifier TEX_BOTONES_MENU_CARTA = Identifier.fromNamespaceAndPath("mcasocial", "textures/gui/botones_menu_carta.png");

    // Icono estilo "celular de hierro" (de 16x16)
    private static final Identifier TEX_ITEM_CELULAR = Identifier.fromNamespaceAndPath("mcasocial", "textures/item/smartphone.png");
    private static final Identifier EMOJI_AMISTAD = Identifier.fromNamespaceAndPath("mcasocial", "textures/gui/emoji_amistad.png");
    private static final Identifier EMOJI_ROMANCE = Identifier.fromNamespaceAndPath("mcasocial", "textures/gui/emoji_romance.png");
    /**
     * The corner emoji is drawn 24 px wide from a 128 px texture, so renderCornerIcon scales it by
     * 24/128 = 0.1875.
     */
    private static final int CORNER_ICON_SIZE = 24;
    private static final int CORNER_ICON_TEXTURE_SIZE = 128;
    /**
     * Alpha becomes the top byte of the tint: (int)(0.95*255) = 242 normally and (int)(0.70*255) =
     * 178 on hover, so the icon fades when hovered.
     */
    private static final float CORNER_ICON_ALPHA = 0.95F;
    private static final float CORNER_ICON_HOVER_ALPHA = 0.70F;
    private static final int CARD_TITLE_COLOR = 0xFFFFFF;
    private static final int CARD_TEXT_COLOR = 0xFFFFFF;
    private static final int CARD_MUTED_COLOR = 0xE6E6E6;
    private static final int CARD_FRIENDSHIP_COLOR = 0x55FF55;
    private static final int CARD_ROMANCE_COLOR = 0xFF77C8;
    private static final int CARD_TRUST_COLOR = 0x55CCFF;

    /**
     * Fixed panel size in GUI pixels; init centres it, and every other coordinate here is an
     * offset from leftPos/topPos.
     */
    private final int imageWidth = 165;
    private final int imageHeight = 279;
    private int leftPos, topPos;

    /**
     * Start of the 350 ms slide-in, set in init and read by both render and mouseClicked to derive
     * the same vertical offset.
     */
    private long timeOpened; // Variable para calcular la animación
    /**
     * Toggled only by the gear click and the "current card" entry; while true, render skips the
     * card body and widgets, and left clicks never reach them.
     */
    private boolean mostrarMenuTuerca = false;
    /**
     * Set only when the menu opens, so the 200 ms drop animation restarts on each opening.
     */
    private long menuOpenTime = 0; // Variable para la animación del menú

    /**
     * Contact data is immutable and forwarded unchanged to every child or morph screen.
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
     * Convenience form for callers with no contact UUID, which makes the card a nearby-entity
     * card.
     */
    public CardSocialScreen(int entityId, String nombre, String personalidad, int afinidad, int romance, boolean isBaby, boolean isMinor, boolean isFamily, boolean isSpouse) {
        this(entityId, nombre, personalidad, afinidad, romance, isBaby, isMinor, isFamily, isSpouse, null);
    }

    public CardSocialScreen(int entityId, String nombre, String personalidad, int afinidad, int romance, boolean isBaby, boolean isMinor, boolean isFamily, boolean isSpouse, UUID contactUuid) {
        // Trust defaults to 8 here and the age stage is derived from the baby/minor flags.
        this(entityId, nombre, personalidad, afinidad, romance, 8, isBaby, isMinor, isFamily, isSpouse, SocialAgeStage.fromFlags(isBaby, isMinor), contactUuid);
    }

    public CardSocialScreen(int entityId, String nombre, String personalidad, int afinidad, int romance, int trust, boolean isBaby, boolean isMinor, boolean isFamily, boolean isSpouse, SocialAgeStage ageStage, UUID contactUuid) {
        super(Component.literal("Carta Social"));
        this.entityId = entityId; this.nombre = nombre;
        this.personalidad = personalidad; this.afinidad = afinidad; this.romance = romance; this.trust = trust;
        this.isBaby = isBaby; this.isMinor = isMinor; this.isFamily = isFamily; this.isSpouse = isSpouse;
        // A null stage falls back to the flags, so ageStage is never null after construction.
        this.ageStage = ageStage == null ? SocialAgeStage.fromFlags(isBaby, isMinor) : ageStage;
        this.contactUuid = contactUuid;
    }

    @Override
    protected void init() {
        super.init();
        // Centres the panel, for example (427 - 165) / 2 = 131 on a 427-wide screen; negative
        // values are possible on screens smaller than the panel.
        this.leftPos = (this.width - this.imageWidth) / 2;
        this.topPos = (this.height - this.imageHeight) / 2;

        // Reset each time init runs, so the slide-in replays whenever the widgets are rebuilt.
        this.timeOpened = Util.getMillis(); // Reseteamos el tiempo para la animación

        // Two columns at offsets 14 and 83; with 68-wide buttons the left one ends at 82, leaving
        // a 1 px gap. Rows sit at 134, 163 and 192.
        int margenIzq = this.leftPos + 14; int margenDer = this.leftPos + 83;
        int startY = this.topPos + 134; int separacionY = 29;

        
        Component txtAmistad = Component.translatable("gui.mcasocial.conversation.title");
        Component txtHumor = Component.translatable("gui.mcasocial.humor.title");
        Component txtConflict = Component.translatable("gui.mcasocial.conflict.title");

        // Same condition render uses to choose the child/family layout, so the second button reads
        // "affection" exactly when the card shows kinship and trust instead of romance.
        boolean affection = isBaby || isMinor || isFamily;
        Component relationshipTitle = Component.translatable(affection
                ? "gui.mcasocial.relationship.affection.title"
                : "gui.mcasocial.relationship.romance.title");

        // Only the first two buttons get corner emojis; the others use the three-argument
        // constructor with no icon.
        addRenderableWidget(new CardButton(margenIzq, startY, txtAmistad,
                btn -> Minecraft.getInstance().gui.setScreen(
                        new FriendshipScreen(this.entityId, this.nombre, this.personalidad,
                                this.afinidad, this.romance, this.trust, this.isBaby,
                                this.isMinor, this.isFamily, this.isSpouse, this.ageStage, SocialInterfaceType.LETTER, this.contactUuid)),
                EMOJI_AMISTAD));

        addRenderableWidget(new CardButton(margenDer, startY, relationshipTitle,
                btn -> openRelationshipScreen(),
                EMOJI_ROMANCE));
        addRenderableWidget(new CardButton(margenIzq, startY + separacionY, txtHumor,
                btn -> openHumorScreen()));
        addRenderableWidget(new CardButton(margenDer, startY + separacionY, txtConflict,
                btn -> openConflictScreen()));
        // Gift flow is gated in abrirPantallaRegalos, not here, so the button is always present.
        addRenderableWidget(new CardButton(margenIzq, startY + separacionY * 2, Component.translatable("gui.mcasocial.btn_gift"), btn -> abrirPantallaRegalos()));
        addRenderableWidget(new CardButton(margenDer, startY + separacionY * 2, Component.translatable("gui.mcasocial.discovery.button"),
                btn -> openInsightScreen()));
    }

    /**
     * Replaces this screen with the phone variant carrying identical contact data, including trust
     * and age stage.
     */
    public void morphToPhone() {
        Minecraft.getInstance().gui.setScreen(new SocialScreen(entityId, nombre, personalidad, afinidad, romance, trust, isBaby, isMinor, isFamily, isSpouse, ageStage, contactUuid));
    }

    /**
     * Same hand-off as morphToPhone, but to the crystal variant.
     */
    public void morphToCrystal() {
        Minecraft.getInstance().gui.setScreen(new CrystalSocialScreen(entityId, nombre, personalidad, afinidad, romance, trust, isBaby, isMinor, isFamily, isSpouse, ageStage, contactUuid));
    }

    /**
     * Fixed 68x24 button drawn from the card button sheet; as an inner class it reads the outer
     * texture and icon constants.
     */
    private class CardButton extends Button {
        private final Identifier cornerIcon;

        public CardButton(int x, int y, Component message, OnPress onPress) {
            this(x, y, message, onPress, null);
        }

        public CardButton(int x, int y, Component message, OnPress onPress, Identifier cornerIcon) {
            super(x, y, 68, 24, message, onPress, DEFAULT_NARRATION);
            this.cornerIcon = cornerIcon;
        }

        public void extractContents(GuiGraphicsExtractor g, int mx, int my, float pt) {
            // Own half-open hover test on the raw mouse position, so hover reflects the button's
            // stored bounds, not any translation applied around the draw.
            boolean isHovered = mx >= getX() && my >= getY() && mx < getX() + width && my < getY() + height;
            // The sheet stacks states vertically: idle at v=0, hovered at v=24, matching the 24 px
            // height.
            int texY = isHovered ? 24 : 0;
            g.blit(RenderPipelines.GUI_TEXTURED, TEX_BOTONES_CARTA, getX(), getY(), 0, texY, width, height, 256, 256);
            int color = isHovered ? 0xFFFF55 : 0xFFFFFF;
            // Icon drawn before the label so the text stays on top where they overlap.
            renderCornerIcon(g, isHovered);
            // (24 - 8) / 2 = 8 vertically centres an 8 px font line.
            SocialText.centeredText(g, Minecraft.getInstance().font, getMessage(), getX() + width / 2, getY() + (height - 8) / 2, color);
        }

        private void renderCornerIcon(GuiGraphicsExtractor g, boolean hovered) {
            if (cornerIcon == null) {
                return;
            }
            // Places the icon so it overhangs the button by 6 px on the right and 12 px above the
            // top edge.
            int iconX = getX() + width - CORNER_ICON_SIZE + 6;
            int iconY = getY() - 12;
            float scale = CORNER_ICON_SIZE / (float) CORNER_ICON_TEXTURE_SIZE;

            // Push/pop keeps the translate and scale local to the icon so the label after it draws
            // unscaled.
            g.pose().pushMatrix();
            g.pose().translate(iconX, iconY);
            g.pose().scale(scale, scale);
            float alpha = hovered ? CORNER_ICON_HOVER_ALPHA : CORNER_ICON_ALPHA;
            // The full 128x128 texture is drawn at origin and shrunk by the pose scale; the last
            // argument packs alpha into the top byte over white.
            g.blit(RenderPipelines.GUI_TEXTURED, cornerIcon, 0, 0, 0, 0, CORNER_ICON_TEXTURE_SIZE, CORNER_ICON_TEXTURE_SIZE,
                    CORNER_ICON_TEXTURE_SIZE, CORNER_ICON_TEXTURE_SIZE,
                    (int)(alpha * 255) << 24 | 0xFFFFFF);
            g.pose().popMatrix();
        }
    }

    /**
     * Left empty because render paints its own dim layer; the default background would otherwise
     * stack on top.
     */
    @Override
    public void renderBackground(GuiGraphicsExtractor g, int mx, int my, float pt) {}


    @Override
    public void render(GuiGraphicsExtractor g, int mx, int my, float pt) {
        // Translucent black (alpha 0x90) over the whole screen, outside the slide translation so
        // it never moves.
        g.fill(0, 0, this.width, this.height, 0x90000000);
        long msPassed = Util.getMillis() - this.timeOpened;
        // Ease-out cubic over 350 ms. At 175 ms, tick 0.5 gives ease 1 - 0.125 = 0.875, so yOffset
        // is height*0.125 (30 px on a 240-high screen), reaching 0 from 350 ms on.
        float animTick = Math.min(1.0F, (float) msPassed / 350.0F); float easeOutCubic = 1.0F - (float) Math.pow(1.0F - animTick, 3.0);
        float yOffset = this.height * (1.0F - easeOutCubic);

        // Everything up to the matching pop at the end is drawn shifted down by yOffset.
        g.pose().pushMatrix(); g.pose().translate(0, yOffset);
        g.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, this.leftPos, this.topPos, 0.0F, 0.0F, this.imageWidth, this.imageHeight, 512, 512);

        int tuercaX = this.leftPos + this.imageWidth - 31; int tuercaY = this.topPos + 24; int tamanoRenderTuerca = 16;
        // Mouse coordinates are unshifted, so the gear box adds yOffset to compare against the
        // drawn position; the inclusive bounds make it 17 px square, matching mouseClicked.
        boolean mouseSobreTuerca = mx >= tuercaX && mx <= tuercaX + tamanoRenderTuerca && my >= tuercaY + yOffset && my <= tuercaY + tamanoRenderTuerca + yOffset;

        // The 32 px gear texture is halved to 16 px, the size used by the hit box.
        g.pose().pushMatrix(); g.pose().translate(tuercaX, tuercaY); g.pose().scale(0.5F, 0.5F);
        if (mouseSobreTuerca) g.blit(RenderPipelines.GUI_TEXTURED, TEX_TUERCA_HOVER, 0, 0, 0, 0, 32, 32, 32, 32);
        else g.blit(RenderPipelines.GUI_TEXTURED, TEX_TUERCA, 0, 0, 0, 0, 32, 32, 32, 32);
        g.pose().popMatrix();

        int centroX = this.leftPos + this.imageWidth / 2;

        if (this.mostrarMenuTuerca) {
            // Animación de apertura del menú (baja un poco)
            long timeSinceMenuOpen = Util.getMillis() - this.menuOpenTime;
            // Menu drop uses the same cubic easing over 200 ms from menuOpenTime.
            float menuAnimTick = Math.min(1.0F, (float) timeSinceMenuOpen / 200.0F);
            float menuEaseOut = 1.0F - (float) Math.pow(1.0F - menuAnimTick, 3.0);
            // Starts 30 px higher and settles at 0. At 100 ms the ease is 0.875, giving -3.75,
            // which truncates to -3.
            int desfaseMenu = (int)(-30.0F * (1.0F - menuEaseOut)); // Empieza 30px más arriba y baja

            g.pose().pushMatrix();
            g.pose().translate(0, desfaseMenu); // Aplicamos la caída del menú

            SocialText.centeredText(g, this.font, Component.translatable("gui.mcasocial.menu.title"), centroX, this.topPos + 39, 0xFFFFFF);

            int anchoBoton = 117; int altoBoton = 30;
            // btnX = leftPos + (165 - 117)/2 = leftPos + 24. Rows are 35 px apart at topPos+58, 93
            // and 128, with locked rows at 163 and 198.
            int btnX = this.leftPos + (this.imageWidth - anchoBoton) / 2; int startY = this.topPos + 58; int separacion = 5;

            // --- BOTÓN 1: Celular (Hierro) ---
            int y1 = startY;
            // Hover adds both the card slide and the menu drop, the same sums mouseClicked uses
            // for the click boxes.
            boolean hover1 = mx >= btnX && mx <= btnX + anchoBoton && my >= y1 + yOffset + desfaseMenu && my <= y1 + altoBoton + yOffset + desfaseMenu;
            // Menu sheet rows: idle at v=0, hovered at v=32, locked at v=64.
            g.blit(RenderPipelines.GUI_TEXTURED, TEX_BOTONES_MENU_CARTA, btnX, y1, 0.0F, hover1 ? 32.0F : 0.0F, anchoBoton, altoBoton, 256, 256);
            SocialText.centeredText(g, this.font, Component.translatable("gui.mcasocial.menu.convert"), centroX, y1 + 3, hover1 ? 0xFFFF55 : 0x999999);
            int itemY1 = y1 + 12;
            
            // Dibuja el icono del celular
            g.blit(RenderPipelines.GUI_TEXTURED, TEX_ITEM_CELULAR, centroX - 52, itemY1, 0.0F, 0.0F, 16, 16, 16, 16);
            // The item counts are display only; nothing in this screen checks or removes items,
            // and the click just sends the morph packet.
            g.item(new ItemStack(Items.IRON_INGOT), centroX - 35, itemY1); SocialText.text(g, this.font, "x7", centroX - 21, itemY1 + 4, 0xCCCCCC, false);
            g.item(new ItemStack(Items.REDSTONE), centroX - 7, itemY1); SocialText.text(g, this.font, "x1", centroX + 7, itemY1 + 4, 0xCCCCCC, false);
            g.item(new ItemStack(Items.GLASS_PANE), centroX + 19, itemY1); SocialText.text(g, this.font, "x1", centroX + 33, itemY1 + 4, 0xCCCCCC, false);

            // --- BOTÓN 2: Carta Actual ---
            int y2 = y1 + altoBoton + separacion;
            boolean hover2 = mx >= btnX && mx <= btnX + anchoBoton && my >= y2 + yOffset + desfaseMenu && my <= y2 + altoBoton + yOffset + desfaseMenu;
            g.blit(RenderPipelines.GUI_TEXTURED, TEX_BOTONES_MENU_CARTA, btnX, y2, 0.0F, hover2 ? 32.0F : 0.0F, anchoBoton, altoBoton, 256, 256);
            // The current-card entry has no cost row, so its label is centred lower at +10 rather
            // than +3.
            SocialText.centeredText(g, this.font, Component.translatable("gui.mcasocial.menu.carta_desbloqueada"), centroX, y2 + 10, hover2 ? 0xFFFF55 : 0xFFFFFF);

            // --- BOTÓN 3: Cristal ---
            int y3 = y2 + altoBoton + separacion;
            boolean hover3 = mx >= btnX && mx <= btnX + anchoBoton && my >= y3 + yOffset + desfaseMenu && my <= y3 + altoBoton + yOffset + desfaseMenu;
            g.blit(RenderPipelines.GUI_TEXTURED, TEX_BOTONES_MENU_CARTA, btnX, y3, 0.0F, hover3 ? 32.0F : 0.0F, anchoBoton, altoBoton, 256, 256);
            SocialText.centeredText(g, this.font, Component.translatable("gui.mcasocial.menu.convert"), centroX, y3 + 3, hover3 ? 0xFFFF55 : 0x999999);
            int crystalItemY = y3 + 12;
            g.item(new ItemStack(Items.DIAMOND), centroX - 47, crystalItemY); SocialText.text(g, this.font, "x1", centroX - 31, crystalItemY + 4, 0xCCCCCC, false);
            g.item(new ItemStack(Items.AMETHYST_SHARD), centroX - 13, crystalItemY); SocialText.text(g, this.font, "x3", centroX + 3, crystalItemY + 4, 0xCCCCCC, false);
            g.item(new ItemStack(Items.ENDER_PEARL), centroX + 21, crystalItemY); SocialText.text(g, this.font, "x1", centroX + 37, crystalItemY + 4, 0xCCCCCC, false);

            // --- FUTUROS 2 BOTONES BLOQUEADOS ---
            for (int i = 0; i < 2; i++) {
                int yFuturo = y3 + (altoBoton + separacion) * (i + 1);
                g.blit(RenderPipelines.GUI_TEXTURED, TEX_BOTONES_MENU_CARTA, btnX, yFuturo, 0.0F, 64.0F, anchoBoton, altoBoton, 256, 256);
                SocialText.centeredText(g, this.font, Component.translatable("gui.mcasocial.menu.proximamente"), centroX, yFuturo + 10, 0xCCCCCC);
            }

            g.pose().popMatrix(); // Cerramos la animación del menú

        } else {
            // --- ESTADO NORMAL (Carta) ---
            SocialText.centeredText(g, this.font,
                    Component.translatable("gui.mcasocial.home.card_title")
                            .append(" ")
                            .append(Component.translatable("gui.mcasocial.version")),
                    centroX, this.topPos + 27, CARD_TITLE_COLOR);
            // The 42 px portrait header gets yOffset so its internal hit areas line up with the
            // slid card.
            ContactPortrait.renderProfileHeader(g, this.font, contactUuid, entityId, nombre,
                    ClientSocialProfile.personalityDisplay(personalidad),
                    this.leftPos, this.topPos, 42, 64, yOffset,
                    SocialInterfaceTheme.LETTER, CARD_TEXT_COLOR, CARD_MUTED_COLOR, CARD_TEXT_COLOR);

            // The child/family layout starts 2 px higher than the adult one.
            int baseY = this.topPos + (this.isBaby || this.isMinor || this.isFamily ? 74 : 76);
            g.pose().pushMatrix();
            g.pose().translate(centroX, baseY);
            // Scaling around the card centre means the y values 20/30/40 below are in scaled units
            // (about 19, 28.5, 38 px).
            g.pose().scale(0.95F, 0.95F);

            // Afinidad
            MutableComponent tagAmistad = Component.translatable("gui.mcasocial.tag.amistad.0");
            // Tier thresholds: 100 and above is 3, 75–99 is 2, 50–74 is 1, and anything lower,
            // including negatives, stays 0. For example, 80 gives tier 2.
            if (afinidad >= 100) tagAmistad = Component.translatable("gui.mcasocial.tag.amistad.3");
            else if (afinidad >= 75) tagAmistad = Component.translatable("gui.mcasocial.tag.amistad.2");
            else if (afinidad >= 50) tagAmistad = Component.translatable("gui.mcasocial.tag.amistad.1");
            MutableComponent labelAmistad = Component.translatable("gui.mcasocial.label.amistad")
                    .append(Component.literal(": " + afinidad + " ("))
                    .append(tagAmistad)
                    .append(Component.literal(")"));
            SocialText.centeredText(g, this.font, labelAmistad, 0, 20, CARD_FRIENDSHIP_COLOR);

            // The baby/minor/family branch shows kinship and trust; all other contacts get the
            // romance line.
            if (this.isBaby || this.isMinor || this.isFamily) {
                // --- INTERFAZ INFANTIL / FAMILIAR ---
                // Parentesco
                MutableComponent labelParentesco = Component.translatable("gui.mcasocial.label.parentesco").append(Component.literal(": "));
                // Only isFamily decides the kinship tag, so a non-family minor shows "none".
                MutableComponent tagParentesco = this.isFamily ? Component.translatable("gui.mcasocial.tag.familiar") : Component.translatable("gui.mcasocial.tag.ninguno");
                SocialText.centeredText(g, this.font, labelParentesco.append(tagParentesco), 0, 30, CARD_TEXT_COLOR);

                // Confianza
                MutableComponent trustTag = Component.translatable(RelationshipActionCatalog.trustTagKey(this.trust));
                MutableComponent trustLine = Component.translatable("gui.mcasocial.relationship.trust")
                        .append(Component.literal(": " + this.trust + " ("))
                        .append(trustTag)
                        .append(Component.literal(")"));
                SocialText.centeredText(g, this.font, trustLine, 0, 40, CARD_TRUST_COLOR);

            } else {
                // --- INTERFAZ ADULTA ---
                MutableComponent tagRomance = Component.translatable("gui.mcasocial.tag.romance.0");

                // Spouse status overrides the number. A spouse with romance 10 shows tier 4, while
                // a non-spouse with 60 shows tier 2 and one below 25 shows tier 0.
                if (this.isSpouse) {
                    tagRomance = Component.translatable("gui.mcasocial.tag.romance.4");
                } else if (this.romance >= 75) {
                    tagRomance = Component.translatable("gui.mcasocial.tag.romance.3");
                } else if (this.romance >= 50) {
                    tagRomance = Component.translatable("gui.mcasocial.tag.romance.2");
                } else if (this.romance >= 25) {
                    tagRomance = Component.translatable("gui.mcasocial.tag.romance.1");
                }

                MutableComponent labelRomance = Component.translatable("gui.mcasocial.label.romance")
                        .append(Component.literal(": " + this.romance + " ("))
                        .append(tagRomance)
                        .append(Component.literal(")"));
                SocialText.centeredText(g, this.font, labelRomance, 0, 30, CARD_ROMANCE_COLOR);
            }

            g.pose().popMatrix();

            // Widgets are drawn only in card state and inside the slide translation, so the
            // buttons appear to move with the card and vanish while the menu is open.
            super.render(g, mx, my, pt);

            // The baby hint takes priority. Otherwise the low-affinity hint appears only for
            // non-family, non-minor contacts with affinity below 10.
            if (this.isBaby) {
                g.pose().pushMatrix();
                g.pose().translate(centroX, this.topPos + this.imageHeight - 45);
                g.pose().scale(0.85F, 0.85F);
                SocialText.centeredText(g, this.font, Component.translatable("gui.mcasocial.hint.bebe"), 0, 0, CARD_MUTED_COLOR);
                g.pose().popMatrix();
            } else if (this.afinidad < 10 && !this.isFamily && !this.isMinor) {
                g.pose().pushMatrix();
                g.pose().translate(centroX, this.topPos + this.imageHeight - 45);
                g.pose().scale(0.85F, 0.85F);
                SocialText.centeredText(g, this.font, Component.translatable("gui.mcasocial.romance_hint"), 0, 0, CARD_MUTED_COLOR);
                g.pose().popMatrix();
            }
        }

        // Closes the slide translation opened at the start; every push above must be matched
        // before this point.
        g.pose().popMatrix(); // Cerramos la animación de la carta principal
        // Drawn after the pop with yOffset passed explicitly, so the tooltip is not shifted twice;
        // skipped while the menu hides the header.
        if (!mostrarMenuTuerca) {
            ContactPortrait.renderRefreshTooltip(g, this.font, contactUuid,
                    this.leftPos, this.topPos, 42, yOffset, SocialInterfaceTheme.LETTER, mx, my);
        }
    }

    /**
     * Keeps the game running while the card is open.
     */
    public boolean isPauseScreen() { return false; }

    private void openRelationshipScreen() {
        Minecraft.getInstance().gui.setScreen(new RelationshipScreen(
                this.entityId, this.nombre, this.personalidad, this.afinidad, this.romance, this.trust,
                this.isBaby, this.isMinor, this.isFamily, this.isSpouse, this.ageStage, SocialInterfaceType.LETTER, this.contactUuid));
    }

    private void openHumorScreen() {
        Minecraft.getInstance().gui.setScreen(new HumorScreen(
                this.entityId, this.nombre, this.personalidad, this.afinidad, this.romance, this.trust,
                this.isBaby, this.isMinor, this.isFamily, this.isSpouse, this.ageStage, SocialInterfaceType.LETTER, this.contactUuid));
    }

    /**
     * Unlike the friendship, relationship and humour screens, conflict and insight receive this
     * screen instance, not the full stat set.
     */
    private void openConflictScreen() {
        Minecraft.getInstance().gui.setScreen(new ConflictScreen(this, SocialInterfaceType.LETTER, this.entityId,
                this.contactUuid, this.isFamily, this.nombre));
    }

    private void openInsightScreen() {
        Minecraft.getInstance().gui.setScreen(new ContactInsightScreen(this, SocialInterfaceType.LETTER,
                this.nombre, this.personalidad, this.ageStage));
    }

    private void abrirPantallaRegalos() {
        // Contacts reached by UUID, rather than a nearby entity, cannot receive gifts; an overlay
        // message is shown and the card stays open.
        if (this.contactUuid != null) {
            if (Minecraft.getInstance().player != null) {
                Minecraft.getInstance().player.sendOverlayMessage(
                        Component.translatable("gui.mcasocial.contacts.remote_gift_disabled"));
            }
            return;
        }
        Minecraft.getInstance().gui.setScreen(new GiftScreen(this.entityId, this.nombre, this.isFamily));
    }

    // --- CLIC ---
    @Override
    public boolean mouseClicked(double mx, double my, int btn) {
        // The portrait refresh area takes left and right clicks, but only while the menu is
        // closed, and is checked before the gear.
        if ((btn == 0 || btn == 1) && !this.mostrarMenuTuerca) {
            long msPassed = Util.getMillis() - this.timeOpened;
            float animTick = Math.min(1.0F, (float) msPassed / 350.0F);
            float easeOutCubic = 1.0F - (float) Math.pow(1.0F - animTick, 3.0);
            // Same slide formula as render; the two must agree or the hit boxes drift from the
            // drawn card.
            float yOffset = this.height * (1.0F - easeOutCubic);
            if (ContactPortrait.refreshAt(this.contactUuid, this.entityId, this.leftPos, this.topPos,
                    42, yOffset, SocialInterfaceTheme.LETTER, mx, my, btn)) {
                return true;
            }
        }
        if (btn == 0) {
            long msPassed = Util.getMillis() - this.timeOpened;
            float animTick = Math.min(1.0F, (float) msPassed / 350.0F);
            float easeOutCubic = 1.0F - (float) Math.pow(1.0F - animTick, 3.0);
            float yOffset = this.height * (1.0F - easeOutCubic);

            int tuercaX = this.leftPos + this.imageWidth - 31;
            int tuercaY = this.topPos + 24; int tamanoRenderTuerca = 16;

            // Checked before the menu branch, so the gear toggles the menu both open and closed.
            if (mx >= tuercaX && mx <= tuercaX + tamanoRenderTuerca && my >= tuercaY + yOffset && my <= tuercaY + tamanoRenderTuerca + yOffset) {
                this.mostrarMenuTuerca = !this.mostrarMenuTuerca;
                // Only opening restarts the drop timer; closing needs no animation.
                if (this.mostrarMenuTuerca) this.menuOpenTime = Util.getMillis(); // Iniciamos el tiempo de la animación del menú

                if (Minecraft.getInstance().player != null) Minecraft.getInstance().player.playSound(SoundEvents.UI_BUTTON_CLICK.value(), 0.5F, 1.0F);
                return true;
            }

            if (this.mostrarMenuTuerca) {
                int anchoBoton = 117; int altoBoton = 30;
                int btnX = this.leftPos + (this.imageWidth - anchoBoton) / 2; int startY = this.topPos + 58;

                // --- COORDENADAS DE CLIC CON LA ANIMACIÓN ---
                long timeSinceMenuOpen = Util.getMillis() - this.menuOpenTime;
                float menuAnimTick = Math.min(1.0F, (float) timeSinceMenuOpen / 200.0F);
                float menuEaseOut = 1.0F - (float) Math.pow(1.0F - menuAnimTick, 3.0);
                // Same drop offset as render, so click boxes follow the falling menu.
                int desfaseMenu = (int)(-30.0F * (1.0F - menuEaseOut));

                // Clic en "Celular"
                int y1 = startY;
                if (mx >= btnX && mx <= btnX + anchoBoton && my >= y1 + yOffset + desfaseMenu && my <= y1 + altoBoton + yOffset + desfaseMenu) {
                    if (Minecraft.getInstance().player != null) Minecraft.getInstance().player.playSound(SoundEvents.UI_BUTTON_CLICK.value(), 0.5F, 0.8F);
                    // Only asks the server to switch the interface; nothing here closes or
                    // replaces this screen.
                    ModMessages.sendToServer(new MorphInterfacePacket(SocialInterfaceType.PHONE));
                    return true;
                }

                // Clic en "Carta (Actual)" (No hace nada, solo cierra)
                int y2 = y1 + altoBoton + 5;
                if (mx >= btnX && mx <= btnX + anchoBoton && my >= y2 + yOffset + desfaseMenu && my <= y2 + altoBoton + yOffset + desfaseMenu) {
                    // Closes the menu and returns to the card.
                    this.mostrarMenuTuerca = false;
                    return true;
                }

                // Clic en "Cristal (Transformar)"
                int y3 = y2 + altoBoton + 5;
                if (mx >= btnX && mx <= btnX + anchoBoton && my >= y3 + yOffset + desfaseMenu && my <= y3 + altoBoton + yOffset + desfaseMenu) {
                    if (Minecraft.getInstance().player != null) Minecraft.getInstance().player.playSound(SoundEvents.UI_BUTTON_CLICK.value(), 0.5F, 1.2F);
                    ModMessages.sendToServer(new MorphInterfacePacket(SocialInterfaceType.CRYSTAL));
                    return true;
                }

                // Any other left click while the menu is open, including the locked rows and
                // outside the panel, is consumed here and never reaches the card buttons.
                return true; // Anula cualquier otro clic si el menú está abierto
            }
        }
        // Reached for clicks that did not hit the refresh area, gear or menu. Left clicks arrive
        // here only with the menu closed; other mouse buttons arrive here whether it is open or
        // not.
        return super.mouseClicked(mx, my, btn);
    }
}
