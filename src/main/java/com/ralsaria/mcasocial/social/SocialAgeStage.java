package com.ralsaria.mcasocial.social;

public enum SocialAgeStage {
    BABY,
    CHILD,
    TEEN,
    ADULT;

    /**
     * Null and unknown names become ADULT. TODDLER is folded into CHILD.
     */
    public static SocialAgeStage fromMcaName(String ageState) {
        if (ageState == null) {
            return ADULT;
        }
        return switch (ageState.toUpperCase()) {
            case "BABY" -> BABY;
            case "TODDLER", "CHILD" -> CHILD;
            case "TEEN" -> TEEN;
            default -> ADULT;
        };
    }

    /**
     * The minor flag always yields CHILD, never TEEN.
     */
    public static SocialAgeStage fromFlags(boolean baby, boolean minor) {
        if (baby) {
            return BABY;
        }
        if (minor) {
            return CHILD;
        }
        return ADULT;
    }

    /**
     * Ordinals follow declaration order, so reordering the constants changes what stored numbers
     * decode to. Anything out of range becomes ADULT.
     */
    public static SocialAgeStage fromOrdinal(int ordinal) {
        return ordinal >= 0 && ordinal < values().length ? values()[ordinal] : ADULT;
    }
}
