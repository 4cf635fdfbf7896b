/*
 * Registers two NeoForge data attachments under the mcasocial namespace: per-entity social data
 * and player social contacts. Each starts empty through its constructor and is persisted by
 * wrapping its own NBT round trip in a CompoundTag codec. Saving calls serializeNBT; loading
 * builds a fresh object and fills it with deserializeNBT. ATTACHMENT_TYPES must be registered on
 * the mod event bus before the suppliers can resolve.
 */
package com.ralsaria.mcasocial.social;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public class SocialAttachments {
    public static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES = DeferredRegister.create(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, "mcasocial");

    private static final Codec<SocialData> SOCIAL_DATA_CODEC = CompoundTag.CODEC.xmap(tag -> {
        SocialData data = new SocialData();
        // The registry lookup provider argument is passed as null in both directions.
        data.deserializeNBT(null, tag);
        return data;
    }, data -> data.serializeNBT(null));
    private static final Codec<SocialContacts> SOCIAL_CONTACTS_CODEC = CompoundTag.CODEC.xmap(tag -> {
        SocialContacts contacts = new SocialContacts();
        contacts.deserializeNBT(null, tag);
        return contacts;
    }, contacts -> contacts.serializeNBT(null));

    /**
     * assumeMapUnsafe treats the compound codec as a map codec, which works because every value it
     * encodes is a CompoundTag.
     */
    public static final Supplier<AttachmentType<SocialData>> SOCIAL_DATA = ATTACHMENT_TYPES.register(
            "social_data",
            () -> AttachmentType.builder(SocialData::new).serialize(
                    MapCodec.assumeMapUnsafe(SOCIAL_DATA_CODEC)
            ).build()
    );

    public static final Supplier<AttachmentType<SocialContacts>> SOCIAL_CONTACTS = ATTACHMENT_TYPES.register(
            "social_contacts",
            () -> AttachmentType.builder(SocialContacts::new).serialize(
                    MapCodec.assumeMapUnsafe(SOCIAL_CONTACTS_CODEC)
            ).build()
    );
}
