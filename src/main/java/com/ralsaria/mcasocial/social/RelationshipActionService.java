/*
 * Handles a player's relationship action toward a target: it checks the target's role, then the
 * stat thresholds, then any active lockout, before applying a per-action cooldown and a spam
 * counter. Repeated attempts inside the cooldown escalate from a "repeat" reply to neutral replies
 * and finally to a five-minute lockout with a one-point penalty. An accepted attempt rolls success
 * from the catalog chance, adjusted by relationship level, spouse status and a normalized
 * personality, and then applies romance, affinity and trust changes. It picks a dialogue key from
 * a hash of player, target, action and a per-action response counter, and sends one chat line with
 * a sound, plus particles when face to face. All progress lives in the ISocialData: per-action
 * times and counts, the shared "GLOBAL_SPAM_TIMER" slot, the spam count and the lockout time.
 */
package com.ralsaria.mcasocial.social;

import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import javax.annotation.Nullable;

import net.conczin.mca.server.world.data.PlayerSaveData;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class RelationshipActionService {

    /**
     * The spam count is cleared when more than two minutes have passed since the last spammed
     * attempt, because "GLOBAL_SPAM_TIMER" is stamped only on spam.
     */
    private static final long SPAM_RESET_MS = 120_000L;
    /**
     * Length of the lockout set once the spam count reaches the hard limit, during which every
     * action gets the "bloqueado" reply.
     */
    private static final long LOCKOUT_MS = 300_000L;

    private RelationshipActionService() {
    }

    public static boolean isRelationshipAction(String action) {
        return RelationshipActionCatalog.contains(action);
    }

    /**
     * The checks run in a fixed order: role, then thresholds, then lockout, then spam. A
     * locked-out player who lacks the role or stats therefore sees the denial or locked reply
     * instead of the lockout reply. Only an attempt that passes every check changes the last-use
     * time, rolls success and is recorded by SocialDiscoveryService.
     */
    public static void perform(ServerPlayer player, @Nullable Entity entity, ISocialData data, String action,
                               SocialActionService.RoleInfo role, SocialActionService.InteractionChannel channel) {
        RelationshipActionCatalog.Definition definition = RelationshipActionCatalog.get(action);
        if (definition == null) {
            return;
        }
        if (!isRoleAllowed(definition, role)) {
            String key = definition.romanceAction()
                    ? "chat.mcasocial.relationship.denied.romance"
                    : "chat.mcasocial.relationship.denied.affection";
            sendResult(player, role, key, null, null, null, 0, 0, 0, definition.romanceAction(), channel);
            return;
        }
        // lockedKey is only reached when this returns false, so it can name the first threshold
        // that failed.
        if (!requirementsMet(definition, data, role)) {
            sendResult(player, role, lockedKey(definition, data, role), null, null, null, 0, 0, 0,
                    definition.romanceAction(), channel);
            return;
        }

        long now = System.currentTimeMillis();
        if (now < data.getLockoutTime()) {
            sendResult(player, role, "chat.mcasocial.global.bloqueado", null, null, null, 0, 0, 0,
                    definition.romanceAction(), channel);
            return;
        }

        String personality = normalizePersonality(data.getPersonality());
        // The level, and so the cooldown and chance scaling, follows romance for romance actions
        // and trust for everything else.
        int relationValue = definition.romanceAction() ? data.getRomance() : data.getTrust();
        int relationLevel = RelationshipActionCatalog.relationshipLevel(relationValue);
        long cooldown = cooldown(definition, personality, relationLevel, role.isSpouse());
        // The last-use time is written only for accepted attempts further down, so spammed clicks
        // never extend the cooldown window; it is measured from the last accepted use.
        long elapsed = now - data.getLastActionTime(action);
        if (now - data.getLastActionTime("GLOBAL_SPAM_TIMER") > SPAM_RESET_MS) {
            data.setSpamCount(0);
        }

        // Example: with a 60 s catalog cooldown and a computed cooldown of 46,410 ms, a second
        // click 30 s after the last accepted use counts as spam.
        boolean spam = elapsed < cooldown;
        if (!spam) {
            data.setSpamCount(0);
            data.setActionUseCount(action, 0);
        } else {
            data.setSpamCount(data.getSpamCount() + 1);
            data.setLastActionTime("GLOBAL_SPAM_TIMER", now);
        }
        // Example: a base neutral limit of 2 and a hard limit of 4, for an "extrovertido" target
        // at level 3 who is not a spouse. Neutral is 2+1+2 = 5, and hard is max(7, 4+1+4) = 9.
        // Spam counts 1–4 get "repeat", 5–8 get a neutral line and 9 triggers the lockout. The
        // Math.max floors keep both limits positive and at least two apart even with negative
        // personality bonuses.
        int neutralLimit = Math.max(1, definition.neutralLimit()
                + fatigueBonus(personality, relationLevel, action, false) + (role.isSpouse() ? 3 : 0));
        int hartoLimit = Math.max(neutralLimit + 2, definition.hartoLimit()
                + fatigueBonus(personality, relationLevel, action, true) + (role.isSpouse() ? 5 : 0));

        if (spam && data.getSpamCount() >= hartoLimit) {
            data.setLockoutTime(now + LOCKOUT_MS);
            // The lockout penalty costs one heart for romance actions or one trust point
            // otherwise, never both.
            int romancePoints = definition.romanceAction() ? -1 : 0;
            int trustPoints = definition.romanceAction() ? 0 : -1;
            applyPoints(player, entity, data, romancePoints, 0, trustPoints);
            sendResult(player, role, "chat.mcasocial.global.harto", null, null, null, romancePoints, 0,
                    trustPoints, definition.romanceAction(), channel);
            return;
        }

        if (spam && data.getSpamCount() >= neutralLimit) {
            // nextInt(1, 3) returns 1 or 2, choosing between two neutral reply keys.
            sendResult(player, role, "chat.mcasocial.global.neutral."
                            + ThreadLocalRandom.current().nextInt(1, 3), null, null, null,
                    0, 0, 0, definition.romanceAction(), channel);
            return;
        }

        if (spam) {
            sendResult(player, role, "chat.mcasocial.relationship.repeat", null, null, null, 0, 0, 0,
                    definition.romanceAction(), channel);
            return;
        }

        // Only an accepted, non-spam attempt reaches this point, so this is the sole place the
        // action's cooldown clock restarts.
        data.setLastActionTime(action, now);
        data.setActionUseCount(action, data.getActionUseCount(action) + 1);
        double successChance = successChance(definition, personality, relationLevel, role.isSpouse());
        boolean success = ThreadLocalRandom.current().nextDouble() < successChance;
        // A failed roll uses the catalog reject value for romance and gives no affinity or trust.
        int romancePoints = success ? adjustedRomancePoints(definition.romancePoints(), personality)
                : definition.rejectPoints();
        int affinityPoints = success ? definition.affinityPoints() : 0;
        int trustPoints = success ? adjustedTrustPoints(definition.trustPoints(), personality) : 0;
        applyPoints(player, entity, data, romancePoints, affinityPoints, trustPoints);
        // The "RESPONSE_" counter is separate from the action's own count, which the non-spam
        // branch zeroes, so it keeps rising across accepted attempts and shifts the hashed variant
        // each time.
        String responseCounter = "RESPONSE_" + action;
        int responseSequence = data.getActionUseCount(responseCounter) + 1;
        data.setActionUseCount(responseCounter, responseSequence);
        // Successful outcomes draw from 8 variants and failures from 4. The personality-derived
        // salt makes two targets with different personalities diverge for the same sequence.
        int primaryVariant = responseVariant(player, entity, data, role.name(), action, responseSequence,
                Objects.hash(11, personality), success ? 8 : 4);

        boolean closeRomance = definition.romanceAction()
                && (role.isSpouse() || data.getRomance() >= 75);
        String primaryKey;
        if (success && definition.romanceAction()) {
            // Variants 5–8 for non-"normal" personalities map onto two personality lines: 5→1,
            // 6→2, 7→1, 8→2. Variants 1–4 use the general romance key, which also carries the
            // channel segment.
            if (!personality.equals("normal") && primaryVariant > 4) {
                int personalityVariant = ((primaryVariant - 5) % 2) + 1;
                primaryKey = "chat.mcasocial.relationship.personality."
                        + action + "." + personality + "." + (closeRomance ? "close" : "standard")
                        + "." + personalityVariant;
            } else {
                primaryKey = "chat.mcasocial.relationship."
                        + (closeRomance ? "close." : "standard.") + action + "."
                        + channel.keySegment() + "." + primaryVariant;
            }
        } else {
            // Failed romance actions also land here. Variant 1 maps to the bare ".reject" key, and
            // variants 2–4 map to ".reject.N".
            primaryKey = "chat.mcasocial.relationship.action." + action
                    + (success ? ".success." + primaryVariant
                    : (primaryVariant == 1 ? ".reject" : ".reject." + primaryVariant));
        }
        // For a successful non-romance action by a non-baby family member, the parent line,
        // suffixed ".mama" or ".papa", replaces the primary key. It is then nulled so sendResult
        // does not append it a second time.
        String parentKey = success && !definition.romanceAction()
                && role.isFamily() && role.ageStage() != SocialAgeStage.BABY
                ? "chat.mcasocial.relationship.parent_action." + action + detectPlayerParentSuffix(player) : null;
        if (parentKey != null) {
            primaryKey = parentKey;
            parentKey = null;
        }
        sendResult(player, role, primaryKey, null, null, parentKey,
                romancePoints, affinityPoints, trustPoints, definition.romanceAction(), channel);
        // Recorded after the message is sent, and only for accepted attempts; denied, locked and
        // spam attempts return earlier.
        SocialDiscoveryService.recordInteraction(player, entity, data, action, role);
        spawnFeedback(player, entity, channel, definition.romanceAction(), success);
    }

    /**
     * Romance actions are closed to babies, minors and family. Any other action needs the catalog
     * role string to match the target's age stage, and "adult_family" also needs a family tie.
     * Unknown role strings always deny.
     */
    private static boolean isRoleAllowed(RelationshipActionCatalog.Definition definition,
                                         SocialActionService.RoleInfo role) {
        if (definition.romanceAction()) {
            return !role.isBaby() && !role.isMinor() && !role.isFamily();
        }
        return switch (definition.role()) {
            case "baby" -> role.ageStage() == SocialAgeStage.BABY;
            case "child" -> role.ageStage() == SocialAgeStage.CHILD;
            case "teen" -> role.ageStage() == SocialAgeStage.TEEN;
            case "adult_family" -> role.ageStage() == SocialAgeStage.ADULT && role.isFamily();
            default -> false;
        };
    }

    /**
     * Spouse-only actions depend on spouse status alone and ignore the stats. A spouse also skips
     * every threshold for romance actions; everyone else must meet all three minimums.
     */
    private static boolean requirementsMet(RelationshipActionCatalog.Definition definition, ISocialData data,
                                           SocialActionService.RoleInfo role) {
        if (definition.spouseOnly()) {
            return role.isSpouse();
        }
        if (role.isSpouse() && definition.romanceAction()) {
            return true;
        }
        return data.getAffinity() >= definition.minAffinity()
                && data.getRomance() >= definition.minRomance()
                && data.getTrust() >= definition.minTrust();
    }

    /**
     * Checks run in the same order as requirementsMet, and trust is the fallback once spouse,
     * affinity and romance have passed.
     */
    private static String lockedKey(RelationshipActionCatalog.Definition definition, ISocialData data,
                                    SocialActionService.RoleInfo role) {
        if (definition.spouseOnly() && !role.isSpouse()) {
            return "chat.mcasocial.relationship.locked.spouse";
        }
        if (data.getAffinity() < definition.minAffinity()) {
            return "chat.mcasocial.relationship.locked.affinity";
        }
        if (data.getRomance() < definition.minRomance()) {
            return "chat.mcasocial.relationship.locked.romance";
        }
        return "chat.mcasocial.relationship.locked.trust";
    }

    /**
     * Example: 60 s base, level 3 (0.85), "timido" (1.30) and spouse (0.70) give 60,000 × 0.7735 =
     * 46,410 ms. The result never drops below 10 s.
     */
    private static long cooldown(RelationshipActionCatalog.Definition definition, String personality,
                                 int relationLevel, boolean spouse) {
        // Any level outside 1–4 uses the shortest multiplier, 0.60.
        double relationMultiplier = switch (relationLevel) {
            case 1 -> 1.15;
            case 2 -> 1.0;
            case 3 -> 0.85;
            case 4 -> 0.70;
            default -> 0.60;
        };
        double multiplier = relationMultiplier * personalityCooldown(personality, definition.id());
        if (spouse) {
            multiplier *= 0.70;
        }
        return Math.max(10_000L, Math.round(definition.cooldownSeconds() * 1000L * multiplier));
    }

    /**
     * Values below 1.0 shorten the cooldown. Several personalities match on substrings of the
     * action id rather than exact ids.
     */
    private static double personalityCooldown(String personality, String action) {
        return switch (personality) {
            case "extrovertido" -> 0.70;
            case "timido" -> 1.30;
            case "orgulloso" -> action.contains("halagar") ? 0.85 : 1.15;
            case "leal" -> 0.88;
            case "romantico" -> action.startsWith("romance_") ? 0.72 : 0.90;
            case "ambicioso" -> action.contains("cita") || action.contains("vida") ? 0.85 : 1.05;
            case "sarcastico" -> action.contains("coquetear") || action.contains("reir") ? 0.85 : 1.0;
            case "chismoso" -> 0.95;
            default -> 1.0;
        };
    }

    /**
     * Extra repeats tolerated before neutral or annoyed replies, from relationship level and personality.
     */
    private static int fatigueBonus(String personality, int relationLevel, String action, boolean hardLimit) {
        // Levels 1 and 2 add nothing, and each level above 2 adds one repeat. The personality part
        // can be negative ("timido", and "orgulloso" below level 3), which the callers' Math.max
        // floors absorb.
        int relationBonus = Math.max(0, relationLevel - 2);
        int personalityBonus = switch (personality) {
            case "extrovertido" -> hardLimit ? 4 : 2;
            case "romantico" -> action.startsWith("romance_") ? (hardLimit ? 3 : 2) : 1;
            case "leal" -> hardLimit ? 2 : 1;
            case "chismoso" -> hardLimit ? 2 : 1;
            case "sarcastico" -> action.contains("coquetear") || action.contains("reir") ? 1 : 0;
            case "ambicioso" -> action.contains("cita") || action.contains("vida") ? 1 : 0;
            case "timido" -> hardLimit ? -2 : -1;
            case "orgulloso" -> relationLevel >= 3 ? 0 : -1;
            default -> 0;
        };
        return relationBonus + personalityBonus;
    }

    private static double successChance(RelationshipActionCatalog.Definition definition, String personality,
                                        int relationLevel, boolean spouse) {
        // Each level above 1 adds 3.5 points of chance. Example: base 0.50 at level 4 with a
        // spouse and a "romantico" personality on a romance action gives 0.50 + 0.105 + 0.08 +
        // 0.14 = 0.825.
        double chance = definition.successChance() + Math.max(0, relationLevel - 1) * 0.035;
        if (spouse) {
            chance += 0.08;
        }
        chance += switch (personality) {
            case "extrovertido" -> definition.id().contains("coquetear") || definition.id().contains("reir") ? 0.10 : 0.04;
            case "romantico" -> definition.romanceAction() ? 0.14 : 0.05;
            case "leal" -> definition.id().contains("reafirmar") || definition.id().contains("confianza")
                    || definition.id().contains("apoyo") ? 0.12 : -0.02;
            case "sarcastico" -> definition.id().contains("coquetear") || definition.id().contains("reir") ? 0.10 : -0.01;
            case "timido" -> definition.id().contains("mano") || definition.id().contains("escuchar") ? 0.07 : -0.05;
            case "orgulloso" -> definition.id().contains("halagar") || definition.id().contains("orgullo") ? 0.10 : -0.06;
            case "ambicioso" -> definition.id().contains("cita") || definition.id().contains("vida") ? 0.10 : -0.02;
            case "chismoso" -> definition.id().contains("dia") || definition.id().contains("confesar") ? 0.08 : 0.0;
            default -> 0.0;
        };
        // The final chance is clamped to 10%–98%, so no action is certain to fail or succeed.
        return Math.max(0.10, Math.min(0.98, chance));
    }

    /**
     * Only positive gains get the +1 personality boost; zero and negative values pass through
     * unchanged.
     */
    private static int adjustedRomancePoints(int points, String personality) {
        if (points <= 0) {
            return points;
        }
        return personality.equals("romantico") ? points + 1 : points;
    }

    private static int adjustedTrustPoints(int points, String personality) {
        if (points <= 0) {
            return points;
        }
        return personality.equals("leal") ? points + 1 : points;
    }

    /**
     * Zero deltas are skipped. Romance goes through SocialActionService.updateMcaHearts with the
     * entity, while affinity and trust are written straight to the data.
     */
    private static void applyPoints(ServerPlayer player, @Nullable Entity entity, ISocialData data,
                                    int romancePoints, int affinityPoints, int trustPoints) {
        if (romancePoints != 0) {
            SocialActionService.updateMcaHearts(player, entity, data, romancePoints);
        }
        if (affinityPoints != 0) {
            data.setAffinity(data.getAffinity() + affinityPoints);
        }
        if (trustPoints != 0) {
            data.setTrust(data.getTrust() + trustPoints);
        }
    }

    /**
     * The result is always in 1..variants, and floorMod keeps negative hashes in range. The target
     * id prefers the live entity, then the contact's stored UUID, then a name-based UUID, so
     * identical inputs repeat the same variant.
     */
    private static int responseVariant(ServerPlayer player, @Nullable Entity entity, ISocialData data,
                                       String name, String action, int sequence, int salt, int variants) {
        UUID targetUuid;
        if (entity != null) {
            targetUuid = entity.getUUID();
        } else if (data instanceof SocialContact contact) {
            targetUuid = contact.getUuid();
        } else {
            targetUuid = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
        }
        return Math.floorMod(Objects.hash(player.getUUID(), targetUuid, action, sequence, salt), variants) + 1;
    }

    private static void sendResult(ServerPlayer player, SocialActionService.RoleInfo role, String primaryKey,
                                   @Nullable String personalityKey, @Nullable String progressKey,
                                   @Nullable String parentKey, int romancePoints, int affinityPoints, int trustPoints,
                                   boolean romanceAction, SocialActionService.InteractionChannel channel) {
        // Each message is the channel prefix, the kin-aware primary dialogue, any optional extra
        // keys, and a coloured point summary.
        MutableComponent message = Component.literal(prefix(role.name(), channel))
                .append(SocialKinship.dialogue(player, role.uuid(), primaryKey));
        if (personalityKey != null) {
            message.append(Component.literal(" ")).append(Component.translatable(personalityKey));
        }
        if (progressKey != null) {
            message.append(Component.literal(" ")).append(Component.translatable(progressKey));
        }
        if (parentKey != null) {
            message.append(Component.literal(" ")).append(SocialKinship.dialogue(player, role.uuid(), parentKey));
        }
        // Romance actions show only the heart delta. Other actions show affinity, and show trust
        // with a "C" suffix only when it is non-zero.
        if (romanceAction) {
            message.append(Component.literal(pointText(romancePoints, true)));
        } else {
            message.append(Component.literal(pointText(affinityPoints, false)));
            if (trustPoints != 0) {
                String color = trustPoints > 0 ? "§b" : "§c";
                message.append(Component.literal(" " + color + "(" + signed(trustPoints) + " C)"));
            }
        }
        player.sendSystemMessage(message);
        int combined = romancePoints + affinityPoints + trustPoints;
        // The sign of the summed deltas picks the pitch: a gain sounds high, a loss low and no
        // change in between.
        float pitch = combined > 0 ? 1.45F : combined < 0 ? 0.55F : 0.90F;
        SocialInterfaceSounds.playResult(player, channel, pitch);
    }

    /**
     * Example: pointText(3, true) gives " §d(+3 ♥)", pointText(-1, false) gives " §c(-1)" and zero
     * uses the §e colour.
     */
    private static String pointText(int points, boolean hearts) {
        String color = points > 0 ? hearts ? "§d" : "§a" : points < 0 ? "§c" : "§e";
        return " " + color + "(" + signed(points) + (hearts ? " ♥)" : ")");
    }

    private static String signed(int value) {
        // Zero prints as "0" without a sign, and negatives keep their own minus.
        return value > 0 ? "+" + value : String.valueOf(value);
    }

    private static String prefix(String name, SocialActionService.InteractionChannel channel) {
        // This switch expression has no default, so every InteractionChannel constant must have a
        // case or the code does not compile.
        return switch (channel) {
            case PHONE -> "§9[SMS " + name + "] §f";
            case LETTER -> "§6[Carta " + name + "] §f";
            case CRYSTAL -> "§b[Crystal " + name + "] §f";
            case GRIMOIRE -> "§5[Grimoire " + name + "] §f";
            case FACE_TO_FACE -> "§d<" + name + "> §f";
        };
    }

    private static void spawnFeedback(ServerPlayer player, @Nullable Entity entity,
                                      SocialActionService.InteractionChannel channel, boolean romance,
                                      boolean success) {
        // Particles appear only for a successful face-to-face action with a known entity on a
        // server level. They spawn at three quarters of the entity's height: 5 hearts for romance,
        // 7 happy-villager particles otherwise.
        if (!success || channel != SocialActionService.InteractionChannel.FACE_TO_FACE || entity == null
                || !(player.level() instanceof ServerLevel level)) {
            return;
        }
        level.sendParticles(romance ? ParticleTypes.HEART : ParticleTypes.HAPPY_VILLAGER,
                entity.getX(), entity.getY() + entity.getBbHeight() * 0.75, entity.getZ(),
                romance ? 5 : 7, 0.30, 0.35, 0.30, 0.02);
    }

    /**
     * Matching is by substring, and the first hit in this order wins. A string containing both
     * "timido" and "romantico" becomes "timido"; "serio" folds into "orgulloso", and "pacifico"
     * folds into "leal". Null or unmatched text yields "normal".
     */
    private static String normalizePersonality(String personality) {
        if (personality == null) {
            return "normal";
        }
        String lower = personality.toLowerCase();
        if (lower.contains("extrovertido")) {
            return "extrovertido";
        }
        if (lower.contains("timido") || lower.contains("tímido")) {
            return "timido";
        }
        if (lower.contains("ambicioso")) {
            return "ambicioso";
        }
        if (lower.contains("chismoso")) {
            return "chismoso";
        }
        if (lower.contains("orgulloso") || lower.contains("serio")) {
            return "orgulloso";
        }
        if (lower.contains("leal") || lower.contains("pacifico") || lower.contains("pacífico")) {
            return "leal";
        }
        if (lower.contains("sarcastico") || lower.contains("sarcástico")) {
            return "sarcastico";
        }
        if (lower.contains("romantico") || lower.contains("romántico")) {
            return "romantico";
        }
        return "normal";
    }

    /**
     * The suffix is ".mama" only when saved player data exists and its gender reads "FEMALE" in
     * any case. Missing data or any exception falls back to ".papa".
     */
    private static String detectPlayerParentSuffix(ServerPlayer player) {
        try {
            PlayerSaveData playerData = PlayerSaveData.get(player);
            if (playerData == null || !playerData.getGender().toString().equalsIgnoreCase("FEMALE")) {
                return ".papa";
            }
            return ".mama";
        } catch (Exception ignored) {
            return ".papa";
        }
    }
}
