// Stand-in for MCA's Memories: what a villager remembers of one player.
package net.conczin.mca.entity.ai;

import java.util.UUID;

public class Memories {
    private int hearts;
    private int interactionFatigue;
    private DialogueType dialogueType = DialogueType.UNASSIGNED;

    /**
     * The player's UUID is ignored here; MCA's Memories keeps it.
     */
    public Memories(UUID playerUuid) {
    }

    public int getHearts() {
        return hearts;
    }

    public void setHearts(int hearts) {
        this.hearts = hearts;
    }

    public int getInteractionFatigue() {
        return interactionFatigue;
    }

    public void setInteractionFatigue(int interactionFatigue) {
        this.interactionFatigue = interactionFatigue;
    }

    public DialogueType getDialogueType() {
        return dialogueType;
    }
}
