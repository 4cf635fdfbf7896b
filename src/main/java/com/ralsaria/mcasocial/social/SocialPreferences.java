/*
 * Holds immutable switches for memories and gifts plus three SocialFrequency settings, with null
 * frequencies replaced by NORMAL at construction. Each with* method returns a copy with one field
 * changed. save/load map the record to NBT and write/read to a network buffer; both store
 * frequencies by ordinal, so the order of SocialFrequency constants is part of both formats.
 */
package com.ralsaria.mcasocial.social;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;

public record SocialPreferences(boolean memoriesEnabled, boolean giftsEnabled, SocialFrequency messageFrequency,
                                SocialFrequency memoryFrequency,
                                SocialFrequency giftFrequency) {

    public static final SocialPreferences DEFAULT = new SocialPreferences(true, true, SocialFrequency.NORMAL,
            SocialFrequency.NORMAL, SocialFrequency.NORMAL);

    /**
     * Null frequencies become NORMAL so that save and write can call ordinal() without a null
     * check.
     */
    public SocialPreferences {
        messageFrequency = messageFrequency == null ? SocialFrequency.NORMAL : messageFrequency;
        memoryFrequency = memoryFrequency == null ? SocialFrequency.NORMAL : memoryFrequency;
        giftFrequency = giftFrequency == null ? SocialFrequency.NORMAL : giftFrequency;
    }

    public SocialPreferences withMemories(boolean value) { return new SocialPreferences(value, giftsEnabled, messageFrequency, memoryFrequency, giftFrequency); }
    public SocialPreferences withGifts(boolean value) { return new SocialPreferences(memoriesEnabled, value, messageFrequency, memoryFrequency, giftFrequency); }
    public SocialPreferences withMessages(SocialFrequency value) { return new SocialPreferences(memoriesEnabled, giftsEnabled, value, memoryFrequency, giftFrequency); }
    public SocialPreferences withMemoryFrequency(SocialFrequency value) { return new SocialPreferences(memoriesEnabled, giftsEnabled, messageFrequency, value, giftFrequency); }
    public SocialPreferences withGiftFrequency(SocialFrequency value) { return new SocialPreferences(memoriesEnabled, giftsEnabled, messageFrequency, memoryFrequency, value); }

    /**
     * Frequencies are stored as enum ordinals, so reordering or inserting SocialFrequency
     * constants changes what existing saved values mean.
     */
    public CompoundTag save() {
        var tag = new CompoundTag();
        tag.putBoolean("MemoriesEnabled", memoriesEnabled);
        tag.putBoolean("GiftsEnabled", giftsEnabled);
        tag.putInt("MessageFrequency", messageFrequency.ordinal());
        tag.putInt("MemoryFrequency", memoryFrequency.ordinal());
        tag.putInt("GiftFrequency", giftFrequency.ordinal());
        return tag;
    }

    public static SocialPreferences load(CompoundTag tag) {
        // A missing flag defaults to true, as in DEFAULT, while a present one keeps its stored
        // value; an empty tag therefore loads with the same values as DEFAULT.
        return new SocialPreferences(!tag.contains("MemoriesEnabled") || tag.getBooleanOr("MemoriesEnabled", false),
                !tag.contains("GiftsEnabled") || tag.getBooleanOr("GiftsEnabled", false),
                readFrequency(tag, "MessageFrequency"),
                readFrequency(tag, "MemoryFrequency"),
                readFrequency(tag, "GiftFrequency"));
    }

    /**
     * An absent or non-numeric key gives NORMAL; a numeric one goes through
     * SocialFrequency.fromOrdinal.
     */
    private static SocialFrequency readFrequency(CompoundTag tag, String key) { return SocialNbt.contains(tag, key, SocialNbt.ANY_NUMERIC) ? SocialFrequency.fromOrdinal(tag.getIntOr(key, 0)) : SocialFrequency.NORMAL; }

    /**
     * Field order must match read: two booleans, then the message, memory and gift frequencies as
     * var-ints.
     */
    public void write(FriendlyByteBuf buffer) {
        buffer.writeBoolean(memoriesEnabled);
        buffer.writeBoolean(giftsEnabled);
        buffer.writeVarInt(messageFrequency.ordinal());
        buffer.writeVarInt(memoryFrequency.ordinal());
        buffer.writeVarInt(giftFrequency.ordinal());
    }

    /**
     * Java evaluates constructor arguments left to right, so these reads consume the buffer in the
     * same order write produced it.
     */
    public static SocialPreferences read(FriendlyByteBuf buffer) {
        return new SocialPreferences(buffer.readBoolean(), buffer.readBoolean(),
                SocialFrequency.fromOrdinal(buffer.readVarInt()), SocialFrequency.fromOrdinal(buffer.readVarInt()),
                SocialFrequency.fromOrdinal(buffer.readVarInt()));
    }
}
