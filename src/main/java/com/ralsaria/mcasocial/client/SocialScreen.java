/*
 * Shows one contact's social profile as a phone screen that slides up over a dimmed world. The
 * screen shows a header, readouts for affinity and either romance or trust, and a grid of buttons
 * that open sub-screens with the same contact data. A gear icon toggles the boolean
 * mostrarMenuTuerca. While it is set, render draws a menu instead of the profile, and left clicks
 * can close the menu or ask the server to morph the interface into a letter or crystal. render and
 * mouseClicked each recompute the same eased slide offset from timeOpened, and the menu's drop-in
 * offset from menuOpenTime, so that hit-tests line up with what was drawn.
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
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Util;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class SocialScreen extends SocialInputScreen {

    /**
     * Drawn from a 256x256 sheet, using only the top-left imageWidth x imageHeight region.
     */
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("mcasocial", "textures/gui/smartphone_ui.png");
    private static final Identifier TEX_TUERCA = Identifier.fromNamespaceAndPath("mcasocial",
            "textures/gui/tuerca_celular.png");
    private static final Identifier TEX_TUERCA_HOVER = Identifier.fromNamespaceAndPath("mcasocial",
            "textures/gui/tuerca_celular_hover.png");
    /**
     * Sheet of 117x30 button frames stacked by state: v=0 normal, v=32 hovered, v=64 for the
     * inactive placeholder rows.
     */
    private static final Identifier TEX_BOTONES_MENU = Identifier.fromNamespaceAndPath("mcasocial",
            "textures/gui/botones_menu_celular.png");
    private static final Identifier TEX_ITEM_CARTA = Identifier.fromNamespaceAndPath("mcasocial",
            "textures/item/carta.png");
    private static final Identifier EMOJI_AMISTAD = Identifier.fromNamespaceAndPath("mcasocial",
            "textures/gui/emoji_amistad.png");
    private static final Identifier EMOJI_ROMANCE = Identifier.fromNamespaceAndPath("mcasocial",
            "textures/gui/emoji_romance.png");

    /**
     * Size of the phone body in GUI pixels; init centers this rectangle, and every other position
     * is an offset from leftPos/topPos.
     */
    private final int imageWidth = 157;
    private final int imageHeight = 251;
    private int leftPos, topPos;

    /**
     * Start of the 350 ms slide-in, set in init and read by both render and mouseClicked.
     */
    private long timeOpened;
    /**
     * Picks what render draws (menu or profile) and which left clicks mouseClicked handles.
     */
    private boolean mostrarMenuTuerca = false;
    /**
     * Start of the 200 ms menu drop-in; it is set only when the menu is opened.
     */
    private long menuOpenTime = 0;

    /**
     * Snapshot of the contact, forwarded unchanged to whichever sub-screen or morphed screen is
     * opened.
     */
    public final int entityId;
    public final String nombre, personalidad;
    public final int afinidad, romance, trust;
    public final boolean isBaby;
    public final boolean isMinor;
    public final boolean isFamily;
    public final boolean isSpouse;
    public final SocialAgeStage ageStage;
    public final UUID contactUuid;

    public SocialScreen(int id, String nombre, String pers, int afi, int rom, boolean baby, boolean minor,
            boolean familia, boolean esposo) {
        // Treats the contact as having no UUID, which later lets the gift button open GiftScreen.
        this(id, nombre, pers, afi, rom, baby, minor, familia, esposo, null);
    }

    public SocialScreen(int id, String nombre, String pers, int afi, int rom, boolean baby, boolean minor,
            boolean familia, boolean esposo, UUID contactUuid) {
        // Trust defaults to 8 here, and the age stage is derived from the baby/minor flags.
        this(id, nombre, pers, afi, rom, 8, baby, minor, familia, esposo, SocialAgeStage.fromFlags(baby, minor), contactUuid);
    }

    public SocialScreen(int id, String nombre, String pers, int afi, int rom, int trust, boolean baby, boolean minor,
            boolean familia, boolean esposo, SocialAgeStage ageStage, UUID contactUuid) {
        super(Component.translatable("gui.mcasocial.title"));
        this.entityId = id;
        this.nombre = nombre;
        this.personalidad = pers;
        this.afinidad = afi;
        this.romance = rom;
        this.trust = trust;
        this.isBaby = baby;
        this.isMinor = minor;
        this.isFamily = familia;
        this.isSpouse = esposo;
        // A null stage falls back to the flags, so ageStage is never null after construction.
        this.ageStage = ageStage == null ? SocialAgeStage.fromFlags(baby, minor) : ageStage;
        this.contactUuid = contactUuid;
    }

    @Override
    protected void init() {
        super.init();
        // Centers the phone; e.g. a 427-wide screen gives (427 - 157) / 2 = 135.
        this.leftPos = (this.width - this.imageWidth) / 2;
        this.topPos = (this.height - this.imageHeight) / 2;
        this.timeOpened = Util.getMillis();

        // Two button columns at +11 and +79 from the phone's left edge, with rows starting 120 px
        // below its top and spaced 28 px apart.
        int margenIzq = this.leftPos + 11;
        int margenDer = this.leftPos + 79;
        int centro = this.leftPos + this.imageWidth / 2;
        int yStart = this.topPos + 120;
        int offset = 28;

        Component txtAmistad = Component.translatable("gui.mcasocial.conversation.title");
        Component txtHumor = Component.translatable("gui.mcasocial.humor.title");
        Component txtConflict = Component.translatable("gui.mcasocial.conflict.title");
        // Babies, minors and family get the affection wording; render uses the same test to show
        // trust instead of romance.
        boolean affection = isBaby || isMinor || isFamily;
        Component relationshipTitle = Component.translatable(affection
                ? "gui.mcasocial.relationship.affection.title"
                : "gui.mcasocial.relationship.romance.title");

        // Buttons are added with final, unshifted coordinates while render slides the phone;
        // clicks reach them through super.mouseClicked.
        addRenderableWidget(new PhoneButton(margenIzq, yStart, txtAmistad,
            btn -> Minecraft.getInstance().gui.setScreen(new FriendshipScreen(entityId, nombre, personalidad, afinidad,
                romance, trust, isBaby, isMinor, isFamily, isSpouse, ageStage, SocialInterfaceType.PHONE, contactUuid)),
                EMOJI_AMISTAD));
        addRenderableWidget(new PhoneButton(margenDer, yStart, relationshipTitle,
            btn -> openRelationshipScreen(), EMOJI_ROMANCE));
        addRenderableWidget(new PhoneButton(margenIzq, yStart + offset, txtHumor,
            btn -> openHumorScreen()));
        addRenderableWidget(new PhoneButton(margenDer, yStart + offset, txtConflict,
            btn -> openConflictScreen()));
        addRenderableWidget(new PhoneButton(margenIzq, yStart + (offset * 2),
            Component.translatable("gui.mcasocial.btn_gift"), btn -> abrirPantallaRegalos()));
        addRenderableWidget(new PhoneButton(margenDer, yStart + (offset * 2),
            Component.translatable("gui.mcasocial.discovery.button"), btn -> openInsightScreen()));
    }

    /**
     * Replaces the current screen with the card-styled variant, carrying every field across.
     */
    public void morphToCard() {
        Minecraft.getInstance().gui.setScreen(new CardSocialScreen(entityId, nombre, personalidad, afinidad, romance, trust,
                isBaby, isMinor, isFamily, isSpouse, ageStage, contactUuid));
    }

    public void morphToCrystal() {
        Minecraft.getInstance().gui.setScreen(new CrystalSocialScreen(entityId, nombre, personalidad, afinidad, romance,
                trust, isBaby, isMinor, isFamily, isSpouse, ageStage, contactUuid));
    }

    private void openRelationshipScreen() {
        Minecraft.getInstance().gui.setScreen(new RelationshipScreen(entityId, nombre, personalidad, afinidad, romance, trust,
            isBaby, isMinor, isFamily, isSpouse, ageStage, SocialInterfaceType.PHONE, contactUuid));
    }

    private void openHumorScreen() {
        Minecraft.getInstance().gui.setScreen(new HumorScreen(entityId, nombre, personalidad, afinidad, romance, trust,
            isBaby, isMinor, isFamily, isSpouse, ageStage, SocialInterfaceType.PHONE, contactUuid));
    }

    private void openConflictScreen() {
        // Conflict and insight screens get this screen itself as an argument, plus a reduced set
        // of fields, instead of the full snapshot.
        Minecraft.getInstance().gui.setScreen(new ConflictScreen(this, SocialInterfaceType.PHONE, entityId, contactUuid, isFamily, nombre));
    }

    private void openInsightScreen() {
        Minecraft.getInstance().gui.setScreen(new ContactInsightScreen(this, SocialInterfaceType.PHONE, nombre, personalidad, ageStage));
    }

    /**
     * A non-null contactUuid blocks gifting: an overlay message is shown when a player exists, and
     * no screen opens.
     */
    private void abrirPantallaRegalos() {
        if (contactUuid != null) {
            if (Minecraft.getInstance().player != null) {
                Minecraft.getInstance().player.sendOverlayMessage(
                        Component.translatable("gui.mcasocial.contacts.remote_gift_disabled"));
            }
            return;
        }
        Minecraft.getInstance().gui.setScreen(new GiftScreen(entityId, nombre, isFamily));
    }

    // Fondo vacío para que no tape la vista
    @Override
    public void renderBackground(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Vacío a posta
    }

    @Override
    public void render(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Translucent black over the whole window; renderBackground is left empty, so this fill is
        // the only dimming.
        guiGraphics.fill(0, 0, this.width, this.height, 0x90000000);
        long timeElapsed = Util.getMillis() - timeOpened;
        // Ease-out cubic slide: at 175 ms the raw progress is 0.5, eased to 1 - 0.5^3 = 0.875, so
        // a 240-high screen starts the phone 240 * 0.125 = 30 px below rest. From 350 ms on, the
        // offset is 0.
        float progress = Math.min(1.0f, timeElapsed / 350f);
        progress = 1.0f - (float) Math.pow(1.0f - progress, 3);
        float yOffset = this.height * (1.0f - progress);
        // Everything until the matching pop at the end of the method is shifted down by yOffset.
        // Mouse tests therefore add yOffset to their y bounds instead of moving the mouse.
        guiGraphics.pose().pushMatrix();
        guiGraphics.pose().translate(0, yOffset);

        guiGraphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, this.leftPos, this.topPos, 0, 0,
                this.imageWidth, this.imageHeight, 256, 256);

        int tamanoRenderTuerca = 16; // 32px reales escalados a 50%
        int tuercaX = this.leftPos + this.imageWidth - 28;
        int tuercaY = this.topPos + 18;
        // The slide is vertical only, so the x bounds of the gear use raw coordinates and only the
        // y bounds carry yOffset.
        boolean mouseSobreTuerca = mouseX >= tuercaX && mouseX <= tuercaX + tamanoRenderTuerca &&
                mouseY >= (tuercaY + yOffset) && mouseY <= (tuercaY + tamanoRenderTuerca + yOffset);

        // Translate to the gear corner, then halve the scale, so a 32x32 blit at 0,0 fills the 16
        // px square tested above.
        guiGraphics.pose().pushMatrix();
        guiGraphics.pose().translate(tuercaX, tuercaY);
        guiGraphics.pose().scale(0.5f, 0.5f); // Escalar textura 32x32 a 16x16

        if (mouseSobreTuerca) {
            guiGraphics.blit(RenderPipelines.GUI_TEXTURED, TEX_TUERCA_HOVER, 0, 0, 0, 0, 32, 32, 32, 32);
        } else {
            guiGraphics.blit(RenderPipelines.GUI_TEXTURED, TEX_TUERCA, 0, 0, 0, 0, 32, 32, 32, 32);
        }
        guiGraphics.pose().popMatrix();

        int centerX = this.leftPos + this.imageWidth / 2;

        if (mostrarMenuTuerca) {
            long timeSinceMenuOpen = Util.getMillis() - menuOpenTime;
            float menuProgress = Math.min(1.0f, timeSinceMenuOpen / 200f);
            menuProgress = 1.0f - (float) Math.pow(1.0f - menuProgress, 3);

            // The panel drops from -30 to 0 over 200 ms. The int cast truncates toward zero: at
            // 100 ms the eased value is 0.875, giving -30 * 0.125 = -3.75, drawn as -3.
            int menuOffsetY = (int) (-30f * (1.0f - menuProgress));
            guiGraphics.pose().pushMatrix();
            guiGraphics.pose().translate(0, menuOffsetY);
            SocialText.centeredText(guiGraphics, this.font, Component.translatable("gui.mcasocial.menu.title"),
                    centerX, this.topPos + 35, 0xAAAAAA);

            int btnW = 117;
            int btnH = 30;
            // Centers the 117-wide buttons: (157 - 117) / 2 = 20 px in from the phone's left edge.
            int btnX = this.leftPos + (this.imageWidth - btnW) / 2;
            int btnY = this.topPos + 51;
            int space = 5;

            // BOTÓN 1: TOGGLE TUERCA
            int y1 = btnY;
            // Hit box is shifted by both the slide offset and the menu drop offset, the same sum
            // used in mouseClicked.
            boolean hover1 = mouseX >= btnX && mouseX <= btnX + btnW && mouseY >= (y1 + yOffset + menuOffsetY) && mouseY <= (y1 + btnH + yOffset + menuOffsetY);
            guiGraphics.blit(RenderPipelines.GUI_TEXTURED, TEX_BOTONES_MENU, btnX, y1, 0, hover1 ? 32 : 0, btnW, btnH, 256, 256);
            SocialText.centeredText(guiGraphics, this.font, Component.translatable("gui.mcasocial.menu.celular"), centerX, y1 + 10, hover1 ? 0xFFFF55 : 0xFFFFFF);

            // BOTÓN 2: CARTA
            int y2 = y1 + btnH + space;
            boolean hover2 = mouseX >= btnX && mouseX <= btnX + btnW && mouseY >= (y2 + yOffset + menuOffsetY) && mouseY <= (y2 + btnH + yOffset + menuOffsetY);
            guiGraphics.blit(RenderPipelines.GUI_TEXTURED, TEX_BOTONES_MENU, btnX, y2, 0, hover2 ? 32 : 0, btnW, btnH, 256, 256);
            // Convert labels sit at +3 instead of +10, leaving room for the recipe row placed
            // under them.
            SocialText.centeredText(guiGraphics, this.font, Component.translatable("gui.mcasocial.menu.convert"), centerX, y2 + 3, hover2 ? 0xFFFF55 : 0x999999);

            // The recipe icons row starts 12 px below the button top, inside the same 30 px frame.
            int yRecetaCarta = y2 + 12;

            guiGraphics.blit(RenderPipelines.GUI_TEXTURED, TEX_ITEM_CARTA, centerX - 42, yRecetaCarta, 0, 0, 16, 16, 16, 16);
            guiGraphics.item(new ItemStack(Items.PAPER), centerX - 24, yRecetaCarta);
            SocialText.text(guiGraphics, this.font, "x4", centerX - 8, yRecetaCarta + 4, 0xCCCCCC, false);
            guiGraphics.item(new ItemStack(Items.LEATHER), centerX + 8, yRecetaCarta);
            SocialText.text(guiGraphics, this.font, "x1", centerX + 24, yRecetaCarta + 4, 0xCCCCCC, false);

            // BOTÓN 3: CRISTAL
            int y3 = y2 + btnH + space;
            boolean hover3 = mouseX >= btnX && mouseX <= btnX + btnW && mouseY >= (y3 + yOffset + menuOffsetY) && mouseY <= (y3 + btnH + yOffset + menuOffsetY);
            guiGraphics.blit(RenderPipelines.GUI_TEXTURED, TEX_BOTONES_MENU, btnX, y3, 0, hover3 ? 32 : 0, btnW, btnH, 256, 256);
            SocialText.centeredText(guiGraphics, this.font, Component.translatable("gui.mcasocial.menu.convert"), centerX, y3 + 3, hover3 ? 0xFFFF55 : 0x999999);

            int yRecetaCristal = y3 + 12;
            guiGraphics.item(new ItemStack(Items.DIAMOND), centerX - 47, yRecetaCristal);
            SocialText.text(guiGraphics, this.font, "x1", centerX - 31, yRecetaCristal + 4, 0xCCCCCC, false);
            guiGraphics.item(new ItemStack(Items.AMETHYST_SHARD), centerX - 13, yRecetaCristal);
            SocialText.text(guiGraphics, this.font, "x3", centerX + 3, yRecetaCristal + 4, 0xCCCCCC, false);
            guiGraphics.item(new ItemStack(Items.ENDER_PEARL), centerX + 21, yRecetaCristal);
            SocialText.text(guiGraphics, this.font, "x1", centerX + 37, yRecetaCristal + 4, 0xCCCCCC, false);

            // BOTONES 4 Y 5: PRÓXIMAMENTE
            for (int i = 0; i < 2; i++) {
                // Two placeholder rows at 35 and 70 px below the third button, always drawn with
                // the v=64 frame and no hover state.
                int yFuturo = y3 + (btnH + space) * (i + 1);
                guiGraphics.blit(RenderPipelines.GUI_TEXTURED, TEX_BOTONES_MENU, btnX, yFuturo, 0, 64, btnW, btnH, 256, 256);
                SocialText.centeredText(guiGraphics, this.font, Component.translatable("gui.mcasocial.menu.proximamente"), centerX, yFuturo + 10, 0xCCCCCC);
            }
            guiGraphics.pose().popMatrix();

        } else {
            // Título central + versión del mod al lado
            SocialText.centeredText(guiGraphics, this.font,
                    Component.translatable("gui.mcasocial.title").append(" ").append(Component.translatable("gui.mcasocial.version")), centerX, this.topPos + 21, 0xFFFFFF);

            // The profile header reuses the shared portrait helper with the phone theme and the
            // cyan accent color.
            ContactPortrait.renderProfileHeader(guiGraphics, font, contactUuid, entityId, nombre,
                    ClientSocialProfile.personalityDisplay(personalidad), leftPos, topPos, 36, 55,
                    yOffset, SocialInterfaceTheme.PHONE, 0xFFFFFF, 0xAAAAAA, 0x00FFFF);

            guiGraphics.pose().pushMatrix();
            // Bebé/Menor/Familia: 63, Adulto: 65
            int yBase = (isBaby || isMinor || isFamily) ? 63 : 65;
            // Origin moves to the horizontal center, then scales by 0.95, so the readouts at y
            // 20/30/40 land 19, 28.5 and 38 px below yBase.
            guiGraphics.pose().translate(centerX, this.topPos + yBase);
            guiGraphics.pose().scale(0.95f, 0.95f);

            MutableComponent tagA = Component.translatable("gui.mcasocial.tag.amistad.0");
            // Affinity levels: 100+ gives level 3, 75-99 level 2, 50-74 level 1, and anything
            // lower, including negatives, level 0. E.g. 80 gives level 2.
            if (afinidad >= 100) tagA = Component.translatable("gui.mcasocial.tag.amistad.3");
            else if (afinidad >= 75) tagA = Component.translatable("gui.mcasocial.tag.amistad.2");
            else if (afinidad >= 50) tagA = Component.translatable("gui.mcasocial.tag.amistad.1");

            // Red only for negative affinity; zero counts as green.
            int colorAfinidad = afinidad < 0 ? 0xFF5555 : 0x00FF00;
            MutableComponent tagAmistad = Component.translatable("gui.mcasocial.label.amistad")
                    .append(Component.literal(": " + afinidad + " ("))
                    .append(tagA)
                    .append(Component.literal(")"));
            SocialText.centeredText(guiGraphics, this.font, tagAmistad, 0, 20, colorAfinidad);

            // Same affection condition as in init, so the relationship button title and this
            // readout always agree.
            if (isBaby || isMinor || isFamily) {
                MutableComponent familyTag = Component.translatable("gui.mcasocial.label.parentesco")
                        .append(Component.literal(": "));
                // A baby or minor outside the family shows the "none" kinship tag.
                if (isFamily) {
                    familyTag.append(Component.translatable("gui.mcasocial.tag.familiar"));
                } else {
                    familyTag.append(Component.translatable("gui.mcasocial.tag.ninguno"));
                }
                SocialText.centeredText(guiGraphics, this.font, familyTag, 0, 30, 0x555555);

                MutableComponent trustTag = Component.translatable(
                        RelationshipActionCatalog.trustTagKey(trust));
                MutableComponent trustText = Component.translatable("gui.mcasocial.relationship.trust")
                        .append(Component.literal(": " + trust + " ("))
                        .append(trustTag)
                        .append(Component.literal(")"));
                SocialText.centeredText(guiGraphics, this.font, trustText, 0, 40, 0x55CCFF);
            } else {
                MutableComponent tagR = Component.translatable("gui.mcasocial.tag.romance.0");
                // Spouse status wins over the score: a spouse with romance 10 still gets level 4.
                // Otherwise thresholds are 75, 50 and 25, e.g. 60 gives level 2.
                if (isSpouse) tagR = Component.translatable("gui.mcasocial.tag.romance.4");
                else if (romance >= 75) tagR = Component.translatable("gui.mcasocial.tag.romance.3");
                else if (romance >= 50) tagR = Component.translatable("gui.mcasocial.tag.romance.2");
                else if (romance >= 25) tagR = Component.translatable("gui.mcasocial.tag.romance.1");

                // Negative romance is red, exactly zero is grey, and anything positive is pink.
                int colorRomance = romance < 0 ? 0xFF5555 : (romance == 0 ? 0x555555 : 0xFF69B4);
                MutableComponent tagRomance = Component.translatable("gui.mcasocial.label.romance")
                        .append(Component.literal(": " + romance + " ("))
                        .append(tagR)
                        .append(Component.literal(")"));
                SocialText.centeredText(guiGraphics, this.font, tagRomance, 0, 30, colorRomance);
            }
            guiGraphics.pose().popMatrix();
            // Widgets are drawn only in this branch and inside the slide translation, so the grid
            // buttons are hidden while the menu is shown.
            super.render(guiGraphics, mouseX, mouseY, partialTick);

            // --- HINT INFERIOR ---
            // Fijado en la parte inferior del celular.
            // Y usamos Y=0 porque ya estamos trasladados a la posición final.
            guiGraphics.pose().pushMatrix();
            // The hint sits 35 px above the phone's bottom edge.
            guiGraphics.pose().translate(centerX, this.topPos + this.imageHeight - 35);
            // Scaled to 0.85 around the centered origin set just above.
            guiGraphics.pose().scale(0.85f, 0.85f);
            // Babies get their own hint. Otherwise the romance hint shows for affinity below 10
            // when the contact is neither family nor a minor; e.g. 9 shows it, 10 does not.
            if (isBaby) {
                SocialText.centeredText(guiGraphics, this.font, Component.translatable("gui.mcasocial.hint.bebe"), 0, 0, 0xAAAAAA);
            } else if (afinidad < 10 && !isFamily && !isMinor) {
                SocialText.centeredText(guiGraphics, this.font, Component.translatable("gui.mcasocial.romance_hint"), 0, 0, 0x555555);
            }
            guiGraphics.pose().popMatrix();
        }

        // Ends the slide translation opened at the top of the method.
        guiGraphics.pose().popMatrix();
        if (!mostrarMenuTuerca) {
            // Drawn after the pop, outside the translation, so the helper receives yOffset to
            // place the tooltip itself.
            ContactPortrait.renderRefreshTooltip(guiGraphics, font, contactUuid, leftPos, topPos, 36,
                    yOffset, SocialInterfaceTheme.PHONE, mouseX, mouseY);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Portrait refresh gets first chance at left and right clicks, but only when the menu is
        // closed.
        if ((button == 0 || button == 1) && !mostrarMenuTuerca) {
            long timeElapsed = Util.getMillis() - timeOpened;
            // Must match render's easing exactly, or the clickable areas would drift from the
            // drawn ones while the phone is still sliding.
            float progress = Math.min(1.0f, timeElapsed / 350f);
            progress = 1.0f - (float) Math.pow(1.0f - progress, 3);
            float yOffset = this.height * (1.0f - progress);
            if (ContactPortrait.refreshAt(contactUuid, entityId, leftPos, topPos, 36, yOffset,
                    SocialInterfaceTheme.PHONE, mouseX, mouseY, button)) {
                return true;
            }
        }
        if (button == 0) {
            long timeElapsed = Util.getMillis() - timeOpened;
            float progress = Math.min(1.0f, timeElapsed / 350f);
            progress = 1.0f - (float) Math.pow(1.0f - progress, 3);
            float yOffset = this.height * (1.0f - progress);
            int tuercaX = this.leftPos + this.imageWidth - 28;
            int tuercaY = this.topPos + 18;
            int ts = 16; // Tamaño de la tuerca

            // The gear test is checked before any menu handling, so the gear both opens and closes
            // the menu.
            if (mouseX >= tuercaX && mouseX <= tuercaX + ts && mouseY >= (tuercaY + yOffset)
                    && mouseY <= (tuercaY + ts + yOffset)) {
                mostrarMenuTuerca = !mostrarMenuTuerca;
                if (mostrarMenuTuerca) {
                    // Only opening resets the timer; closing has no animation, because render
                    // stops drawing the menu at once.
                    menuOpenTime = Util.getMillis();
                }
                if (Minecraft.getInstance().player != null) {
                    Minecraft.getInstance().player.playSound(SoundEvents.UI_BUTTON_CLICK.value(), 0.5f, 1.2f);
                }
                return true;
            }

            // While the menu is open, every left click inside the phone is consumed, which keeps
            // the hidden grid buttons from reacting.
            if (mostrarMenuTuerca) {
                int btnW = 117;
                int btnH = 30;
                int btnX = this.leftPos + (this.imageWidth - btnW) / 2;
                int btnY = this.topPos + 51;

                // Reconstruimos offset de animación del panel para hit-test correcto
                long timeSinceMenuOpen = Util.getMillis() - menuOpenTime;
                float menuProgress = Math.min(1.0f, timeSinceMenuOpen / 200f);
                menuProgress = 1.0f - (float) Math.pow(1.0f - menuProgress, 3);
                int menuOffsetY = (int) (-30f * (1.0f - menuProgress));

                // Clicks outside the phone body fall through to the default handler.
                if (mouseX < this.leftPos || mouseX > this.leftPos + this.imageWidth
                        || mouseY < (this.topPos + yOffset) || mouseY > (this.topPos + this.imageHeight + yOffset)) {
                    return super.mouseClicked(mouseX, mouseY, button);
                }

                int y1 = btnY;
                if (mouseX >= btnX && mouseX <= btnX + btnW && mouseY >= (y1 + yOffset + menuOffsetY) && mouseY <= (y1 + btnH + yOffset + menuOffsetY)) {
                    // The first button only closes the menu; it sends nothing to the server.
                    mostrarMenuTuerca = false;
                    return true;
                }

                int y2 = y1 + btnH + 5;
                if (mouseX >= btnX && mouseX <= btnX + btnW && mouseY >= (y2 + yOffset + menuOffsetY) && mouseY <= (y2 + btnH + yOffset + menuOffsetY)) {
                    if (Minecraft.getInstance().player != null) {
                        Minecraft.getInstance().player.playSound(SoundEvents.UI_BUTTON_CLICK.value(), 0.5f, 0.8f);
                    }
                    // Only a request is sent here; this screen does not switch itself to the
                    // letter form.
                    ModMessages.sendToServer(new MorphInterfacePacket(SocialInterfaceType.LETTER));
                    return true;
                }

                int y3 = y2 + btnH + 5;
                if (mouseX >= btnX && mouseX <= btnX + btnW && mouseY >= (y3 + yOffset + menuOffsetY) && mouseY <= (y3 + btnH + yOffset + menuOffsetY)) {
                    if (Minecraft.getInstance().player != null) {
                        Minecraft.getInstance().player.playSound(SoundEvents.UI_BUTTON_CLICK.value(), 0.5f, 1.2f);
                    }
                    // Same request as the letter button but for the crystal form, with a higher
                    // click pitch.
                    ModMessages.sendToServer(new MorphInterfacePacket(SocialInterfaceType.CRYSTAL));
                    return true;
                }
                // Gaps and the two placeholder rows are swallowed rather than passed to the
                // widgets.
                return true;
            }
        }
        // Reached by the right-click fall-through, by other mouse buttons, and by any left click
        // while the menu is closed.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean isPauseScreen() {
        // Keeps the world running behind the phone instead of pausing single-player.
        return false;
    }
}
