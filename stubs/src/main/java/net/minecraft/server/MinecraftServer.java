/* Stand-in for Minecraft's MinecraftServer: the integrated server, holding its player list. */
package net.minecraft.server;

import net.minecraft.class_3324;

public class MinecraftServer {
    private final class_3324 players = new class_3324();

    public class_3324 method_3760() { return players; }
}
