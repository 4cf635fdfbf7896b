// Stand-in for Minecraft's WorldData: the saved world's properties.
package net.minecraft.world.level.storage;

public interface WorldData {
    String getLevelName();
}
