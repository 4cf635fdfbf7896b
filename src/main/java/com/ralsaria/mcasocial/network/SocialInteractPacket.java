/*
 * Carries a face-to-face social action from client to server as a target entity id, an action name
 * and a family flag, written as int, string and boolean and read back in that same order. On the
 * server, handle drops unknown actions and targets that are missing, dead, removed or more than 8
 * blocks away (64 is the squared distance). It then resolves the relationship contact and inspects
 * the target's role against the player. Discovery actions go to the discovery service and all
 * others to the action service, and the relationship service is told of the change afterwards.
 */
package com.ralsaria.mcasocial.network;

import com.ralsaria.mcasocial.social.SocialActionService;
import com.ralsaria.mcasocial.social.SocialContact;
import com.ralsaria.mcasocial.social.SocialDiscoveryService;
import com.ralsaria.mcasocial.social.SocialNarrativeService;
import com.ralsaria.mcasocial.social.SocialRelationshipService;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class SocialInteractPacket implements CustomPacketPayload {
    public static final Type<SocialInteractPacket> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("mcasocial", "social_interact"));

    /**
     * The writer and the reading constructor must keep the same field order, since a mismatch
     * would shift every later field on the wire.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SocialInteractPacket> STREAM_CODEC =
            StreamCodec.ofMember(
                    (pkt, buf) -> pkt.toBytes(buf),
                    buf -> new SocialInteractPacket(buf)
            );

    @Override
    public Type<SocialInteractPacket> type() {
        return TYPE;
    }

    /**
     * Limit used only when decoding; an incoming action string longer than this makes readUtf fail
     * instead of being cut short.
     */
    private static final int MAX_ACTION_LENGTH = 32;

    private final int entityId;
    private final String accion;
    private final boolean isFamily;

    public SocialInteractPacket(int entityId, String accion, boolean isFamily) {
        this.entityId = entityId;
        this.accion = accion;
        this.isFamily = isFamily;
    }

    public SocialInteractPacket(FriendlyByteBuf buf) {
        this.entityId = buf.readInt();
        this.accion = buf.readUtf(MAX_ACTION_LENGTH);
        this.isFamily = buf.readBoolean();
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.writeInt(entityId);
        buf.writeUtf(accion);
        buf.writeBoolean(isFamily);
    }

    public void handle(ServerPlayer player) {
        if (player == null) return;
        if (!SocialActionService.isValidAction(accion)) return;

        Entity target = player.level().getEntity(entityId);
        if (target == null || !target.isAlive() || target.isRemoved()) return;
        if (player.distanceToSqr(target) > 64.0) return;
        if (SocialNarrativeService.isNarrativeAction(accion)
                && (!target.isAlive() || player.distanceToSqr(target) > 64.0)) return;

        // A null contact means no relationship could be resolved, and the packet ends without any
        // action or change notice.
        SocialContact contact = SocialRelationshipService.resolve(player, target, true);
        if (contact == null) return;

        SocialActionService.RoleInfo role = SocialActionService.inspectRole(target, player, contact.isFamily());

        // This path always uses the face-to-face channel, while contact-list actions take their
        // channel from an interface type.
        SocialActionService.InteractionChannel channel =
                SocialActionService.InteractionChannel.FACE_TO_FACE;
        if (SocialDiscoveryService.isDiscoveryAction(accion)) {
            SocialDiscoveryService.perform(player, contact, role, channel);
        } else {
            SocialActionService.perform(player, target, contact, accion, role, channel);
        }

        // Runs after either branch, so every action that gets this far is followed by the
        // relationship update.
        SocialRelationshipService.changed(player, target, contact, channel);
    }
}
