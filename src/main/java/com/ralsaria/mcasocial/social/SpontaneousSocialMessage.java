/*
 * An immutable record of one spontaneous message from a contact, together with the player's
 * optional reply. Each state change returns a new copy instead of mutating the record. Those
 * changes are delivery with the chosen dialogue, then a reply, then delivery of the response. save
 * and load round-trip every field through NBT, and load turns malformed data into null.
 */
package com.ralsaria.mcasocial.social;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

public record SpontaneousSocialMessage(UUID id, UUID contactUuid, String dialogueKey,
                                       int interfaceType, long deliveryGameTime, boolean delivered,
                                       boolean replied, String responseKey, long responseGameTime,
                                       boolean responseDelivered) {
    /**
     * Swaps in the dialogue key chosen at delivery time and sets delivered, leaving every reply
     * field unchanged.
     */
    public SpontaneousSocialMessage deliveredCopy(String selectedDialogueKey) {
        return new SpontaneousSocialMessage(id, contactUuid, selectedDialogueKey, interfaceType,
                deliveryGameTime, true, replied, responseKey, responseGameTime, responseDelivered);
    }

    /**
     * A reply also forces delivered to true. An empty response key marks the response as already
     * delivered, so repliedCopy("", t) leaves nothing pending.
     */
    public SpontaneousSocialMessage repliedCopy(String selectedResponseKey, long gameTime) {
        return new SpontaneousSocialMessage(id, contactUuid, dialogueKey, interfaceType,
                deliveryGameTime, true, true, selectedResponseKey, gameTime, selectedResponseKey.isEmpty());
    }

    public SpontaneousSocialMessage responseDeliveredCopy() {
        return new SpontaneousSocialMessage(id, contactUuid, dialogueKey, interfaceType,
                deliveryGameTime, delivered, replied, responseKey, responseGameTime, true);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        SocialNbt.putUuid(tag, "Id", id);
        SocialNbt.putUuid(tag, "ContactUuid", contactUuid);
        tag.putString("DialogueKey", dialogueKey);
        tag.putInt("InterfaceType", interfaceType);
        tag.putLong("DeliveryGameTime", deliveryGameTime);
        tag.putBoolean("Delivered", delivered);
        tag.putBoolean("Replied", replied);
        tag.putString("ResponseKey", responseKey);
        tag.putLong("ResponseGameTime", responseGameTime);
        tag.putBoolean("ResponseDelivered", responseDelivered);
        return tag;
    }

    public static SpontaneousSocialMessage load(CompoundTag tag) {
        // Returns null instead of throwing, so callers must skip a null entry.
        if (!SocialNbt.hasUuid(tag, "Id") || !SocialNbt.hasUuid(tag, "ContactUuid")) return null;
        String dialogueKey = tag.getStringOr("DialogueKey", "");
        // A missing key reads as an empty string and is rejected like any key without the
        // spontaneous prefix or longer than 100 characters.
        if (!dialogueKey.startsWith("chat.mcasocial.spontaneous.") || dialogueKey.length() > 100) return null;
        String responseKey = tag.getStringOr("ResponseKey", "");
        // An empty response key means no reply and is accepted; any other key needs the response
        // prefix and at most 100 characters.
        if (!responseKey.isEmpty() && (!responseKey.startsWith("chat.mcasocial.spontaneous.response.")
                || responseKey.length() > 100)) return null;
        // An empty response key forces responseDelivered to true, the same rule repliedCopy
        // applies. The stored interface type is normalized rather than trusted.
        return new SpontaneousSocialMessage(
                SocialNbt.uuid(tag, "Id"), SocialNbt.uuid(tag, "ContactUuid"),
                dialogueKey, SocialInterfaceType.normalize(tag.getIntOr("InterfaceType", 0)),
                tag.getLongOr("DeliveryGameTime", 0L), tag.getBooleanOr("Delivered", false),
                tag.getBooleanOr("Replied", false), responseKey, tag.getLongOr("ResponseGameTime", 0L),
                responseKey.isEmpty() || tag.getBooleanOr("ResponseDelivered", false));
    }

}
