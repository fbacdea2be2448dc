/* Stand-in for Minecraft's ClientPlayerEntity (intermediary class_746): the local player on the client, sharing the server player's id. */
package net.minecraft;

import java.util.function.Consumer;

public class class_746 extends class_1309 {
    /** Where action-bar and chat text to this player goes. */
    private final Consumer<String> out;

    public class_746(class_3222 serverPlayer, Consumer<String> out) {
        super(serverPlayer.method_5628(), serverPlayer.method_5667(), serverPlayer.method_5476().getString(), 0.6f, 1.8f);
        this.out = out;
    }

    public void method_7353(class_2561 message, boolean overlay) {
        out.accept((overlay ? "action bar: " : "chat: ") + message.getString());
    }
}
