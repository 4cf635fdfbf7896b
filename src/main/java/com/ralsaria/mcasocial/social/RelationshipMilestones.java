/*
 * Tracks which relationship milestones a contact has passed and reports the newest one on each
 * check. The first call to advance only records milestones that are already met, so an existing
 * relationship does not announce everything at once. Later calls add newly met thresholds and
 * return the last one in enum order. State persists as one NBT flag per seen kind plus an
 * Initialized flag.
 */
package com.ralsaria.mcasocial.social;

import java.util.EnumSet;
import java.util.Locale;

import net.minecraft.nbt.CompoundTag;

public final class RelationshipMilestones {
    public enum Kind {
        FRIENDS,
        CLOSE_FRIENDS,
        BEST_FRIENDS,
        TRUST,
        ROMANCE,
        PARTNERSHIP;

        public String id() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    private final EnumSet<Kind> seen = EnumSet.noneOf(Kind.class);
    private boolean initialized;

    /**
     * Thresholds are affinity 50, 75 and 100 for the three friendship levels, trust 50, romance 75
     * for contacts who are neither minors nor family, and spouse status for non-minors.
     */
    private static boolean reached(Kind kind, SocialContact contact) {
        return switch (kind) {
            case FRIENDS -> contact.getAffinity() >= 50;
            case CLOSE_FRIENDS -> contact.getAffinity() >= 75;
            case BEST_FRIENDS -> contact.getAffinity() >= 100;
            case TRUST -> contact.getTrust() >= 50;
            case ROMANCE -> !contact.isMinor() && !contact.isFamily() && contact.getRomance() >= 75;
            case PARTNERSHIP -> !contact.isMinor() && contact.isSpouse();
        };
    }

    public void initialize(SocialContact contact) {
        if (initialized) return;
        for (Kind kind : Kind.values()) if (reached(kind, contact)) seen.add(kind);
        initialized = true;
    }

    public Kind advance(SocialContact contact, boolean comfortable) {
        if (!initialized) { initialize(contact); return null; }
        Kind newest = null;
        // If affinity jumps from 40 to 80, FRIENDS and then CLOSE_FRIENDS are both added and
        // CLOSE_FRIENDS is returned; once a kind is in seen, add fails and it is never returned
        // again.
        for (Kind kind : Kind.values()) if (reached(kind, contact) && seen.add(kind)) newest = kind;
        // Babies and uncomfortable moments get null, but the new kinds stay marked as seen.
        return comfortable && !contact.isBaby() ? newest : null;
    }

    public boolean has(Kind kind) {
        return seen.contains(kind);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putBoolean("Initialized", initialized);
        for (Kind kind : seen) tag.putBoolean(kind.name(), true);
        return tag;
    }

    public void load(CompoundTag tag) {
        // Clearing first makes loading replace the set rather than merge into it; a missing
        // Initialized flag leaves the tracker uninitialized, so the next advance silently re-seeds
        // it.
        seen.clear();
        initialized = tag.getBooleanOr("Initialized", false);
        for (Kind kind : Kind.values()) if (tag.getBooleanOr(kind.name(), false)) seen.add(kind);
    }
}
