/*
 * Turns MCA family-tree distance into kinship forms of address and dialogue keys. generation asks
 * FamilyGeneration for the distance from the villager to the player, walking parent links in the
 * level's family tree. The other methods read generations 1, 2 and 3 as parent, grandparent and
 * great-grandparent. The player's MCA gender picks the "mama" or "papa" key segment.
 */
package com.ralsaria.mcasocial.social;

import java.util.List;
import java.util.UUID;

import net.conczin.mca.server.world.data.FamilyTree;
import net.conczin.mca.server.world.data.PlayerSaveData;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;

/** Maps MCA family-tree generations to kinship addresses and dialogue keys. */
public final class SocialKinship {
    private SocialKinship() {
    }

    public static int generation(ServerPlayer player, UUID villager) {
        if (villager == null) {
            return 0;
        }
        FamilyTree tree = FamilyTree.get(player.level());
        // Ids with no tree node report no parents, so the walk stops there.
        return FamilyGeneration.distance(villager, player.getUUID(),
                id -> tree.getOrEmpty(id).map(node -> node.streamParents().toList()).orElse(List.of()));
    }

    public static String gender(ServerPlayer player) {
        PlayerSaveData data = PlayerSaveData.get(player);
        // Missing save data, or any gender other than female, gives "papa".
        return data != null && data.getGender().toString().equalsIgnoreCase("FEMALE") ? "mama" : "papa";
    }

    public static Component address(ServerPlayer player, UUID villager, boolean capitalized) {
        return address(player, generation(player, villager), capitalized);
    }

    private static Component address(ServerPlayer player, int generation, boolean capitalized) {
        String relationship = switch (generation) {
            case 1 -> "parent";
            case 2 -> "grandparent";
            case 3 -> "greatgrandparent";
            default -> "";
        };
        // Generations other than 1 to 3, including 0 for an unknown or null villager, address the
        // player by display name.
        if (relationship.isEmpty()) {
            return player.getDisplayName();
        }
        return Component.translatable("chat.mcasocial.family.address."
                + relationship + "." + gender(player) + (capitalized ? ".capital" : ""));
    }

    public static MutableComponent dialogue(ServerPlayer player, UUID villager, String key) {
        // Keys without a papa or mama segment take no arguments. Keys with one get the lowercase
        // address as argument 0 and the capitalized address as argument 1.
        if (!key.contains(".papa") && !key.contains(".mama")) {
            return Component.translatable(key);
        }
        int generation = generation(player, villager);
        return Component.translatable(key, address(player, generation, false), address(player, generation, true));
    }

    public static String greeting(ServerPlayer player, SocialContact contact, UUID messageId) {
        int generation = generation(player, contact.getUuid());
        String relationship = switch (generation) {
            // A parent greeting is only the gender key, with no variant. The other relationships
            // get a variant from 1 to 3.
            case 1 -> "";
            case 2 -> "grandparent.";
            case 3 -> "greatgrandparent.";
            default -> "relative.";
        };
        String prefix = "chat.mcasocial.spontaneous.greeting.";
        if (relationship.isEmpty()) {
            return prefix + gender(player);
        }
        // floorMod keeps negative hashes in range, so a hash of -4 gives 2 and variant 3. The same
        // message id always gets the same greeting.
        int variant = Math.floorMod(messageId.hashCode(), 3) + 1;
        return prefix + relationship
                + (generation == 2 || generation == 3 ? gender(player) + "." : "")
                + variant;
    }

    public static String spontaneousKey(ServerPlayer player, SocialContact contact,
                                        int variant, String fallback) {
        // Spouses, non-family contacts and generations other than 2 or 3 keep the caller's
        // fallback key.
        if (!contact.isFamily() || contact.isSpouse()) return fallback;
        int generation = generation(player, contact.getUuid());
        if (generation != 2 && generation != 3) return fallback;
        String stage = switch (contact.getAgeStage()) {
            // Babies share the child lines here.
            case BABY, CHILD -> "child";
            case TEEN -> "teen";
            default -> "adult";
        };
        return "chat.mcasocial.spontaneous.descendant." + generation + "." + stage + "." + variant;
    }
}
