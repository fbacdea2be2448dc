/* Stand-in for Cobblemon's NetworkPacket: a message from the server that the client applies when it arrives. */
package com.cobblemon.mod.common.api.net;

import net.minecraft.class_310;

@FunctionalInterface
public interface NetworkPacket {
    void handle(class_310 client);
}
