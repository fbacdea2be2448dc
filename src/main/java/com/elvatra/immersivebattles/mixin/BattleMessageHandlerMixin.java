/*
 * Hands each battle message packet's lines to Director.get().onMessages at the head of Cobblemon's
 * client handler, before the lines reach the battle log.
 */
package com.elvatra.immersivebattles.mixin;

import com.elvatra.immersivebattles.client.Director;
import com.cobblemon.mod.common.client.net.battle.BattleMessageHandler;
import com.cobblemon.mod.common.net.messages.client.battle.BattleMessagePacket;

import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Battle lines become commentary plates and captions. */
@Mixin(value = BattleMessageHandler.class, remap = false)
public abstract class BattleMessageHandlerMixin {

    @Inject(method = "handle", remap = false, at = @At("HEAD"))
    private void immersiveBattles$lines(BattleMessagePacket packet, class_310 client, CallbackInfo ci) {
        Director.get().onMessages(packet.getMessages());
    }
}
