// Stand-in for Minecraft's CommandBuildContext: handed to command registration; the mod's commands read nothing from it.
package net.minecraft.commands;

public interface CommandBuildContext {
}
