// Stand-in for Brigadier's IntegerArgumentType: an integer within [minimum, maximum].
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * Only the two-bound factory exists in this stub; Brigadier's class also has integer() and
 * integer(min) overloads and example values.
 */
public class IntegerArgumentType implements ArgumentType<Integer> {
    private final int minimum;
    private final int maximum;

    private IntegerArgumentType(int minimum, int maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public static IntegerArgumentType integer(int min, int max) {
        return new IntegerArgumentType(min, max);
    }

    public static int getInteger(CommandContext<?> context, String name) {
        return context.getArgument(name, Integer.class);
    }

    @Override
    public Integer parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        int result = reader.readInt();
        String problem = result < minimum ? "Integer must not be less than " + minimum
                : result > maximum ? "Integer must not be more than " + maximum : null;
        if (problem != null) {
            reader.setCursor(start);
            throw new CommandSyntaxException(new LiteralMessage(problem + ", found " + result), reader.getString(), start);
        }
        return result;
    }
}
