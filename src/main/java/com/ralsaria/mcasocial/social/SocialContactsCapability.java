/*
 * Reads and writes a player's contacts, choosing the backing store by whether the player's level
 * has a server. With a server it uses the per-player entries in SocialWorldData; without one it
 * uses an in-memory map keyed by player UUID. Component wraps a player so a caller can run a
 * handler on the contacts only when the lookup returns non-null.
 */
package com.ralsaria.mcasocial.social;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraft.world.entity.player.Player;

public class SocialContactsCapability {

    /**
     * Store used only when the level has no server; computeIfAbsent on this concurrent map creates
     * at most one SocialContacts per UUID.
     */
    private static final Map<UUID, ISocialContacts> DATA = new ConcurrentHashMap<>();

    public static ISocialContacts get(Player player) {
        if (player.level().getServer() != null) {
            return SocialWorldData.get(player.level().getServer()).getPlayerContacts(player.getUUID());
        }
        // Without a server, an empty SocialContacts is created on the first lookup, so this branch
        // never returns null.
        return DATA.computeIfAbsent(player.getUUID(), k -> new SocialContacts());
    }

    public static void set(Player player, ISocialContacts data) {
        if (player.level().getServer() != null) {
            SocialWorldData.get(player.level().getServer()).setPlayerContacts(player.getUUID(), data);
        } else {
            DATA.put(player.getUUID(), data);
        }
    }

    public static class Component {
        private Player player;

        public Component(Player player) {
            this.player = player;
        }

        /**
         * Looks the contacts up again on every call instead of caching them, and skips the handler
         * when get returns null.
         */
        public void ifPresent(Consumer<ISocialContacts> handler) {
            ISocialContacts contacts = get(player);
            if (contacts != null) {
                handler.accept(contacts);
            }
        }
    }

    public static Component maybeGet(Player player) {
        return new Component(player);
    }
}
