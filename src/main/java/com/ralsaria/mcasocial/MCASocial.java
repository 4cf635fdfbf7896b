/*
 * Entry point shared by server and client: it registers a creative-mode tab and then wires up the
 * mod's subsystems. The tab is a static field, so it is registered when this class is initialized,
 * before onInitialize runs. onInitialize calls each subsystem's register method once, starting
 * with items and sounds, then packets, event listeners, config loading and commands.
 */
package com.ralsaria.mcasocial;

import com.ralsaria.mcasocial.item.ModItems;
import com.ralsaria.mcasocial.network.ModMessages;
import com.ralsaria.mcasocial.social.ReciprocalGiftEvents;
import com.ralsaria.mcasocial.social.SocialContactCommands;
import com.ralsaria.mcasocial.sound.ModSounds;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.creativetab.v1.FabricCreativeModeTab;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.CreativeModeTab;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MCASocial implements ModInitializer {
    public static final String MODID = "mcasocial";
    public static final Logger LOGGER = LoggerFactory.getLogger(MCASocial.MODID);

    /**
     * The icon and item list are lambdas, so the ModItems fields are read only when the tab builds
     * its icon or contents, not while this field is being initialized.
     */
    public static final CreativeModeTab SOCIAL_TAB = Registry.register(
            BuiltInRegistries.CREATIVE_MODE_TAB,
            Identifier.fromNamespaceAndPath(MCASocial.MODID, "mcasocial_tab"),
            FabricCreativeModeTab.builder()
                    .title(net.minecraft.network.chat.Component.translatable("creativetab.mcasocial_tab"))
                    .icon(() -> ModItems.SMARTPHONE.getDefaultInstance())
                    .displayItems((parameters, output) -> {
                        output.accept(ModItems.SMARTPHONE);
                        output.accept(ModItems.CARTA);
                        output.accept(ModItems.CRYSTAL);
                        output.accept(ModItems.MAGIC_MIRROR);
                        output.accept(ModItems.GRIMOIRE);
                    })
                    .build());

    @Override
    public void onInitialize() {
        MCASocial.LOGGER.info("Iniciando MCA Social en Fabric 26.2...");

        ModItems.register();
        ModSounds.register();
        ModMessages.registerPackets();
        // SocialEvents.register and SocialFeaturesConfig.register only attach listeners, so their
        // real work runs later, when ticks, interactions, deaths or server start fire.
        SocialEvents.register();
        ReciprocalGiftEvents.register();
        SocialFeaturesConfig.register();
        SocialContactCommands.register();
    }
}
