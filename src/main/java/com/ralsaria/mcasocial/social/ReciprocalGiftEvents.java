package com.ralsaria.mcasocial.social;

import com.mojang.brigadier.arguments.IntegerArgumentType;

import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.UuidArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

/**
 * All three trees share the "mcasocial" root literal; Brigadier merges same-named literal nodes,
 * so each register call adds branches instead of replacing the earlier ones.
 */
@EventBusSubscriber(modid = "mcasocial")
public final class ReciprocalGiftEvents {

    private ReciprocalGiftEvents() {
    }

    @SubscribeEvent
    public static void commands(RegisterCommandsEvent event) {
        // The choice argument is bounded to 0..2 by the parser, so out-of-range numbers never
        // reach respond.
        event.getDispatcher().register(Commands.literal("mcasocial").then(Commands.literal("gift")
                .then(Commands.literal("thanks").then(Commands.argument("invitation", UuidArgument.uuid())
                        .then(Commands.argument("choice", IntegerArgumentType.integer(0, 2)).executes(context -> GiftAcknowledgementService.respond(
                                context.getSource().getPlayerOrException(), UuidArgument.getUuid(context, "invitation"),
                                IntegerArgumentType.getInteger(context, "choice"))))))));
        event.getDispatcher()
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
        // Gated here for suggestions and parsing; debugOffer checks the permission again itself.
        event.getDispatcher().register(Commands.literal("mcasocial")
                .then(Commands.literal("debug")
                        .requires(source -> Commands.LEVEL_GAMEMASTERS.check(source.permissions()))
                        .then(Commands.literal("gift")
                                .then(Commands.argument("npc", UuidArgument.uuid())
                                        .suggests((context, builder) -> {
                                            // The source may not be a player, such as the console;
                                            // then no suggestions are offered.
                                            ServerPlayer player = context.getSource().getPlayer();
                                            if (player != null) {
                                                SocialAccess.contacts(player).ifPresent(contacts -> contacts.getContacts()
                                                        .forEach(contact -> builder.suggest(contact.getUuid().toString(),
                                                                Component.literal(contact.getName()))));
                                            }
                                            return builder.buildFuture();
                                        })
                                        .executes(context -> ReciprocalGiftService.debugOffer(context.getSource().getPlayerOrException(),
                                                UuidArgument.getUuid(context, "npc")))))));
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        // The event can carry a non-server player; only server players have pending offers keyed
        // by their UUID.
        if (event.getEntity() instanceof ServerPlayer player) {
            ReciprocalGiftService.logout(player.getUUID());
        }
    }

    /**
     * A dimension change is handled like a logout, so the player's pending offers and
     * acknowledgement state are dropped and later clicks report unavailable.
     */
    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            ReciprocalGiftService.logout(player.getUUID());
        }
    }

    /**
     * A respawn drops pending offers the same way a logout does.
     */
    @SubscribeEvent
    public static void respawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            ReciprocalGiftService.logout(player.getUUID());
        }
    }

    /**
     * The offer store is static and outlives a single server run, so it is emptied when the server
     * stops.
     */
    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        ReciprocalGiftService.clear();
    }
}
