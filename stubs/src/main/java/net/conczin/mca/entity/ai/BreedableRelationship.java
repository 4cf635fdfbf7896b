// Stand-in for MCA's BreedableRelationship: a villager's relations, read from the server's family tree.
package net.conczin.mca.entity.ai;

import java.util.UUID;
import javax.annotation.Nullable;
import net.conczin.mca.entity.VillagerEntityMCA;
import net.conczin.mca.server.world.data.FamilyTree;
import net.conczin.mca.server.world.data.FamilyTreeNode;
import net.minecraft.server.level.ServerLevel;

public class BreedableRelationship {
    private final VillagerEntityMCA entity;

    public BreedableRelationship(VillagerEntityMCA entity) {
        this.entity = entity;
    }

    /** The villager's node, created on first use; null off a server level. */
    @Nullable
    public FamilyTreeNode getFamilyEntry() {
        return entity.level() instanceof ServerLevel level
                ? FamilyTree.get(level).getOrCreate(entity.getUUID()) : null;
    }

    public boolean isMarriedTo(UUID uuid) {
        FamilyTreeNode node = getFamilyEntry();
        return node != null && uuid.equals(node.partner()) && node.getRelationshipState().isMarried();
    }
}
