/*
 * Holds a contact's memory: at most one Moment per Kind, plus first and last meeting, last recall,
 * last gift offer and a rotating reply variant. Times are non-negative longs measured in units
 * where DAY is 24,000, and -1 means never. encounter updates the meeting times and may store a
 * REUNION, and remember overwrites a kind's moment while keeping its recall time. choose returns
 * the least recently recalled eligible moment, and recall stamps it and advances the variant.
 * restore replaces all of this state from saved values.
 */
package com.ralsaria.mcasocial.social;

import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;

/** Remembers notable moments with a contact and when they were met and recalled. */
public final class RelationshipHistory {

    public static final long DAY = 24_000L;
    /**
     * A reunion needs a gap of 72,000 or more since the last meeting.
     */
    public static final long REUNION_GAP = 3 * DAY;
    public static final long RECALL_COOLDOWN = DAY;

    public enum Kind {
        FAVORITE_GIFT,
        RECONCILIATION,
        SHARED_PREFERENCE,
        REUNION,
        RECIPROCAL_GIFT,
        MILESTONE
    }

    public record Moment(Kind kind, String detail, String qualifier, long time, long recalledAt) {
        public Moment {
            // The recalledAt component is not validated, so -1 marks a moment that has never been
            // recalled.
            if (kind == null || time < 0 || detail == null || qualifier == null
                    || detail.length() > 128 || qualifier.length() > 32) {
                throw new IllegalArgumentException("Invalid relationship fact");
            }
        }
    }

    /**
     * The map holds one moment per kind, and a newer moment of the same kind replaces the older
     * one.
     */
    private final EnumMap<Kind, Moment> moments = new EnumMap<>(Kind.class);
    private long firstMeeting = -1;
    private long lastMeeting = -1;
    private long lastRecall = -1;
    private long lastGiftOffer = -1;
    private int lastVariant;

    public List<Moment> moments() {
        return List.copyOf(moments.values());
    }

    public long firstMeeting() {
        return firstMeeting;
    }

    public long lastMeeting() {
        return lastMeeting;
    }

    public long lastRecall() {
        return lastRecall;
    }

    public long lastGiftOffer() {
        return lastGiftOffer;
    }

    public int lastVariant() {
        return lastVariant;
    }

    public boolean encounter(long now) {
        return encounter(now, true);
    }

    /** Records a meeting; returns true and remembers a reunion when enough time has passed since the last one. */
    public boolean encounter(long now, boolean rememberReunion) {
        if (now < 0) {
            return false;
        }
        // Example: last meeting at 10,000 and now at 82,000 is a gap of exactly 72,000, so it
        // counts as a reunion. A clock that has moved backwards is never a reunion, but the last
        // meeting still becomes now.
        boolean reunion = rememberReunion && lastMeeting >= 0 && now >= lastMeeting && now - lastMeeting >= REUNION_GAP;
        // The first meeting moves earlier if a meeting arrives with a time before it.
        if (firstMeeting < 0 || now < firstMeeting) {
            firstMeeting = now;
        }
        lastMeeting = now;
        if (reunion) {
            remember(Kind.REUNION, "", "", now);
        }
        return reunion;
    }

    public void remember(Kind kind, String detail, String qualifier, long now) {
        if (now < 0 || kind == null) {
            return;
        }
        Moment prior = moments.get(kind);
        // The prior recall time is carried over so that refreshing a moment does not move it to
        // the front of choose's least-recalled ordering.
        long recalled = prior == null ? -1 : prior.recalledAt();
        moments.put(kind, new Moment(kind, detail, qualifier, now, recalled));
    }

    public Moment choose(long now, boolean respectCooldown) {
        return choose(now, respectCooldown, RECALL_COOLDOWN);
    }

    /** Picks the least recently recalled moment, honouring the global and per-moment cooldowns when asked. */
    public Moment choose(long now, boolean respectCooldown, long cooldown) {
        // The "&&" binds first: the global cooldown on lastRecall is checked only when
        // respectCooldown is true.
        if (now < 0 || respectCooldown && !elapsed(lastRecall, now, cooldown)) {
            return null;
        }
        // Future moments are skipped, and each moment waits twice the global cooldown after its
        // own recall. Moments never recalled (-1) sort first, and ties break by older time and
        // then by Kind order.
        return moments.values().stream()
                .filter(moment -> moment.time() <= now)
                .filter(moment -> !respectCooldown || elapsed(moment.recalledAt(), now, 2 * cooldown))
                .min(Comparator.comparingLong(Moment::recalledAt)
                        .thenComparingLong(Moment::time)
                        .thenComparing(moment -> moment.kind().ordinal()))
                .orElse(null);
    }

    public int recall(Kind kind, long now) {
        Moment moment = moments.get(kind);
        if (moment == null || now < moment.time()) {
            return 0;
        }
        moments.put(kind, new Moment(kind, moment.detail(), moment.qualifier(), moment.time(), now));
        lastRecall = now;
        // The variant cycles 1→2→3→1; a restored 0 becomes 1 on the first recall.
        lastVariant = lastVariant % 3 + 1;
        return lastVariant;
    }

    public void recordOffer(long now) {
        // A negative time is stored as 0 rather than -1, so a recorded offer never reads as
        // "never".
        lastGiftOffer = Math.max(0, now);
    }

    public void restore(long first, long last, long recalled, long offered, int variant, List<Moment> facts) {
        moments.clear();
        firstMeeting = validTime(first);
        lastMeeting = validTime(last);
        lastRecall = validTime(recalled);
        lastGiftOffer = validTime(offered);
        // The variant is clamped to 0–3, and null facts are skipped. When several facts share a
        // kind, the last one in the list wins.
        lastVariant = Math.max(0, Math.min(3, variant));
        for (Moment moment : facts) {
            if (moment != null) {
                moments.put(moment.kind(), moment);
            }
        }
    }

    public static boolean elapsed(long previous, long now, long interval) {
        // This returns true when nothing was recorded yet or the clock has gone backwards. It
        // always returns false for a negative now.
        return now >= 0 && (previous < 0 || now < previous || now - previous >= interval);
    }

    private static long validTime(long time) {
        return time < 0 ? -1 : time;
    }
}
