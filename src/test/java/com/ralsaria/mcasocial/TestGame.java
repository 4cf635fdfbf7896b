/*
 * Each start resets the client under dir/client and, only on the first start in the JVM, runs the
 * Fabric launcher. It then starts a new server in dir/world, adds the player Alex and joins the
 * client as that player. Packets sent during the join are cleared, so lastSent and the tests'
 * reply checks see only later traffic. Tests open it in try-with-resources, so close disconnects
 * the client and then stops the server.
 */
package com.ralsaria.mcasocial;

import host.FabricLauncher;

import java.nio.file.Path;
import java.util.List;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * A started game for tests: the mod loaded once per JVM through its fabric.mod.json entrypoints,
 * a fresh server in the given folder with one player, and the client joined as that player.
 */
public final class TestGame implements AutoCloseable {
    /**
     * Static, so it outlasts each instance: later tests in the same JVM reuse the entrypoints that
     * have already run.
     */
    private static boolean launched;

    public final MinecraftServer server;
    public final ServerPlayer player;
    public final Minecraft client;

    private TestGame(Path dir) {
        // The client is reset before any launch, so each test starts from its own client folder.
        client = Minecraft.reset(dir.resolve("client"));
        if (!launched) {
            try {
                FabricLauncher.launchClient();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            launched = true;
        }
        server = new MinecraftServer(dir.resolve("world"));
        server.start();
        player = new ServerPlayer(server, server.overworld(), "Alex");
        server.getPlayerList().placeNewPlayer(player);
        client.joinServer(player);
        // Without this, join traffic would satisfy a check that a reply was sent.
        ServerPlayNetworking.sentTo(player).clear();
    }

    public static TestGame start(Path dir) {
        return new TestGame(dir);
    }

    public VillagerEntityMCA villager(String name) {
        VillagerEntityMCA villager = new VillagerEntityMCA(server.overworld());
        villager.setCustomName(Component.literal(name));
        // A fixed spot at (1, 0, 1); tests move the villager away to put it out of reach.
        villager.setPos(1.0, 0.0, 1.0);
        server.overworld().addFreshEntity(villager);
        return villager;
    }

    public void hold(Item item) {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
    }

    /** Runs that many server ticks. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) server.tick();
    }

    /** The last payload of that class sent to the player, or null. */
    public <T extends CustomPacketPayload> T lastSent(Class<T> type) {
        List<CustomPacketPayload> sent = ServerPlayNetworking.sentTo(player);
        // Searching from the end returns the newest match.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (type.isInstance(sent.get(i))) return type.cast(sent.get(i));
        }
        return null;
    }

    public List<String> chat() {
        // Reads the player's live message list; removals made elsewhere, as in
        // SocialActionsTest.line, show up here.
        return player.systemMessages.stream().map(Component::getString).toList();
    }

    @Override
    public void close() {
        client.disconnect();
        server.stop();
    }
}
