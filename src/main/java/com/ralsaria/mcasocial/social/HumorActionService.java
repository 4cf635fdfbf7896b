/*
 * Runs one humor action by a player toward a social contact and decides whether it counts, is
 * spam, or triggers a lockout. perform takes the action's catalog definition and derives a
 * cooldown, spam limits and a success chance from relationship level, personality and role. It
 * keeps its state in ISocialData: a last-use time per action, a shared "GLOBAL_SPAM_TIMER" time,
 * the spam count and the lockout time. An accepted use rolls success, changes affinity (and trust
 * for family) and sends a chat line built from several key parts. It then records the interaction;
 * spam and lockout paths stop before that.
 */
package com.ralsaria.mcasocial.social;

import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import javax.annotation.Nullable;

import net.conczin.mca.server.world.data.PlayerSaveData;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class HumorActionService {
    /**
     * The spam count is cleared once two minutes pass with no spam attempt.
     */
    private static final long SPAM_RESET_MS = 120000L;
    /**
     * Hitting the hard limit blocks every humor action for five minutes.
     */
    private static final long LOCKOUT_MS = 300000L;

    private HumorActionService() {
    }

    public static boolean isHumorAction(String action) {
        return HumorActionCatalog.contains(action);
    }

    public static void perform(ServerPlayer player, @Nullable Entity entity, ISocialData data, String action, SocialActionService.RoleInfo role, SocialActionService.InteractionChannel channel) {
        HumorActionCatalog.Definition definition = HumorActionCatalog.get(action);
        if (definition == null) return;

        long now = System.currentTimeMillis();
        if (now < data.getLockoutTime()) {
            sendResult(player, role, "chat.mcasocial.global.bloqueado", 0, channel);
            return;
        }

        String personality = normalizePersonality(data.getPersonality());
        // Family members are measured by trust and everyone else by affinity, and the catalog
        // turns that value into a level.
        int relationValue = role.isFamily() ? data.getTrust() : data.getAffinity();
        int relationLevel = HumorActionCatalog.relationshipLevel(relationValue);
        long cooldown = cooldown(definition, personality, relationLevel, role);
        // The per-action time is only written for accepted uses, so spam attempts do not push the
        // cooldown further out.
        long elapsed = now - data.getLastActionTime(action);

        // The timer key is shared by all humor actions and is only stamped on spam, so spamming
        // any action keeps the count alive.
        if (now - data.getLastActionTime("GLOBAL_SPAM_TIMER") > SPAM_RESET_MS) {
            data.setSpamCount(0);
        }

        boolean spam = elapsed < cooldown;
        if (!spam) {
            data.setSpamCount(0);
            data.setActionUseCount(action, 0);
        } else {
            data.setSpamCount(data.getSpamCount() + 1);
            data.setLastActionTime("GLOBAL_SPAM_TIMER", now);
        }

        // Example: definition neutral limit 2, extrovertido (+2), spouse (+3) gives 7; with hard
        // limit 4, +4 and +5 the hard limit is max(9, 13) = 13. The hard limit always stays at
        // least two above the neutral one.
        int neutralLimit = Math.max(1, definition.neutralLimit() + fatigueBonus(personality, relationLevel, definition.id(), false)
                + (role.isSpouse() ? 3 : 0) + (role.isFamily() && relationLevel >= 3 ? 1 : 0));
        int hartoLimit = Math.max(neutralLimit + 2, definition.hartoLimit() + fatigueBonus(personality, relationLevel, definition.id(), true)
                + (role.isSpouse() ? 5 : 0) + (role.isFamily() && relationLevel >= 3 ? 2 : 0));
        String baseKey = baseKey(definition);
        String audienceKey = audienceKey(role, personality, player);

        // Checked before the warning branches because the hard limit is never below the neutral
        // limit.
        if (spam && data.getSpamCount() >= hartoLimit) {
            data.setLockoutTime(now + LOCKOUT_MS);
            int points = -1;
            data.setAffinity(data.getAffinity() + points);
            sendResult(player, role, baseKey + "." + audienceKey + ".harto", points, channel);
            return;
        }

        // Below the hard limit, every spam attempt gets a warning whether or not the neutral limit
        // is reached. Relationship level 3 or more picks "high", and no points change.
        if (spam && data.getSpamCount() >= neutralLimit) {
            String relationKey = relationLevel >= 3 ? "high" : "low";
            sendResult(player, role, baseKey + "." + audienceKey + ".warning." + relationKey, 0, channel);
            return;
        }

        if (spam) {
            String relationKey = relationLevel >= 3 ? "high" : "low";
            sendResult(player, role, baseKey + "." + audienceKey + ".warning." + relationKey, 0, channel);
            return;
        }

        data.setLastActionTime(action, now);
        data.setActionUseCount(action, data.getActionUseCount(action) + 1);
        boolean success = ThreadLocalRandom.current().nextDouble() < successChance(definition, personality, relationLevel, role);
        // Only positive success points are boosted; a failure applies the definition's reject
        // points as they are.
        int points = success ? adjustedPoints(definition.affinityPoints(), personality, role) : definition.rejectPoints();
        data.setAffinity(data.getAffinity() + points);
        // Trust grows only for family, and only on success.
        if (role.isFamily() && success) {
            data.setTrust(data.getTrust() + 1);
        }
        // Success picks among 6 lines and failure among 3. Failure variant 1 uses the bare ".fail"
        // key. The response counter is never reset, so the variant moves on with each use.
        String responseCounter = "RESPONSE_" + action;
        data.setActionUseCount(responseCounter, data.getActionUseCount(responseCounter) + 1);
        int variant = responseVariant(player, entity, data, role.name(), action, data.getActionUseCount(responseCounter), success ? 6 : 3);
        String key = success
                ? baseKey + "." + audienceKey + ".success." + variant
                : variant == 1 ? baseKey + "." + audienceKey + ".fail" : baseKey + "." + audienceKey + ".fail." + variant;
        sendResult(player, role, key, points, channel);
        // Only accepted uses reach this, so lockouts and warnings are never recorded as
        // interactions.
        SocialDiscoveryService.recordInteraction(player, entity, data, action, role);
    }

    /**
     * Example: id "humor_fastidiar" gives "chat.mcasocial.humor.fastidiar"; an id without the
     * prefix is used whole.
     */
    private static String baseKey(HumorActionCatalog.Definition definition) {
        String action = definition.id().startsWith("humor_") ? definition.id().substring("humor_".length()) : definition.id();
        return "chat.mcasocial.humor." + action;
    }

    /**
     * Checks run in priority order, so a baby spouse still gets "bebe". Family keys carry ".mama"
     * or ".papa", for example "hijo_adulto.mama". Non-family adults fall back to the normalized
     * personality, so a full key might read "chat.mcasocial.humor.fastidiar.normal.success.3".
     */
    private static String audienceKey(SocialActionService.RoleInfo role, String personality, ServerPlayer player) {
        if (role.isBaby()) return "bebe";
        if (role.isSpouse()) return "conyuge";
        if (role.isFamily() && role.ageStage() == SocialAgeStage.ADULT) return "hijo_adulto" + detectPlayerParentSuffix(player);
        if (role.isFamily()) return "hijo" + detectPlayerParentSuffix(player);
        if (role.isMinor()) return "menor";
        return personality;
    }

    /**
     * Example: 60 s definition, level 3 (0.84), extrovertido (0.68), spouse (0.72): 60000 × 0.84 ×
     * 0.68 × 0.72 = 24675.84, rounded to 24676 ms. Levels other than 1–4 use 0.62, and the result
     * never drops under 10 seconds.
     */
    private static long cooldown(HumorActionCatalog.Definition definition, String personality, int relationLevel, SocialActionService.RoleInfo role) {
        double relationMultiplier = switch (relationLevel) {
            case 1 -> 1.15;
            case 2 -> 1.0;
            case 3 -> 0.84;
            case 4 -> 0.72;
            default -> 0.62;
        };
        double multiplier = relationMultiplier * personalityCooldown(personality, definition.id());
        if (role.isSpouse()) multiplier *= 0.72;
        if (role.isFamily() && relationLevel >= 3) multiplier *= 0.85;
        return Math.max(10000L, Math.round(definition.cooldownSeconds() * 1000L * multiplier));
    }

    /**
     * Factors below 1 shorten the cooldown and above 1 lengthen it; some depend on whether the
     * action id contains a given word.
     */
    private static double personalityCooldown(String personality, String action) {
        return switch (personality) {
            case "extrovertido" -> 0.68;
            case "timido" -> action.contains("fastidiar") ? 1.35 : 1.18;
            case "ambicioso" -> action.contains("entretener") ? 0.92 : 1.08;
            case "chismoso" -> 0.76;
            case "orgulloso" -> action.contains("fastidiar") || action.contains("imitar") ? 1.25 : 1.08;
            case "leal" -> 0.92;
            case "sarcastico" -> 0.74;
            case "romantico" -> 0.90;
            default -> 1.0;
        };
    }

    /**
     * hardLimit selects the bonus for the hard limit instead of the neutral one. Shy and proud
     * personalities lose headroom unless the relationship level is 3 or more, and ambicioso gets
     * the same bonus for both limits.
     */
    private static int fatigueBonus(String personality, int relationLevel, String action, boolean hardLimit) {
        boolean close = relationLevel >= 3;
        return switch (personality) {
            case "extrovertido" -> hardLimit ? 4 : 2;
            case "timido" -> hardLimit ? (close ? -1 : -2) : (close ? 0 : -1);
            case "ambicioso" -> action.contains("entretener") ? 1 : 0;
            case "chismoso" -> hardLimit ? 3 : 2;
            case "orgulloso" -> hardLimit ? (close ? 0 : -2) : (close ? 0 : -1);
            case "leal" -> hardLimit ? 2 : 1;
            case "sarcastico" -> hardLimit ? 3 : 2;
            case "romantico" -> hardLimit ? 1 : 0;
            default -> 0;
        };
    }

    /**
     * Each level above 1 adds 3.5 points. Example: base 0.5 at level 4 (+0.105), family (+0.04),
     * leal on a non-"fastidiar" action (+0.05) gives 0.695. The result is clamped to 0.10–0.98.
     */
    private static double successChance(HumorActionCatalog.Definition definition, String personality, int relationLevel, SocialActionService.RoleInfo role) {
        double chance = definition.successChance() + Math.max(0, relationLevel - 1) * 0.035;
        if (role.isSpouse()) chance += 0.08;
        if (role.isFamily()) chance += 0.04;
        chance += switch (personality) {
            case "extrovertido" -> 0.12;
            case "timido" -> definition.id().contains("fastidiar") ? -0.08 : 0.02;
            case "ambicioso" -> definition.id().contains("entretener") ? 0.06 : -0.03;
            case "chismoso" -> 0.09;
            case "orgulloso" -> definition.id().contains("fastidiar") || definition.id().contains("imitar") ? -0.12 : -0.03;
            case "leal" -> definition.id().contains("fastidiar") ? -0.02 : 0.05;
            case "sarcastico" -> 0.11;
            case "romantico" -> definition.id().contains("ser_tonto") ? 0.04 : 0.02;
            default -> 0.0;
        };
        return Math.max(0.10, Math.min(0.98, chance));
    }

    /**
     * Zero or negative points pass through unchanged. Example: 2 points for a sarcastic spouse
     * become 4.
     */
    private static int adjustedPoints(int points, String personality, SocialActionService.RoleInfo role) {
        if (points <= 0) return points;
        int adjusted = points;
        if (personality.equals("extrovertido") || personality.equals("sarcastico")) adjusted++;
        if (role.isSpouse() || role.isFamily()) adjusted++;
        return adjusted;
    }

    /**
     * The target is the entity's UUID, else the contact's UUID, else a name-based UUID from the
     * role name. The same player, target, action and sequence always give the same variant in
     * 1..variants, and floorMod keeps a negative hash in range.
     */
    private static int responseVariant(ServerPlayer player, @Nullable Entity entity, ISocialData data, String name, String action,
                                       int sequence, int variants) {
        UUID targetUuid;
        if (entity != null) {
            targetUuid = entity.getUUID();
        } else if (data instanceof SocialContact contact) {
            targetUuid = contact.getUuid();
        } else {
            targetUuid = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
        }
        return Math.floorMod(Objects.hash(player.getUUID(), targetUuid, action, sequence), variants) + 1;
    }

    /**
     * The sound pitch follows the sign of the points: high for a gain, low for a loss, middle for
     * zero.
     */
    private static void sendResult(ServerPlayer player, SocialActionService.RoleInfo role, String key, int points, SocialActionService.InteractionChannel channel) {
        MutableComponent message = Component.literal(prefix(role.name(), channel))
                .append(SocialKinship.dialogue(player, role.uuid(), key))
                .append(Component.literal(" " + pointText(points)));
        player.sendSystemMessage(message);
        float pitch = points > 0 ? 1.45F : points < 0 ? 0.55F : 0.90F;
        SocialInterfaceSounds.playResult(player, channel, pitch);
    }

    /**
     * Section-sign colour codes: green "(+2)", red "(-1)", yellow "(0)".
     */
    private static String pointText(int points) {
        String color = points > 0 ? "§a" : points < 0 ? "§c" : "§e";
        return color + "(" + (points > 0 ? "+" + points : points) + ")";
    }

    private static String prefix(String name, SocialActionService.InteractionChannel channel) {
        return switch (channel) {
            case PHONE -> "§9[SMS " + name + "] §f";
            case LETTER -> "§6[Carta " + name + "] §f";
            case CRYSTAL -> "§b[Crystal " + name + "] §f";
            case GRIMOIRE -> "§5[Grimoire " + name + "] §f";
            case FACE_TO_FACE -> "§d<" + name + "> §f";
        };
    }

    /**
     * Matching is by substring in this order, so the first hit wins, and accented spellings are
     * accepted. "serio" is folded into orgulloso and "pacifico" into leal. Null or unmatched text
     * gives "normal".
     */
    private static String normalizePersonality(String personality) {
        if (personality == null) return "normal";
        String lower = personality.toLowerCase();
        if (lower.contains("extrovertido")) return "extrovertido";
        if (lower.contains("timido") || lower.contains("tímido")) return "timido";
        if (lower.contains("ambicioso")) return "ambicioso";
        if (lower.contains("chismoso")) return "chismoso";
        if (lower.contains("orgulloso") || lower.contains("serio")) return "orgulloso";
        if (lower.contains("leal") || lower.contains("pacifico") || lower.contains("pacífico")) return "leal";
        if (lower.contains("sarcastico") || lower.contains("sarcástico")) return "sarcastico";
        if (lower.contains("romantico") || lower.contains("romántico")) return "romantico";
        return "normal";
    }

    /**
     * ".mama" is returned only when MCA's player data reports FEMALE; missing data, other genders
     * or any exception give ".papa".
     */
    private static String detectPlayerParentSuffix(ServerPlayer player) {
        try {
            PlayerSaveData playerData = PlayerSaveData.get(player);
            if (playerData != null && playerData.getGender().toString().equalsIgnoreCase("FEMALE")) {
                return ".mama";
            }
        } catch (Exception ignored) {
        }
        return ".papa";
    }
}
