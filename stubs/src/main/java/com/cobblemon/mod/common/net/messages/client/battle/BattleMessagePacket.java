/* Stand-in for Cobblemon's BattleMessagePacket: battle log lines for the client. */
package com.cobblemon.mod.common.net.messages.client.battle;

import com.cobblemon.mod.common.api.net.NetworkPacket;
import com.cobblemon.mod.common.client.net.battle.BattleMessageHandler;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_310;

public record BattleMessagePacket(List<class_2561> messages) implements NetworkPacket {
    public List<class_2561> getMessages() { return messages; }

    @Override
    public void handle(class_310 client) { BattleMessageHandler.INSTANCE.handle(this, client); }
}
