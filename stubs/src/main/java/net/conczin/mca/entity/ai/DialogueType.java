// Stand-in for MCA's DialogueType: how a villager talks to one player (names ending in P: the player's child).
package net.conczin.mca.entity.ai;

public enum DialogueType {
    UNASSIGNED,
    CHILD,
    CHILDP,
    TEEN,
    TEENP,
    ADULT,
    SPOUSE
}
