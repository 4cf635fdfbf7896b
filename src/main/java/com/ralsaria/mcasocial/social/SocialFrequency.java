/*
 * Scales the server's spontaneous-chat chance down and its cooldown up by a per-level factor, and
 * cycles through the levels for a settings toggle.
 */
package com.ralsaria.mcasocial.social;

import java.util.Locale;

/** Presence strength. It attenuates the server chance and cadence. */
public enum SocialFrequency {
    LOW(0.25D), MODERATE(0.50D), NORMAL(1.00D);

    private final double factor;

    SocialFrequency(double factor) {
        this.factor = factor;
    }

    public double chance(double serverChance) {
        // A NaN or infinite chance gives 0. Otherwise the chance is clamped to [0, 1] before
        // scaling, so MODERATE with 1.5 gives 0.5.
        return Double.isFinite(serverChance) ? Math.max(0D, Math.min(1D, serverChance)) * factor : 0D;
    }

    public long cooldown(long normalTicks) {
        // Dividing by the factor lengthens the wait, so LOW turns 100 ticks into 400. The result
        // is never below 1.
        return Math.max(1L, (long) Math.ceil(normalTicks / factor));
    }

    public SocialFrequency next() {
        // Wraps from NORMAL back to LOW.
        return values()[(ordinal() + 1) % values().length];
    }

    public String translationKey() {
        return "gui.mcasocial.settings.frequency." + name().toLowerCase(Locale.ROOT);
    }

    public static SocialFrequency fromOrdinal(int ordinal) {
        // An out-of-range ordinal, for example from stored settings, falls back to NORMAL.
        return ordinal >= 0 && ordinal < values().length ? values()[ordinal] : NORMAL;
    }
}
