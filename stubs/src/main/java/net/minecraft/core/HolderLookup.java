// Stand-in for Minecraft's HolderLookup: only used as a type by the mod.
package net.minecraft.core;

public interface HolderLookup<T> {
    interface Provider {}
}
