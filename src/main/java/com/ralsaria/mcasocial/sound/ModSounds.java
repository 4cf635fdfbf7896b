/*
 * Defines the mod's four message sound events under the mcasocial namespace and adds them to the
 * game's sound event registry when register is called.
 */
package com.ralsaria.mcasocial.sound;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

public final class ModSounds {
    public static final SoundEvent MESSAGE_SENT = create("message.sent");
    public static final SoundEvent PHONE_RECEIVED = create("message.phone_received");
    public static final SoundEvent LETTER_RECEIVED = create("message.letter_received");
    public static final SoundEvent CRYSTAL_RECEIVED = create("message.crystal_received");

    private ModSounds() {
    }

    /**
     * Each path here must match the one given to create, so that the registered id equals the
     * event's own id.
     */
    public static void register() {
        register("message.sent", MESSAGE_SENT);
        register("message.phone_received", PHONE_RECEIVED);
        register("message.letter_received", LETTER_RECEIVED);
        register("message.crystal_received", CRYSTAL_RECEIVED);
    }

    private static SoundEvent create(String location) {
        // A variable-range event has no fixed audible distance.
        return SoundEvent.createVariableRangeEvent(Identifier.fromNamespaceAndPath("mcasocial", location));
    }

    private static void register(String location, SoundEvent sound) {
        Registry.register(BuiltInRegistries.SOUND_EVENT, Identifier.fromNamespaceAndPath("mcasocial", location), sound);
    }
}
