/*
 * Checks the villager profile screens of the four devices and the menus reached from them, in the
 * 640x360 GUI set up by ClientUi.start. Interacting with a villager while holding a device sends
 * an OpenSocialScreenPacket whose interfaceType is that device's index in DEVICES and opens the
 * matching entry of PROFILES. Tests then press labelled buttons or click at computed coordinates
 * and check the next screen, chat lines, inventory or stored contact. The gear test also uses the
 * array order, turning each device into the next. A screenshot hook and a polling loop cover the
 * portrait photo written to disk.
 */
package com.ralsaria.mcasocial.client;

import static com.ralsaria.mcasocial.client.ClientUi.*;
import static org.junit.jupiter.api.Assertions.*;

import com.ralsaria.mcasocial.TestGame;
import com.ralsaria.mcasocial.item.ModItems;
import com.ralsaria.mcasocial.network.OpenSocialScreenPacket;
import com.ralsaria.mcasocial.social.GiftCategory;
import com.ralsaria.mcasocial.social.SocialContactsCapability;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.IntBinaryOperator;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClientProfileScreensTest {
    @TempDir
    Path dir;

    /**
     * Index order matters: it must match PROFILES and the interfaceType each device sends, and the
     * gear test turns DEVICES[n] into DEVICES[n + 1].
     */
    private static final Item[] DEVICES = {ModItems.SMARTPHONE, ModItems.CARTA, ModItems.CRYSTAL, ModItems.MAGIC_MIRROR};
    private static final List<Class<? extends Screen>> PROFILES =
        List.of(SocialScreen.class, CardSocialScreen.class, CrystalSocialScreen.class, MagicMirrorSocialScreen.class);

    /**
     * Unlike the list tests' helper, this neither equips a device nor closes the screen, so the
     * opened profile stays up for the caller.
     */
    private static void meet(TestGame game, VillagerEntityMCA villager) {
        game.player.interactOn(villager, InteractionHand.MAIN_HAND);
    }

    @Test
    void eachDeviceOpensItsProfileAndEachButtonItsScreen() {
        String[] buttons = {"gui.mcasocial.conversation.title", "gui.mcasocial.relationship.romance.title", "gui.mcasocial.humor.title",
            "gui.mcasocial.conflict.title", "gui.mcasocial.btn_gift", "gui.mcasocial.discovery.button"};
        // Paired with buttons by index: buttons[i] must open opens.get(i).
        List<Class<? extends Screen>> opens = List.of(FriendshipScreen.class, RelationshipScreen.class, HumorScreen.class,
            ConflictScreen.class, GiftScreen.class, ContactInsightScreen.class);
        try (TestGame game = start(dir)) {
            VillagerEntityMCA ana = game.villager("Ana");
            for (int device = 0; device < DEVICES.length; device++) {
                game.hold(DEVICES[device]);
                // Every button is tried from a freshly opened profile, since pressing one leaves
                // the profile behind.
                for (int i = 0; i < buttons.length; i++) {
                    meet(game, ana);
                    // The phone sends 0 and the magic mirror 3, following DEVICES.
                    assertEquals(device, game.lastSent(OpenSocialScreenPacket.class).interfaceType);
                    screen(game.client, PROFILES.get(device));
                    assertTrue(drawn(game.client).contains("Ana"));
                    press(game.client, buttons[i]);
                    screen(game.client, opens.get(i));
                }
                // Get to know goes back to the very profile screen it came from.
                press(game.client, "gui.mcasocial.back");
                screen(game.client, PROFILES.get(device));
            }
        }
    }

    /** The gear's menu sends a morph; the server swaps the device, and its sync turns the open profile into the new one. */
    @Test
    void gearMenusMorphTheProfileIntoTheNextDevice() {
        try (TestGame game = start(dir)) {
            VillagerEntityMCA ana = game.villager("Ana");
            game.hold(ModItems.SMARTPHONE);
            // Items handed over up front so each of the three conversions can go ahead; afterwards
            // only the held item is checked.
            give(game, Items.PAPER, 4, Items.LEATHER, 1, Items.AMETHYST_SHARD, 4, Items.DIAMOND, 1, Items.ENDER_PEARL, 1,
                Items.GOLD_INGOT, 6, Items.GLASS_PANE, 1, Items.REDSTONE, 1);
            meet(game, ana);
            // Gear centres (phone 157x251 at +129,+18; card 165x279 at +134,+24; crystal 160x278 at +121,+11 size 32) on 640x360.
            int[][] gears = {{378, 80}, {379, 72}, {377, 68}};
            for (int device = 0; device < 3; device++) {
                // The pauses let the profile and then the gear's menu finish showing before each
                // click lands.
                sleep(360);
                game.client.clickAt(gears[device][0], gears[device][1]);
                sleep(210);
                // Clicks the copy of the convert label at index device, so the third drawn copy
                // for the crystal; the helper fails if fewer copies are drawn.
                clickText(game.client, "gui.mcasocial.menu.convert", device);
                // The open profile turns into the next device's screen without another
                // interaction, and the main hand now holds that device.
                screen(game.client, PROFILES.get(device + 1));
                assertSame(DEVICES[device + 1], game.player.getMainHandItem().getItem());
                assertTrue(drawn(game.client).contains("Ana"));
            }
            // After the last conversion the magic mirror's profile leads on to the interface
            // settings.
            press(game.client, "gui.mcasocial.home.interface_style");
            screen(game.client, InterfaceSettingsScreen.class);
        }
    }

    /** Rows the other menus lead to: topics and insults are choice lists, conflict rows send at once; each reaches the server. */
    @Test
    void topicAndConflictChoicesSendTheirActionToTheVillager() {
        // Each path is the sequence of labels to press; its last entry names the action in failure
        // messages.
        String[][] paths = {
            {"gui.mcasocial.conversation.title", "gui.mcasocial.narrative.topics", "gui.mcasocial.narrative.topic.interests"},
            {"gui.mcasocial.conflict.title", "gui.mcasocial.conflict.criticize"},
            {"gui.mcasocial.conflict.title", "gui.mcasocial.conflict.insult", "gui.mcasocial.narrative.insult.light"}};
        try (TestGame game = start(dir)) {
            VillagerEntityMCA ana = game.villager("Ana");
            game.hold(ModItems.SMARTPHONE);
            for (String[] path : paths) {
                meet(game, ana);
                // Chat size before the path; the first new line must be Ana's.
                int said = game.chat().size();
                for (String step : path) press(game.client, step);
                String action = path[path.length - 1];
                // Sending the final choice closes the screen.
                assertNull(game.client.gui.screen(), action);
                // Her answer comes first; a milestone line may follow it.
                assertTrue(game.chat().size() > said && game.chat().get(said).contains("<Ana>"), action);
            }
        }
    }

    /** Back in each menu returns to the profile of the device in hand, here the card; a choice list returns to its menu. */
    @Test
    void actionMenusGoBackToTheDeviceTheyCameFrom() {
        // The card is held, so back from each menu must land on the card profile, not the phone's.
        String[] menus = {"gui.mcasocial.conversation.title", "gui.mcasocial.relationship.romance.title", "gui.mcasocial.humor.title"};
        try (TestGame game = start(dir)) {
            VillagerEntityMCA ana = game.villager("Ana");
            game.hold(ModItems.CARTA);
            for (String menu : menus) {
                meet(game, ana);
                press(game.client, menu);
                // These three menus use the friendship back label; the insult list and conflict
                // menu below use the plain back label.
                press(game.client, "gui.mcasocial.friendship.back");
                screen(game.client, CardSocialScreen.class);
            }
            press(game.client, "gui.mcasocial.conflict.title");
            press(game.client, "gui.mcasocial.conflict.insult");
            // Back from the insult choices lands on the conflict menu, and one more back reaches
            // the card profile.
            press(game.client, "gui.mcasocial.back");
            screen(game.client, ConflictScreen.class);
            press(game.client, "gui.mcasocial.back");
            screen(game.client, CardSocialScreen.class);
        }
    }

    @Test
    void giftScreenListsGiftableItemsAndGivesTheClickedOne() {
        try (TestGame game = start(dir)) {
            VillagerEntityMCA ana = game.villager("Ana");
            game.hold(ModItems.SMARTPHONE);
            give(game, Items.APPLE, 3);
            meet(game, ana);
            press(game.client, "gui.mcasocial.btn_gift");
            screen(game.client, GiftScreen.class);
            var shown = game.client.renderFrame(-1, -1).items();
            // Only the apples are listed, so the held phone is not offered as a gift.
            assertEquals(1, shown.size());
            assertTrue(shown.get(0).is(Items.APPLE));
            int said = game.chat().size();
            // First slot of the 9x4 grid of 26 px slots, 4 apart, centred 10 px low on 640x360.
            game.client.clickAt((640 - 266) / 2 + 13, (360 - 116) / 2 + 10 + 13);
            assertNull(game.client.gui.screen());
            // The apples sit in slot 1, after the held phone, and one of the three has been given.
            assertEquals(2, game.player.getInventory().getItem(1).getCount());
            assertTrue(game.chat().size() > said);
        }
    }

    @Test
    void insightShowsWhatTheVillagerHasRevealed() {
        try (TestGame game = start(dir)) {
            VillagerEntityMCA ana = game.villager("Ana");
            game.hold(ModItems.CRYSTAL);
            meet(game, ana);
            press(game.client, "gui.mcasocial.conversation.title");
            // Asking about interests must raise the knowledge level above zero before the insight
            // screen is checked.
            press(game.client, "gui.mcasocial.discovery.ask_interests");
            var contact = SocialContactsCapability.get(game.player).getContact(ana.getUUID());
            assertTrue(contact.getKnowledgeLevel() > 0);
            // Interacting again reopens the crystal profile to reach the insight button.
            meet(game, ana);
            press(game.client, "gui.mcasocial.discovery.button");
            String text = shown(game.client);
            assertTrue(text.contains(tr("gui.mcasocial.discovery.stage." + contact.getKnowledgeLevel())), text);
            // The favourite gift category is only checked from level 2 on; below that just the
            // stage text is.
            if (contact.getKnowledgeLevel() >= 2) {
                assertTrue(text.contains(tr(GiftCategory.fromId(contact.getFavoriteGiftCategory()).translationKey())), text);
            }
        }
    }

    /** The profile's portrait draws the villager, then keeps a screenshot of that square as a PNG under the game folder. */
    @Test
    void portraitDrawsTheVillagerAndSavesItsPhoto() throws Exception {
        // Full alpha, red = x*5 mod 256, green = y*7 mod 256, blue 0: at (570, 218) red is 2850 &
        // 255 = 34 and green is 1526 & 255 = 246, so a photo pixel shows where it was taken.
        IntBinaryOperator scene = (x, y) -> 0xFF000000 | (x * 5 & 255) << 16 | (y * 7 & 255) << 8;
        try (TestGame game = start(dir)) {
            VillagerEntityMCA ana = game.villager("Ana");
            game.hold(ModItems.SMARTPHONE);
            meet(game, ana);
            // The photo's pixels are checked against this pattern; the finally block clears it
            // even when an assertion fails.
            Screenshot.paint(scene);
            sleep(360);
            Path folder = game.client.gameDirectory.toPath().resolve("mcasocial/portraits");
            boolean drawn = false;
            NativeImage photo = null;
            // Polls every 20 ms for up to five seconds until the photo reads, noting along the way
            // whether any frame drew Ana.
            for (long end = System.currentTimeMillis() + 5_000; photo == null && System.currentTimeMillis() < end; sleep(20)) {
                drawn |= game.client.renderFrame(-1, -1).entities().contains(ana);
                photo = readPhoto(folder, ana.getUUID() + ".png");
            }
            assertTrue(drawn);
            assertNotNull(photo);
            // The 36 px inner square at (267, 91) of the 640x360 GUI is 72 framebuffer pixels at scale 2.
            assertEquals(72, photo.getWidth());
            // The photo's centre (36, 36) maps to framebuffer (534 + 36, 182 + 36), the square's
            // origin (267, 91) doubled.
            assertEquals(scene.applyAsInt(534 + 36, 182 + 36), photo.getPixel(36, 36));
        } finally {
            Screenshot.paint(null);
        }
    }

    /**
     * Returns null while the folder or file is missing or the file cannot be read yet, so the
     * caller keeps polling; the walk finds the file at any depth under the folder.
     */
    private static NativeImage readPhoto(Path folder, String name) throws IOException {
        if (!Files.isDirectory(folder)) return null;
        try (var files = Files.walk(folder)) {
            Path file = files.filter(path -> path.getFileName().toString().equals(name)).findFirst().orElse(null);
            if (file == null) return null;
            try (var in = Files.newInputStream(file)) {
                return NativeImage.read(in);
            } catch (IOException stillWriting) {
                return null;
            }
        }
    }
}
