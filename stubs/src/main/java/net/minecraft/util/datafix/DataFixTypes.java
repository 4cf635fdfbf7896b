// Stand-in for Minecraft's DataFixTypes: names the data-fix schema of saved data; no fixing is done.
package net.minecraft.util.datafix;

public enum DataFixTypes {
    LEVEL
}
