// Stand-in for Minecraft's FormattedCharSequence: a line of text (styles are not kept).
package net.minecraft.util;

@FunctionalInterface
public interface FormattedCharSequence {
    FormattedCharSequence EMPTY = () -> "";

    /** Stand-in: the plain characters of the sequence. */
    String getString();

    static FormattedCharSequence forward(String text) {
        return () -> text;
    }
}
