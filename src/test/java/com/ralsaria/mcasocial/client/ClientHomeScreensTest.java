/*
 * Client screen tests that begin on a device's home screen, opened by holding the device and using
 * it. They cover navigation from the home buttons, each settings change going to the server and
 * coming back, settings locked by a server config file, and converting the held device through
 * every interface style.
 */
package com.ralsaria.mcasocial.client;

import static com.ralsaria.mcasocial.client.ClientUi.*;
import static org.junit.jupiter.api.Assertions.*;

import com.ralsaria.mcasocial.TestGame;
import com.ralsaria.mcasocial.item.ModItems;
import com.ralsaria.mcasocial.social.DeliveryDelayMode;
import com.ralsaria.mcasocial.social.ISocialContacts;
import com.ralsaria.mcasocial.social.SocialContactsCapability;
import com.ralsaria.mcasocial.social.SocialDevices;
import com.ralsaria.mcasocial.social.SocialFrequency;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClientHomeScreensTest {
    @TempDir
    Path dir;

    private static TestGame home(Path dir, net.minecraft.world.item.Item device) {
        TestGame game = start(dir);
        game.hold(device);
        // Using the device is what opens its home screen.
        game.player.useItem(InteractionHand.MAIN_HAND);
        return game;
    }

    @Test
    void homeButtonsOpenContactsInboxStyleAndSettings() {
        try (TestGame game = home(dir, ModItems.CARTA)) {
            screen(game.client, SocialHomeScreen.class);
            assertTrue(drawn(game.client).contains(tr("gui.mcasocial.home.card_title")));
            press(game.client, "gui.mcasocial.home.contacts");
            screen(game.client, ContactListScreen.class);
            // Using the card again brings back its home, from which the inbox is opened.
            game.player.useItem(InteractionHand.MAIN_HAND);
            press(game.client, "gui.mcasocial.home.inbox");
            screen(game.client, InboxScreen.class);
            press(game.client, "gui.mcasocial.back");
            screen(game.client, SocialHomeScreen.class);
            press(game.client, "gui.mcasocial.home.interface_style");
            screen(game.client, InterfaceSettingsScreen.class);
            // Going back from interface style returns to the home screen, where the settings
            // button is found.
            press(game.client, "gui.mcasocial.back");
            press(game.client, "gui.mcasocial.settings.title");
            screen(game.client, SocialSettingsScreen.class);
            // The grimoire's home is the book.
            game.hold(ModItems.GRIMOIRE);
            game.player.useItem(InteractionHand.MAIN_HAND);
            screen(game.client, GrimoireScreen.class);
        }
    }

    /** Every settings change goes to the server, which stores it and syncs it back to the open screen. */
    @Test
    void settingsSendEachChangeAndShowTheServersReply() {
        try (TestGame game = home(dir, ModItems.SMARTPHONE)) {
            ISocialContacts stored = SocialContactsCapability.get(game.player);
            press(game.client, "gui.mcasocial.settings.title");
            press(game.client, "gui.mcasocial.settings.section.messages");
            press(game.client, "gui.mcasocial.settings.delay.button");
            // One press moves SHORT on to the next mode, so SHORT is the starting value. The value
            // is read from the server-side store.
            assertEquals(DeliveryDelayMode.SHORT.next(), stored.getDeliveryDelayMode());
            assertTrue(drawn(game.client).contains(tr(DeliveryDelayMode.SHORT.next().translationKey())));
            press(game.client, "gui.mcasocial.settings.frequency");
            // Message frequency starts at NORMAL, and one press moves it on once.
            assertEquals(SocialFrequency.NORMAL.next(), stored.getPreferences().messageFrequency());
            press(game.client, "gui.mcasocial.settings.spontaneous");
            assertFalse(stored.isSpontaneousEnabled());
            // Turning spontaneous messages off disables their frequency button.
            assertFalse(widget(game.client, "gui.mcasocial.settings.frequency").active);
            press(game.client, "gui.mcasocial.back");
            press(game.client, "gui.mcasocial.settings.section.memories");
            press(game.client, "gui.mcasocial.settings.memories");
            assertFalse(stored.getPreferences().memoriesEnabled());
            press(game.client, "gui.mcasocial.back");
            press(game.client, "gui.mcasocial.settings.section.gifts");
            // The gifts section has its own frequency button under the same key, and it changes
            // giftFrequency rather than messageFrequency.
            press(game.client, "gui.mcasocial.settings.frequency");
            assertEquals(SocialFrequency.NORMAL.next(), stored.getPreferences().giftFrequency());
            press(game.client, "gui.mcasocial.settings.gifts");
            assertFalse(stored.getPreferences().giftsEnabled());
            // The client's settings state must match the stored preferences after the server syncs
            // them.
            assertEquals(stored.getPreferences(), ClientSocialSettings.state().preferences());
            press(game.client, "gui.mcasocial.back");
            press(game.client, "gui.mcasocial.back");
            screen(game.client, SocialHomeScreen.class);
        }
    }

    @Test
    void settingsTheServerTurnsOffAreLocked() throws Exception {
        // TestGame puts the world in dir/world, so the file must sit there before the game starts.
        Path config = dir.resolve("world/serverconfig/mcasocial-server.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "importantMemories=false\nreciprocalGifts=false\n");
        try (TestGame game = home(dir, ModItems.SMARTPHONE)) {
            press(game.client, "gui.mcasocial.settings.title");
            for (String section : new String[] {"memories", "gifts"}) {
                press(game.client, "gui.mcasocial.settings.section." + section);
                // Clicking the disabled toggle returns false, and the screen draws the locked
                // notice.
                assertFalse(game.client.click(widget(game.client, "gui.mcasocial.settings." + section)), section);
                assertTrue(drawn(game.client).contains(tr("gui.mcasocial.settings.locked")), section);
                press(game.client, "gui.mcasocial.back");
            }
            // Locking on the server does not change the player's stored preference, which stays
            // on.
            assertTrue(SocialContactsCapability.get(game.player).getPreferences().memoriesEnabled());
        }
    }

    /** Interface style converts the held device; the server's sync opens the new device's home. */
    @Test
    void interfaceStyleMorphsIntoEachDevice() {
        try (TestGame game = home(dir, ModItems.SMARTPHONE)) {
            // Item and count pairs are put in the inventory ahead of the four conversions.
            give(game, Items.PAPER, 4, Items.LEATHER, 1, Items.AMETHYST_SHARD, 5, Items.DIAMOND, 1,
                Items.ENDER_PEARL, 1, Items.GOLD_INGOT, 8, Items.GLASS_PANE, 1, Items.REDSTONE, 1, Items.BOOK, 1, Items.FEATHER, 1);
            for (int target = 1; target <= 4; target++) {
                press(game.client, "gui.mcasocial.home.interface_style");
                // The fourth target's row is only reached after scrolling.
                if (target == 4) scrollDown(game.client);
                // Rows list the devices in order; the current one has no "Convert".
                clickText(game.client, "gui.mcasocial.menu.convert", target == 4 ? 2 : target - 1);
                assertSame(SocialDevices.item(target), game.player.getMainHandItem().getItem());
                // The grimoire opens its own book screen instead of SocialHomeScreen, which is
                // checked after the loop.
                if (target == 4) break;
                screen(game.client, SocialHomeScreen.class);
                assertTrue(drawn(game.client).contains(tr(SocialInterfaceTheme.fromId(target).homeTitleKey())));
            }
            screen(game.client, GrimoireScreen.class);
            assertTrue(drawn(game.client).contains(tr("gui.mcasocial.grimoire.welcome")));
        }
    }
}
