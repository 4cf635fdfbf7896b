/*
 * Serves as the mod's entry point. The loader constructs it with a loading context, and the
 * constructor registers a server config spec. It then hands the item, sound and creative-tab
 * deferred registers to the mod event bus so their entries are created at registry time. A
 * creative tab is declared statically with the smartphone as its icon and five items as its
 * contents. Network message registration waits for the common setup event.
 */
package com.ralsaria.mcasocial;

import com.ralsaria.mcasocial.item.ModItems;
import com.ralsaria.mcasocial.network.ModMessages;
import com.ralsaria.mcasocial.sound.ModSounds;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

@Mod(MCASocialExpansion.MODID)
public class MCASocialExpansion {

    public static final String MODID = "mcasocial";

    /**
     * Entries here only come into being once this register is attached to the mod event bus in the
     * constructor.
     */
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS = DeferredRegister.create(Registries.f_279569_, MODID);

    /**
     * The icon and contents are given as lambdas so the ModItems entries are looked up only when
     * the tab is built, after item registration has run.
     */
    public static final RegistryObject<CreativeModeTab> SOCIAL_TAB = CREATIVE_MODE_TABS.register("mcasocial_tab",
            () -> CreativeModeTab.builder().m_257941_(Component.m_237115_("creativetab.mcasocial_tab"))
                    .withTabsBefore(CreativeModeTabs.f_256797_)
                    .m_257737_(() -> ModItems.SMARTPHONE.m_7968_())
                    .m_257501_((parameters, output) -> {
                        output.m_246326_(ModItems.SMARTPHONE);
                        output.m_246326_(ModItems.CARTA);
                        output.m_246326_(ModItems.CRYSTAL);
                        output.m_246326_(ModItems.MAGIC_MIRROR);
                        output.m_246326_(ModItems.GRIMOIRE);
                    })
                    .m_257652_()
    );

    public MCASocialExpansion(FMLJavaModLoadingContext context) {
        IEventBus modEventBus = context.getModEventBus();
        context.registerConfig(ModConfig.Type.SERVER, SocialFeaturesConfig.SPEC);

        ModItems.register(modEventBus);
        ModSounds.register(modEventBus);
        CREATIVE_MODE_TABS.register(modEventBus);

        modEventBus.addListener(this::commonSetup);
    }

    private void commonSetup(final FMLCommonSetupEvent event) {
        // enqueueWork defers the registration to the main thread, since setup events can be
        // dispatched in parallel across mods.
        event.enqueueWork(() -> ModMessages.register());
    }
}
