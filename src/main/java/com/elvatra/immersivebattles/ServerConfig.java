/*
 * Holds the server-wide timing and toggle settings as one shared instance that load() replaces
 * wholesale. load() reads the JSON file through Gson if it exists, clamps every float setting into
 * a fixed range, and writes the result back, so the file always shows the values in use. A missing
 * or unreadable file yields a default instance, which is then written out. Callers read through
 * get(), which returns whatever instance the latest load() installed.
 */
package com.elvatra.immersivebattles;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Server-wide tuning, read from {@code cobblemon_immersive_battles.json} in the config directory.
 * Fields are public and mutable so Gson can assign them.
 *
 * <p>Values are clamped on load; see {@link #sanitised()}.
 */
public final class ServerConfig {

  private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

  /**
   * Replaced, not mutated, by load(); a caller that kept an earlier get() result keeps the old
   * values.
   */
  private static ServerConfig instance = new ServerConfig();

  // --- settings ---

  public boolean enabled = true;
  /** Minimum shot length, in seconds. */
  public float minShotSeconds = 1.2f;
  /** Length of the intro shot. */
  public float introSeconds = 2.5f;
  /** Length of a shot on a Pokemon that was just switched in. */
  public float switchShotSeconds = 1.4f;
  /** Length of a shot on a fainting Pokemon. */
  public float faintShotSeconds = 1.6f;
  /** Length of a form-change shot. */
  public float formShotSeconds = 3.0f;
  /** Length of a Dynamax shot. */
  public float dynamaxShotSeconds = 3.8f;
  /** Extra read time after the action. */
  public float readingSeconds = 0.75f;
  public boolean waitForMoveAnimation = true;
  public float maxMoveAnimationWaitSeconds = 6.0f;
  public boolean trainerReactions = true;
  public float reactionShotSeconds = 1.4f;

  public static ServerConfig get() {
    return instance;
  }

  /** Loads (or creates) the config file and applies sanitising/clamping. */
  public static void load() {
    Path path = Platform.configDir().resolve("cobblemon_immersive_battles.json");
    ServerConfig loaded = null;
    if (Files.exists(path)) {
      try (Reader reader = Files.newBufferedReader(path)) {
        // Gson returns null for an empty file, which falls through to defaults; fields missing
        // from the JSON keep the initialisers of a default-constructed instance.
        loaded = GSON.fromJson(reader, ServerConfig.class);
      } catch (Exception e) {
        ImmersiveBattles.LOGGER.warn("Could not read {}; using defaults", path, e);
      }
    }
    // The booleans are taken as read; only the float settings pass through clamp.
    instance = loaded != null ? loaded.sanitised() : new ServerConfig();
    // Write back so newly added fields show up with sensible values.
    try (Writer writer = Files.newBufferedWriter(path)) {
      GSON.toJson(instance, writer);
    } catch (Exception e) {
      ImmersiveBattles.LOGGER.warn("Could not write {}", path, e);
    }
  }

  /**
   * Mutates and returns this same instance.
   */
  private ServerConfig sanitised() {
    // Out-of-range values are clamped; NaN becomes the lower bound.
    minShotSeconds = clamp(minShotSeconds, 0f, 5f);
    introSeconds = clamp(introSeconds, 0f, 8f);
    switchShotSeconds = clamp(switchShotSeconds, 0f, 5f);
    faintShotSeconds = clamp(faintShotSeconds, 0f, 5f);
    formShotSeconds = clamp(formShotSeconds, 0f, 8f);
    dynamaxShotSeconds = clamp(dynamaxShotSeconds, 0f, 8f);
    readingSeconds = clamp(readingSeconds, 0f, 5f);
    maxMoveAnimationWaitSeconds = clamp(maxMoveAnimationWaitSeconds, 0f, 15f);
    reactionShotSeconds = clamp(reactionShotSeconds, 0f, 5f);
    return this;
  }

  /** Clamps, substituting the lower bound when the value is NaN. */
  private static float clamp(float v, float lo, float hi) {
    // The NaN check is needed because Math.min and Math.max pass NaN through; for example clamp(7,
    // 0, 5) is 5, clamp(-1, 0, 5) is 0 and clamp(NaN, 0, 5) is 0.
    return Float.isNaN(v) ? lo : Math.max(lo, Math.min(hi, v));
  }
}
