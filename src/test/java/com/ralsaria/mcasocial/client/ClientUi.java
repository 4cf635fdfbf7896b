package com.ralsaria.mcasocial.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.ralsaria.mcasocial.TestGame;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Finds and clicks the open screen's widgets by their drawn label (a translation key or plain text). */
final class ClientUi {
    private ClientUi() {
    }

    /** A started game whose window is 1280x720 at GUI scale 2: screens open at 640x360. */
    static TestGame start(Path dir) {
        TestGame game = TestGame.start(dir);
        game.client.getWindow().setSize(1280, 720);
        return game;
    }

    /** Puts item/count pairs into the inventory. */
    static void give(TestGame game, Object... pairs) {
        for (int i = 0; i < pairs.length; i += 2) {
            game.player.getInventory().add(new ItemStack((Item) pairs[i], (Integer) pairs[i + 1]));
        }
    }

    static String tr(String key, Object... args) {
        return Component.translatable(key, args).getString();
    }

    static List<String> labels(Minecraft client) {
        return client.gui.screen().children().stream().filter(AbstractWidget.class::isInstance)
                .map(child -> ((AbstractWidget) child).getMessage().getString()).toList();
    }

    /** The first active widget with that label, else the first inactive one. */
    static AbstractWidget widget(Minecraft client, String label) {
        String text = tr(label);
        var found = client.gui.screen().children().stream().filter(AbstractWidget.class::isInstance).map(AbstractWidget.class::cast)
                .filter(widget -> widget.getMessage().getString().equals(text)).sorted((a, b) -> Boolean.compare(b.active, a.active)).findFirst();
        return found.orElseGet(() -> fail("no widget '" + text + "' in " + labels(client)));
    }

    /** Clicks the labelled widget, first scrolling the list down (a notch at a time) until it shows. */
    static void press(Minecraft client, String label) {
        for (int notch = 0; notch < 10 && !labels(client).contains(tr(label)); notch++) scrollDown(client);
        assertTrue(client.click(widget(client, label)), label);
    }

    /** The open screen, checked to be of the type and initialised at the window's GUI size. */
    static <T extends Screen> T screen(Minecraft client, Class<T> type) {
        T screen = assertInstanceOf(type, client.gui.screen());
        assertEquals(client.getWindow().getGuiScaledWidth(), screen.width);
        assertEquals(client.getWindow().getGuiScaledHeight(), screen.height);
        return screen;
    }

    /** Clicks just inside the nth (from 0) drawn copy of the label: for rows a screen draws itself. */
    static void clickText(Minecraft client, String label, int nth) {
        String text = tr(label);
        var hits = client.renderFrame(-1, -1).texts().stream().filter(t -> t.text().equals(text)).toList();
        assertTrue(hits.size() > nth, text + " drawn " + hits.size() + " times");
        client.clickAt(hits.get(nth).x() + 2, hits.get(nth).y() + 2);
    }

    /** One wheel notch down over the screen's centre. */
    static void scrollDown(Minecraft client) {
        Screen screen = client.gui.screen();
        screen.mouseScrolled(screen.width / 2.0, screen.height / 2.0, 0, -1);
    }

    static List<String> drawn(Minecraft client) {
        return client.renderFrame(-1, -1).strings();
    }

    /** All text of one frame, lines joined by spaces (wrapped text reads whole again). */
    static String shown(Minecraft client) {
        return String.join(" ", drawn(client));
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
