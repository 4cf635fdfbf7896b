/*
 * Lets the player pick which social interface to convert their device into. Five targets, ids 0 to
 * 4, are drawn as hand-painted rows, four at a time, beside a scroll bar. The current interface
 * shows only its name, and every other row shows its item icon and material cost. The rows are not
 * widgets: `render` and `mouseClicked` each recompute the same geometry from `rowStartY()`, a
 * 32-pixel row pitch and a 30-pixel row height, so any layout change must be made in both.
 * Clicking another row sends a morph request to the server. `openAfterMorph` switches to the home
 * screen while carrying over the delay mode and pending count.
 */
package com.ralsaria.mcasocial.client;

import com.ralsaria.mcasocial.item.ModItems;
import com.ralsaria.mcasocial.network.ModMessages;
import com.ralsaria.mcasocial.network.MorphInterfacePacket;
import com.ralsaria.mcasocial.social.DeliveryDelayMode;
import com.ralsaria.mcasocial.social.SocialInterfaceType;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class InterfaceSettingsScreen extends SocialInputScreen {
    /**
     * Declared here but never read by the drawing code.
     */
    private static final float TARGET_ICON_ALPHA = 0.42f;
    private final SocialInterfaceTheme theme;
    private final int interfaceType;
    private final DeliveryDelayMode delayMode;
    /**
     * Carried through unchanged only so the home screen can be reopened with the same badge count.
     */
    private final int pendingCount;
    private int leftPos;
    private int topPos;
    /**
     * Index of the target shown in the top slot; rows with a target above 4 are skipped.
     */
    private int scrollOffset;

    public InterfaceSettingsScreen(int interfaceType) {
        // Defaults to the short delay mode and no pending items.
        this(interfaceType, DeliveryDelayMode.SHORT, 0);
    }

    public InterfaceSettingsScreen(int interfaceType, DeliveryDelayMode delayMode, int pendingCount) {
        super(Component.translatable("gui.mcasocial.menu.title"));
        this.theme = SocialInterfaceTheme.fromId(interfaceType);
        this.interfaceType = theme.id();
        // A null delay mode becomes `SHORT` and a negative pending count becomes 0, so the home
        // screen never receives either.
        this.delayMode = delayMode == null ? DeliveryDelayMode.SHORT : delayMode;
        this.pendingCount = Math.max(0, pendingCount);
    }

    @Override
    protected void init() {
        super.init();
        this.leftPos = (this.width - theme.imageWidth()) / 2;
        this.topPos = (this.height - theme.imageHeight()) / 2;
        rebuildControls();
    }

    private void rebuildControls() {
        // Only the back button is a widget; the interface rows are drawn and hit-tested by hand.
        this.clearWidgets();
        int buttonWidth = theme.menuButtonWidth();
        int startX = leftPos + (theme.imageWidth() - buttonWidth) / 2;
        this.addRenderableWidget(new SocialMenuButton(
                startX,
                topPos + theme.footerButtonY(),
                buttonWidth,
                30,
                theme.menuButtons(),
                Component.translatable("gui.mcasocial.back"),
                button -> Minecraft.getInstance().gui.setScreen(new SocialHomeScreen(interfaceType, delayMode, pendingCount))
        ));
    }

    private void scroll(int direction) {
        // A single step up or down. The range limits are left to `GrimoireLayout`, and `render`
        // and `mouseClicked` read the result without rebuilding widgets.
        scrollOffset = GrimoireLayout.scrollOffset(scrollOffset, direction, 5, 4);
    }

    @Override
    public void renderBackground(GuiGraphicsExtractor guiGraphics, int backgroundMouseX, int backgroundMouseY, float backgroundDelta) {
    }

    @Override
    public void render(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTicks) {
        guiGraphics.fill(0, 0, this.width, this.height, 0x90000000);
        theme.drawBackground(guiGraphics, leftPos, topPos);

        int centerX = leftPos + theme.imageWidth() / 2;
        // The magic mirror panel pushes both headings 40 pixels lower.
        int headingOffset = theme == SocialInterfaceTheme.MAGIC_MIRROR ? 40 : 0;
        SocialText.centeredText(guiGraphics, font,
                Component.translatable(theme.homeTitleKey()).append(" ")
                        .append(Component.translatable("gui.mcasocial.version")),
                centerX, topPos + 16 + headingOffset, theme.titleColor());
        SocialText.centeredText(guiGraphics, font, Component.translatable("gui.mcasocial.menu.title"),
                centerX, topPos + 32 + headingOffset, theme.textColor());

        int startX = leftPos + (theme.imageWidth() - theme.menuButtonWidth()) / 2;
        int startY = rowStartY();
        for (int slot = 0; slot < 4; slot++) {
            int target = scrollOffset + slot;
            // Targets run from 0 to 4, so any slot past the last target is left blank.
            if (target > 4) continue;
            drawInterfaceRow(guiGraphics, mouseX, mouseY, startX, startY + slot * 32, target);
        }
        int trackX = startX + theme.menuButtonWidth() + 3;
        guiGraphics.fill(trackX, startY, trackX + 2, startY + 126, theme.controlBorderColor());
        // The thumb moves 26 pixels per step. At offset 1, it spans 26 to 126, which ends flush
        // with the bottom of the 126-pixel track.
        int thumbY = startY + scrollOffset * 26;
        guiGraphics.fill(trackX, thumbY, trackX + 2, thumbY + 100, theme.controlHoverColor());

        super.render(guiGraphics, mouseX, mouseY, partialTicks);
    }

    private void drawInterfaceRow(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, int startX, int y, int targetInterface) {
        int centerX = leftPos + theme.imageWidth() / 2;
        int rowWidth = theme.menuButtonWidth();
        // Inclusive bounds, matching the hit test in `mouseClicked`.
        boolean hover = mouseX >= startX && mouseX <= startX + rowWidth && mouseY >= y && mouseY <= y + 30;
        guiGraphics.blit(RenderPipelines.GUI_TEXTURED, theme.menuButtons(), startX, y, 0.0f, hover ? 32.0f : 0.0f,
                rowWidth, 30, 117, 30, 256, 256);
        // The row for the current interface shows only its name and no cost. `mouseClicked` also
        // ignores it, so the player cannot convert to the interface they already have.
        if (interfaceType == targetInterface) {
            String labelKey = switch (targetInterface) {
                case SocialInterfaceType.LETTER -> "gui.mcasocial.menu.carta_desbloqueada";
                case SocialInterfaceType.CRYSTAL -> "gui.mcasocial.menu.crystal";
                case SocialInterfaceType.MAGIC_MIRROR -> "gui.mcasocial.menu.magic_mirror";
                case SocialInterfaceType.GRIMOIRE -> "gui.mcasocial.home.grimoire_title";
                // The phone label is also the fallback for any id not listed.
                default -> "gui.mcasocial.menu.celular";
            };
            SocialText.centeredText(guiGraphics, font, Component.translatable(labelKey),
                    centerX, y + 10, hover ? 0xFFFF55 : 0xFFFFFF);
            return;
        }
        drawTargetInterfaceIcon(guiGraphics, startX, y, targetInterface);
        SocialText.centeredText(guiGraphics, font, Component.translatable("gui.mcasocial.menu.convert"),
                centerX, y + 3, hover ? 0xFFFF55 : 0x999999);
        drawCost(guiGraphics, startX, y + 12, targetInterface);
    }

    private void drawTargetInterfaceIcon(GuiGraphicsExtractor guiGraphics, int startX, int y, int targetInterface) {
        ItemStack stack = switch (targetInterface) {
            case SocialInterfaceType.LETTER -> new ItemStack(ModItems.CARTA);
            case SocialInterfaceType.CRYSTAL -> new ItemStack(ModItems.CRYSTAL);
            case SocialInterfaceType.MAGIC_MIRROR -> new ItemStack(ModItems.MAGIC_MIRROR);
            case SocialInterfaceType.GRIMOIRE -> new ItemStack(ModItems.GRIMOIRE);
            default -> new ItemStack(ModItems.SMARTPHONE);
        };
        // Centres the 117-pixel button art inside a possibly wider row, then insets the icon 8
        // pixels into it.
        int iconX = startX + (theme.menuButtonWidth() - 117) / 2 + 8;
        int iconY = y + 7;
        guiGraphics.pose().pushMatrix();
        guiGraphics.pose().translate(iconX, iconY);
        guiGraphics.item(stack, 0, 0);
        guiGraphics.pose().popMatrix();
    }

    private void drawCost(GuiGraphicsExtractor guiGraphics, int startX, int itemY, int targetInterface) {
        // Applies the same centring offset as the icon, so the cost items line up with the button
        // art whatever the row width.
        startX += (theme.menuButtonWidth() - 117) / 2;
        if (targetInterface == SocialInterfaceType.PHONE) {
            // These prices are only drawn; the click handler sends the request without checking
            // the player's inventory.
            drawItemWithCount(guiGraphics, Items.IRON_INGOT, startX + 31, itemY, "x7");
            drawItemWithCount(guiGraphics, Items.REDSTONE, startX + 62, itemY, "x1");
            drawItemWithCount(guiGraphics, Items.GLASS_PANE, startX + 90, itemY, "x1");
        } else if (targetInterface == SocialInterfaceType.LETTER) {
            drawItemWithCount(guiGraphics, Items.PAPER, startX + 43, itemY, "x4");
            drawItemWithCount(guiGraphics, Items.LEATHER, startX + 78, itemY, "x1");
        } else if (targetInterface == SocialInterfaceType.GRIMOIRE) {
            drawCompactCost(guiGraphics, Items.BOOK, 1, startX + 28, itemY);
            drawCompactCost(guiGraphics, Items.GOLD_INGOT, 2, startX + 49, itemY);
            drawCompactCost(guiGraphics, Items.AMETHYST_SHARD, 1, startX + 70, itemY);
            drawCompactCost(guiGraphics, Items.FEATHER, 1, startX + 91, itemY);
        } else if (targetInterface == SocialInterfaceType.MAGIC_MIRROR) {
            drawCompactCost(guiGraphics, Items.GOLD_INGOT, 6, startX + 28, itemY);
            drawCompactCost(guiGraphics, Items.AMETHYST_SHARD, 1, startX + 49, itemY);
            drawCompactCost(guiGraphics, Items.GLASS_PANE, 1, startX + 70, itemY);
            drawCompactCost(guiGraphics, Items.REDSTONE, 1, startX + 91, itemY);
        } else {
            // The final branch covers the crystal and any other id.
            drawItemWithCount(guiGraphics, Items.DIAMOND, startX + 31, itemY, "x1");
            drawItemWithCount(guiGraphics, Items.AMETHYST_SHARD, startX + 62, itemY, "x3");
            drawItemWithCount(guiGraphics, Items.ENDER_PEARL, startX + 90, itemY, "x1");
        }
    }

    private void drawItemWithCount(GuiGraphicsExtractor guiGraphics, Item item, int x, int y, String count) {
        guiGraphics.item(new ItemStack(item), x, y);
        // Draws the count text just right of the 16-pixel item icon, without a shadow.
        SocialText.text(guiGraphics, font, count, x + 16, y + 4, 0xCCCCCC, false);
    }

    private void drawCompactCost(
            GuiGraphicsExtractor guiGraphics,
            Item item,
            int count,
            int x,
            int y
    ) {
        ItemStack stack = new ItemStack(item, count);
        guiGraphics.item(stack, x, y);
        // The count comes from the stack itself and is drawn as the game's usual stack number
        // overlay.
        guiGraphics.itemDecorations(font, stack, x, y);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button converts; every other click, and any left click outside the rows,
        // goes to the widgets, such as the back button.
        if (button == 0) {
            int startX = leftPos + (theme.imageWidth() - theme.menuButtonWidth()) / 2;
            int startY = rowStartY();
            for (int slot = 0; slot < 4; slot++) {
                int target = scrollOffset + slot;
                if (target > 4) continue;
                int y = startY + slot * 32;
                if (target != interfaceType
                        && mouseX >= startX
                        && mouseX <= startX + theme.menuButtonWidth()
                        && mouseY >= y
                        && mouseY <= y + 30) {
                    // Sends only the target id, and consumes the click once the request is sent.
                    // The screen stays open and does not switch to the new interface itself.
                    ModMessages.sendToServer(new MorphInterfacePacket(target));
                    return true;
                }
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double x, double y, double horizontalDelta, double delta) {
        // Returns false without scrolling when the delta is zero.
        if (delta == 0) return false;
        scroll(delta > 0 ? -1 : 1);
        return true;
    }

    public void openAfterMorph(int targetInterface) {
        // Opens the home screen for the new interface while keeping the delay mode and pending
        // count this screen was given.
        Minecraft.getInstance().gui.setScreen(new SocialHomeScreen(targetInterface, delayMode, pendingCount));
    }

    private int rowStartY() {
        // The magic mirror layout starts the rows 36 pixels lower than the other themes.
        return topPos + (theme == SocialInterfaceTheme.MAGIC_MIRROR ? 91 : 55);
    }

    /**
     * Returning false keeps the game running while this screen is open.
     */
    public boolean isPauseScreen() {
        return false;
    }
}
