/*
 * Shows a themed settings screen that starts as a menu of sections; picking one lists that
 * section's controls. Pressing a control applies its change to the current state, sends it through
 * ClientSocialSettings.save and rebuilds every widget. While a refresh or save is pending, loading
 * disables the buttons until receiveSettings delivers new state or tick gives up after seven
 * seconds. Layout numbers depend on the theme, and MAGIC_MIRROR moves content 36 pixels down.
 */
package com.ralsaria.mcasocial.client;

import com.ralsaria.mcasocial.social.DeliveryDelayMode;
import com.ralsaria.mcasocial.social.SocialSettingsState;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Util;

public class SocialSettingsScreen extends SocialInputScreen {
    private final SocialInterfaceTheme theme;
    /**
     * Taken from the resolved theme rather than the raw argument, and passed back to
     * SocialHomeScreen on exit.
     */
    private final int interfaceType;
    /**
     * Clamped to zero or more and only carried through to the home screen.
     */
    private final int pendingCount;
    private int leftPos;
    private int topPos;
    /**
     * Null means the section menu is showing.
     */
    private SocialSettingsControls.Section section;
    private SocialSettingsState state;
    private boolean loading;
    /**
     * Time of the last refresh or save, used by tick for the timeout.
     */
    private long requestedAt;
    /**
     * Holds the retry message after a timeout; each new request or received state clears it.
     */
    private Component status;

    public SocialSettingsScreen(int interfaceType, DeliveryDelayMode delayMode) {
        this(interfaceType, delayMode, 0);
    }

    public SocialSettingsScreen(int interfaceType, DeliveryDelayMode delayMode, int pendingCount) {
        super(tr("gui.mcasocial.settings.title"));
        this.theme = SocialInterfaceTheme.fromId(interfaceType);
        this.interfaceType = this.theme.id();
        this.pendingCount = Math.max(0, pendingCount);
        // Starts from the cached client settings but overrides the delay mode with the value
        // handed in.
        this.state = ClientSocialSettings.state().withDelay(delayMode);
    }

    private static Component tr(String key) {
        return Component.translatable(key);
    }

    @Override
    protected void init() {
        // Centres the themed panel. Every call to init also starts a fresh refresh.
        this.leftPos = (width - theme.imageWidth()) / 2;
        this.topPos = (height - theme.imageHeight()) / 2;
        requestRefresh();
    }

    private void requestRefresh() {
        // loading follows refresh's return value, so when it returns false the buttons stay active
        // and tick never times out.
        loading = ClientSocialSettings.refresh();
        requestedAt = Util.getMillis();
        status = null;
        rebuildButtons();
    }

    /**
     * Replaces the whole state, including any delay mode set in the constructor, then re-enables
     * the buttons.
     */
    public void receiveSettings(SocialSettingsState newState) {
        this.state = newState;
        loading = false;
        status = null;
        rebuildButtons();
    }

    private void save(SocialSettingsState newState) {
        // The new state is kept before the save round trip, so the pressed button already shows
        // its new value while disabled.
        state = newState;
        loading = ClientSocialSettings.save(newState);
        requestedAt = Util.getMillis();
        status = null;
        rebuildButtons();
    }

    private SocialMenuButton button(int y, int height, Component label, Component value, Runnable action) {
        int width = theme.menuButtonWidth();
        int x = leftPos + (theme.imageWidth() - width) / 2;
        // Same 36-pixel mirror offset as render, so buttons line up with the text.
        int shift = theme == SocialInterfaceTheme.MAGIC_MIRROR ? 36 : 0;
        SocialMenuButton button = new SocialMenuButton(
            x,
            topPos + y + shift,
            width,
            height,
            theme.menuButtons(),
            label,
            value,
            theme.accentColor(),
            ignored -> action.run()
        );
        return addRenderableWidget(button);
    }

    /**
     * Clears every widget and rebuilds from section and state. The menu places the three section
     * buttons at y 66, 104 and 142, or 66, 100 and 134 on the mirror. Three controls start at 100
     * and two at 108, each 34 apart. The back button is always added last.
     */
    private void rebuildButtons() {
        clearWidgets();
        boolean mirror = theme == SocialInterfaceTheme.MAGIC_MIRROR;
        if (section == null) {
            int y = 66;
            int index = 0;
            for (SocialSettingsControls.Section item : SocialSettingsControls.Section.values()) {
                button(y + index++ * (mirror ? 34 : 38), 30, tr(item.titleKey()), null, () -> {
                    section = item;
                    rebuildButtons();
                });
            }
            button(mirror ? 168 : 178, mirror ? 20 : 22, tr("gui.mcasocial.settings.refresh"), null, this::requestRefresh).active = !loading;
        } else {
            List<SocialSettingsControls.Control> controls = SocialSettingsControls.controls(section, state);
            int y = controls.size() == 3 ? (mirror ? 96 : 100) : (mirror ? 105 : 108);
            for (int index = 0; index < controls.size(); index++) {
                SocialSettingsControls.Control control = controls.get(index);
                SocialMenuButton widget = button(y + index * (mirror ? 32 : 34), 28, control.title(), control.value(),
                    () -> save(control.change().apply(state)));
                // Both an outstanding request and the control's own enabled flag can disable it.
                widget.active = !loading && control.enabled();
                widget.setTooltip(Tooltip.create(control.hint()));
            }
        }
        // Back leaves the section first; from the menu it returns home with the current delay
        // mode.
        button(mirror ? 194 : 206, 24, tr("gui.mcasocial.back"), null, () -> {
            if (section != null) {
                section = null;
                rebuildButtons();
            } else {
                Minecraft.getInstance().gui.setScreen(new SocialHomeScreen(interfaceType, state.delayMode(), pendingCount));
            }
        });
    }

    @Override
    public void tick() {
        // After more than 7000 ms without a reply, buttons are re-enabled and the retry message is
        // shown. A late receiveSettings still applies.
        if (loading && Util.getMillis() - requestedAt > 7000L) {
            loading = false;
            status = tr("gui.mcasocial.settings.retry");
            rebuildButtons();
        }
    }

    /**
     * Left empty because render draws its own dimming fill and theme background.
     */
    @Override
    public void renderBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        boolean handled = super.mouseClicked(mouseX, mouseY, button);
        // A click can rebuild the widgets, leaving focus on a button that is no longer a child, so
        // that stale focus is dropped.
        if (getFocused() != null && !children().contains(getFocused())) {
            setFocused(null);
        }
        return handled;
    }

    @Override
    public void render(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(0, 0, width, height, 0x90000000);
        theme.drawBackground(graphics, leftPos, topPos);
        int centerX = leftPos + theme.imageWidth() / 2;
        int shift = theme == SocialInterfaceTheme.MAGIC_MIRROR ? 36 : 0;
        wrapped(graphics, section == null ? tr("gui.mcasocial.settings.title") : tr(section.titleKey()),
            centerX, topPos + 31 + shift, 14, theme.titleColor());
        // The inline line shows, in order of priority, the loading text, then status, then the
        // personal note on the menu. In a section it falls back to the footer only for two-control
        // sections.
        Component inline = loading ? tr("gui.mcasocial.settings.loading") : status;
        if (inline == null) {
            inline = section == null
                ? tr("gui.mcasocial.settings.personal")
                : SocialSettingsControls.controls(section, state).size() == 2
                    ? SocialSettingsControls.footer(section, state) : null;
        }
        // A section has hasHint when it has three controls. On the mirror, the inline text then
        // takes the description's place instead of being drawn lower down.
        boolean hasHint = section != null && SocialSettingsControls.controls(section, state).size() == 3;
        boolean mirror = theme == SocialInterfaceTheme.MAGIC_MIRROR;
        if (section != null) {
            wrapped(graphics, mirror && hasHint && inline != null ? inline : tr(section.descriptionKey()),
                centerX, topPos + 53 + shift, 40, theme.textColor());
        }
        if (inline != null && !(mirror && hasHint)) {
            // The vertical position and height limit depend on menu or section, control count and
            // theme.
            int y = topPos + (section == null ? 52 : (hasHint ? 197 : (mirror ? 172 : 181))) + shift;
            wrapped(graphics, inline, centerX, y, section == null ? 12 : (hasHint ? 8 : (mirror ? 18 : 22)), theme.mutedColor());
        }
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Text is split at width / 0.88 because it is drawn at a scale of at most 0.88, so scaled
     * lines still fit width. The scale also shrinks to fit the height. For example, height 14 with
     * two lines gives min(0.88, 14 / 20) = 0.7. Max(1, ...) avoids dividing by zero when there are
     * no lines.
     */
    private void wrapped(GuiGraphicsExtractor graphics, Component text, int centerX, int y, int height, int color) {
        int width = theme == SocialInterfaceTheme.MAGIC_MIRROR ? 138
            : theme == SocialInterfaceTheme.LETTER ? 123 : theme.imageWidth() - 26;
        List<FormattedCharSequence> lines = font.split(text, (int) (width / 0.88F));
        float scale = Math.min(0.88F, height / (float) Math.max(1, lines.size() * 10));
        graphics.pose().pushMatrix();
        graphics.pose().translate(centerX, y);
        graphics.pose().scale(scale, scale);
        for (int index = 0; index < lines.size(); index++) {
            SocialText.centeredText(graphics, font, lines.get(index), 0, index * 10, color);
        }
        graphics.pose().popMatrix();
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
