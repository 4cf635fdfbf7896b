/*
 * Converts between item stacks and integer interface-type codes. type checks a stack against each
 * device item in a fixed order and returns -1 for any other item, and isDevice is built on that.
 * item goes the other way after normalizing the code.
 */
package com.ralsaria.mcasocial.social;

import com.ralsaria.mcasocial.item.ModItems;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Maps in-world social interface items to their interface types and back. */
public final class SocialDevices {

    private SocialDevices() {
    }

    public static int type(ItemStack stack) {
        if (stack.is(ModItems.SMARTPHONE)) {
            return SocialInterfaceType.PHONE;
        }
        if (stack.is(ModItems.CARTA)) {
            return SocialInterfaceType.LETTER;
        }
        if (stack.is(ModItems.CRYSTAL)) {
            return SocialInterfaceType.CRYSTAL;
        }
        if (stack.is(ModItems.MAGIC_MIRROR)) {
            return SocialInterfaceType.MAGIC_MIRROR;
        }
        if (stack.is(ModItems.GRIMOIRE)) {
            return SocialInterfaceType.GRIMOIRE;
        }
        // isDevice counts any value of zero or more as a device, so this marker must stay
        // negative.
        return -1;
    }

    public static boolean isDevice(ItemStack stack) {
        return type(stack) >= 0;
    }

    /**
     * Any code that matches none of the four cases after normalize, including PHONE, falls through
     * to the smartphone.
     */
    public static Item item(int interfaceType) {
        return switch (SocialInterfaceType.normalize(interfaceType)) {
            case SocialInterfaceType.LETTER -> ModItems.CARTA;
            case SocialInterfaceType.CRYSTAL -> ModItems.CRYSTAL;
            case SocialInterfaceType.MAGIC_MIRROR -> ModItems.MAGIC_MIRROR;
            case SocialInterfaceType.GRIMOIRE -> ModItems.GRIMOIRE;
            default -> ModItems.SMARTPHONE;
        };
    }
}
