/* Stand-in for Minecraft's ServerPlayerEntity (intermediary class_3222): a player on the integrated server. */
package net.minecraft;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1309 {
    private final MinecraftServer server;

    public class_3222(MinecraftServer server, UUID uuid, String name) {
        super(uuid, name, 0.6f, 1.8f);
        this.server = server;
    }

    public MinecraftServer method_5682() { return server; }
}
