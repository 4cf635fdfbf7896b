/*
 * Shows a themed menu of conflict actions for one contact and sends the chosen action to the
 * server. init centres the panel for the current theme and builds the buttons, and mouse scrolling
 * rebuilds them whenever the visible window over the seven entries moves. An action goes out as an
 * entity interaction when no contact UUID is set, otherwise as a contact interaction tagged with
 * the theme id. Insults open a sub-menu, and back returns to the previous screen.
 */
package com.ralsaria.mcasocial.client;

import com.ralsaria.mcasocial.network.ContactInteractPacket;
import com.ralsaria.mcasocial.network.ModMessages;
import com.ralsaria.mcasocial.network.SocialInteractPacket;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ConflictScreen extends SocialInputScreen {
	private final Screen previousScreen;
	private final SocialInterfaceTheme theme;
	private final int entityId;
	private final UUID contactUuid;
	private final boolean family;
	private final String contactName;
	private int leftPos;
	private int topPos;
	private int scrollOffset;

	public ConflictScreen(Screen previousScreen, int interfaceType, int entityId, UUID contactUuid, boolean family, String contactName) {
		super(Component.translatable("gui.mcasocial.conflict.title"));
		this.previousScreen = previousScreen;
		this.theme = SocialInterfaceTheme.fromId(interfaceType);
		this.entityId = entityId;
		this.contactUuid = contactUuid;
		this.family = family;
		this.contactName = contactName;
	}

	@Override
	protected void init() {
		super.init();
		// init runs again when the window is resized, so the panel position is recomputed here
		// rather than fixed in the constructor.
		leftPos = (width - theme.imageWidth()) / 2;
		topPos = (height - theme.imageHeight()) / 2;
		rebuildButtons();
	}

	private void rebuildButtons() {
		// Old buttons are removed first, otherwise each rebuild after a scroll would stack new
		// buttons over the old ones.
		clearWidgets();
		List<Entry> entries = List.of(
				new Entry("gui.mcasocial.conflict.criticize", "criticar"),
				new Entry("gui.mcasocial.conflict.confront", "confrontar"),
				new Entry("gui.mcasocial.conflict.insult", "open_insults"),
				new Entry("gui.mcasocial.conflict.provoke", "provocar"),
				new Entry("gui.mcasocial.conflict.apologize", "disculparse"),
				new Entry("gui.mcasocial.narrative.reconcile", "reconciliar"),
				new Entry("gui.mcasocial.back", null)
		);
		int visibleRows = theme.friendshipRows();
		// The saved offset is clamped to the range 0 to entries minus visibleRows. With 7 entries
		// and 5 visible rows it ranges 0 to 2, and with 7 or more rows it stays at 0.
		scrollOffset = Math.max(0, Math.min(scrollOffset, Math.max(0, entries.size() - visibleRows)));
		int buttonWidth = theme.menuButtonWidth();
		int startX = leftPos + (theme.imageWidth() - buttonWidth) / 2;
		int startY = topPos + theme.actionListTop();
		for (int row = 0; row < visibleRows; row++) {
			int index = scrollOffset + row;
			if (index >= entries.size()) break;
			Entry entry = entries.get(index);
			int y = startY + row * theme.friendshipStep();
			addRenderableWidget(new SocialMenuButton(startX, y, buttonWidth, 30,
					theme.menuButtons(), Component.translatable(entry.labelKey()), button -> {
				if (entry.action() == null) {
					Minecraft.getInstance().gui.setScreen(previousScreen);
				} else if (entry.action().equals("open_insults")) {
					Minecraft.getInstance().gui.setScreen(NarrativeChoiceScreen.insults(this, theme.id(), entityId, contactUuid, family, contactName));
				} else {
					sendAction(entry.action());
				}
			}));
		}
	}

	private void sendAction(String action) {
		if (contactUuid == null) {
			ModMessages.sendToServer(new SocialInteractPacket(entityId, action, family));
		} else {
			ModMessages.sendToServer(new ContactInteractPacket(contactUuid, action, theme.id()));
		}
		// The screen closes after any sent action, so one click sends one action.
		onClose();
	}

	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double horizontalDelta, double delta) {
		// The 7 matches the entry count in rebuildButtons, so both clamps agree. A positive delta
		// (scrolling up) moves the window one row toward the top.
		int maxOffset = Math.max(0, 7 - theme.friendshipRows());
		if (maxOffset <= 0 || delta == 0.0) return super.mouseScrolled(mouseX, mouseY, 0.0, delta);
		scrollOffset = Math.max(0, Math.min(maxOffset, scrollOffset + (delta > 0.0 ? -1 : 1)));
		rebuildButtons();
		return true;
	}

	/**
	 * Left empty so the default background is not drawn, because render supplies its own overlay.
	 */
	@Override
	public void renderBackground(GuiGraphicsExtractor guiGraphics, int backgroundMouseX, int backgroundMouseY, float backgroundDelta) {
	}

	@Override
	public void render(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTicks) {
		// A translucent black layer covers the whole window and is drawn before the themed panel,
		// so the panel sits on top of it.
		guiGraphics.fill(0, 0, width, height, 0x90000000);
		theme.drawBackground(guiGraphics, leftPos, topPos);
		int centerX = leftPos + theme.imageWidth() / 2;
		SocialText.centeredText(guiGraphics, font, Component.translatable("gui.mcasocial.conflict.title"), centerX, topPos + 31 + theme.panelOffset(), theme.titleColor());
		SocialText.centeredText(guiGraphics, font, contactName, centerX, topPos + 43 + theme.panelOffset(), theme.accentColor());
		// Called last so the buttons are drawn over the panel and the title text.
		super.render(guiGraphics, mouseX, mouseY, partialTicks);
	}

	/**
	 * Returning false keeps the game running while this screen is open.
	 */
	public boolean isPauseScreen() {
		return false;
	}

	/**
	 * A null action marks the back entry.
	 */
	private record Entry(String labelKey, String action) {}
}
