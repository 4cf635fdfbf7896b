package com.ralsaria.mcasocial.social;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.Tag;

/**
 * NBT helpers shared by the social serializers. A UUID is kept as the game keeps it: an array of
 * four ints.
 */
public final class SocialNbt {
    /**
     * Passed as the type to contains to accept any numeric tag.
     */
    public static final int ANY_NUMERIC = 99;

    private SocialNbt() {}

    public static void putUuid(CompoundTag tag, String key, UUID uuid) {
        tag.putIntArray(key, UUIDUtil.uuidToIntArray(uuid));
    }

    public static boolean hasUuid(CompoundTag tag, String key) {
        return tag.get(key) instanceof IntArrayTag array && array.getAsIntArray().length == 4;
    }

    /**
     * Callers check hasUuid first.
     */
    public static UUID uuid(CompoundTag tag, String key) {
        return UUIDUtil.uuidFromIntArray(((IntArrayTag) tag.get(key)).getAsIntArray());
    }

    /**
     * True when the key holds a tag of the given type; 99 accepts any numeric type.
     */
    public static boolean contains(CompoundTag tag, String key, int type) {
        Tag value = tag.get(key);
        if (value == null) return false;
        return type == ANY_NUMERIC ? value instanceof NumericTag : value.getId() == type;
    }
}
