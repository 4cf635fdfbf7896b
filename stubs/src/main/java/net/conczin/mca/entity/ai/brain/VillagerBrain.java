// Stand-in for MCA's VillagerBrain: per-player memories of one villager.
package net.conczin.mca.entity.ai.brain;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import net.conczin.mca.entity.ai.Memories;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

public class VillagerBrain<E extends Mob> {
    private final Map<UUID, Memories> memories = new HashMap<>();

    /**
     * Ignores the entity; MCA's brain keeps its villager.
     */
    public VillagerBrain(E entity) {
    }

    public Memories getMemoriesForPlayer(Player player) {
        return memories.computeIfAbsent(player.getUUID(), Memories::new);
    }
}
