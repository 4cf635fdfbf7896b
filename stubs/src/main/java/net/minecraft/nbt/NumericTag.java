// Stand-in for Minecraft's NumericTag: the number-valued tags, read through box().
package net.minecraft.nbt;

public interface NumericTag extends Tag {
    Number box();

    default byte byteValue() { return box().byteValue(); }
    default int intValue() { return box().intValue(); }
    default long longValue() { return box().longValue(); }
}
