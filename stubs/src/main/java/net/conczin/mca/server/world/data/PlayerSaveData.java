// Stand-in for MCA's PlayerSaveData: per-player MCA data of one server (kept in memory).
package net.conczin.mca.server.world.data;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import net.conczin.mca.entity.ai.relationship.Gender;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class PlayerSaveData {
    private static final Map<MinecraftServer, Map<UUID, PlayerSaveData>> DATA = new WeakHashMap<>();
    private Gender gender = Gender.UNASSIGNED;

    public static PlayerSaveData get(ServerPlayer player) {
        synchronized (DATA) {
            return DATA.computeIfAbsent(player.level().getServer(), server -> new HashMap<>())
                    .computeIfAbsent(player.getUUID(), uuid -> new PlayerSaveData());
        }
    }

    /**
     * Nothing sets the gender here, so it stays UNASSIGNED, unlike MCA's stored player gender.
     */
    public Gender getGender() {
        return gender;
    }
}
