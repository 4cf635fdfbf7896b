/*
 * Shows each distinct giftable item type in the player's inventory as a 9 by 4 paged grid, lets
 * the player click one to gift it to a contact, and then closes. refreshGifts builds the list once
 * per init. render and mouseClicked use the same grid geometry and page window, so a click always
 * hits the slot drawn under the cursor. Hover tooltips add the item's gift categories, its
 * quality, and a preference line that reveals only what the client profile's knowledge level
 * unlocks. Level 2 shows the favourite category, 3 adds the liked one, and 4 adds the disliked one
 * plus an explicit neutral.
 */
package com.ralsaria.mcasocial.client;

import com.ralsaria.mcasocial.network.GiftInteractPacket;
import com.ralsaria.mcasocial.network.ModMessages;
import com.ralsaria.mcasocial.social.GiftCategory;
import com.ralsaria.mcasocial.social.GiftEligibility;
import com.ralsaria.mcasocial.social.GiftEvaluation;
import com.ralsaria.mcasocial.social.GiftQuality;
import com.ralsaria.mcasocial.social.GiftRating;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class GiftScreen extends SocialInputScreen {
    private static final int COLUMNS = 9;
    private static final int ROWS = 4;
    /**
     * 36 slots per page; each slot plus gap takes 30 pixels along both axes.
     */
    private static final int PAGE_SIZE = COLUMNS * ROWS;
    private static final int SLOT_SIZE = 26;
    private static final int GAP = 4;

    private final int entityId;
    private final String contactName;
    private final boolean family;
    /**
     * Holds one single-count copy per distinct Item, so clicking sends only the item id, never a
     * count or slot.
     */
    private final List<ItemStack> gifts = new ArrayList<>();
    private int page;

    public GiftScreen(int entityId, String contactName, boolean family) {
        super(Component.translatable("gui.mcasocial.gift_title", contactName));
        this.entityId = entityId;
        this.contactName = contactName;
        this.family = family;
    }

    @Override
    protected void init() {
        super.init();
        refreshGifts();
    }

    /**
     * Rebuilds the list from the live inventory each time init runs. With no local player the grid
     * is simply empty.
     */
    private void refreshGifts() {
        gifts.clear();
        if (Minecraft.getInstance().player == null) {
            return;
        }

        Set<Item> seen = new HashSet<>();
        Inventory inventory = Minecraft.getInstance().player.getInventory();
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            // Deduplication is by Item alone, so two stacks of the same item with different data
            // keep only the first slot's stack.
            if (GiftEligibility.canGift(stack) && seen.add(stack.getItem())) {
                gifts.add(stack.copyWithCount(1));
            }
        }

        // Sorting by registry key gives a stable order across refreshes. An item without a key
        // sorts as the empty string, ahead of all others.
        gifts.sort(Comparator.comparing(stack -> {
            Identifier id = BuiltInRegistries.ITEM.getKey(stack.getItem());
            return id == null ? "" : id.toString();
        }));
        // The list may have shrunk since the last refresh, so the page is pulled back into range.
        page = Math.max(0, Math.min(page, maxPage()));
    }

    @Override
    public void renderBackground(GuiGraphicsExtractor guiGraphics, int backgroundMouseX, int backgroundMouseY, float backgroundDelta) {
    }

    @Override
    public void render(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTicks) {
        guiGraphics.fill(0, 0, width, height, 0xB0000000);

        int centerX = this.width / 2;
        Grid grid = grid();

        SocialText.centeredText(guiGraphics, font, Component.translatable("gui.mcasocial.gift_title", contactName),
                centerX, grid.startY() - 34, 0xFFFF55);
        SocialText.centeredText(guiGraphics, font, preferenceHint(), centerX,
                grid.startY() - 21, 0xAAAAAA);

        if (gifts.isEmpty()) {
            SocialText.centeredText(guiGraphics, font, Component.translatable("gui.mcasocial.gift.empty"),
                    centerX, grid.startY() + 42, 0xAAAAAA);
        }

        // Only the current page is drawn. On page 1 with 40 gifts this covers indices 36 to 39.
        int firstIndex = page * PAGE_SIZE;
        int lastIndex = Math.min(gifts.size(), firstIndex + PAGE_SIZE);
        for (int index = firstIndex; index < lastIndex; index++) {
            int localIndex = index - firstIndex;
            // Local index 10 lands in column 1, row 1, so the slot is drawn 30 pixels right and 30
            // pixels down from the grid origin.
            int x = grid.startX() + (localIndex % COLUMNS) * (SLOT_SIZE + GAP);
            int y = grid.startY() + (localIndex / COLUMNS) * (SLOT_SIZE + GAP);
            boolean hovered = inside(mouseX, mouseY, x, y);
            guiGraphics.fill(x, y, x + SLOT_SIZE, y + SLOT_SIZE, hovered ? 0xFF8A8A8A : 0xFF555555);
            guiGraphics.fill(x + 1, y + 1, x + SLOT_SIZE - 1, y + SLOT_SIZE - 1, 0xDD111111);
            ItemStack stack = gifts.get(index);
            // The 5-pixel inset centres a 16-pixel item icon inside the 26-pixel slot.
            guiGraphics.item(stack, x + 5, y + 5);
            if (hovered) {
                List<Component> tooltip = new ArrayList<>(getTooltipFromItem(stack));
                GiftEvaluation evaluation = GiftEvaluation.evaluate(stack);
                tooltip.add(Component.translatable("gui.mcasocial.gift.tooltip.categories", categoryList(evaluation))
                        .withStyle(style -> style.withColor(0xAAAAAA)));
                // The quality line is skipped for items with no quality, while the category line
                // is always added.
                if (evaluation.quality() != GiftQuality.NONE) {
                    tooltip.add(Component.translatable("gui.mcasocial.gift.tooltip.quality", Component.translatable(evaluation.quality().translationKey()))
                            .withStyle(style -> style.withColor(0xAAAAAA)));
                }
                Component knownPreference = knownPreference(evaluation);
                if (knownPreference != null) {
                    tooltip.add(knownPreference);
                }
                guiGraphics.setComponentTooltipForNextFrame(font, tooltip, mouseX, mouseY);
            }
        }

        // Page text appears only when there are at least two pages, and the page number is shown
        // one-based.
        if (maxPage() > 0) {
            SocialText.centeredText(guiGraphics, font, Component.translatable("gui.mcasocial.gift.page", page + 1, maxPage() + 1),
                    centerX, grid.startY() + ROWS * (SLOT_SIZE + GAP) + 4, 0xFFFFFF);
            SocialText.centeredText(guiGraphics, font, Component.translatable("gui.mcasocial.gift.page_hint"),
                    centerX, grid.startY() + ROWS * (SLOT_SIZE + GAP) + 16, 0x888888);
        }

        super.render(guiGraphics, mouseX, mouseY, partialTicks);
    }

    private Component preferenceHint() {
        // The favourite category becomes visible at knowledge level 2, provided the profile
        // actually holds one.
        if (ClientSocialProfile.knowledgeLevel() >= 2 && !ClientSocialProfile.favoriteGiftCategory().isBlank()) {
            Component category = Component.translatable(GiftCategory.fromId(ClientSocialProfile.favoriteGiftCategory()).translationKey());
            return Component.translatable("gui.mcasocial.gift.known_favorite", category);
        }
        return Component.translatable("gui.mcasocial.gift.preference_unknown");
    }

    private List<Component> getTooltipFromItem(ItemStack stack) {
        return Screen.getTooltipFromItem(Minecraft.getInstance(), stack);
    }

    /**
     * Joins the translated category names with " / ", giving an empty component when there are no
     * categories.
     */
    static Component categoryList(GiftEvaluation evaluation) {
        MutableComponent result = Component.empty();
        for (int index = 0; index < evaluation.categories().size(); index++) {
            if (index > 0) {
                result.append(Component.literal(" / "));
            }
            result.append(Component.translatable(evaluation.categories().get(index).translationKey()));
        }
        return result;
    }

    /**
     * Returns a coloured line for favourite, liked or disliked. A neutral line is returned only at
     * knowledge 4, when all three preferences are known. Below that it returns null, and the
     * caller then adds nothing.
     */
    static Component knownPreference(GiftEvaluation evaluation) {
        int knowledge = ClientSocialProfile.knowledgeLevel();
        GiftRating rating = knownRating(evaluation, knowledge);
        if (rating == GiftRating.FAVORITE) {
            return Component.translatable("gui.mcasocial.gift.tooltip.preference.favorite")
                    .withStyle(style -> style.withColor(0xFF77C8));
        }
        if (rating == GiftRating.LIKED) {
            return Component.translatable("gui.mcasocial.gift.tooltip.preference.liked")
                    .withStyle(style -> style.withColor(0x55FF55));
        }
        if (rating == GiftRating.DISLIKED) {
            return Component.translatable("gui.mcasocial.gift.tooltip.preference.disliked")
                    .withStyle(style -> style.withColor(0xFF7777));
        }
        if (knowledge >= 4) {
            return Component.translatable("gui.mcasocial.gift.tooltip.preference.neutral")
                    .withStyle(style -> style.withColor(0xAAAAAA));
        }
        return null;
    }

    /**
     * The primary category decides first, and that includes a dislike. Secondary categories can
     * only raise the result to favourite or liked. For example, a neutral primary with a liked
     * secondary at knowledge 3 gives liked, while a disliked secondary is ignored.
     */
    private static GiftRating knownRating(GiftEvaluation evaluation, int knowledge) {
        GiftCategory primary = evaluation.primaryCategory();
        GiftRating primaryRating = knownCategoryRating(primary, knowledge);
        if (primaryRating != GiftRating.NEUTRAL) {
            return primaryRating;
        }

        for (GiftCategory category : evaluation.categories()) {
            if (category == primary) {
                continue;
            }
            GiftRating rating = knownCategoryRating(category, knowledge);
            if (rating == GiftRating.FAVORITE || rating == GiftRating.LIKED) {
                return rating;
            }
        }
        return GiftRating.NEUTRAL;
    }

    /**
     * Checked in this order, so if one category matched several profile entries, favourite would
     * win over liked and liked over disliked.
     */
    private static GiftRating knownCategoryRating(GiftCategory category, int knowledge) {
        if (knowledge >= 2 && category.id().equals(ClientSocialProfile.favoriteGiftCategory())) {
            return GiftRating.FAVORITE;
        }
        if (knowledge >= 3 && category.id().equals(ClientSocialProfile.likedGiftCategory())) {
            return GiftRating.LIKED;
        }
        if (knowledge >= 4 && category.id().equals(ClientSocialProfile.dislikedGiftCategory())) {
            return GiftRating.DISLIKED;
        }
        return GiftRating.NEUTRAL;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button gifts; other buttons go to the default handling.
        if (button != 0) {
            return super.mouseClicked(mouseX, mouseY, button);
        }

        Grid grid = grid();
        int firstIndex = page * PAGE_SIZE;
        int lastIndex = Math.min(gifts.size(), firstIndex + PAGE_SIZE);
        for (int index = firstIndex; index < lastIndex; index++) {
            int localIndex = index - firstIndex;
            int x = grid.startX() + (localIndex % COLUMNS) * (SLOT_SIZE + GAP);
            int y = grid.startY() + (localIndex / COLUMNS) * (SLOT_SIZE + GAP);
            // Uses the same slot layout as render, so the hit test matches what is drawn.
            if (!inside(mouseX, mouseY, x, y)) {
                continue;
            }

            Identifier id = BuiltInRegistries.ITEM.getKey(gifts.get(index).getItem());
            // A click on an item without a registry key is still consumed, but nothing is sent and
            // the screen stays open.
            if (id != null) {
                ModMessages.sendToServer(new GiftInteractPacket(entityId, id.toString(), family));
                onClose();
            }
            return true;
        }

        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalDelta, double delta) {
        if (maxPage() <= 0 || delta == 0.0) {
            return super.mouseScrolled(mouseX, mouseY, 0.0, delta);
        }

        // Wheel down (negative delta) goes to the next page and wheel up to the previous one,
        // clamped to the first and last pages.
        page = Math.max(0, Math.min(maxPage(), page + (delta < 0.0 ? 1 : -1)));
        return true;
    }

    private boolean inside(double mouseX, double mouseY, int x, int y) {
        return mouseX >= x && mouseX < x + SLOT_SIZE && mouseY >= y && mouseY < y + SLOT_SIZE;
    }

    private int maxPage() {
        // Integer division makes this 0 for an empty list, since -1 / 36 is 0. It is 0 for up to
        // 36 gifts and 1 for 37 to 72.
        return Math.max(0, (gifts.size() - 1) / PAGE_SIZE);
    }

    private Grid grid() {
        // The trailing gap is removed, giving a 266 by 116 grid that is centred horizontally and
        // placed 10 pixels below the vertical centre.
        int gridWidth = COLUMNS * (SLOT_SIZE + GAP) - GAP;
        int gridHeight = ROWS * (SLOT_SIZE + GAP) - GAP;
        return new Grid((width - gridWidth) / 2, (height - gridHeight) / 2 + 10);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    private record Grid(int startX, int startY) {
    }
}
