package com.ralsaria.mcasocial.social;

import com.ralsaria.mcasocial.item.ModItems;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Maps in-world social interface items to their interface types and back. */
public final class SocialDevices {

    private SocialDevices() {
    }

    /**
     * Returns interface types 0–4 for the five device items, and -1 for any other item. isDevice
     * relies on -1 being the only negative result.
     */
    public static int type(ItemStack stack) {
        if (stack.is(ModItems.SMARTPHONE)) {
            return 0;
        }
        if (stack.is(ModItems.CARTA)) {
            return 1;
        }
        if (stack.is(ModItems.CRYSTAL)) {
            return 2;
        }
        if (stack.is(ModItems.MAGIC_MIRROR)) {
            return 3;
        }
        if (stack.is(ModItems.GRIMOIRE)) {
            return 4;
        }
        return -1;
    }

    public static boolean isDevice(ItemStack stack) {
        return type(stack) >= 0;
    }

    /**
     * This is the inverse of type for 1–4. Any other value after normalize falls back to the
     * smartphone.
     */
    public static Item item(int interfaceType) {
        return switch (SocialInterfaceType.normalize(interfaceType)) {
            case 1 -> ModItems.CARTA;
            case 2 -> ModItems.CRYSTAL;
            case 3 -> ModItems.MAGIC_MIRROR;
            case 4 -> ModItems.GRIMOIRE;
            default -> ModItems.SMARTPHONE;
        };
    }
}
