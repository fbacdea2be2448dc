/* Stand-in for BattleExtras' enhanced battle log widget (name.modid.client.battlelog.EnhancedBattleLogWidget): it only records that it drew. */
package name.modid.client.battlelog;

import net.minecraft.class_332;

public final class EnhancedBattleLogWidget {
    /** Set by each render; the game loop reads and clears it every frame. */
    public static boolean drawn;

    private EnhancedBattleLogWidget() {}

    public static void render(class_332 context, float delta) {
        drawn = true;
    }
}
