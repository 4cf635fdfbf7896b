/*
 * Exercises the grimoire, whose pages are drawn as a book inside one GrimoireScreen, placed and
 * scaled by GrimoireLayout.fit. Clicks go through turn, which maps a widget's centre from book
 * space to window coordinates and, once for each new screen instance, waits out
 * GrimoireLayout.OPEN_MILLIS. The tests cover the home pages and the contacts and inbox packets,
 * which carry interfaceType 4, as well as profile actions and gifts. They also check the contacts
 * page's search, sort, star and filter, replying to an inbox message, and the settings and
 * interface pages that save preferences or change the held item.
 */
package com.ralsaria.mcasocial.client;

import static com.ralsaria.mcasocial.client.ClientUi.*;
import static org.junit.jupiter.api.Assertions.*;

import com.ralsaria.mcasocial.TestGame;
import com.ralsaria.mcasocial.item.ModItems;
import com.ralsaria.mcasocial.network.OpenContactsScreenPacket;
import com.ralsaria.mcasocial.network.OpenInboxScreenPacket;
import com.ralsaria.mcasocial.social.DeliveryDelayMode;
import com.ralsaria.mcasocial.social.ISocialContacts;
import com.ralsaria.mcasocial.social.SocialContactsCapability;
import com.ralsaria.mcasocial.social.SpontaneousSocialMessage;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The grimoire is one book screen whose pages send the same packets as the other devices' screens. */
class GrimoireScreenTest {
    @TempDir
    Path dir;

    /**
     * The last screen instance turn has waited for; a different instance triggers one more wait
     * and frame.
     */
    private Screen settled;

    /** Clicks a book widget: the book draws (and takes clicks) in its own space, fitted to the window once opened. */
    private void turn(TestGame game, String label) {
        Screen book = screen(game.client, GrimoireScreen.class);
        // Compared by reference, so reopening the book counts as a new screen even on the same
        // page.
        if (book != settled) {
            sleep(GrimoireLayout.OPEN_MILLIS + 10);
            // One frame is drawn after the wait, before any widget is located.
            game.client.renderFrame(-1, -1);
            settled = book;
        }
        // A book point (bx, by) lands at (x + bx*scale, y + by*scale): with origin (20, 10) and
        // scale 0.5, a 40x20 widget at (100, 50) is clicked at (80, 40).
        var view = GrimoireLayout.fit(book.width, book.height, 1_000, game.client.getWindow().getGuiScale());
        AbstractWidget widget = widget(game.client, label);
        assertTrue(game.client.clickAt(view.x() + (widget.getX() + widget.getWidth() / 2.0) * view.scale(),
            view.y() + (widget.getY() + widget.getHeight() / 2.0) * view.scale()), label);
    }

    /**
     * Each interaction must open the grimoire; unlike the list helper, the book is left open.
     */
    private static List<VillagerEntityMCA> meet(TestGame game, String... names) {
        game.hold(ModItems.GRIMOIRE);
        List<VillagerEntityMCA> met = new java.util.ArrayList<>();
        for (String name : names) {
            met.add(game.villager(name));
            game.player.interactOn(met.getLast(), InteractionHand.MAIN_HAND);
            screen(game.client, GrimoireScreen.class);
        }
        return met;
    }

    private static void home(TestGame game) {
        // Clears any open page so that using the book opens its home page.
        game.client.gui.setScreen(null);
        game.player.useItem(InteractionHand.MAIN_HAND);
    }

    @Test
    void homePagesRequestContactsInboxAndSettings() {
        try (TestGame game = start(dir)) {
            meet(game, "Ana");
            home(game);
            assertTrue(drawn(game.client).contains(tr("gui.mcasocial.grimoire.welcome")));
            turn(game, "gui.mcasocial.home.contacts");
            // The grimoire sends 4, after the four devices' 0 to 3.
            assertEquals(4, game.lastSent(OpenContactsScreenPacket.class).interfaceType);
            assertTrue(labels(game.client).contains("Ana"));
            turn(game, "gui.mcasocial.back");
            turn(game, "gui.mcasocial.home.inbox");
            assertEquals(4, game.lastSent(OpenInboxScreenPacket.class).interfaceType);
            assertTrue(drawn(game.client).contains(tr("gui.mcasocial.grimoire.received")));
            turn(game, "gui.mcasocial.back");
            turn(game, "gui.mcasocial.settings.title");
            assertTrue(drawn(game.client).contains(tr("gui.mcasocial.settings.sections")));
            // The interface page lists devices by their item names.
            turn(game, "gui.mcasocial.home.interface_style");
            assertTrue(labels(game.client).contains(new ItemStack(ModItems.SMARTPHONE).getHoverName().getString()));
            turn(game, "gui.mcasocial.back");
            // Two backs return from interface style through settings to the welcome page.
            turn(game, "gui.mcasocial.back");
            assertTrue(drawn(game.client).contains(tr("gui.mcasocial.grimoire.welcome")));
        }
    }

    @Test
    void profilePagesSendActionsGiftsAndShowKnowledge() {
        String[][] paths = {
            {"gui.mcasocial.conversation.title", "gui.mcasocial.friendship.greet"},
            {"gui.mcasocial.relationship.romance.title", "gui.mcasocial.relationship.action.romance_coquetear"},
            {"gui.mcasocial.humor.title", "gui.mcasocial.humor.fastidiar"},
            {"gui.mcasocial.conflict.title", "gui.mcasocial.conflict.insult", "gui.mcasocial.narrative.insult.light"},
            // The gift page's item buttons carry no label.
            {"gui.mcasocial.btn_gift", ""}};
        try (TestGame game = start(dir)) {
            VillagerEntityMCA ana = meet(game, "Ana").getFirst();
            // Two apples: the gift path gives one, leaving one in slot 1.
            give(game, Items.APPLE, 2);
            for (String[] path : paths) {
                // Every path ends with the book closed, so each starts by interacting again.
                game.player.interactOn(ana, InteractionHand.MAIN_HAND);
                int said = game.chat().size();
                for (String step : path) turn(game, step);
                assertNull(game.client.gui.screen(), path[path.length - 1]);
                assertTrue(game.chat().size() > said, path[path.length - 1]);
            }
            assertEquals(1, game.player.getInventory().getItem(1).getCount());
            game.player.interactOn(ana, InteractionHand.MAIN_HAND);
            turn(game, "gui.mcasocial.discovery.button");
            int level = SocialContactsCapability.get(game.player).getContact(ana.getUUID()).getKnowledgeLevel();
            assertTrue(shown(game.client).contains(tr("gui.mcasocial.discovery.stage." + level)));
        }
    }

    @Test
    void contactsPageSearchesFiltersSortsStarsAndOpensAContact() {
        try (TestGame game = start(dir)) {
            // met.get(2) is Ana, the last one met.
            List<VillagerEntityMCA> met = meet(game, "Carla", "Bruno", "Ana");
            home(game);
            turn(game, "gui.mcasocial.home.contacts");
            turn(game, "gui.mcasocial.contacts.search");
            game.client.type("bR");
            assertTrue(labels(game.client).contains("Bruno"));
            assertFalse(labels(game.client).contains("Ana"));
            game.client.pressKey(259);
            game.client.pressKey(259);
            turn(game, "gui.mcasocial.contacts.sort.recent");
            List<String> labels = labels(game.client);
            // The recent sort puts Ana, met last, first and Carla, met first, last.
            assertTrue(labels.indexOf("Ana") < labels.indexOf("Bruno") && labels.indexOf("Bruno") < labels.indexOf("Carla"), labels.toString());
            // Ana is the top row now, so the first star found is hers.
            turn(game, "☆");
            assertTrue(SocialContactsCapability.get(game.player).getContact(met.get(2).getUUID()).isFavorite());
            // One step past "all" keeps Ana, the starred contact, and drops Bruno; in the list
            // test the same step, with nothing starred, showed no rows.
            turn(game, "gui.mcasocial.contacts.filter.all");
            assertTrue(labels(game.client).contains("Ana"));
            assertFalse(labels(game.client).contains("Bruno"));
            turn(game, "Ana");
            assertTrue(shown(game.client).contains(tr("gui.mcasocial.grimoire.interactions")));
            // widget prefers an active button, so an inactive result means no gift button is
            // usable on a profile opened from the list.
            assertFalse(widget(game.client, "gui.mcasocial.btn_gift").active);
        }
    }

    @Test
    void inboxPageOpensAMessageAndReplies() {
        try (TestGame game = start(dir)) {
            VillagerEntityMCA ana = meet(game, "Ana").getFirst();
            ISocialContacts stored = SocialContactsCapability.get(game.player);
            String key = "chat.mcasocial.spontaneous.daily.acquaintance.warm.1";
            stored.addSpontaneousMessage(new SpontaneousSocialMessage(UUID.randomUUID(), ana.getUUID(), key, 4, 0L, true, false, "", 0L, false));
            // Opened on the contact list by a sneak-use, the book's Home still shows what is pending.
            game.client.gui.setScreen(null);
            // Shift is held only for this use, which opens the contact list; releasing it lets
            // later uses open the home page.
            game.player.setShiftKeyDown(true);
            game.player.useItem(InteractionHand.MAIN_HAND);
            game.player.setShiftKeyDown(false);
            // Back from that list reaches home, which counts the one unanswered message.
            turn(game, "gui.mcasocial.back");
            assertTrue(drawn(game.client).contains(tr("gui.mcasocial.home.inbox.pending", 1)), drawn(game.client)::toString);
            home(game);
            turn(game, "gui.mcasocial.home.inbox");
            turn(game, "Ana");
            assertTrue(shown(game.client).contains(tr(key)));
            turn(game, "gui.mcasocial.spontaneous.reply.warm");
            assertNull(game.client.gui.screen());
            assertTrue(stored.getSpontaneousMessages().getFirst().replied());
            // The warm reply shows in chat as a line starting with this prefix.
            assertTrue(game.chat().getLast().startsWith("[Alex]"));
        }
    }

    @Test
    void settingsAndInterfacePagesSaveAndMorph() {
        try (TestGame game = start(dir)) {
            meet(game, "Ana");
            // Items handed over so the book can become the phone on the interface page.
            give(game, Items.IRON_INGOT, 7, Items.REDSTONE, 1, Items.GLASS_PANE, 1);
            ISocialContacts stored = SocialContactsCapability.get(game.player);
            home(game);
            turn(game, "gui.mcasocial.settings.title");
            turn(game, "gui.mcasocial.settings.delay.button");
            // One press moves the delay mode from SHORT to its next value.
            assertEquals(DeliveryDelayMode.SHORT.next(), stored.getDeliveryDelayMode());
            turn(game, "gui.mcasocial.settings.section.memories");
            turn(game, "gui.mcasocial.settings.memories");
            // One press on the memories entry turns memories off in the stored preferences.
            assertFalse(stored.getPreferences().memoriesEnabled());
            turn(game, "gui.mcasocial.home.interface_style");
            // Picking the phone by its item name puts it in the main hand and replaces the book
            // with the phone's home screen.
            turn(game, new ItemStack(ModItems.SMARTPHONE).getHoverName().getString());
            assertSame(ModItems.SMARTPHONE, game.player.getMainHandItem().getItem());
            screen(game.client, SocialHomeScreen.class);
            assertTrue(drawn(game.client).contains(tr("gui.mcasocial.home.phone_title")));
        }
    }
}
