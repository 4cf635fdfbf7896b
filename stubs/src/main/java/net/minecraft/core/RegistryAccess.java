// Stand-in for Minecraft's RegistryAccess: the registries a level or buffer carries; nothing is looked up through it.
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess EMPTY = new RegistryAccess() {};
}
