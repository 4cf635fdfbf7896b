/*
 * Lets a player learn a contact's gift preferences gradually through interactions and observed
 * gifts. Each new piece of evidence is recorded on the contact. updateKnowledge turns the evidence
 * count into a knowledge level from 0 to 4 that only rises, and sets family and spouses straight
 * to 4. perform is the path the player sees: it screens out babies, enforces a cooldown and
 * updates knowledge. It then replies with the newly revealed clue, raises affinity, logs a
 * shared-preference memory, and sends the reply in the channel's style with a sound.
 */
package com.ralsaria.mcasocial.social;

import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.Nullable;

public final class SocialDiscoveryService {

    /**
     * Action id checked by isDiscoveryAction; it is also the key for this action's cooldown
     * timestamp and discovery record on the contact.
     */
    public static final String ACTION = "preguntar_intereses";
    /**
     * 90 seconds, compared with the wall-clock time stored on the contact under ACTION.
     */
    private static final long COOLDOWN_MILLIS = 90_000L;

    private SocialDiscoveryService() {
    }

    public static boolean isDiscoveryAction(String action) {
        return ACTION.equals(action);
    }

    public static void perform(ServerPlayer player,
                               SocialContact contact,
                               SocialActionService.RoleInfo roleInfo,
                               SocialActionService.InteractionChannel channel) {
        // Babies get a fixed reply without a cooldown stamp, a knowledge change or affinity.
        if (roleInfo.isBaby()) {
            send(player, roleInfo.name(), Component.translatable("chat.mcasocial.discovery.baby"), channel, 0);
            return;
        }

        long now = System.currentTimeMillis();
        // Inside the cooldown the stage-specific repeat reply is sent and the contact is left
        // unchanged.
        if (now - contact.getLastActionTime(ACTION) < COOLDOWN_MILLIS) {
            String stage = stageKey(roleInfo.ageStage());
            send(player, roleInfo.name(), Component.translatable("chat.mcasocial.discovery.repeat." + stage), channel, 0);
            return;
        }

        GiftPreferenceProfile.ensure(contact);
        // The timestamp is set before the family, spouse and repeat outcomes below, so the
        // cooldown applies to those outcomes too.
        contact.setLastActionTime(ACTION, now);

        if (roleInfo.isFamily() || roleInfo.isSpouse()) {
            contact.setKnowledgeLevel(4);
            String stage = stageKey(roleInfo.ageStage());
            send(player, roleInfo.name(), Component.translatable("chat.mcasocial.discovery.repeat." + stage), channel, 0);
            return;
        }

        // previousLevel is read after the evidence is recorded but before updateKnowledge, so the
        // comparison below sees only a rise caused by this call.
        boolean learned = contact.recordDiscoveryAction(ACTION);
        int previousLevel = contact.getKnowledgeLevel();
        updateKnowledge(contact);

        int level = contact.getKnowledgeLevel();
        // A reply that gains anything needs new evidence that also crosses a threshold. For
        // example, evidence going from 3 to 4 keeps level 2, so the repeat reply is sent.
        if (!learned || level == previousLevel) {
            String stage = stageKey(roleInfo.ageStage());
            send(player, roleInfo.name(), Component.translatable("chat.mcasocial.discovery.repeat." + stage), channel, 0);
            return;
        }

        // The upper bound is exclusive, so the variant suffix is 1 or 2.
        int variant = ThreadLocalRandom.current().nextInt(1, 3);
        String stage = stageKey(roleInfo.ageStage());
        MutableComponent response;
        if (level == 2) {
            response = preferenceResponse("favorite", stage, contact.getFavoriteGiftCategory(), variant);
        } else if (level == 3) {
            response = preferenceResponse("liked", stage, contact.getLikedGiftCategory(), variant);
        } else if (level >= 4) {
            response = preferenceResponse("disliked", stage, contact.getDislikedGiftCategory(), variant);
        } else {
            // Only level 1 can reach this branch, because the level has just risen above its
            // earlier value of at least 0; it gives a personality hint instead of a gift category.
            String personality = GiftPreferenceProfile.normalizePersonality(contact.getPersonality());
            response = Component.translatable("chat.mcasocial.discovery.intro.personality." + stage + "." + variant)
                    .append(Component.literal(" "))
                    .append(Component.translatable("chat.mcasocial.discovery.clue.personality." + personality + "." + variant));
        }

        // Affinity rises by one only on this path, where a new level was revealed.
        contact.setAffinity(contact.getAffinity() + 1);
        if (level >= 2) {
            // Uses the same mapping from level to category as the reply above, so the memory
            // stores the category that was just revealed.
            String category = level == 2 ? contact.getFavoriteGiftCategory()
                    : level == 3 ? contact.getLikedGiftCategory() : contact.getDislikedGiftCategory();
            contact.getSocialMemory().history().remember(
                    RelationshipHistory.Kind.SHARED_PREFERENCE,
                    category,
                    level == 2 ? "favorite" : level == 3 ? "liked" : "disliked",
                    RelationshipMomentService.time(player)
            );
        }
        send(player, roleInfo.name(), response, channel, 1);
    }

    /**
     * Records other actions as discovery evidence without a cooldown, reply or affinity change. It
     * uses profile directly when it is a SocialContact, and otherwise looks the contact up by the
     * entity's UUID. It returns early when there is no store or no contact.
     */
    public static void recordInteraction(ServerPlayer player,
                                         @Nullable Entity entity,
                                         ISocialData profile,
                                         String action,
                                         SocialActionService.RoleInfo roleInfo) {
        ISocialContacts contacts = SocialAccess.contacts(player).orElse(null);
        if (contacts == null) {
            return;
        }

        SocialContact contact = profile instanceof SocialContact contactProfile
                ? contactProfile
                : entity == null ? null : contacts.getContact(entity.getUUID());
        if (contact == null) {
            return;
        }

        if (roleInfo.isFamily() || roleInfo.isSpouse()) {
            contact.setKnowledgeLevel(4);
        } else if (contact.recordDiscoveryAction(action)) {
            updateKnowledge(contact);
        }
        // The contact is written back even when recordDiscoveryAction counted nothing new.
        contacts.addOrUpdate(contact);
    }

    /**
     * Returns whether the category counted as new evidence; knowledge is recalculated only in that
     * case.
     */
    public static boolean recordGiftObservation(SocialContact contact, GiftCategory category) {
        boolean learned = contact.observeGiftCategory(category.id());
        if (learned) {
            updateKnowledge(contact);
        }
        return learned;
    }

    private static void updateKnowledge(SocialContact contact) {
        if (contact.isFamily() || contact.isSpouse()) {
            contact.setKnowledgeLevel(4);
            return;
        }

        int evidence = contact.getDiscoveryEvidenceCount();
        // Thresholds of 1, 3, 6 and 9 pieces of evidence give levels 1 to 4; for example, 7 pieces
        // give level 3.
        int level = evidence >= 9 ? 4 : evidence >= 6 ? 3 : evidence >= 3 ? 2 : evidence >= 1 ? 1 : 0;
        // Never lowers the level, so a level already set higher, such as 4 for family, stays as it
        // is.
        if (level > contact.getKnowledgeLevel()) {
            contact.setKnowledgeLevel(level);
        }
    }

    private static MutableComponent preferenceResponse(String kind, String stage, String category, int variant) {
        return Component.translatable("chat.mcasocial.discovery.intro." + kind + "." + stage + "." + variant)
                .append(Component.literal(" "))
                .append(Component.translatable("chat.mcasocial.discovery.clue.gift." + category + "." + variant));
    }

    /**
     * gain changes only the suffix, green (+gain) or yellow (+0), and the sound pitch, 1.2 or
     * 0.85.
     */
    private static void send(ServerPlayer player,
                             String name,
                             Component response,
                             SocialActionService.InteractionChannel channel,
                             int gain) {
        MutableComponent msg = Component.literal(prefix(name, channel))
                .append(response);
        if (gain > 0) {
            msg.append(Component.literal(" §a(+" + gain + ")"));
        } else {
            msg.append(Component.literal(" §e(+0)"));
        }
        player.sendSystemMessage(msg);
        SocialInterfaceSounds.playResult(player, channel, gain > 0 ? 1.2f : 0.85f);
    }

    /**
     * Each listed channel gets its own colour code and label; face-to-face uses chat-style angle
     * brackets around the name.
     */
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
     * BABY and CHILD share the child texts, and every stage other than those and TEEN uses the
     * adult texts.
     */
    private static String stageKey(SocialAgeStage stage) {
        return switch (stage) {
            case BABY, CHILD -> "child";
            case TEEN -> "teen";
            default -> "adult";
        };
    }
}
