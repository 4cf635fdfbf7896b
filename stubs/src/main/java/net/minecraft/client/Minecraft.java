// Stand-in for Minecraft's client: a settable singleton with player, level, connection, screen and recorded drawing.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import java.io.File;
import java.util.ArrayDeque;
import java.util.function.Supplier;
import java.nio.file.Path;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.server.level.ServerPlayer;

public class Minecraft {
    private static Minecraft instance;

    public LocalPlayer player;
    public ClientLevel level;
    public final Font font = new Font();
    public final Gui gui = new Gui(this);
    public final File gameDirectory;
    private final Window window = new Window();
    public final GameRenderer gameRenderer = new GameRenderer(window);
    private final TextureManager textureManager = new TextureManager();
    private ClientPacketListener connection;
    private ServerData currentServer;
    private IntegratedServer singleplayerServer;
    private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
    private volatile Thread inputThread;

    private Minecraft(File gameDirectory) {
        this.gameDirectory = gameDirectory;
    }

    /** The current client; made on first use with a game directory under java.io.tmpdir. */
    public static Minecraft getInstance() {
        if (instance == null) {
            reset(Path.of(System.getProperty("java.io.tmpdir"), "minecraft-stand-in"));
        }
        return instance;
    }

    /** Stand-in: replaces the client with a fresh one (no player, level, connection or screen). */
    public static Minecraft reset(Path gameDirectory) {
        instance = new Minecraft(gameDirectory.toFile());
        return instance;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    /**
     * Runs the task at once, on the calling thread; on the client's own thread while it handles input (clickAt, type,
     * pressKey, tick) it runs right after that input instead, as packets received meanwhile are handled between frames.
     */
    public void execute(Runnable task) {
        if (Thread.currentThread() == inputThread) {
            tasks.add(task);
        } else {
            task.run();
        }
    }

    private <T> T input(Supplier<T> action) {
        if (inputThread != null) {
            return action.get();
        }
        inputThread = Thread.currentThread();
        try {
            return action.get();
        } finally {
            inputThread = null;
            while (!tasks.isEmpty()) {
                tasks.poll().run();
            }
        }
    }

    public Window getWindow() {
        return window;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public ServerData getCurrentServer() {
        return currentServer;
    }

    public IntegratedServer getSingleplayerServer() {
        return singleplayerServer;
    }

    /**
     * Stand-in: connects as the given server player. The LocalPlayer shares its UUID, name and
     * Inventory; the ClientLevel reads the player's server level. An IntegratedServer becomes the
     * singleplayer server.
     */
    public void joinServer(ServerPlayer serverPlayer) {
        if (connection != null) {
            disconnect();
        }
        level = new ClientLevel(serverPlayer.level());
        player = new LocalPlayer(level, serverPlayer.getUUID(), serverPlayer.getName().getString(), serverPlayer.getInventory());
        connection = new ClientPacketListener(serverPlayer);
        if (serverPlayer.level().getServer() instanceof IntegratedServer integrated) {
            singleplayerServer = integrated;
        }
    }

    /** Stand-in: fires ClientPlayConnectionEvents.DISCONNECT, then drops connection, player, level and screen. */
    public void disconnect() {
        if (connection != null) {
            ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(connection, this);
        }
        connection = null;
        player = null;
        level = null;
        gui.setScreen(null);
    }

    /** Stand-in: draws one frame of the open screen (background, then contents) and returns what was recorded. */
    public GuiGraphicsExtractor renderFrame(int mouseX, int mouseY) {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        Screen screen = gui.screen();
        if (screen != null) {
            screen.extractBackground(graphics, mouseX, mouseY, 0.0F);
            screen.extractRenderState(graphics, mouseX, mouseY, 0.0F);
        }
        return graphics;
    }

    /** Stand-in: left-click (press and release) at a GUI point of the open screen. */
    public boolean clickAt(double x, double y) {
        return input(() -> {
            Screen screen = gui.screen();
            if (screen == null) {
                return false;
            }
            MouseButtonEvent event = new MouseButtonEvent(x, y, new MouseButtonInfo(0, 0));
            boolean handled = screen.mouseClicked(event, false);
            if (gui.screen() != null) {
                gui.screen().mouseReleased(event);
            }
            return handled;
        });
    }

    /** Stand-in: left-click at the centre of a widget (GUI coordinates). */
    public boolean click(AbstractWidget widget) {
        return clickAt(widget.getX() + widget.getWidth() / 2.0, widget.getY() + widget.getHeight() / 2.0);
    }

    /** Stand-in: types each code point of the text into the open screen. */
    public boolean type(String text) {
        boolean handled = false;
        for (int codepoint : text.codePoints().toArray()) {
            handled |= input(() -> gui.screen() != null && gui.screen().charTyped(new CharacterEvent(codepoint)));
        }
        return handled;
    }

    /** Stand-in: presses a GLFW key (no modifiers) in the open screen. */
    public boolean pressKey(int key) {
        return input(() -> gui.screen() != null && gui.screen().keyPressed(new KeyEvent(key, 0, 0)));
    }
}
