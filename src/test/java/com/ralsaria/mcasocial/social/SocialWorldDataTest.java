/*
 * Checks that social state survives a full server save and reload, and how the loaders treat
 * malformed or oddly typed NBT. The first test builds state in a running TestGame and closes it so
 * the world is written. It then edits the saved file by hand and opens a second TestGame on the
 * same folder to compare what came back. The second test needs no game: it saves records, alters
 * single keys and loads them again, pinning which tag types each loader accepts.
 */
package com.ralsaria.mcasocial.social;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralsaria.mcasocial.TestGame;
import com.ralsaria.mcasocial.item.ModItems;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.ShortTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.world.InteractionHand;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SocialWorldDataTest {
    /**
     * JUnit gives each test a fresh folder, and both TestGame sessions of the first test start in
     * it, which is how the second session reads the first one's save.
     */
    @TempDir
    Path dir;

    @Test
    void contactsVillagerDataAndDeathsSurviveSaveAndReload() throws Exception {
        UUID mira, tomas, lena;
        String personality;
        PendingSocialAction action;
        SpontaneousSocialMessage message;
        SocialPreferences preferences = SocialPreferences.DEFAULT.withGifts(false).withMessages(SocialFrequency.LOW);
        try (TestGame game = TestGame.start(dir)) {
            // The clock is set to tick 1200, the same tick passed to remember below, and after the
            // reload firstMeeting is expected to read 1200.
            game.server.overworld().setGameTime(1200);
            VillagerEntityMCA miraNpc = game.villager("Mira"), tomasNpc = game.villager("Tomas"), lenaNpc = game.villager("Lena");
            mira = miraNpc.getUUID();
            tomas = tomasNpc.getUUID();
            lena = lenaNpc.getUUID();
            game.hold(ModItems.SMARTPHONE);
            // The contacts used below come from these taps made with the phone held; nothing else
            // in this test adds them.
            for (VillagerEntityMCA npc : List.of(miraNpc, tomasNpc, lenaNpc)) game.player.interactOn(npc, InteractionHand.MAIN_HAND);
            ISocialContacts contacts = SocialAccess.contacts(game.player).orElseThrow();
            contacts.getContact(mira).setAffinity(40);
            contacts.getContact(mira).getSocialMemory().history().remember(RelationshipHistory.Kind.FAVORITE_GIFT, "minecraft:poppy", "loved", 1200);
            contacts.getContact(lena).setAffinity(70);
            action = new PendingSocialAction(mira, "joke", 2, 1500);
            assertTrue(contacts.queueAction(action));
            message = new SpontaneousSocialMessage(UUID.randomUUID(), tomas, "chat.mcasocial.spontaneous.daily.friend.warm.2",
                    1, 1300, true, false, "", 0L, true);
            contacts.addSpontaneousMessage(message);
            contacts.setPreferences(preferences);
            SocialAccess.data(miraNpc).orElseThrow().setTrust(12);
            personality = SocialAccess.data(miraNpc).orElseThrow().getPersonality();
            // Lena dies while the game runs, so after the reload she is listed in
            // DeceasedVillagers and missing from the contacts, yet her affinity of 70 can still be
            // restored.
            lenaNpc.kill();
        }
        // An entry whose key is no UUID is skipped; the rest still loads.
        Path file = dir.resolve("world/data/mcasocial_data.dat");
        // This runs after the first session is closed, so the file holds what that session saved,
        // and the edited copy is written back before the second start reads it.
        CompoundTag saved = NbtIo.read(file);
        saved.getCompoundOrEmpty("data").getCompoundOrEmpty("Players").put("not-a-uuid", new CompoundTag());
        NbtIo.write(saved, file);

        try (TestGame game = TestGame.start(dir)) {
            ISocialContacts contacts = SocialAccess.contacts(game.player).orElseThrow();
            // Lena is gone and the bad key added no contact, so only Mira and Tomas remain.
            assertEquals(Set.of(mira, tomas), contacts.getContacts().stream().map(SocialContact::getUuid).collect(Collectors.toSet()));
            SocialContact back = contacts.getContact(mira);
            assertEquals("Mira", back.getName());
            assertEquals(40, back.getAffinity());
            assertEquals(1200, back.getSocialMemory().history().firstMeeting());
            assertEquals("minecraft:poppy", back.getSocialMemory().history().moments().get(0).detail());
            // The action and message records must come back equal field for field, not merely
            // present.
            assertEquals(List.of(action), contacts.getPendingActions());
            assertEquals(List.of(message), contacts.getSpontaneousMessages());
            assertEquals(preferences, contacts.getPreferences());

            assertTrue(DeceasedVillagers.get(game.server).contains(lena));
            // A fresh contact for Lena; restoreRelationshipMemory fills in the affinity of 70 she
            // had before she died.
            SocialContact archived = new SocialContact(lena, "Lena", "");
            contacts.restoreRelationshipMemory(archived);
            assertEquals(70, archived.getAffinity());

            SocialData data = SocialWorldData.get(game.server).getEntityData(mira);
            assertEquals(personality, data.getPersonality());
            assertEquals(12, data.getTrust());
        }
    }

    @Test
    void loadTakesUuidsOnlyFromFourIntsAndAcceptsAnyNumericTag() {
        UUID id = UUID.randomUUID();
        CompoundTag action = new PendingSocialAction(id, "joke", 0, 5L).save();
        assertEquals(id, PendingSocialAction.load(action).contactUuid());
        // Only a four-int array counts as a UUID: three ints, or the text form two lines down,
        // make the whole action load as null.
        action.putIntArray("ContactUuid", new int[] {1, 2, 3});
        assertNull(PendingSocialAction.load(action));
        action.putString("ContactUuid", id.toString());
        assertNull(PendingSocialAction.load(action));

        CompoundTag contact = new SocialContact(id, "Mira", "Leal").save();
        // A bad UUID does not reject a contact the way it rejects an action: the contact still
        // loads, just without the saved id.
        contact.putIntArray("Uuid", new int[] {1, 2, 3, 4, 5});
        // Any numeric tag type is read, so a long of 3 gives a trust of 3.
        contact.put("Trust", LongTag.valueOf(3L));
        SocialContact loaded = SocialContact.load(contact);
        assertFalse(id.equals(loaded.getUuid()));
        assertEquals(3, loaded.getTrust());
        contact.put("Trust", StringTag.valueOf("3"));
        // The string 3 is not numeric, so trust comes back as 8 rather than 3.
        assertEquals(8, SocialContact.load(contact).getTrust());

        // Saves from before RelationshipVersion count as initialized when they hold a number.
        CompoundTag old = new CompoundTag();
        old.put("Affinity", ShortTag.valueOf((short) 5));
        // With no RelationshipVersion key, a short affinity of 5 is enough to mark the values as
        // set, while the string form is not.
        assertTrue(SocialContact.load(old).hasRelationshipValues());
        old.put("Affinity", StringTag.valueOf("5"));
        assertFalse(SocialContact.load(old).hasRelationshipValues());

        CompoundTag prefs = new CompoundTag();
        // Frequencies are stored as ordinals: a byte works like any number, but the string 0 is
        // not read as one, and the result is NORMAL.
        prefs.put("GiftFrequency", ByteTag.valueOf((byte) SocialFrequency.LOW.ordinal()));
        prefs.put("MessageFrequency", StringTag.valueOf("0"));
        SocialPreferences read = SocialPreferences.load(prefs);
        assertEquals(SocialFrequency.LOW, read.giftFrequency());
        assertEquals(SocialFrequency.NORMAL, read.messageFrequency());
    }
}
