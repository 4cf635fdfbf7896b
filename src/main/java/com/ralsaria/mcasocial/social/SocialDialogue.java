/*
 * Builds translation keys and components for spontaneous social chat, and picks dialogue variants
 * so that a pool does not repeat its last line. The last variant of each pool is kept in the
 * contact's action-use counter under "dialogue." plus the pool name. peek draws without saving,
 * record saves, and next does both. Keys are assembled from the relationship context, the tone
 * from RelationshipMomentService, the dimension and a 1-based variant.
 */
package com.ralsaria.mcasocial.social;

import java.util.Locale;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

/** Shared anti-repetition and spontaneous-message text selection. */
public final class SocialDialogue {
    public static final int DAILY_VARIANTS = 6, JOURNEY_VARIANTS = 4, RESPONSE_VARIANTS = 3;

    private SocialDialogue() {}

    /**
     * Returns a variant in 1..count that differs from previous whenever previous is in range. It
     * draws from count - 1 slots and shifts any index at or past previous up by one. For example,
     * count 6, previous 3 and random 7 give floorMod(7, 5) + 1 = 3, which is shifted to 4. A
     * previous outside 1..count, such as 0 when nothing is stored, allows every variant.
     */
    public static int choose(int count, int previous, int random) {
        if (count < 1) throw new IllegalArgumentException("Empty dialogue pool");
        if (count == 1) return 1;
        boolean exclude = previous >= 1 && previous <= count;
        int index = Math.floorMod(random, exclude ? count - 1 : count) + 1;
        return exclude && index >= previous ? index + 1 : index;
    }

    public static int peek(ISocialData data, String pool, int count) {
        // The stored counter value is the last chosen variant, not a usage count.
        return choose(count, data.getActionUseCount("dialogue." + pool), ThreadLocalRandom.current().nextInt());
    }

    public static int next(ISocialData data, String pool, int count) {
        int variant = peek(data, pool, count);
        record(data, pool, variant);
        return variant;
    }

    public static void record(ISocialData data, String pool, int variant) {
        data.setActionUseCount("dialogue." + pool, variant);
    }

    public static String context(SocialContact contact) {
        return RelationshipDialogueContext.of(contact);
    }

    public static String localKey(String namespace, SocialContact contact, int variant) {
        return namespace + "." + context(contact) + "." + RelationshipMomentService.tone(contact) + "." + variant;
    }

    /**
     * Any dimension other than the Nether and the End falls back to "normal".
     */
    public static String dimension(ServerPlayer player) {
        return player.level().dimension().equals(Level.NETHER) ? "nether"
                : player.level().dimension().equals(Level.END) ? "end" : "normal";
    }

    /**
     * Family members who are not spouses and sit at generation 2 or 3 get a descendant key with an
     * age segment in place of the relationship context.
     */
    public static String daily(ServerPlayer player, SocialContact contact, int variant) {
        int generation = contact.isFamily() && !contact.isSpouse()
                ? SocialKinship.generation(player, contact.getUuid()) : 0;
        String context = "daily." + context(contact);
        if (generation == 2 || generation == 3) {
            String age = contact.getAgeStage() == SocialAgeStage.CHILD ? "child"
                    : contact.getAgeStage() == SocialAgeStage.TEEN ? "teen" : "adult";
            context = "descendant." + generation + "." + age;
        }
        return "chat.mcasocial.spontaneous." + context + "." + RelationshipMomentService.tone(contact) + "." + variant;
    }

    public static String journey(SocialContact contact, String dimension, int variant) {
        return localKey("chat.mcasocial.spontaneous.journey." + dimension, contact, variant);
    }

    public static String responseKey(SocialContact contact, String outcome, int variant) {
        return "chat.mcasocial.spontaneous.response." + context(contact) + "."
                + RelationshipMomentService.tone(contact) + "." + outcome + "." + variant;
    }

    public static Component response(ServerPlayer player, SocialContact contact, String key) {
        // Drops the trailing variant segment. A prefix ending in ".warm" selects warm replies, and
        // any other prefix selects brief.
        String prefix = key.substring(0, Math.max(0, key.lastIndexOf('.')));
        String outcome = prefix.endsWith(".warm") ? "warm" : "brief";
        int variant = trailingVariant(key, RESPONSE_VARIANTS);
        return Component.translatable(responseKey(contact, outcome, variant),
                RelationshipMomentService.address(player, contact, variant));
    }

    public static Component playerReply(ServerPlayer player, SocialContact contact,
            String outcome, int variant) {
        return Component.translatable("chat.mcasocial.spontaneous.player_reply."
                + context(contact) + "." + dimension(player) + "." + outcome + "." + variant, contact.getName());
    }

    public static MutableComponent incoming(String prefix, String body, Component actor) {
        MutableComponent line = Component.translatable(body);
        // A blank prefix yields the body alone. Otherwise the prefix is translated with the actor,
        // followed by a space and then the body.
        return prefix.isBlank() ? line : Component.translatable(prefix, actor).append(" ").append(line);
    }

    public static String memoryId(RelationshipHistory.Moment moment) {
        // A thanked reciprocal gift gets its own id. memoryKind maps that id back to
        // RECIPROCAL_GIFT, but the qualifier is not recovered.
        return moment.kind() == RelationshipHistory.Kind.RECIPROCAL_GIFT && moment.qualifier().equals("thanked")
                ? "reciprocal_thanked" : moment.kind().name().toLowerCase(Locale.ROOT);
    }

    public static RelationshipHistory.Kind memoryKind(String id) {
        return id.equals("reciprocal_thanked") ? RelationshipHistory.Kind.RECIPROCAL_GIFT
                : RelationshipHistory.Kind.valueOf(id.toUpperCase(Locale.ROOT));
    }

    /**
     * Reads the segment after the last dot, or the whole key if it has no dot. A value that is
     * non-numeric or outside 1..count becomes 1.
     */
    public static int trailingVariant(String key, int count) {
        try {
            int value = Integer.parseInt(key.substring(key.lastIndexOf('.') + 1));
            return value >= 1 && value <= count ? value : 1;
        } catch (NumberFormatException ignored) {
            return 1;
        }
    }

    public static boolean comfortable(SocialContact contact) {
        return !contact.isBaby() && contact.getSocialMemory().tension() == 0 && contact.getAffinity() >= 0
                && contact.getTrust() >= 8 && contact.getRomance() >= 0;
    }
}
