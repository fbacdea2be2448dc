/*
 * Server-side setup: loads ServerConfig, registers CuePayload for the server-to-client direction
 * and PreferencesPayload for client-to-server, and keeps ViewerPreferences in step with who is
 * connected. Each incoming preferences payload overwrites that player's stored kinds, and a
 * disconnect drops the entry. The config is loaded at initialization and again on every server
 * start, so a start picks up file edits made since the last load.
 */
package com.elvatra.immersivebattles;

import com.elvatra.immersivebattles.net.CuePayload;
import com.elvatra.immersivebattles.net.PreferencesPayload;
import com.elvatra.immersivebattles.server.ViewerPreferences;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2960;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Common (server) initializer. Registers the two payload channels, tears down per-player state on
 * disconnect and reloads the config when the server starts.
 */
public final class ImmersiveBattles implements ModInitializer {

  public static final String MOD_ID = "cobblemon_immersive_battles";
  public static final Logger LOGGER = LoggerFactory.getLogger("Cobblemon Immersive Battles");

  public static class_2960 id(String path) {
    return class_2960.method_60655(MOD_ID, path);
  }

  @Override
  public void onInitialize() {
    ServerConfig.load();

    // Each direction has its own registry, so cues can only be sent to clients and preferences
    // only received from them.
    PayloadTypeRegistry.playS2C().register(CuePayload.ID, CuePayload.CODEC);
    PayloadTypeRegistry.playC2S().register(PreferencesPayload.ID, PreferencesPayload.CODEC);

    // The key here matches the one passed to forget on disconnect, so a disconnect removes exactly
    // the entry this receiver wrote.
    ServerPlayNetworking.registerGlobalReceiver(
        PreferencesPayload.ID,
        (payload, context) ->
            ViewerPreferences.set(context.player().method_5667(), payload.kinds()));

    ServerPlayConnectionEvents.DISCONNECT.register(
        (handler, server) -> ViewerPreferences.forget(handler.method_32311().method_5667()));

    ServerLifecycleEvents.SERVER_STARTING.register(server -> ServerConfig.load());
  }
}
