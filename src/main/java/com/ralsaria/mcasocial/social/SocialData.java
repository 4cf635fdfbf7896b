/*
 * Holds one relationship's numeric stats, personality, per-action cooldown times and use counts,
 * and anti-spam lockout state, and writes them to and reads them from an NBT compound. The
 * personality is drawn at random from a fixed list when the object is created, and deserializeNBT
 * overwrites only the fields whose keys are present. Data read from a tag with a numeric Affinity
 * or Trust counts as legacy data, and the first player who claims it becomes its owner.
 */
package com.ralsaria.mcasocial.social;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

public class SocialData implements ISocialData {
    private int affinity = 0;
    private int romance = 0;
    /**
     * Trust starts at 8 while the other stats start at 0.
     */
    private int trust = 8;
    private int reputation = 0;
    private String personality;
    /**
     * Keyed by action name; an action that was never recorded reads as time 0, and its use count
     * reads as 0.
     */
    private Map<String, Long> lastActionTimes = new HashMap<>();
    private Map<String, Integer> actionUseCounts = new HashMap<>();
    private int spamCount = 0;
    private long lockoutTime = 0L;
    private boolean hasUnlockedLetter = false;
    private int selectedInterfaceId = 0;
    /**
     * Set only through restoreLegacyOwner; deserializeNBT makes it true when the tag holds a
     * numeric Affinity or Trust.
     */
    private boolean legacyRelationshipLoaded;
    private UUID legacyRelationshipOwner;

    public void restoreLegacyOwner(boolean loaded, UUID owner) {
        this.legacyRelationshipLoaded = loaded;
        this.legacyRelationshipOwner = owner;
    }

    public UUID legacyRelationshipOwner() {
        return this.legacyRelationshipOwner;
    }

    /**
     * Returns false unless legacy data was loaded; otherwise the first caller becomes the owner if
     * none is set. For example, if player A claims first, A gets true, and a later claim by player
     * B gets false.
     */
    public boolean claimLegacyRelationship(UUID player) {
        if (!this.legacyRelationshipLoaded) {
            return false;
        }
        if (this.legacyRelationshipOwner == null) {
            this.legacyRelationshipOwner = player;
        }
        return this.legacyRelationshipOwner.equals(player);
    }

    private static final String[] TRAITS = {
        "Extrovertido", "T\u00edmido", "Ambicioso",
        "Chismoso", "Orgulloso", "Leal",
        "Sarc\u00e1stico", "Rom\u00e1ntico"
    };

    public SocialData() {
        // Each trait is equally likely to be chosen.
        Random random = new Random();
        this.personality = TRAITS[random.nextInt(TRAITS.length)];
    }

    @Override public int getAffinity() { return this.affinity; }
    @Override public void setAffinity(int value) { this.affinity = value; }
    @Override public int getRomance() { return this.romance; }
    @Override public void setRomance(int value) { this.romance = value; }
    @Override public int getTrust() { return this.trust; }
    @Override public void setTrust(int value) { this.trust = value; }
    @Override public int getReputation() { return this.reputation; }
    @Override public void setReputation(int value) { this.reputation = value; }
    @Override public String getPersonality() { return this.personality; }
    @Override public void setPersonality(String type) { this.personality = type; }
    @Override public long getLastActionTime(String action) { return this.lastActionTimes.getOrDefault(action, 0L); }
    @Override public void setLastActionTime(String action, long time) { this.lastActionTimes.put(action, time); }
    @Override public int getSpamCount() { return this.spamCount; }
    @Override public void setSpamCount(int count) { this.spamCount = count; }
    @Override public long getLockoutTime() { return this.lockoutTime; }
    @Override public void setLockoutTime(long time) { this.lockoutTime = time; }
    @Override public int getActionUseCount(String action) { return this.actionUseCounts.getOrDefault(action, 0); }
    @Override public void setActionUseCount(String action, int count) { this.actionUseCounts.put(action, count); }
    @Override public boolean hasUnlockedLetter() { return this.hasUnlockedLetter; }
    @Override public void setHasUnlockedLetter(boolean unlocked) { this.hasUnlockedLetter = unlocked; }
    @Override public int getSelectedInterfaceId() { return this.selectedInterfaceId; }
    /**
     * The id is normalized both here and when it is loaded.
     */
    @Override public void setSelectedInterfaceId(int id) { this.selectedInterfaceId = SocialInterfaceType.normalize(id); }

    public CompoundTag serializeNBT(HolderLookup.Provider provider) {
        CompoundTag tag = new CompoundTag();
        tag.putString("Personality", this.personality);
        tag.putInt("Affinity", this.affinity);
        tag.putInt("Romance", this.romance);
        tag.putInt("Trust", this.trust);
        tag.putInt("Reputation", this.reputation);
        tag.putLong("LockoutTime", this.lockoutTime);
        tag.putInt("SpamCount", this.spamCount);
        tag.putBoolean("HasUnlockedLetter", this.hasUnlockedLetter);
        tag.putInt("SelectedInterfaceId", this.selectedInterfaceId);

        CompoundTag timesTag = new CompoundTag();
        for (Map.Entry<String, Long> entry : this.lastActionTimes.entrySet()) {
            timesTag.putLong(entry.getKey(), entry.getValue());
        }
        tag.put("LastActionTimes", timesTag);

        CompoundTag countsTag = new CompoundTag();
        for (Map.Entry<String, Integer> entry : this.actionUseCounts.entrySet()) {
            countsTag.putInt(entry.getKey(), entry.getValue());
        }
        tag.put("ActionUseCounts", countsTag);
        // The owner is written only once set; the loaded flag is not saved but derived again on
        // load, and because Affinity is always written above, reloading this tag always counts as
        // loaded legacy data.
        if (legacyRelationshipOwner() != null) {
            SocialNbt.putUuid(tag, "LegacyRelationshipOwner", legacyRelationshipOwner());
        }
        return tag;
    }

    public void deserializeNBT(HolderLookup.Provider provider, CompoundTag nbt) {
        // Derives the legacy state from key presence before any field is read.
        restoreLegacyOwner(
                SocialNbt.contains(nbt, "Affinity", SocialNbt.ANY_NUMERIC)
                        || SocialNbt.contains(nbt, "Trust", SocialNbt.ANY_NUMERIC),
                SocialNbt.hasUuid(nbt, "LegacyRelationshipOwner")
                        ? SocialNbt.uuid(nbt, "LegacyRelationshipOwner")
                        : null);
        // An absent key keeps the current value, so a tag without Personality keeps the trait
        // picked in the constructor.
        if (nbt.contains("Personality")) this.personality = nbt.getStringOr("Personality", "");
        if (nbt.contains("Affinity")) this.affinity = nbt.getIntOr("Affinity", 0);
        if (nbt.contains("Romance")) this.romance = nbt.getIntOr("Romance", 0);
        if (nbt.contains("Trust")) this.trust = nbt.getIntOr("Trust", 0);
        if (nbt.contains("Reputation")) this.reputation = nbt.getIntOr("Reputation", 0);
        if (nbt.contains("LockoutTime")) this.lockoutTime = nbt.getLongOr("LockoutTime", 0L);
        if (nbt.contains("SpamCount")) this.spamCount = nbt.getIntOr("SpamCount", 0);
        if (nbt.contains("HasUnlockedLetter")) this.hasUnlockedLetter = nbt.getBooleanOr("HasUnlockedLetter", false);
        if (nbt.contains("SelectedInterfaceId")) this.selectedInterfaceId = SocialInterfaceType.normalize(nbt.getIntOr("SelectedInterfaceId", 0));

        if (nbt.contains("LastActionTimes")) {
            // A map is cleared only when its compound key exists; otherwise the previous entries
            // are kept.
            this.lastActionTimes.clear();
            CompoundTag timesTag = nbt.getCompoundOrEmpty("LastActionTimes");
            for (String key : timesTag.keySet()) {
                this.lastActionTimes.put(key, timesTag.getLongOr(key, 0L));
            }
        }
        if (nbt.contains("ActionUseCounts")) {
            this.actionUseCounts.clear();
            CompoundTag countsTag = nbt.getCompoundOrEmpty("ActionUseCounts");
            for (String key : countsTag.keySet()) {
                this.actionUseCounts.put(key, countsTag.getIntOr(key, 0));
            }
        }
    }
}
