// Stand-in for MCA's AgeState: growth stages with a head size factor (plain values, larger when younger).
package net.conczin.mca.entity.ai.relationship;

public enum AgeState {
    BABY(1.5F),
    TODDLER(1.4F),
    CHILD(1.3F),
    TEEN(1.15F),
    ADULT(1.0F);

    private final float head;

    AgeState(float head) {
        this.head = head;
    }

    public float getHead() {
        return head;
    }
}
