package com.ralsaria.mcasocial.social;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** Command for forgetting a stored social contact by name or UUID. */
public final class SocialContactCommands {
    private SocialContactCommands() {}

    public static void register() {
        CommandRegistrationCallback.EVENT.register((dispatcher, buildContext, selection) -> register(dispatcher));
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Greedy string argument so names containing spaces can be entered.
        dispatcher.register(Commands.literal("mcasocial")
                .then(Commands.literal("forget")
                        .then(Commands.argument("contact", StringArgumentType.greedyString())
                                .suggests((context, builder) -> {
                                    ServerPlayer player = context.getSource().getPlayer();
                                    if (player != null) {
                                        SocialAccess.contacts(player).ifPresent(contacts ->
                                                contacts.getContacts().forEach(contact -> {
                                                    // Names match case-insensitively. UUIDs are compared
                                                    // as-is against the lowercased input, since
                                                    // UUID.toString() is lowercase.
                                                    if (contact.getName().toLowerCase(Locale.ROOT).startsWith(builder.getRemainingLowerCase())) {
                                                        builder.suggest(contact.getName());
                                                    }
                                                    if (contact.getUuid().toString().startsWith(builder.getRemainingLowerCase())) {
                                                        builder.suggest(contact.getUuid().toString());
                                                    }
                                                }));
                                    }
                                    return builder.buildFuture();
                                })
                                .executes(context -> forget(context.getSource().getPlayerOrException(),
                                        StringArgumentType.getString(context, "contact"))))));
    }

    /**
     * Returns 1 if a contact was removed, 0 otherwise. The identifier is tried as a UUID first,
     * then as an exact name ignoring case.
     */
    private static int forget(ServerPlayer player, String identifier) {
        ISocialContacts contacts = SocialAccess.contacts(player).orElse(null);
        if (contacts == null) return 0;
        SocialContact contact = null;
        try {
            contact = contacts.getContact(UUID.fromString(identifier));
        } catch (IllegalArgumentException ignored) {}
        // Also reached when a valid UUID matches no contact, so a name that looks like a UUID can
        // still be found.
        if (contact == null) {
            List<SocialContact> matches = contacts.getContacts().stream()
                    .filter(candidate -> candidate.getName().equalsIgnoreCase(identifier))
                    .toList();
            // More than one contact with the same name removes nothing; the player must use the
            // UUID instead.
            if (matches.size() > 1) {
                player.sendSystemMessage(Component.translatable("chat.mcasocial.contacts.ambiguous"));
                return 0;
            }
            if (!matches.isEmpty()) contact = matches.get(0);
        }
        if (contact == null) {
            player.sendSystemMessage(Component.translatable("chat.mcasocial.contacts.not_found"));
            return 0;
        }
        return SocialContactHelper.forget(player, contact.getUuid()) ? 1 : 0;
    }
}
