/*
 * Builds a client-side screen that lists social contacts, narrows them by a category filter and a
 * search box, sorts them, and scrolls through them a fixed number of rows at a time. Each row
 * shows a star that flips the contact's favorite flag locally and sends the new value to the
 * server. Clicking the rest of a row asks the server to open that contact in the current theme.
 * Filter, sort, search text, search focus and scroll offset live in fields, because rebuildButtons
 * discards and recreates every widget. Any change to those fields is therefore followed by a
 * rebuild, and all layout offsets come from the selected theme.
 */
package com.ralsaria.mcasocial.client;

import com.ralsaria.mcasocial.network.ModMessages;
import com.ralsaria.mcasocial.network.RequestOpenContactPacket;
import com.ralsaria.mcasocial.network.ToggleContactFavoritePacket;
import com.ralsaria.mcasocial.social.SocialContact;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;

public class ContactListScreen extends SocialInputScreen {
    /**
     * A private copy of the list passed in, so later changes to the caller's list do not alter
     * this screen; the SocialContact objects themselves are shared, and setFavorite mutates them.
     */
    private final List<SocialContact> contacts;
    /**
     * The filtered, searched and sorted subset of contacts that the rows index into; refilled on
     * every rebuild.
     */
    private final List<SocialContact> visibleContacts = new ArrayList<>();
    private final SocialInterfaceTheme theme;
    private final int interfaceType;
    private ContactFilter filter = ContactFilter.ALL;
    private ContactSort sort = ContactSort.RECENT;
    private String searchText = "";
    private EditBox searchBox;
    /**
     * Kept apart from the EditBox because the box is recreated on each rebuild and would otherwise
     * lose focus after each keystroke.
     */
    private boolean searchFocused;

    private int leftPos;
    private int topPos;
    /**
     * Index in visibleContacts of the first displayed row; clamped to the valid range in
     * rebuildButtons.
     */
    private int scrollOffset;

    public ContactListScreen(List<SocialContact> contacts, int interfaceType) {
        super(Component.translatable("gui.mcasocial.contacts.title"));
        this.contacts = new ArrayList<>(contacts);
        this.theme = SocialInterfaceTheme.fromId(interfaceType);
        // Taken from the resolved theme rather than the raw argument, so RequestOpenContactPacket
        // carries the id of the theme actually shown.
        this.interfaceType = theme.id();
    }

    @Override
    protected void init() {
        super.init();
        // Centers the theme's frame inside the screen size that init is called with.
        this.leftPos = (this.width - theme.imageWidth()) / 2;
        this.topPos = (this.height - theme.imageHeight()) / 2;
        rebuildButtons();
    }

    private void rebuildButtons() {
        // Removes every widget, including the search box and the toolbar, so their state must come
        // back from the fields below.
        this.clearWidgets();
        rebuildVisibleContacts();

        // Caps the content column at 132 px and keeps at least 12 px of margin on each side; for
        // example, a 140 px wide frame gives 116.
        int contentWidth = Math.min(132, theme.imageWidth() - 24);
        int x = this.leftPos + (theme.imageWidth() - contentWidth) / 2;
        int controlY = topPos + controlY();
        this.searchBox = new EditBox(this.font, x, controlY, contentWidth, 16, Component.translatable("gui.mcasocial.contacts.search"));
        this.searchBox.setMaxLength(32);
        this.searchBox.setValue(searchText);
        // The translated placeholder shows only while the text is empty; passing null clears it
        // once the user types.
        this.searchBox.setSuggestion(searchText.isEmpty() ? Component.translatable("gui.mcasocial.contacts.search").getString() : null);
        this.searchBox.setFocused(searchFocused);
        this.addRenderableWidget(this.searchBox);
        if (searchFocused) {
            this.setFocused(this.searchBox);
        }

        int filterGap = 4;
        // With a content width of 132, each of the two toolbar buttons is (132 - 4) / 2 = 64 px
        // wide.
        int filterWidth = (contentWidth - filterGap) / 2;
        int toolbarY = controlY + 20;
        this.addRenderableWidget(new FilterButton(x, toolbarY, filterWidth, 18, Component.translatable(filter.key), btn -> {
            // Cycles the filter, returns to the top of the list and rebuilds, because both the
            // button label and the visible rows depend on the filter.
            this.filter = filter.next();
            this.scrollOffset = 0;
            rebuildButtons();
        }));
        this.addRenderableWidget(new FilterButton(x + filterWidth + filterGap, toolbarY, filterWidth, 18, Component.translatable(sort.key), btn -> {
            this.sort = sort.next();
            this.scrollOffset = 0;
            rebuildButtons();
        }));

        // Example: 10 visible contacts and 4 rows give a maxScroll of 6; the clamp absorbs
        // overshoot from mouseScrolled and a list that shrank after a filter or search change.
        int maxScroll = Math.max(0, visibleContacts.size() - visibleRows());
        this.scrollOffset = Math.max(0, Math.min(this.scrollOffset, maxScroll));

        int startY = topPos + listStartY();
        int rowStep = rowStep();
        int favoriteWidth = 16;
        int buttonGap = 2;
        // The star column and its gap are subtracted, so a 132 px content width leaves 114 px for
        // the contact button.
        int contactWidth = contentWidth - favoriteWidth - buttonGap;
        for (int row = 0; row < visibleRows(); row++) {
            int index = scrollOffset + row;
            // Stops early when fewer contacts remain than the theme has rows.
            if (index >= visibleContacts.size()) {
                break;
            }
            SocialContact contact = visibleContacts.get(index);
            int y = startY + row * rowStep;
            this.addRenderableWidget(new FavoriteButton(x, y, favoriteWidth, 30, contact));
            this.addRenderableWidget(new ContactButton(x + favoriteWidth + buttonGap, y, contactWidth, 30, contact));
        }
    }

    private void rebuildVisibleContacts() {
        visibleContacts.clear();
        // The search is a case-insensitive substring match on the displayed name, so a contact
        // without a name is matched against the translated unknown label.
        String query = searchText.trim().toLowerCase(Locale.ROOT);
        for (SocialContact contact : contacts) {
            if (!filter.matches(contact)) {
                continue;
            }
            if (!query.isEmpty() && !contactName(contact).toLowerCase(Locale.ROOT).contains(query)) {
                continue;
            }
            visibleContacts.add(contact);
        }
        // Sorting happens after filtering, so only the rows that will be shown are ordered.
        visibleContacts.sort(sort.comparator());
    }

    private int controlY() {
        // A switch expression without a default compiles only while it covers every theme
        // constant, so adding a theme requires a new entry here.
        return switch (theme) {
            case PHONE -> 61;
            case LETTER -> 68;
            case CRYSTAL -> 70;
            case MAGIC_MIRROR -> 92;
        };
    }

    /**
     * Leaves room for the controls above. For PHONE, the search box spans 61 to 77, the toolbar
     * spans 81 to 99, and the list starts at 104.
     */
    private int listStartY() {
        return switch (theme) {
            case PHONE -> 104;
            case LETTER -> 111;
            case CRYSTAL -> 113;
            case MAGIC_MIRROR -> 133;
        };
    }

    private int visibleRows() {
        return theme.contactRows();
    }

    private int rowStep() {
        return theme.contactStep();
    }

    private String contactName(SocialContact contact) {
        String name = contact.getName();
        // Null or blank names fall back to a translated label; the same string is used for
        // searching and as the button text.
        return name == null || name.isBlank() ? Component.translatable("gui.mcasocial.contacts.unknown").getString() : name;
    }

    private Component contactSubtitle(SocialContact contact) {
        return Component.translatable(
            "gui.mcasocial.contacts.subtitle",
            Component.translatable(contactTagKey(contact)),
            contact.getAffinity(),
            contact.getRomance()
        );
    }

    /**
     * Checked in priority order: a contact with romance 30 and affinity 80 is tagged romance, not
     * friend, and a spouse is tagged family whatever its scores.
     */
    private String contactTagKey(SocialContact contact) {
        if (contact.isSpouse() || contact.isFamily()) {
            return "gui.mcasocial.contacts.tag.family";
        }
        if (contact.getRomance() >= 25) {
            return "gui.mcasocial.contacts.tag.romance";
        }
        if (contact.getAffinity() >= 50) {
            return "gui.mcasocial.contacts.tag.friend";
        }
        return "gui.mcasocial.contacts.tag.known";
    }

    /**
     * Uses the same thresholds as contactTagKey but separates spouse from family. The final
     * fallback differs by theme: LETTER uses its muted color, and every other theme uses a fixed
     * grey.
     */
    private int subtitleColor(SocialContact contact) {
        if (theme == SocialInterfaceTheme.LETTER) {
            if (contact.isSpouse()) {
                return 0xFF77C8;
            }
            if (contact.isFamily()) {
                return 0x55CCFF;
            }
            if (contact.getRomance() >= 25) {
                return 0xFF99DD;
            }
            if (contact.getAffinity() >= 50) {
                return 0x55FF55;
            }
            return theme.mutedColor();
        }

        if (contact.isSpouse()) {
            return 0xFF77C8;
        }
        if (contact.isFamily()) {
            return 0x55CCFF;
        }
        if (contact.getRomance() >= 25) {
            return 0xFF99DD;
        }
        if (contact.getAffinity() >= 50) {
            return 0x55FF55;
        }
        return 0xAAAAAA;
    }

    @Override
    public void renderBackground(GuiGraphicsExtractor guiGraphics, int backgroundMouseX, int backgroundMouseY, float backgroundDelta) {
        // The dimmed overlay and frame are drawn in render().
    }

    @Override
    public void render(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTicks) {
        // Drawn first so the translucent dimming and the frame sit under all text and widgets;
        // renderBackground is left empty for this reason.
        guiGraphics.fill(0, 0, this.width, this.height, 0x90000000);
        theme.drawBackground(guiGraphics, leftPos, topPos);

        int centerX = leftPos + theme.imageWidth() / 2;
        // Title height is chosen per theme: 20 for PHONE, 47 for MAGIC_MIRROR, 23 for the others.
        int titleY = topPos + (theme == SocialInterfaceTheme.PHONE ? 20 : theme == SocialInterfaceTheme.MAGIC_MIRROR ? 47 : 23);
        SocialText.centeredText(guiGraphics,this.font, Component.translatable(theme.homeTitleKey()).append(" ").append(Component.translatable("gui.mcasocial.version")), centerX, titleY, titleColor());
        SocialText.centeredText(guiGraphics,this.font, Component.translatable("gui.mcasocial.contacts.prompt.line1"), centerX, topPos + promptLineOneY(), textColor());
        SocialText.centeredText(guiGraphics,this.font, Component.translatable("gui.mcasocial.contacts.prompt.line2"), centerX, topPos + promptLineTwoY(), textColor());
        // An empty source list gets its own message; otherwise the count shows visible against
        // total, for example 3 of 12.
        Component count = contacts.isEmpty()
            ? Component.translatable("gui.mcasocial.contacts.empty")
            : Component.translatable("gui.mcasocial.contacts.count_filtered", visibleContacts.size(), contacts.size());
        SocialText.centeredText(guiGraphics,this.font, count, centerX, topPos + countY(), mutedColor());

        // Widgets are drawn here, and the no-results text is drawn afterwards so it appears on
        // top.
        super.render(guiGraphics, mouseX, mouseY, partialTicks);

        // Shown only when contacts exist but the filter or search hides all of them.
        if (!contacts.isEmpty() && visibleContacts.isEmpty()) {
            int emptyY = topPos + listStartY() + 12;
            SocialText.centeredText(guiGraphics,this.font, Component.translatable("gui.mcasocial.contacts.no_results.line1"), centerX, emptyY, mutedColor());
            SocialText.centeredText(guiGraphics,this.font, Component.translatable("gui.mcasocial.contacts.no_results.line2"), centerX, emptyY + 10, mutedColor());
        }
    }

    private int promptLineOneY() {
        return theme == SocialInterfaceTheme.PHONE ? 32 : theme == SocialInterfaceTheme.MAGIC_MIRROR ? 59 : 37;
    }

    private int promptLineTwoY() {
        return theme == SocialInterfaceTheme.PHONE ? 42 : theme == SocialInterfaceTheme.MAGIC_MIRROR ? 69 : 48;
    }

    private int countY() {
        return theme == SocialInterfaceTheme.PHONE ? 52 : theme == SocialInterfaceTheme.MAGIC_MIRROR ? 80 : 59;
    }

    private int titleColor() {
        return theme.titleColor();
    }

    private int textColor() {
        return theme.textColor();
    }

    private int mutedColor() {
        return theme.mutedColor();
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalDelta, double delta) {
        // Skips scrolling when every contact fits or there is no vertical movement, and hands the
        // event on with the horizontal delta zeroed.
        if (visibleContacts.size() <= visibleRows() || delta == 0.0) {
            return super.mouseScrolled(mouseX, mouseY, 0.0, delta);
        }

        // A positive delta (wheel up) moves one row toward the start, whatever the delta's size;
        // the rebuild clamps the offset, so scrolling past either end has no effect.
        this.scrollOffset += delta > 0.0 ? -1 : 1;
        rebuildButtons();
        return true;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        boolean handled = super.mouseClicked(mouseX, mouseY, button);
        // Records whether the click focused or unfocused the search box so the next rebuild
        // restores the same focus.
        this.searchFocused = this.searchBox != null && this.searchBox.isFocused();
        return handled;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        boolean handled = super.keyPressed(keyCode, scanCode, modifiers);
        // Runs after super so the EditBox has already applied the key; reports the event as
        // handled when the search text changed.
        return syncSearchBox() || handled;
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        boolean handled = super.charTyped(codePoint, modifiers);
        return syncSearchBox() || handled;
    }

    /**
     * Compares the box's text with the stored text. On a change it stores the value, keeps focus
     * on the recreated box, returns to the top and rebuilds the list.
     */
    private boolean syncSearchBox() {
        if (this.searchBox == null) {
            return false;
        }
        String value = this.searchBox.getValue();
        if (value.equals(searchText)) {
            return false;
        }
        this.searchText = value;
        this.searchFocused = true;
        this.scrollOffset = 0;
        rebuildButtons();
        return true;
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while the screen is open.
        return false;
    }

    /**
     * The categories overlap. A non-family contact with romance 30 and affinity 60 matches both
     * FRIENDS and ROMANCE. A minor with romance 30 and affinity 10 matches only ALL, since ROMANCE
     * excludes minors and KNOWN needs romance below 25.
     */
    private enum ContactFilter {
        FAMILY("gui.mcasocial.contacts.filter.family") {
            @Override
            boolean matches(SocialContact contact) {
                return contact.isFamily() || contact.isSpouse();
            }
        },
        FRIENDS("gui.mcasocial.contacts.filter.friends") {
            @Override
            boolean matches(SocialContact contact) {
                return contact.getAffinity() >= 50 && !contact.isFamily() && !contact.isSpouse();
            }
        },
        ROMANCE("gui.mcasocial.contacts.filter.romance") {
            @Override
            boolean matches(SocialContact contact) {
                return contact.getRomance() >= 25 && !contact.isBaby() && !contact.isMinor() && !contact.isFamily() && !contact.isSpouse();
            }
        },
        KNOWN("gui.mcasocial.contacts.filter.known") {
            @Override
            boolean matches(SocialContact contact) {
                return contact.getAffinity() < 50 && contact.getRomance() < 25 && !contact.isFamily() && !contact.isSpouse();
            }
        },
        ALL("gui.mcasocial.contacts.filter.all") {
            @Override
            boolean matches(SocialContact contact) {
                return true;
            }
        };

        private final String key;

        ContactFilter(String key) {
            this.key = key;
        }

        abstract boolean matches(SocialContact contact);

        /**
         * Cycles in declaration order and wraps around, so starting from ALL the first click
         * selects FAMILY.
         */
        ContactFilter next() {
            ContactFilter[] values = values();
            return values[(ordinal() + 1) % values.length];
        }
    }

    private enum ContactSort {
        RECENT("gui.mcasocial.contacts.sort.recent") {
            @Override
            Comparator<SocialContact> comparator() {
                // Most recently seen first (larger game time first), with ties broken by lowercase
                // name.
                return Comparator.comparingLong(SocialContact::getLastSeenGameTime).reversed()
                    .thenComparing(ContactSort::safeName);
            }
        },
        NAME("gui.mcasocial.contacts.sort.name") {
            @Override
            Comparator<SocialContact> comparator() {
                // Ascending by lowercase name only.
                return Comparator.comparing(ContactSort::safeName);
            }
        },
        AFFINITY("gui.mcasocial.contacts.sort.affinity") {
            @Override
            Comparator<SocialContact> comparator() {
                // Highest affinity first, with ties broken by name.
                return Comparator.comparingInt(SocialContact::getAffinity).reversed()
                    .thenComparing(ContactSort::safeName);
            }
        },
        ROMANCE("gui.mcasocial.contacts.sort.romance") {
            @Override
            Comparator<SocialContact> comparator() {
                return Comparator.comparingInt(SocialContact::getRomance).reversed()
                    .thenComparing(ContactSort::safeName);
            }
        };

        private final String key;

        ContactSort(String key) {
            this.key = key;
        }

        abstract Comparator<SocialContact> comparator();

        ContactSort next() {
            ContactSort[] values = values();
            return values[(ordinal() + 1) % values.length];
        }

        /**
         * Null names sort as the empty string, so they come before any named contact when names
         * are compared.
         */
        private static String safeName(SocialContact contact) {
            String name = contact.getName();
            return name == null ? "" : name.toLowerCase(Locale.ROOT);
        }
    }

    private class FavoriteButton extends Button {
        private final SocialContact contact;

        FavoriteButton(int x, int y, int width, int height, SocialContact contact) {
            // The press handler passed here does nothing, because onPress is overridden below.
            super(x, y, width, height, Component.literal(contact.isFavorite() ? "★" : "☆"), btn -> {
            }, Button.DEFAULT_NARRATION);
            this.contact = contact;
        }

        @Override
        public void onPress(InputWithModifiers input) {
            // Flips the local flag first so the star updates at once, then sends the server the
            // new value rather than a toggle.
            boolean favorite = !contact.isFavorite();
            contact.setFavorite(favorite);
            ModMessages.sendToServer(
                new ToggleContactFavoritePacket(contact.getUuid(), favorite)
            );
            rebuildButtons();
        }

        @Override
        public void extractContents(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
            // Hover is computed by hand with half-open bounds on the button's rectangle.
            boolean hovered = mouseX >= getX() && mouseY >= getY() && mouseX < getX() + width && mouseY < getY() + height;
            // A favorite is always gold; otherwise the star uses the accent color on hover and the
            // muted color at rest.
            int color = contact.isFavorite() ? 0xFFD54A : hovered ? theme.accentColor() : mutedColor();
            SocialText.centeredText(guiGraphics,Minecraft.getInstance().font, Component.literal(contact.isFavorite() ? "★" : "☆"), getX() + width / 2, getY() + 10, color);
        }
    }

    private class FilterButton extends Button {
        FilterButton(int x, int y, int width, int height, Component message, Button.OnPress onPress) {
            super(x, y, width, height, message, onPress, Button.DEFAULT_NARRATION);
        }

        @Override
        public void extractContents(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
            boolean hovered = mouseX >= getX() && mouseY >= getY() && mouseX < getX() + width && mouseY < getY() + height;
            // Samples a 64x64 sheet, with the hovered state stored 18 px below the normal one,
            // matching the 18 px button height.
            guiGraphics.blit(RenderPipelines.GUI_TEXTURED, theme.filterButtons(), getX(), getY(), 0.0F, hovered ? 18.0F : 0.0F, width, height, 64, 64);
            drawFittedText(guiGraphics, getMessage(), getX() + width / 2, getY() + 5, hovered ? theme.accentColor() : textColor());
        }

        private void drawFittedText(GuiGraphicsExtractor guiGraphics, Component text, int centerX, int y, int color) {
            Font font = Minecraft.getInstance().font;
            int textWidth = font.width(text);
            // Leaves 3 px of padding on each side and never scales below 0.72. With a 64 px
            // button, an 80 px label scales to 58/80 = 0.725, while a 100 px label stops at 0.72
            // and may overflow.
            float scale = textWidth <= width - 6 ? 1.0F : Math.max(0.72F, (width - 6.0F) / textWidth);
            // The push and pop keep this translate and scale from affecting anything drawn later.
            guiGraphics.pose().pushMatrix();
            guiGraphics.pose().translate(centerX, y);
            guiGraphics.pose().scale(scale, scale);
            SocialText.centeredText(guiGraphics,font, text, 0, 0, color);
            guiGraphics.pose().popMatrix();
        }
    }

    private class ContactButton extends Button {
        private final SocialContact contact;

        ContactButton(int x, int y, int width, int height, SocialContact contact) {
            // A click only sends the contact's id and the theme id to the server; this screen
            // stays as it is.
            super(x, y, width, height, Component.literal(contactName(contact)), btn -> {
                ModMessages.sendToServer(
                    new RequestOpenContactPacket(contact.getUuid(), interfaceType)
                );
            }, Button.DEFAULT_NARRATION);
            this.contact = contact;
        }

        @Override
        public void extractContents(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
            boolean hovered = mouseX >= getX() && mouseY >= getY() && mouseX < getX() + width && mouseY < getY() + height;
            // Copies a 117x30 region from a 256x256 atlas, with the hovered variant at v = 32,
            // stretched to the button's size.
            guiGraphics.blit(RenderPipelines.GUI_TEXTURED, theme.menuButtons(), getX(), getY(), 0.0F, hovered ? 32.0F : 0.0F, width, height, 117, 30, 256, 256);
            ContactPortrait.renderEmbedded(guiGraphics, contact.getUuid(), getX() + 1, getY() + 1, 28, theme);
            // Centers the text in the space to the right of the 29 px portrait column; a 114 px
            // button gives x + 29 + 42.
            int textCenter = getX() + 29 + (width - 29) / 2;
            drawFittedName(guiGraphics, getMessage(), textCenter, getY() + 5, hovered ? theme.accentColor() : textColor());
            drawMetrics(guiGraphics, textCenter);
        }

        private void drawFittedName(GuiGraphicsExtractor guiGraphics, Component text, int centerX, int y, int color) {
            Font font = Minecraft.getInstance().font;
            int textWidth = font.width(text);
            // Fits the name into the width minus 33 (portrait plus padding); unlike the filter
            // buttons, there is no minimum scale.
            float scale = textWidth <= width - 33 ? 1.0F : Math.min(1.0F, (width - 33.0F) / textWidth);
            guiGraphics.pose().pushMatrix();
            guiGraphics.pose().translate(centerX, y);
            guiGraphics.pose().scale(scale, scale);
            SocialText.centeredText(guiGraphics,font, text, 0, 0, color);
            guiGraphics.pose().popMatrix();
        }

        private void drawMetrics(GuiGraphicsExtractor guiGraphics, int textCenter) {
            // Family members, babies and minors show trust in place of romance, except a spouse,
            // which always shows romance.
            boolean showTrust = (contact.isFamily() || contact.isBaby() || contact.isMinor()) && !contact.isSpouse();
            List<MetricSegment> segments = new ArrayList<>();
            segments.add(new MetricSegment(metricText("gui.mcasocial.label.amistad", contact.getAffinity()), 0x55FF55));
            segments.add(new MetricSegment(metricText(
                showTrust ? "gui.mcasocial.relationship.trust" : "gui.mcasocial.label.romance",
                showTrust ? contact.getTrust() : contact.getRomance()
            ), showTrust ? 0x55CCFF : 0xFF77C8));

            Font font = Minecraft.getInstance().font;
            int separator = 5;
            int totalWidth = 0;
            // Adds one separator between each pair of segments, not one per segment.
            for (int i = 0; i < segments.size(); i++) {
                totalWidth += font.width(segments.get(i).text());
                if (i > 0) {
                    totalWidth += separator;
                }
            }
            float scale = totalWidth <= width - 33 ? 1.0F : Math.min(1.0F, (width - 33.0F) / totalWidth);
            guiGraphics.pose().pushMatrix();
            guiGraphics.pose().translate(textCenter, getY() + 17);
            guiGraphics.pose().scale(scale, scale);
            // Starting at minus half the total width centers the segments on the translated
            // origin.
            int x = -totalWidth / 2;
            for (MetricSegment segment : segments) {
                SocialText.text(guiGraphics, font, segment.text(), x, 0, segment.color(), false);
                x += font.width(segment.text()) + separator;
            }
            guiGraphics.pose().popMatrix();
        }

        private String metricText(String key, int value) {
            // Produces a label and value joined by a colon with no space, for example a translated
            // label followed by ":42".
            return Component.translatable(key).getString() + ":" + value;
        }
    }

    /**
     * Pairs each metric string with the color it is drawn in.
     */
    private record MetricSegment(String text, int color) {
    }
}
