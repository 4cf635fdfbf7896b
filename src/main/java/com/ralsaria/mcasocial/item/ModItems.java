/*
 * Registers five items in the `mcasocial` namespace as static constants, each limited to a stack
 * of one. Registration runs during class initialisation, so calling the empty `register()` is what
 * forces it to happen at a chosen point in startup.
 */
package com.ralsaria.mcasocial.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;

public final class ModItems {
    public static final Item SMARTPHONE = create("smartphone");
    public static final Item CARTA = create("carta");
    public static final Item CRYSTAL = create("crystal");
    public static final Item MAGIC_MIRROR = create("magic_mirror");
    public static final Item GRIMOIRE = create("grimoire");

    private static Item create(String name) {
        Identifier id = Identifier.fromNamespaceAndPath("mcasocial", name);
        return Registry.register(BuiltInRegistries.ITEM, id,
                new Item(new Item.Properties().setId(ResourceKey.create(Registries.ITEM, id)).stacksTo(1)));
    }

    public static void register() {}
}
