/*
 * Wires up the client side at start-up: loads the config, registers the toggle key, and hooks
 * server cues, ticks, frames, the HUD and connection events into Director, Projection and
 * BannerRenderer. Cues and toggle presses reach the director, and each frame's matrices are stored
 * for the HUD's projection math. The preferences mask goes to the server on every join and after
 * settings edits.
 */
package com.elvatra.immersivebattles.client;

import com.elvatra.immersivebattles.net.CuePayload;
import com.elvatra.immersivebattles.net.PreferencesPayload;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_304;
import net.minecraft.class_3675;

/**
 * Client entry. Registers the toggle keybind, the director's per-tick and
 * payload hooks, the per-frame matrix capture, the HUD layer and the
 * connection hooks.
 */
public final class ImmersiveBattlesClient implements ClientModInitializer {
    /**
     * Static so the tick lambda can poll it; set once in onInitializeClient.
     */
    private static class_304 toggleKey;

    @Override
    public void onInitializeClient() {
        // Loaded before the hooks are registered, so the first join sends the stored preferences
        // rather than defaults.
        ClientConfig.load();
        // The toggle keybind, under the mod's own category in the Controls screen.
        toggleKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.cobblemon_immersive_battles.toggle",
                class_3675.class_307.field_1668,
                class_3675.field_16237.method_1444(),
                "key.categories.cobblemon_immersive_battles"));

        ClientPlayNetworking.registerGlobalReceiver(CuePayload.ID,
                (payload, context) -> Director.get().onCue(payload));

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Drain every queued press.
            while (toggleKey.method_1436()) Director.get().toggle(client);
            Director.get().tick(client);
        });

        // Capture the world's view+projection matrices (and camera position)
        // once per frame, so the HUD's projection math runs on the client.
        WorldRenderEvents.LAST.register(context -> Projection.capture(
                context.positionMatrix(), context.projectionMatrix(),
                context.camera().method_19326()));

        HudRenderCallback.EVENT.register(BannerRenderer::render);

        ClientPlayConnectionEvents.DISCONNECT.register(
                (handler, client) -> client.execute(() -> Director.get().reset()));

        // Preferences ride along on every (re)join so the server-side filter
        // agrees with the config screen.
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) ->
                sendPreferences());
    }

    /** Push the current preferences to the server. No-op before the channel opens. */
    public static void sendPreferences() {
        // canSend is false while not connected or when the server has no such channel, so edits
        // made offline send nothing; the next JOIN sends the mask.
        if (ClientPlayNetworking.canSend(PreferencesPayload.ID)) {
            ClientPlayNetworking.send(new PreferencesPayload(ClientConfig.get().kindMask()));
        }
    }
}
