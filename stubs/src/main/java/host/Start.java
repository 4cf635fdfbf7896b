// The start: does the host's part (Fabric Loader and the game) around the mod, then prints what the player sees.
package host;

import java.nio.file.Files;
import java.nio.file.Path;
import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

public final class Start {
    private Start() {}

    public static void main(String[] args) throws Exception {
        Path game = Files.createTempDirectory("mcasocial-start");
        Minecraft.reset(game);
        String modId = FabricLauncher.launchClient();

        MinecraftServer server = new MinecraftServer(game.resolve("saves/world"));
        server.start();
        ServerPlayer player = new ServerPlayer(server, server.overworld(), "Alex");
        server.getPlayerList().placeNewPlayer(player);
        player.setItemInHand(InteractionHand.MAIN_HAND,
                new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath(modId, "smartphone"))));
        VillagerEntityMCA villager = new VillagerEntityMCA(server.overworld());
        villager.setCustomName(Component.literal("Elena"));
        villager.setPos(1.0, 0.0, 1.0);
        server.overworld().addFreshEntity(villager);
        Minecraft.getInstance().joinServer(player);

        System.out.println("> Alex uses the smartphone on the villager Elena");
        player.interactOn(villager, InteractionHand.MAIN_HAND);

        Screen screen = Minecraft.getInstance().gui.screen();
        System.out.println("Screen: " + (screen == null ? "none" : screen.getClass().getName()));
        if (screen != null) {
            GuiGraphicsExtractor frame = Minecraft.getInstance().renderFrame(0, 0);
            System.out.println("Text drawn:");
            for (String text : frame.strings()) System.out.println("  " + text);
        }
        System.out.println("Chat:");
        for (Component line : player.systemMessages) System.out.println("  " + line.getString());
        for (Component line : player.overlayMessages) System.out.println("  (overlay) " + line.getString());
        server.stop();
    }
}
