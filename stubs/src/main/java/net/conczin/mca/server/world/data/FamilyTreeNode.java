// Stand-in for MCA's FamilyTreeNode: one person's parents, partner and death flag.
package net.conczin.mca.server.world.data;

import java.util.UUID;
import java.util.stream.Stream;
import javax.annotation.Nullable;
import net.conczin.mca.entity.ai.relationship.RelationshipState;

public class FamilyTreeNode {
    private final UUID id;
    @Nullable
    private UUID father, mother, partner;
    private RelationshipState relationshipState = RelationshipState.SINGLE;
    private boolean deceased;

    public FamilyTreeNode(UUID id) {
        this.id = id;
    }

    public UUID id() {
        return id;
    }

    @Nullable
    public UUID father() {
        return father;
    }

    @Nullable
    public UUID mother() {
        return mother;
    }

    public void setParents(@Nullable UUID father, @Nullable UUID mother) {
        this.father = father;
        this.mother = mother;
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

    public void updatePartner(@Nullable UUID partner, RelationshipState state) {
        this.partner = partner;
        this.relationshipState = state;
    }

    public boolean isDeceased() {
        return deceased;
    }

    public void setDeceased(boolean deceased) {
        this.deceased = deceased;
    }
}
