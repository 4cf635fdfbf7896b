// Stand-in for Minecraft's InputWithModifiers: a key or button code with GLFW modifier bits.
package net.minecraft.client.input;

public interface InputWithModifiers {
    int input();

    int modifiers();

    default boolean hasShiftDown() {
        return (modifiers() & 1) != 0;
    }

    /** Enter, keypad Enter or Space (GLFW codes). */
    default boolean isSelection() {
        return input() == 257 || input() == 335 || input() == 32;
    }
}
