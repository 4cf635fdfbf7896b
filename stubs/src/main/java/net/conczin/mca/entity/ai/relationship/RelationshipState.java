// Stand-in for MCA's RelationshipState: the partner status of a family tree node.
package net.conczin.mca.entity.ai.relationship;

public enum RelationshipState {
    SINGLE,
    ENGAGED,
    MARRIED,
    WIDOW;

    public boolean isMarried() {
        return this == MARRIED;
    }
}
