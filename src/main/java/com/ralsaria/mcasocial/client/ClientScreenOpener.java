/*
 * Turns server packets into client screens. Each entry point reads the packet's interface type and
 * either shows a new screen in the matching style or, for the grimoire, passes the data to a
 * grimoire that is already open so it changes page in place. Profile and settings data are first
 * copied into the static ClientSocialProfile and ClientSocialSettings holders. syncMorph switches
 * an open social screen to another interface style. Where it opens a fresh home or grimoire screen
 * instead, it also sends the server a home request for the target style.
 */
package com.ralsaria.mcasocial.client;

import com.ralsaria.mcasocial.network.ModMessages;
import com.ralsaria.mcasocial.network.OpenContactsScreenPacket;
import com.ralsaria.mcasocial.network.OpenInboxScreenPacket;
import com.ralsaria.mcasocial.network.OpenSocialHomeScreenPacket;
import com.ralsaria.mcasocial.network.OpenSocialScreenPacket;
import com.ralsaria.mcasocial.network.RequestSocialHomePacket;
import com.ralsaria.mcasocial.network.SyncMorphPacket;
import com.ralsaria.mcasocial.social.SocialInterfaceType;
import com.ralsaria.mcasocial.social.SocialSettingsState;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public class ClientScreenOpener {
    public static void open(OpenSocialScreenPacket data) {
        // Stored before any screen is built or updated, so the saved discovery facts already match
        // this packet when the screen shows.
        ClientSocialProfile.update(data);
        if (data.interfaceType == SocialInterfaceType.GRIMOIRE) {
            // Reusing an open grimoire keeps it on screen and hands it the profile. Any other
            // current screen is replaced by a grimoire opened on the profile.
            if (Minecraft.getInstance().gui.screen() instanceof GrimoireScreen book) {
                book.receiveProfile(data);
            } else {
                Minecraft.getInstance().gui.setScreen(GrimoireScreen.profile(data));
            }
        } else if (data.interfaceType == SocialInterfaceType.LETTER) {
            Minecraft.getInstance().gui.setScreen(new CardSocialScreen(
				data.entityId, data.nombre, data.personalidad, data.afinidad,
				data.romance, data.trust, data.isBaby, data.isMinor, data.isFamily, data.isSpouse,
				data.ageStage, data.contactUuid));
        } else if (data.interfaceType == SocialInterfaceType.MAGIC_MIRROR) {
            Minecraft.getInstance().gui.setScreen(new MagicMirrorSocialScreen(
				data.entityId, data.nombre, data.personalidad, data.afinidad,
				data.romance, data.trust, data.isBaby, data.isMinor, data.isFamily, data.isSpouse,
				data.ageStage, data.contactUuid));
        } else if (data.interfaceType == SocialInterfaceType.CRYSTAL) {
            Minecraft.getInstance().gui.setScreen(new CrystalSocialScreen(
				data.entityId, data.nombre, data.personalidad, data.afinidad,
				data.romance, data.trust, data.isBaby, data.isMinor, data.isFamily, data.isSpouse,
				data.ageStage, data.contactUuid));
        } else {
            // PHONE and any type not matched above fall through to the plain SocialScreen, which
            // takes the same arguments as the other styles.
            Minecraft.getInstance().gui.setScreen(new SocialScreen(
				data.entityId, data.nombre, data.personalidad, data.afinidad,
				data.romance, data.trust, data.isBaby, data.isMinor, data.isFamily, data.isSpouse,
				data.ageStage, data.contactUuid));
        }
    }

    public static void openContacts(OpenContactsScreenPacket data) {
        if (data.interfaceType == SocialInterfaceType.GRIMOIRE) {
            if (Minecraft.getInstance().gui.screen() instanceof GrimoireScreen book) {
                book.receiveContacts(data);
            } else {
                Minecraft.getInstance().gui.setScreen(GrimoireScreen.contacts(data));
            }
        } else {
            // Every non-grimoire style shares the one ContactListScreen class, which is given the
            // interface type along with the contacts.
            Minecraft.getInstance().gui.setScreen(new ContactListScreen(data.contacts, data.interfaceType));
        }
    }

    /**
     * Settings from the server are stored globally first, then forwarded only to a settings or
     * grimoire screen that is already open. With any other screen, or none, storing them is the
     * only effect.
     */
    public static void updateSettings(SocialSettingsState data) {
        ClientSocialSettings.apply(data);
        Screen active = Minecraft.getInstance().gui.screen();
        if (active instanceof SocialSettingsScreen settings) {
            settings.receiveSettings(data);
        } else if (active instanceof GrimoireScreen book) {
            book.receiveSettings(data);
        }
    }

    public static void openHome(OpenSocialHomeScreenPacket data) {
        // Settings travel inside the home packet, so they are applied here just as in
        // updateSettings, whether or not a grimoire is already open.
        ClientSocialSettings.apply(data.settings);
        if (data.interfaceType == SocialInterfaceType.GRIMOIRE) {
            if (Minecraft.getInstance().gui.screen() instanceof GrimoireScreen book) {
                book.receiveHome(data);
            } else {
                Minecraft.getInstance().gui.setScreen(GrimoireScreen.home(data));
            }
        } else {
            Minecraft.getInstance().gui.setScreen(new SocialHomeScreen(
					data.interfaceType,
					data.delayMode,
					data.pendingCount));
        }
    }

    public static void openInbox(OpenInboxScreenPacket data) {
        if (data.interfaceType == SocialInterfaceType.GRIMOIRE) {
            if (Minecraft.getInstance().gui.screen() instanceof GrimoireScreen book) {
                book.receiveInbox(data);
            } else {
                Minecraft.getInstance().gui.setScreen(GrimoireScreen.inbox(data));
            }
        } else {
            Minecraft.getInstance().gui.setScreen(new InboxScreen(data.entries, data.incomingEntries, data.interfaceType, data.delayMode));
        }
    }

    /**
     * The grimoire target is handled first and returns, so a grimoire replaces whatever is open.
     * For other targets the current screen type decides the move. A pair not listed leaves the
     * screen unchanged, for example a card asked to become a card, or a phone asked to become a
     * magic mirror.
     */
    public static void syncMorph(SyncMorphPacket data) {
        Minecraft mc = Minecraft.getInstance();
        
        if (data.targetInterface == SocialInterfaceType.GRIMOIRE) {
            // The new grimoire is built with no data. The request sent next asks the server for
            // its home contents.
            mc.gui.setScreen(new GrimoireScreen());
            ModMessages.sendToServer(new RequestSocialHomePacket(SocialInterfaceType.GRIMOIRE));
            return;
        }

        // Leaving a grimoire opens a SocialHomeScreen in the target style, again paired with a
        // home request for that style.
        if (mc.gui.screen() instanceof GrimoireScreen) {
             mc.gui.setScreen(new SocialHomeScreen(data.targetInterface));
             ModMessages.sendToServer(new RequestSocialHomePacket(data.targetInterface));
        } else if (mc.gui.screen() instanceof SocialScreen phone) {
            // Open profile screens morph themselves. Each screen type handles only the targets
            // listed for it.
            if (data.targetInterface == SocialInterfaceType.LETTER) phone.morphToCard();
            else if (data.targetInterface == SocialInterfaceType.CRYSTAL) phone.morphToCrystal();
        } else if (mc.gui.screen() instanceof CardSocialScreen card) {
            if (data.targetInterface == SocialInterfaceType.PHONE) card.morphToPhone();
            else if (data.targetInterface == SocialInterfaceType.CRYSTAL) card.morphToCrystal();
        } else if (mc.gui.screen() instanceof CrystalSocialScreen crystal) {
            if (data.targetInterface == SocialInterfaceType.PHONE) crystal.morphToPhone();
            else if (data.targetInterface == SocialInterfaceType.LETTER) crystal.morphToCard();
            else if (data.targetInterface == SocialInterfaceType.MAGIC_MIRROR) crystal.morphToMagicMirror();
        } else if (mc.gui.screen() instanceof InterfaceSettingsScreen settings) {
            // The interface settings screen receives the target style and decides what to open
            // next.
            settings.openAfterMorph(data.targetInterface);
        }
    }
}
