/*
 * Keeps one relationship's social state: a tension score from 0 to 10 driven by conflicts,
 * timestamps for apologies and reconciliations, when each conversation topic was last raised, and
 * a RelationshipHistory and RelationshipMilestones that it creates and exposes. Conflicts raise
 * tension, an accepted apology lowers it by one, and an accepted reconciliation clears it and logs
 * a RECONCILIATION moment in the history. Timestamps are game ticks, with -1 meaning the event
 * never happened, and recent() is the shared time-window check. save() and load() map everything
 * to one NBT compound, with the history nested under RelationshipHistory and milestones under
 * Milestones, and copyFrom reuses that round trip.
 */
package com.ralsaria.mcasocial.social;

import java.util.ArrayList;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

public final class SocialMemory {

    private final RelationshipHistory history = new RelationshipHistory();

    public RelationshipHistory history() {
        return history;
    }

    private final RelationshipMilestones milestones = new RelationshipMilestones();
    /**
     * Stays within 0..10 because recordConflict caps it at 10, reconciliation sets it to 0 and
     * load clamps stored values into that range.
     */
    private int tension;
    public RelationshipMilestones milestones() { return milestones; }

    private String lastConflict = "";

    /**
     * Game tick of the last recorded conflict, or -1 when there was none; every timestamp field
     * here uses -1 as "never", which recent() treats as not recent.
     */
    private long lastConflictTime = -1L;

    /**
     * Set by an accepted apology and cleared by any new conflict or an accepted reconciliation.
     */
    private boolean apologyAccepted;

    private long lastApologyAttempt = -1L;

    private long lastApologyTime = -1L;

    private long lastReconciliationAttempt = -1L;

    /**
     * Game tick at which each normalized topic was last recorded, or -1 if never; written through
     * recordTopic and read through topicTime.
     */
    private long interestsTime = -1L;
    private long plansTime = -1L;
    private long memoriesTime = -1L;

    /** Tensión emocional acumulada por conflictos. */
    public int tension() { return tension; }

    public boolean apologyAccepted() { return apologyAccepted; }

    /** Última vez que hubo un conflicto. */
    public long lastConflictTime() { return lastConflictTime; }

    /** Último intento de disculpa. */
    public long lastApologyAttempt() { return lastApologyAttempt; }

    /** Momento en que se aceptó una disculpa. */
    public long lastApologyTime() { return lastApologyTime; }

    /** Último intento de reconciliación. */
    public long lastReconciliationAttempt() { return lastReconciliationAttempt; }

    /**
     * Adds severity to tension, plus 1 more when the same action repeats within
     * RelationshipHistory.DAY ticks of the previous conflict, capped at 10; for example tension 7,
     * severity 2 and a repeat gives min(10, 10) = 10. Any new conflict withdraws an earlier
     * accepted apology.
     */
    public void recordConflict(String action, int severity, long gameTime) {
        boolean repeated = action.equals(lastConflict)
                && recent(lastConflictTime, gameTime, RelationshipHistory.DAY);
        tension = Math.min(10, tension + severity + (repeated ? 1 : 0));
        lastConflict = action;
        lastConflictTime = gameTime;
        apologyAccepted = false;
    }

    /**
     * The attempt is always stamped; only an accepted one sets apologyAccepted, stamps
     * lastApologyTime and lowers tension by one with a floor of 1, so 5 becomes 4. That floor
     * keeps tension above 0, which load requires for apologyAccepted to survive.
     */
    public void recordApologyAttempt(long gameTime, boolean accepted) {
        lastApologyAttempt = gameTime;
        if (accepted) {
            apologyAccepted = true;
            lastApologyTime = gameTime;
            tension = Math.max(1, tension - 1);
        }
    }

    /**
     * An accepted reconciliation resets tension to 0, logs a RECONCILIATION moment with empty
     * detail and qualifier, and forgets the last conflict action so the next conflict cannot count
     * as a repeat; a refused one only stamps the attempt time.
     */
    public void recordReconciliationAttempt(long gameTime, boolean accepted) {
        lastReconciliationAttempt = gameTime;
        if (accepted) {
            tension = 0;
            history.remember(RelationshipHistory.Kind.RECONCILIATION, "", "", gameTime);
            lastConflict = "";
            apologyAccepted = false;
        }
    }

    /**
     * Uses a 48000-tick window, two in-game days of 24000 ticks each; an unknown topic maps to -1
     * in topicTime and so is never recent.
     */
    public boolean recentlyDiscussed(String topic, long gameTime) {
        return recent(topicTime(topic), gameTime, 48000L);
    }

    /**
     * Accepts the English or Spanish topic name through normalizeTopic; any other topic is ignored
     * without error.
     */
    public void recordTopic(String topic, long gameTime) {
        switch (normalizeTopic(topic)) {
            case "interests" -> interestsTime = gameTime;
            case "plans" -> plansTime = gameTime;
            case "memories" -> memoriesTime = gameTime;
            default -> { }
        }
    }

    private long topicTime(String topic) {
        return switch (normalizeTopic(topic)) {
            case "interests" -> interestsTime;
            case "plans" -> plansTime;
            case "memories" -> memoriesTime;
            default -> -1L;
        };
    }

    /**
     * True only when previous is a real tick rather than -1, current is not earlier than previous,
     * and fewer than ticks have passed; e.g. previous 1000, current 48999 and ticks 48000 give
     * 47999 < 48000, so true, while current 49000 gives false. The ordering check makes a
     * timestamp later than current count as not recent.
     */
    public static boolean recent(long previous, long current, long ticks) {
        return previous >= 0L && current >= previous && current - previous < ticks;
    }

    /**
     * Maps the Spanish topic names onto the English keys used by the switches; anything else
     * passes through unchanged.
     */
    private static String normalizeTopic(String topic) { return switch (topic) { case "intereses" -> "interests"; case "planes" -> "plans"; case "recuerdos" -> "memories"; default -> topic; }; }

    /**
     * Writes every field, including the -1 "never" markers, so time() in load restores them
     * exactly; the history goes into a nested compound whose moments form the Facts list.
     */
    public CompoundTag save() {
        var tag = new CompoundTag();
        tag.putInt("Tension", tension);
        tag.putString("LastConflict", lastConflict);
        tag.putLong("LastConflictTime", lastConflictTime);
        tag.putBoolean("ApologyAccepted", apologyAccepted);
        tag.putLong("LastApologyAttempt", lastApologyAttempt);
        tag.putLong("LastApologyTime", lastApologyTime);
        tag.putLong("LastReconciliationAttempt", lastReconciliationAttempt);
        tag.putLong("InterestsTime", interestsTime);
        tag.putLong("PlansTime", plansTime);
        tag.putLong("MemoriesTime", memoriesTime);
        var memory = new CompoundTag();
        memory.putLong("FirstMeeting", history.firstMeeting());
        memory.putLong("LastMeeting", history.lastMeeting());
        memory.putLong("LastRecall", history.lastRecall());
        memory.putLong("LastGiftOffer", history.lastGiftOffer());
        memory.putInt("LastVariant", history.lastVariant());
        var moments = new ListTag();
        for (var moment : history.moments()) {
            var entry = new CompoundTag();
            entry.putString("Kind", moment.kind().name());
            entry.putString("Detail", moment.detail());
            entry.putString("Qualifier", moment.qualifier());
            entry.putLong("Time", moment.time());
            entry.putLong("RecalledAt", moment.recalledAt());
            moments.add(entry);
        }
        memory.put("Facts", moments);
        tag.put("RelationshipHistory", memory);
        tag.put("Milestones", milestones.save());
        return tag;
    }

    /**
     * Restores milestones, then history, then the scalar fields; missing keys fall back to -1 for
     * timestamps and to 0 or empty text otherwise, so a tag lacking newer keys still loads.
     */
    public void load(CompoundTag tag) {
        milestones.load(tag.getCompoundOrEmpty("Milestones"));
        var memory = tag.getCompoundOrEmpty("RelationshipHistory");
        var moments = new ArrayList<RelationshipHistory.Moment>();
        var list = memory.getListOrEmpty("Facts");
        // Reads at most as many Facts entries as Kind has constants, and skips any entry without a
        // numeric Time.
        for (int i = 0; i < list.size() && i < RelationshipHistory.Kind.values().length; i++) {
            var entry = list.getCompoundOrEmpty(i);
            if (!SocialNbt.contains(entry, "Time", SocialNbt.ANY_NUMERIC)) {
                continue;
            }
            // A Kind name that matches no constant, including the empty default, makes valueOf
            // throw IllegalArgumentException and that entry is dropped.
            try {
                moments.add(new RelationshipHistory.Moment(
                        RelationshipHistory.Kind.valueOf(entry.getStringOr("Kind", "")),
                        entry.getStringOr("Detail", ""),
                        entry.getStringOr("Qualifier", ""),
                        entry.getLongOr("Time", 0L),
                        time(entry, "RecalledAt")));
            } catch (IllegalArgumentException ignored) {
            }
        }
        history.restore(time(memory, "FirstMeeting"), time(memory, "LastMeeting"),
                time(memory, "LastRecall"), time(memory, "LastGiftOffer"),
                memory.getIntOr("LastVariant", 0), moments);
        // Clamps the stored value into 0..10, the same range the recording methods keep.
        tension = Math.max(0, Math.min(10, tag.getIntOr("Tension", 0)));
        lastConflict = tag.getStringOr("LastConflict", "");
        lastConflictTime = time(tag, "LastConflictTime");
        // An accepted apology is kept only while tension is above 0, matching reconciliation,
        // which clears both together.
        apologyAccepted = tension > 0 && tag.getBooleanOr("ApologyAccepted", false);
        lastApologyAttempt = time(tag, "LastApologyAttempt");
        lastApologyTime = time(tag, "LastApologyTime");
        lastReconciliationAttempt = time(tag, "LastReconciliationAttempt");
        interestsTime = time(tag, "InterestsTime");
        plansTime = time(tag, "PlansTime");
        memoriesTime = time(tag, "MemoriesTime");
    }

    /**
     * Copies through a save/load round trip, so it carries exactly what save writes and gets the
     * same clamping and defaults that load applies.
     */
    public void copyFrom(SocialMemory other) { load(other.save()); }

    /**
     * A missing key yields -1 ("never"); a present key is read as a long, falling back to 0 if it
     * does not hold one.
     */
    private static long time(CompoundTag root, String key) { return root.contains(key) ? root.getLongOr(key, 0L) : -1L; }
}
