/*
 * Tests gifts handed to villagers through GiftInteractPacket. It covers how an item is classified
 * and rated against the contact's gift profile, how much romance and how many hearts the gift
 * gives, and that exactly one item leaves the stack. It also checks which gifts are refused, how
 * returns shrink over a day's gifts and reset the next day, and that quality tags still resolve
 * when the default locale is Turkish. Each gift test gives its villager a fixed personality and
 * gift profile first, so the ratings can be predicted.
 */
package com.ralsaria.mcasocial.social;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralsaria.mcasocial.TestGame;
import com.ralsaria.mcasocial.network.GiftInteractPacket;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SpawnEggItem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GiftInteractionTest {
    @TempDir
    Path dir;

    /** A Bea whose profile favours valuables; a "Normal" personality has no signature gift. */
    private static SocialContact bea(TestGame game, VillagerEntityMCA villager) {
        // The contact is resolved for this player and villager, and its personality and profile
        // are then overwritten so that earlier random values do not affect the ratings.
        SocialContact contact = SocialRelationshipService.resolve(game.player, villager, true);
        contact.setPersonality("Normal");
        contact.setGiftProfile("valuables", "food", "weapons");
        return contact;
    }

    private static void give(TestGame game, VillagerEntityMCA villager, Item item) {
        // The packet names the item only by its registry id, so the server has to find the stack
        // in the player's inventory itself. The receive call must report that the packet was
        // handled.
        String id = BuiltInRegistries.ITEM.getKey(item).toString();
        assertTrue(ServerPlayNetworking.receive(game.player, new GiftInteractPacket(villager.getId(), id, false)));
    }

    private static String lastLine(TestGame game) {
        // getString flattens the component, so the formatting codes in its literal text stay in
        // the string.
        return game.player.systemMessages.getLast().getString();
    }

    @Test
    void gemGiftIsRatedByPreferencesAndTaken() {
        try (TestGame game = TestGame.start(dir)) {
            // Prismarine crystals are in c:gems but in none of GiftCategory's own item lists.
            assertEquals(GiftCategory.VALUABLES, GiftCategory.classify(new ItemStack(Items.PRISMARINE_CRYSTALS)));
            VillagerEntityMCA villager = game.villager("Bea");
            SocialContact contact = bea(game, villager);
            ItemStack crystals = new ItemStack(Items.PRISMARINE_CRYSTALS, 3);
            // The stack is put in slot 7; the count falling from 3 to 2 below shows one item was
            // taken from that very stack.
            game.player.getInventory().setItem(7, crystals);

            give(game, villager, Items.PRISMARINE_CRYSTALS);
            assertEquals(2, crystals.getCount());
            // The villager's line starts with her name prefix and ends with the heart change, here
            // +10.
            assertTrue(lastLine(game).startsWith("§d<Bea> §f"), lastLine(game));
            assertTrue(lastLine(game).endsWith(" §d(+10 ♥)"), lastLine(game));
            assertEquals(10, contact.getRomance());
            // The same 10 is written both to the contact's romance and to the hearts MCA keeps for
            // the player.
            assertEquals(10, villager.getVillagerBrain().getMemoriesForPlayer(game.player).getHearts());
        }
    }

    @Test
    void aRatedPrimaryCategoryWinsAndQualityAddsValuables() {
        try (TestGame game = TestGame.start(dir)) {
            // A golden sword is a fine weapon: disliked weapons beat the valuables it adds.
            VillagerEntityMCA ana = game.villager("Ana");
            SocialContact anaContact = bea(game, ana);
            game.player.getInventory().setItem(1, new ItemStack(Items.GOLDEN_SWORD));
            give(game, ana, Items.GOLDEN_SWORD);
            // The result is negative (-4) even though a golden sword also counts as valuable: the
            // disliked weapon rating is what counts.
            assertTrue(lastLine(game).endsWith(" §c(-4 ♥)"), lastLine(game));
            assertEquals(-4, anaContact.getRomance());
            // A diamond pickaxe: neutral tools, lifted by the valuables its quality adds, plus 2.
            VillagerEntityMCA bea = game.villager("Bea");
            SocialContact beaContact = bea(game, bea);
            game.player.getInventory().setItem(2, new ItemStack(Items.DIAMOND_PICKAXE));
            give(game, bea, Items.DIAMOND_PICKAXE);
            // The romance gain here is 12.
            assertEquals(12, beaContact.getRomance());
            // The slot is empty afterwards, so the single pickaxe was taken.
            assertTrue(game.player.getInventory().getItem(2).isEmpty());
        }
    }

    @Test
    void spawnEggsAndAFifthGiftInADayAreRefused() {
        try (TestGame game = TestGame.start(dir)) {
            VillagerEntityMCA villager = game.villager("Bea");
            SocialContact contact = bea(game, villager);
            Identifier eggId = Identifier.withDefaultNamespace("villager_spawn_egg");
            // The registered villager spawn egg is used if there is one. Otherwise one is
            // registered here, so the refusal is tested either way.
            Item egg = BuiltInRegistries.ITEM.getValue(eggId) instanceof SpawnEggItem known ? known
                    : Registry.register(BuiltInRegistries.ITEM, eggId,
                    new SpawnEggItem(new Item.Properties().setId(ResourceKey.create(Registries.ITEM, eggId))));
            ItemStack eggs = new ItemStack(egg, 1);
            game.player.getInventory().setItem(3, eggs);
            give(game, villager, egg);
            // The count stays at 1 and the key is the invalid-gift one, so a spawn egg is refused
            // and not taken.
            assertEquals(1, eggs.getCount());
            assertEquals("chat.mcasocial.gift.invalid", game.player.systemMessages.getLast().getSiblings().getLast().getKey());

            ItemStack diamonds = new ItemStack(Items.DIAMOND, 6);
            game.player.getInventory().setItem(4, diamonds);
            // Five gifts take only four diamonds (6 to 2), because the fifth hits the daily limit.
            for (int gift = 0; gift < 5; gift++) give(game, villager, Items.DIAMOND);
            assertEquals(2, diamonds.getCount());
            // 10, then 5, 2 and 0 as the day's gifts add up.
            assertEquals(17, contact.getRomance());
            assertTrue(game.player.systemMessages.getLast().getSiblings().getLast().getKey()
                    .startsWith("chat.mcasocial.gift.personalized.limit."));

            // 24000 ticks is one Minecraft day. The next diamond is taken again at the full 10, so
            // romance goes from 17 to 27.
            game.server.overworld().setGameTime(game.server.overworld().getGameTime() + 24000);
            give(game, villager, Items.DIAMOND);
            assertEquals(1, diamonds.getCount());
            assertEquals(27, contact.getRomance());
        }
    }

    /** Run in a fresh class loader, so GiftQuality's tags are made while the locale is Turkish. */
    public static final class FineTaggedApple implements BooleanSupplier {
        @Override
        public boolean getAsBoolean() {
            // The apple is bound to the fine quality tag in this loader's copy of the game classes
            // before GiftQuality evaluates it.
            ItemTags.bind(TagKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("mcasocial", "gifts/quality/fine")), Items.APPLE);
            return GiftQuality.evaluate(new ItemStack(Items.APPLE)) == GiftQuality.FINE;
        }
    }

    @Test
    void qualityTagsRateGiftsUnderATurkishLocale() throws Exception {
        Locale locale = Locale.getDefault();
        // The class path is rebuilt as URLs so the new loader loads the game and mod classes
        // again. With the platform loader as parent, no application classes are shared, and
        // GiftQuality's static setup runs again under the changed locale.
        String[] entries = System.getProperty("java.class.path").split(File.pathSeparator);
        URL[] classPath = new URL[entries.length];
        for (int i = 0; i < entries.length; i++) classPath[i] = Path.of(entries[i]).toUri().toURL();
        // Turkish is chosen because locale-sensitive case conversion treats the letter i
        // differently there.
        Locale.setDefault(Locale.forLanguageTag("tr-TR"));
        try (URLClassLoader fresh = new URLClassLoader(classPath, ClassLoader.getPlatformClassLoader())) {
            assertTrue(((BooleanSupplier) fresh.loadClass(FineTaggedApple.class.getName()).getConstructor().newInstance()).getAsBoolean());
        } finally {
            // The default locale is restored even on failure, so later tests in the same JVM are
            // not affected.
            Locale.setDefault(locale);
        }
    }
}
