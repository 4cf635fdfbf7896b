/*
 * Builds and delivers the relationship dialogue a contact speaks to a player: reunion greetings on
 * meeting, recalled shared memories, spontaneous memory keys and the prefix showing which channel
 * a line arrived by. Translation keys are put together from the dialogue audience, a reserved or
 * warm tone taken from the contact's personality, and a variant number, with an address argument
 * for a spouse, family or anyone else. Spontaneous lines are only chosen here; once one is
 * delivered, deliveredMemory marks the moment recalled and records the variant.
 */
package com.ralsaria.mcasocial.social;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public final class RelationshipMomentService {
    private RelationshipMomentService() {}

    /**
     * Reads the overworld clock whatever dimension the player is in, so history timestamps stay
     * comparable across dimensions.
     */
    public static long time(ServerPlayer player) {
        return player.level().getServer().overworld().getGameTime();
    }

    public static String audience(SocialContact contact) {
        return RelationshipDialogueContext.of(contact);
    }

    /**
     * The three listed personality values map to reserved; anything else, including unrecognised
     * values, is warm.
     */
    public static String tone(SocialContact contact) {
        String personality = GiftPreferenceProfile.normalizePersonality(contact.getPersonality());
        return personality.equals("timido") || personality.equals("orgulloso")
                || personality.equals("ambicioso") ? "reserved" : "warm";
    }

    /**
     * variant % 2 + 1 maps variants 1, 2 and 3 to spouse forms 2, 1 and 2.
     */
    public static Component address(ServerPlayer player, SocialContact contact, int variant) {
        if (contact.isSpouse()) return Component.translatable(
                "chat.mcasocial.moments.address.spouse." + (variant % 2 + 1));
        if (contact.isFamily()) return SocialKinship.address(player, contact.getUuid(), true);
        return player.getDisplayName();
    }

    public static void onMeeting(ServerPlayer player, Entity entity, SocialContact contact) {
        // 64.0 is a squared distance, so the contact must be within 8 blocks and in the same
        // level.
        if (contact == null || entity.level() != player.level()
                || player.distanceToSqr(entity) > 64.0D) return;
        if (entity instanceof LivingEntity living && living.isSleeping()) return;
        boolean comfortable = contact.getSocialMemory().tension() == 0 && !contact.isBaby();
        if (entity instanceof VillagerEntityMCA npc) {
            // The spouse flag is refreshed from the villager's own marriage record, and family is
            // cleared when the villager is the spouse; comfort also needs non-negative hearts
            // toward this player.
            boolean spouse = npc.getRelationships().isMarriedTo(player.getUUID());
            contact.updateIdentity(entity.getName().getString(), contact.getPersonality(),
                    contact.isBaby(), contact.isMinor(), contact.getAgeStage(),
                    contact.isFamily() && !spouse, spouse, time(player));
            comfortable = comfortable && npc.getVillagerBrain()
                    .getMemoriesForPlayer(player).getHearts() >= 0;
        }
        long now = time(player);
        // encounter runs before any of the checks below, taking now and whether the contact is
        // close enough to count; only a true result can lead to a reunion line.
        boolean reunion = contact.getSocialMemory().history().encounter(
                now, comfortable && (contact.isFamily() || contact.isSpouse()
                        || contact.getAffinity() >= 25));
        // Memory preference, baby state, tension and closeness are checked again here, so a
        // reunion line needs every one of them.
        if (!reunion || !SocialPreferencePolicy.memories(player)
                || contact.isBaby() || contact.getSocialMemory().tension() > 0
                || !(contact.isFamily() || contact.isSpouse() || contact.getAffinity() >= 25)) return;
        // The reunion is marked as recalled at now before the line is sent.
        contact.getSocialMemory().history().recall(RelationshipHistory.Kind.REUNION, now);
        int variant = SocialDialogue.next(contact, "reunion", 3);
        send(player, contact, Component.translatable(
                "chat.mcasocial.moments.reunion." + audience(contact) + "."
                        + tone(contact) + "." + variant,
                address(player, contact, variant)), SocialActionService.InteractionChannel.FACE_TO_FACE);
    }

    public static Component recall(ServerPlayer player, SocialContact contact, long now) {
        if (!SocialPreferencePolicy.memories(player) || contact.isBaby()) return null;
        var history = contact.getSocialMemory().history();
        // A null moment means there is nothing to recall, and null is returned just as it is for
        // disabled memories or babies.
        var moment = history.choose(now, false);
        if (moment == null) return null;
        // Recalling before the line is built records the moment as used, whether or not the caller
        // shows the component.
        history.recall(moment.kind(), now);
        String memoryId = SocialDialogue.memoryId(moment);
        // next advances the per-memory variant counter; spontaneous only peeks, so there the
        // counter moves when deliveredMemory records the delivery.
        int variant = SocialDialogue.next(contact, "memory." + memoryId, 3);
        return Component.translatable(
                "chat.mcasocial.moments.memory." + memoryId + "."
                        + audience(contact) + "." + tone(contact) + "." + variant,
                address(player, contact, variant), detail(moment));
    }

    /**
     * Covers the empty case and does not check the memory preference or baby state.
     */
    public static Component noMemory(ServerPlayer player, SocialContact contact, long now) {
        int variant = SocialDialogue.next(contact, "memory.none", 3);
        return Component.translatable(
                "chat.mcasocial.moments.memory.none." + audience(contact)
                        + "." + tone(contact) + "." + variant,
                address(player, contact, variant));
    }

    /**
     * Returns an empty string rather than null when nothing should be said; the cooldown comes
     * from the player's memory frequency setting applied to RelationshipHistory.DAY.
     */
    public static String spontaneous(ServerPlayer player, SocialContact contact, long now) {
        if (!SocialPreferencePolicy.memories(player) || !SocialDialogue.comfortable(contact)) return "";
        var history = contact.getSocialMemory().history();
        var moment = history.choose(now, true, SocialPreferencePolicy.preferences(player)
                .memoryFrequency().cooldown(RelationshipHistory.DAY));
        if (moment == null) return "";
        String memoryId = SocialDialogue.memoryId(moment);
        int variant = SocialDialogue.peek(contact, "memory." + memoryId, 3);
        return "chat.mcasocial.spontaneous.memory." + memoryId + "."
                + audience(contact) + "." + tone(contact) + "." + variant;
    }

    public static void deliveredMemory(SocialContact contact, String key, long now) {
        String prefix = "chat.mcasocial.spontaneous.memory.";
        if (!key.startsWith(prefix)) return;
        // For a key ending in memory.X.audience.tone.2, the segment X is taken as the memory type.
        String type = key.substring(prefix.length()).split("\\.", 2)[0];
        try {
            var kind = SocialDialogue.memoryKind(type);
            // The variant, read from the key's trailing number, is recorded only when recall
            // reports a positive result.
            if (contact.getSocialMemory().history().recall(kind, now) > 0) {
                SocialDialogue.record(contact, "memory." + type, SocialDialogue.trailingVariant(key, 3));
            }
        } catch (IllegalArgumentException ignored) {
            // Unknown memory types are not recorded.
        }
    }

    public static void send(ServerPlayer player, SocialContact contact, Component line,
            SocialActionService.InteractionChannel channel) {
        // Legacy § colour codes tint the channel tag and the contact name, then reset to white for
        // the line itself.
        String prefix = switch (channel) {
            case PHONE -> "§9[SMS " + contact.getName() + "] §f";
            case LETTER -> "§6[Carta " + contact.getName() + "] §f";
            case CRYSTAL -> "§b[Crystal " + contact.getName() + "] §f";
            case GRIMOIRE -> "§5[Grimoire " + contact.getName() + "] §f";
            case FACE_TO_FACE -> "§d<" + contact.getName() + "> §f";
        };
        player.sendSystemMessage(Component.literal(prefix).append(line));
    }

    /**
     * Fills the detail argument: milestone ids become milestone names, and shared preferences
     * become gift category names. Anything else is parsed as an item id, falling back to a generic
     * detail when it does not parse, is not registered or resolves to air.
     */
    private static Component detail(RelationshipHistory.Moment moment) {
        if (moment.kind() == RelationshipHistory.Kind.MILESTONE) {
            return Component.translatable("chat.mcasocial.milestone.name." + moment.detail());
        }
        if (moment.kind() == RelationshipHistory.Kind.SHARED_PREFERENCE) {
            return Component.translatable(GiftCategory.fromId(moment.detail()).translationKey());
        }
        var id = Identifier.tryParse(moment.detail());
        Item item = id == null ? null : BuiltInRegistries.ITEM.getValue(id);
        return item != null && item != Items.AIR
                ? Component.translatable(item.getDescriptionId())
                : Component.translatable("chat.mcasocial.moments.detail");
    }
}
