/*
 * Starts a game and checks what the mod's entrypoints set up: five items under the mcasocial
 * namespace, a creative tab listing five entries, a serverbound contacts request and a clientbound
 * contacts screen payload. It then fires UseItemCallback twice. A plain book is left alone, while
 * the smartphone makes the server send the home-screen packet, and the client ends up on
 * SocialHomeScreen.
 */
package com.ralsaria.mcasocial;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralsaria.mcasocial.network.OpenSocialHomeScreenPacket;
import com.ralsaria.mcasocial.network.RequestContactsPacket;
import com.ralsaria.mcasocial.network.OpenContactsScreenPacket;

import java.nio.file.Path;

import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.impl.networking.PayloadTypeRegistryImpl;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.client.gui.screens.Screen;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MCASocialTest {
    @TempDir
    Path dir;

    @Test
    void entrypointsRegisterItemsTabPayloadsAndHandlers() {
        try (TestGame game = TestGame.start(dir)) {
            for (String id : new String[] {"smartphone", "carta", "crystal", "magic_mirror", "grimoire"}) {
                // The item registry hands back AIR for an unknown id, so a result other than AIR
                // means the id resolved. The id is passed as the failure message.
                assertNotEquals(Items.AIR, BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath("mcasocial", id)), id);
            }
            CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.getValue(Identifier.fromNamespaceAndPath("mcasocial", "mcasocial_tab"));
            // One entry in the tab for each of the five devices checked above.
            assertEquals(5, tab.getDisplayItems().size());
            assertTrue(PayloadTypeRegistryImpl.SERVERBOUND_PLAY.has(RequestContactsPacket.TYPE));
            assertTrue(PayloadTypeRegistryImpl.CLIENTBOUND_PLAY.has(OpenContactsScreenPacket.TYPE));

            Item phone = BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath("mcasocial", "smartphone"));
            game.hold(Items.BOOK);
            // PASS for an ordinary item means the callback leaves vanilla handling untouched.
            assertEquals(InteractionResult.PASS, UseItemCallback.EVENT.invoker().interact(game.player, game.player.level(), InteractionHand.MAIN_HAND));
            game.hold(phone);
            assertEquals(InteractionResult.SUCCESS, UseItemCallback.EVENT.invoker().interact(game.player, game.player.level(), InteractionHand.MAIN_HAND));
            // lastSent searches backwards, so this is the newest home packet; the smartphone is
            // interface type 0.
            assertEquals(0, game.lastSent(OpenSocialHomeScreenPacket.class).interfaceType);
            // The client's screen is set by the reply that was sent, not by the test.
            Screen home = game.client.gui.screen();
            assertInstanceOf(com.ralsaria.mcasocial.client.SocialHomeScreen.class, home);
        }
    }
}
