/*
 * Keeps the heart count in an MCA villager's memories for a player in step with this mod's romance
 * value. reconcile reads MCA's hearts, lets the contact merge them, and writes back only when the
 * merged value differs. pushCached writes the cached romance to MCA and tells the contact which
 * value was written. Each method swallows any exception, so a sync problem never reaches the
 * caller.
 */
package com.ralsaria.mcasocial.social;

import javax.annotation.Nullable;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.conczin.mca.entity.ai.Memories;
import net.minecraft.server.level.ServerPlayer;

public final class McaRomanceSync {

    private McaRomanceSync() {
    }

    public static void reconcile(VillagerEntityMCA villager, ServerPlayer player, ISocialData data, @Nullable SocialContact contact) {
        try {
            Memories memories = villager.getVillagerBrain().getMemoriesForPlayer(player);
            int mcaHearts = memories.getHearts();
            // Without a contact the hearts are read but nothing is merged or written.
            if (contact == null) return;

            int merged = contact.reconcileNativeRomance(mcaHearts);
            if (merged != mcaHearts) {
                memories.setHearts(merged);
            }
        } catch (Exception ignored) {
        }
    }

    public static void pushCached(VillagerEntityMCA villager, ServerPlayer player, ISocialData data) {
        try {
            villager.getVillagerBrain().getMemoriesForPlayer(player).setHearts(data.getRomance());
            if (data instanceof SocialContact contact) {
                contact.nativeRomanceWritten(data.getRomance());
            }
        } catch (Exception ignored) {
        }
    }
}
