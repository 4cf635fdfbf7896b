/*
 * Tests the /mcasocial commands: forgetting a contact by name or UUID with tab suggestions, and
 * the chat links that accept, decline and thank for reciprocal gift offers. It also checks that an
 * accept rechecks inventory space, the offered item and the offer's age, and that a tick can make
 * an offer at a chance set in the server config. Further tests check that the debug gift command
 * needs operator rights and that offers are dropped when the player changes dimension, reconnects,
 * respawns or the server stops. Offers come from the debug gift command, and their links are found
 * in chat by translation key.
 */
package com.ralsaria.mcasocial.social;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralsaria.mcasocial.TestGame;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.function.UnaryOperator;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SocialCommandsTest {
    @TempDir
    Path dir;

    /**
     * The player is passed in because the reconnect case replaces game.player with a new
     * ServerPlayer.
     */
    private static int run(TestGame game, ServerPlayer player, String line) {
        return game.server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line);
    }

    /** The command of the newest chat link with this translation key, or null. */
    private static String link(ServerPlayer player, String key) {
        // Messages are searched from newest to oldest, so a link from a later offer wins over one
        // left by an earlier offer.
        for (int i = player.systemMessages.size() - 1; i >= 0; i--) {
            String command = find(player.systemMessages.get(i), key);
            if (command != null) return command;
        }
        return null;
    }

    /**
     * Searches depth-first: the component itself matches only if its key equals the key and it has
     * a RunCommand click event. Otherwise its siblings are searched in order, and the first match
     * wins.
     */
    private static String find(Component component, String key) {
        if (key.equals(component.getKey()) && component.getStyle().getClickEvent() instanceof ClickEvent.RunCommand run) {
            return run.command();
        }
        for (Component sibling : component.getSiblings()) {
            String command = find(sibling, key);
            if (command != null) return command;
        }
        return null;
    }

    private static List<String> suggest(TestGame game, String line) {
        // The line is parsed with the player's command source, and the dispatcher's completions
        // are awaited with join. Only the texts are returned.
        var dispatcher = game.server.getCommands().getDispatcher();
        return dispatcher.getCompletionSuggestions(dispatcher.parse(line, game.player.createCommandSourceStack()))
                .join().getList().stream().map(suggestion -> suggestion.getText()).toList();
    }

    private static String lastKey(ServerPlayer player) {
        return player.systemMessages.getLast().getKey();
    }

    /** A villager contact close and trusted enough for an offer, the player an operator. */
    private static VillagerEntityMCA friend(TestGame game, String name) {
        return befriend(game, game.villager(name));
    }

    private static VillagerEntityMCA befriend(TestGame game, VillagerEntityMCA villager) {
        // Affinity 60, trust 8 and permission level 2 together let the debug gift command make an
        // offer from this villager.
        SocialContact contact = SocialRelationshipService.resolve(game.player, villager, true);
        contact.setAffinity(60);
        contact.setTrust(8);
        game.player.setPermissionLevel(2);
        return villager;
    }

    /** Makes an offer through the debug command and returns its accept link. */
    private static String offer(TestGame game, ServerPlayer player, VillagerEntityMCA npc) {
        // The command text keeps its leading slash, which performPrefixedCommand accepts. The link
        // returned is null if no accept link was posted.
        assertEquals(1, run(game, player, "/mcasocial debug gift " + npc.getUUID()));
        return link(player, "chat.mcasocial.reciprocal.accept");
    }

    @Test
    void forgetByNameOrUuidClearsGiftState() {
        try (TestGame game = TestGame.start(dir)) {
            VillagerEntityMCA bea = friend(game, "Bea");
            ISocialContacts contacts = SocialAccess.contacts(game.player).orElseThrow();
            UUID cid = UUID.randomUUID();
            // Cid plus two contacts that are both named Ana set up a unique match and an ambiguous
            // one.
            contacts.addOrUpdate(new SocialContact(cid, "Cid", "Leal"));
            contacts.addOrUpdate(new SocialContact(UUID.randomUUID(), "Ana", "Leal"));
            contacts.addOrUpdate(new SocialContact(UUID.randomUUID(), "Ana", "Leal"));

            // The lowercase "ana" matches both Anas, so the name match ignores case. An ambiguous
            // name forgets nobody.
            assertEquals(0, run(game, game.player, "/mcasocial forget ana"));
            assertEquals("chat.mcasocial.contacts.ambiguous", lastKey(game.player));
            assertEquals(0, run(game, game.player, "/mcasocial forget Nobody Else"));
            assertEquals("chat.mcasocial.contacts.not_found", lastKey(game.player));
            // Four contacts remain: Bea, Cid and the two Anas, so neither refusal removed
            // anything.
            assertEquals(4, contacts.getContacts().size());
            // Names are suggested by a case-insensitive prefix ("i" is no hex digit, so no UUID
            // matches), UUIDs by their own prefix.
            assertEquals(List.of("Cid"), suggest(game, "mcasocial forget cI"));
            // The first eight characters of Cid's UUID suggest only his full UUID.
            assertEquals(List.of(cid.toString()), suggest(game, "mcasocial forget " + cid.toString().substring(0, 8)));

            // Upper case "CID" still forgets Cid, and the message's first argument is the name as
            // stored.
            assertEquals(1, run(game, game.player, "/mcasocial forget CID"));
            assertEquals("chat.mcasocial.contacts.forgot", lastKey(game.player));
            assertEquals("Cid", game.player.systemMessages.getLast().getArgs()[0]);
            assertNull(contacts.getContact(cid));

            // A pending offer from Bea would block a new one; forgetting her drops it.
            offer(game, game.player, bea);
            assertEquals(1, run(game, game.player, "/mcasocial forget " + bea.getUUID()));
            assertNull(contacts.getContact(bea.getUUID()));
            befriend(game, bea);
            offer(game, game.player, bea);
        }
    }

    @Test
    void chatLinksAcceptDeclineAndThank() {
        try (TestGame game = TestGame.start(dir)) {
            ServerPlayer player = game.player;
            VillagerEntityMCA bea = friend(game, "Bea");
            // Bea has two poppies, so a successful accept leaves her with exactly one.
            bea.getInventory().setItem(0, new ItemStack(Items.POPPY, 2));

            String accept = offer(game, player, bea);
            assertTrue(accept.startsWith("/mcasocial gift accept "), accept);
            assertEquals(1, run(game, player, accept));
            assertEquals(1, bea.getInventory().getItem(0).getCount());
            assertTrue(player.getInventory().getNonEquipmentItems().stream().anyMatch(stack -> stack.is(Items.POPPY)));
            // A link works only once; reusing it gives the unavailable key.
            assertEquals(0, run(game, player, accept));
            assertEquals("chat.mcasocial.reciprocal.unavailable", lastKey(player));

            String thanks = link(player, "chat.mcasocial.thanks.choice.0");
            // A thanks link holds a 36-character UUID and the choice index.
            assertTrue(thanks.matches("/mcasocial gift thanks [0-9a-f-]{36} 0"), thanks);
            // Choice 3 is refused, while choice 0 is accepted.
            assertEquals(0, run(game, player, thanks.substring(0, thanks.length() - 1) + "3"));
            assertEquals(1, run(game, player, thanks));
            assertTrue(player.systemMessages.getLast().getSiblings().getLast().getKey().startsWith("chat.mcasocial.thanks.player."));
            // A thank-you can be sent only once per invitation.
            assertEquals(0, run(game, player, thanks));
            assertEquals("chat.mcasocial.thanks.unavailable", lastKey(player));
            // Bea answers 20 to 30 ticks later, on the periodic server tick.
            game.tick(35);
            assertTrue(player.systemMessages.stream().anyMatch(line -> !line.getSiblings().isEmpty()
                    && String.valueOf(line.getSiblings().getLast().getKey()).startsWith("chat.mcasocial.thanks.npc.")));

            offer(game, player, bea);
            // Declining also uses up the offer, so its accept link no longer works.
            assertEquals(1, run(game, player, link(player, "chat.mcasocial.reciprocal.decline")));
            assertEquals("chat.mcasocial.reciprocal.declined", lastKey(player));
            assertEquals(0, run(game, player, link(player, "chat.mcasocial.reciprocal.accept")));
            assertEquals("chat.mcasocial.reciprocal.unavailable", lastKey(player));
        }
    }

    @Test
    void acceptRechecksSpaceSlotAndLifetime() {
        try (TestGame game = TestGame.start(dir)) {
            ServerPlayer player = game.player;
            VillagerEntityMCA bea = friend(game, "Bea");
            bea.getInventory().setItem(0, new ItemStack(Items.POPPY));
            String accept = offer(game, player, bea);
            // All 36 main inventory slots are filled with full stacks of books, so the accept is
            // refused as full. Freeing slot 5 lets the same link succeed, so a refusal for space
            // does not use up the offer.
            for (int slot = 0; slot < 36; slot++) player.getInventory().setItem(slot, new ItemStack(Items.BOOK, 64));
            assertEquals(0, run(game, player, accept));
            assertEquals("chat.mcasocial.reciprocal.full", lastKey(player));
            player.getInventory().setItem(5, ItemStack.EMPTY);
            assertEquals(1, run(game, player, accept));

            bea.getInventory().setItem(0, new ItemStack(Items.POPPY));
            accept = offer(game, player, bea);
            // Swapping the offered poppy for bread makes the accept fail, and Bea keeps her bread.
            bea.getInventory().setItem(0, new ItemStack(Items.BREAD));
            assertEquals(0, run(game, player, accept));
            assertEquals("chat.mcasocial.reciprocal.unavailable", lastKey(player));
            assertEquals(1, bea.getInventory().getItem(0).getCount());

            // An offer lives 600 ticks.
            player.getInventory().setItem(6, ItemStack.EMPTY);
            var level = game.server.overworld();
            accept = offer(game, player, bea);
            // The limit is exclusive: an accept 599 ticks after the offer still works, and one 600
            // ticks after it fails.
            level.setGameTime(level.getGameTime() + 599);
            // On failure the message shows the last chat key, which gives the reason for the
            // refusal.
            assertEquals(1, run(game, player, accept), () -> lastKey(player));
            accept = offer(game, player, bea);
            level.setGameTime(level.getGameTime() + 600);
            assertEquals(0, run(game, player, accept));
            assertEquals("chat.mcasocial.reciprocal.unavailable", lastKey(player));
        }
    }

    @Test
    void tickOffersAGiftAtTheServersChance() throws Exception {
        // The config is written under the world directory before the game starts, so the chance of
        // 1.0 is in place from the start.
        Path config = dir.resolve("world/serverconfig/mcasocial-server.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "reciprocalGiftChance=1.0\n");
        try (TestGame game = TestGame.start(dir)) {
            VillagerEntityMCA bea = befriend(game, game.villager("Bea"));
            bea.getInventory().setItem(0, new ItemStack(Items.POPPY));
            // The first tick schedules the check 2400 ticks ahead.
            game.tick(2400);
            assertNull(link(game.player, "chat.mcasocial.reciprocal.accept"));
            game.tick(10);
            assertTrue(link(game.player, "chat.mcasocial.reciprocal.accept").startsWith("/mcasocial gift accept "));
            assertNotNull(link(game.player, "chat.mcasocial.reciprocal.decline"));
        }
    }

    @Test
    void debugGiftIsForOperatorsOnly() {
        try (TestGame game = TestGame.start(dir)) {
            VillagerEntityMCA bea = friend(game, "Bea");
            // At permission level 0 the debug command returns 0 and posts no offer.
            game.player.setPermissionLevel(0);
            assertEquals(0, run(game, game.player, "/mcasocial debug gift " + bea.getUUID()));
            assertNull(link(game.player, "chat.mcasocial.reciprocal.accept"));
            game.player.setPermissionLevel(2);
            assertNotNull(offer(game, game.player, bea));
        }
    }

    @Test
    void offersDropOnLeaveDimensionRespawnAndStop() {
        try (TestGame game = TestGame.start(dir)) {
            VillagerEntityMCA bea = friend(game, "Bea");
            var server = game.server;
            // Each event returns the player who is connected afterwards, which is a new object in
            // the reconnect case.
            List<UnaryOperator<ServerPlayer>> events = List.of(
                    player -> {
                        player.teleportTo(server.getLevel(Level.NETHER));
                        player.teleportTo(server.overworld());
                        return player;
                    },
                    player -> {
                        server.getPlayerList().remove(player);
                        // The new player is made an operator again, so later offers through the
                        // debug command still work.
                        ServerPlayer back = new ServerPlayer(server, server.overworld(), "Alex");
                        back.setPermissionLevel(2);
                        server.getPlayerList().placeNewPlayer(back);
                        return back;
                    },
                    player -> server.getPlayerList().respawn(player),
                    player -> {
                        // Stopping is the last event, and the command is still run afterwards to
                        // check that the offer was dropped.
                        server.stop();
                        return player;
                    });
            ServerPlayer player = game.player;
            for (UnaryOperator<ServerPlayer> event : events) {
                // Each round makes a fresh offer. After the event its accept link must be refused
                // as unavailable.
                String accept = offer(game, player, bea);
                player = event.apply(player);
                assertEquals(0, run(game, player, accept));
                assertEquals("chat.mcasocial.reciprocal.unavailable", lastKey(player));
            }
        }
    }
}
