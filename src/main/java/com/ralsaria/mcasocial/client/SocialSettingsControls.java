/*
 * Builds the list of settings buttons for one section of the social settings screen from a
 * SocialSettingsState snapshot. Each Control carries its translated title, its current value text,
 * a hint, whether it can be pressed, and a function that turns whatever state is current when it
 * is pressed into the next state. Translation keys for sections come from the enum constant names.
 * footer chooses the note shown beneath a section.
 */
package com.ralsaria.mcasocial.client;

import com.ralsaria.mcasocial.social.SocialPreferences;
import com.ralsaria.mcasocial.social.SocialSettingsState;

import java.util.List;
import java.util.Locale;
import java.util.function.UnaryOperator;

import net.minecraft.network.chat.Component;

public final class SocialSettingsControls {
    /**
     * id lowercases with Locale.ROOT so keys do not change with the system locale. For example,
     * GIFTS gives "gifts", the title key "gui.mcasocial.settings.section.gifts" and the
     * description key "gui.mcasocial.settings.section.gifts.description".
     */
    public enum Section {
        MESSAGES,
        MEMORIES,
        GIFTS;

        public String id() {
            return name().toLowerCase(Locale.ROOT);
        }

        public String titleKey() {
            return "gui.mcasocial.settings.section." + id();
        }

        public String descriptionKey() {
            return titleKey() + ".description";
        }
    }

    /**
     * value and enabled are fixed from the state passed to controls, so the list must be rebuilt
     * after any change to show new values. change only reads its own argument, never the snapshot,
     * so it can be applied to a later state.
     */
    public record Control(
        Component title,
        Component value,
        Component hint,
        boolean enabled,
        UnaryOperator<SocialSettingsState> change
    ) {
    }

    private SocialSettingsControls() {
    }

    private static Component tr(String key) {
        return Component.translatable(key);
    }

    /**
     * Maps a boolean to the shared "on" or "off" label key.
     */
    private static Component on(boolean value) {
        return tr("gui.mcasocial.settings." + (value ? "on" : "off"));
    }

    /**
     * MESSAGES yields three controls, while MEMORIES and GIFTS yield two each. The screen chooses
     * its layout and footer from these sizes, so adding or removing a control changes how the
     * section is drawn.
     */
    public static List<Control> controls(Section section, SocialSettingsState state) {
        SocialPreferences preferences = state.preferences();
        Component frequency = tr("gui.mcasocial.settings.frequency");
        Component frequencyHint = tr("gui.mcasocial.settings.frequency.help");
        return switch (section) {
            // The delay button cycles through delay modes with next(). The frequency button can
            // only be pressed while spontaneous messages are on, although its value is still
            // shown.
            case MESSAGES -> List.of(
                new Control(
                    tr("gui.mcasocial.settings.delay.button"),
                    tr(state.delayMode().translationKey()),
                    tr("gui.mcasocial.settings.delay.help"),
                    true,
                    current -> current.withDelay(current.delayMode().next())
                ),
                new Control(
                    tr("gui.mcasocial.settings.spontaneous"),
                    on(state.spontaneousEnabled()),
                    tr("gui.mcasocial.settings.messages.help"),
                    true,
                    current -> current.withSpontaneous(!current.spontaneousEnabled())
                ),
                new Control(
                    frequency,
                    tr(preferences.messageFrequency().translationKey()),
                    frequencyHint,
                    state.spontaneousEnabled(),
                    current -> current.withPreferences(current.preferences().withMessages(current.preferences().messageFrequency().next()))
                )
            );
            // If the server forbids memories, the toggle shows the locked label and the
            // server-disabled hint and cannot be pressed. The frequency control needs both server
            // permission and the player's own toggle.
            case MEMORIES -> List.of(
                new Control(
                    tr("gui.mcasocial.settings.memories"),
                    state.memoriesAllowed() ? on(preferences.memoriesEnabled()) : tr("gui.mcasocial.settings.locked"),
                    tr(state.memoriesAllowed() ? "gui.mcasocial.settings.memories.help" : "gui.mcasocial.settings.server_disabled"),
                    state.memoriesAllowed(),
                    current -> current.withPreferences(current.preferences().withMemories(!current.preferences().memoriesEnabled()))
                ),
                new Control(
                    frequency,
                    tr(preferences.memoryFrequency().translationKey()),
                    tr("gui.mcasocial.settings.memory_frequency.help"),
                    state.memoriesAllowed() && preferences.memoriesEnabled(),
                    current -> current.withPreferences(current.preferences().withMemoryFrequency(
                        current.preferences().memoryFrequency().next()
                    ))
                )
            );
            // Gifts follow the memories pattern, but the frequency control reuses the generic
            // frequency hint rather than a gift-specific one.
            case GIFTS -> List.of(
                new Control(
                    tr("gui.mcasocial.settings.gifts"),
                    state.giftsAllowed() ? on(preferences.giftsEnabled()) : tr("gui.mcasocial.settings.locked"),
                    tr(state.giftsAllowed() ? "gui.mcasocial.settings.gifts.help" : "gui.mcasocial.settings.server_disabled"),
                    state.giftsAllowed(),
                    current -> current.withPreferences(current.preferences().withGifts(!current.preferences().giftsEnabled()))
                ),
                new Control(
                    frequency,
                    tr(preferences.giftFrequency().translationKey()),
                    frequencyHint,
                    state.giftsAllowed() && preferences.giftsEnabled(),
                    current -> current.withPreferences(current.preferences().withGiftFrequency(
                        current.preferences().giftFrequency().next()
                    ))
                )
            );
        };
    }

    /**
     * A server-disabled notice takes priority for memories and gifts. Otherwise gifts report their
     * source, depending on generatedGiftsAllowed, and every other case gets the general frequency
     * note.
     */
    public static Component footer(Section section, SocialSettingsState state) {
        if ((section == Section.MEMORIES && !state.memoriesAllowed()) || (section == Section.GIFTS && !state.giftsAllowed())) {
            return tr("gui.mcasocial.settings.server_disabled");
        }
        if (section == Section.GIFTS) {
            return tr(state.generatedGiftsAllowed()
                ? "gui.mcasocial.settings.gifts.source.common"
                : "gui.mcasocial.settings.gifts.source.inventory");
        }
        return tr("gui.mcasocial.settings.frequency.note");
    }
}
