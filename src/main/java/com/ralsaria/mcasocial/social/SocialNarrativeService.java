/*
 * Carries out conversation actions with a villager: conflicts (insults, criticism, confrontation,
 * provocation), apologies, reconciliation and chosen topics. perform finds the contact, blocks
 * babies from apologising or reconciling, and routes by action. Each branch changes affinity and
 * trust on the ISocialData and records events in the contact's SocialMemory, stamped with
 * overworld game time. A branch replies through SocialActionService.sendResult with a translation
 * key built from the action, the age stage or context, and a variant. Cooldowns follow from those
 * timestamps: apologies wait after a conflict, and reconciliation needs an accepted apology first.
 */
package com.ralsaria.mcasocial.social;

import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.Nullable;

/** Localized interpretations of conflict, repair and topics. */
public final class SocialNarrativeService {
    /**
     * Every action this class handles. Actions starting with "tema_" become topics, "disculparse"
     * and "reconciliar" are repair, and every other action goes to the conflict branch.
     */
    private static final Set<String> ACTIONS = Set.of("insultar", "insulto_leve", "insulto_directo",
        "insulto_duro", "criticar", "confrontar", "provocar", "disculparse", "reconciliar", "tema_intereses",
        "tema_planes", "tema_recuerdos");

    private SocialNarrativeService() {
    }

    public static boolean isNarrativeAction(String action) {
        return ACTIONS.contains(action);
    }

    /**
     * The contact is data itself when data is a SocialContact. Otherwise it is looked up by the
     * entity's UUID in the player's contacts. A null entity, or no contact found, ends the call
     * silently.
     */
    public static void perform(ServerPlayer player, @Nullable Entity entity, ISocialData data, String action,
                               SocialActionService.RoleInfo role, SocialActionService.InteractionChannel channel) {
        SocialContact contact = data instanceof SocialContact stored ? stored : entity == null ? null
            : SocialAccess.contacts(player).map(contacts -> contacts.getContact(entity.getUUID())).orElse(null);
        if (contact == null) {
            return;
        }
        SocialMemory memory = contact.getSocialMemory();
        // Overworld game time gives every timestamp one clock, whatever dimension the player is
        // in.
        long now = player.level().getServer().overworld().getGameTime();
        // Babies get an overlay hint for repair actions only. Their topics and conflicts reach the
        // branches below, which answer with baby keys.
        if (role.isBaby() && (action.equals("disculparse") || action.equals("reconciliar"))) {
            player.sendOverlayMessage(Component.translatable("gui.mcasocial.hint.bebe"));
            return;
        }
        if (action.startsWith("tema_")) {
            // substring(5) drops the "tema_" prefix, so "tema_planes" becomes "planes".
            discussTopic(player, entity, data, contact, role, channel, memory, action.substring(5), now);
        } else if (action.equals("disculparse")) {
            apologize(player, data, contact, role, channel, memory, now);
        } else if (action.equals("reconciliar")) {
            reconcile(player, data, contact, role, channel, memory, now);
        } else {
            conflict(player, entity, data, role, channel, memory, action, now);
        }
    }

    private static void conflict(ServerPlayer player, @Nullable Entity entity, ISocialData data,
                                 SocialActionService.RoleInfo role, SocialActionService.InteractionChannel channel,
                                 SocialMemory memory, String action, long now) {
        // Checks run in order: baby, then a harsh insult toward a minor, then a 200-tick pause
        // after the last conflict. Each check replies with zero points and changes nothing.
        if (role.isBaby()) {
            respond(player, role, "chat.mcasocial.narrative.conflict.baby", 0, false, channel);
            return;
        }
        if (action.equals("insulto_duro") && role.isMinor()) {
            respond(player, role, "chat.mcasocial.narrative.conflict.minor_limit", 0, false, channel);
            return;
        }
        if (SocialMemory.recent(memory.lastConflictTime(), now, 200)) {
            respond(player, role, "chat.mcasocial.narrative.conflict.pause", 0, false, channel);
            return;
        }
        String personality = GiftPreferenceProfile.normalizePersonality(data.getPersonality());
        // Personality can soften or sharpen the penalty. "criticar" costs an "orgulloso" villager
        // -3 instead of -1, and "confrontar" costs a "leal" one nothing.
        int points = switch (action) {
            case "insulto_leve" -> -2;
            case "insultar", "insulto_directo" -> -4;
            case "insulto_duro" -> -7;
            case "criticar" -> personality.equals("orgulloso") ? -3 : -1;
            case "confrontar" -> personality.equals("leal") ? 0 : -1;
            case "provocar" -> personality.equals("sarcastico") ? -2 : -4;
            default -> 0;
        };
        // Severity is stored with the conflict, and for insults it is also the trust loss. For
        // example, "insulto_duro" takes 7 affinity and 3 trust.
        int severity = switch (action) {
            case "insultar", "insulto_directo", "provocar" -> 2;
            case "insulto_duro" -> 3;
            default -> 1;
        };
        // The prefix "insult" matches "insultar" and all three "insulto_" actions; only these
        // touch MCA hearts and use the insult keys.
        boolean insult = action.startsWith("insult");
        // Only actions that cost points are recorded as conflicts. Non-insult penalties always
        // take exactly 1 trust.
        if (points < 0) {
            memory.recordConflict(action, severity, now);
            data.setAffinity(data.getAffinity() + points);
            data.setTrust(data.getTrust() - (insult ? severity : 1));
            if (insult) {
                SocialActionService.updateMcaHearts(player, entity, data, points);
            }
        } else if (action.equals("confrontar")) {
            data.setTrust(data.getTrust() + 1);
        }
        String stage = stage(role);
        // nextInt(1, 3) returns 1 or 2, picking one of two reply lines.
        int variant = ThreadLocalRandom.current().nextInt(1, 3);
        // An insult gives keys like "chat.mcasocial.narrative.insult.light.teen.2". Other actions
        // give keys like "chat.mcasocial.conflict.criticar.adult.1".
        String key = insult ? "chat.mcasocial.narrative.insult." + insultLevel(action) + "." + stage + "." + variant
            : "chat.mcasocial.conflict." + action + "." + stage + "." + variant;
        respond(player, role, key, points, insult, channel);
    }

    private static void apologize(ServerPlayer player, ISocialData data, SocialContact contact,
                                  SocialActionService.RoleInfo role, SocialActionService.InteractionChannel channel,
                                  SocialMemory memory, long now) {
        String key;
        // Outcomes are checked in order: no tension gives "none", and an already accepted apology
        // gives "already". Within 100 ticks of the last conflict, or 1,200 ticks of the last
        // attempt, the outcome is "wait". Only otherwise is a roll made.
        if (memory.tension() == 0) {
            key = "chat.mcasocial.narrative.apology.none";
        } else if (memory.apologyAccepted()) {
            key = "chat.mcasocial.narrative.apology.already";
        } else if (SocialMemory.recent(memory.lastConflictTime(), now, 100)
            || SocialMemory.recent(memory.lastApologyAttempt(), now, 1_200)) {
            key = "chat.mcasocial.narrative.apology.wait";
        } else {
            // The attempt and its result are stored either way, so a refusal also starts the
            // 1,200-tick wait. Acceptance adds 1 trust but no affinity.
            boolean accepted = ThreadLocalRandom.current().nextDouble()
                < acceptanceChance(data, role, memory.tension(), true);
            memory.recordApologyAttempt(now, accepted);
            if (accepted) {
                data.setTrust(data.getTrust() + 1);
            }
            narrativeReply(player, contact, role, channel, "apology", accepted ? "accepted" : "refused", 0);
            return;
        }
        // The outcome is the key's last segment ("none", "already" or "wait"); the rest of the key
        // is not used.
        narrativeReply(player, contact, role, channel, "apology", key.substring(key.lastIndexOf('.') + 1), 0);
    }

    private static void reconcile(ServerPlayer player, ISocialData data, SocialContact contact,
                                  SocialActionService.RoleInfo role, SocialActionService.InteractionChannel channel,
                                  SocialMemory memory, long now) {
        int points = 0;
        String key;
        // Reconciliation needs tension and an accepted apology. It then waits 200 ticks after the
        // apology and 1,200 ticks after the last reconciliation attempt.
        if (memory.tension() == 0) {
            key = "chat.mcasocial.narrative.reconcile.none";
        } else if (!memory.apologyAccepted()) {
            key = "chat.mcasocial.narrative.reconcile.need_apology";
        } else if (SocialMemory.recent(memory.lastApologyTime(), now, 200)
            || SocialMemory.recent(memory.lastReconciliationAttempt(), now, 1_200)) {
            key = "chat.mcasocial.narrative.reconcile.wait";
        } else {
            boolean accepted = ThreadLocalRandom.current().nextDouble()
                < acceptanceChance(data, role, memory.tension(), false);
            memory.recordReconciliationAttempt(now, accepted);
            if (accepted) {
                // Success gives 1 affinity and 1 trust, and that point is shown in the reply.
                points = 1;
                data.setAffinity(data.getAffinity() + points);
                data.setTrust(data.getTrust() + 1);
            }
            narrativeReply(player, contact, role, channel, "reconcile", accepted ? "accepted" : "refused", points);
            return;
        }
        narrativeReply(player, contact, role, channel, "reconcile", key.substring(key.lastIndexOf('.') + 1), points);
    }

    private static void narrativeReply(ServerPlayer player, SocialContact contact,
                                       SocialActionService.RoleInfo role,
                                       SocialActionService.InteractionChannel channel, String action, String outcome,
                                       int points) {
        // The group is "action.outcome", for example "reconcile.refused". SocialDialogue picks one
        // of 3 variants for this contact. The same variant selects the form of address passed as
        // the translation argument.
        String group = action + "." + outcome;
        int variant = SocialDialogue.next(contact, group, 3);
        MutableComponent line = Component.translatable(
            SocialDialogue.localKey("chat.mcasocial.narrative." + group, contact, variant),
            RelationshipMomentService.address(player, contact, variant));
        SocialActionService.sendResult(player, role, line, points, false, channel);
    }

    private static void discussTopic(ServerPlayer player, @Nullable Entity entity, ISocialData data,
                                     SocialContact contact, SocialActionService.RoleInfo role,
                                     SocialActionService.InteractionChannel channel, SocialMemory memory,
                                     String topic, long now) {
        // Checks run in order: baby, then tension, then a repeated topic, then memories turned off
        // by settings. Any refusal returns before recordTopic, so the repeat window is not reset.
        if (role.isBaby()) {
            respond(player, role, "chat.mcasocial.narrative.topic.baby", 0, false, channel);
            return;
        }
        String context = context(role, data);
        // While there is tension, only an accepted apology opens talk, and memories stay closed
        // even then.
        if (memory.tension() > 0 && (!memory.apologyAccepted()
            || topic.equals("recuerdos") || topic.equals("memories"))) {
            respond(player, role, "chat.mcasocial.narrative.topic.tense." + context, 0, false, channel);
            return;
        }
        if (memory.recentlyDiscussed(topic, now)) {
            respond(player, role, "chat.mcasocial.narrative.topic.repeat." + context, 0, false, channel);
            return;
        }
        if ((topic.equals("recuerdos") || topic.equals("memories"))
            && !SocialPreferencePolicy.memories(player)) {
            // This refusal goes out as a gray system message instead of a role reply, and it costs
            // no points.
            player.sendSystemMessage(Component.translatable("chat.mcasocial.settings.memories_disabled")
                .withStyle(ChatFormatting.GRAY));
            return;
        }
        memory.recordTopic(topic, now);
        // Both "recuerdos" and "memories" count as the memory topic. It recalls a stored moment or
        // sends noMemory, and it is always logged as "tema_recuerdos". It gives no affinity.
        if (topic.equals("recuerdos") || topic.equals("memories")) {
            Component recalled = RelationshipMomentService.recall(player, contact, now);
            RelationshipMomentService.send(player, contact, recalled == null
                ? RelationshipMomentService.noMemory(player, contact, now) : recalled, channel);
            SocialDiscoveryService.recordInteraction(player, entity, data, "tema_recuerdos", role);
            SocialInterfaceSounds.playResult(player, channel, 1.0F);
            return;
        }
        String personality = GiftPreferenceProfile.normalizePersonality(data.getPersonality());
        // For most personalities the variant follows a fixed preference: 2 for outgoing types and
        // 1 for reserved ones. Any other personality gets a random 1 or 2.
        int preferred = switch (personality) {
            case "romantico", "extrovertido", "chismoso" -> 2;
            case "leal", "orgulloso", "timido" -> 1;
            default -> ThreadLocalRandom.current().nextInt(1, 3);
        };
        // A topic only earns 1 affinity when there is no tension. After an accepted apology it
        // still gets a reply, but with 0 points.
        int points = memory.tension() > 0 ? 0 : 1;
        if (points > 0) {
            data.setAffinity(data.getAffinity() + points);
        }
        SocialDiscoveryService.recordInteraction(player, entity, data, "tema_" + topic, role);
        // Spanish topic names become English key segments, and any other topic is used as given.
        // For example, "planes" for a friend gives
        // "chat.mcasocial.narrative.topic.plans.friend.2".
        String translationTopic = switch (topic) {
            case "intereses" -> "interests";
            case "planes" -> "plans";
            case "recuerdos" -> "memories";
            default -> topic;
        };
        respond(player, role, "chat.mcasocial.narrative.topic." + translationTopic + "." + context
            + "." + preferred, points, false, channel);
    }

    /**
     * The base chance is 0.72 for an apology and 0.65 for reconciliation. Affinity/250 adds
     * between -0.15 and +0.20, and each tension point costs 0.025 or 0.04. Family or spouse adds
     * 0.12, "orgulloso" takes 0.12 away, and "leal" or "romantico" adds 0.08. The result is
     * clamped to 0.20 to 0.90. Example: an apology from a "leal" spouse at affinity 25 and tension
     * 4 gives 0.72+0.10-0.10+0.12+0.08=0.92, which is capped to 0.90.
     */
    private static double acceptanceChance(ISocialData data, SocialActionService.RoleInfo role, int tension,
                                           boolean apology) {
        String personality = GiftPreferenceProfile.normalizePersonality(data.getPersonality());
        double chance = apology ? 0.72D : 0.65D;
        chance += Math.max(-0.15D, Math.min(0.20D, data.getAffinity() / 250D));
        chance -= tension * (apology ? 0.025D : 0.04D);
        if (role.isFamily() || role.isSpouse()) {
            chance += 0.12D;
        }
        if (personality.equals("orgulloso")) {
            chance -= 0.12D;
        }
        if (personality.equals("leal") || personality.equals("romantico")) {
            chance += 0.08D;
        }
        return Math.max(0.20D, Math.min(0.90D, chance));
    }

    /**
     * Child and teen stages are checked before spouse and family, so a young relative gets
     * "family_child" or "family_teen". Among adults, affinity 50 or more makes a friend.
     */
    private static String context(SocialActionService.RoleInfo role, ISocialData data) {
        if (role.ageStage() == SocialAgeStage.CHILD) {
            return role.isFamily() ? "family_child" : "child";
        }
        if (role.ageStage() == SocialAgeStage.TEEN) {
            return role.isFamily() ? "family_teen" : "teen";
        }
        if (role.isSpouse()) {
            return "spouse";
        }
        if (role.isFamily()) {
            return "family";
        }
        return data.getAffinity() >= 50 ? "friend" : "acquaintance";
    }

    /**
     * BABY and CHILD share the "child" key segment, and any stage other than TEEN counts as
     * "adult".
     */
    private static String stage(SocialActionService.RoleInfo role) {
        return switch (role.ageStage()) {
            case BABY, CHILD -> "child";
            case TEEN -> "teen";
            default -> "adult";
        };
    }

    /**
     * Both "insultar" and "insulto_directo" map to "direct".
     */
    private static String insultLevel(String action) {
        return switch (action) {
            case "insulto_leve" -> "light";
            case "insulto_duro" -> "harsh";
            default -> "direct";
        };
    }

    /**
     * The hearts flag is passed on to sendResult, and only insults set it.
     */
    private static void respond(ServerPlayer player, SocialActionService.RoleInfo role, String key, int points,
                                boolean hearts, SocialActionService.InteractionChannel channel) {
        SocialActionService.sendResult(player, role, key, points, hearts, channel);
    }
}
