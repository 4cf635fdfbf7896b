/*
 * Reads and writes per-entity social data keyed by entity UUID, storing it in the server's
 * SocialWorldData when the entity's level has a server and in a static in-memory map otherwise.
 * Component wraps an entity for Optional-style access to that data.
 */
package com.ralsaria.mcasocial.social;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraft.world.entity.Entity;

/**
 * Entity Social Data persistence, backed by the overworld's {@link SocialWorldData}.
 * A global fallback map covers entities that have no server.
 */
public class SocialCapability {
    /**
     * Only used when the level has no server; it lives in memory only.
     */
    private static final Map<UUID, ISocialData> DATA = new ConcurrentHashMap<>();

    public static ISocialData get(Entity entity) {
        if (entity.level().getServer() != null) {
            return SocialWorldData.get(entity.level().getServer()).getEntityData(entity.getUUID());
        }
        // computeIfAbsent creates an empty SocialData on first access, so this branch never
        // returns null.
        return DATA.computeIfAbsent(entity.getUUID(), k -> new SocialData());
    }

    public static void set(Entity entity, ISocialData data) {
        if (entity.level().getServer() != null) {
            SocialWorldData.get(entity.level().getServer()).setEntityData(entity.getUUID(), data);
        } else {
            DATA.put(entity.getUUID(), data);
        }
    }

    public static class Component {
        private Entity entity;

        public Component(Entity entity) {
            this.entity = entity;
        }

        /**
         * The fallback is used only when the lookup yields null, which the in-memory branch never
         * does.
         */
        public ISocialData orElse(ISocialData fallback) {
            ISocialData data = SocialCapability.get(entity);
            return data != null ? data : fallback;
        }

        public void ifPresent(Consumer<ISocialData> consumer) {
            ISocialData data = SocialCapability.get(entity);
            if (data != null) consumer.accept(data);
        }
    }

    /**
     * The lookup is deferred, so each orElse or ifPresent call reads the current data afresh.
     */
    public static Component maybeGet(Entity entity) {
        return new Component(entity);
    }
}
