/*
 * Server-side request that turns the player's held social device into another interface type by
 * spending materials. The interface id is normalized both when the packet is built and when it is
 * decoded. handle looks for a device in the main hand, then the off-hand, and checks every
 * ingredient with hasItems before quitarItems removes any. swapHeldSocialItem then replaces the
 * device and stores the new preferred interface, and a SyncMorphPacket reports the result to the
 * client. A failed check consumes nothing and only gives feedback.
 */
package com.ralsaria.mcasocial.network;

import com.ralsaria.mcasocial.item.ModItems;
import com.ralsaria.mcasocial.social.SocialAccess;
import com.ralsaria.mcasocial.social.SocialDevices;
import com.ralsaria.mcasocial.social.SocialInterfaceSounds;
import com.ralsaria.mcasocial.social.SocialInterfaceType;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class MorphInterfacePacket implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<MorphInterfacePacket> TYPE = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("mcasocial", "morph_interface"));
    public static final StreamCodec<RegistryFriendlyByteBuf, MorphInterfacePacket> STREAM_CODEC =
            StreamCodec.ofMember((p, b) -> p.toBytes(b), buf -> new MorphInterfacePacket(buf));

    @Override
    public Type<MorphInterfacePacket> type() { return TYPE; }

    private final int targetInterface;

    public MorphInterfacePacket(int targetInterface) {
        // Normalizing here and in the decoder means handle only ever compares values produced by
        // SocialInterfaceType.normalize.
        this.targetInterface = SocialInterfaceType.normalize(targetInterface);
    }

    public MorphInterfacePacket(FriendlyByteBuf buffer) {
        this.targetInterface = SocialInterfaceType.normalize(buffer.readInt());
    }

    public void toBytes(FriendlyByteBuf buffer) {
        buffer.writeInt(targetInterface);
    }

    public void handle(ServerPlayer player) {
        if (player == null) return;

        ItemStack heldSocialItem = getHeldSocialItem(player);
        // Nothing happens when no device is held or the device is already the requested type, so
        // re-sending the same target costs the player nothing.
        if (heldSocialItem.isEmpty() || interfaceId(heldSocialItem) == targetInterface) {
            return;
        }

        // Every branch checks all ingredients with hasItems before removing any, so a player
        // missing one material loses none. The grimoire costs 1 book, 2 gold ingots, 1 amethyst
        // shard and 1 feather.
        if (targetInterface == SocialInterfaceType.GRIMOIRE) {
            if (hasItems(player, Items.BOOK, 1) && hasItems(player, Items.GOLD_INGOT, 2) &&
                    hasItems(player, Items.AMETHYST_SHARD, 1) && hasItems(player, Items.FEATHER, 1)) {
                quitarItems(player, Items.BOOK, 1);
                quitarItems(player, Items.GOLD_INGOT, 2);
                quitarItems(player, Items.AMETHYST_SHARD, 1);
                quitarItems(player, Items.FEATHER, 1);

                swapHeldSocialItem(player, ModItems.GRIMOIRE);
                // Grimoire feedback goes through SocialInterfaceSounds.playPrivate and, on
                // failure, an overlay message, unlike the other branches, which play world sounds.
                SocialInterfaceSounds.playPrivate(player, SoundEvents.BOOK_PAGE_TURN, SoundSource.PLAYERS, 0.6f, 0.9f);
                // Sent after the swap so the type the client learns matches the item now in hand.
                ModMessages.sendToPlayer(new SyncMorphPacket(SocialInterfaceType.GRIMOIRE), player);
            } else {
                player.sendOverlayMessage(Component.translatable("gui.mcasocial.grimoire.materials_missing"));
                SocialInterfaceSounds.playPrivate(player, SoundEvents.VILLAGER_NO, SoundSource.PLAYERS, 0.6f, 1.0f);
            }
        } else if (targetInterface == SocialInterfaceType.LETTER) {
            // Letter costs 4 paper and 1 leather.
            if (hasItems(player, Items.PAPER, 4) && hasItems(player, Items.LEATHER, 1)) {
                quitarItems(player, Items.PAPER, 4);
                quitarItems(player, Items.LEATHER, 1);

                swapHeldSocialItem(player, ModItems.CARTA);
                // With a null player argument the server plays this to every nearby player, the
                // requester included.
                player.level().playSound(null, player.blockPosition(), SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.5f, 1.0f);
                ModMessages.sendToPlayer(new SyncMorphPacket(SocialInterfaceType.LETTER), player);
            } else {
                player.level().playSound(null, player.blockPosition(), SoundEvents.VILLAGER_NO, SoundSource.PLAYERS, 1.0f, 1.0f);
            }
        } else if (targetInterface == SocialInterfaceType.PHONE) {
            // Phone costs 7 iron ingots, 1 redstone and 1 glass pane.
            if (hasItems(player, Items.IRON_INGOT, 7) && hasItems(player, Items.REDSTONE, 1) &&
                    hasItems(player, Items.GLASS_PANE, 1)) {
                quitarItems(player, Items.IRON_INGOT, 7);
                quitarItems(player, Items.REDSTONE, 1);
                quitarItems(player, Items.GLASS_PANE, 1);

                swapHeldSocialItem(player, ModItems.SMARTPHONE);
                player.level().playSound(null, player.blockPosition(), SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.5f, 1.0f);
                ModMessages.sendToPlayer(new SyncMorphPacket(SocialInterfaceType.PHONE), player);
            } else {
                player.level().playSound(null, player.blockPosition(), SoundEvents.VILLAGER_NO, SoundSource.PLAYERS, 1.0f, 1.0f);
            }
        } else if (targetInterface == SocialInterfaceType.CRYSTAL) {
            // Crystal costs 3 amethyst shards, 1 diamond and 1 ender pearl.
            if (hasItems(player, Items.AMETHYST_SHARD, 3) && hasItems(player, Items.DIAMOND, 1) &&
                    hasItems(player, Items.ENDER_PEARL, 1)) {
                quitarItems(player, Items.AMETHYST_SHARD, 3);
                quitarItems(player, Items.DIAMOND, 1);
                quitarItems(player, Items.ENDER_PEARL, 1);

                swapHeldSocialItem(player, ModItems.CRYSTAL);
                player.level().playSound(null, player.blockPosition(), SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.5f, 1.2f);
                ModMessages.sendToPlayer(new SyncMorphPacket(SocialInterfaceType.CRYSTAL), player);
            } else {
                player.level().playSound(null, player.blockPosition(), SoundEvents.VILLAGER_NO, SoundSource.PLAYERS, 1.0f, 1.0f);
            }
        } else if (targetInterface == SocialInterfaceType.MAGIC_MIRROR) {
            // Magic mirror costs 6 gold ingots, 1 amethyst shard, 1 glass pane and 1 redstone. A
            // target id matching none of these five branches falls through and changes nothing.
            if (hasItems(player, Items.GOLD_INGOT, 6) && hasItems(player, Items.AMETHYST_SHARD, 1) &&
                    hasItems(player, Items.GLASS_PANE, 1) && hasItems(player, Items.REDSTONE, 1)) {
                quitarItems(player, Items.GOLD_INGOT, 6);
                quitarItems(player, Items.AMETHYST_SHARD, 1);
                quitarItems(player, Items.GLASS_PANE, 1);
                quitarItems(player, Items.REDSTONE, 1);

                swapHeldSocialItem(player, ModItems.MAGIC_MIRROR);
                player.level().playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.6f, 1.0f);
                ModMessages.sendToPlayer(new SyncMorphPacket(SocialInterfaceType.MAGIC_MIRROR), player);
            } else {
                player.level().playSound(null, player.blockPosition(), SoundEvents.VILLAGER_NO, SoundSource.PLAYERS, 1.0f, 1.0f);
            }
        }
    }

    /**
     * Sums the counts over all non-equipment stacks, so materials split across slots count
     * together: two stacks of 1 gold ingot satisfy an amount of 2.
     */
    private boolean hasItems(ServerPlayer player, Item item, int amount) {
        int count = 0;
        for (ItemStack stack : player.getInventory().getNonEquipmentItems()) {
            if (stack.getItem() == item) {
                count += stack.getCount();
            }
        }
        return count >= amount;
    }

    /**
     * Walks slots in index order, emptying stacks until the rest fits in one. Removing 7 iron from
     * stacks of 3 and then 5 sets the first to 0 and leaves 4 to take. It then shrinks the second
     * stack to 1 and returns. If fewer items exist, the loop just ends with the remainder untaken,
     * which is why callers check hasItems first.
     */
    private void quitarItems(ServerPlayer player, Item item, int cantidadAQuitar) {
        int restantes = cantidadAQuitar;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (stack.getItem() == item) {
                if (stack.getCount() >= restantes) {
                    stack.shrink(restantes);
                    return;
                } else {
                    restantes -= stack.getCount();
                    stack.setCount(0);
                }
            }
        }
    }

    /**
     * The main hand wins over the off-hand, and ItemStack.EMPTY signals that no device is held.
     */
    private ItemStack getHeldSocialItem(ServerPlayer player) {
        if (isSocialItem(player.getMainHandItem())) {
            return player.getMainHandItem();
        }
        if (isSocialItem(player.getOffhandItem())) {
            return player.getOffhandItem();
        }
        return ItemStack.EMPTY;
    }

    private boolean isSocialItem(ItemStack stack) {
        return SocialDevices.isDevice(stack);
    }

    private int interfaceId(ItemStack stack) {
        return SocialInterfaceType.normalize(SocialDevices.type(stack));
    }

    /**
     * Uses the same main-hand-first order as getHeldSocialItem, so it replaces the stack handle
     * inspected. The replacement is a fresh single stack of newItem and carries nothing over from
     * the old one. The preferred interface comes from the new item's device type, and it is set
     * only when SocialAccess yields contacts for the player.
     */
    private void swapHeldSocialItem(ServerPlayer player, Item newItem) {
        if (isSocialItem(player.getMainHandItem())) {
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(newItem));
        } else if (isSocialItem(player.getOffhandItem())) {
            player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(newItem));
        }
        SocialAccess.contacts(player).ifPresent(contacts ->
                contacts.setPreferredInterfaceId(SocialInterfaceType.normalize(SocialDevices.type(new ItemStack(newItem)))));
    }
}
