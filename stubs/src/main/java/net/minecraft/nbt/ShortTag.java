// Stand-in for Minecraft's ShortTag: an NBT short.
package net.minecraft.nbt;

public record ShortTag(short value) implements NumericTag {
    public static ShortTag valueOf(short value) { return new ShortTag(value); }
    @Override public Number box() { return value; }
    @Override public byte getId() { return 2; }
    @Override public String toString() { return value + "s"; }
}
