/*
 * Sets up a deferred creative-tab register and one tab built from a supplier, so the icon and item
 * list are only resolved when the game constructs the tab. The entry exists only once register
 * hands the deferred register to the mod event bus.
 */
package com.ralsaria.mcasocial.item;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The mod's only creative tab, registered under the "mcasocial" namespace. Its entries are read
 * from ModItems only when the tab is built.
 */
public class ModCreativeTabs {
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS = 
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "mcasocial");

    /**
     * The returned supplier yields the tab only after the registry event has run.
     */
    public static final Supplier<CreativeModeTab> MCA_SOCIAL_TAB = CREATIVE_MODE_TABS.register("mcasocial_tab", 
            () -> CreativeModeTab.builder()
                .title(Component.translatable("creativetab.mcasocial_tab"))
                .icon(() -> new ItemStack((ItemLike) ModItems.SMARTPHONE))
                .displayItems((parameters, output) -> {
                    // The accept calls set the order the entries appear in the tab, smartphone
                    // first, matching the icon.
                    output.accept((ItemLike) ModItems.SMARTPHONE);
                    output.accept((ItemLike) ModItems.CARTA);
                    output.accept((ItemLike) ModItems.CRYSTAL);
                    output.accept((ItemLike) ModItems.MAGIC_MIRROR);
                    output.accept((ItemLike) ModItems.GRIMOIRE);
                }).build());

    /**
     * Call this during mod construction, before registry events fire, or the tab is never
     * registered.
     */
    public static void register(IEventBus modEventBus) {
        CREATIVE_MODE_TABS.register(modEventBus);
    }
}
