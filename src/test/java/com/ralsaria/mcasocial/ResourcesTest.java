/*
 * Two checks for untranslated or missing resources. The first opens every screen that each of the
 * five devices can reach from a villager: the profile, then the home, contacts and inbox replies.
 * It also performs one greeting, collects all the drawn text and the chat line, and fails if any
 * of it still contains a gui.mcasocial. or chat.mcasocial. key. The second scans the main sources
 * for texture path literals and requires each one to be found on the test classpath.
 */
package com.ralsaria.mcasocial;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralsaria.mcasocial.network.RequestContactsPacket;
import com.ralsaria.mcasocial.network.RequestInboxPacket;
import com.ralsaria.mcasocial.network.RequestSocialHomePacket;
import com.ralsaria.mcasocial.network.SocialInteractPacket;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ResourcesTest {
    /**
     * The index of each entry is the device id that the request packets below carry.
     */
    private static final String[] DEVICES = {"smartphone", "carta", "crystal", "magic_mirror", "grimoire"};

    @TempDir
    Path dir;

    /** The text of the screen the last server reply opened (or fed). */
    private static List<String> drawn(TestGame game, String what) {
        // The server must have replied to the last action. The reply list is then cleared so that
        // the next call only sees replies that come after this point.
        assertFalse(ServerPlayNetworking.sentTo(game.player).isEmpty(), what + ": no reply");
        ServerPlayNetworking.sentTo(game.player).clear();
        assertNotNull(game.client.gui.screen(), what);
        List<String> strings = game.client.renderFrame(0, 0).strings();
        assertFalse(strings.isEmpty(), what);
        return strings;
    }

    @Test
    void mainScreensAndActionChatShowNoRawKeys() {
        try (TestGame game = TestGame.start(dir)) {
            VillagerEntityMCA ana = game.villager("Ana");
            List<String> shown = new ArrayList<>();
            for (int id = 0; id < DEVICES.length; id++) {
                game.hold(BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath("mcasocial", DEVICES[id])));
                // Clearing the screen first makes assertNotNull in drawn prove that this
                // interaction opened a screen, rather than a leftover one.
                game.client.gui.setScreen(null);
                game.player.interactOn(ana, InteractionHand.MAIN_HAND);
                shown.addAll(drawn(game, "profile " + id));
                for (CustomPacketPayload request : List.of(new RequestSocialHomePacket(id), new RequestContactsPacket(id),
                        new RequestInboxPacket(id))) {
                    // receive returning true means a handler took the payload.
                    assertTrue(ServerPlayNetworking.receive(game.player, request));
                    shown.addAll(drawn(game, request.type().id() + " " + id));
                }
            }
            // A greeting face to face yields exactly one chat line, which is also checked for raw
            // keys.
            assertTrue(ServerPlayNetworking.receive(game.player, new SocialInteractPacket(ana.getId(), "amistad_saludar", false)));
            assertEquals(1, game.chat().size());
            shown.addAll(game.chat());
            // A translatable whose key has no translation renders as the key itself, so any key
            // prefix that turns up here is missing from the language file.
            assertEquals(List.of(), shown.stream().filter(s -> s.contains("gui.mcasocial.") || s.contains("chat.mcasocial.")).toList());
        }
    }

    @Test
    void everyTextureTheCodeNamesIsOnTheClasspath() throws IOException {
        // The screens pass these literals to Identifier.fromNamespaceAndPath("mcasocial", ...),
        // directly or through a small texture(path) helper.
        Pattern literal = Pattern.compile("\"(textures/[^\"]+\\.png)\"");
        Set<String> named = new TreeSet<>();
        // A relative path resolves against the working directory, so this walk expects to be run
        // from the project root.
        try (Stream<Path> files = Files.walk(Path.of("src/main/java"))) {
            for (Path file : files.filter(f -> f.toString().endsWith(".java")).toList()) {
                Matcher matcher = literal.matcher(Files.readString(file));
                while (matcher.find()) named.add(matcher.group(1));
            }
        }
        // Without this check, an empty scan would let the classpath check below pass with nothing
        // tested.
        assertTrue(named.contains("textures/gui/smartphone_ui.png"), named::toString);
        ClassLoader loader = getClass().getClassLoader();
        // Each path is looked up under assets/mcasocial/, matching the namespace the screens pass.
        assertEquals(List.of(), named.stream().filter(path -> loader.getResource("assets/mcasocial/" + path) == null).toList());
    }
}
