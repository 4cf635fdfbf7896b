/*
 * Runs a book-shaped client screen for a social mod, switching among home, contacts, a chosen
 * villager's profile and action lists, gifts, inbox, settings and device-style pages. The current
 * Page decides what rebuild() places as widgets and what drawPages() paints. Server data arrives
 * through the static factories or the receive* methods. Buttons that need fresh data call
 * request(), which sends one packet, sets waiting and shows a loading status. The matching
 * receive* method clears that state and shows the target page. Interactions, gifts and replies
 * send their packet and close the screen. All drawing and mouse input go through a scaled viewport
 * that maps screen pixels to fixed book coordinates.
 */
package com.ralsaria.mcasocial.client;

import com.ralsaria.mcasocial.item.ModItems;
import com.ralsaria.mcasocial.network.ContactInteractPacket;
import com.ralsaria.mcasocial.network.GiftInteractPacket;
import com.ralsaria.mcasocial.network.ModMessages;
import com.ralsaria.mcasocial.network.MorphInterfacePacket;
import com.ralsaria.mcasocial.network.OpenContactsScreenPacket;
import com.ralsaria.mcasocial.network.OpenInboxScreenPacket;
import com.ralsaria.mcasocial.network.OpenSocialHomeScreenPacket;
import com.ralsaria.mcasocial.network.OpenSocialScreenPacket;
import com.ralsaria.mcasocial.network.ReplySpontaneousMessagePacket;
import com.ralsaria.mcasocial.network.RequestContactsPacket;
import com.ralsaria.mcasocial.network.RequestInboxPacket;
import com.ralsaria.mcasocial.network.RequestOpenContactPacket;
import com.ralsaria.mcasocial.network.RequestSocialHomePacket;
import com.ralsaria.mcasocial.network.SocialInteractPacket;
import com.ralsaria.mcasocial.network.ToggleContactFavoritePacket;
import com.ralsaria.mcasocial.social.DeliveryDelayMode;
import com.ralsaria.mcasocial.social.GiftCategory;
import com.ralsaria.mcasocial.social.GiftEligibility;
import com.ralsaria.mcasocial.social.GiftEvaluation;
import com.ralsaria.mcasocial.social.GiftQuality;
import com.ralsaria.mcasocial.social.HumorActionCatalog;
import com.ralsaria.mcasocial.social.RelationshipActionCatalog;
import com.ralsaria.mcasocial.social.SocialContact;
import com.ralsaria.mcasocial.social.SocialDevices;
import com.ralsaria.mcasocial.social.SocialDialogue;
import com.ralsaria.mcasocial.social.SocialInterfaceType;
import com.ralsaria.mcasocial.social.SocialSettingsState;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Util;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Fixed-coordinate book UI. Every widget position is in book space, and render() and the mouse
 * handlers convert between book space and screen pixels through the viewport.
 */
public final class GrimoireScreen extends SocialInputScreen {
    // Device type of the grimoire, sent along with server requests.
    private static final int TYPE = SocialInterfaceType.GRIMOIRE;
    /**
     * Left and right page origins and the page width, copied from the layout so the long layout
     * lines stay short.
     */
    private static final int LEFT = GrimoireLayout.LEFT;
    private static final int RIGHT = GrimoireLayout.RIGHT;
    private static final int PW = GrimoireLayout.PAGE_WIDTH;
    /**
     * TALK, RELATIONSHIP, HUMOR, CONFLICT, INSULTS and TOPICS are action lists for the current
     * profile. KNOW and GIFTS also belong to a profile. The rest stand alone.
     */
    enum Page { HOME, CONTACTS, PROFILE, TALK, RELATIONSHIP, HUMOR, CONFLICT, INSULTS, TOPICS, KNOW, GIFTS, INBOX, MESSAGE, SETTINGS, INTERFACES }
    private Page page = Page.HOME;
    /**
     * Page that receiveHome opens once the home reply arrives. settings() sets it to SETTINGS;
     * null means HOME.
     */
    private Page requestedHome;
    /**
     * Selected contact's data. While it is null, profile pages fall back to HOME and actions()
     * returns an empty list.
     */
    private OpenSocialScreenPacket profile;
    private List<SocialContact> contacts = List.of();
    private List<OpenInboxScreenPacket.Entry> outgoing = List.of();
    private List<OpenInboxScreenPacket.IncomingEntry> incoming = List.of();
    /**
     * Incoming entry picked in the inbox and shown on the MESSAGE page. MessageEntry sets it
     * before navigating.
     */
    private OpenInboxScreenPacket.IncomingEntry message;
    private DeliveryDelayMode delay = DeliveryDelayMode.SHORT;
    /**
     * Outgoing plus unreplied incoming messages. It feeds the inbox subtitle and the background
     * flag passed to GrimoireArt.background.
     */
    private int pendingCount;
    private SocialSettingsState settingsState = ClientSocialSettings.state();
    private SocialSettingsControls.Section settingsSection = SocialSettingsControls.Section.MESSAGES;
    /**
     * True while a settings save or refresh is in flight. Settings controls are disabled
     * meanwhile, and updateMotion clears it after 7 seconds.
     */
    private boolean settingsSaving;
    private long settingsSaveAt;
    /**
     * needsMetadata asks init to fetch home data once. metadataOnly marks that fetch so
     * receiveHome refreshes counts without changing page.
     */
    private boolean needsMetadata;
    private boolean metadataOnly;
    private String search = "";
    /**
     * filter cycles 0..5 and sort cycles 0..3 on the contacts page. scrollOffset counts rows, or
     * gift grid rows, from the top of the current list.
     */
    private int filter, sort, scrollOffset;
    private EditBox searchBox;
    /**
     * One single-count stack per distinct eligible item, rebuilt by refreshGifts when GIFTS is
     * entered.
     */
    private final List<ItemStack> gifts = new ArrayList<>();
    /**
     * Every button built by this class, kept apart from the widget list so render() can hit-test
     * them for tooltips.
     */
    private final List<GrimoireButton> bookButtons = new ArrayList<>();
    /**
     * Both caches are refreshed at the top of rebuild(), so scrollCount() and the builders see the
     * same lists.
     */
    private List<SocialContact> filteredContacts = List.of();
    private List<Action> cachedActions = List.of();
    /**
     * Creation time, used for the opening animation in GrimoireLayout.fit and for the 150 ms
     * window in which init plays the page sound.
     */
    private final long opened = Util.getMillis();
    /**
     * turnStarted is -1 while no page-turn animation runs. requestedAt stamps the last request for
     * the 7-second timeout.
     */
    private long turnStarted = -1L, requestedAt;
    private int turnDirection = 1;
    private boolean waiting;
    /**
     * Pages to return to from inbox, contacts, settings and interfaces. They are set when those
     * pages are entered and read by back().
     */
    private Page inboxReturn = Page.HOME;
    private Page contactsReturn = Page.HOME;
    private Page settingsReturn = Page.HOME;
    private Page interfacesReturn = Page.HOME;
    private Component status;
    /**
     * Starts as the identity mapping until init or render compute the real fit.
     */
    private GrimoireLayout.Viewport viewport = new GrimoireLayout.Viewport(0f, 0f, 1f);

    public GrimoireScreen() { super(tr("gui.mcasocial.home.grimoire_title")); }
    /**
     * Home data only fills counts and settings here. The page stays HOME.
     */
    public static GrimoireScreen home(OpenSocialHomeScreenPacket data) { GrimoireScreen s = new GrimoireScreen(); s.updateHome(data); return s; }
    /**
     * Profile and contacts packets carry no counts or settings, so needsMetadata makes init fetch
     * them once with a home request.
     */
    public static GrimoireScreen profile(OpenSocialScreenPacket data) { GrimoireScreen s = new GrimoireScreen(); s.profile = data; s.page = Page.PROFILE; s.needsMetadata = true; return s; }
    public static GrimoireScreen contacts(OpenContactsScreenPacket data) { GrimoireScreen s = new GrimoireScreen(); s.contacts = data.contacts; s.page = Page.CONTACTS; s.needsMetadata = true; return s; }
    /**
     * updateInbox already computes pendingCount, so no metadata request is needed.
     */
    public static GrimoireScreen inbox(OpenInboxScreenPacket data) { GrimoireScreen s = new GrimoireScreen(); s.updateInbox(data); s.page = Page.INBOX; return s; }

    /**
     * Each reply ends the pending request before show() resets scroll, status and widgets for the
     * new page.
     */
    public void receiveProfile(OpenSocialScreenPacket data) { finishRequest(); profile = data; show(Page.PROFILE); }
    public void receiveContacts(OpenContactsScreenPacket data) { finishRequest(); contacts = data.contacts; show(Page.CONTACTS); }
    public void receiveInbox(OpenInboxScreenPacket data) { finishRequest(); updateInbox(data); show(Page.INBOX); }
    /**
     * A metadata-only reply, sent by init for a profile or contacts screen, refreshes counts and
     * settings but keeps the current page. Otherwise the page queued in requestedHome is shown, or
     * HOME if none was queued.
     */
    public void receiveHome(OpenSocialHomeScreenPacket data) { finishRequest(); updateHome(data); if (metadataOnly) { metadataOnly = false; rebuild(); return; } Page target = requestedHome == null ? Page.HOME : requestedHome; requestedHome = null; navigate(target); }
    /**
     * Also pushes the settings to ClientSocialSettings so other client code sees the values the
     * server sent.
     */
    private void updateHome(OpenSocialHomeScreenPacket data) { delay = data.delayMode; pendingCount = data.pendingCount; settingsState = data.settings; ClientSocialSettings.apply(data.settings); }
    /**
     * Copies both lists. pendingCount counts every outgoing entry plus only unreplied incoming
     * ones: 2 outgoing and 3 incoming with 1 replied gives 4.
     */
    private void updateInbox(OpenInboxScreenPacket data) { delay = data.delayMode; outgoing = List.copyOf(data.entries); incoming = List.copyOf(data.incomingEntries); pendingCount = outgoing.size() + (int) incoming.stream().filter(entry -> !entry.replied()).count(); }

    /**
     * Runs on open and again on every resize, so the viewport is refitted and all widgets rebuilt
     * each time.
     */
    @Override protected void init() {
        viewport = GrimoireLayout.fit(width, height, Util.getMillis() - opened, minecraft.getWindow().getGuiScale());
        rebuild();
        // needsMetadata is cleared first, so later resizes never repeat the request. Without a
        // connection the flag stays set and a later init can retry.
        if (needsMetadata && minecraft.getConnection() != null) {
            needsMetadata = false;
            metadataOnly = true;
            request(new RequestSocialHomePacket(TYPE));
        }
        // Plays the open sound only during the first 150 ms, so resizes after opening stay silent.
        if (Util.getMillis() - opened < 150 && minecraft.player != null) {
            minecraft.player.playSound(SoundEvents.BOOK_PAGE_TURN, 0.45f, 0.8f);
        }
    }

    private void finishRequest() { waiting = false; status = null; }
    /**
     * Allows one request at a time. A call made while waiting, or with no connection, is dropped
     * without any status change.
     */
    private void request(CustomPacketPayload packet) {
        if (waiting || minecraft.getConnection() == null) {
            return;
        }
        waiting = true;
        requestedAt = Util.getMillis();
        status = tr("gui.mcasocial.grimoire.loading");
        ModMessages.sendToServer(packet);
    }
    /**
     * Settings reload through a home request. receiveHome then sees requestedHome and opens
     * SETTINGS with fresh settings state.
     */
    private void settings() {
        if (page == Page.SETTINGS) {
            return;
        }
        // When the interfaces page was itself opened from settings, settingsReturn keeps its
        // earlier value. Otherwise back from settings would lead to interfaces and then back to
        // settings. From any other interfaces visit, the page before interfaces becomes the return
        // target.
        if (page != Page.INTERFACES || interfacesReturn != Page.SETTINGS) {
            settingsReturn = page == Page.INTERFACES ? interfacesReturn : page;
        }
        requestedHome = Page.SETTINGS;
        request(new RequestSocialHomePacket(TYPE));
    }
    /**
     * A refresh from the contacts page keeps the original return page rather than pointing back at
     * contacts.
     */
    private void requestContacts() { if (page != Page.CONTACTS) contactsReturn = page; request(new RequestContactsPacket(TYPE)); }
    /**
     * MESSAGE is excluded as well, so leaving a message and then the inbox still returns to where
     * the inbox was first opened.
     */
    private void requestInbox() { if (page != Page.INBOX && page != Page.MESSAGE) inboxReturn = page; request(new RequestInboxPacket(TYPE)); }
    /**
     * Any page change cancels a running turn animation and starts the new list from its first row.
     */
    private void show(Page target) { turnStarted = -1L; page = target; scrollOffset = 0; status = null; rebuild(); }
    /**
     * Gifts are re-read from the inventory on each entry. Entering interfaces from settings
     * records SETTINGS, and from any other page records that page.
     */
    private void navigate(Page target) { if (target == Page.GIFTS) refreshGifts(); if (target == Page.INTERFACES && page != Page.INTERFACES && page != Page.SETTINGS) interfacesReturn = page; else if (target == Page.INTERFACES && page == Page.SETTINGS) interfacesReturn = Page.SETTINGS; show(target); }

    /**
     * Called at the top of every render, so both timeouts and the end of the turn animation are
     * checked once per frame.
     */
    private void updateMotion() {
        if (settingsSaving && Util.getMillis() - settingsSaveAt > 7000) {
            settingsSaving = false;
            status = tr("gui.mcasocial.settings.retry");
            rebuild();
        }
        // After a request times out, metadataOnly and requestedHome are cleared too. A home reply
        // that arrives later is then treated as a plain home reply and shows HOME.
        if (waiting && Util.getMillis() - requestedAt > 7000) {
            waiting = false;
            metadataOnly = false;
            requestedHome = null;
            status = tr("gui.mcasocial.grimoire.retry");
        }
        if (turnStarted >= 0 && Util.getMillis() - turnStarted >= GrimoireLayout.TURN_MILLIS) {
            turnStarted = -1L;
        }
    }

    /**
     * Rebuilds the whole widget set from scratch. Every state change that affects buttons calls
     * this instead of patching widgets, and the search box is recreated with the rest.
     */
    private void rebuild() {
        clearWidgets(); bookButtons.clear(); searchBox = null;
        if (page == Page.CONTACTS) filteredContacts = visibleContacts();
        cachedActions = actions();
        // Draws only the gear art, replacing the default button look.
        class GearButton extends GrimoireButton {
            GearButton(int x, int y, int w, int h, Component message, String icon, Component subtitle, Button.OnPress action) { super(x, y, w, h, message, icon, subtitle, action); }
            @Override public void extractContents(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
                GrimoireArt.gear(guiGraphics, getX() + 1, getY() + 1, isHoveredOrFocused());
            }
        }
        // Settings gear at the top-left corner, added on every page.
        GearButton gear = new GearButton(34, 30, 20, 20, tr("gui.mcasocial.settings.title"), "gear", null, button -> { if (!busy()) settings(); });
        gear.hint = tr("gui.mcasocial.settings.title");
        bookButtons.add(gear);
        addRenderableWidget(gear);
        // KNOW and GIFTS have no action list. Their text is painted in drawPages. The default
        // branch covers the six action-list pages.
        switch (page) {
            case HOME -> {
                add(RIGHT, 86, PW, 33, tr("gui.mcasocial.home.contacts"), "people", null, this::requestContacts);
                add(RIGHT, 132, PW, 33, tr("gui.mcasocial.home.inbox"), "mail", inboxSubtitle(), this::requestInbox);
                add(RIGHT, 178, PW, 33, tr("gui.mcasocial.home.interface_style"), "book", null, () -> navigate(Page.INTERFACES));
            }
            case PROFILE -> buildProfile();
            case CONTACTS -> buildContacts();
            case INBOX -> buildInbox();
            case MESSAGE -> buildMessage();
            case SETTINGS -> buildSettings();
            case INTERFACES -> buildInterfaces();
            case KNOW -> backButton();
            case GIFTS -> { buildGifts(); backButton(); }
            default -> buildActions();
        }
        // Arrows come last and appear only when the list has more rows than fit.
        buildArrows();
    }

    /**
     * Wraps the action in a busy check, so clicks during a pending request do nothing. The button
     * is also registered for tooltip hit-testing.
     */
    private GrimoireButton add(int x, int y, int w, int h, Component label, String icon, Component subtitle, Runnable action) {
        GrimoireButton button = new GrimoireButton(x, y, w, h, label, icon, subtitle, ignored -> { if (!busy()) action.run(); });
        bookButtons.add(button); addRenderableWidget(button); return button;
    }

    /**
     * Without a profile the page falls back to HOME and rebuilds once. HOME needs no profile, so
     * this does not loop.
     */
    private void buildProfile() {
        if (profile == null) { page = Page.HOME; rebuild(); return; }
        String[] labels = {"gui.mcasocial.conversation.title", affection() ? "gui.mcasocial.relationship.affection.title" : "gui.mcasocial.relationship.romance.title", "gui.mcasocial.humor.title", "gui.mcasocial.conflict.title", "gui.mcasocial.btn_gift", "gui.mcasocial.discovery.button"};
        String[] icons = {"talk", "heart", "humor", "conflict", "gift", "book"};
        Page[] pages = {Page.TALK, Page.RELATIONSHIP, Page.HUMOR, Page.CONFLICT, Page.GIFTS, Page.KNOW};
        // Six tiles in layout slots 0 to 5. labels, icons and pages are parallel arrays indexed by
        // the same i.
        for (int i = 0; i < 6; i++) {
            Page target = pages[i]; GrimoireLayout.Rect rect = GrimoireLayout.action(i);
            GrimoireButton button = add(rect.x(), rect.y(), rect.width(), rect.height(), tr(labels[i]), icons[i], null, () -> navigate(target));
            // Gifts go to an entity id, so they are disabled for a contact reached remotely, with
            // a hint saying why.
            if (target == Page.GIFTS && profile.remoteContact) { button.active = false; button.hint = tr("gui.mcasocial.contacts.remote_gift_disabled"); }
        }
        add(RIGHT + 10, 201, PW - 20, 27, tr("gui.mcasocial.home.inbox"), "mail", inboxSubtitle(), this::requestInbox);
        GrimoireLayout.Rect contacts = GrimoireLayout.CONTACTS_BUTTON;
        add(contacts.x(), contacts.y(), contacts.width(), contacts.height(), tr("gui.mcasocial.home.contacts"), "people", null, this::requestContacts);
        // No home button on a baby's profile. The hint text drawn in drawPages takes that space.
        if (!profile.isBaby) add(232, 231, 96, 20, tr("gui.mcasocial.grimoire.home"), "home", null, () -> navigate(Page.HOME));
    }

    /**
     * A blank search matches every name because contains("") is true. Matching is a lower-case
     * substring test on the name.
     */
    private List<SocialContact> visibleContacts() {
        String term = search.strip().toLowerCase(Locale.ROOT);
        // Sort 0 shows the most recently seen first, 1 sorts by name, and 2 and 3 put the highest
        // affinity or romance first.
        Comparator<SocialContact> order = switch (sort) {
            case 1 -> Comparator.comparing(SocialContact::getName, String.CASE_INSENSITIVE_ORDER);
            case 2 -> Comparator.comparingInt(SocialContact::getAffinity).reversed();
            case 3 -> Comparator.comparingInt(SocialContact::getRomance).reversed();
            default -> Comparator.comparingLong(SocialContact::getLastSeenGameTime).reversed();
        };
        // Filter 5 keeps contacts that no other filter claims. Affinity 60 with romance 10 and no
        // family tie shows under filter 3 but not under filter 5.
        return contacts.stream().filter(contact -> contact.getName().toLowerCase(Locale.ROOT).contains(term)).filter(contact -> switch (filter) {
            case 1 -> contact.isFavorite(); case 2 -> contact.isFamily() || contact.isSpouse(); case 3 -> contact.getAffinity() >= 50;
            case 4 -> contact.getRomance() >= 25; case 5 -> contact.getAffinity() < 50 && contact.getRomance() < 25 && !contact.isFamily() && !contact.isSpouse(); default -> true;
        }).sorted(order.thenComparing(SocialContact::getUuid)).toList();
    }

    /**
     * The search box is recreated on every rebuild, so its value, focus and cursor have to be
     * restored from search and the previous box.
     */
    private void buildContacts() {
        searchBox = new EditBox(font, LEFT + 4, 59, 132, 12, tr("gui.mcasocial.contacts.search"));
        searchBox.setBordered(false); searchBox.setTextColor(0xFFF8EBD3); searchBox.setTextColorUneditable(0xFFDDC69F); searchBox.setMaxLength(32); searchBox.setValue(search);
        searchBox.setSuggestion(search.isBlank() ? tr("gui.mcasocial.contacts.search").getString() : null);
        // A call with unchanged text returns early, so only real edits rebuild. After the rebuild
        // the new box gets back the old focus and cursor, clamped to the text length.
        searchBox.setResponder(text -> {
            if (search.equals(text)) return;
            search = text; scrollOffset = 0; boolean focused = searchBox.isFocused(); int cursor = searchBox.getCursorPosition();
            rebuild(); searchBox.setFocused(focused); searchBox.moveCursorTo(Math.min(cursor, search.length()), false); if (focused) setFocused(searchBox);
        });
        addRenderableWidget(searchBox);
        String[] filters = {"gui.mcasocial.contacts.filter.all", "gui.mcasocial.contacts.filter.favorites", "gui.mcasocial.contacts.filter.family", "gui.mcasocial.contacts.filter.friends", "gui.mcasocial.contacts.filter.romance", "gui.mcasocial.contacts.filter.known"};
        String[] sorts = {"gui.mcasocial.contacts.sort.recent", "gui.mcasocial.contacts.sort.name", "gui.mcasocial.contacts.sort.affinity", "gui.mcasocial.contacts.sort.romance"};
        // Each click cycles to the next filter or sort and jumps back to the top, since old
        // offsets may point past the new list.
        add(LEFT, 77, 68, 21, tr(filters[filter]), "", null, () -> { filter = (filter + 1) % 6; scrollOffset = 0; rebuild(); });
        add(LEFT + 72, 77, 68, 21, tr(sorts[sort]), "", null, () -> { sort = (sort + 1) % 4; scrollOffset = 0; rebuild(); });
        // Clamps the offset, for example after favourites shrink the list below the current
        // position.
        scrollOffset = GrimoireLayout.scrollOffset(scrollOffset, 0, filteredContacts.size(), 4);
        // Four contact rows, 32 pixels apart from y 99, each with a favourite star to its right.
        for (int i = 0; i < 4 && scrollOffset + i < filteredContacts.size(); i++) {
            SocialContact contact = filteredContacts.get(scrollOffset + i); int y = 99 + i * 32;
            var row = new ContactEntry(LEFT, y, 117, contact, () -> request(new RequestOpenContactPacket(contact.getUuid(), TYPE)));
            bookButtons.add(row); addRenderableWidget(row);
            // Star toggles flip the local contact and send the change at once, without request().
            // They skip the waiting state, and the rebuild updates both the star and the
            // favourites filter right away.
            add(LEFT + 120, y, 20, 30, Component.literal(contact.isFavorite() ? "★" : "☆"), "", null, () -> { contact.setFavorite(!contact.isFavorite()); ModMessages.sendToServer(new ToggleContactFavoritePacket(contact.getUuid(), contact.isFavorite())); rebuild(); }).hint = tr("gui.mcasocial.contacts.filter.favorites");
        }
        add(RIGHT + 10, 199, PW - 20, 24, tr("gui.mcasocial.home.inbox"), "mail", null, this::requestInbox);
        backButton();
    }

    /**
     * Incoming entries are buttons on the left page and outgoing entries are text on the right
     * page. Both share one offset, bounded by the longer list.
     */
    private void buildInbox() {
        scrollOffset = GrimoireLayout.scrollOffset(scrollOffset, 0, Math.max(incoming.size(), outgoing.size()), 4);
        for (int i = 0; i < 4 && scrollOffset + i < incoming.size(); i++) {
            var entry = incoming.get(scrollOffset + i); var button = new MessageEntry(LEFT, 65 + i * 38, entry); bookButtons.add(button); addRenderableWidget(button);
        }
        add(RIGHT + 10, 201, PW - 20, 23, tr("gui.mcasocial.grimoire.refresh"), "refresh", null, this::requestInbox);
        backButton();
    }

    /**
     * Without a selected message the page falls back to INBOX, which needs no selection.
     */
    private void buildMessage() {
        if (message == null) { page = Page.INBOX; rebuild(); return; }
        // Reply choices appear only once the message has arrived and has no reply yet. Otherwise
        // the only action is a refresh.
        if (message.remainingSeconds() == 0 && !message.replied()) {
            String[] keys = {"warm", "brief", "skip"};
            for (int i = 0; i < 3; i++) {
                int action = i;
                // Sends the index of the chosen key, 0 to 2 for warm, brief and skip, then closes
                // the screen.
                add(RIGHT, 164 + i * 28, PW, 24, tr("gui.mcasocial.spontaneous.reply." + keys[i]), "", null, () -> {
                    if (minecraft.getConnection() == null) return;
                    waiting = true;
                    ModMessages.sendToServer(new ReplySpontaneousMessagePacket(message.id(), action, TYPE));
                    minecraft.gui.setScreen(null);
                });
            }
        } else add(RIGHT + 10, 204, PW - 20, 24, tr("gui.mcasocial.grimoire.refresh"), "mail", null, this::requestInbox);
        // Back reloads the inbox from the server instead of reusing the cached lists.
        add(58, 231, 96, 20, tr("gui.mcasocial.back"), "left", null, this::requestInbox);
    }

    /**
     * Server-pushed settings end any pending save. The page is rebuilt only if it is open, so
     * other pages keep their widgets.
     */
    public void receiveSettings(SocialSettingsState state) { settingsState = state; delay = state.delayMode(); settingsSaving = false; ClientSocialSettings.apply(state); if (page == Page.SETTINGS) rebuild(); }
    /**
     * Applies the new state locally first. settingsSaving takes the return value of save, and
     * controls stay disabled until receiveSettings or the timeout clears it.
     */
    private void saveSettings(SocialSettingsState state) { settingsState = state; delay = state.delayMode(); settingsSaving = ClientSocialSettings.save(state); settingsSaveAt = Util.getMillis(); rebuild(); }

    private void buildSettings() {
        // One tab per section, 37 pixels apart. The selected tab is disabled to mark it.
        for (SocialSettingsControls.Section section : SocialSettingsControls.Section.values()) {
            var button = add(LEFT, 62 + section.ordinal() * 37, PW, 30, tr(section.titleKey()), "", null, () -> { settingsSection = section; rebuild(); });
            button.active = section != settingsSection;
        }
        add(54, 180, 104, 23, tr("gui.mcasocial.settings.refresh"), "", null, () -> { settingsSaving = ClientSocialSettings.refresh(); settingsSaveAt = Util.getMillis(); rebuild(); }).active = !settingsSaving;
        // Controls are derived from the selected section and the current state. Each one maps that
        // state to a new state when clicked.
        List<SocialSettingsControls.Control> controls = SocialSettingsControls.controls(settingsSection, settingsState);
        for (int i = 0; i < controls.size(); i++) {
            var control = controls.get(i);
            var button = add(RIGHT, 99 + i * 35, PW, 32, control.title(), "", control.value(), () -> saveSettings(control.change().apply(settingsState)));
            button.active = control.enabled() && !settingsSaving;
            button.hint = control.hint();
        }
        add(RIGHT + 10, 205, PW - 20, 20, tr("gui.mcasocial.home.interface_style"), "book", null, () -> navigate(Page.INTERFACES));
        backButton();
    }

    /**
     * Lists five device types, 0 to 4, four at a time, so the offset is 0 or 1. Each row's index
     * is the type id sent to the server.
     */
    private void buildInterfaces() {
        scrollOffset = GrimoireLayout.scrollOffset(scrollOffset, 0, 5, 4);
        for (int i = 0; i < 4 && scrollOffset + i <= 4; i++) {
            int type = scrollOffset + i; var button = new InterfaceEntry(RIGHT, 62 + i * 38, type, () -> request(new MorphInterfacePacket(type)));
            bookButtons.add(button); addRenderableWidget(button);
        }
        backButton();
    }

    private List<Action> actions() {
        if (profile == null) return List.of();
        List<Action> actions = new ArrayList<>();
        if (page == Page.TALK) {
            for (String[] action : new String[][]{{"friendship.greet", "amistad_saludar"}, {"friendship.ask_day", "preguntar_dia"}, {"btn_praise", "elogiar"}, {"discovery.ask_interests", "preguntar_intereses"}, {"friendship.gossip", "chismear"}, {"friendship.story", "contar_anecdota"}, {"friendship.support", "dar_apoyo"}})
                actions.add(action("gui.mcasocial." + action[0], action[1]));
            actions.add(action("gui.mcasocial.narrative.topics", "@topics"));
            // Spouse talk options appear only for a spouse who is neither baby nor minor.
            if (profile.isSpouse && !profile.isBaby && !profile.isMinor) {
                actions.add(action("gui.mcasocial.friendship.spouse_vows", "recordar_votos"));
                actions.add(action("gui.mcasocial.friendship.spouse_home", "hablar_hogar"));
                actions.add(action("gui.mcasocial.friendship.spouse_future", "planear_juntos"));
            }
        } else if (page == Page.HUMOR) {
            for (var humor : HumorActionCatalog.all()) actions.add(action(humor.labelKey(), humor.id()));
        } else if (page == Page.CONFLICT) {
            for (String[] action : new String[][]{{"conflict.criticize", "criticar"}, {"conflict.confront", "confrontar"}, {"conflict.insult", "@insults"}, {"conflict.provoke", "provocar"}, {"conflict.apologize", "disculparse"}, {"narrative.reconcile", "reconciliar"}}) actions.add(action("gui.mcasocial." + action[0], action[1]));
        } else if (page == Page.INSULTS) {
            actions.add(action("gui.mcasocial.narrative.insult.light", "insulto_leve"));
            actions.add(action("gui.mcasocial.narrative.insult.direct", "insulto_directo"));
            // The harsh insult is listed but disabled for minors and babies, and its hint explains
            // the limit.
            actions.add(new Action(tr("gui.mcasocial.narrative.insult.harsh"), "insulto_duro", !profile.isMinor && !profile.isBaby,
                    tr("chat.mcasocial.narrative.conflict.minor_limit")));
        } else if (page == Page.TOPICS) {
            actions.add(action("gui.mcasocial.narrative.topic.interests", "tema_intereses"));
            actions.add(action("gui.mcasocial.narrative.topic.plans", "tema_planes"));
            actions.add(action("gui.mcasocial.narrative.topic.memories", "tema_recuerdos"));
        } else if (page == Page.RELATIONSHIP) {
            // Baby, child and teen map to their own roles. Every other stage uses adult_family.
            String role = switch (profile.ageStage) {
                case BABY -> "baby";
                case CHILD -> "child";
                case TEEN -> "teen";
                default -> "adult_family";
            };
            List<RelationshipActionCatalog.Definition> definitions = new ArrayList<>(RelationshipActionCatalog.all());
            // reversed() on the boolean order puts spouse-only entries first. List.sort is stable,
            // so catalog order holds within each group.
            if (profile.isSpouse) {
                definitions.sort(Comparator.comparing(RelationshipActionCatalog.Definition::spouseOnly).reversed());
            }
            for (var definition : definitions) {
                // In affection mode only affection entries for this role are kept. Otherwise only
                // romance actions are kept.
                if (affection() ? !definition.category().equals("affection") || !definition.role().equals(role) : !definition.romanceAction()) continue;
                if (definition.spouseOnly() && !profile.isSpouse) continue;
                // && binds tighter than ||, so a spouse unlocks any romance action outright.
                // Anyone else must meet all three minimums.
                boolean unlocked = profile.isSpouse && definition.romanceAction() || profile.afinidad >= definition.minAffinity() && profile.romance >= definition.minRomance() && profile.trust >= definition.minTrust();
                String labelKey = definition.labelKey();
                // These touch-type actions pick a .crystal or .face label variant depending on
                // whether the contact is remote.
                if (Set.of("romance_mano", "romance_abrazar", "romance_besar", "romance_beso_conyuge", "carino_bebe_arrullar", "carino_bebe_mimar").contains(definition.id())) labelKey += profile.remoteContact ? ".crystal" : ".face";
                Component label = tr(labelKey);
                // The hint names the first unmet minimum. With affinity 40 against a minimum of 50
                // it shows the affinity requirement, and only when affinity and romance pass does
                // it name trust.
                Component requirement = profile.afinidad < definition.minAffinity() ? tr("gui.mcasocial.relationship.requires.affinity", definition.minAffinity())
                        : profile.romance < definition.minRomance() ? tr("gui.mcasocial.relationship.requires.romance", definition.minRomance())
                        : tr("gui.mcasocial.relationship.requires.trust", definition.minTrust());
                actions.add(new Action(label, definition.id(), unlocked, requirement));
            }
        }
        return actions;
    }
    private static Action action(String key, String id) { return new Action(tr(key), id, true, null); }
    /**
     * Five actions per page, 31 pixels apart. Disabled actions show their requirement as the
     * tooltip.
     */
    private void buildActions() {
        scrollOffset = GrimoireLayout.scrollOffset(scrollOffset, 0, cachedActions.size(), 5);
        for (int i = 0; i < 5 && scrollOffset + i < cachedActions.size(); i++) {
            Action action = cachedActions.get(scrollOffset + i);
            var button = add(RIGHT, 62 + i * 31, PW, 28, action.label(), "", null, () -> {
                if (action.id().equals("@topics")) navigate(Page.TOPICS);
                else if (action.id().equals("@insults")) navigate(Page.INSULTS);
                else sendAction(action.id());
            });
            button.active = action.enabled(); button.hint = action.enabled() ? action.label() : action.requirement();
        }
        backButton();
    }
    /**
     * Remote contacts are addressed by contact UUID, and nearby ones by entity id plus the family
     * flag. The screen closes right after sending.
     */
    private void sendAction(String action) {
        if (profile == null || minecraft.getConnection() == null) return;
        waiting = true;
        if (profile.remoteContact) ModMessages.sendToServer(new ContactInteractPacket(profile.contactUuid, action, TYPE));
        else ModMessages.sendToServer(new SocialInteractPacket(profile.entityId, action, profile.isFamily));
        minecraft.gui.setScreen(null);
    }

    /**
     * Scans every inventory slot and keeps only the first eligible stack of each item type, at
     * count 1. Entries are sorted by translation key, not by the name shown.
     */
    private void refreshGifts() {
        gifts.clear(); if (minecraft.player == null) return; Set<Item> seen = new HashSet<>(); Inventory inventory = minecraft.player.getInventory();
        for (int i = 0; i < inventory.getContainerSize(); i++) { ItemStack stack = inventory.getItem(i); if (GiftEligibility.canGift(stack) && seen.add(stack.getItem())) gifts.add(stack.copyWithCount(1)); }
        gifts.sort(Comparator.comparing(stack -> stack.getItem().getDescriptionId()));
    }
    /**
     * Grid of 4 columns by 3 rows. scrollOffset and the count are in rows, so 9 gifts give (9 + 3)
     * / 4 = 3 rows.
     */
    private void buildGifts() {
        scrollOffset = GrimoireLayout.scrollOffset(scrollOffset, 0, (gifts.size() + 3) / 4, 3);
        for (int i = 0; i < 12 && scrollOffset * 4 + i < gifts.size(); i++) {
            // Index i gives column i % 4 and row i / 4. i = 5 lands at RIGHT + 35, y 122.
            ItemStack stack = gifts.get(scrollOffset * 4 + i); int x = RIGHT + i % 4 * 35, y = 82 + i / 4 * 40;
            var button = new GrimoireButton(x, y, 31, 31, Component.empty(), "", null, ignored -> {
                // Sends the item's registry id. Remote contacts are refused because gifts need an
                // entity id.
                if (busy() || profile == null || profile.remoteContact || minecraft.getConnection() == null) return;
                waiting = true; ModMessages.sendToServer(new GiftInteractPacket(profile.entityId, BuiltInRegistries.ITEM.getKey(stack.getItem()).toString(), profile.isFamily));
                minecraft.gui.setScreen(null);
            }) {
                @Override public void extractContents(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
                    super.extractContents(guiGraphics, mouseX, mouseY, partialTick); guiGraphics.item(stack, getX() + 7, getY() + 7);
                }
            };
            button.hint = stack.getHoverName(); bookButtons.add(button); addRenderableWidget(button);
            // Tooltip is the normal item tooltip plus categories, quality when not NONE, and any
            // preference already learned.
            GiftEvaluation gift = GiftEvaluation.evaluate(stack); List<Component> details = new ArrayList<>(Screen.getTooltipFromItem(minecraft, stack));
            details.add(tr("gui.mcasocial.gift.tooltip.categories", GiftScreen.categoryList(gift)));
            if (gift.quality() != GiftQuality.NONE) details.add(tr("gui.mcasocial.gift.tooltip.quality", tr(gift.quality().translationKey())));
            Component known = GiftScreen.knownPreference(gift); if (known != null) details.add(known);
            button.details = List.copyOf(details);
        }
    }

    private void backButton() { add(232, 228, 96, 22, tr("gui.mcasocial.back"), "left", null, this::back); }
    /**
     * Sub-pages return to their parent. A stored return page equal to the current page, or MESSAGE
     * for the inbox, maps to HOME so back never stays in place.
     */
    private void back() {
        if (page == Page.MESSAGE) requestInbox(); else if (page == Page.INSULTS) navigate(Page.CONFLICT); else if (page == Page.TOPICS) navigate(Page.TALK);
        else if (page == Page.CONTACTS) navigate(contactsReturn == Page.CONTACTS ? Page.HOME : contactsReturn);
        else if (page == Page.INBOX) navigate(inboxReturn == Page.INBOX || inboxReturn == Page.MESSAGE ? Page.HOME : inboxReturn);
        else if (page == Page.SETTINGS) navigate(settingsReturn == Page.SETTINGS ? Page.HOME : settingsReturn);
        else if (page == Page.INTERFACES) navigate(interfacesReturn == Page.INTERFACES ? Page.HOME : interfacesReturn);
        else if (page == Page.PROFILE) navigate(Page.HOME); else navigate(profile == null ? Page.HOME : Page.PROFILE);
    }
    /**
     * Counts are in scroll units: actions, contacts, the longer inbox list, gift rows, wrapped
     * message lines, or the 5 device types.
     */
    private int scrollCount() { return switch (page) { case TALK, RELATIONSHIP, HUMOR, CONFLICT, INSULTS, TOPICS -> cachedActions.size(); case CONTACTS -> filteredContacts.size(); case INBOX -> Math.max(incoming.size(), outgoing.size()); case GIFTS -> (gifts.size() + 3) / 4; case MESSAGE -> messageLines().size(); case INTERFACES -> 5; default -> 0; }; }
    private int visibleRows() { return switch (page) { case CONTACTS, INBOX, INTERFACES -> 4; case GIFTS -> 3; case MESSAGE -> 10; default -> 5; }; }
    /**
     * Arrows sit under the left page for contacts, inbox and message, and under the right page
     * otherwise. Each is enabled only when rows exist in that direction.
     */
    private void buildArrows() {
        if (scrollCount() <= visibleRows()) return; boolean left = page == Page.CONTACTS || page == Page.INBOX || page == Page.MESSAGE; int x = left ? LEFT : RIGHT;
        var previous = add(x, 229, 20, 19, tr("gui.mcasocial.grimoire.previous"), "left", null, () -> changeLeaf(-1)); var next = add(x + PW - 20, 229, 20, 19, tr("gui.mcasocial.grimoire.next"), "right", null, () -> changeLeaf(1));
        previous.hint = tr("gui.mcasocial.grimoire.previous"); next.hint = tr("gui.mcasocial.grimoire.next"); previous.active = scrollOffset > 0; next.active = scrollOffset + visibleRows() < scrollCount();
    }
    /**
     * Leaves scrollOffset alone when clamping gives the same value. If the search box had focus,
     * it is refocused after the rebuild.
     */
    private void scroll(int direction, boolean turn) {
        int next = GrimoireLayout.scrollOffset(scrollOffset, direction, scrollCount(), visibleRows()); if (next == scrollOffset) return;
        boolean focused = searchBox != null && searchBox.isFocused(); int cursor = searchBox == null ? 0 : searchBox.getCursorPosition(); scrollOffset = next; rebuild();
        if (focused && searchBox != null) { setFocused(searchBox); searchBox.moveCursorTo(Math.min(cursor, search.length()), false); }
        // Only leaf turns start the animation and sound. Wheel scrolling cancels any running
        // animation.
        if (turn) { turnStarted = Util.getMillis(); turnDirection = direction > 0 ? 1 : -1; if (minecraft.player != null) minecraft.player.playSound(SoundEvents.BOOK_PAGE_TURN, 0.30f, 1.2f); } else turnStarted = -1L;
    }
    /**
     * Moves a whole page of rows: four contacts, or five actions.
     */
    private void changeLeaf(int direction) { scroll(direction * visibleRows(), true); }
    /**
     * Babies, minors and family who are not the spouse use the affection list and trust metric
     * instead of romance.
     */
    private boolean affection() { return profile != null && (profile.isBaby || profile.isMinor || profile.isFamily) && !profile.isSpouse; }
    private boolean busy() { return waiting; }
    private boolean profilePage() { return profile != null && page != Page.HOME && page != Page.CONTACTS && page != Page.INBOX && page != Page.MESSAGE && page != Page.SETTINGS && page != Page.INTERFACES; }

    /**
     * Empty on purpose. render() draws its own dim overlay inside the same pass.
     */
    @Override public void renderBackground(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {}
    /**
     * The viewport is refitted every frame to follow the opening animation. Book content is drawn
     * inside the pushed transform, and the portrait, turn overlay and tooltips are drawn after it.
     */
    @Override public void render(GuiGraphicsExtractor guiGraphics, int rawMouseX, int rawMouseY, float partialTick) {
        updateMotion(); long now = Util.getMillis(); viewport = GrimoireLayout.fit(width, height, now - opened, minecraft.getWindow().getGuiScale()); int mouseX = (int) viewport.localX(rawMouseX), mouseY = (int) viewport.localY(rawMouseY);
        guiGraphics.fill(0, 0, width, height, 0xA0000000); guiGraphics.pose().pushMatrix(); transform(guiGraphics);
        GrimoireArt.background(guiGraphics, now, pendingCount > 0); drawPages(guiGraphics); if (page == Page.CONTACTS) { guiGraphics.fill(LEFT, 55, LEFT + PW, 74, 0xFFB58A51); guiGraphics.fill(LEFT + 1, 56, LEFT + PW - 1, 73, 0xFF44313B); }
        // While busy the mouse is passed far off-screen, so no widget shows hover during a
        // request.
        super.render(guiGraphics, busy() ? -1000 : mouseX, busy() ? -1000 : mouseY, partialTick); drawScrollTrack(guiGraphics);
        // With offset 4, 4 visible rows and 10 items, the range reads with arguments 5, 8 and 10.
        // A status message replaces it.
        if (status == null && scrollCount() > visibleRows()) fitted(guiGraphics, tr("gui.mcasocial.grimoire.range", scrollOffset + 1, Math.min(scrollCount(), scrollOffset + visibleRows()), scrollCount()), 280, 50, PW, GrimoireArt.MUTED);
        if (status != null) fitted(guiGraphics, status, 280, 50, PW, GrimoireArt.MUTED); guiGraphics.pose().popMatrix(); drawPortrait(guiGraphics);
        if (turnStarted >= 0) { guiGraphics.pose().pushMatrix(); transform(guiGraphics); GrimoireArt.turn(guiGraphics, GrimoireLayout.progress(now - turnStarted, GrimoireLayout.TURN_MILLIS), turnDirection); guiGraphics.pose().popMatrix(); }
        // Only the first button under the cursor that has a hint or details shows a tooltip.
        // Details take precedence over the hint.
        if (!busy()) for (GrimoireButton button : bookButtons) {
            if (button.hint == null && button.details == null || mouseX < button.getX() || mouseX >= button.getX() + button.getWidth() || mouseY < button.getY() || mouseY >= button.getY() + button.getHeight()) continue;
            if (button.details != null) guiGraphics.setComponentTooltipForNextFrame(font, button.details, rawMouseX, rawMouseY); else guiGraphics.setTooltipForNextFrame(font, button.hint, rawMouseX, rawMouseY); break;
        }
        if (!busy() && profilePage() && GrimoireLayout.PORTRAIT.contains(mouseX, mouseY)) guiGraphics.setTooltipForNextFrame(font, tr("gui.mcasocial.portrait.retake"), rawMouseX, rawMouseY);
    }
    /**
     * The thumb is proportional but at least 12 pixels. With track 62 to 218, 5 visible and 20
     * items, it is 39 pixels tall, and at offset 15 its top is 62 + 117 * 15 / 15 = 179.
     */
    private void drawScrollTrack(GuiGraphicsExtractor guiGraphics) {
        int count = scrollCount(), visible = visibleRows(); if (count <= visible) return; boolean left = page == Page.CONTACTS || page == Page.INBOX;
        int x = (left ? LEFT : RIGHT) + PW + 3, top = page == Page.CONTACTS ? 99 : 62, bottom = page == Page.MESSAGE ? 159 : 218, height = bottom - top;
        int thumb = Math.max(12, height * visible / count); int y = top + (height - thumb) * scrollOffset / Math.max(1, count - visible);
        guiGraphics.fill(x, top, x + 2, bottom, 0xFFD0AF7A); guiGraphics.fill(x, y, x + 2, y + thumb, 0xFF885A38);
    }
    private void transform(GuiGraphicsExtractor guiGraphics) { guiGraphics.pose().translate(viewport.x(), viewport.y()); guiGraphics.pose().scale(viewport.scale(), viewport.scale()); }
    /**
     * Paints the left page for the current page, then the right-page heading, then right-page
     * extras. The final else covers HOME, INTERFACES and any profile page reached without a
     * profile.
     */
    private void drawPages(GuiGraphicsExtractor guiGraphics) {
        if (page == Page.SETTINGS) { heading(guiGraphics, "gui.mcasocial.settings.sections", 106); paragraph(guiGraphics, tr(settingsSaving ? "gui.mcasocial.settings.loading" : "gui.mcasocial.settings.personal"), LEFT + 3, 212, PW - 6, 19, GrimoireArt.MUTED); }
        else if (profilePage()) drawProfileText(guiGraphics); else if (page == Page.MESSAGE && message != null) { heading(guiGraphics, "gui.mcasocial.grimoire.contact", 106); fitted(guiGraphics, Component.literal(message.contactName()), 106, 151, PW, GrimoireArt.INK); paragraph(guiGraphics, tr(message.replied() ? "gui.mcasocial.spontaneous.replied" : "gui.mcasocial.grimoire.reply_hint"), LEFT, 181, PW, 48, GrimoireArt.MUTED); }
        else if (page == Page.CONTACTS) { heading(guiGraphics, "gui.mcasocial.home.contacts", 114); heading(guiGraphics, "gui.mcasocial.grimoire.contacts_heading", 280); fitted(guiGraphics, tr("gui.mcasocial.contacts.count_filtered", filteredContacts.size(), contacts.size()), 280, 73, PW, GrimoireArt.MUTED); guiGraphics.item(new ItemStack(ModItems.GRIMOIRE), RIGHT + PW / 2 - 8, 109); paragraph(guiGraphics, tr("gui.mcasocial.grimoire.contacts_help"), RIGHT, 147, PW, 63, GrimoireArt.INK); if (filteredContacts.isEmpty()) paragraph(guiGraphics, tr(contacts.isEmpty() ? "gui.mcasocial.contacts.empty" : "gui.mcasocial.contacts.no_results.line1"), LEFT, 130, PW, 60, GrimoireArt.MUTED); }
        else if (page == Page.INBOX) heading(guiGraphics, "gui.mcasocial.grimoire.received", 106); else {
            heading(guiGraphics, "gui.mcasocial.home.grimoire_title", 114); guiGraphics.pose().pushMatrix(); guiGraphics.pose().translate(80f, 75f); guiGraphics.pose().scale(3f, 3f); guiGraphics.item(new ItemStack(ModItems.GRIMOIRE), 0, 0); guiGraphics.pose().popMatrix();
            paragraph(guiGraphics, tr("gui.mcasocial.grimoire.intro"), LEFT + 4, 151, PW - 8, 53, GrimoireArt.INK); paragraph(guiGraphics, tr("gui.mcasocial.grimoire.scroll"), LEFT + 4, 211, PW - 8, 20, GrimoireArt.MUTED); fitted(guiGraphics, tr("gui.mcasocial.version"), 106, 237, PW, GrimoireArt.MUTED);
        }
        if (page != Page.CONTACTS) heading(guiGraphics, headingKey(), 280);
        switch (page) {
            case PROFILE -> { if (profile.isBaby) paragraph(guiGraphics, tr("gui.mcasocial.hint.bebe"), RIGHT, 230, PW, 18, GrimoireArt.BLUE); }
            // Message lines scroll ten at a time from scrollOffset, 10 pixels apart on the right
            // page.
            case INBOX -> drawOutgoing(guiGraphics); case MESSAGE -> { List<FormattedCharSequence> lines = messageLines(); int begin = scrollOffset; for (int i = begin; i < Math.min(lines.size(), begin + 10); i++) SocialText.text(guiGraphics, font, lines.get(i), RIGHT + 3, 62 + (i - begin) * 10, GrimoireArt.INK, false); }
            case KNOW -> drawKnowledge(guiGraphics);
            // The footer is shown only for sections with exactly two controls.
            case SETTINGS -> { paragraph(guiGraphics, tr(settingsSection.descriptionKey()), RIGHT + 2, 61, PW - 4, 35, GrimoireArt.INK); if (SocialSettingsControls.controls(settingsSection, settingsState).size() == 2) paragraph(guiGraphics, SocialSettingsControls.footer(settingsSection, settingsState), RIGHT + 2, 176, PW - 4, 25, GrimoireArt.MUTED); }
            case GIFTS -> {
                if (gifts.isEmpty()) paragraph(guiGraphics, tr("gui.mcasocial.gift.empty"), RIGHT, 100, PW, 72, GrimoireArt.MUTED);
                else paragraph(guiGraphics, tr("gui.mcasocial.grimoire.gift_help"), RIGHT, 202, PW, 22, GrimoireArt.MUTED);
            }
            default -> {}
        }
    }
    private String headingKey() { return switch (page) { case HOME -> "gui.mcasocial.grimoire.welcome"; case PROFILE -> "gui.mcasocial.grimoire.interactions"; case TALK -> "gui.mcasocial.conversation.title"; case RELATIONSHIP -> affection() ? "gui.mcasocial.relationship.affection.title" : "gui.mcasocial.relationship.romance.title"; case HUMOR -> "gui.mcasocial.humor.title"; case CONFLICT -> "gui.mcasocial.conflict.title"; case INSULTS -> "gui.mcasocial.narrative.insults"; case TOPICS -> "gui.mcasocial.narrative.topics"; case KNOW -> "gui.mcasocial.discovery.title"; case GIFTS -> "gui.mcasocial.btn_gift"; case INBOX -> "gui.mcasocial.grimoire.sent"; case MESSAGE -> "gui.mcasocial.spontaneous.title"; case SETTINGS -> settingsSection.titleKey(); case INTERFACES -> "gui.mcasocial.home.interface_style"; default -> "gui.mcasocial.home.contacts"; }; }
    /**
     * Headings centred left of x 180 are on the left page and get 22 fewer pixels of width.
     */
    private void heading(GuiGraphicsExtractor guiGraphics, String key, int center) { fitted(guiGraphics, tr(key), center, 36, PW - (center < 180 ? 22 : 0), GrimoireArt.INK); }
    /**
     * Friendship tier is 3 at 100, 2 at 75, 1 at 50 and 0 below, so 80 shows tier 2. A negative
     * value is drawn in rose. Romance tiers use 75, 50 and 25, and a spouse is always tier 4.
     */
    private void drawProfileText(GuiGraphicsExtractor guiGraphics) {
        heading(guiGraphics, "gui.mcasocial.grimoire.contact", 114); fitted(guiGraphics, Component.literal(profile.nombre), 106, 146, PW, GrimoireArt.INK); fitted(guiGraphics, tr("gui.mcasocial.personality").append(":"), 106, 156, PW, GrimoireArt.MUTED); List<FormattedCharSequence> descriptionLines = font.split(ClientSocialProfile.personalityDisplay(profile.personalidad), PW); for (int i = 0; i < Math.min(2, descriptionLines.size()); i++) SocialText.text(guiGraphics, font, descriptionLines.get(i), 106 - font.width(descriptionLines.get(i)) / 2, 168 + i * 10, GrimoireArt.BLUE, false);
        int friendship = profile.afinidad >= 100 ? 3 : profile.afinidad >= 75 ? 2 : profile.afinidad >= 50 ? 1 : 0; Component friendshipLabel = tr("gui.mcasocial.label.amistad").append(": " + profile.afinidad + " (").append(tr("gui.mcasocial.tag.amistad." + friendship)).append(")"); GrimoireLayout.Rect friendshipRect = GrimoireLayout.FRIENDSHIP; GrimoireLayout.Rect secondaryRect = GrimoireLayout.SECONDARY_METRIC; paragraph(guiGraphics, friendshipLabel, friendshipRect.x(), friendshipRect.y(), friendshipRect.width(), friendshipRect.height(), profile.afinidad < 0 ? GrimoireArt.ROSE : GrimoireArt.GREEN);
        if (affection()) { Component trustLabel = tr("gui.mcasocial.relationship.trust").append(": " + profile.trust + " (").append(tr(RelationshipActionCatalog.trustTagKey(profile.trust))).append(")"); paragraph(guiGraphics, trustLabel, secondaryRect.x(), secondaryRect.y(), secondaryRect.width(), secondaryRect.height(), GrimoireArt.BLUE); }
        else { int romance = profile.isSpouse ? 4 : profile.romance >= 75 ? 3 : profile.romance >= 50 ? 2 : profile.romance >= 25 ? 1 : 0; paragraph(guiGraphics, tr("gui.mcasocial.label.romance").append(": " + profile.romance + " (").append(tr("gui.mcasocial.tag.romance." + romance)).append(")"), secondaryRect.x(), secondaryRect.y(), secondaryRect.width(), secondaryRect.height(), GrimoireArt.ROSE); }
    }
    /**
     * The portrait uses the contact UUID, or the nearby entity's UUID when there is none. The
     * entity id is passed only when not busy. Because this runs after popMatrix, the book rect is
     * converted to screen pixels here.
     */
    private void drawPortrait(GuiGraphicsExtractor guiGraphics) {
        UUID selected; int id = -1; if (profilePage()) { selected = profile.contactUuid; if (!busy()) id = profile.entityId; if (selected == null && minecraft.level != null && profile.entityId >= 0) { Entity entity = minecraft.level.getEntity(profile.entityId); if (entity != null) selected = entity.getUUID(); } }
        else if (page == Page.MESSAGE && message != null) selected = message.contactUuid(); else return; GrimoireLayout.Rect rect = GrimoireLayout.PORTRAIT;
        int x = Math.round(viewport.x() + rect.x() * viewport.scale()), y = Math.round(viewport.y() + rect.y() * viewport.scale());
        ContactPortrait.render(guiGraphics, selected, id, x, y, Math.round(rect.width() * viewport.scale()), 0f, SocialInterfaceTheme.LETTER);
    }
    /**
     * Favourite, liked and disliked categories show from knowledge levels 2, 3 and 4. A blank
     * category stays unknown.
     */
    private void drawKnowledge(GuiGraphicsExtractor guiGraphics) {
        if (profile == null) return; int level = profile.knowledgeLevel;
        paragraph(guiGraphics, tr("gui.mcasocial.discovery.stage").append(": ").append(tr("gui.mcasocial.discovery.stage." + level)), RIGHT, 61, PW, 24, GrimoireArt.INK);
        paragraph(guiGraphics, tr("gui.mcasocial.discovery.life_stage").append(": ").append(tr("gui.mcasocial.discovery.life_stage." + profile.ageStage.name().toLowerCase(Locale.ROOT))), RIGHT, 94, PW, 24, GrimoireArt.MUTED);
        String[] keys = {"favorite", "liked", "disliked"}; String[] categories = {profile.favoriteGiftCategory, profile.likedGiftCategory, profile.dislikedGiftCategory}; int[] colors = {GrimoireArt.ROSE, GrimoireArt.GREEN, 0x973C2F};
        for (int i = 0; i < 3; i++) { Component value = level >= i + 2 && !categories[i].isBlank() ? tr(GiftCategory.fromId(categories[i]).translationKey()) : tr("gui.mcasocial.discovery.unknown"); paragraph(guiGraphics, tr("gui.mcasocial.discovery.preference." + keys[i]).append(": ").append(value), RIGHT, 128 + i * 30, PW, 25, colors[i]); }
    }
    /**
     * Outgoing entries use the same offset as the incoming buttons, four rows of 34 pixels, so
     * both lists scroll together.
     */
    private void drawOutgoing(GuiGraphicsExtractor guiGraphics) {
        if (incoming.isEmpty()) paragraph(guiGraphics, tr("gui.mcasocial.inbox.empty"), LEFT, 89, PW, 80, GrimoireArt.MUTED);
        if (outgoing.isEmpty()) paragraph(guiGraphics, tr("gui.mcasocial.home.inbox.empty"), RIGHT, 89, PW, 80, GrimoireArt.MUTED);
        for (int i = 0; i < 4 && scrollOffset + i < outgoing.size(); i++) { var entry = outgoing.get(scrollOffset + i); int y = 65 + i * 34; fitted(guiGraphics, Component.literal(entry.contactName()), 280, y, PW, GrimoireArt.INK); fitted(guiGraphics, InboxScreen.actionLabel(entry.action()), 280, y + 12, PW, GrimoireArt.BLUE); fitted(guiGraphics, tr("gui.mcasocial.inbox.remaining", entry.remainingSeconds()), 280, y + 24, PW, GrimoireArt.MUTED); }
    }
    /**
     * While a message is still travelling the body is its countdown. After that it is the dialogue
     * addressed to the player, with a fixed name when no player exists.
     */
    private List<FormattedCharSequence> messageLines() { if (message == null) return List.of(); Component body = message.remainingSeconds() > 0 ? tr("gui.mcasocial.inbox.remaining", message.remainingSeconds()) : SocialDialogue.incoming(message.greetingKey(), message.dialogueKey(), minecraft.player == null ? Component.literal("Alex") : minecraft.player.getDisplayName()); return font.split(body, PW - 6); }
    private Component inboxSubtitle() { return pendingCount == 0 ? tr("gui.mcasocial.home.inbox.empty") : tr("gui.mcasocial.home.inbox.pending", pendingCount); }
    /**
     * Shrinks one centred line to fit, down to a scale of 0.8. Past that it truncates with "..."
     * at 0.8. A 110-pixel text in 100 pixels scales to about 0.91. A 200-pixel text would need
     * 0.5, so it is cut to about 125 pixels minus the ellipsis.
     */
    private void fitted(GuiGraphicsExtractor guiGraphics, Component message, int center, int y, int maxWidth, int color) {
        String text = message.getString(); float scale = Math.min(1f, (float) maxWidth / Math.max(1, font.width(text)));
        if (scale < .8f) { scale = .8f; text = font.plainSubstrByWidth(text, Math.max(1, Math.round(maxWidth / scale) - font.width("..."))) + "..."; }
        guiGraphics.pose().pushMatrix(); guiGraphics.pose().translate(center, y); guiGraphics.pose().scale(scale, scale); SocialText.text(guiGraphics, font, text, -font.width(text) / 2, 0, color, false); guiGraphics.pose().popMatrix();
    }
    /**
     * Wraps to the width, then scales all lines evenly to fit the height at 10 pixels per line.
     * Three lines in 24 pixels draw at 0.8, and nothing is truncated.
     */
    private void paragraph(GuiGraphicsExtractor guiGraphics, Component message, int x, int y, int maxWidth, int maxHeight, int color) {
        List<FormattedCharSequence> lines = font.split(message, maxWidth); float scale = Math.min(1f, (float) maxHeight / Math.max(10, lines.size() * 10));
        guiGraphics.pose().pushMatrix(); guiGraphics.pose().translate(x, y); guiGraphics.pose().scale(scale, scale);
        for (int i = 0; i < lines.size(); i++) SocialText.text(guiGraphics, font, lines.get(i), 0, i * 10, color, false);
        guiGraphics.pose().popMatrix();
    }
    /**
     * Every click is swallowed while busy. A left or right click on the portrait asks the photo
     * cache to refresh that contact instead of reaching widgets.
     */
    @Override public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (busy()) return true; double x = viewport.localX(mouseX), y = viewport.localY(mouseY);
        if (profilePage() && GrimoireLayout.PORTRAIT.contains(x, y) && (button == 0 || button == 1)) { UUID selected = profile.contactUuid; if (selected == null && minecraft.level != null) { Entity entity = minecraft.level.getEntity(profile.entityId); if (entity != null) selected = entity.getUUID(); } if (selected != null) ContactPhotoCache.requestRefresh(selected); return true; }
        // A rebuild may have removed the focused widget, so focus is dropped when it is no longer
        // a child.
        boolean handled = super.mouseClicked(x, y, button); if (getFocused() != null && !children().contains(getFocused())) setFocused(null); return handled;
    }
    @Override public boolean mouseReleased(double mouseX, double mouseY, int button) { return super.mouseReleased(viewport.localX(mouseX), viewport.localY(mouseY), button); }
    @Override public void mouseMoved(double mouseX, double mouseY) { super.mouseMoved(viewport.localX(mouseX), viewport.localY(mouseY)); }
    /**
     * Drag deltas are divided by the scale, so they are in book units like the coordinates.
     */
    @Override public boolean mouseDragged(double mouseX, double mouseY, int button, double dx, double dy) { if (busy()) return true; return super.mouseDragged(viewport.localX(mouseX), viewport.localY(mouseY), button, dx / viewport.scale(), dy / viewport.scale()); }
    /**
     * One row per wheel notch, without animation. Returns false when nothing scrolls, so the event
     * is not consumed.
     */
    @Override public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) { if (busy() || scrollY == 0 || scrollCount() <= visibleRows()) return false; scroll(scrollY > 0 ? -1 : 1, false); return true; }
    @Override public boolean charTyped(char c, int modifiers) { return !busy() && super.charTyped(c, modifiers); }
    /**
     * Escape, code 256, closes even while busy. Page Down and Page Up turn leaves. Right and Left
     * arrows turn leaves only when the search box lacks focus, so they still move its cursor.
     */
    @Override public boolean keyPressed(int key, int scan, int modifiers) { if (key == 256) { onClose(); return true; } if (busy()) return true; if (key == 267) { changeLeaf(1); return true; } if (key == 266) { changeLeaf(-1); return true; } if (searchBox == null || !searchBox.isFocused()) { if (key == 262) { changeLeaf(1); return true; } if (key == 263) { changeLeaf(-1); return true; } } return super.keyPressed(key, scan, modifiers); }
    @Override public boolean isPauseScreen() { return false; }

    private static MutableComponent tr(String key, Object... args) { return Component.translatable(key, args); }
    /**
     * When enabled is false, the button is disabled and the requirement becomes its hint.
     */
    private record Action(Component label, String id, boolean enabled, Component requirement) {}
    /**
     * Row shows affinity and a second stat: trust with a diamond for family, babies and minors who
     * are not the spouse, romance with a heart otherwise. The stat line scales down to fit.
     */
    private final class ContactEntry extends GrimoireButton { final SocialContact contact; ContactEntry(int x, int y, int w, SocialContact c, Runnable action) { super(x, y, w, 30, Component.literal(c.getName()), "", null, ignored -> { if (!busy()) action.run(); }); contact = c; hint = getMessage(); } @Override public void extractContents(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) { GrimoireArt.frame(guiGraphics, getX(), getY(), width, height, isHoveredOrFocused(), true); ContactPortrait.renderEmbedded(guiGraphics, contact.getUuid(), getX() + 3, getY() + 3, 24, SocialInterfaceTheme.LETTER); fitted(guiGraphics, getMessage(), getX() + 30 + (width - 30) / 2, getY() + 5, width - 37, GrimoireArt.INK); boolean trust = (contact.isFamily() || contact.isBaby() || contact.isMinor()) && !contact.isSpouse(); String left = "♥ " + contact.getAffinity(), right = (trust ? "◆ " : "♥ ") + (trust ? contact.getTrust() : contact.getRomance()); int lineWidth = font.width(left) + 5 + font.width(right); float scale = Math.min(1f, (width - 36f) / Math.max(1, lineWidth)); guiGraphics.pose().pushMatrix(); guiGraphics.pose().translate(getX() + 30 + (width - 30) / 2f, getY() + 17); guiGraphics.pose().scale(scale, scale); SocialText.text(guiGraphics, font, left, -lineWidth / 2, 0, GrimoireArt.GREEN, false); SocialText.text(guiGraphics, font, right, -lineWidth / 2 + font.width(left) + 5, 0, trust ? GrimoireArt.BLUE : GrimoireArt.ROSE, false); guiGraphics.pose().popMatrix(); } }
    /**
     * Choosing an entry stores it as the open message and navigates locally with no server
     * request.
     */
    private final class MessageEntry extends GrimoireButton { final OpenInboxScreenPacket.IncomingEntry entry; MessageEntry(int x, int y, OpenInboxScreenPacket.IncomingEntry value) { super(x, y, PW, 34, Component.literal(value.contactName()), "", null, ignored -> { if (!busy()) { GrimoireScreen.this.message = value; navigate(Page.MESSAGE); } }); entry = value; } @Override public void extractContents(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) { GrimoireArt.frame(guiGraphics, getX(), getY(), width, height, isHoveredOrFocused(), true); ContactPortrait.renderEmbedded(guiGraphics, entry.contactUuid(), getX() + 4, getY() + 4, 26, SocialInterfaceTheme.LETTER); fitted(guiGraphics, getMessage(), getX() + 31 + (width - 31) / 2, getY() + 7, width - 38, GrimoireArt.INK); Component status = entry.remainingSeconds() > 0 ? tr("gui.mcasocial.inbox.remaining", entry.remainingSeconds()) : tr(entry.replied() ? "gui.mcasocial.spontaneous.replied" : "gui.mcasocial.spontaneous.received"); fitted(guiGraphics, status, getX() + 31 + (width - 31) / 2, getY() + 20, width - 38, GrimoireArt.MUTED); } }
    /**
     * Item cost shown on each device-type row. The default branch covers every other type id.
     */
    static ItemStack[] cost(int type) { return switch (type) { case SocialInterfaceType.PHONE -> new ItemStack[]{new ItemStack(Items.IRON_INGOT, 7), new ItemStack(Items.REDSTONE), new ItemStack(Items.GLASS_PANE)}; case SocialInterfaceType.LETTER -> new ItemStack[]{new ItemStack(Items.PAPER, 4), new ItemStack(Items.LEATHER)}; case SocialInterfaceType.CRYSTAL -> new ItemStack[]{new ItemStack(Items.DIAMOND), new ItemStack(Items.AMETHYST_SHARD, 3), new ItemStack(Items.ENDER_PEARL)}; case SocialInterfaceType.MAGIC_MIRROR -> new ItemStack[]{new ItemStack(Items.GOLD_INGOT, 6), new ItemStack(Items.AMETHYST_SHARD), new ItemStack(Items.GLASS_PANE), new ItemStack(Items.REDSTONE)}; default -> new ItemStack[]{new ItemStack(Items.BOOK), new ItemStack(Items.GOLD_INGOT, 2), new ItemStack(Items.AMETHYST_SHARD), new ItemStack(Items.FEATHER)}; }; }
    /**
     * The current device type is disabled and labelled as current. Other types show their cost
     * row, and the label sits higher to make room for it.
     */
    private final class InterfaceEntry extends GrimoireButton { final int type; InterfaceEntry(int x, int y, int value, Runnable action) { super(x, y, PW, 34, new ItemStack(SocialDevices.item(value)).getHoverName(), "", null, ignored -> { if (!busy()) action.run(); }); type = value; active = value != TYPE; hint = value == TYPE ? tr("gui.mcasocial.grimoire.current") : tr("gui.mcasocial.menu.convert"); } @Override public void extractContents(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) { GrimoireArt.frame(guiGraphics, getX(), getY(), width, height, isHoveredOrFocused(), true); guiGraphics.item(new ItemStack(SocialDevices.item(type)), getX() + 7, getY() + 8); fitted(guiGraphics, getMessage(), getX() + 83, getY() + (active ? 5 : 12), width - 37, GrimoireArt.INK); if (active) { ItemStack[] costs = cost(type); int start = getX() + 30 + (width - 36 - costs.length * 23) / 2; for (int i = 0; i < costs.length; i++) { guiGraphics.item(costs[i], start + i * 23, getY() + 16); guiGraphics.itemDecorations(font, costs[i], start + i * 23, getY() + 16); } } } }
}
