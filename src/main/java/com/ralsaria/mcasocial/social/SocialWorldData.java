/*
 * Server-wide saved data kept in the overworld's data storage. It maps entity UUIDs to SocialData
 * and player UUIDs to SocialContacts. The codec converts between this object and a CompoundTag
 * through save and load.
 */
package com.ralsaria.mcasocial.social;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public final class SocialWorldData extends SavedData {
    private static final String DATA_NAME = "mcasocial_data";

    /**
     * The codec maps a CompoundTag to and from this class through load and save.
     */
    private static final SavedDataType<SocialWorldData> TYPE = new SavedDataType<>(
        Identifier.withDefaultNamespace(DATA_NAME),
        SocialWorldData::new,
        CompoundTag.CODEC.xmap(SocialWorldData::load, SocialWorldData::save),
        DataFixTypes.LEVEL
    );

    private final Map<UUID, SocialData> entityData = new HashMap<>();
    private final Map<UUID, SocialContacts> playerContacts = new HashMap<>();

    public static SocialWorldData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(TYPE);
    }

    /**
     * Marks the data dirty before returning, because callers may change the returned object. A
     * missing entry is created empty on first access.
     */
    public SocialData getEntityData(UUID uuid) {
        setDirty();
        return entityData.computeIfAbsent(uuid, ignored -> new SocialData());
    }

    public SocialContacts getPlayerContacts(UUID uuid) {
        setDirty();
        return playerContacts.computeIfAbsent(uuid, ignored -> new SocialContacts());
    }

    /**
     * Only the concrete SocialData is stored, while any other ISocialData is ignored. The data is
     * still marked dirty either way.
     */
    public void setEntityData(UUID uuid, ISocialData data) {
        if (data instanceof SocialData socialData) {
            this.entityData.put(uuid, socialData);
        }
        setDirty();
    }

    /**
     * Only the concrete SocialContacts is stored; any other implementation is ignored, but the
     * data is still marked dirty.
     */
    public void setPlayerContacts(UUID uuid, ISocialContacts contacts) {
        if (contacts instanceof SocialContacts socialContacts) {
            this.playerContacts.put(uuid, socialContacts);
        }
        setDirty();
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putInt("DataVersion", 3);

        CompoundTag entities = new CompoundTag();
        // Each entry is keyed by its UUID string, the same form load parses back.
        entityData.forEach((uuid, data) -> entities.put(uuid.toString(), data.serializeNBT(null)));
        tag.put("Entities", entities);

        CompoundTag players = new CompoundTag();
        playerContacts.forEach((uuid, contacts) -> players.put(uuid.toString(), contacts.save()));
        tag.put("Players", players);
        return tag;
    }

    private static SocialWorldData load(CompoundTag tag) {
        SocialWorldData data = new SocialWorldData();

        // A missing section reads as empty. An entry is skipped if its key is not a valid UUID or
        // its data throws IllegalArgumentException. The UUID is parsed after deserialising, so a
        // bad key is dropped only after its data is read.
        CompoundTag entities = tag.getCompoundOrEmpty("Entities");
        for (String key : entities.keySet()) {
            try {
                SocialData socialData = new SocialData();
                socialData.deserializeNBT(null, entities.getCompoundOrEmpty(key));
                data.entityData.put(UUID.fromString(key), socialData);
            } catch (IllegalArgumentException ignored) {
            }
        }

        CompoundTag players = tag.getCompoundOrEmpty("Players");
        for (String key : players.keySet()) {
            try {
                SocialContacts contacts = new SocialContacts();
                contacts.load(players.getCompoundOrEmpty(key));
                data.playerContacts.put(UUID.fromString(key), contacts);
            } catch (IllegalArgumentException ignored) {
            }
        }

        return data;
    }
}
