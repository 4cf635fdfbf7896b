// Stand-in for MCA's RelationshipState: the partner status of a family tree node.
package net.conczin.mca.entity.ai.relationship;

public enum RelationshipState {
    SINGLE,
    MARRIED;

    public boolean isMarried() {
        return this == MARRIED;
    }
}
