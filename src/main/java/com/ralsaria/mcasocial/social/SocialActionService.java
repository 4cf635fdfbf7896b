/*
 * Runs a player's social action toward a target entity and reports the result in chat. inspectRole
 * first works out who the target is to the player: age stage, whether it counts as family, and
 * whether it is a spouse. perform then checks the action name and hands narrative, relationship
 * and humour actions to their own services. For the remaining actions it applies cooldown, spam
 * and lockout rules, rolls an outcome, changes affinity or romance, and sends a prefixed message
 * with a score and a sound. All state that lasts between calls lives in ISocialData: per-action
 * last-use times and use counts, a global spam counter and timer, a lockout deadline, affinity and
 * romance.
 */
package com.ralsaria.mcasocial.social;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import javax.annotation.Nullable;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.conczin.mca.entity.ai.BreedableRelationship;
import net.conczin.mca.entity.ai.Memories;
import net.conczin.mca.entity.ai.brain.VillagerBrain;
import net.conczin.mca.server.world.data.FamilyTreeNode;
import net.conczin.mca.server.world.data.PlayerSaveData;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.storage.TagValueOutput;

/**
 * Holds only static helpers; the private constructor keeps it from being instantiated.
 */
public class SocialActionService {
    /**
     * Describes the target as seen by one player. The shorter constructors leave uuid null. When
     * the record comes from inspectRole, isFamily is never true together with isSpouse.
     */
    public record RoleInfo(String name, boolean isBaby, boolean isMinor, boolean isFamily, boolean isSpouse, SocialAgeStage ageStage, @Nullable UUID uuid) {
        public RoleInfo(String name, boolean isBaby, boolean isMinor, boolean isFamily, boolean isSpouse) {
            // Derives the age stage from the two flags and leaves the UUID unset, so key lookups
            // that need the target's UUID receive null.
            this(name, isBaby, isMinor, isFamily, isSpouse, SocialAgeStage.fromFlags(isBaby, isMinor), null);
        }

        public RoleInfo(String name, boolean isBaby, boolean isMinor, boolean isFamily, boolean isSpouse, SocialAgeStage ageStage) {
            this(name, isBaby, isMinor, isFamily, isSpouse, ageStage, null);
        }
    }

    /**
     * keySegment is the fragment used in translation keys. CRYSTAL and GRIMOIRE reuse the "phone"
     * fragment, so they share phone dialogue keys, while prefix() still gives each its own chat
     * label.
     */
    public enum InteractionChannel {
        FACE_TO_FACE("face"),
        PHONE("phone"),
        LETTER("letter"),
        CRYSTAL("phone"),
        GRIMOIRE("phone");

        private final String keySegment;

        InteractionChannel(String keySegment) {
            this.keySegment = keySegment;
        }

        public String keySegment() {
            return keySegment;
        }

        /**
         * Normalizes the raw interface type first. Both CRYSTAL and MAGIC_MIRROR map to CRYSTAL,
         * and every other normalized value falls through to PHONE. FACE_TO_FACE is never returned
         * from here.
         */
        public static InteractionChannel fromInterfaceType(int type) {
            return switch (SocialInterfaceType.normalize(type)) {
                case SocialInterfaceType.LETTER -> LETTER;
                case SocialInterfaceType.CRYSTAL, SocialInterfaceType.MAGIC_MIRROR -> CRYSTAL;
                case SocialInterfaceType.GRIMOIRE -> GRIMOIRE;
                default -> PHONE;
            };
        }
    }

    private SocialActionService() {
    }

    /**
     * Lists only the actions scored locally in perform; actions owned by other services are
     * accepted through their own checks.
     */
    private static final Set<String> VALID_ACTIONS = Set.of(
        "saludar", "bromear", "elogiar", "coquetear",
        "amistad_saludar", "preguntar_dia", "chismear", "contar_anecdota", "dar_apoyo", "recordar_votos", "hablar_hogar", "planear_juntos"
    );

    /**
     * Accepts an action if this set or any of the four services recognizes it. perform calls this
     * first and silently ignores anything rejected.
     */
    public static boolean isValidAction(String action) {
        return VALID_ACTIONS.contains(action) || SocialDiscoveryService.isDiscoveryAction(action) || SocialNarrativeService.isNarrativeAction(action) || RelationshipActionService.isRelationshipAction(action) || HumorActionService.isHumorAction(action);
    }

    public static RoleInfo inspectRole(Entity target, boolean family) {
        return inspectRole(target, null, family);
    }

    /**
     * Runs several independent probes, each in its own try block, so one that throws leaves the
     * others' findings intact. Every probe can only switch parent or spouse on, never off. The
     * family argument is the starting value for parent.
     */
    public static RoleInfo inspectRole(Entity target, @Nullable Player player, boolean family) {
        boolean baby = false;
        boolean minor = false;
        boolean parent = family;
        boolean spouse = false;
        SocialAgeStage ageStage = SocialAgeStage.ADULT;

        // The vanilla baby flag is a fallback; when the villager's age-state lookup below
        // succeeds, it replaces both the baby flag and the stage.
        if (target instanceof AgeableMob ageable) {
            baby = ageable.isBaby();
            if (baby) ageStage = SocialAgeStage.BABY;
        }

        if (target instanceof VillagerEntityMCA villager) {
            try {
                // Finds getAgeState by reflection. If the method is missing or throws, the code
                // keeps the vanilla baby result and minor stays false.
                Method getAgeState = villager.getClass().getMethod("getAgeState");
                String stage = getAgeState.invoke(villager).toString();
                ageStage = SocialAgeStage.fromMcaName(stage);
                baby = ageStage == SocialAgeStage.BABY;
                // Both CHILD and TEEN count as minors; BABY counts only as baby.
                minor = ageStage == SocialAgeStage.CHILD || ageStage == SocialAgeStage.TEEN;
            } catch (Exception ignored) {}

            if (player != null) {
                try {
                    BreedableRelationship relationships = villager.getRelationships();
                    if (relationships.isMarriedTo(player.getUUID())) {
                        spouse = true;
                    }
                    FamilyTreeNode node = relationships.getFamilyEntry();
                    if (node != null) {
                        if (node.isParent(player.getUUID())) {
                            parent = true;
                        }
                        // A partner match makes the target a spouse only when the family-tree node
                        // also reports a married state.
                        if (node.partner() != null && node.partner().equals(player.getUUID()) && node.getRelationshipState().isMarried()) {
                            spouse = true;
                        }
                    }
                } catch (Exception ignored) {}

                try {
                    // Reads the dialogue type the villager keeps for this player, upper-cased with
                    // a root locale. Because of the else-if, a SPOUSE dialogue never also marks
                    // the target as a parent.
                    Memories memories = villager.getVillagerBrain().getMemoriesForPlayer(player);
                    String dialogue = String.valueOf(memories.getDialogueType()).toUpperCase(Locale.ROOT);
                    if (dialogue.equals("SPOUSE")) {
                        spouse = true;
                    } else if (isParentDialogue(dialogue)) {
                        parent = true;
                    }
                } catch (Exception ignored) {}

                try {
                    // Serializes the villager to NBT and compares the player's UUID string with
                    // the stored parent fields. A missing field reads as an empty string, so it
                    // never matches.
                    TagValueOutput tagOutput = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, villager.level().registryAccess());
                    villager.saveWithoutId(tagOutput);
                    CompoundTag tag = tagOutput.buildResult();
                    String playerUuid = player.getUUID().toString();
                    // && binds tighter than ||, so the last clause needs "parents" to exist and
                    // its text form to contain the UUID. Short-circuiting stops at the first true
                    // term, which includes an earlier parent result.
                    parent = parent
                        || playerUuid.equals(tag.getStringOr("fatherUUID", ""))
                        || playerUuid.equals(tag.getStringOr("motherUUID", ""))
                        || playerUuid.equals(tag.getStringOr("father", ""))
                        || playerUuid.equals(tag.getStringOr("mother", ""))
                        || tag.contains("parents") && tag.get("parents").toString().contains(playerUuid);
                } catch (Exception ignored) {}
            }
        }

        // Applies to any entity type, not only villagers, when the kinship lookup reports a
        // positive generation for the target's UUID.
        if (player instanceof ServerPlayer serverPlayer && SocialKinship.generation(serverPlayer, target.getUUID()) > 0) {
            parent = true;
        }

        String name = target.getName().getString();

        // Spouse wins over family. For example, a target found to be both married to the player
        // and the player's child is reported with isFamily false and isSpouse true.
        boolean finalParent = parent && !spouse;
        return new RoleInfo(name, baby, minor, finalParent, spouse, ageStage, target.getUUID());
    }

    /**
     * Treats any dialogue type that ends in "P" or contains "PARENT" as a parent relationship.
     */
    private static boolean isParentDialogue(String dialogue) {
        return dialogue != null && (dialogue.endsWith("P") || dialogue.contains("PARENT"));
    }

    /**
     * Maps the remote flag to PHONE, so callers of this overload never reach the letter, crystal
     * or grimoire channels.
     */
    public static void perform(ServerPlayer player, @Nullable Entity target, ISocialData data, String action, RoleInfo role, boolean remote) {
        perform(player, target, data, action, role, remote ? InteractionChannel.PHONE : InteractionChannel.FACE_TO_FACE);
    }

    public static void perform(ServerPlayer player, @Nullable Entity target, ISocialData data, String action, RoleInfo role, InteractionChannel channel) {
        if (!isValidAction(action)) return;

        // Delegated actions return before any lockout, cooldown or spam handling, so those
        // services apply their own rules.
        if (SocialNarrativeService.isNarrativeAction(action)) {
            SocialNarrativeService.perform(player, target, data, action, role, channel);
            return;
        }
        if (RelationshipActionService.isRelationshipAction(action)) {
            RelationshipActionService.perform(player, target, data, action, role, channel);
            return;
        }
        if (HumorActionService.isHumorAction(action)) {
            HumorActionService.perform(player, target, data, action, role, channel);
            return;
        }

        String name = role.name();
        int points = 0;
        String key = "";
        ThreadLocalRandom rand = ThreadLocalRandom.current();
        double chance = rand.nextDouble();
        String personality = normalizePersonality(data.getPersonality());

        long now = System.currentTimeMillis();
        long sinceLast = now - data.getLastActionTime(action);

        // Checks the lockout before any counter is touched, so a blocked attempt changes no
        // counters and no points. Babies get their insult line instead of the blocked message.
        if (now < data.getLockoutTime()) {
            String lockoutKey = role.isBaby() ? "chat.mcasocial.bebe.insulto" : "chat.mcasocial.global.bloqueado";
            MutableComponent msg = Component.literal(prefix(name, channel)).append(Component.translatable(lockoutKey)).append(Component.literal(" §e(+0)"));
            player.sendSystemMessage(msg);
            player.level().playSound(null, player.blockPosition(), SoundEvents.VILLAGER_NO, SoundSource.PLAYERS, 0.5f, 1.0f);
            return;
        }

        // Forgets accumulated spam once the last spam attempt is more than 120000 ms (two minutes)
        // old.
        long lastSpamTime = data.getLastActionTime("GLOBAL_SPAM_TIMER");
        if (now - lastSpamTime > 120000) {
            data.setSpamCount(0);
        }

        // Only coquetear works on romance. The relation level that scales cooldowns and limits is
        // based on romance for flirting and on affinity for every other action.
        boolean isRomance = action.equals("coquetear");
        boolean isExtraFriendship = isFriendshipAction(action);
        int relationValue = isRomance ? data.getRomance() : data.getAffinity();
        int relationLevel = getRelationLevel(relationValue);

        long requiredWait = cooldownFor(action, personality, relationLevel, role.isSpouse());

        // The chance that a spam attempt slips through grows with closeness: 0.10, 0.35, 0.65 and
        // 0.95 for levels 1 to 4. Spouses add 0.15, capped at 0.98; at level 4, for example, 0.95
        // + 0.15 = 1.10 is capped to 0.98.
        double baseIgnoreChance = switch (relationLevel) {
            case 1 -> 0.10; case 2 -> 0.35; case 3 -> 0.65; default -> 0.95;
        };
        double ignoreChance = baseIgnoreChance;
        if (role.isSpouse()) {
            ignoreChance = Math.min(0.98, ignoreChance + 0.15);
        }
        // A spam run turns neutral at neutralLimit and ends in a lockout at hartoLimit. At level
        // 2, for example, the base limits are 3 and 6 before personality and spouse adjustments.
        int baseNeutralLimit = switch (relationLevel) {
            case 1 -> 2; case 2 -> 3; case 3 -> 5; default -> 8;
        };
        int baseHartoLimit = switch (relationLevel) {
            case 1 -> 4; case 2 -> 6; case 3 -> 9; default -> 14;
        };
        int neutralLimit = adjustNeutralLimit(baseNeutralLimit, personality, relationLevel, action, role.isSpouse());
        int hartoLimit = adjustHartoLimit(baseHartoLimit, personality, relationLevel, action, neutralLimit, role.isSpouse());

        // An attempt counts as spam when less time has passed since this action's last counted use
        // than its personality- and relation-scaled cooldown.
        boolean isSpam = sinceLast < requiredWait;
        boolean escaped = false;

        // A non-spam attempt restarts the per-action use count, so narrativeLimit only caps
        // repeats that slip through inside one cooldown window.
        if (!isSpam) {
            data.setActionUseCount(action, 0);
        }

        if (isSpam) {
            if (rand.nextDouble() < ignoreChance) {
                escaped = true;
            }
        }

        // The spam counter is shared by all local actions and is stamped with the global timer;
        // any non-spam attempt clears it.
        if (isSpam) {
            data.setSpamCount(data.getSpamCount() + 1);
            data.setLastActionTime("GLOBAL_SPAM_TIMER", now);
        } else {
            data.setSpamCount(0);
        }

        int spamCount = data.getSpamCount();
        boolean processNormal = false;

        String keyWord = dialogueWord(action);

        // Checks the harshest outcome first. Reaching hartoLimit sets a 300000 ms (five-minute)
        // lockout and costs one point; reaching neutralLimit gives 0 points and neutral variant 1
        // or 2.
        if (isSpam && spamCount >= hartoLimit) {
            data.setLockoutTime(now + 300000);
            points = -1;
            key = "chat.mcasocial.global.harto";
        } else if (isSpam && spamCount >= neutralLimit) {
            points = 0;
            int variant = rand.nextInt(1, 3); key = "chat.mcasocial.global.neutral." + variant;
        } else if (isSpam && !escaped) {
            // At relation level 3 or higher, unignored spam gets a friendly line for 0 points,
            // with a 5% chance of a grumpy line costing one point.
            if (relationLevel >= 3 && !action.equals("insultar")) {
                if (rand.nextDouble() < 0.05) {
                    points = -1; key = "chat.mcasocial." + keyWord + ".spam.malhumor";
                } else {
                    points = 0; key = "chat.mcasocial." + keyWord + ".spam.amable";
                }
            } else {
                // Lower relation levels always lose a point, using spam variant 1, 2 or 3.
                points = -1; int variant = rand.nextInt(1, 4); key = "chat.mcasocial." + keyWord + ".spam." + variant;
            }
        } else {
            processNormal = true;
        }

        if (processNormal) {
            int uses = data.getActionUseCount(action);
            int limit = narrativeLimit(action, role.isSpouse());

            // Once the per-window limit is reached, the attempt scores 0 and does not update the
            // action's last-use time, so the cooldown still runs from the last counted use.
            if (uses >= limit) {
                points = 0;
                key = "chat.mcasocial." + keyWord + ".limite.lvl" + relationLevel;
            } else {
                // Only a counted use moves the action's timestamp, which is what the next call's
                // spam check measures against.
                data.setActionUseCount(action, uses + 1);
                data.setLastActionTime(action, now);

                ActionOutcome outcome = calculateOutcome(action, personality, chance, rand, data, role, channel, player);
                points = outcome.points();
                key = outcome.dialogueKey();

                // Friendship and spouse actions skip these overrides because friendshipRoleKey has
                // already chosen role-specific keys for them.
                if (!isExtraFriendship) {
                    key = applyFamilyOverrides(action, keyWord, role, isSpam, points, key, player);
                }
            }
        }

        // The baby override replaces whatever key was chosen, including limit and lockout keys,
        // based only on the sign of the points. A lockout result of -1, for example, becomes
        // bebe.insulto.
        if (role.isBaby()) {
            if (points >= 0) {
                if (action.equals("saludar") || action.equals("amistad_saludar")) key = "chat.mcasocial.bebe.saludo";
                else if (action.equals("bromear") || action.equals("contar_anecdota")) key = "chat.mcasocial.bebe.broma";
                else key = "chat.mcasocial.bebe.elogio";
            } else key = "chat.mcasocial.bebe.insulto";
        }

        // Points are applied even when they are zero or negative. Discovery tracking sees only
        // attempts that reached normal processing.
        applyPoints(player, target, data, points, isRomance);
        if (processNormal) {
            SocialDiscoveryService.recordInteraction(player, target, data, action, role);
        }
        sendResult(player, role, key, points, isRomance, channel);
    }

    /**
     * Each local action maps to a fixed or personality-based point value. Any action not listed
     * scores 0 with neutral variant 1. chance is the single roll drawn at the start of perform.
     */
    private static ActionOutcome calculateOutcome(String action, String personality, double chance, ThreadLocalRandom rand, ISocialData data, RoleInfo role, InteractionChannel channel, ServerPlayer player) {
        ActionOutcome outcome;
        switch (action) {
            case "saludar" -> {
                int variant = rand.nextInt(1, 6);
                outcome = new ActionOutcome(3, "chat.mcasocial.saludo." + personality + "." + variant);
            }
            case "bromear" -> outcome = jokeOutcome(personality, chance, rand);
            case "elogiar" -> outcome = praiseOutcome(personality, chance, rand);
            case "coquetear" -> outcome = flirtOutcome(personality, chance, rand, data);
            case "amistad_saludar" -> outcome = friendshipOutcome("saludo", personality, rand, data, role, channel, 2, player);
            // Timid, loyal and romantic targets value being asked about their day more, at 5
            // points instead of 4.
            case "preguntar_dia" -> outcome = friendshipOutcome("preguntar_dia", personality, rand, data, role, channel, personality.equals("timido") || personality.equals("leal") || personality.equals("romantico") ? 5 : 4, player);
            // Gossip is worth 8 points to a gossipy target but costs a point with loyal or proud
            // ones; friendshipRoleKey can still lift that for family.
            case "chismear" -> outcome = friendshipOutcome("chismear", personality, rand, data, role, channel, personality.equals("chismoso") ? 8 : (personality.equals("leal") || personality.equals("orgulloso") ? -1 : 4), player);
            case "contar_anecdota" -> outcome = friendshipOutcome("contar_anecdota", personality, rand, data, role, channel, personality.equals("extrovertido") || personality.equals("sarcastico") ? 6 : 4, player);
            case "dar_apoyo" -> outcome = friendshipOutcome("dar_apoyo", personality, rand, data, role, channel, personality.equals("timido") || personality.equals("leal") || personality.equals("romantico") ? 7 : 4, player);
            case "recordar_votos" -> outcome = spouseOutcome("recordar_votos", role, channel, 8);
            case "hablar_hogar" -> outcome = spouseOutcome("hablar_hogar", role, channel, 7);
            case "planear_juntos" -> outcome = spouseOutcome("planear_juntos", role, channel, 8);
            default -> outcome = new ActionOutcome(0, "chat.mcasocial.global.neutral.1");
        }
        return outcome;
    }

    /**
     * The roll succeeds when chance is below the personality's threshold. For example, an
     * extrovert with chance 0.80 is below 0.85, so the result is 9 points and a "bien" variant
     * from 1 to 3. Failures use a "mal" variant of 1 or 2.
     */
    private static ActionOutcome jokeOutcome(String personality, double chance, ThreadLocalRandom rand) {
        double threshold = 0.60;
        int ptsGood = 6;
        int ptsBad = -1;

        if (personality.equals("extrovertido")) {
            threshold = 0.85; ptsGood = 9; ptsBad = 0;
        } else if (personality.equals("orgulloso")) {
            threshold = 0.30; ptsGood = 3; ptsBad = -2;
        } else if (personality.equals("chismoso")) {
            threshold = 0.70; ptsGood = 6; ptsBad = 0;
        } else if (personality.equals("sarcastico")) {
            threshold = 0.40; ptsGood = 6; ptsBad = -3;
        }

        if (chance < threshold) {
            return new ActionOutcome(ptsGood, "chat.mcasocial.broma." + personality + ".bien." + rand.nextInt(1, 4));
        }
        return new ActionOutcome(ptsBad, "chat.mcasocial.broma." + personality + ".mal." + rand.nextInt(1, 3));
    }

    /**
     * Works like jokeOutcome with praise thresholds. Romantic targets succeed below 0.90 and never
     * lose points on a failure.
     */
    private static ActionOutcome praiseOutcome(String personality, double chance, ThreadLocalRandom rand) {
        double threshold = 0.80;
        int ptsGood = 9;
        int ptsBad = -1;

        if (personality.equals("orgulloso")) {
            threshold = 0.60; ptsGood = 12; ptsBad = -2;
        } else if (personality.equals("timido")) {
            threshold = 0.50; ptsGood = 9; ptsBad = -1;
        } else if (personality.equals("sarcastico")) {
            threshold = 0.40; ptsGood = 6; ptsBad = -3;
        } else if (personality.equals("romantico")) {
            threshold = 0.90; ptsGood = 12; ptsBad = 0;
        }

        if (chance < threshold) {
            return new ActionOutcome(ptsGood, "chat.mcasocial.elogio." + personality + ".bien." + rand.nextInt(1, 4));
        }
        return new ActionOutcome(ptsBad, "chat.mcasocial.elogio." + personality + ".mal." + rand.nextInt(1, 3));
    }

    /**
     * Flirting with affinity under 10 always costs 5 points, whatever the roll. The "normal"
     * personality uses keys without a personality segment and has six success variants instead of
     * three.
     */
    private static ActionOutcome flirtOutcome(String personality, double chance, ThreadLocalRandom rand, ISocialData data) {
        if (data.getAffinity() < 10) {
            return new ActionOutcome(-5, "chat.mcasocial.ligar.creepy");
        }

        double threshold = 0.60;

        if (personality.equals("romantico")) {
            threshold = 0.85;
        } else if (personality.equals("orgulloso")) {
            threshold = 0.40;
        } else if (personality.equals("timido")) {
            threshold = 0.50;
        }

        int ptsGood = 12;
        int ptsBad = -2;

        if (chance < threshold) {
            if (personality.equals("normal")) {
                return new ActionOutcome(ptsGood, "chat.mcasocial.ligar.bien." + rand.nextInt(1, 7));
            }
            return new ActionOutcome(ptsGood, "chat.mcasocial.ligar." + personality + ".bien." + rand.nextInt(1, 4));
        }

        if (personality.equals("normal")) {
            return new ActionOutcome(ptsBad, "chat.mcasocial.ligar.mal." + rand.nextInt(1, 3));
        }
        return new ActionOutcome(ptsBad, "chat.mcasocial.ligar." + personality + ".mal." + rand.nextInt(1, 3));
    }

    /**
     * Includes the three spouse-only actions, so they also skip the family overrides and receive
     * the spouse bonus in narrativeLimit.
     */
    private static boolean isFriendshipAction(String action) {
        return action.equals("amistad_saludar")
            || action.equals("preguntar_dia")
            || action.equals("chismear")
            || action.equals("contar_anecdota")
            || action.equals("dar_apoyo")
            || action.equals("recordar_votos")
            || action.equals("hablar_hogar")
            || action.equals("planear_juntos");
    }

    /**
     * A role-specific key takes priority and may adjust the points. Otherwise the phone, crystal
     * and grimoire channels use keys without a channel segment, while face-to-face and letter keys
     * include it.
     */
    private static ActionOutcome friendshipOutcome(String action, String personality, ThreadLocalRandom rand, ISocialData data, RoleInfo role, InteractionChannel channel, int good, ServerPlayer player) {
        String specific = friendshipRoleKey(action, data, role, channel, player);
        if (specific != null) return new ActionOutcome(adjustRoleFriendshipPoints(action, good, role), specific);

        if (channel == InteractionChannel.PHONE || channel == InteractionChannel.CRYSTAL || channel == InteractionChannel.GRIMOIRE) {
            return new ActionOutcome(good, "chat.mcasocial.amistad." + action + "." + personality + "." + rand.nextInt(1, 6));
        }

        return new ActionOutcome(good, "chat.mcasocial.amistad." + action + "." + channel.keySegment() + "." + personality + "." + rand.nextInt(1, 6));
    }

    /**
     * Family members other than spouses never lose points over gossip. A loyal child, for example,
     * gets max(-1, 4) = 4.
     */
    private static int adjustRoleFriendshipPoints(String action, int good, RoleInfo role) {
        if (action.equals("chismear") && role.isFamily() && !role.isSpouse()) {
            return Math.max(good, 4);
        }
        return good;
    }

    /**
     * Non-spouses who try a marriage action get 0 points and a spouse-only line.
     */
    private static ActionOutcome spouseOutcome(String action, RoleInfo role, InteractionChannel channel, int good) {
        if (!role.isSpouse()) {
            return new ActionOutcome(0, "chat.mcasocial.amistad.matrimonio.solo_conyuge");
        }
        return new ActionOutcome(good, "chat.mcasocial.amistad." + action + "." + channel.keySegment() + ".conyuge");
    }

    /**
     * Picks a key in a fixed order: spouse, minor family, other minor, adult family, then romance
     * bands at 75, 50, 25 and 10. Romance 30, for example, gives saliente.2. The romance keys have
     * no channel segment, and romance below 10 returns null.
     */
    @Nullable
    private static String friendshipRoleKey(String action, ISocialData data, RoleInfo role, InteractionChannel channel, ServerPlayer player) {
        if (role.isSpouse()) return "chat.mcasocial.amistad." + action + "." + channel.keySegment() + ".conyuge";
        if (role.isMinor() && role.isFamily()) return "chat.mcasocial.amistad." + action + "." + channel.keySegment() + ".hijo" + detectPlayerParentSuffix(player);
        if (role.isMinor()) return "chat.mcasocial.amistad." + action + "." + channel.keySegment() + ".menor";
        if (role.isFamily()) return "chat.mcasocial.amistad." + action + "." + channel.keySegment() + ".hijo" + detectPlayerParentSuffix(player);
        if (data.getRomance() >= 75) return "chat.mcasocial.amistad." + action + ".pareja";
        if (data.getRomance() >= 50) return "chat.mcasocial.amistad." + action + ".saliente.3";
        if (data.getRomance() >= 25) return "chat.mcasocial.amistad." + action + ".saliente.2";
        if (data.getRomance() >= 10) return "chat.mcasocial.amistad." + action + ".saliente.1";
        return null;
    }

    /**
     * Minors who are not babies get hijo or menor keys, and adult family gets familiar_adulto
     * keys. Zero points count as ".mal". Only greeting keys for family carry the mum or dad
     * suffix.
     */
    private static String applyFamilyOverrides(String action, String keyWord, RoleInfo role, boolean isSpam, int points, String key, ServerPlayer player) {
        String suffixParent = detectPlayerParentSuffix(player);
        if (role.isMinor() && !role.isBaby()) {
            String prefix = role.isFamily() ? "chat.mcasocial.hijo." : "chat.mcasocial.menor.";
            if (action.equals("coquetear")) return prefix + "ligar";
            if (key.contains(".limite.")) return prefix + keyWord + ".limite";
            if (isSpam) return prefix + "spam";
            if (action.equals("saludar")) return prefix + "saludo" + (role.isFamily() ? suffixParent : "");
            return prefix + keyWord + (points > 0 ? ".bien" : ".mal");
        }

        if (!role.isMinor() && !role.isBaby() && role.isFamily()) {
            String prefix = "chat.mcasocial.familiar_adulto.";
            if (action.equals("coquetear")) return prefix + "ligar";
            if (key.contains(".limite.")) return prefix + keyWord + ".limite";
            if (isSpam) return prefix + "spam";
            if (action.equals("saludar")) return prefix + "saludo" + suffixParent;
            return prefix + keyWord + (points > 0 ? ".bien" : ".mal");
        }

        return key;
    }

    /**
     * Romance changes also go to the villager's own heart count; all other actions change affinity
     * only.
     */
    private static void applyPoints(ServerPlayer player, @Nullable Entity target, ISocialData data, int points, boolean isRomance) {
        if (isRomance) {
            updateMcaHearts(player, target, data, points);
        } else {
            data.setAffinity(data.getAffinity() + points);
        }
    }

    /**
     * The ISocialData romance value is written first and without clamping. Mirroring it into the
     * villager's memories happens only for VillagerEntityMCA targets, and a failure there leaves
     * the stored value already updated.
     */
    static void updateMcaHearts(ServerPlayer player, @Nullable Entity target, ISocialData data, int points) {
        int currentHearts = data.getRomance();
        int newHearts = currentHearts + points;
        data.setRomance(newHearts);
        if (target instanceof VillagerEntityMCA villager) {
            try {
                VillagerBrain brain = villager.getVillagerBrain();
                Memories mem = brain.getMemoriesForPlayer(player);
                mem.setHearts(newHearts);
                if (data instanceof SocialContact contact) {
                    contact.nativeRomanceWritten(newHearts);
                }
            } catch (Exception ignored) {}
        }
    }

    static void sendResult(ServerPlayer player, RoleInfo role, String key, int points, boolean isRomance, InteractionChannel channel) {
        // These two keys take the player's display name as an argument; all other keys go through
        // the kinship dialogue lookup with the target's UUID.
        Component response = key.equals("chat.mcasocial.amistad.saludo.saliente.3") || key.equals("chat.mcasocial.amistad.saludo.pareja")
            ? Component.translatable(key, player.getDisplayName())
            : SocialKinship.dialogue(player, role.uuid(), key);
        sendResult(player, role, response, points, isRomance, channel);
    }

    static void sendResult(ServerPlayer player, RoleInfo role, Component response, int points, boolean isRomance, InteractionChannel channel) {
        // Sound pitch and colour follow the sign of the points: positive is high and green or
        // pink, zero is yellow, negative is low and red. A romance loss of 2, for example, shows
        // "§c(-2 ♥)".
        float pitch = points > 0 ? 1.5f : (points == 0 ? 0.9f : 0.5f);
        String scoreText;
        if (isRomance) {
            scoreText = points > 0 ? "§d(+" + points + " ♥)" : (points == 0 ? "§e(+0)" : "§c(" + points + " ♥)");
        } else {
            scoreText = points > 0 ? "§a(+" + points + ")" : (points == 0 ? "§e(+0)" : "§c(" + points + ")");
        }
        MutableComponent msg = Component.literal(prefix(role.name(), channel)).append(response).append(Component.literal(" " + scoreText));
        player.sendSystemMessage(msg);
        SocialInterfaceSounds.playResult(player, channel, pitch);
    }

    /**
     * Each channel has its own coloured label. The switch covers every enum constant, so it needs
     * no default.
     */
    private static String prefix(String name, InteractionChannel channel) {
        return switch (channel) {
            case FACE_TO_FACE -> "§d<" + name + "> §f";
            case PHONE -> "§9[SMS " + name + "] §f";
            case LETTER -> "§6[Carta " + name + "] §f";
            case CRYSTAL -> "§b[Crystal " + name + "] §f";
            case GRIMOIRE -> "§5[Grimoire " + name + "] §f";
        };
    }

    /**
     * Maps a 0–100 style value to levels: 75 and up is 4, 50 is 3, 25 is 2, and anything lower,
     * including negatives, is 1.
     */
    private static int getRelationLevel(int value) {
        if (value >= 75) return 4;
        if (value >= 50) return 3;
        if (value >= 25) return 2;
        return 1;
    }

    /**
     * Scales a per-action base by relation and personality, with a further 0.7 for spouses, and
     * never drops below 10000 ms. For example, bromear at level 3 for a sarcastic target gives
     * 120000 × 0.85 × 0.90 = 91800 ms.
     */
    private static long cooldownFor(String action, String personality, int relationLevel, boolean spouse) {
        long base = switch (action) {
            case "saludar" -> 420000;
            case "bromear" -> 120000;
            case "elogiar", "coquetear", "amistad_saludar" -> 300000;
            case "preguntar_dia" -> 240000;
            case "chismear", "contar_anecdota" -> 180000;
            case "dar_apoyo" -> 360000;
            case "recordar_votos", "hablar_hogar", "planear_juntos" -> 180000;
            default -> 60000;
        };
        double multiplier = relationCooldownMultiplier(relationLevel) * personalityCooldownMultiplier(action, personality);
        if (spouse) multiplier *= 0.7;
        return Math.max(10000, Math.round(base * multiplier));
    }

    /**
     * Closer relations shorten cooldowns, from 1.15 at level 1 down to 0.70 at level 4.
     */
    private static double relationCooldownMultiplier(int relationLevel) {
        return switch (relationLevel) {
            case 1 -> 1.15;
            case 2 -> 1.00;
            case 3 -> 0.85;
            default -> 0.70;
        };
    }

    /**
     * Extroverts shorten every cooldown and timid targets lengthen every one. Other personalities
     * shorten only their favoured actions, and "normal" stays at 1.0.
     */
    private static double personalityCooldownMultiplier(String action, String personality) {
        return switch (personality) {
            case "extrovertido" -> 0.65;
            case "timido" -> 1.35;
            case "chismoso" -> action.equals("chismear") || action.equals("preguntar_dia") || action.equals("amistad_saludar") ? 0.70 : 0.90;
            case "ambicioso" -> action.equals("preguntar_dia") || action.equals("chismear") ? 0.95 : 1.05;
            case "sarcastico" -> action.equals("bromear") || action.equals("contar_anecdota") ? 0.90 : 1.05;
            case "romantico" -> action.equals("coquetear") || action.equals("dar_apoyo") || action.equals("preguntar_dia") ? 0.85 : 0.95;
            case "leal" -> 0.90;
            case "orgulloso" -> action.equals("elogiar") ? 0.95 : 1.15;
            default -> 1.00;
        };
    }

    /**
     * Never lets the neutral limit drop below 1. A timid target at level 1, for example, gets 2 −
     * 1 = 1.
     */
    private static int adjustNeutralLimit(int base, String personality, int relationLevel, String action, boolean spouse) {
        int spouseBonus = spouse ? 3 : 0;
        return Math.max(1, base + fatigueBonus(personality, relationLevel, action, false) + spouseBonus);
    }

    /**
     * Keeps the lockout limit at least two above the neutral limit. For the same timid target, 4 −
     * 2 = 2 is raised to 1 + 2 = 3.
     */
    private static int adjustHartoLimit(int base, String personality, int relationLevel, String action, int neutralLimit, boolean spouse) {
        int spouseBonus = spouse ? 5 : 0;
        return Math.max(neutralLimit + 2, base + fatigueBonus(personality, relationLevel, action, true) + spouseBonus);
    }

    /**
     * toughLimit selects the bonus for the lockout limit rather than the neutral one. Relation
     * level 3 or higher softens the penalties for timid and proud targets.
     */
    private static int fatigueBonus(String personality, int relationLevel, String action, boolean toughLimit) {
        boolean closeRelation = relationLevel >= 3;
        return switch (personality) {
            case "extrovertido" -> toughLimit ? 4 : 2;
            case "timido" -> toughLimit ? (closeRelation ? -1 : -2) : (closeRelation ? 0 : -1);
            case "chismoso" -> action.equals("chismear") || action.equals("preguntar_dia") || action.equals("amistad_saludar") ? (toughLimit ? 3 : 2) : (toughLimit ? 2 : 1);
            case "ambicioso" -> action.equals("preguntar_dia") || action.equals("chismear") ? 1 : 0;
            case "sarcastico" -> action.equals("bromear") || action.equals("contar_anecdota") ? 1 : 0;
            case "romantico" -> action.equals("coquetear") || action.equals("dar_apoyo") || action.equals("preguntar_dia") ? (toughLimit ? 2 : 1) : (toughLimit ? 1 : 0);
            case "leal" -> toughLimit ? 2 : 1;
            case "orgulloso" -> toughLimit ? (closeRelation ? 1 : -1) : (closeRelation ? 0 : -1);
            default -> 0;
        };
    }

    /**
     * Limits how many counted uses an action gets inside one cooldown window. Spouses get one
     * extra for friendship and marriage actions, and unlisted actions such as coquetear get 999.
     */
    private static int narrativeLimit(String action, boolean spouse) {
        int base = switch (action) {
            case "saludar", "amistad_saludar", "dar_apoyo" -> 1;
            case "recordar_votos", "hablar_hogar", "planear_juntos" -> 2;
            case "preguntar_dia", "chismear", "contar_anecdota" -> 2;
            case "bromear", "elogiar" -> 2;
            default -> 999;
        };
        return spouse && isFriendshipAction(action) ? base + 1 : base;
    }

    /**
     * Gives the key fragment shared by the spam, limit and override keys. The three marriage
     * actions share one fragment, and any unlisted action is used as is.
     */
    private static String dialogueWord(String action) {
        return switch (action) {
            case "amistad_saludar" -> "amistad.saludo";
            case "preguntar_dia" -> "amistad.preguntar_dia";
            case "chismear" -> "amistad.chismear";
            case "contar_anecdota" -> "amistad.contar_anecdota";
            case "dar_apoyo" -> "amistad.dar_apoyo";
            case "recordar_votos", "hablar_hogar", "planear_juntos" -> "amistad.matrimonio";
            case "saludar" -> "saludo";
            case "bromear" -> "broma";
            case "elogiar" -> "elogio";
            case "coquetear" -> "ligar";
            default -> action;
        };
    }

    /**
     * Matches substrings in a fixed order, so the first hit wins: a value containing both
     * "extrovertido" and "timido" becomes extrovertido. "serio" maps to orgulloso and "pacifico"
     * to leal; null or unmatched values become "normal".
     */
    private static String normalizePersonality(String raw) {
        if (raw == null) return "normal";
        String value = raw.toLowerCase();
        if (value.contains("extrovertido")) return "extrovertido";
        if (value.contains("timido") || value.contains("tímido")) return "timido";
        if (value.contains("ambicioso")) return "ambicioso";
        if (value.contains("chismoso")) return "chismoso";
        if (value.contains("orgulloso") || value.contains("serio")) return "orgulloso";
        if (value.contains("leal") || value.contains("pacifico") || value.contains("pacífico")) return "leal";
        if (value.contains("sarcastico") || value.contains("sarcástico")) return "sarcastico";
        if (value.contains("romantico") || value.contains("romántico")) return "romantico";
        return "normal";
    }

    /**
     * Returns ".mama" only when the player's save data reports FEMALE in any letter case. Any
     * other gender, a null result or a thrown error gives ".papa".
     */
    private static String detectPlayerParentSuffix(ServerPlayer player) {
        try {
            PlayerSaveData data = PlayerSaveData.get(player);
            if (data != null && data.getGender().toString().equalsIgnoreCase("FEMALE")) return ".mama";
        } catch (Exception ignored) {}
        return ".papa";
    }

    /**
     * Pairs the points an outcome awards with the translation key for its reply.
     */
    private record ActionOutcome(int points, String dialogueKey) {}
}
