/*
 * Tests how the server answers client request packets: the contact list, a contact's profile, the
 * inbox, the social home screen, and replies to spontaneous villager messages. Before each test
 * Mira is made a contact with the smartphone and the sent-packet queue is emptied. The game is
 * closed after each test. Assertions read the fields of the reply packets, the player's chat and
 * overlay messages, and the stored contact data.
 */
package com.ralsaria.mcasocial.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralsaria.mcasocial.TestGame;
import com.ralsaria.mcasocial.item.ModItems;
import com.ralsaria.mcasocial.social.DeceasedVillagers;
import com.ralsaria.mcasocial.social.ISocialContacts;
import com.ralsaria.mcasocial.social.PendingSocialAction;
import com.ralsaria.mcasocial.social.SocialAccess;
import com.ralsaria.mcasocial.social.SocialContact;
import com.ralsaria.mcasocial.social.SpontaneousSocialMessage;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RequestPacketsTest {
    @TempDir
    Path dir;
    /**
     * Recreated by meetMira for every test, so no state carries over between tests.
     */
    TestGame game;
    VillagerEntityMCA mira;
    ISocialContacts contacts;

    @BeforeEach
    void meetMira() {
        game = TestGame.start(dir);
        mira = game.villager("Mira");
        game.hold(ModItems.SMARTPHONE);
        game.player.interactOn(mira, InteractionHand.MAIN_HAND);
        contacts = SocialAccess.contacts(game.player).orElseThrow();
        // Emptied so that each test sees only the packets its own actions cause.
        sent().clear();
    }

    @AfterEach
    void close() {
        game.close();
    }

    /**
     * Returns the live queue of packets sent to the player; clearing it also resets what lastSent
     * and isEmpty report.
     */
    private List<?> sent() {
        return ServerPlayNetworking.sentTo(game.player);
    }

    private static List<UUID> uuids(OpenContactsScreenPacket list) {
        return list.contacts.stream().map(SocialContact::getUuid).toList();
    }

    /**
     * Stores a message from Mira with a fresh random id and the given replied flag, and returns it
     * so the test can address the message by id.
     */
    private SpontaneousSocialMessage delivered(boolean replied) {
        SpontaneousSocialMessage message = new SpontaneousSocialMessage(UUID.randomUUID(), mira.getUUID(),
                "chat.mcasocial.spontaneous.daily.friend.warm.1", 0, 0L, true, replied, "", 0L, true);
        contacts.addSpontaneousMessage(message);
        return message;
    }

    @Test
    void sneakUseOrRequestSendsContactListOnlyWithDevice() {
        // Using the smartphone while sneaking opens the contact list without a request packet.
        game.player.setShiftKeyDown(true);
        game.player.useItem(InteractionHand.MAIN_HAND);
        assertEquals(List.of(mira.getUUID()), uuids(game.lastSent(OpenContactsScreenPacket.class)));

        sent().clear();
        // With a book in hand, neither using the item nor an explicit request sends anything.
        game.hold(Items.BOOK);
        game.player.useItem(InteractionHand.MAIN_HAND);
        ServerPlayNetworking.receive(game.player, new RequestContactsPacket(2));
        assertTrue(sent().isEmpty());

        // The crystal counts as a device too. The interfaceType given in the request comes back
        // unchanged in the reply.
        game.hold(ModItems.CRYSTAL);
        ServerPlayNetworking.receive(game.player, new RequestContactsPacket(2));
        OpenContactsScreenPacket list = game.lastSent(OpenContactsScreenPacket.class);
        assertEquals(List.of(mira.getUUID()), uuids(list));
        assertEquals(2, list.interfaceType);
    }

    @Test
    void openContactSendsRemoteProfileButArchivesDeadVillager() {
        VillagerEntityMCA lena = game.villager("Lena");
        game.player.interactOn(lena, InteractionHand.MAIN_HAND);
        sent().clear();

        // Mira is away from the player here, so the profile is flagged as remote and carries her
        // name in nombre.
        ServerPlayNetworking.receive(game.player, new RequestOpenContactPacket(mira.getUUID(), 0));
        OpenSocialScreenPacket profile = game.lastSent(OpenSocialScreenPacket.class);
        assertEquals(mira.getUUID(), profile.contactUuid);
        assertTrue(profile.remoteContact);
        assertEquals("Mira", profile.nombre);

        // Lena died while the player was away.
        lena.remove();
        DeceasedVillagers.get(game.server).mark(lena.getUUID());
        sent().clear();
        ServerPlayNetworking.receive(game.player, new RequestOpenContactPacket(lena.getUUID(), 0));
        assertNull(game.lastSent(OpenSocialScreenPacket.class));
        assertEquals(List.of(mira.getUUID()), uuids(game.lastSent(OpenContactsScreenPacket.class)));
        assertEquals("chat.mcasocial.contacts.deceased", game.player.overlayMessages.getLast().getKey());
        assertNull(contacts.getContact(lena.getUUID()));
    }

    @Test
    void inboxListsPendingActionsAndMessages() {
        // The clock is set to 1000 so the action below falls due 30 ticks later. The expected
        // entry fixes how the inbox reports that gap.
        game.server.overworld().setGameTime(1000);
        contacts.queueAction(new PendingSocialAction(mira.getUUID(), "joke", 0, 1030));
        SpontaneousSocialMessage message = delivered(false);

        ServerPlayNetworking.receive(game.player, new RequestInboxPacket(0));
        OpenInboxScreenPacket inbox = game.lastSent(OpenInboxScreenPacket.class);
        // Entry is compared with equals, so every field must match exactly.
        assertEquals(List.of(new OpenInboxScreenPacket.Entry("Mira", "joke", 0, 2)), inbox.entries);
        OpenInboxScreenPacket.IncomingEntry incoming = inbox.incomingEntries.getFirst();
        assertEquals(message.id(), incoming.id());
        assertEquals("Mira", incoming.contactName());
        // Only the first incoming entry is checked; it is the one message delivered above.
        assertEquals(0, incoming.remainingSeconds());
    }

    @Test
    void socialHomeRequestCountsPendingAndUnrepliedMessages() {
        // The grimoire is used as the device, and the home screen echoes interfaceType 4.
        game.hold(ModItems.GRIMOIRE);
        contacts.queueAction(new PendingSocialAction(mira.getUUID(), "joke", 4, 100));
        delivered(false);
        delivered(true);

        ServerPlayNetworking.receive(game.player, new RequestSocialHomePacket(4));
        OpenSocialHomeScreenPacket home = game.lastSent(OpenSocialHomeScreenPacket.class);
        assertEquals(4, home.interfaceType);
        // The count is 2: the queued action plus the one unreplied message. The already replied
        // message is not counted.
        assertEquals(2, home.pendingCount);
    }

    @Test
    void repliesAreRecordedWarmRaisesAffinityAndSkipStaysSilent() {
        SocialContact contact = contacts.getContact(mira.getUUID());
        int affinity = contact.getAffinity();
        // Choices 0, 1 and 2 map to these outcomes. The empty string passes any contains check, so
        // the skip case is checked exactly further down.
        String[] outcomes = {"warm", "brief", ""};
        for (int choice = 0; choice < 3; choice++) {
            SpontaneousSocialMessage message = delivered(false);
            int chat = game.player.systemMessages.size();
            // Each reply targets a freshly delivered message, so no reply here repeats an earlier
            // one.
            ServerPlayNetworking.receive(game.player, new ReplySpontaneousMessagePacket(message.id(), choice, 0));

            SpontaneousSocialMessage stored = contacts.getSpontaneousMessages().getLast();
            assertTrue(stored.replied());
            assertTrue(stored.responseKey().contains(outcomes[choice]), stored.responseKey());
            // Skipping records an empty response key and adds no chat line.
            if (choice == 2) {
                assertEquals("", stored.responseKey());
                assertEquals(chat, game.player.systemMessages.size());
            } else {
                assertEquals(chat + 1, game.player.systemMessages.size());
                Component line = game.player.systemMessages.getLast();
                // A spoken reply ends in a sibling whose key names the outcome and one of three
                // variants.
                assertTrue(line.getSiblings().getLast().getKey().matches(
                        "chat\\.mcasocial\\.spontaneous\\.player_reply\\..*\\." + outcomes[choice] + "\\.[1-3]"));
            }
        }
        // Over all three replies affinity rises by exactly 1, so only one of the three outcomes
        // raises it.
        assertEquals(affinity + 1, contact.getAffinity());
    }

    @Test
    void repeatedRepliesAndRepliesToDeadContactsAreIgnored() {
        SocialContact contact = contacts.getContact(mira.getUUID());
        int affinity = contact.getAffinity();
        SpontaneousSocialMessage message = delivered(false);
        ServerPlayNetworking.receive(game.player, new ReplySpontaneousMessagePacket(message.id(), 0, 0));
        int chat = game.player.systemMessages.size();
        // Replying a second time to the same message leaves affinity at one raise and is ignored.
        ServerPlayNetworking.receive(game.player, new ReplySpontaneousMessagePacket(message.id(), 0, 0));
        assertEquals(affinity + 1, contact.getAffinity());

        SpontaneousSocialMessage late = delivered(false);
        // Once Mira is marked dead, a reply to her newer message leaves it unreplied and adds no
        // chat line.
        DeceasedVillagers.get(game.server).mark(mira.getUUID());
        ServerPlayNetworking.receive(game.player, new ReplySpontaneousMessagePacket(late.id(), 1, 0));
        assertFalse(contacts.getSpontaneousMessages().getLast().replied());
        assertEquals(chat, game.player.systemMessages.size());
    }
}
