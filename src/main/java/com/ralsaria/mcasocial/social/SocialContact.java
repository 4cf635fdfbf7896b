package com.ralsaria.mcasocial.social;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

/**
 * One stored contact for a single entity, keyed by UUID: identity, relationship values, gift
 * knowledge and per-action cooldown state. Every field here is written by save(), read by load()
 * and duplicated by copy(), so a new field needs all three.
 */
public class SocialContact implements ISocialData {
    private UUID uuid;
    private String name;
    private String personality;
    private int affinity;
    private int romance;
    /**
     * New contacts start at trust 8. load() falls back to the same 8 when "Trust" is absent, so
     * the two must stay in step.
     */
    private int trust = 8;
    private int reputation;
    private boolean baby;
    private boolean minor;
    private SocialAgeStage ageStage = SocialAgeStage.ADULT;
    private boolean family;
    private boolean spouse;
    private boolean favorite;
    private boolean hasUnlockedLetter;
    private int selectedInterfaceId;
    private int spamCount;
    private long lockoutTime;
    private long lastSeenGameTime;
    private boolean pendingSync;
    private boolean relationshipInitialized;
    private boolean nativeRomanceKnown;
    private int nativeRomanceBaseline;

    public boolean hasRelationshipValues() {
        return relationshipInitialized;
    }

    public void initializeRelationship() {
        relationshipInitialized = true;
    }

    /**
     * The written value becomes the baseline that later local edits are measured against. The
     * contact no longer counts as waiting to sync.
     */
    public void nativeRomanceWritten(int value) {
        romance = value;
        nativeRomanceBaseline = value;
        nativeRomanceKnown = true;
        pendingSync = false;
    }

    /** Applies local romance changes made since the last native write on top of the native value. */
    public int reconcileNativeRomance(int nativeHearts) {
        // Example: baseline 5, local romance 7, native 10 gives 10 + (7 - 5) = 12. With no
        // baseline yet, a pending local value wins; otherwise the native value is taken as is.
        int result = nativeRomanceKnown ? nativeHearts + (romance - nativeRomanceBaseline)
                : pendingSync ? romance : nativeHearts;
        // The result becomes the new baseline, so the same delta is not applied twice on the next
        // call.
        nativeRomanceWritten(result);
        return result;
    }

    /** Day of the last spontaneous chat emitted for this contact; -1 = never. */
    private long lastSpontaneousDay = -1L;
    /** Variant index of the last spontaneous chat. */
    private int lastSpontaneousVariant;
    /** Long-term social memory. */
    private final SocialMemory socialMemory = new SocialMemory();

    private int knowledgeLevel;
    private String favoriteGiftCategory = "";
    private String likedGiftCategory = "";
    private String dislikedGiftCategory = "";
    private final Set<String> observedGiftCategories = new HashSet<>();
    private final Set<String> discoveryActions = new HashSet<>();
    private final Map<String, Long> lastActionTimes = new HashMap<>();
    private final Map<String, Integer> actionUseCounts = new HashMap<>();

    public SocialContact(UUID uuid, String name, String personality) {
        this.uuid = uuid;
        this.name = name;
        this.personality = personality;
    }

    public UUID getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public void refreshName(String currentName) {
        if (currentName != null && !currentName.isBlank()) {
            name = currentName;
        }
    }

    public boolean isBaby() {
        return baby;
    }

    public boolean isMinor() {
        return minor;
    }

    public SocialAgeStage getAgeStage() {
        return ageStage;
    }

    public boolean isFamily() {
        return family;
    }

    public boolean isSpouse() {
        return spouse;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public long getLastSeenGameTime() {
        return lastSeenGameTime;
    }

    public boolean isPendingSync() {
        return pendingSync;
    }

    public long getLastSpontaneousDay() {
        return lastSpontaneousDay;
    }

    public int getLastSpontaneousVariant() {
        return lastSpontaneousVariant;
    }

    public SocialMemory getSocialMemory() {
        return socialMemory;
    }

    public void recordSpontaneousMessage(long day, int variant) {
        lastSpontaneousDay = day;
        lastSpontaneousVariant = variant;
    }

    public int getKnowledgeLevel() {
        return knowledgeLevel;
    }

    public String getFavoriteGiftCategory() {
        return favoriteGiftCategory;
    }

    public String getLikedGiftCategory() {
        return likedGiftCategory;
    }

    public String getDislikedGiftCategory() {
        return dislikedGiftCategory;
    }

    public Set<String> getObservedGiftCategories() {
        // Returns an unmodifiable snapshot; changes must go through observeGiftCategory.
        return Set.copyOf(observedGiftCategories);
    }

    public Set<String> getDiscoveryActions() {
        return Set.copyOf(discoveryActions);
    }

    /**
     * True only when all three categories are set; a partly filled profile counts as none.
     */
    public boolean hasGiftProfile() {
        return !favoriteGiftCategory.isBlank()
                && !likedGiftCategory.isBlank()
                && !dislikedGiftCategory.isBlank();
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public void setPendingSync(boolean pendingSync) {
        this.pendingSync = pendingSync;
    }

    public void setKnowledgeLevel(int knowledgeLevel) {
        // Clamped to 0..4, so 7 is stored as 4 and -2 as 0.
        this.knowledgeLevel = Math.max(0, Math.min(4, knowledgeLevel));
    }

    public void setGiftProfile(String favorite, String liked, String disliked) {
        // Null becomes "" so hasGiftProfile() and save() never see null.
        favoriteGiftCategory = favorite == null ? "" : favorite;
        likedGiftCategory = liked == null ? "" : liked;
        dislikedGiftCategory = disliked == null ? "" : disliked;
    }

    public boolean observeGiftCategory(String category) {
        // True only the first time a non-blank category is seen; null, blank and duplicates return
        // false.
        return category != null && !category.isBlank() && observedGiftCategories.add(category);
    }

    public boolean recordDiscoveryAction(String action) {
        // Same rule as observeGiftCategory: only new, non-blank actions count.
        return action != null && !action.isBlank() && discoveryActions.add(action);
    }

    /**
     * Counts distinct entries, so repeating the same action or category adds nothing.
     */
    public int getDiscoveryEvidenceCount() {
        return observedGiftCategories.size() + discoveryActions.size();
    }

    public void updateIdentity(String name, String personality, boolean baby, boolean minor, boolean family, boolean spouse, long lastSeenGameTime) {
        updateIdentity(name, personality, baby, minor, SocialAgeStage.fromFlags(baby, minor), family, spouse, lastSeenGameTime);
    }

    public void updateIdentity(String name, String personality, boolean baby, boolean minor, SocialAgeStage ageStage, boolean family, boolean spouse, long lastSeenGameTime) {
        this.name = name;
        this.personality = personality;
        this.baby = baby;
        this.minor = minor;
        // A null stage is derived from the baby and minor flags, so the stage is never null after
        // this call.
        this.ageStage = ageStage == null ? SocialAgeStage.fromFlags(baby, minor) : ageStage;
        this.family = family;
        this.spouse = spouse;
        // Family or spouse forces full knowledge. Otherwise the level is left as it is and never
        // lowered here.
        if (family || spouse) {
            this.knowledgeLevel = 4;
        }
        this.lastSeenGameTime = lastSeenGameTime;
    }

    /**
     * Adopts outside values only once. After that, local state wins, so a later refresh cannot
     * undo local changes.
     */
    public void updateSocialValues(ISocialData data) {
        if (relationshipInitialized) {
            return;
        }
        affinity = data.getAffinity();
        romance = data.getRomance();
        trust = data.getTrust();
        reputation = data.getReputation();
        hasUnlockedLetter = data.hasUnlockedLetter();
        selectedInterfaceId = data.getSelectedInterfaceId();
        relationshipInitialized = true;
    }

    /**
     * Relationship data and per-action state are taken only if the archive had them. Sets and maps
     * are merged into current entries, not replaced. Name, age and family flags stay as they are.
     */
    public void restoreArchived(SocialContact archived) {
        if (archived.relationshipInitialized) {
            affinity = archived.affinity;
            romance = archived.romance;
            trust = archived.trust;
            reputation = archived.reputation;
            relationshipInitialized = true;
            nativeRomanceKnown = archived.nativeRomanceKnown;
            nativeRomanceBaseline = archived.nativeRomanceBaseline;
            pendingSync = archived.pendingSync;
            favorite = archived.favorite;
            knowledgeLevel = archived.knowledgeLevel;
            hasUnlockedLetter = archived.hasUnlockedLetter;
            selectedInterfaceId = archived.selectedInterfaceId;
            setGiftProfile(archived.favoriteGiftCategory, archived.likedGiftCategory, archived.dislikedGiftCategory);
            observedGiftCategories.addAll(archived.observedGiftCategories);
            discoveryActions.addAll(archived.discoveryActions);
            lastActionTimes.putAll(archived.lastActionTimes);
            actionUseCounts.putAll(archived.actionUseCounts);
            spamCount = archived.spamCount;
            lockoutTime = archived.lockoutTime;
            lastSpontaneousDay = archived.lastSpontaneousDay;
            lastSpontaneousVariant = archived.lastSpontaneousVariant;
        }
        // Social memory is copied even when the archive holds no relationship values.
        socialMemory.copyFrom(archived.socialMemory);
    }

    /**
     * Only the six values that updateSocialValues reads are written back; cooldown and spam state
     * stay here.
     */
    public void pushSocialValuesTo(ISocialData data) {
        data.setAffinity(affinity);
        data.setRomance(romance);
        data.setTrust(trust);
        data.setReputation(reputation);
        data.setHasUnlockedLetter(hasUnlockedLetter);
        data.setSelectedInterfaceId(selectedInterfaceId);
    }

    @Override
    public int getAffinity() {
        return affinity;
    }

    @Override
    public void setAffinity(int value) {
        // Every relationship setter marks the contact initialized, so updateSocialValues will not
        // overwrite the value afterwards.
        affinity = value;
        relationshipInitialized = true;
    }

    @Override
    public int getRomance() {
        return romance;
    }

    @Override
    public void setRomance(int value) {
        romance = value;
        relationshipInitialized = true;
    }

    @Override
    public int getTrust() {
        return trust;
    }

    @Override
    public void setTrust(int value) {
        trust = value;
        relationshipInitialized = true;
    }

    @Override
    public int getReputation() {
        return reputation;
    }

    @Override
    public void setReputation(int value) {
        reputation = value;
        relationshipInitialized = true;
    }

    @Override
    public String getPersonality() {
        return personality;
    }

    @Override
    public void setPersonality(String type) {
        personality = type;
    }

    @Override
    public long getLastActionTime(String action) {
        // An action never performed reads as time 0.
        return lastActionTimes.getOrDefault(action, 0L);
    }

    @Override
    public void setLastActionTime(String action, long time) {
        lastActionTimes.put(action, time);
    }

    @Override
    public int getSpamCount() {
        return spamCount;
    }

    @Override
    public void setSpamCount(int count) {
        spamCount = count;
    }

    @Override
    public long getLockoutTime() {
        return lockoutTime;
    }

    @Override
    public void setLockoutTime(long time) {
        lockoutTime = time;
    }

    @Override
    public int getActionUseCount(String action) {
        return actionUseCounts.getOrDefault(action, 0);
    }

    @Override
    public void setActionUseCount(String action, int count) {
        actionUseCounts.put(action, count);
    }

    @Override
    public boolean hasUnlockedLetter() {
        return hasUnlockedLetter;
    }

    @Override
    public void setHasUnlockedLetter(boolean unlocked) {
        hasUnlockedLetter = unlocked;
    }

    @Override
    public int getSelectedInterfaceId() {
        return selectedInterfaceId;
    }

    @Override
    public void setSelectedInterfaceId(int id) {
        // Ids are normalized on every set and on load, so only normalized ids are stored.
        selectedInterfaceId = SocialInterfaceType.normalize(id);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        SocialNbt.putUuid(tag, "Uuid", uuid);
        // Null name and personality are saved as "".
        tag.putString("Name", name == null ? "" : name);
        tag.putString("Personality", personality == null ? "" : personality);
        tag.putInt("Affinity", affinity);
        tag.putInt("Romance", romance);
        tag.putInt("Trust", trust);
        tag.putInt("Reputation", reputation);
        tag.putBoolean("Baby", baby);
        tag.putBoolean("Minor", minor);
        // The age stage is stored by ordinal, so reordering the SocialAgeStage constants changes
        // the meaning of existing saves.
        tag.putInt("AgeStage", ageStage.ordinal());
        tag.putBoolean("Family", family);
        tag.putBoolean("Spouse", spouse);
        tag.putBoolean("Favorite", favorite);
        tag.putBoolean("HasUnlockedLetter", hasUnlockedLetter);
        tag.putInt("SelectedInterfaceId", selectedInterfaceId);
        tag.putInt("SpamCount", spamCount);
        tag.putLong("LockoutTime", lockoutTime);
        tag.putLong("LastSeenGameTime", lastSeenGameTime);
        tag.putBoolean("PendingSync", pendingSync);
        // Stored as an int flag (1 or 0); load() relies on the key's presence to tell newer saves
        // from older ones.
        tag.putInt("RelationshipVersion", relationshipInitialized ? 1 : 0);
        tag.putBoolean("NativeRomanceKnown", nativeRomanceKnown);
        tag.putInt("NativeRomanceBaseline", nativeRomanceBaseline);
        tag.putLong("LastSpontaneousDay", lastSpontaneousDay);
        tag.putInt("LastSpontaneousVariant", lastSpontaneousVariant);
        tag.put("SocialMemory", socialMemory.save());
        tag.putInt("KnowledgeLevel", knowledgeLevel);
        tag.putString("FavoriteGiftCategory", favoriteGiftCategory);
        tag.putString("LikedGiftCategory", likedGiftCategory);
        tag.putString("DislikedGiftCategory", dislikedGiftCategory);
        CompoundTag observedCategories = new CompoundTag();
        // Sets are stored as compound keys with a dummy true value; load() reads only the keys.
        observedGiftCategories.forEach(category -> observedCategories.putBoolean(category, true));
        tag.put("ObservedGiftCategories", observedCategories);
        CompoundTag knownActions = new CompoundTag();
        discoveryActions.forEach(action -> knownActions.putBoolean(action, true));
        tag.put("DiscoveryActions", knownActions);
        tag.put("LastActionTimes", saveLongMap(lastActionTimes));
        tag.put("ActionUseCounts", saveIntMap(actionUseCounts));
        return tag;
    }

    public static SocialContact load(CompoundTag tag) {
        // A missing UUID gets a fresh random one, so such a contact cannot match its entity again.
        SocialContact contact = new SocialContact(SocialNbt.hasUuid(tag, "Uuid") ? SocialNbt.uuid(tag, "Uuid") : UUID.randomUUID(), tag.getStringOr("Name", ""), tag.getStringOr("Personality", ""));

        contact.affinity = tag.getIntOr("Affinity", 0);
        contact.romance = tag.getIntOr("Romance", 0);
        contact.trust = SocialNbt.contains(tag, "Trust", SocialNbt.ANY_NUMERIC) ? tag.getIntOr("Trust", 0) : 8;
        contact.reputation = tag.getIntOr("Reputation", 0);
        contact.baby = tag.getBooleanOr("Baby", false);
        contact.minor = tag.getBooleanOr("Minor", false);
        // Saves without "AgeStage" derive it from the baby and minor flags.
        contact.ageStage = tag.contains("AgeStage") ? SocialAgeStage.fromOrdinal(tag.getIntOr("AgeStage", 0)) : SocialAgeStage.fromFlags(contact.baby, contact.minor);
        contact.family = tag.getBooleanOr("Family", false);
        contact.spouse = tag.getBooleanOr("Spouse", false);
        contact.favorite = tag.getBooleanOr("Favorite", false);
        contact.hasUnlockedLetter = tag.getBooleanOr("HasUnlockedLetter", false);
        contact.selectedInterfaceId = SocialInterfaceType.normalize(tag.getIntOr("SelectedInterfaceId", 0));
        contact.spamCount = tag.getIntOr("SpamCount", 0);
        contact.lockoutTime = tag.getLongOr("LockoutTime", 0L);
        contact.lastSeenGameTime = tag.getLongOr("LastSeenGameTime", 0L);
        contact.pendingSync = tag.getBooleanOr("PendingSync", false);
        // Saves without "RelationshipVersion" count as initialized if they hold Affinity or Trust.
        contact.relationshipInitialized = tag.contains("RelationshipVersion")
                ? tag.getIntOr("RelationshipVersion", 0) > 0
                : SocialNbt.contains(tag, "Affinity", SocialNbt.ANY_NUMERIC) || SocialNbt.contains(tag, "Trust", SocialNbt.ANY_NUMERIC);
        contact.nativeRomanceKnown = tag.getBooleanOr("NativeRomanceKnown", false);
        contact.nativeRomanceBaseline = tag.getIntOr("NativeRomanceBaseline", 0);
        // A missing key means no spontaneous chat yet (-1), not day 0.
        contact.lastSpontaneousDay = tag.contains("LastSpontaneousDay") ? tag.getLongOr("LastSpontaneousDay", 0L) : -1L;
        contact.lastSpontaneousVariant = tag.getIntOr("LastSpontaneousVariant", 0);
        contact.socialMemory.load(tag.getCompoundOrEmpty("SocialMemory"));
        // Clamped to 0..4, the same range as setKnowledgeLevel.
        contact.knowledgeLevel = Math.max(0, Math.min(4, tag.getIntOr("KnowledgeLevel", 0)));
        contact.favoriteGiftCategory = tag.getStringOr("FavoriteGiftCategory", "");
        contact.likedGiftCategory = tag.getStringOr("LikedGiftCategory", "");
        contact.dislikedGiftCategory = tag.getStringOr("DislikedGiftCategory", "");
        for (String key : tag.getCompoundOrEmpty("ObservedGiftCategories").keySet()) {
            contact.observedGiftCategories.add(key);
        }
        for (String key : tag.getCompoundOrEmpty("DiscoveryActions").keySet()) {
            contact.discoveryActions.add(key);
        }
        loadLongMap(tag.getCompoundOrEmpty("LastActionTimes"), contact.lastActionTimes);
        loadIntMap(tag.getCompoundOrEmpty("ActionUseCounts"), contact.actionUseCounts);

        return contact;
    }

    /**
     * Collections and social memory are copied into the new contact's own instances, so edits to
     * the copy do not reach this contact.
     */
    public SocialContact copy() {
        SocialContact copy = new SocialContact(uuid, name, personality);

        copy.affinity = affinity;
        copy.romance = romance;
        copy.trust = trust;
        copy.reputation = reputation;
        copy.baby = baby;
        copy.minor = minor;
        copy.ageStage = ageStage;
        copy.family = family;
        copy.spouse = spouse;
        copy.favorite = favorite;
        copy.hasUnlockedLetter = hasUnlockedLetter;
        copy.selectedInterfaceId = selectedInterfaceId;
        copy.spamCount = spamCount;
        copy.lockoutTime = lockoutTime;
        copy.lastSeenGameTime = lastSeenGameTime;
        copy.pendingSync = pendingSync;
        copy.relationshipInitialized = relationshipInitialized;
        copy.nativeRomanceKnown = nativeRomanceKnown;
        copy.nativeRomanceBaseline = nativeRomanceBaseline;
        copy.lastSpontaneousDay = lastSpontaneousDay;
        copy.lastSpontaneousVariant = lastSpontaneousVariant;
        copy.socialMemory.copyFrom(socialMemory);
        copy.knowledgeLevel = knowledgeLevel;
        copy.favoriteGiftCategory = favoriteGiftCategory;
        copy.likedGiftCategory = likedGiftCategory;
        copy.dislikedGiftCategory = dislikedGiftCategory;
        copy.observedGiftCategories.addAll(observedGiftCategories);
        copy.discoveryActions.addAll(discoveryActions);
        copy.lastActionTimes.putAll(lastActionTimes);
        copy.actionUseCounts.putAll(actionUseCounts);

        return copy;
    }

    private static CompoundTag saveLongMap(Map<String, Long> map) {
        CompoundTag tag = new CompoundTag();
        map.forEach(tag::putLong);
        return tag;
    }

    private static CompoundTag saveIntMap(Map<String, Integer> map) {
        CompoundTag tag = new CompoundTag();
        map.forEach(tag::putInt);
        return tag;
    }

    private static void loadLongMap(CompoundTag tag, Map<String, Long> map) {
        for (String key : tag.keySet()) {
            map.put(key, tag.getLongOr(key, 0L));
        }
    }

    private static void loadIntMap(CompoundTag tag, Map<String, Integer> map) {
        for (String key : tag.keySet()) {
            map.put(key, tag.getIntOr(key, 0));
        }
    }
}
