/*
 * Plays feedback sounds for the social interfaces. Most sounds go as a packet to the one player's
 * connection at their position, so only that player hears them. Face-to-face results instead play
 * in the level at the player's block position. soundFor picks a sound from an interface-type code,
 * and playResult maps an interaction channel onto such a code.
 */
package com.ralsaria.mcasocial.social;

import com.ralsaria.mcasocial.sound.ModSounds;

import net.minecraft.core.Holder;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

public final class SocialInterfaceSounds {

    private SocialInterfaceSounds() {
    }

    /**
     * Plays MESSAGE_SENT at volume 0.45 whatever the interface.
     */
    public static void playSent(ServerPlayer player, int interfaceType) {
        playPrivate(player, ModSounds.MESSAGE_SENT, SoundSource.PLAYERS, 0.45f, 1.0f);
    }

    public static void playDelivered(ServerPlayer player, int interfaceType) {
        play(player, interfaceType, 0.6f, 1.0f);
    }

    /**
     * The code is normalized first; crystal and magic mirror share one sound, grimoire uses the
     * vanilla enchanting-table sound, and anything unmatched gets the phone sound.
     */
    public static SoundEvent soundFor(int interfaceType) {
        return switch (SocialInterfaceType.normalize(interfaceType)) {
            case SocialInterfaceType.LETTER -> ModSounds.LETTER_RECEIVED;
            case SocialInterfaceType.CRYSTAL, SocialInterfaceType.MAGIC_MIRROR -> ModSounds.CRYSTAL_RECEIVED;
            case SocialInterfaceType.GRIMOIRE -> SoundEvents.ENCHANTMENT_TABLE_USE;
            default -> ModSounds.PHONE_RECEIVED;
        };
    }

    /**
     * The pitch argument is used only for face-to-face results; other channels go through
     * playDelivered, which always plays at pitch 1.0.
     */
    public static void playResult(ServerPlayer player, SocialActionService.InteractionChannel channel, float pitch) {
        if (channel == SocialActionService.InteractionChannel.FACE_TO_FACE) {
            // Passing null as the player to exclude means every nearby player, including this one,
            // hears the sound.
            player.level().playSound(
                    null,
                    player.blockPosition(),
                    SoundEvents.EXPERIENCE_ORB_PICKUP,
                    SoundSource.PLAYERS,
                    0.5f,
                    pitch
            );
            return;
        }
        // PHONE falls through to the default. No channel maps to MAGIC_MIRROR, whose sound matches
        // crystal anyway.
        playDelivered(player, switch (channel) {
            case LETTER -> SocialInterfaceType.LETTER;
            case CRYSTAL -> SocialInterfaceType.CRYSTAL;
            case GRIMOIRE -> SocialInterfaceType.GRIMOIRE;
            default -> SocialInterfaceType.PHONE;
        });
    }

    /**
     * Sounds played through here come from soundFor and reach only this player.
     */
    private static void play(ServerPlayer player, int interfaceType, float volume, float pitch) {
        playPrivate(player, soundFor(interfaceType), SoundSource.PLAYERS, volume, pitch);
    }

    /**
     * The random long is the seed the client uses for the sound's variation.
     */
    public static void playPrivate(ServerPlayer player, SoundEvent sound, SoundSource source, float volume, float pitch) {
        player.connection.send(new ClientboundSoundPacket(
                Holder.direct(sound),
                source,
                player.getX(),
                player.getY(),
                player.getZ(),
                volume,
                pitch,
                player.getRandom().nextLong()
        ));
    }
}
