/*
 * Drives social actions end to end, either by clicking the open screen's buttons or by sending the
 * action packets straight to the server. Each test checks the contact's scores, the chat line's
 * translation key and colour codes, and the sound played. Because an action's success is rolled,
 * the tests read the outcome back from the changed score and check both branches. Further tests
 * cover cooldowns and locks, requests that are ignored because of distance or an unknown action,
 * delayed remote delivery, spontaneous messages being switched off and on, and a milestone
 * announcement.
 */
package com.ralsaria.mcasocial;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralsaria.mcasocial.client.FriendshipScreen;
import com.ralsaria.mcasocial.client.HumorScreen;
import com.ralsaria.mcasocial.client.RelationshipScreen;
import com.ralsaria.mcasocial.network.ContactInteractPacket;
import com.ralsaria.mcasocial.network.SocialInteractPacket;
import com.ralsaria.mcasocial.network.UpdateSocialSettingsPacket;
import com.ralsaria.mcasocial.social.DeliveryDelayMode;
import com.ralsaria.mcasocial.social.HumorActionCatalog;
import com.ralsaria.mcasocial.social.ISocialContacts;
import com.ralsaria.mcasocial.social.RelationshipMilestones;
import com.ralsaria.mcasocial.social.SocialContact;
import com.ralsaria.mcasocial.social.SocialContactsCapability;
import com.ralsaria.mcasocial.social.SocialPreferences;

import java.nio.file.Path;
import java.util.List;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.conczin.mca.entity.ai.relationship.AgeState;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SocialActionsTest {
    @TempDir
    Path dir;

    /** Meets the villager face to face with the smartphone; the contact gets a fixed personality. */
    private static SocialContact meet(TestGame game, VillagerEntityMCA villager) {
        // Using the smartphone on the villager adds it as a contact and opens its profile screen.
        game.hold(BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath("mcasocial", "smartphone")));
        game.player.interactOn(villager, InteractionHand.MAIN_HAND);
        SocialContact contact = SocialContactsCapability.get(game.player).getContact(villager.getUUID());
        // The fixed personality is why the expected keys below contain the normal segment.
        contact.setPersonality("Normal");
        return contact;
    }

    private static String text(String key) {
        // Resolves the key through the loaded language, so the result can be compared with button
        // labels and drawn text.
        return Component.translatable(key).getString();
    }

    /** Clicks the open screen's button with that label, then returns the text drawn next (no raw keys). */
    private static List<String> click(TestGame game, String label) {
        game.client.click(button(game, label));
        List<String> drawn = game.client.renderFrame(0, 0).strings();
        // Any raw key in the next frame means the screen that was clicked into is missing a
        // translation.
        assertTrue(drawn.stream().noneMatch(s -> s.contains("gui.mcasocial.") || s.contains("chat.mcasocial.")), drawn::toString);
        return drawn;
    }

    private static AbstractWidget button(TestGame game, String label) {
        // Every child of the open screen is cast to AbstractWidget. The first child whose label
        // matches exactly is returned, and if none matches the test fails with the label as its
        // message.
        return game.client.gui.screen().children().stream().map(AbstractWidget.class::cast)
                .filter(w -> w.getMessage().getString().equals(label)).findFirst().orElseThrow(() -> new AssertionError(label));
    }

    /** The one chat line an action (sent by the last call) produced. */
    private static Component line(TestGame game) {
        // Exactly one message is expected. Removing it leaves the list empty, so the next call
        // sees only its own line.
        assertEquals(1, game.player.systemMessages.size(), game.chat()::toString);
        Component line = game.player.systemMessages.remove(0);
        assertFalse(line.getString().contains("chat.mcasocial."), line.getString());
        return line;
    }

    private static String key(Component line) {
        // The expected keys below are those of the line's first sibling; the speaker prefix comes
        // before it.
        return line.getSiblings().get(0).getKey();
    }

    private static Component act(TestGame game, VillagerEntityMCA villager, String action) {
        // Sends the action as the client would but skips the screens, for example to retry within
        // a cooldown or to try a locked action.
        assertTrue(ServerPlayNetworking.receive(game.player, new SocialInteractPacket(villager.getId(), action, false)));
        return line(game);
    }

    private static Level.PlayedSound lastSound(TestGame game) {
        List<Level.PlayedSound> sounds = game.player.level().sounds;
        // The last sound must be the XP orb pickup. Its pitch then tells the outcomes apart: 1.45
        // for success, 0.55 for failure, and 1.5 for the greeting.
        Level.PlayedSound sound = sounds.get(sounds.size() - 1);
        assertEquals(SoundEvents.EXPERIENCE_ORB_PICKUP, sound.sound());
        return sound;
    }

    @Test
    void humorScreenListsCatalogAndFaceToFaceActionScores() {
        try (TestGame game = TestGame.start(dir)) {
            VillagerEntityMCA ana = game.villager("Ana");
            SocialContact contact = meet(game, ana);
            List<String> drawn = click(game, text("gui.mcasocial.humor.title"));
            assertInstanceOf(HumorScreen.class, game.client.gui.screen());
            for (HumorActionCatalog.Definition action : HumorActionCatalog.all()) {
                assertTrue(drawn.contains(text(action.labelKey())), action.id());
            }

            // Choosing an action closes the screen, which assertNull confirms.
            game.client.click(button(game, text("gui.mcasocial.humor.ser_tonto")));
            assertNull(game.client.gui.screen());
            Component result = line(game);
            // Either roll: success gives the catalog's 2 points, failure its reject points (-1).
            boolean success = contact.getAffinity() > 0;
            assertEquals(success ? 2 : -1, contact.getAffinity());
            assertTrue(key(result).startsWith("chat.mcasocial.humor.ser_tonto.normal." + (success ? "success." : "fail")), key(result));
            // §d colours the speaker's name, and the score suffix is §a when positive, §c when
            // negative and §e when zero.
            assertTrue(result.getString().startsWith("§d<Ana> §f"));
            assertTrue(result.getString().endsWith(success ? "§a(+2)" : "§c(-1)"), result.getString());
            assertEquals(success ? 1.45F : 0.55F, lastSound(game).pitch());

            // Again inside the cooldown: a warning, no points.
            int affinity = contact.getAffinity();
            // Sent straight away, so it falls inside the cooldown that the click just started.
            result = act(game, ana, "humor_ser_tonto");
            assertEquals("chat.mcasocial.humor.ser_tonto.normal.warning.low", key(result));
            assertTrue(result.getString().endsWith("§e(0)"));
            assertEquals(affinity, contact.getAffinity());
        }
    }

    @Test
    void romanceActionsLockBelowThresholdsAndUnlockedOneScores() {
        try (TestGame game = TestGame.start(dir)) {
            VillagerEntityMCA ana = game.villager("Ana");
            SocialContact contact = meet(game, ana);
            String romance = text("gui.mcasocial.relationship.romance.title");
            String flatter = text("gui.mcasocial.relationship.action.romance_halagar");
            List<String> drawn = click(game, romance);
            assertInstanceOf(RelationshipScreen.class, game.client.gui.screen());
            // Flirting is open at affinity 0, while flattering needs 10 and is shown disabled,
            // with its requirement drawn on screen.
            assertTrue(button(game, text("gui.mcasocial.relationship.action.romance_coquetear")).active);
            assertFalse(button(game, flatter).active);
            assertTrue(drawn.contains("Needs affinity 10"), drawn::toString);
            // The child-only affection action is not listed for an adult.
            assertFalse(drawn.contains(text("gui.mcasocial.relationship.action.carino_nino_dia")));

            // The server refuses it too, before any cooldown or points.
            Component result = act(game, ana, "romance_halagar");
            assertEquals("chat.mcasocial.relationship.locked.affinity", key(result));
            assertTrue(result.getString().endsWith("§e(0 ♥)"));
            assertEquals(0, contact.getRomance());
            // A last action time of 0 shows that the locked attempt started no cooldown.
            assertEquals(0L, contact.getLastActionTime("romance_halagar"));

            // Affinity 10 exactly meets the threshold. Interacting again reopens the profile, from
            // which the romance screen is reached.
            contact.setAffinity(10);
            game.player.interactOn(ana, InteractionHand.MAIN_HAND);
            click(game, romance);
            game.client.click(button(game, flatter));
            result = line(game);
            boolean success = contact.getRomance() > 0;
            assertEquals(success ? 2 : -1, contact.getRomance());
            // Success also adds one affinity, so 10 becomes 11; a rejection leaves it at 10.
            assertEquals(success ? 11 : 10, contact.getAffinity());
            assertTrue(key(result).startsWith(success ? "chat.mcasocial.relationship.standard.romance_halagar.face."
                    : "chat.mcasocial.relationship.action.romance_halagar.reject"), key(result));
            assertTrue(result.getString().endsWith(success ? "§d(+2 ♥)" : "§c(-1 ♥)"), result.getString());
            assertEquals(success ? 1.45F : 0.55F, lastSound(game).pitch());

            // Again: a repeat inside the cooldown, or locked once a rejection took romance below 0.
            result = act(game, ana, "romance_halagar");
            // After a success, romance is 2 and the retry is refused as a repeat. After a
            // rejection, romance is -1, which locks the action.
            assertEquals(success ? "chat.mcasocial.relationship.repeat" : "chat.mcasocial.relationship.locked.romance", key(result));
            assertEquals(success ? 2 : -1, contact.getRomance());
        }
    }

    @Test
    void affectionActionsForChildLockByTrustAndRomanceIsDenied() {
        try (TestGame game = TestGame.start(dir)) {
            VillagerEntityMCA leo = game.villager("Leo");
            // The age is set before meeting, so the screens offer the child categories.
            leo.setAgeState(AgeState.CHILD);
            SocialContact contact = meet(game, leo);
            List<String> drawn = click(game, text("gui.mcasocial.relationship.affection.title"));
            assertTrue(drawn.contains(text("gui.mcasocial.relationship.category.child")), drawn::toString);
            assertFalse(button(game, text("gui.mcasocial.relationship.action.carino_nino_orgullo")).active);
            assertTrue(drawn.contains("Needs trust 20"), drawn::toString);
            assertFalse(drawn.contains(text("gui.mcasocial.relationship.action.romance_coquetear")));

            game.client.click(button(game, text("gui.mcasocial.relationship.action.carino_nino_dia")));
            Component result = line(game);
            // Trust is 8 before the action: success leaves 10 (+2) and rejection leaves 8. A trust
            // above 8 therefore means success.
            boolean success = contact.getTrust() > 8;
            assertEquals(success ? 10 : 8, contact.getTrust());
            assertEquals(success ? 1 : 0, contact.getAffinity());
            assertTrue(key(result).startsWith("chat.mcasocial.relationship.action.carino_nino_dia." + (success ? "success." : "reject")));
            // On success, both affinity and trust changes are shown, the trust one marked C in §b.
            assertTrue(result.getString().endsWith(success ? "§a(+1) §b(+2 C)" : "§e(0)"), result.getString());

            // Romance is refused outright for a child rather than locked by a score.
            result = act(game, leo, "romance_coquetear");
            assertEquals("chat.mcasocial.relationship.denied.romance", key(result));
            assertEquals(0, contact.getRomance());
        }
    }

    @Test
    void greetingFromConversationScreenScoresAndFarOrUnknownRequestsAreIgnored() {
        try (TestGame game = TestGame.start(dir)) {
            VillagerEntityMCA ana = game.villager("Ana");
            SocialContact contact = meet(game, ana);
            click(game, text("gui.mcasocial.conversation.title"));
            assertInstanceOf(FriendshipScreen.class, game.client.gui.screen());
            game.client.click(button(game, text("gui.mcasocial.friendship.greet")));
            Component result = line(game);
            assertTrue(key(result).startsWith("chat.mcasocial.amistad.saludo.face.normal."), key(result));
            assertTrue(result.getString().endsWith("§a(+2)"));
            assertEquals(2, contact.getAffinity());
            assertEquals(1.5F, lastSound(game).pitch());

            // An unknown action id is still taken by the handler, but it produces no chat line and
            // no points.
            assertTrue(ServerPlayNetworking.receive(game.player, new SocialInteractPacket(ana.getId(), "bailar", false)));
            // Nine blocks along x puts Ana out of reach, so the face-to-face humor action is
            // ignored as well.
            ana.setPos(9.0, 0.0, 0.0);
            assertTrue(ServerPlayNetworking.receive(game.player, new SocialInteractPacket(ana.getId(), "humor_imitar", false)));
            assertEquals(List.of(), game.chat());
            assertEquals(2, contact.getAffinity());
        }
    }

    @Test
    void remoteActionArrivesAfterItsDelay() {
        try (TestGame game = TestGame.start(dir)) {
            VillagerEntityMCA ana = game.villager("Ana");
            meet(game, ana);
            // At 200 blocks only the remote ContactInteractPacket path can reach her.
            ana.setPos(200.0, 0.0, 0.0);
            ISocialContacts contacts = SocialContactsCapability.get(game.player);
            // The smartphone in the default Short mode delivers 20 ticks later.
            assertTrue(ServerPlayNetworking.receive(game.player, new ContactInteractPacket(ana.getUUID(), "amistad_saludar", 0)));
            // The action waits in the pending list rather than being applied immediately.
            assertEquals(1, contacts.getPendingActions().size());
            game.tick(19);
            assertEquals(List.of(), game.chat());
            // By 25 ticks in total, past the 20-tick delay, the reply has arrived.
            game.tick(6);
            String reply = line(game).getString();
            // Remote replies carry the §9 SMS tag in place of the face-to-face speaker prefix.
            assertTrue(reply.startsWith("§9[SMS Ana] §f") && reply.endsWith("§a(+2)"), reply);
            assertEquals(2, contacts.getContact(ana.getUUID()).getAffinity());
            // Delivery removes the action from the pending list.
            assertEquals(List.of(), contacts.getPendingActions());
        }
    }

    @Test
    void spontaneousMessagesComeOnlyWhileTurnedOn() {
        try (TestGame game = TestGame.start(dir)) {
            meet(game, game.villager("Ana")).setAffinity(50);
            ISocialContacts contacts = SocialContactsCapability.get(game.player);
            // A check every 2400 ticks at 18%: 60 checks all miss less than once in 100,000 runs.
            int ticks = 60 * 2400;
            ServerPlayNetworking.receive(game.player, new UpdateSocialSettingsPacket(DeliveryDelayMode.SHORT, false, SocialPreferences.DEFAULT));
            // With spontaneous messages off, nothing is queued or sent over the whole span.
            game.tick(ticks);
            assertEquals(List.of(), contacts.getSpontaneousMessages());
            assertEquals(List.of(), game.chat());

            ServerPlayNetworking.receive(game.player, new UpdateSocialSettingsPacket(DeliveryDelayMode.SHORT, true, SocialPreferences.DEFAULT));
            // Stops at the first chat line, or after at most the same 144,000 ticks.
            for (int i = 0; i < ticks && game.chat().isEmpty(); i++) game.server.tick();
            // The queued message is marked delivered once it has been shown.
            assertTrue(contacts.getSpontaneousMessages().get(0).delivered());
            assertTrue(game.chat().get(0).startsWith(Component.translatable("chat.mcasocial.spontaneous.notification", "Ana").getString()), game.chat()::toString);
        }
    }

    @Test
    void friendsMilestoneIsAnnouncedOnceCrossed() {
        try (TestGame game = TestGame.start(dir)) {
            VillagerEntityMCA ana = game.villager("Ana");
            VillagerEntityMCA bea = game.villager("Bea");
            SocialContact friend = meet(game, ana);
            SocialContact other = meet(game, bea);
            // A greeting adds 2, so Ana goes from 49 to 51 and crosses 50, while Bea goes from 40
            // to 42 and stays below.
            friend.setAffinity(49);
            other.setAffinity(40);
            String reached = Component.translatable("chat.mcasocial.milestone.reached",
                    Component.translatable("chat.mcasocial.milestone.name.friends")).getString();

            assertTrue(ServerPlayNetworking.receive(game.player, new SocialInteractPacket(bea.getId(), "amistad_saludar", false)));
            // Bea's greeting must not produce the announcement.
            assertFalse(game.chat().contains(reached), game.chat()::toString);
            assertTrue(ServerPlayNetworking.receive(game.player, new SocialInteractPacket(ana.getId(), "amistad_saludar", false)));
            assertTrue(friend.getAffinity() >= 50);
            assertTrue(game.chat().contains(reached), game.chat()::toString);
            // The milestone is recorded only in the memory of the contact that crossed it.
            assertTrue(friend.getSocialMemory().milestones().has(RelationshipMilestones.Kind.FRIENDS));
            assertFalse(other.getSocialMemory().milestones().has(RelationshipMilestones.Kind.FRIENDS));
        }
    }
}
