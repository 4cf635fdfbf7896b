/*
 * Drives the contact list and the inbox through the phone and the card in a started test game,
 * clicking widgets by their drawn label with the ClientUi helpers and checking both the rows shown
 * and the player's stored social contacts. Each test first meets villagers with a device in hand,
 * then reopens the device with useItem and moves between screens by pressing labels. The contact
 * test covers search, the filter and sort buttons, starring, and opening a profile from afar. The
 * inbox test puts spontaneous messages straight into storage and answers them.
 */
package com.ralsaria.mcasocial.client;

import static com.ralsaria.mcasocial.client.ClientUi.*;
import static org.junit.jupiter.api.Assertions.*;

import com.ralsaria.mcasocial.TestGame;
import com.ralsaria.mcasocial.item.ModItems;
import com.ralsaria.mcasocial.social.ISocialContacts;
import com.ralsaria.mcasocial.social.SocialContactsCapability;
import com.ralsaria.mcasocial.social.SpontaneousSocialMessage;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.world.InteractionHand;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClientListsTest {
    @TempDir
    Path dir;

    /** Meets villagers with the phone in hand and returns them in order. */
    private static List<VillagerEntityMCA> meet(TestGame game, String... names) {
        // The phone is equipped before any interaction; the returned list keeps the meeting order,
        // so index 0 is the first name passed.
        game.hold(ModItems.SMARTPHONE);
        List<VillagerEntityMCA> met = new java.util.ArrayList<>();
        for (String name : names) {
            VillagerEntityMCA villager = game.villager(name);
            game.player.interactOn(villager, InteractionHand.MAIN_HAND);
            met.add(villager);
        }
        // Each interaction opens the device's profile screen, so this leaves the caller with no
        // screen open.
        game.client.gui.setScreen(null);
        return met;
    }

    private static List<String> rows(TestGame game) {
        // Keeps only labels that are one of the three names, in the order the screen holds its
        // widgets, so filter, sort and star buttons are not counted as rows.
        return labels(game.client).stream().filter(label -> List.of("Ana", "Bruno", "Carla").contains(label)).toList();
    }

    @Test
    void contactListSearchesFiltersSortsStarsAndOpensAContact() {
        try (TestGame game = start(dir)) {
            // Met as Carla, Bruno, Ana, so met.get(1) is Bruno and met.get(2) is Ana; the recent
            // sort later shows the reverse of this order.
            List<VillagerEntityMCA> met = meet(game, "Carla", "Bruno", "Ana");
            ISocialContacts stored = SocialContactsCapability.get(game.player);
            // Bruno alone is raised to affinity 60, and he is the one row the second filter step
            // and the name sort single out below.
            stored.getContact(met.get(1).getUUID()).setAffinity(60);
            game.player.useItem(InteractionHand.MAIN_HAND);
            press(game.client, "gui.mcasocial.home.contacts");
            screen(game.client, ContactListScreen.class);
            assertEquals(3, rows(game).size());

            press(game.client, "gui.mcasocial.contacts.search");
            // Mixed-case "bR" still leaves Bruno, so matching ignores case; neither Ana nor Carla
            // contains those letters.
            game.client.type("bR");
            assertEquals(List.of("Bruno"), rows(game));
            // Two presses of key 259, as many as the characters typed, bring all three rows back.
            game.client.pressKey(259);
            game.client.pressKey(259);
            assertEquals(3, rows(game).size());

            // The filter is one button stepped by pressing its current label: after "all" no row
            // passes, after "family" only Bruno does.
            press(game.client, "gui.mcasocial.contacts.filter.all");
            assertEquals(List.of(), rows(game));
            press(game.client, "gui.mcasocial.contacts.filter.family");
            assertEquals(List.of("Bruno"), rows(game));
            // Pressing the remaining labels in turn steps the cycle on until every contact shows
            // again, which the sort checks below need.
            for (String filter : new String[] {"friends", "romance", "known"}) press(game.client, "gui.mcasocial.contacts.filter." + filter);

            press(game.client, "gui.mcasocial.contacts.sort.recent");
            assertEquals(List.of("Ana", "Bruno", "Carla"), rows(game));
            press(game.client, "gui.mcasocial.contacts.sort.name");
            // Under the name sort Bruno, the contact with affinity 60, comes first rather than
            // Ana.
            assertEquals("Bruno", rows(game).get(0));

            // widget picks the first active star, which belongs to Bruno as the top row;
            // afterwards the label just before his name is the filled star.
            press(game.client, "☆");
            assertTrue(stored.getContact(met.get(1).getUUID()).isFavorite());
            assertEquals("★", labels(game.client).get(labels(game.client).indexOf("Bruno") - 1));

            press(game.client, "Ana");
            SocialScreen profile = screen(game.client, SocialScreen.class);
            // Opening Ana from the list gives the phone's profile bound to her UUID.
            assertEquals(met.get(2).getUUID(), profile.contactUuid);
            // From afar the actions are queued as contact actions, and gifts are refused.
            press(game.client, "gui.mcasocial.conversation.title");
            press(game.client, "gui.mcasocial.friendship.greet");
            // The queued greeting is stored under this action id as the player's first pending
            // action.
            assertEquals("amistad_saludar", stored.getPendingActions().get(0).action());
            game.player.useItem(InteractionHand.MAIN_HAND);
            press(game.client, "gui.mcasocial.home.contacts");
            press(game.client, "Ana");
            press(game.client, "gui.mcasocial.btn_gift");
            // A refused gift leaves the profile open instead of a gift screen and reports the
            // reason as the first overlay message.
            assertSame(profile.getClass(), game.client.gui.screen().getClass());
            assertEquals(tr("gui.mcasocial.contacts.remote_gift_disabled"), game.client.player.overlayMessages.get(0).getString());
        }
    }

    /** A message row opens it; warm and brief replies reach the server, skip answers silently, and back returns to the inbox. */
    @Test
    void inboxOpensMessagesAndSendsTheReplies() {
        try (TestGame game = start(dir)) {
            List<VillagerEntityMCA> met = meet(game, "Ana", "Bruno", "Carla", "Dario");
            // Contacts are made with the phone; switching to the card shows the inbox working from
            // another device.
            game.hold(ModItems.CARTA);
            ISocialContacts stored = SocialContactsCapability.get(game.player);
            String key = "chat.mcasocial.spontaneous.daily.acquaintance.warm.1";
            UUID[] ids = new UUID[3];
            for (int i = 0; i < 3; i++) {
                ids[i] = UUID.randomUUID();
                // Messages 0 to 2 come from Ana, Bruno and Carla in that order and share one text
                // key, so each round can find its row by the sender's name.
                stored.addSpontaneousMessage(new SpontaneousSocialMessage(ids[i], met.get(i).getUUID(), key, 0, 0L, true, false, "", 0L, false));
            }
            // Dario's message is still on its way; the card's inbox shows four rows, newest first.
            stored.addSpontaneousMessage(new SpontaneousSocialMessage(UUID.randomUUID(), met.get(3).getUUID(), key, 0, 1_000_000L, false, false, "", 0L, true));
            // Ana's affinity before replying; her warm reply must raise it by exactly one.
            int affinity = stored.getContact(met.get(0).getUUID()).getAffinity();
            // replies[i] goes to met.get(i): Ana gets warm, Bruno brief, Carla skip.
            String[] replies = {"warm", "brief", "skip"};
            for (int i = 0; i < 3; i++) {
                // Each reply closes the screen, so every round reopens the card and its inbox.
                game.player.useItem(InteractionHand.MAIN_HAND);
                press(game.client, "gui.mcasocial.home.inbox");
                screen(game.client, InboxScreen.class);
                // Chat size before replying: warm and brief add exactly one line, skip adds none.
                int said = game.chat().size();
                press(game.client, met.get(i).getName().getString());
                screen(game.client, SpontaneousMessageScreen.class);
                assertTrue(shown(game.client).contains(tr(key)));
                press(game.client, "gui.mcasocial.spontaneous.reply." + replies[i]);
                assertNull(game.client.gui.screen());
                // The stored list is indexed in the order messages were added, so index i is the
                // one from met.get(i).
                assertTrue(stored.getSpontaneousMessages().get(i).replied(), replies[i]);
                assertEquals(i < 2 ? said + 1 : said, game.chat().size(), replies[i]);
            }
            assertEquals(affinity + 1, stored.getContact(met.get(0).getUUID()).getAffinity());
            game.player.useItem(InteractionHand.MAIN_HAND);
            press(game.client, "gui.mcasocial.home.inbox");
            assertTrue(drawn(game.client).contains(tr("gui.mcasocial.spontaneous.replied")));
            press(game.client, "Dario");
            // Dario's undelivered message opens to the remaining-time text with 50000 instead of
            // its body.
            assertTrue(drawn(game.client).contains(tr("gui.mcasocial.inbox.remaining", 50000)));
            // Back climbs one level at a time: message to inbox, then inbox to the device home.
            press(game.client, "gui.mcasocial.back");
            screen(game.client, InboxScreen.class);
            press(game.client, "gui.mcasocial.back");
            screen(game.client, SocialHomeScreen.class);
        }
    }
}
