/*
 * Attaches one SocialContacts instance to its holder and exposes it only under the SOCIAL_CONTACTS
 * capability. NBT persistence is delegated entirely to the contacts object's own save and load.
 */
package com.ralsaria.mcasocial.social;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.util.LazyOptional;

public class SocialContactsProvider implements ICapabilitySerializable<CompoundTag> {

    private final SocialContacts contacts = new SocialContacts();
    /**
     * The same lazy optional is returned on every matching query, so all callers share this single
     * contacts instance.
     */
    private final LazyOptional<ISocialContacts> optional = LazyOptional.of(() -> contacts);

    @Override
    public @Nonnull
    <T> LazyOptional<T> getCapability(@Nonnull Capability<T> cap, @Nullable Direction side) {
        return cap == SocialContactsCapability.SOCIAL_CONTACTS ? optional.cast() : LazyOptional.empty();
    }

    @Override
    public CompoundTag serializeNBT() {
        return contacts.save();
    }

    @Override
    public void deserializeNBT(CompoundTag nbt) {
        contacts.load(nbt);
    }
}
