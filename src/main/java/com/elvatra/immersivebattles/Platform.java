/*
 * The few loader and networking calls the common code needs, kept in one place: the config
 * folder, and whether and how a cue reaches one player's client.
 */
package com.elvatra.immersivebattles;

import com.elvatra.immersivebattles.net.CuePayload;

import java.nio.file.Path;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_3222;

/** Loader and network access for the server and config code. */
public final class Platform {

    private Platform() {}

    /** The loader's config folder, where both config files live. */
    public static Path configDir() {
        return FabricLoader.getInstance().getConfigDir();
    }

    /** Whether this player's client registered the cue channel. */
    public static boolean canSendCue(class_3222 player) {
        return ServerPlayNetworking.canSend(player, CuePayload.ID);
    }

    public static void sendCue(class_3222 player, CuePayload payload) {
        ServerPlayNetworking.send(player, payload);
    }
}
