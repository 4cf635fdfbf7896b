// Stand-in for Minecraft's Component: chat text, literal or translatable, with style and siblings.
// Stand-in accessors for tests: getKey/getArgs (translatable) and getText (literal).
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;
import java.util.List;

public interface Component extends Message, FormattedText {
    static MutableComponent literal(String text) { return new MutableComponent(text, null, new Object[0]); }

    static MutableComponent translatable(String key) { return new MutableComponent(null, key, new Object[0]); }

    static MutableComponent translatable(String key, Object... args) { return new MutableComponent(null, key, args); }

    static MutableComponent empty() { return literal(""); }

    /** The text with translations resolved through Language, siblings appended. */
    @Override String getString();

    Style getStyle();

    List<Component> getSiblings();

    /** Stand-in: the translation key, or null for literal text. */
    String getKey();

    /** Stand-in: the translation arguments (empty for literal text). */
    Object[] getArgs();
}
