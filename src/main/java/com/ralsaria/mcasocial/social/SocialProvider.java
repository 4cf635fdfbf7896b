/*
 * Exposes one SocialData instance under SOCIAL_CAPABILITY and persists it as a flat compound tag
 * with one key per field. Reading tolerates older or partial saves: Romance and Personality keep
 * their current values when absent or blank, and Trust falls back to 8. The legacy owner is
 * restored from whether numeric Affinity or Trust entries exist, plus an optional owner entry.
 */
package com.ralsaria.mcasocial.social;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.util.LazyOptional;

public class SocialProvider implements ICapabilitySerializable<CompoundTag> {

    private final SocialData data = new SocialData();
    private final LazyOptional<ISocialData> optional = LazyOptional.of(() -> data);

    @Override
    public @Nonnull <T> LazyOptional<T> getCapability(@Nonnull Capability<T> cap, @Nullable Direction side) {
        return cap == SocialCapability.SOCIAL_CAPABILITY ? optional.cast() : LazyOptional.empty();
    }

    @Override
    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("Affinity", data.getAffinity());
        tag.m_128405_("Romance", data.getRomance());
        tag.m_128405_("Trust", data.getTrust());
        tag.m_128405_("Reputation", data.getReputation());
        tag.m_128359_("Personality", data.getPersonality());
        tag.m_128379_("HasUnlockedLetter", data.hasUnlockedLetter());
        tag.m_128405_("SelectedInterfaceId", data.getSelectedInterfaceId());
        // The owner key is written only when an owner exists, so reading checks for the key
        // instead of assuming it.
        if (data.legacyRelationshipOwner() != null) {
            tag.m_128362_("LegacyRelationshipOwner", data.legacyRelationshipOwner());
        }
        return tag;
    }

    @Override
    public void deserializeNBT(CompoundTag nbt) {
        data.setAffinity(nbt.m_128451_("Affinity"));
        if (nbt.m_128441_("Romance")) {
            data.setRomance(nbt.m_128451_("Romance"));
        }
        // 99 matches any numeric tag type
        data.setTrust(nbt.m_128425_("Trust", 99) ? nbt.m_128451_("Trust") : 8);
        data.setReputation(nbt.m_128451_("Reputation"));
        if (!nbt.m_128461_("Personality").isBlank()) {
            data.setPersonality(nbt.m_128461_("Personality"));
        }
        // The first argument is true when the tag held a numeric Affinity or Trust, marking it as
        // previously saved data; an empty tag passes false and null.
        data.restoreLegacyOwner(nbt.m_128425_("Affinity", 99) || nbt.m_128425_("Trust", 99),
                nbt.m_128403_("LegacyRelationshipOwner") ? nbt.m_128342_("LegacyRelationshipOwner") : null);
        data.setHasUnlockedLetter(nbt.m_128471_("HasUnlockedLetter"));
        data.setSelectedInterfaceId(nbt.m_128451_("SelectedInterfaceId"));
    }
}
