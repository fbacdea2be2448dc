/* Stand-in for Cobblemon's BattleMessageHandler: adds arriving battle lines to the client battle's log and shows them in chat. */
package com.cobblemon.mod.common.client.net.battle;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.net.messages.client.battle.BattleMessagePacket;

import net.minecraft.class_2561;
import net.minecraft.class_310;

public final class BattleMessageHandler {
    public static final BattleMessageHandler INSTANCE = new BattleMessageHandler();

    private BattleMessageHandler() {}

    public void handle(BattleMessagePacket packet, class_310 client) {
        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        for (class_2561 message : packet.getMessages()) {
            if (battle != null) battle.messages.add(message);
            if (client.field_1724 != null) client.field_1724.method_7353(message, false);
        }
    }
}
