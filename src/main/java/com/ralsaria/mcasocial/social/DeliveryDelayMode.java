/*
 * Three delivery speeds, stored by ordinal, that map an interface type to a delay in ticks and
 * cycle in declaration order.
 */
package com.ralsaria.mcasocial.social;

import java.util.Locale;

public enum DeliveryDelayMode {
    INSTANT, SHORT, IMMERSIVE;

    public static DeliveryDelayMode fromOrdinal(int ordinal) {
        DeliveryDelayMode[] values = values();
        // Any out-of-range ordinal, such as -1 or 3, falls back to SHORT rather than failing.
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : SHORT;
    }

    /**
     * Values are ticks. For LETTER, SHORT gives 80 ticks (4 s) and IMMERSIVE gives 240 ticks (12
     * s).
     */
    public int delayTicks(int interfaceType) {
        if (this == INSTANT) return 0;
        int type = SocialInterfaceType.normalize(interfaceType);
        // SHORT uses the first table and IMMERSIVE the second. For example, a CRYSTAL waits 40
        // ticks under SHORT, and an unlisted type waits 60 under IMMERSIVE.
        return this == SHORT ? switch (type) {
            case SocialInterfaceType.LETTER -> 80;
            case SocialInterfaceType.CRYSTAL, SocialInterfaceType.MAGIC_MIRROR, SocialInterfaceType.GRIMOIRE -> 40;
            default -> 20;
        } : switch (type) {
            case SocialInterfaceType.LETTER -> 240;
            case SocialInterfaceType.CRYSTAL, SocialInterfaceType.MAGIC_MIRROR, SocialInterfaceType.GRIMOIRE -> 100;
            default -> 60;
        };
    }

    public String translationKey() {
        return "gui.mcasocial.settings.delay." + name().toLowerCase(Locale.ROOT);
    }

    public DeliveryDelayMode next() {
        DeliveryDelayMode[] values = values();
        // Wraps around, so IMMERSIVE goes back to INSTANT.
        return values[(ordinal() + 1) % values.length];
    }
}
