/* Stand-in for Fabric Loader's FabricLoader: the run folder's config directory and the entrypoints listed in fabric.mod.json. */
package net.fabricmc.loader.api;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private FabricLoader() {}

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /** config/ in the run folder, created if missing. */
    public Path getConfigDir() {
        Path dir = Path.of("config").toAbsolutePath();
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return dir;
    }

    /** A new instance of each class fabric.mod.json lists under {@code key}. */
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> entrypoints = new ArrayList<>();
        try (Reader in = new InputStreamReader(ClassLoader.getSystemResourceAsStream("fabric.mod.json"),
                StandardCharsets.UTF_8)) {
            JsonObject mod = JsonParser.parseReader(in).getAsJsonObject();
            // A file with no entrypoints object fails here, where Fabric Loader returns an empty
            // list.
            JsonArray listed = mod.getAsJsonObject("entrypoints").getAsJsonArray(key);
            if (listed != null) {
                for (JsonElement name : listed) {
                    // Builds fresh instances on every call, by no-arg constructor only, unlike
                    // Fabric Loader, which caches them.
                    entrypoints.add(type.cast(Class.forName(name.getAsString()).getConstructor().newInstance()));
                }
            }
        } catch (IOException | ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return entrypoints;
    }
}
