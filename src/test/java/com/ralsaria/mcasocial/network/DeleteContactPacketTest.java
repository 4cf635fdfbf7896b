/*
 * Tests that a DeleteContactPacket from the player removes one contact along with the gift offer
 * and thanks invitation tied to it, and leaves other contacts' offers alone. It also checks that
 * the packet changes nothing when the contact is unknown or no device is held. Each test starts a
 * TestGame in a temporary directory and meets villagers by using the smartphone on them. It then
 * drives chat commands and incoming packets, and checks chat translation keys, the stored contacts
 * and the packets queued for the player.
 */
package com.ralsaria.mcasocial.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ralsaria.mcasocial.TestGame;
import com.ralsaria.mcasocial.item.ModItems;
import com.ralsaria.mcasocial.social.ISocialContacts;
import com.ralsaria.mcasocial.social.SocialAccess;
import com.ralsaria.mcasocial.social.SocialContact;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DeleteContactPacketTest {
    @TempDir
    Path dir;

    /**
     * Runs the line through the server's dispatcher as the player and returns its result. The
     * tests read 1 as success and 0 as refusal.
     */
    private static int run(TestGame game, String command) {
        return game.server.getCommands().performPrefixedCommand(game.player.createCommandSourceStack(), command);
    }

    /** The command of the last clickable chat text whose command starts with the prefix. */
    private static String clicked(TestGame game, String prefix) {
        // The list grows while it is being walked: each message's siblings are appended to its
        // end, so nested components are visited as well. The loop re-reads size on every pass and
        // stops once no new siblings are added. A later match overwrites an earlier one, so the
        // result is the last match in walk order, or null if nothing matches.
        List<Component> all = new ArrayList<>(game.player.systemMessages);
        String found = null;
        for (int i = 0; i < all.size(); i++) {
            all.addAll(all.get(i).getSiblings());
            if (all.get(i).getStyle().getClickEvent() instanceof ClickEvent.RunCommand(String command) && command.startsWith(prefix)) {
                found = command;
            }
        }
        return found;
    }

    private static String lastKey(TestGame game) {
        // Only the top-level component's key is read; keys carried by siblings are not seen.
        return game.player.systemMessages.getLast().getKey();
    }

    @Test
    void deleteForgetsContactAndItsGiftStateButKeepsOtherOffers() {
        try (TestGame game = TestGame.start(dir)) {
            game.hold(ModItems.SMARTPHONE);
            // Permission level 2 lets the player run the debug gift command used below.
            game.player.setPermissionLevel(2);
            List<VillagerEntityMCA> npcs = List.of(game.villager("Mira"), game.villager("Tomas"), game.villager("Lena"));
            ISocialContacts contacts = SocialAccess.contacts(game.player).orElseThrow();
            // Using the smartphone on each villager makes it a contact. Affinity 60 and two
            // poppies in slot 0 then give the debug command a friend and an item to offer.
            for (VillagerEntityMCA npc : npcs) {
                game.player.interactOn(npc, InteractionHand.MAIN_HAND);
                contacts.getContact(npc.getUUID()).setAffinity(60);
                npc.getInventory().setItem(0, new ItemStack(Items.POPPY, 2));
            }
            String mira = npcs.get(0).getUUID().toString(), tomas = npcs.get(1).getUUID().toString();

            // Mira's gift is accepted (a thanks invitation opens), then she offers another.
            assertEquals(1, run(game, "mcasocial debug gift " + mira));
            assertEquals(1, run(game, clicked(game, "/mcasocial gift accept ")));
            // The trailing choice digit is rewritten to 0, so the saved command always thanks with
            // the first choice; the pattern matches a single final digit only.
            String thanks = clicked(game, "/mcasocial gift thanks ").replaceAll(" \\d$", " 0");
            // A second offer from Mira is still pending when she is deleted.
            assertEquals(1, run(game, "mcasocial debug gift " + mira));

            // Clearing the queue means lastSent below can only find the list sent in response to
            // the delete.
            ServerPlayNetworking.sentTo(game.player).clear();
            ServerPlayNetworking.receive(game.player, new DeleteContactPacket(npcs.get(0).getUUID(), 0));
            assertEquals("chat.mcasocial.contacts.forgot", lastKey(game));
            assertNull(contacts.getContact(npcs.get(0).getUUID()));
            // The refreshed contact list keeps the other two villagers in the order they were met.
            assertEquals(List.of(npcs.get(1).getUUID(), npcs.get(2).getUUID()),
                    game.lastSent(OpenContactsScreenPacket.class).contacts.stream().map(SocialContact::getUuid).toList());

            // The thanks invitation opened by Mira's accepted gift is refused once she is
            // forgotten.
            assertEquals(0, run(game, thanks));
            assertEquals("chat.mcasocial.thanks.unavailable", lastKey(game));
            // Mira's pending offer is gone, so Tomas may offer; forgetting Lena leaves his offer.
            assertEquals(1, run(game, "mcasocial debug gift " + tomas));
            ServerPlayNetworking.receive(game.player, new DeleteContactPacket(npcs.get(2).getUUID(), 0));
            // Declining Tomas's offer after Lena is deleted proves that only the deleted contact's
            // state was cleared.
            assertEquals(1, run(game, clicked(game, "/mcasocial gift decline ")));
            assertEquals("chat.mcasocial.reciprocal.declined", lastKey(game));
        }
    }

    @Test
    void deleteOfUnknownContactOrWithoutDeviceSendsNothing() {
        try (TestGame game = TestGame.start(dir)) {
            VillagerEntityMCA mira = game.villager("Mira");
            game.hold(ModItems.SMARTPHONE);
            game.player.interactOn(mira, InteractionHand.MAIN_HAND);
            // The queue and chat size are recorded after meeting Mira, so both refused deletes
            // must add nothing at all.
            ServerPlayNetworking.sentTo(game.player).clear();
            int chat = game.player.systemMessages.size();

            ServerPlayNetworking.receive(game.player, new DeleteContactPacket(UUID.randomUUID(), 0));
            // Holding a book instead of the phone makes even a delete of a known contact do
            // nothing.
            game.hold(Items.BOOK);
            ServerPlayNetworking.receive(game.player, new DeleteContactPacket(mira.getUUID(), 0));
            assertEquals(List.of(), ServerPlayNetworking.sentTo(game.player));
            assertEquals(chat, game.player.systemMessages.size());
            // Mira is still stored, so neither packet removed anything.
            assertEquals(mira.getUUID(), SocialAccess.contacts(game.player).orElseThrow().getContact(mira.getUUID()).getUuid());
        }
    }
}
