/*
 * Each call for a server player first hands out queued replies and messages that are due, then may
 * queue one new message from a contact. Delivery runs only while the player carries a social
 * device. Each delivered item is skipped when its sender is missing or deceased, and replies also
 * need a comfortable sender. Queueing is gated by a timer that fires every CHECK_INTERVAL ticks of
 * overworld game time, a per-day cap, per-contact eligibility and cooldown, a weighted random pick
 * and a per-contact chance roll. The queued message's delivery time depends on the chosen
 * interface and the player's delay mode, and both the contact and the contact list record the day.
 */
package com.ralsaria.mcasocial.social;

import com.ralsaria.mcasocial.item.ModItems;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class SpontaneousMessageService {
    /**
     * Game ticks between scheduling checks; 2400 ticks is two minutes at the standard 20 ticks per
     * second.
     */
    private static final long CHECK_INTERVAL = 2400L;
    /**
     * Cap on new messages queued per in-game day across all contacts, compared against the contact
     * list's count for that day.
     */
    private static final int DAILY_LIMIT = 2;
    /**
     * Days a contact must wait after its last spontaneous message; with a last day of 10, day 13
     * is the first that passes.
     */
    private static final long CONTACT_COOLDOWN_DAYS = 3L;

    private SpontaneousMessageService() {
    }

    public static void tick(ServerPlayer player) {
        var holder = SocialAccess.contacts(player);
        if (holder.isEmpty()) {
            return;
        }
        ISocialContacts contacts = holder.get();
        if (hasAnyDevice(player)) {
            // Resolved once before both loops, so every reply and message delivered in this call
            // plays the same interface's sound.
            int deliveredVia = availableInterface(player, contacts.getPreferredInterfaceId());
            for (SpontaneousSocialMessage delivered : contacts.deliverSpontaneousReplies(gameTime(player))) {
                SocialContact sender = contacts.getContact(delivered.contactUuid());
                if (sender != null && !ContactRosterService.isDeceased(player.level().getServer(), delivered.contactUuid())) {
                    Entity live = ContactRosterService.findLoaded(player.level().getServer(), sender.getUuid());
                    if (live != null) {
                        // A loaded entity refreshes the stored contact before the comfort check
                        // reads it; the result is ignored here.
                        SocialRelationshipService.resolve(player, live, false);
                    }
                    if (!SocialDialogue.comfortable(sender)) {
                        continue;
                    }
                    player.sendSystemMessage(Component.translatable("chat.mcasocial.spontaneous.notification", sender.getName())
                            .append(Component.literal(" "))
                            .append(SocialDialogue.response(player, sender, delivered.responseKey())));
                    SocialInterfaceSounds.playDelivered(player, deliveredVia);
                    // Null is passed where a live entity would go, and the channel is derived from
                    // the delivering interface.
                    RelationshipMilestoneService.observe(player,
                            null, sender, SocialActionService.InteractionChannel.fromInterfaceType(deliveredVia));
                }
            }
            if (contacts.isSpontaneousEnabled()) {
                // The callback recomputes each due message's dialogue key at delivery, so the text
                // follows the player's current dimension and the sender's current state rather
                // than the state when it was queued.
                for (SpontaneousSocialMessage delivered : contacts.deliverSpontaneousMessages(gameTime(player),
                        message -> deliveryDialogueKey(player, contacts.getContact(message.contactUuid()),
                                message.dialogueKey()))) {
                    SocialContact sender = contacts.getContact(delivered.contactUuid());
                    if (sender == null || ContactRosterService.isDeceased(player.level().getServer(), delivered.contactUuid())) {
                        continue;
                    }
                    // The memory is recorded with the key as rewritten by the callback, before the
                    // greeting is built.
                    RelationshipMomentService.deliveredMemory(sender, delivered.dialogueKey(), gameTime(player));
                    Component greeting = SocialDialogue.incoming(
                            greetingKey(player, sender, delivered.id()), delivered.dialogueKey(), player.getDisplayName());
                    player.sendSystemMessage(Component.translatable("chat.mcasocial.spontaneous.notification", sender.getName())
                            .append(Component.literal(" "))
                            .append(greeting));
                    SocialInterfaceSounds.playDelivered(player, deliveredVia);
                }
            }
        }
        // Scheduling below runs whether or not a device is carried, so the timer keeps advancing;
        // only the device test after rescheduling stops queueing.
        if (!contacts.isSpontaneousEnabled()) {
            return;
        }
        long now = gameTime(player);
        // Zero marks an unset timer: the first call only arms it, so nothing is queued until a
        // full interval has passed.
        if (contacts.getNextSpontaneousCheck() == 0L) {
            contacts.setNextSpontaneousCheck(now + CHECK_INTERVAL);
            return;
        }
        if (now < contacts.getNextSpontaneousCheck()) {
            return;
        }
        // Rescheduled before the remaining gates, so a check that fails any of them still waits a
        // full interval before the next try.
        contacts.setNextSpontaneousCheck(now + CHECK_INTERVAL);
        if (!hasAnyDevice(player)) {
            return;
        }
        // The day number comes from overworld clock time, not the game time used for scheduling,
        // so the daily cap and cooldowns follow the world's day count.
        long day = Math.floorDiv(player.level().getServer().overworld().getOverworldClockTime(), RelationshipHistory.DAY);
        if (contacts.getSpontaneousCount(day) >= DAILY_LIMIT) {
            return;
        }
        List<SocialContact> candidates = new ArrayList<>();
        int totalWeight = 0;
        for (SocialContact contact : contacts.getContacts()) {
            if (!eligible(contact, day, player)) {
                continue;
            }
            candidates.add(contact);
            totalWeight += weight(contact);
        }
        // Zero means no contact was eligible; every weight is at least 1, so a single candidate
        // makes the total positive.
        if (totalWeight == 0) {
            return;
        }
        // Weighted random pick among the eligible contacts.
        int selectedWeight = ThreadLocalRandom.current().nextInt(totalWeight);
        SocialContact selected = null;
        for (SocialContact candidate : candidates) {
            selectedWeight -= weight(candidate);
            if (selectedWeight < 0) {
                selected = candidate;
                break;
            }
        }
        // When the entity is loaded, resolving refreshes the contact, and a null result abandons
        // this check; eligibility is then tested again on the refreshed data.
        if (selected != null) {
            Entity live = ContactRosterService.findLoaded(player.level().getServer(), selected.getUuid());
            if (live != null && SocialRelationshipService.resolve(player, live, false) == null) {
                return;
            }
            if (!eligible(selected, day, player)) {
                return;
            }
        }
        // Second roll: a uniform draw must fall below the contact's base chance as adjusted by the
        // player's frequency preference; a spouse starts at 0.35 before that adjustment.
        if (selected == null || ThreadLocalRandom.current().nextDouble() >= contacts.getPreferences().messageFrequency().chance(chance(selected))) {
            return;
        }
        int interfaceId = availableInterface(player, contacts.getPreferredInterfaceId());
        // The variant is chosen from the contact's last variant and stored back below, so the next
        // pick sees it.
        int variant = variant(selected);
        String key = SocialDialogue.daily(player, selected, variant);
        // Outside the Nether and the End, a 35 percent roll may replace the daily line with a
        // relationship moment; an empty moment keeps the daily key.
        if (!player.level().dimension().equals(Level.NETHER)
                && !player.level().dimension().equals(Level.END)
                && ThreadLocalRandom.current().nextDouble() < 0.35D) {
            String moment = RelationshipMomentService.spontaneous(player, selected, now);
            if (!moment.isEmpty()) {
                key = moment;
            }
        }
        long deliveryTime = now + contacts.getDeliveryDelayMode().delayTicks(interfaceId);
        // A fresh random id is used, and at delivery the greeting suffix is derived from this id's
        // hash.
        contacts.addSpontaneousMessage(new SpontaneousSocialMessage(UUID.randomUUID(),
                selected.getUuid(), key, interfaceId, deliveryTime, false, false, "", 0L, true));
        // These two records feed the gates above: the contact's day drives its cooldown, and the
        // list's count drives the daily cap.
        selected.recordSpontaneousMessage(day, variant);
        contacts.recordSpontaneousMessage(day);
    }

    /**
     * Overworld game time drives all scheduling and delivery, so players in every dimension share
     * one clock.
     */
    private static long gameTime(ServerPlayer player) {
        return player.level().getServer().overworld().getGameTime();
    }

    /**
     * Rejects uncomfortable, deceased and non-family minor contacts, and non-family, non-spouse
     * contacts under 25 affinity; a negative last day means the contact was never messaged, so the
     * cooldown passes.
     */
    private static boolean eligible(SocialContact contact, long day, ServerPlayer player) {
        if (!SocialDialogue.comfortable(contact)) {
            return false;
        }
        if (ContactRosterService.isDeceased(player.level().getServer(), contact.getUuid())) {
            return false;
        }
        if (contact.isMinor() && !contact.isFamily()) {
            return false;
        }
        if (!contact.isFamily() && !contact.isSpouse() && contact.getAffinity() < 25) {
            return false;
        }
        return contact.getLastSpontaneousDay() < 0L || day - contact.getLastSpontaneousDay() >= CONTACT_COOLDOWN_DAYS;
    }

    /**
     * Relative pick weight: spouse 6, family 5, affinity of 50 or more 4, otherwise 1; spouse is
     * tested first, so a spouse who is also family gets 6.
     */
    private static int weight(SocialContact contact) {
        if (contact.isSpouse()) {
            return 6;
        }
        if (contact.isFamily()) {
            return 5;
        }
        return contact.getAffinity() >= 50 ? 4 : 1;
    }

    /**
     * Base per-check chance in the same tier order as weight, so an acquaintance at 0.025 rarely
     * writes.
     */
    private static double chance(SocialContact contact) {
        if (contact.isSpouse()) {
            return 0.35D;
        }
        if (contact.isFamily()) {
            return 0.27D;
        }
        return contact.getAffinity() >= 50 ? 0.18D : 0.025D;
    }

    /**
     * Tier name in the same spouse, family, affinity order; family splits by age stage, and any
     * stage other than baby, child or teen counts as adult.
     */
    public static String role(SocialContact contact) {
        if (contact.isSpouse()) {
            return "spouse";
        }
        if (contact.isFamily()) {
            return switch (contact.getAgeStage()) {
                case BABY, CHILD -> "family_child";
                case TEEN -> "family_teen";
                default -> "family_adult";
            };
        }
        return contact.getAffinity() >= 50 ? "friend" : "acquaintance";
    }

    /**
     * The suffix comes from the message id, so one message always gets the same greeting; floorMod
     * keeps a negative hash in range, giving 1 or 2 for a spouse and 1 to 3 for others, while
     * family greetings come from the kinship helper.
     */
    public static String greetingKey(ServerPlayer player, SocialContact contact, UUID id) {
        String base = "chat.mcasocial.spontaneous.greeting.";
        if (contact.isSpouse()) {
            return base + "spouse." + (Math.floorMod(id.hashCode(), 2) + 1);
        }
        if (contact.isFamily()) {
            return SocialKinship.greeting(player, contact, id);
        }
        return base + "named." + (Math.floorMod(id.hashCode(), 3) + 1);
    }

    /**
     * Returns an empty key when the sender is missing, uncomfortable, a non-family minor or
     * deceased; otherwise a journey line for another dimension wins over a memory moment, which
     * wins over a daily line that keeps the queued key's trailing variant.
     */
    static String deliveryDialogueKey(ServerPlayer player, SocialContact sender, String dialogueKey) {
        if (sender == null) {
            return "";
        }
        Entity live = ContactRosterService.findLoaded(player.level().getServer(), sender.getUuid());
        if (live != null) {
            SocialRelationshipService.resolve(player, live, false);
        }
        if (!SocialDialogue.comfortable(sender) || sender.isMinor() && !sender.isFamily()
                || ContactRosterService.isDeceased(player.level().getServer(), sender.getUuid())) {
            return "";
        }
        String dimension = SocialDialogue.dimension(player);
        if (!dimension.equals("normal")) {
            return SocialDialogue.journey(sender, dimension,
                    SocialDialogue.next(sender, "journey." + dimension, SocialDialogue.JOURNEY_VARIANTS));
        }
        if (dialogueKey.startsWith("chat.mcasocial.spontaneous.memory.")) {
            String moment = RelationshipMomentService.spontaneous(player, sender, gameTime(player));
            if (!moment.isEmpty()) {
                return moment;
            }
        }
        int current = SocialDialogue.trailingVariant(dialogueKey, SocialDialogue.DAILY_VARIANTS);
        return SocialDialogue.daily(player, sender, current);
    }

    private static int variant(SocialContact contact) {
        return SocialDialogue.choose(SocialDialogue.DAILY_VARIANTS, contact.getLastSpontaneousVariant(), ThreadLocalRandom.current().nextInt());
    }

    /**
     * Scans every inventory slot, and any one device enables both delivery and queueing.
     */
    private static boolean hasAnyDevice(ServerPlayer player) {
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            if (isDevice(player.getInventory().getItem(i))) {
                return true;
            }
        }
        return false;
    }

    private static boolean isDevice(ItemStack stack) {
        return SocialDevices.isDevice(stack);
    }

    /**
     * Priority: main hand, off hand, the preferred interface if carried, then the fixed item
     * order; GRIMOIRE when none match.
     */
    private static int availableInterface(ServerPlayer player, int preferredInterfaceId) {
        int mainHand = interfaceFor(player.getMainHandItem());
        // A negative type marks a stack that is not a device.
        if (mainHand >= 0) {
            return mainHand;
        }
        int offHand = interfaceFor(player.getOffhandItem());
        if (offHand >= 0) {
            return offHand;
        }
        // The preference is normalized before its item is checked, and the normalized id is the
        // one returned.
        int preferred = SocialInterfaceType.normalize(preferredInterfaceId);
        if (hasItem(player, itemFor(preferred))) {
            return preferred;
        }
        if (hasItem(player, ModItems.SMARTPHONE)) {
            return SocialInterfaceType.PHONE;
        }
        if (hasItem(player, ModItems.CARTA)) {
            return SocialInterfaceType.LETTER;
        }
        if (hasItem(player, ModItems.CRYSTAL)) {
            return SocialInterfaceType.CRYSTAL;
        }
        if (hasItem(player, ModItems.MAGIC_MIRROR)) {
            return SocialInterfaceType.MAGIC_MIRROR;
        }
        return SocialInterfaceType.GRIMOIRE;
    }

    private static int interfaceFor(ItemStack stack) {
        return SocialDevices.type(stack);
    }

    private static Item itemFor(int interfaceId) {
        return SocialDevices.item(interfaceId);
    }

    /**
     * Scans all slots, hands included, for a stack of exactly this item.
     */
    private static boolean hasItem(ServerPlayer player, Item item) {
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            if (player.getInventory().getItem(i).is(item)) {
                return true;
            }
        }
        return false;
    }
}
