// Stand-in for Minecraft's UuidArgument: a UUID written in hex with dashes.
package net.minecraft.commands.arguments;

import java.util.UUID;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;

public class UuidArgument implements ArgumentType<UUID> {
    public static UuidArgument uuid() {
        return new UuidArgument();
    }

    public static UUID getUuid(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, UUID.class);
    }

    @Override
    public UUID parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && (reader.peek() == '-' || "0123456789abcdefABCDEF".indexOf(reader.peek()) >= 0)) reader.skip();
        String text = reader.getString().substring(start, reader.getCursor());
        try {
            if (!text.isEmpty()) return UUID.fromString(text);
        } catch (IllegalArgumentException ignored) {
        }
        reader.setCursor(start);
        throw new CommandSyntaxException(Component.translatable("argument.uuid.invalid"), reader.getString(), start);
    }
}
