/*
 * Registers the reciprocal gift feature with the Fabric server: it adds the chat commands that
 * players and operators use, and it hooks the player and server lifecycle events. The commands
 * lead into ReciprocalGiftService and GiftAcknowledgementService. Disconnect, world change and
 * respawn all route through ReciprocalGiftService.logout, so a player's pending offers and
 * acknowledgement state never outlive the session, dimension or body they were made for. Server
 * stop wipes all of that state through ReciprocalGiftService.clear.
 */
package com.ralsaria.mcasocial.social;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerEntityWorldChangeEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.UuidArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class ReciprocalGiftEvents {

    private ReciprocalGiftEvents() {
    }

    /**
     * Must run once during mod initialisation, because each call adds another listener to every
     * event, and repeated calls would run commands and cleanup more than once.
     */
    public static void register() {
        CommandRegistrationCallback.EVENT.register((dispatcher, buildContext, selection) -> commands(dispatcher));
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> logout(handler.player));
        // A change of dimension is treated like a logout, so an offer from a villager in the old
        // world cannot be accepted from the new one.
        ServerEntityWorldChangeEvents.AFTER_PLAYER_CHANGE_WORLD.register((player, origin, destination) -> dimension(player));
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> respawn(newPlayer));
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> stopped());
    }

    /**
     * The three register calls each start from the literal "mcasocial"; Brigadier merges children
     * with the same name, so "gift thanks", "gift accept", "gift decline" and "debug gift" end up
     * under one shared root node.
     */
    public static void commands(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The choice argument is limited to 0 through 2 by the parser itself, so
        // GiftAcknowledgementService.respond never receives another value from this command.
        dispatcher.register(Commands.literal("mcasocial").then(Commands.literal("gift")
                .then(Commands.literal("thanks").then(Commands.argument("invitation", UuidArgument.uuid())
                        .then(Commands.argument("choice", IntegerArgumentType.integer(0, 2)).executes(context -> GiftAcknowledgementService.respond(
                                context.getSource().getPlayerOrException(), UuidArgument.getUuid(context, "invitation"),
                                IntegerArgumentType.getInteger(context, "choice"))))))));
        // Accept and decline share ReciprocalGiftService.respond and differ only in the boolean;
        // the offer UUID is the token that was embedded in the clickable chat buttons.
        dispatcher
                .register(Commands.literal("mcasocial")
                        .then(Commands.literal("gift")
                                .then(Commands.literal("accept")
                                        .then(Commands.argument("offer", UuidArgument.uuid())
                                                .executes(context -> ReciprocalGiftService.respond(
                                                        context.getSource().getPlayerOrException(), UuidArgument.getUuid(context, "offer"),
                                                        true))))
                                .then(Commands.literal("decline")
                                        .then(Commands.argument("offer", UuidArgument.uuid())
                                                .executes(context -> ReciprocalGiftService.respond(
                                                        context.getSource().getPlayerOrException(), UuidArgument.getUuid(context, "offer"),
                                                        false))))));
        // The debug branch is hidden from anyone below gamemaster permission, and debugOffer
        // checks the permission again when it executes.
        dispatcher.register(Commands.literal("mcasocial")
                .then(Commands.literal("debug")
                        .requires(source -> Commands.LEVEL_GAMEMASTERS.check(source.permissions()))
                        .then(Commands.literal("gift")
                                .then(Commands.argument("npc", UuidArgument.uuid())
                                        .suggests((context, builder) -> {
                                            // getPlayer returns null when the command source is
                                            // not a player, for example the console; in that case
                                            // no suggestions are offered.
                                            ServerPlayer player = context.getSource().getPlayer();
                                            if (player != null) {
                                                // Each suggestion is a contact UUID with the
                                                // contact's name shown as its tooltip, so an
                                                // operator can pick a known villager without typing
                                                // its UUID.
                                                SocialAccess.contacts(player).ifPresent(contacts -> contacts.getContacts()
                                                        .forEach(contact -> builder.suggest(contact.getUuid().toString(),
                                                                Component.literal(contact.getName()))));
                                            }
                                            return builder.buildFuture();
                                        })
                                        .executes(context -> ReciprocalGiftService.debugOffer(context.getSource().getPlayerOrException(),
                                                UuidArgument.getUuid(context, "npc")))))));
    }

    public static void logout(ServerPlayer player) {
        ReciprocalGiftService.logout(player.getUUID());
    }

    public static void dimension(ServerPlayer player) {
        ReciprocalGiftService.logout(player.getUUID());
    }

    /**
     * Uses the new player instance from the respawn event; the UUID is the same as before, so the
     * old offers are dropped.
     */
    public static void respawn(ServerPlayer player) {
        ReciprocalGiftService.logout(player.getUUID());
    }

    public static void stopped() {
        ReciprocalGiftService.clear();
    }
}
