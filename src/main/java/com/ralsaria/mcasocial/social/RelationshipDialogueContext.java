/*
 * Returns one of eight group names: a spouse counts as "spouse" only when not a minor, family
 * splits by age stage, and other adults are "friend" at affinity 50 or above, otherwise
 * "acquaintance".
 */
package com.ralsaria.mcasocial.social;

/**
 * Picks the dialogue vocabulary group for a contact from its spouse, family and age state.
 */
public final class RelationshipDialogueContext {

    private RelationshipDialogueContext() {
    }

    public static String of(SocialContact contact) {
        if (contact.isSpouse() && !contact.isMinor()) {
            return "spouse";
        }
        if (contact.isFamily()) {
            return switch (contact.getAgeStage()) {
                case BABY, CHILD -> "family_child";
                case TEEN -> "family_teen";
                default -> "family_adult";
            };
        }
        return switch (contact.getAgeStage()) {
            case BABY, CHILD -> "child";
            case TEEN -> "teen";
            default -> contact.getAffinity() >= 50 ? "friend" : "acquaintance";
        };
    }
}
