// Stand-in for Minecraft's AbstractContainerMenu: an open container screen on the server.
package net.minecraft.world.inventory;

public abstract class AbstractContainerMenu {
}
