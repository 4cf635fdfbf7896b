/*
 * Keeps one owner's per-contact social state: an insertion-ordered, capped map of live contacts,
 * an archive of copies of deceased contacts, a queue of delayed actions, a capped log of
 * spontaneous messages with their reply lifecycle, and daily counters and timers. Removing a
 * contact also removes that UUID's archive entry, queued actions and messages. A spontaneous
 * message changes state by being replaced in place with a copy: a due message gets a dialogue key
 * and becomes delivered, a reply marks it replied, and a later tick marks the reply delivered.
 * save and load write and read all of this as one NBT compound, and load re-applies the same caps.
 */
package com.ralsaria.mcasocial.social;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

public class SocialContacts implements ISocialContacts {
    /**
     * Cap shared by the live contact map and the relationship archive; reaching it evicts the
     * earliest inserted entry.
     */
    private static final int MAX_CONTACTS = 128;
    private static final int MAX_PENDING_ACTIONS = 16;
    private static final int MAX_SPONTANEOUS_MESSAGES = 32;
    /**
     * LinkedHashMap keeps insertion order, so the first key is the oldest entry and the one chosen
     * for eviction; putting an existing key again does not move it.
     */
    private final Map<UUID, SocialContact> contacts = new LinkedHashMap<>();
    private final Map<UUID, SocialContact> relationshipArchive = new LinkedHashMap<>();
    private long nextReciprocalCheck;
    /**
     * -1 means no offer has been recorded, since recordReciprocalOffer clamps recorded times to 0
     * or more.
     */
    private long lastReciprocalOffer = -1L;
    private final List<PendingSocialAction> pendingActions = new ArrayList<>();
    private final List<SpontaneousSocialMessage> spontaneousMessages = new ArrayList<>();
    private DeliveryDelayMode deliveryDelayMode = DeliveryDelayMode.SHORT;
    private int preferredInterfaceId = 0;
    private boolean spontaneousEnabled = true;
    private long nextSpontaneousCheck;
    /**
     * -1 marks no day seen yet, so the first getSpontaneousCount call for any other day resets the
     * count.
     */
    private long spontaneousDay = -1L;
    private int spontaneousCount;
    private SocialPreferences preferences = SocialPreferences.DEFAULT;

    @Override
    public SocialPreferences getPreferences() {
        return preferences;
    }

    @Override
    public void setPreferences(SocialPreferences preferences) {
        // A null argument falls back to DEFAULT.
        this.preferences = preferences == null ? SocialPreferences.DEFAULT : preferences;
    }

    @Override
    public Collection<SocialContact> getContacts() {
        // Returns the map's live values view in insertion order, so later additions and removals
        // show through it.
        return this.contacts.values();
    }

    @Override
    public SocialContact getContact(UUID uuid) {
        return this.contacts.get(uuid);
    }

    @Override
    public void addOrUpdate(SocialContact contact) {
        // Eviction happens only when the UUID is new and the map is full; updating an existing
        // contact never evicts. For example, with 128 contacts, adding a 129th removes the
        // first-inserted one through removeContact, which also drops its archive entry, queued
        // actions and messages, leaving 128.
        if (!this.contacts.containsKey(contact.getUuid()) && this.contacts.size() >= MAX_CONTACTS) {
            UUID oldest = this.contacts.keySet().iterator().next();
            this.removeContact(oldest);
        }
        this.contacts.put(contact.getUuid(), contact);
    }

    @Override
    public void removeContact(UUID uuid) {
        this.contacts.remove(uuid);
        this.relationshipArchive.remove(uuid);
        // Removal cascades so no queued action or message outlives its contact.
        this.pendingActions.removeIf(action -> action.contactUuid().equals(uuid));
        this.spontaneousMessages.removeIf(message -> message.contactUuid().equals(uuid));
    }

    @Override
    public void archiveDeceasedContact(UUID uuid) {
        SocialContact contact = this.contacts.get(uuid);
        if (contact == null) return;
        // The copy is taken and removeContact runs before the put, because removeContact deletes
        // any archive entry for this UUID; putting first would delete the new memory.
        SocialContact memory = contact.copy();
        this.removeContact(uuid);
        // The UUID was just removed from the archive, so the put always adds a new key, and the
        // oldest entry is evicted first when 128 are already stored.
        if (this.relationshipArchive.size() >= MAX_CONTACTS) {
            this.relationshipArchive.remove(this.relationshipArchive.keySet().iterator().next());
        }
        this.relationshipArchive.put(uuid, memory);
    }

    @Override
    public void restoreRelationshipMemory(SocialContact contact) {
        // The memory is removed as it is read, so it can be restored only once; a UUID with no
        // archive entry leaves the contact unchanged.
        SocialContact memory = this.relationshipArchive.remove(contact.getUuid());
        if (memory != null) contact.restoreArchived(memory);
    }

    @Override
    public long getNextReciprocalCheck() {
        return this.nextReciprocalCheck;
    }

    @Override
    public void setNextReciprocalCheck(long gameTime) {
        // Negative times are clamped to 0.
        this.nextReciprocalCheck = Math.max(0L, gameTime);
    }

    @Override
    public long getLastReciprocalOffer() {
        return this.lastReciprocalOffer;
    }

    @Override
    public void recordReciprocalOffer(long gameTime) {
        this.lastReciprocalOffer = Math.max(0L, gameTime);
    }

    @Override
    public void copyFrom(ISocialContacts other) {
        // Guards self-copy, since the clears below would otherwise wipe the source before reading
        // it.
        if (other == this) return;
        this.contacts.clear();
        this.relationshipArchive.clear();
        for (SocialContact contact : other.getContacts()) {
            // Contacts go through addOrUpdate, so each is copied and the 128 cap applies.
            this.addOrUpdate(contact.copy());
        }
        this.deliveryDelayMode = other.getDeliveryDelayMode();
        this.preferences = other.getPreferences();
        this.preferredInterfaceId = other.getPreferredInterfaceId();
        this.pendingActions.clear();
        this.pendingActions.addAll(other.getPendingActions());
        this.spontaneousEnabled = other.isSpontaneousEnabled();
        this.nextSpontaneousCheck = other.getNextSpontaneousCheck();
        // The day and count are only reachable on another SocialContacts; other implementations
        // reset them to -1 and 0.
        this.spontaneousDay = other instanceof SocialContacts sc ? sc.spontaneousDay : -1L;
        this.spontaneousCount = other instanceof SocialContacts sc ? sc.spontaneousCount : 0;
        this.spontaneousMessages.clear();
        this.spontaneousMessages.addAll(other.getSpontaneousMessages());
        this.nextReciprocalCheck = other.getNextReciprocalCheck();
        this.lastReciprocalOffer = other.getLastReciprocalOffer();
        if (other instanceof SocialContacts sc) {
            // The archive is copied last because eviction inside addOrUpdate calls removeContact,
            // which would delete archive entries already copied.
            sc.relationshipArchive.forEach((id, memory) -> relationshipArchive.put(id, memory.copy()));
        }
    }

    @Override
    public DeliveryDelayMode getDeliveryDelayMode() {
        return this.deliveryDelayMode;
    }

    @Override
    public void setDeliveryDelayMode(DeliveryDelayMode mode) {
        this.deliveryDelayMode = mode == null ? DeliveryDelayMode.SHORT : mode;
    }

    @Override
    public int getPreferredInterfaceId() {
        return this.preferredInterfaceId;
    }

    @Override
    public void setPreferredInterfaceId(int interfaceType) {
        // The stored id is always the normalized form.
        this.preferredInterfaceId = SocialInterfaceType.normalize(interfaceType);
    }

    @Override
    public List<PendingSocialAction> getPendingActions() {
        // Returns an unmodifiable snapshot, so callers cannot change the queue through it.
        return List.copyOf(this.pendingActions);
    }

    @Override
    public boolean queueAction(PendingSocialAction action) {
        // Rejects null, a full queue of 16, and a second entry for the same contact and action
        // pair; false tells the caller nothing was queued.
        if (action == null || this.pendingActions.size() >= MAX_PENDING_ACTIONS) return false;
        boolean alreadyQueued = this.pendingActions.stream()
                .anyMatch(pending -> pending.contactUuid().equals(action.contactUuid())
                        && pending.action().equals(action.action()));
        if (alreadyQueued) return false;
        this.pendingActions.add(action);
        return true;
    }

    @Override
    public List<PendingSocialAction> removeDueActions(long gameTime) {
        List<PendingSocialAction> due = new ArrayList<>();
        // Removal goes through the iterator to avoid a ConcurrentModificationException; an action
        // whose delivery time equals gameTime is due, and results keep queue order.
        Iterator<PendingSocialAction> iterator = this.pendingActions.iterator();
        while (iterator.hasNext()) {
            PendingSocialAction action = iterator.next();
            if (action.deliveryGameTime() <= gameTime) {
                due.add(action);
                iterator.remove();
            }
        }
        return due;
    }

    @Override
    public boolean isSpontaneousEnabled() {
        return this.spontaneousEnabled;
    }

    @Override
    public void setSpontaneousEnabled(boolean enabled) {
        this.spontaneousEnabled = enabled;
        if (!enabled) {
            // Disabling drops only undelivered messages; delivered ones keep their reply state.
            this.spontaneousMessages.removeIf(message -> !message.delivered());
        }
    }

    @Override
    public long getNextSpontaneousCheck() {
        return this.nextSpontaneousCheck;
    }

    @Override
    public void setNextSpontaneousCheck(long gameTime) {
        // Unlike the reciprocal setters, this value is stored without clamping.
        this.nextSpontaneousCheck = gameTime;
    }

    @Override
    public int getSpontaneousCount(long day) {
        // Reading has a side effect: a different day resets the count to 0 and switches the stored
        // day. For example, with a count of 2 on day 5, asking for day 6 returns 0, and asking for
        // day 5 again afterwards also returns 0.
        if (this.spontaneousDay != day) {
            this.spontaneousDay = day;
            this.spontaneousCount = 0;
        }
        return this.spontaneousCount;
    }

    @Override
    public void recordSpontaneousMessage(long day) {
        // Rolls the day over first, so the first message of a new day yields 1 rather than the old
        // count plus 1.
        getSpontaneousCount(day);
        this.spontaneousCount++;
    }

    @Override
    public List<SpontaneousSocialMessage> getSpontaneousMessages() {
        return List.copyOf(this.spontaneousMessages);
    }

    @Override
    public void addSpontaneousMessage(SpontaneousSocialMessage message) {
        if (message == null) return;
        // A full log drops its oldest entry whether or not it was delivered.
        if (this.spontaneousMessages.size() >= MAX_SPONTANEOUS_MESSAGES) this.spontaneousMessages.remove(0);
        this.spontaneousMessages.add(message);
    }

    @Override
    public List<SpontaneousSocialMessage> deliverSpontaneousMessages(long gameTime,
            Function<SpontaneousSocialMessage, String> dialogueKeySelector) {
        List<SpontaneousSocialMessage> due = new ArrayList<>();
        for (int i = 0; i < this.spontaneousMessages.size(); i++) {
            SpontaneousSocialMessage message = this.spontaneousMessages.get(i);
            if (message.delivered() || message.deliveryGameTime() > gameTime) continue;
            String key = dialogueKeySelector.apply(message);
            if (key == null || key.isBlank()) {
                // Null or blank keys discard the message; i is decremented so the element shifted
                // into this slot is not skipped.
                this.spontaneousMessages.remove(i--);
                continue;
            }
            SpontaneousSocialMessage delivered = message.deliveredCopy(key);
            // The delivered copy replaces the original in place, and the returned list holds those
            // copies.
            this.spontaneousMessages.set(i, delivered);
            due.add(delivered);
        }
        return due;
    }

    @Override
    public SpontaneousSocialMessage replyToSpontaneousMessage(UUID messageId, String responseKey, long responseGameTime) {
        for (int i = 0; i < this.spontaneousMessages.size(); i++) {
            SpontaneousSocialMessage message = this.spontaneousMessages.get(i);
            // Only the first delivered, unreplied message with this id is updated; the method
            // returns the message as it was before the reply was recorded, or null if none
            // matches.
            if (!message.id().equals(messageId) || !message.delivered() || message.replied()) continue;
            this.spontaneousMessages.set(i, message.repliedCopy(responseKey, responseGameTime));
            return message;
        }
        return null;
    }

    @Override
    public List<SpontaneousSocialMessage> deliverSpontaneousReplies(long gameTime) {
        List<SpontaneousSocialMessage> due = new ArrayList<>();
        for (int i = 0; i < this.spontaneousMessages.size(); i++) {
            SpontaneousSocialMessage message = this.spontaneousMessages.get(i);
            if (!message.replied() || message.responseDelivered() || message.responseKey().isEmpty()
                    || message.responseGameTime() > gameTime) continue;
            this.spontaneousMessages.set(i, message.responseDeliveredCopy());
            // The returned list holds the messages as they were before being marked
            // response-delivered.
            due.add(message);
        }
        return due;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putInt("DataVersion", 10);
        tag.put("SocialPreferences", this.preferences.save());
        tag.putLong("NextReciprocalCheck", this.nextReciprocalCheck);
        tag.putLong("LastReciprocalOffer", this.lastReciprocalOffer);
        ListTag archive = new ListTag();
        this.relationshipArchive.forEach((id, memory) -> {
            CompoundTag entry = new CompoundTag();
            SocialNbt.putUuid(entry, "Uuid", id);
            entry.put("Contact", memory.save());
            // Each archive entry stores the full contact and, separately, its social memory; load
            // reads Memory only when Contact is absent.
            entry.put("Memory", memory.getSocialMemory().save());
            archive.add(entry);
        });
        tag.put("RelationshipArchive", archive);
        // Stored by ordinal, so reordering the enum constants changes the meaning of saved values;
        // load maps them back through fromOrdinal.
        tag.putInt("DeliveryDelayMode", this.deliveryDelayMode.ordinal());
        tag.putInt("PreferredInterfaceId", this.preferredInterfaceId);
        tag.putBoolean("SpontaneousEnabled", this.spontaneousEnabled);
        tag.putLong("NextSpontaneousCheck", this.nextSpontaneousCheck);
        tag.putLong("SpontaneousDay", this.spontaneousDay);
        tag.putInt("SpontaneousCount", this.spontaneousCount);
        ListTag list = new ListTag();
        for (SocialContact contact : this.contacts.values()) {
            list.add(contact.save());
        }
        tag.put("Contacts", list);
        ListTag pendingList = new ListTag();
        for (PendingSocialAction action : this.pendingActions) {
            pendingList.add(action.save());
        }
        tag.put("PendingActions", pendingList);
        ListTag incomingList = new ListTag();
        for (SpontaneousSocialMessage message : this.spontaneousMessages) {
            incomingList.add(message.save());
        }
        tag.put("SpontaneousMessages", incomingList);
        return tag;
    }

    public void load(CompoundTag tag) {
        // Contacts are loaded before the archive and the messages because both of those steps
        // check which contacts are live.
        this.preferences = SocialPreferences.load(tag.getCompoundOrEmpty("SocialPreferences"));
        this.contacts.clear();
        this.relationshipArchive.clear();
        this.nextReciprocalCheck = Math.max(0L, tag.getLongOr("NextReciprocalCheck", 0L));
        // An absent key gives -1, and stored values below -1 are raised to -1.
        this.lastReciprocalOffer = tag.contains("LastReciprocalOffer")
                ? Math.max(-1L, tag.getLongOr("LastReciprocalOffer", 0L))
                : -1L;
        this.pendingActions.clear();
        this.spontaneousMessages.clear();
        this.deliveryDelayMode = tag.contains("DeliveryDelayMode")
                ? DeliveryDelayMode.fromOrdinal(tag.getIntOr("DeliveryDelayMode", 0))
                : DeliveryDelayMode.SHORT;
        this.preferredInterfaceId = SocialInterfaceType.normalize(tag.getIntOr("PreferredInterfaceId", 0));
        // An absent key means enabled.
        this.spontaneousEnabled = !tag.contains("SpontaneousEnabled") || tag.getBooleanOr("SpontaneousEnabled", false);
        this.nextSpontaneousCheck = tag.getLongOr("NextSpontaneousCheck", 0L);
        this.spontaneousDay = tag.contains("SpontaneousDay") ? tag.getLongOr("SpontaneousDay", 0L) : -1L;
        // The saved count is clamped to the range 0 to 2.
        this.spontaneousCount = Math.max(0, Math.min(2, tag.getIntOr("SpontaneousCount", 0)));
        ListTag list = tag.getListOrEmpty("Contacts");
        for (int i = 0; i < list.size(); ++i) {
            // Loading goes through addOrUpdate, so the 128 cap applies; any eviction it triggers
            // runs before the archive, queue and messages are filled, so it cannot remove their
            // entries.
            this.addOrUpdate(SocialContact.load(list.getCompoundOrEmpty(i)));
        }
        ListTag archive = tag.getListOrEmpty("RelationshipArchive");
        // Only the first 128 list entries are examined, including ones skipped for a missing uuid
        // or a live contact.
        for (int i = 0; i < archive.size() && i < MAX_CONTACTS; i++) {
            CompoundTag entry = archive.getCompoundOrEmpty(i);
            if (!SocialNbt.hasUuid(entry, "Uuid")
                    || this.contacts.containsKey(SocialNbt.uuid(entry, "Uuid"))) continue;
            // Entries without a stored contact only carry the social memory
            SocialContact memory = SocialNbt.contains(entry, "Contact", Tag.TAG_COMPOUND)
                    ? SocialContact.load(entry.getCompoundOrEmpty("Contact"))
                    : new SocialContact(SocialNbt.uuid(entry, "Uuid"), "", "");
            if (!SocialNbt.contains(entry, "Contact", Tag.TAG_COMPOUND)) {
                memory.getSocialMemory().load(entry.getCompoundOrEmpty("Memory"));
            }
            // When a UUID appears twice, the later entry overwrites the earlier one.
            this.relationshipArchive.put(SocialNbt.uuid(entry, "Uuid"), memory);
        }
        ListTag pendingList = tag.getListOrEmpty("PendingActions");
        // Reading stops once 16 actions are held, and entries whose load returns null are skipped;
        // unlike queueAction, duplicates are not checked here.
        for (int i = 0; i < pendingList.size() && this.pendingActions.size() < MAX_PENDING_ACTIONS; ++i) {
            PendingSocialAction action = PendingSocialAction.load(pendingList.getCompoundOrEmpty(i));
            if (action != null) {
                this.pendingActions.add(action);
            }
        }
        ListTag incomingList = tag.getListOrEmpty("SpontaneousMessages");
        for (int i = 0; i < incomingList.size() && this.spontaneousMessages.size() < MAX_SPONTANEOUS_MESSAGES; i++) {
            SpontaneousSocialMessage message = SpontaneousSocialMessage.load(incomingList.getCompoundOrEmpty(i));
            // Messages whose contact is not live are dropped, and only kept messages count toward
            // the 32 cap.
            if (message != null && this.contacts.containsKey(message.contactUuid())) this.spontaneousMessages.add(message);
        }
    }

    /**
     * registries is not used; the result is the same as save.
     */
    public CompoundTag serializeNBT(HolderLookup.Provider registries) {
        return this.save();
    }

    public void deserializeNBT(HolderLookup.Provider registries, CompoundTag tag) {
        this.load(tag);
    }
}
