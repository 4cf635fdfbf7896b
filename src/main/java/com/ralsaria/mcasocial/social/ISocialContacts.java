/*
 * Describes the per-player social store that the social services read and write. It holds contacts
 * keyed by UUID, with archiving and restoring of relationship memory, plus player preferences,
 * delivery delay mode and preferred interface id. It keeps timing for reciprocal gift checks and
 * offers, a queue of pending actions released by game time, and spontaneous messages with counts,
 * delivery, replies and reply delivery. All times passed in are game times. copyFrom takes every
 * part of this state from another store.
 */
package com.ralsaria.mcasocial.social;

import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.function.Function;

public interface ISocialContacts {
    SocialPreferences getPreferences();

    void setPreferences(SocialPreferences preferences);

    Collection<SocialContact> getContacts();

    SocialContact getContact(UUID uuid);

    void addOrUpdate(SocialContact contact);

    void removeContact(UUID uuid);

    void archiveDeceasedContact(UUID uuid);

    void restoreRelationshipMemory(SocialContact contact);

    long getNextReciprocalCheck();

    void setNextReciprocalCheck(long nextReciprocalCheck);

    long getLastReciprocalOffer();

    void recordReciprocalOffer(long gameTime);

    void copyFrom(ISocialContacts source);

    DeliveryDelayMode getDeliveryDelayMode();

    void setDeliveryDelayMode(DeliveryDelayMode deliveryDelayMode);

    int getPreferredInterfaceId();

    void setPreferredInterfaceId(int interfaceType);

    List<PendingSocialAction> getPendingActions();

    boolean queueAction(PendingSocialAction action);

    List<PendingSocialAction> removeDueActions(long currentGameTime);

    boolean isSpontaneousEnabled();

    void setSpontaneousEnabled(boolean enabled);

    long getNextSpontaneousCheck();

    void setNextSpontaneousCheck(long gameTime);

    int getSpontaneousCount(long gameTime);

    void recordSpontaneousMessage(long gameTime);

    List<SpontaneousSocialMessage> getSpontaneousMessages();

    void addSpontaneousMessage(SpontaneousSocialMessage message);

    List<SpontaneousSocialMessage> deliverSpontaneousMessages(long currentGameTime, Function<SpontaneousSocialMessage, String> nameLookup);

    SpontaneousSocialMessage replyToSpontaneousMessage(UUID messageId, String reply, long gameTime);

    List<SpontaneousSocialMessage> deliverSpontaneousReplies(long currentGameTime);
}
