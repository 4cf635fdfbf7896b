/*
 * Keeps a persisted set of UUIDs in the overworld's saved-data storage, shared by every caller
 * through get. UUIDs are added with mark and removed with unmark. The set is written as a list of
 * UUID strings under "Uuids" and read back by load.
 */
package com.ralsaria.mcasocial.social;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public final class DeceasedVillagers extends SavedData {
    private static final String DATA_NAME = "mcasocial_deceased_villagers";
    /**
     * Builds a fresh empty set through the no-argument constructor, and converts to and from the
     * stored tag through load and save.
     */
    private static final SavedDataType<DeceasedVillagers> TYPE = new SavedDataType<>(Identifier.withDefaultNamespace(DATA_NAME), DeceasedVillagers::new, CompoundTag.CODEC.xmap(DeceasedVillagers::load, DeceasedVillagers::save), DataFixTypes.LEVEL);
    private final Set<UUID> uuids = new HashSet<>();

    public static DeceasedVillagers get(MinecraftServer server) {
        // Returns the instance held by the overworld's storage and creates an empty one on first
        // access, so the set is world-wide rather than per dimension.
        return server.overworld().getDataStorage().computeIfAbsent(TYPE);
    }

    private static DeceasedVillagers load(CompoundTag tag) {
        DeceasedVillagers data = new DeceasedVillagers();
        ListTag list = tag.getListOrEmpty("Uuids");
        for (int i = 0; i < list.size(); i++) {
            try {
                // A missing or non-string element falls back to the empty string, which fromString
                // rejects, so it is skipped along with malformed entries.
                data.uuids.add(UUID.fromString(list.getString(i).orElse("")));
            } catch (IllegalArgumentException ignored) {
                // Malformed entries are skipped.
            }
        }
        return data;
    }

    public boolean contains(UUID uuid) { return uuids.contains(uuid); }
    /**
     * Marks the data dirty only when the set actually changed, so marking or unmarking the same
     * UUID again doesn't force a save.
     */
    public void mark(UUID uuid) { if (uuids.add(uuid)) setDirty(); }
    public void unmark(UUID uuid) { if (uuids.remove(uuid)) setDirty(); }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        ListTag list = new ListTag();
        uuids.forEach(uuid -> list.add(StringTag.valueOf(uuid.toString())));
        tag.put("Uuids", list);
        return tag;
    }
}
