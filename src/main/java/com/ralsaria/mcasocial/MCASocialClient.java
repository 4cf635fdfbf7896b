/*
 * Client entry point that logs start-up and registers the handlers for server-to-client packets.
 */
package com.ralsaria.mcasocial;

import com.ralsaria.mcasocial.network.ModMessagesClient;

import net.fabricmc.api.ClientModInitializer;

public class MCASocialClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        MCASocial.LOGGER.info("Iniciando el lado del cliente de MCA Social...");

        ModMessagesClient.registerS2CPackets();
    }
}
