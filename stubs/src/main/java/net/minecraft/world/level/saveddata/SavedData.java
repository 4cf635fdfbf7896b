// Stand-in for Minecraft's SavedData: world data; the dirty flag is not kept (all data is saved).
package net.minecraft.world.level.saveddata;

public abstract class SavedData {
    public void setDirty() {
    }
}
