// Stand-in for Minecraft's LocalPlayer: the client's player; sounds and overlay messages are recorded.
package net.minecraft.client.player;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    /** Stand-in: one playSound call. */
    public record PlayedSound(SoundEvent sound, float volume, float pitch) {
    }

    public final List<PlayedSound> playedSounds = new ArrayList<>();
    public final List<Component> overlayMessages = new ArrayList<>();

    public LocalPlayer(ClientLevel level, UUID uuid, String name, Inventory inventory) {
        super(level, uuid, name, inventory);
    }

    /**
     * The sound is only recorded, while Minecraft's LocalPlayer plays it locally at the player's
     * position.
     */
    public void playSound(SoundEvent sound, float volume, float pitch) {
        playedSounds.add(new PlayedSound(sound, volume, pitch));
    }

    public void sendOverlayMessage(Component message) {
        overlayMessages.add(message);
    }
}
