// Stand-in for MCA's FamilyTreeNode: one person's parents, partner and death flag (only the death flag is ever set).
package net.conczin.mca.server.world.data;

import java.util.UUID;
import java.util.stream.Stream;
import javax.annotation.Nullable;
import net.conczin.mca.entity.ai.relationship.RelationshipState;

public class FamilyTreeNode {
    @Nullable
    private UUID father, mother, partner;
    private RelationshipState relationshipState = RelationshipState.SINGLE;
    private boolean deceased;

    /**
     * The id is ignored here; MCA's node keeps it as its identity.
     */
    public FamilyTreeNode(UUID id) {
    }

    public Stream<UUID> streamParents() {
        return Stream.of(father, mother).filter(parent -> parent != null);
    }

    public boolean isParent(UUID uuid) {
        return uuid.equals(father) || uuid.equals(mother);
    }

    @Nullable
    public UUID partner() {
        return partner;
    }

    public RelationshipState getRelationshipState() {
        return relationshipState;
    }

    public boolean isDeceased() {
        return deceased;
    }

    public void setDeceased(boolean deceased) {
        this.deceased = deceased;
    }
}
