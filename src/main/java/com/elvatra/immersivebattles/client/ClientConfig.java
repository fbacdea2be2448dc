/*
 * Keeps the client's preferences in one shared mutable instance that is read from a JSON file in
 * the config directory, clamped into fixed ranges and written back. load replaces the shared
 * instance and then saves, so the file always ends up holding every field with a legal value.
 * applyEdits clamps the current instance in place, saves it and has the client entry send the new
 * battle-kind mask. kindMask folds the enabled flag and the per-kind toggles into the bitmask the
 * server filters on.
 */
package com.elvatra.immersivebattles.client;

import com.elvatra.immersivebattles.ImmersiveBattles;
import com.elvatra.immersivebattles.Platform;
import com.elvatra.immersivebattles.net.BattleKind;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Client-side toggles and camera tweaks, persisted to
 * {@code config/cobblemon_immersive_battles-client.json}. Everything defaults on.
 * Values are sanitised on both load and save-from-screen so a hand-edited file
 * can't produce a wild camera.
 */
public final class ClientConfig {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path PATH =
            Platform.configDir().resolve("cobblemon_immersive_battles-client.json");

    /**
     * Starts as defaults, so get() never returns null even before load runs. load swaps in a new
     * object, so a reference kept from before load goes stale.
     */
    private static ClientConfig instance = new ClientConfig();

    /** Master switch. Off sends an empty preferences mask. */
    public boolean enabled = true;

    // Battle kinds the player wants staged, OR'd together into the preferences
    // mask sent to the server.
    public boolean wildBattles = true;
    public boolean notableWildBattles = true;
    public boolean trainerBattles = true;
    public boolean pvpBattles = true;
    public boolean spectatedBattles = true;

    // Camera.
    public float orbitDegreesPerSecond = 6.0f;
    public float closeUpMinSeconds = 6.0f;
    public float closeUpMaxSeconds = 11.0f;
    public float closeUpSeconds = 3.2f;
    /** Whether close-ups are also taken during idle animations. */
    public boolean idleAnimationCloseUps = true;
    /** Narrow FOV for the orbit. */
    public boolean cinematicFov = true;
    /** Nameplate scale. */
    public float bannerScale = 1.0f;
    /** Hide the battle log while actions play. */
    public boolean hideLogWhileActionsPlay = true;
    /** Health lines under the nameplates. */
    public boolean healthLines = true;
    /** Hit shake on the frame. */
    public boolean cameraShake = true;
    /** Strength multiplier for the camera shake. */
    public float shakeStrength = 1.0f;
    /** Per-move camera motion. */
    public boolean impactPunch = true;
    /** The opening flyover. */
    public boolean introFlyover = true;
    /** The capture beat's camera move. */
    public boolean captureCamera = true;
    /** The shot at victory. */
    public boolean victoryShot = true;
    /** The victory hold, in seconds. */
    public float victorySeconds = 3.5f;

    public static ClientConfig get() { return instance; }

    /** The battle-kind mask to send to the server. */
    public int kindMask() {
        if (!enabled) return 0;
        int mask = 0;
        // Each enabled kind adds its own bit; with only wild and trainer on, the mask is
        // WILD.bit() | TRAINER.bit().
        if (wildBattles) mask |= BattleKind.WILD.bit();
        if (notableWildBattles) mask |= BattleKind.NOTABLE_WILD.bit();
        if (trainerBattles) mask |= BattleKind.TRAINER.bit();
        if (pvpBattles) mask |= BattleKind.PVP.bit();
        if (spectatedBattles) mask |= BattleKind.SPECTATING.bit();
        return mask;
    }

    /** Save edits from the settings screen and push the new preferences. */
    public static void applyEdits() {
        // Clamping comes first so out-of-range screen values never reach the file or the server.
        instance.sanitised();
        save();
        ImmersiveBattlesClient.sendPreferences();
    }

    public static void load() {
        ClientConfig loaded = null;
        if (Files.exists(PATH)) {
            try (Reader reader = Files.newBufferedReader(PATH)) {
                // Gson builds the object through the no-argument constructor, so keys missing from
                // the file keep their field defaults. An empty file yields null and falls through
                // to a fresh default instance.
                loaded = GSON.fromJson(reader, ClientConfig.class);
            } catch (Exception e) {
                // Any read or parse failure, including malformed JSON, is only logged; loaded
                // stays null and defaults are used.
                ImmersiveBattles.LOGGER.warn("Could not read {}; using defaults", PATH, e);
            }
        }
        instance = loaded != null ? loaded.sanitised() : new ClientConfig();
        // Saving right away creates the file on first run and rewrites it with clamped values and
        // any new keys; an unreadable file is overwritten with defaults.
        save();
    }

    public static void save() {
        try (Writer writer = Files.newBufferedWriter(PATH)) {
            GSON.toJson(instance, writer);
        } catch (Exception e) {
            ImmersiveBattles.LOGGER.warn("Could not write {}", PATH, e);
        }
    }

    private ClientConfig sanitised() {
        orbitDegreesPerSecond = clamp(orbitDegreesPerSecond, 0, 60);
        closeUpMinSeconds = clamp(closeUpMinSeconds, 1, 120);
        // The max is clamped after the min and uses it as its floor, so min never exceeds max: a
        // min of 200 becomes 120, and a max of 50 is then raised to 120.
        closeUpMaxSeconds = clamp(closeUpMaxSeconds, closeUpMinSeconds, 180);
        closeUpSeconds = clamp(closeUpSeconds, 0.5f, 20);
        bannerScale = clamp(bannerScale, 0.5f, 3.0f);
        victorySeconds = clamp(victorySeconds, 0, 15);
        shakeStrength = clamp(shakeStrength, 0, 3);
        return this;
    }

    private static float clamp(float v, float lo, float hi) {
        // NaN is mapped to the lower bound explicitly because Math.min and Math.max pass NaN
        // through. Infinities clamp to the matching end, so a NaN shakeStrength becomes 0 and an
        // infinite one becomes 3.
        return Float.isNaN(v) ? lo : Math.max(lo, Math.min(hi, v));
    }
}
