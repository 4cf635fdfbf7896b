// Stand-in for MCA's Gender.
package net.conczin.mca.entity.ai.relationship;

public enum Gender {
    UNASSIGNED,
    FEMALE
}
