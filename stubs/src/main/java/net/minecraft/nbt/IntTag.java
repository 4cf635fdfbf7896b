// Stand-in for Minecraft's IntTag: an NBT int.
package net.minecraft.nbt;

public record IntTag(int value) implements NumericTag {
    public static IntTag valueOf(int value) { return new IntTag(value); }
    @Override public Number box() { return value; }
    @Override public byte getId() { return 3; }
    @Override public String toString() { return value + ""; }
}
