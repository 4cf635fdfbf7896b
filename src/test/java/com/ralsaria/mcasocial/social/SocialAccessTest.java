/*
 * Tests that a contact made by using the smartphone on a villager shows up, with its name, in the
 * list sent for a RequestContactsPacket. It also checks that SocialAccess returns the same
 * instances SocialWorldData holds, both for the player's contacts and for the villager's data.
 */
package com.ralsaria.mcasocial.social;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.ralsaria.mcasocial.TestGame;
import com.ralsaria.mcasocial.item.ModItems;
import com.ralsaria.mcasocial.network.OpenContactsScreenPacket;
import com.ralsaria.mcasocial.network.RequestContactsPacket;

import java.nio.file.Path;
import java.util.List;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.world.InteractionHand;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SocialAccessTest {
    @TempDir
    Path dir;

    @Test
    void contactMadeByPhoneIsListedAndVillagerDataIsTheWorldStore() {
        try (TestGame game = TestGame.start(dir)) {
            VillagerEntityMCA mira = game.villager("Mira");
            game.hold(ModItems.SMARTPHONE);
            game.player.interactOn(mira, InteractionHand.MAIN_HAND);

            ServerPlayNetworking.receive(game.player, new RequestContactsPacket(0));
            OpenContactsScreenPacket list = game.lastSent(OpenContactsScreenPacket.class);
            assertEquals(List.of(mira.getUUID()), list.contacts.stream().map(SocialContact::getUuid).toList());
            assertEquals("Mira", list.contacts.get(0).getName());

            SocialWorldData world = SocialWorldData.get(game.server);
            // assertSame checks identity, so SocialAccess must return the world store's own
            // objects and not copies.
            assertSame(world.getPlayerContacts(game.player.getUUID()), SocialAccess.contacts(game.player).orElseThrow());
            assertSame(world.getEntityData(mira.getUUID()), SocialAccess.data(mira).orElseThrow());
            // The personality shown in the listed contact must equal the one stored for the
            // villager.
            assertEquals(list.contacts.get(0).getPersonality(), SocialAccess.data(mira).orElseThrow().getPersonality());
        }
    }
}
