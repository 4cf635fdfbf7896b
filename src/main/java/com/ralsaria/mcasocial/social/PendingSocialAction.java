/*
 * A social action queued for a contact, due at a game time through a given interface type, stored
 * as NBT. The compact constructor normalizes the interface type, so values from new instances and
 * from load pass the same check.
 */
package com.ralsaria.mcasocial.social;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

public record PendingSocialAction(UUID contactUuid, String action, int interfaceType, long deliveryGameTime) {
    public PendingSocialAction {
        interfaceType = SocialInterfaceType.normalize(interfaceType);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        SocialNbt.putUuid(tag, "ContactUuid", contactUuid);
        tag.putString("Action", action);
        tag.putInt("InterfaceType", interfaceType);
        tag.putLong("DeliveryGameTime", deliveryGameTime);
        return tag;
    }

    /**
     * Returns null when the UUID is missing or the action is blank. A missing interface type
     * defaults to PHONE and a missing delivery time to 0.
     */
    public static PendingSocialAction load(CompoundTag tag) {
        if (!SocialNbt.hasUuid(tag, "ContactUuid")) return null;
        String action = tag.getStringOr("Action", "");
        if (action.isBlank()) return null;
        return new PendingSocialAction(
                SocialNbt.uuid(tag, "ContactUuid"),
                action,
                tag.getIntOr("InterfaceType", SocialInterfaceType.PHONE),
                tag.getLongOr("DeliveryGameTime", 0L)
        );
    }
}
