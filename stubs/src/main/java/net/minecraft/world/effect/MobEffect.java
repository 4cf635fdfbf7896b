// Stand-in for Minecraft's MobEffect: a status effect, named by its id.
package net.minecraft.world.effect;

import net.minecraft.resources.Identifier;

public class MobEffect {
    private final Identifier id;

    public MobEffect(Identifier id) { this.id = id; }

    @Override public String toString() { return id.toString(); }
}
